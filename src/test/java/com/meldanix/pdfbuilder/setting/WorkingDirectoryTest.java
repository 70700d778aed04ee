/*
 * Follows the working directory from the first-start notice of the default folder, through
 * choosing another folder in the file manager and the folder tree made there. It then checks that
 * the choice survives a simulated restart and falls back to the default when the folder
 * disappears. It also covers a path that cannot become a folder, and the menu entry that opens the
 * folder in another app. PreferencesActivity's static path fields are shared state that
 * StartActivity fills from the stored preference, so each step builds a fresh activity to make it
 * reread them.
 */
package com.meldanix.pdfbuilder.setting;

import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialogMessage;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.filetype.MyFile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WorkingDirectoryTest {
	/**
	 * The default working directory is this storage root plus "/pdfBuilder/".
	 */
	private final File storage = Environment.getExternalStorageDirectory();

	@Test
	public void aChosenFolderIsMadeStoredAndUsedAfterARestart() throws Exception {
		ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
		// A first start shows a notice naming the default folder.
		assertEquals(first.get().getString(R.string.first_start_working_dir) + storage + "/pdfBuilder/",
				dialogMessage());
		clickMenu(first.get(), R.id.main_generalSettings);
		PreferencesActivity settings = follow(first.get());
		// Tapping the preference starts the folder chooser for a result, which is captured below.
		shadowOf(settings.findPreference("workingDirectory")).click();

		// the folder chooser: enter "mine", then "use this folder"
		File mine = new File(storage, "mine");
		mine.mkdirs();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		// The request asks the file manager for folders.
		assertTrue(request.intent.getBooleanExtra("DIR", false));
		FileManagerActivity chooser = Robolectric.buildActivity(FileManagerActivity.class, request.intent).setup()
				.get();
		GridView grid = (GridView) chooser.findViewById(R.id.fileManagerActivityGridView);
		// Tapping the "mine" row enters that folder, so "use this folder" returns it.
		for (int i = 0; i < grid.getCount(); i++)
			if (((MyFile) grid.getItemAtPosition(i)).getName().equals("mine"))
				grid.performItemClick(null, i, 0);
		clickMenu(chooser, R.id.filemanager_menu_use_folder);
		assertEquals(mine.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("DIRPATH"));
		// The chooser's result is handed back to settings as if the chooser had finished.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

		// The app works in a pdfBuilder folder inside the chosen one and makes the subfolders
		// checked below; the stored path and toolsPath both end with a slash.
		String path = mine + "/pdfBuilder/";
		for (String sub : new String[] { "printer/", "tools/", "converter/", ".tmp/pre/buildpage/" })
			assertTrue(sub, new File(path + sub).isDirectory());
		assertEquals(path, PreferenceManager.getDefaultSharedPreferences(settings).getString("workingDirectory", ""));
		assertEquals(path + "tools/", PreferencesActivity.toolsPath);

		// a restart: a new process starts with the default path, the old start screen is gone
		first.pause().stop().destroy();
		// Static fields start over in a new process, so the default path is set back by hand.
		PreferencesActivity.path = storage + "/pdfBuilder/";
		// The stored preference, not the static default, decides the paths: converterPath follows
		// the chosen folder.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(path + "converter/", PreferencesActivity.converterPath);
		assertTrue(new File(path + ".tmp/pre/buildpage/").isDirectory());

		// the stored folder is gone: back to the default
		FileManagerActivity.DeleteFolderFile(mine);
		Robolectric.buildActivity(StartActivity.class).setup();
		// The expected notice is the reset text followed by the default folder.
		assertEquals(settings.getString(R.string.reset_default_path) + storage + "/pdfBuilder/", dialogMessage());
		assertEquals(storage + "/pdfBuilder/", PreferencesActivity.path);
	}

	@Test
	public void aFolderThatCannotBeMadeIsRefused() throws Exception {
		File file = new File(storage, "file");
		// The parent is made first so createNewFile has a folder to write into; the file then
		// blocks a folder of that name.
		file.getParentFile().mkdirs();
		file.createNewFile();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		shadowOf(settings.findPreference("workingDirectory")).click();
		// The intent the preference started is passed back with a result naming that file as the
		// folder.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("DIRPATH", file.getAbsolutePath()));
		assertEquals(settings.getString(R.string.pref_filemanager_dir_failure), dialogMessage());
		// The refused path is never stored.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(settings).getString("workingDirectory", ""));
	}

	@Test
	public void openWorkingDirectoryShowsTheFolderOrSaysNoAppCanOpenIt() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		clickMenu(start, R.id.main_open_working_directory);
		assertEquals(start.getString(R.string.working_directory_info), dialogMessage());
		// The info dialog must be confirmed before the folder is opened.
		pressOk();
		Intent view = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent carries a file Uri of the current working directory.
		assertEquals(Uri.fromFile(new File(PreferencesActivity.path)), view.getData());

		// With activity checking on, Robolectric throws ActivityNotFoundException when no activity
		// resolves the intent, and the app answers that with the no-program message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickMenu(start, R.id.main_open_working_directory);
		pressOk();
		assertEquals(start.getString(R.string.working_directory_no_program), dialogMessage());
	}
}
