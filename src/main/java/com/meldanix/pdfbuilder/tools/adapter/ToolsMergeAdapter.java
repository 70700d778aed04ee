package com.meldanix.pdfbuilder.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldanix.pdfbuilder.filetype.PDFFile;
import com.meldanix.pdfbuilder.lite.R;

import java.util.List;

/**
 * Lists the PDFs chosen for merging, one row per file, showing only the file name.
 */
public class ToolsMergeAdapter extends BaseAdapter {
	private List<PDFFile> mergeList;
	private int gridViewResourceId;
	private Context context;

	public ToolsMergeAdapter(Context context, int gridViewResourceId,
			List<PDFFile> mergePDFList) {
		this.mergeList = mergePDFList;
		this.context = context;
		this.gridViewResourceId = gridViewResourceId;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of throwing.
		return this.mergeList != null ? this.mergeList.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;

		if (convertView == null) {

			// Get a new instance of the layout XML file
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate the file
			myView = li.inflate(this.gridViewResourceId, null);

			// Create a new view holder for the child view
			ViewHolder viewHolder = new ViewHolder();

			// create list items
			createMergeList(myView, position, viewHolder);

			// To map a model to a view, you can use setTag():
			myView.setTag(viewHolder);

		} else {
			// To get the model back from a view, you can use getTag():
			ViewHolder viewHolder = (ViewHolder) myView.getTag();

			// create list items
			createMergeListUpdate(myView, position, viewHolder);
		}

		return myView;
	}

	@Override
	public PDFFile getItem(int position) {
		return this.mergeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	private static class ViewHolder {
		TextView fileNameTV;
	}

	private void createMergeList(View myView, int position,
			ViewHolder viewHolder) {
		viewHolder.fileNameTV = (TextView) myView
				.findViewById(R.id.toolsMergeListTextView);

		// Only the last path segment is shown, so files with the same name in different folders
		// look alike.
		viewHolder.fileNameTV.setText(this.getItem(position).getFile().getName());
	}

	private void createMergeListUpdate(View myView, int position,
			ViewHolder viewHolder) {
		// A recycled view already holds its TextView in the holder, so only the text is refreshed.
		viewHolder.fileNameTV.setText(this.getItem(position).getFile().getName());
	}
}
