/*
 * Hosts the converter overview fragment under an action bar whose menu opens settings, the
 * changelog, the about screen or the working directory. On first creation it copies the
 * ARG_ITEM_ID extra from the launching intent into the fragment's arguments; after recreation the
 * fragment manager restores the existing fragment instead. The up item navigates to the start
 * screen. The working-directory item first shows an info dialog, and its OK button hands the
 * directory to any app that can view it.
 */
package com.meldanix.pdfbuilder.converter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartActivity;

import java.io.File;

/**
 * Main Activity of the file converter.
 * Shows the ConverterOverviewFragment.
 */
public class ConverterOverviewActivity extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.converter_overview_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Skipped on recreation, because the fragment manager already re-adds the saved fragment
		// and adding another would stack a duplicate in the container.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(ConverterOverviewFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(ConverterOverviewFragment.ARG_ITEM_ID));
			ConverterOverviewFragment fragment = new ConverterOverviewFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.item_detail_container, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.main_generalSettings){
			Intent prefIntent = new Intent(getBaseContext(), PreferencesActivity.class);
			startActivity(prefIntent);
		} else if (item.getItemId() == android.R.id.home) {
			// Up goes to StartActivity explicitly, so it lands there even when this screen was
			// reached some other way.
			NavUtils.navigateUpTo(this, new Intent(this, StartActivity.class));
		} else if (item.getItemId() == R.id.main_open_working_directory) {
			final Activity activity = this;
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setInverseBackgroundForced(true);
			alertBuilder
					.setMessage(
							getString(R.string.working_directory_info))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										Intent intent = new Intent();
										intent.setAction(android.content.Intent.ACTION_VIEW);
										// PreferencesActivity.path is read when OK is tapped, so
										// the directory opened reflects the setting at that
										// moment.
										File file = new File(PreferencesActivity.path);
										intent.setData(Uri.fromFile(file));
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Alert.alert(activity,
												getString(R.string.working_directory_no_program));
									}
								}
							});
			AlertDialog alert = alertBuilder.create();
			alert.show();

		} else if (item.getItemId() == R.id.main_changelog) {
			Intent changelogIntent = new Intent(getBaseContext(), ChangelogActivity.class);
			startActivity(changelogIntent);
		} else if (item.getItemId() == R.id.main_about) {
			Intent aboutIntent = new Intent(getBaseContext(), AboutActivity.class);
			startActivity(aboutIntent);
	    } else {
	        // Unmatched items fall through to the superclass; every handled branch above returns
	        // true below.
	        return super.onOptionsItemSelected(item);
	    }
	
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSupportMenuInflater().inflate(R.menu.start_menu, menu);
		return true;
	}
}
