/*
 * Holds the analytics server type and its three host URLs as mutable statics; getHost reads
 * TYPE_SERVER at each call and returns the matching host.
 */
package com.weltazo.constant;

import com.weltazo.constant.server.ServerType;

public class Constant {
	public static ServerType TYPE_SERVER = ServerType.RELEASE;

	/**
	 * 与服务器的时间差(ms)，DeviceUtil.getOffsetTime 加上它
	 */
	public static long OFFSET_TIME = 0;

	// 各服务器地址都是设置项，指向本机
	public static String HOST_DEBUG = System.getProperty("weltazo.host", "http://127.0.0.1:18081");
	public static String HOST_RELEASE = System.getProperty("weltazo.host", "http://127.0.0.1:18081");
	public static String HOST_ABOARD = System.getProperty("weltazo.host", "http://127.0.0.1:18081");

	/**
	 * 上传数据(加密的data和原文origData)
	 */
	public static final String URL_ADD_BASE64 = "/data/addBase64";

	public static String getHost() {
		switch (TYPE_SERVER) {
		case DEBUG:
			return HOST_DEBUG;
		case ABOARD:
			return HOST_ABOARD;
		// RELEASE and any other type fall back to HOST_RELEASE.
		default:
			return HOST_RELEASE;
		}
	}
}
