package com.meldanix.pdfbuilder.tools.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldanix.pdfbuilder.filetype.ToolsImages;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.tools.AddImages;

import java.util.List;

/**
 * Lists document pages and inserted images. A page row can get an image before or after it,
 * picked through the activity; image rows can be removed.
 */
public class ToolsAddImagesAdapter extends ArrayAdapter<ToolsImages> {
	private AddImages addImages;
	private List<ToolsImages> pageList;
	private int listViewResourceId;
	private Context context;

	public ToolsAddImagesAdapter(AddImages addImages, Context context, int listViewResourceId,
			List<ToolsImages> pageList) {
		super(context, listViewResourceId, pageList);
		this.addImages = addImages;
		this.pageList = pageList;
		this.context = context;
		this.listViewResourceId = listViewResourceId;
	}

	@Override
	public int getCount() {
		return this.pageList != null ? this.pageList.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		if (myView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myView = li.inflate(this.listViewResourceId, null);
		}
		TextView nameTV = (TextView) myView.findViewById(R.id.toolsAddImagesListTextView);
		ImageButton add = (ImageButton) myView.findViewById(R.id.toolsAddImagesListAddImageButton);
		ImageButton remove = (ImageButton) myView.findViewById(R.id.toolsAddImagesListRemoveImageButton);

		boolean image = pageList.get(position).isImage();
		add.setVisibility(image ? View.GONE : View.VISIBLE);
		remove.setVisibility(image ? View.VISIBLE : View.GONE);
		nameTV.setText(pageList.get(position).getName());

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = { context.getString(R.string.befor_this_page),
						context.getString(R.string.after_this_page) };
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(context.getString(R.string.pick_a_option));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The picked image is inserted at ADDPOSITION when the result arrives.
						AddImages.ADDPOSITION = item == 0 ? position : position + 1;
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						addImages.startActivityForResult(intent, AddImages.REQUESTIMAGES);
					}
				});
				builder.create().show();
			}
		});

		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageList.remove(position);
				notifyDataSetChanged();
			}
		});
		return myView;
	}

	@Override
	public ToolsImages getItem(int position) {
		return this.pageList.get(position);
	}
}
