/*
 * Static entry point that keeps the process-wide GamerCenter instances, wires CrashHandler and
 * runtime permission requests around them, and forwards Activity lifecycle calls. Each init path
 * builds a center, installs the crash handler and then calls onPermissionEnd. The call happens
 * either directly or after the permission request finishes. Lifecycle methods act on whichever
 * center getInitializedCenter finds.
 */
package com.weltazo.tool;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.weltazo.constant.Constant;
import com.weltazo.constant.server.ServerType;
import com.weltazo.em.DataType;
import com.weltazo.em.InitResult;
import com.obrelin.androidm.permission.PermissionReslutListener;
import com.obrelin.androidm.permission.PermissionsManager;
import com.game.unity.tool.SDKMark;

import org.json.JSONObject;

/**
 * 目标：作为用户工具类，将复杂的操作项全面封装到这里
 * 
 *
 */
public class Gamer {
	
	/**
	 * gamerCenter serves the game and sdkCenter the SDK; when both exist, getInitializedCenter
	 * returns gamerCenter.
	 */
	public static GamerCenter gamerCenter;
	public static GamerCenter sdkCenter;//提供给sdk调用专用，谨防错用
	private static Context mContext;
	
	/**
	 * Creates sdkCenter only once and starts it at once without asking for permissions; later
	 * calls return the existing center. Its null listener means crashes are not reported. Because
	 * CrashHandler keeps only its first setup, calling this before initApp or init means their
	 * crash listeners are never installed.
	 */
	public static GamerCenter initSDK(Context c, boolean isDebug){
		mContext = c;
		CrashHandler.init(c, null);
		if(null==sdkCenter){
			sdkCenter = new GamerCenter(c, "ly", isDebug, DataType.BELTEVIK);
			sdkCenter.onPermissionEnd();
		}else{
			Log.e("tag", "sdkCenter != null");
		}
		return sdkCenter;
	}

	/**
	 * apkVersion, network and resolution are read through the Context saved by an init method, so
	 * one of those must have run first; any exception during the build yields "".
	 */
	public static String getBasicData(Context context, String channelID, String areaID, String gameID, String ipInfo){
		String json = "";
		try {
			JSONObject basicJson = new JSONObject();
			basicJson.put("appId", DeviceUtil.getMetaData(context, "BELTEVIK_APPID"));
			basicJson.put("platform", "1");
			basicJson.put("channelId", channelID);
			basicJson.put("gameArea", areaID);
			basicJson.put("packageId", SDKMark.getMark(context));
			basicJson.put("apkVersion", DeviceUtil.getAppVersion(mContext));
			basicJson.put("sdkVersion", "4.0.8");
			basicJson.put("ip", ipInfo);
			basicJson.put("deviceId", DeviceUtil.getDeviceId(context));
			basicJson.put("accountId", gameID);
			basicJson.put("manufacturer", DeviceUtil.getPhoneManufacturer());
			basicJson.put("brand", DeviceUtil.getPhoneBrand());
			basicJson.put("network", DeviceUtil.getPhoneNetWork(mContext));
			basicJson.put("resolution", DeviceUtil.getSIMResolution(mContext));
			Log.e("basicJson", basicJson.toString());
			json = basicJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Unlike the init overloads, this starts the center at once with the application context and
	 * makes no permission request.
	 */
	public static GamerCenter initApp(Activity app, String channel, ServerType serverType){
		Constant.TYPE_SERVER = serverType;
		mContext = app.getApplicationContext();
		gamerCenter = new GamerCenter(mContext, channel, true, DataType.GAME);
		CrashHandler.init(mContext, new CrashListener() {
			
			@Override
			public void onCrash(String msg) {
				// Reads the static field when the crash happens, so a later init that replaces
				// gamerCenter receives the report.
				gamerCenter.errorReport(msg);
			}
		});
		gamerCenter.onPermissionEnd();
		return gamerCenter;
	}
	
	public static GamerCenter init(Activity c, String channel, ServerType serverType){
		Constant.TYPE_SERVER = serverType;
		mContext = c;
		gamerCenter = new GamerCenter(c, channel, true, DataType.GAME);
		CrashHandler.init(c, new CrashListener() {
			
			@Override
			public void onCrash(String msg) {
				gamerCenter.errorReport(msg);
			}
		});
		// onPermissionEnd runs from the permission callback, so the center does not finish
		// starting until the request for phone state, storage and coarse location ends.
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(c, 
				new String[] { "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION" }, 
				new PermissionReslutListener(){
			@Override
			public void onFinish() {
				gamerCenter.onPermissionEnd();
			}
		}, 200);
		return gamerCenter;
	}
	
	public static GamerCenter init(Activity c, String channel, boolean isDebug){
		mContext = c;
		Log.e("sendData", "GamerCenter init calling....");
		// This overload reports no crashes, since CrashHandler gets a null listener.
		CrashHandler.init(c, null);
		gamerCenter = new GamerCenter(c, channel, isDebug, DataType.GAME);
		
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(c, 
				new String[] { "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION" }, 
				new PermissionReslutListener(){
			@Override
			public void onFinish() {
				gamerCenter.onPermissionEnd();
			}
		}, 200);

		return gamerCenter;
	}

	/**
	 * 返回已初始化的数据中心，都未初始化时返回null
	 * @return
	 */
	protected static GamerCenter getInitializedCenter(){
		if(null!=gamerCenter){
			return gamerCenter;
		}
		if(null!=sdkCenter){
			return sdkCenter;
		}
		return null;
	}
	
	/**
	 * 在activity的onResume中调用
	 */
	public static void onResume(){
		Logd.e("tag_gamer", "onResume calling...");
        GamerCenter dataCenter = getInitializedCenter();
        if(null!=dataCenter)
        	dataCenter.onResume();
	}
	
	public static void onPause(){
		Logd.e("onPause", "onPause calling...");
        GamerCenter dataCenter = getInitializedCenter();
        if(null == dataCenter){
        	Logd.e("onPause", "dataCenter is null ....");
        	return;
        }
		// While a permission request is in progress, both steps are skipped. Otherwise the send
		// pool's pending data is readied before the center pauses.
		boolean isPerming = PermissionsManager.getInstance().requestPermissioning(200);
		Logd.e("tag", "isPerming: "+isPerming);
		if (!isPerming) {//即不是正在跳权限的时候
			dataCenter.getSendDataPool().readyData();
			dataCenter.onPause();
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public interface ResultListener{
		public void onResult(InitResult result);
	}
}
