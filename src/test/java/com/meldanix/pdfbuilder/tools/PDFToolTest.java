package com.meldanix.pdfbuilder.tools;

import static com.meldanix.pdfbuilder.TestSupport.choose;
import static com.meldanix.pdfbuilder.TestSupport.clickItem;
import static com.meldanix.pdfbuilder.TestSupport.clickMenu;
import static com.meldanix.pdfbuilder.TestSupport.dialog;
import static com.meldanix.pdfbuilder.TestSupport.dialogMessage;
import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.makePdf;
import static com.meldanix.pdfbuilder.TestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;
import com.meldanix.pdfbuilder.TestSupport;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartActivity;
import com.meldanix.pdfbuilder.start.StartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PDFToolTest {
	private Metadata metadata;
	private final File dir = new File(Environment.getExternalStorageDirectory(), "in");

	@Before
	public void startMetadataFromTheStartScreen() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ListView list = ((StartFragment) start.getSupportFragmentManager().findFragmentById(R.id.item_list))
				.getListView();
		clickItem(list, 1);
		PDFToolsOverviewActivity overview = follow(start);
		clickItem((GridView) overview.findViewById(R.id.toolsFragmentDetailGridView), 13);
		metadata = follow(overview);
	}

	@Test
	public void metadataSavesTheTypedTitle() throws Exception {
		clickMenu(metadata, R.id.tools_menu_openpdf);
		choose(metadata, makePdf(new File(dir, "doc.pdf"), 2, null, null));
		assertEquals(1, metadata.pdfList.size());

		((EditText) metadata.findViewById(R.id.toolsMetadataTitleEditText)).setText("My title");
		clickMenu(metadata, R.id.tools_menu_save);
		((EditText) dialog().findViewById(R.id.toolsSaveNameEditText)).setText("out");
		pressOk();
		final File out = new File(PreferencesActivity.toolsPath + "out.pdf");
		TestSupport.waitFor(() -> dialogMessage().startsWith(metadata.getString(R.string.tools_ok)));
		PdfReader reader = new PdfReader(out.getAbsolutePath());
		assertEquals("My title", reader.getInfo().get("Title"));
		assertEquals(2, reader.getNumberOfPages());
	}

	@Test
	public void aProtectedPdfAsksForTheOwnerPassword() throws Exception {
		File locked = makePdf(new File(dir, "locked.pdf"), 1, "user", "owner");
		clickMenu(metadata, R.id.tools_menu_openpdf);
		choose(metadata, locked);
		((EditText) dialog().findViewById(R.id.toolsPasswordEditText)).setText("wrong");
		pressOk();
		assertEquals(metadata.getString(R.string.tools_wrong_pass), dialogMessage());
		assertTrue(metadata.pdfList.isEmpty());

		clickMenu(metadata, R.id.tools_menu_openpdf);
		choose(metadata, locked);
		((EditText) dialog().findViewById(R.id.toolsPasswordEditText)).setText("owner");
		pressOk();
		assertEquals("owner", metadata.pdfList.get(0).getPassword());
	}

	@Test
	public void aPdfOverTheLitePageLimitIsRefused() throws Exception {
		clickMenu(metadata, R.id.tools_menu_openpdf);
		choose(metadata, makePdf(new File(dir, "big.pdf"), PreferencesActivity.litePdfPages + 1, null, null));
		assertTrue(metadata.pdfList.isEmpty());
		int expected = PreferencesActivity.litePdfPages == PreferencesActivity.litePdfPagesSmall
				? R.string.lite_max_small_pages : R.string.lite_max_big_pages;
		assertEquals(metadata.getString(expected), dialogMessage());
	}
}
