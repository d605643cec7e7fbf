/*
 * Parsed by fastjson from sign-in answers; a missing errno stays 0, which callers treat as
 * failure.
 */
package com.beltevik.sdk.modle;

/**
 * 服务器应答：errno 为 200 时成功；data 为 JSON 对象的文本，或出错时的说明
 */
public class RespModel {
	private int errno;
	private String data;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
