/*
 * Hosts the tools grid fragment, shows a one-time help screen on the first resume, and handles the
 * options menu inflated from start_menu: settings, Up, opening the working directory, changelog
 * and about. On first creation the activity's intent extra is forwarded as the fragment's
 * argument. The static deletePDFFiles helper removes the files behind a list of PDFFile entries.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.filetype.PDFFile;
import com.meldanix.pdfbuilder.help.Help;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;
import java.util.List;

/**
 * Main activity for the tool section; displays each tool.
 */
public class PDFToolsOverviewActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_overview_activity);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The fragment is added only on first creation; after a configuration change the fragment
		// manager restores the existing one, and adding it again would stack a second copy in the
		// container.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The key is put even when the intent carries no such extra (value null), so the
			// fragment's containsKey check still succeeds.
			arguments.putString(PDFToolsOverviewFragment.ARG_ITEM_ID, getIntent()
					.getStringExtra(PDFToolsOverviewFragment.ARG_ITEM_ID));
			PDFToolsOverviewFragment fragment = new PDFToolsOverviewFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.item_detail_container, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Help help = new Help(this);
		/* Help for tools overview */
		boolean showToolHelp = preferences.getBoolean("tools_overview_show_help", true);
		// The flag defaults to true and is written false right after the help is shown, so only
		// the first resume ever shows it; commit() writes the change synchronously.
		if (showToolHelp) {
			help.showHelpTools();
			preferences.edit().putBoolean("tools_overview_show_help", false).commit();
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_generalSettings) {
			Intent prefIntent = new Intent(getBaseContext(), PreferencesActivity.class);
			startActivity(prefIntent);
		} else if (item.getItemId() == android.R.id.home) {
			// Up acts like the back button, returning to whatever screen came before rather than
			// to a fixed parent.
			super.onBackPressed();
		} else if (item.getItemId() == R.id.main_open_working_directory) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setInverseBackgroundForced(true);
			// Captured because inside the anonymous click listener `this` refers to the listener,
			// not the activity.
			final Activity activity = this;
			alertBuilder.setMessage(getString(R.string.working_directory_info))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										// Asks another installed app to view the working directory
										// as a file URI; if no app handles it,
										// ActivityNotFoundException is caught and the user gets an
										// alert instead of a crash.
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

			AlertDialog alert = alertBuilder.create();
			alert.show();
		} else if (item.getItemId() == R.id.main_changelog) {
			Intent changelogIntent = new Intent(getBaseContext(), ChangelogActivity.class);
			startActivity(changelogIntent);
		} else if (item.getItemId() == R.id.main_about) {
			Intent aboutIntent = new Intent(getBaseContext(), AboutActivity.class);
			startActivity(aboutIntent);
		} else {
			// Unhandled items go to the superclass and its result is returned; every handled
			// branch falls through to return true.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Deletes the backing file of every entry in order; the result of delete() is ignored, so a
	 * failed deletion is silent, and the list itself is left unchanged. An empty list does
	 * nothing.
	 */
	public static void deletePDFFiles(List<PDFFile> pdfList) {
		for (int i = 0; i < pdfList.size(); i++) {
			pdfList.get(i).getFile().delete();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();
		// The ids in start_menu are the ones matched in onOptionsItemSelected.
		menuInflater.inflate(R.menu.start_menu, menu);
		return true;
	}

}
