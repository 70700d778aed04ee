package com.meldanix.pdfbuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldanix.pdfbuilder.lite.R;

/**
 * Shows a message with an OK button. Safe to call from any thread: the dialog is posted to the
 * main thread.
 */
public class Alert {

	public static void alert(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				builder.setMessage(message).setPositiveButton(context.getString(R.string.ok), null);
				builder.create().show();
			}
		});
	}
}
