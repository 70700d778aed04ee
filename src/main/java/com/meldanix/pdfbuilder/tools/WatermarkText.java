/*
 * Stamps a line of text onto every page of one selected PDF and writes the result as a new PDF in
 * the tools folder. The setup method looks up the views and sets defaults. The listeners keep the
 * shared opacity and colour fields in step with the sliders and the colour dialog. On save, those
 * fields and the text, position, size and rotation read from the views are drawn on each page,
 * either beneath or above the page's own content as chosen by the "undercontent" intent extra.
 * After a file is opened, the first page's size is shown as a guide for the position fields.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import harmony.java.awt.Color;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Tool To Write Watermark Text
 * 
 */
public class WatermarkText extends PDFTool{
	
	
	//Views
	private TextView watermarkWidthTV, watermarkHeightTV, watermarkRotateTV, watermarkOpacityTV , colorTV;
	/**
	 * The two margin fields give the x and y point of the text, and the size field gives the font
	 * size. All three are parsed with Integer.parseInt at save time, so empty or non-numeric input
	 * throws NumberFormatException, which lands in the generic catch of savePdf.
	 */
	private EditText watermarkTextET, watermarkMarginLeftET, watermarkMarginTopET, watermarkTextSizeET;
	/**
	 * Rotation progress is used directly as the angle in degrees; opacity progress from 0 to 100
	 * is mapped into the opacity field.
	 */
	private SeekBar watermarkRotateSB, watermarkOpacitySB;
	private LinearLayout colorLL;
	//Color and opacity
	private Color textColor = Color.LIGHT_GRAY;
	/**
	 * Fill opacity from 0 to 1, kept in step with the opacity slider and applied through a
	 * PdfGState when saving.
	 */
	private float opacity;
	
	//Use of undercontent
	private boolean undercontent;
	
