/*
 * Builds a copy of one opened PDF with blank pages inserted among its original pages. afterOpenPdf
 * fills pagesList with one entry per source page and binds it to the list view. savePdf then walks
 * that list in order: each ordinary entry imports the next unused source page, and each entry
 * flagged as empty writes a blank page. A counter consumes source pages strictly in sequence, so
 * the output follows the list order. The outcome comes back as a two-element string array holding
 * a "true"/"false" flag and a message.
 */
package com.meldanix.pdfbuilder.tools;

import android.os.Bundle;
import android.widget.ListView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.meldanix.pdfbuilder.filetype.ToolsEmptyPages;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.adapter.ToolsAddEmptyPagesAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class AddEmptyPages extends PDFTool {

	/**
	 * Ordered plan of the output: each entry is one output page, either the next source page or a
	 * blank one.
	 */
	private List<ToolsEmptyPages> pagesList;
	private ListView pageListView;
	private ToolsAddEmptyPagesAdapter adapter;
	
	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.tools_addemptypages);
		activity = this;
		this.trialUse = true;
		onePdfFile = true;
		pagesList = new ArrayList<ToolsEmptyPages>();
		pageListView = (ListView)findViewById(R.id.toolsAddEmptyPagesListView);
	}
	
	@Override
	protected void afterOpenPdf() {
		try {
			// A non-empty password is passed as bytes to open a protected file; an empty one opens
			// the file without a password.
			if(pdfList.get(0).getPassword().length() > 0)reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
			else reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
			// Clearing keeps entries from a previously opened file from piling up ahead of the new
			// ones.
			if(onePdfFile && pagesList != null){
				pagesList.clear();
			}
			for(int i = 0; i < reader.getNumberOfPages() ; i++){
				// Entries are labelled with the localized page word and a 1-based number, e.g.
				// "Page 3" for i = 2, and each starts with the flag false.
				pagesList.add(new ToolsEmptyPages( getString(R.string.page) + " " + (i+1), false));
			}
			adapter = new ToolsAddEmptyPagesAdapter(activity, R.layout.tools_addemptypages_listview, pagesList);
			pageListView.setAdapter(adapter);
		} catch (Exception e) {
			// Failures are only printed, so the list keeps whatever entries were added before the
			// exception.
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {
		String fileBeforeSaveName = null;
		// retVal[0] holds "true" or "false" as text and retVal[1] the message for the user.
		String[] retVal = new String[2];
		retVal[0] = "false";
		if(pdfList.size() >= 1){
			try {
				if(pdfList.get(0).getPassword().length() > 0)reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
				else reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				String fileName = "";
				// With no name typed, the first free unnamed_N is used: if unnamed_1.pdf and
				// unnamed_2.pdf exist in toolsPath, the loop settles on unnamed_3.
				if(filenameSaveET.getText().toString().length() > 0)fileName = filenameSaveET.getText().toString();
				else {
					int i = 1;
					fileName = "unnamed_" + i;
					while((new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + ".pdf")).exists()){
						i++;
						fileName = "unnamed_" + i;
					}
				}
				// Recorded once a name is chosen so the handlers below can delete a partly written
				// file; before this point it stays null and nothing is deleted.
				fileBeforeSaveName = fileName;
				Document document = new Document();
				PdfCopy writer = new PdfCopy(document,new FileOutputStream(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + ".pdf"));
				// Only when the source had a password and the encrypt preference is on is the
				// output 128-bit encrypted, with the source's computed user password, the supplied
				// password as owner password and the source permissions.
				if(pdfList.get(0).getPassword().length() > 0 && com.meldanix.pdfbuilder.setting.PreferencesActivity.encrypt)writer.setEncryption(reader.computeUserPassword(), pdfList.get(0).getPassword().getBytes(), reader.getPermissions(), PdfCopy.STANDARD_ENCRYPTION_128);
				document.open();

				// empty pages take the size and rotation of the first page
				int nextAdd = 1;
				// nextAdd is the 1-based number of the next source page not yet copied, and blank
				// entries don't advance it. For entries [Page 1, blank, Page 2] the output is
				// source page 1, a blank page, then source page 2.
				for (int i = 0; i < pagesList.size(); i++) {
					if(pagesList.get(i).isEmptyPage()){
						writer.addPage(reader.getPageSize(1),reader.getPageRotation(1));
					}else {
						PdfImportedPage page = writer.getImportedPage(reader, nextAdd);
						writer.addPage(page);
						nextAdd++;
					}
				}
				
				writer.close();
				document.close();
				reader.close();
				
				retVal[0] = "true";
				retVal[1] = getString(R.string.tools_ok) + fileName + ".pdf" + "\n(" + com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + ")";
				
				return retVal;
			} catch (FileNotFoundException e) {
				// These two handlers only log the stack trace; the message stays null and no file
				// is removed.
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
			} catch (IOException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
			} catch (NullPointerException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				// The remaining handlers delete the partial output file and return a message
				// matching the kind of failure.
				if(fileBeforeSaveName != null){
					File file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + ".pdf");
					if(file.exists() && file.isFile()) file.delete();
				}
				retVal[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (DocumentException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileBeforeSaveName != null){
					File file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + ".pdf");
					if(file.exists() && file.isFile()) file.delete();
				}
				retVal[1] = getString(R.string.tools_cant_create_pdf_problem);
			}catch (Exception e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileBeforeSaveName != null){
					File file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + ".pdf");
					if(file.exists() && file.isFile()) file.delete();
				}
				retVal[1] = getString(R.string.tools_unknown_problem);
			}
		}else{
			// With no opened PDF nothing is written and the message asks the user to select a
			// file.
			retVal[1] = getString(R.string.tools_select_file);
		}
		
		return retVal;
	}

}
