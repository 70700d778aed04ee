/*
 * Drives the PDF build screen end to end. Each test makes a profile of h by v source pages per
 * output page through the profile screens and opens CreatePDFActivity from its card. Pages are
 * then added through the add button's popup and the per-row menus: gallery images, camera shots,
 * text paragraphs, empty pages, and whole or single pages of PDF, CBZ and XPS files, rendered
 * through RendererHost. The fragment keeps a page list and a list of PageBuild output pages
 * grouping it, and tests compare both. Background tasks run on real threads, so settle waits for
 * their progress dialogs and fails on any exception they threw.
 */
package com.meldanix.pdfbuilder.printer.create;

import static com.meldanix.pdfbuilder.TestSupport.assertLabelled;
import static com.meldanix.pdfbuilder.TestSupport.choose;
import static com.meldanix.pdfbuilder.TestSupport.startAndTap;
import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialog;
import static com.meldanix.pdfbuilder.TestSupport.dialogMessage;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.makePdf;
import static com.meldanix.pdfbuilder.TestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.meldanix.pdfbuilder.RendererHost;
import com.meldanix.pdfbuilder.TestSupport;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filetype.Page;
import com.meldanix.pdfbuilder.filetype.PageBuild;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.profile.ProfileCreateActivity;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewActivity;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartActivity;
import com.meldanix.pdfbuilder.view.ShowImageActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePDFTest {
	/**
	 * Input images and documents are written here.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "in");
	private CreatePDFActivity build;
	private CreatePDFFragment fragment;
	/**
	 * Exceptions that escaped background threads during the current test; settle requires it to
	 * stay empty.
	 */
	private final List<Throwable> crashes = new ArrayList<Throwable>();
	/**
	 * The default handler in force before the test, put back afterwards.
	 */
	private Thread.UncaughtExceptionHandler host;

	/** A task that dies in the background would end the app on a device: such deaths are kept. */
	@Before
	public void watchTheBackgroundTasks() {
		host = Thread.getDefaultUncaughtExceptionHandler();
		// An exception that ends a background thread is recorded instead of passing unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void restore() {
		// Restoring keeps later test classes on the original handler.
		Thread.setDefaultUncaughtExceptionHandler(host);
	}

	/** Sets a preference as the user would on the settings screen. */
	private static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Only Boolean and String values are handled; any other type fails the String cast. commit
		// writes at once, before the screen reads the value.
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
	}

	/**
	 * From the start screen: a profile of h x v pages made on the profile screens (the boxes given
	 * toggled), then the build screen by tapping its card.
	 */
	private void open(String h, String v, int... toggled) throws Exception {
		// Entry 0 is the printer, which starts the profile overview.
		StartActivity start = startAndTap(0);
		ActivityController<ProfileOverviewActivity> overview = Robolectric.buildActivity(
				ProfileOverviewActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		clickMenu(overview.get(), R.id.pm_createProfil);
		ProfileCreateActivity create = follow(overview.get());
		((EditText) create.findViewById(R.id.profileCreateTitleEditText)).setText("Build");
		((EditText) create.findViewById(R.id.profileCreateHorizontalEditText)).setText(h);
		((EditText) create.findViewById(R.id.profileCreateVerticalEditText)).setText(v);
		// toggle flips each box from its default, so a box checked by default ends unchecked.
		for (int id : toggled)
			((CheckBox) create.findViewById(id)).toggle();
		clickMenu(create, R.id.tools_menu_save);
		// Pausing and resuming the overview makes it show the saved profile, which is then taken
		// as grid position 0.
		overview.pause().resume();
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) overview.get().findViewById(R.id.printerFragmentProfilDetailGridView);
		// Tapping the first card's content opens the build screen.
		grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.printerFragmentProfilDetailGridViewLinearLayoutContent).performClick();
		build = follow(overview.get());
		// Each call consumes one recorded request, so after this loop later reads see only what
		// the test starts itself.
		while (shadowOf(build).getNextStartedActivityForResult() != null)
			; // the host's record of what started before
		// The build fragment sits in item_detail_container.
		fragment = (CreatePDFFragment) build.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
	}

	/** Chooses the item with this id in the popup menu shown last. */
	private void pick(int id) throws Exception {
		// Robolectric keeps the latest popup; calling its listener with the found item acts as a
		// tap, and settling follows because an item can start a task.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		settle();
	}

	/** The add button's menu, then its item. */
	private void add(int id) throws Exception {
		// Add menu ids as the tests use them: 0 PDF, 1 gallery, 2 camera, 3 paragraph, 4 empty
		// page, 5 XPS, 6 CBZ.
		fragment.getView().findViewById(R.id.pagePreviewAddImageButton).performClick();
		pick(id);
	}

	/** Taps a view of page row i, then the popup's items with these ids. */
	private void rowMenu(int i, int button, int... ids) throws Exception {
		// In the row menu, 0 rotates, 1 bookmarks and 2 inserts; after insert, 0 is before and 1
		// is after, then an add-menu kind.
		row(i).findViewById(button).performClick();
		for (int id : ids)
			pick(id);
	}

	/** Waits for the page and preview tasks started last. */
	private void settle() throws Exception {
		// Each loader is a progress dialog; one never made is null and counts as done.
		TestSupport.waitFor(() -> !showing(fragment.generatePagePreviewImagesLoader)
				&& !showing(fragment.generatePageBuildPreviewImagesLoader)
				&& !showing(fragment.generatePageBuildFullImageLoader));
		assertEquals("[]", crashes.toString());
	}

	private static boolean showing(Dialog d) {
		return d != null && d.isShowing();
	}

	private View row(int i) {
		DragSortListView list = fragment.getPagePreviewListView();
		// A new row is built from the input adapter on every call, so it reflects the page's state
		// at that moment.
		return list.getInputAdapter().getView(i, null, list);
	}

	private View cell(int i) {
		GridView grid = (GridView) fragment.getView().findViewById(R.id.pageBuildPreviewGridView);
		// The grid's adapter is the sticky-headers wrapper, so cells are taken from the adapter it
		// wraps, indexed by output page.
		return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getView(i, null, grid);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private List<Page> pages() {
		return fragment.getPageList();
	}

	/** The page kinds of each output page. */
	private String builds() {
		// Gives text such as [[image, image], [empty]], one inner list per output page.
		List<List<Page.PageKind>> builds = new ArrayList<List<Page.PageKind>>();
		for (PageBuild b : fragment.getPageBuildList()) {
			List<Page.PageKind> kinds = new ArrayList<Page.PageKind>();
			for (Page p : b.getPages())
				kinds.add(p.getPageKind());
			builds.add(kinds);
		}
		return builds.toString();
	}

	/**
	 * A solid-colour PNG of the given size, replacing any file of that name in the input folder.
	 */
	private File png(String name, int width, int height, int color) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The gallery entry of the add menu, the size warning, then the gallery's answer. */
	private void addImage(File image) throws Exception {
		// The gallery entry first warns about big images; OK then starts the gallery request.
		add(1);
		pressOk();
		galleryAnswers(image);
	}

	private void galleryAnswers(File image) throws Exception {
		IntentForResult request = shadowOf(build).getNextStartedActivityForResult();
		// The content Uri is built from the file name, and the shadow resolver serves the file's
		// bytes for it, so the app reads the image as from the media store.
		Uri uri = Uri.parse("content://media/external/images/media/" + image.getName());
		shadowOf(build.getContentResolver()).registerInputStream(uri, new FileInputStream(image));
		shadowOf(build).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		settle();
	}

	/** A zip (CBZ, XPS) of these entries: name, then a File or a String. */
	private File zip(String name, Object... entries) throws Exception {
		File file = new File(dir, name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// Entries alternate name and content; an odd count runs past the array end. Strings are
		// written as UTF-8.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			out.write(entries[i + 1] instanceof File ? Files.readAllBytes(((File) entries[i + 1]).toPath())
					: ((String) entries[i + 1]).getBytes("UTF-8"));
		}
		out.close();
		return file;
	}

	/** The add menu's document kind (0 PDF, 5 XPS, 6 CBZ), then whole (0) or one page (1), then the chooser. */
	private void importDocument(int kind, int whole, File... files) throws Exception {
		// Two picks choose the kind and whole or one page, then choose answers the file picker.
		add(kind);
		pick(whole);
		choose(build, files);
	}

	/** The dialog on top; the progress dialogs of the tasks done are closed. */
	private AlertDialog top() {
		// Unlike dialog(), which can return one already closed, this keeps the last shown dialog
		// still showing, so dismissed progress dialogs are skipped.
		ShadowLooper.idleMainLooper();
		AlertDialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog)
				top = (AlertDialog) d;
		return top;
	}

	/** The quality dialog's OK, then the renderer's answer. */
	private void render() throws Exception {
		// OK on the quality dialog sends the request to the renderer; answer completes it and
		// settle waits for the page images.
		top().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		RendererHost.answer(build);
		settle();
	}

	/** Where each page's image came from: folder/file under .tmp/page/, or the page kind. */
	private String sources() {
		List<String> sources = new ArrayList<String>();
		for (Page p : pages())
			sources.add(p.getImagePath() == null ? p.getPageKind().toString()
					: p.getImagePath().substring(p.getImagePath().indexOf("/page/") + 6));
		return sources.toString();
	}

	private static int[] size(String path) {
		// decodeFile gives null for a missing or unreadable file, and the next line then throws.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return new int[] { bitmap.getWidth(), bitmap.getHeight() };
	}

	@Test
	public void anImageFromTheGalleryBecomesAPage() throws Exception {
		// With a 1 x 1 profile every page is its own output page.
		open("1", "1");
		add(1);
		assertEquals(build.getString(R.string.image_big), dialogMessage());
		// peek does not consume, so after the warning is accepted the same check finds the gallery
		// request.
		assertNull(shadowOf(build).peekNextStartedActivityForResult());
		pressOk();
		Intent gallery = shadowOf(build).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		galleryAnswers(png("photo.png", 60, 80, Color.RED));

		assertEquals(1, pages().size());
		Page page = pages().get(0);
		assertEquals(Page.PageKind.image, page.getPageKind());
		// The page keeps the image's own 60 x 80 pixels.
		assertTrue(Arrays.equals(new int[] { 60, 80 }, size(page.getImagePath())));
		assertEquals(build.getString(R.string.page) + " 1", text(row(0), R.id.pdfPageListTitleTextView));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.pdfPageListImageLinearLayout).getVisibility());
		assertEquals(1, fragment.getPageBuildList().size());
	}

	/** The host's media store as a camera Uri needs it (targetSdk < 30): a file Uri becomes a content Uri. */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Paths in the order the app asked for them; the number at the end of each content Uri is
		 * a 1-based index into this list. It is static, so it keeps every path recorded since the
		 * class was loaded.
		 */
		static final List<String> files = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The returned Uri ends in the list size after adding, so the first path gets 1.
			files.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
			return out;
		}

		static File file(Uri uri) {
			// Turns the Uri back into its path: segment "1" gives files.get(0).
			return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		/**
		 * The remaining operations are not used by this flow and return nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void wholeDocumentsArePagesInsertedWhereChosen() throws Exception {
		open("1", "1");
		// An empty page first, so the documents go after it.
		add(4);
		// Two PDFs picked at once; each gets its own quality dialog, titled with its file name, in
		// order.
		importDocument(0, 0, makePdf(new File(dir, "three.pdf"), 3, null, null),
				makePdf(new File(dir, "two.pdf"), 2, null, null));
		// The picker's intent is still in the plain started list after its for-result answer:
		// multiple pick, pdf only.
		Intent chooser = shadowOf(build).getNextStartedActivity();
		assertFalse(chooser.getBooleanExtra("ONEFILE", true));
		assertEquals("[pdf]", Arrays.toString(chooser.getStringArrayExtra("EXT")));
		assertEquals(build.getString(R.string.printer_create_choose_import_quality) + "\nthree.pdf",
				String.valueOf(shadowOf(dialog()).getTitle()));
		render();
		assertEquals(build.getString(R.string.printer_create_choose_import_quality) + "\ntwo.pdf",
				String.valueOf(shadowOf(top()).getTitle()));
		render();
		// Each import gets its own numbered folder: 1 for three.pdf, 2 for two.pdf.
		assertEquals("[empty, 1/page1.png, 1/page2.png, 1/page3.png, 2/page1.png, 2/page2.png]", sources());
		// 595 points at 105 dpi is 595 × 105 / 72, about 867.7 pixels, and the check allows 1
		// pixel either way.
		assertEquals(595 * 105 / 72.0, size(pages().get(1).getImagePath())[0], 1); // A4 at 105 dpi

		rowMenu(0, R.id.pdfPageListMenuImageView, 2, 0, 6, 0); // before page 1: a CBZ
		choose(build, zip("comic.cbz", "01.png", png("c1.png", 30, 40, Color.RED), "02.png",
				png("c2.png", 50, 20, Color.BLUE)));
		render();
		// Row 7 is the eighth and last page; item 1 inserts after it and kind 5 is XPS.
		rowMenu(7, R.id.pdfPageListMenuImageView, 2, 1, 5, 0); // after page 8: an XPS
		// A fixed page of 96 x 192 in units of 1/96 inch is 1 x 2 inches, 105 x 210 pixels at 105
		// dpi.
		choose(build, zip("paper.xps", "Documents/1/Pages/1.fpage", "<FixedPage Width=\"96\" Height=\"192\"/>"));
		render();
		// The CBZ became folder 3 before the empty page, and the XPS folder 4 at the end.
		assertEquals("[3/page1.png, 3/page2.png, empty, 1/page1.png, 1/page2.png, 1/page3.png, 2/page1.png, "
				+ "2/page2.png, 4/page1.png]", sources());
		// CBZ images keep their pixel size: the second page is c2.png, 50 x 20.
		assertTrue(Arrays.equals(new int[] { 50, 20 }, size(pages().get(1).getImagePath())));
		assertTrue(Arrays.equals(new int[] { 105, 210 }, size(pages().get(8).getImagePath())));
		// Nine pages with one page per output page make nine output pages.
		assertEquals(9, fragment.getPageBuildList().size());
	}

	@Test
	public void onePageOfADocumentIsChosenByNumber() throws Exception {
		open("1", "1");
		importDocument(0, 1, makePdf(new File(dir, "three.pdf"), 3, null, null));
		// For one page, the renderer is first asked for the page count, which the page dialog then
		// shows.
		RendererHost.answer(build); // the page count
		Dialog pages = dialog();
		assertEquals(build.getString(R.string.choose_page) + "\nthree.pdf", String.valueOf(shadowOf(pages).getTitle()));
		TextView number = (TextView) pages.findViewById(R.id.pdfOPDialog_textView);
		// The seek bar counts from 0, so progress 1 shows "2/3".
		assertEquals("1/3", number.getText().toString());
		((SeekBar) pages.findViewById(R.id.pdfOPDialog_seekbar)).setProgress(1);
		assertEquals("2/3", number.getText().toString());
		pressOk();
		render();
		// Only page 2 is imported, into folder 1.
		assertEquals("[1/page2.png]", sources());
	}

	@Test
	public void aCameraPictureWrittenWhereTheCodeAsksBecomesAPage() throws Exception {
		// MediaStoreHost registered under the media authority receives the app's media store call
		// and supplies the content Uri.
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		// With cameraMethod "2" the camera request carries a content Uri in EXTRA_OUTPUT, which
		// MediaStoreHost maps back to a path.
		pref("cameraMethod", "2");
		open("1", "1");
		add(2);
		Intent camera = shadowOf(build).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File output = MediaStoreHost.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The shot is placed at the path the app asked for, as a camera would write it.
		assertTrue(png("shot.png", 40, 30, Color.BLUE).renameTo(output));
		// No result data comes back, as with a camera that writes to EXTRA_OUTPUT; the app has to
		// read the file it named.
		shadowOf(build).receiveResult(camera, Activity.RESULT_OK, null);
		settle();

		assertEquals(1, pages().size());
		assertTrue(Arrays.equals(new int[] { 40, 30 }, size(pages().get(0).getImagePath())));
	}

	@Test
	public void textAndEmptyPagesGoWhereChosen() throws Exception {
		// Two pages per output page, yet paragraphs and empty pages each fill an output page
		// alone, as the builds show.
		open("2", "1");
		add(4);
		add(3);
		// OK with no paragraph name is refused with no_paragraphname, and only the empty page
		// remains.
		pressOk();
		assertEquals(build.getString(R.string.printer_create_no_paragraphname), dialogMessage());
		assertEquals(1, pages().size());

		// before page 1, through the page's own menu
		rowMenu(0, R.id.pdfPageListMenuImageView, 2, 0, 3);
		((EditText) dialog().findViewById(R.id.insertParagraphDialogNameEditText)).setText("Hello");
		pressOk();
		settle();
		assertEquals("[[paragraph], [empty]]", builds());
		assertEquals("Hello", text(row(0), R.id.pdfPageListParaTextView));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.pdfPageListPara).getVisibility());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.pdfPageListEmpty).getVisibility());
		assertEquals(build.getString(R.string.paragraph), text(cell(0), R.id.pdfPageBuildListKindDesTextView));
	}

	@Test
	public void pagesAreReorderedRemovedAndRemovedByOutputPage() throws Exception {
		// Fling removal on, so the list's controller allows removing items.
		pref("printer_fling_remove", true);
		open("2", "1");
		for (int i = 0; i < 3; i++)
			addImage(png("i" + i + ".png", 20 + i, 20, Color.GREEN));
		add(4);
		List<Page> before = new ArrayList<Page>(pages());
		assertEquals("[[image, image], [image], [empty]]", builds());

		// The empty page moves from position 3 to 1, giving i0, empty, i1, i2: i0 stands alone
		// before the empty page and i1, i2 pair up.
		fragment.getPagePreviewListView().moveItem(3, 1); // drag the empty page up
		settle();
		assertEquals(Arrays.asList(before.get(0), before.get(3), before.get(1), before.get(2)), pages());
		assertEquals("[[image], [empty], [image, image]]", builds());
		// The third output page holds pages 3 and 4, counted from 1.
		assertEquals("3, 4", text(cell(2), R.id.pdfPageBuildListHasPageDesTextView));

		// Removing the empty page lets i0 and i1 pair again, leaving i2 alone.
		row(1).findViewById(R.id.pdfPageListRemoveImageButton).performClick();
		settle();
		assertEquals("[[image, image], [image]]", builds());

		DragSortListView list = fragment.getPagePreviewListView();
		assertTrue(((DragSortController) shadowOf(list).getOnTouchListener()).isRemoveEnabled());
		// removeItem on position 2 removes i2, as a finished fling does.
		list.removeItem(2); // what a fling ends in
		ShadowLooper.idleMainLooper();
		settle();
		assertEquals(Arrays.asList(before.get(0), before.get(1)), pages());

		// Removing an output page removes every page in it; the first holds i0 and i1, so nothing
		// is left.
		cell(0).findViewById(R.id.pdfPageBuildListRemoveImageButton).performClick();
		settle();
		assertTrue(pages().isEmpty());
		assertTrue(fragment.getPageBuildList().isEmpty());
	}

	@Test
	public void theOutputPageMenuRemovesAllItsPages() throws Exception {
		open("2", "1");
		// An empty page then a and b give [[empty], [a, b]]; item 1 of the second cell's menu
		// drops a and b.
		add(4);
		addImage(png("a.png", 20, 20, Color.GREEN));
		addImage(png("b.png", 20, 20, Color.GREEN));
		cell(1).findViewById(R.id.pdfPageBuildListMenuImageView).performClick();
		pick(1);
		assertEquals("[[empty]]", builds());
	}

	@Test
	public void pagesAreRotatedBookmarkedRenamedAndShown() throws Exception {
		open("1", "1");
		addImage(png("wide.png", 60, 20, Color.RED));
		// Rotate, then item 1 gives 90 degrees; in the rotation button's own menu item 3 gives
		// 270.
		rowMenu(0, R.id.pdfPageListMenuImageView, 0, 1);
		assertEquals(90, pages().get(0).getRotation());
		assertEquals("90°", text(row(0), R.id.pdfPageListRotationTextView));
		rowMenu(0, R.id.pdfPageListMenuRotationImageView, 3);
		assertEquals(270, pages().get(0).getRotation());

		// Bookmarking with no name shows no_bookmarkname; the next OK closes that message.
		rowMenu(0, R.id.pdfPageListMenuImageView, 1);
		pressOk();
		assertEquals(build.getString(R.string.printer_create_no_bookmarkname), dialogMessage());
		pressOk();
		rowMenu(0, R.id.pdfPageListMenuImageView, 1);
		((EditText) dialog().findViewById(R.id.bookmarkDialogNameEditText)).setText("Intro");
		pressOk();
		assertEquals("Intro", text(row(0), R.id.pdfPageListBookmarkTextView));
		// In the bookmark button's menu, 0 renames and 1 removes, leaving an empty bookmark and a
		// hidden bookmark line.
		rowMenu(0, R.id.pdfPageListMenuBookmarkImageView, 0);
		((EditText) dialog().findViewById(R.id.bookmarkDialogNameEditText)).setText("Start");
		pressOk();
		assertEquals("Start", pages().get(0).getBookmark());
		rowMenu(0, R.id.pdfPageListMenuBookmarkImageView, 1);
		assertEquals("", pages().get(0).getBookmark());
		assertEquals(View.GONE, row(0).findViewById(R.id.pdfPageListBookmark).getVisibility());

		View row = row(0);
		// The show button hides and shows the image part of this same row view.
		row.findViewById(R.id.pdfPageListShowImageView).performClick();
		assertFalse(pages().get(0).isShowImage());
		assertEquals(View.GONE, row.findViewById(R.id.pdfPageListImageLinearLayout).getVisibility());
		row.findViewById(R.id.pdfPageListShowImageView).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.pdfPageListImageLinearLayout).getVisibility());

		// Tapping the image starts ShowImageActivity with the page's image path.
		row.findViewById(R.id.pdfPageListImageView).performClick();
		Intent show = shadowOf(build).getNextStartedActivity();
		assertEquals(pages().get(0).getImagePath(), show.getStringExtra("PATH"));

		View cell = cell(0);
		cell.findViewById(R.id.pdfPageBuildListShowImageView).performClick();
		assertFalse(fragment.getPageBuildList().get(0).isShowImage());
		// Turning the output page preview back on writes its preview file again.
		cell.findViewById(R.id.pdfPageBuildListShowImageView).performClick();
		settle();
		assertTrue(fragment.getPageBuildList().get(0).getPathPreview().exists());
		cell.findViewById(R.id.pdfPageBuildListImageView).performClick();
		settle();
		ShowImageActivity full = follow(build);
		assertTrue(((ImageView) full.findViewById(R.id.imagePreview)).getDrawable() != null);
		// 892 x 1263 matches A4's 595 x 842 points times 1.5, rounded.
		assertTrue(Arrays.equals(new int[] { 892, 1263 }, size(full.getIntent().getStringExtra("PATH"))));
	}

	@Test
	public void renamingATextPageBehindGroupedPagesKeepsThePreviews() throws Exception {
		open("2", "1");
		addImage(png("a.png", 20, 20, Color.GREEN));
		addImage(png("b.png", 20, 20, Color.GREEN));
		// The paragraph becomes page 3 after the two images, which share output page 1.
		add(3);
		((EditText) dialog().findViewById(R.id.insertParagraphDialogNameEditText)).setText("Old");
		pressOk();
		settle();
		// The paragraph's own menu, item 0, renames it.
		rowMenu(2, R.id.pdfPageListMenuParaImageView, 0);
		((EditText) dialog().findViewById(R.id.renameParagraphDialogNameEditText)).setText("New");
		pressOk();
		settle();
		assertEquals("New", pages().get(2).getParagraph());
		assertEquals("New", text(row(2), R.id.pdfPageListParaTextView));
	}

	@Test
	public void theBuildSettingsComeBackAndRegroupThePagesWithoutStoringThem() throws Exception {
		open("2", "1");
		for (int i = 0; i < 3; i++)
			addImage(png("i" + i + ".png", 20, 20, Color.GREEN));
		clickMenu(build, R.id.epdfm_PDFSettingItem);
		// The settings screen is opened for result and built from that same intent.
		IntentForResult request = shadowOf(build).getNextStartedActivityForResult();
		CreatePDFSettingActivity setting = Robolectric.buildActivity(CreatePDFSettingActivity.class,
				request.intent).setup().get();
		EditText horizontal = (EditText) setting.findViewById(R.id.settingHorizontalEditText);
		assertLabelled(setting, R.id.settingHorizontalEditText, R.id.settingVerticalEditText);
		// The fields show the profile's 2 and 1, with A4 and keep-ratio checked.
		assertEquals("2", horizontal.getText().toString());
		assertEquals("1", ((EditText) setting.findViewById(R.id.settingVerticalEditText)).getText().toString());
		assertEquals(setting.getString(R.string.pagesize) + " " + setting.getString(R.string.page_a4),
				text(setting.getWindow().getDecorView(), R.id.settingPageSizeTextView));
		assertTrue(((CheckBox) setting.findViewById(R.id.settingRatioCheckBox)).isChecked());
		// Zero horizontal pages are refused with profile_side_per_page_problem, and the screen
		// stays open.
		horizontal.setText("0");
		clickMenu(setting, R.id.printer_setting_save);
		assertEquals(setting.getString(R.string.profile_side_per_page_problem), dialogMessage());
		horizontal.setText("1");
		((CheckBox) setting.findViewById(R.id.settingGreyscaleCheckBox)).toggle();
		clickMenu(setting, R.id.printer_setting_save);
		assertTrue(setting.isFinishing());
		// The result is handed back as the system would after the screen finishes.
		shadowOf(build).receiveResult(request.intent, shadowOf(setting).getResultCode(),
				shadowOf(setting).getResultIntent());
		settle();

		assertEquals(1, fragment.getProfile().getHorizontalPages());
		assertTrue(fragment.getProfile().isGreyScale());
		// With one page per output page each image gets its own output page.
		assertEquals("[[image], [image], [image]]", builds());
		ProfilesDataSource profiles = new ProfilesDataSource(build);
		profiles.open();
		// The stored profile keeps 2: the changed settings apply only to this build.
		assertEquals(2, profiles.getAllProfiles().get(0).getHorizontalPages());
		profiles.close();
	}

	@Test
	public void thePdfIsSavedWithAPagePerOutputPage() throws Exception {
		// The orientation box is toggled, so the output pages come out 842 wide and 595 high.
		open("2", "1", R.id.profileCreateOrientationCheckBox);
		clickMenu(build, R.id.epdfm_createPDFItem);
		// Without pages, creating only shows printer_create_no_content.
		assertEquals(build.getString(R.string.printer_create_no_content), dialogMessage());
		pressOk();
		addImage(png("a.png", 120, 60, Color.RED));
		addImage(png("b.png", 120, 60, Color.BLUE));
		rowMenu(1, R.id.pdfPageListMenuImageView, 1);
		((EditText) dialog().findViewById(R.id.bookmarkDialogNameEditText)).setText("Pictures");
		pressOk();
		// A paragraph as the third page gives [[a, b], [paragraph], [empty]], three output pages.
		add(3);
		((EditText) dialog().findViewById(R.id.insertParagraphDialogNameEditText)).setText("Some words");
		pressOk();
		settle();
		rowMenu(2, R.id.pdfPageListMenuImageView, 1);
		((EditText) dialog().findViewById(R.id.bookmarkDialogNameEditText)).setText("Words");
		pressOk();
		add(4);
		// unnamed_1.pdf already exists, so the file is saved as unnamed_2.pdf.
		new File(PreferencesActivity.buildPath + "unnamed_1.pdf").createNewFile();

		clickMenu(build, R.id.epdfm_createPDFItem);
		Dialog save = dialog();
		CheckBox password = (CheckBox) save.findViewById(R.id.printerSaveFileDialogPasswordCheckBox);
		// The password box is disabled, and its label ends with the na string.
		assertFalse(password.isEnabled());
		assertTrue(password.getText().toString().endsWith(" " + build.getString(R.string.na)));
		((EditText) save.findViewById(R.id.printerSaveFileDialogTitleEditText)).setText("My title");
		((EditText) save.findViewById(R.id.printerSaveFileDialogSubjectEditText)).setText("My subject");
		((EditText) save.findViewById(R.id.printerSaveFileDialogAuthorEditText)).setText("Me");
		pressOk();
		// Saving runs in the background, so this waits for the saved message.
		TestSupport.waitFor(() -> dialogMessage().startsWith(build.getString(R.string.pdf_file_saved)));
		assertEquals(build.getString(R.string.pdf_file_saved) + " unnamed_2.pdf .\n(" + PreferencesActivity.buildPath
				+ ")", dialogMessage());

		PdfReader reader = new PdfReader(PreferencesActivity.buildPath + "unnamed_2.pdf");
		assertEquals(3, reader.getNumberOfPages());
		for (int i = 1; i <= 3; i++) {
			assertEquals(842, reader.getPageSizeWithRotation(i).getWidth(), 1);
			assertEquals(595, reader.getPageSizeWithRotation(i).getHeight(), 1);
		}
		List<String> titles = new ArrayList<String>();
		for (Object entry : SimpleBookmark.getBookmark(reader))
			titles.add((String) ((HashMap<?, ?>) entry).get("Title"));
		// Bookmarks follow the page order: b's "Pictures", then the paragraph's "Words".
		assertEquals(Arrays.asList("Pictures", "Words"), titles);
		assertEquals("My title", reader.getInfo().get("Title"));
		assertEquals("My subject", reader.getInfo().get("Subject"));
		assertEquals("Me", reader.getInfo().get("Author"));
		// The paragraph fills output page 2 with its text alone.
		assertEquals("Some words", new PdfTextExtractor(reader).getTextFromPage(2).trim());
		assertEquals("PDF Builder", reader.getInfo().get("Creator"));
		// the images at their own size (ratio, smaller than a cell) in the two cells of the first row
		PDDocument document = Loader.loadPDF(new File(PreferencesActivity.buildPath + "unnamed_2.pdf"));
		// PDFBox renders at 72 dpi by default, one pixel per point, so the 842-wide page splits
		// into two cells of 421.
		BufferedImage page = new PDFRenderer(document).renderImage(0);
		document.close();
		// The 120 x 60 images keep their size: red at x 20 in the first cell and blue at x 440 in
		// the second; x 200 and y 300 fall outside both and stay white.
		assertEquals(0xFFFF0000, page.getRGB(20, 10));
		assertEquals(0xFF0000FF, page.getRGB(440, 10));
		assertEquals(0xFFFFFFFF, page.getRGB(200, 10));
		assertEquals(0xFFFFFFFF, page.getRGB(20, 300));
	}

	@Test
	public void theSavedPdfIsSharedOrViewed() throws Exception {
		open("1", "1");
		clickMenu(build, R.id.epdfm_PDFshareSendItem);
		// Nothing has been saved yet, so sharing only shows printer_create_no_share.
		assertEquals(build.getString(R.string.printer_create_no_share), dialogMessage());
		pressOk();
		add(4);
		// a name whose folder is missing: the file cannot be created, which is said
		clickMenu(build, R.id.epdfm_createPDFItem);
		((EditText) dialog().findViewById(R.id.printerSaveFileDialogFilenameEditText)).setText("missing/out");
		pressOk();
		TestSupport.waitFor(() -> dialogMessage().equals(build.getString(R.string.cant_creating_pdf_file)));
		assertEquals("[]", crashes.toString());
		pressOk();
		clickMenu(build, R.id.epdfm_createPDFItem);
		((EditText) dialog().findViewById(R.id.printerSaveFileDialogFilenameEditText)).setText("out");
		pressOk();
		TestSupport.waitFor(() -> dialogMessage().startsWith(build.getString(R.string.pdf_file_saved)));
		Uri file = Uri.fromFile(new File(PreferencesActivity.buildPath + "out.pdf"));

		clickMenu(build, R.id.epdfm_PDFshareSendItem);
		// Sharing wraps an ACTION_SEND of the saved file in a chooser.
		Intent chooser = shadowOf(build).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));
		clickMenu(build, R.id.epdfm_PDFshareViewItem);
		// Viewing is also wrapped in a chooser, as its EXTRA_INTENT.
		Intent view = shadowOf(build).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file, view.getData());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void theLiteBuildRefusesPagesOverItsCap() throws Exception {
		// With this preference off the cap is 4 pages, reported with the small-cap message.
		pref("menu_lite_setting_admob", false);
		open("1", "1");
		assertEquals(4, PreferencesActivity.litePdfPages);
		add(4);
		File three = makePdf(new File(dir, "three.pdf"), 3, null, null);
		importDocument(0, 0, three);
		// The empty page plus 3 gives 4, which reaches but does not pass the cap.
		render(); // 1 + 3 pages: up to the cap
		importDocument(0, 0, three);
		// A second import would give 7, so it is refused and the count stays 4.
		render();
		assertEquals(build.getString(R.string.lite_max_small_pages), dialogMessage());
		assertEquals(4, pages().size());
		pressOk();

		// The gallery is refused before any request is started.
		add(1);
		assertEquals(build.getString(R.string.lite_max_small_pages), dialogMessage());
		assertNull(shadowOf(build).peekNextStartedActivityForResult());
		pressOk();

		add(2);
		IntentForResult camera = shadowOf(build).getNextStartedActivityForResult();
		// In the default camera method EXTRA_OUTPUT is a File, unlike the content Uri route in the
		// camera test.
		File target = (File) camera.intent.getSerializableExtra(MediaStore.EXTRA_OUTPUT);
		png("shot.png", 10, 10, Color.BLUE).renameTo(target);
		shadowOf(build).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The shot is refused only after it arrives, and the page count stays at the cap.
		assertEquals(build.getString(R.string.lite_max_small_pages), dialogMessage());
		assertEquals(PreferencesActivity.litePdfPages, pages().size());
	}
}
