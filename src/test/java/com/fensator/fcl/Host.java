/*
 * Shared setup for the Robolectric tests: install registers packages in the shadow PackageManager,
 * start launches the app's launcher activity and runs the clock forward, and idle advances the
 * main looper. Tests usually install apps first, then start, then idle between actions.
 */
package com.fensator.fcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The device under Robolectric: installed apps, and FCLMain started as the launcher starts it. */
final class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs an app; with a launcher activity unless system is set. */
	static void install(String pack, String label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pack;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pack;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app().getPackageManager()).installPackage(info);
		// A system app gets no launcher activity, so a launcher query can't find it.
		if (system)
			return;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pack;
		activity.name = pack + ".Main";
		activity.applicationInfo = info.applicationInfo;
		shadowOf(app().getPackageManager()).addOrUpdateActivity(activity);
		// MAIN plus LAUNCHER is the filter a launcher-intent query matches.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(
				new ComponentName(pack, activity.name), filter);
	}

	/** Starts this app's launcher activity and lets its scan and the panel's collapse finish. */
	static Activity start() throws Exception {
		// AsyncTasks now run on the calling thread, so the scan completes inside setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The activity is looked up from the manifest's launcher entry, so the test starts
		// whatever the manifest declares.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		idle(2);
		return activity;
	}

	static void idle(int seconds) {
		// Runs every task due within the span, including postDelayed ones such as DetectService's
		// 1 s check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
