/*
 * Tests the crash-reporting path: a thread dies with an uncaught exception after the analytics
 * center is set up and logged in. The first test checks three things: that the crash is queued and
 * uploaded as an "error" event for the account, that the local analytics server receives it, and
 * that the same exception then reaches the default handler installed before init. The second test
 * sets no earlier handler and expects no row at all.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.weltazo.constant.server.ServerType;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.em.SendType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CrashHandlerTest extends AnalyticsTestBase {

	/**
	 * The throw runs on its own thread, which is then joined, so the uncaught-exception handling
	 * has finished before any assert runs.
	 */
	private void crash(RuntimeException ex) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw ex;
		});
		thread.start();
		thread.join();
	}

	/** The crash is queued and sent as an error event, then handed to the previous handler. */
	@Test
	public void crashIsReportedThenPassedOn() throws Exception {
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// This is installed before initApp, so it is the earlier handler the crash reporter finds
		// and hands the exception on to; the base class restores the JVM's handler after each
		// test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		Gamer.initApp(activity, "app", ServerType.DEBUG);
		Gamer.gamerCenter.Login("u1");
		// The &, % and = in the message make sure the upload's form encoding gives the text back
		// unchanged at the server.
		RuntimeException boom = new RuntimeException("boom & 50% = a+b");
		crash(boom);

		assertSame(boom, passedOn.get(0));
		// The upload runs off this thread, so the test polls until the row is marked SUCCESSS.
		waitFor(() -> rows(SendType.SUCCESSS) == 1);
		JSONObject event = JSON.parseObject(server.events.get(0));
		assertEquals("error", event.getString("event"));
		assertEquals("u1", event.getString("accountId"));
		assertTrue(event.getString("message").startsWith("boom & 50% = a+b\n"));
	}

	@Test
	public void crashWithoutPreviousHandlerIsNotReported() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		Gamer.initApp(activity, "app", ServerType.DEBUG);
		Gamer.gamerCenter.Login("u1");
		crash(new RuntimeException("boom"));
		assertTrue(PostDataDAO.getAll(activity).isEmpty());
	}
}
