/*
 * Splits one opened PDF into pairs of files at split points the user chooses. afterOpenPdf reads
 * the page count and resets splitNumberList to a single split point; the add button appends more
 * points, and the list adapter receives both the list and the page count. savePdf walks
 * splitNumberList and, for each point, writes one file with the pages up to the split and one with
 * the rest. It records every file name, both for the result message and for deleting written files
 * when an exception occurs. Results return as a "true" or "false" flag plus a message.
 */
package com.meldanix.pdfbuilder.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.adapter.ToolsSplitAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Split extends PDFTool {

	/**
	 * Page count read in afterOpenPdf and handed to the adapter.
	 */
	private int numberPages;
	/**
	 * One entry per split point; a value s sends pages 1 to s+1 to the first file of its pair and
	 * the remaining pages to the second.
	 */
	private List<Integer> splitNumberList;
	
	private ListView splitListView;
	
	private Button addExtractor;
	
	private ToolsSplitAdapter adp;
	
	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_split);
		activity = this;
		splitNumberList = new ArrayList<Integer>();
		trialUse = true;
		onePdfFile = true;
		
		addExtractor = (Button) findViewById(R.id.toolsSplitAddExtractorButton);
		splitListView = (ListView) findViewById(R.id.toolsSplitListView);
		
		listener();
	}

	private void listener() {
		addExtractor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A split point is added only once a PDF is loaded. It starts at 0, a split after
				// page 1, and the adapter built in afterOpenPdf is then refreshed.
				if (pdfList.size() > 0) {
					splitNumberList.add(0);
					adp.notifyDataSetChanged();
				} else
					Alert.alert(activity, getString(R.string.pls_open_pdf));
			}
		});
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {
		String[] returnS = new String[2];
		returnS[0] = "false";
		if (pdfList.size() >= 1) {

			// Names are recorded before each file is written, so the error handlers delete every
			// file this call started, including a partly written one.
			List<String> fileNames = new ArrayList<String>();
			FileOutputStream outputStream = null;
			
			try {
				
				PdfReader reader;
				int i,j,l;

				if (pdfList.get(0).getPassword().length() > 0) {
					reader = new PdfReader(pdfList.get(0).getFile()
							.getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
				} else {
					reader = new PdfReader(pdfList.get(0).getFile()
							.getAbsolutePath());
				}
				
				// Each split point yields two files: the pages before it and the pages from it to the end
				for (j=0;j<splitNumberList.size();j++) {
				
					// For split value s the first file takes pages 1 to s+1. With s = 1, i runs
					// through 1 and 2 while i < 3.
					int max = splitNumberList.get(j) + 2;
					i=1;
					// Candidate number for unnamed outputs, restarting at this split point's
					// 1-based index.
					l = j+1;
					
					for (int k=0;k<2;k++) {
						
						String fileName = filenameSaveET.getText().toString();
						if (fileName.length()==0) {
							// The free-number search runs only for the first file of a pair, and
							// the second file reuses the same l. If unnamed_1_1.pdf already
							// exists, the pair becomes unnamed_2_1 and unnamed_2_2.
							if (k<1) {
								while (
									new File(PreferencesActivity.toolsPath + 
									"unnamed_" + l + "_1" + ".pdf").exists()) {
									l++;
								}
							}
							fileName = "unnamed_"+l+"_"+(k+1);
						} else {
							// A typed name gets the split index and part number appended, so
							// report becomes report_1_1 and report_1_2 for the first split point.
							fileName = fileName+"_"+(j+1)+"_"+(k+1);
						}
	
						String outFile = PreferencesActivity.toolsPath + fileName + ".pdf";
						fileNames.add(fileName + ".pdf");
						
						// Each output takes the rotated size of the source's first page as its
						// document page size.
						Document document = new Document(reader.getPageSizeWithRotation(1));
						outputStream = new FileOutputStream(outFile);
						PdfCopy writer = new PdfCopy(document, outputStream);
						
						document.open();
						
						while (i < max) {

							PdfImportedPage page = writer.getImportedPage(reader, i);
							writer.addPage(page);
							

							i++;
						}
						
						document.close();
						writer.close();
						
						// Sets up the second pass of the pair, which copies pages s+2 through the
						// last page. With 5 pages and s = 1, that is pages 3 to 5.
						max = reader.getNumberOfPages()+1;
						i = splitNumberList.get(j) + 2;
					}
				}
				
				reader.close();
				
				// Each name goes on its own line in the success message.
				String fileNamesOutput = "";
				for (int k=0;k<fileNames.size();k++) {
					fileNamesOutput += "\n"+fileNames.get(k);
				}
				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) + fileNamesOutput + "\n" +
						"(" + PreferencesActivity.toolsPath + ")";
				return returnS;		
			} catch (FileNotFoundException e) {
				// Every catch branch logs the stack trace, deletes the files recorded so far, and
				// sets a message chosen by exception type.
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception + "\n \n");
				e.printStackTrace();
				
				for (int i=0;i<fileNames.size();i++) {
					File file = new File(PreferencesActivity.toolsPath + 
							fileNames.get(i));
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception + "\n \n");
				e.printStackTrace();
				
				for (int i=0;i<fileNames.size();i++) {
					File file = new File(PreferencesActivity.toolsPath + 
							fileNames.get(i));
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (NullPointerException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception + "\n \n");
				
				for (int i=0;i<fileNames.size();i++) {
					File file = new File(PreferencesActivity.toolsPath + 
							fileNames.get(i));
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (DocumentException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception + "\n \n");
				
				for (int i=0;i<fileNames.size();i++) {
					File file = new File(PreferencesActivity.toolsPath + 
							fileNames.get(i));
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (Exception e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception + "\n \n");
				
				for (int i=0;i<fileNames.size();i++) {
					File file = new File(PreferencesActivity.toolsPath + 
							fileNames.get(i));
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_unknown_problem);
			} finally {
				// Releases the output stream on the error paths too; a second close is harmless.
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (IOException e) {
				}
			}
		} else {
			// Reached when no PDF has been opened.
			returnS[1] = getString(R.string.tools_select_file);
		}
		return returnS;
	}

	@Override
	protected void afterOpenPdf() {
		// A non-empty password is passed to getPageNumbers; otherwise null is passed.
		if (pdfList.get(0).getPassword() != null && pdfList.get(0).getPassword().length() > 0) {
			numberPages = getPageNumbers(pdfList.get(0).getFile()
					.getAbsolutePath(), pdfList.get(0).getPassword());
		} else {
			numberPages = getPageNumbers(pdfList.get(0).getFile()
					.getAbsolutePath(), null);
		}
		
		// Each newly opened file starts over with a single split point of 0. Clearing keeps the
		// same list object that the add button appends to.
		splitNumberList.clear();
		splitNumberList.add(0);
		
		// A new adapter is built with this file's page count.
		adp = new ToolsSplitAdapter(activity, R.layout.tools_split_listview, 
				splitNumberList, numberPages);
		splitListView.setAdapter(adp);
	}

}
