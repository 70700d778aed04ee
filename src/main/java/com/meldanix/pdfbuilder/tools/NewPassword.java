/*
 * Saves a copy of the first selected PDF encrypted with the owner and user passwords typed on
 * screen. savePdf reopens the source, using its stored password when it has one, and picks the
 * output name. It writes only when an owner password is given, and PdfStamper then copies the
 * document and applies the encryption with the source's own permission flags. afterOpenPdf has
 * nothing to prepare, and isEncrypt reports true here, while the merge and metadata tools report
 * false.
 */
package com.meldanix.pdfbuilder.tools;

import android.os.Bundle;
import android.widget.EditText;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class NewPassword extends PDFTool {
	private EditText ownerPasswordEditText;
	private EditText userPasswordEditText;

	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_new_password);
		activity = this;
		onePdfFile = true;
		trialUse = true;
		ownerPasswordEditText = (EditText) findViewById(R.id.toolsNewPasswordOwnerEditText);
		userPasswordEditText = (EditText) findViewById(R.id.toolsNewPasswordUserEditText);
	}

	@Override
	public boolean isEncrypt() {
		return true;
	}

	@Override
	protected String[] savePdf() {
		String fileName = null;
		String[] returnS = new String[2];
		returnS[0] = "false";

		// Only index 0 is used; an empty list gives the select-file message.
		if(pdfList.size() >= 1){
			PdfReader reader = null;
			FileOutputStream fos = null;
			try {
				if(pdfList.get(0).getPassword().length() > 0)
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), (pdfList.get(0).getPassword().getBytes()));
				else
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				/**
				 * Generate unused file name
				 */
				if(this.filenameSaveET.getText().toString().length() <= 0){
					// Same rule as the other tools: the first unnamed_N.pdf not yet in the tools
					// folder, counting from 1.
					for(int i=1;;i++){
						fileName = "unnamed_"+i;
						File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");
						if(!file.exists())
							break;
					}
				}else
					fileName =  this.filenameSaveET.getText().toString();

				// An owner password is required, while the user password may be empty. Without an
				// owner password no output stream is opened and nothing is written, and the method
				// returns "false" with a prompt for it.
				if(ownerPasswordEditText.getText().toString().length() > 0){
					fos = new FileOutputStream(PreferencesActivity.toolsPath + fileName + ".pdf");
					// Passing reader.getPermissions() keeps the source's permission flags instead
					// of choosing new ones.
					PdfStamper pdfStamper = new PdfStamper(reader, fos);
					// encryption type: 128-bit AES
					pdfStamper.setEncryption(userPasswordEditText.getText().toString().getBytes(), ownerPasswordEditText.getText().toString().getBytes(),
							reader.getPermissions(), PdfWriter.ENCRYPTION_AES_128);
					pdfStamper.close();
					reader.close();

					returnS[0] = "true";
					returnS[1] = getString(R.string.tools_ok) + fileName + ".pdf" + "\n(" + PreferencesActivity.toolsPath + ")";
				}else
					returnS[1] = getString(R.string.tools_new_password_insert_owner_password);

				// The finally block still runs after this return, closing reader and fos on both
				// the success path and the missing-password path.
				return returnS;
			}catch (FileNotFoundException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				e.printStackTrace();
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			} catch (IOException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				e.printStackTrace();
				if(fileName != null){
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");

					if(file.exists() && file.isFile())
						file.delete();
				}
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			}catch(NullPointerException ex){
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileName != null){
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");

					if(file.exists() && file.isFile())
						file.delete();
				}
				returnS[1] = getString(R.string.tools_problem_pdf_selected);
			}catch(DocumentException ex){
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileName != null){
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");

					if(file.exists() && file.isFile())
						file.delete();
				}
				returnS[1] = getString(R.string.tools_cant_create_pdf_problem);
			}catch(Exception ex){
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileName != null){
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");

					if(file.exists() && file.isFile())
						file.delete();
				}
				returnS[1] = getString(R.string.tools_unknown_problem);
			}finally{
				if(reader != null)
					reader.close();
				try {
					if(fos != null)
						fos.close();
				} catch (IOException e) {
				}
			}
		}else{
			returnS[1] = getString(R.string.tools_select_file);
		}

		return returnS;
	}

	@Override
	protected void afterOpenPdf() {
		;
	}

}
