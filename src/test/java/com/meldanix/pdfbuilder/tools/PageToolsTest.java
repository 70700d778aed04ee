/*
 * Drives the page tools started from overview positions 0 to 9 under Robolectric. Each test opens
 * generated PDFs through the tool's menu, works its list rows, dialogs, seek bars and text fields,
 * saves through TestSupport.saveTool, and reads the output under PreferencesActivity.toolsPath
 * back with PdfReader. It then checks page text, page sizes, embedded images, content-stream
 * operators and fill opacity. Inputs are written to an "in" folder on external storage. A PDF must
 * be opened before row actions mean anything. The private helpers at the end split into UI drivers
 * (open, row, rowOption, addRow, typeNumber, pickImage) and output readers (pages, content,
 * imageSizes, opacity).
 */
package com.meldanix.pdfbuilder.tools;

import static com.meldanix.pdfbuilder.TestSupport.assertLabelled;
import static com.meldanix.pdfbuilder.TestSupport.choose;
import static com.meldanix.pdfbuilder.TestSupport.clickItem;
import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialog;
import static com.meldanix.pdfbuilder.TestSupport.dialogMessage;
import static com.meldanix.pdfbuilder.TestSupport.makePdf;
import static com.meldanix.pdfbuilder.TestSupport.pressOk;
import static com.meldanix.pdfbuilder.TestSupport.saveTool;
import static com.meldanix.pdfbuilder.TestSupport.startTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 1-8 of the PDF tools: each tool from the overview, its own views, the save dialog. */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {
	/**
	 * Folder for the generated input PDFs and PNGs. Tests reuse file names such as "two.pdf", so a
	 * later makePdf with the same name writes to the same path.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "in");

	@Test
	public void mergeJoinsThePdfsInListOrderAfterDragAndRemove() throws Exception {
		// Position 0 of the overview grid starts Merge. The other tests use the same grid
		// positions as PDFToolsOverviewActivityTest.
		Merge merge = startTool(0);
		File one = makePdf(new File(dir, "one.pdf"), 1, null, null);
		File three = makePdf(new File(dir, "three.pdf"), 3, null, null);
		open(merge, one, makePdf(new File(dir, "two.pdf"), 2, null, null), three);
		ListView list = (ListView) merge.findViewById(R.id.toolsMergeListView);
		assertEquals(3, list.getAdapter().getCount());

		// drag "three" to the top: [three, one, two]
		Field drop = DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		((DragSortListView.DropListener) drop.get(list)).drop(2, 0);
		// Runs the work the drop posted to the main looper, so the adapter shows the new order
		// before rows are tapped.
		ShadowLooper.idleMainLooper();

		rowOption(list, 0, 0); // preview: the renderer gets the row's file
		ShadowActivity.IntentForResult render = shadowOf(merge).getNextStartedActivityForResult();
		assertEquals("com.meldanix.pdfprint.action.GENIMAGE", render.intent.getAction());
		assertEquals(Uri.fromFile(three), render.intent.getData());
		// After the drag, row 1 is "one". Option 1 wraps a view intent in a chooser, so the file
		// is read from the chooser's EXTRA_INTENT.
		rowOption(list, 1, 1); // open in another app
		Intent chooser = shadowOf(merge).getNextStartedActivity();
		assertEquals(Uri.fromFile(one), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		rowOption(list, 1, 2); // remove "one"
		// Removing "one" leaves [three, two].
		assertEquals(2, list.getAdapter().getCount());

		assertTrue(saveTool(merge, "merged").startsWith(merge.getString(R.string.tools_ok)));
		// The output follows the final list order: three's pages 1 to 3, then two's pages 1 to 2.
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3", "Page 1", "Page 2"), pages("merged"));
	}

	@Test
	public void mergeOfOneFileIsRefused() throws Exception {
		Merge merge = startTool(0);
		open(merge, makePdf(new File(dir, "only.pdf"), 1, null, null));
		assertEquals(merge.getString(R.string.tools_merge_one_file_problem), saveTool(merge, "single"));
		// A refused merge must leave no output file behind, not even an empty one.
		assertFalse(new File(PreferencesActivity.toolsPath + "single.pdf").exists());
	}

	@Test
	public void splitWritesTwoFilesPerSplitPoint() throws Exception {
		Split split = startTool(1);
		View add = split.findViewById(R.id.toolsSplitAddExtractorButton);
		add.performClick(); // before a PDF is open
		assertEquals(split.getString(R.string.pls_open_pdf), dialogMessage());
		open(split, makePdf(new File(dir, "five.pdf"), 5, null, null));
		ListView list = (ListView) split.findViewById(R.id.toolsSplitListView);
		add.performClick();
		add.performClick();
		// A fresh row view for the third point is enough to remove it. Its button acts on the
		// adapter's data, which the count then shows.
		row(list, 2).findViewById(R.id.toolsSplitListRemoveImageButton).performClick();
		assertEquals(2, list.getAdapter().getCount());

		// the first point dragged to page 3, the second typed: page 4
		SeekBar bar = (SeekBar) row(list, 0).findViewById(R.id.toolsSplitListSeekBar);
		// Setting progress alone is not taken as a choice. The test also calls
		// onStopTrackingTouch, the moment a real drag ends, so the tool reads the new value.
		bar.setProgress(1);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		typeNumber(row(list, 1), R.id.toolsSplitListButton, "99999999999"); // past the int range: the last page
		// The entry is clamped to the page count and shown as " 5/5", with a leading space,
		// instead of failing.
		assertEquals(" 5/5", ((TextView) row(list, 1).findViewById(R.id.toolsSplitListButton)).getText().toString());
		typeNumber(row(list, 1), R.id.toolsSplitListButton, "4");

		assertTrue(saveTool(split, "s").startsWith(split.getString(R.string.tools_ok)));
		// Each split point gives two files named prefix_point_part, and the point's page starts
		// the second part. Point 1 at page 3 gives pages 1 to 2 and 3 to 5. Point 2 at page 4
		// gives 1 to 3 and 4 to 5.
		assertEquals(Arrays.asList("Page 1", "Page 2"), pages("s_1_1"));
		assertEquals(Arrays.asList("Page 3", "Page 4", "Page 5"), pages("s_1_2"));
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3"), pages("s_2_1"));
		assertEquals(Arrays.asList("Page 4", "Page 5"), pages("s_2_2"));
	}

	@Test
	public void extractPagePartsWritesEachRangeOrOneMergedFile() throws Exception {
		ExtractPageParts extract = startTool(2);
		View add = extract.findViewById(R.id.toolsExtractPartsAddExtractorButton);
		add.performClick(); // before a PDF is open: no range
		assertEquals(extract.getString(R.string.pls_open_pdf), dialogMessage());
		open(extract, makePdf(new File(dir, "five.pdf"), 5, null, null));
		ListView list = (ListView) extract.findViewById(R.id.toolsExtractPartsListView);
		add.performClick();
		add.performClick();
		// With two ranges left, the third one is removed through a fresh row view.
		row(list, 2).findViewById(R.id.toolsExtractPartsListRemoveImageButton).performClick();
		assertEquals(2, list.getAdapter().getCount());
		typeNumber(row(list, 0), R.id.toolsExtractPartsListFromButton, "2");
		typeNumber(row(list, 0), R.id.toolsExtractPartsListToButton, "99999999999"); // past the int range: the last page
		// As in Split, an out-of-range "to" page is clamped to the last page, but shown here
		// without a leading space.
		assertEquals("5/5", ((TextView) row(list, 0).findViewById(R.id.toolsExtractPartsListToButton)).getText().toString());
		typeNumber(row(list, 0), R.id.toolsExtractPartsListToButton, "3");
		typeNumber(row(list, 1), R.id.toolsExtractPartsListFromButton, "4");

		assertTrue(saveTool(extract, "part").startsWith(extract.getString(R.string.tools_ok)));
		// Separate files are expected to be named differently: the first range as the bare name
		// plus "1", the second with "_2".
		assertEquals(Arrays.asList("Page 2", "Page 3"), pages("part1"));
		assertEquals(Arrays.asList("Page 4", "Page 5"), pages("part_2"));

		// Saving again with the merge check box gives one file holding both ranges in list order.
		assertTrue(saveTool(extract, "all", R.id.toolsExtractPartsMergeCheckBox).startsWith(extract.getString(R.string.tools_ok)));
		assertEquals(Arrays.asList("Page 2", "Page 3", "Page 4", "Page 5"), pages("all"));
		// Neither per-range file may be written when the ranges are merged.
		assertFalse(new File(PreferencesActivity.toolsPath + "all1.pdf").exists());
		assertFalse(new File(PreferencesActivity.toolsPath + "all_2.pdf").exists());

		open(extract, makePdf(new File(dir, "two.pdf"), 2, null, null)); // another PDF: only its own range
		// Opening another PDF resets the list to a single range.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void addEmptyPagesInsertsBlanksOfPageOnesSize() throws Exception {
		AddEmptyPages tool = startTool(4);
		open(tool, makePdf(new File(dir, "two.pdf"), 2, null, null));
		ListView list = (ListView) tool.findViewById(R.id.toolsAddEmptyPagesListView);
		// Row positions shift as rows are inserted. After the blank before page 1, page 2 is at
		// row 2, so "after" there adds the final blank. The third add puts a blank at row 2, and
		// the next line removes it.
		addRow(list, 0, R.id.toolsAddEmptyPagesListAddImageButton, 0); // before page 1
		addRow(list, 2, R.id.toolsAddEmptyPagesListAddImageButton, 1); // after page 2
		addRow(list, 1, R.id.toolsAddEmptyPagesListAddImageButton, 1); // after page 1, removed again
		row(list, 2).findViewById(R.id.toolsAddEmptyPagesListRemoveImageButton).performClick();
		assertEquals(4, list.getAdapter().getCount());

		assertTrue(saveTool(tool, "blanks").startsWith(tool.getString(R.string.tools_ok)));
		// Blank pages have no text, so they extract as empty strings.
		assertEquals(Arrays.asList("", "Page 1", "Page 2", ""), pages("blanks"));
		PdfReader out = new PdfReader(PreferencesActivity.toolsPath + "blanks.pdf");
		// Output page 2 is the source's page 1. Both blanks must match its size.
		assertEquals(out.getPageSize(2).toString(), out.getPageSize(1).toString());
		assertEquals(out.getPageSize(2).toString(), out.getPageSize(4).toString());
	}

	@Test
	public void addImagesPutsEachImageOnItsOwnPage() throws Exception {
		AddImages tool = startTool(5);
		open(tool, makePdf(new File(dir, "two.pdf"), 2, null, null));
		ListView list = (ListView) tool.findViewById(R.id.toolsAddImagesListView);
		addRow(list, 0, R.id.toolsAddImagesListAddImageButton, 0); // before page 1
		// Adding a row starts an image request, and the picked image fills the new row.
		pickImage(tool, AddImages.REQUESTIMAGES, makePng("a.png", 40, 30));
		addRow(list, 2, R.id.toolsAddImagesListAddImageButton, 1); // after page 2
		pickImage(tool, AddImages.REQUESTIMAGES, makePng("b.png", 20, 50));
		assertEquals(4, list.getAdapter().getCount());

		assertTrue(saveTool(tool, "images").startsWith(tool.getString(R.string.tools_ok)));
		assertEquals(Arrays.asList("", "Page 1", "Page 2", ""), pages("images"));
		PdfReader out = new PdfReader(PreferencesActivity.toolsPath + "images.pdf");
		// Images are embedded at their pixel size (40 by 30). The source page in between draws
		// none, so its list is empty.
		assertEquals(Arrays.asList(40, 30), imageSizes(out, 1));
		assertEquals(Arrays.asList(), imageSizes(out, 2));
		assertEquals(Arrays.asList(20, 50), imageSizes(out, 4));
		// The tool may not leave its "_tmp" work file next to the output.
		assertFalse(new File(PreferencesActivity.toolsPath + "images_tmp.pdf").exists());
	}

	@Test
	public void pageNumberStampsTheNumbersFromTheStartPage() throws Exception {
		PageNumber tool = startTool(3);
		File three = makePdf(new File(dir, "three.pdf"), 3, null, null);
		open(tool, three);
		assertLabelled(tool, R.id.toolsPageNumberStartPagenumberAtEditText, R.id.toolsPageNumberStartAtEditText,
				R.id.toolsPageNumberSizeEditText);
		tool.findViewById(R.id.toolsPageNumberHeaderRadioButton).performClick();
		tool.findViewById(R.id.toolsPageNumberRightRadioButton).performClick();
		tool.findViewById(R.id.toolsPageNumberFormat2RadioButton).performClick();
		((EditText) tool.findViewById(R.id.toolsPageNumberSizeEditText)).setText("20");
		tool.findViewById(R.id.toolsPageNumberTextColorLL).performClick();
		shadowOf(dialog()).clickOnItem(10); // red
		assertTrue(saveTool(tool, "total").startsWith(tool.getString(R.string.tools_ok)));
		// Format 2 prints "n - total" after each page's own text. Here it runs from 1 to 3.
		assertEquals(Arrays.asList("Page 1 1 - 3", "Page 2 2 - 3", "Page 3 3 - 3"), pages("total"));
		String content = content("total", 1);
		// red, size 20, header (842 - 30 - 20) on the right (565 less half the text's width)
		assertTrue(content, content.contains("1 0 0 rg") && content.contains(" 20 Tf")
				&& content.contains("1 0 0 1 544.99 792 Tm"));

		((EditText) tool.findViewById(R.id.toolsPageNumberStartPagenumberAtEditText)).setText("5");
		((EditText) tool.findViewById(R.id.toolsPageNumberStartAtEditText)).setText("2");
		// Numbering starts at page 2 with number 5, so page 1 stays unnumbered and pages 2 and 3
		// get 5 and 6.
		assertTrue(saveTool(tool, "from2").startsWith(tool.getString(R.string.tools_ok)));
		// the total is the last number printed
		assertEquals(Arrays.asList("Page 1", "Page 2 5 - 6", "Page 3 6 - 6"), pages("from2"));
		tool.findViewById(R.id.toolsPageNumberFormat1RadioButton).performClick();
		assertTrue(saveTool(tool, "plain").startsWith(tool.getString(R.string.tools_ok)));
		// Format 1 prints only the number, with no total.
		assertEquals(Arrays.asList("Page 1", "Page 2 5", "Page 3 6"), pages("plain"));

		// no such folder; then the source emptied since it was opened
		assertEquals(tool.getString(R.string.tools_cant_create_pdf_problem), saveTool(tool, "no/such"));
		// The source is truncated to zero bytes after it was opened. The save must then fail when
		// it reads the source, not at open time.
		new FileOutputStream(three).close();
		assertEquals(tool.getString(R.string.tools_problem_pdf_selected), saveTool(tool, "broken"));
	}

	@Test
	public void watermarkImageGoesOverOrUnderEveryPage() throws Exception {
		File png = makePng("mark.png", 30, 20);
		// Positions 6 and 7 both start WatermarkImage, and 7 puts the image under the page
		// content.
		for (int position = 6; position <= 7; position++) {
			WatermarkImage tool = startTool(position);
			open(tool, makePdf(new File(dir, "two.pdf"), 2, null, null));
			tool.findViewById(R.id.toolsWatermarkImageButton).performClick();
			// Clicking the image button starts a request with code 102, which is answered with the
			// PNG.
			pickImage(tool, 102, png);
			assertLabelled(tool, R.id.toolsWatermarkImageMarginLeftEditText, R.id.toolsWatermarkImageMarginTopEditText);
			((EditText) tool.findViewById(R.id.toolsWatermarkImageMarginLeftEditText)).setText("50");
			((EditText) tool.findViewById(R.id.toolsWatermarkImageMarginTopEditText)).setText("60");
			((SeekBar) tool.findViewById(R.id.toolsWatermarkImageSeekBar)).setProgress(40);

			String name = "image" + position;
			assertTrue(saveTool(tool, name).startsWith(tool.getString(R.string.tools_ok)));
			PdfReader out = new PdfReader(PreferencesActivity.toolsPath + name + ".pdf");
			assertEquals(2, out.getNumberOfPages());
			for (int page = 1; page <= 2; page++) {
				assertEquals(Arrays.asList(30, 20), imageSizes(out, page));
				String content = content(name, page);
				// The image matrix keeps the image's pixel size (30 by 20) and moves it by the
				// margins, 50 and 60, which are used directly as page coordinates.
				assertTrue(content, content.contains("30 0 0 20 50 60 cm"));
				// under the content: drawn before the page's own text
				assertEquals(position == 7, content.indexOf(" Do") < content.indexOf("(Page " + page));
				// A seek bar progress of 40 becomes a fill opacity of 0.4 in the page's graphics
				// state.
				assertEquals(0.4f, opacity(out, page), 0.001f);
			}
		}
	}

	@Test
	public void watermarkTextGoesOverOrUnderEveryPage() throws Exception {
		// Positions 8 and 9 both start WatermarkText, and 9 puts the text under the page content.
		for (int position = 8; position <= 9; position++) {
			WatermarkText tool = startTool(position);
			open(tool, makePdf(new File(dir, "two.pdf"), 2, null, null));
			TextView rotation = (TextView) tool.findViewById(R.id.toolsWatermarkTextRotateTextView);
			// Before any change, the rotation label shows 0 degrees.
			assertEquals("0\u00b0", rotation.getText().toString());
			assertLabelled(tool, R.id.toolsWatermarkTextSizeEditText, R.id.toolsWatermarkTextMarginLeftEditText,
					R.id.toolsWatermarkTextMarginTopEditText);
			((EditText) tool.findViewById(R.id.toolsWatermarkTextWTEditText)).setText("DRAFT");
			((EditText) tool.findViewById(R.id.toolsWatermarkTextMarginLeftEditText)).setText("200");
			((EditText) tool.findViewById(R.id.toolsWatermarkTextMarginTopEditText)).setText("300");
			((EditText) tool.findViewById(R.id.toolsWatermarkTextSizeEditText)).setText("30");
			((SeekBar) tool.findViewById(R.id.toolsWatermarkTextRotateSeekBar)).setProgress(90);
			// The label follows the seek bar's progress at once, with no save in between.
			assertEquals("90\u00b0", rotation.getText().toString());
			((SeekBar) tool.findViewById(R.id.toolsWatermarkTextOpacitySeekBar)).setProgress(50);
			tool.findViewById(R.id.toolsWatermarkTextColorLL).performClick();
			shadowOf(dialog()).clickOnItem(1); // blue

			String name = "text" + position;
			assertTrue(saveTool(tool, name).startsWith(tool.getString(R.string.tools_ok)));
			PdfReader out = new PdfReader(PreferencesActivity.toolsPath + name + ".pdf");
			assertEquals(2, out.getNumberOfPages());
			for (int page = 1; page <= 2; page++) {
				String content = content(name, page);
				assertTrue(content, content.contains("(DRAFT)") && content.contains("0 0 1 rg")
						&& content.contains(" 30 Tf") && content.contains("0 1 -1 0 "));
				// The watermark text is written before the page's own text only when it is under
				// the content.
				assertEquals(position == 9, content.indexOf("(DRAFT)") < content.indexOf("(Page " + page));
				// Opacity progress 50 becomes a fill opacity of 0.5.
				assertEquals(0.5f, opacity(out, page), 0.001f);
			}
		}
	}

	/**
	 * Opens through the tool's "open PDF" menu item and answers the chooser with every given file,
	 * which is how Merge gets several at once.
	 */
	private void open(PDFTool tool, File... pdfs) {
		clickMenu(tool, R.id.tools_menu_openpdf);
		choose(tool, pdfs);
	}

	/** The row view the list's adapter gives for position. */
	private View row(ListView list, int position) {
		// Builds a new row view with no recycled view, so tests can reach a row's buttons even
		// when the list has not laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row and picks option of its dialog. */
	private void rowOption(ListView list, int position, int option) {
		// Tapping the list item opens the row's options dialog, and the chosen item's work is run
		// on the main looper before the caller asserts.
		clickItem(list, position);
		shadowOf(dialog()).clickOnItem(option);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row's add button and picks before (0) or after (1). */
	private void addRow(ListView list, int position, int button, int option) {
		// The row's add button opens a before-or-after dialog. Idling the looper lets the inserted
		// row reach the adapter.
		row(list, position).findViewById(button).performClick();
		shadowOf(dialog()).clickOnItem(option);
		ShadowLooper.idleMainLooper();
	}

	private void typeNumber(View row, int button, String number) {
		// Each number button opens a dialog with one numeric field, and OK applies the typed text
		// to that row.
		row.findViewById(button).performClick();
		((EditText) dialog().findViewById(R.id.toolsNumberEditText)).setText(number);
		pressOk();
	}

	/** Answers the tool's image request (ACTION_GET_CONTENT image/*) with file. */
	private void pickImage(Activity tool, int requestCode, File file) {
		// The next started activity for result must be the tool's image request, and its code is
		// checked so a wrong request fails here.
		ShadowActivity.IntentForResult request = shadowOf(tool).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		// A request may come wrapped in a chooser or as a plain GET_CONTENT intent, and both are
		// accepted.
		Intent get = Intent.ACTION_CHOOSER.equals(request.intent.getAction())
				? (Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT) : request.intent;
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		// The result is delivered against the original request intent so the tool's
		// onActivityResult sees its own request code.
		shadowOf(tool).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowLooper.idleMainLooper();
	}

	private File makePng(String name, int width, int height) throws Exception {
		File file = new File(dir, name);
		// A PNG may be written before any PDF in a test, so the folder is created here.
		file.getParentFile().mkdirs();
		// Every pixel gets the same colour, so the file is a solid rectangle of exactly width by
		// height pixels.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, 0x3366cc);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** The text of each page of the output name, trimmed. */
	private List<String> pages(String name) throws Exception {
		PdfReader reader = new PdfReader(PreferencesActivity.toolsPath + name + ".pdf");
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		List<String> texts = new ArrayList<String>();
		for (int i = 1; i <= reader.getNumberOfPages(); i++)
			texts.add(extractor.getTextFromPage(i).trim().replaceAll("\\s+", " "));
		return texts;
	}

	private String content(String name, int page) throws Exception {
		// ISO-8859-1 maps each byte to one char, so content operators can be searched and compared
		// by index. Each call opens a new reader.
		return new String(new PdfReader(PreferencesActivity.toolsPath + name + ".pdf").getPageContent(page), "ISO-8859-1");
	}

	/** Width and height of each image the page draws. */
	private List<Integer> imageSizes(PdfReader reader, int page) {
		List<Integer> sizes = new ArrayList<Integer>();
		// Returns a flat list of width and height pairs. It is empty when the page's resources
		// have no XObject dictionary at all.
		PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		if (xObjects != null)
			for (Object key : xObjects.getKeys()) {
				PdfDictionary object = (PdfDictionary) PdfReader.getPdfObject(xObjects.get((PdfName) key));
				// Form XObjects are skipped, and only image XObjects are counted.
				if (PdfName.IMAGE.equals(object.getAsName(PdfName.SUBTYPE))) {
					sizes.add(object.getAsNumber(PdfName.WIDTH).intValue());
					sizes.add(object.getAsNumber(PdfName.HEIGHT).intValue());
				}
			}
		return sizes;
	}

	/** The fill opacity of the page's graphics state. */
	private float opacity(PdfReader reader, int page) {
		PdfDictionary states = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.EXTGSTATE);
		// Only the first ExtGState entry is read, so a page without any graphics state fails here.
		PdfDictionary state = states.getAsDict((PdfName) states.getKeys().iterator().next());
		// "ca" is the PDF key for the non-stroking (fill) alpha constant.
		return state.getAsNumber(new PdfName("ca")).floatValue();
	}
}
