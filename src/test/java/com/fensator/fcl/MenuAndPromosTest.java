/*
 * Robolectric tests of the sliding menu, the upgrade screen and the prompts FCLMain shows on
 * start. tapMenu finds SampleListFragment in the menu frame and clicks a row by position;
 * nextService reads the next started or stopped service from the shadow application, which queues
 * them in order.
 */
package com.fensator.fcl;

import static com.fensator.fcl.FCLMainTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.vending.billing.InAppBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuAndPromosTest {

	static void tapMenu(Activity a, int position) {
		// The menu fragment sits in R.id.menu_frame of the support fragment manager.
		SampleListFragment menu = (SampleListFragment) ((SherlockFragmentActivity) a)
				.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		ListView list = menu.getListView();
		shadowOf(list).performItemClick(position);
	}

	static String nextService(boolean started) {
		return (started ? shadowOf(Host.app()).getNextStartedService()
				: shadowOf(Host.app()).getNextStoppedService()).getComponent().getClassName();
	}

	@Test
	public void menuEntryTurnsBlockingOffAndOnAgain() throws Exception {
		Activity a = Host.start();

		tapMenu(a, 0);
		// ADBLOCKER_ON defaults to true, so the first tap turns blocking off.
		assertFalse(prefs().getBoolean(FCLMain.ADBLOCKER_ON, true));
		// The first stopped service is skipped; DetectService is expected second.
		nextService(false);
		assertEquals(DetectService.class.getName(), nextService(false));

		tapMenu(a, 0);
		assertTrue(prefs().getBoolean(FCLMain.ADBLOCKER_ON, false));
		nextService(true);
		assertEquals(DetectService.class.getName(), nextService(true));
	}

	@Test
	public void menuOpensTheUpgradeAndTheStorePage() throws Exception {
		Activity a = Host.start();
		// Clears the activities started during launch, so only the menu's launches are read.
		shadowOf(Host.app()).clearNextStartedActivities();

		tapMenu(a, 1);
		assertEquals(PremiumFeatures.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tapMenu(a, 2);
		// Entry 2 opens the store page of this app's own package.
		assertEquals("market://details?id=com.fensator.fcl", shadowOf(Host.app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void upgradeUnlocksOnlyWhenThePurchaseIsPaid() {
		Activity premium = Robolectric.buildActivity(PremiumFeatures.class).setup().get();

		// purchase answers unpaid by default, so nothing is stored and the screen stays open.
		premium.findViewById(R.id.premium_upgrade).performClick();
		assertFalse(prefs().getBoolean(FCLMain.FULL_FEATURES_UNLOCKED, false));
		assertFalse(premium.isFinishing());

		InAppBilling.answerPaid(true);
		// finally sets the answer back to unpaid even if the click throws, since the flag is
		// static and would carry into other tests.
		try {
			premium.findViewById(R.id.premium_upgrade).performClick();
		} finally {
			InAppBilling.answerPaid(false);
		}
		assertTrue(prefs().getBoolean(FCLMain.FULL_FEATURES_UNLOCKED, false));
		assertTrue(FCLMain.needRefresh);
		assertTrue(premium.isFinishing());
		// needRefresh is static too, so it is reset for later tests.
		FCLMain.needRefresh = false;
	}

	@Test
	public void rateLaterWithTheBoxTickedStopsAsking() throws Exception {
		// With NUM_USED at 10 before start, the latest dialog is the rate prompt.
		prefs().edit().putLong(FCLMain.NUM_USED, 10).commit();
		Host.start();
		Dialog rate = ShadowDialog.getLatestDialog();

		// Ticking the box first is what makes cancel save HAS_RATED.
		rate.findViewById(R.id.id_custom_dialog_checkbox_linear).performClick();
		rate.findViewById(R.id.id_custom_dialog_cancel).performClick();

		assertTrue(prefs().getBoolean(FCLMain.HAS_RATED, false));
	}

	@Test
	public void useCount13ShowsTheProDialog() throws Exception {
		// From 12 the start raises the count to 14, passing 13, and the latest AlertDialog is the
		// pro offer.
		prefs().edit().putLong(FCLMain.NUM_USED, 12).commit();
		Activity a = Host.start();

		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.menu_pro), shadowOf(pro).getTitle().toString());
		assertEquals(14, prefs().getLong(FCLMain.NUM_USED, 0));
	}
}
