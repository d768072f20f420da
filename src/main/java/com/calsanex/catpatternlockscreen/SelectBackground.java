/*
 * Lets the user step through three background images with next and previous buttons and save the
 * shown number, 1 to 3, as the "background" preference that LockScreenActivity reads to pick its
 * background; saving closes the screen.
 */
package com.calsanex.catpatternlockscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

public class SelectBackground extends Activity {

	private ImageView image;
	private ImageView btnNext, btnPrev, btnSet;
	/**
	 * Starts at 1 to match the image first shown; the buttons keep it within 1 to 3.
	 */
	private int imageNum = 1;
	SharedPreferences sharedPref;
	SharedPreferences.Editor editor;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background_select);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		editor = sharedPref.edit();

		image = (ImageView) this.findViewById(R.id.imageSel);
		image.setImageResource(R.drawable.background1);

		btnNext = (ImageView) this.findViewById(R.id.next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageNum++;

				// Clamped so pressing next on the last image keeps image 3.
				if (imageNum > 3)
					imageNum = 3;

				if (imageNum == 1)
					image.setImageResource(R.drawable.background1);
				else if (imageNum == 2)
					image.setImageResource(R.drawable.background2);
				else
					image.setImageResource(R.drawable.background3);
			}
		});

		btnPrev = (ImageView) this.findViewById(R.id.prev);
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageNum--;

				// Clamped so pressing previous on the first image keeps image 1.
				if (imageNum < 1)
					imageNum = 1;

				if (imageNum == 1)
					image.setImageResource(R.drawable.background1);
				else if (imageNum == 2)
					image.setImageResource(R.drawable.background2);
				else
					image.setImageResource(R.drawable.background3);
			}
		});
		
		btnSet = (ImageView) this.findViewById(R.id.set);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes the choice synchronously, so it is stored before the activity
				// finishes.
				editor.putInt("background", imageNum);
				editor.commit();
				finish();
			}
		});
	}
}
