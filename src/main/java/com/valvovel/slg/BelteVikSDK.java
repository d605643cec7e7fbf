/*
 * Static bridge between Unity scripts and the platform SDK singleton. Unity calls these methods,
 * and SDK events come back as UnitySendMessage calls to the game object named BelteVikSDK, with
 * one method name per event, such as CallBackLoginOnSuccess. Init must run first: it captures
 * Unity's current activity, hands it to the SDK along with the init, login, payment and exit
 * callbacks, and stores it in LYActivity for ExitGame. Most other methods forward straight to the
 * SDK singleton. SetUserInfo first packs its arguments into a JSON string, and RestartApp
 * delegates to Restart.
 */
package com.valvovel.slg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongFloatListener;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.ILongUserCardCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.modle.UserInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class BelteVikSDK {


    static String TAG = "BelteVikSDK";

    /**
     * Holds the activity that ExitGame builds its dialog on. Init overwrites it with Unity's
     * current activity, so ExitGame should only be called after Init.
     */
    public static Activity LYActivity = new Activity();

    public static void Init(boolean isDebug, boolean isBackEnable, boolean isShowFloat) {
        LYActivity = UnityPlayer.currentActivity;
        // Configures debug mode, back-key handling and the login view in one builder chain, then
        // registers four callback groups. Each callback forwards its event to Unity by method name
        // with a fixed string payload, except login success and account switch, which pass the
        // auth code.
        IlongSDK.getInstance().setDebugModel(isDebug).setBackEable(isBackEnable).setShowLoginView(isShowFloat).init(LYActivity, new ILongInitCallback() {
            public void onFailed() {
                Log.d(BelteVikSDK.TAG, "Init CallBackInitOnCancel");
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackInitOnFailed", "onFailed");
            }

            public void onSuccess() {
                Log.d(BelteVikSDK.TAG, "Init CallBackInitOnSuccess");

                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackInitOnSuccess", "onSuccess");
            }
        }, new IlongLoginCallBack() {
            public void onCancel() {
                Log.d(BelteVikSDK.TAG, "Login CallBackLoginOnCancel");
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackLoginOnCancel", "onCancel");
            }

            public void onFailed(String msg) {
                Log.d(BelteVikSDK.TAG, "Login CallBackLoginOnFailed");
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackLoginOnFailed", "onFailed");
            }

            public void onLogout() {
                Log.d(BelteVikSDK.TAG, "Login CallBackLoginOnLogout");
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackLoginOnLogout", "onLogout");
            }

            public void onSuccess(String auth_code) {
                // Sends the auth code from a newly started thread instead of the SDK callback's
                // thread; Unity receives it as the argument of CallBackLoginOnSuccess.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(BelteVikSDK.TAG, "Login CallBackLoginOnSuccess");
                        UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackLoginOnSuccess", auth_code);
                    }
                }).start();
            }

            public void onSwitchAccount(String auth_code) {
                Log.d(BelteVikSDK.TAG, "Login CallBackLoginOnSwitchAccount");
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackLoginOnSwitchAccount", auth_code);
            }
        }, new ILongPayCallback() {
            public void onCancel() {
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackPayOnCancel", "onCancel");
            }

            public void onFailed() {
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackPayOnFailed", "onFailed");
            }

            public void onSuccess(String dialogType) {
                // The dialogType argument is not forwarded, so Unity only learns that the payment
                // succeeded.
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackPayOnSuccess", "onSuccess");
            }
        }, new ILongExitCallback() {
            public void onExit() {
                Log.d(BelteVikSDK.TAG, "onExit CallBackExitOnExit");
                UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackExitOnExit", "onExit");
            }
        });

    }

    public static void Login() {
        IlongSDK.getInstance().login();

        Log.d(TAG, "Java Login");
    }

    /**
     * Hands the login code to the SDK for a token exchange, passing isShow through unchanged.
     * Success or failure reaches Unity as CallBackTokenOnSuccess or CallBackTokenOnFailed, without
     * the UserInfo or the failure message.
     */
    public static void SetUserToken(String oauth_code, boolean isShow) {
        IlongSDK.getInstance()
                .setUserToken(oauth_code, new TokenCallback() {

                    public void onSuccess(UserInfo info) {
                        Log.d(BelteVikSDK.TAG, "setUserToken CallBackTokenOnSuccess");
                        UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackTokenOnSuccess", "onSuccess");
                    }

                    public void onFailed(String msg) {
                        Log.d(BelteVikSDK.TAG, "setUserToken CallBackTokenOnFailed");
                        UnityPlayer.UnitySendMessage("BelteVikSDK", "CallBackTokenOnFailed", "onFailed");
                    }
                }, isShow);
    }

    public static void VerifyUserCard() {
        //实名认证
        IlongSDK.getInstance().verifyUserCard(new ILongUserCardCallback() {
            public void onFailed(String msg) {
            }

            public void onSuccess() {
            }
        });
    }


    public static void HideFloat() {
        IlongSDK.getInstance().hideFloatView();
    }

    public static void ShowFloat() {
        IlongSDK.getInstance().showFloatView();
    }

    public static void LoginOut() {
        IlongSDK.getInstance().logout();
    }

    public static void ShowUserCenter() {
        IlongSDK.getInstance().showUserCenter();
    }

    /**
     * Packs the server, user id and role name into JSON via GetUserInfo and passes the string to
     * the SDK; if building the JSON fails, the SDK receives an empty string.
     */
    public static void SetUserInfo(String gameService, String huoName, String renwuName) {
        Log.d(TAG, "SetUserInfo");
        //设置用户服务器信息类
        IlongSDK.getInstance().setUserInfo(GetUserInfo(gameService, huoName, renwuName));

    }

    /**
     * Builds a JSON object whose keys gameService, userId and roleName take the three arguments in
     * order, so (s1, u9, Ann) yields gameService s1, userId u9 and roleName Ann. userinfo is
     * assigned only after serialization, so any exception returns the empty initial value.
     */
    private static String GetUserInfo(String gameService, String huoName, String renwuName) {
        Log.d(TAG, "GetUserInfo");
        String userinfo = "";
        try {
            JSONObject json = new JSONObject();
            json.put("gameService", gameService);
            json.put("userId", huoName);
            json.put("roleName", renwuName);
            userinfo = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userinfo;
    }

    public static void SetFloatListenter() {
        //监听悬浮窗显示隐藏
        IlongSDK.getInstance().setFloatListener(new ILongFloatListener() {
            public void Visible() {
            }

            public void InVisible() {
            }
        });
    }

    /**
     * APP重启
     */
    public static void RestartApp() {
        // Gets or creates the Restart singleton; if this call creates it, its game object name is
        // RestartGO.
        Restart.getInstanceInActivity().RestartApp();
    }

    public static void ExitSDK() {
        IlongSDK.getInstance().exitSDK();
    }

    /**
     * 退出游戏。 直接弹出.
     */
    public static void ExitGame() {
        // Dialogs must be built and shown on the Android UI thread, and calls from Unity run on
        // Unity's own thread, so the work is posted there.
        LYActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(LYActivity)
                        .setTitle("退出")
                        .setMessage("确定退出游戏吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Confirming finishes the stored activity; the negative button
                                // does nothing beyond the dialog's default dismissal.
                                LYActivity.finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }

                        }).create();
                dialog.show();
            }
        });
    }
}
