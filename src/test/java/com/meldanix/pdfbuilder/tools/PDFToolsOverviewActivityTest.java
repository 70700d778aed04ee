/*
 * Checks under Robolectric that the lite tools overview, opened with item_id "2", shows fifteen
 * tools in its grid and that tapping each cell starts the expected tool activity. Only the four
 * watermark cells carry an "undercontent" extra, and its value alternates between the two cells of
 * each pair.
 */
package com.meldanix.pdfbuilder.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.meldanix.pdfbuilder.TestSupport;
import com.meldanix.pdfbuilder.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PDFToolsOverviewActivityTest {

	@Test
	public void theLiteBuildListsFifteenToolsAndEachStartsItsClass() {
		// setup() runs the activity through its lifecycle before the grid is looked up, so the
		// adapter is already filled when it is counted.
		PDFToolsOverviewActivity activity = Robolectric.buildActivity(PDFToolsOverviewActivity.class,
				new Intent().putExtra("item_id", "2")).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.toolsFragmentDetailGridView);
		assertEquals(15, grid.getAdapter().getCount());

		// Expected class for each grid position. Each watermark class appears twice because
		// positions 6/7 and 8/9 start the same activity with a different undercontent value.
		Class<?>[] classes = { Merge.class, Split.class, ExtractPageParts.class, PageNumber.class,
				AddEmptyPages.class, AddImages.class, WatermarkImage.class, WatermarkImage.class,
				WatermarkText.class, WatermarkText.class, ReorderPages.class, RemovePages.class,
				ExtractImages.class, Metadata.class, RemovePassword.class };
		for (int i = 0; i < classes.length; i++) {
			TestSupport.clickItem(grid, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(classes[i].getName(), started.getComponent().getClassName());
			// In positions 6 to 9, the odd cells (7, 9) must have undercontent true. The default
			// given to getBooleanExtra is the opposite of the expected value, so a missing extra
			// fails here too. For example, at i = 6 the test expects false, and a missing extra
			// would give the default true.
			if (i >= 6 && i <= 9) {
				// over the content first, then under it
				assertEquals(i % 2 == 1, started.getBooleanExtra("undercontent", !(i % 2 == 1)));
				assertTrue(started.hasExtra("undercontent"));
			} else {
				assertFalse(started.hasExtra("undercontent"));
			}
		}
	}
}
