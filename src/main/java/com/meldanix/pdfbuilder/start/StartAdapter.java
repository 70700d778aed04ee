/*
 * Binds each start menu entry's title and description to two TextViews in the given row layout.
 * Rows are reused through a ViewHolder stored as the view's tag.
 */
package com.meldanix.pdfbuilder.start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldanix.pdfbuilder.lite.R;

import java.util.List;

/**
 * List adapter showing the title and description of each start menu entry.
 */
public class StartAdapter extends ArrayAdapter<StartMenuContent.Menu>
{
	private Context context;
	private int viewResourceId;
	private List<StartMenuContent.Menu> items;

	public StartAdapter(Context context, int viewResourceId, List<StartMenuContent.Menu> items)
	{
		super(context, viewResourceId, items);
		this.context = context;
		this.viewResourceId = viewResourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View myView = convertView;
		ViewHolder viewHolder;

		// A null convertView means no row can be recycled, so a new row is inflated and its
		// TextViews are looked up once.
		if (convertView == null)
		{
			LayoutInflater li = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			myView = li.inflate(this.viewResourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTV = (TextView) myView
					.findViewById(R.id.startTitle);
			viewHolder.desTV = (TextView) myView
					.findViewById(R.id.startDes);
			// Storing the holder in the tag lets recycled rows skip findViewById.
			myView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) myView.getTag();
		}

		// Reads from the list passed to the constructor, so position must be within its size.
		viewHolder.titleTV.setText(items.get(position).title);
		viewHolder.desTV.setText(items.get(position).description);

		return myView;
	}

	private static class ViewHolder
	{
		TextView titleTV;
		TextView desTV;
	}
}
