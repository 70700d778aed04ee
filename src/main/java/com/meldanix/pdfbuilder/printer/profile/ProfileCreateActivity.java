/*
 * Lets the user fill in a new printer profile and store it. onCreate builds a Profile with the
 * default page size and seeds the form with starting values. createProfilePageSize lets a picker
 * dialog write the chosen page size straight into that same Profile. saveProfile copies the other
 * form fields into it, inserts it through ProfilesDataSource and closes the screen; when a page
 * count is bad it shows an alert and the screen stays open. The save menu item leads to
 * saveProfile directly, and the Up button leads there after a confirmation dialog.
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
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ProfileCreateActivity extends SherlockActivity {

	/**
	 * Holds this activity so the anonymous listeners below can use it as the dialog and alert
	 * context, since their own this would be the listener.
	 */
	private Activity activity;
	/**
	 * The one profile being built. Both the page size picker and saveProfile write into this
	 * object, so a page size chosen earlier is still there at save time.
	 */
	private Profile profile;

	private EditText createProfileTitleET;
	private TextView createProfilePageSizeTV;
	private EditText createProfileHorizontalET;
	private EditText createProfileVerticalET;
	private CheckBox createProfileRatioCB;
	private CheckBox createProfileBorderCB;
	private CheckBox createProfileGreyscaleCB;
	private CheckBox createProfileVerticalOrientationCB;
	private CheckBox createProfilePagePreviewOpenCheckBox;
	private CheckBox createProfileSmallPageBuildPreviewCheckBox;
	 
	private MenuItem saveProfileMenu;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_profile_create_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;
		profile = new Profile();
		
		// default pagesize
		profile.setPageSize(PageSize.getPageSizeFromUniqueNumber(PageSize.defaultPageSize));
		
		createProfileHorizontalET =(EditText)this.findViewById(R.id.profileCreateHorizontalEditText);
		// Both page counts start at 1, so a profile saved without edits has a horizontal and a
		// vertical count of 1.
		createProfileHorizontalET.setText("1");
		
		createProfileVerticalET =(EditText)this.findViewById(R.id.profileCreateVerticalEditText);
		createProfileVerticalET.setText("1");
		
		createProfilePageSizeTV =(TextView)this.findViewById(R.id.profileCreatePageSizeTextView);
		createProfilePageSizeTV.setText(getString(R.string.pagesize) + " " + getString(R.string.page_a4));
		// The picker hangs on the label's parent row, and the label text is replaced whenever a
		// size is picked.
		createProfilePageSize(createProfilePageSizeTV, profile);
		
		createProfileSmallPageBuildPreviewCheckBox =(CheckBox)this.findViewById(R.id.profileCreateSmallPageBuildPreviewCheckBox);
		createProfileSmallPageBuildPreviewCheckBox.setChecked(true);
		
		createProfilePagePreviewOpenCheckBox =(CheckBox)this.findViewById(R.id.profileCreatePagePreviewOpenCheckBox);
		createProfilePagePreviewOpenCheckBox.setChecked(true);
		
		createProfileRatioCB =(CheckBox)this.findViewById(R.id.profileCreateRatioCheckBox);
		createProfileRatioCB.setChecked(true);
		
		createProfileBorderCB =(CheckBox)this.findViewById(R.id.profileCreateBorderCheckBox);
		createProfileBorderCB.setChecked(false);
		
		createProfileGreyscaleCB =(CheckBox)this.findViewById(R.id.profileCreateGreyscaleCheckBox);
		createProfileGreyscaleCB.setChecked(false);
		
		createProfileVerticalOrientationCB =(CheckBox)this.findViewById(R.id.profileCreateOrientationCheckBox);
		createProfileVerticalOrientationCB.setChecked(true);

		createProfileTitleET =(EditText)this.findViewById(R.id.profileCreateTitleEditText);
	}
	
	/**
	 * A tap on the label's parent view lists every PageSize.pageSizeList entry by name. The tapped
	 * index is read back from the same list, so the third row maps to pageSizeList.get(2); this
	 * holds only while the list keeps its order between building the dialog and the click. A pick
	 * changes the in-memory profile and the label, with no database write.
	 */
	public void createProfilePageSize(final TextView pageSizeTextView, final Profile profile) {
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
	 * Text fields go through Integer.parseInt, so an empty field, letters, or a number above
	 * Integer.MAX_VALUE raise NumberFormatException. For example, "" or "abc" in the horizontal
	 * field lands in the first catch. An empty title is saved as the unnamed string.
	 */
	private void saveProfile() {
		try {
			String titleS = createProfileTitleET.getText().toString();
			if (titleS.length() == 0)
				titleS = getString(R.string.unnamed);
			profile.setTitle(titleS);
			profile.setBorder(createProfileBorderCB.isChecked());
			profile.setGreyScale(createProfileGreyscaleCB.isChecked());
			profile.setHorizontalPages(Integer.parseInt(createProfileHorizontalET.getText().toString()));
			profile.setVerticalPages(Integer.parseInt(createProfileVerticalET.getText().toString()));
			// A count of 0 parses without error, so it is turned into the same
			// NumberFormatException to reach the same alert. The setters above have already run,
			// but nothing is written.
			if (Integer.parseInt(createProfileVerticalET.getText().toString()) == 0 ||
				Integer.parseInt(createProfileHorizontalET.getText().toString()) == 0) {
				throw new NumberFormatException();
			}
			
			profile.setRatio(createProfileRatioCB.isChecked());
			profile.setVerticalOrientation(createProfileVerticalOrientationCB.isChecked());
			profile.setPagePreviewOpen(createProfilePagePreviewOpenCheckBox.isChecked());
			profile.setSmallPageBuildPreview(createProfileSmallPageBuildPreviewCheckBox.isChecked());
			
			// The data source is opened and closed around the single insert, so no connection
			// outlives this call.
			ProfilesDataSource pds = new ProfilesDataSource(this);
			pds.open();
			pds.createProfile(profile); 
			pds.close();

			// Reached only after the insert, so a failed save leaves the form open for correction.
			finish();
			
		} catch (NumberFormatException e) {
			// Besides the alert, the stack trace is rendered to a string and appended to the app
			// log through PreferencesActivity.appendLog with a blank-line separator.
			Alert.alert(activity, getString(R.string.profile_side_per_page_problem));
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception+"\n \n");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Alert.alert(activity, getString(R.string.unknown_problem));
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception+"\n \n");
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared. The save item is kept enabled and its icon is drawn
        // at alpha 80 of 255, so it looks partly transparent.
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
	    	// Up/home asks whether to save first. No closes the screen, and so does a save that
	    	// succeeds.
	    	new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.profile_ask_save))
	        .setMessage(getString(R.string.profile_ask_save_msg))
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
        // Returns true for every item, matched or not, so the selection always counts as handled
        // here.
        return true;
    }
}
