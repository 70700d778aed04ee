/*
 * Lists the page numbers chosen for removal. Each row shows its place in the list and the page
 * number it holds, plus a button that drops that row. A removal edits the caller's list in place
 * and calls notifyDataSetChanged, so every visible row is rebound and renumbered from its new
 * position.
 */
package com.meldanix.pdfbuilder.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldanix.pdfbuilder.lite.R;

import java.util.List;

public class ToolsRemovePagesAdapter extends ArrayAdapter<Integer> {
	/**
	 * Page numbers shared with ArrayAdapter and the caller, so removals here show up in the
	 * caller's list too.
	 */
	private List<Integer> pageList;
	private int gridViewResourceId;
	private Context context;

	public ToolsRemovePagesAdapter(Context context, int gridViewResourceId,
			List<Integer> pageFList) {
		super(context, gridViewResourceId, pageFList);
		this.pageList = pageFList;
		this.context = context;
		this.gridViewResourceId = gridViewResourceId;
	}

	@Override
	public int getCount() {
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

			// Create a new view holder for the two children views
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
		ImageButton remove;
	}

	private void createList(View myView, final int position,
			ViewHolder viewHolder) {
		viewHolder.fileNameTV = (TextView) myView
				.findViewById(R.id.toolsRemovePagesListTextView);

		viewHolder.remove = (ImageButton) myView
				.findViewById(R.id.toolsRemovePagesRemoveImageButton);

		// Shows the one-based row place, then the page word and the stored number. For example,
		// position 0 holding 5 reads "1. " followed by the page text and 5.
		viewHolder.fileNameTV.setText((position + 1) + ". "
				+ context.getString(R.string.page) + " "
				+ this.getItem(position));

		viewHolder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is a primitive int, so List.remove(int) removes by index, not the first
				// element equal to that number. Example: with [3, 5, 7], removing at position 0
				// leaves [5, 7], shown as rows 1 and 2.
				pageList.remove(position);

				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Recycled rows keep their child views, but the label and the listener must be set again
	 * because both depend on the row's current position.
	 */
	private void createListUpdate(View myView, final int position,
			ViewHolder viewHolder) {
		viewHolder.fileNameTV.setText((position + 1) + ". "
				+ context.getString(R.string.page) + " "
				+ this.getItem(position));

		viewHolder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageList.remove(position);

				notifyDataSetChanged();
			}
		});

	}
}
