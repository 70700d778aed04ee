/*
 * Drives the settings screen as a user would, then checks that each changed preference alters a
 * later screen. The screens checked are the start layout, help overlays, the folder chooser, the
 * PDF build screen's picker, camera intent and page list, and the lite page limit. Settings are
 * reached through TestSupport helpers and changed with the private click and choose helpers. The
 * affected activity is built only afterwards, so every preference must be changed before the
 * screen that reads it is set up.
 */
package com.meldanix.pdfbuilder.setting;

import static com.meldanix.pdfbuilder.TestSupport.clickItem;
import static com.meldanix.pdfbuilder.TestSupport.startAndTap;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.settingsFromTheStartMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.meldanix.pdfbuilder.converter.ConverterOverviewFragment;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.filetype.MyFile;
import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFActivity;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewActivity;
import com.meldanix.pdfbuilder.start.StartActivity;
import com.mobeta.android.dslv.DragSortController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	@Test
	@Config(qualifiers = "large")
	public void startpageHiddenFoldersAndStartHelpChangeWhatTheirScreensDo() throws Exception {
		PreferencesActivity settings = settingsFromTheStartMenu();
		// Stores "3" (position 2 plus one); on a large screen the start activity then shows the
		// converter section beside its list.
		choose(settings, "startpage", 2);
		click(settings, "filemanager_show_hidden_folder");
		// Flips the help toggle; the loop below expects no start-help overlay afterwards.
		click(settings, "general_show_help");

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(start.getSupportFragmentManager()
				.findFragmentById(R.id.item_detail_container) instanceof ConverterOverviewFragment);
		// Overlays are added to the decor view, so each direct child is checked for a ShowcaseView
		// whose first child shows the start-help title.
		ViewGroup decor = (ViewGroup) start.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			assertFalse(decor.getChildAt(i) instanceof ShowcaseView
					&& ((TextView) ((ShowcaseView) decor.getChildAt(i)).getChildAt(0)).getText()
							.equals(start.getString(R.string.help_start_title)));

		// A dot folder at the top of storage; the chooser opened there is expected to list it
		// first, which the toggled hidden-folder setting allows.
		new File(Environment.getExternalStorageDirectory(), ".hidden").mkdirs();
		FileManagerActivity chooser = Robolectric.buildActivity(FileManagerActivity.class,
				new Intent().putExtra("ONEFILE", true).putExtra("EXT", new String[] { "*" })).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.fileManagerActivityGridView);
		assertEquals(".hidden", ((MyFile) grid.getItemAtPosition(0)).getName());
	}

	@Test
	public void imageWarningCameraMethodAndFlingRemoveChangeTheBuildScreen() throws Exception {
		PreferencesActivity settings = settingsFromTheStartMenu();
		click(settings, "pdf_image_warning");
		choose(settings, "cameraMethod", 2);
		click(settings, "printer_fling_remove");

		ProfilesDataSource profiles = new ProfilesDataSource(settings);
		profiles.open();
		// The overview needs a stored profile before the build screen can be opened from it.
		profiles.createProfile(new Profile("A4", PageSize.pageSizeList.get(3), true, true, 1, 1, false, false, 0, 0,
				false, true));
		profiles.close();
		ProfileOverviewActivity overview = follow(startAndTap(0));
		GridView grid = (GridView) overview.findViewById(R.id.printerFragmentProfilDetailGridView);
		// A fresh row view for position 0 is enough: clicking its content layout opens the build
		// screen for that profile.
		grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.printerFragmentProfilDetailGridViewLinearLayoutContent).performClick();
		CreatePDFActivity build = follow(overview);

		// no image_big warning first: the picker starts at once
		assertEquals(Intent.ACTION_GET_CONTENT, insert(build, 1).getAction());
		// The second insert entry starts the camera; with the chosen camera method the intent has
		// no EXTRA_OUTPUT, so the camera app is given no file to write to.
		Intent camera = insert(build, 2);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertFalse(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		View pages = build.findViewById(R.id.pagePreviewListView);
		// The page list's touch listener is the drag-sort controller, and removing is enabled by
		// the fling-remove toggle.
		assertTrue(((DragSortController) shadowOf(pages).getOnTouchListener()).isRemoveEnabled());
	}

	@Test
	public void turningAdsOffGivesTheSmallPageLimitAtTheNextStart() throws Exception {
		PreferencesActivity settings = settingsFromTheStartMenu();
		// The ad category is listed in the lite build before the toggle.
		assertTrue(settings.findPreference("category_adMob") != null);
		click(settings, "menu_lite_setting_admob");
		// A new start screen reads the stored toggle into the static fields checked below.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(PreferencesActivity.litePdfPagesSmall, PreferencesActivity.litePdfPages);
		assertFalse(PreferencesActivity.adMob);
	}

	private static void click(PreferencesActivity settings, String key) {
		// Runs the preference's click handling as a tap on its row would; for the keys used here
		// that flips a stored toggle.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	/** Opens the list preference's dialog and taps the entry at position. */
	private static void choose(PreferencesActivity settings, String key, int position) {
		ListPreference preference = (ListPreference) settings.findPreference(key);
		// Opens the list dialog; clickItem then taps the entry like a user.
		preference.performClick(settings.getPreferenceScreen());
		ListView choices = ((AlertDialog) preference.getDialog()).getListView();
		clickItem(choices, position);
		// the tap posts the dismiss to the dialog's window, which is not attached here
		preference.getDialog().dismiss();
		// Runs the posted work so the chosen value is stored before it is read back.
		ShadowLooper.idleMainLooper();
		// Entry values are expected to be one-based: position 0 stores "1", position 2 stores "3".
		assertEquals(String.valueOf(position + 1), preference.getValue());
	}

	/** The build screen's add button, then the insert entry itemId; returns the started intent. */
	private static Intent insert(CreatePDFActivity build, int itemId) {
		build.findViewById(R.id.pagePreviewAddImageButton).performClick();
		// The add button shows a popup; Robolectric keeps the latest one, and its listener is
		// called directly with the item of that id.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity consumes the intent, so each call returns the activity started by
		// its own insert.
		return shadowOf(build).getNextStartedActivity();
	}
}
