/*
 * Pins an activity in lock task mode and remembers it for unlock.
 */
package com.nick.lockscreen.utils;

import android.app.Activity;

public class LockscreenUtils {

	// activity holding the home button, null when nothing is held
	private Activity mActivity;

	public interface OnLockStatusChangedListener {
		public void onLockStatusChanged(boolean isLocked);
	}

	public void lock(Activity activity) {
		mActivity = activity;
		activity.startLockTask();
	}

	public void unlock() {
		if (mActivity != null) {
			Activity activity = mActivity;
			// The activity must implement the listener, or the cast throws; clearing the field
			// first makes repeat calls do nothing.
			mActivity = null;
			activity.stopLockTask();
			((OnLockStatusChangedListener) activity).onLockStatusChanged(false);
		}
	}
}
