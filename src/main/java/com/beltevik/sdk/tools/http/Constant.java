/*
 * Base URL put before every sign-in request path; it is mutable and read at each request.
 */
package com.beltevik.sdk.tools.http;

public class Constant {
	/** 登录服务器地址：默认指向本机（可用 -Dbeltevik.host 改） */
	public static String httpsHost = System.getProperty("beltevik.host", "http://127.0.0.1:18080");
}
