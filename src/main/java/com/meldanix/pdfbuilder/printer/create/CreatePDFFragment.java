/*
 * Builds a PDF from pages the user collects: images picked from the gallery or taken with the
 * camera, and pages rendered to PNG files by a separate renderer app that is reached through
 * intents for PDF, XPS and CBZ files. The pages sit in pageList, which the drag-sort list shows
 * and reorders, and pageBuildList groups runs of image pages into sheets laid out as a grid of
 * profile.getVerticalPages() rows by getHorizontalPages() columns. After a change, GeneratePage
 * renumbers pages and regroups the sheets, and GeneratePageBuild draws sheet thumbnails into the
 * .tmp folder. GeneratePdf draws each sheet again at 1.5 times the page size and writes it with
 * iText, while multi-file imports step through a path list across activity results using the
 * fields ending in TMP.
 */
package com.meldanix.pdfbuilder.printer.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.database.ProfilesDataSource;
import com.meldanix.pdfbuilder.filemanager.FileManagerActivity;
import com.meldanix.pdfbuilder.filetype.Page;
import com.meldanix.pdfbuilder.filetype.PageBuild;
import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.help.Help;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.adapter.PageBuildPreviewAdapter;
import com.meldanix.pdfbuilder.printer.create.adapter.PagePreviewAdapter;
import com.meldanix.pdfbuilder.printer.create.menu.PagePreviewMenu;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartMenuContent;
import com.meldanix.pdfbuilder.view.ShowImageActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the page and sheet lists for one profile and keeps them across configuration changes
 * through setRetainInstance, so adapters, menus and background tasks reach them through the
 * getters.
 */
public class CreatePDFFragment extends SherlockFragment {
	StartMenuContent.Menu mItem;
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Pages in document order. The adapters, the drop and remove listeners and the tasks all read
	 * or change this same list, and its order decides how pages are grouped into sheets.
	 */
	private List<Page> pageList = new ArrayList<Page>();
	/**
	 * One entry per sheet, rebuilt from pageList by updatePageBuildList. For entry i, GeneratePdf
	 * points bookmarks at PDF page i + 1.
	 */
	private List<PageBuild> pageBuildList = new ArrayList<PageBuild>();
	/**
	 * Layout settings loaded from the database in initProfile and changed in place when the
	 * settings activity returns.
	 */
	private Profile profile;

	/**
	 * Path of the last PDF written. It stays empty until GeneratePdf finishes, and share and view
	 * act only when it is non-empty and the file still exists.
	 */
	private String pathCreatedPDF = "";

	private DragSortListView pagePreviewListView;
	private StickyGridHeadersGridView pageBuildPreviewGridView;

	private PagePreviewAdapter pagePreviewAdp;
	private PageBuildPreviewAdapter pageBuildPreviewAdp;
	private ImageLoader imageLoader;
	private ImageLoader imageLoaderBuild;
	private DisplayImageOptions pagePreviewOption;
	private DisplayImageOptions pageBuildPreviewOption;
	private DisplayMetrics displayMetrics;

	private View rootView = null;
	/**
	 * This fragment, handed to adapters, menus and help. It is set in onCreate, which is why
	 * onCreateOptionsMenu checks it for null.
	 */
	private CreatePDFFragment createPDFFragment;

	/**
	 * Request codes that onActivityResult uses to route each returned result to its handler, so
	 * each value must differ from the others.
	 */
	private int requestCodeAddCreatedImagesToPDF = 2;
	private int requestCodeAddImage = 5;
	private int requestCodeAddImageCamera = 15;
	private int requestCodeOnePage = 20;
	private int requestCodeFullDoc = 30;
	private int requestCodePagesCounted = 40;
	private int requestCodeSetting = 105;

	public AlertDialog.Builder generatePageBuildFullImageAlert;
	public ProgressDialog generatePageBuildFullImageLoader;
	public AlertDialog.Builder generatePagePreviewImagesAlert;
	public ProgressDialog generatePagePreviewImagesLoader;

	public AlertDialog.Builder generatePageBuildPreviewImagesAlert;
	public ProgressDialog generatePageBuildPreviewImagesLoader;
	
	public AlertDialog.Builder generatePDFAlert;
	public ProgressDialog generatePDFLoader;
	public AlertDialog.Builder generatePDFOK;

	/**
	 * Page chosen in choosePageToimport, counted from 1: the seek bar progress plus one.
	 */
	private int pageNumberFromSeekbar;
	/**
	 * Where camera methods 1 and 2 ask the camera to write. Method 3 sets it to null, which makes
	 * requestCodeAddImageCamera read the picture returned in the result instead.
	 */
	private String cameraCapturePicPath;
	/**
	 * When true, intentAddImage shows a warning about large images before opening the picker. It
	 * is read from preferences in onResume.
	 */
	private boolean imageWarning = true;
	private boolean showHelp = false;
	/**
	 * Set once help has been shown from the menu, so each finished GeneratePage with pages also
	 * shows the page preview help.
	 */
	private boolean showHelpPage = false;
	private Help help;
	/**
	 * List index at which new pages are inserted. It is set through the setter before an add is
	 * started and read when the result comes back.
	 */
	private int insertDocumentPosition;

	private ImageButton pagePreviewAddImageButton;
	private String cameraMethod;

	private MenuItem itemCreatePDF = null;
	private MenuItem itemShare = null;
	private MenuItem itemPDFView = null;
	private MenuItem itemSetting = null;
	
	/**
	 * State of a multi-file import kept across activity results: the index of the next path, the
	 * paths, how many pages earlier files inserted (so later files go after them), and whether
	 * whole documents or single pages are imported.
	 */
	private int positionPathListTMP = 0;
	private ArrayList<String> pathListTMP = null;
	private int pagesInsertedTMP = 0;
	private boolean allPagesTMP;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CreatePDFFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps pageList, pageBuildList and the profile across rotation.
		// onCreateView still runs again and builds new views and adapters.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		createPDFFragment = CreatePDFFragment.this;

		// Reads the profileID argument, so the fragment must be created with arguments.
		initProfile();

