/*
 * Drives BelteVikSDK end to end under Robolectric against a local sign-in server on a loopback
 * port. It checks both the SDK's static state and the Unity messages, which arrive as
 * BelteVikSDK|method|argument. Helpers wait for a callback name, extract its argument, and find
 * and press dialog widgets by their text. Each test gets a fresh server, reset SDK statics and a
 * new MainActivity, and init waits for the init callback before the test body runs.
 */
package com.valvovel.slg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.ActivityGameNoticePage;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.tools.http.Constant;
import com.obrelin.data.unity.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.weltazo.tool.DeviceUtil;
import com.weltazo.tool.Gamer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SignInServer;

/** BelteVikSDK's calls through IlongSDK and the sign-in stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BelteVikSDKTest {
	private static final String SDK = "BelteVikSDK|";
	private SignInServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and Constant.httpsHost points the SDK at it.
		server = SignInServer.start(0);
		Constant.httpsHost = "http://127.0.0.1:" + server.port();
		// Static SDK state is reset so a sign-in from an earlier test cannot carry over.
		Gamer.sdkCenter = null;
		IlongSDK.mToken = null;
		IlongSDK.AccountId = null;
		IlongSDK.mUserInfo = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		init();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void init() {
		UnityPlayer.messages.clear();
		BelteVikSDK.Init(false, true, false);
		// Either callback ends the wait, so tests that expect init to fail use the same path.
		until(() -> sent("CallBackInitOnSuccess") || sent("CallBackInitOnFailed"));
	}

	private static void until(BooleanSupplier done) {
		// A 20-second deadline; on timeout the failure lists every Unity message seen so far.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; messages: " + UnityPlayer.messages);
			}
			// Runs callbacks posted to the main looper; without this, replies delivered there
			// would never run and the wait would time out.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static boolean sent(String method) {
		// Iterates over a copy because callbacks may add messages while the loop runs.
		for (String m : new ArrayList<String>(UnityPlayer.messages)) {
			if (m.startsWith(SDK + method + "|")) {
				return true;
			}
		}
		return false;
	}

	private static String await(String method) {
		until(() -> sent(method));
		for (String m : new ArrayList<String>(UnityPlayer.messages)) {
			if (m.startsWith(SDK + method + "|")) {
				// Returns the text after BelteVikSDK|method|; for CallBackLoginOnSuccess|abc it
				// returns abc.
				return m.substring(SDK.length() + method.length() + 1);
			}
		}
		return null;
	}

	/**
	 * Depth-first with each parent before its children, so the list follows layout order.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static void click(View root, String text) {
		for (Button b : views(root, Button.class)) {
			if (text.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		fail("no button " + text);
	}

	/** Fills the latest dialog's two fields and clicks its button. */
	private static Dialog fill(String first, String second, String button) {
		// Acts on the dialog shown last and takes its first two EditTexts, in layout order, as the
		// fields to fill.
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(first);
		fields.get(1).setText(second);
		click(dialog.getWindow().getDecorView(), button);
		return dialog;
	}

	private static String login(String account, String password, String answer) {
		BelteVikSDK.Login();
		fill(account, password, "登录");
		return await(answer);
	}

	private String signIn() {
		String code = login("player1", "pass1", "CallBackLoginOnSuccess");
		// false leaves the float view hidden, as setUserTokenKeepsTheUserAndTellsUnity checks.
		BelteVikSDK.SetUserToken(code, false);
		assertEquals("onSuccess", await("CallBackTokenOnSuccess"));
		return code;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the click's effects have run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View floatButton() {
		List<TextView> found = views(activity.getWindow().getDecorView(), TextView.class);
		for (TextView v : found) {
			// The float view is found by its label; null means it is not in the activity's window.
			if ("用户中心".equals(v.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void initHandsTheRunningActivityToTheSdkAndTellsUnity() {
		assertSame(activity, BelteVikSDK.LYActivity);
		assertSame(activity, IlongSDK.getInstance().mActivity);
		assertTrue(sent("CallBackInitOnSuccess"));
		assertEquals(0, IlongSDK.getInstance().packInfoModel.getReal_name());
	}

	@Test
	public void loginGivesTheServerCodeThenSwitchAccountOnceSignedIn() {
		String code = signIn();
		assertTrue(server.codes.containsKey(code));
		// A second login while signed in answers with SwitchAccount instead of LoginOnSuccess, and
		// the server issues a new code.
		String second = login("player2", "pass2", "CallBackLoginOnSwitchAccount");
		assertTrue(server.codes.containsKey(second));
		assertFalse(second.equals(code));
	}

	@Test
	public void setUserTokenKeepsTheUserAndTellsUnity() {
		String code = signIn();
		assertEquals(code, IlongSDK.mToken);
		// The account id and the pay-password flag come from the sign-in server's answer.
		assertEquals("20001", IlongSDK.AccountId);
		assertEquals("0", DeviceUtil.getData(activity, "1haspay_pwd"));
		assertNull(floatButton());
		// No notice is configured by default, so no notice page is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void verifyUserCardSendsNameAndIdToTheServer() {
		signIn();
		BelteVikSDK.VerifyUserCard();
		Dialog dialog = fill("张三", "11010119900307123X", "提交");
		// The dialog closes once the submission completes, and the server records the name and id
		// joined by a pipe.
		until(() -> !dialog.isShowing());
		assertEquals("张三|11010119900307123X", server.realNames.get(0));
	}

	@Test
	public void verifyUserCardWithAnEmptyFieldToastsAndSendsNothing() {
		signIn();
		BelteVikSDK.VerifyUserCard();
		Dialog dialog = fill("张三", "", "提交");
		// Rejected on the client: the dialog stays open and no request reaches the server.
		assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(server.realNames.isEmpty());
	}

	@Test
	public void floatViewOpensTheUserCenterAndHides() {
		signIn();
		BelteVikSDK.SetFloatListenter();
		BelteVikSDK.ShowFloat();
		floatButton().performClick();
		AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(center.isShowing());
		BelteVikSDK.HideFloat();
		assertNull(floatButton());
	}

	@Test
	public void loginOutClearsTheUserHidesTheFloatAndTellsUnity() {
		String code = login("player1", "pass1", "CallBackLoginOnSuccess");
		// true shows the float view once the token succeeds, and LoginOut then has to remove it.
		BelteVikSDK.SetUserToken(code, true);
		await("CallBackTokenOnSuccess");
		assertNotNull(floatButton());
		BelteVikSDK.LoginOut();
		assertTrue(sent("CallBackLoginOnLogout"));
		assertNull(floatButton());
		assertNull(IlongSDK.mToken);
		assertNull(IlongSDK.AccountId);
		assertNull(IlongSDK.mUserInfo);
	}

	@Test
	public void showUserCenterShowsTheAccountOrToastsWhenNobodySignedIn() {
		// Before any sign-in, the user center call only shows a not-signed-in toast.
		BelteVikSDK.ShowUserCenter();
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		signIn();
		BelteVikSDK.ShowUserCenter();
		AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(center).getMessage().toString().contains("20001"));
	}

	@Test
	public void setUserInfoReportsTheRoleWithTheToken() {
		signIn();
		BelteVikSDK.SetUserInfo("s1", "u1", "role1");
		// The role report is sent asynchronously, as a JSON body with roleName among its keys.
		until(() -> !server.roles.isEmpty());
		assertTrue(server.roles.get(0).contains("\"roleName\":\"role1\""));
	}

	@Test
	public void exitSdkConfirmTellsUnity() {
		BelteVikSDK.ExitSDK();
		confirm();
		assertTrue(sent("CallBackExitOnExit"));
	}

	@Test
	public void exitGameConfirmFinishesTheActivity() {
		BelteVikSDK.ExitGame();
		confirm();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setUserTokenFailsOnAnEmptyOrUnknownToken() {
		// An empty token is rejected at once: the toast and the failed callback appear without any
		// wait.
		BelteVikSDK.SetUserToken("", false);
		assertEquals("setUserToken 参数错误", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("CallBackTokenOnFailed"));
		UnityPlayer.messages.clear();
		// An unknown code goes to the server, so the failure is awaited and success must not
		// follow.
		BelteVikSDK.SetUserToken("nosuchcode", false);
		await("CallBackTokenOnFailed");
		assertFalse(sent("CallBackTokenOnSuccess"));
	}

	@Test
	public void realNameStateOnAsksForTheIdBeforeTokenSuccess() {
		// Set before init runs again, since the pack settings are fetched during init.
		server.realName = 1;
		init();
		String code = login("player1", "pass1", "CallBackLoginOnSuccess");
		BelteVikSDK.SetUserToken(code, false);
		until(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
		// The token result is held back until the id dialog has been submitted.
		assertFalse(sent("CallBackTokenOnSuccess"));
		fill("张三", "110101199003071234", "提交");
		await("CallBackTokenOnSuccess");
	}

	@Test
	public void realNameRefusedTellsTokenFailed() {
		server.realName = 1;
		init();
		String code = login("player1", "pass1", "CallBackLoginOnSuccess");
		BelteVikSDK.SetUserToken(code, false);
		until(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
		// This id is turned down, the server records nothing, and the token step ends in failure.
		fill("张三", "12345", "提交");
		await("CallBackTokenOnFailed");
		assertTrue(server.realNames.isEmpty());
	}

	@Test
	public void noticeWithBothUrlsOpensTheNoticePage() {
		// The image URL points at the local server; the notice URL is only checked as the data of
		// the intent that gets opened.
		server.noticeImgUrl = "http://127.0.0.1:" + server.port() + "/notice.png";
		server.noticeUrl = "http://127.0.0.1/event";
		init();
		signIn();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGameNoticePage.class.getName(), started.getComponent().getClassName());
		ActivityGameNoticePage page = Robolectric.buildActivity(ActivityGameNoticePage.class, started).setup().get();
		// Clicking the image opens the notice URL, and the close button finishes the page.
		views(page.getWindow().getDecorView(), ImageView.class).get(0).performClick();
		assertEquals("http://127.0.0.1/event", shadowOf(page).getNextStartedActivity().getDataString());
		click(page.getWindow().getDecorView(), "关闭");
		assertTrue(page.isFinishing());
	}

	@Test
	public void loginRefusedOrCancelledTellsUnity() {
		BelteVikSDK.Login();
		// A wrong password gives LoginOnFailed; a second Login cancelled from its dialog gives
		// LoginOnCancel.
		fill("player1", "wrong", "登录");
		await("CallBackLoginOnFailed");
		BelteVikSDK.Login();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		await("CallBackLoginOnCancel");
		assertFalse(sent("CallBackLoginOnSuccess"));
	}

	@Test
	public void initFailsWhenTheServerCannotBeReached() {
		// Stopped before init runs again, so init cannot connect and the failure callback is
		// expected.
		server.stop();
		init();
		assertTrue(sent("CallBackInitOnFailed"));
	}
}
