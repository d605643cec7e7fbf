/*
 * Tests DeviceUtil's reads and OnlineMode's rules under Robolectric, where device facts come from
 * shadows. The first test reads everything once without the phone-state permission. It then grants
 * that permission, gives the telephony shadow a subscriber id and reads again. The second test
 * makes the phone report an all-zero id, and the third moves the offset clock through
 * Constant.OFFSET_TIME, which the base class resets to 0 before each test.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.weltazo.constant.Constant;
import com.weltazo.model.account.OnlineMode;

import org.junit.Test;

public class DeviceUtilTest extends AnalyticsTestBase {

	/** What the program reads through DeviceUtil, without and with the phone permission. */
	@Test
	public void deviceUtilCalls() {
		DeviceUtil.saveData(activity, "k", "v");
		assertEquals("v", DeviceUtil.getData(activity, "k"));
		assertEquals(APPID, DeviceUtil.getMetaData(activity, "BELTEVIK_APPID"));
		// A string holding only a date gives -1; GamerTest passes one with a time of day appended.
		assertEquals(-1, DeviceUtil.dateToStamp("2020-01-01"));
		Constant.OFFSET_TIME = 60000;
		// With OFFSET_TIME at 60000, the offset clock is the system clock plus one minute; the
		// 1000 ms delta covers the time between the two reads.
		assertEquals(System.currentTimeMillis() + 60000, DeviceUtil.getOffsetTime(), 1000);
		assertFalse(DeviceUtil.getPhoneManufacturer().isEmpty());
		assertFalse(DeviceUtil.getPhoneBrand().isEmpty());
		assertFalse(DeviceUtil.getPhoneIp().isEmpty());

		// Without the permission, the id is a 16-character local one, and getDeviceId is that id
		// followed by "#".
		String local = DeviceUtil.getIMEI(activity);
		assertEquals(16, local.length());
		assertEquals(local + "#", DeviceUtil.getDeviceId(activity));
		assertEquals("unknown", DeviceUtil.getPhoneNetWork(activity));
		assertEquals("unknown", DeviceUtil.getSIMResolution(activity));

		// After the grant, the carrier name is derived from the subscriber id set below, while
		// getIMEI still returns the id stored before.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460011234567890");
		assertEquals("中国联通", DeviceUtil.getSIMResolution(activity));
		assertEquals(local, DeviceUtil.getIMEI(activity));// stored id kept
		assertEquals("2g", DeviceUtil.getPhoneNetWork(activity));// Robolectric's default network: mobile, GPRS
	}

	/** An all-zero id from the phone gives a random local id, which is kept. */
	@Test
	public void zeroDeviceIdIsReplacedByAStoredRandomId() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		String id = DeviceUtil.getIMEI(activity);
		assertEquals(16, id.length());
		// No run of eight zeros shows that the phone's all-zero id was not used.
		assertFalse(id.contains("00000000"));
		// A second call gives the same id, so the random id was stored.
		assertEquals(id, DeviceUtil.getIMEI(activity));
	}

	/** OnlineMode's checks and day bounds on the offset clock. */
	@Test
	public void onlineModeRules() {
		// checkParam accepts zeros but rejects a negative second argument and an empty or null
		// account.
		assertTrue(new OnlineMode("u", 0, 0, 0).checkParam());
		assertFalse(new OnlineMode("u", -1, 0, 0).checkParam());
		assertFalse(new OnlineMode("", 1, 2, 3).checkParam());
		assertFalse(new OnlineMode(null, 1, 2, 3).checkParam());

		OnlineMode today = new OnlineMode("u", 1, 2, 3);
		long now = DeviceUtil.getOffsetTime();
		// The current offset time lies between this OnlineMode's day start and its cut time plus
		// one second.
		assertTrue(today.obtainToday() <= now && now < today.obtainCutTime() + 1000);
		// After a two-day shift, a new OnlineMode's day starts after the old one's cut time, which
		// holds only if each OnlineMode keeps the day it was made in.
		Constant.OFFSET_TIME = 2 * 24 * 3600 * 1000L;
		assertTrue(new OnlineMode("u", 1, 2, 3).obtainToday() > today.obtainCutTime());
		assertEquals("online", today.getEvent());
	}
}
