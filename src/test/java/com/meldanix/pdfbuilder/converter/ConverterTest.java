/*
 * Exercises the PDF-to-PNG converter reached from the start screen's third entry. Each test begins
 * on the converter overview, whose grid has one cell; tapping it checks the companion renderer's
 * package and versionCode before starting PDF2PNG. The converter asks the renderer for the
 * rendering through startActivityForResult, which RendererHost.answer completes. The tests then
 * check the files under PreferencesActivity.converterPath, the alert messages, and which file was
 * sent. Input PDFs are made on the fly in an "in" folder of external storage.
 */
package com.meldanix.pdfbuilder.converter;

import static com.meldanix.pdfbuilder.TestSupport.choose;
import static com.meldanix.pdfbuilder.TestSupport.startAndTap;
import static com.meldanix.pdfbuilder.TestSupport.clickItem;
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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldanix.pdfbuilder.RendererHost;
import com.meldanix.pdfbuilder.TestSupport;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
	private ConverterOverviewActivity overview;
	private GridView grid;
	/**
	 * makePdf creates this folder when it writes the first input file.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "in");

	@Before
	public void startTheConverterFromTheStartScreen() throws Exception {
		// Entry 2 is the converter; follow builds the overview from the intent that tap started.
		overview = follow(startAndTap(2));
		grid = (GridView) overview.findViewById(R.id.converterFragmentDetailGridView);
	}

	/**
	 * Version 2 is the lowest versionCode the converter accepts, as the first test shows, so
	 * PDF2PNG opens.
	 */
	private PDF2PNG pdf2png() throws Exception {
		RendererHost.install(2);
		clickItem(grid, 0);
		return follow(overview);
	}

	@Test
	public void pdfToPngStartsOnlyWithTheCompanionAppFromVersion2() throws Exception {
		assertEquals(1, grid.getAdapter().getCount());
		final View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(overview.getString(R.string.converter_pdf_2_png_title),
				((TextView) cell.findViewById(R.id.converterFragmentDetailGridViewTextViewTitle)).getText());
		// The cell's image is set later, so this waits until the ImageView has a drawable instead
		// of checking at once.
		TestSupport.waitFor(() -> ((ImageView) cell.findViewById(R.id.converterFragmentDetailGridViewImageViewImage))
				.getDrawable() != null);

		// With no companion package installed the tap only shows converter_no_pdfprint.
		clickItem(grid, 0);
		assertEquals(overview.getString(R.string.converter_no_pdfprint), dialogMessage());
		// versionCode 1 is too old: the tap asks for an update, and the null below shows that
		// neither refused tap started anything.
		RendererHost.install(1);
		clickItem(grid, 0);
		assertEquals(overview.getString(R.string.update_pdfprint), dialogMessage());
		assertEquals(null, shadowOf(overview).getNextStartedActivity());
		// From versionCode 2 the same tap starts PDF2PNG.
		RendererHost.install(2);
		clickItem(grid, 0);
		assertEquals(PDF2PNG.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void convertWritesOnePngPerPageIntoTheNamedFolder() throws Exception {
		PDF2PNG pdf2png = pdf2png();
		clickMenu(pdf2png, R.id.converter_menu_openfile);
		// A three-page PDF chosen as if from the file picker.
		choose(pdf2png, makePdf(new File(dir, "doc.pdf"), 3, null, null));
		((EditText) pdf2png.findViewById(R.id.converterPDFtoPNGEditText)).setText("pictures");
		clickMenu(pdf2png, R.id.converter_menu_convert);
		// Converting first asks for confirmation; OK then sends the request to the renderer.
		assertEquals(pdf2png.getString(R.string.converter_start), dialogMessage());
		pressOk();
		// answer runs RendererStandIn on the request and returns its result, which the converter
		// reports with the target folder.
		RendererHost.answer(pdf2png);

		File folder = new File(PreferencesActivity.converterPath + "pictures");
		assertEquals(pdf2png.getString(R.string.converter_success) + "\n(" + folder + ")", dialogMessage());
		// One PNG per page, named page1.png to page3.png.
		assertEquals(3, folder.list().length);
		for (int page = 1; page <= 3; page++) {
			BufferedImage image = ImageIO.read(new File(folder, "page" + page + ".png"));
			// A4 as iText makes it: 595 x 842 points
			assertEquals(595.0 / 842, (double) image.getWidth() / image.getHeight(), 0.01);
		}
	}

	@Test
	public void aPdfSentWithTheIntentDoesNotReplaceTheChosenOneLater() throws Exception {
		RendererHost.install(2);
		File sent = makePdf(new File(dir, "sent.pdf"), 1, null, null);
		// The PDF arrives as a VIEW intent to StartFilterActivity, as it would from another app.
		StartFilterActivity filter = Robolectric.buildActivity(StartFilterActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sent), "application/pdf")).setup().get();
		// Item 2 of the filter's first dialog and item 0 of the next lead to PDF2PNG, as the
		// follow below shows.
		shadowOf(dialog()).clickOnItem(2);
		shadowOf(dialog()).clickOnItem(0);
		PDF2PNG pdf2png = follow(filter);
		clickMenu(pdf2png, R.id.converter_menu_openfile);
		File chosen = makePdf(new File(dir, "chosen.pdf"), 1, null, null);
		choose(pdf2png, chosen);
		// The options menu is rebuilt after the choice, and the request below must still carry the
		// chosen file rather than the one from the intent.
		pdf2png.supportInvalidateOptionsMenu();
		((EditText) pdf2png.findViewById(R.id.converterPDFtoPNGEditText)).setText("pictures");
		clickMenu(pdf2png, R.id.converter_menu_convert);
		pressOk();
		// The renderer request's data is the chosen file's Uri, not the one sent with the intent.
		assertEquals(Uri.fromFile(chosen), shadowOf(pdf2png).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void convertNeedsAFolderNameAFileAndTheCompanionApp() throws Exception {
		PDF2PNG pdf2png = pdf2png();
		// The checks come in order: a missing folder name is reported before a missing file.
		clickMenu(pdf2png, R.id.converter_menu_convert);
		assertEquals(pdf2png.getString(R.string.converter_pdf_2_png_folder_no_name), dialogMessage());
		((EditText) pdf2png.findViewById(R.id.converterPDFtoPNGEditText)).setText("pictures");
		clickMenu(pdf2png, R.id.converter_menu_convert);
		assertEquals(pdf2png.getString(R.string.converter_choose_file), dialogMessage());

		// the menu's store entry names the companion app that the converter checks for
		clickMenu(pdf2png, R.id.converter_menu_pdfview);
		assertEquals("market://details?id=com.meldanix.printpdf",
				shadowOf(pdf2png).getNextStartedActivity().getDataString());

		// the companion app is removed while the converter is open
		clickMenu(pdf2png, R.id.converter_menu_openfile);
		choose(pdf2png, makePdf(new File(dir, "doc.pdf"), 1, null, null));
		// With the package removed and checkActivities on, Robolectric throws for an activity
		// nothing resolves, as a device without the companion would; the converter reports
		// no_pdfprint instead of ending.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.meldanix.printpdf");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickMenu(pdf2png, R.id.converter_menu_convert);
		pressOk();
		assertEquals(pdf2png.getString(R.string.no_pdfprint), dialogMessage());
	}

	@Test
	public void aProtectedPdfIsTakenAndRenderedWithItsPassword() throws Exception {
		PDF2PNG pdf2png = pdf2png();
		File locked = makePdf(new File(dir, "locked.pdf"), 2, "user", "owner");
		clickMenu(pdf2png, R.id.converter_menu_openfile);
		choose(pdf2png, locked);
		((EditText) dialog().findViewById(R.id.toolsPasswordEditText)).setText("wrong");
		pressOk();
		assertEquals(pdf2png.getString(R.string.tools_wrong_pass), dialogMessage());
		assertEquals(View.GONE, pdf2png.findViewById(R.id.converterContentLinearLayout).getVisibility());

		clickMenu(pdf2png, R.id.converter_menu_openfile);
		choose(pdf2png, locked);
		((EditText) dialog().findViewById(R.id.toolsPasswordEditText)).setText("user");
		pressOk();
		((EditText) pdf2png.findViewById(R.id.converterPDFtoPNGEditText)).setText("locked");
		clickMenu(pdf2png, R.id.converter_menu_convert);
		pressOk();
		RendererHost.answer(pdf2png);
		// Two pages give two PNG files in the "locked" folder.
		assertEquals(2, new File(PreferencesActivity.converterPath + "locked").list().length);
	}

	@Test
	public void aPdfOverTheLitePageLimitIsNotTaken() throws Exception {
		PDF2PNG pdf2png = pdf2png();
		clickMenu(pdf2png, R.id.converter_menu_openfile);
		// One page over the lite limit; the file is refused as it is chosen.
		choose(pdf2png, makePdf(new File(dir, "big.pdf"), PreferencesActivity.litePdfPages + 1, null, null));
		// The message depends on whether the limit in use is the small one or the big one.
		int expected = PreferencesActivity.litePdfPages == PreferencesActivity.litePdfPagesSmall
				? R.string.lite_max_small_pages : R.string.lite_max_big_pages;
		assertEquals(pdf2png.getString(expected), dialogMessage());
		assertEquals(View.GONE, pdf2png.findViewById(R.id.converterContentLinearLayout).getVisibility());
	}
}
