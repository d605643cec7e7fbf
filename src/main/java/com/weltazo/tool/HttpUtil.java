/*
 * Thin wrapper over one static AsyncHttpClient that every HttpUtil instance shares. Both post
 * overloads return at once and report through the handler passed in.
 */
package com.weltazo.tool;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;

import java.util.Map;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Ignores the context and returns a new object over the same shared client.
	 */
	public static HttpUtil newHttpsIntance(Context context) {
		return new HttpUtil();
	}

	/**
	 * formBody 是已拼好的 x-www-form-urlencoded 正文(UTF-8)
	 */
	public void httpsPost(Context context, String url, String formBody, AsyncHttpResponseHandler handler) {
		client.post(context, url, new StringEntity(formBody, "UTF-8"), "application/x-www-form-urlencoded", handler);
	}

	/**
	 * params 作为表单提交
	 */
	public void httpsPost(Context context, String url, Map<String, Object> params, AsyncHttpResponseHandler handler) {
		RequestParams requestParams = new RequestParams();
		// params must be non-null; each entry becomes one form field through RequestParams.put.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		client.post(context, url, requestParams, handler);
	}
}
