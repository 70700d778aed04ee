/*
 * Lets the user order, preview and remove a list of PDFs, then joins them in list order into one
 * new file in the tools folder. onToolCreate loads the screen and sets the inherited flags, and
 * listener attaches a per-row option dialog and a drag-and-drop handler. Both handlers edit the
 * inherited pdfList in place and refresh the adapter that afterOpenPdf builds over it. savePdf
 * reads that same list, so the order on screen is the document order of the result.
 */
package com.meldanix.pdfbuilder.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.mobeta.android.dslv.DragSortListView;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.filetype.PDFFile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.adapter.ToolsMergeAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Merge extends PDFTool {
	/**
	 * Row of the file last previewed through the first dialog option, or -1 for none.
	 */
	private int lastPreviewIndex = -1;
	private DragSortListView listView;
	private ToolsMergeAdapter adp;

	@Override
	public void onToolCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tools_merge);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;
		trialUse = true;
		onePdfFile = false;
		listView = (DragSortListView) findViewById(R.id.toolsMergeListView);

		this.listener();
	}

	protected void listener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog reports the chosen entry by its index, so the checks for 0, 1 and 2
				// below follow this array's order.
				final CharSequence[] itemsProfile = new CharSequence[]{getString(R.string.tools_merge_menu_openpdf),getString(R.string.tools_merge_menu_sourcepdf),getString(R.string.remove)};
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(getString(R.string.pick_a_option));
				builder.setItems(itemsProfile, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Toast.makeText(activity, itemsProfile[item], Toast.LENGTH_SHORT).show();
						if(item == 0){
							// showPdf gets false only when the row last previewed is chosen again;
							// any other row gets true and becomes the remembered one.
							if(lastPreviewIndex != -1 && lastPreviewIndex == position)
								showPdf(false, pdfList.get(position));
							else{
								showPdf(true, pdfList.get(position));
								pdfPreviewOpened = false;
								lastPreviewIndex = position;
							}
						}
						else if(item == 1){
							Intent showPDFIntent = new Intent(Intent.ACTION_VIEW);
							Uri documentUri = Uri.fromFile(pdfList.get(position).getFile());
							showPDFIntent.setDataAndType(documentUri, "application/pdf");
							try {
								// A chooser lists the apps that handle application/pdf; if there
								// are none, ActivityNotFoundException leads to an alert.
								startActivity(Intent.createChooser(showPDFIntent, getString(R.string.app_name)));
							} catch (ActivityNotFoundException e) {
								Alert.alert(activity, getString(R.string.tools_view_pdf_ex));
							}
						}
						else if(item == 2){
							// Removing an item shifts later items down one place, so a remembered
							// preview index at or after it no longer names its file. When the list
							// becomes empty, the activity restarts with its own intent to return
							// to its starting state.
							pdfList.remove(position);
							if(position <= lastPreviewIndex)
								lastPreviewIndex = -1;
							adp.notifyDataSetChanged();
							if(pdfList.size() == 0){
								finish();
								startActivity(getIntent());
							}
						}
					}
				});
				final AlertDialog action = builder.create();
				action.show();
			}

		});

		DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			public void drop(int from, int to) {
				// Shifts the items between from and to one step toward from, then puts the dragged
				// item at to. On [A,B,C,D], from 1 to 3 gives [A,C,D,B], and from 3 to 1 gives
				// [A,D,B,C]; from equal to to changes nothing.
				int loop_start = from, loop_end = to, direction = from < to ? 1 : -1;
				PDFFile target = pdfList.get(from);
				for(int i=loop_start; i != loop_end; i+=direction)
					pdfList.set(i, pdfList.get(i + direction));
				pdfList.set(to, target);
				if(from != to)
					lastPreviewIndex = -1;
				adp.notifyDataSetChanged();
			}
		};
		listView.setDropListener(onDrop);
	}

	@Override
	public void afterOpenPdf() {
		adp = new ToolsMergeAdapter(activity, R.layout.tools_merge_listview, pdfList);
		listView.setAdapter(adp);
	}


	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected String[] savePdf() {
		String fileName = null;
		String[] returnS = new String[2];
		// Slot 0 holds "true" or "false" as text and slot 1 holds the message for the user; each
		// path sets both.
		returnS[0] = "false";

		if(pdfList.size() >= 2){
			FileOutputStream fos = null;
			PdfReader reader = null;
			try{
				/**
				 * Generate unused file name
				 */
				if(this.filenameSaveET.getText().toString().length() <= 0){
					// An empty name field takes the first unnamed_N.pdf absent from the tools
					// folder, starting from N = 1: with unnamed_1.pdf and unnamed_2.pdf present it
					// takes unnamed_3. toolsPath is joined to the name as is.
					for(int i=1;;i++){
						fileName = "unnamed_"+i;
						File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");
						if(!file.exists())
							break;
					}
				}else
					fileName =  this.filenameSaveET.getText().toString();

				fos = new FileOutputStream(PreferencesActivity.toolsPath + fileName + ".pdf");
				PdfCopyFields copy = new PdfCopyFields(fos);

				for (int i = 0; i < pdfList.size(); ++i) {
					reader = null;
					// A source with a stored password is opened with that password as bytes in the
					// default charset.
					if(pdfList.get(i).getPassword().length() > 0)
						reader = new PdfReader(pdfList.get(i).getFile().getAbsolutePath(), (pdfList.get(i).getPassword().getBytes()));
					else
						reader = new PdfReader(pdfList.get(i).getFile().getAbsolutePath());
					copy.addDocument(reader);
					reader.close();
				}

				copy.close();
				returnS[0] = "true";
				returnS[1] = getString(R.string.tools_ok) + fileName + ".pdf" + "\n(" + PreferencesActivity.toolsPath + ")";

				return returnS;
			}catch(Exception ex){
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				String s = writer.toString();
				PreferencesActivity.appendLog(s + "\n \n");
				if(reader != null)
					reader.close();
				try {
					if(fos != null)
						fos.close();
				} catch (IOException e) {
				}
				if(fileName != null){
					File file = new File(PreferencesActivity.toolsPath + fileName + ".pdf");

					if(file.exists() && file.isFile())
						file.delete();
				}

				returnS[1] = getString(R.string.tools_merge_problem);

			}
		}else{
			// With fewer than two files nothing is written.
			returnS[1] = getString(R.string.tools_merge_one_file_problem);
		}

		return returnS;
	}

}
