/*
 * Singleton holding one waiting listener per request code in a SparseArray. The activity must
 * forward its onRequestPermissionsResult here for any listener to fire.
 */
package com.obrelin.androidm.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;

/**权限请求：缺少的权限按请求码申请，结果到达后（授予与否）回调监听
 */
public class PermissionsManager {
	private static PermissionsManager mInstance;
	private final SparseArray<PermissionReslutListener> mWaiting = new SparseArray<PermissionReslutListener>();

	public static synchronized PermissionsManager getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionsManager();
		}
		return mInstance;
	}

	/**
	 * Only missing permissions are requested; when none are missing, the listener runs at once on
	 * the calling thread and nothing is stored. Reusing a code that is still waiting replaces the
	 * earlier listener, which then never fires.
	 */
	public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionReslutListener listener, int requestCode) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onFinish();
			return;
		}
		mWaiting.put(requestCode, listener);
		activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
	}

	/**
	 * True while a request with this code is waiting for its result.
	 */
	public synchronized boolean requestPermissioning(int requestCode) {
		return mWaiting.get(requestCode) != null;
	}

	/**
	 * The listener is taken and removed under the lock but called outside it. A code with no
	 * waiting listener is ignored, and the grant results are never examined.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionReslutListener listener;
		synchronized (this) {
			listener = mWaiting.get(requestCode);
			mWaiting.remove(requestCode);
		}
		if (listener != null) {
			listener.onFinish();
		}
	}
}
