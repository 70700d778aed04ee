/*
 * Tests the file picker FileManagerActivity as other screens launch it. ONEFILE chooses between
 * single and multiple pick, and EXT lists the extensions shown, with "*" for all. Each test builds
 * the picker on external storage, enters a docs folder by clicking its grid position, and reads
 * the listing as MyFile items straight from the adapter. Picks come back as RESULT_OK with a PATH
 * string list of absolute paths, the shape TestSupport.choose fakes for the other tests.
 */
package com.meldanix.pdfbuilder.filemanager;

import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialogMessage;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.filetype.MyFile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
	private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

	@Test
	public void oneFileModeListsOnlyPdfsAndReturnsThePickedPath() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "docs");
		folder.mkdirs();
		File pdf = new File(folder, "a.pdf");
		pdf.createNewFile();
		new File(folder, "b.txt").createNewFile();

		// With only pdf in EXT, b.txt is filtered out of the listing.
		Intent intent = new Intent().putExtra("ONEFILE", true).putExtra("EXT", new String[] { "pdf" });
		ActivityController<FileManagerActivity> controller = Robolectric
				.buildActivity(FileManagerActivity.class, intent).setup();
		FileManagerActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.fileManagerActivityGridView);

		// positionOf finds docs by path, so no order of the storage root's entries is assumed; no
		// view is passed, only the position picks the item.
		grid.performItemClick(null, positionOf(grid, folder), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("a.pdf", ((MyFile) grid.getItemAtPosition(0)).getName());

		// In one-file mode tapping a file finishes the picker at once with that file's path.
		grid.performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		ArrayList<String> paths = org.robolectric.Shadows.shadowOf(activity).getResultIntent()
				.getStringArrayListExtra("PATH");
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
		assertEquals(pdf.getAbsolutePath(), paths.get(0));
	}

	@Test
	public void foldersComeFirstAndBackUpAndGoMoveThroughTheFolders() throws Exception {
		File sub = new File(docs, "sub");
		// The dotted folder .hid never appears in the listings below.
		new File(docs, ".hid").mkdirs();
		sub.mkdirs();
		new File(docs, "b.txt").createNewFile();
		new File(docs, "a.pdf").createNewFile();
		FileManagerActivity activity = open(true, "*");
		GridView grid = (GridView) activity.findViewById(R.id.fileManagerActivityGridView);

		tap(grid, positionOf(grid, docs));
		// Folders come before files, then names in order: sub, a.pdf, b.txt.
		assertEquals("[sub, a.pdf, b.txt]", names(grid));
		// Position 0 is sub, which is empty; back and home each return to docs.
		tap(grid, 0);
		assertEquals("[]", names(grid));
		activity.onBackPressed();
		assertEquals("[sub, a.pdf, b.txt]", names(grid));
		tap(grid, 0);
		clickMenu(activity, android.R.id.home);
		assertEquals("[sub, a.pdf, b.txt]", names(grid));

		// "Go" lists the current folder (102), its parent (103), ...: 104 is storage above sub
		tap(grid, 0);
		// From sub, Go entry 104 is two levels up, the storage root, so docs is found again and
		// sub entered.
		clickMenu(activity, 104);
		tap(grid, positionOf(grid, docs));
		tap(grid, 0);

		// the current folder is gone
		sub.delete();
		// Once sub is deleted, listing the current folder fails and cant_open_dir is shown.
		clickMenu(activity, 102);
		assertEquals(activity.getString(R.string.cant_open_dir), dialogMessage());
	}

	@Test
	public void whenTheStorageCannotBeListedHomeAndBackCloseThePicker() throws Exception {
		// The storage directory points at a folder that does not exist, so the very first listing
		// fails.
		ShadowEnvironment.setExternalStorageDirectory(new File(docs, "unmounted").toPath());
		FileManagerActivity activity = open(true, "*");
		assertEquals(activity.getString(R.string.cant_open_dir), dialogMessage());
		// With no listed folder to leave, home and back end in the picker finishing.
		clickMenu(activity, android.R.id.home);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void severalFilesAreTickedAndReturnedWithTheSelectButton() throws Exception {
		docs.mkdirs();
		for (String name : new String[] { "a.pdf", "b.pdf", "c.pdf" })
			new File(docs, name).createNewFile();
		// Multiple pick, pdf only: a tap ticks a file instead of returning it.
		FileManagerActivity activity = open(false, "pdf");
		GridView grid = (GridView) activity.findViewById(R.id.fileManagerActivityGridView);
		Button select = (Button) activity.findViewById(R.id.fileManagerActivityButtonSelect);
		tap(grid, positionOf(grid, docs));
		// Select stays disabled while no file is ticked.
		assertFalse(select.isEnabled());

		CheckBox multiSelect = (CheckBox) activity.findViewById(R.id.fileManagerActivityCheckBoxMultiSelect);
		// a tick dropped by un-ticking multi-select does not come back with it
		multiSelect.setChecked(true);
		tap(grid, 0);
		multiSelect.setChecked(false);
		multiSelect.setChecked(true);
		// Taps on 0, 1 and 2 tick a, b and c; the second tap on 1 unticks b, and the picker stays
		// open.
		for (int position : new int[] { 0, 1, 2, 1 })
			tap(grid, position);
		assertFalse(activity.isFinishing());
		select.performClick();
		// Only a and c come back, as File paths under docs.
		assertEquals(Arrays.asList(docs + "/a.pdf", docs + "/c.pdf"),
				shadowOf(activity).getResultIntent().getStringArrayListExtra("PATH"));
	}

	@Test
	public void theMenuOpensSettingsWorkingDirectoryChangelogAndAbout() throws Exception {
		FileManagerActivity activity = open(true, "*");
		// getNextStartedActivity consumes the settings intent, so follow below sees the changelog
		// instead.
		clickMenu(activity, R.id.filemanager_menu_generalSettings);
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// This entry only explains the working directory in a dialog and starts nothing.
		clickMenu(activity, R.id.filemanager_menu_open_working_directory);
		assertEquals(activity.getString(R.string.working_directory_info), dialogMessage());

		clickMenu(activity, R.id.filemanager_menu_changelog);
		assertTrue(page(follow(activity)).contains("Version 1.0"));
		clickMenu(activity, R.id.filemanager_menu_about);
		Activity about = follow(activity);
		assertTrue(about instanceof AboutActivity);
		assertTrue(page(about).contains(activity.getString(R.string.app_name)));
		assertTrue(page(about).contains("Version 1.0"));
	}

	private static FileManagerActivity open(boolean oneFile, String ext) {
		return Robolectric.buildActivity(FileManagerActivity.class,
				new Intent().putExtra("ONEFILE", oneFile).putExtra("EXT", new String[] { ext })).setup().get();
	}

	/** The grid's own adapter wrapper builds no views outside a layout pass, so only the click. */
	private static void tap(GridView grid, int position) {
		grid.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The page text is the data last loaded into the activity's WebView.
	 */
	private static String page(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData().data;
	}

	private static String names(GridView grid) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((MyFile) grid.getItemAtPosition(i)).getName());
		return names.toString();
	}

	/**
	 * Matches by absolute path and throws when the file is not listed, so a missing entry fails
	 * with its name.
	 */
	private static int positionOf(GridView grid, File file) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((MyFile) grid.getItemAtPosition(i)).getAbsolutePath().equals(file.getAbsolutePath())) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + file);
	}
}
