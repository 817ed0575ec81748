/*
 * Starts the app as a launcher would, for a look at it rather than a check. It resolves the launch
 * activity from the package manager, jumps to the last guide page and taps it. It then runs the
 * started home activity, prints every visible text in the window and draws the window into a PNG.
 * Native graphics mode is needed so drawing produces real pixels.
 */
package com.zenvirio.mars;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): runs the launcher activity as the host would, taps through the guide to
 * the home screen, prints what it shows and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends PageTest {

	@Test
	public void start() throws Exception {
		// The launch and home activity classes are loaded by name from the intents, so no class is
		// named here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity guide = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		settle();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pager);
		// Jumps to the last guide page directly, so it is laid out among the pager's children
		// before the tap.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		settle();
		tapLastGuidePage(pages);
		Intent home = shadowOf(guide).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
		// Ten 100 ms steps let the home screen's delayed posts and their requests run.
		wait(1000);
		View screen = main.getWindow().getDecorView();
		System.out.println("=== " + main.getClass().getSimpleName() + " shows:");
		printTexts(screen);
		// The bitmap matches the laid-out window. A zero width or height from a window that was
		// never laid out makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screenshot: target/screenshot.png");
	}

	private void tapLastGuidePage(ViewPager pages) {
		// Only guide images with a click listener are tapped, and the test expects only the last
		// page's image to have one.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View image = pages.getChildAt(i).findViewById(R.id.image);
			if (image != null && image.hasOnClickListeners()) {
				image.performClick();
			}
		}
	}

	private void printTexts(View v) {
		// Views that are INVISIBLE or GONE are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
