/*
 * Feeds a grid of converter entries, each cell showing a title, a description and an icon loaded
 * asynchronously from the app's assets. getView reuses recycled cells through a ViewHolder kept in
 * the view's tag. It fills the text from the Converter at that position and passes the icon to the
 * ImageLoader supplied at construction, using the supplied display options. A static record of
 * icon URIs already shown makes each icon fade in only on its first successful load, shared by
 * every adapter instance.
 */
package com.meldanix.pdfbuilder.converter.adapter;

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
import com.meldanix.pdfbuilder.filetype.Converter;
import com.meldanix.pdfbuilder.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConverterGridViewAdapter extends BaseAdapter {
	private Context context;
	 
	private int gridViewResourceId;

	private DisplayImageOptions imageOptions;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;

	/**
	 * Held by reference, not copied; getCount treats null as empty, but getItem and getView expect
	 * a non-null list.
	 */
	private List<Converter> converterList;

	public ConverterGridViewAdapter(Context context, int textViewResourceId,
			ArrayList<Converter> converters, DisplayImageOptions displayImageOptions, ImageLoader imageLoader) {
		super();
		// One listener serves every cell, and its memory of shown images is static, so it outlives
		// this adapter.
		animateFirstListener = new AnimateFirstDisplayListener();
		
		this.converterList = converters;
		this.context = context;   
		this.gridViewResourceId = textViewResourceId;
		this.imageOptions = displayImageOptions;
		
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return this.converterList != null ? this.converterList.size() : 0;
	}

	@Override
	public Converter getItem(int position) {
		return this.converterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell entries apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder pattern
		View myView = convertView;
		ViewHolder holder = null;
		
		if (convertView == null) {

			// only inflate the view if it's null
			// get the context and inflate the gridView layout and save it in a
			// holder
			LayoutInflater li = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout is not attached here; the grid attaches the
			// returned view itself.
			myView = li.inflate(this.gridViewResourceId, null);
			holder = new ViewHolder();
			holder.converterNameTV = (TextView) myView
					.findViewById(R.id.converterFragmentDetailGridViewTextViewTitle);
			holder.iconIV = (ImageView) myView
					.findViewById(R.id.converterFragmentDetailGridViewImageViewImage);
			holder.converterDesTV = (TextView) myView
					.findViewById(R.id.converterFragmentDetailGridViewTextViewDes);
			myView.setTag(holder);
		} else {

			// avoid calling findViewById(...) on resource every single time
			holder = (ViewHolder) myView.getTag();
		}

		holder.converterNameTV.setText(getItem(position).getTitle());
		holder.converterDesTV.setText(getItem(position).getDescription());
		imageLoader.displayImage("assets://"+getItem(position).getIcon(), holder.iconIV, imageOptions, animateFirstListener);

		return myView;
	}

	private static class ViewHolder {
		TextView converterNameTV;
		ImageView iconIV;
		TextView converterDesTV;

	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized list shared by all listeners; it only grows, gaining one entry per
		 * distinct URI that loads successfully.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load with a null bitmap neither animates nor records the URI, so a later
			// successful load of the same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the freshly loaded bitmap in over 500 ms, and only on the URI's first
					// appearance.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
