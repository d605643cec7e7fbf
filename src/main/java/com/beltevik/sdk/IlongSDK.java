/*
 * Singleton front end of the sign-in SDK. init stores the activity and callbacks and fetches pack
 * info, and login shows a code-built account and password dialog and posts it. The float button
 * and the user-center, real-name and exit dialogs are built on the UI thread through
 * runOnUiThread. Session state is static: logout clears mToken, AccountId and mUserInfo, and a
 * non-null mToken turns the next login into a switch-account event. Requests made here go through
 * post, and init and login parse answers into RespModel, where errno 200 means success.
 */
package com.beltevik.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongFloatListener;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.ILongUserCardCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.modle.PackInfoModel;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.tools.Json;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class IlongSDK {
	private static final String TAG = "IlongSDK";
	private static IlongSDK instance;

	/** 当前用户的 token（setUserToken 时设置），非空即已有用户登录 */
	public static String mToken;
	public static String AccountId;
	public static UserInfo mUserInfo;

	/**
	 * Set by init; every dialog, toast and request uses it, so none of them can run before init.
	 */
	public Activity mActivity;
	public PackInfoModel packInfoModel;

	/**
	 * Read only inside init, where it goes to Gamer.initSDK, so it must be set before init is
	 * called.
	 */
	private boolean debug;
	/**
	 * Decides whether each dialog shown here, the real-name one included, can be cancelled with
	 * the back key.
	 */
	private boolean backEable;
	private boolean showLoginView;
	private IlongLoginCallBack mLoginCallBack;
	private ILongExitCallback mExitCallback;
	private ILongFloatListener mFloatListener;
	/**
	 * Non-null exactly while the float button is attached, so repeated show or hide calls do
	 * nothing.
	 */
	private View floatView;

	public static IlongSDK getInstance() {
		if (instance == null) {
			instance = new IlongSDK();
		}
		return instance;
	}

	/** 调试模式，交给 SDK 的数据中心 */
	public IlongSDK setDebugModel(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** SDK 的对话框能否用返回键取消 */
	public IlongSDK setBackEable(boolean backEable) {
		this.backEable = backEable;
		return this;
	}

	/** 登录后是否显示悬浮窗 */
	public IlongSDK setShowLoginView(boolean showLoginView) {
		this.showLoginView = showLoginView;
		return this;
	}

	/**
	 * Stores the activity and the login and exit callbacks, starts Gamer's SDK with the debug
	 * flag, then posts an empty map to the pack-info path. onSuccess comes only with errno 200; an
	 * unparsable body, any other errno or a network failure give onFailed.
	 */
	public void init(Activity activity, final ILongInitCallback initCallback, IlongLoginCallBack loginCallBack,
			ILongPayCallback payCallback, ILongExitCallback exitCallback) {
		mActivity = activity;
		mLoginCallBack = loginCallBack;
		mExitCallback = exitCallback;
		Gamer.initSDK(activity, debug);
		Map<String, Object> params = new HashMap<String, Object>(0);
		post("/Sdk/Pack/info", params, new SdkJsonReqHandler(params) {
			@Override
			public void ReqYes(Object reqObject, String content) {
				RespModel resp = parse(content);
				if (resp != null && resp.getErrno() == 200) {
					// Stored before onSuccess, so the callback can already read it, for example
					// through getRealNameState.
					packInfoModel = Json.StringToObj(resp.getData(), PackInfoModel.class);
					initCallback.onSuccess();
				} else {
					initCallback.onFailed();
				}
			}

			@Override
			public void ReqNo(Object reqObject, NetException slException) {
				Log.e(TAG, "init: network error...");
				initCallback.onFailed();
			}
		});
	}

	/** 登录框：账号、密码；服务器给的 code 交给登录回调 */
	public void login() {
		// Cancel and the back key (when backEable) both go through dialog.cancel and so reach
		// onCancel once, through the cancel listener. OK closes with dismiss, which does not call
		// that listener, so a failed login leaves the dialog closed.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(mActivity);
				dialog.setTitle("登录");
				LinearLayout layout = new LinearLayout(mActivity);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText account = new EditText(mActivity);
				account.setHint("账号");
				final EditText password = new EditText(mActivity);
				password.setHint("密码");
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Button ok = button("登录");
				Button cancel = button("取消");
				layout.addView(account);
				layout.addView(password);
				layout.addView(ok);
				layout.addView(cancel);
				dialog.setContentView(layout);
				dialog.setCancelable(backEable);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						mLoginCallBack.onCancel();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Map<String, Object> params = new HashMap<String, Object>(0);
						params.put("account", account.getText().toString());
						params.put("password", password.getText().toString());
						post("/Oauth/User/login", params, new SdkJsonReqHandler(params) {
							@Override
							public void ReqYes(Object reqObject, String content) {
								RespModel resp = parse(content);
								// A null parse or an errno other than 200 gives onFailed with the
								// data or error... With a token already set, the code goes to
								// onSwitchAccount and no float button is shown. Otherwise the
								// float button is shown first when showLoginView is set, then
								// onSuccess runs.
								if (resp == null || resp.getErrno() != 200) {
									mLoginCallBack.onFailed(resp == null ? "error.." : resp.getData());
								} else if (mToken != null) {
									mLoginCallBack.onSwitchAccount(resp.getData());
								} else {
									if (showLoginView) {
										showFloatView();
									}
									mLoginCallBack.onSuccess(resp.getData());
								}
							}

							@Override
							public void ReqNo(Object reqObject, NetException slException) {
								mLoginCallBack.onFailed("network error...");
							}
						});
					}
				});
				dialog.show();
			}
		});
	}

	public void setUserToken(String token, TokenCallback callback, boolean show) {
		new UserToken().setUserToken(token, callback, show);
	}

	/** 实名认证状态是否为 state */
	public boolean getRealNameState(int state) {
		// False for every state while packInfoModel is null, that is, before init's pack info has
		// arrived.
		return packInfoModel != null && packInfoModel.getReal_name() == state;
	}

	/**
	 * Relays the dialog's result unchanged; the dialog sends whatever IlongSDK.mToken holds when
	 * the user submits.
	 */
	public void verifyUserCard(final ILongUserCardCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserCardDialog dialog = new UserCardDialog(mActivity);
				dialog.setVerify_inf(new UserCardDialog.VerifyUserID() {
					@Override
					public void onSuccess() {
						callback.onSuccess();
					}

					@Override
					public void onFailed(String msg) {
						callback.onFailed(msg);
					}
				});
				dialog.setCancelable(backEable);
				dialog.show();
			}
		});
	}

	public void setFloatListener(ILongFloatListener listener) {
		mFloatListener = listener;
	}

	/** 悬浮按钮：盖在界面上，点开用户中心 */
	public void showFloatView() {
		// Pins the button to the top left of the decor view and tells the listener only when a
		// button was really added.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (floatView != null) {
					return;
				}
				Button button = button("用户中心");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showUserCenter();
					}
				});
				ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
				decor.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
				floatView = button;
				if (mFloatListener != null) {
					mFloatListener.Visible();
				}
			}
		});
	}

	public void hideFloatView() {
		// Removes the button from its parent and clears floatView so the next show builds a new
		// one; the listener hears only when something was removed.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (floatView == null) {
					return;
				}
				((ViewGroup) floatView.getParent()).removeView(floatView);
				floatView = null;
				if (mFloatListener != null) {
					mFloatListener.InVisible();
				}
			}
		});
	}

	public void logout() {
		// Clearing mToken means the next successful login calls onSuccess rather than
		// onSwitchAccount; mLoginCallBack comes from init.
		mToken = null;
		AccountId = null;
		mUserInfo = null;
		hideFloatView();
		mLoginCallBack.onLogout();
	}

	/** 用户中心：显示已登录的账号 */
	public void showUserCenter() {
		// Checked on the calling thread before anything is posted; with no user info only a toast
		// is shown.
		if (mUserInfo == null) {
			showToast("未登录");
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
						.setTitle("用户中心")
						.setMessage("账号ID: " + mUserInfo.getUid())
						.setCancelable(backEable)
						.setPositiveButton("确定", null)
						.show();
			}
		});
	}

	/** 角色信息，带 token 报给服务器 */
	public void setUserInfo(String json) {
		// Sends the role JSON with the current token; the answer is only logged, so callers get no
		// result back.
		Map<String, Object> params = new HashMap<String, Object>(0);
		params.put("access_token", mToken);
		params.put("info", json);
		post("/Oauth/User/roleinfo", params, new SdkJsonReqHandler(params) {
			@Override
			public void ReqYes(Object reqObject, String content) {
				Log.d(TAG, "setUserInfo: " + content);
			}

			@Override
			public void ReqNo(Object reqObject, NetException slException) {
				Log.e(TAG, "setUserInfo: network error...");
			}
		});
	}

	public void exitSDK() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// onExit fires only from the positive button; the negative button or a back-key
				// cancel just closes the dialog.
				new AlertDialog.Builder(mActivity)
						.setTitle("退出")
						.setMessage("确定退出吗")
						.setCancelable(backEable)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mExitCallback.onExit();
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
		});
	}

	public static void showToast(final String msg) {
		final Activity activity = getInstance().mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void post(String path, Map<String, Object> params, SdkJsonReqHandler handler) {
		// The host is read at each call, so changing Constant.httpsHost affects every later
		// request.
		HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, Constant.httpsHost + path, params, handler);
	}

	private static RespModel parse(String content) {
		// Any parse exception is logged with the body and becomes null, which callers treat as a
		// failed answer.
		try {
			return Json.StringToObj(content, RespModel.class);
		} catch (Exception e) {
			Log.e(TAG, "bad response: " + content);
			return null;
		}
	}

	private Button button(String text) {
		Button button = new Button(mActivity);
		button.setText(text);
		return button;
	}
}
