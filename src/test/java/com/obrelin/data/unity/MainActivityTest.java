/*
 * Robolectric tests for MainActivity's startup. It requests phone and location permission, and
 * once that is answered it sends Unity the location, when permitted and known, and the device id.
 * A shadow Geocoder returns a fixed address and the secure Android id is preset, so the expected
 * messages are exact.
 */
package com.obrelin.data.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.FixedGeocoder.class)
public class MainActivityTest {
	/** The Geocoder that LocationUtil creates answers with this address. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		static List<Address> result;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return result;
		}
	}

	static final String PHONE = Manifest.permission.READ_PHONE_STATE, LOC = Manifest.permission.ACCESS_COARSE_LOCATION;
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		UnityPlayer.messages.clear();
		Address a = new Address(Locale.CHINA);
		a.setCountryName("China");
		a.setLocality("Hangzhou");
		a.setLatitude(30.25);
		a.setLongitude(120.5);
		FixedGeocoder.result = Collections.singletonList(a);
		// The id the activity is expected to send in onReceivedImei once permission is granted.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** Starts MainActivity and answers the permission request it makes. */
	private void startAndAnswer(boolean grant) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		// The activity must ask for both permissions in one request with code 1100 and send
		// nothing before the answer.
		assertEquals(1100, req.requestCode);
		assertArrayEquals(new String[] {PHONE, LOC}, req.requestedPermissions);
		assertTrue(UnityPlayer.messages.isEmpty());
		int r = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		if (grant) {
			// Granting in the shadow too keeps later permission checks consistent with the result
			// array passed below.
			shadowOf(app).grantPermissions(PHONE, LOC);
		}
		activity.onRequestPermissionsResult(1100, req.requestedPermissions, new int[] {r, r});
	}

	private void knownLocation() {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(30.25);
		l.setLongitude(120.5);
		// Last known network location, with the same coordinates as setUp's address.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	@Test
	public void startSendsLocationAndIdAfterPermissions() throws Exception {
		knownLocation();
		startAndAnswer(true);
		assertEquals(2, UnityPlayer.messages.size());
		String[] loc = UnityPlayer.messages.get(0).split("\\|");
		assertEquals("LyGame", loc[0]);
		assertEquals("receiveLoaction", loc[1]);
		org.json.JSONObject j = new org.json.JSONObject(loc[2]);
		assertEquals("China", j.getString("state"));
		assertEquals("Hangzhou", j.getString("city"));
		// lbs is latitude and longitude joined by a comma, here 30.25 and 120.5.
		assertEquals("30.25,120.5", j.getString("lbs"));
		assertEquals("LyGame|onReceivedImei|a1b2c3d4e5f60718", UnityPlayer.messages.get(1));
	}

	@Test
	public void deniedGivesIdButNoLocation() {
		knownLocation();
		startAndAnswer(false);
		assertEquals(1, UnityPlayer.messages.size());
		// Without permission only the id is sent. It is checked by shape only: 16 lowercase
		// letters or digits.
		assertTrue(UnityPlayer.messages.get(0).matches("LyGame\\|onReceivedImei\\|[a-z0-9]{16}"));
	}

	@Test
	public void noLocationKnownGivesOnlyId() {
		// No last known location is set, so no location message comes even with permission
		// granted.
		startAndAnswer(true);
		assertEquals(1, UnityPlayer.messages.size());
		assertEquals("LyGame|onReceivedImei|a1b2c3d4e5f60718", UnityPlayer.messages.get(0));
	}
}
