package com.meldanix.pdfbuilder.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.meldanix.pdfbuilder.filetype.MyFile;
import com.meldanix.pdfbuilder.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

	@Test
	public void oneFileModeListsOnlyPdfsAndReturnsThePickedPath() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "docs");
		folder.mkdirs();
		File pdf = new File(folder, "a.pdf");
		pdf.createNewFile();
		new File(folder, "b.txt").createNewFile();

		Intent intent = new Intent().putExtra("ONEFILE", true).putExtra("EXT", new String[] { "pdf" });
		ActivityController<FileManagerActivity> controller = Robolectric
				.buildActivity(FileManagerActivity.class, intent).setup();
		FileManagerActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.fileManagerActivityGridView);

		grid.performItemClick(null, positionOf(grid, folder), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("a.pdf", ((MyFile) grid.getItemAtPosition(0)).getName());

		grid.performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		ArrayList<String> paths = org.robolectric.Shadows.shadowOf(activity).getResultIntent()
				.getStringArrayListExtra("PATH");
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
		assertEquals(pdf.getAbsolutePath(), paths.get(0));
	}

	private static int positionOf(GridView grid, File file) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((MyFile) grid.getItemAtPosition(i)).getAbsolutePath().equals(file.getAbsolutePath())) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + file);
	}
}
