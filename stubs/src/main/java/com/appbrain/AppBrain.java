package com.appbrain;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad service, which can't be had here: it fetches no ads and only logs
 * what the app asks of it.
 */
public class AppBrain {

	private static final String TAG = "AppBrain";

	private static final Ads ads = new Ads();

	public static void initApp(Context context) {

		Log.i(TAG, "initApp for " + context.getPackageName());
	}

	public static Ads getAds() {

		return ads;
	}

	public static class Ads {

		public void showOfferWall(Context context) {

			Log.i(TAG, "offer wall requested by " + context.getPackageName() + "; no ads are fetched");
		}
	}
}
