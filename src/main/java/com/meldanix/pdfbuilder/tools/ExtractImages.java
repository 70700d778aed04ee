/*
 * Copies the image streams embedded in the first opened PDF into a folder under the tools path.
 * onToolCreate sets the layout and tool flags. The Save button in saveDialog starts GeneratePDF.
 * savePdf opens the PDF and picks the folder name. It then walks every cross-reference object and
 * writes the raw bytes of each non-Flate image stream to its own .jpg file. It returns a success
 * flag and a message.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExtractImages extends PDFTool {

	/**
	 * Optional folder name typed on the tool screen; savePdf reads it, and an empty value falls
	 * back to a generated unnamed_n name.
	 */
	private EditText foldernameET;

	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_extract_images);
		activity = this;
		trialUse = true;
		onePdfFile = true;
		foldernameET = (EditText) findViewById(R.id.toolsExtractImagesNameEditText);
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {

		// Index 0 holds "true" or "false" as text and index 1 the message to show; index 0 becomes
		// "true" only when at least one image was counted.
		String[] returnS = new String[2];
		returnS[0] = "false";

		if (pdfList.size() >= 1) {

			PdfReader reader = null;
			PdfObject obj;
			PdfStream stream;
			File file;
			String folderName = null;

			try {

				// An empty password opens the file without one; a null password throws here and
				// ends in the NullPointerException handler below with the "problem with the
				// selected PDF" message.
				if (pdfList.get(0).getPassword().length() > 0) {
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0)
							.getPassword().getBytes());
				} else {
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				}

				if (foldernameET.getText().toString().length() > 0) {
					folderName = foldernameET.getText().toString();
				} else {
					// Picks the first free folder name: if unnamed_1 and unnamed_2 exist, the loop
					// stops at unnamed_3.
					int folderId = 1;
					folderName = "unnamed_" + folderId;
					while (new File(PreferencesActivity.toolsPath + folderName).exists()) {
						folderId++;
						folderName = "unnamed_" + folderId;
					}
				}

				file = new File(PreferencesActivity.toolsPath + folderName);
				// A typed name that already exists is reused, so the images go into that existing
				// folder.
				file.mkdirs();
				int imageCount = 0;
				// Visits every object number from 0 to the xref size minus one; free or unreadable
				// entries come back null and are skipped.
				for (int i = 0; i < reader.getXrefSize(); i++) {

					obj = reader.getPdfObject(i);
					if (obj == null) {
						continue;
					}

					if (obj.isStream()) {
						stream = (PdfStream) obj;

						PdfObject pdfsubtype = stream.get(PdfName.SUBTYPE);
						PdfObject pdfsubfilter = stream.get(PdfName.FILTER);

						if (pdfsubtype == null) {
							continue;
						}
						if (!pdfsubtype.toString().equals(PdfName.IMAGE.toString())) {
							continue;
						}
						try {
							// The bytes are written without decoding, so the .jpg extension
							// matches the content only for streams stored in JPEG form.
							if (pdfsubfilter.toString().equals("/FlateDecode")) {
								continue;
							}
							// The count goes up before the write; a failed write ends the run
							// with the error below instead of a "true" result.
							imageCount++;
							// Raw bytes means the stream's filters are not applied.
							byte[] img = PdfReader.getStreamBytesRaw((PRStream) stream);

							// The file is named after the object number, padded to five digits:
							// object 42 becomes 00042.jpg.
							FileOutputStream out = new FileOutputStream(new File(file.getAbsoluteFile(), String
									.format("%1$05d", i) + ".jpg"));

							try {
								out.write(img);
								out.flush();
							} finally {
								out.close();
							}

						} catch (FileNotFoundException e) {

							// File.delete removes only an empty directory, so a folder that
							// already holds images from earlier objects stays; the exception is
							// rethrown to the outer handler.
							if (folderName != null) {
								File fileFolder = new File(PreferencesActivity.toolsPath + folderName);
								if (fileFolder.exists() && file.isDirectory()) {
									fileFolder.delete();
								}
							}

							e.printStackTrace();
							throw e;
						} catch (IOException e) {

							if (folderName != null) {
								File fileFolder = new File(PreferencesActivity.toolsPath + folderName);
								if (fileFolder.exists() && file.isDirectory()) {
									fileFolder.delete();
								}
							}

							e.printStackTrace();
							// Set before rethrowing so the outer IOException handler keeps this
							// message, since it only fills index 1 when it is still null.
							returnS[1] = getString(R.string.tools_extract_images_cant_create_images);
							throw e;
						} catch (NullPointerException e) {
							// skipped, e.g. when the image has no filter entry
						}
					}
				}
				reader.close();

				if (imageCount > 0) {
					returnS[0] = "true";
					returnS[1] = getString(R.string.tools_extract_images_ok) + folderName + "\n("
							+ PreferencesActivity.toolsPath + folderName + ")";
				} else {
					// With no images the folder created above is removed again, which works
					// because it is empty.
					file.delete();
					returnS[1] = getString(R.string.tools_extract_images_no_images);
				}

			} catch (FileNotFoundException e) {

				// Each outer handler writes the full stack trace to the app log before choosing a
				// message.
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				returnS[1] = getString(R.string.tools_extract_images_cant_create_images);
			} catch (IOException e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				e.printStackTrace();
				if (returnS[1] == null) {
					returnS[1] = getString(R.string.tools_problem_pdf_selected);
				}
			} catch (NullPointerException e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				if (folderName != null) {
					file = new File(PreferencesActivity.toolsPath + folderName);
					if (file.exists() && file.isDirectory()) {
						file.delete();
					}
				}
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (Exception e) {

				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String exception = result.toString();
				PreferencesActivity.appendLog(exception + "\n \n");

				if (folderName != null) {
					file = new File(PreferencesActivity.toolsPath + folderName);
					if (file.exists() && file.isDirectory()) {
						file.delete();
					}
				}
				returnS[1] = getString(R.string.tools_unknown_problem);
			} finally {
				// Closes the reader on every path, including after the normal close above.
				if (reader != null) {
					reader.close();
				}
			}

		} else {
			returnS[1] = getString(R.string.tools_select_file);
		}
		return returnS;
	}

	@Override
	protected void saveDialog() {
		// The dialog is only offered once a PDF is open; otherwise the user is asked to open one.
		if (pdfList != null && pdfList.size() > 0) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setInverseBackgroundForced(true);

			LayoutInflater li = activity.getLayoutInflater();
			final View view = li.inflate(R.layout.tools_save_extract_images, null);

			alertDialogBuilder.setTitle(getString(R.string.tools_menu_save));
			alertDialogBuilder
					.setView(view)
					.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The delete checkbox is looked up when Save is pressed, so the
							// inherited field reflects the dialog that was just confirmed.
							deleteTargetPdfCB = (CheckBox) view.findViewById(R.id.toolsSaveDeleteCheckBox);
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

	@Override
	protected void afterOpenPdf() {
	}

}
