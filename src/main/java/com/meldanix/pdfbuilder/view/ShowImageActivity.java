/*
 * Shows, in a zoomable TouchImageView, the image file whose path arrives in the "PATH" intent
 * extra. The action bar's up arrow returns to the previous screen as Back does.
 */
package com.meldanix.pdfbuilder.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.lite.R;

public class ShowImageActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the content view
		setContentView(R.layout.image_preview);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TouchImageView image = (TouchImageView) findViewById(R.id.imagePreview);

		Bundle extras = getIntent().getExtras();
		String path = "";
		if (extras != null) {
			path = extras.getString("PATH");
		}

		Drawable d = Drawable.createFromPath(path);
		image.setImageDrawable(d);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Up is treated as Back, and every other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();

		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
