/*
 * Rewrites the single selected PDF with 128-bit standard encryption whose permission flags come
 * from eight check boxes, and uses the file's own entered password as the owner password. After a
 * file is chosen, afterOpenPdf reads the file's existing permissions and presets the boxes. If no
 * password was entered, it instead shows a dialog that restarts the tool with an empty selection.
 * savePdf turns the checked boxes back into a flag mask and stamps the encryption onto a copy
 * saved in the tools folder. It reports the outcome in a two-element string array. Both methods
 * share fields inherited from PDFTool, chiefly pdfList, reader, activity and filenameSaveET.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Permissions extends PDFTool {
	/**
	 * One box per PDF permission; savePdf maps each box to its PdfWriter flag, and afterOpenPdf
	 * sets each box from the chosen file's current permissions.
	 */
	private CheckBox allowPrinting;
    private CheckBox allowModifyContents;
    private CheckBox allowCopy;
    private CheckBox allowModifyAnnotations;
    private CheckBox allowFillIn;
    private CheckBox allowScreenreaders;
    private CheckBox allowAssembly;
    private CheckBox allowDegradedPrinting;
    
    @Override
    public void onToolCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tools_permissions);
        // These are inherited settings; with onePdfFile set, both methods below work only on
        // pdfList.get(0).
        activity = this;
        trialUse = true;
        onePdfFile = true;
        // The boxes are looked up after setContentView because findViewById searches the layout
        // that call inflated.
        allowPrinting = (CheckBox) findViewById(R.id.toolsPermissionsAllowPrintingCheckBox);
        allowModifyContents = (CheckBox) findViewById(R.id.toolsPermissionsAllowModifyContentsCheckBox);
        allowCopy = (CheckBox) findViewById(R.id.toolsPermissionsAllowCopyCheckBox);
        allowModifyAnnotations = (CheckBox) findViewById(R.id.toolsPermissionsAllowModifyAnnotationsCheckBox);
        allowFillIn = (CheckBox) findViewById(R.id.toolsPermissionsAllowFillInCheckBox);
        allowScreenreaders = (CheckBox) findViewById(R.id.toolsPermissionsAllowScreenreadersCheckBox);
        allowAssembly = (CheckBox) findViewById(R.id.toolsPermissionsAllowAssemblyCheckBox);
        allowDegradedPrinting = (CheckBox) findViewById(R.id.toolsPermissionsAllowDegradedPrintingCheckBox);
	}
    
    @Override
	public boolean isEncrypt() {
		return true;
	}
	
	@Override
	protected String[] savePdf() {
		String filename = null;
		String[] returnS = {"false", null};
		// With no file selected nothing is opened, and only the select-file message is returned.
		if(pdfList.size() >= 1){
			filename = null;
			FileOutputStream fos = null;
			try {
				// The entered password opens the source and is reused below as the owner password
				// of the output.
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
				// An empty name box makes the code probe unnamed_1, unnamed_2 and so on in the
				// tools folder, taking the first name that is free; if unnamed_1.pdf and
				// unnamed_2.pdf exist, the output is unnamed_3.pdf. A typed name is used as given,
				// and FileOutputStream overwrites any existing file of that name.
				if(filenameSaveET.getText().toString().length()<=0){
					int i = 1;
					filename = "unnamed_" + i;
					while(new File(PreferencesActivity.toolsPath+filename+".pdf").exists() == true){
						i++;
						filename = "unnamed_" + i;
					}
				}
				else{
					filename = filenameSaveET.getText().toString();
				}
				fos = new FileOutputStream(PreferencesActivity.toolsPath+filename+".pdf");
				PdfStamper stamp = new PdfStamper(reader , fos);
	            // Starts from no permissions and ORs in one flag per checked box, so a form with
	            // every box unchecked yields 0.
	            int permissions = 0;
	            if(allowPrinting.isChecked()){ permissions |= PdfWriter.ALLOW_PRINTING; }
	            if(allowAssembly.isChecked()){ permissions |= PdfWriter.ALLOW_ASSEMBLY; }
	            if(allowScreenreaders.isChecked()){ permissions |= PdfWriter.ALLOW_SCREENREADERS; }
	            if(allowFillIn.isChecked()){ permissions |= PdfWriter.ALLOW_FILL_IN; }
	            if(allowModifyAnnotations.isChecked()){ permissions |= PdfWriter.ALLOW_MODIFY_ANNOTATIONS; }
	            if(allowCopy.isChecked()){ permissions |= PdfWriter.ALLOW_COPY; }
	            if(allowModifyContents.isChecked()){ permissions |= PdfWriter.ALLOW_MODIFY_CONTENTS; }
	            if(allowDegradedPrinting.isChecked()){ permissions |= PdfWriter.ALLOW_DEGRADED_PRINTING; }
	            // reader.computeUserPassword() supplies the user password, and the selected file's
	            // password becomes the owner password; the new mask replaces the file's previous
	            // permissions.
	            stamp.setEncryption(reader.computeUserPassword(), pdfList.get(0).getPassword().getBytes(), permissions, PdfWriter.STANDARD_ENCRYPTION_128);
	            // Closing the stamper writes the encrypted copy to fos, and success is recorded
	            // only after that.
	            stamp.close();
	            reader.close();
				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) + filename + ".pdf"+"\n"+"("+PreferencesActivity.toolsPath+")";
			} catch (FileNotFoundException e) {
		        Writer writer = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(writer);
		        e.printStackTrace(printWriter);
		        String error = writer.toString();
		        PreferencesActivity.appendLog(error + "\n \n");
				e.printStackTrace();
			} catch (IOException e) {
		        Writer writer = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(writer);
		        e.printStackTrace(printWriter);
		        String error = writer.toString();
		        PreferencesActivity.appendLog(error + "\n \n");
				e.printStackTrace();
			} catch (NullPointerException e) {
		        Writer writer = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(writer);
		        e.printStackTrace(printWriter);
		        String error = writer.toString();
		        PreferencesActivity.appendLog(error + "\n \n");
		        // filename is still null when the failure came before a name was chosen; in that
		        // case no output file exists to remove.
		        if(filename != null){
			        File savedPdf = new File(PreferencesActivity.toolsPath+filename+".pdf");
			        if(savedPdf.exists() && savedPdf.isFile()){
			        	savedPdf.delete();
			        }
		        }
		        returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (DocumentException e) {
		        Writer writer = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(writer);
		        e.printStackTrace(printWriter);
		        String error = writer.toString();
		        PreferencesActivity.appendLog(error + "\n \n");
		        if(filename != null){
			        File savedPdf = new File(PreferencesActivity.toolsPath+filename+".pdf");
			        if(savedPdf.exists() && savedPdf.isFile()){
			        	savedPdf.delete();
			        }
		        }
		        returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			}  catch (Exception e) {
		        Writer writer = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(writer);
		        e.printStackTrace(printWriter);
		        String error = writer.toString();
		        PreferencesActivity.appendLog(error + "\n \n");
		        if(filename != null){
			        File savedPdf = new File(PreferencesActivity.toolsPath+filename+".pdf");
			        if(savedPdf.exists() && savedPdf.isFile()){
			        	savedPdf.delete();
			        }
		        }
				returnS[1] = getString(R.string.tools_unknown_problem);
			} finally {
				// Runs on every path, so the reader and stream are closed even after a successful
				// run that already closed them; an error closing the stream is ignored.
				if(reader != null){
					reader.close();
				}
				try {
					if(fos != null){
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
		else{
			returnS[1] = getString(R.string.tools_select_file);
		}
		return returnS;
	}
    
	@Override
	protected void afterOpenPdf() {
        try {
        	if(pdfList.get(0).getPassword().length() >0){
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
	            int permissions = reader.getPermissions();
	            boolean printing = false;
	            // Decode the permission flags from the highest to the lowest
	            if(-PdfWriter.ALLOW_PRINTING < permissions){
		            allowPrinting.setChecked(true);
		            printing = true;
	            }
	            else{
		            allowPrinting.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_PRINTING;
	            }
	            // For example, a running value of -1852 fails -1024 < -1852, so assembly is
	            // cleared and -1852 + 1024 = -828 goes on to the screen-reader test.
	            if(-PdfWriter.ALLOW_ASSEMBLY < permissions){
		            allowAssembly.setChecked(true);
	            }
	            else{
		            allowAssembly.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_ASSEMBLY;
	            }
	            if(-PdfWriter.ALLOW_SCREENREADERS < permissions){
		            allowScreenreaders.setChecked(true);
	            }
	            else{
		            allowScreenreaders.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_SCREENREADERS;
	            }
	            if(-PdfWriter.ALLOW_FILL_IN < permissions){
		            allowFillIn.setChecked(true);
	            }
	            else{
		            allowFillIn.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_FILL_IN;
	            }
	            if(-PdfWriter.ALLOW_MODIFY_ANNOTATIONS < permissions){
	            	allowModifyAnnotations.setChecked(true);
	            }
	            else{
	            	allowModifyAnnotations.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_MODIFY_ANNOTATIONS;
	            }
	            if(-PdfWriter.ALLOW_COPY < permissions){
	            	allowCopy.setChecked(true);
	            }
	            else{
	            	allowCopy.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_COPY;
	            }
	            if(-PdfWriter.ALLOW_MODIFY_CONTENTS < permissions){
	            	allowModifyContents.setChecked(true);
	            }
	            else{
	            	allowModifyContents.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_MODIFY_CONTENTS;
	            }
	            if(-PdfWriter.ALLOW_DEGRADED_PRINTING < permissions){
		            allowDegradedPrinting.setChecked(true);
	            }
	            else{
		            allowDegradedPrinting.setChecked(false);
		            permissions = permissions + PdfWriter.ALLOW_DEGRADED_PRINTING;
	            }
	            // When printing passed its test, the degraded-printing box is forced on,
	            // overriding the result just computed for it.
	            if(printing){
		            allowDegradedPrinting.setChecked(true);
	            }
        	}
        	else{
	    		// savePdf needs the file's password as the owner password, so without one the user
	    		// is told and the tool is reset.
	    		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
	            alertBuilder.setInverseBackgroundForced(true);
	            alertBuilder.setMessage(getString(R.string.tools_permissions_no_pass))
	    		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				// Clearing the selection before finishing and starting the same intent
	    				// relaunches the tool with an empty file list.
	    				pdfList.clear();
	    				finish();
	    				startActivity(getIntent());
	            	}
	    		});
	            final AlertDialog alert = alertBuilder.create();
	            alert.show();
        	}
		} catch (IOException e) {
	        // An IOException while opening the file leaves the boxes as they were; the stack trace
	        // is only logged.
	        Writer writer = new StringWriter();
	        PrintWriter printWriter = new PrintWriter(writer);
	        e.printStackTrace(printWriter);
	        String error = writer.toString();
	        PreferencesActivity.appendLog(error + "\n \n");         
			e.printStackTrace();
		}
	}
	
}
