package com.meldanix.pdfbuilder.printer.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;

/**
 * Main activity of the printer section on a phone; shows the ProfileOverviewFragment.
 */
public class ProfileOverviewActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_profile_overview_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On recreation the fragment manager restores the existing fragment.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(ProfileOverviewFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(ProfileOverviewFragment.ARG_ITEM_ID));
			ProfileOverviewFragment fragment = new ProfileOverviewFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.item_detail_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_generalSettings) {
			Intent prefIntent = new Intent(getBaseContext(), PreferencesActivity.class);
			startActivity(prefIntent);
		} else if (item.getItemId() == android.R.id.home) {
			// Up behaves like Back.
			super.onBackPressed();
		} else if (item.getItemId() == R.id.main_open_working_directory) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setInverseBackgroundForced(true);
			final Activity activity = this;
			alertBuilder.setMessage(getString(R.string.working_directory_info))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.fromFile(new File(
												PreferencesActivity.path)));
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Alert.alert(activity,
												getString(R.string.working_directory_no_program));
									}
								}
							});
			alertBuilder.create().show();
		} else if (item.getItemId() == R.id.main_changelog) {
			startActivity(new Intent(getBaseContext(), ChangelogActivity.class));
		} else if (item.getItemId() == R.id.main_about) {
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
		} else {
			// Other items (pm_createProfil) go on to the fragment.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.start_menu, menu);
		return true;
	}
}
