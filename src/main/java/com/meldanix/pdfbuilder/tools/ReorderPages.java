/*
 * Lets the user drag the pages of one opened PDF into a new order and writes a copy of that PDF
 * with its pages in that order. afterOpenPdf fills pagesOrderList with page numbers 1 to N and
 * binds it to a drag-sort list whose drop listener rearranges the list in place. savePdf later
 * reads that same list to build the order passed to PdfCopy, so it depends on afterOpenPdf having
 * run for the current file. Results go back as a two-element array: a "true" or "false" flag and a
 * message for the user.
 */
package com.meldanix.pdfbuilder.tools;

import android.os.Bundle;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.mobeta.android.dslv.DragSortListView;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.adapter.ToolsReorderPagesAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ReorderPages extends PDFTool {

	/**
	 * 1-based page numbers in the order shown on screen; position j holds the source page that
	 * becomes page j+1 of the output. The adapter, the drop listener and savePdf all work on this
	 * one list.
	 */
	private List<Integer> pagesOrderList;
	private DragSortListView listView;
	
	private ToolsReorderPagesAdapter adp;
	
	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_reorderpages);
		activity = this;		
		trialUse = true;
		onePdfFile = true;
		// The list object is never replaced after this, only cleared and refilled, so every holder
		// of it sees the same contents.
		pagesOrderList = new ArrayList<Integer>();
		
		listView = (DragSortListView) findViewById(R.id.toolsReorderPagesListView);
	}
	
	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {
		// Slot 0 is the success flag as the text "true" or "false"; slot 1 is the message shown to
		// the user, which on success names the output file and folder.
		String[] returnS = new String[2];
		returnS[0] = "false";
		if (pdfList.size() >= 1) {
			
			String fileName = null;
			FileOutputStream fos = null;
			
			try {
				
				// A non-empty password opens the source as encrypted with that password; otherwise
				// it is opened without one.
				if (pdfList.get(0).getPassword().length() > 0) {
					reader = new PdfReader(pdfList.get(0).getFile()
							.getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
				} else {
					reader = new PdfReader(pdfList.get(0).getFile()
							.getAbsolutePath());
				}
				
				// With an empty name field the first free name is chosen: if unnamed_1.pdf and
				// unnamed_2.pdf exist in toolsPath, the output becomes unnamed_3.pdf. A typed name
				// is used as given, so FileOutputStream replaces any file already there.
				int i = 1;
				if (filenameSaveET.getText().toString().length() > 0) {
					fileName = filenameSaveET.getText().toString();
				} else {
					fileName = "unnamed_" + i;
					while (new File(PreferencesActivity.toolsPath + fileName
							+ ".pdf").exists()) {
						i++;
						fileName = "unnamed_" + i;
					}
				}

				Document doc = new Document();

				fos = new FileOutputStream(
						PreferencesActivity.toolsPath + fileName + ".pdf");
				PdfCopy pdfCopy = new PdfCopy(doc, fos);

				// The copy is encrypted only when the source needed a password and the encrypt
				// preference is on. It carries over the source's user password and permissions,
				// uses the entered password as owner password, and applies 128-bit standard
				// encryption.
				if (pdfList.get(0).getPassword().length() > 0 && PreferencesActivity.encrypt) {
					pdfCopy.setEncryption(reader.computeUserPassword(), pdfList
							.get(0).getPassword().getBytes(), 
							reader.getPermissions(), PdfCopy.STANDARD_ENCRYPTION_128);

				}

				// Linear page mode attaches every page directly to the page-tree root, which
				// reorderPages below requires.
				pdfCopy.setLinearPageMode();
				doc.open();

				int pageNumbers = reader.getNumberOfPages();

				// Pages are first copied in their original order, and the new order is applied
				// afterwards in one step. The counter i is reused here after choosing the file
				// name.
				for (i = 1; i <= pageNumbers; i++) {
					pdfCopy.addPage(pdfCopy.getImportedPage(reader, i));
				}
				
				// reorderPages takes one entry per output page, and entry j is the original page
				// number placed at position j+1. A list of [3, 1, 2] puts old page 3 first, then
				// 1, then 2.
				int[] newOrder = new int[pageNumbers];
				
				for (int j = 0; j < pagesOrderList.size(); j++) {
					newOrder[j] = pagesOrderList.get(j);
				}
				
				pdfCopy.reorderPages(newOrder);
				pdfCopy.close();
				
				doc.close();
				reader.close();
				
				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) + fileName + ".pdf\n" +
						"(" + PreferencesActivity.toolsPath + ")";
				return returnS;

			} catch (FileNotFoundException e) {
				// Logs the full stack trace to the app log and reports that the PDF could not be
				// created.
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception + "\n \n");
				e.printStackTrace();
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception + "\n \n");
				e.printStackTrace();
				// fileName is set only after the reader has opened, so a failure while opening the
				// source leaves nothing to delete. In the other cases the partly written output is
				// removed.
				if (fileName != null) {
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");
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
				
				if (fileName != null) {
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");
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
				
				if (fileName != null) {
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");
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
				
				if (fileName != null) {
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_unknown_problem);
			} finally {
				// Runs on success and on failure, so the reader and output stream are closed
				// whichever step threw.
				if (reader != null) {
					reader.close();
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			// Reached when no PDF has been opened.
			returnS[1] = getString(R.string.tools_select_file);
		}
		return returnS;
	}

	/**
	 * Opens the chosen PDF, resets the order to 1..N, and wires the drag-sort list. Any failure
	 * only shows an alert.
	 */
	@Override
	protected void afterOpenPdf() {
		
		try {
			
			if (pdfList.get(0).getPassword().length() > 0) {
				reader = new PdfReader(pdfList.get(0).getFile()
						.getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
			} else {
				reader = new PdfReader(pdfList.get(0).getFile()
						.getAbsolutePath());
			}
			
			// Clearing rather than replacing keeps the single list object that savePdf and the new
			// adapter share.
			pagesOrderList.clear();
			
			for (int i = 0; i < reader.getNumberOfPages(); i++) {
				pagesOrderList.add(i + 1);
			}
			
			adp = new ToolsReorderPagesAdapter(activity, R.layout.tools_reorderpages_listview, pagesOrderList);
			
			listView.setAdapter(adp);
			
			DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

				@Override
				public void drop(int from, int to) {
					// Moving from 1 to 3 in [1, 2, 3, 4] uses direction 1. The loop copies 3 into
					// slot 1 and 4 into slot 2, then the dragged 2 goes into slot 3, giving [1, 3,
					// 4, 2]. A drop onto the same slot leaves the list unchanged.
					int direction;
					if (from < to) direction = 1;
					else direction = -1;
					
					int loop_start = from;
					int loop_end = to;
					
					// The dragged value is saved first because the shift below overwrites slot
					// from.
					Integer target = pagesOrderList.get(from);
					
					// Shift the entries between the two positions, then place the dragged page
					for (int i=loop_start; i!=loop_end; i+=direction) {
						pagesOrderList.set(i, pagesOrderList.get(i+direction));
					}
					pagesOrderList.set(to, target);

					adp.notifyDataSetChanged();
				}
			};
			
			listView.setDropListener(onDrop);
			
		} catch (Exception e) {
			// Any failure while opening the file or building the list ends in a generic alert. The
			// list and listener are left as they were before the failing step.
			Alert.alert(activity, getString(R.string.tools_unknown_problem));
		}
	}

}
