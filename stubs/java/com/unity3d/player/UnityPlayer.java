// Stand-in for the Unity engine's player (not rebuilt here): it keeps the running activity and logs
// each message the Java side sends to a Unity GameObject, and keeps them for the start example and tests.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i("UnityPlayer", object + "." + method + "(" + arg + ")");
		messages.add(object + "|" + method + "|" + arg);
	}
}
