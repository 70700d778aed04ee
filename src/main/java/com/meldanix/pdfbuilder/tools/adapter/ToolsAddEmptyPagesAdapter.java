/*
 * Shows a list of pages where the user can insert blank pages before or after any page and take
 * inserted blank pages back out. Each row's buttons edit the shared page list in place and then
 * call notifyDataSetChanged, so the list redraws and getView binds every row again with its new
 * position. A row built for the first time goes through createList, which also looks up the child
 * views. A recycled row goes through createListUpdate, which only rebinds. The constructor hands
 * the same list to ArrayAdapter, so the caller's list sees every insertion and removal.
 */
package com.meldanix.pdfbuilder.tools.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanix.pdfbuilder.filetype.ToolsEmptyPages;
import com.meldanix.pdfbuilder.lite.R;

import java.util.List;

public class ToolsAddEmptyPagesAdapter extends ArrayAdapter<ToolsEmptyPages> {
	/**
	 * Same list object the caller passed in; the row buttons edit it directly.
	 */
	private List<ToolsEmptyPages> pageList;
	private int gridViewResourceId;
	private Context context;

	public ToolsAddEmptyPagesAdapter(Context context, int gridViewResourceId,
			List<ToolsEmptyPages> pageFList) {
		super(context, gridViewResourceId, pageFList);
		this.pageList = pageFList;
		this.context = context;
		this.gridViewResourceId = gridViewResourceId;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
		return this.pageList != null ? this.pageList.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are found once and kept in the tag.
		if (convertView == null) {

			// Get a new instance of the layout XML file
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate the file
			myView = li.inflate(this.gridViewResourceId, null);

			// Create a new view holder for the child views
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
	public ToolsEmptyPages getItem(int position) {
		return this.pageList.get(position);
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView fileNameTV;
		ImageButton add;
		ImageButton remove;
	}

	private void createList(View myView, final int position,
			ViewHolder viewHolder) {
		viewHolder.fileNameTV = (TextView) myView
				.findViewById(R.id.toolsAddEmptyPagesListTextView);

		viewHolder.add = (ImageButton) myView
				.findViewById(R.id.toolsAddEmptyPagesListAddImageButton);

		viewHolder.remove = (ImageButton) myView
				.findViewById(R.id.toolsAddEmptyPagesListRemoveImageButton);

		// Blank pages get only the remove button and real pages only the add button, so only pages
		// inserted here can be removed.
		if (pageList.get(position).isEmptyPage()) {
			viewHolder.add.setVisibility(View.GONE);
			viewHolder.remove.setVisibility(View.VISIBLE);
		} else {
			viewHolder.add.setVisibility(View.VISIBLE);
			viewHolder.remove.setVisibility(View.GONE);

		}

		viewHolder.fileNameTV.setText(pageList.get(position).getName());

		// The listener captures this row's position. It stays correct because each change calls
		// notifyDataSetChanged, which rebinds every row with fresh listeners.
		viewHolder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = {
						context.getString(R.string.befor_this_page),
						context.getString(R.string.after_this_page),
						context.getString(R.string.back) };

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(context.getString(R.string.pick_a_option));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The chosen option's label is echoed as a short toast, even for the
						// option that does nothing else.
						Toast.makeText(context, items[item], Toast.LENGTH_SHORT)
								.show();

						// Index 0 inserts before this row and index 1 after it; the third option
						// only closes the dialog. Example: with pages [A, B, C] and the add button
						// on B (position 1), option 0 gives [A, blank, B, C] and option 1 gives
						// [A, B, blank, C].
						if (item == 0) {
							ToolsEmptyPages empty = new ToolsEmptyPages(
									context.getString(R.string.empty_page),
									true);
							pageList.add(position, empty);
							notifyDataSetChanged();
						} else if (item == 1) {
							ToolsEmptyPages empty = new ToolsEmptyPages(
									context.getString(R.string.empty_page),
									true);
							pageList.add(position + 1, empty);
							notifyDataSetChanged();
						}
					}
				});
				AlertDialog alert = builder.create();

				alert.show();
			}
		});

		viewHolder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Removes by index, so every later row moves up one place before the redraw.
				pageList.remove(position);
				
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Recycled rows already hold their child views, so only the visibility, text and listeners are
	 * set again. The listeners must be replaced because the old ones still point at the row's
	 * previous position.
	 */
	private void createListUpdate(View myView, final int position,
			ViewHolder viewHolder) {

		if (pageList.get(position).isEmptyPage()) {
			viewHolder.add.setVisibility(View.GONE);
			viewHolder.remove.setVisibility(View.VISIBLE);
		} else {
			viewHolder.add.setVisibility(View.VISIBLE);
			viewHolder.remove.setVisibility(View.GONE);

		}

		viewHolder.fileNameTV.setText(pageList.get(position).getName());
		viewHolder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = {
						context.getString(R.string.befor_this_page),
						context.getString(R.string.after_this_page),
						context.getString(R.string.back) };

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(context.getString(R.string.pick_a_option));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Toast.makeText(context, items[item], Toast.LENGTH_SHORT)
								.show();

						if (item == 0) {
							ToolsEmptyPages empty = new ToolsEmptyPages(
									context.getString(R.string.empty_page),
									true);
							pageList.add(position, empty);
							notifyDataSetChanged();
						} else if (item == 1) {
							ToolsEmptyPages empty = new ToolsEmptyPages(
									context.getString(R.string.empty_page),
									true);
							pageList.add(position + 1, empty);
							notifyDataSetChanged();
						}
					}
				});
				AlertDialog alert = builder.create();

				alert.show();
			}
		});

		viewHolder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageList.remove(position);
				
				notifyDataSetChanged();
			}
		});
	}
}
