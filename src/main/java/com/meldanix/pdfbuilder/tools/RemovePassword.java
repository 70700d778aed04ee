/*
 * Saves a copy of the one selected PDF by opening it, with the entered password when there is one,
 * and passing it straight through a PdfStamper that is given no encryption settings. The output
 * goes to the tools folder under the typed name or the first free unnamed_N. savePdf reports the
 * outcome as a two-element string array of a flag and a message. afterOpenPdf is empty because no
 * preparation is needed once a file is chosen.
 */
package com.meldanix.pdfbuilder.tools;

import android.os.Bundle;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class RemovePassword extends PDFTool {	
	@Override
    public void onToolCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tools_remove_password);
        activity = this;
        trialUse = true;
        onePdfFile = true;
	}
	
	@Override
	public boolean isEncrypt() {
		// Returns false, as RemovePages does, while Permissions returns true.
		return false;
	}
	
	@Override
	protected String[] savePdf() {
		String filename = null;
		// A local reader shadows the inherited field; it is declared before the try block so the
		// finally block can close it.
		PdfReader reader = null;
		// [0] becomes "true" only after the stamper has closed. [1] holds the message.
		String[] returnS = {"false", null};
		// With no file selected, nothing is opened and only the select-file message is returned.
		if(pdfList.size() >= 1){
			filename = null;
			FileOutputStream fos = null;
			try {
				// The password is used only to read the source, and nothing below passes it on to
				// the output.
				if(pdfList.get(0).getPassword().length() > 0){
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
				}
				else{
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				}
				// An empty name box takes the first free unnamed_N in the tools folder; a typed
				// name is used as given and overwrites any existing file.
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
				// No setEncryption call is made, and the stamper is closed straight away, writing
				// what was read from the source.
				PdfStamper stamp = new PdfStamper(reader , fos);
	            stamp.close();
	            reader.close();
				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) + filename + ".pdf"+"\n"+"("+PreferencesActivity.toolsPath+")";
			} catch (FileNotFoundException e) {
		        // Unlike the other handlers here, this one reports the can't-create message
		        // without deleting any output.
		        Writer writer = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(writer);
		        e.printStackTrace(printWriter);
		        String error = writer.toString();
		        PreferencesActivity.appendLog(error + "\n \n");
				e.printStackTrace();
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException e) {
		        Writer writer = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(writer);
		        e.printStackTrace(printWriter);
		        String error = writer.toString();
		        PreferencesActivity.appendLog(error + "\n \n");
				e.printStackTrace();
		        // Other read or write failures remove a partly written output, when a name was
		        // already chosen, before reporting a problem with the selected PDF.
		        if(filename != null){
			        File savedPdf = new File(PreferencesActivity.toolsPath+filename+".pdf");
			        if(savedPdf.exists() && savedPdf.isFile()){
			        	savedPdf.delete();
			        }
		        }
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (NullPointerException e) {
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
				// Closes the reader and stream on every path, including after a success that
				// already closed the reader; an error closing the stream is ignored.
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
		
	}
}
