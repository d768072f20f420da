/*
 * Robolectric tests that drive LockScreenActivity. open stores a pattern, launches the activity,
 * runs pending main-looper work and draws the view once. draw and touch replay finger gestures
 * over dot positions. The tests check lock task state, started services, toasts, keyguard state,
 * key handling and the relaunch on screen-off.
 */
package com.calsanex.catpatternlockscreen;

import static android.app.ActivityManager.LOCK_TASK_MODE_LOCKED;
import static android.app.ActivityManager.LOCK_TASK_MODE_NONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nick.lockscreen.items.Circle;
import com.nick.lockscreen.utils.LockscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private LockScreenActivity open(String password) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", password).commit();
		LockScreenActivity activity = Robolectric.setupActivity(LockScreenActivity.class);
		// Runs anything the start-up posted to the main looper before the view is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		// the screen draws the dots
		activity.dv.draw(new Canvas(Bitmap.createBitmap(activity.dv.getWidth(), activity.dv.getHeight(), Bitmap.Config.ARGB_8888)));
		return activity;
	}

	// touches the dots in order, then lifts the finger
	private void draw(LockScreenActivity activity, int... dots) {
		// circle is kept outside the loop so that the lift lands on the last dot. With no dots it
		// stays null and touch throws, so draw needs at least one dot.
		Circle circle = null;
		for (int i = 0; i < dots.length; i++) {
			circle = activity.circles.get(dots[i]);
			// For example, draw(a, 0, 1, 2) sends DOWN on dot 0, MOVE on dots 1 and 2, then UP on
			// dot 2.
			touch(activity, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, circle);
		}
		touch(activity, MotionEvent.ACTION_UP, circle);
	}

	private void touch(LockScreenActivity activity, int action, Circle circle) {
		// The event uses down time, event time and meta state of 0, placed at the circle's stored
		// coordinates.
		activity.dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, circle.getPositionX(), circle.getPositionY(), 0));
	}

	private int lockTaskState() {
		return ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getLockTaskModeState();
	}

	@Test
	public void opensLocked() {
		LockScreenActivity activity = open("012");

		// The label must read like "9:05 PM": digits, a colon, two digits, a space and one word.
		assertTrue(((TextView) activity.findViewById(R.id.batteryLvl)).getText().toString().matches("\\d+:\\d\\d \\S+"));
		assertEquals(9, activity.circles.size());
		// No background preference is stored here, so the default layout background is expected.
		assertEquals(R.drawable.background2, shadowOf(activity.findViewById(R.id.mainLayout).getBackground()).getCreatedFromResId());
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
		// Opening pins the task and also starts LockscreenService.
		assertEquals(LOCK_TASK_MODE_LOCKED, lockTaskState());
		assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void rightPatternUnlocksAndCloses() {
		LockScreenActivity activity = open("012");
		// Dots 0, 1, 2 give "012", the stored pattern.
		draw(activity, 0, 1, 2);

		assertEquals(LOCK_TASK_MODE_NONE, lockTaskState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPatternWarnsAndStays() {
		LockScreenActivity activity = open("012");
		// This gesture differs only at the last dot, which must give a toast, clear the selection
		// and keep the task pinned.
		draw(activity, 0, 1, 5);

		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.selected.isEmpty());
		assertFalse(activity.circles.get(0).isSelected());
		assertFalse(activity.isFinishing());
		assertEquals(LOCK_TASK_MODE_LOCKED, lockTaskState());

		// a single dot is only reset
		draw(activity, 4);
		// The count stays at 1, so the one-dot gesture added no toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(activity.selected.isEmpty());
		assertFalse(activity.circles.get(4).isSelected());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void incomingCallUnlocksAndCloses() {
		LockScreenActivity activity = open("012");
		// The assertions follow without idling the looper, so the activity must react within
		// setCallState.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");

		assertEquals(LOCK_TASK_MODE_NONE, lockTaskState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closedLockScreenStopsListeningForCalls() {
		// After setup and destroy, the activity must have stopped listening to the phone state.
		Robolectric.buildActivity(LockScreenActivity.class).setup().destroy();

		assertEquals(PhoneStateListener.LISTEN_NONE,
				shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
	}

	@Test
	public void killStartRestoresKeyguardAndHoldsNothing() {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// A normal start followed by stop leaves the keyguard lock disabled, which the kill start
		// below must undo.
		Robolectric.buildActivity(LockScreenActivity.class).setup().stop();
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		// Cleared so that the null check further down sees only what the kill start did.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(LockScreenActivity.class,
				new Intent(app, LockScreenActivity.class).putExtra("kill", 1)).setup();

		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(LOCK_TASK_MODE_NONE, lockTaskState());
	}

	@Test
	public void keepsUserIn() {
		LockScreenActivity activity = open("012");
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// A HOME key press must be consumed, which means the call returns true.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));

		// Losing focus must broadcast a request to close system dialogs, checked as the first
		// broadcast sent.
		activity.onWindowFocusChanged(false);
		assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void screenOffBringsLockScreenBack() {
		Robolectric.buildService(LockscreenService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// sendBroadcast delivers on the main looper, so it must be idled before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
