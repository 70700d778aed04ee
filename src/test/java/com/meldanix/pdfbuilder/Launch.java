/*
 * Starts the app the way a launcher would and reports what its first screen shows, under
 * Robolectric with native graphics so drawing gives real pixels. start asks the package manager
 * for the launch intent and builds the activity class it names, then idles the main looper. It
 * then prints every visible non-empty text depth-first through printTexts and prints the newest
 * alert dialog's message if there is one. Last, it draws the decor view into a PNG under target.
 */
package com.meldanix.pdfbuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the program as its host would (README: mvn -B test -Dtest=Launch): the MAIN/LAUNCHER
 * activity, then prints the start screen's texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage returns null when no activity is marked MAIN/LAUNCHER, and the
		// next statement would then throw.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is loaded by name so that whichever activity the manifest marks as launcher is
		// started, with the launcher intent as its intent.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		// Work posted to the main looper during setup, such as a dialog, only runs here; without
		// this the printout could miss it.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("[dialog] " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
		// setup has laid out the decor view; createBitmap throws if either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[screenshot] target/start-screen.png");
	}

	/**
	 * A hidden or gone view ends the walk of its whole subtree, so no text inside it is printed
	 * even if that child is itself visible.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[text] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
