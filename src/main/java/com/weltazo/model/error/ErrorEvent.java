/*
 * Error record that GamerCenter serializes with fastjson and queues like an online record;
 * checkParam decides whether it is queued.
 */
package com.weltazo.model.error;

import android.util.Log;

/**
 * 异常事件，与 OnlineMode 同样上报
 */
public class ErrorEvent {
	/**
	 * Exposed through getEvent, so the serialized JSON carries event with the value error.
	 */
	private final String event = "error";

	private String account_id;
	private String message;
	private long ts;

	public ErrorEvent(String account_id, String message, long ts) {
		this.account_id = account_id;
		this.message = message;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return account_id;
	}

	public String getMessage() {
		return message;
	}

	public long getTs() {
		return ts;
	}

	/**
	 * 与 OnlineMode 相同：负的时间、空的账号不通过
	 */
	public boolean checkParam() {
		// A ts of 0 passes. A null or empty account fails, so errors reported before Login are
		// dropped.
		boolean param = this.ts >= 0 &&
				this.account_id != null &&
				!this.account_id.equals("");

		if (!param) {
			Log.d(ErrorEvent.class.getSimpleName(), "Params error");
		}

		return param;
	}
}
