/*
 * Extends the Unity player activity so that SDKMark is initialized once the activity is created,
 * and so that every permission-request result is passed to it.
 */
package com.obrelin.data.unity;

import android.os.Bundle;

import com.game.unity.tool.SDKMark;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKMark.init(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
		SDKMark.onPermissionFinish(requestCode, permissions, grantResults);
	}
}
