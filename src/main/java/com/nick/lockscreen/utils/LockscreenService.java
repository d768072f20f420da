/*
 * While it runs, the service keeps a receiver registered for screen-off broadcasts, and each
 * broadcast starts LockScreenActivity. onCreate registers the receiver and onDestroy unregisters
 * that same receiver, so the two must stay paired. onBind returns null, so clients cannot bind.
 */
package com.nick.lockscreen.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.calsanex.catpatternlockscreen.LockScreenActivity;

public class LockscreenService extends Service {

	// brings the lock screen back when the screen turns off
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lockscreen = new Intent(context, LockScreenActivity.class);
			// A service has no task of its own, so the activity must be started in a new one.
			lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lockscreen);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
