/*
 * Robolectric tests for Restart and for BelteVikSDK.RestartApp. The first test checks the
 * singleton's activity binding, its Unity messages and locale lookup, then the alarm, finish and
 * process kill done by restart. The second intercepts RestartApp's startActivity so the test ends
 * before the exit.
 */
package com.valvovel.slg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.obrelin.data.unity.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {
	/** RestartApp ends with System.exit: this activity stops it at startActivity, keeping the intent. */
	public static class StoppingActivity extends MainActivity {
		Intent started;

		@Override
		public void startActivity(Intent intent) {
			started = intent;
			throw new IllegalStateException("stop before System.exit");
		}
	}

	@Before
	public void setUp() throws Exception {
		// Clears the private singleton so getInstance binds the activity created in this test.
		Field f = Restart.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
		UnityPlayer.messages.clear();
	}

	@Test
	public void restartSetsAlarmFinishesAndKills() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Restart r = Restart.getInstance("RestartGO");
		assertSame(a, r.getActivity());
		assertSame(r, Restart.getInstanceInActivity());
		r.UnitySendMessage("OnRestart", "ok");
		// Format is object|method|argument, where the object is the name given to getInstance.
		assertEquals("RestartGO|OnRestart|ok", UnityPlayer.messages.get(0));
		Locale.setDefault(Locale.FRANCE);
		// Reports the country code of the default locale.
		assertEquals("FR", Restart.GetLocation());

		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		// Captured before restart, so trigger times are compared with a one-second tolerance.
		long now = System.currentTimeMillis();
		r.restart();
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(now + 2000, alarm.getTriggerAtMs(), 1000);
		// The alarm's pending intent relaunches MainActivity.
		assertEquals(new ComponentName(a, MainActivity.class), shadowOf(alarm.operation).getSavedIntent().getComponent());
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		r.restart(0);
		// With argument 0 the alarm lands about ten seconds after now, against two seconds for the
		// no-argument call.
		assertEquals(now + 10000, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs(), 1000);
	}

	@Test
	public void restartAppStartsTheLaunchersRestartTask() {
		StoppingActivity a = Robolectric.buildActivity(StoppingActivity.class).setup().get();
		assertThrows(IllegalStateException.class, BelteVikSDK::RestartApp);
		// filterHashCode ignores flags and extras, so the flags are checked on the next line.
		assertEquals(Intent.makeRestartActivityTask(new ComponentName(a, MainActivity.class)).filterHashCode(), a.started.filterHashCode());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, a.started.getFlags());
	}
}
