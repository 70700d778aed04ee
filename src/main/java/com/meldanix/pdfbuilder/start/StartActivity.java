/*
 * Runs the app's start screen and the shared start-up set-up. setUp fills static fields in
 * PreferencesActivity: the lite page limit and ad flag, the working directory and its printer,
 * tools and converter sub-directories. It also fills the static page-size list once. onCreate runs
 * setUp before inflating the layout, then decides between one-pane and two-pane mode from whether
 * a detail container exists. Menu selections either swap a detail fragment in two-pane mode or
 * start the matching overview activity in one-pane mode. onDestroy removes the ".tmp/" folder
 * under the working directory.
 */
package com.meldanix.pdfbuilder.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.converter.ConverterOverviewActivity;
import com.meldanix.pdfbuilder.converter.ConverterOverviewFragment;
import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.help.Help;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewActivity;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewFragment;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.PDFToolsOverviewActivity;
import com.meldanix.pdfbuilder.tools.PDFToolsOverviewFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * An activity representing the start menu. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to the matching overview
 * activity. On tablets, the activity presents the list of items and the
 * selected overview side-by-side using two vertical panes.
 * <p>
 * The list of items is a {@link StartFragment}.
 * <p>
 * This activity also implements the required {@link StartFragment.Callbacks}
 * interface to listen for item selections.
 */
