/*
 * Builds the sliding menu's four entries and handles taps by position, so the order of the array
 * in fillMenu must match the cases in onListItemClick. Entry 0 flips ADBLOCKER_ON, starts or stops
 * blocking through FCLMain, then rebuilds the adapter so the label shows the new state. Any tap,
 * including a position with no case, ends by toggling FCLMain.menu.
 */
package com.fensator.fcl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The sliding menu's list: blocking on or off, the pro upgrade, rating, and more apps.
 */
public class SampleListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		fillMenu();
	}

	private void fillMenu() {

		// A missing key reads as on, the same default used when the entry is tapped.
		boolean blockerOn = getActivity().getSharedPreferences(FCLMain.prefName, Context.MODE_PRIVATE)
				.getBoolean(FCLMain.ADBLOCKER_ON, true);

		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new String[] {
						getString(blockerOn ? R.string.menu_blocking_on : R.string.menu_blocking_off),
						getString(R.string.menu_pro), getString(R.string.menu_rate),
						getString(R.string.menu_more) }));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Context c = getActivity();

		switch (position) {

		case 0:

			SharedPreferences prefs = c.getSharedPreferences(FCLMain.prefName, Context.MODE_PRIVATE);
			// Negated from the stored value (default true), so the first tap on a fresh install
			// turns blocking off.
			boolean blockerOn = !prefs.getBoolean(FCLMain.ADBLOCKER_ON, true);

			prefs.edit().putBoolean(FCLMain.ADBLOCKER_ON, blockerOn).commit();

			if (blockerOn)
				FCLMain.startBlockService(c);
			else
				FCLMain.stopBlockService(c);

			fillMenu();
			break;

		case 1:

			startActivity(new Intent(c, PremiumFeatures.class));
			break;

		case 2:

			LaunchGP(c, "com.fensator.fcl");
			break;

		case 3:

			FCLMain.ShowOfferWall(c);
			break;
		}

		// Runs after every case, so the menu also closes when an entry starts another activity.
		FCLMain.menu.toggle();
	}

	/** Opens the package's store page, or its web page when no store app answers. */
	public static void LaunchGP(Context c, String pack) {

		try {

			// NEW_TASK lets this start from a context that is not an activity.
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		} catch (ActivityNotFoundException e) {

			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://play.google.com/store/apps/details?id=" + pack))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
