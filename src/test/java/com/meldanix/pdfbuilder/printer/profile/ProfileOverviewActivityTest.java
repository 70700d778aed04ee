/*
 * Robolectric tests drive the profile overview as a user would: open it from the start screen, add
 * profiles through the create screen, edit or remove them through each card's popup menu, and tap
 * a card to start a build. All helpers share the one controller field that open sets, so every
 * test calls open before anything else. Results are checked twice, on cards built from the grid's
 * adapter and on the rows read back through a separate ProfilesDataSource. back() stands in for
 * the overview returning to the front after a child screen saves and finishes.
 */
package com.meldanix.pdfbuilder.printer.profile;

import static com.meldanix.pdfbuilder.TestSupport.labelOf;
import static com.meldanix.pdfbuilder.TestSupport.assertLabelled;
import static com.meldanix.pdfbuilder.TestSupport.startAndTap;
import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialog;
import static com.meldanix.pdfbuilder.TestSupport.dialogMessage;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFActivity;
import com.meldanix.pdfbuilder.printer.create.CreatePDFFragment;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileOverviewActivityTest {
	private static final int B5 = 14; // its place in StartActivity's page-size list
	/**
	 * Controller of the overview opened last; a later open replaces it, and every helper reads
	 * through it.
	 */
	private ActivityController<ProfileOverviewActivity> overview;

	/** Opens the overview from the start screen's first entry; ads as setUp leaves them on a host. */
	private ProfileOverviewActivity open(boolean ads) {
		StartActivity start = startAndTap(0);
		// The flag is static and is set before setup, so the overview it builds already sees it;
		// the tests expect ad_layout to show only when it is true.
		PreferencesActivity.adMob = ads;
		// The overview is built from the intent the start screen launched, and setup() takes it
		// through create, start and resume.
		overview = Robolectric.buildActivity(ProfileOverviewActivity.class,
				shadowOf(start).getNextStartedActivity()).setup();
		return overview.get();
	}

	/** Opens the create screen and types into it; sizeItem < 0 leaves the page size as it is. */
	private ProfileCreateActivity fill(String title, String h, String v, int sizeItem) throws Exception {
		clickMenu(overview.get(), R.id.pm_createProfil);
		ProfileCreateActivity create = follow(overview.get());
		((EditText) create.findViewById(R.id.profileCreateTitleEditText)).setText(title);
		((EditText) create.findViewById(R.id.profileCreateHorizontalEditText)).setText(h);
		((EditText) create.findViewById(R.id.profileCreateVerticalEditText)).setText(v);
		// Tests pass -1 for profiles whose page size is never checked, which leaves the default
		// that an untouched save stores as A4.
		if (sizeItem >= 0)
			pickPageSize(create.findViewById(R.id.profileCreatePageSizeTextView), sizeItem);
		return create;
	}

	private void create(String title, String h, String v, int sizeItem) throws Exception {
		// A successful save finishes the create screen; back() then brings the overview to the
		// front so the grid and the database both hold the new row.
		clickMenu(fill(title, h, v, sizeItem), R.id.tools_menu_save);
		back();
	}

	/** Up, then the save answer; the message of the alert on top. */
	private String saveThroughUp(Activity screen) {
		// Up raises the save question; pressOk accepts it, and if the input is refused a second
		// alert comes up whose message is returned.
		clickMenu(screen, android.R.id.home);
		pressOk();
		return dialogMessage();
	}

	private void pickPageSize(View label, int item) {
		((View) label.getParent()).performClick();
		// The item is a position in the list dialog that opens; the tests expect 14 to store B5
		// and 3 to store A4.
		shadowOf(dialog()).clickOnItem(item);
	}

	/** The overview comes back to the front when the screen on top closes. */
	private void back() {
		// Finishing a child screen does not bring the overview back here, so pause and resume play
		// that part; idling runs what the resume posted before the grid is read.
		overview.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	private List<Profile> rows() {
		// A fresh data source per call reads the stored rows apart from the activity; the tests
		// expect them in the order they were created.
		ProfilesDataSource pds = new ProfilesDataSource(overview.get());
		pds.open();
		List<Profile> rows = pds.getAllProfiles();
		pds.close();
		return rows;
	}

	private GridView grid() {
		return (GridView) overview.get().findViewById(R.id.printerFragmentProfilDetailGridView);
	}

	private View card(int position) {
		// No recycled view is passed, so each call builds a new card from the adapter's current
		// data; position must be below getCount().
		return grid().getAdapter().getView(position, null, grid());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the card's menu and chooses item 0 (edit) or 1 (remove). */
	private void menu(int position, int item) {
		// Popup menus are not drawn here, so the latest popup is taken from its shadow and its
		// listener is called directly with the chosen item.
		card(position).findViewById(R.id.printerFragmentProfilDetailGridViewImageViewMenu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
		// Idling lets a removal or a started screen finish before the next card is built.
		ShadowLooper.idleMainLooper();
	}

	private boolean helpShown() {
		ViewGroup decor = (ViewGroup) overview.get().getWindow().getDecorView();
		// Only the top child of the decor view is checked, which is where the showcase help is
		// expected to sit.
		return decor.getChildAt(decor.getChildCount() - 1) instanceof ShowcaseView;
	}

	@Test
	public void emptyDatabaseShowsTheNoProfileText() {
		ProfileOverviewActivity activity = open(false);
		// With no rows the placeholder text shows and the grid is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.printerFragmentProfilDetailNoProfile).getVisibility());
		assertEquals(View.GONE, grid().getVisibility());
	}

	@Test
	public void theListShowsACardPerProfileTheHelpOnceAndTheAdOnlyWithAds() throws Exception {
		ProfileOverviewActivity activity = open(false);
		// First open shows the help; the second open below must not, so it is shown once across
		// opens.
		assertTrue(helpShown());
		assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
		// Poster is 2 by 3 on B5; Plain keeps the default size.
		create("Poster", "2", "3", B5);
		assertEquals(View.GONE, activity.findViewById(R.id.printerFragmentProfilDetailNoProfile).getVisibility());
		create("Plain", "1", "1", -1);

		// Reopening builds a new overview controller over the same two stored rows.
		activity = open(true);
		assertFalse(helpShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.printerFragmentProfilDetailNoProfile).getVisibility());
		assertEquals(2, grid().getAdapter().getCount());
		View card = card(0);
		assertEquals("Poster", text(card, R.id.printerFragmentProfilDetailGridViewTextViewTitle));
		assertEquals("2 x 3", text(card, R.id.printerFragmentProfilDetailGridViewTextViewInfo));
		// The page size is shown with a leading space before its name.
		assertEquals(" " + activity.getString(R.string.page_b5), text(card, R.id.printerFragmentProfilDetailGridViewTextViewDinA));
		// Ratio reads yes and border no for Poster because both keep their create-screen defaults.
		assertEquals(activity.getString(R.string.yes), text(card, R.id.printerFragmentProfilDetailGridViewTextVieRatio));
		assertEquals(activity.getString(R.string.no), text(card, R.id.printerFragmentProfilDetailGridViewTextViewBorder));
		assertEquals("Plain", text(card(1), R.id.printerFragmentProfilDetailGridViewTextViewTitle));
		// Each card value view is paired with the string its label should carry.
		int[][] labels = { { R.id.printerFragmentProfilDetailGridViewTextViewVerticalOrientation, R.string.label_vertical_orientation },
				{ R.id.printerFragmentProfilDetailGridViewTextVieRatio, R.string.label_ratio },
				{ R.id.printerFragmentProfilDetailGridViewTextViewBorder, R.string.label_border },
				{ R.id.printerFragmentProfilDetailGridViewTextViewGreyScale, R.string.label_greyscale },
				{ R.id.printerFragmentProfilDetailGridViewTextViewSmallPageBuildPreview, R.string.label_small_page_build_preview },
				{ R.id.printerFragmentProfilDetailGridViewTextViewPagePreviewOpen, R.string.label_page_preview_open } };
		for (int[] label : labels)
			assertEquals(activity.getString(label[1]), labelOf(card.findViewById(label[0])));
	}

	@Test
	public void createStoresWhatIsEntered() throws Exception {
		open(false);
		ProfileCreateActivity create = fill("Poster", "2", "3", B5);
		assertLabelled(create, R.id.profileCreateTitleEditText, R.id.profileCreateHorizontalEditText,
				R.id.profileCreateVerticalEditText);
		// The page size text is the pagesize string, a space, then the chosen size's name.
		assertEquals(create.getString(R.string.pagesize) + " " + create.getString(R.string.page_b5),
				text(create.getWindow().getDecorView(), R.id.profileCreatePageSizeTextView));
		// Toggling flips every box from its default; the stored values below show the defaults
		// were ratio, orientation and both preview flags on, border and greyscale off.
		for (int id : new int[] { R.id.profileCreateRatioCheckBox, R.id.profileCreateBorderCheckBox,
				R.id.profileCreateGreyscaleCheckBox, R.id.profileCreateOrientationCheckBox,
				R.id.profileCreatePagePreviewOpenCheckBox, R.id.profileCreateSmallPageBuildPreviewCheckBox })
			((CheckBox) create.findViewById(id)).toggle();
		clickMenu(create, R.id.tools_menu_save);
		assertTrue(create.isFinishing());

		List<Profile> rows = rows();
		assertEquals(1, rows.size());
		Profile p = rows.get(0);
		assertEquals("Poster", p.getTitle());
		// Item 14 in the picker is expected to store a page size whose unique number is 15.
		assertEquals(15, p.getPageSize().getUniqueNumber());
		assertEquals(2, p.getHorizontalPages());
		assertEquals(3, p.getVerticalPages());
		assertEquals(Arrays.asList(false, true, true, false, false, false), Arrays.asList(p.isRatio(), p.isBorder(),
				p.isGreyScale(), p.isVerticalOrientation(), p.isPagePreviewOpen(), p.isSmallPageBuildPreview()));
	}

	@Test
	public void anUntouchedProfileSavedThroughUpIsAnUnnamedA4() throws Exception {
		open(false);
		clickMenu(overview.get(), R.id.pm_createProfil);
		ProfileCreateActivity create = follow(overview.get());
		clickMenu(create, android.R.id.home);
		// Up on an untouched screen asks whether to save, using profile_ask_save as the dialog
		// title.
		assertEquals(create.getString(R.string.profile_ask_save), String.valueOf(shadowOf(dialog()).getTitle()));
		pressOk();
		assertTrue(create.isFinishing());

		Profile p = rows().get(0);
		assertEquals(create.getString(R.string.unnamed), p.getTitle());
		assertEquals(create.getString(R.string.page_a4), p.getPageSize().getName());
		// A product of 1 with whole page counts means a single page, 1 by 1.
		assertEquals(1, p.getHorizontalPages() * p.getVerticalPages());
	}

	@Test
	public void aCountOfZeroOrNoNumberIsRefused() throws Exception {
		open(false);
		// A vertical count of 0 must be refused on save.
		ProfileCreateActivity create = fill("Bad", "2", "0", -1);
		clickMenu(create, R.id.tools_menu_save);
		assertEquals(create.getString(R.string.profile_side_per_page_problem), dialogMessage());
		((EditText) create.findViewById(R.id.profileCreateVerticalEditText)).setText("");
		pressOk();
		clickMenu(create, R.id.tools_menu_save);
		assertEquals(create.getString(R.string.profile_side_per_page_problem), dialogMessage());
		assertFalse(create.isFinishing());
		// Nothing reached the database after two refused saves.
		assertTrue(rows().isEmpty());
		// the save answer of Up refuses it too and leaves the screen open for a fix, also when editing
		pressOk();
		assertEquals(create.getString(R.string.profile_side_per_page_problem), saveThroughUp(create));
		assertFalse(create.isFinishing());
		pressOk();
		// One stored profile is needed so the edit screen can be opened from the first card's
		// menu.
		create("Good", "1", "1", -1);
		menu(0, 0);
		ProfileEditActivity edit = follow(overview.get());
		((EditText) edit.findViewById(R.id.profileEditVerticalEditText)).setText("");
		assertEquals(edit.getString(R.string.profile_side_per_page_problem), saveThroughUp(edit));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aProfileStoredWithBothPreviewFlagsShowsThemOnItsCard() throws Exception {
		// The profile is written straight to the database before the overview opens, so its card
		// must read the flags from the stored row.
		ProfilesDataSource pds = new ProfilesDataSource(RuntimeEnvironment.getApplication());
		pds.open();
		pds.createProfile(new Profile("Mine", PageSize.pageSizeList.get(3), true, true, 1, 1, false, false, 0, 0,
				true, true));
		pds.close();
		ProfileOverviewActivity activity = open(false);
		View card = card(0);
		assertEquals(activity.getString(R.string.yes),
				text(card, R.id.printerFragmentProfilDetailGridViewTextViewSmallPageBuildPreview));
		assertEquals(activity.getString(R.string.yes),
				text(card, R.id.printerFragmentProfilDetailGridViewTextViewPagePreviewOpen));
	}

	@Test
	public void editShowsTheProfileAndStoresTheChange() throws Exception {
		open(false);
		create("Poster", "2", "3", B5);
		// The id is kept to check that the edit updates this row and does not add one.
		long id = rows().get(0).getId();
		menu(0, 0);
		// Peeking leaves the intent in place so follow can still open the edit screen from it.
		assertEquals(id, shadowOf(overview.get()).peekNextStartedActivity().getLongExtra("profileID", -1));
		ProfileEditActivity edit = follow(overview.get());
		assertLabelled(edit, R.id.profileEditTitleTextEdit, R.id.profileEditHorizontalEditText,
				R.id.profileEditVerticalEditText);
		EditText title = (EditText) edit.findViewById(R.id.profileEditTitleTextEdit);
		EditText horizontal = (EditText) edit.findViewById(R.id.profileEditHorizontalEditText);
		assertEquals("Poster", title.getText().toString());
		assertEquals("2", horizontal.getText().toString());
		assertEquals("3", ((EditText) edit.findViewById(R.id.profileEditVerticalEditText)).getText().toString());
		assertEquals(edit.getString(R.string.pagesize) + " " + edit.getString(R.string.page_b5),
				text(edit.getWindow().getDecorView(), R.id.profileEditPageSizeTextView));
		CheckBox ratio = (CheckBox) edit.findViewById(R.id.profileEditRatioCheckBox);
		// Ratio is on because Poster kept the create-screen default.
		assertTrue(ratio.isChecked());

		title.setText("Flyer");
		horizontal.setText("4");
		ratio.setChecked(false);
		// Item 3 is expected to store A4, as checked below.
		pickPageSize(edit.findViewById(R.id.profileEditPageSizeTextView), 3);
		clickMenu(edit, R.id.tools_menu_save);
		assertTrue(edit.isFinishing());
		back();

		List<Profile> rows = rows();
		assertEquals(1, rows.size());
		Profile p = rows.get(0);
		assertEquals(id, p.getId());
		assertEquals("Flyer", p.getTitle());
		assertEquals(4, p.getHorizontalPages());
		// The vertical count was left alone and stays 3.
		assertEquals(3, p.getVerticalPages());
		assertEquals(edit.getString(R.string.page_a4), p.getPageSize().getName());
		assertFalse(p.isRatio());
		assertEquals("Flyer", text(card(0), R.id.printerFragmentProfilDetailGridViewTextViewTitle));
	}

	@Test
	public void removingTwoOfFiveLeavesTheOtherThreeEachWithItsOwnMenu() throws Exception {
		ProfileOverviewActivity activity = open(false);
		// Five 1 by 1 profiles, P1 to P5, at positions 0 to 4.
		for (int i = 1; i <= 5; i++)
			create("P" + i, "1", "1", -1);
		// Removing position 1 drops P2, leaving P1, P3, P4, P5, so position 2 in the next call is
		// P4.
		menu(1, 1);
		menu(2, 1);

		List<Profile> rows = rows();
		List<String> left = new ArrayList<String>();
		for (Profile p : rows)
			left.add(p.getTitle());
		assertEquals(Arrays.asList("P1", "P3", "P5"), left);
		assertEquals(3, grid().getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(left.get(i), text(card(i), R.id.printerFragmentProfilDetailGridViewTextViewTitle));
			menu(i, 0);
			// Each call takes the intent off the queue, so the next loop pass sees only the one
			// its own card's menu started.
			assertEquals(rows.get(i).getId(), shadowOf(activity).getNextStartedActivity().getLongExtra("profileID", -1));
		}

		// Removing position 0 three times empties the list and brings the placeholder back.
		for (int i = 0; i < 3; i++)
			menu(0, 1);
		assertTrue(rows().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.printerFragmentProfilDetailNoProfile).getVisibility());
		assertEquals(View.GONE, grid().getVisibility());
	}

	@Test
	public void tappingACardStartsTheBuildWithItsProfile() throws Exception {
		open(false);
		create("Plain", "1", "1", -1);
		create("Poster", "2", "3", B5);
		// Card 1 is Poster, the second profile created; only its content area is tapped, not its
		// menu icon.
		card(1).findViewById(R.id.printerFragmentProfilDetailGridViewLinearLayoutContent).performClick();
		CreatePDFActivity build = follow(overview.get());

		// The build screen holds the chosen profile in the fragment placed in its detail
		// container.
		Profile p = ((CreatePDFFragment) build.getSupportFragmentManager().findFragmentById(R.id.item_detail_container))
				.getProfile();
		assertEquals(rows().get(1).getId(), p.getId());
		assertEquals(build.getString(R.string.page_b5), p.getPageSize().getName());
		// The counts joined the way the card shows them must give Poster's 2 by 3.
		assertEquals("2 x 3", p.getHorizontalPages() + " x " + p.getVerticalPages());
	}
}
