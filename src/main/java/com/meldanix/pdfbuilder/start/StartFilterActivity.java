/*
 * Lets the user choose what to do with a file handed to this activity as the intent's data URI.
 * The first dialog offers printer, tools or converter. Each choice resolves the URI to a file path
 * and shows a second dialog. Picking from that dialog starts another activity with the path as the
 * "path" extra. The printer choice loads all profiles from ProfilesDataSource and also passes the
 * chosen profile's id. The activity finishes itself in onPause, so it closes as soon as a started
 * activity covers it.
 */
package com.meldanix.pdfbuilder.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meldanix.pdfbuilder.converter.PDF2PNG;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filetype.Converter;
import com.meldanix.pdfbuilder.filetype.Image;
import com.meldanix.pdfbuilder.filetype.PDFTool;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFActivity;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.tools.AddEmptyPages;
import com.meldanix.pdfbuilder.tools.AddImages;
import com.meldanix.pdfbuilder.tools.ExtractImages;
import com.meldanix.pdfbuilder.tools.ExtractPageParts;
import com.meldanix.pdfbuilder.tools.Merge;
import com.meldanix.pdfbuilder.tools.Metadata;
import com.meldanix.pdfbuilder.tools.NewPassword;
import com.meldanix.pdfbuilder.tools.PageNumber;
import com.meldanix.pdfbuilder.tools.Permissions;
import com.meldanix.pdfbuilder.tools.RemovePages;
import com.meldanix.pdfbuilder.tools.RemovePassword;
import com.meldanix.pdfbuilder.tools.ReorderPages;
import com.meldanix.pdfbuilder.tools.Split;
import com.meldanix.pdfbuilder.tools.WatermarkImage;
import com.meldanix.pdfbuilder.tools.WatermarkText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartFilterActivity extends Activity {

	/**
	 * Holds this activity so the anonymous dialog listeners can build intents and dialogs with it;
	 * it is set in onCreate before any dialog is shown.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A cold start through "open with" gets the set-up the start screen does.
		StartActivity.setUp(this);

		context = this;

		// The order matters: onClick maps index 0, 1 and 2 to printer(), tools() and converter(),
		// so reordering these entries means changing those branches too.
		final CharSequence[] items = { getString(R.string.start_printer_title),
				getString(R.string.start_tools_title),
				getString(R.string.start_converter_title) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(getString(R.string.pick_a_option));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					printer();
				} else if (item == 1) {
					tools();
				} else if (item == 2) {
					converter();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onPause() {
		// Finishing here means that once a chosen activity is started, back navigation skips this
		// chooser; leaving the app by any other route also ends it.
		finish();
		super.onPause();
	}

	/**
	 * Reads the saved profiles, then either lists their titles or explains that none exist. The
	 * profile list is final so the click listener can map the picked index back to a profile.
	 */
	private void printer() {
		ProfilesDataSource datasource = new ProfilesDataSource(this);
		datasource.open();
		final List<Profile> profileList = datasource.getAllProfiles();
		datasource.close();

		// With no profiles, no file path is resolved and only the message dialog is shown; its OK
		// button finishes the activity.
		if (profileList.size() > 0) {
			CharSequence[] items = new CharSequence[profileList.size()];
			for (int i = 0; i < profileList.size(); i++) {
				// items is filled in list order, so the index the dialog reports is also the index
				// into profileList.
				items[i] = profileList.get(i).getTitle();
			}

			Uri fileUri = getIntent().getData();
			File file;
			// Image.getRealPathFromURI is tried first; if it throws, the path component of the URI
			// itself is used instead.
			try {
				file = new File(Image.getRealPathFromURI(fileUri, this));
			} catch (Exception e) {
				file = new File(fileUri.getPath());
			}
			final String filePath = file.getAbsolutePath();

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setInverseBackgroundForced(true);
			builder2.setTitle(getString(R.string.pick_a_profile));
			builder2.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Intent i = new Intent(context, CreatePDFActivity.class);
					i.putExtra("path", filePath);
					// The id, not the list index, is sent, so CreatePDFActivity gets a stable key
					// for the profile.
					i.putExtra("profileID", profileList.get(item).getId());

					startActivity(i);
				}
			});

			AlertDialog alert2 = builder2.create();
			alert2.show();
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			alertBuilder.setInverseBackgroundForced(true);
			alertBuilder
					.setMessage(getString(R.string.profile_filter_no_profile))
					.setPositiveButton(context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}
	}

	/**
	 * Builds the tool entries in a fixed order; their titles become the dialog items, and the same
	 * list is read again when an item is clicked.
	 */
	private void tools() {
		final ArrayList<PDFTool> pdfToolsList = new ArrayList<PDFTool>();
		pdfToolsList.add(new PDFTool(getString(R.string.tools_merge_title),
				getString(R.string.tools_merge_des), "tools_merge.png",
				Merge.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_split_title),
				getString(R.string.tools_split_des), "tools_split.png",
				Split.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_extract_title),
				getString(R.string.tools_extract_des),
				"tools_extract_parts.png", ExtractPageParts.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_page_number_title),
				getString(R.string.tools_page_number_des),
				"tools_add_page_number.png", PageNumber.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_add_empty_pages_title),
				getString(R.string.tools_add_empty_pages_des),
				"tools_add_empty_page.png", AddEmptyPages.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_add_images_title),
				getString(R.string.tools_add_images_des),
				"tools_add_images.png", AddImages.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_watermark_image_oc_title),
				getString(R.string.tools_watermark_image_oc_des),
				"tools_add_watermark_image.png", WatermarkImage.class));
		// WatermarkImage is registered twice, once per title resource; the click handler tells the
		// two entries apart by title.
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_watermark_image_uc_title),
				getString(R.string.tools_watermark_image_uc_des),
				"tools_add_watermark_image.png", WatermarkImage.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_watermark_text_oc_title),
				getString(R.string.tools_watermark_text_oc_des),
				"tools_add_watermark_text.png", WatermarkText.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_watermark_text_uc_title),
				getString(R.string.tools_watermark_text_uc_des),
				"tools_add_watermark_text.png", WatermarkText.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_reorder_pages_title),
				getString(R.string.tools_reorder_pages_des),
				"tools_reorder.png", ReorderPages.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_remove_pages_title),
				getString(R.string.tools_remove_pages_des),
				"tools_remove.png", RemovePages.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_extract_images_title),
				getString(R.string.tools_extract_images_des),
				"tools_extract_images.png", ExtractImages.class));
		pdfToolsList.add(new PDFTool(getString(R.string.tools_metadata_title),
				getString(R.string.tools_metadata_des),
				"tools_metadata.png", Metadata.class));
		pdfToolsList.add(new PDFTool(
				getString(R.string.tools_remove_password_title),
				getString(R.string.tools_remove_password_des),
				"tools_remove_pass.png", RemovePassword.class));

		// The password and permissions tools are added only when the static
		// PreferencesActivity.encrypt flag is set and lite is not, so the list has 15 or 17
		// entries.
		if (PreferencesActivity.encrypt && !PreferencesActivity.lite)
			pdfToolsList
					.add(new PDFTool(getString(R.string.tools_new_password_title),
							getString(R.string.tools_new_password_des),
							"tools_set_pass.png", NewPassword.class));

		if (PreferencesActivity.encrypt && !PreferencesActivity.lite)
			pdfToolsList.add(new PDFTool(getString(R.string.tools_permissions_title),
					getString(R.string.tools_permissions_des),
					"tools_set_permissions.png", Permissions.class));

		CharSequence[] items = new CharSequence[pdfToolsList.size()];
		for (int i = 0; i < pdfToolsList.size(); i++) {
			items[i] = pdfToolsList.get(i).getTitle();
		}

		Uri fileUri = getIntent().getData();
		File file;
		try {
			file = new File(Image.getRealPathFromURI(fileUri, this));
		} catch (Exception e) {
			file = new File(fileUri.getPath());
		}
		final String filePath = file.getAbsolutePath();

		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setInverseBackgroundForced(true);
		builder2.setTitle(getString(R.string.pick_a_tool));
		builder2.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Dispatch compares the clicked entry's title with the four watermark title
				// strings. The _oc_ titles send "undercontent" as false and the _uc_ titles send
				// it as true. If two titles resolve to the same text, the first matching branch
				// wins.
				if (getString(R.string.tools_watermark_image_oc_title).equals(
						pdfToolsList.get(item).getTitle())) {
					Intent i = new Intent(context, pdfToolsList.get(item)
							.getToolClass());
					i.putExtra("undercontent", false);
					i.putExtra("path", filePath);

					startActivity(i);
				} else if (getString(R.string.tools_watermark_text_oc_title)
						.equals(pdfToolsList.get(item).getTitle())) {
					Intent i = new Intent(context, pdfToolsList.get(item)
							.getToolClass());
					i.putExtra("undercontent", false);
					i.putExtra("path", filePath);

					startActivity(i);
				} else if (getString(R.string.tools_watermark_image_uc_title)
						.equals(pdfToolsList.get(item).getTitle())) {
					Intent i = new Intent(context, pdfToolsList.get(item)
							.getToolClass());
					i.putExtra("undercontent", true);
					i.putExtra("path", filePath);

					startActivity(i);
				} else if (getString(R.string.tools_watermark_text_uc_title)
						.equals(pdfToolsList.get(item).getTitle())) {
					Intent i = new Intent(context, pdfToolsList.get(item)
							.getToolClass());
					i.putExtra("undercontent", true);
					i.putExtra("path", filePath);

					startActivity(i);
				} else {
					// Every tool that is not a watermark entry gets only the file path.
					Intent i = new Intent(context, pdfToolsList.get(item)
							.getToolClass());
					i.putExtra("path", filePath);

					startActivity(i);
				}
			}
		});

		AlertDialog alert2 = builder2.create();
		alert2.show();
	}

	/**
	 * Same flow as tools(), with one converter; the dialog is still shown even though it has a
	 * single item.
	 */
	private void converter() {
		final ArrayList<Converter> converterList = new ArrayList<Converter>();
		converterList.add(new Converter(
				getString(R.string.converter_pdf_2_png_title),
				getString(R.string.converter_pdf_2_png_des), "2png.png",
				PDF2PNG.class));

		CharSequence[] items = new CharSequence[converterList.size()];
		for (int i = 0; i < converterList.size(); i++) {
			items[i] = converterList.get(i).getTitle();
		}

		Uri fileUri = getIntent().getData();
		File file;
		try {
			file = new File(Image.getRealPathFromURI(fileUri, this));
		} catch (Exception e) {
			file = new File(fileUri.getPath());
		}
		final String filePath = file.getAbsolutePath();

		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setInverseBackgroundForced(true);
		// Reuses the pick_a_tool string as the dialog title.
		builder2.setTitle(getString(R.string.pick_a_tool));
		builder2.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				Intent i = new Intent(context, converterList.get(item)
						.getConverterClass());
				i.putExtra("path", filePath);

				startActivity(i);
			}
		});

		AlertDialog alert2 = builder2.create();
		alert2.show();
	}

}