	/**
	 * savePdf and afterOpenPdf both read the views looked up here, so they rely on this having run
	 * first.
	 */
	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_watermark_text);
		// Kept as the context for the colour dialog and its toast.
		activity = this;
		
		//Check if is use undercontent
		undercontent = getIntent().getBooleanExtra("undercontent", true);
		//Only one pdf file
		onePdfFile = true;
		trialUse = true;
		
		watermarkWidthTV = (TextView) findViewById(R.id.toolsWatermarkTextWidthTextView);
		watermarkHeightTV = (TextView) findViewById(R.id.toolsWatermarkTextHeightTextView);
		watermarkTextET = (EditText) findViewById(R.id.toolsWatermarkTextWTEditText);
		watermarkMarginLeftET = (EditText) findViewById(R.id.toolsWatermarkTextMarginLeftEditText);
		watermarkMarginTopET = (EditText) findViewById(R.id.toolsWatermarkTextMarginTopEditText);
		watermarkRotateSB = (SeekBar) findViewById(R.id.toolsWatermarkTextRotateSeekBar);
		watermarkRotateTV = (TextView) findViewById(R.id.toolsWatermarkTextRotateTextView);
		watermarkOpacitySB = (SeekBar) findViewById(R.id.toolsWatermarkTextOpacitySeekBar);
		watermarkOpacityTV = (TextView) findViewById(R.id.toolsWatermarkTextOpacityTextView);
		watermarkTextSizeET = (EditText) findViewById(R.id.toolsWatermarkTextSizeEditText);
		colorLL = (LinearLayout) findViewById(R.id.toolsWatermarkTextColorLL);
		colorTV = (TextView) findViewById(R.id.toolsWatermarkTextColorTextView);
		
		watermarkOpacityTV.setText("0%");
		watermarkTextSizeET.setText("50");
		// Rotation progress is passed unchanged to showTextAligned, so this maximum is the largest
		// angle the user can pick.
		watermarkRotateSB.setMax(380);
		watermarkRotateTV.setText("0°");
		
		// The label matches the LIGHT_GRAY starting value of textColor, so the screen and the
		// stored colour agree before any pick is made.
		colorTV.setText(getString(R.string.text_color) + getString(R.string.light_gray));
		
		//Set the opacity right by default
		watermarkOpacityTV.setText("100%");
		// Field and slider are set together so the stored value matches the slider position:
		// progress 100 gives 1.00f.
		opacity = 1.00f;
		watermarkOpacitySB.setProgress(100);
		
		
		// Listeners are attached after the setProgress call above, so that call fires no callback;
		// that is why opacity was set by hand.
		listener();
	}

	private void listener() {
		colorLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog only changes textColor and its label; nothing is drawn until save.
				textColorDialog();
			}
		});
		//Listener of rotation of the watermark
		watermarkRotateSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				//Show string to let know what degree is rotated
				watermarkRotateTV.setText(String.valueOf(progress) + "°");
			}
		});
		//Listener for opacity change
		watermarkOpacitySB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				watermarkOpacityTV.setText(String.valueOf(progress) + "%");
				// Float division keeps the fraction: progress 35 gives 0.35f, where integer
				// division would give 0.
				opacity = (float)progress / 100f;
			}
		});
	}
	/**
	 * We don't need encrypt this file
	 */
	@Override
	public boolean isEncrypt() {
		return false;
	}
	/**
	 * Select color of the watermark
	 */
	public void textColorDialog(){
		// The order of these names must match the index checks in the click handler below: item 0
		// is black and item 12 is yellow.
		final CharSequence[] itemsProfile = {	
				getString(R.string.black),
				getString(R.string.blue),
				getString(R.string.cyan),
				getString(R.string.dark_gray),
				getString(R.string.gray),
				getString(R.string.green),
				getString(R.string.light_gray),
				getString(R.string.magenta),
				getString(R.string.orange),
				getString(R.string.pink),
				getString(R.string.red),
				getString(R.string.white),
				getString(R.string.yellow)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(getString(R.string.pick_a_option));
		builder.setItems(itemsProfile, new DialogInterface.OnClickListener() {
			// The handler gets the tapped position; an index that matches no branch leaves
			// textColor and the label unchanged.
			public void onClick(DialogInterface dialog, int item) {
				Toast.makeText(activity, itemsProfile[item], Toast.LENGTH_SHORT).show();
				if(item == 0){
					textColor = Color.BLACK;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.black));
				}else if(item == 1){
					textColor = Color.BLUE;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.blue));
				}else if(item == 2){
					textColor = Color.CYAN;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.cyan));
				}else if(item == 3){
					textColor = Color.DARK_GRAY;
					colorTV.setText(getString(R.string.text_color) +getString(R.string.dark_gray));
				}else if(item == 4){
					textColor = Color.GRAY;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.gray));
				}else if(item == 5){
					textColor = Color.GREEN;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.green));
				}else if(item == 6){
					textColor = Color.LIGHT_GRAY;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.light_gray));
				}else if(item == 7){
					textColor = Color.MAGENTA;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.magenta));
				}else if(item == 8){				
					textColor = Color.ORANGE;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.orange));
				}else if(item == 9){
					textColor = Color.PINK;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.pink));
				}else if(item == 10){
					textColor = Color.RED;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.red));
				}else if(item == 11){
					textColor = Color.WHITE;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.white));
				}else if(item == 12){
					textColor = Color.YELLOW;
					colorTV.setText(getString(R.string.text_color) + getString(R.string.yellow));
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 *  Save pdf file in the directory
	 */
	@Override
	protected String[] savePdf() {
		// [0] is "true" or "false" and [1] is the message.
		String[] returnS = new String[2];
		// Starts as a failure and becomes "true" only once the stamper has been closed without an
		// exception; returnS[1] always receives a message.
		returnS[0] = "false";
		// Stays null until a name is chosen; the catch blocks use this to decide whether an output
		// file may exist to delete.
		String fileName = null;
		FileOutputStream outputStream = null;
		// Only the first list entry is used; an empty list skips straight to the select-file
		// message.
		if(pdfList.size()>=1){
			try {
				PdfReader reader;
				// A non-empty stored password is passed as bytes to open an encrypted source.
				if(pdfList.get(0).getPassword().length()>0){
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).
							getPassword().getBytes());
				}else{
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				}
				// Pages are numbered from 1 in the library, so the loops below run i from 0 and
				// use i+1.
				int numberOfPages = reader.getNumberOfPages();
				
				if(filenameSaveET.getText().toString().length()>0){
					fileName = filenameSaveET.getText().toString();
				}else{
					// Example: if unnamed_1.pdf and unnamed_2.pdf already exist in toolsPath, the
					// loop stops at unnamed_3. A typed name is used as given, and FileOutputStream
					// overwrites an existing file of that name.
					int numbered = 1;
					fileName = "unnamed_" + numbered;
					while(new File(PreferencesActivity.toolsPath + fileName  + ".pdf").exists()){
						numbered++;
						fileName = "unnamed_" + numbered;
					}
				}
				//Open the pdf to write on it
				outputStream = new FileOutputStream(PreferencesActivity.toolsPath + fileName + ".pdf");
				// The stamper copies the reader's pages into outputStream and lets extra content
				// be layered on each page.
				PdfStamper stamp = new PdfStamper(reader, outputStream);
				
				//Encrypt if file are encrypted before!!
				if(pdfList.get(0).getPassword().length()>0 && PreferencesActivity.encrypt){
					// Encryption is applied again only when the source had a password and the
					// preference is on. It uses the source's computed user password, the stored
					// password as owner password, and the source's permissions.
					stamp.setEncryption(reader.computeUserPassword(), pdfList.get(0).getPassword().getBytes(), reader.
							getPermissions(), PdfWriter.STANDARD_ENCRYPTION_128);
				}
				//We can create a custom font here
				BaseFont myfont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
				//To give transparency or opacity to the watermark
				PdfGState gstate = new PdfGState();
				// The same graphics state, and so the same opacity, is applied to every page.
				gstate.setFillOpacity(opacity);
				//Degrees of rotation
				int rotated = watermarkRotateSB.getProgress();
				
				// PdfContentByte.ALIGN_CENTER is passed as the alignment to showTextAligned, so the
				// text is centred on the x/y point rather than starting there.
				//Check if we need to use undercontent
				if(undercontent){
					for(int i = 0; i < numberOfPages; i++){
						// Under content is drawn before the page's own content, so opaque parts of
						// the page can hide the watermark.
						PdfContentByte undercontent = stamp.getUnderContent(i+1);
						// The graphics state is set before the text is drawn so that the fill
						// opacity applies to it.
						undercontent.setGState(gstate);
						undercontent.beginText();
						undercontent.setFontAndSize(myfont, Integer.parseInt(watermarkTextSizeET.getText().toString()));
						undercontent.setColorFill(textColor);
						// The x and y values are in PDF user space, where y counts up from the
						// bottom edge of the page. The rotation is in degrees, turning
						// counterclockwise.
						undercontent.showTextAligned(PdfContentByte.ALIGN_CENTER, watermarkTextET.getText().toString(), Integer.
								parseInt(watermarkMarginLeftET.getText().toString()), Integer.
								parseInt(watermarkMarginTopET.getText().toString()), rotated);
						// Each beginText is paired with this endText on the same page before the
						// loop moves on.
						undercontent.endText();
					}
				//Or now we need to use overcontent
				}else{
					for(int i = 0; i < numberOfPages; i++){
						// Over content is drawn after the page's own content, so the text sits on
						// top of it.
						PdfContentByte overcontent = stamp.getOverContent(i+1);
						overcontent.setGState(gstate);	
						overcontent.beginText();
						overcontent.setFontAndSize(myfont, Integer.parseInt(watermarkTextSizeET.getText().toString()));
						overcontent.setColorFill(textColor);
						overcontent.showTextAligned(PdfContentByte.ALIGN_CENTER, watermarkTextET.getText().toString(), Integer.
								parseInt(watermarkMarginLeftET.getText().toString()), Integer.
								parseInt(watermarkMarginTopET.getText().toString()), rotated);
						overcontent.endText();
					}
				}
				reader.close();
				// Closing the stamper writes the finished PDF to outputStream; success is reported
				// only after this returns.
				stamp.close();
				
				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) 
						+ fileName + ".pdf" +  "\n" + "(" + PreferencesActivity.toolsPath + ")"; 
			} catch (FileNotFoundException e) {
				// Each catch logs the stack trace to the app log, deletes any partly written
				// output, and chooses a message. FileNotFoundException is a subclass of
				// IOException, so it has to be caught before it.
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				// A null name means the failure came before an output file was opened, so there is
				// nothing to remove.
				if(fileName!=null){
					File deleteFile = new File(PreferencesActivity.toolsPath + fileName  + ".pdf");
					if(deleteFile.exists()){
						if(deleteFile.isFile()){
							deleteFile.delete();
						}
					}
				}
				e.printStackTrace();
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException e) {
				// Covers read errors from PdfReader as well as write errors, and reports them as a
				// problem with the selected PDF.
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				if(fileName!=null){
					File deleteFile = new File(PreferencesActivity.toolsPath + fileName  + ".pdf");
					if(deleteFile.exists()){
						if(deleteFile.isFile()){
							deleteFile.delete();
						}
					}
				}
				e.printStackTrace();
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (NullPointerException e) {
				// Handled like IOException and with the same message, but without printing the
				// trace to the console.
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				if(fileName!=null){
					File deleteFile = new File(PreferencesActivity.toolsPath + fileName  + ".pdf");
					if(deleteFile.exists()){
						if(deleteFile.isFile()){
							deleteFile.delete();
						}
					}
				}
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (DocumentException e) {
				// PdfStamper construction and BaseFont.createFont both declare this exception.
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				if(fileName!=null){
					File deleteFile = new File(PreferencesActivity.toolsPath + fileName  + ".pdf");
					if(deleteFile.exists()){
						if(deleteFile.isFile()){
							deleteFile.delete();
						}
					}
				}
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			}
			catch (Exception e) {
				// Anything else, including NumberFormatException from the size or position fields,
				// gets the watermark-specific message.
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				if(fileName!=null){
					File deleteFile = new File(PreferencesActivity.toolsPath + fileName  + ".pdf");
					if(deleteFile.exists()){
						if(deleteFile.isFile()){
							deleteFile.delete();
						}
					}
				}
				returnS[1] = getString(R.string.tools_watermark_text_problem);
			} finally {
				// Releases the output stream on the error paths too; a second close is harmless.
				try {
					// A failed close is ignored so that it cannot replace the result already
					// stored in returnS.
					if(outputStream != null)
						outputStream.close();
				} catch (IOException e) {
				}
			}
		}else{
			// Reached when no PDF has been chosen.
			returnS[1] = getString(R.string.tools_select_file);
		}
		return returnS;
	}
	/**
	 * After we open the pdf.
	 */
	@Override
	protected void afterOpenPdf() {
		// Opens the first file the same way savePdf does, here only to read the size of page 1.
		try {
			PdfReader reader;
			if(pdfList.get(0).getPassword().length()>0){
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).
						getPassword().getBytes());
			}else{
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
			}
			// getPageSize gives values in PDF user-space units, the same units the margin fields
			// are drawn in.
			watermarkWidthTV.setText(" (" + getString(R.string.firstpage) + ") " + 
					reader.getPageSize(1).getWidth() + " " + getString(R.string.px));
			watermarkHeightTV.setText(" (" + getString(R.string.firstpage) + ") " +
					reader.getPageSize(1).getHeight() + " " + getString(R.string.px));
			
		} catch (IOException e) {
			// On a read error the labels keep their earlier text and only a stack trace is
			// printed.
			e.printStackTrace();
		}
	}
}
