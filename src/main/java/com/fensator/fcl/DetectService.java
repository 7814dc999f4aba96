package com.fensator.fcl;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Arrays;
import java.util.List;

/**
 * While started, checks once a second which app is in front and shows the fake crash over it when
 * it is blocked.
 */
public class DetectService extends Service {

	/**
	 * new Handler() binds to the looper of the thread that builds the service, the main thread, so
	 * checks run there one at a time.
	 */
	private final Handler handler = new Handler();

	/** The blocked app the crash was last shown for; forgotten when another app comes to the front. */
	private String lastShown = null;

	private final Runnable check = new Runnable() {

		public void run() {

			checkForeground();
			// Posted only after a check ends, so a slow check pushes the next one back instead of
			// overlapping it; the chain runs until removeCallbacks.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start would otherwise add a second chain of checks; removing first keeps one check
		// a second however often the service is started.
		handler.removeCallbacks(check);
		handler.post(check);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	private void checkForeground() {

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();

		if (procInfo == null)
			return;

		for (RunningAppProcessInfo process : procInfo) {

			String pack = process.pkgList[0];

			if (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					|| pack.equals(getPackageName()))
				continue;

			if (!isBlocked(pack)) {

				// Forgetting here lets the crash show again when the blocked app next comes to the
				// front.
				lastShown = null;

			} else if (!pack.equals(lastShown)) {

				lastShown = pack;

				Intent dialogIntent = new Intent(FCrash.SHOWFAKE, null, this, FCrash.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra(FCrash.BlockedPackageName, pack);
				startActivity(dialogIntent);
			}

			// Only the first foreground process other than this app is judged; the rest of the
			// list is ignored.
			return;
		}
	}

	private boolean isBlocked(String pack) {

		String s = getSharedPreferences(FCLMain.prefName, MODE_PRIVATE).getString(FCLMain.BLOCK_LIST, null);

		// The block list is package names joined by @@, and a missing list blocks nothing. Whole
		// names only: "a@@bb" blocks "bb" but not "b".
		return s != null && Arrays.asList(s.split("@@")).contains(pack);
	}
}
