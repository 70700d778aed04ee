/*
 * Shows all stored printer profiles in a sticky-header grid, or a no-profile message when there
 * are none. Each onResume reloads the full list through ProfilesDataSource, so profiles added or
 * edited in ProfileCreateActivity or ProfileEditActivity appear on return. profilesShow builds a
 * fresh ProfileGridViewAdapter over profileList and hands it this fragment. removeProfile,
 * editProfile, rebuildGridView and refreshGridView are public and work on that same list and those
 * views. The options menu opens the create screen and can show a help screen the first time.
 */
package com.meldanix.pdfbuilder.printer.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.help.Help;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.profile.adapter.ProfileGridViewAdapter;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartMenuContent;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

/**
 * A fragment showing the stored printer profiles in a grid.
 */
public class ProfileOverviewFragment extends SherlockFragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Created anew, opened and closed around each full reload.
     */
    private ProfilesDataSource datasource;
    private TextView noProfileTV;

    /**
     * The menu item this fragment is presenting.
     */
    StartMenuContent.Menu mItem;
    
    private ProfileGridViewAdapter profilesGridViewAdapter;
    private List<Profile> profileList;
    private StickyGridHeadersGridView profilesGridView;
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProfileOverviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mItem stays null when the arguments carry no item id.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Look up the menu item named by the fragment arguments.
            mItem = StartMenuContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        
        // Needed so the host calls onCreateOptionsMenu and onPrepareOptionsMenu below.
        setHasOptionsMenu(true);
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so onResume and profilesShow can find views and a context later. It is not attached
        // to the container here.
        rootView = inflater.inflate(R.layout.printer_profile_overview_fragment, container, false);
        return rootView;
    }
    
    /**
     * Returns the field itself, so callers see and change the same list the adapter was built on.
     */
    public List<Profile> getProfileList() {
    	return profileList;
    }
    
    public void refreshGridViewViews() {
    	profilesGridView.invalidate();
    }
    
    /**
     * Reads all profiles from the database again and shows them, or shows the empty message for an
     * empty list. Relies on the views found in onResume.
     */
    public void refreshGridView() {
    	// The adapter is notified before the reload. A non-empty new list is handed to a new adapter
    	// through profilesShow below.
    	profilesGridViewAdapter.notifyDataSetChanged();
    	
    	datasource = new ProfilesDataSource(getActivity());
    	
    	datasource.open();
    	profileList = datasource.getAllProfiles();
    	datasource.close();
    	
    	if (profileList.size() < 1) {
    		noProfileTV.setVisibility(View.VISIBLE);
    		profilesGridView.setVisibility(View.GONE);
    	} else {
    		profilesShow();
    	}
    }
    
    /**
     * Redraws from the current profileList without reading the database, for example after
     * removeProfile has taken an entry out of it.
     */
    public void rebuildGridView() {
        if (profileList.size() < 1) {
        	noProfileTV.setVisibility(View.VISIBLE);
        	profilesGridView.setVisibility(View.GONE);
        } else {
        	profilesShow();
        }
    }
    
    /**
     * Takes the profile out of the in-memory list, where List.remove matches by equals, and then
     * deletes it from the database. The grid's views are not updated here.
     */
    public void removeProfile(Profile profile) {

    	profileList.remove(profile);
    	ProfilesDataSource pds = new ProfilesDataSource(getActivity());
    	pds.open();
    	pds.deleteProfile(profile);
    	pds.close();
    }
    
    public void editProfile(Profile profile) {
    	
    	Intent i = new Intent(getActivity(), ProfileEditActivity.class);
    	// The edit screen reads this id back under the same "profileID" key.
    	i.putExtra("profileID", profile.getId());
    	startActivity(i);
    }
    
    @Override
    public void onResume() {
    	// Sets the static app context to this fragment's activity on every resume.
    	PreferencesActivity.appContext = getActivity();
    	
    	// The ad row is hidden unless both the lite flag and the adMob flag are true.
    	if (!PreferencesActivity.lite || !PreferencesActivity.adMob) {
			LinearLayout adViewLL = (LinearLayout)rootView.findViewById(R.id.ad_layout);
			adViewLL.setVisibility(View.GONE);
		}
    	
    	profilesGridView = (StickyGridHeadersGridView)rootView.findViewById(R.id.printerFragmentProfilDetailGridView);
    	noProfileTV = (TextView)rootView.findViewById(R.id.printerFragmentProfilDetailNoProfile);

    	// Full reload on every resume. An empty result shows the no-profile text and hides the
    	// grid.
    	datasource = new ProfilesDataSource(getActivity());
    	
    	datasource.open();
    	profileList = datasource.getAllProfiles();
    	datasource.close();
    	
    	if (profileList.size() < 1) {
    		noProfileTV.setVisibility(View.VISIBLE);
    		profilesGridView.setVisibility(View.GONE);
    	} else {
    		profilesShow();
    	}
    	
		super.onResume();
    }
    
    private void profilesShow() {

		noProfileTV.setVisibility(View.GONE);
		profilesGridView.setVisibility(View.VISIBLE);
		// Each call builds a new adapter instead of refreshing the old one, and passes this
		// fragment as the last argument.
		profilesGridViewAdapter = new ProfileGridViewAdapter(rootView.getContext(),
															 R.layout.card_printer_profile,
															 profileList,
															 this);
		profilesGridView.setAdapter(profilesGridViewAdapter);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.printer_profile_menu, menu);

    		Help help = new Help(getActivity());
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The key defaults to true, so help is shown only the first time; it is committed as
			// false first, and later menus skip the help.
			Boolean showHelp = preferences.getBoolean("printer_profile_show_help", true);
			
			if (showHelp) {
				preferences.edit().putBoolean("printer_profile_show_help", false).commit();
				help.showHelpProfile();
			}
            
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	MenuItem itemCreateProfile = menu.findItem(R.id.pm_createProfil);
    	// Alpha 80 of 255 draws the create icon partly transparent.
    	itemCreateProfile.getIcon().setAlpha(80);

        super.onPrepareOptionsMenu(menu);
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true; 
    		
    	switch (item.getItemId()) {
    		case R.id.pm_createProfil:
    			Intent createProfileIntent = new Intent(rootView.getContext(), ProfileCreateActivity.class);
            	startActivity(createProfileIntent);
    		break;
    		default:
    			// Ids other than create go to the superclass, and its answer is returned.
    			result = super.onOptionsItemSelected(item);
    		break;
    	}
  
    	return result;
    }
}
