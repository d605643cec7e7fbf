/*
 * Failure handed to ReqNo, carrying the HTTP status in its message and the cause.
 */
package com.beltevik.sdk.tools.http;

public class NetException extends Exception {
	public NetException(int statusCode, Throwable cause) {
		super("http status " + statusCode, cause);
	}
}
