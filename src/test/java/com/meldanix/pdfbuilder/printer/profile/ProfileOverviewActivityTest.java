package com.meldanix.pdfbuilder.printer.profile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.meldanix.pdfbuilder.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileOverviewActivityTest {

	@Test
	public void emptyDatabaseShowsTheNoProfileText() {
		ProfileOverviewActivity activity = Robolectric.buildActivity(ProfileOverviewActivity.class).setup().get();
		TextView noProfile = (TextView) activity.findViewById(R.id.printerFragmentProfilDetailNoProfile);
		assertEquals(View.VISIBLE, noProfile.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.printerFragmentProfilDetailGridView).getVisibility());
	}
}
