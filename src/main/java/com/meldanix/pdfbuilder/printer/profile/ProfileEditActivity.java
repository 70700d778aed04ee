/*
 * Loads one stored printer profile by the id passed in the intent, shows its values in a form, and
 * writes the edited values back. A single ProfilesDataSource is opened in onCreate and shared by
 * the load and the save. The page size picker writes into the loaded Profile at once. saveProfile
 * copies the other fields into it and calls updateProfile. Save leads to saveProfile directly and
 * Up leads there after a confirmation dialog; a successful save closes the screen.
 */
package com.meldanix.pdfbuilder.printer.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.lite.R;

public class ProfileEditActivity extends SherlockActivity {

	private Activity activity;
	private ProfilesDataSource pds;
	private Profile profile;
	/**
	 * Read from the "profileID" extra, and 0 when that extra is absent.
	 */
	private Long profileID;

	private EditText editProfileTitleET;
	private TextView editProfilePageSizeTV;
	private EditText editProfileHorizontalET;
	private EditText editProfileVerticalET;
	private CheckBox editProfileRatioCB;
	private CheckBox editProfileBorderCB;
	private CheckBox editProfileGreyscaleCB;
	private CheckBox editProfileVerticalOrientationCB;
	private CheckBox editProfilePagePreviewOpenCB;
	private CheckBox editProfileSmallPageBuildPreviewCB;
	
	private MenuItem saveProfileMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_profile_edit_activity);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;

		// The data source stays open for the activity's lifetime. It is closed after a
		// successful update in saveProfile, or else when the screen is destroyed.
		pds = new ProfilesDataSource(this);
		pds.open();

		profileID = getIntent().getLongExtra("profileID", 0L);
		// Every view below is filled from this loaded profile, so the form starts from the stored
		// values.
		profile = pds.getProfile(profileID);
		
		editProfileHorizontalET =(EditText)this.findViewById(R.id.profileEditHorizontalEditText);
		// Counts become text by appending an empty string, so 2 becomes "2".
		editProfileHorizontalET.setText(profile.getHorizontalPages()+"");

		editProfileVerticalET =(EditText)this.findViewById(R.id.profileEditVerticalEditText);
		editProfileVerticalET.setText(profile.getVerticalPages()+"");

		editProfilePageSizeTV =(TextView)this.findViewById(R.id.profileEditPageSizeTextView);
		editProfilePageSizeTV.setText(getString(R.string.pagesize) + " " + profile.getPageSize().getName());
		// The picker changes only the in-memory profile. The change reaches the database only
		// through saveProfile.
		editProfilePageSizeDinAListener(editProfilePageSizeTV, profile);
		
		editProfileSmallPageBuildPreviewCB =(CheckBox)this.findViewById(R.id.profileEditSmallPageBuildPreviewCheckBox);
		editProfileSmallPageBuildPreviewCB.setChecked(profile.isSmallPageBuildPreview());
		
		editProfilePagePreviewOpenCB =(CheckBox)this.findViewById(R.id.profileEditPagePreviewOpenCheckBox);
		editProfilePagePreviewOpenCB.setChecked(profile.isPagePreviewOpen());
		
		editProfileRatioCB =(CheckBox)this.findViewById(R.id.profileEditRatioCheckBox);
		editProfileRatioCB.setChecked(profile.isRatio());
		
		editProfileBorderCB =(CheckBox)this.findViewById(R.id.profileEditBorderCheckBox);
		editProfileBorderCB.setChecked(profile.isBorder());
		
		editProfileGreyscaleCB =(CheckBox)this.findViewById(R.id.profileEditGreyscaleCheckBox);
		editProfileGreyscaleCB.setChecked(profile.isGreyScale());
		
		editProfileVerticalOrientationCB =(CheckBox)this.findViewById(R.id.profileEditOrientationCheckBox);
		editProfileVerticalOrientationCB.setChecked(profile.isVerticalOrientation());
		
		editProfileTitleET =(EditText)this.findViewById(R.id.profileEditTitleTextEdit);
		editProfileTitleET.setText(profile.getTitle());
	}
	
	/**
	 * Works the same way as the picker on the create screen. A tap on the label's parent view
	 * lists PageSize.pageSizeList by name. The tapped index is read back from that list, which
	 * sets the profile's page size and relabels the view.
	 */
	public void editProfilePageSizeDinAListener(final TextView pageSizeTextView, final Profile profile) {
		((View)pageSizeTextView.getParent()).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharSequence[] items = new CharSequence[PageSize.pageSizeList.size()];
				for (int i = 0; i<PageSize.pageSizeList.size(); i++) {
					items[i] = PageSize.pageSizeList.get(i).getName();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(getString(R.string.pick_a_option));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						PageSize ps = PageSize.pageSizeList.get(item);
						profile.setPageSize(ps);
						
						pageSizeTextView.setText(getString(R.string.pagesize) + " " + ps.getName());
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Copies the form into the loaded profile and then calls updateProfile, and an empty title
	 * becomes the unnamed string. Each page count is parsed once for the test and again for the
	 * setter. A value of 0 or below leaves the profile's count as it was: with a current count of
	 * 2, "0" keeps 2 and "3" sets 3.
	 */
	private void saveProfile() {
		try {
			String titleS = editProfileTitleET.getText().toString();
			if (titleS.length() == 0)
				titleS = getString(R.string.unnamed);
			profile.setTitle(titleS);
			profile.setBorder(editProfileBorderCB.isChecked());
			profile.setGreyScale(editProfileGreyscaleCB.isChecked());
			profile.setVerticalOrientation(editProfileVerticalOrientationCB.isChecked());
			profile.setRatio(editProfileRatioCB.isChecked());
			profile.setPagePreviewOpen(editProfilePagePreviewOpenCB.isChecked());
			profile.setSmallPageBuildPreview(editProfileSmallPageBuildPreviewCB.isChecked());
			if (Integer.parseInt(editProfileHorizontalET.getText().toString()) > 0)
				profile.setHorizontalPages(Integer.parseInt(editProfileHorizontalET.getText().toString()));
			if (Integer.parseInt(editProfileVerticalET.getText().toString()) > 0)
				profile.setVerticalPages(Integer.parseInt(editProfileVerticalET.getText().toString()));
			pds.updateProfile(profile);
			pds.close();
			finish();
		} catch (NumberFormatException e) {
			Alert.alert(activity, getString(R.string.profile_side_per_page_problem));
		}
	}
	
	@Override
	protected void onDestroy() {
		pds.close();
		super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Same as on the create screen: the save item stays enabled and its icon is drawn at alpha
        // 80 of 255.
        saveProfileMenu = menu.findItem(R.id.tools_menu_save);
		saveProfileMenu.setEnabled(true);
		saveProfileMenu.getIcon().setAlpha(80);
        return true;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.printer_profile_save_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    if (item.getItemId() == R.id.tools_menu_save) {
	    	saveProfile();
	    } else if (item.getItemId() == android.R.id.home) {
	    	// Up/home asks whether to keep the changes. No closes the screen, and so does a save
	    	// that succeeds.
	    	new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.profile_ask_save))
	        .setMessage(getString(R.string.profile_ask_save_edit_msg))
	        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	            	// saveProfile closes the screen on success. On failure it stays open behind the
	            	// alert.
	            	saveProfile();
	            }

	        })
	        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
	        }).show();
	    }
        // Returns true for every item, matched or not.
        return true;
    }
}
