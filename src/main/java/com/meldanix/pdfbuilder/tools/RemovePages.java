/*
 * Writes a new PDF containing only the pages whose numbers remain in pagesList, copied from the
 * one selected file in list order. afterOpenPdf fills pagesList with every page number of that
 * file and binds the list to the list view through ToolsRemovePagesAdapter, which receives the
 * same list object. savePdf later reads whatever that list holds at that moment. When the source
 * has a password and the encrypt preference is on, the copy is encrypted again with the source's
 * permissions.
 */
package com.meldanix.pdfbuilder.tools;

import android.os.Bundle;
import android.widget.ListView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.adapter.ToolsRemovePagesAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class RemovePages extends PDFTool {	
	private ListView pagesListView;
	/**
	 * Holds 1-based page numbers and is shared with the adapter; savePdf copies exactly these
	 * pages.
	 */
	private List<Integer> pagesList;
	private ToolsRemovePagesAdapter adp;
	
   @Override
   public void onToolCreate(Bundle savedInstanceState) {
       setContentView(R.layout.tools_removepages);
       activity = this;
       trialUse = true;
       onePdfFile = true;
       pagesList = new ArrayList<Integer>();
       pagesListView = (ListView) findViewById(R.id.toolsRemovePagesListView);
	}
   
   @Override
   public boolean isEncrypt() {
		return false;
	}
	
	@Override
	protected String[] savePdf() {
		String filename = null;
		String[] returnS = {"false", null};
		// An empty page list is treated like having no file selected and returns the select-file
		// message.
		if(pdfList.size() >= 1 && pagesList.size() >= 1){
			filename = null;
			FileOutputStream fos = null;
			try {
				// A password is passed only when one was entered; otherwise the file is opened
				// without one.
				if(pdfList.get(0).getPassword().length() > 0){
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
				}
				else{
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				}
				// Uses the first free unnamed_N when the name box is empty, and the typed name
				// otherwise.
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
				Document doc = new Document();
				fos = new FileOutputStream(PreferencesActivity.toolsPath+filename+".pdf");
				PdfCopy pdfCopy = new PdfCopy(doc, fos);
				// Encryption is set before doc.open(), because iText accepts it only before the
				// document is opened. The source's user password, its entered password as owner,
				// and its original permissions all carry over.
				if(pdfList.get(0).getPassword().length() > 0 && PreferencesActivity.encrypt){
					pdfCopy.setEncryption(reader.computeUserPassword(), pdfList.get(0).getPassword().getBytes(), reader.getPermissions(), PdfCopy.STANDARD_ENCRYPTION_128);
				}
				doc.open();
				// The list order decides the output order; for example, the list [1, 3] from a
				// three-page file yields a two-page copy of pages 1 and 3.
				for(int i=0; i<pagesList.size(); i++){
					PdfImportedPage importedPage = pdfCopy.getImportedPage(reader, pagesList.get(i));
					pdfCopy.addPage(importedPage);
				}
				// freeReader releases what the copy holds for this reader before the document is
				// closed.
				pdfCopy.freeReader(reader);
				fos.flush();
				// Closing the document finishes the output file, and success is recorded only
				// after that.
				doc.close();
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
				// Closes the reader and stream on every path; an error closing the stream is
				// ignored.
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
			if(pdfList.get(0).getPassword().length()>0){
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
			}
			else{
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
			}
			// Clearing first drops any earlier file's pages, so they cannot mix with this file's
			// pages.
			pagesList.clear();
			for(int i=0; i<reader.getNumberOfPages(); i++){
				pagesList.add(i+1);
			}
			adp = new ToolsRemovePagesAdapter(activity, R.layout.tools_removepages_listview , pagesList);
			pagesListView.setAdapter(adp);
		} catch (Exception e){
			// If opening the file fails, the list keeps its earlier contents; a failure after
			// clearing leaves the list empty or partly filled.
			Alert.alert(activity, getString(R.string.tools_unknown_problem));
		}
	}
}
