/*
 * Starts EirqsServer, points AppData.baseURL at it and launches LoadingActivity under Robolectric.
 * It then follows each activity the current one starts until PublicActivity is reached. Finally it
 * prints every visible non-empty text on that screen and saves the screen as a PNG under target.
 */
package com.Android.elecfeeinfosystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AppData;

import eirqs.EirqsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The host's part of the start (README): Robolectric launches LoadingActivity and each activity the app
// asks for, against the server stand-in on loopback, up to the home screen, which it prints and saves.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		EirqsServer server = EirqsServer.start();
		AppData.baseURL = server.baseURL();
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Each step idles the main looper for three seconds of simulated time so delayed posts can
		// fire, then takes the next started intent. A screen that starts nothing ends the run with
		// an exception naming that screen.
		while (!(activity instanceof PublicActivity)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				throw new IllegalStateException(activity.getClass().getSimpleName() + " went no further");
			}
			System.out.println("-> " + next.getComponent().getShortClassName());
			// The next activity is built from the started intent itself, so any extras it carries
			// reach the new screen.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// createBitmap needs a non-zero size, so the decor view must already have been laid out by
		// setup. NATIVE graphics mode is what lets draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("home screen saved: " + png.getAbsolutePath());
		server.stop();
	}

	private static void print(View view) {
		// Depth-first walk that prints only TextViews that are shown and hold text; buttons extend
		// TextView, so their labels print too.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
