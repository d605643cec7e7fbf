/*
 * Runs the game's start end to end under Robolectric. It starts a sign-in server and an analytics
 * server, points the SDK hosts at them, builds MainActivity and grants its permissions. It then
 * drives init, dialog login, token, role info, float button, a pause and resume, and exit. Each
 * callback is awaited by polling UnityPlayer.messages for BelteVikSDK|method|argument entries
 * while idling the main looper, so every call waits for the previous result. At the end every
 * Unity message and every recorded analytics event is printed.
 */
package com.obrelin.data.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beltevik.sdk.IlongSDK;
import com.game.unity.tool.SDKMark;
import com.unity3d.player.UnityPlayer;
import com.valvovel.slg.BelteVikSDK;
import com.weltazo.constant.Constant;
import com.weltazo.constant.server.ServerType;
import com.weltazo.tool.Gamer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AnalyticsServer;
import standin.SignInServer;

/**
 * The start: MainActivity under Robolectric with the stand-in servers on loopback; this plays the
 * Unity scripts' part and prints each message sent to Unity and each event the analytics stand-in took.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		// Both servers start first so that the host URLs below can carry the ports they report.
		SignInServer signIn = SignInServer.start(0);
		AnalyticsServer analytics = AnalyticsServer.start(0);
		// IlongSDK reads this field at each request, so setting it before the first SDK call is
		// enough.
		com.beltevik.sdk.tools.http.Constant.httpsHost = "http://127.0.0.1:" + signIn.port();
		// getHost picks one of these by TYPE_SERVER; setting all three keeps the analytics URL the
		// same whichever type is chosen.
		Constant.HOST_DEBUG = Constant.HOST_RELEASE = Constant.HOST_ABOARD = "http://127.0.0.1:" + analytics.port();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");// Robolectric's device has none
		answerPermissions(activity);
		Gamer.init(activity, "example", ServerType.DEBUG);
		answerPermissions(activity);// Gamer.init asks for what is still missing
		Gamer.onResume();// the game is in front: its online time starts

		BelteVikSDK.Init(true, true, false);
		await("CallBackInitOnSuccess");
		BelteVikSDK.Login();
		// The login dialog is taken to be the latest dialog. IlongSDK.login adds the account field
		// before the password field, and views lists matches in tree order, so index 0 is the
		// account and 1 the password.
		Dialog login = ShadowDialog.getLatestDialog();
		List<View> fields = views(login.getWindow().getDecorView(), EditText.class);
		((EditText) fields.get(0)).setText("player1");
		((EditText) fields.get(1)).setText("pass1");
		// Clicks the button with the same text IlongSDK.login gives its OK button, which posts the
		// entered account and password.
		for (View b : views(login.getWindow().getDecorView(), Button.class)) {
			if ("登录".equals(((Button) b).getText().toString())) {
				b.performClick();
			}
		}
		String code = await("CallBackLoginOnSuccess");
		BelteVikSDK.SetUserToken(code, false);
		await("CallBackTokenOnSuccess");
		Gamer.gamerCenter.Login(IlongSDK.AccountId);// the game's own analytics take the signed-in account
		BelteVikSDK.SetUserInfo("s1", "20001", "hero");
		BelteVikSDK.ShowFloat();

		// A pause and resume on both Gamer and SDKMark, then a wait until the analytics server has
		// recorded at least one event.
		Gamer.onPause();
		SDKMark.onPause();
		Gamer.onResume();
		SDKMark.onResume();
		until(() -> !analytics.events.isEmpty());

		// In IlongSDK.exitSDK only the positive button of the confirm dialog calls the exit
		// callback, so the test waits for an alert dialog and presses that button.
		BelteVikSDK.ExitSDK();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("CallBackExitOnExit");
		for (String m : UnityPlayer.messages) {
			System.out.println("to Unity: " + m);
		}
		for (String e : analytics.events) {
			System.out.println("analytics took: " + e);
		}
		signIn.stop();
		analytics.stop();
	}

	/** The permission dialog: every permission asked for is granted. */
	private void answerPermissions(MainActivity activity) {
		PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		if (req == null) {
			return;
		}
		// Granting on the application first makes later checkSelfPermission calls succeed; the
		// result then carries one PERMISSION_GRANTED per permission, in order, under the request's
		// own code.
		shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
		int[] granted = new int[req.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
	}

	/** Runs the main looper until a message with this method reached Unity; gives its argument. */
	private String await(String method) {
		// A one-element array lets the lambda hand the argument out; each check scans a copy of
		// the message list.
		String[] arg = new String[1];
		until(() -> {
			for (String m : new ArrayList<String>(UnityPlayer.messages)) {
				if (m.startsWith("BelteVikSDK|" + method + "|")) {
					// BelteVikSDK| is 12 characters, so searching from index 12 finds the bar
					// after the method name. BelteVikSDK|CallBackLoginOnSuccess|abc gives abc, and
					// any later bars stay in the argument.
					arg[0] = m.substring(m.indexOf('|', 12) + 1);
					return true;
				}
			}
			return false;
		});
		return arg[0];
	}

	/**
	 * Between checks it idles the main looper so posted UI work runs, then sleeps 20 ms; after 20
	 * 000 ms it fails with every Unity message in the error.
	 */
	private static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; to Unity: " + UnityPlayer.messages);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static List<View> views(View root, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
