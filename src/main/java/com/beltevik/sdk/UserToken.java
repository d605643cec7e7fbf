/*
 * Checks a login token against the server and, if it is valid, records the returned user as the
 * SDK's current account. setUserToken stores the token in IlongSDK and posts it to the user-detail
 * endpoint. The response handler parses a RespModel and then a UserInfo from its data, fills the
 * shared IlongSDK fields and hands off to checkUserCarid. checkUserCarid either shows a real-name
 * dialog or finishes at once. On both paths it opens the notice page when the active notice has an
 * image and a link, then reports success on the stored callback.
 */
package com.beltevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weltazo.tool.Gamer;
import com.beltevik.sdk.ac.ActivityGameNoticePage;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.modle.Notice;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.tools.Json;
import com.beltevik.sdk.tools.http.Constant;
import com.weltazo.tool.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.weltazo.tool.DeviceUtil;
import com.weltazo.tool.Logd;

import java.util.HashMap;
import java.util.Map;

public class UserToken {
	private static final String TAG = "UserToken";
	private Activity mActivity;
	/**
	 * Set by setUserToken and read by the response handler and the real-name callbacks, so a later
	 * setUserToken call sends any pending result to the newer callback.
	 */
	public TokenCallback mTokenCallback = null;
    private boolean showFloatView = true;
    
	/**
	 * Takes mActivity from IlongSDK, so that activity must already be set; it is later used for
	 * storage, dialogs and the notice page. A null or empty token fails at once through the
	 * callback, and no request is sent.
	 */
	public void setUserToken(String token, TokenCallback mTokenCallback, boolean showFloatView) {
		mActivity = IlongSDK.getInstance().mActivity;
		this.mTokenCallback = mTokenCallback;
        this.showFloatView = showFloatView;
		if (token == null || token.length() == 0) {
			Log.e(TAG, "setUserToken 参数错误");
			IlongSDK.showToast("setUserToken 参数错误");
			mTokenCallback.onFailed("token is null");
			return;
		} else {
			// Stored before the request, so IlongSDK keeps this token even if the lookup then
			// fails.
			IlongSDK.mToken = token;
			updateUserInfo(mActivity, token);
		}
	}
	
	private void updateUserInfo(Context context, String token) {
		String url = Constant.httpsHost + "/Oauth/User/detail";
		Map<String, Object> params = new HashMap<String, Object>(0);
		params.put("access_token", token);		
        
        Log.e(TAG, "updataUserInfo");
		HttpUtil.newHttpsIntance(context).httpsPost(context, url, params, new SdkJsonReqHandler(params) {
			@Override
			public void ReqYes(Object reqObject, String content) {
				Log.e("SdkJsonReqHandler", "gettoken: response received");
				try {					
					RespModel respModel = Json.StringToObj(content, RespModel.class);
					// Only errno 200 counts as success; a null parse result or any other code
					// reports a token error.
					if (respModel != null && respModel.getErrno() == 200) {
						UserInfo mUserInfo = Json.StringToObj(respModel.getData(), UserInfo.class);
						if (mUserInfo == null) {
						    mTokenCallback.onFailed("error..");
						    Log.e(TAG, "userInfo is nulll");
							return;
						}
						// The key is the user id plus a fixed suffix, e.g. id 42 gives
						// "42haspay_pwd", and holds that user's pay_password value on this device.
						DeviceUtil.saveData(mActivity, mUserInfo.getId() + "haspay_pwd", mUserInfo.getPay_password());
						IlongSDK.AccountId = mUserInfo.getUid();
						IlongSDK.mUserInfo = mUserInfo;
						Gamer.sdkCenter.Login(IlongSDK.AccountId);
						// On the path without a dialog, checkUserCarid reports success before it
						// returns, so the float view below appears after the callback has already
						// run.
						checkUserCarid();
						if(showFloatView) {
						    IlongSDK.getInstance().showFloatView();
						}
					} else {
					    mTokenCallback.onFailed("token error..");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mTokenCallback.onFailed("error..");
				}
			}
			
			@Override
			public void ReqNo(Object reqObject, NetException slException) {
				Log.e("SdkJsonReqHandler", "gettoken: " + "network error...");
				mTokenCallback.onFailed("network error...");
			}
		});
	}
	
	public void checkUserCarid() {
		// Captured as final, so the dialog callback uses the notice as it was when the check
		// started.
		final Notice notice = IlongSDK.getInstance().packInfoModel.getActive();
		UserCardDialog.VerifyUserID mVerify = new UserCardDialog.VerifyUserID() {
			@Override
			public void onSuccess() {
			    // The notice page opens only when a notice exists with both a non-empty image URL
			    // and a non-empty link; otherwise success is reported straight away.
			    if (notice == null || notice.getImgUrl().isEmpty() || notice.getUrl().isEmpty()) {
			        mTokenCallback.onSuccess(IlongSDK.mUserInfo);
                } else {
                    Intent it = new Intent(mActivity, ActivityGameNoticePage.class);
                    mActivity.startActivity(it);
				    Gamer.sdkCenter.Login(IlongSDK.AccountId);
				    mTokenCallback.onSuccess(IlongSDK.mUserInfo);
                }
			}
			
			@Override
			public void onFailed(String msg) {
				Logd.d(TAG, "verifyUserId failed.." + msg);
			    mTokenCallback.onFailed(msg);
			}
		};
		// When this state is true, success waits for the dialog's verify result; otherwise the
		// notice rule runs immediately.
		if (IlongSDK.getInstance().getRealNameState(1)) {
			final UserCardDialog userCardDialog = new UserCardDialog(mActivity);
			userCardDialog.setVerify_inf(mVerify);
			userCardDialog.setCancelable(true);
			Log.e(TAG, "mActivity.runOnUiThread calling..");
			// Dialogs must be shown on the UI thread, and this method is reached from the HTTP
			// response handler, so the dialog is shown through runOnUiThread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userCardDialog.show();
				}
			});
		} else {
            if (notice == null || notice.getImgUrl().isEmpty() || notice.getUrl().isEmpty()) {
                mTokenCallback.onSuccess(IlongSDK.mUserInfo);
            } else {
                Intent it = new Intent(mActivity, ActivityGameNoticePage.class);
                mActivity.startActivity(it);
                mTokenCallback.onSuccess(IlongSDK.mUserInfo);
            }            
        }
	}
}
