/*
 * Two-method callback, one for a successful upload and one for a failed one.
 */
package com.weltazo.inf;

/**
 * 一次上报的结果，参数为这次发送的条数
 */
public interface OnSendListener {
	public void onSuccess(int count);

	public void onFail(int count);
}
