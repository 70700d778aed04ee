/*
 * Plays the host's side for the companion renderer. install registers a package of that name and
 * versionCode with the shadow package manager, so the app's check for the companion finds it.
 * answer takes the request the caller last started for result, runs RendererStandIn on a copy of
 * it, and delivers that activity's result code and data back to the caller.
 */
package com.meldanix.pdfbuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meldanix.pdfprint.RendererStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The host's part for the companion renderer: installs it and routes its intents. */
public class RendererHost {

	/** Installs the companion app (package com.meldanix.printpdf) with this versionCode. */
	public static void install(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.meldanix.printpdf";
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the stand-in with the caller's next started intent for result and hands its result back. */
	public static void answer(Activity caller) {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// Only a request whose action starts with the renderer's action prefix counts; no request
		// at all, or one for another activity, fails at once.
		if (request == null || !String.valueOf(request.intent.getAction()).startsWith("com.meldanix.pdfprint.action."))
			throw new AssertionError("no request for the renderer");
		// a copy: buildActivity sets the component, and receiveResult matches the intent as sent
		Activity renderer = Robolectric.buildActivity(RendererStandIn.class, new Intent(request.intent)).setup().get();
		// The result goes back keyed by the intent as sent, so the caller's onActivityResult sees
		// it as the answer to its own request.
		shadowOf(caller).receiveResult(request.intent, shadowOf(renderer).getResultCode(),
				shadowOf(renderer).getResultIntent());
		// Idling lets the caller's handling of the result and the dialogs it posts finish before
		// anything is checked.
		ShadowLooper.idleMainLooper();
	}
}
