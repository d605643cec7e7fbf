/*
 * Adapts the async HTTP library's byte callbacks to the SDK's text callbacks. Subclasses implement
 * only ReqYes and ReqNo, and get back the params object given at construction.
 */
package com.beltevik.sdk.tools.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * 把应答正文交给 ReqYes，失败交给 ReqNo，并带回请求参数
 */
public abstract class SdkJsonReqHandler extends AsyncHttpResponseHandler {
	private Object params;

	public SdkJsonReqHandler(Object params) {
		this.params = params;
	}

	public abstract void ReqYes(Object reqObject, String content);

	public abstract void ReqNo(Object reqObject, NetException slException);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body becomes an empty string, so ReqYes never gets null; bytes are decoded as
		// UTF-8 whatever the response headers say.
		ReqYes(params, responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		ReqNo(params, new NetException(statusCode, error));
	}
}
