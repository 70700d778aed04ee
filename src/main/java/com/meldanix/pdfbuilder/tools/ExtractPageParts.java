/*
 * Splits the opened PDF into one new PDF per page range chosen by the user, and can merge these
 * parts into one file. afterOpenPdf reads the page count, resets the range list to the whole
 * document and binds it to the list adapter. The add button appends further ranges to that same
 * list. saveDialog stores the name field and the delete and merge checkboxes, then starts
 * GeneratePDF. savePdf writes each range with PdfCopy. When merge is checked, it joins the parts
 * with PdfCopyFields and deletes them.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.adapter.ToolsExtractPagePartsAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ExtractPageParts extends PDFTool {

	private Button addExtractor;
	private ListView extractPartsListView;

	/**
	 * Each entry is {startPage, endPage}, 1-based and inclusive; savePdf writes one file per
	 * entry, in list order.
	 */
	private List<int[]> extractPartsNumberList;
	private ToolsExtractPagePartsAdapter adp;
	/**
	 * Page count of the opened PDF, set in afterOpenPdf and used as the default end of a new
	 * range.
	 */
	private int numberPages;
	/**
	 * Assigned only when Save is pressed in the dialog; savePdf reads it after all parts are
	 * written.
	 */
	private CheckBox merge;

	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_extract_parts);
		activity = this;
		trialUse = true;
		onePdfFile = true;
		extractPartsNumberList = new ArrayList<int[]>();
		addExtractor = (Button) findViewById(R.id.toolsExtractPartsAddExtractorButton);
		extractPartsListView = (ListView) findViewById(R.id.toolsExtractPartsListView);
		listener();
	}

	private void listener() {
		addExtractor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// numberPages and adp are only set in afterOpenPdf, so this button needs a
				// PDF opened first.
				if (pdfList.size() > 0) {
					// A new range spans the whole document, for example {1, 12} for a 12-page PDF.
					int[] extractPages = { 1, numberPages };
					extractPartsNumberList.add(extractPages);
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

		// Both an opened PDF and at least one range are required; otherwise the user is asked to
		// select a file.
		if (pdfList.size() >= 1 && extractPartsNumberList.size() > 0) {
			PdfReader reader = null;
			// Holds bare file names, used for the result message and for deleting parts on
			// failure; fileNamesPath below holds full paths for merging.
			List<String> fileNames = new ArrayList<String>();
			FileOutputStream outputStream = null;
			try {

				if (pdfList.get(0).getPassword().length() > 0) {
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword()
							.getBytes());
				} else {
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				}

				List<String> fileNamesPath = new ArrayList<String>();

				for (int j = 0; j < extractPartsNumberList.size(); j++) {

					int startPage = extractPartsNumberList.get(j)[0];
					int endPage = extractPartsNumberList.get(j)[1];
					String filename = "";
					// With a typed name "part", the first try is part1, then part_2, part_3 and so
					// on. Each range's file already exists once its stream is opened, so the next
					// range gets the next free name.
					if (filenameSaveET.getText().toString().length() > 0) {
						int filenameId = 1;
						filename = filenameSaveET.getText().toString() + filenameId;
						while (new File(PreferencesActivity.toolsPath + filename + ".pdf").exists()) {
							filenameId++;
							filename = filenameSaveET.getText().toString() + "_" + filenameId;
						}
					} else {
						int filenameId = 1;
						filename = "unnamed_" + filenameId;
						while (new File(PreferencesActivity.toolsPath + filename + ".pdf").exists()) {
							filenameId++;
							filename = "unnamed_" + filenameId;
						}
					}
					// The same full path is kept for the merge step and opened for writing just
					// below.
					fileNamesPath.add(PreferencesActivity.toolsPath + filename + ".pdf");
					String pdfFilePath = PreferencesActivity.toolsPath + filename + ".pdf";
					fileNames.add(filename + ".pdf");
					Document document = null;
					PdfCopy writer = null;
					PdfImportedPage page;

					// The output document starts with the size and rotation of source page 1.
					document = new Document(reader.getPageSizeWithRotation(1));
					outputStream = new FileOutputStream(pdfFilePath);
					writer = new PdfCopy(document, outputStream);
					document.open();

					// The bounds are inclusive: range {3, 5} copies pages 3, 4 and 5.
					for (int i = startPage; i <= endPage; i++) {
						page = writer.getImportedPage(reader, i);
						writer.addPage(page);
					}
					document.close();
					writer.close();
				}

				// The source reader is closed before the merge step, which reuses the variable for
				// each part.
				reader.close();

				String fileNamesOutput = "";

				// Builds the message with one name per line, each preceded by a newline.
				for (int i = 0; i < fileNames.size(); i++) {
					fileNamesOutput = fileNamesOutput + "\n" + fileNames.get(i);
				}

				if (merge.isChecked()) {
					String fileName = "";
					// Without a typed name, the merged file takes the next free unnamed_n while
					// the parts still exist. For example, parts unnamed_1 and unnamed_2 give a
					// merged unnamed_3.pdf, and only that file remains after the parts are
					// deleted. A typed name is used as is, and an existing file with that name is
					// overwritten.
					if (filenameSaveET.getText().toString().length() <= 0) {
						int filenameId = 1;
						fileName = "unnamed_" + filenameId;
						while (new File(PreferencesActivity.toolsPath + fileName + ".pdf").exists()) {
							filenameId++;
							fileName = "unnamed_" + filenameId;
						}
					} else {
						fileName = filenameSaveET.getText().toString();
					}

					outputStream = new FileOutputStream(PreferencesActivity.toolsPath + fileName + ".pdf");
					PdfCopyFields copy = new PdfCopyFields(outputStream);

					// Each part is reopened from disk and appended in range order.
					for (int i = 0; i < fileNamesPath.size(); i++) {
						reader = new PdfReader(fileNamesPath.get(i));
						copy.addDocument(reader);
						reader.close();
					}
					copy.close();

					// After merging, the part files are removed and the message lists only the
					// merged file.
					for (int i = 0; i < fileNamesPath.size(); i++) {
						File f = new File(fileNamesPath.get(i));
						if (f.exists() && f.isFile()) {
							f.delete();
						}
					}
					fileNamesOutput = fileName + ".pdf";
				}

				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) + fileNamesOutput + "\n(" + PreferencesActivity.toolsPath
						+ ")";
			} catch (FileNotFoundException e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				returnS[1] = getString(R.string.file_not_found);
			} catch (DocumentException e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				e.printStackTrace();
				// On failure, every part written so far is deleted by name under the tools path.
				for (int i = 0; i < fileNames.size(); i++) {
					File f = new File(PreferencesActivity.toolsPath + fileNames.get(i));
					if (f.exists() && f.isFile()) {
						f.delete();
					}
				}
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				e.printStackTrace();
				for (int i = 0; i < fileNames.size(); i++) {
					File f = new File(PreferencesActivity.toolsPath + fileNames.get(i));
					if (f.exists() && f.isFile()) {
						f.delete();
					}
				}
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (NullPointerException e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				for (int i = 0; i < fileNames.size(); i++) {
					File f = new File(PreferencesActivity.toolsPath + fileNames.get(i));
					if (f.exists() && f.isFile()) {
						f.delete();
					}
				}
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (Exception e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				for (int i = 0; i < fileNames.size(); i++) {
					File f = new File(PreferencesActivity.toolsPath + fileNames.get(i));
					if (f.exists() && f.isFile()) {
						f.delete();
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
			returnS[1] = getString(R.string.tools_select_file);
		}
		return returnS;
	}

	@Override
	protected void afterOpenPdf() {
		// A null or empty password is passed on as null, meaning the file is opened without one.
		if (pdfList.get(0).getPassword() != null && pdfList.get(0).getPassword().length() > 0) {
			numberPages = getPageNumbers(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0)
					.getPassword());
		} else {
			numberPages = getPageNumbers(pdfList.get(0).getFile().getAbsolutePath(), null);
		}
		// The ranges of a PDF opened before are dropped; the first range covers the whole document.
		extractPartsNumberList.clear();
		int[] extractPages = { 1, numberPages };
		extractPartsNumberList.add(extractPages);
		adp = new ToolsExtractPagePartsAdapter(activity, R.layout.tools_extract_parts_listview, extractPartsNumberList,
				numberPages);
		extractPartsListView.setAdapter(adp);
	}

	@Override
	protected void saveDialog() {
		if (pdfList != null && pdfList.size() > 0) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setInverseBackgroundForced(true);

			LayoutInflater li = activity.getLayoutInflater();
			final View view = li.inflate(R.layout.tools_save_extract_parts, null);

			alertDialogBuilder.setTitle(getString(R.string.tools_menu_save));
			alertDialogBuilder
					.setView(view)
					.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// These inherited fields are filled from the dialog when Save is
							// pressed, so savePdf reads the values the user just confirmed.
							filenameSaveET = (EditText) view.findViewById(R.id.toolsSaveNameEditText);
							deleteTargetPdfCB = (CheckBox) view.findViewById(R.id.toolsSaveDeleteCheckBox);
							merge = (CheckBox) view.findViewById(R.id.toolsExtractPartsMergeCheckBox);
							new GeneratePDF().execute();
						}
					}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		} else {
			Alert.alert(this, getString(R.string.pls_open_pdf));
		}
	}

}
