/*
 * Edits a print profile's layout settings passed in through the launching intent and returns them
 * as a result. onCreate rebuilds a Profile from the intent extras, falling back to defaults for
 * absent keys, and fills the text fields and checkboxes from it. The page-size row opens a picker
 * that changes the profile's page size directly, while the other fields are copied into the
 * profile only when the save menu item runs saveSetting. Saving validates the two page counts,
 * writes every value back under the same extra keys into the launching intent and finishes with
 * RESULT_OK; the Up button finishes with RESULT_CANCELED instead.
 */
package com.meldanix.pdfbuilder.printer.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CreatePDFSettingActivity extends SherlockActivity {

	/**
	 * Working copy of the settings; it is built from the intent in onCreate and its page size is
	 * changed in place by the picker before saving.
	 */
	private Profile profile;

	private TextView settingPageSize;

	private EditText settingHorizontalEditText;

	private EditText settingVerticalEditText;

	private CheckBox settingRatioCheckBox;

	private CheckBox settingBorderCheckBox;

	private CheckBox settingGreyscaleCheckBox;

	private CheckBox settingVerticalOrientationCheckBox;
	
	private CheckBox settingSmallPageBuildPreviewCheckBox;
	
	private CheckBox settingPagePreviewOpenCheckBox;

	/**
	 * Held so that dialog builders inside anonymous listeners get this activity as their context.
	 */
	private Activity activity;
	
	private MenuItem saveSettingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_create_setting_profile_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		activity = this;

		Intent intent = getIntent();
		// Each getXxxExtra default applies only when the caller did not supply that key, e.g. a
		// missing verticalPage yields 1 and a missing greyScale yields false.
		profile = new Profile();
		profile.setBorder(intent.getBooleanExtra("borderPage", true));
		profile.setGreyScale(intent.getBooleanExtra("greyScale", false));
		profile.setVerticalPages(intent.getIntExtra("verticalPage", 1));
		profile.setHorizontalPages(intent.getIntExtra("horizontalPage", 1));
		// The page size travels as its unique number and is mapped back to a PageSize object here;
		// saveSetting sends it back in the same numeric form.
		profile.setPageSize(PageSize.getPageSizeFromUniqueNumber(intent
				.getIntExtra("pageSizeUniqueNumber", PageSize.defaultPageSize))); 
		profile.setRatio(intent.getBooleanExtra("ratio", true));
		profile.setVerticalOrientation(intent.getBooleanExtra("verticalOrientation", true));
		profile.setSmallPageBuildPreview(intent.getBooleanExtra("smallPageBuildPreview", true));
		profile.setPagePreviewOpen(intent.getBooleanExtra("pagePreviewOpen", true));

		settingHorizontalEditText = (EditText) findViewById(R.id.settingHorizontalEditText);
		settingHorizontalEditText.setText("" + profile.getHorizontalPages());

		settingVerticalEditText = (EditText) findViewById(R.id.settingVerticalEditText);
		settingVerticalEditText.setText("" + profile.getVerticalPages());

		settingPageSize = (TextView) findViewById(R.id.settingPageSizeTextView);
		// Registers the picker click handler on the row; the handler later updates both the
		// profile and this label.
		settingPageSizeDinAListener(settingPageSize, profile);
		settingPageSize.setText(getString(R.string.pagesize) + " "
				+ profile.getPageSize().getName());

		settingRatioCheckBox = (CheckBox) findViewById(R.id.settingRatioCheckBox);
		settingRatioCheckBox.setChecked(profile.isRatio());

		settingBorderCheckBox = (CheckBox) findViewById(R.id.settingBorderCheckBox);
		settingBorderCheckBox.setChecked(profile.isBorder());

		settingGreyscaleCheckBox = (CheckBox) findViewById(R.id.settingGreyscaleCheckBox);
		settingGreyscaleCheckBox.setChecked(profile.isGreyScale());

		settingVerticalOrientationCheckBox = (CheckBox) findViewById(R.id.settingOrientationCheckBox);
		settingVerticalOrientationCheckBox.setChecked(profile.isVerticalOrientation());
		
		settingSmallPageBuildPreviewCheckBox = (CheckBox) findViewById(R.id.settingSmallPageBuildPreviewCheckBox);
		settingSmallPageBuildPreviewCheckBox.setChecked(profile.isSmallPageBuildPreview());
		
		settingPagePreviewOpenCheckBox = (CheckBox) findViewById(R.id.settingPagePreviewOpenCheckBox);
		settingPagePreviewOpenCheckBox.setChecked(profile.isPagePreviewOpen());
	}
	
	/**
	 * Save the information
	 */
	private void saveSetting() {
		
		// Each page count must parse as an integer greater than zero; a value such as 0 or -3
		// throws NumberFormatException explicitly so it takes the same path as non-numeric text
		// such as an empty field.
		try {
			if (Integer.parseInt(settingHorizontalEditText.getText().toString()) <= 0) {					
				throw new NumberFormatException();
			}
			int horizontalInt = Integer.parseInt(
					settingHorizontalEditText.getText().toString());
			
			
			if (Integer.parseInt(
					settingVerticalEditText.getText().toString()) <= 0) {
				
				throw new NumberFormatException();
			}
			int verticalInt = Integer.parseInt(
					settingVerticalEditText.getText().toString());
			
			
			// Checkbox states reach the profile only here, so toggling them and then leaving with
			// Up changes nothing for the caller.
			profile.setHorizontalPages(horizontalInt);
			profile.setVerticalPages(verticalInt);
			profile.setBorder(settingBorderCheckBox.isChecked());
			profile.setRatio(settingRatioCheckBox.isChecked());
			profile.setGreyScale(settingGreyscaleCheckBox.isChecked());
			profile.setVerticalOrientation(settingVerticalOrientationCheckBox.isChecked());
			profile.setSmallPageBuildPreview(settingSmallPageBuildPreviewCheckBox.isChecked());
			profile.setPagePreviewOpen(settingPagePreviewOpenCheckBox.isChecked());
			
	
			// The result reuses the launching intent and overwrites the extras under the keys
			// onCreate read, so the caller reads the result with the same keys it sent.
			Intent intent = getIntent();
			intent.putExtra("borderPage", profile.isBorder());
			intent.putExtra("greyScale", profile.isGreyScale());
			intent.putExtra("verticalPage", profile.getVerticalPages());
			intent.putExtra("horizontalPage", profile.getHorizontalPages());
			intent.putExtra("ratio", profile.isRatio());
			intent.putExtra("verticalOrientation", profile.isVerticalOrientation());
			intent.putExtra("pageSizeUniqueNumber", profile.getPageSize().getUniqueNumber());
			intent.putExtra("smallPageBuildPreview", profile.isSmallPageBuildPreview());
			intent.putExtra("pagePreviewOpen", profile.isPagePreviewOpen());

			setResult(RESULT_OK, intent);
			finish();
			
		} catch (NumberFormatException e) {
			
			// Renders the full stack trace into a string so it can be appended to the app log
			// before the user is alerted.
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);						
			String exception = writer.toString();
			
			PreferencesActivity.appendLog(exception + "\n \n");
						
			// The activity stays open after the alert, so the user can correct the page counts and
			// save again.
			Alert.alert(activity, getString(R.string.profile_side_per_page_problem));
		}
	}
	
	/**
	 * Makes the whole row containing the page-size label clickable; the dialog lists the names of
	 * PageSize.pageSizeList in list order, so the tapped index maps straight back to the same list
	 * entry.
	 */
	public void settingPageSizeDinAListener(final TextView pageSizeTextView,
			final Profile profile) {
		((View) pageSizeTextView.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final CharSequence[] items = new CharSequence[PageSize.pageSizeList
								.size()];
						for (int i = 0; i < PageSize.pageSizeList.size(); i++) {
							items[i] = PageSize.pageSizeList.get(i).getName();
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setInverseBackgroundForced(true);

						builder.setTitle(getString(R.string.pick_a_option));
						builder.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										PageSize pageSize = PageSize.pageSizeList
												.get(item);
										// Changes the profile immediately rather than waiting for
										// saveSetting, though the new size is still returned to
										// the caller only on save.
										profile.setPageSize(pageSize);
										pageSizeTextView
												.setText(getString(R.string.pagesize)
														+ " " + pageSize.getName());
									}
								});

						AlertDialog alert = builder.create();

						alert.show();
					}
				});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Runs each time the menu is prepared: the save item is kept enabled and its icon is drawn
		// with alpha 80 out of 255.
		saveSettingMenu = menu.findItem(R.id.printer_setting_save);	
		saveSettingMenu.setEnabled(true);
		saveSettingMenu.getIcon().setAlpha(80);
				
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.printer_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {			
		// Every item returns true, so no selection is passed on to the superclass.
		if (item.getItemId() == R.id.printer_setting_save) {
			saveSetting();			
		} else if(item.getItemId() == android.R.id.home) {
			// Returns the launching intent with RESULT_CANCELED; the intent's extras have not been
			// touched by this path, so edits are discarded.
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return true;
	}

}
