/*
 * Robolectric test for the background picker. It steps with the next and prev buttons, reads the
 * resource of the shown image, saves the pick, and checks that a new lock screen uses it.
 */
package com.calsanex.catpatternlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectBackgroundTest {

	private SelectBackground activity = Robolectric.setupActivity(SelectBackground.class);

	private void click(int id, int times) {
		for (int i = 0; i < times; i++)
			activity.findViewById(id).performClick();
	}

	private int shown() {
		// Reads the drawable resource id that the preview ImageView was created from.
		return shadowOf(((ImageView) activity.findViewById(R.id.imageSel)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void picksAndSetsBackground() {
		// Both step sequences must land on background2.
		click(R.id.next, 3);
		click(R.id.prev, 1);
		assertEquals(R.drawable.background2, shown());
		click(R.id.prev, 3);
		click(R.id.next, 1);
		assertEquals(R.drawable.background2, shown());

		// One more step forward and then set must store 3 and close the picker.
		click(R.id.next, 1);
		click(R.id.set, 1);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("background", 0));
		assertTrue(activity.isFinishing());

		// A new lock screen reads the stored value and must show background3.
		LockScreenActivity lockscreen = Robolectric.setupActivity(LockScreenActivity.class);
		assertEquals(R.drawable.background3, shadowOf(lockscreen.findViewById(R.id.mainLayout).getBackground()).getCreatedFromResId());
	}
}
