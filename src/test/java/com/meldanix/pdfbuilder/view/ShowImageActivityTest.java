/*
 * Drives the app through Robolectric to check the page viewer's touch handling. The test starts
 * the tool activity, opens a generated one-page PDF and asks for a preview. It plays the
 * renderer's part itself: it writes a 200×100 PNG into the folder named by the outgoing intent,
 * returns RESULT_OK, then picks the page from the dialog to reach ShowImageActivity. Assertions
 * then read the TouchImageView's image matrix through value() at three points: after fitting,
 * after a synthetic two-finger pinch built with touch(), and after a one-finger drag.
 */
package com.meldanix.pdfbuilder.view;

import static com.meldanix.pdfbuilder.TestSupport.choose;
import static com.meldanix.pdfbuilder.TestSupport.startTool;
import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialog;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.makePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.meldanix.pdfbuilder.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

	@Test
	public void aPreviewPageIsShownFittedAndZoomsAndPans() throws Exception {
		Activity tool = startTool(13);
		clickMenu(tool, R.id.tools_menu_openpdf);
		choose(tool, makePdf(new File(Environment.getExternalStorageDirectory(), "in/doc.pdf"), 1, null, null));

		// the preview: the renderer app answers with page1.png in the given folder
		clickMenu(tool, R.id.tools_menu_preview);
		// The preview starts the renderer for a result, and its "destination" extra is joined to
		// "page1.png" by plain concatenation, so the test relies on that folder path ending in a
		// separator.
		ShadowActivity.IntentForResult render = shadowOf(tool).getNextStartedActivityForResult();
		FileOutputStream out = new FileOutputStream(render.intent.getStringExtra("destination") + "page1.png");
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The PNG is fully written and closed before the result is delivered, so the page image is
		// complete by the time the tool reacts to RESULT_OK.
		shadowOf(tool).receiveResult(render.intent, Activity.RESULT_OK, new Intent());
		ListView pages = (ListView) shadowOf(dialog()).getView();
		pages.performItemClick(null, 0, 0);
		ShowImageActivity viewer = follow(tool);

		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.imagePreview);
		// For a 480×800 view, fit = min(480/200, 800/100) = 2.4, so the bitmap shows as 480×240
		// and MTRANS_Y should be (800 − 240) / 2 = 280.
		float fit = Math.min(image.getWidth() / 200f, image.getHeight() / 100f);
		// Without this check a zero-width view would give fit = 0, and the scale assertion below
		// could pass trivially.
		assertTrue(image.getWidth() > 0);
		assertEquals(fit, value(image, Matrix.MSCALE_X), 0.01f);
		assertEquals((image.getHeight() - 100 * fit) / 2, value(image, Matrix.MTRANS_Y), 0.5f);

		// pinch apart around the centre: zoomed, at most 5 times the fit
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		touch(image, MotionEvent.ACTION_DOWN, x - 20, y);
		// Shifting 1 into the pointer-index bits marks pointer index 1, the second finger, as
		// going down, and both pointers are sent with the event.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
		// The fingers move from 40 px apart to spans of 200, 300, 400 and 500 px, a 12.5× spread,
		// so only a zoom cap keeps the scale at or below 5 times the fit.
		for (int d = 100; d <= 250; d += 50)
			touch(image, MotionEvent.ACTION_MOVE, x - d, y, x + d, y);
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 250, y, x + 250, y);
		touch(image, MotionEvent.ACTION_UP, x - 250, y);
		// Dividing by fit makes the zoom relative to the fitted scale rather than the raw matrix
		// scale.
		float zoom = value(image, Matrix.MSCALE_X) / fit;
		assertTrue("zoom " + zoom, zoom > 2 && zoom <= 5.01f);

		// one finger pans the zoomed image
		float left = value(image, Matrix.MTRANS_X);
		// The drag moves 30 px right and 10 px down, and only the horizontal shift is asserted,
		// which must equal the full finger travel.
		touch(image, MotionEvent.ACTION_DOWN, x, y);
		touch(image, MotionEvent.ACTION_MOVE, x + 30, y + 10);
		touch(image, MotionEvent.ACTION_UP, x + 30, y + 10);
		assertEquals(left + 30, value(image, Matrix.MTRANS_X), 0.5f);
	}

	/**
	 * getValues writes the 3×3 matrix in row-major order into nine floats, and index is one of
	 * Matrix's slot constants such as MSCALE_X or MTRANS_X.
	 */
	private static float value(TouchImageView image, int index) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[index];
	}

	/** A touch event with one pointer per x, y pair. */
	private static void touch(TouchImageView image, int action, float... xy) {
		// Values are read as x, y pairs, so an odd trailing value is dropped by the integer
		// division; pointer ids equal their indexes, which the pointer-index bits in the pinch
		// actions depend on.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down time and event time are both now for every event, and the remaining obtain
		// arguments give metaState 0, buttonState 0, precision 1, and zero for device, edge flags,
		// source and flags.
		long now = SystemClock.uptimeMillis();
		// Calling onTouchEvent directly bypasses view dispatch, so only the view's own gesture
		// handling is exercised.
		image.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
