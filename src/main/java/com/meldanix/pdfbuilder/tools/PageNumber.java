/*
 * Stamps page numbers onto a copy of the first PDF in pdfList and saves it under toolsPath.
 * onToolCreate binds the option views and wires the colour row to textColorDialog, which stores
 * the pick in textColor and updates the label. savePdf later reads every option view and
 * textColor, writes the stamped copy and reports back through a two-element String array. Apart
 * from the FileNotFoundException branch, each failure branch deletes any output file it had
 * started, once the output name is known.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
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

public class PageNumber extends PDFTool{
	private RadioGroup position;
	private RadioGroup align;
	private RadioGroup format;
	/**
	 * Number printed on the first stamped page; savePdf reads it with Integer.parseInt, so blank
	 * or non-numeric text throws NumberFormatException and ends in the generic Exception branch.
	 */
	private EditText startPagenumberAt;
	/**
	 * 1-based index of the first page that gets a number; pages before it are copied unchanged.
	 */
	private EditText startPageAt;
	private EditText textSize;
	private LinearLayout colorLL;
	private TextView colorTV;
	/**
	 * Read by savePdf for the number text; it starts as black to match the label set in
	 * onToolCreate and changes only through textColorDialog.
	 */
	private Color textColor = Color.BLACK;
	
	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_pagenumber);
		
		//Sets the activitie object
		activity = this;
		
		//Some options for this activitie
		trialUse = true;
		onePdfFile = true;
				
		//get the layout elements
		position = (RadioGroup)findViewById(R.id.toolsPageNumberPositionRadioBox);
		align = (RadioGroup)findViewById(R.id.toolsPageNumberAlignRadioBox);
		format = (RadioGroup)findViewById(R.id.toolsPageNumberFormatRadioBox);	
		startPagenumberAt = (EditText)findViewById(R.id.toolsPageNumberStartPagenumberAtEditText);
		startPageAt = (EditText)findViewById(R.id.toolsPageNumberStartAtEditText);
		textSize = (EditText)findViewById(R.id.toolsPageNumberSizeEditText);
		colorLL = (LinearLayout)findViewById(R.id.toolsPageNumberTextColorLL);
		colorTV = (TextView)findViewById(R.id.toolsPageNumberTextColorTextView);
		// Shows black because that is the starting value of textColor.
		colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.black));
		
		
		//Settup the listeners
		listener();
	}
	
	private void listener() {
		colorLL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				textColorDialog();			
			}
		});
		
	}
	
	@Override
	public boolean isEncrypt() {
		return false;
	}
	
	public void textColorDialog(){
		// The order of these names must match the index checks in the click handler below, because
		// the dialog reports only the position of the tapped item.
		final CharSequence[] itemsProfile = {getString(R.string.black),getString(R.string.blue),getString(R.string.cyan),getString(R.string.dark_gray),
				getString(R.string.gray),getString(R.string.green),getString(R.string.light_gray),getString(R.string.magenta),getString(R.string.orange),
				getString(R.string.pink),getString(R.string.red),getString(R.string.white),getString(R.string.yellow)};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setInverseBackgroundForced(true);
        builder.setTitle(getString(R.string.pick_a_option));
        builder.setItems(itemsProfile, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int item) {
        		// Echoes the chosen colour name before applying it.
        		Toast.makeText(activity, itemsProfile[item], Toast.LENGTH_SHORT).show();
            
        		// Maps the tapped position to a colour and relabels the row, e.g. item 8 sets
        		// ORANGE and shows the orange string; a new colour needs an entry both in the
        		// array and in this chain.
        		if(item==0){
        			textColor = Color.BLACK;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.black));
        		} else if(item==1){
        			textColor = Color.BLUE;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.blue));
        		} else if(item==2){
        			textColor = Color.CYAN;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.cyan));
        		} else if(item==3){
        			textColor = Color.DARK_GRAY;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.dark_gray));
        		} else if(item==4){
        			textColor = Color.GRAY;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.gray));
        		} else if(item==5){
        			textColor = Color.GREEN;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.green));
        		} else if(item==6){
        			textColor = Color.LIGHT_GRAY;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.light_gray));
        		} else if(item==7){
        			textColor = Color.MAGENTA;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.magenta));
        		} else if(item==8){
        			textColor = Color.ORANGE;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.orange));
        		} else if(item==9){
        			textColor = Color.PINK;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.pink));
        		} else if(item==10){
        			textColor = Color.RED;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.red));
        		} else if(item==11){
        			textColor = Color.WHITE;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.white));
        		} else if(item==12){
        			textColor = Color.YELLOW;
        			colorTV.setText(getString(R.string.pagenum_color)+getString(R.string.yellow));
        		}
        	}
        });
        
        
        AlertDialog action = builder.create();
        action.show();
	}
	
	@Override
	protected String[] savePdf() {
		//Create the variable that will be returned
		String[] returnS = new String[2];
		// Starts as failure; each path below fills returnS[1] with a message.
		returnS[0] = "false";
		
		//Verifys if file is open
		if(pdfList.size()>=1){
			String finalFileName = null;
			FileOutputStream outputStream = null;
			try{
				//Open the pdf file
				PdfReader pdfReader;
				// A non-empty stored password opens the file with the password's bytes in the
				// default charset; otherwise it is opened without one.
				if(pdfList.get(0).getPassword().length()>0){
					pdfReader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(),
							pdfList.get(0).getPassword().getBytes());
				} else {
					pdfReader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				}
				
				//counter for the unnamed file names
				int try_final_file=1;
				//get the final file name
				if(filenameSaveET.getText().toString().length()>0){
					finalFileName=filenameSaveET.getText().toString();
				} else {
					finalFileName = "unnamed_"+try_final_file;
					// Picks the first free unnamed name, e.g. with unnamed_1.pdf and unnamed_2.pdf
					// present it settles on unnamed_3; a typed name is used as it stands, even if
					// that file exists.
					while (new File(PreferencesActivity.toolsPath+finalFileName+".pdf").exists()) {
						try_final_file++;
						finalFileName = "unnamed_"+try_final_file;
					}
				}
				
				//Create the destination pdf file
				outputStream = new FileOutputStream(PreferencesActivity.toolsPath+finalFileName+".pdf");
				PdfStamper stamper = new PdfStamper(pdfReader, outputStream);
				
				//verify is the file if encrypted
				if(pdfList.get(0).getPassword().length()>0 && PreferencesActivity.encrypt){
					stamper.setEncryption(pdfReader.computeUserPassword(),
							pdfList.get(0).getPassword().getBytes(), pdfReader.getPermissions(), PdfWriter.STANDARD_ENCRYPTION_128);
				}
				
				//Add the page numbers
				int fontSize = Integer.parseInt(textSize.getText().toString());
				BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.EMBEDDED);
				int pageNumberN = Integer.parseInt(startPagenumberAt.getText().toString());
				// Last number that will be printed, used by the "n - last" format. With 20 pages,
				// stamping from page 3 and numbering from 1: 20 + 1 - 3 = 18, so page 3 shows "1 -
				// 18" and page 20 shows "18 - 18".
				int pageNumberMoreN = pdfReader.getNumberOfPages()+pageNumberN-Integer.parseInt(startPageAt.getText().toString());
				PdfContentByte cb;
				// Runs from the chosen start page through the last page inclusive; a start past
				// the page count stamps nothing but still writes the copy.
				for (int i = Integer.parseInt(startPageAt.getText().toString()); i <= pdfReader.getNumberOfPages(); i++) {
					cb = stamper.getOverContent(i);
					cb.beginText();
					cb.setFontAndSize(font, fontSize);
					cb.setColorFill(textColor);
					// Stays empty when no format button is checked.
					String text = "";
					if(format.getCheckedRadioButtonId()==R.id.toolsPageNumberFormat1RadioButton){
						//1
						text=pageNumberN+"";
					} else if(format.getCheckedRadioButtonId()==R.id.toolsPageNumberFormat2RadioButton){
						//1 - 20
						text=pageNumberN+" - "+pageNumberMoreN;
					}
					
					// Advances on every page even when nothing is drawn, so numbers stay tied to
					// page order.
					pageNumberN++;
					float x 			= 0;
					float y 			= 0;
					float rotation 		= 0;
					float space			= 30;
					//the text is only drawn when an alignment and a position are selected
					boolean show		= false;
					if(align.getCheckedRadioButtonId()==R.id.toolsPageNumberLeftRadioButton){
						//Left
						x 	= space;
						if(position.getCheckedRadioButtonId()==R.id.toolsPageNumberHeaderRadioButton){
							//Header
							y = stamper.getImportedPage(pdfReader, i).getHeight()-space-fontSize;
							show = true;
						} else if(position.getCheckedRadioButtonId()==R.id.toolsPageNumberFooterRadioButton){
							//Footer
							y = space;
							show = true;
						}
					} else if(align.getCheckedRadioButtonId()==R.id.toolsPageNumberMiddleRadioButton){
						//Middle
						x = stamper.getImportedPage(pdfReader, i).getWidth()/2;
						if(position.getCheckedRadioButtonId()==R.id.toolsPageNumberHeaderRadioButton){
							//Header
							y = stamper.getImportedPage(pdfReader, i).getHeight()-space-fontSize;
							// Only the middle header is pulled 30 points left of the page centre;
							// the middle footer stays on the centre.
							x = x-space;
							show = true;
						} else if(position.getCheckedRadioButtonId()==R.id.toolsPageNumberFooterRadioButton){
							//Footer
							y = space;
							show = true;
						}
					} else if(align.getCheckedRadioButtonId()==R.id.toolsPageNumberRightRadioButton){
						//Right
						x = stamper.getImportedPage(pdfReader, i).getWidth()-space;
						if(position.getCheckedRadioButtonId()==R.id.toolsPageNumberHeaderRadioButton){
							//Header
							y = stamper.getImportedPage(pdfReader, i).getHeight()-space-fontSize;
							show = true;
						} else if(position.getCheckedRadioButtonId()==R.id.toolsPageNumberFooterRadioButton){
							//Footer
							y = space;
							show = true;
						}
					}
						
					if(show){
						// ALIGN_CENTER centres the text on x, so left and right put the middle of
						// the number 30 points from the edge.
						cb.showTextAligned(PdfContentByte.ALIGN_CENTER, text, x, y, rotation);
					}
					cb.endText();
				}
				
				//Close all the file
				pdfReader.close();
				// Closing the stamper is what writes the stamped pages into outputStream.
				stamper.close();
				
				//Set the final message
				returnS[0] = "true";
				// Success message names the file and, in parentheses on the next line, the folder.
				returnS[1] = getString(R.string.tools_ok)+finalFileName+".pdf\n("+PreferencesActivity.toolsPath+")";
		
				//erro
			} catch (FileNotFoundException e) 	{
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				e.printStackTrace();
				
				// Raised when the source or the output path cannot be opened; this branch leaves
				// files on disk as they are.
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException e) 	{
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				e.printStackTrace();
				
				// A null name means the failure came while opening the source, before any output
				// file was created.
				if(finalFileName!=null){
					File file = new File(PreferencesActivity.toolsPath+finalFileName+".pdf");
					if(file.exists() && file.isFile()){
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (NullPointerException e) 	{
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				// Same clean-up as the IOException branch, so a half-written copy is not left
				// behind.
				if(finalFileName!=null){
					File file = new File(PreferencesActivity.toolsPath+finalFileName+".pdf");
					if(file.exists() && file.isFile()){
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (DocumentException e) 	{
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				
				if(finalFileName!=null){
					File file = new File(PreferencesActivity.toolsPath+finalFileName+".pdf");
					if(file.exists() && file.isFile()){
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (Exception e) 						{
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				
				PreferencesActivity.appendLog(stacktrace + "\n \n");
				
				if(finalFileName!=null){
					File file = new File(PreferencesActivity.toolsPath+finalFileName+".pdf");
					if(file.exists() && file.isFile()){
						file.delete();
					}
				}
				
				returnS[1] = getString(R.string.tools_pagenumber_problem);
			} finally {
				// Releases the output stream on the error paths too; a second close is harmless.
				try {
					if(outputStream != null)
						outputStream.close();
				} catch (IOException e) {
				}
			}
		} else {
			//Set the final message
			returnS[1] = getString(R.string.tools_select_file);
		}
		
		//Return a string[]
		//[0] true or false (true if was able to create de pdf file)
		//[1] Message with information for the user (error or name of the final file and his location )
		return returnS;
	}

	/**
	 * Nothing has to be prepared once a file has been opened.
	 */
	@Override
	protected void afterOpenPdf() {
		
	}

}
