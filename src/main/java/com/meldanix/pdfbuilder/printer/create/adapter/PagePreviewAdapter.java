/*
 * Supplies the list rows that preview each page held by CreatePDFFragment, reading the fragment's
 * page list on every call rather than keeping a copy. getView reuses rows through a PageViewHolder
 * kept in the row's tag. It then shows or hides the image, paragraph, empty, rotation and bookmark
 * sections to match the Page, and wires their buttons to a PagePreviewMenu. Removing a row edits
 * the fragment's list and asks the fragment to regenerate pages and page builds with -2.
 * Thumbnails load through the injected ImageLoader, and a shared listener fades each URI in only
 * on its first display.
 */
package com.meldanix.pdfbuilder.printer.create.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFFragment;
import com.meldanix.pdfbuilder.printer.create.menu.PagePreviewMenu;
import com.meldanix.pdfbuilder.view.ShowImageActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PagePreviewAdapter extends BaseAdapter {
	private Context context;
	
	private CreatePDFFragment createPDFFragment;
	
	private int viewResourceId;
	private DisplayImageOptions optionsPage;
	private ImageLoader imageLoader;
	/**
	 * The listener's record of shown URIs is static, so the fade-in happens once per URI across
	 * every adapter instance, not once per adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Holds the child views of one inflated row so a reused row skips the findViewById lookups; it
	 * is attached to the row with setTag.
	 */
	static class PageViewHolder {
		LinearLayout bookmarkLL;
		LinearLayout pageLL;
		LinearLayout rotationLL;
		LinearLayout paraLL;
		LinearLayout emptyLL;
		LinearLayout imageLL;
		
		ImageButton menuBookmarkIV;
		ImageButton menuPageIV;
		ImageButton menuParaIV;
		ImageButton menuRotationIV;
		
		ImageButton showImageIV;
		
		TextView titleBookmarkTV;
		TextView titlePageTV;
		TextView titleRotationTV;
		TextView titleParaTV;
		TextView titleEmptyTV;
		
		TextView desBookmarkTV;
		TextView desRotationTV;
		TextView desParaTV;
		
		ImageView imagePageIV;
		ImageView removeIV;
	}
	
	/**
	 * textViewResourceId is the layout inflated for every row; it must contain each id looked up
	 * in getView, or the matching holder field is null.
	 */
	public PagePreviewAdapter(Context context, int textViewResourceId,
			CreatePDFFragment createPDFFragment, DisplayImageOptions optionsPage,
			ImageLoader imageLoader) {
		this.context = context;
		
		this.viewResourceId = textViewResourceId;
		this.optionsPage = optionsPage;
		this.imageLoader = imageLoader;
		this.createPDFFragment = createPDFFragment;
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as zero rows; getView and getItem do not check for null, so they
		// depend on getCount returning 0 in that case.
		return createPDFFragment.getPageList() != null ? createPDFFragment.getPageList().size() : 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = null;
		
		// Reads straight from the fragment's live list, so position must be valid for the list's
		// current size.
		final Page page = createPDFFragment.getPageList().get(position);
		
		PageViewHolder viewHolder; 
		
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myView = li.inflate(viewResourceId, null);
			
			viewHolder = new PageViewHolder();
			
			viewHolder.bookmarkLL = (LinearLayout) myView.findViewById(R.id.pdfPageListBookmark);
			viewHolder.pageLL = (LinearLayout) myView.findViewById(R.id.pdfPageListPage);
			viewHolder.rotationLL = (LinearLayout) myView.findViewById(R.id.pdfPageListRotation);
			viewHolder.paraLL = (LinearLayout) myView.findViewById(R.id.pdfPageListPara);
			viewHolder.emptyLL = (LinearLayout) myView.findViewById(R.id.pdfPageListEmpty);
			viewHolder.imageLL = (LinearLayout) myView.findViewById(R.id.pdfPageListImageLinearLayout);
			
			viewHolder.showImageIV = (ImageButton) myView.findViewById(R.id.pdfPageListShowImageView);
			
			viewHolder.menuPageIV = (ImageButton) myView.findViewById(R.id.pdfPageListMenuImageView);
			viewHolder.menuBookmarkIV = (ImageButton) myView.findViewById(R.id.pdfPageListMenuBookmarkImageView);
			viewHolder.menuParaIV = (ImageButton) myView.findViewById(R.id.pdfPageListMenuParaImageView);
			viewHolder.menuRotationIV = (ImageButton) myView.findViewById(R.id.pdfPageListMenuRotationImageView);
			
			viewHolder.titlePageTV = (TextView) myView.findViewById(R.id.pdfPageListTitleTextView);
			viewHolder.titleBookmarkTV = (TextView) myView.findViewById(R.id.pdfPageListBookmarkTitleTextView);
			viewHolder.titleRotationTV = (TextView) myView.findViewById(R.id.pdfPageListRotationTitleTextView);
			viewHolder.titleParaTV = (TextView) myView.findViewById(R.id.pdfPageListParaTitleTextView);
			viewHolder.titleEmptyTV = (TextView) myView.findViewById(R.id.pdfPageListEmptyTitleTextView);
			
			viewHolder.imagePageIV = (ImageView) myView.findViewById(R.id.pdfPageListImageView);
			viewHolder.desBookmarkTV = (TextView) myView.findViewById(R.id.pdfPageListBookmarkTextView);
			viewHolder.desRotationTV = (TextView) myView.findViewById(R.id.pdfPageListRotationTextView);
			viewHolder.desParaTV = (TextView) myView.findViewById(R.id.pdfPageListParaTextView);
			viewHolder.removeIV = (ImageView) myView.findViewById(R.id.pdfPageListRemoveImageButton);
			myView.setTag(viewHolder);
		} else {
			myView = convertView;
			// A reused row keeps whatever its last page set, so each section below sets visibility
			// in both branches; a row that last showed a bookmark hides it when the new page has
			// none.
			viewHolder = (PageViewHolder) myView.getTag();
		}
		// A new menu helper is built on every bind and given this adapter.
		final PagePreviewMenu menu = new PagePreviewMenu(createPDFFragment, context,
				this);
		
		// Row titles are 1-based: position 0 shows the localized page word followed by 1.
		viewHolder.titlePageTV.setText(context.getString(R.string.page)+" "
			+(position+1));

		
		/*
         * Image for Page
         */
        if(page.getPageKind() == Page.PageKind.image) {
        	imageLoader.displayImage("file://" + page.getImagePath(), 
        			viewHolder.imagePageIV, optionsPage, animateFirstListener);
			// Visibility follows the flag stored on the Page, so an expanded thumbnail stays
			// expanded after scrolling and row reuse.
			if(page.isShowImage()) {
	        	viewHolder.imageLL.setVisibility(LinearLayout.VISIBLE);
	        	
	        } else {
	        	viewHolder.imageLL.setVisibility(LinearLayout.GONE);
	        }
			viewHolder.imagePageIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(context, ShowImageActivity.class);
					i.putExtra("PATH",
							page.getImagePath());
					context.startActivity(i);
				}
			});
				
        	viewHolder.showImageIV.setVisibility(ImageButton.VISIBLE);
        	// Copied to a final local so the listener can reach it; the listener flips the Page
        	// flag and the view together, keeping the stored state and the screen in step.
        	final LinearLayout imageLL = viewHolder.imageLL;
        	viewHolder.showImageIV.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				if(page.isShowImage()) {
    					page.setShowImage(false);
    					imageLL.setVisibility(LinearLayout.GONE);
    				} else {
    					page.setShowImage(true);
    					imageLL.setVisibility(LinearLayout.VISIBLE);
    					
    				}
    			}
    		});
        	
        } else {
        	// Non-image pages hide both the toggle button and the image area, so a reused row does
        	// not show an earlier page's thumbnail.
        	viewHolder.showImageIV.setVisibility(ImageButton.GONE);
        	viewHolder.imageLL.setVisibility(LinearLayout.GONE);
        	
        }
        
        
		/*
		 * Paragraph for page
		 */
		if (page.getPageKind() == Page.PageKind.paragraph) {
			viewHolder.paraLL.setVisibility(LinearLayout.VISIBLE);
			viewHolder.titleParaTV.setText(context.getString(R.string.paragraph));
			viewHolder.desParaTV.setText(page.getParagraph());
			// Devices on Honeycomb (API 11) or later get a PopupMenu; older ones get the AB
			// variant.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				menu.menuParaPopup(viewHolder.menuParaIV, page, position);
			} else {
				menu.menuParaAB(viewHolder.menuParaIV, page, position);
			}
		} else {
			viewHolder.paraLL.setVisibility(LinearLayout.GONE);
		}
		/*
		 * Empty Page
		 */
		if (page.getPageKind() == Page.PageKind.empty) {
			viewHolder.emptyLL.setVisibility(LinearLayout.VISIBLE);
			viewHolder.titleEmptyTV.setText(context.getString(R.string.empty_page));
		} else {
			viewHolder.emptyLL.setVisibility(LinearLayout.GONE);
		}
		/*
		 * Rotation for Page
		 */
		if (page.getRotation() != 0) {
			viewHolder.rotationLL.setVisibility(LinearLayout.VISIBLE);
			viewHolder.titleRotationTV.setText(context.getString(R.string.rotation));
			viewHolder.desRotationTV.setText(page.getRotation() + "°");

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				menu.menuRotatePopup(viewHolder.menuRotationIV, page, position);
			} else {
				menu.menuRotateAB(viewHolder.menuRotationIV, page, position);
			}
			
		} else {
			viewHolder.rotationLL.setVisibility(LinearLayout.GONE);
			
		}
		/*
		 * Bookmark for page
		 */
		if (page.getBookmark() != null && page.getBookmark().length() > 0) {
			viewHolder.bookmarkLL.setVisibility(LinearLayout.VISIBLE);
			viewHolder.titleBookmarkTV.setText(context.getString(R.string.bookmark));
			viewHolder.desBookmarkTV.setText(page.getBookmark());

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				menu.menuBookmarkPopup(viewHolder.menuBookmarkIV, page, position);
			} else {
				menu.menuBookmarkAB(viewHolder.menuBookmarkIV, page, position);
			}
			
		} else {
			viewHolder.bookmarkLL.setVisibility(LinearLayout.GONE);
			
		}
		/*
		 * Menu Page
		 */
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			menu.menuPagePopup(viewHolder.menuPageIV, page, position);
		} else {
			menu.menuPageAB(viewHolder.menuPageIV, page, position);
		}
		
		/*
		 * Remove page
		 */
		viewHolder.removeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the page object from getItem, not an index, using the position captured
				// at bind time; List.remove(Object) drops the first equal element. The fragment
				// then rebuilds its pages and page builds, both with -2.
				createPDFFragment.getPageList().remove(getItem(position));
				createPDFFragment.generatePage(-2);
				createPDFFragment.generatePageBuild(-2);
			} 
		});
		
		return myView;
	}
	
	@Override
	public long getItemId(int position) {
		
		// Ids are just positions, so the id of a page shifts when an earlier page is removed.
		return position;
	}
	
	@Override
	public Page getItem(int position) {
		
		return createPDFFragment.getPageList().get(position);
	}
	
	/**
	 * Fades an image in the first time its URI finishes loading; later loads of the same URI
	 * appear at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load that yields no bitmap is neither animated nor recorded, so a later successful
			// load of that URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms; the URI is recorded only after the animation starts.
					FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
				}
			}
		}
	}	
}
