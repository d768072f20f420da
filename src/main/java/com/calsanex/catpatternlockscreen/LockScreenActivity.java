/*
 * Shows a full-screen lock screen over the system keyguard with a clock, an ad and a 3x3 pattern
 * of circles that MyView draws and tracks by touch. onCreate either tears the lock down (intent
 * extra "kill" equal to 1 re-enables the keyguard and releases the home button) or builds it
 * (disables the keyguard, locks the home button through LockscreenUtils, starts LockscreenService
 * and listens for calls). MyView joins touched circles into a sequence and, on lift, turns their
 * indexes into a digit string compared with the "password" preference. A match calls
 * unlockHomeButton, and onLockStatusChanged finishes the activity when told the lock is off.
 */
package com.calsanex.catpatternlockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nick.lockscreen.items.Circle;
import com.nick.lockscreen.items.Line;
import com.nick.lockscreen.utils.LockscreenService;
import com.nick.lockscreen.utils.LockscreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LockScreenActivity extends Activity implements LockscreenUtils.OnLockStatusChangedListener{

	private SimpleDateFormat df;
	private TextView clock;
	private LinearLayout layout;

	MyView dv;
	private int width, height, dist;
	private float posX;
	private float posY;
	private float posX2, posY2;
	private Bitmap circleImage;
	private RelativeLayout background;
	private boolean initialized = false;
	private boolean finished;

	// arrays for storing points position
	ArrayList<Line> lines;
	ArrayList<Circle> circles;
	ArrayList<Circle> selected;
	
	private SharedPreferences sharedPref;
	private StateListener phoneStateListener;

	// the lock that disabled the keyguard, kept for the start that restores it
	private static KeyguardManager.KeyguardLock mKL;
	
	@Override
	public void onAttachedToWindow() {
		this.getWindow().setType(
				WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The pattern "h:mm a" gives times such as "9:05 PM"; MyView.onDraw reuses this formatter
		// to refresh the clock text on every draw.
		df = new SimpleDateFormat("h:mm a");
		df.format(Calendar.getInstance().getTime());

		// set layout
		setContentView(R.layout.lockscreen);
		
		//get preferences
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		//init parts
		init();
		
		//If received from another activity
		if(getIntent() != null && getIntent().hasExtra("kill") && getIntent().getExtras().getInt("kill") == 1){
			// The keyguard is re-enabled only if this process still holds mKL from an earlier
			// disableKeyguard call.
			enableKeyguard();
			unlockHomeButton();
		}else{//Else create lockscreen
			//create lockscreen
			try {
				// Steps run in this order, and any exception here is logged and skips the steps
				// after it, so the screen still shows with only part of the lock in place.
				disableKeyguard();
				lockHomeButton();
				startService(new Intent(this, LockscreenService.class));
	
				// listen for incoming calls
				phoneStateListener = new StateListener();
				// The listener is removed again in onDestroy with LISTEN_NONE.
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				telephonyManager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				Log.e("LockScreenActivity", "Lock screen not fully set up", e);
			}
		}
	}
	
	/**
	 * Must run after setContentView because it looks views up in the lockscreen layout, and before
	 * either branch in onCreate because both use mLockscreenUtils.
	 */
	private void init(){
		//instantiate class
		mLockscreenUtils = new LockscreenUtils();
		
		//init elements
		background = (RelativeLayout) findViewById(R.id.mainLayout);
		layout = (LinearLayout) findViewById(R.id.pattern);
		clock = (TextView) findViewById(R.id.batteryLvl);
		
		// init arraylists
		lines = new ArrayList<Line>();
		circles = new ArrayList<Circle>();
		selected = new ArrayList<Circle>();
	
		//show pattern
		dv = new MyView(this);
		layout.addView(dv);
	
		//create ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		//select background
		int imageNum = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getInt("background", 2);

		if (imageNum == 1)
			background
					.setBackgroundDrawable(getApplicationContext()
							.getResources().getDrawable(R.drawable.background1));
		else if (imageNum == 2)
			background
					.setBackgroundDrawable(getApplicationContext()
							.getResources().getDrawable(R.drawable.background2));
		else
			background
					.setBackgroundDrawable(getApplicationContext()
							.getResources().getDrawable(R.drawable.background3));
	}
	
	/**
	 * Left empty so the back key cannot close the lock screen.
	 */
	@Override
	public void onBackPressed() {
		// Disable back button
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// phoneStateListener is only set on the lock path, so it stays null after a "kill" launch
		// or if setup failed before it was created.
		if (phoneStateListener != null)
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Log.d("Focus debug", "Focus changed !");

		// Losing focus means some other window came to the front; the close-system-dialogs
		// broadcast asks the system to dismiss panels such as the notification shade.
		if (!hasFocus) {
			Log.d("Focus debug", "Lost focus !");
			Intent closeDialog = new Intent(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}
	
	/**
	 * Returning true consumes the key, so volume, camera, power and home presses are swallowed
	 * here; any other key returns false, marking it as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Disable them
		return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_POWER
				|| keyCode == KeyEvent.KEYCODE_HOME;
	}
	
	/**
	 * Home events are reported handled and never reach super, so onKeyDown never sees them; every
	 * other key goes through super, which delivers it to onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// the home key is handled here, the others go on to onKeyDown
		return event.getKeyCode() == KeyEvent.KEYCODE_HOME
		|| super.dispatchKeyEvent(event);
	}

	/**
	 * Created in init; lockHomeButton and unlockHomeButton depend on it.
	 */
	private LockscreenUtils mLockscreenUtils;

	public void lockHomeButton() {
		mLockscreenUtils.lock(this);
	}

	public void unlockHomeButton() {
		mLockscreenUtils.unlock();
	}

	/**
	 * Only a false status ends the lock by finishing the activity; a true status is ignored.
	 */
	@Override
	public void onLockStatusChanged(boolean isLocked) {
		if(!isLocked){
			unlockDevice();
		}
	}
	
	/**
	 * The home button is released every time the activity stops, whatever the pattern state.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unlockHomeButton();
	}

	private class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// A ringing call releases the home button; every other call state is ignored.
			case TelephonyManager.CALL_STATE_RINGING:
				unlockHomeButton();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * mKL is static so it outlives this instance; it is created once with tag "IN" and reused,
	 * letting a later "kill" launch in the same process re-enable the same lock.
	 */
	private void disableKeyguard() {
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (mKL == null)
			mKL = km.newKeyguardLock("IN");
		mKL.disableKeyguard();
	}

	/**
	 * Does nothing if no lock was created in this process.
	 */
	private void enableKeyguard() {
		if (mKL != null)
			mKL.reenableKeyguard();
	}

	private void unlockDevice() {
		finish();
	}

	/**
	 * Draws the pattern and handles touches, reading and writing the activity's fields directly:
	 * circles, selected, the line points, finished and initialized.
	 */
	public class MyView extends View {
		// Constructor
		public MyView(Context context) {
			super(context);
			// initialize variables
        	circleImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.circle);
		}

		@Override
		protected void onDraw(Canvas c) {
			clock.setText(df.format(Calendar.getInstance().getTime()));
			super.onDraw(c);

			// gets view size
			width = getWidth();
			height = getHeight();

			Paint p = new Paint();

			// draws points
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.WHITE);
			p.setStrokeWidth(10);
			p.setColor(Color.parseColor("#ffffff"));

			// Columns sit at dist, 2.5*dist and 4*dist, rows at 1/5, 2/5 and 3/5 of the height;
			// for width 500 and height 1000, x is 100, 250, 400 and y is 200, 400, 600. Circles
			// are added row by row, so their list indexes 0 to 8 become the password digits.
			dist = width / 5;

			// Positions are computed on the first draw, once getWidth and getHeight give the real
			// view size.
			if (!initialized) {
				circles.add(new Circle(dist, height / 5));
				circles.add(new Circle(dist * 2 + dist / 2, height / 5));
				circles.add(new Circle(dist * 4, height / 5));

				circles.add(new Circle(dist, height * 2 / 5));
				circles.add(new Circle(dist * 2 + dist / 2, height * 2 / 5));
				circles.add(new Circle(dist * 4, height * 2 / 5));

				circles.add(new Circle(dist, height * 3 / 5));
				circles.add(new Circle(dist * 2 + dist / 2, height * 3 / 5));
				circles.add(new Circle(dist * 4, height * 3 / 5));
				initialized = true;
			}

			for (int circle = 0; circle < circles.size(); circle++) {
				// draws the point on canvas
				if (circles.get(circle).isSelected()) {
					// Selected circles are drawn 60 px wide and unselected ones 40 px, each offset
					// by half its size so the image centres on the circle's position.
					circleImage = Bitmap.createScaledBitmap(circleImage, 60, 60, false);
					c.drawBitmap(circleImage, circles.get(circle).getPositionX() - 30,
							circles.get(circle).getPositionY() - 30, p);
				} else {
					circleImage = Bitmap.createScaledBitmap(circleImage, 40, 40, false);
					c.drawBitmap(circleImage, circles.get(circle).getPositionX() - 20,
							circles.get(circle).getPositionY() - 20, p);
				}
			}

			// draws lines
			if (selected.size() >= 2) {
				for (int circle = 0; circle < selected.size(); circle++) {
					if (circle + 1 <= selected.size() - 1) {
						c.drawLine(selected.get(circle).getPositionX(), selected
								.get(circle).getPositionY(), selected.get(
								circle + 1).getPositionX(), selected
								.get(circle + 1).getPositionY(), p);
					}
				}
			}

			// draw current line
			if (!finished) {
				c.drawLine(posX, posY, posX2, posY2, p);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// get finger position
			float x = e.getX();
			float y = e.getY();

			switch (e.getAction()) {
			// A new touch clears a finished pattern only inside the band from height/10 to
			// 7*height/10; for height 1000 that is 100 to 700.
			case MotionEvent.ACTION_DOWN:
				// if user lifted the finger and trying to put new points
				if (finished) {
					// permit redraw only if the region is valid
					if (y >= height / 5 - height / 10
							&& y <= height * 3 / 5 + height / 10) {
						// clean all
						finished = false;
						selected.clear();
						finished = false;
						for (int circle = 0; circle < circles.size(); circle++) {
							circles.get(circle).setSelected(false);
						}
					}
				}

				// set current line position
				posX = x;
				posY = y;

				// initialize the current line second point
				if (posX2 == 0 & posY2 == 0) {
					posX2 = x;
					posY2 = y;
				}

				// if touched a point that isn't selected yet, select it
				for (int circle = 0; circle < circles.size(); circle++) {
					// A hit needs the touch within 3/4 of dist horizontally and half a row gap
					// vertically; for dist 100 and height 1000 that is under 75 px and 100 px. The
					// copy added to selected keeps the circle's index for the password.
					if (Math.abs(x - circles.get(circle).getPositionX()) < dist * 3
							/ 4
							&& Math.abs(y
									- circles.get(circle).getPositionY()) < height / 5 / 2) {
						if (!circles.get(circle).isSelected()) {
							circles.get(circle).setSelected(true);

							// set current line first position to the current
							// circle
							posX = circles.get(circle).getPositionX();
							posY = circles.get(circle).getPositionY();

							// add selected circle to the list
							selected.add(new Circle(circles.get(circle)
									.getPositionX(), circles.get(circle)
									.getPositionY(), circle));
						}
					}
				}

				// redraw canvas
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// permit redraw only if the region is valid
				if (y >= height / 5 - height / 10
						&& y <= height * 3 / 5 + height / 10) {
					posX2 = x;
					posY2 = y;
				}

				// if touched a point that isn't selected yet, select it
				for (int circle = 0; circle < circles.size(); circle++) {
					if (Math.abs(posX2 - circles.get(circle).getPositionX()) < dist * 3 / 4
							&& Math.abs(posY2
									- circles.get(circle).getPositionY()) < height / 5 / 2) {
						if (!circles.get(circle).isSelected()) {
							circles.get(circle).setSelected(true);

							// set current line first position to the current
							// circle
							posX = circles.get(circle).getPositionX();
							posY = circles.get(circle).getPositionY();

							// add selected circle to the list
							selected.add(new Circle(circles.get(circle)
									.getPositionX(), circles.get(circle)
									.getPositionY(), circle));
						}
					}
				}

				// redraw the canvas
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Setting finished stops the trailing line from being drawn.
				finished = true;

				// if user made less than 2 connections, the pattern is reset
				if (selected.size() < 2) {
					// clean the canvas
					selected.clear();
					finished = false;
					for (int circle = 0; circle < circles.size(); circle++) {
						circles.get(circle).setSelected(false);
					}
				} else {
					// Indexes are joined in pick order; picking circles 0, 4 and 8 gives "048".
					// Each index is a single digit, so each sequence maps to exactly one string.
					String password = "";
					for(int i = 0; i < selected.size(); i++){
						password += selected.get(i).getCircleNum();
					}
					//if pattern is right
					if(sharedPref.getString("password", "").equals(password)){
						unlockHomeButton();
					}else{
						Toast.makeText(getApplicationContext(), "Wrong password", Toast.LENGTH_SHORT).show();
						selected.clear();
						for (int circle = 0; circle < circles.size(); circle++) {
							circles.get(circle).setSelected(false);
						}
					}
				}

				// set current line second point
				posX2 = posX;
				posY2 = posY;

				// redraw the canvas
				invalidate();
				break;
			}

			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}
	}
}
