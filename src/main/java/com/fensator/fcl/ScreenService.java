/*
 * Registers a receiver for ACTION_SCREEN_ON in onCreate and unregisters it in onDestroy, so it
 * lives exactly as long as the service. Each screen-on broadcast calls FCLMain.startBlockService.
 */
package com.fensator.fcl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * While started, resumes blocking each time the screen turns on.
 */
public class ScreenService extends Service {

	private final BroadcastReceiver screenOn = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			FCLMain.startBlockService(context);
		}
	};

	@Override
	public void onCreate() {

		super.onCreate();
		// Android delivers ACTION_SCREEN_ON only to receivers registered in code, which is why a
		// running service holds it.
		registerReceiver(screenOn, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(screenOn);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
}
