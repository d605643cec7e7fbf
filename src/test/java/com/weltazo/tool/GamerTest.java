/*
 * Drives Gamer's static entry points through whole sessions (login, resume, pause) and checks both
 * the rows queued in the database and what the local analytics server received. Uploads finish on
 * other threads, so those tests poll with waitFor, which also idles the paused main looper. The
 * failure cases point the upload at a server that refuses or at a port with nothing listening. The
 * midnight test shifts Constant.OFFSET_TIME between resume and pause to make one session cross a
 * day bound.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.weltazo.constant.Constant;
import com.weltazo.constant.server.ServerType;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.model.account.OnlineMode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamerTest extends AnalyticsTestBase {

	/**
	 * One session is onResume then onPause, which queues an online row for the account once the
	 * center is ready.
	 */
	private void session(GamerCenter center) {
		center.Login("u1");
		Gamer.onResume();
		Gamer.onPause();
	}

	/** Each init form makes a center whose rows carry its channel once permissions end. */
	@Test
	public void initFormsAreReadyAfterPermissions() {
		// Rows from initSDK carry channel "ly", and rows from initApp carry "app".
		session(Gamer.initSDK(activity, true));
		session(Gamer.initApp(activity, "app", ServerType.DEBUG));
		// The named init form opens a permission request, and until onRequestPermissionsResult
		// answers it, onPause queues nothing, so this first game session leaves no row.
		GamerCenter game = Gamer.init(activity, "game", ServerType.DEBUG);
		session(game);// permission request open: onPause queues nothing
		Gamer.onRequestPermissionsResult(200, new String[0], new int[0]);
		session(game);
		// The debug form also waits for the permission answer; its session then runs on the center
		// it stored in Gamer.gamerCenter.
		Gamer.init(activity, "debug", true);
		Gamer.onRequestPermissionsResult(200, new String[0], new int[0]);
		session(Gamer.gamerCenter);

		List<String> channels = new ArrayList<String>();
		for (PostDateTable row : PostDataDAO.getAll(activity)) {
			channels.add(row.changePostDataModel().getChannelId());
		}
		// There are four rows, not five, because the session run while the request was open is
		// missing.
		assertEquals(Arrays.asList("ly", "app", "game", "debug"), channels);
	}

	/** An online session is queued, uploaded, marked SUCCESSS and the listener told. */
	@Test
	public void onlineTimeIsUploaded() throws Exception {
		onlineSession("u1");
		// Both conditions are polled because the row status and the listener call are separate
		// results of the same upload.
		waitFor(() -> rows(SendType.SUCCESSS) == 1 && !told.isEmpty());
		assertEquals("ok1", told.get(0));
		JSONObject event = JSON.parseObject(server.events.get(0));
		assertEquals("online", event.getString("event"));
		assertEquals("u1", event.getString("accountId"));
		// The envelope carries the app id and channel, while each event sits in its data array.
		JSONObject envelope = JSON.parseObject(server.envelopes.get(0));
		assertEquals(APPID, envelope.getString("appId"));
		assertEquals("app", envelope.getString("channelId"));
	}

	@Test
	public void sessionOverMidnightIsSplitAtDayBounds() {
		Gamer.initApp(activity, "app", ServerType.DEBUG);
		Gamer.gamerCenter.Login("u1");
		// The offset clock is set to two seconds before today's midnight, and the 4000 ms added
		// below puts the pause about two seconds after it.
		Constant.OFFSET_TIME = DeviceUtil.dateToStamp(new OnlineMode().todayStr() + " 23:59:58") - System.currentTimeMillis();
		Gamer.onResume();
		Constant.OFFSET_TIME += 4000;
		Gamer.onPause();

		List<PostDateTable> rows = PostDataDAO.getAll(activity);
		assertEquals(2, rows.size());
		JSONObject before = JSON.parseObject(rows.get(0).getData());
		JSONObject after = JSON.parseObject(rows.get(1).getData());
		// This OnlineMode is made after the shift, so obtainToday is the start of the new day, the
		// midnight crossed.
		long midnight = new OnlineMode().obtainToday();
		// For example, 23:59:58 to 00:00:02 gives two rows: one up to 23:59:59, then one from
		// 00:00:00 to the pause time.
		assertEquals(midnight - 1000, before.getLongValue("end"));
		assertEquals(midnight, after.getLongValue("start"));
		assertEquals(DeviceUtil.getOffsetTime(), after.getLongValue("end"), 1000);
	}

	@Test
	public void refusedUploadMarksRowsFail() throws Exception {
		// While refuse is set the server answers 400, so the row becomes FAIL, the listener gets
		// "fail1" and the server keeps no event.
		server.refuse = true;
		onlineSession("u1");
		waitFor(() -> rows(SendType.FAIL) == 1 && !told.isEmpty());
		assertEquals("fail1", told.get(0));
		assertTrue(server.events.isEmpty());
	}

	@Test
	public void unreachableHostMarksRowsFail() throws Exception {
		// Nothing listens on port 1 on loopback here, so the connection fails and the row is still
		// marked FAIL.
		Constant.HOST_DEBUG = "http://127.0.0.1:1";
		onlineSession("u1");
		waitFor(() -> rows(SendType.FAIL) == 1 && !told.isEmpty());
		assertEquals("fail1", told.get(0));
	}

	@Test
	public void emptyAccountQueuesNothing() {
		// With an empty account, neither the online session nor errorReport queues a row.
		onlineSession("");
		Gamer.gamerCenter.errorReport("boom");
		assertTrue(PostDataDAO.getAll(activity).isEmpty());
	}

	@Test
	public void basicDataCarriesChannelAndDeviceFacts() {
		Gamer.initSDK(activity, true);
		// Channel, area, account and ip are taken from the arguments, appId comes from the
		// manifest meta-data, platform is "1", and network stays "unknown" without the phone
		// permission.
		JSONObject basic = JSON.parseObject(Gamer.getBasicData(activity, "ch", "area1", "acc", "10.0.0.2"));
		assertEquals(APPID, basic.getString("appId"));
		assertEquals("1", basic.getString("platform"));
		assertEquals("ch", basic.getString("channelId"));
		assertEquals("area1", basic.getString("gameArea"));
		assertEquals("acc", basic.getString("accountId"));
		assertEquals("10.0.0.2", basic.getString("ip"));
		assertEquals(DeviceUtil.getDeviceId(activity), basic.getString("deviceId"));
		assertEquals("unknown", basic.getString("network"));
	}
}
