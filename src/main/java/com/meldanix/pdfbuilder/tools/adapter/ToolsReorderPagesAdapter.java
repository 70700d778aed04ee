package com.meldanix.pdfbuilder.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldanix.pdfbuilder.lite.R;

import java.util.List;

/**
 * Lists page numbers in their current order. Display only; no row has a click handler.
 */
public class ToolsReorderPagesAdapter extends ArrayAdapter<Integer> {
	private List<Integer> pageList;
	private int gridViewResourceId;
	private Context context;

	public ToolsReorderPagesAdapter(Context context, int gridViewResourceId,
			List<Integer> pageFList) {
		super(context, gridViewResourceId, pageFList);
		this.pageList = pageFList;
		this.context = context;
		this.gridViewResourceId = gridViewResourceId;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of throwing.
		return this.pageList != null ? this.pageList.size() : 0;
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
			createList(myView, position, viewHolder);

			// To map a model to a view, you can use setTag():
			myView.setTag(viewHolder);

		} else {
			// To get the model back from a view, you can use getTag():
			ViewHolder viewHolder = (ViewHolder) myView.getTag();

			// create list items
			createListUpdate(myView, position, viewHolder);
		}

		return myView;
	}

	@Override
	public Integer getItem(int position) {
		return this.pageList.get(position);
	}

	private static class ViewHolder {
		TextView fileNameTV;
	}

	private void createList(View myView, int position,
			ViewHolder viewHolder) {
		viewHolder.fileNameTV = (TextView) myView
				.findViewById(R.id.toolsReorderPagesListTextView);

		// The first number is the row's place and the second is the stored page number: position 0
		// holding 4 reads "1. " plus the page string plus " 4".
		viewHolder.fileNameTV.setText((position + 1) + ". "
				+ context.getString(R.string.page) + " "
				+ this.getItem(position));

	}

	private void createListUpdate(View myView, int position,
			ViewHolder viewHolder) {
		// Recycled rows must refresh the text, since both numbers depend on the position.
		viewHolder.fileNameTV.setText((position + 1) + ". "
				+ context.getString(R.string.page) + " "
				+ this.getItem(position));

	}
}
