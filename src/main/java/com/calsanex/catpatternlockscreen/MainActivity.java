/*
 * Main settings screen. The enable button checks the typed pattern, saves it under "password" and
 * opens the lock screen. Background opens the picker. Disable stops the screen-off service and
 * then opens the lock screen with a "kill" extra so that it lets go.
 */
package com.calsanex.catpatternlockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nick.lockscreen.utils.LockscreenService;

public class MainActivity extends Activity {

	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		password = (EditText) findViewById(R.id.password);

		findViewById(R.id.enable).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, "0124" passes. An empty string or "9" fails on length or range, and
				// "11" fails on the repeated dot; each of these shows a toast and saves nothing.
				String pattern = password.getText().toString();

				// 2 to 9 different dots, numbered 0-8 as the lock screen numbers them
				if (!pattern.matches("(?!.*(.).*\\1)[0-8]{2,9}")) {
					Toast.makeText(getApplicationContext(), "Enter 2 to 9 different dots, 0-8", Toast.LENGTH_SHORT).show();
					return;
				}
				// commit writes at once, so the lock screen started next reads the new pattern.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit().putString("password", pattern).commit();
				startActivity(new Intent(MainActivity.this, LockScreenActivity.class));
			}
		});

		findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SelectBackground.class));
			}
		});

		findViewById(R.id.disable).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopService(new Intent(MainActivity.this, LockscreenService.class));
				startActivity(new Intent(MainActivity.this, LockScreenActivity.class).putExtra("kill", 1));
			}
		});
	}
}
