/*
 * Lets the user pick one PDF, checks whether it opens freely or needs a password, and hands it to
 * an external app that renders its pages as PNG images into a named folder. A file arrives either
 * from the file chooser through onActivityResult or from the launching intent's "path" extra,
 * which is checked once from onPrepareOptionsMenu. Both routes run the same extension, permission
 * and page-limit checks and end in requestAction, which stores the file in fileToConvert and
 * enables the convert item. The shared reader field is set by isOpenedWithFullPermissions or
 * isEncrypted and then read for its page count, so those calls must come first.
 */
package com.meldanix.pdfbuilder.converter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lowagie.text.pdf.PdfReader;
import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.filetype.PDFFile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PDF2PNG extends SherlockActivity {
	/**
	 * Holds this activity so that anonymous dialog listeners, where this means the listener, can
	 * still reach it.
	 */
	private SherlockActivity activity;
	/**
	 * Set only by requestAction; convertDialog refuses to start a conversion while it is null.
	 */
	private PDFFile fileToConvert;
	private EditText converterPDFtoPNGEditText;
	private LinearLayout noContentLinearLayout;
	private LinearLayout contentLinearLayout;
	/**
	 * Request code for the file chooser; onActivityResult compares it with requestCodeConvert to
	 * tell the two results apart.
	 */
	private int requestCode = 1;
	private int requestCodeConvert = 10;
	/**
	 * Both menu items are captured on the first onPrepareOptionsMenu; requestAction dereferences
	 * convertFileMenu, so the menu must be prepared before a file is accepted.
	 */
	protected MenuItem convertFileMenu = null;
	protected MenuItem openFileMenu = null;
	private MenuItem itemPDFView = null;
	/**
	 * Last reader opened by isEncrypted or isOpenedWithFullPermissions, reset to null before each
	 * attempt; the page-limit checks read it straight after those calls.
	 */
	private PdfReader reader;
	/**
	 * Ensures the launching intent's path is processed only once, not on every menu preparation.
	 */
	private boolean intentPdfChecked = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.converter_pdf_to_png);	
		// Save context
		activity = this;
		// Action Bar back arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Check if this is lite version
		if((PreferencesActivity.lite == false)||(PreferencesActivity.adMob == false)){
			// The ad area stays visible only when both the lite and adMob flags are true.
			LinearLayout adViewLL = (LinearLayout)findViewById(R.id.ad_layout);
	        adViewLL.setVisibility(View.GONE);		
		}
		converterPDFtoPNGEditText = (EditText)findViewById(R.id.converterPDFtoPNGEditText);
		contentLinearLayout = (LinearLayout)findViewById(R.id.converterContentLinearLayout);
		// Starts in the empty state; requestAction swaps the two layouts once a file is accepted.
		contentLinearLayout.setVisibility(View.GONE);
		noContentLinearLayout = 
			(LinearLayout)findViewById(R.id.converterNoContentLinearLayout);
		noContentLinearLayout.setVisibility(View.VISIBLE);
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.converter_menu, menu);
		return true;
	}
	
	
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		// Checking if convert icon exists
		if (convertFileMenu == null){
			convertFileMenu = menu.findItem(R.id.converter_menu_convert);
			// Convert starts disabled and dimmed to alpha 30 of 255; requestAction raises it to
			// 80, the same as the open icon.
			convertFileMenu.setEnabled(false);
			convertFileMenu.getIcon().setAlpha(30);
			}
		
		// Checking if open icon exists
		if (openFileMenu == null){
			openFileMenu = menu.findItem(R.id.converter_menu_openfile);
			openFileMenu.setEnabled(true);
			openFileMenu.getIcon().setAlpha(80);
			}	
		
		// Menu item for the PDFPrint app
		if (itemPDFView == null){
			itemPDFView = menu.findItem(R.id.converter_menu_pdfview);
		}
		
		// Checking if PDFPrint exists
		try{
			// getApplicationInfo throws NameNotFoundException when the package is not installed,
			// so the store-link item is hidden when it is installed and left usable otherwise.
			getPackageManager().getApplicationInfo("com.meldanix.printpdf", 0);
			itemPDFView.setVisible(false);
		}
		catch(PackageManager.NameNotFoundException packageNotFound){
			itemPDFView.setEnabled(true);
		}
		
		// Search if PDF was sent from another activity, once: later menu preparations keep the
		// file the user has chosen since.
		if(intentPdfChecked == false){
			// The flag is set before the call so a menu refresh during the checks cannot process
			// the path again.
			intentPdfChecked = true;
			addPdfFromIntent();
		}
		
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean itemSelected = true;
	    
	    // Convert PDF
	    if (item.getItemId() == R.id.converter_menu_convert) {
			
			// The text is the name of the output folder, so conversion is blocked while it is
			// empty.
			if(converterPDFtoPNGEditText.getText().toString().length()>0){
				convertDialog();
			}
			else{
				Alert.alert(this, getString(R.string.converter_pdf_2_png_folder_no_name));
			}
			
		}
	    
	    // Open PDF
		else if (item.getItemId() == R.id.converter_menu_openfile) {
			String[] ext={"pdf"};
			Intent i=new Intent(activity, FileManagerActivity.class);
			// Asks the file manager for a single file with a pdf extension; it answers with a PATH
			// list under requestCode.
			i.putExtra("ONEFILE", true);
			i.putExtra("EXT", ext);
			startActivityForResult(i, requestCode);
		}
		
		// Open Setting
		else if (item.getItemId() == R.id.converter_menu_generalSettings) {
			// Show menu
			Intent intent = new Intent(this, PreferencesActivity.class);
		    startActivity(intent);
		    itemSelected = super.onOptionsItemSelected(item);
		}
		
		// Working directory
		else if (item.getItemId() == R.id.converter_menu_open_working_directory) {
			// Open the working directory in other app
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setInverseBackgroundForced(true);
	        builder1.setMessage(getString(R.string.working_directory_info))
	        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int id) {
	        		try{
	        			Intent intent = new Intent();
	        			intent.setAction(android.content.Intent.ACTION_VIEW);
	        			Uri uri = Uri.fromFile(new File(PreferencesActivity.path));
	        			intent.setData(uri);
	        			startActivity(intent);
	        		}
	        		catch(ActivityNotFoundException e){
	        			Alert.alert(activity, getString(R.string.working_directory_no_program));
	        		}
	            }
	        });
	        AlertDialog alert11 = builder1.create();
	        alert11.show();
	        itemSelected = super.onOptionsItemSelected(item);
	        
		}
		
		// Changelog
		else if (item.getItemId() == R.id.converter_menu_changelog) {
			// Open changelog activity
			Intent intent = new Intent(this, ChangelogActivity.class);
		    startActivity(intent);
		    itemSelected = super.onOptionsItemSelected(item);
		}
		
		// About
		else if (item.getItemId() == R.id.converter_menu_about) {
			// About
			Intent intent = new Intent(this, AboutActivity.class);
		    startActivity(intent);
		    itemSelected = super.onOptionsItemSelected(item);
		}
		
		else if (item.getItemId() == R.id.converter_menu_pdfview) {
			// Open the PDFPrint store page
			Intent marketApp = new Intent(Intent.ACTION_VIEW);
			// Chooses the store link by the amazon flag: the market scheme by default, the web
			// link otherwise.
			if(!PreferencesActivity.amazon){
				marketApp.setData(Uri.parse("market://details?id=com.meldanix.printpdf"));
			}
			else if(PreferencesActivity.amazon){
				marketApp.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.meldanix.printpdf"));
			}
			
			try{
				startActivity(marketApp);
			}
			catch(ActivityNotFoundException e){
				Alert.alert(activity, getString(R.string.no_pdfprint));
			}
			itemSelected = super.onOptionsItemSelected(item);
		}
		
		
		// Logo
		else if (item.getItemId() == android.R.id.home) {
			// Navigate to converter activity
			NavUtils.navigateUpTo(this, new Intent(this, ConverterOverviewActivity.class));
			// Returns directly, skipping the superclass handling used by the other branches.
			return true;
			
		}
		
		
		else {
		    itemSelected = super.onOptionsItemSelected(item);
		}
		
	    return itemSelected;
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result from the file chooser or the converter
	    if (resultCode == Activity.RESULT_OK){
	    	if(requestCode == this.requestCode){
	    		// Every path in the returned list is checked separately, though the chooser was
	    		// asked for one file.
	    		ArrayList<String> pathList = data.getStringArrayListExtra("PATH");
	    		for(int i=0; i<pathList.size(); i++){
	    			File fileItem = new File(pathList.get(i));
	    			// When a name has no dot, lastIndexOf gives -1 and the substring starts at 0,
	    			// so the whole name becomes the extension: "report" is rejected, while a file
	    			// named "pdf" passes the check.
	    			int dotposition = fileItem.getName().lastIndexOf(".");
			    	String ext = fileItem.getName().substring(dotposition+1, fileItem.getName().length());
			    	
			    	// Check if file exists and is in the correct format (PDF)
			    	if ((fileItem.exists() == true) && (ext.equalsIgnoreCase("pdf") == true)){
			    		// File opened with full permissions
			    		if(isOpenedWithFullPermissions(fileItem.getAbsolutePath(), null) == true){
			    			// Lite version test & Number of pages test
			    			if ((PreferencesActivity.lite) && ((PreferencesActivity.lite == false) || (reader.getNumberOfPages() >= PreferencesActivity.litePdfPages + 1))){
			    				adMobPdfSizeAlert();
			    			}
			    			else{
			    				requestAction(fileItem.getAbsolutePath(), null);
			    			}
			    		}
			    		// File needs a password
			    		else{
			    			// A false result from an open failure, a permission restriction or an
			    			// out-of-memory error all lead to the password prompt.
			    			passwordDialog(fileItem.getAbsolutePath());
			    		}
			    	}
			    	// Non PDF format or File not exists
			    	else{
			    		Alert.alert(activity, getString(R.string.file_not_found));
			    	}
	    		}
	    	}
	    	else if(requestCode == requestCodeConvert){
	    		// The reported folder is built like the one in convertDialog, without the trailing
	    		// slash.
	    		Alert.alert(activity, getString(R.string.converter_success) + "\n(" + PreferencesActivity.converterPath + converterPDFtoPNGEditText.getText().toString() + ")");
	    	}
	    }
	}
	
	
	
	/**
	 * Wraps the single intent path in a list and runs it through the same checks as a chooser
	 * result, including the page limit and password prompt.
	 */
	private void addPdfFromIntent(){
		// Get PDF path reference
		Intent intent = getIntent();
		String intentPath = intent.getStringExtra("path");
		if((intentPath != null)&&(intentPath.length()>0)){
			ArrayList<String> pathList = new ArrayList<String>();
			pathList.add(intentPath);
    		for(int i=0; i<pathList.size(); i++){
    			File fileItem = new File(pathList.get(i));
    			int dotposition = fileItem.getName().lastIndexOf(".");
		    	String ext = fileItem.getName().substring(dotposition+1, fileItem.getName().length());
		    	
		    	// Check if file exists and is in the correct format (PDF)
		    	if ((fileItem.exists() == true) && (ext.equalsIgnoreCase("pdf") == true)){
		    		// File opened with full permissions
		    		if(isOpenedWithFullPermissions(fileItem.getAbsolutePath(), null) == true){
		    			// Lite version test & Number of pages test
		    			if ((PreferencesActivity.lite) && ((PreferencesActivity.lite == false) || (reader.getNumberOfPages() >= PreferencesActivity.litePdfPages + 1))){
		    				adMobPdfSizeAlert();
		    			}
		    			else{
		    				requestAction(fileItem.getAbsolutePath(), null);
		    			}
		    		}
		    		// File needs a password
		    		else{
		    			passwordDialog(fileItem.getAbsolutePath());
		    		}
		    	}
		    	// Non PDF format or File not exists
		    	else{
		    		Alert.alert(activity, getString(R.string.file_not_found));
		    	}
    		}
		}
	}
	
	
	
	/**
	 * Returns true only when the file opened with the given password and reports itself encrypted;
	 * an IOException, such as a wrong password or an unreadable file, returns false. The password
	 * is turned into bytes with the platform default charset.
	 */
	protected boolean isEncrypted(String pdfPath, String password){
		boolean encrypted = false;
		reader = null;
		
		try {
			reader = new PdfReader(pdfPath, password.getBytes());
			encrypted = reader.isEncrypted();
			
			return encrypted;
		} catch (IOException e) {
			// Wrong password or wrong PDF format
			return encrypted;
		}
	}
	
	
	
	/**
	 * Returns false both when opening fails and when the file opens with restricted permissions,
	 * so callers cannot tell the two apart.
	 */
	protected boolean isOpenedWithFullPermissions(String pdfPath, String password){
		// Documents can have some restrictions,
		// you can check that when the constructor has been called with the default owner password (or no owner password).
		boolean fullPermissions = false;
		reader = null;
		
		// Try open PDF
		try{
			// No password
			if(password == null){
				reader = new PdfReader(pdfPath);
			}
			// Password
			else{
				reader = new PdfReader(pdfPath, password.getBytes());
			}
			fullPermissions = reader.isOpenedWithFullPermissions();
		}catch(IOException openError){
			// Do nothing, PDF cannot open without password
		}
		catch(OutOfMemoryError memoryError){
			// The alert is shown and false is returned, so callers go on as if a password were
			// needed.
			Alert.alert(this, getString(R.string.out_of_memory_open));
		}
		
		return fullPermissions;
	}
	
	
	
	/**
	 * A null password builds a PDFFile without one; convertDialog later sends an empty password
	 * string in that case.
	 */
	protected void requestAction(String pdfPath, String password){
		if(password == null){
			fileToConvert = new PDFFile(new File(pdfPath));
		}
		else{
			fileToConvert = new PDFFile(new File(pdfPath), password);
		}
		
		// Set the views
		contentLinearLayout.setVisibility(View.VISIBLE);
		noContentLinearLayout.setVisibility(View.GONE);
		
		// Raises the convert icon to the same alpha as the open icon, marking it as usable.
		convertFileMenu.getIcon().setAlpha(80);
		convertFileMenu.setEnabled(true);
	}
	
	
	
	protected void passwordDialog(final String pdfPath){
		// Alert dialog with OK
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setInverseBackgroundForced(true);
		// Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because it's going in the dialog layout
        final View view = inflater.inflate(R.layout.tools_password, null);
		builder.setTitle(getString(R.string.enter_pass));
		
		// Set message and button
        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
             @Override
             public void onClick(DialogInterface dialog, int id) {
            	// Get pass text
            	 EditText passwordET = (EditText)view.findViewById(R.id.toolsPasswordEditText);
            	// Check password
		         if(isEncrypted(pdfPath, passwordET.getText().toString()) == true){
		        	// Lite version test & Number of pages test
	    			if ((PreferencesActivity.lite) && ((PreferencesActivity.lite == false) || (reader.getNumberOfPages() >= PreferencesActivity.litePdfPages + 1))){
	    				adMobPdfSizeAlert();
	    			}
		    		else{
		    			requestAction(pdfPath, passwordET.getText().toString());
		    		}
		         }
		         else{
		        	// Wrong password alert
		        	AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		        	builder1.setInverseBackgroundForced(true);
		        	builder1.setMessage(activity.getString(R.string.tools_wrong_pass))
		        	.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		        		@Override
						public void onClick(DialogInterface dialog, int id) {
		        			// A wrong password clears the file and restarts the activity with the
		        			// same intent, so a launch path is checked again in the new instance.
		        			fileToConvert = null;
		        			finish();
		        			startActivity(getIntent());
		        		}
		        	});
		        	AlertDialog alert11 = builder1.create();
		        	alert11.show();
		         }
             }
         })
         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int id)
             {
            	 
             }
         });
        
		// Show dialog
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
	/**
	 * Uses a local reader that shadows the field, so counting pages does not replace the shared
	 * reader; returns 0 when the file cannot be opened.
	 */
	protected int getPageNumbers(String pdfPath, String password){
		int pages = 0;
		PdfReader reader = null;
		
		// Try open PDF
		try{
			// No password
			if(password == null){
				reader = new PdfReader(pdfPath);
			}
			// Password
			else{
				reader = new PdfReader(pdfPath, password.getBytes());
			}
			pages = reader.getNumberOfPages();
		}catch(IOException e){
			// Do nothing, PDF cannot open
		}
		
		return pages;
	}	
	
	
	
	protected void convertDialog(){
		// Without an accepted file, only a prompt to choose one is shown.
		if(fileToConvert != null){
			// Show message
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setInverseBackgroundForced(true);
	        builder1.setMessage(getString(R.string.converter_start))
	        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int id) {
	            	int[] pageNumbers = new int[]{};
	            	Uri pdfPathUri = Uri.fromFile(fileToConvert.getFile());
	            	Intent renderPagesIntent = new Intent("com.meldanix.pdfprint.action.GENIMAGE");
	            	// The output folder is the converter base path plus the typed name and a
	            	// slash; with a base of "out/" and the name "scan" the images go to
	            	// "out/scan/".
	            	String writepathImg = PreferencesActivity.converterPath + converterPDFtoPNGEditText.getText().toString() + "/";
	            	// Make sure the directory exists...
	            	new File(writepathImg).mkdirs();
	            	renderPagesIntent.setDataAndType(pdfPathUri, "application/pdf");
	            	// Check if the PDF is password protected
                	if((fileToConvert.getPassword() != null)&&(fileToConvert.getPassword().length()>0)){
                		renderPagesIntent.putExtra("password", fileToConvert.getPassword());
                	}
                	else{
                		renderPagesIntent.putExtra("password", "");
                	}
	            	renderPagesIntent.putExtra("pages", pageNumbers);
	            	// Render at 100% resolution
	            	renderPagesIntent.putExtra("resolution", 100.0f);
	            	renderPagesIntent.putExtra("destination", writepathImg);
	            	try{
	            		// A successful render comes back to onActivityResult under
	            		// requestCodeConvert, which reports the output folder.
	            		startActivityForResult(renderPagesIntent, requestCodeConvert);
	            	}
	            	catch(ActivityNotFoundException e){
	            		Alert.alert(activity, getString(R.string.no_pdfprint));
	            	}
	            }
	        })
	         .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int id) {
	            	 
	             }
	         });
	        AlertDialog alert11 = builder1.create();
	        alert11.show();
		}
		else{
			Alert.alert(this, getString(R.string.converter_choose_file));
		}
	}
	
	
	
	/**
	 * Chooses the message matching the active page limit; when litePdfPages equals neither the
	 * small nor the big limit, no alert is shown.
	 */
	public void adMobPdfSizeAlert(){
		if(PreferencesActivity.litePdfPages == PreferencesActivity.litePdfPagesSmall){
			// Alert for the small page limit
	    	Alert.alert(this, getString(R.string.lite_max_small_pages));
		}
		else if(PreferencesActivity.litePdfPages == PreferencesActivity.litePdfPagesBig){
			// Alert for the big page limit
	    	Alert.alert(this, getString(R.string.lite_max_big_pages));
		}
	}
}
