/*
 * Called once a permission request ends, granted or not, or when none was needed.
 */
package com.obrelin.androidm.permission;

public interface PermissionReslutListener {
	public void onFinish();
}