public class StartActivity extends SherlockFragmentActivity implements
		StartFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	/**
	 * Read in onCreate and onItemSelected for the start page choice and the one-time help flags.
	 */
	private SharedPreferences preferences;
	/**
	 * Only created in two-pane mode, which is the only mode in which onItemSelected uses it.
	 */
	private Help help;

	/**
	 * Working directory and its sub-paths, the lite limits and the page-size list. StartFilterActivity
	 * runs it too, since "open with" may start the app without this activity.
	 */
	public static void setUp(Activity activity) {
		// Local on purpose: setUp is static and may run before any StartActivity exists.
		SharedPreferences preferences;
		// Must be set before the next line, which reads the preferences through this static
		// context.
		PreferencesActivity.appContext = activity;
		preferences = PreferenceManager
				.getDefaultSharedPreferences(PreferencesActivity.appContext);

		// The ad check and the page limit apply only to the lite build.
		if (PreferencesActivity.lite) {
			// Ads count as enabled unless the user has switched the setting off.
			boolean adMob = preferences.getBoolean("menu_lite_setting_admob",
					true);
			if (adMob) {
				// With ads on, the larger page limit applies unless the hosts check below lowers
				// it.
				PreferencesActivity.litePdfPages = PreferencesActivity.litePdfPagesBig;
				// Any failure opening or reading the hosts file is swallowed, leaving the larger
				// limit and adMob true.
				try {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(new FileInputStream(
									"/etc/hosts")));
					boolean adBlockBool = false;
					// Ends at the first line that mentions "admob", with the flag set, or at end
					// of file, where readLine returns null and the flag stays false.
					while (true) {
						String line = in.readLine();
						if (line != null) {
							if (line.contains("admob")) {
								adBlockBool = true;
							} else {
								continue;
							}
						}
						break;
					}
					// A hosts entry for the ad service lowers the limit, warns the user and
					// records ads as off.
					if (adBlockBool) {
						PreferencesActivity.litePdfPages = PreferencesActivity.litePdfPagesSmall;
						Alert.alert(activity,activity.getString(R.string.block_admob));
						adMob=false;
					}
				} catch (Exception e) {
				}
			} else {
				// Ads switched off by the user also means the smaller page limit.
				PreferencesActivity.litePdfPages = PreferencesActivity.litePdfPagesSmall;
			}
			// Stores the effective state, so a hosts match is saved as false even though the
			// preference stays true.
			PreferencesActivity.adMob = adMob;
		}

		String path = preferences.getString("workingDirectory", "");
		// Falls back when no directory has been stored yet, on first start, or when the stored one
		// no longer exists; each case gets its own message.
		if (path.length() == 0 || !(new File(path).exists())) {
			if (path.length() == 0) {
				Alert.alert(
						activity,
						activity.getString(R.string.first_start_working_dir)
								+ Environment.getExternalStorageDirectory()
								+ "/pdfBuilder/");
			} else if (!(new File(path).exists())) {
				Alert.alert(activity, activity.getString(R.string.reset_default_path)
						+ Environment.getExternalStorageDirectory()
						+ "/pdfBuilder/");
			}
			// The default is "pdfBuilder/" under external storage. It is written back to the
			// preferences so that later starts take the else branch.
			PreferencesActivity.path = Environment
					.getExternalStorageDirectory() + "/pdfBuilder/";
			preferences = PreferenceManager
					.getDefaultSharedPreferences(PreferencesActivity.appContext);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("workingDirectory", PreferencesActivity.path);
			editor.commit();
			// Sub-paths are appended directly to the base path, e.g. "/sdcard/pdfBuilder/" gives
			// "/sdcard/pdfBuilder/printer/".
			PreferencesActivity.buildPath = PreferencesActivity.path
					+ "printer/";
			PreferencesActivity.toolsPath = PreferencesActivity.path
					+ "tools/";
			PreferencesActivity.converterPath = PreferencesActivity.path
					+ "converter/";
		} else {
			// The stored path is used as it is, with no slash added before the sub-path names.
			PreferencesActivity.path = path;
			PreferencesActivity.buildPath = PreferencesActivity.path
					+ "printer/";
			PreferencesActivity.toolsPath = PreferencesActivity.path
					+ "tools/";
			PreferencesActivity.converterPath = PreferencesActivity.path
					+ "converter/";
		}

		// mkdirs also creates the missing parent working directory and leaves existing directories
		// untouched.
		new File(PreferencesActivity.buildPath).mkdirs();
		new File(PreferencesActivity.toolsPath).mkdirs();
		new File(PreferencesActivity.converterPath).mkdirs();

		// Filled only while empty, so repeated calls from StartActivity or StartFilterActivity
		// never add duplicates. Each entry pairs a localized name with the library's page
		// rectangle and a running number from 1 to 32.
		if (PageSize.pageSizeList.size() == 0) {
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a1),
					com.lowagie.text.PageSize.A1, 1));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a2),
					com.lowagie.text.PageSize.A2, 2));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a3),
					com.lowagie.text.PageSize.A3, 3));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a4),
					com.lowagie.text.PageSize.A4, 4));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a5),
					com.lowagie.text.PageSize.A5, 5));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a6),
					com.lowagie.text.PageSize.A6, 6));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a7),
					com.lowagie.text.PageSize.A7, 7));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a8),
					com.lowagie.text.PageSize.A8, 8));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a9),
					com.lowagie.text.PageSize.A9, 9));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_a10),
					com.lowagie.text.PageSize.A10, 10));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b1),
					com.lowagie.text.PageSize.B1, 11));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b2),
					com.lowagie.text.PageSize.B2, 12));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b3),
					com.lowagie.text.PageSize.B3, 13));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b4),
					com.lowagie.text.PageSize.B4, 14));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b5),
					com.lowagie.text.PageSize.B5, 15));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b6),
					com.lowagie.text.PageSize.B6, 16));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b7),
					com.lowagie.text.PageSize.B7, 17));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b8),
					com.lowagie.text.PageSize.B8, 18));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b9),
					com.lowagie.text.PageSize.B9, 19));
			PageSize.pageSizeList.add(new PageSize(activity.getString(R.string.page_b10),
					com.lowagie.text.PageSize.B10, 20));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_letter),
					com.lowagie.text.PageSize.LETTER, 21));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_half_letter),
					com.lowagie.text.PageSize.HALFLETTER, 22));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_legal),
					com.lowagie.text.PageSize.LEGAL, 23));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_ledger),
					com.lowagie.text.PageSize.LEDGER, 24));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_tabloid),
					com.lowagie.text.PageSize.TABLOID, 25));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_arch_a),
					com.lowagie.text.PageSize.ARCH_A, 26));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_arch_b),
					com.lowagie.text.PageSize.ARCH_B, 27));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_arch_c),
					com.lowagie.text.PageSize.ARCH_C, 28));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_arch_d),
					com.lowagie.text.PageSize.ARCH_D, 29));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_arch_e),
					com.lowagie.text.PageSize.ARCH_E, 30));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_postcard),
					com.lowagie.text.PageSize.POSTCARD, 31));
			PageSize.pageSizeList.add(new PageSize(
					activity.getString(R.string.page_small_paperback),
					com.lowagie.text.PageSize.SMALL_PAPERBACK, 32));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The set-up comes first: StartFragment, created by the layout, uses the working directory.
		setUp(this);
		setContentView(R.layout.activity_item_list);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The detail container exists only in the tablet layout, so its presence selects two-pane
		// mode.
		if (findViewById(R.id.item_detail_container) != null) {
			// If the detail container view is present, the activity
			// is in two-pane mode.
			mTwoPane = true;
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((StartFragment) getSupportFragmentManager().findFragmentById(
					R.id.item_list))
					.setActivateOnItemClick(true);
			Bundle arguments = new Bundle();
			// The start page defaults to "1". Any value other than "1", "2" or "3" leaves the
			// detail pane empty.
			String startpage = preferences.getString("startpage", "1");
			if (startpage.equals("1")) {
				// The printer profile page is given item_id "0", while the tools and converter
				// pages get "1". This differs from the ids onItemSelected passes.
				arguments.putString("item_id", "0");
				ProfileOverviewFragment fragment = new ProfileOverviewFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
			} else if (startpage.equals("2")) {
				arguments.putString("item_id", "1");
				PDFToolsOverviewFragment fragment = new PDFToolsOverviewFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
			} else if (startpage.equals("3")) {
				arguments.putString("item_id", "1");
				ConverterOverviewFragment fragment = new ConverterOverviewFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
			}
			// Created last, after the initial detail fragment has been set up.
			help = new Help(this);
		}
	}

	/**
	 * Callback method from {@link StartFragment.Callbacks} indicating that the
	 * item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			// Ids "1", "2" and "3" pick the printer profile, PDF tools and converter overviews.
			// Any other id does nothing.
			if (id.equals("1")) {
				arguments.putString("item_id", id);
				ProfileOverviewFragment fragment = new ProfileOverviewFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				boolean showProfileHelp = preferences.getBoolean(
						"printer_profile_show_help", true);
				// Each section's help shows only on its first opening, because the flag is then
				// saved as false.
				if (showProfileHelp) {
					help.showHelpProfile();
					preferences.edit()
							.putBoolean("printer_profile_show_help", false)
							.commit();
				}
			} else if (id.equals("2")) {
				arguments.putString("item_id", id);
				PDFToolsOverviewFragment fragment = new PDFToolsOverviewFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				boolean showToolHelp = preferences.getBoolean(
						"tools_overview_show_help", true);
				if (showToolHelp) {
					help.showHelpTools();
					preferences.edit()
							.putBoolean("tools_overview_show_help", false)
							.commit();
				}
			} else if (id.equals("3")) {
				arguments.putString("item_id", id);
				ConverterOverviewFragment fragment = new ConverterOverviewFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				boolean showConverterHelp = preferences.getBoolean(
						"converter_show_help", true);
				if (showConverterHelp) {
					help.showHelpConverter();
					preferences.edit()
							.putBoolean("converter_show_help", false).commit();
				}
			}

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			if (id.equals("1")) {
				// In one-pane mode no help is shown, and the selected id is passed on as the
				// "item_id" extra.
				Intent detailIntent = new Intent(this,
						ProfileOverviewActivity.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			} else if (id.equals("2")) {
				Intent detailIntent = new Intent(this,
						PDFToolsOverviewActivity.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			} else if (id.equals("3")) {
				Intent converterIntent = new Intent(this,
						ConverterOverviewActivity.class);
				converterIntent.putExtra("item_id", id);
				startActivity(converterIntent);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True marks the item as handled here. Unknown items are passed to the superclass and its
		// result is returned.
		boolean retValue = true;
		if (item.getItemId() == R.id.main_generalSettings) {
			Intent prefIntent = new Intent(getBaseContext(),
					PreferencesActivity.class);
			startActivity(prefIntent);
		} else if (item.getItemId() == R.id.main_open_working_directory) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setInverseBackgroundForced(true);
			final Activity activity = this;
			alertBuilder
					.setMessage(getString(R.string.working_directory_info))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A missing app that can view a directory raises
									// ActivityNotFoundException, which is shown as an alert rather
									// than crashing.
									try {
										Intent intent = new Intent();
										intent.setAction(android.content.Intent.ACTION_VIEW);
										intent.setData(Uri.fromFile(new File(
												PreferencesActivity.path)));
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Alert.alert(
												activity,
												getString(R.string.working_directory_no_program));
									}
								}
							});
			AlertDialog alert = alertBuilder.create();
			alert.show();
		} else if (item.getItemId() == R.id.main_changelog) {
			Intent changelogIntent = new Intent(getBaseContext(),
					ChangelogActivity.class);
			startActivity(changelogIntent);
		} else if (item.getItemId() == R.id.main_about) {
			Intent aboutIntent = new Intent(getBaseContext(),
					AboutActivity.class);
			startActivity(aboutIntent);
		} else {
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.start_menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temporary files live in ".tmp/" under the working directory and are removed whenever
		// this activity is destroyed.
		FileManagerActivity.DeleteFolderFile(new File(PreferencesActivity.path+".tmp/"));
	}
}
