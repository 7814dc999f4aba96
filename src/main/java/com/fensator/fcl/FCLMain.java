/*
 * Builds the main screen that lists installed apps a user can launch and that are not system apps,
 * marking those whose package names appear in the "@@"-joined block list kept in shared
 * preferences. onCreate sets up the action bar, sliding menu, fonts, ads and list adapters, then
 * runs ListAppTask off the UI thread. Its onPostExecute refills the shared static data list, saves
 * the joined package names and starts a chain of static Handler runnables that stop the spinner
 * and collapse the scan panel. mUpdateTextNum re-posts itself every second between onResume and
 * onPause to refresh the counts, and reruns the scan when needRefresh is set. The static runnables
 * reach views through act and pw_scanning, so onCreate must assign these before anything is
 * posted.
 */
package com.fensator.fcl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.haarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.haarman.listviewanimations.itemmanipulation.SwipeDismissAdapter;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FCLMain extends SherlockFragmentActivity implements
		OnDismissCallback, ContextualUndoAdapter.DeleteItemCallback {
	
	/**
	 * Asset paths loaded with Typeface.createFromAsset in onCreate.
	 */
	static final String TF_PATH_XOLONIUM = "fonts/xolonium.otf";
	
	static final String TF_PATH_DIGITAL = "fonts/digital.ttf";

	/**
	 * Preferences file shared by this activity and the static helpers; the constants below are
	 * keys inside it.
	 */
	public static final String prefName = "gamebooster_pref";
	public static final String ADBLOCKER_ON = "admain_blockeron";
	public static final String NUM_USED = "gamebooster_numused";
	public static final String HASPRACTISED = "admain_haspractised";
	/**
	 * Value is package names joined with "@@"; fillList and getSelSize both split on that
	 * separator.
	 */
	public static final String BLOCK_LIST = "admain_blocklist";
	public static final String FULL_FEATURES_UNLOCKED = "full_package";
	public static final String HAS_RATED = "gamebooster_rated";
	/**
	 * Written by onPostExecute in the same "@@" format, or as null when the scan found no apps.
	 */
	public static final String GAME_LIST = "gamebooster_gamelist";
	
	/**
	 * Static so the back-key handler and the home button can toggle it.
	 */
	public static SlidingMenu menu;
	/**
	 * Set in onCreate; every static runnable finds its views through it, and a lookup that fails
	 * before then is swallowed by that runnable's catch.
	 */
	static Activity act;
	/**
	 * Backs the list adapter; onPostExecute replaces its contents in place so the adapter, which
	 * holds this same list, sees the new items.
	 */
	private static List<GameInfoItem> data;
	/**
	 * When true, the next onResume or mUpdateTextNum tick starts a new scan through refresh.
	 */
	public static boolean needRefresh = false;
	public static boolean needUpdate = false;
	/**
	 * Filled by fillList before each scan; doInBackground marks an app selected when its package
	 * name is in here.
	 */
	private static List<String> selpackNameList = new ArrayList<String>();
	/**
	 * Orders items by label with the default-locale Collator, so accents and case follow locale
	 * rules rather than raw char codes.
	 */
	private static final Comparator<Object> sAppNameComparator = new Comparator<Object>() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object ob1, Object ob2) {
			GameInfoItem insApp1 = (GameInfoItem) ob1;
			GameInfoItem insApp2 = (GameInfoItem) ob2;
			return collator.compare(insApp1.appName, insApp2.appName);
		}

	};
	
	/**
	 * Arguments are swapped on purpose: when ob2 is selected and ob1 is not it returns 1, placing
	 * ob1 after ob2, so selected items come first. Every other pair compares equal, which keeps
	 * the earlier name order inside each group.
	 */
	private static final Comparator<Object> sSelectedComparator = new Comparator<Object>() {

		@Override
		public int compare(Object ob1, Object ob2) {
			GameInfoItem insApp1 = (GameInfoItem) ob2;
			GameInfoItem insApp2 = (GameInfoItem) ob1;
			
			if(insApp1.isSelected && insApp2.isSelected)
				return 0;
			else if(insApp1.isSelected && !insApp2.isSelected)
				return 1;
			else if(!insApp1.isSelected && insApp2.isSelected)
				return -1;
			else
				return 0;
		}

	};
	Context cont;
	PackageManager pManager;
	private SharedPreferences prefs;

	Typeface font_xolonium = null;

	/**
	 * Maps the part before "#" to the part after it for each string-array entry; fillPack_Sum
	 * never clears it, so later scans overwrite keys rather than rebuild the map.
	 */
	Map<String, String> packBeg_summary = new HashMap<String, String>();

	/**
	 * Tied to the rate dialog's checkbox; false means the Later button also records HAS_RATED.
	 */
	boolean showRateAgain = true;

	@Override
	public void onPause() {
		
		super.onPause();

		// Stops the once-a-second count loop while the screen is hidden; onResume posts it again.
		mHandler.removeCallbacks(mUpdateTextNum);
	}

	@Override
	public void onResume() {
		
		mHandler.post(mUpdateTextNum);
		
		refresh();

		super.onResume();
	}

	/**
	 * Does nothing unless needRefresh is set. The flag is cleared before the task starts, so later
	 * ticks of mUpdateTextNum do not start a second scan.
	 */
	private void refresh() {
		
		if (needRefresh) {
			
			mHandler.post(mUpdateUnhideScan);

			// Puts the bare adapter back on the list; setAnimateAdapters wraps it again once the
			// scan finishes.
			swipeListView.setAdapter(adapter);

			mHandler.post(mscan_start_spin);
			
			needRefresh = false;

			new ListAppTask().execute();
		}
	}

	public class ListAppTask extends AsyncTask<Void, Void, List<GameInfoItem>> {
		protected List<GameInfoItem> doInBackground(Void... args) {

			// This local list shadows the static one; the static list is only touched in
			// onPostExecute, on the UI thread.
			List<GameInfoItem> data = new ArrayList<GameInfoItem>();

			fillPack_Sum();
			
			// Must run before the loop, because membership in selpackNameList decides each item's
			// selected flag.
			fillList();

			List<ApplicationInfo> packages = pManager
					.getInstalledApplications(0);

			for (int i = 0; i < packages.size(); i++) {

				ApplicationInfo pack = packages.get(i);

				// Skips apps flagged as system, the "android" package, this app itself and
				// anything with no launch intent.
				if (!isSystemPackage(pack)
						&& !pack.packageName.equals("android")
						&& !pack.packageName.equals("com.fensator.fcl")
						&& pManager.getLaunchIntentForPackage(pack.packageName) != null) {

					try {

						ApplicationInfo packi = pManager.getApplicationInfo(
								pack.packageName, 0);

						String appName = packi.loadLabel(pManager).toString();

						Drawable appIcon;

						// Catches Errors as well as Exceptions, so a failed icon load falls back
						// to the bundled default icon instead of dropping the app.
						try {

							appIcon = packi.loadIcon(pManager);

						} catch (Exception | Error e) {

							appIcon = cont.getResources().getDrawable(
									R.drawable.def_app_icon);

						}

						boolean isSel = false;

						if (selpackNameList.contains(pack.packageName))
							isSel = true;

						GameInfoItem ti = new GameInfoItem(cont, act, appName,
								pack.packageName, "", appIcon, 0, true, false,
								isSel);
						
						data.add(ti);
						
					} catch (Exception e) {
					}
				}
			}

			// Collections.sort is stable, so the second sort groups selected apps first while each
			// group stays in alphabetical order.
			Collections.sort(data, sAppNameComparator);
			Collections.sort(data, sSelectedComparator);

			return data;
		}

		@Override
		protected void onPostExecute(List<GameInfoItem> result) {

			data.clear();
			data.addAll(result);
			adapter.notifyDataSetChanged();
			
			setAnimateAdapters();

			mHandler.post(mStopTextScan);
			
			// gList stays null when nothing was found, so the stored GAME_LIST is null instead of
			// a joined string.
			String gList = null;
			
			if(!data.isEmpty())
				gList = "";
			
			for(int i = 0 ; i < data.size() ; i++) {
				
				gList += data.get(i).packageName;
				gList += "@@";
			}
			
			// Drops the trailing "@@": "a@@b@@" (length 6) becomes "a@@b".
			if(gList != null && gList.length() > 2)
				gList = gList.substring(0, gList.length() - 2);
			
			prefs.edit().putString(GAME_LIST, gList).commit();
			
			needUpdate = true;

			showpromos();
		}
	}

	/**
	 * Uses the launch counter that onCreate has already raised and shows at most one dialog per
	 * call, tested in order: upgrade at count % 15 == 13, rate at % 13 == 11, option offer at % 9
	 * == 7. A count of 43 matches both the first and third tests, but only the upgrade dialog
	 * appears. Each dialog raises the counter, so the same count does not trigger twice.
	 */
	private void showpromos() {
		
		long numUsed = prefs.getLong(NUM_USED, 1);

		if (numUsed % 15 == 13 && !prefs.getBoolean(FULL_FEATURES_UNLOCKED, false)) {
			
			prefs.edit().putLong(NUM_USED, prefs.getLong(NUM_USED, 1) + 1).commit();
			ShowPro(cont);
			
		} else if (numUsed % 13 == 11 && !prefs.getBoolean(HAS_RATED, false)) {
			
			prefs.edit().putLong(NUM_USED, prefs.getLong(NUM_USED, 1) + 1).commit();			
			ShowRate();
			
		} else if (numUsed % 9 == 7 && !prefs.getBoolean(FULL_FEATURES_UNLOCKED, false)) {
			
			prefs.edit().putLong(NUM_USED, prefs.getLong(NUM_USED, 1) + 1).commit();
			ShowOpt(cont);
			
		}
			
		// Whenever HASPRACTISED is false, starts FCrash with the practise action and this app's
		// own package as blockedPackageName, after every completed scan.
		if (!prefs.getBoolean(HASPRACTISED, false))
			
			try {

				Intent dialogIntent = new Intent("com.fensator.fcl.fake.practise",
						null, cont.getApplicationContext(), FCrash.class);

				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Bundle ext = new Bundle();
				
				ext.putString("blockedPackageName", "com.fensator.fcl");
				
				dialogIntent.putExtras(ext);

				cont.startActivity(dialogIntent);

			} catch (Exception e) {
			}
	}

	/**
	 * Non-cancelable dialog whose positive button hands the "com.fensator.opt" package name to
	 * SampleListFragment.LaunchGP.
	 */
	public static void ShowOpt(final Context c) {

		new AlertDialog.Builder(c)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Super Upgrade")
				.setMessage(
						c.getResources().getString(R.string.pre_sum_opt))
				.setPositiveButton(
						c.getResources().getString(R.string.cd_upgrade),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								SampleListFragment.LaunchGP(c, "com.fensator.opt");
							}
						})
				.setNegativeButton(R.string.cd_later, null).setCancelable(false)
				.show();
	}

	/**
	 * Uses the pro string array once FULL_FEATURES_UNLOCKED is set. An entry without "#" throws on
	 * items[1] and is skipped; a repeated key keeps the last value.
	 */
	private void fillPack_Sum() {
		
		String[] prSaved = cont.getResources().getStringArray(
				R.array.game_list);
		
		if (cont.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(
				FULL_FEATURES_UNLOCKED, false))
			
			prSaved = cont.getResources().getStringArray(
					R.array.game_list_pro);
		
		for (int i = 0; i < prSaved.length; i++) {
			
			try {
				
				String[] items = prSaved[i].split("#");

				packBeg_summary.put(items[0], items[1]);
				
			} catch (Exception e) {
			}

		}
	}

	public static void ShowOfferWall(Context con) {
		
		AppBrain.getAds().showOfferWall(con);
	}

	/**
	 * Non-cancelable dialog whose positive button opens the PremiumFeatures activity.
	 */
	public static void ShowPro(final Context c) {

		new AlertDialog.Builder(c)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(c.getResources().getString(R.string.menu_pro))
				.setMessage(
						c.getResources().getString(R.string.pre_sum))
				.setPositiveButton(
						c.getResources().getString(R.string.cd_upgrade),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								c.startActivity(new Intent(c,
										PremiumFeatures.class));
							}
						})
				.setNegativeButton(R.string.cd_later, null).setCancelable(false)
				.show();
	}

	/**
	 * Called by ContextualUndoAdapter; position indexes data directly, so it must be within the
	 * list's current range.
	 */
	@Override
	public void deleteItem(int position) {
		
		data.remove(position);
		adapter.notifyDataSetChanged();
	}

	private ListView swipeListView;
	private SwipeListGameAdapter adapter;

	/**
	 * Replaces whatever adapter the list had, including the swipe-dismiss wrapper from onCreate,
	 * with a swing-in animation around the same adapter.
	 */
	private void setAnimateAdapters() {

		AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(
				adapter);

		animAdapter.setAbsListView(swipeListView);
		swipeListView.setAdapter(animAdapter);
	}

	/**
	 * A swipe launches each dismissed app through GameInfoItem.Launch instead of removing it, so
	 * data keeps its size; the count loop then runs at once rather than waiting for its next tick.
	 */
	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
		
		for (int position : reverseSortedPositions) {
			
			data.get(position).Launch();
		}

		needUpdate = true;

		mHandler.post(mUpdateTextNum);
	}

	/**
	 * Returns end minus a random 0..10 followed by "%": for end 90 the result lies between "80%"
	 * and "90%".
	 */
	String getRand(int end) {

		Random gen = new Random();

		int offset = gen.nextInt(11);

		return Integer.toString(end - offset) + "%";
	}

	/**
	 * Created during class loading, which for an activity happens on the main thread, so every
	 * posted runnable runs there.
	 */
	static Handler mHandler = new Handler();

	/**
	 * Reopens the scan panel at initialScanHeight; if no collapse has captured a height yet, that
	 * height is still 0.
	 */
	private static Runnable mUpdateUnhideScan = new Runnable() {

		public void run() {

			try {

				LinearLayout linScan = (LinearLayout) act
						.findViewById(R.id.id_game_scanning_lin_layout);

				LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				relParam.height = initialScanHeight;
				
				linScan.setLayoutParams(relParam);
				linScan.setVisibility(LinearLayout.VISIBLE);
				
				((TextView) act.findViewById(R.id.id_game_scanning_text))
						.setText(R.string.game_empty);

				// Clears any copies still queued, so each post leads to a single run.
				mHandler.removeCallbacks(mUpdateUnhideScan);

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Measured once on the first collapse and reused for every later expand and collapse.
	 */
	static int initialScanHeight = 0;
	
	/**
	 * First of four steps, 100 ms apart, that shrink the panel to 3/4, 1/2, 1/4 and then 0 of its
	 * height. With 200 px these are 150, 100, 50 and 0, using integer division.
	 */
	private static Runnable mUpdateHideScan1 = new Runnable() {

		public void run() {

			try {

				LinearLayout linScan = (LinearLayout) act
						.findViewById(R.id.id_game_scanning_lin_layout);

				LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Captured only while still 0, so a later collapse starts from the full height,
				// not from a partly shrunk one.
				if(initialScanHeight == 0)
					initialScanHeight = linScan.getHeight();
				
				relParam.height = 3 * initialScanHeight / 4;

				linScan.setLayoutParams(relParam);

				mHandler.postDelayed(mUpdateHideScan2, 100);

				mHandler.removeCallbacks(mUpdateHideScan1);

			} catch (Exception e) {
			}
		}
	};

	private static Runnable mUpdateHideScan2 = new Runnable() {

		public void run() {

			try {

				LinearLayout linScan = (LinearLayout) act
						.findViewById(R.id.id_game_scanning_lin_layout);

				LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				relParam.height = initialScanHeight / 2;

				linScan.setLayoutParams(relParam);

				mHandler.postDelayed(mUpdateHideScan3, 100);

				mHandler.removeCallbacks(mUpdateHideScan2);

			} catch (Exception e) {
			}
		}
	};

	private static Runnable mUpdateHideScan3 = new Runnable() {

		public void run() {

			try {

				LinearLayout linScan = (LinearLayout) act
						.findViewById(R.id.id_game_scanning_lin_layout);

				LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				relParam.height = initialScanHeight / 4;

				linScan.setLayoutParams(relParam);

				mHandler.postDelayed(mUpdateHideScan4, 100);

				mHandler.removeCallbacks(mUpdateHideScan3);

			} catch (Exception e) {
			}
		}
	};

	private static Runnable mUpdateHideScan4 = new Runnable() {

		public void run() {

			try {

				LinearLayout linScan = (LinearLayout) act
						.findViewById(R.id.id_game_scanning_lin_layout);

				LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				relParam.height = 0;

				linScan.setLayoutParams(relParam);

				linScan.setVisibility(LinearLayout.GONE);

				// Only after the panel is gone does an empty result switch the empty view to the
				// "nothing found" text.
				if(data.size() <= 0)
					((TextView) act.findViewById(R.id.game_empty))
							.setText(R.string.game_empty_null);
				
				mHandler.removeCallbacks(mUpdateHideScan4);

			} catch (Exception e) {
			}
		}
	};

	private static Runnable mscan_start_spin = new Runnable() {

		public void run() {

			try {

				// Restarts the wheel only when it is idle, so repeated posts do not reset a spin
				// already in progress.
				if (!pw_scanning.isSpinning) {
					pw_scanning.resetCount();
					pw_scanning.spin();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			mHandler.removeCallbacks(mscan_start_spin);
		}
	};

	private static Runnable mscan_stop_spin = new Runnable() {

		public void run() {

			try {

				pw_scanning.stopSpinning();
				pw_scanning.resetCount();

			} catch (Exception e) {
				e.printStackTrace();
			}

			mHandler.removeCallbacks(mscan_stop_spin);
		}
	};

	private static ProgressWheel pw_scanning;

	/**
	 * Not static because it reads cont. It reschedules itself only after every lookup succeeds, so
	 * any exception ends the loop until onResume posts it again. The blocked count comes from the
	 * stored BLOCK_LIST, not from the scanned items.
	 */
	private Runnable mUpdateTextNum = new Runnable() {

		public void run() {
			
			if (needRefresh)
				refresh();

			try {

				TextView tv1 = (TextView) act
						.findViewById(R.id.id_game_header_text_num_children);
				
				tv1.setText(Integer.toString(data.size()));

				TextView tv3 = (TextView) act
						.findViewById(R.id.id_blocked_total);

				TextView tv4 = (TextView) act
						.findViewById(R.id.id_unblocked_total);

				tv3.setText(cont.getResources().getString(R.string.blocked)
						+ " " + Integer.toString(getSelSize()));

				tv4.setText(cont.getResources().getString(R.string.not_blocked)
						+ " " + Integer.toString(data.size() - getSelSize()));

				mHandler.postDelayed(mUpdateTextNum, 1000);

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Runs once per scan: updates the header counts, stops the spinner and starts the collapse
	 * chain 400 ms later.
	 */
	private Runnable mStopTextScan = new Runnable() {

		public void run() {

			try {

				((TextView) act.findViewById(R.id.id_game_scanning_text))
						.setText(R.string.game_empty);

				TextView tv1 = (TextView) act
						.findViewById(R.id.id_game_header_text_num_children);

				tv1.setText(Integer.toString(data.size()));

				TextView tv3 = (TextView) act
						.findViewById(R.id.id_blocked_total);

				TextView tv4 = (TextView) act
						.findViewById(R.id.id_unblocked_total);

				tv3.setText(cont.getResources().getString(R.string.blocked)
						+ " " + Integer.toString(getSelSize()));

				tv4.setText(cont.getResources().getString(R.string.not_blocked)
						+ " " + Integer.toString(data.size() - getSelSize()));

				mHandler.post(mscan_stop_spin);
				
				mHandler.postDelayed(mUpdateHideScan1, 400);

				mHandler.removeCallbacks(mStopTextScan);

			} catch (Exception e) {
			}
		}
	};

	Typeface font_digital = null;

	/**
	 * Order matters: data must exist before the adapter that wraps it, and act, cont and
	 * pw_scanning must be set before any runnable that uses them is posted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppBrain.initApp(this);

		setContentView(R.layout.fc_game_booster_layout);

		data = new ArrayList<GameInfoItem>();

		swipeListView = (ListView) findViewById(R.id.game_list);
		
		pw_scanning = (ProgressWheel) findViewById(R.id.id_game_progresswheel_scanning);

		act = this;
		cont = this;		

		// Below Ice Cream Sandwich the action bar gets an explicit green background drawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_color_green));
		
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.main_logo));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.fc_menu_frame);
		// The sliding menu's content is a SampleListFragment placed into menu_frame.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SampleListFragment()).commit();

		pManager = cont.getPackageManager();

		prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);

		// With HASPRACTISED set, each launch starts FCrash with the show action and this app's
		// package as blockedPackageName.
		if (prefs.getBoolean(HASPRACTISED, false))
			
			try {

				Intent dialogIntent = new Intent("com.fensator.fcl.fake.show",
						null, cont.getApplicationContext(), FCrash.class);
				
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				Bundle ext = new Bundle();
				
				ext.putString("blockedPackageName", getPackageName());
				dialogIntent.putExtras(ext);
				
				getApplication().startActivity(dialogIntent);
				
			} catch (Exception e) {
			}

		adapter = new SwipeListGameAdapter(cont, data);

		font_xolonium = Typeface.createFromAsset(cont.getAssets(),
				TF_PATH_XOLONIUM);

		font_digital = Typeface.createFromAsset(cont.getAssets(),
				TF_PATH_DIGITAL);

		TextView tv = (TextView) findViewById(R.id.id_game_scanning_text);

		tv.setTypeface(font_xolonium);
		
		TextView tv1 = (TextView) findViewById(R.id.id_game_header_title);
		tv1.setTypeface(font_xolonium);

		TextView tv2 = (TextView) findViewById(R.id.id_game_header_text_num_children);
		tv2.setTypeface(font_digital);

		TextView tv3 = (TextView) findViewById(R.id.id_blocked_total);
		tv3.setTypeface(font_xolonium);

		TextView tv4 = (TextView) findViewById(R.id.id_unblocked_total);
		tv4.setTypeface(font_xolonium);

		setSwipeDismissAdapter();

		mHandler.post(mscan_start_spin);

		tv.setText(R.string.game_empty);

		new ListAppTask().execute();

		// Stored before the scan ends, so showpromos sees the new value: a stored 12 becomes 13
		// here, and after the scan the upgrade dialog shows and writes 14. With no stored value
		// the default 1 makes it 2.
		prefs.edit().putLong(NUM_USED, prefs.getLong(NUM_USED, 1) + 1).commit();

		AdView adView = (AdView) this.findViewById(R.id.adView);

		// Ads are requested only while full features are locked; otherwise the ad view is hidden.
		if (!prefs.getBoolean(FULL_FEATURES_UNLOCKED, false)) {
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
		} else
			adView.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		
		this.finish();
		
		super.onBackPressed();
	}

	/**
	 * Wraps the list adapter so a swipe calls onDismiss, and sets the front and the two back views
	 * of each row. It also attaches the empty view shown when the adapter has no items.
	 */
	private void setSwipeDismissAdapter() {
    	      
    	SwipeDismissAdapter ada = new SwipeDismissAdapter(adapter,  this);
    	ada.setAbsListView(swipeListView);
    	
    	ada.setIsParentHorizontalScrollContainer(true);
    	ada.setFrontViewResId(R.id.front);
    	ada.setBackLTViewResId(R.id.backTextLeft);
    	ada.setBackRTViewResId(R.id.backTextRight);
    	ada.setMoveDirection(0);
 
    	swipeListView.setEmptyView(findViewById(R.id.game_empty));
	            
    	swipeListView.setAdapter(ada);
    }

	/**
	 * Only acts when ADBLOCKER_ON is true, its default. It stops the services first so they
	 * restart cleanly, and above Jelly Bean MR1 starts DummyService before DetectService.
	 */
	public static void startBlockService(Context c) {

		if (c.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(
				ADBLOCKER_ON, true)) {
			
			stopBlockService(c.getApplicationContext());

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {

				Intent i = new Intent(c.getApplicationContext(),
						DummyService.class);
				c.getApplicationContext().startService(i);
			}

			Intent i = new Intent(c.getApplicationContext(),
					DetectService.class);
			c.getApplicationContext().startService(i);
		}
	}

	/**
	 * Stops DummyService above Jelly Bean MR1, then tries five times to stop DetectService,
	 * calling DummyService.destroyThread before each try. Each failure is swallowed so the
	 * remaining tries still run.
	 */
	public static void stopBlockService(Context c) {
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {

			Intent i = new Intent(c.getApplicationContext(),
					DummyService.class);
			try {
				c.getApplicationContext().stopService(i);

			} catch (Exception e) {
			}
		}

		Intent i = new Intent(c.getApplicationContext(), DetectService.class);

		for (int j = 0; j < 5; j++) {
			try {
				try {
					DummyService.destroyThread();
				} catch (Exception e) {
				}
				c.getApplicationContext().stopService(i);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * px = dp × densityDpi / 160, then truncated: 10 dp at 240 dpi gives 15.
	 */
	public int convertDpToPixel(float dp) {

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		float px = dp * (metrics.densityDpi / 160f);

		return (int) px;
	}

	private boolean isSystemPackage(ApplicationInfo pkgInfo) {

		return (pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Rebuilds selpackNameList from BLOCK_LIST; with no stored value the list stays empty.
	 */
	private void fillList() {

		selpackNameList.clear();

		String s = prefs.getString(
				BLOCK_LIST,
				null);

		if (s == null)
			
			return;

		String[] sa = s.split("@@");

		for (String ss : sa) {
			
			selpackNameList.add(ss);
		}
	}
	
	private int getSelSize() {

		String s = prefs.getString(
				BLOCK_LIST,
				null);

		String[] sa = null;
		
		if (s == null)

			return 0;
		else {
			
			sa = s.split("@@");
			
			return sa.length;
		}
		
	}

	/**
	 * Truncates to midnight in the default time zone, keeping only the calendar date.
	 */
	public static Calendar getDatePart(Date date) {
		
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
		cal.set(Calendar.MINUTE, 0); // set minute in hour
		cal.set(Calendar.SECOND, 0); // set second in minute
		cal.set(Calendar.MILLISECOND, 0); // set millisecond in second

		return cal; // return the date part
	}

	/**
	 * Steps one day at a time until start is no longer before end, so a start on or after the end
	 * gives 0. From the 1st at 23:00 to the 3rd at 01:00 the result is 2.
	 */
	public static long daysBetween(Date startDate, Date endDate) {
		
		Calendar sDate = getDatePart(startDate);
		Calendar eDate = getDatePart(endDate);

		long daysBetween = 0;
		
		while (sDate.before(eDate)) {
			
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	/**
	 * Custom non-cancelable rate dialog. Rate records HAS_RATED and opens this app's store page;
	 * Later records it only when the checkbox is ticked. showRateAgain is an instance field and is
	 * not reset when the dialog opens again.
	 */
	void ShowRate() {
		
		final Dialog dialog = new Dialog(cont);

		dialog.setContentView(R.layout.fc_privacy_custom_dialog);
		dialog.setTitle(R.string.menu_rate);

		final ImageView checkboxImage = (ImageView) dialog
				.findViewById(R.id.id_custom_dialog_checkbox_image);
		LinearLayout lin = (LinearLayout) dialog
				.findViewById(R.id.id_custom_dialog_checkbox_linear);
		Button dialogCancelButton = (Button) dialog
				.findViewById(R.id.id_custom_dialog_cancel);
		Button dialogTryButton = (Button) dialog
				.findViewById(R.id.id_custom_dialog_try);

		TextView tv = (TextView) dialog
				.findViewById(R.id.id_custom_dialog_summary);

		tv.setTextColor(cont.getResources().getColor(
				R.color.color_text_ash));
		tv.setText(R.string.cd_sum_rate);
		dialogTryButton.setText(R.string.cd_rate);
		dialogCancelButton.setText(R.string.cd_later);

		dialogCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (!showRateAgain)
					prefs.edit().putBoolean(HAS_RATED, true).commit();

				dialog.dismiss();
			}
		});

		dialogTryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				prefs.edit().putBoolean(HAS_RATED, true).commit();

				try {

					SampleListFragment.LaunchGP(cont, "com.fensator.fcl");

				} catch (Exception e) {
				}

				dialog.dismiss();
			}
		});

		lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (showRateAgain) {
				
					showRateAgain = false;
					checkboxImage
							.setBackgroundResource(R.drawable.checkbox_selector_on);

				} else {
				
					showRateAgain = true;
					checkboxImage.setBackgroundResource(R.drawable.checkbox_selector_off_dark);

				}
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Two-press exit: the first back press clears this flag and run_exit sets it again after 3
	 * seconds.
	 */
	private boolean mUseBackKey = true;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case android.R.id.home:

			menu.toggle(true);

			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A first back press shows a toast, toggles the menu and returns false. A second press within
	 * 3 seconds restarts ScreenService and the block services when ADBLOCKER_ON is set, then
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mUseBackKey) {
			
			Toast.makeText(cont, cont.getResources().getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
			mUseBackKey = false;
			menu.toggle();
			mHandler.postDelayed(run_exit, 3000);

			return false;

		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && !mUseBackKey) {

			if (prefs.getBoolean(ADBLOCKER_ON, true)) {
			
				try {

					Intent i = new Intent(cont,ScreenService.class);

					try {
						cont.stopService(i);
					} catch (Exception e) {
					}

					cont.startService(i);

				} catch (Exception e) {
				}
				
				startBlockService(cont);
			}
			
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	final Runnable run_exit = new Runnable() {
		
		@Override
		public void run() {
			
			mUseBackKey = true;
		}
	};
	
	/**
	 * Divides by 1024 at most three times and keeps one decimal: 1536 becomes "1.5KB" and 5242880
	 * becomes "5.0MB". A negative size gets no suffix, and digits and separators follow the
	 * default locale.
	 */
	public static String formatSize(long size) {
		
		String suffix = null;

		DecimalFormat df = new DecimalFormat();

		df.setMinimumFractionDigits(1);
		df.setMaximumFractionDigits(1);

		double sizeD = size;

		if (sizeD >= 0 && sizeD < 1024) {

			suffix = "B";
		} else if (sizeD >= 1024) {

			suffix = "KB";
			sizeD /= 1024;
		
			if (sizeD >= 1024) {

				suffix = "MB";
				sizeD /= 1024;
			}

			if (sizeD >= 1024) {
			
				suffix = "GB";
				sizeD /= 1024;
			}

		}

		StringBuilder resultBuffer = new StringBuilder(df.format(sizeD));

		if (suffix != null)
		
			resultBuffer.append(suffix);

		return resultBuffer.toString();
	}
}
