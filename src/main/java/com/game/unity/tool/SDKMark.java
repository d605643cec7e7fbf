/*
 * Collects device and install details for a Unity game and pushes some of them to a Unity object
 * through UnitySendMessage. init stores the activity in a static field that getImei, getNetwork,
 * getResolution and setLocation read, so init must run before any of them. Once the permission
 * request in init finishes, the location and the identifier are sent to the Unity object. The
 * identifier is cached in private SharedPreferences and replaced by a random 16-character string
 * when no device value can be read. getMark reads a text entry from inside the installed APK, and
 * most other getters return "unknown" when data is missing.
 */
package com.game.unity.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrelin.androidm.permission.MPerMissionTool;
import com.obrelin.androidm.permission.PermissionReslutListener;
import com.obrelin.androidm.permission.PermissionsManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**唯一参数
 */
public class SDKMark{
	
	/**
	 * SharedPreferences file name that getData and saveData both open, so every value here lives
	 * in one private file.
	 */
	public final static String DATA_FIELD = "filed_user_unity";
	/**
	 * Preference key for the cached identifier; getImei and getImeiFromLocal both read and write
	 * it, so they always agree on one stored value.
	 */
	private static final String KEY_IMEI_LOCAL_UNITY = "key_imei_local_unity";
	
	/**
	 * Set only by init; every method that reads it needs init to have run first.
	 */
	private static Activity mActivity;
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call in this class.
	 */
	private static String ObjectName = "LyGame";
	/**
	 * Request code passed with the permission request; the manager uses it to match the results
	 * forwarded through onPermissionFinish.
	 */
	private static int CODE_PERMISSION = 1100;
	private static String[] PERMISSION = new String[]{
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	private static interface Action{
		public void onResult(String value);
	}
	/**
	 * Must be called from the activity's permission result callback, or the listener given in init
	 * is never reached and nothing is sent to Unity.
	 */
	public static void onPermissionFinish(int requestCode,String[] permissions,int[] grantResults){
		PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	private static void setImei(){
		UnityPlayer.UnitySendMessage(ObjectName,"onReceivedImei",getImei());
	}
	/**
	 * Returns "" for a null context, and also when the package lookup or zip read throws, since
	 * the exception is caught here.
	 */
	public static String getMark(Context c) {
		String mark = "";
		if (c == null) {
		} else {
			try {
				mark = ZipContraFile(getApkPath(c, c.getPackageName()), "META-INF/9d0b011a75f9");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mark;
	}
	private static String getApkPath(Context con, String pname)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = con.getPackageManager();
		ApplicationInfo pi = pm.getApplicationInfo(pname,
				PackageManager.GET_UNINSTALLED_PACKAGES);
		// sourceDir is the path of the installed APK file, which ZipContraFile then opens as a
		// zip.
		return pi != null ? pi.sourceDir : null;
	}
	/**
	 * Reads a whole zip entry into memory and decodes it as UTF-8; an absent entry gives "" rather
	 * than an exception.
	 */
	public static String ZipContraFile(String zippath, String filename)
			throws IOException {
		File file = new File(zippath);
		ZipFile zipFile = new ZipFile(file);
		ZipEntry entry = zipFile.getEntry(filename);
		if (entry != null) {
			InputStream input = zipFile.getInputStream(entry);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n = 0;
			// Copies in 1 KB chunks until read returns -1; a 2500-byte entry takes reads of 1024,
			// 1024 and 452 bytes.
			while ((n = input.read(buf)) != -1) {
				baos.write(buf, 0, n);
			}
			byte b[] = baos.toByteArray();
			String content = new String(b, "UTF-8");
			input.close();
			baos.close();
			zipFile.close();
			return content;
		} else {
			zipFile.close();
			return "";
		}
	}
	/**
	 * On success, sends country, admin area, locality, sub-locality and a "lat,lng" pair as one
	 * JSON string to receiveLoaction; on failure nothing is sent.
	 */
	private static void setLocation(){
		new LocationUtil(mActivity, new LocationUtil.LocationListener() {
			
			@Override
			public void onSuccess(Address address) {				
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("state", address.getCountryName());
					jobj.put("province", address.getAdminArea());
					jobj.put("city", address.getLocality());
					jobj.put("district", address.getSubLocality());
					// Joined with a comma, for example latitude 39.9 and longitude 116.4 give
					// "39.9,116.4".
					jobj.put("lbs", address.getLatitude()+","+address.getLongitude());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UnityPlayer.UnitySendMessage(ObjectName,"receiveLoaction",jobj.toString());
			}
			
			@Override
			public void OnFail() {
			}
		});
	}
	public static void onResume(){
		UnityPlayer.UnitySendMessage(ObjectName,"onResumeActive","");
	}
	public static void onPause(){
		UnityPlayer.UnitySendMessage(ObjectName,"onPauseActive","");
	}
	/**
	 * The activity is stored before the request so the listener's setLocation and setImei can use
	 * it.
	 */
	public static void init(Activity activity){
		mActivity = activity;
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, PERMISSION, new PermissionReslutListener() {
			@Override
			public void onFinish() {
				setLocation();
				setImei();
			}
		},CODE_PERMISSION);
	}
	@SuppressLint("NewApi")
	public static String getImei(){
		String imei = "";
		try {
			if (!MPerMissionTool.hasPhonePermision(mActivity)) {
				imei = getImeiFromLocal(mActivity);
				return imei;
			}
			imei = getData(mActivity, KEY_IMEI_LOCAL_UNITY);
			if (imei == null || imei.length() <= 0) {
				imei = getImeiFromLocal(mActivity);
				if (!MPerMissionTool.hasPhonePermision(mActivity)) {
					return imei;
				} else {
					TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm == null) {
						return imei;
					}
					String tempIMEI = null;
					if (tm != null)
						tempIMEI = tm.getDeviceId();
					if (tempIMEI == null) {
						tempIMEI = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
					}
					// A value containing eight zeros in a row is replaced by the stored or random
					// local identifier.
					if (tempIMEI.contains("00000000")) {
						tempIMEI = getImeiFromLocal(mActivity);
					}
					// Only a non-empty value is cached, so the next call returns it straight from
					// preferences.
					if (tempIMEI != null && !tempIMEI.isEmpty()) {
						imei = tempIMEI;
						saveData(mActivity, KEY_IMEI_LOCAL_UNITY, imei);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			imei = getImeiFromLocal(mActivity);
		}
		return imei;
	}
	/**
	 * Creates and stores a random ID on first use, so later calls return that same value until app
	 * data is cleared.
	 */
	private static String getImeiFromLocal(Context c) {
		String imei = SDKMark.getData(c, KEY_IMEI_LOCAL_UNITY);
		if (imei == null || imei.length() == 0) {
			imei = getRandomString(16);
			SDKMark.saveData(c, KEY_IMEI_LOCAL_UNITY, imei);
		}
		return imei;
	}
	/**
	 * Returns "" when the key is absent or reading the preferences throws.
	 */
	public static String getData(Context c, String key) {
		String value = "";
		try {
			SharedPreferences preferences = c.getSharedPreferences(DATA_FIELD,
					Context.MODE_PRIVATE);
			value = preferences.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void saveData(Context c, String key, String value) {
		try {
			SharedPreferences mySharedPreferences = c.getSharedPreferences(
					DATA_FIELD, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString(key, value);
			// commit writes synchronously, so the value is stored before a following getData reads
			// it.
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Each character is drawn from the 36-symbol alphabet, so length 16 gives 36^16 possible
	 * strings.
	 */
	private static String getRandomString(int length) {
		String str = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(str.length());
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
	
	/**获取IP
	 */
	public static String getIp() {
		try {
			// Returns the first non-loopback IPv4 address in interface order, skipping IPv6; no
			// match or any exception gives "unknown".
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						String result = inetAddress.getHostAddress();
						return TextUtils.isEmpty(result) ? "unknown" : result;				
					}
				}
			}
		} catch (Exception e) {}
		return "unknown";
	}
	/**获取制造商
	 */
	public static String getManufacturer() {
		String m = Build.MANUFACTURER;
		return TextUtils.isEmpty(m) ? "unknown" : m;
	}
	/**获取网络类型
	 */
	public static String getNetwork() {
		// No active network gives "null" and Wi-Fi gives "wifi"; mobile subtypes map to 2g, 3g or
		// 4g, and any subtype or type not listed stays "unknown".
		String res = "unknown";
		if (!MPerMissionTool.hasPhonePermision(mActivity)) {
			res = "unknown";
			return res;
		}
		ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			res = "null";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			res = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA || 
					subType == TelephonyManager.NETWORK_TYPE_GPRS || 
					subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				res = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || 
					subType == TelephonyManager.NETWORK_TYPE_HSDPA || 
					subType == TelephonyManager.NETWORK_TYPE_EVDO_A || 
					subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || 
					subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				res = "3g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				res = "4g";
			}
		}	
		return TextUtils.isEmpty(res) ? "unknown" : res;
	}
	/**
	 * Returns a fixed carrier label chosen by the IMSI's first five digits; an unmatched or empty
	 * IMSI, missing permission or any exception gives "unknown".
	 */
	public static String getResolution() {
		String result = "unknown";
		try {
			if (!MPerMissionTool.hasPhonePermision(mActivity)) {
				result = "unknown";
				return result;
			}
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE); 
			String IMSI = telephonyManager.getSubscriberId();
			if (!TextUtils.isEmpty(IMSI)) {
				if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
					result = "中国移动"; 
				} else if (IMSI.startsWith("46001")) {
					result = "中国联通";
				} else if (IMSI.startsWith("46003")) {
					result = "中国电信";
				}
				if (TextUtils.isEmpty(result)) {
					result = "unknown";
				}
			} else {
				result = "unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "unknown";
		}
		return result;
	}
}
