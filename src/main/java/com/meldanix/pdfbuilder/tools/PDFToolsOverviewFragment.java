/*
 * Builds a fixed list of PDF tools, each with a title, description, image file name and activity
 * class, shows it in a sticky-header grid through ToolsGridViewAdapter, and starts the tool's
 * activity when a cell is tapped. onCreate sets up the shared image loader and display options,
 * onCreateView builds the list, and each onResume attaches the click listener and a fresh adapter,
 * so the list must exist before resume. The image and text watermark tools each appear twice, over
 * and under the content, sharing one activity class; openTool tells them apart by title and passes
 * an "undercontent" flag. The set-password and permissions tools are listed only when encryption
 * is enabled and the build is not lite.
 */
package com.meldanix.pdfbuilder.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.meldanix.pdfbuilder.filetype.PDFTool;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartMenuContent;
import com.meldanix.pdfbuilder.tools.adapter.ToolsGridViewAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * A fragment showing the available PDF tools in a grid. It is contained in a
 * {@link PDFToolsOverviewActivity}.
 */
public class PDFToolsOverviewFragment extends SherlockFragment {

	/**
	 * Order here is the grid order; openTool indexes it directly by click position.
	 */
	private ArrayList<PDFTool> pdfToolsList;
	private StickyGridHeadersGridView toolsGridView;
	private View rootView;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The start menu item selected by the fragment arguments.
	 */
	StartMenuContent.Menu mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PDFToolsOverviewFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is assumed non-null, which holds when created by
		// PDFToolsOverviewActivity; mItem stays null if the key is absent.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Look up the menu item specified by the fragment arguments.
			mItem = StartMenuContent.ITEM_MAP.get(getArguments()
					.getString(ARG_ITEM_ID));
		}

		// Configures the ImageLoader singleton with two loader threads below normal priority and a
		// disc cache in ".tmp/" appended directly to PreferencesActivity.path, so the cache lands
		// inside that directory only when path ends with a separator.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.threadPoolSize(2).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(new File(PreferencesActivity.path + ".tmp/")))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
		imageLoader = ImageLoader.getInstance();
		// init runs on the process-wide singleton each time this fragment is created.
		imageLoader.init(config);

		// Per-thumbnail options handed to the adapter: images scaled exactly to the target size
		// and decoded in full ARGB_8888 colour.
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();

		// Without this the fragment does not take part in the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tools_overview_fragment, container, false);

		// The ad area stays visible only when both lite and adMob are true; any other combination
		// hides it.
		if (!PreferencesActivity.lite || !PreferencesActivity.adMob) {
			LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		}

		// Rebuilt each time the view is created, reading titles and descriptions from string
		// resources.
		pdfToolsList = new ArrayList<PDFTool>();
		pdfToolsList.add(new PDFTool(getString(R.string.tools_merge_title),
				getString(R.string.tools_merge_des), "tools_merge.png", Merge.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_split_title),
				getString(R.string.tools_split_des), "tools_split.png", Split.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_extract_title),
				getString(R.string.tools_extract_des), "tools_extract_parts.png",
				ExtractPageParts.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_page_number_title),
				getString(R.string.tools_page_number_des), "tools_add_page_number.png",
				PageNumber.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_add_empty_pages_title),
				getString(R.string.tools_add_empty_pages_des), "tools_add_empty_page.png",
				AddEmptyPages.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_add_images_title),
				getString(R.string.tools_add_images_des), "tools_add_images.png",
				AddImages.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_watermark_image_oc_title),
				getString(R.string.tools_watermark_image_oc_des), "tools_add_watermark_image.png",
				WatermarkImage.class));
		// Same WatermarkImage class as the entry above; only the title differs, and openTool
		// relies on that title to set the under-content flag.
		pdfToolsList.add(new PDFTool(getString(R.string.tools_watermark_image_uc_title),
				getString(R.string.tools_watermark_image_uc_des), "tools_add_watermark_image.png",
				WatermarkImage.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_watermark_text_oc_title),
				getString(R.string.tools_watermark_text_oc_des), "tools_add_watermark_text.png",
				WatermarkText.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_watermark_text_uc_title),
				getString(R.string.tools_watermark_text_uc_des), "tools_add_watermark_text.png",
				WatermarkText.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_reorder_pages_title),
				getString(R.string.tools_reorder_pages_des), "tools_reorder.png",
				ReorderPages.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_remove_pages_title),
				getString(R.string.tools_remove_pages_des), "tools_remove.png", RemovePages.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_extract_images_title),
				getString(R.string.tools_extract_images_des), "tools_extract_images.png",
				ExtractImages.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_metadata_title),
				getString(R.string.tools_metadata_des), "tools_metadata.png", Metadata.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_remove_password_title),
				getString(R.string.tools_remove_password_des), "tools_remove_pass.png",
				RemovePassword.class));
		// Appended after the 15 fixed tools, so when present these take positions 15 and 16
		// (counting from 0).
		if (PreferencesActivity.encrypt && !PreferencesActivity.lite) {

			pdfToolsList.add(new PDFTool(getString(R.string.tools_new_password_title),
					getString(R.string.tools_new_password_des), "tools_set_pass.png",
					NewPassword.class));
		}
		if (PreferencesActivity.encrypt && !PreferencesActivity.lite) {
			pdfToolsList.add(new PDFTool(getString(R.string.tools_permissions_title),
					getString(R.string.tools_permissions_des), "tools_set_permissions.png",
					Permissions.class));
		}

		// Only looked up here; the adapter and click listener are attached later in onResume.
		toolsGridView = (StickyGridHeadersGridView) rootView
				.findViewById(R.id.toolsFragmentDetailGridView);

		return rootView;
	}

	@Override
	public void onResume() {

		/**
		 * Set application context
		 */
		PreferencesActivity.appContext = getActivity();

		// Both are reattached on every resume; a new adapter is built from the current list each
		// time.
		listener();
		showTools();
		super.onResume();
	}

	private void listener() {
		toolsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {

				// starts a new activity
				openTool(position);

			}
		});
	}

	private void showTools() {
		toolsGridView.setVisibility(View.VISIBLE);
		toolsGridView.setAdapter(new ToolsGridViewAdapter(rootView.getContext(),
				R.layout.card_tools_overview, pdfToolsList, imageOptions, imageLoader));
	}

	/**
	 * position is used as an index into pdfToolsList, so it must match the order in which the
	 * adapter shows the tools.
	 */
	private void openTool(int position) {

		// Matching compares the tapped item's title with resource strings. For example, position 6
		// (image watermark over content) starts WatermarkImage with undercontent false, and
		// position 7 starts the same class with true.
		if (getString(R.string.tools_watermark_image_oc_title).equals(
				pdfToolsList.get(position).getTitle())) {
			Intent i = new Intent(rootView.getContext(), pdfToolsList.get(position).getToolClass());
			i.putExtra("undercontent", false);
			startActivity(i);
		} else if (getString(R.string.tools_watermark_text_oc_title).equals(
				pdfToolsList.get(position).getTitle())) {
			Intent i = new Intent(rootView.getContext(), pdfToolsList.get(position).getToolClass());
			i.putExtra("undercontent", false);
			startActivity(i);
		} else if (getString(R.string.tools_watermark_image_uc_title).equals(
				pdfToolsList.get(position).getTitle())) {
			Intent i = new Intent(rootView.getContext(), pdfToolsList.get(position).getToolClass());
			i.putExtra("undercontent", true);
			startActivity(i);
		} else if (getString(R.string.tools_watermark_text_uc_title).equals(
				pdfToolsList.get(position).getTitle())) {
			Intent i = new Intent(rootView.getContext(), pdfToolsList.get(position).getToolClass());
			i.putExtra("undercontent", true);
			startActivity(i);
		} else {
			// Tools other than the four watermark entries start with no extras.
			Intent i = new Intent(rootView.getContext(), pdfToolsList.get(position).getToolClass());
			startActivity(i);
		}
	}

}
