package com.meldanix.pdfbuilder.printer.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewActivity;

/**
 * Hosts a single CreatePDFFragment and hands it the profile ID and path that the caller put on the
 * launching intent.
 */
public class CreatePDFActivity extends SherlockFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.printer_create_activity);

			// Show the Up button in the action bar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// savedInstanceState is non-null when there is fragment state
			// saved from previous configurations of this activity
			// (e.g. when rotating the screen from portrait to landscape).
			// In this case, the fragment will automatically be re-added
			// to its container so we don't need to manually add it.
			if (savedInstanceState == null) {
				// Create the detail fragment and add it to the activity
				// using a fragment transaction.
				Bundle arguments = new Bundle();
				// A missing profileID extra arrives as 0, and a missing path extra arrives as
				// null.
				arguments.putLong("profileID",
						getIntent().getLongExtra("profileID", 0));
				arguments.putString("path", getIntent().getStringExtra("path"));
				CreatePDFFragment fragment = new CreatePDFFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.item_detail_container, fragment).commit();
			}
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.printer_create_menu,
					menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean back = false;
			switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpTo(this, new Intent(this,
						ProfileOverviewActivity.class));
				// Marks the Up press as handled so the superclass does not process it again.
				back = true;
				break;
			}

			if (back) {
				return true;
			}
			// Any other menu item falls through to the superclass.
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}
