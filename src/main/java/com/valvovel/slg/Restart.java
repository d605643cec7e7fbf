/*
 * Locates Unity's UnityPlayer class by reflection and caches its currentActivity field and its
 * static UnitySendMessage method. It uses them to send messages to one named game object and to
 * relaunch the app. A single instance is shared, and whichever of the two factory methods runs
 * first fixes the game object name. Lookup failures are only logged and leave the reflected
 * members null. The restart methods either schedule the launch intent through AlarmManager and
 * then kill the process, or start a fresh task for the launcher activity and exit.
 */
package com.valvovel.slg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

@SuppressLint("NewApi")
public class Restart {
    private static final String TAG = "restart";
    /**
     * Shared by both factory methods; it is created on the first call and never replaced.
     */
    private static Restart _instance;
    private String gameObject;
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    public Activity _activity;

    private Method _unitySendMessageMethod;

    public static Restart getInstanceInActivity()
    {
        if (_instance == null) {
            _instance = new Restart("RestartGO");
        }
        return _instance;
    }

    /**
     * Returns the existing instance if there is one, in which case GOName is ignored; for example,
     * getInstanceInActivity followed by getInstance("X") keeps the name RestartGO.
     */
    public static Restart getInstance(String GOName)
    {
        if (_instance == null) {
            _instance = new Restart(GOName);
        }
        return _instance;
    }



    private Restart(String GOName) {
        gameObject = GOName;
        // Each failed lookup leaves its member null and is only logged; a missing class also skips
        // the field and method lookups that follow it.
        try {
            _unityPlayerClass = Class
                    .forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass
                    .getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod
                    ("UnitySendMessage", String.class,String.class,String.class
                    );
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(TAG,
                    "could not find currentActivity field: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): "
                    + e.getMessage());
        }

        // Warm up the activity
        getActivity();
    }

    /**
     * Reads the static currentActivity field on the first successful call and caches it, so later
     * calls return the cached activity even if Unity's current activity has changed. For a static
     * field, Field.get ignores its argument.
     */
    public Activity getActivity() {
        if (_activity == null) {
            try {
                _activity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
        }
        return _activity;
    }

    /**
     * Invokes the static UnitySendMessage with the stored game object name, m as the method and p
     * as the payload. When the method could not be resolved, it only logs the three values.
     */
    public void UnitySendMessage(String m, String p){
        if(_unitySendMessageMethod != null ){
            try {
                _unitySendMessageMethod.invoke(null, gameObject, m, p);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "could not find UnitySendMessage method: "
                        + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: "
                        + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i(TAG, "could not find UnitySendMessage method: "
                        + e.getMessage());
            }
        }
        else {
            Log.i(TAG, "UnitySendMessage: " + gameObject + ", " + m + ", " + p);
        }

    }

    /** 在2秒后重启 */
    public void restart() {
        // Wraps the package's launch intent in a PendingIntent with request code 0, which the
        // alarm fires 2000 ms from now. The activity is then finished and the process killed, so
        // the alarm starts a fresh process.
        Intent mStartActivity = getActivity().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), 0,
                mStartActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) getActivity()
                .getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000,
                mPendingIntent);
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void restart(int delayTime) {
        // A zero or negative delay becomes 10000 ms, so restart(0) relaunches about ten seconds
        // later. Positive values are milliseconds added to the current wall-clock time.
        if (delayTime <= 0)
            delayTime = 10 * 1000;
        Intent mStartActivity = getActivity().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), 0,
                mStartActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) getActivity()
                .getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime,
                mPendingIntent);
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public void RestartApp(){
    	Log.e(TAG,"RestartApp!");
        final Activity act = getActivity();
        Intent intent = act.getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
    	ComponentName componentName = intent.getComponent();
        // Only the component of the launch intent is used: makeRestartActivityTask builds an
        // intent that starts that activity as the root of a new, cleared task.
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        act.startActivity(mainIntent);
    	
        // Ends the process right after starting the new task, so the old Unity state is not
        // carried over.
        System.exit(0);
        Log.e(TAG,"AppRestarted!");
    }

    /**
     * Returns the default locale's country code, for example US for en-US.
     */
    public static String GetLocation() {
        return Locale.getDefault().getCountry();
    }
}
