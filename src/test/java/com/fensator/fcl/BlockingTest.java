/*
 * Robolectric tests of the blocking path: DetectService raising FCrash for a blocked app in front,
 * FCrash's practice and show modes, ScreenService's screen-on restart, and stopBlockService ending
 * DummyService's keep-alive thread. A foreground change is faked by replacing the
 * ActivityManager's process list and then advancing the main looper, which lets DetectService's
 * one-second check run.
 */
package com.fensator.fcl;

import static com.fensator.fcl.FCLMainTest.prefs;
import static com.fensator.fcl.SwipeListGameAdapterTest.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockingTest {

	static void inFront(String pack) {
		ActivityManager am = (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
		// This app's own process comes first: checkForeground skips it and acts on the next
		// foreground entry, then returns.
		shadowOf(am).setProcesses(Arrays.asList(process(Host.app().getPackageName()), process(pack)));
		// One second of looper time covers one postDelayed tick of the check.
		Host.idle(1);
	}

	@Test
	public void detectServiceShowsTheCrashOncePerVisitOfABlockedApp() {
		// The game is the second of two "@@"-separated entries, so only the split in isBlocked
		// finds it.
		prefs().edit().putString(FCLMain.BLOCK_LIST, "com.example.other@@com.example.game").commit();
		inFront("com.example.game");
		Robolectric.buildService(DetectService.class).create().startCommand(0, 1);

		inFront("com.example.game");
		Intent crash = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(FCrash.SHOWFAKE, crash.getAction());
		assertEquals("com.example.game", crash.getStringExtra(FCrash.BlockedPackageName));
		inFront("com.example.game");
		// lastShown still holds the game, so checkForeground starts nothing.
		assertNull("not again while it stays in front", shadowOf(Host.app()).getNextStartedActivity());

		// A non-blocked app in front clears lastShown, so the game's return counts as a new visit.
		inFront("com.example.launcher");
		inFront("com.example.game");
		assertEquals(FCrash.SHOWFAKE, shadowOf(Host.app()).getNextStartedActivity().getAction());
	}

	/**
	 * Starts FCrash with the given action and package and returns the most recent AlertDialog
	 * Robolectric recorded.
	 */
	static AlertDialog crash(String action, String pack) {
		Intent intent = new Intent(action, null, Host.app(), FCrash.class).putExtra(FCrash.BlockedPackageName, pack);
		Robolectric.buildActivity(FCrash.class, intent).create().start();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPressInPracticeStoresThePass() {
		TextView message = (TextView) shadowOf(crash(FCrash.PRACTISE, "com.fensator.fcl")).getView();
		assertTrue(message.getText().toString().startsWith("Fake Crash Locker Practice"));

		// In practice mode a long press on the message is what counts as passing.
		message.performLongClick();

		assertTrue(prefs().getBoolean(FCLMain.HASPRACTISED, false));
		assertEquals(Host.app().getString(R.string.fc_user_passed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void okInShowModeSendsTheUserHome() {
		// Installed so the message can name the app by its label, Game.
		Host.install("com.example.game", "Game", false);
		AlertDialog dialog = crash(FCrash.SHOWFAKE, "com.example.game");
		assertEquals("one dialog, not one each from onCreate and onStart", 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Unfortunately, Game has stopped.",
				((TextView) shadowOf(dialog).getView()).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1);

		Intent home = shadowOf(Host.app()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Show mode leaves the practice flag untouched.
		assertFalse(prefs().getBoolean(FCLMain.HASPRACTISED, false));
	}

	@Test
	public void screenOnResumesBlocking() {
		Robolectric.buildService(ScreenService.class).create();

		Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle(1);

		// The first service started on screen-on is skipped; DetectService is expected second.
		shadowOf(Host.app()).getNextStartedService();
		assertEquals(DetectService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void stopBlockServiceEndsTheKeepAliveThread() throws Exception {
		Robolectric.buildService(DummyService.class).create().startCommand(0, 1);
		// The static field holds the thread onStartCommand created.
		Thread keepAlive = DummyService.thread;
		assertTrue(keepAlive.isAlive());

		FCLMain.stopBlockService(Host.app());

		// The thread is normally asleep in its 5 s sleep; interrupt ends it through
		// InterruptedException, well within the 2 s join.
		keepAlive.join(2000);
		assertFalse(keepAlive.isAlive());
		assertNull(DummyService.thread);
	}
}
