/*
 * Produces a copy of one opened PDF with full-page images placed among its pages. afterOpenPdf
 * lists one entry per source page, and onActivityResult inserts each picked image into that list
 * at ADDPOSITION. savePdf first writes a temporary file holding the source pages with a
 * placeholder page per image entry. It then reopens that file, draws each image onto its
 * placeholder in the final file and deletes the temporary one. Both passes walk pagesList in the
 * same order, so list index i always maps to page i+1 of the temporary file.
 */
package com.meldanix.pdfbuilder.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.filetype.ToolsImages;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.adapter.ToolsAddImagesAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class AddImages extends PDFTool {

	/**
	 * Ordered plan of the output: entries added by onActivityResult carry the image path that
	 * savePdf reads, and the rest stand for the next source page.
	 */
	private List<ToolsImages> pagesList;
	/**
	 * Request code that onActivityResult matches to recognise the image picker's result.
	 */
	public static int REQUESTIMAGES = 101;
	private ListView imageListView;
	private ToolsAddImagesAdapter adapter;
	/**
	 * Shared index at which the next picked image is inserted; it must lie between 0 and the list
	 * size when the result arrives, or List.add throws.
	 */
	public static int ADDPOSITION;
	
	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.tools_addimages);
		
		activity = this;
		this.trialUse = true;
		onePdfFile = true;
		pagesList = new ArrayList<ToolsImages>();
		imageListView = (ListView)findViewById(R.id.toolsAddImagesListView);
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {
		String fileBeforeSaveName = null;
		String[] retVal = new String[2];
		retVal[0] = "false";
		if(pdfList.size() >= 1){
			// Declared outside the try so the finally block can close both streams whatever the
			// outcome.
			FileOutputStream tmpOut = null;
			FileOutputStream out = null;
			try {
				if(pdfList.get(0).getPassword().length() > 0)reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
				else reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
				String fileName = "";
				if(filenameSaveET.getText().toString().length() > 0)fileName = filenameSaveET.getText().toString();
				else {
					int i = 1;
					fileName = "unnamed_" + i;
					// An empty name field picks the first free unnamed_N, e.g. unnamed_3 when
					// unnamed_1.pdf and unnamed_2.pdf already exist.
					while((new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + ".pdf")).exists()){
						i++;
						fileName = "unnamed_" + i;
					}
				}
				// Set once the name is known so the failure handlers can remove both the final
				// file and the _tmp file.
				fileBeforeSaveName = fileName;
				// first pass: copy the pages into a temporary file, with blank pages where images go
				Document document = new Document();
				tmpOut = new FileOutputStream(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + "_tmp.pdf");
				PdfCopy writer = new PdfCopy(document,tmpOut);
				// With a source password and the encrypt preference on, the temporary file is
				// 128-bit encrypted using the source's computed user password, the supplied
				// password as owner and the source permissions.
				if(pdfList.get(0).getPassword().length() > 0 && com.meldanix.pdfbuilder.setting.PreferencesActivity.encrypt)writer.setEncryption(reader.computeUserPassword(), pdfList.get(0).getPassword().getBytes(), reader.getPermissions(), PdfWriter.STANDARD_ENCRYPTION_128);
				document.open();

				// nextAdd is the 1-based number of the next source page to copy; image entries
				// insert a blank page sized and rotated like source page 1 without advancing it.
				int nextAdd = 1;
				for (int i = 0; i < pagesList.size(); i++) {
					if(pagesList.get(i).isImage()){
						writer.addPage(reader.getPageSize(1),reader.getPageRotation(1));
					}else {
						PdfImportedPage page = writer.getImportedPage(reader, nextAdd);
						writer.addPage(page);
						nextAdd++;
					}
				}
				
				writer.close();
				document.close();
				reader.close();
				
				// second pass: stamp the images centered onto the blank pages
				if(pdfList.get(0).getPassword().length() > 0 && com.meldanix.pdfbuilder.setting.PreferencesActivity.encrypt)reader = new PdfReader(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + "_tmp.pdf", pdfList.get(0).getPassword().getBytes());
				else reader = new PdfReader(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + "_tmp.pdf");
				out = new FileOutputStream(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + ".pdf");
				PdfStamper pdfStamper = new PdfStamper(reader, out);
				// The temporary file was encrypted under this same condition, which is why it is
				// reopened with the password exactly then; the final file gets the same
				// encryption.
				if(pdfList.get(0).getPassword().length() > 0 && com.meldanix.pdfbuilder.setting.PreferencesActivity.encrypt)pdfStamper.setEncryption(reader.computeUserPassword(), pdfList.get(0).getPassword().getBytes(), reader.getPermissions(), PdfWriter.STANDARD_ENCRYPTION_128);
				
				// Full fill opacity is set once and applied to each page's over content before its
				// image is drawn.
				PdfGState graphicsState = new PdfGState();
		        graphicsState.setFillOpacity(1);
		        
				for(int i = 0; i < pagesList.size() ; i++){
					if(pagesList.get(i).isImage()){
				        ByteArrayOutputStream stream = new ByteArrayOutputStream();
				        // The picked file is decoded to a bitmap and re-encoded as JPEG at quality
				        // 100, and those bytes are what Image.getInstance reads; recycling frees
				        // the bitmap's pixels before the next image is decoded.
				        Bitmap bmp = BitmapFactory.decodeFile(new File(pagesList.get(i).getPath()).getAbsolutePath());
				        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				        bmp.recycle();
				        Image image = Image.getInstance(stream.toByteArray());
				        stream.close();
				        
				        // Images are only shrunk, never enlarged: if either side exceeds the page,
				        // scaleToFit keeps the aspect ratio within the page size less 10 points,
				        // so a 1000x800 image on a 595x842 page becomes 585x468.
				        if(reader.getPageSize(i+1).getWidth() < image.getWidth() || reader.getPageSize(i+1).getHeight() < image.getHeight()){
				        	image.scaleToFit(reader.getPageSize(i+1).getWidth() - 10, reader.getPageSize(i+1).getHeight() - 10);
				        }
				        // Centring uses the scaled size, so in the 585x468 example the lower-left
				        // corner lands at (5, 187).
				        image.setAbsolutePosition((reader.getPageSize(i+1).getWidth() - image.getScaledWidth()) / 2, (reader.getPageSize(i+1).getHeight() - image.getScaledHeight()) / 2);
				        // Page i+1 matches list index i because the first pass wrote exactly one
				        // page per list entry, and the over content draws above what the page
				        // already holds.
				        PdfContentByte  overContent = pdfStamper.getOverContent(i+1);
				        overContent.setGState(graphicsState);
				        try{
				        	overContent.addImage(image);
				        }catch (DocumentException e) {
				        }
					}
				}
				reader.close();
				pdfStamper.close();
				
				(new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileName + "_tmp.pdf")).delete();
				
				retVal[0] = "true";
				retVal[1] = getString(R.string.tools_ok) + fileName + ".pdf" + "\n(" + com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + ")";
				
				return retVal;
			} catch (FileNotFoundException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				e.printStackTrace();
			} catch (IOException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				e.printStackTrace();
			} catch (NullPointerException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileBeforeSaveName != null){
					File file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + ".pdf");
					if(file.exists() && file.isFile()) file.delete();
					file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + "_tmp.pdf");
					if(file.exists() && file.isFile()) file.delete();
				}
				retVal[1] = getString(R.string.tools_problem_pdf_selected);
			} catch (DocumentException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileBeforeSaveName != null){
					File file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + ".pdf");
					if(file.exists() && file.isFile()) file.delete();
					file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + "_tmp.pdf");
					if(file.exists() && file.isFile()) file.delete();
				}
				retVal[1] = getString(R.string.tools_cant_create_pdf_problem);
			}catch (Exception e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileBeforeSaveName != null){
					File file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + ".pdf");
					if(file.exists() && file.isFile()) file.delete();
					file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + "_tmp.pdf");
					if(file.exists() && file.isFile()) file.delete();
				}
				retVal[1] = getString(R.string.tools_unknown_problem);
			}catch (OutOfMemoryError  e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(fileBeforeSaveName != null){
					File file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + ".pdf");
					if(file.exists() && file.isFile()) file.delete();
					file = new File(com.meldanix.pdfbuilder.setting.PreferencesActivity.toolsPath + fileBeforeSaveName + "_tmp.pdf");
					if(file.exists() && file.isFile()) file.delete();
				}
				retVal[1] = getString(R.string.problem_image_big);
			}finally {
				// Runs on every path, including the successful return, so streams left open by an
				// early failure are still closed.
				if(reader != null) reader.close();
				try {
					if(tmpOut != null) tmpOut.close();
				} catch (IOException e) {
				}
				try {
					if(out != null) out.close();
				} catch (IOException e) {
				}
			}
		}else{
			retVal[1] = getString(R.string.tools_select_file);
		}
		
		return retVal;
	}

	@Override
	protected void afterOpenPdf() {
		// Cleared first so opening another file replaces the earlier entries rather than adding to
		// them.
		pagesList.clear();
		try {
			// A local reader is used here, leaving the field that savePdf assigns untouched.
			PdfReader reader;
			if(pdfList.get(0).getPassword().length() > 0)reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath(), pdfList.get(0).getPassword().getBytes());
			else reader = new PdfReader(pdfList.get(0).getFile().getAbsolutePath());
			for(int i = 0; i < reader.getNumberOfPages() ; i++){
				// One entry per source page, labelled like "Page 2" for i = 1, created with false
				// and an empty path.
				pagesList.add(new ToolsImages( getString(R.string.page) + " " + (i+1), false, ""));
			}
			adapter = new ToolsAddImagesAdapter(this,activity, R.layout.tools_addimages_listview, pagesList);
			imageListView.setAdapter(adapter);
		} catch (Exception e) {
			// Failures are only printed, leaving the list with whatever entries were added.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the image request is handled; any other result gets nothing
		// beyond the superclass call.
		if (resultCode == RESULT_OK && requestCode == REQUESTIMAGES) {
        	File file;
        	Uri uri = data.getData();
        	// The URI is first resolved to a file path; if that throws, the URI's own path is used
        	// instead.
        	try {
	    	    file = new File(com.meldanix.pdfbuilder.filetype.Image.getRealPathFromURI(uri, this));
	    	} catch (Exception e) {
	    	    file = new File(uri.getPath());
	    	}
        	
        	// A missing file adds nothing and shows an alert. Otherwise an entry named after the
        	// file, flagged true and holding its absolute path, goes in at ADDPOSITION and the
        	// adapter redraws the list.
        	if(file.exists()){
        		String realPath = file.getAbsolutePath();
        		ToolsImages tImages = new ToolsImages(new File(realPath).getName(), true, realPath);
        		pagesList.add(ADDPOSITION, tImages);
        		adapter.notifyDataSetChanged();
        	}else Alert.alert(activity, getString(R.string.file_not_found));
        }
	}
}
