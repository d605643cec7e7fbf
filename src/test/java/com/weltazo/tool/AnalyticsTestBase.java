package com.weltazo.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrelin.androidm.permission.PermissionsManager;
import com.weltazo.constant.Constant;
import com.weltazo.constant.server.ServerType;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.helper.DatabaseHelper;
import com.weltazo.em.SendType;
import com.weltazo.inf.OnSendListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AnalyticsServer;

/** Fresh analytics state, the stand-in server and an activity for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AnalyticsTestBase {
	protected static final String APPID = "game10001";// the manifest's BELTEVIK_APPID
	protected AnalyticsServer server;
	protected Activity activity;
	/** what OnSendListener was told: "ok1", "fail2", ... */
	protected final List<String> told = Collections.synchronizedList(new ArrayList<String>());
	private Thread.UncaughtExceptionHandler jvmHandler;

	/** A readyData Timer (1 s) left by another test class ends before the statics are reset. */
	@BeforeClass
	public static void settleOthers() throws InterruptedException {
		Thread.sleep(1100);
	}

	@Before
	public void fresh() throws Exception {
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		clear(SendDataPool.class, "mPool");
		clear(CrashHandler.class, "INSTANCE");
		clear(DatabaseHelper.class, "helper");
		clear(PermissionsManager.class, "mInstance");
		Gamer.gamerCenter = null;
		Gamer.sdkCenter = null;
		SendDataPool.isSending = false;
		SendDataPool.onSendListener = new OnSendListener() {
			public void onSuccess(int count) { told.add("ok" + count); }
			public void onFail(int count) { told.add("fail" + count); }
		};
		Constant.OFFSET_TIME = 0;
		Constant.TYPE_SERVER = ServerType.DEBUG;
		server = AnalyticsServer.start(0);
		Constant.HOST_DEBUG = "http://127.0.0.1:" + server.port();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** readyData sends from a Timer after 1 s: let it end inside this test. */
	@After
	public void settle() throws Exception {
		Thread.sleep(1200);
		waitFor(() -> !SendDataPool.isSending);
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	private static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Idles the paused main looper until the condition holds (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected int rows(SendType... types) {
		return PostDataDAO.getAllByAppIDAndSendStatu(activity, APPID, types).size();
	}

	/** A game center, ready at once, with account and one online session queued. */
	protected void onlineSession(String accountId) {
		Gamer.initApp(activity, "app", ServerType.DEBUG);
		Gamer.gamerCenter.Login(accountId);
		Gamer.onResume();
		Gamer.onPause();
	}
}
