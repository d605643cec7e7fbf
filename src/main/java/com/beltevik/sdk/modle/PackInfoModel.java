/*
 * Filled by fastjson from the pack-info answer's data; a missing real_name stays 0, so
 * getRealNameState(0) is then true.
 */
package com.beltevik.sdk.modle;

/**
 * 包信息：活动公告和实名认证状态（1 为需要实名认证）
 */
public class PackInfoModel {
	private Notice active;
	private int real_name;

	public Notice getActive() {
		return active;
	}

	public void setActive(Notice active) {
		this.active = active;
	}

	public int getReal_name() {
		return real_name;
	}

	public void setReal_name(int real_name) {
		this.real_name = real_name;
	}
}
