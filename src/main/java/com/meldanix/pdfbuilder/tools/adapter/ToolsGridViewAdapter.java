/*
 * Fills a grid with PDF tools, showing each tool's title, description and an icon loaded from the
 * app's assets. getView inflates a row only when no recycled view is given; otherwise it reuses
 * the holder stored in the view's tag. In both cases it then binds the item at that position.
 * Icons go through the supplied ImageLoader with the supplied display options. A listener fades
 * each icon in the first time its URI finishes loading.
 */
package com.meldanix.pdfbuilder.tools.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.meldanix.pdfbuilder.filetype.PDFTool;
import com.meldanix.pdfbuilder.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ToolsGridViewAdapter extends BaseAdapter {

	private ArrayList<PDFTool> toolsList;
	private int gridViewResourceId;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * One listener per adapter, but its record of shown images is static and so shared by every
	 * instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ToolsGridViewAdapter(Context context, int gridViewResourceId,
			ArrayList<PDFTool> pdfToolsList,
			DisplayImageOptions imageOptions, ImageLoader imageLoader) {

		this.toolsList = pdfToolsList;
		this.context = context;
		this.gridViewResourceId = gridViewResourceId;
		this.imageOptions = imageOptions;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return this.toolsList != null ? this.toolsList.size() : 0;
	}

	@Override
	public PDFTool getItem(int position) {
		return this.toolsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items carry no id of their own, so the position doubles as one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		ViewHolder viewHolder;

		if (convertView == null) {

			// Get a new instance of the layout XML file
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate the file
			myView = li.inflate(this.gridViewResourceId, null);

			// Create a new view holder and store references to the three
			// children views
			viewHolder = new ViewHolder();

			viewHolder.toolNameTV = (TextView) myView
					.findViewById(R.id.toolsFragmentDetailGridViewTextViewTitle);

			viewHolder.iconIV = (ImageView) myView
					.findViewById(R.id.toolsFragmentDetailGridViewImageViewImage);

			viewHolder.toolDesTV = (TextView) myView
					.findViewById(R.id.toolsFragmentDetailGridViewTextViewDes);

			myView.setTag(viewHolder);

		} else {
			// To get the model back from a view, you can use getTag():
			viewHolder = (ViewHolder) myView.getTag();
		}

		viewHolder.toolNameTV.setText(this.getItem(position).getTitle());
		viewHolder.toolDesTV.setText(this.getItem(position).getDescription());
		imageLoader.displayImage("assets://"
				+ this.getItem(position).getIcon(), viewHolder.iconIV,
				imageOptions, animateFirstListener);

		return myView;
	}

	private static class ViewHolder {
		TextView toolNameTV;
		ImageView iconIV;
		TextView toolDesTV;

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so an image that has already faded in once is not faded again even after the
		 * adapter is rebuilt; the synchronized wrapper guards each single call on the list.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives no bitmap, so nothing is animated or recorded, and a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Only the first completed load of each URI fades in, over 500 ms. Later loads of
				// the same URI, such as when a row scrolls back into view, get no extra fade from
				// this listener.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}
}
