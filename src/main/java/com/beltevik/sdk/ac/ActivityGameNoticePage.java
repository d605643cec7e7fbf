/*
 * Reads the notice from the singleton's pack info when created, so it relies on init having filled
 * packInfoModel with an active notice. The layout is built in code: a full-size image with a close
 * button at the top right. The image is fetched asynchronously and set when the bytes arrive; a
 * failed fetch only logs and leaves the image empty.
 */
package com.beltevik.sdk.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.modle.Notice;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 活动公告页：显示公告图片，点图片打开公告链接，关闭按钮结束本页
 */
public class ActivityGameNoticePage extends Activity {
	private static final String TAG = "ActivityGameNoticePage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// packInfoModel and its active notice must be non-null here; both come from init's
		// pack-info answer.
		final Notice notice = IlongSDK.getInstance().packInfoModel.getActive();
		FrameLayout layout = new FrameLayout(this);
		final ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is read from the notice at click time.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getUrl())));
			}
		});
		Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);

		new AsyncHttpClient().get(this, notice.getImgUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// BitmapFactory gives null for bytes it cannot decode, which leaves the image
				// empty.
				image.setImageBitmap(BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e(TAG, "notice image not loaded: " + notice.getImgUrl());
			}
		});
	}
}