		// Both loader fields receive the library's shared instance from getInstance(), configured
		// with a disc cache under the .tmp folder.
		initImageLoader();
		initImageLoaderBuild();
		// Both display options decode with a power-of-two sample size and full ARGB_8888 colour.
		pagePreviewOption = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
		pageBuildPreviewOption = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
	}
	
	public List<PageBuild> getPageBuildList(){
		return pageBuildList;
	}

	public boolean isShowHelp() {
		return showHelp;
	}

	public void setShowHelp(boolean showHelp) {
		this.showHelp = showHelp;
	}

	public boolean isShowHelpPage() {
		return showHelpPage;
	}

	public void setShowHelpPage(boolean showHelpPage) {
		this.showHelpPage = showHelpPage;
	}

	public List<Page> getPageList() {
		return pageList;
	}
	
	public Profile getProfile() {
		return profile;
	}

	public PagePreviewAdapter getPagePreviewAdp() {
		return pagePreviewAdp;
	}

	public DragSortListView getPagePreviewListView() {
		return pagePreviewListView;
	}

	/**
	 * Opens a full-screen view of one image file, used for the full sheet image after
	 * GeneratePageBuildFullImages.
	 */
	public void showImage(String path) {
		Intent i = new Intent(rootView.getContext(), ShowImageActivity.class);
		i.putExtra("PATH", path);
		startActivity(i);
	}

	/**
	 * Two worker threads below normal priority keep thumbnail decoding from competing with the UI,
	 * and the memory cache keeps one size per image.
	 */
	private void initImageLoader() {
		File cacheDir = new File(PreferencesActivity.path + ".tmp/");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity())
				.threadPoolSize(2)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	private void initImageLoaderBuild() {
		File cacheDir = new File(PreferencesActivity.path + ".tmp/");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity())
				.threadPoolSize(2)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		imageLoaderBuild = ImageLoader.getInstance();
		imageLoaderBuild.init(config);
	}

	private void removeNotification() {
		final NotificationManager mgr = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancel(1000);
	}

	/**
	 * Opens the profile database only for this read and closes it again before returning.
	 */
	private void initProfile() {
		final ProfilesDataSource datasource = new ProfilesDataSource(
				getActivity());
		datasource.open();
		profile = datasource.getProfile((getArguments()
				.getLong("profileID")));
		datasource.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.printer_create_fragment, container,
				false);

		// The ad area stays visible only when both the lite flag and the ad flag are set;
		// otherwise it is hidden.
		if (!PreferencesActivity.lite
				|| !PreferencesActivity.adMob) {
			LinearLayout ad_layout = (LinearLayout) rootView
					.findViewById(R.id.ad_layout);
			ad_layout.setVisibility(View.GONE);
		}

		pagePreviewAddImageButton = (ImageButton) rootView
				.findViewById(R.id.pagePreviewAddImageButton);

		pagePreviewListView = (DragSortListView) rootView
				.findViewById(R.id.pagePreviewListView);
		pageBuildPreviewGridView = (StickyGridHeadersGridView) rootView
				.findViewById(R.id.pageBuildPreviewGridView);
		displayMetrics = rootView.getResources().getDisplayMetrics();

		// Warns when the renderer app is installed but older than version code 2. A missing app is
		// not reported here but when an intent to it finds no activity.
		checkPdfPrintVersion();

		listener();

		showPagePreview();
		showPageBuildPreview(pageBuildList);

		help = new Help(getActivity());
		
		// A path argument, such as a file opened with this app, starts a whole-document import of
		// that file right away.
		String path = getArguments().getString("path");
		if (path != null && path.length() > 0) {
			addPdfFromIntentFilter(path);
		}

		return rootView;
	}

	public String getCameraMethod() {
		return cameraMethod;
	}

	/**
	 * NameNotFoundException means the renderer package is not installed, which is silently
	 * accepted here.
	 */
	private void checkPdfPrintVersion() {
		try {
			PackageInfo pdfPrintAPInfo = rootView
					.getContext()
					.getPackageManager()
					.getPackageInfo("com.meldanix.printpdf",
							PackageManager.GET_META_DATA);
			if (pdfPrintAPInfo.versionCode < 2) {
				Alert.alert(rootView.getContext(),
						getString(R.string.update_pdfprint));
			}
		} catch (PackageManager.NameNotFoundException e1) {
		}
	}

	@Override
	public void onResume() {
		// Preferences are read again on every resume, so changes made in the preferences screen
		// take effect when the user returns.
		PreferencesActivity.appContext = getActivity();
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(PreferencesActivity.appContext);
		imageWarning = sharedPrefs.getBoolean(
				"pdf_image_warning", true);
		cameraMethod = sharedPrefs
				.getString("cameraMethod", "1");

		boolean flingRemove = sharedPrefs.getBoolean(
				"printer_fling_remove", false);
		
		DragSortController controller;
		
		// A new controller is built on each resume so the fling preference applies. Drags start on
		// a long press on the move handle of a row.
		controller = new DragSortController(pagePreviewListView);
		controller.setDragHandleId(R.id.pdfPageListPageMoveLinearLayout);
		controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
		if(flingRemove){
			controller.setRemoveEnabled(true);
		}else{
			controller.setRemoveEnabled(false);
		}
		// remove by fling
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		pagePreviewListView.setFloatViewManager(controller);
		pagePreviewListView.setOnTouchListener(controller);
		pagePreviewListView.setDragEnabled(true);
	

		super.onResume();
	}
	
	//menu
	@Override
	public void onCreateOptionsMenu(final Menu menu,final MenuInflater inflater) {
		// Help appears only the first time: the preference is switched off right after showing it,
		// and showHelpPage keeps page help active for this session.
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		showHelp = sharedPrefs
				.getBoolean("printer_show_help", true);
		if (showHelp && createPDFFragment != null) {
			showHelpPage = true;
			sharedPrefs.edit()
					.putBoolean("printer_show_help", false)
					.commit();
			help.showHelpPrinter(createPDFFragment);
		}
		// A new menu, e.g. after a rotation, has new items: onPrepareOptionsMenu looks them up.
		itemPDFView = itemShare = itemCreatePDF = itemSetting = null;
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Expects all four menu items to have been found by onPrepareOptionsMenu before it runs.
	 */
	private void initMenu() {
		try {
			// If the renderer app is installed, its store item is hidden; otherwise the item stays
			// enabled to offer the download.
			getActivity().getPackageManager().getApplicationInfo(
					"com.meldanix.printpdf", 0);
			itemPDFView.setVisible(false);
		} catch (PackageManager.NameNotFoundException e) {
			itemPDFView.setEnabled(true);
		}

		// Alpha 80 marks an active icon and 30 a dimmed one. The same values are used after a PDF
		// is built and when GeneratePage finishes.
		if (pathCreatedPDF.length() > 0 && new File(pathCreatedPDF).exists()) {
			itemShare.getIcon().setAlpha(80);
			itemShare.setEnabled(true);
		} else {
			itemShare.getIcon().setAlpha(30);
			itemShare.setEnabled(false);
		}
		// Creating a PDF needs at least one page.
		if (pageList != null
				&& pageList.size() > 0) {
			itemCreatePDF.getIcon().setAlpha(80);
			itemCreatePDF.setEnabled(true);
		} else {
			itemCreatePDF.getIcon().setAlpha(30);
			itemCreatePDF.setEnabled(false);
		}
		itemSetting.getIcon().setAlpha(80);
	}

	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Menu items are looked up once per menu and reused. initMenu() needs all four to be
		// found.
		if (itemPDFView == null) {
			itemPDFView = menu.findItem(R.id.epdfm_pdfview);
		}
		if (itemShare == null) {
			itemShare = menu.findItem(R.id.epdfm_PDFshareItem);
		}
		if (itemCreatePDF == null) {
			itemCreatePDF = menu.findItem(R.id.epdfm_createPDFItem);
		}
		if (itemSetting == null) {
			itemSetting = menu.findItem(R.id.epdfm_PDFSettingItem);
		}

		initMenu();

		super.onPrepareOptionsMenu(menu);
	}

	public int getInsertDocumentPosition() {
		return insertDocumentPosition;
	}

	public void setInsertDocumentPosition(int insertDocumentPosition) {
		this.insertDocumentPosition = insertDocumentPosition;
	}

	/**
	 * Picks the message that matches the current lite page limit. For any other limit value no
	 * alert is shown.
	 */
	public void adMobPdfSizeAlert() {
		if (PreferencesActivity.litePdfPages == PreferencesActivity.litePdfPagesSmall) {
			Alert.alert(rootView.getContext(),
					getString(R.string.lite_max_small_pages));
		} else if (PreferencesActivity.litePdfPages == PreferencesActivity.litePdfPagesBig) {
			Alert.alert(rootView.getContext(),
					getString(R.string.lite_max_big_pages));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		// Sends the last built PDF through a chooser. If the file has been moved or deleted since,
		// the no-share message appears instead.
		if (item.getItemId() == R.id.epdfm_PDFshareSendItem) {
			if (pathCreatedPDF.length() > 0
					&& new File(pathCreatedPDF).exists()) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri documentUri = Uri.fromFile(new File(pathCreatedPDF));
				sharingIntent.setType("application/pdf");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, documentUri);
				try {
					startActivity(Intent.createChooser(sharingIntent,
							getString(R.string.app_name)));
				} catch (android.content.ActivityNotFoundException e2) {
					Alert.alert(rootView.getContext(),
							getString(R.string.printer_create_send_pdf));
				}
			} else {
				Alert.alert(rootView.getContext(),
						getString(R.string.printer_create_no_share));
			}
		} else if (item.getItemId() == R.id.epdfm_open_working_directory) {
			// Asks for confirmation, then tries to open the working folder with ACTION_VIEW on its
			// file Uri. If no app handles that, an alert explains it.
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					rootView.getContext());
			alertBuilder.setInverseBackgroundForced(true);

			alertBuilder.setMessage(getString(R.string.working_directory_info))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri
												.fromFile(new File(
														PreferencesActivity.path)));
										startActivity(intent);
									} catch (android.content.ActivityNotFoundException e2) {
										Alert.alert(
												rootView.getContext(),
												getString(R.string.working_directory_no_program));
									}
								}
							});
			final AlertDialog alert = alertBuilder.create();
			alert.show();
		} else if (item.getItemId() == R.id.epdfm_PDFshareViewItem) {
			// Same checks as share, but opens the PDF with ACTION_VIEW and the PDF mime type.
			if (pathCreatedPDF.length() > 0
					&& new File(pathCreatedPDF).exists()) {
				Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
				Uri documentUri = Uri.fromFile(new File(pathCreatedPDF));
				sharingIntent.setDataAndType(documentUri, "application/pdf");
				try {
					startActivity(Intent.createChooser(sharingIntent,
							getString(R.string.app_name)));
				} catch (android.content.ActivityNotFoundException e2) {
					Alert.alert(rootView.getContext(),
							getString(R.string.printer_create_view_pdf));
				}
			} else {
				Alert.alert(rootView.getContext(),
						getString(R.string.printer_create_no_share));
			}
		} else if (item.getItemId() == R.id.epdfm_createPDFItem) {
			// The save dialog, which starts GeneratePdf, opens only when there are pages.
			if (pageList.size() > 0) {
				savePDFDialog();
			} else {
				Alert.alert(rootView.getContext(),
						getString(R.string.printer_create_no_content));
			}
		} else if (item.getItemId() == R.id.epdfm_PDFSettingItem) {
			// Passes the current profile values as extras. onActivityResult reads them back under
			// the same keys when requestCodeSetting returns.
			Intent printerSetting = new Intent(rootView.getContext(),
					CreatePDFSettingActivity.class);

			printerSetting.putExtra("borderPage", profile.isBorder());
			printerSetting.putExtra("greyScale", profile.isGreyScale());
			printerSetting.putExtra("verticalPage", profile.getVerticalPages());
			printerSetting.putExtra("horizontalPage",
					profile.getHorizontalPages());
			printerSetting.putExtra("ratio", profile.isRatio());
			printerSetting.putExtra("verticalOrientation",
					profile.isVerticalOrientation());
			printerSetting.putExtra("pageSizeUniqueNumber", profile
					.getPageSize().getUniqueNumber());
			printerSetting.putExtra("smallPageBuildPreview",
					profile.isSmallPageBuildPreview());
			printerSetting.putExtra("pagePreviewOpen", profile.isPagePreviewOpen());
			startActivityForResult(printerSetting, requestCodeSetting);

		} else if (item.getItemId() == R.id.epdfm_generalSettings) {
			final Intent prefIntent = new Intent(rootView.getContext(),
					PreferencesActivity.class);
			startActivity(prefIntent);

		} else if (item.getItemId() == R.id.epdfm_changelog) {
			final Intent changelogIntent = new Intent(rootView.getContext(),
					ChangelogActivity.class);
			startActivity(changelogIntent);
		} else if (item.getItemId() == R.id.epdfm_about) {
			final Intent aboutIntent = new Intent(rootView.getContext(),
					AboutActivity.class);
			startActivity(aboutIntent);
		} else if (item.getItemId() == R.id.epdfm_pdfview) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// The store flag decides which store link opens the renderer app's listing.
			if(!PreferencesActivity.amazon){
				intent.setData(Uri.parse("market://details?id=com.meldanix.printpdf")); 
			}else if(PreferencesActivity.amazon){
				intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.meldanix.printpdf")); 
			}
			startActivity(intent);

		} else {
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}
	// end menu

	// intent
	public void intentAddFullDoc(String kind) {
		// Opens the file manager for files with the given extension. The result returns under
		// requestCodeFullDoc, which imports every page of each chosen file.
		String[] ext = { kind };
		Intent intent = new Intent(rootView.getContext(),
				FileManagerActivity.class);
		intent.putExtra("ONEFILE", false);
		intent.putExtra("EXT", ext);
		startActivityForResult(intent, requestCodeFullDoc);
	}

	/**
	 * Same file picker, but the result code requestCodeOnePage leads to a page count and a
	 * one-page choice for each file.
	 */
	public void intentAddOnePage(String kind) {
		String[] ext = { kind };
		Intent intent = new Intent(rootView.getContext(),
				FileManagerActivity.class);
		intent.putExtra("ONEFILE", false);
		intent.putExtra("EXT", ext);
		startActivityForResult(intent, requestCodeOnePage);
	}

	public void intentAddImage() {
		// With the warning on, the picker opens only after the user confirms the dialog.
		// Dismissing the dialog adds nothing.
		if (imageWarning) {
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					rootView.getContext());
			alertBuilder.setInverseBackgroundForced(true);

			alertBuilder.setMessage(getString(R.string.image_big))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									startActivityForResult(intent,
											requestCodeAddImage);
								}
							});
			final AlertDialog alert = alertBuilder.create();
			alert.show();
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, requestCodeAddImage);
		}

	}

	/**
	 * Camera method 1 passes the target as a File object. Method 2 passes the same path as a file
	 * Uri, and method 3 passes no target.
	 */
	public void intentAddImageCameraMet1() {
		final Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File capturePath = new File(PreferencesActivity.path
				+ ".tmp/camera/capture/");
		// mkdirs makes the capture folder exist before the camera writes cap.jpg there, and each
		// capture replaces the previous file.
		capturePath.mkdirs();
		cameraCapturePicPath = capturePath.getAbsolutePath() + "/cap.jpg";
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				new File(cameraCapturePicPath));
		startActivityForResult(cameraIntent, requestCodeAddImageCamera);
	}

	public void intentAddImageCameraMet2() {
		final Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File capturePath = new File(PreferencesActivity.path
				+ ".tmp/camera/capture/");
		capturePath.mkdirs();
		cameraCapturePicPath = capturePath.getAbsolutePath() + "/cap.jpg";

		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				(Uri.fromFile(new File(cameraCapturePicPath))));
		startActivityForResult(cameraIntent, requestCodeAddImageCamera);
	}

	public void intentAddImageCameraMet3() {
		final Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// No output target, so no earlier capture of methods 1 and 2 is read back.
		cameraCapturePicPath = null;
		startActivityForResult(cameraIntent, requestCodeAddImageCamera);
	}

	// end intent

	// main function
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker, camera or renderer leaves the lists
		// unchanged and, during an import, stops the multi-file sequence.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCodeAddCreatedImagesToPDF) {
				// Reads the PNG files the renderer wrote into the newest numbered folder under
				// .tmp/page.
				List<Page> readImages = readImages();

				// In lite mode the import is refused when the total would exceed the page limit,
				// for example 8 pages plus 5 new against a limit of 10. The remaining files of the
				// sequence are then not started.
				if (PreferencesActivity.lite &&
						(
						!PreferencesActivity.lite ||
						pageList.size() + readImages().size() > PreferencesActivity.litePdfPages)) {
					adMobPdfSizeAlert();
				} else {
					// Inserting at insertDocumentPosition + pagesInsertedTMP keeps files in
					// picking order. With position 2, a first file of 3 pages fills indices 2 to 4
					// and the second file starts at 5.
					pageList.addAll(insertDocumentPosition + pagesInsertedTMP, readImages);
					pagesInsertedTMP += readImages.size();
					// The next file is handled the same way as the first: a quality dialog for
					// whole documents, a page count for single pages. positionPathListTMP was
					// already advanced when the renderer was started.
					if(allPagesTMP){
						int[] pageNumbers = new int[0];
						if(positionPathListTMP < pathListTMP.size()){							
							chooseQualityDialog(pageNumbers, positionPathListTMP, pathListTMP);
						}
						
					} else {
						if(positionPathListTMP < pathListTMP.size()){
							countFilePages(positionPathListTMP, pathListTMP);
						}
						
					}				
				}
				// Renumbering and regrouping, then the thumbnails, are started in both branches,
				// including a refused import.
				new GeneratePage().execute(-2);
				new GeneratePageBuild().execute(-2);

			} else if (requestCode == requestCodeFullDoc) {
				requestCodeFileImages(data, true);
			} else if (requestCode == requestCodeOnePage) {
				requestCodeFileImages(data, false);
			} else if (requestCode == requestCodePagesCounted) {
				// The renderer returns the page count in the pageCount extra. The page picker
				// opens for the file at positionPathListTMP, which countFilePages set.
				choosePageToimport(positionPathListTMP, pathListTMP, data
						.getExtras().getInt("pageCount"));
			} else if (requestCode == requestCodeAddImage) {
				// A single addition is refused in lite mode once pageList already holds the limit.
				if (PreferencesActivity.lite &&
						(
						!PreferencesActivity.lite ||
						pageList.size() >= PreferencesActivity.litePdfPages)) {
					adMobPdfSizeAlert();
				} else {
					requestCodeAddImage(data);
				}
			} else if (requestCode == requestCodeAddImageCamera) {
				if (PreferencesActivity.lite &&
						(
						!PreferencesActivity.lite ||
						pageList.size() >= PreferencesActivity.litePdfPages)) {
					adMobPdfSizeAlert();
				} else {
					requestCodeAddImageCamera(data);
				}
			} else if (requestCode == requestCodeSetting) {
				// Missing extras fall back to defaults: border on, no grey scale, a 1 by 1 grid,
				// the default page size, ratio kept, portrait, small previews shown and page
				// previews open.
				profile.setBorder(data.getBooleanExtra("borderPage", true));
				profile.setGreyScale(data.getBooleanExtra("greyScale", false));
				profile.setVerticalPages(data.getIntExtra("verticalPage", 1));
				profile.setHorizontalPages(data
						.getIntExtra("horizontalPage", 1));
				profile.setPageSize(PageSize.getPageSizeFromUniqueNumber(data
						.getIntExtra("pageSizeUniqueNumber",
								PageSize.defaultPageSize)));
				profile.setRatio(data.getBooleanExtra("ratio", true));
				profile.setVerticalOrientation(data.getBooleanExtra(
						"verticalOrientation", true));

				profile.setSmallPageBuildPreview(data.getBooleanExtra(
						"smallPageBuildPreview", true));
				profile.setPagePreviewOpen(data.getBooleanExtra(
						"pagePreviewOpen", true));

				// A changed grid or page size needs the sheets regrouped and every thumbnail
				// redrawn.
				generatePage(-2);
				generatePageBuild(-2);
			}
		}
	}

	/**
	 * Finds the first folder number under .tmp/page that does not exist yet and creates it. With
	 * folders 1 and 2 present it makes 3/, and readImages later finds the same folder as the one
	 * before the first gap.
	 */
	private String getImageTmpPath() {

		int folderNumber = 1;
		while (new File(PreferencesActivity.path
				+ ".tmp/page/" + folderNumber + "/").exists()) {
			folderNumber++;
		}
		String writepathTmpImg = PreferencesActivity.path
				+ ".tmp/page/" + folderNumber + "/";
		new File(writepathTmpImg).mkdirs();
		return writepathTmpImg;
	}

	/**
	 * Copies a picked image into a new page folder as page1.png, then inserts it at
	 * insertDocumentPosition through readImages.
	 */
	private void requestCodeAddImage(Intent data) {
		InputStream stream = null;

		Bitmap bitmap = null;
		try {
			if (data != null && data.getData() != null) {
				stream = rootView.getContext().getContentResolver()
						.openInputStream(data.getData());
				// copy() gives a mutable ARGB_8888 bitmap. It is saved as PNG, a lossless format.
				bitmap = BitmapFactory.decodeStream(stream).copy(
						Bitmap.Config.ARGB_8888, true);
			}
			stream.close();

			String writepathTmpImg = getImageTmpPath();

			File file = new File(writepathTmpImg + "page" + 1
					+ ".png");
			OutputStream pageOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, pageOutputStream);
			bitmap.recycle();
			pageOutputStream.flush();
			pageOutputStream.close();
			// readImages rescans the folder just created by getImageTmpPath, so the single
			// page1.png becomes one new Page.
			pageList.addAll(insertDocumentPosition, readImages());
			new GeneratePage().execute(-2);
			new GeneratePageBuild().execute(-2);

		} catch (FileNotFoundException e) {
			// Not-found files, other exceptions and out-of-memory are each logged with the stack
			// trace and reported with their own message. When the failure comes before the insert,
			// no page is added.
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception
					+ "\n \n");
			Alert.alert(rootView.getContext(),
					getString(R.string.file_not_found));
		} catch (Exception e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception
					+ "\n \n");
			Alert.alert(rootView.getContext(),
					getString(R.string.problem_image));
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception
					+ "\n \n");
			Alert.alert(rootView.getContext(),
					getString(R.string.problem_image_big));
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Saves the picture the same way as requestCodeAddImage, with three ways to obtain it from the
	 * camera result.
	 */
	private void requestCodeAddImageCamera(Intent data) {
		InputStream stream = null;
		Bitmap bitmap = null;
		try {
			// A returned content Uri takes precedence. Without one, the image is read from
			// cameraCapturePicPath, as written by methods 1 and 2, or with method 3 (no path) from
			// the small picture the camera returns in the "data" extra.
			if (data != null && data.getData() != null) {
				stream = rootView.getContext()
						.getContentResolver()
						.openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(stream).copy(
						Bitmap.Config.ARGB_8888, true);
				stream.close();
			} else if (cameraCapturePicPath == null) {
				bitmap = ((Bitmap) data.getExtras().get("data")).copy(
						Bitmap.Config.ARGB_8888, true);
			} else {
				bitmap = BitmapFactory.decodeFile(cameraCapturePicPath).copy(
						Bitmap.Config.ARGB_8888, true);
			}

			String writepathTmpImg = getImageTmpPath();

			File file = new File(writepathTmpImg + "page" + 1
					+ ".png");
			OutputStream pageOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, pageOutputStream);
			bitmap.recycle();
			pageOutputStream.flush();
			pageOutputStream.close();
			pageList.addAll(insertDocumentPosition, readImages());
			new GeneratePage().execute(-2);
			new GeneratePageBuild().execute(-2);

		} catch (Exception e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception
					+ "\n \n");
			Alert.alert(rootView.getContext(),
					getString(R.string.problem_image_camera));
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception
					+ "\n \n");
			Alert.alert(rootView.getContext(),
					getString(R.string.problem_image_big_camera));
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Imports one file as a one-element path list with allPagesTMP set, so no further file follows
	 * once the renderer returns.
	 */
	private void addPdfFromIntentFilter(String path) {
		File file = new File(path);
		if (file.exists()) {
			ArrayList<String> pathList = new ArrayList<String>();
			pathList.add(path);
			
			positionPathListTMP = 0;
			pathListTMP = pathList;
			pagesInsertedTMP = 0;
			allPagesTMP = true;
			
			int[] pageNumbers = new int[0];
			chooseQualityDialog(pageNumbers, 0, pathList);
		} else {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(),
					getString(R.string.file_not_found), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * A new adapter is built on every onCreateView from this fragment, the row layout and the
	 * shared loader and display options.
	 */
	private void showPagePreview() {
		pagePreviewAdp = new PagePreviewAdapter(rootView.getContext(),
				R.layout.card_printer_page_preview, createPDFFragment,
				pagePreviewOption, imageLoader);
		pagePreviewListView.setAdapter(pagePreviewAdp);
	}
	
	/**
	 * Binds the sheet grid to a new adapter built from this fragment and the build loader.
	 */
	private void showPageBuildPreview(List<PageBuild> pageBuildPreviewList) {
		pageBuildPreviewAdp = new PageBuildPreviewAdapter(
				rootView.getContext(),
				R.layout.card_printer_pagebuild_preview, 
				pageBuildPreviewOption, imageLoaderBuild, createPDFFragment);
		pageBuildPreviewGridView.setAdapter(pageBuildPreviewAdp);
	}
	
	/**
	 * Replaces the contents of the given list in place instead of swapping the reference, so every
	 * holder of this list object, such as callers of getPageBuildList, sees the new sheets.
	 */
	public void updatePageBuildList(List<PageBuild> pageBuildList, List<Page> pageList,
			Profile profile) {
		List<PageBuild> PageBuildListTmp = updatePageBuildListInternal(
				pageBuildList, pageList, profile);
		pageBuildList.clear();
		pageBuildList.addAll(PageBuildListTmp);
	}

	/**
	 * Groups pages into sheets. Runs of image pages fill a sheet row by row up to rows times
	 * columns pages, and each paragraph or empty page gets a sheet of its own. With a 2 by 2 grid,
	 * five images and then a paragraph give sheets of 4, 1 and 1 pages.
	 */
	private List<PageBuild> updatePageBuildListInternal(
			List<PageBuild> pageBuildList, List<Page> pageList, Profile profile) {
		List<PageBuild> pageBuildListNew = new ArrayList<PageBuild>();
		int buildPageIndex = 0;
		for (int i = 0; i < pageList.size(); i++) {
			PageBuild pageBuild = new PageBuild();
			if (pageList.get(i).getPageKind() == Page.PageKind.image) {
				// The show-image flag is copied from the sheet at the same index in the old list.
				// Indices that are new take the profile's small-preview setting.
				if (pageBuildList != null
						&& buildPageIndex < pageBuildList.size()
						&& pageBuildList.get(buildPageIndex) != null) {
					pageBuild.setShowImage(pageBuildList.get(buildPageIndex)
							.isShowImage());
				} else {
					pageBuild.setShowImage(profile.isSmallPageBuildPreview());
				}

				// i moves forward inside the grid loops. A non-image page or the end of the list
				// breaks both loops, leaving i one past the last page taken.
				for (int j = 0; j < profile.getVerticalPages(); j++) {
					for (int k = 0; k < profile.getHorizontalPages(); k++) {
						if (i < pageList.size()
								&& pageList.get(i).getPageKind() == Page.PageKind.image) {
							pageBuild.getPages().add(pageList.get(i));
							i++;
						} else {
							break;
						}
					}
					if (i < pageList.size()
							&& pageList.get(i).getPageKind() == Page.PageKind.image) {
						continue;
					} else {
						break;
					}
				}
				// Steps back one so the outer loop's i++ lands on the first page not taken. In the
				// example above, i is 5 after the second sheet takes page 4, becomes 4 here, and
				// then 5 for the paragraph.
				i--;
			} else {
				// Non-image sheets hold one page and never show a drawn preview.
				pageBuild.setShowImage(false);
				pageBuild.getPages().add(pageList.get(i));
			}
			pageBuildListNew.add(pageBuild);
			buildPageIndex++;
		}
		return pageBuildListNew;
	}

	/**
	 * Draws one image sheet: each page is decoded, rotated, fitted into its grid cell, optionally
	 * framed and drawn at its cell, then the sheet is optionally greyed and saved as PNG. The
	 * preview is a 120 dp square; the full image is 1.5 times the page rectangle, turned for
	 * landscape. Non-image sheets, and previews switched off on the sheet, are skipped.
	 */
	public void generateAndSetPageBuildImage(PageBuild pageBuild, Profile profile,
			int position, boolean fullImage) throws OutOfMemoryError {
		if (pageBuild.getPages().get(0).getPageKind() == Page.PageKind.image
				&& (pageBuild.isShowImage() || fullImage)) {
			Bitmap pageBuildBitmap;
			File file;
			if (fullImage) {
				pageBuildBitmap = Bitmap.createBitmap(
						(int) (profile.getPageSize().getRec().getWidth() * 1.5),
						(int) (profile.getPageSize().getRec().getHeight() * 1.5),
						Bitmap.Config.ARGB_8888).copy(
						Bitmap.Config.ARGB_8888, true);

				// GeneratePdf builds its sheet bitmap the same way, so the full image matches the
				// PDF page.
				if (!profile.isVerticalOrientation()) {
					pageBuildBitmap = Page.rotate90(pageBuildBitmap);
				}
				// Files are named by sheet position, so a later run for the same position
				// overwrites the earlier file.
				file = new File(PreferencesActivity.path
						+ ".tmp/pre/buildpage/" + position + "full.png");
			} else {
				pageBuildBitmap = Bitmap.createBitmap((int) TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								120.0F,
								displayMetrics),
						(int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										120.0F,
										displayMetrics), Bitmap.Config.ARGB_8888)
						.copy(Bitmap.Config.ARGB_8888, true);
				file = new File(PreferencesActivity.path
						+ ".tmp/pre/buildpage/" + position + ".png");
			}

			Canvas pageBuildCanvas = new Canvas(pageBuildBitmap);
			pageBuildCanvas.drawColor(Color.WHITE);

			// pageNumber walks the sheet's pages in row-major order. With 2 columns, page 2 goes
			// to row 1, column 0.
			int pageNumber = 0;

			for (int i = 0; i < profile.getVerticalPages(); i++) {
				for (int j = 0; j < profile.getHorizontalPages(); j++) {
					Bitmap pageBitmap = null;

					try {
						pageBitmap = BitmapFactory.decodeFile(
								pageBuild.getPages().get(pageNumber).getImagePath()).copy(
								Bitmap.Config.ARGB_8888, true);
					} catch (OutOfMemoryError e) {

						try {
							// Retry after running out of memory: read only the dimensions, then
							// find the largest power-of-two sample size that keeps both halved
							// sizes at 70 or more. For 4000 by 3000 this gives 32, a decode of
							// about 125 by 94.
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(
									pageBuild.getPages().get(pageNumber).getImagePath(),
									options);
							int reduceSize = 1;
							while ((options.outWidth / reduceSize) / 2 >= 70
									&& (options.outHeight / reduceSize) / 2 >= 70) {
								reduceSize = reduceSize * 2;
							}

							BitmapFactory.Options options2 = new BitmapFactory.Options();
							options2.inSampleSize = reduceSize;
							// This retry decodes at the reduced size and copies to RGB_565, half
							// the bytes per pixel of ARGB_8888. If it still runs out of memory,
							// pageBitmap stays null after the alert and its cell is left white.
							pageBitmap = BitmapFactory.decodeFile(
									pageBuild.getPages().get(pageNumber).getImagePath(),
									options2).copy(
									Bitmap.Config.RGB_565, true);
							Alert.alert(rootView.getContext(),
									getString(R.string.printer_create_reduce_quality));
						} catch (OutOfMemoryError e1) {
							Alert.alert(
									rootView.getContext(),
									getString(R.string.printer_create_out_of_memory));
						}
					}

					if (pageBitmap != null) {
						// Only rotations of 90, 180 and 270 are applied; any other value draws the
						// page as stored.
						if (pageBuild.getPages().get(pageNumber).getRotation() == 90) {
							pageBitmap = Page.rotate90(pageBitmap);
						} else if (pageBuild.getPages().get(pageNumber).getRotation() == 180) {
							pageBitmap = Page.rotate180(pageBitmap);
						} else if (pageBuild.getPages().get(pageNumber).getRotation() == 270) {
							pageBitmap = Page.rotate270(pageBitmap);
						}

						// Fits the page into its cell, for example 300 by 400 pixels for a 600 by
						// 800 sheet in a 2 by 2 grid.
						pageBitmap = pageBuildPreviewRatio(profile.isRatio(),
								pageBitmap, pageBuildBitmap,
								profile.getVerticalPages(),
								profile.getHorizontalPages());

						if (profile.isBorder()) {
							pageBuildPreviewBorder(pageBitmap);
						}

						// The cell origin is the sheet width divided by the columns, times column
						// j, in integer division. A 601 pixel wide sheet with 2 columns puts
						// column 1 at x 300.
						pageBuildCanvas.drawBitmap(pageBitmap,
								(pageBuildBitmap.getWidth()
										/ profile.getHorizontalPages() * j),
								(pageBuildBitmap.getHeight()
										/ profile.getVerticalPages() * i), null);

						pageBitmap.recycle();
					}

					pageNumber++;

					// A sheet can hold fewer pages than it has cells. Both loops stop after the
					// last page, and the remaining cells stay white.
					if (pageBuild.getPages().size() == pageNumber) {
						break;
					}
				}

				if (pageBuild.getPages().size() == pageNumber) {
					break;
				}
			}

			// Grey scale applies to the whole sheet after the pages and borders are drawn.
			if (profile.isGreyScale()) {
				pageBuildBitmap = Page.toGrayscale(pageBuildBitmap);
			}

			// The path is stored on the sheet only after a successful write. On an IOException the
			// error is logged and the sheet keeps its earlier path.
			try {
				OutputStream pageOutputStream = new FileOutputStream(file);
				pageBuildBitmap.compress(Bitmap.CompressFormat.PNG, 100,
						pageOutputStream);
				pageOutputStream.flush();
				pageOutputStream.close();
				if (fullImage) {
					pageBuild.setPathFull(file);
				} else {
					pageBuild.setPathPreview(file);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception
						+ "\n \n");
			}

			pageBuildBitmap.recycle();
		}
	}

	/**
	 * Draws a one-pixel black frame on the page's own bitmap, inset by one so the right and bottom
	 * edges stay inside it. The bitmap must be mutable, which the copy(..., true) calls provide.
	 */
	private void pageBuildPreviewBorder(Bitmap pageBitmap) {
		Canvas pageCanvas = new Canvas(pageBitmap);
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);
		pageCanvas.drawRect(0, 0, pageBitmap.getWidth() - 1,
				pageBitmap.getHeight() - 1, borderPaint);
	}

	/**
	 * Returns the page scaled to its cell. With ratio kept, only pages larger than the cell
	 * shrink, by a whole percentage, and smaller pages are returned unchanged. Without ratio, the
	 * page is stretched to the exact cell size.
	 */
	private Bitmap pageBuildPreviewRatio(boolean ratio, Bitmap pageBitmap,
			Bitmap pageBuildBitmap, int verticalPage, int horizontalPage) {
		int newpageWidth;
		int newpageHeight;
		if (ratio == true) {
			if (pageBitmap.getWidth() > (pageBuildBitmap.getWidth() / horizontalPage)
					|| pageBitmap.getHeight() > (pageBuildBitmap.getHeight() / verticalPage)) {
				newpageWidth = 0;
				newpageHeight = 0;
				boolean done = false;
				int deger = pageBuildBitmap.getWidth() / horizontalPage;
				// deger is the percentage that makes the width fit. For a 1000 by 1000 page and a
				// 300 by 400 cell it is 30, giving height 300, and the width is set to 300 below.
				deger = (100 * deger) / pageBitmap.getWidth();
				newpageHeight = (pageBitmap.getHeight() * deger) / 100;
				// If the scaled height is too tall, the height is fitted instead. A 500 by 2000
				// page in the same cell gives 20 percent, so 100 by 400.
				if (newpageHeight > pageBuildBitmap.getHeight() / verticalPage) {
					done = true;
					newpageHeight = pageBuildBitmap.getHeight() / verticalPage;
					deger = (100 * newpageHeight) / pageBitmap.getHeight();
					newpageWidth = (pageBitmap.getWidth() * deger) / 100;
				}
				// In the width-fit case the width becomes the full cell width.
				if ((done == false) && (newpageWidth == 0)) {
					newpageWidth = pageBuildBitmap.getWidth() / horizontalPage;
				}
				pageBitmap = Bitmap.createScaledBitmap(pageBitmap, newpageWidth,
						newpageHeight, true).copy(Bitmap.Config.ARGB_8888, true).copy(
						Bitmap.Config.ARGB_8888, true);
			}
		} else {
			pageBitmap = Bitmap.createScaledBitmap(pageBitmap, (pageBuildBitmap
					.getWidth() / horizontalPage), (pageBuildBitmap.getHeight() / verticalPage),
					true).copy(Bitmap.Config.ARGB_8888, true);
		}
		return pageBitmap;
	}

	/**
	 * Builds Pages from the folder before the first missing number under .tmp/page. Each file in
	 * it counts as one page, taken in ascending pageN.png order with gaps skipped, so page1, page2
	 * and page4 give three pages in that order.
	 */
	private List<Page> readImages() {
		List<Page> pageCreatedList = new ArrayList<Page>();
		int pagenumberFile = 1;
		int folderNumber = 1;
		while (new File(PreferencesActivity.path
				+ ".tmp/page/" + folderNumber + "/").exists()) {
			folderNumber++;
		}
		folderNumber--;

		for (int i = 0; i < new File(PreferencesActivity.path
				+ ".tmp/page/" + folderNumber + "/").listFiles().length; i++) {
			while (!new File(PreferencesActivity.path
					+ ".tmp/page/" + folderNumber + "/page"
					+ pagenumberFile + ".png").exists()) {
				pagenumberFile++;
			}
			String imagePath = PreferencesActivity.path
					+ ".tmp/page/" + folderNumber + "/page"
					+ pagenumberFile + ".png";

			Page newPage = new Page(Page.PageKind.image);
			newPage.setImagePath(imagePath);
			// New pages show their preview according to the profile's page-preview setting.
			newPage.setShowImage(profile.isPagePreviewOpen());
			pageCreatedList.add(newPage);
			pagenumberFile++;
		}

		return pageCreatedList;
	}

	/**
	 * Starts a multi-file import from the picker's PATH list and resets the TMP state. Whole
	 * documents go straight to the quality dialog, while single-page imports first ask the
	 * renderer for the page count.
	 */
	private void requestCodeFileImages(Intent data, boolean allPages) {
		ArrayList<String> pathList = null;
		if (data.getStringArrayListExtra("PATH") != null) {
			pathList = data.getStringArrayListExtra("PATH");
		}

		positionPathListTMP = 0;
		pathListTMP = pathList;
		pagesInsertedTMP = 0;
		allPagesTMP = allPages;
		
		if(pathList.size()>0){
			if (allPages == true) {
				int[] pageNumbers = new int[0];
				chooseQualityDialog(pageNumbers, positionPathListTMP, pathList);
			} else {
				countFilePages(positionPathListTMP, pathList);
			}
		}
		
	}

	/**
	 * Asks the render quality for one file, then sends it to the renderer app, which writes PNG
	 * pages into a new numbered folder and returns under requestCodeAddCreatedImagesToPDF. Cancel
	 * or a missing file moves on to the next path, so the chain of dialogs and results walks the
	 * whole list.
	 */
	private void chooseQualityDialog(final int[] pageNumbers, final int position,
			final ArrayList<String> pathList) {

		final File file = new File(pathList.get(position));
		if (file.exists()) {
			// The text after the last dot picks the mime type, compared case-sensitively. A name
			// without a dot yields the whole name, and extensions other than pdf, xps and cbz get
			// no data set.
			int dotposition = file.getName().lastIndexOf(".");
			final String ext = file.getName().substring(dotposition + 1,
					file.getName().length());

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setInverseBackgroundForced(true);

			// Get the layout inflater
			LayoutInflater inflater = getActivity().getLayoutInflater();

			final View view = inflater.inflate(
					R.layout.printer_create_choose_pdf_quality, null);
			final TextView qualityTV = (TextView) view
					.findViewById(R.id.printerCreateChoosePdfQualityTextView);

			final SeekBar qualitySeek = (SeekBar) view
					.findViewById(R.id.printerCreateChoosePdfQualitySeekBar);
			// The resolution starts at 105, and the seek bar value is sent as a float in the
			// resolution extra.
			qualitySeek.setProgress(105);
			qualityTV.setText("105");
			qualitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					qualityTV.setText(String.valueOf(progress));
				}
			});

			builder.setTitle(getString(R.string.printer_create_choose_import_quality)
					+ "\n" + file.getName());
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout
			builder.setView(view)
					// Add action buttons
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									final Uri pdfPathUri = Uri.fromFile(file);

									try {
										// Uses the same next-free-folder search as
										// getImageTmpPath. The renderer writes into this folder
										// and readImages reads it back.
										int folderNumber = 1;

										Intent renderPagesIntent = new Intent(
												"com.meldanix.pdfprint.action.GENIMAGE");
										while (new File(PreferencesActivity.path
												+ ".tmp/page/" + folderNumber
												+ "/").exists()) {
											folderNumber++;
										}
										String writepathTmpImg = PreferencesActivity.path
												+ ".tmp/page/" + folderNumber
												+ "/";
										new File(writepathTmpImg).mkdirs();

										if (ext.equals("pdf")) {
											renderPagesIntent.setDataAndType(
													pdfPathUri,
													"application/pdf");
										} else if (ext.equals("xps")) {
											renderPagesIntent
													.setDataAndType(
															pdfPathUri,
															"application/vnd.ms-xpsdocument");
										} else if (ext.equals("cbz")) {

											renderPagesIntent.setDataAndType(
													pdfPathUri,
													"application/x-cbz");
										}
										// An empty array goes with whole-document imports, and a
										// single page number counted from 1 with a single-page
										// import.
										renderPagesIntent.putExtra("pages",
												pageNumbers);
										renderPagesIntent
												.putExtra("resolution",
														(float) qualitySeek
																.getProgress());
										renderPagesIntent.putExtra(
												"destination",
												writepathTmpImg);
										startActivityForResult(
												renderPagesIntent,
												requestCodeAddCreatedImagesToPDF);

										// Advanced only after the renderer has started, so the
										// result handler continues with the following file.
										positionPathListTMP = position + 1;
									} catch (android.content.ActivityNotFoundException e) {
										Alert.alert(rootView.getContext(),
												getString(R.string.no_pdfprint));
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									positionPathListTMP = position + 1;
									if(position + 1 < pathList.size()){
										chooseQualityDialog(pageNumbers, position + 1, pathList);
									}
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(),
					getString(R.string.file_not_found), Toast.LENGTH_SHORT);
			toast.show();
			positionPathListTMP = position + 1;
			if(position + 1 < pathList.size()){
				chooseQualityDialog(pageNumbers, position + 1, pathList);
			}
		}
	}

	/**
	 * Asks the renderer app for the page count of the file at position, sent as PDF data together
	 * with the whole path list. The answer arrives under requestCodePagesCounted.
	 */
	private void countFilePages(final int position,
			final ArrayList<String> pathList) {
		
		// Recorded because the count result carries no position, so onActivityResult uses this
		// field to find the file.
		positionPathListTMP = position;
		
		try {
			final Uri pdfFilePathUri = Uri.fromFile(new File(pathList
					.get(position)));
			Intent pageNumbersIntent = new Intent(
					"com.meldanix.pdfprint.action.COUNT");
			pageNumbersIntent.setDataAndType(pdfFilePathUri, "application/pdf");
			pageNumbersIntent.putStringArrayListExtra("PATH", pathList);

			startActivityForResult(pageNumbersIntent,
					requestCodePagesCounted);
		} catch (android.content.ActivityNotFoundException e) {
			Alert.alert(rootView.getContext(),
					getString(R.string.no_pdfprint));
		}

	}

	private void choosePageToimport(final int position,
			final ArrayList<String> pathList, final int numberOfPages) {
		File file = new File(pathList.get(position));
		if (file.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
			builder.setInverseBackgroundForced(true);

			// Get the layout inflater
			LayoutInflater inflater = (LayoutInflater) rootView.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(
					R.layout.printer_create_add_one_page_dialog, null);

			// Reset to page 1 so an untouched seek bar adds the first page.
			pageNumberFromSeekbar = 1;
			final TextView pageNumberTextView = (TextView) view
					.findViewById(R.id.pdfOPDialog_textView);
			pageNumberTextView.setText("1/" + numberOfPages);
			final SeekBar pageNumbersSeekBar = (SeekBar) view
					.findViewById(R.id.pdfOPDialog_seekbar);
			// Progress 0 to n - 1 maps to pages 1 to n, and all three callbacks store the same
			// value.
			pageNumbersSeekBar.setMax(numberOfPages - 1);
			pageNumbersSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							int seekBarNumber = seekBar.getProgress() + 1;
							pageNumberFromSeekbar = seekBarNumber;
							pageNumberTextView.setText(seekBarNumber + "/"
									+ numberOfPages);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							int seekBarNumber = seekBar.getProgress() + 1;
							pageNumberFromSeekbar = seekBarNumber;
							pageNumberTextView.setText(seekBarNumber + "/"
									+ numberOfPages);
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							int seekBarNumber = seekBar.getProgress() + 1;
							pageNumberFromSeekbar = seekBarNumber;
							pageNumberTextView.setText(seekBarNumber + "/"
									+ numberOfPages);
						}
					});

			builder.setTitle(getString(R.string.choose_page) + "\n"
					+ file.getName());
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout
			builder.setView(view)
					// Add action buttons
					.setPositiveButton(R.string.add_page,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The chosen page goes to the quality dialog for the same
									// file. Cancel in this dialog ends the import without moving
									// on to later files.
									final int[] pageNumbers = { pageNumberFromSeekbar };
									chooseQualityDialog(pageNumbers, position, pathList);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});

			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(),
					getString(R.string.file_not_found), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Collects the file name, document info and optional passwords, then starts GeneratePdf on the
	 * current sheets.
	 */
	private void savePDFDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				rootView.getContext());
		builder.setInverseBackgroundForced(true);

		final LayoutInflater inflater = (LayoutInflater) rootView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				R.layout.printer_create_save_pdf_dialog, null);

		final EditText filename = (EditText) view
				.findViewById(R.id.printerSaveFileDialogFilenameEditText);
		final EditText title = (EditText) view
				.findViewById(R.id.printerSaveFileDialogTitleEditText);
		final EditText subject = (EditText) view
				.findViewById(R.id.printerSaveFileDialogSubjectEditText);
		final EditText author = (EditText) view
				.findViewById(R.id.printerSaveFileDialogAuthorEditText);

		final CheckBox passwordCB = (CheckBox) view
				.findViewById(R.id.printerSaveFileDialogPasswordCheckBox);

		// Encryption is offered only in the full version with the encrypt flag set.
		if  (PreferencesActivity.lite
				|| !PreferencesActivity.encrypt) {
			passwordCB.setEnabled(false);
			passwordCB.setText(passwordCB.getText() + " "
					+ getString(R.string.na));
		}

		final EditText ownerPassword = (EditText) view
				.findViewById(R.id.printerSaveFileDialogOwnerPasswordEditText);
		final EditText userPassword = (EditText) view
				.findViewById(R.id.printerSaveFileDialogUserPasswordEditText);

		// The password fields start disabled and follow the checkbox.
		ownerPassword.setEnabled(false);
		userPassword.setEnabled(false);

		passwordCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ownerPassword.setEnabled(true);
							userPassword.setEnabled(true);
						} else {
							ownerPassword.setEnabled(false);
							userPassword.setEnabled(false);
						}
					}
				});

		builder.setTitle(getString(R.string.create_pdf));
		builder.setView(view)
				// Add action buttons
				.setPositiveButton(R.string.printer_create_create_pdf,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									String fileNamePDF = filename.getText()
											.toString();

									// An empty name becomes unnamed_1, or the first unnamed_N not
									// yet in the build folder. With unnamed_1 and unnamed_2
									// present it is unnamed_3.
									if (fileNamePDF.length() == 0) {
										int i = 1;
										fileNamePDF = "unnamed_" + i;
										while (new File(
												PreferencesActivity.buildPath
														+ fileNamePDF + ".pdf")
												.exists()) {
											i++;
											fileNamePDF = "unnamed_" + i;
										}
									}

									// Passes the pageBuildList reference itself, so the task reads
									// the sheets as they are while it runs.
									new GeneratePdf(profile, pageBuildList,
											fileNamePDF, title.getText()
													.toString(), subject.getText()
													.toString(), author.getText()
													.toString(), passwordCB
													.isChecked(), ownerPassword
													.getText().toString(),
											userPassword.getText().toString())
											.execute();

									dialog.dismiss();
								} catch (OutOfMemoryError e) {
									Alert.alert(
											rootView.getContext(),
											getString(R.string.printer_create_out_of_memory));
								} catch (Exception e) {
									Alert.alert(rootView.getContext(),
											getString(R.string.unknown_problem));
								}
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A position of -2 renumbers every page; any other value renumbers just that index.
	 */
	public void generatePage(int position) {
		new GeneratePage().execute(position);
	}

	/**
	 * -2 redraws every sheet thumbnail; otherwise only the listed positions are redrawn.
	 */
	public void generatePageBuild(Integer... pagePreviewPosition) {
		new GeneratePageBuild().execute(pagePreviewPosition);
	}
	
	/**
	 * Renders the full-size image of the first given sheet and opens it when done. The variant
	 * below only renders it.
	 */
	public void generatePageBuildFullImageAndShow(Integer... pagePreviewPosition){
		final GeneratePageBuildFullImages gen = new GeneratePageBuildFullImages(true);
		gen.execute(pagePreviewPosition);
	}
	
	public void generatePageBuildFullImage(Integer... pagePreviewPosition){
		final GeneratePageBuildFullImages gen = new GeneratePageBuildFullImages(false);
		gen.execute(pagePreviewPosition);
	}

	private void listener() {
		// Image loading pauses during flings but not during slow scrolls.
		boolean pauseOnScroll = false;
		boolean pauseOnFling = true;
		PauseOnScrollListener listener = new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling);
		pagePreviewListView.setOnScrollListener(listener);
		PauseOnScrollListener listenerBuild = new PauseOnScrollListener(
				imageLoaderBuild, pauseOnScroll, pauseOnFling);
		pageBuildPreviewGridView.setOnScrollListener(listenerBuild);

		final ImageButton pagePreviewAddImageButtonTmp = pagePreviewAddImageButton;
		pagePreviewAddImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PagePreviewMenu menu = new PagePreviewMenu(createPDFFragment,
						rootView.getContext(), pagePreviewAdp);
				// popup menus need API 11
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Older versions get the menuPageDocumentAB variant, which takes no anchor
					// view.
					menu.menuPageDocumentPopup(pagePreviewAddImageButtonTmp,
							pageList.size());
				} else {
					menu.menuPageDocumentAB(pageList.size());
				}
			}
		});

		// Moves one page, with the pages between from and to shifting one step toward from. From 1
		// to 3 in A B C D E gives A C D B E, and from 3 to 1 gives A D B C E.
		DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				int direction = -1;
				int loop_start = from;
				int loop_end = to;
				if (from < to) {
					direction = 1;
				}
				// shift the pages between from and to, then put the moved page at to
				Page target = pageList.get(from);
				for (int i = loop_start; i != loop_end; i += direction) {
					pageList.set(i, pageList.get(i + direction));
				}
				pageList.set(to, target);
				pagePreviewAdp.notifyDataSetChanged();
				// A drop in place changes nothing, so no regeneration runs.
				if (from != to) {
					new GeneratePage().execute(-2);
					new GeneratePageBuild().execute(-2);
				}
			}
		};
		pagePreviewListView.setDropListener(onDrop);

		// Fling removal, enabled in onResume by preference, deletes the page and then regroups and
		// redraws everything.
		DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				pageList.remove(which);
				generatePage(-2);
				generatePageBuild(-2);
			}
		};
		pagePreviewListView.setRemoveListener(onRemove);
	}

	/**
	 * Renumbers pages and regroups sheets in the background, with a progress dialog shown
	 * meanwhile.
	 */
	public class GeneratePage extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {

			// onPreExecute already runs on the UI thread, where runOnUiThread runs the action at
			// once.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					generatePagePreviewImagesLoader = ProgressDialog.show(
							rootView.getContext(), "",
							getString(R.string.creating_preview), true);

				}
			});

		}

		@Override
		protected Void doInBackground(Integer... pageNumber) {
			// Argument forms: -2 renumbers all pages; -3, a, b renumbers indices a to b inclusive;
			// otherwise each argument is an index set to its own position, so (4, 7) renumbers
			// pages 4 and 7.
			if (pageNumber[0] == -2) {
				for (int i = 0; i < pageList.size(); i++) {
					pageList.get(i).setPageNumber(i);
				}
			} else if (pageNumber[0] == -3) {
				for (int i = pageNumber[1]; i <= pageNumber[2]; i++) {
					pageList.get(i).setPageNumber(i);
				}
			} else {
				for (int i = 0; i < pageNumber.length; i++) {
					pageList.get(pageNumber[i]).setPageNumber(
							pageNumber[i]);
				}
			}

			// Regrouping runs for every argument form, whatever range was renumbered.
			updatePageBuildList(pageBuildList, pageList, profile);

			return null;
		}

		@Override
		protected void onCancelled() {
			try {
				generatePagePreviewImagesLoader.dismiss();
				generatePagePreviewImagesLoader = null;
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// A failure to dismiss the dialog is swallowed so the list refresh below still runs.
			try {
				generatePagePreviewImagesLoader.dismiss();
			} catch (Exception e) {
			}
			try {
				// Enables PDF creation only when pages exist, and shows page help while
				// showHelpPage is set.
				if (pageList.size() > 0) {
					if (showHelpPage) {
						help.pagePreviewShowHelp(createPDFFragment);
					}
					itemCreatePDF.setEnabled(true);
					itemCreatePDF.getIcon().setAlpha(80);
				} else {
					itemCreatePDF.setEnabled(false);
					itemCreatePDF.getIcon().setAlpha(30);
				}
				pagePreviewAdp.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

	}

	

	/**
	 * Draws sheet thumbnails in the background, with a progress dialog covering the work.
	 */
	private class GeneratePageBuild extends
			AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					generatePageBuildPreviewImagesLoader = ProgressDialog.show(
							rootView.getContext(), "",
							getString(R.string.creating_preview), true);
				}
			});

		}

		@Override
		protected Void doInBackground(Integer... pageNumber) {
			
			// -2 redraws every sheet by index; otherwise each argument is a sheet position, so (0,
			// 3) redraws sheets 0 and 3.
			if (pageNumber[0] == -2) {
				for (int i = 0; i < pageBuildList.size(); i++) {
					generateAndSetPageBuildImage(pageBuildList.get(i), profile, i, false);
				}
			} else {
				for (int i = 0; i < pageNumber.length; i++) {
					generateAndSetPageBuildImage(pageBuildList.get(pageNumber[i]), profile, pageNumber[i], false);
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			try {
				generatePageBuildPreviewImagesLoader.dismiss();
				generatePageBuildPreviewImagesLoader = null;
			} catch (Exception e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception
						+ "\n \n");
			} catch (OutOfMemoryError e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception
						+ "\n \n");
				Alert.alert(rootView.getContext(),
						getString(R.string.printer_create_out_of_memory));
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				generatePageBuildPreviewImagesLoader.dismiss();
			} catch (Exception e) {
			}

			// The grid adapter is refreshed after the PNG files are written, so it loads the new
			// paths.
			pageBuildPreviewAdp.notifyDataSetChanged();
		}

	}
	
