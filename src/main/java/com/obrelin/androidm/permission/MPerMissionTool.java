/*
 * True only when READ_PHONE_STATE is already granted; it never asks for the permission.
 */
package com.obrelin.androidm.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class MPerMissionTool {
	public static boolean hasPhonePermision(Context c) {
		return c.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}
}
