/*
 * Start-screen list fragment. onCreate empties and rebuilds a temporary folder tree under
 * PreferencesActivity.path. It then refills the static StartMenuContent.ITEMS list with three
 * entries, ids "1" to "3", and binds them through StartAdapter. A list click forwards the entry's
 * id to the host activity, which must implement Callbacks. When the options menu is built,
 * one-time help is shown according to preference flags. The checked row is saved across
 * recreation.
 */
package com.meldanix.pdfbuilder.start;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.help.Help;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;

public class StartFragment extends SherlockListFragment {
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * Starts as the no-op callback and returns to it in onDetach, so a click while detached does
	 * nothing.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * INVALID_POSITION means no row is checked; onSaveInstanceState writes a position only when
	 * one is set.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	private SharedPreferences preferences;
	private Help help;

	public interface Callbacks {
		public void onItemSelected(String id);
	}

	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	public StartFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// Delete Temp-Files
		FileManagerActivity.DeleteFolderFile(new File(
				PreferencesActivity.path + ".tmp/"));
		// DeleteFolderFile runs first, so files from earlier runs are gone; mkdirs then recreates
		// the root and each subfolder, including missing parents.
		new File(PreferencesActivity.path + ".tmp/").mkdirs();
		new File(PreferencesActivity.path + ".tmp/page/").mkdirs();
		new File(PreferencesActivity.path + ".tmp/pre/").mkdirs();
		new File(PreferencesActivity.path + ".tmp/pre/buildpage/").mkdirs();
		new File(PreferencesActivity.path + ".tmp/tool/").mkdirs();

		// Load the Menu
		StartMenuContent.ITEMS.clear();
		// ITEMS is static and shared, so it is cleared before filling to avoid duplicate entries
		// when the fragment is created again; the ids are what onItemSelected receives.
		StartMenuContent.addItem(new StartMenuContent.Menu("1",
				getString(R.string.start_printer_title),
				getString(R.string.start_printer_des)));
		StartMenuContent.addItem(new StartMenuContent.Menu("2",
				getString(R.string.start_tools_title),
				getString(R.string.start_tools_des)));
		StartMenuContent.addItem(new StartMenuContent.Menu("3",
				getString(R.string.start_converter_title),
				getString(R.string.start_converter_des)));

		setListAdapter(new StartAdapter(getActivity(), R.layout.card_start,
				StartMenuContent.ITEMS));

		// Preferences + Help
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		help = new Help(getActivity());

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}

		getListView().setDivider(null);
		getListView().setBackgroundColor(Color.rgb(236, 236, 236));
		getListView()
				.setPadding(0, getResources()
						.getDimensionPixelOffset(R.dimen.start_padding), 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// While showHelpStart runs, the flag reads false. The finally block writes true back
		// whether or not it threw, so this method never leaves the flag false. Any exception from
		// the help call is swallowed.
		Boolean showHelp = preferences.getBoolean("general_show_help", true);
		if (showHelp) {
			try {
				preferences.edit().putBoolean("general_show_help", false)
						.commit();
				help.showHelpStart(getListView(), this);
			} catch (Exception e) {
			} finally {
				preferences.edit().putBoolean("general_show_help", true)
						.commit();
			}
		} else {
			showHelpOther();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Acts only when item_detail_container exists. It checks the profile, tools and converter
	 * views in that order and handles only the first one found. Each help is shown once; after
	 * that its flag is stored as false.
	 */
	public void showHelpOther() {
		if (getActivity().findViewById(R.id.item_detail_container) != null) {
			if (getActivity().findViewById(R.id.pm_createProfil) != null) {
				// Profil
				boolean showProfileHelp = preferences.getBoolean(
						"printer_profile_show_help", true);
				if (showProfileHelp) {
					help.showHelpProfile();
					preferences.edit()
							.putBoolean("printer_profile_show_help", false)
							.commit();
				}
			} else if (getActivity().findViewById(
					R.id.toolsFragmentDetailGridView) != null) {
				// Tools
				boolean showToolHelp = preferences.getBoolean(
						"tools_overview_show_help", true);
				if (showToolHelp) {
					help.showHelpTools();
					preferences.edit()
							.putBoolean("tools_overview_show_help", false)
							.commit();
				}
			} else if (getActivity().findViewById(
					R.id.converterFragmentDetailGridView) != null) {
				// Converter
				boolean showConverterHelp = preferences.getBoolean(
						"converter_show_help", true);
				if (showConverterHelp) {
					help.showHelpConverter();
					preferences.edit()
							.putBoolean("converter_show_help", false).commit();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time rather than on the first click if the host lacks the callback
		// interface.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// position indexes the static ITEMS list, so the adapter must show exactly those entries
		// in that order.
		mCallbacks.onItemSelected(StartMenuContent.ITEMS.get(position).id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Passing INVALID_POSITION unchecks the row recorded earlier; any other value checks that row.
	 * The value is kept in either case.
	 */
	public void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
}
