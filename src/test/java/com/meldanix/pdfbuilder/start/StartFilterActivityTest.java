/*
 * Opens a PDF with the app from outside, as a viewer intent, and follows each branch of the
 * filter's chooser: printer, tools and converter. The setup resets PreferencesActivity's static
 * paths, page limit and page sizes the way a fresh process would have them. Every test therefore
 * checks that the filter itself restores the stored working directory before handing the document
 * on. openWith builds the filter and taps entries in the dialogs it shows, in order.
 */
package com.meldanix.pdfbuilder.start;

import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialog;
import static com.meldanix.pdfbuilder.TestSupport.dialogMessage;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.makePdf;
import static com.meldanix.pdfbuilder.TestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.meldanix.pdfbuilder.RendererHost;
import com.meldanix.pdfbuilder.converter.PDF2PNG;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filetype.PDFFile;
import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFActivity;
import com.meldanix.pdfbuilder.printer.create.CreatePDFFragment;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.Metadata;
import com.meldanix.pdfbuilder.tools.PDFTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** "Open with" on a cold start: the start screen never ran in the process. */
@RunWith(RobolectricTestRunner.class)
public class StartFilterActivityTest {
	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * The stored working directory; outputs are expected under it, not under the static defaults.
	 */
	private final File work = new File(storage, "work");
	private File pdf;

	@Before
	public void aFreshProcessWithAStoredWorkingDirectory() throws Exception {
		PreferencesActivity.path = storage + "/pdfBuilder/";
		PreferencesActivity.buildPath = PreferencesActivity.path + "printer/";
		PreferencesActivity.toolsPath = PreferencesActivity.path + "tools/";
		PreferencesActivity.converterPath = PreferencesActivity.path + "converter/";
		// Zero, as if the start screen had never set the lite page limit.
		PreferencesActivity.litePdfPages = 0;
		// Emptied so the page sizes must be loaded again by the code under test.
		PageSize.pageSizeList.clear();
		work.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("workingDirectory", work + "/").commit();
		RendererHost.install(2);
		pdf = makePdf(new File(storage, "Download/doc.pdf"), 2, null, null);
	}

	/** Opens the PDF with the app and picks the entry of the chooser, then of the list it shows. */
	private StartFilterActivity openWith(int... items) {
		StartFilterActivity filter = Robolectric.buildActivity(StartFilterActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")).setup().get();
		// Each number is the row tapped in the dialog on top at that moment: the first picks the
		// section, the next an entry of the list that section shows.
		for (int item : items)
			shadowOf(dialog()).clickOnItem(item);
		return filter;
	}

	@Test
	public void thePrinterNeedsAProfile() {
		StartFilterActivity filter = openWith(0);
		// Picking the printer with no saved profile shows this notice instead of starting
		// anything.
		assertEquals(filter.getString(R.string.profile_filter_no_profile), dialogMessage());
	}

	@Test
	public void thePrinterImportsTheDocumentWithTheChosenProfile() throws Exception {
		ProfilesDataSource profiles = new ProfilesDataSource(RuntimeEnvironment.getApplication());
		profiles.open();
		long id = profiles.createProfile(new Profile("Mine", new PageSize("A4", com.lowagie.text.PageSize.A4, 4),
				true, true, 1, 1, false, false, 0, 0, true, true)).getId();
		profiles.close();

		StartFilterActivity filter = openWith(0, 0);
		// peek leaves the intent queued, so follow can still build the activity from it.
		Intent started = shadowOf(filter).peekNextStartedActivity();
		assertEquals(pdf.getAbsolutePath(), started.getStringExtra("path"));
		assertEquals(id, started.getLongExtra("profileID", 0));
		CreatePDFActivity create = follow(filter);
		// Confirms the dialog the build screen shows before the document is rendered.
		pressOk();
		RendererHost.answer(create);
		CreatePDFFragment fragment = (CreatePDFFragment) create.getSupportFragmentManager()
				.findFragmentById(R.id.item_detail_container);
		// Both pages of the document were imported, with the chosen profile's page size.
		assertEquals(2, fragment.getPageList().size());
		assertEquals(4, fragment.getProfile().getPageSize().getUniqueNumber());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aToolOpensTheDocument() throws Exception {
		Metadata metadata = follow(openWith(1, 13));
		// The list is not reachable from this package, so it is read by reflection.
		Field pdfList = PDFTool.class.getDeclaredField("pdfList");
		pdfList.setAccessible(true);
		assertEquals(pdf, ((List<PDFFile>) pdfList.get(metadata)).get(0).getFile());
	}

	@Test
	public void theConverterConvertsTheDocument() throws Exception {
		PDF2PNG pdf2png = follow(openWith(2, 0));
		((EditText) pdf2png.findViewById(R.id.converterPDFtoPNGEditText)).setText("pictures");
		clickMenu(pdf2png, R.id.converter_menu_convert);
		pressOk();
		RendererHost.answer(pdf2png);
		// One output file per page, in the converter folder of the stored working directory rather
		// than the default.
		assertEquals(2, new File(work, "converter/pictures").list().length);
	}
}
