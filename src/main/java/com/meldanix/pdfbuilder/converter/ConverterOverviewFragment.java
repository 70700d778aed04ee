/*
 * Shows the available converter tools as cards in a sticky-header grid and launches the one
 * tapped. onCreate runs once because the instance is retained, and it configures the shared image
 * loader that draws the card icons, with its disc cache in a .tmp folder under the working path.
 * onCreateView builds the converter list, and onResume wires the click listener and attaches a
 * fresh adapter. Tapping the PDF-to-PNG card first checks that a separate printing app is
 * installed and recent enough; if it is not installed, the fragment offers to open its store page.
 * The first menu creation also shows converter help once, tracked by a preference flag.
 */
package com.meldanix.pdfbuilder.converter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.converter.adapter.ConverterGridViewAdapter;
import com.meldanix.pdfbuilder.filetype.Converter;
import com.meldanix.pdfbuilder.help.Help;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that shows the converter tools.
 * Opens the selected converter.
 */
public class ConverterOverviewFragment extends SherlockFragment {
    /**
     * Key for the item id argument, shared with ConverterOverviewActivity, which copies the
     * launching intent extra under this same name.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private ArrayList<Converter> converterList;
    
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;

    private View rootView = null;

	private StickyGridHeadersGridView converterGridView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps these fields across configuration changes, so onCreate and
        // the image loader setup do not rerun on rotation.
        setRetainInstance(true);
        // Required for onCreateOptionsMenu below to be called, and that callback is where the
        // one-time help is triggered.
        setHasOptionsMenu(true);

        /*
         * Init the Universal_Image_Loader for gridview icons.
         */
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
		.threadPoolSize(2)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCache(new UnlimitedDiscCache(new File(PreferencesActivity.path + ".tmp/")))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();
        // ImageLoader is a process-wide singleton; init configures it with the two-thread pool and
        // the disc cache built above.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        //Store the options for the icon images in the gridview.
        imageOptions = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .displayer(new SimpleBitmapDisplayer())
        .build();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.converter_overview_fragment, container, false);

		/*
		 *Hide the ads unless this is the lite version with AdMob enabled.
		 */
        if (!PreferencesActivity.lite || !PreferencesActivity.adMob) {
            LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
            adLayout.setVisibility(View.GONE);
        }

		converterGridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.converterFragmentDetailGridView);

		// Rebuilt on each onCreateView, so the list holds one entry, and its index 0 is what
		// openConverter treats as PDF-to-PNG.
		converterList = new ArrayList<Converter>();
		converterList.add(new Converter(getString(R.string.converter_pdf_2_png_title),
				 getString(R.string.converter_pdf_2_png_des),
				 "2png.png",
				 PDF2PNG.class));

		return rootView;
	}

    @Override
    public void onResume() {
        // The listener and adapter are reattached on each resume. The adapter uses the list and
        // image options set up earlier, so onCreate and onCreateView must already have run.
        listener();
        showTools();

        super.onResume();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){ 
		final Help help = new Help(getActivity());
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to true, so help appears on the first menu creation; the flag is then stored as
		// false so it is not shown again.
		boolean showConverterHelp = preferences.getBoolean("converter_show_help", true);
		if(showConverterHelp){
			help.showHelpConverter();
			preferences
			.edit()
			.putBoolean("converter_show_help", false)
			.commit();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

    /*
     * Set click listener to open the selected converter
     */
    private void listener(){
    	converterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openConverter(position);
			}			
		});
    }
    
    /*
     * Show the converter tools on the gridview.
     */
    private void showTools(){
    	converterGridView.setVisibility(View.VISIBLE);
    	converterGridView.setAdapter(new ConverterGridViewAdapter(rootView.getContext(),
    			R.layout.card_converter_overview,
     			converterList,
     			imageOptions,
     			imageLoader));	
    }
    
    /*
     * Start the converter-activity that was selected.
     */
    private void openConverter(int position){
    	// Grid positions map to converterList entries by index; position 0 goes through the
    	// dependency check instead of launching directly.
    	if(position == 0){
            outerPdf2PngCheck();
    	} else if(position == 1){
    		Intent intent = new Intent(rootView.getContext(), converterList.get(position).getConverterClass());
        	startActivity(intent);
    	}
    }
    
    /*
     * Check if pdfPrint is installed on that device.
     */
    private void outerPdf2PngCheck() {
        PackageInfo pdfPrintAPInfo;
        try {
            // PDF2PNG relies on the separate "com.meldanix.printpdf" app: if it is absent the
            // install dialog appears, and a versionCode below 2 shows an update alert instead.
            pdfPrintAPInfo = rootView.getContext().getPackageManager().
                    getPackageInfo("com.meldanix.printpdf", PackageManager.GET_META_DATA);
            if (pdfPrintAPInfo.versionCode < 2) {
                Alert.alert(rootView.getContext(), getString(R.string.update_pdfprint));
            } else {
                // The activity for entry 0 is launched only on this branch, after the installed
                // version has passed the check.
                Intent intent = new Intent(rootView.getContext(), converterList.get(0).getConverterClass());
                startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // PackageManager signals a missing package with this exception, so the not-installed
            // case is handled here.
            pdfPrintDialog();
        }
    }

    /*
     * Show download or purchase dialog for pdfPrint.
     */
    private void pdfPrintDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setInverseBackgroundForced(true);
        alertBuilder
                .setMessage(
                        getString(R.string.converter_no_pdfprint))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The store link depends on PreferencesActivity.amazon: a market
                                // URI when it is false, a web link to the alternate store when it
                                // is true.
                                if(!PreferencesActivity.amazon)
                                    intent.setData(Uri.parse("market://details?id=com.meldanix.printpdf"));
                                else if(PreferencesActivity.amazon)
                                    intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.meldanix.printpdf"));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Alert.alert(rootView.getContext(), getString(R.string.no_pdfprint));
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Do nothing...
                            }
                        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
