/*
 * Runs the app the way a launcher would. It asks the package manager for the launch intent, builds
 * the activity that intent names, prints its class name and saves a PNG of the full window to
 * target/screen.png. Native graphics mode makes the drawing produce real pixels.
 */
package com.calsanex.catpatternlockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Starts the app as the phone's launcher would: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is null when no launcher activity is declared, and then the next statement throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(activity.getClass().getName());

		View screen = activity.getWindow().getDecorView();
		// A zero window width or height would make createBitmap throw.
		Bitmap image = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(image));
		// The stream is closed by try-with-resources. The target folder must already exist under
		// the working directory, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
