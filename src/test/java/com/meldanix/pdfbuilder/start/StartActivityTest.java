/*
 * Checks the start screen's list and the section each entry starts. It also checks that a large
 * screen shows the section chosen by the "startpage" preference in the detail pane, beside the
 * list, instead of starting an activity.
 */
package com.meldanix.pdfbuilder.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.meldanix.pdfbuilder.TestSupport;
import com.meldanix.pdfbuilder.converter.ConverterOverviewActivity;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewActivity;
import com.meldanix.pdfbuilder.tools.PDFToolsOverviewActivity;
import com.meldanix.pdfbuilder.tools.PDFToolsOverviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void theThreeEntriesStartTheirSections() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		ListView list = ((StartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.item_list))
				.getListView();
		// Three entries: printer, tools and converter, in that order, as the targets below
		// require.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.start_printer_title),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.startTitle)).getText());

		Class<?>[] targets = { ProfileOverviewActivity.class, PDFToolsOverviewActivity.class,
				ConverterOverviewActivity.class };
		for (int i = 0; i < 3; i++) {
			// Each tap starts its section with a one-based item_id, so entry 0 sends "1".
			TestSupport.clickItem(list, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(targets[i].getName(), started.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), started.getStringExtra("item_id"));
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void aLargeScreenShowsTheStartpageSectionBesideTheList() {
		// Stored before the activity is built, since it reads the preference during setup; "2"
		// selects the tools section, the second entry.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("startpage", "2").commit();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentById(R.id.item_detail_container) instanceof PDFToolsOverviewFragment);
	}
}
