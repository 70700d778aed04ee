/*
 * Checks the one-time help overlays, which are ShowcaseView instances added as direct children of
 * an activity's decor view. overlays collects them after idling the main looper, titles reads each
 * overlay's first child as its title, and ok clicks the third child of the topmost overlay. A tour
 * is walked step by step until no overlay is left. A freshly built activity shows that a finished
 * tour stays done beyond the activity that showed it.
 */
package com.meldanix.pdfbuilder.help;

import static com.meldanix.pdfbuilder.TestSupport.follow;
import static com.meldanix.pdfbuilder.TestSupport.settingsFromTheStartMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.meldanix.pdfbuilder.HelpActivity;
import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpTourTest {

	/**
	 * The large-screen qualifier and the startpage preference give the start screen a section
	 * beside its list, and that section's help is the tour's second step.
	 */
	@Test
	@Config(qualifiers = "large")
	public void theStartTourShowsTheListThenTheSectionWhoseHelpRunsOnce() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("startpage", "2").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Only one overlay shows at a time; each ok replaces it with the next step.
		assertEquals("[" + start.getString(R.string.help_start_title) + "]", titles(start));
		ok(start);
		assertEquals("[" + start.getString(R.string.help_tools_overview_title) + "]", titles(start));
		ok(start);
		assertEquals("[]", titles(start));

		// On a second start one overlay still shows, since ok would fail on an empty list; after
		// it the section's help does not return.
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ok(start);
		assertEquals("[]", titles(start));
	}

	@Test
	public void theFileManagerTourShowsGoHomeAndTheGridOnce() {
		Activity chooser = chooser();
		String[] steps = { chooser.getString(R.string.help_filemanager_path_button_title),
				chooser.getString(R.string.help_filemanager_back_button_title),
				chooser.getString(R.string.help_filemanager_gridview_title) };
		// The picker's three steps come in this order, one per ok.
		for (String step : steps) {
			assertEquals("[" + step + "]", titles(chooser));
			ok(chooser);
		}
		assertEquals("[]", titles(chooser));
		// A new picker shows no overlay: its tour runs once.
		assertEquals("[]", titles(chooser()));
	}

	@Test
	public void settingsHelpOpensTheEnglishHelpPage() throws Exception {
		PreferencesActivity settings = settingsFromTheStartMenu();
		// Clicking the help preference starts HelpActivity, which follow builds.
		settings.findPreference("help").performClick(settings.getPreferenceScreen());
		HelpActivity page = follow(settings);
		assertEquals("file:///android_asset/help/help.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	private static Activity chooser() {
		return Robolectric.buildActivity(FileManagerActivity.class,
				new Intent().putExtra("ONEFILE", true).putExtra("EXT", new String[] { "*" })).setup().get();
	}

	private static List<ShowcaseView> overlays(Activity activity) {
		ShadowLooper.idleMainLooper();
		List<ShowcaseView> overlays = new ArrayList<ShowcaseView>();
		// Only direct children of the decor view are searched; an overlay nested deeper is not
		// found.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof ShowcaseView)
				overlays.add((ShowcaseView) decor.getChildAt(i));
		return overlays;
	}

	private static String titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (ShowcaseView overlay : overlays(activity))
			titles.add(String.valueOf(((TextView) overlay.getChildAt(0)).getText()));
		return titles.toString();
	}

	/** Presses OK on the overlay on top. */
	private static void ok(Activity activity) {
		List<ShowcaseView> overlays = overlays(activity);
		// get(size - 1) throws when no overlay is showing, so calling ok then fails the test.
		overlays.get(overlays.size() - 1).getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
	}
}
