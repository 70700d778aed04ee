/*
 * Writes a copy of the first selected PDF whose document information carries the Author, Creator,
 * Title, Subject and Keywords typed into five fields. afterOpenPdf opens the source and fills
 * those fields from its current info entries, so the user edits the existing values. savePdf opens
 * the source again and builds a new document from the field values and a creation date. It then
 * copies every page across as an imported template. Both methods assign the same reader field, and
 * savePdf closes it in its finally block.
 */
package com.meldanix.pdfbuilder.tools;

import android.os.Bundle;
import android.widget.EditText;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Metadata extends PDFTool {
	private EditText author;
	private EditText creator;
	private EditText title;
	private EditText subject;
	private EditText keywords;

	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_metadata);

		activity = this;
		trialUse = true;
		onePdfFile = true;
		this.author =			(EditText) findViewById(R.id.toolsMetadataAuthorEditText);
		this.creator =			(EditText) findViewById(R.id.toolsMetadataCreatorEditText);
		this.title =			(EditText) findViewById(R.id.toolsMetadataTitleEditText);
		this.subject =			(EditText) findViewById(R.id.toolsMetadataSubjectEditText);
		this.keywords =			(EditText) findViewById(R.id.toolsMetadataKeywordsEditText);
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {
		String fileName = null;
		String[] returnS = new String[2];
		returnS[0] = "false";

		// Only the first list entry is used; an empty list yields only the select-file message.
		if(pdfList.size() >= 1){
			FileOutputStream fos = null;
			try {
				// The source is reopened here, with its stored password when one is set, rather
				// than reusing the reader that afterOpenPdf opened.
				if(pdfList.get(0).getPassword().length() > 0)
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), (pdfList.get(0).getPassword().getBytes()));
				else
					reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());

				/**
				 * Generate unused file name
				 */
				if(this.filenameSaveET.getText().toString().length() <= 0){
					for(int i=1;;i++){
						fileName = "unnamed_"+i;
						File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");
						if(!file.exists())
							break;
					}
				}else
					fileName =  this.filenameSaveET.getText().toString();
				Document doc = new Document();
				// The size is taken with rotation, so an output page gets the source page's size
				// and rotation: here page 1's, and in the loop each page's own.
				doc.setPageSize(reader.getPageSizeWithRotation(1));
				fos = new FileOutputStream(PreferencesActivity.toolsPath + fileName + ".pdf");
				PdfWriter pdfWriter = PdfWriter.getInstance(doc, fos);
				// These are set after getInstance and before doc.open. Only these five values and
				// the creation date go into the output, and nothing else from the source's info
				// dictionary is carried over.
				doc.addAuthor(	this.author.getText().toString());
				doc.addCreator(	this.creator.getText().toString());
				doc.addKeywords(this.keywords.getText().toString());
				doc.addSubject(	this.subject.getText().toString());
				doc.addTitle(	this.title.getText().toString());

				// Stamps the current time, so the creation date is the time of saving, not the
				// source's.
				doc.addCreationDate();
				doc.open();

				PdfContentByte cb = pdfWriter.getDirectContent();
				PdfImportedPage page;

				// PDF page numbers start at 1. Each source page is drawn at the origin onto a
				// fresh output page of its own size and rotation.
				for (int pageNumber = 1; pageNumber <= reader.getNumberOfPages(); ++pageNumber) {
					// setPageSize comes before newPage because a size change applies to the next
					// page begun.
					doc.setPageSize(reader.getPageSizeWithRotation(pageNumber));
					doc.newPage();
					page = pdfWriter.getImportedPage(reader, pageNumber);
					cb.addTemplate(page, 0, 0);
				}

				doc.close();
				reader.close();

				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) + fileName + ".pdf" + "\n(" + PreferencesActivity.toolsPath + ")";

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

	/**
	 * Fills the five fields from the info dictionary. Keys are compared exactly, other keys are
	 * ignored, and a field whose key is absent keeps its current text.
	 */
	@Override
	protected void afterOpenPdf() {
		try {
			if(pdfList.get(0).getPassword().length() > 0)
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), (pdfList.get(0).getPassword().getBytes()));
			else
				reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
			HashMap map = reader.getInfo();
			Set keys = map.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();){
				String thiskey = (String) i.next();
				if(thiskey.equals("Author"))
					this.author.setText((String) map.get(thiskey));
				else if(thiskey.equals("Title"))
					this.title.setText((String) map.get(thiskey));
				else if(thiskey.equals("Creator"))
					this.creator.setText((String) map.get(thiskey));
				else if(thiskey.equals("Subject"))
					this.subject.setText((String) map.get(thiskey));
				else if(thiskey.equals("Keywords"))
					this.keywords.setText((String) map.get(thiskey));
			}
		} catch (IOException e) {
			// A source that cannot be read leaves the fields as they were; the error goes only to
			// the log and standard error.
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String s = writer.toString();
			PreferencesActivity.appendLog(s + "\n \n");
			e.printStackTrace();
		}
	}

}
