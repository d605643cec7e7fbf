/*
 * Does all its work synchronously in the constructor and reports through a single listener call.
 * It calls OnFail without coarse-location permission, without any last known location, or when
 * geocoding throws or finds nothing; otherwise it calls onSuccess with the first address.
 */
package com.game.unity.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

/**最近一次的位置 -> 地址, 在构造时取
 */
public class LocationUtil {

	public interface LocationListener {
		void onSuccess(Address address);

		void OnFail();
	}

	public LocationUtil(Activity activity, LocationListener listener) {
		if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			listener.OnFail();
			return;
		}
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is tried first and GPS only when it has no fix; no new fix is
		// requested, so a device that never had one fails.
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null) {
			listener.OnFail();
			return;
		}
		List<Address> list = null;
		try {
			// Asks for at most one address; the geocoder call blocks until it answers.
			list = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (list == null || list.isEmpty()) {
			listener.OnFail();
		} else {
			listener.onSuccess(list.get(0));
		}
	}
}
