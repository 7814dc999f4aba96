/*
 * Robolectric tests of the main screen started through Host.start: the scan's order, counters and
 * saved game list, the empty case, the home button, the double back press, and the static helpers
 * formatSize and daysBetween. prefs, text and name are shared helpers that the other test classes
 * import statically.
 */
package com.fensator.fcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FCLMainTest {

	/**
	 * The same preferences file the app reads; mode 0 is private.
	 */
	static SharedPreferences prefs() {
		return Host.app().getSharedPreferences(FCLMain.prefName, 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String name(ListView list, int position) {
		// The list's adapter returns GameInfoItem rows, so the cast reads the shown name.
		return ((GameInfoItem) list.getAdapter().getItem(position)).appName;
	}

	@Test
	public void scanListsBlockedAppsFirstThenByNameAndSavesTheList() throws Exception {
		Host.install("com.example.zeta", "Zeta", false);
		Host.install("com.example.beta", "Beta", false);
		Host.install("com.example.alpha", "Alpha", false);
		// A system app is installed without a launcher activity, so the scan leaves it out and 3
		// rows remain.
		Host.install("com.example.system", "System", true);
		// Only Zeta is blocked, so it sorts first; the rest follow by name, Alpha before Beta.
		prefs().edit().putString(FCLMain.BLOCK_LIST, "com.example.zeta").commit();

		Activity a = Host.start();

		ListView list = (ListView) a.findViewById(R.id.game_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Zeta", name(list, 0));
		assertEquals("Alpha", name(list, 1));
		assertEquals("Beta", name(list, 2));
		assertEquals("3", text(a, R.id.id_game_header_text_num_children));
		assertEquals("Blocked 1", text(a, R.id.id_blocked_total));
		assertEquals("Not blocked 2", text(a, R.id.id_unblocked_total));
		// The saved list keeps display order joined by "@@", the separator DetectService splits
		// BLOCK_LIST on.
		assertEquals("com.example.zeta@@com.example.alpha@@com.example.beta",
				prefs().getString(FCLMain.GAME_LIST, null));
		// From no stored count, one start leaves NUM_USED at 2, the same step of two
		// MenuAndPromosTest sees from 12 to 14.
		assertEquals(2, prefs().getLong(FCLMain.NUM_USED, 0));
		assertEquals(View.GONE, a.findViewById(R.id.id_game_scanning_lin_layout).getVisibility());
		assertFalse(((ProgressWheel) a.findViewById(R.id.id_game_progresswheel_scanning)).isSpinning);
	}

	@Test
	public void emptyScanShowsNoAppsAndSavesNoList() throws Exception {
		// A stale list is stored first, so the test shows an empty scan removes it.
		prefs().edit().putString(FCLMain.GAME_LIST, "old").commit();

		Activity a = Host.start();

		assertEquals(View.VISIBLE, a.findViewById(R.id.game_empty).getVisibility());
		assertEquals(a.getString(R.string.game_empty_null), text(a, R.id.game_empty));
		assertNull(prefs().getString(FCLMain.GAME_LIST, null));
	}

	@Test
	public void homeButtonTogglesTheMenu() throws Exception {
		Activity a = Host.start();
		// Child 1 of the menu layout is the content panel, which slides right while the menu is
		// open.
		View content = FCLMain.menu.getChildAt(1);

		a.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		Host.idle(1);
		assertTrue(content.getTranslationX() > 0);

		a.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		Host.idle(1);
		assertEquals(0, content.getTranslationX(), 0);
	}

	@Test
	public void secondBackPressWithinThreeSecondsRestartsBlockingAndExits() throws Exception {
		Activity a = Host.start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(a.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
		// Four seconds is past the three-second window, so the next press only arms it again.
		Host.idle(4);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("armed for 3 s only", a.isFinishing());

		// This press falls within the window, so the activity finishes and starts the three
		// services in the order checked below.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		assertEquals(ScreenService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(DummyService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(DetectService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void formatSizeDividesBy1024PerUnit() {
		assertEquals("500.0B", FCLMain.formatSize(500));
		assertEquals("1.5KB", FCLMain.formatSize(1536));
		assertEquals("1.5MB", FCLMain.formatSize(1536L * 1024));
		assertEquals("2.0GB", FCLMain.formatSize(2L * 1024 * 1024 * 1024));
		// A negative size gets no unit suffix.
		assertEquals("-1.0", FCLMain.formatSize(-1));
	}

	@Test
	public void daysBetweenCountsLocalDates() {
		// 23:59 on the 1st to 00:01 on the 4th is barely over 2 days, yet the count is 3, so whole
		// calendar dates are counted.
		Calendar late = new GregorianCalendar(2026, Calendar.MARCH, 1, 23, 59);
		Calendar early = new GregorianCalendar(2026, Calendar.MARCH, 4, 0, 1);
		assertEquals(3, FCLMain.daysBetween(late.getTime(), early.getTime()));
		// The reversed order gives 0, not -3.
		assertEquals(0, FCLMain.daysBetween(early.getTime(), late.getTime()));
	}
}
