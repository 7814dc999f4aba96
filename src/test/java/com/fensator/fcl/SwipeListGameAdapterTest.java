/*
 * Robolectric tests of the app list's rows: a tap toggles blocking and updates the counters, a
 * swipe past a third of the row launches the app, and with the full version a launch kills
 * foreground processes of user apps missing from the scanned list. swipe drives the gestures with
 * real touch events; process builds a foreground RunningAppProcessInfo that BlockingTest also
 * uses.
 */
package com.fensator.fcl;

import static com.fensator.fcl.FCLMainTest.prefs;
import static com.fensator.fcl.FCLMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeListGameAdapterTest {

	@Test
	public void tapBlocksThenUnblocksTheApp() throws Exception {
		Host.install("com.example.alpha", "Alpha", false);
		Host.install("com.example.beta", "Beta", false);
		Activity a = Host.start();
		ListView list = (ListView) a.findViewById(R.id.game_list);

		// Row 1 is Beta, since unblocked apps sort by name.
		shadowOf(list).performItemClick(1);
		Host.idle(1);
		assertEquals("com.example.beta", prefs().getString(FCLMain.BLOCK_LIST, null));
		assertEquals("Blocked 1", text(a, R.id.id_blocked_total));
		assertEquals("Not blocked 1", text(a, R.id.id_unblocked_total));

		shadowOf(list).performItemClick(1);
		Host.idle(1);
		// Unblocking the last app leaves the key reading as null.
		assertNull(prefs().getString(FCLMain.BLOCK_LIST, null));
		assertEquals("Blocked 0", text(a, R.id.id_blocked_total));
	}

	/** Drags the row at position from its middle by dx, through the list. */
	static void swipe(ListView list, int position, float dx) {
		// getChildAt counts visible rows, which match positions only while the list isn't
		// scrolled.
		View row = list.getChildAt(position);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four equal steps 10 ms apart: for dx 200 the finger passes x+50, +100, +150 and +200.
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void swipePastAThirdLaunchesTheApp() throws Exception {
		Host.install("com.example.alpha", "Alpha", false);
		Host.install("com.example.beta", "Beta", false);
		Activity a = Host.start();
		ListView list = (ListView) a.findViewById(R.id.game_list);
		shadowOf(Host.app()).clearNextStartedActivities();
		int width = list.getChildAt(1).getWidth();

		// A quarter of the width stays below the one-third threshold.
		swipe(list, 1, width / 4f);
		assertNull("a short swipe launches nothing", shadowOf(Host.app()).getNextStartedActivity());

		// Half the width to the left passes it, so either direction counts.
		swipe(list, 1, -width / 2f);
		assertEquals("com.example.beta", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
		// Launching leaves the block list as it was.
		assertNull(prefs().getString(FCLMain.BLOCK_LIST, null));
	}

	@Test
	public void fullVersionLaunchKillsOnlyUnlistedNonSystemApps() throws Exception {
		Host.install("com.example.alpha", "Alpha", false);
		Host.install("com.example.service", "Service", true);
		prefs().edit().putBoolean(FCLMain.FULL_FEATURES_UNLOCKED, true).commit();
		Activity a = Host.start();
		// Installed after the scan, so Later is missing from the saved game list.
		Host.install("com.example.later", "Later", false);
		ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
		// Later is unlisted and a user app, Alpha is listed, and Service is a system app.
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.later"),
				process("com.example.alpha"), process("com.example.service")));

		swipe((ListView) a.findViewById(R.id.game_list), 0, 200);

		// getBackgroundPackage reports the package given to killBackgroundProcesses; only Later
		// qualifies.
		assertEquals("com.example.later", shadowOf(am).getBackgroundPackage());
	}

	static RunningAppProcessInfo process(String name) {
		RunningAppProcessInfo info = new RunningAppProcessInfo();
		info.processName = name;
		info.pkgList = new String[] { name };
		// Foreground importance is what DetectService filters on.
		info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return info;
	}
}
