package com.fensator.fcl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps blocking alive: while its thread runs, it starts DetectService again every few seconds, so
 * blocking outlives the system killing DetectService.
 */
public class DummyService extends Service {

	/**
	 * Static, so there is one keep-alive thread per process however often the service starts;
	 * destroyThread clears it so the next start makes a new one.
	 */
	static Thread thread = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (thread == null) {

			thread = new Thread() {

				public void run() {

					try {

						while (!isInterrupted()) {

							// The first restart comes 5 s after the start. An interrupt during the
							// sleep ends the loop through the catch.
							sleep(5000);
							startService(new Intent(getApplicationContext(), DetectService.class));
						}

					} catch (InterruptedException e) {
					}
				}
			};
			thread.start();
		}

		return START_STICKY;
	}

	public static void destroyThread() {

		if (thread != null) {

			thread.interrupt();
			thread = null;
		}
	}

	@Override
	public void onDestroy() {

		destroyThread();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
}
