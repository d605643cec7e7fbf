/*
 * Static helpers that describe the device and app: values kept in one private SharedPreferences
 * file, a device id, network, carrier and build details, MD5 hex digests, storage directories, and
 * timestamps on a clock shifted by Constant.OFFSET_TIME. The device id path runs getDeviceId, then
 * getIMEI, then getImeiFromLocal. Each branch reads or writes the KEY_IMEI_LOCAL preference, so
 * once a non-empty id is stored, later calls return it. Many lookups catch their exceptions and
 * fall back to "", "unknown" or a stored value instead of throwing.
 */
package com.weltazo.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.weltazo.constant.Constant;
import com.obrelin.androidm.permission.MPerMissionTool;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class DeviceUtil {
	public static final String DATA_FIELD = "filed_user";
	public static final String TAG = "GamerDeviceUtil";
	public static final String KEY_FOULD_DATA = "/gamedata";
	public static final String KEY_FOULD_BELTEVIK = "/beltevik";
	public static final String KEY_FOULD_SDK = "/sdk";
	public static final String KEY_IMEI_LOCAL = "key_imei_local";
	public static final int LENGTH_IMEI_LOCAL = 16;
	/**
	 * Not final, so the sub-directory used by the one-argument getSecurityPath can be changed at
	 * run time; it starts as "/gamedata".
	 */
	public static String KEY_FOULD_IN  = KEY_FOULD_DATA;//内部的安全区
	public static String DevId = "";
	
	/**
	 * Writes to the shared DATA_FIELD preferences file. commit writes synchronously, so a
	 * following getData sees the value; failures are only printed.
	 */
	public static void saveData(Context c, String key, String value){
        try {
            SharedPreferences mySharedPreferences = c.getSharedPreferences(DATA_FIELD, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
            Logd.d(TAG, key + ", " + value);
        } catch(Exception e){
            e.printStackTrace();

        }
    }
	
	/**
	 * Returns "" both when the key is absent and when reading fails, so callers cannot tell the
	 * two apart.
	 */
	public static String getData(Context c, String key){
        String value = "";
        try {
            SharedPreferences sharedPreferences = c.getSharedPreferences(DATA_FIELD, Context.MODE_PRIVATE);
            value = sharedPreferences.getString(key, "");
        } catch(Exception e){
            e.printStackTrace();

        }
		
		return value;
	}

    public static void saveBooleanData(Context c, String key, Boolean value){
        try {
            SharedPreferences mySharedPreferences = c.getSharedPreferences(DATA_FIELD, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
            Logd.d(TAG, key + ", " + value);
        } catch(Exception e){
            e.printStackTrace();

        }
    }

    /**
     * A missing key gives defaultValue; only a failure while reading returns the initial true,
     * whatever defaultValue was.
     */
    public static Boolean getBooleanData(Context c, String key, boolean defaultValue){
        Boolean value = true;
        try {
            SharedPreferences sharedPreferences = c.getSharedPreferences(DATA_FIELD, Context.MODE_PRIVATE);
            value = sharedPreferences.getBoolean(key, defaultValue);
        } catch(Exception e){
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Builds "<id>#<id>" when the id is 15 characters long and "<id>#" otherwise. For example, a
     * 16-character random local id gives "<id>#".
     */
    public static String getDeviceId(Context context){
    	String imei = getIMEI(context);
    	if(null!=imei&&imei.length()==15){
    		return imei+"#"+imei;
    	}else{
    		return imei+"#";
    	}
	}

	@SuppressLint("NewApi")
	public static String getIMEI(Context context) {
        String deviceId = "";
        try{
        	Logd.e("tag", "getIMEI calling...");
        	if(!MPerMissionTool.hasPhonePermision(context)){
        		Logd.d(TAG, "no permission, return local");
        		return getImeiFromLocal(context);
        	}
        	deviceId = getData(context, KEY_IMEI_LOCAL);
        	if(null!=deviceId&&deviceId.length()>0){
        		Logd.d(TAG, "return from sharedprefs...");
        		return deviceId;
        	}else{//否则本地存储混杂了数字与字符的字符串
        		deviceId = getImeiFromLocal(context);
        	}
            //检测是否有读取手机信息权限
            if(!MPerMissionTool.hasPhonePermision(context)){
            	Logd.d(TAG, "make a string random...");
            	return deviceId;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            
            if(null!=tm){
            	String imei = null;
            	if(null!=tm){
            		imei = tm.getDeviceId();
                	saveData(context, KEY_IMEI_LOCAL, imei);
                	Logd.e(TAG, "imei now ready: "+imei+"====");
            	}
            
            	if(null==imei){
            		imei =  Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
            		saveData(context, KEY_IMEI_LOCAL, imei);
            		Log.e("tag_androidid", imei+"====");
            	}
            	// An id containing eight zeros in a row is replaced by the random local id drawn
            	// above.
            	if(imei.contains("00000000")){
            		imei = deviceId;
            	}
            
            	if(null!=imei&&!imei.isEmpty()){//存储本地
            		deviceId = imei;
            		saveData(context, KEY_IMEI_LOCAL, deviceId);
            	}
            }
            
            return deviceId;
        }catch(Exception e){
            e.printStackTrace();
        }
        deviceId = getImeiFromLocal(context);
        return deviceId;
    }
	
	/**
	 * Draws length characters uniformly from 26 lowercase letters and 10 digits; for
	 * LENGTH_IMEI_LOCAL 16 that gives 36^16 possible ids.
	 */
	public static String getRandomString(int length) { //length表示生成字符串的长度
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
	
	/**
	 * Generates and saves a random id only when none is stored, so repeated calls return the same
	 * value.
	 */
	private static String getImeiFromLocal(Context c){
		String value = "";
		value = getData(c, KEY_IMEI_LOCAL);
		if(null==value||value.length()==0){
			value = getRandomString(LENGTH_IMEI_LOCAL);
			saveData(c, KEY_IMEI_LOCAL, value);
		}
		return value;
	}
	
	/**
	 * Scans the installed packages for this app's own package name and returns its first signature
	 * as a character string, or "" when no entry matches.
	 */
	public static String getSign(Context context) {  
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);  
        Iterator<PackageInfo> iter = apps.iterator();  
        while(iter.hasNext()){  
            PackageInfo packageinfo = iter.next();  
            String sign = "";
            
			String packageName = packageinfo.packageName; 
            if(packageName.equals(context.getPackageName())){  
                sign = packageinfo.signatures[0].toCharsString();
                return sign;
            }  
        }  
        return "";
    }
	
	public static String getWifiInfo(Context c) {
		String value = "";
		try {
			WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			value = info.getMacAddress();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return value;
    }
	
	/**
	 * Hashes the default-charset bytes of s and writes each of the 16 digest bytes as two
	 * uppercase hex digits, giving 32 characters. The & 0xf on the high nibble matters because
	 * byte0 is sign-extended first. For byte -85 (0xAB) the int is 0xFFFFFFAB; >>> 4 gives
	 * 0x0FFFFFFA, and & 0xf leaves 0xA. The low nibble gives 0xB, so the pair is "AB".
	 */
	public final static String MD5(String s) {
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9',
        		'A','B','C','D','E','F'};       
	    try {
	    	
	        byte[] btInput = s.getBytes();
	        // 获得MD5摘要算法的 MessageDigest 对象
	        MessageDigest mdInst = MessageDigest.getInstance("MD5");
	        // 使用指定的字节更新摘要
	        mdInst.update(btInput);
	        // 获得密文
	        byte[] md = mdInst.digest();
	        // 把密文转换成十六进制的字符串形式
	        int j = md.length;
	        char str[] = new char[j * 2];
	        int k = 0;
	        for (int i = 0; i < j; i++) {
	            byte byte0 = md[i];
	            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
	            str[k++] = hexDigits[byte0 & 0xf];
	        }
	        return new String(str);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		return null;
	 }
	
	/**
	 * 获取基础存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getBasePath(Context context) {
		// Uses external storage when it is mounted, otherwise the app files dir, with "/beltevik"
		// appended in both cases; the directory is created if it is absent.
		String path = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + KEY_FOULD_BELTEVIK;
			File file = new File(path);
			
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			path = context.getFilesDir().getAbsolutePath()
					+ KEY_FOULD_BELTEVIK;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return path;
	}
	
	/**
	 * 获取安全区
	 * 
	 * @param context
	 * @return
	 */
	public static String getSecurityPath(Context context) {
		// Appends KEY_FOULD_IN to the base path, so by default the result is "<base>/gamedata";
		// the directory is created when missing.
		String path = getBasePath(context) + KEY_FOULD_IN;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	
	public static String getSecurityPath(Context context, String dataName) {
		String path = getBasePath(context) + "/" + dataName;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	

	public static long getOffsetTime(){

		// Shifts the device clock by Constant.OFFSET_TIME milliseconds; OnlineMode takes its day
		// boundaries from this value, not from the raw clock.
		return System.currentTimeMillis() + Constant.OFFSET_TIME;
	}
	
	
	/**
	 * Parses "yyyy.MM.dd HH:mm:ss" in the default time zone and returns epoch milliseconds, or -1
	 * when the text does not match. OnlineMode passes todayStr() plus " 00:00:00" or " 23:59:59".
	 */
	public static long dateToStamp(String time){
		long date = -1;
		
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			Date d = simpleDateFormat.parse(time);
			date = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
	
	/**
	 * 获取手机ip地址
	 * 
	 * @return
	 */
	public static String getPhoneIp() {
		String data = "unknown";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				  
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							data = inetAddress.getHostAddress();
							if (!TextUtils.isEmpty(data)) {
								 Logd.d(TAG,"获取ip-->"+data);
								 
								return data;
							}
							return "unknown";
						}
					}
				}
			}
			
		} catch (Exception e) {
			Logd.d(TAG,"getPhoneIp()中发生异常");
			return data;
		}
		return data;
	}
	/**
	 * 获取手机网络
	 * 
	 * @return
	 */ 
	@SuppressLint("NewApi")
	public static String getPhoneNetWork(Context context) {
		String data = "unknown";
		if(!MPerMissionTool.hasPhonePermision(context)){
			return data;
		}
		data = "";
		// 获取手机网络类型
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			data = "null";
		}else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
			data = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				data = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				data = "3g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				data = "4g";
			}
		}
		if (!TextUtils.isEmpty(data)) {
			 Logd.d(TAG,"网络类型：-->"+data);
			return data;
		}
		Logd.d(TAG,"网络类型：-->"+data);
		data = "unknown";
		return data;
	}
	/**
	 * 获取手机厂商信息
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getPhoneManufacturer() {
		String data = Build.MANUFACTURER;
		if (!TextUtils.isEmpty(data)) {
			 Logd.d(TAG,"厂商信息：-->"+data);
			return data;
		}
		data = "unknown";
		return data;
	}

	public static String getPhoneBrand(){
		String data = Build.MODEL;
		if (!TextUtils.isEmpty(data)) {
			Logd.d(TAG,"品牌信息：-->"+data);
			return data;
		}
		data = "unknown";
		return data;
	}
	
	
	
	/**
	 * Needs phone permission and a non-empty subscriber id. The listed subscriber-id prefixes map
	 * to carrier names; any other prefix, an empty id or an exception gives "unknown".
	 */
	public static String getSIMResolution(Context c) {
		String data = "";
		try {
			if(!MPerMissionTool.hasPhonePermision(c)){
				return "unknown";
			}
			TelephonyManager telephonyManager = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			if (!TextUtils.isEmpty(IMSI)) {
				if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
					data = "中国移动";
				} else if (IMSI.startsWith("46001")) {
					data = "中国联通";
				} else if (IMSI.startsWith("46003")) {
					data = "中国电信";
				}
			}else{
				return "unknown";
			}
			if (!TextUtils.isEmpty(data)) {
				 Logd.d(TAG,"运营商信息：-->"+data);
				
				return data;
			}
			data = "unknown";
		} catch (Exception e) {
			e.printStackTrace();
			return "unknown";
		}
		return data;
	}

	/**
	 * Returns the manifest versionName, or null when the lookup throws, since the exception is
	 * ignored.
	 */
	public static String getAppVersion(Context context){
		String version = null;
		try {
		version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * callBy AndroidManifest
	 *
	 * @param context
	 * @param type
	 * @return
	 */
	public static String getMetaData(Context context, String type){
		String data = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			data = info.metaData.getString(type);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return data;
	}
	
	public static boolean isEmpty(String temp){
		
		if( temp == null || temp.equals("") ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true as soon as one argument is null or ""; with no arguments the loop does not run
	 * and the result is false.
	 */
	public static boolean isEmpty(String... temp ){
		
		boolean inEmpty = false;
		for(String str : temp){
			if( isEmpty(str) ){
				inEmpty = true;
				break;
			}
		}
		return inEmpty;
	}
}
