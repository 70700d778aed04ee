/*
 * Feeds the list of page builds held by CreatePDFFragment to a list view, building one row per
 * build with its number, kind, source page numbers and an optional preview image. Each getView
 * call reads the fragment's current list rather than a copy, so the rows reflect whatever the
 * fragment holds when the list is redrawn. Row buttons call back into the fragment: toggling the
 * preview regenerates that build, removing drops its pages from the fragment's page list and
 * regenerates pages and builds, and tapping an image row asks for the full image. Images go
 * through the shared ImageLoader, with a fade-in shown only the first time each URI is displayed.
 */
package com.meldanix.pdfbuilder.printer.create.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.meldanix.pdfbuilder.filetype.Page;
import com.meldanix.pdfbuilder.filetype.PageBuild;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFFragment;
import com.meldanix.pdfbuilder.printer.create.menu.PageBuildPreviewMenu;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PageBuildPreviewAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Layout resource inflated for each new row.
	 */
	private int textViewResourceId;
		
	private DisplayImageOptions optionsPage;
	
    private ImageLoader imageLoader; 
    
    /**
     * Owner of the page-build and page lists; the adapter keeps no list of its own and reads them
     * through this fragment on every call.
     */
    private CreatePDFFragment createPDFFragment;
    
    /**
     * One listener per adapter, but the set of already shown URIs it checks is static and shared
     * by all adapters.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public PageBuildPreviewAdapter(Context context, int textViewResourceId, DisplayImageOptions optionsPage, ImageLoader imageLoader, CreatePDFFragment createPDFFragment) {
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.optionsPage = optionsPage;
		this.imageLoader = imageLoader;
		this.createPDFFragment = createPDFFragment;
	}

	/**
	 * Reports zero rows while the fragment has no list yet, so the list view can be attached
	 * before any builds exist.
	 */
	public int getCount() {
		return createPDFFragment.getPageBuildList() != null ? createPDFFragment
				.getPageBuildList().size() : 0;
	}

	public PageBuild getItem(int position) {
		return createPDFFragment.getPageBuildList().get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class BuildPageViewHolder {
		TextView titlePageBuildTV;
		ImageView imagePageBuildIV;
		ImageButton menuPageBuildIV;
		TextView pageKindPageBuildTV;
		TextView pageKindDesPageBuildTV;
		TextView hasPagePageBuildTV;
		TextView hasPageDesPageBuildTV;
		LinearLayout imageLL;
		ImageButton imageShowIV;
		ImageView removeIV;
		View seperatorImageV;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		final BuildPageViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder built; otherwise the holder stored as the tag is reused.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
			myView = li.inflate(textViewResourceId, null);
			
			viewHolder = new BuildPageViewHolder();
			viewHolder.imagePageBuildIV = (ImageView) myView.findViewById(R.id.pdfPageBuildListImageView);
			viewHolder.titlePageBuildTV = (TextView) myView.findViewById(R.id.pdfPageBuildListTextView);
			viewHolder.menuPageBuildIV = (ImageButton) myView.findViewById(R.id.pdfPageBuildListMenuImageView);
			viewHolder.pageKindPageBuildTV = (TextView) myView.findViewById(R.id.pdfPageBuildListKindTextView);
			viewHolder.pageKindDesPageBuildTV = (TextView) myView.findViewById(R.id.pdfPageBuildListKindDesTextView);
			viewHolder.hasPagePageBuildTV = (TextView) myView.findViewById(R.id.pdfPageBuildListHasPageTextView);
			viewHolder.hasPageDesPageBuildTV = (TextView) myView.findViewById(R.id.pdfPageBuildListHasPageDesTextView);
			viewHolder.seperatorImageV = myView.findViewById(R.id.pdfPageBuildListImageSeparatorView);
			viewHolder.imageLL = (LinearLayout) myView.findViewById(R.id.pdfPageBuildListImageLinearLayout);
			viewHolder.imageShowIV = (ImageButton) myView.findViewById(R.id.pdfPageBuildListShowImageView);
			viewHolder.removeIV = (ImageView) myView.findViewById(R.id.pdfPageBuildListRemoveImageButton);
			myView.setTag(viewHolder);
		} else {
			viewHolder = (BuildPageViewHolder) myView.getTag();
		}

		// Titles are 1-based: position 0 shows as page 1.
		viewHolder.titlePageBuildTV.setText(context.getString(R.string.page) 
				+ " " + (position + 1));
		
		viewHolder.pageKindPageBuildTV.setText(context.getString(R.string.page_kind) 
				+ context.getString(R.string.double_point) + " ");
		
		// The row's kind comes from the first page of the build, so every build is expected to
		// hold at least one page.
		if (createPDFFragment.getPageBuildList().get(position).getPages().get(0).getPageKind() == Page.PageKind.image) {
			viewHolder.pageKindDesPageBuildTV.setText(context.getString(R.string.imported));
			viewHolder.imageShowIV.setVisibility(View.VISIBLE);
			
			if (createPDFFragment.getPageBuildList().get(position).getPathPreview() != null && 
					createPDFFragment.getPageBuildList().get(position).isShowImage() &&
					createPDFFragment.getPageBuildList().get(position).getPathPreview().length() > 0) {
				
				String imgPreviewPath = "file://" + getItem(position).getPathPreview(); 
				
				imageLoader.displayImage(imgPreviewPath,
						viewHolder.imagePageBuildIV, optionsPage,
						animateFirstListener);	
			} else {
				// When the layout has no image container, a hidden preview is shown as the small
				// placeholder image instead of collapsing a container.
				if (viewHolder.imageLL == null) {
					if (!createPDFFragment.getPageBuildList().get(position).isShowImage()) {
						imageLoader.displayImage("assets://nopreviewsmall.png",
								viewHolder.imagePageBuildIV,
								optionsPage, animateFirstListener);
					}
				}
			}
			
			// With an image container present, its visibility follows the showImage flag; rows are
			// recycled, so both branches must set it.
			if (viewHolder.imageLL != null) {					
				if (createPDFFragment.getPageBuildList().get(position).isShowImage()) {
					viewHolder.imageLL.setVisibility(View.VISIBLE);
				} else {
					viewHolder.imageLL.setVisibility(View.GONE);
				}
			}
			
			// Final copies let the click listener reach this row's views.
			final ImageView imagePageBuildIV = viewHolder.imagePageBuildIV; 
			final LinearLayout imageLL = viewHolder.imageLL;
			viewHolder.imageShowIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					// Hiding only flips the flag and hides or replaces the image locally; showing
					// sets the flag and asks the fragment to regenerate the build at this
					// position.
					if (createPDFFragment.getPageBuildList().get(position).isShowImage()) {
						createPDFFragment.getPageBuildList().get(position).setShowImage(false);
							if (imageLL != null) {
								imageLL.setVisibility(View.GONE);
							} else {
								imageLoader.displayImage("assets://nopreviewsmall.png",
								imagePageBuildIV,
								optionsPage, animateFirstListener);
							}
						} else {							
							createPDFFragment.getPageBuildList().get(position).setShowImage(true);
							createPDFFragment.generatePageBuild(position);
						}					
					}
				});
			
		} else if (createPDFFragment.getPageBuildList().get(position).getPages().get(0).getPageKind() == Page.PageKind.empty) {
			// Empty pages have no preview toggle; the image is stretched with FIT_XY and, when no
			// container exists, shows the generic placeholder.
			viewHolder.imageShowIV.setVisibility(View.GONE);
			viewHolder.pageKindDesPageBuildTV.setText(context.getString(R.string.empty_page));
			viewHolder.imagePageBuildIV.setScaleType(ImageView.ScaleType.FIT_XY);
			if (viewHolder.imageLL != null) {					
				viewHolder.imageLL.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage("assets://nopreview.png", viewHolder.imagePageBuildIV, optionsPage, animateFirstListener);
			}
		} else if (createPDFFragment.getPageBuildList().get(position).getPages().get(0).getPageKind() == Page.PageKind.paragraph) {
			// Handled the same way as an empty page, differing only in the kind label.
			viewHolder.imageShowIV.setVisibility(View.GONE);
			viewHolder.pageKindDesPageBuildTV.setText(context.getString(R.string.paragraph));
			viewHolder.imagePageBuildIV.setScaleType(ImageView.ScaleType.FIT_XY);
			if (viewHolder.imageLL != null) {					
				viewHolder.imageLL.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage("assets://nopreview.png", viewHolder.imagePageBuildIV, optionsPage, animateFirstListener);
			}
		}
		
		// Plural label when the build combines more than one source page.
		if (createPDFFragment.getPageBuildList().get(position).getPages().size() > 1) {
			viewHolder.hasPagePageBuildTV.setText(context.getString(R.string.has_pages) 
					+ context.getString(R.string.double_point) + " ");
		} else {
			viewHolder.hasPagePageBuildTV.setText(context.getString(R.string.has_page) 
					+ context.getString(R.string.double_point) + " ");
		}
		
		// Joins the 1-based page numbers of the build's pages with commas; pages numbered 0 and 2
		// give "1, 3".
		for (int i = 0; i < createPDFFragment.getPageBuildList().get(position).getPages().size(); i++) {
			if (i == 0) {
				viewHolder.hasPageDesPageBuildTV.setText("" + (createPDFFragment.getPageBuildList().get(position).getPages().get(i).getPageNumber() + 1 + ""));
			} else {
				viewHolder.hasPageDesPageBuildTV.setText(viewHolder.hasPageDesPageBuildTV.getText() + ", " + (createPDFFragment.getPageBuildList().get(position).getPages().get(i).getPageNumber() + 1));
			}
		}

		final ImageView iv = viewHolder.menuPageBuildIV;
		viewHolder.menuPageBuildIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PageBuildPreviewMenu menu = new PageBuildPreviewMenu(createPDFFragment,
						context, createPDFFragment.getPageBuildList().get(position));
				// From Honeycomb on, the menu is anchored to the row's menu button; older versions
				// use the other menu method with only the position.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					menu.menuPageBuildMenu(iv, position);
				} else {
					menu.menuPageBuildMenuAB(position);
				}
			}
		});
		
		viewHolder.removeIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes each page of this build from the fragment's page list, then regenerates
				// pages and builds, passing -2 to both calls.
				for (int i = 0; i < getItem(position).getPages().size(); i++) {
					createPDFFragment.getPageList().remove(getItem(position).getPages().get(i));
				}
				createPDFFragment.generatePage(-2);
				createPDFFragment.generatePageBuild(-2);
			}
		});
		
		
		viewHolder.imagePageBuildIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only image builds open the full-size image; taps on other kinds do nothing.
				if (createPDFFragment.getPageBuildList().get(position).getPages().get(0).getPageKind() == Page.PageKind.image) {
					createPDFFragment.generatePageBuildFullImageAndShow(position);
				}
			}
		});
		
		return myView;
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI, from any adapter, show without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of displayed URIs lasts as long as the class is loaded and is
		 * never cleared by this code.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so nothing is animated or recorded.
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
