/*
 * Shows the settings screen and holds app-wide static configuration, such as the storage paths,
 * feature flags, a tablet check and a log appender. onCreate loads the preference XML, drops the
 * ad category when lite is false, and makes the working-directory entry open FileManagerActivity
 * in single-directory mode. onActivityResult takes the chosen folder and creates a pdfBuilder
 * directory inside it. It then saves that path under "workingDirectory", resets the static paths
 * from it and creates the working subfolders. appendLog writes under whatever the current path is.
 */
package com.meldanix.pdfbuilder.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.lite.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PreferencesActivity extends SherlockPreferenceActivity
{
	public static Context appContext;
	/**
	 * The default root is on external storage; the three derived paths below are built from it
	 * once at class load and rebuilt in onActivityResult when the root changes.
	 */
	public static String path = Environment.getExternalStorageDirectory()+"/pdfBuilder/";
	public static String buildPath = path+"printer/";
	public static String toolsPath = path+"tools/";
	public static String converterPath = path+"converter/";
	
	public static boolean lite = true;
	public static boolean encrypt = false;
	public static boolean amazon = false;
	public static int litePdfPages = 0;
	public static int litePdfPagesSmall = 4;
	public static int litePdfPagesBig = 12;
	public static boolean adMob = false;
	
	public static boolean isTabletDevice(Context activityContext)
	{
		// Only the extra-large screen bucket counts, so a large but not extra-large screen returns
		// false.
		boolean device_large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		
		if (device_large)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			// The cast requires an Activity; passing any other Context throws ClassCastException.
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// DENSITY_DEFAULT and DENSITY_MEDIUM are both 160 dpi, so this accepts medium, high
			// and extra-high densities; any other density, such as tvdpi, returns false.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || 
				metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
				metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
				metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) 
			{
				return true;
				
			} 
			else 
			{
				return false;
			}
		} 
		else 
		{
			return false;
		}
	}
	
	/**
	 * Self-reference so the anonymous preference listener can start the chooser and receive its
	 * result.
	 */
	private PreferencesActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.activity = this;
		
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.addPreferencesFromResource(R.xml.prefs);
		
		//ad for lite
		if(!PreferencesActivity.lite)
		{
			// Depends on the keys "prefScreen" and "category_adMob" in prefs.xml; if either is
			// missing, findPreference returns null and this line throws.
			PreferenceScreen prefScreen = (PreferenceScreen)findPreference("prefScreen");
			PreferenceCategory adMobCategory = (PreferenceCategory)findPreference("category_adMob");
			prefScreen.removePreference(adMobCategory);
		}
		
		//dirPath
		Preference dirPicker = findPreference("workingDirectory");
		// The summary shows the current root, which ends with "/pdfBuilder/".
		dirPicker.setSummary(this.getString(R.string.pref_general_working_directory_summery)+" "+PreferencesActivity.path);
		dirPicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// The extras ask the file manager to return one directory, with no filter on file
				// extension.
				String[] ext = {"*"};
		        
				Intent startChooserActivity = new Intent(activity, FileManagerActivity.class);
				startChooserActivity.putExtra("ONEFILE",true);	 
				startChooserActivity.putExtra("EXT", ext);
				startChooserActivity.putExtra("DIR", true);

				// The requestCode field is set by its initializer before onCreate runs, even
				// though it is declared below, so the value 1 is what onActivityResult matches.
				activity.startActivityForResult(startChooserActivity, requestCode);
				
				return true;
			}
		});
	}
	
	private int requestCode = 1;
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and other request codes are ignored; an OK result is expected to carry
		// a "DIRPATH" extra.
		if(resultCode == RESULT_OK && requestCode == this.requestCode)
		{
			Bundle bundle = data.getExtras();

			String dirPath = bundle.getString("DIRPATH");
			
			// mkdirs also returns false when the folder already exists, so success is judged by
			// the exists() check instead.
			new File(dirPath+"/pdfBuilder/").mkdirs();
			
			if(new File(dirPath+"/pdfBuilder/").exists())
			{
				Preference dirPicker = findPreference("workingDirectory");
				dirPicker.setSummary(this.getString(R.string.pref_general_working_directory_summery)+" "+dirPath+"/pdfBuilder/");
				
				// For example, a chosen folder "/sdcard/docs" becomes the root
				// "/sdcard/docs/pdfBuilder/", and buildPath becomes ".../pdfBuilder/printer/".
				PreferencesActivity.path = dirPath+"/pdfBuilder/";
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("workingDirectory", dirPath+"/pdfBuilder/");
				// commit writes synchronously, so the new root is stored before the static paths
				// are rebuilt.
				editor.commit();
				
				PreferencesActivity.buildPath = PreferencesActivity.path+"printer/";
				PreferencesActivity.toolsPath = PreferencesActivity.path+"tools/";
				PreferencesActivity.converterPath = PreferencesActivity.path+"converter/";
				
				// Creates the hidden temp tree under the new root; mkdirs also creates any missing
				// parents.
				new File(PreferencesActivity.path+".tmp/").mkdirs();
				new File(PreferencesActivity.path+".tmp/page/").mkdirs();
				new File(PreferencesActivity.path+".tmp/pre/").mkdirs();
				new File(PreferencesActivity.path+".tmp/pre/buildpage/").mkdirs();
				new File(PreferencesActivity.path+".tmp/tool/").mkdirs();
				
				new File(PreferencesActivity.buildPath).mkdirs();
				new File(PreferencesActivity.toolsPath).mkdirs();
				new File(PreferencesActivity.converterPath).mkdirs();
			}
			else
				Alert.alert(this, this.getString(R.string.pref_filemanager_dir_failure));
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        switch(item.getItemId())
        {
                case android.R.id.home:
                        // The action bar's up arrow behaves the same as the back button.
                        super.onBackPressed();
                        return true;
                default:
                        return super.onOptionsItemSelected(item);
        }
	}
	
	/**
	 * Appends one line to log/log.file under the current root, creating the folder and file first
	 * if needed. A new writer is opened and closed on each call, and IOExceptions are printed, not
	 * thrown.
	 */
	public static void appendLog(String text)
	{
		File logFile = new File(PreferencesActivity.path+"/log/log.file");
		if	(!logFile.exists())
		{
			try
			{
				new File(PreferencesActivity.path+"/log/").mkdirs();
				logFile.createNewFile();
			}
			catch (IOException e) {e.printStackTrace();}
		}
		try
		{
			// The true argument opens the file for appending, so earlier log lines are kept.
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
			buf.append(text);
			buf.newLine();
			buf.close();
		}
		catch (IOException e) {e.printStackTrace();}
	}
}
