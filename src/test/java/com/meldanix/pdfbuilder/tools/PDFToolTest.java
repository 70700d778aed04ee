/*
 * Runs the PDF tools end to end on generated documents. Each test opens a source through the
 * tool's menu and file chooser, answers the password dialog if one appears, and saves under a
 * name. It then reads the file written to toolsPath back with iText to check pages, text,
 * metadata, images, encryption or permissions. Sources come from makePdf, whose pages read "Page
 * 1", "Page 2" and so on, or from iText directly where images or metadata are needed. saveTool
 * returns the message the tool reports, which is compared with the tool's strings.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.meldanix.pdfbuilder.RendererHost;
import com.meldanix.pdfbuilder.TestSupport;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartActivity;
import com.meldanix.pdfbuilder.view.ShowImageActivity;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PDFToolTest {
	/**
	 * Source PDFs go here, apart from the tools output folder.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "in");

	/** The tools the lite build does not list: the program is started, then the tool by its intent. */
	private static <T extends PDFTool> T startByIntent(Class<T> tool) {
		// The start screen runs first so the static paths and page limit are set before the tool
		// reads them.
		Robolectric.buildActivity(StartActivity.class).setup();
		return Robolectric.buildActivity(tool, new Intent()).setup().get();
	}

	private static void open(PDFTool tool, File pdf, String password) {
		clickMenu(tool, R.id.tools_menu_openpdf);
		choose(tool, pdf);
		// Only a protected source brings up the password dialog, so the password is typed and
		// confirmed only when one is given.
		if (password != null) {
			((EditText) dialog().findViewById(R.id.toolsPasswordEditText)).setText(password);
			pressOk();
		}
	}

	private static PdfReader output(String name, String password) throws Exception {
		String path = PreferencesActivity.toolsPath + name + ".pdf";
		// Without a password iText opens only files that need none; an output with a user password
		// then throws BadPasswordException, which one test relies on.
		return password == null ? new PdfReader(path) : new PdfReader(path, password.getBytes());
	}

	/** The text of each page, joined by "|". */
	private static String pageTexts(PdfReader reader) throws Exception {
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder texts = new StringBuilder();
		// Pages are numbered from 1; a two-page file gives "Page 1|Page 2", with the separator
		// only between pages.
		for (int i = 1; i <= reader.getNumberOfPages(); i++)
			texts.append(i > 1 ? "|" : "").append(extractor.getTextFromPage(i).trim());
		return texts.toString();
	}

	private static byte[] image(String format) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// One red pixel on black; the caller keeps the encoded bytes so an extracted file can be
		// compared byte for byte.
		image.setRGB(2, 3, 0xff0000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, format, bytes);
		return bytes.toByteArray();
	}

	@Test
	public void previewShowsThePagesTheRendererMadeAndOpensOne() throws Exception {
		Metadata tool = startTool(13);
		open(tool, makePdf(new File(dir, "doc.pdf"), 2, null, null), null);
		clickMenu(tool, R.id.tools_menu_preview);
		// The renderer host answers the preview request, after which the dialog lists one row per
		// page.
		RendererHost.answer(tool);
		ListView pages = findList(TestSupport.dialog().getWindow().getDecorView());
		assertEquals(2, pages.getAdapter().getCount());
		// Row 1 is the second page, so the viewer is started with the path of page2.png, which
		// must exist.
		clickItem(pages, 1);
		Intent shown = shadowOf(tool).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getStringExtra("PATH").endsWith("page2.png"));
		assertTrue(new File(shown.getStringExtra("PATH")).isFile());
	}

	private static ListView findList(android.view.View view) {
		// Depth-first search of the view tree; returns the first ListView found, or null if there
		// is none.
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	@Test
	public void reorderPagesSavesTheDraggedOrder() throws Exception {
		ReorderPages tool = startTool(10);
		open(tool, makePdf(new File(dir, "doc.pdf"), 4, null, null), null);
		DragSortListView list = (DragSortListView) tool.findViewById(R.id.toolsReorderPagesListView);
		// Moving row 0 to 2 turns pages 1,2,3,4 into 2,3,1,4; moving row 3 to 0 then gives
		// 4,2,3,1, the order checked below.
		list.moveItem(0, 2);
		list.moveItem(3, 0);
		assertTrue(saveTool(tool, "reordered").startsWith(tool.getString(R.string.tools_ok)));
		assertEquals("Page 4|Page 2|Page 3|Page 1", pageTexts(output("reordered", null)));
	}

	@Test
	public void removePagesLeavesOutTheRemovedRowsOfTheLastOpenedPdf() throws Exception {
		RemovePages tool = startTool(11);
		open(tool, makePdf(new File(dir, "first.pdf"), 3, null, null), null);
		// A second open replaces the first: the list shows the four pages of doc.pdf, not the
		// three of first.pdf.
		open(tool, makePdf(new File(dir, "doc.pdf"), 4, null, null), null);
		ListView list = (ListView) tool.findViewById(R.id.toolsRemovePagesListView);
		assertEquals(4, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.toolsRemovePagesRemoveImageButton).performClick();
		// Row indexes are read after the previous removal: row 1 drops page 2, leaving 1,3,4, and
		// row 2 then drops page 4, so pages 1 and 3 remain.
		list.getAdapter().getView(2, null, list).findViewById(R.id.toolsRemovePagesRemoveImageButton).performClick();
		assertTrue(saveTool(tool, "removed").startsWith(tool.getString(R.string.tools_ok)));
		assertEquals("Page 1|Page 3", pageTexts(output("removed", null)));
	}

	@Test
	public void extractImagesWritesTheEmbeddedJpegIntoTheNamedFolder() throws Exception {
		byte[] jpeg = image("jpg");
		File pdf = new File(dir, "images.pdf");
		pdf.getParentFile().mkdirs();
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(pdf));
		document.open();
		// The JPEG is embedded as it is, so the extracted file must equal its bytes.
		document.add(Image.getInstance(jpeg));
		// Flate-compressed images (iText stores a PNG so) are skipped by the tool.
		document.add(Image.getInstance(image("png")));
		document.close();

		ExtractImages tool = startTool(12);
		open(tool, pdf, null);
		((EditText) tool.findViewById(R.id.toolsExtractImagesNameEditText)).setText("imgs");
		assertTrue(saveTool(tool, null).startsWith(tool.getString(R.string.tools_extract_images_ok)));
		File[] files = new File(PreferencesActivity.toolsPath + "imgs").listFiles();
		// Only the JPEG comes out, with a .jpg name, in the folder named in the text field.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".jpg"));
		assertArrayEquals(jpeg, Files.readAllBytes(files[0].toPath()));

		// the same images from a copy that needs a password to open
		File locked = new File(dir, "locked.pdf");
		PdfStamper stamper = new PdfStamper(new PdfReader(pdf.getAbsolutePath()), new FileOutputStream(locked));
		// Permissions 0 and both passwords; the tool opens this copy with the owner password.
		stamper.setEncryption("user".getBytes(), "owner".getBytes(), 0, PdfWriter.STANDARD_ENCRYPTION_128);
		stamper.close();
		open(tool, locked, "owner");
		((EditText) tool.findViewById(R.id.toolsExtractImagesNameEditText)).setText("locked");
		assertTrue(saveTool(tool, null).startsWith(tool.getString(R.string.tools_extract_images_ok)));
		files = new File(PreferencesActivity.toolsPath + "locked").listFiles();
		assertArrayEquals(jpeg, Files.readAllBytes(files[0].toPath()));
	}

	@Test
	public void extractImagesFromAPdfWithoutImagesSaysSoAndLeavesNoFolder() throws Exception {
		ExtractImages tool = startTool(12);
		open(tool, makePdf(new File(dir, "doc.pdf"), 2, null, null), null);
		((EditText) tool.findViewById(R.id.toolsExtractImagesNameEditText)).setText("none");
		// A document with no images gives exactly this message and no output folder.
		assertEquals(tool.getString(R.string.tools_extract_images_no_images), saveTool(tool, null));
		assertFalse(new File(PreferencesActivity.toolsPath + "none").exists());
	}

	@Test
	public void metadataIsPrefilledAndTheOutputCarriesTheTypedValues() throws Exception {
		File pdf = new File(dir, "info.pdf");
		pdf.getParentFile().mkdirs();
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(pdf));
		document.addAuthor("Ann");
		document.addCreator("Scanner");
		document.addTitle("Old title");
		document.addSubject("Bills");
		document.addKeywords("a, b");
		document.open();
		document.add(new Paragraph("Page 1"));
		// page 2 is landscape: a rotated page after an unrotated one
		document.setPageSize(PageSize.A4.rotate());
		document.newPage();
		document.add(new Paragraph("Page 2"));
		document.close();

		Metadata tool = startTool(13);
		open(tool, pdf, null);
		// Fields, info keys and values below share their index.
		int[] fields = { R.id.toolsMetadataAuthorEditText, R.id.toolsMetadataCreatorEditText,
				R.id.toolsMetadataTitleEditText, R.id.toolsMetadataSubjectEditText, R.id.toolsMetadataKeywordsEditText };
		String[] keys = { "Author", "Creator", "Title", "Subject", "Keywords" };
		String[] prefilled = { "Ann", "Scanner", "Old title", "Bills", "a, b" };
		for (int i = 0; i < fields.length; i++)
			assertEquals(prefilled[i], ((EditText) tool.findViewById(fields[i])).getText().toString());
		assertLabelled(tool, fields);

		((EditText) tool.findViewById(R.id.toolsMetadataTitleEditText)).setText("My title");
		((EditText) tool.findViewById(R.id.toolsMetadataKeywordsEditText)).setText("c");
		// Only title and keywords were edited; the other fields keep their prefilled values in the
		// output.
		assertTrue(saveTool(tool, "meta").startsWith(tool.getString(R.string.tools_ok)));
		PdfReader reader = output("meta", null);
		HashMap<?, ?> info = reader.getInfo();
		String[] expected = { "Ann", "Scanner", "My title", "Bills", "c" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(expected[i], info.get(keys[i]));
		assertEquals(2, reader.getNumberOfPages());
		// each page keeps its own size and rotation
		PdfReader source = new PdfReader(pdf.getAbsolutePath());
		// Size with rotation is compared page by page, so the landscape second page must keep its
		// rotation.
		for (int i = 1; i <= 2; i++)
			assertEquals(source.getPageSizeWithRotation(i).toString(), reader.getPageSizeWithRotation(i).toString());
	}

	@Test
	public void theDeleteBoxDeletesTheOpenedPdfAfterASuccessfulSave() throws Exception {
		Metadata tool = startTool(13);
		File source = makePdf(new File(dir, "doc.pdf"), 2, null, null);
		open(tool, source, null);
		// The extra id ticks the delete box before saving; after a successful save the source file
		// is gone and the tool's list of open PDFs is empty.
		assertTrue(saveTool(tool, "out", R.id.toolsSaveDeleteCheckBox).startsWith(tool.getString(R.string.tools_ok)));
		assertEquals(2, output("out", null).getNumberOfPages());
		assertFalse(source.exists());
		assertTrue(tool.pdfList.isEmpty());
	}

	@Test
	public void removePasswordSavesAnUnprotectedCopy() throws Exception {
		RemovePassword tool = startTool(14);
		// Opened with the owner password; the output must then open with no password at all.
		open(tool, makePdf(new File(dir, "locked.pdf"), 2, "user", "owner"), "owner");
		assertTrue(saveTool(tool, "open").startsWith(tool.getString(R.string.tools_ok)));
		PdfReader reader = output("open", null);
		assertFalse(reader.isEncrypted());
		assertEquals("Page 1|Page 2", pageTexts(reader));
	}

	@Test
	public void newPasswordNeedsAnOwnerPasswordAndTheOutputNeedsBoth() throws Exception {
		NewPassword tool = startByIntent(NewPassword.class);
		File source = makePdf(new File(dir, "doc.pdf"), 2, null, null);
		open(tool, source, null);
		// no owner password: nothing is saved, and the source stays although the delete box is on
		assertEquals(tool.getString(R.string.tools_new_password_insert_owner_password), saveTool(tool, "secret", R.id.toolsSaveDeleteCheckBox));
		assertFalse(new File(PreferencesActivity.toolsPath + "secret.pdf").exists());
		assertTrue(source.exists());

		((EditText) tool.findViewById(R.id.toolsNewPasswordOwnerEditText)).setText("own");
		((EditText) tool.findViewById(R.id.toolsNewPasswordUserEditText)).setText("usr");
		assertTrue(saveTool(tool, "secret").startsWith(tool.getString(R.string.tools_ok)));
		// Opening without a password must throw BadPasswordException; reaching fail means the
		// output was not protected.
		try {
			output("secret", null);
			fail("opened without a password");
		} catch (BadPasswordException expected) {
		}
		PdfReader user = output("secret", "usr");
		assertTrue(user.isEncrypted());
		// The user password opens the document with restricted permissions, while the owner
		// password gives full permissions.
		assertFalse(user.isOpenedWithFullPermissions());
		assertEquals("Page 1|Page 2", pageTexts(user));
		assertTrue(output("secret", "own").isOpenedWithFullPermissions());
	}

	@Test
	public void permissionsShowsThePdfsPermissionsAndSavesTheBoxes() throws Exception {
		Permissions tool = startByIntent(Permissions.class);
		open(tool, makePdf(new File(dir, "plain.pdf"), 1, null, null), null);
		// An unprotected PDF has no permissions to show, so the tool reports that.
		assertEquals(tool.getString(R.string.tools_permissions_no_pass), dialogMessage());

		// made with printing allowed only
		open(tool, makePdf(new File(dir, "locked.pdf"), 2, "user", "owner"), "owner");
		int[] boxes = { R.id.toolsPermissionsAllowPrintingCheckBox, R.id.toolsPermissionsAllowModifyContentsCheckBox,
				R.id.toolsPermissionsAllowCopyCheckBox, R.id.toolsPermissionsAllowModifyAnnotationsCheckBox,
				R.id.toolsPermissionsAllowFillInCheckBox, R.id.toolsPermissionsAllowScreenreadersCheckBox,
				R.id.toolsPermissionsAllowAssemblyCheckBox, R.id.toolsPermissionsAllowDegradedPrintingCheckBox };
		boolean[] shown = new boolean[boxes.length];
		for (int i = 0; i < boxes.length; i++)
			shown[i] = ((CheckBox) tool.findViewById(boxes[i])).isChecked();
		// In iText ALLOW_PRINTING includes the degraded-printing bit, so a file that allows
		// printing shows the first and last boxes checked.
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, false, true }, shown);

		boolean[] wanted = { false, false, true, false, false, false, true, false };
		for (int i = 0; i < boxes.length; i++)
			((CheckBox) tool.findViewById(boxes[i])).setChecked(wanted[i]);
		assertTrue(saveTool(tool, "perm").startsWith(tool.getString(R.string.tools_ok)));
		// Opened with the user password so the permissions stay in force.
		PdfReader reader = output("perm", "user");
		int all = PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_MODIFY_CONTENTS | PdfWriter.ALLOW_COPY
				| PdfWriter.ALLOW_MODIFY_ANNOTATIONS | PdfWriter.ALLOW_FILL_IN | PdfWriter.ALLOW_SCREENREADERS
				| PdfWriter.ALLOW_ASSEMBLY | PdfWriter.ALLOW_DEGRADED_PRINTING;
		// Masked with the eight flags because the stored permission value also carries bits
		// outside them; only copy and assembly were left ticked.
		assertEquals(PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_ASSEMBLY, reader.getPermissions() & all);
		assertFalse(reader.isOpenedWithFullPermissions());
		assertEquals("Page 1|Page 2", pageTexts(reader));
	}

	@Test
	public void aProtectedPdfAsksForTheOwnerPassword() throws Exception {
		Metadata metadata = startTool(13);
		File locked = makePdf(new File(dir, "locked.pdf"), 1, "user", "owner");
		clickMenu(metadata, R.id.tools_menu_openpdf);
		choose(metadata, locked);
		((EditText) dialog().findViewById(R.id.toolsPasswordEditText)).setText("wrong");
		pressOk();
		// A wrong password is refused with a message, and nothing is added to the list.
		assertEquals(metadata.getString(R.string.tools_wrong_pass), dialogMessage());
		assertTrue(metadata.pdfList.isEmpty());

		clickMenu(metadata, R.id.tools_menu_openpdf);
		choose(metadata, locked);
		((EditText) dialog().findViewById(R.id.toolsPasswordEditText)).setText("owner");
		pressOk();
		// The accepted password is kept with the opened file.
		assertEquals("owner", metadata.pdfList.get(0).getPassword());
	}

	@Test
	public void aPdfOverTheLitePageLimitIsRefused() throws Exception {
		Metadata metadata = startTool(13);
		clickMenu(metadata, R.id.tools_menu_openpdf);
		// One page over the current lite limit, whichever limit is in force.
		choose(metadata, makePdf(new File(dir, "big.pdf"), PreferencesActivity.litePdfPages + 1, null, null));
		assertTrue(metadata.pdfList.isEmpty());
		// The message depends on which limit the start screen set, the small one or the big one.
		int expected = PreferencesActivity.litePdfPages == PreferencesActivity.litePdfPagesSmall
				? R.string.lite_max_small_pages : R.string.lite_max_big_pages;
		assertEquals(metadata.getString(expected), dialogMessage());
	}
}
