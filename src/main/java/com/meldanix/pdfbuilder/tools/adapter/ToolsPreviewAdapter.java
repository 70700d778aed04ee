/*
 * Lists page preview images from file paths, labelling each row with its page number counted from
 * one. Rows are inflated once and then recycled through a holder kept in the view tag. Each bind
 * sets the label and asks the supplied ImageLoader to show the file with the supplied options. A
 * listener, whose record is shared by all adapters of this class, fades each image in the first
 * time its URI loads.
 */
package com.meldanix.pdfbuilder.tools.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.meldanix.pdfbuilder.lite.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ToolsPreviewAdapter extends ArrayAdapter<String> {
	/**
	 * File system paths of the preview images, one per page, in display order.
	 */
	private List<String> previewImagesList;
	private Context context;
	private int textViewResourceId;

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ToolsPreviewAdapter(Context context, SherlockActivity activity,
			int textViewResourceId, List<String> previewList,
			DisplayImageOptions imageOptions, ImageLoader imageLoader) {
		super(context, textViewResourceId, previewList);
		this.previewImagesList = previewList;
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.imageOptions = imageOptions;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return this.previewImagesList != null ? this.previewImagesList.size()
				: 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView;
		BuildPageViewHolder viewHolder;

		// create just once
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate the file
			myView = li.inflate(this.textViewResourceId, null);

			// create a viewholder and store a refferance
			viewHolder = new BuildPageViewHolder();
			viewHolder.img = (ImageView) myView
					.findViewById(R.id.toolsPdfPreviewListViewImageView);
			viewHolder.txt = (TextView) myView
					.findViewById(R.id.toolsPdfPreviewListViewTextView);

			// attach viewholder as a tag
			myView.setTag(viewHolder);

		} else {
			myView = convertView;

			// get the viewholder from view because view is already present.
			viewHolder = (BuildPageViewHolder) myView.getTag();
		}

		// Position 0 is shown as page 1, position 4 as page 5, and so on, after the page string
		// resource.
		viewHolder.txt.setText(context.getString(R.string.page) + " "
				+ (position + 1));

		String imagePath = this.previewImagesList.get(position);

		imageLoader.displayImage("file://" + imagePath, viewHolder.img,
				imageOptions, animateFirstListener);

		return myView;
	}

	@Override
	public String getItem(int position) {
		return this.previewImagesList.get(position);
	}

	static class BuildPageViewHolder {
		ImageView img;
		TextView txt;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Kept apart from the grid adapter's record, because each nested class has its own static
		 * field; a URI faded in there still fades in here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// No bitmap means the load failed, so the URI is not recorded and a later success
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

}