/**
 * Renders one sheet at full size, and show decides whether the result opens in ShowImageActivity.
 */
private class GeneratePageBuildFullImages extends
	AsyncTask<Integer, Integer, Integer> {

	boolean show;
	
	GeneratePageBuildFullImages(boolean show){
		this.show=show;
	}
	
	@Override
	protected void onPreExecute() {

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				generatePageBuildFullImageLoader = ProgressDialog.show(
						rootView.getContext(),
						"",
						getString(R.string.creating_preview),
						true);
			}
		});

	}

	@Override
	protected Integer doInBackground(Integer... pageNumber) {

		generateAndSetPageBuildImage(pageBuildList.get(pageNumber[0]), profile, pageNumber[0], true);

		// Returns the position so onPostExecute can find the sheet's full image path.
		return pageNumber[0];
	}

	@Override
	protected void onCancelled() {
		try {
			generatePageBuildFullImageLoader.dismiss();
			generatePageBuildFullImageLoader = null;
		} catch (Exception e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception
					+ "\n \n");
		} catch (OutOfMemoryError e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception
					+ "\n \n");
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			generatePageBuildFullImageLoader.dismiss();
		} catch (Exception e) {
		}

		if (show) {
			showImage(pageBuildList.get(result).getPathFull().getAbsolutePath());
		}
	}

}

	/**
	 * Writes the PDF off the UI thread from the values captured from the dialog. outOfMemory
	 * selects the failure message in onPostExecute.
	 */
	private class GeneratePdf extends AsyncTask<Void, Void, Void> {
		private boolean outOfMemory = false;
		Profile profile;
		private List<PageBuild> pageBuildList;
		private String filename;
		private String title;
		private String subject;
		private String author;
		private boolean passwordCB;
		private String ownerPassword;
		private String userPassword;

		GeneratePdf(Profile profile, List<PageBuild> pageBuildList,
				String filename, String title, String subject, String author,
				boolean passwordCB, String ownerPassword, String userPassword) {
			this.profile = profile;
			this.pageBuildList = pageBuildList;
			this.filename = filename;
			this.title = title;
			this.subject = subject;
			this.author = author;
			this.passwordCB = passwordCB;
			this.ownerPassword = ownerPassword;
			this.userPassword = userPassword;
		}

		@Override
		protected void onPreExecute() {

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					generatePDFLoader = ProgressDialog
							.show(rootView
									.getContext(),
									"",
									getString(R.string.creating_pdf_file),
									true);
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Landscape uses the rotated page rectangle, so width and height are swapped for the
			// document and for image scaling.
			Rectangle pageSize = profile.getPageSize()
					.getRec();
			Document document = new Document();
			if (profile.isVerticalOrientation()) {
				document.setPageSize(pageSize);
			} else {
				pageSize = pageSize.rotate();
				document.setPageSize(pageSize);
			}

			PdfWriter pdfWriter = null;
			FileOutputStream pdfOutputStream = null;
			try {
				// The target is buildPath plus the name plus .pdf, and an existing file of that
				// name is overwritten.
				pdfOutputStream = new FileOutputStream(
						PreferencesActivity.buildPath
								+ filename
								+ ".pdf");
				pdfWriter = PdfWriter.getInstance(
						document,
						pdfOutputStream);
			} catch (FileNotFoundException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception
						+ "\n \n");
				e.printStackTrace();
				// The output file cannot be created: reported like a build that ran out of memory.
				outOfMemory = true;
				return null;
			} catch (DocumentException e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception
						+ "\n \n");
				e.printStackTrace();
			}

			// Asks viewers to open the document with the bookmark panel shown.
			pdfWriter.setViewerPreferences(PdfWriter.PageModeUseOutlines);

			if (title.length() > 0) {
				document.addTitle(title);
			}
			if (subject.length() > 0) {
				document.addSubject(subject);
			}
			if (author.length() > 0) {
				document.addAuthor(author);
			}
			document.addCreator("PDF Builder");

			// AES 128-bit encryption, with the user password to open the file and the owner
			// password for full rights. Printing is the one permission granted.
			if (passwordCB) {
				try {
					pdfWriter.setEncryption(userPassword.getBytes(),
							ownerPassword.getBytes(),
							PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}

			document.open();
			document.setMargins(0f, 0f, 0f, 0f);

			try {
				// One sheet per pass, and bookmarks target page i + 1.
				for (int i = 0; i < pageBuildList.size(); i++) {
					document.newPage();

					if (pageBuildList.get(i).getPages().get(0).getPageKind() == Page.PageKind.image) {
						PageBuild pageBuild = pageBuildList.get(i);

						// The sheet bitmap is drawn the same way generateAndSetPageBuildImage
						// draws full images: 1.5 times the page size, turned for landscape, a
						// white background, and pages in row-major cells.
						Bitmap pageBuildBitmap = Bitmap
								.createBitmap(
										(int) (profile.getPageSize()
												.getRec().getWidth() * 1.5),
										(int) (profile.getPageSize()
												.getRec().getHeight() * 1.5),
										Bitmap.Config.ARGB_8888).copy(
										Bitmap.Config.ARGB_8888, true);

						if (!profile.isVerticalOrientation()) {
							pageBuildBitmap = Page.rotate90(pageBuildBitmap);
						}

						Canvas pageBuildCanvas = new Canvas(
								pageBuildBitmap);
						pageBuildCanvas.drawColor(Color.WHITE);

						int pageNumber = 0;

						for (int j = 0; j < profile.getVerticalPages(); j++) {
							for (int k = 0; k < profile.getHorizontalPages(); k++) {

								// add bookmark
								if (pageBuild.getPages().get(pageNumber).getBookmark().length() > 0) {

									// Each page with a bookmark adds a top-level outline entry
									// that opens this sheet's page fitted to the window.
									PdfOutline root = pdfWriter
											.getDirectContent()
											.getRootOutline();
									new PdfOutline(
											root,
											PdfAction.gotoLocalPage(
													(i + 1),
													new PdfDestination(
															PdfDestination.FIT),
													pdfWriter),
											pageBuild.getPages().get(pageNumber).getBookmark());
								}
								// end add bookmark

								Bitmap pageBitmap = BitmapFactory
										.decodeFile(
												pageBuild.getPages().get(pageNumber)
														.getImagePath()).copy(
												Bitmap.Config.ARGB_8888,
												true);

								if (pageBuild.getPages().get(pageNumber).getRotation() == 90) {
									pageBitmap = Page
											.rotate90(pageBitmap);
								} else if (pageBuild.getPages().get(pageNumber).getRotation() == 180) {
									pageBitmap = Page
											.rotate180(pageBitmap);
								} else if (pageBuild.getPages().get(pageNumber).getRotation() == 270) {
									pageBitmap = Page
											.rotate270(pageBitmap);
								}

								pageBitmap = pageBuildPreviewRatio(
										profile.isRatio(),
										pageBitmap, pageBuildBitmap,
										profile.getVerticalPages(),
										profile.getHorizontalPages());

								if (profile.isBorder()) {
									pageBuildPreviewBorder(pageBitmap);

								}

								pageBuildCanvas
										.drawBitmap(
												pageBitmap,
												(pageBuildBitmap
														.getWidth() / profile
														.getHorizontalPages() * k),
												(pageBuildBitmap
														.getHeight() / profile
														.getVerticalPages() * j),
												null);

								pageBitmap.recycle();

								pageNumber++;

								if (pageBuild.getPages().size() == pageNumber) {
									break;
								}
							}

							if (pageBuild.getPages().size() == pageNumber) {
								break;
							}
						}

						if (profile.isGreyScale()) {
							pageBuildBitmap = Page
									.toGrayscale(pageBuildBitmap);
						}

						// convert image to byte array
						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						// The PNG bytes in memory become an iText Image, scaled to fit the page
						// rectangle while keeping its aspect ratio.
						pageBuildBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								stream);

						Image image = null;

						try {
							image = Image
									.getInstance(stream.toByteArray());
						} catch (BadElementException e) {
							e.printStackTrace();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						image.scaleToFit(pageSize.getWidth(),
								pageSize.getHeight());

						try {
							document.add(image);
						} catch (DocumentException e) {
							e.printStackTrace();
						}

						pageBuildBitmap.recycle();

					} else if (pageBuildList.get(i).getPages().get(0).getPageKind() == Page.PageKind.paragraph) {

						// Paragraph sheets carry only text, added as a paragraph in the default
						// font.
						Paragraph paragraph = new Paragraph(
								pageBuildList.get(i).getPages().get(0).getParagraph());

						try {
							document.add(paragraph);
						} catch (DocumentException e) {
							e.printStackTrace();
						}

						// add bookmark
						if (pageBuildList.get(i).getPages().get(0).getBookmark().length() > 0) {

							PdfOutline root = pdfWriter
									.getDirectContent()
									.getRootOutline();
							new PdfOutline(
									root,
									PdfAction.gotoLocalPage(
											(i + 1),
											new PdfDestination(
													PdfDestination.FIT),
											pdfWriter),
									pageBuildList.get(i).getPages().get(0).getBookmark());
						}
						// end add bookmark
					} else if (pageBuildList.get(i).getPages().get(0).getPageKind() == Page.PageKind.empty) {
						// add bookmark
						if (pageBuildList.get(i).getPages().get(0).getBookmark().length() > 0) {

							PdfOutline root = pdfWriter
									.getDirectContent()
									.getRootOutline();
							new PdfOutline(
									root,
									PdfAction.gotoLocalPage(
											(i + 1),
											new PdfDestination(
													PdfDestination.FIT),
											pdfWriter),
									pageBuildList.get(i).getPages().get(0).getBookmark());
						}
						// end add bookmark
						document.newPage();
						// iText ignores newPage on a page with no content. Marking the page as not
						// empty makes the next newPage keep this blank page.
						pdfWriter.setPageEmpty(false);
					}

				}

				// pathCreatedPDF is set only after close, so share and view see a complete file.
				document.close();
				pathCreatedPDF = PreferencesActivity.buildPath
						+ filename + ".pdf";
			} catch (OutOfMemoryError e) {
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String exception = writer.toString();
				PreferencesActivity.appendLog(exception
						+ "\n \n");
				outOfMemory = true;
				// The document is left unclosed: its file is closed and the truncated PDF removed.
				try {
					pdfOutputStream.close();
				} catch (IOException e1) {
				}
				new File(PreferencesActivity.buildPath + filename + ".pdf").delete();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			try {
				generatePDFLoader.dismiss();
				generatePDFLoader = null;
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				generatePDFLoader.dismiss();
				generatePDFLoader = null;
			} catch (Exception e) {
			}

			// Out of memory and an output file that cannot be created are the failures reported
			// here. The other exceptions above are logged or printed, and the success message is
			// shown.
			if (outOfMemory) {
				generatePDFAlert = new AlertDialog.Builder(
						rootView.getContext());
				generatePDFAlert.setInverseBackgroundForced(true);
				generatePDFAlert
						.setMessage(
								getString(R.string.cant_creating_pdf_file))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				generatePDFAlert.create();
				final AlertDialog alert = generatePDFAlert.create();
				alert.show();
			} else {
				// The success message names the file and the build folder, and the share item
				// becomes active.
				generatePDFOK = new AlertDialog.Builder(rootView.getContext());
				generatePDFOK.setInverseBackgroundForced(true);
				generatePDFOK
						.setMessage(
								getString(R.string.pdf_file_saved)
										+ " " + filename + ".pdf ."
										+ "\n(" + PreferencesActivity.buildPath + ")")
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				generatePDFOK.create();

				final AlertDialog generatePDFOKDialog = generatePDFOK.create();
				generatePDFOKDialog.show();
				itemShare.getIcon().setAlpha(80);
				itemShare.setEnabled(true);
			}

		}
	}

}
