/*
 * A screen that stamps one chosen image onto every page of a single selected PDF, either beneath
 * or above the existing page content, at an opacity and position the user sets. The user picks an
 * image through a system chooser, and onActivityResult records that file and shows its pixel size;
 * afterOpenPdf shows the size of the PDF's first page. savePdf opens the PDF, re-encodes the image
 * as JPEG, and writes a stamped copy into PreferencesActivity.toolsPath. The opacity field is
 * shared between the seek bar listener and savePdf, and savePdf depends on watermarkImageFile
 * having been set by an earlier image pick.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class WatermarkImage extends PDFTool {

	private TextView watermarkImageFileName;
	private TextView watermarkWidthTV;
	private TextView watermarkHeightTV;
	private TextView watermarkWidthPicTV;
	private TextView watermarkHeightPicTV;
	private EditText watermarkMarginLeftET;
	private EditText watermarkMarginTopET;
	private SeekBar watermarkOpacitySB;
	private TextView watermarkOpacityTV;
	private Button watermarkImageButton;
	/**
	 * Fill opacity from 0 to 1 applied through PdfGState; it starts at 1 and then follows the seek
	 * bar as progress / 100.
	 */
	private float opacity;

	private LinearLayout picWidthLinearLayout;
	private LinearLayout picHeightLinearLayout;
	private LinearLayout picFileNameLinearLayout;
	/**
	 * Null until onActivityResult accepts a picked image file that exists.
	 */
	private File watermarkImageFile;

	/**
	 * Chooses between getUnderContent and getOverContent when stamping each page.
	 */
	private boolean undercontent;

	/**
	 * Matched in onActivityResult to recognise the result of the image chooser.
	 */
	private int requestCodeWatermarkImageFile = 102;

	@Override
	public void onToolCreate(Bundle savedInstanceState) {

		setContentView(R.layout.tools_watermark_image);

		activity = this;
		
		Intent param = getIntent();
		// When the extra is absent the default is true, so the image goes beneath the page content
		// unless the caller passes false.
		undercontent = param.getBooleanExtra("undercontent", true);

		onePdfFile = true;
		trialUse = true;

		watermarkImageFileName = (TextView) findViewById(R.id.toolsWatermarkImageFileNameImageTextView);
		watermarkWidthTV = (TextView) findViewById(R.id.toolsWatermarkImageWidthTextView);
		watermarkHeightTV = (TextView) findViewById(R.id.toolsWatermarkImageHeightTextView);
		watermarkWidthPicTV = (TextView) findViewById(R.id.toolsWatermarkImageWidthPicTextView);
		watermarkHeightPicTV = (TextView) findViewById(R.id.toolsWatermarkImageHeightPicTextView);
		watermarkMarginLeftET = (EditText) findViewById(R.id.toolsWatermarkImageMarginLeftEditText);
		watermarkMarginTopET = (EditText) findViewById(R.id.toolsWatermarkImageMarginTopEditText);
		watermarkOpacitySB = (SeekBar) findViewById(R.id.toolsWatermarkImageSeekBar);
		watermarkOpacityTV = (TextView) findViewById(R.id.toolsWatermarkImageProcentSeekBar);
		watermarkImageButton = (Button) findViewById(R.id.toolsWatermarkImageButton);
		picWidthLinearLayout = (LinearLayout) findViewById(R.id.toolsWatermarkImageWidthPicLinearLayout);
		picHeightLinearLayout = (LinearLayout) findViewById(R.id.toolsWatermarkImageHeightPicLinearLayout);
		picFileNameLinearLayout = (LinearLayout) findViewById(R.id.toolsWatermarkImageFileNameImageLinearLayout);

		// The picked image's name and size rows stay hidden until onActivityResult fills them and
		// makes them visible.
		picWidthLinearLayout.setVisibility(View.GONE);
		picHeightLinearLayout.setVisibility(View.GONE);
		picFileNameLinearLayout.setVisibility(View.GONE);

		watermarkOpacityTV.setText("0%");

		watermarkOpacityTV.setText("100%");
		// Starts fully opaque, so progress 100 matches the initial opacity of 1f.
		watermarkOpacitySB.setProgress(100);

		opacity = 1f;

		listener();
	}

	private void listener() {
		watermarkOpacitySB
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The label and the opacity follow the progress value, e.g. progress 35
						// gives "35%" and an opacity of 0.35f.
						watermarkOpacityTV.setText(progress + "%");
						opacity = ((float) progress) / 100f;
					}
				});

		watermarkImageButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intentImageFile = new Intent();
				intentImageFile.addCategory(Intent.CATEGORY_OPENABLE);
				intentImageFile.setType("image/*");
				intentImageFile.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intentImageFile,
						getString(R.string.select_image_file)),
						requestCodeWatermarkImageFile);
			}
		});
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {
		// info[0] is "true" or "false" as text and info[1] holds the message; the flag stays
		// "false" until every step has finished.
		String info[] = new String[2];
		info[0] = "false";
		if (pdfList.size() >= 1) {
			String nameFile = null;
			FileOutputStream outputStream = null;
			try {

				PdfReader pdfReader = null;
				// A non-empty stored password is passed as bytes so that an encrypted PDF can be
				// opened.
				if (pdfList.get(0).getPassword().length() > 0) {
					pdfReader = new PdfReader(pdfList.get(0).getFile()
							.getAbsolutePath(), pdfList.get(0).getPassword()
							.getBytes());
				} else {
					pdfReader = new PdfReader(pdfList.get(0).getFile()
							.getAbsolutePath());
				}

				ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
				// The bitmap is decoded, copied into a mutable ARGB_8888 bitmap and compressed to
				// JPEG at quality 100 in memory, so that iText receives encoded image bytes. JPEG
				// has no alpha channel, so any transparency in the source is lost and opacity
				// comes only from the graphics state.
				Bitmap image = BitmapFactory
						.decodeFile(watermarkImageFile.getAbsolutePath())
						.copy(Bitmap.Config.ARGB_8888, true);
				image.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
				Image pdfImage = Image.getInstance(bitmapStream.toByteArray());
				// setAbsolutePosition takes x and y in PDF user space, whose origin is the page's
				// lower-left corner. Empty or non-numeric text throws NumberFormatException, which
				// reaches the general Exception branch.
				pdfImage.setAbsolutePosition(Integer.parseInt(watermarkMarginLeftET
						.getText().toString()),
						Integer.parseInt(watermarkMarginTopET.getText()
								.toString()));
				
				int n = pdfReader.getNumberOfPages();

				int num = 1;
				// A user-given name is used as is, and FileOutputStream replaces any existing file
				// with that name.
				if (filenameSaveET.getText().toString().length() > 0) {
					nameFile = filenameSaveET.getText().toString();
				} else {
					// first "unnamed_N" that does not exist yet
					nameFile = "unnamed_" + (num);
					File nameFileTest = new File(PreferencesActivity.toolsPath
							+ nameFile + ".pdf");
					// If unnamed_1.pdf and unnamed_2.pdf already exist, the loop stops at
					// unnamed_3.
					while (nameFileTest.exists()) {
						num++;
						nameFile = "unnamed_" + (num);
						nameFileTest = new File(PreferencesActivity.toolsPath
								+ nameFile + ".pdf");
					}
				}

				outputStream = new FileOutputStream(PreferencesActivity.toolsPath
						+ nameFile + ".pdf");
				PdfStamper pdfStamper = new PdfStamper(pdfReader, outputStream);
				// Encryption is applied again only when the source had a password and the
				// preference asks for it. The recovered user password is kept, the entered
				// password becomes the owner password, and the original permissions are carried
				// over with 128-bit encryption.
				if (pdfList.get(0).getPassword().length() > 0
						&& PreferencesActivity.encrypt) {

					pdfStamper.setEncryption(pdfReader.computeUserPassword(),
							pdfList.get(0).getPassword().getBytes(),
							pdfReader.getPermissions(),
							PdfWriter.STANDARD_ENCRYPTION_128);
				}

				// One graphics state is shared by all pages. Image drawing in PDF is governed by
				// the fill alpha, so setFillOpacity controls how see-through the watermark is.
				PdfGState gs1 = new PdfGState();
				gs1.setFillOpacity(opacity);
				PdfContentByte content;
				if (undercontent) {
					// Page numbers in PdfStamper start at 1, hence i + 1. Under-content is drawn
					// before the page's own content, so the page draws over the image.
					for (int i = 0; i < n; i++) {
						try {
							content = pdfStamper.getUnderContent(i + 1);
							content.setGState(gs1);
							content.addImage(pdfImage);
						} catch (DocumentException de) {
							de.printStackTrace();
						}
					}
				} else {
					// Over-content is drawn after the page's own content, so the image covers
					// whatever is beneath it.
					for (int i = 0; i < n; i++) {
						try {
							content = pdfStamper.getOverContent(i + 1);
							content.setGState(gs1);
							content.addImage(pdfImage);
						} catch (DocumentException de) {
							de.printStackTrace();
						}
					}
				}

				pdfReader.close();

				pdfStamper.close();

				// This is reached only after pdfStamper.close() has written the output file.
				info[0] = "true";
				info[1] = getString(R.string.tools_ok) + nameFile + ".pdf"
						+ "\n(" + PreferencesActivity.toolsPath + ")";

			} catch (FileNotFoundException fnfe) {

				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				fnfe.printStackTrace(printWriter);
				String message = writer.toString();

				PreferencesActivity.appendLog(message + "\n \n");

				if (nameFile != null) {
					File toolsFile = new File(PreferencesActivity.toolsPath
							+ nameFile + ".pdf");
					if (toolsFile.exists() && toolsFile.isFile())
						toolsFile.delete();
				}

				fnfe.printStackTrace();
				info[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException ioe) {

				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ioe.printStackTrace(printWriter);
				String message = writer.toString();

				PreferencesActivity.appendLog(message + "\n \n");

				if (nameFile != null) {
					File toolsFile = new File(PreferencesActivity.toolsPath
							+ nameFile + ".pdf");
					if (toolsFile.exists() && toolsFile.isFile())
						toolsFile.delete();
				}

				ioe.printStackTrace();
				info[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (NullPointerException npe) {

				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				npe.printStackTrace(printWriter);
				String message = writer.toString();

				PreferencesActivity.appendLog(message + "\n \n");

				if (nameFile != null) {
					File toolsFile = new File(PreferencesActivity.toolsPath
							+ nameFile + ".pdf");
					if (toolsFile.exists() && toolsFile.isFile())
						toolsFile.delete();
				}

				info[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (DocumentException de) {

				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				de.printStackTrace(printWriter);
				String message = writer.toString();

				PreferencesActivity.appendLog(message + "\n \n");

				if (nameFile != null) {
					File toolsFile = new File(PreferencesActivity.toolsPath
							+ nameFile + ".pdf");
					if (toolsFile.exists() && toolsFile.isFile())
						toolsFile.delete();
				}

				info[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (Exception ex) {

				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				String message = writer.toString();

				PreferencesActivity.appendLog(message + "\n \n");

				if (nameFile != null) {
					File toolsFile = new File(PreferencesActivity.toolsPath
							+ nameFile + ".pdf");
					if (toolsFile.exists() && toolsFile.isFile())
						toolsFile.delete();
				}

				info[1] = getString(R.string.tools_watermark_image_problem);
			} catch (OutOfMemoryError oofme) {

				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				oofme.printStackTrace(printWriter);
				String message = writer.toString();

				PreferencesActivity.appendLog(message + "\n \n");

				if (nameFile != null) {
					File toolsFile = new File(PreferencesActivity.toolsPath
							+ nameFile + ".pdf");
					if (toolsFile.exists() && toolsFile.isFile())
						toolsFile.delete();
				}

				Alert.alert(this,
						getString(R.string.tools_watermark_image_out_of_memory));
			} finally {
				// Releases the output stream on the error paths too; a second close is harmless.
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (IOException e) {
				}
			}
		} else {
			// No PDF has been selected, so the flag stays "false".
			info[1] = getString(R.string.tools_select_file);
		}
		return info;
	}

	@Override
	protected void afterOpenPdf() {
		// Page 1's size is read in PDF units to help the user choose margins. On an IOException
		// the labels keep their earlier text.
		try {

			PdfReader pdfReader = null;
			if (pdfList.get(0).getPassword().length() > 0) {
				pdfReader = new PdfReader(pdfList.get(0).getFile()
						.getAbsolutePath(), pdfList.get(0).getPassword()
						.getBytes());
			} else {
				pdfReader = new PdfReader(pdfList.get(0).getFile()
						.getAbsolutePath());
			}

			watermarkWidthTV.setText(" (" + getString(R.string.firstpage)
					+ ") " + pdfReader.getPageSize(1).getWidth() + " "
					+ getString(R.string.px));
			watermarkHeightTV.setText(" (" + getString(R.string.firstpage)
					+ ") " + pdfReader.getPageSize(1).getHeight() + " "
					+ getString(R.string.px));

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results carrying this tool's request code are handled; everything else
		// is left to the superclass call above.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCodeWatermarkImageFile) {
				Uri uriPath = data.getData();
				File file = null;
				// The content URI is resolved to a file path when possible; if that throws, the
				// URI's own path component is used instead.
				try {
					file = new File(
							com.meldanix.pdfbuilder.filetype.Image.getRealPathFromURI(
									uriPath, this));
				} catch (Exception e) {
					file = new File(uriPath.getPath());
				}

				if (file.exists()) {
					String realPath = file.getAbsolutePath();
					
					watermarkImageFileName.setText(new File(realPath).getName());

					watermarkImageFile = new File(realPath);

					// With inJustDecodeBounds set, only the image header is read, so the
					// dimensions are shown without allocating pixel memory. For a file that cannot
					// be decoded, outWidth and outHeight are -1.
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(realPath, options);

					final int width = options.outWidth;
					final int height = options.outHeight;
					watermarkWidthPicTV.setText(" " + width + " "
							+ getString(R.string.px));
					watermarkHeightPicTV.setText(" " + height + " "
							+ getString(R.string.px));

					picWidthLinearLayout.setVisibility(View.VISIBLE);
					picHeightLinearLayout.setVisibility(View.VISIBLE);
					picFileNameLinearLayout.setVisibility(View.VISIBLE);

				} else {
					// activity was set to this in onToolCreate.
					Alert.alert(activity, getString(R.string.file_not_found));
				}
			}
		}
	}
}
