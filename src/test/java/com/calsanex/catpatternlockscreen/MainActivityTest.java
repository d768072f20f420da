/*
 * Robolectric tests for the settings screen. enable types a pattern, clicks enable and returns the
 * next started activity. The tests check what is saved, the toasts shown for rejected input, and
 * the intents for the picker and for disabling.
 */
package com.calsanex.catpatternlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.nick.lockscreen.utils.LockscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh activity.
	 */
	private MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	private Intent enable(String pattern) {
		((EditText) activity.findViewById(R.id.password)).setText(pattern);
		activity.findViewById(R.id.enable).performClick();
		// Returns null when the click started nothing, which is how rejected patterns show up.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void enableSavesPatternAndLocks() {
		Intent started = enable("0124");

		assertEquals("0124", sharedPref.getString("password", null));
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void enableRefusesPatternTheLockScreenCannotTake() {
		// "" is too short, "9" is out of range and too short, and "11" repeats a dot.
		String[] patterns = { "", "9", "11" };
		for (int i = 0; i < patterns.length; i++) {
			assertNull(enable(patterns[i]));
			// Each rejected pattern adds exactly one toast, so after round i the count is i + 1.
			assertEquals(i + 1, ShadowToast.shownToastCount());
		}
		// None of the rejected patterns may leave a stored value behind.
		assertFalse(sharedPref.contains("password"));
	}

	@Test
	public void backgroundOpensPicker() {
		activity.findViewById(R.id.background).performClick();

		assertEquals(SelectBackground.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disableStopsServiceAndUnlocks() {
		activity.findViewById(R.id.disable).performClick();

		assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		// The default of 0 is returned when the extra is missing, so a 1 proves the extra was set.
		assertEquals(1, started.getIntExtra("kill", 0));
	}
}
