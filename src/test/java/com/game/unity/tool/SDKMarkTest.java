/*
 * Robolectric tests for SDKMark's device values: the device id it picks and stores, the mark read
 * from an APK entry, network and manufacturer facts, and the Unity messages sent on resume and
 * pause. Each test starts MainActivity first and then reads SDKMark's static getters.
 */
package com.game.unity.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obrelin.data.unity.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SDKMarkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The device id the tests expect SDKMark to report when no stored id exists.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530912345678");
	}

	private Activity start() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops messages sent during startup, so each test sees only what its own calls produce.
		UnityPlayer.messages.clear();
		return a;
	}

	/** Points the app's APK at a zip holding the given entries. */
	private void apk(String... entries) throws Exception {
		File f = tmp.newFile("app.apk");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (String e : entries) {
				z.putNextEntry(new ZipEntry(e));
				// Every entry, MANIFEST.MF included, holds the same text. The empty-mark test is
				// what shows that the manifest entry is not the one read.
				z.write("channel-7".getBytes("UTF-8"));
			}
		}
		// Redirects the package's source path, so code that opens its own APK reads this zip
		// instead.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = f.getPath();
	}

	@Test
	public void imeiIsTheDeviceIdAndStored() {
		Activity a = start();
		assertEquals("867530912345678", SDKMark.getImei());
		// The id is also persisted under this key, and storedIdWinsOverTheDevices relies on that.
		assertEquals("867530912345678", SDKMark.getData(a, "key_imei_local_unity"));
	}

	@Test
	public void storedIdWinsOverTheDevices() {
		// Saved before startup, so startup has to prefer it over the telephony device id.
		SDKMark.saveData(app, "key_imei_local_unity", "storedid12345678");
		start();
		assertEquals("storedid12345678", SDKMark.getImei());
	}

	@Test
	public void markIsReadFromTheApk() throws Exception {
		apk("META-INF/MANIFEST.MF", "META-INF/9d0b011a75f9");
		assertEquals("channel-7", SDKMark.getMark(start()));
	}

	@Test
	public void apkWithoutMarkEntryGivesEmptyMark() throws Exception {
		apk("META-INF/MANIFEST.MF");
		// Only the manifest entry exists, so the mark comes back as an empty string rather than
		// null.
		assertEquals("", SDKMark.getMark(start()));
	}

	@Test
	public void deviceFacts() {
		ShadowBuild.setManufacturer("Acme");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
		start();
		// The IP may be unknown or a dotted IPv4 string, but never a loopback address.
		assertTrue(SDKMark.getIp().matches("unknown|\\d+\\.\\d+\\.\\d+\\.\\d+"));
		assertFalse(SDKMark.getIp().startsWith("127."));
		assertEquals("Acme", SDKMark.getManufacturer());
		assertEquals("4g", SDKMark.getNetwork());
		assertEquals("中国联通", SDKMark.getResolution());
	}

	@Test
	public void resumeAndPauseNotices() {
		start();
		SDKMark.onResume();
		SDKMark.onPause();
		// Each message has the form object|method|argument; these two calls send an empty
		// argument.
		assertEquals(Arrays.asList("LyGame|onResumeActive|", "LyGame|onPauseActive|"), UnityPlayer.messages);
	}
}
