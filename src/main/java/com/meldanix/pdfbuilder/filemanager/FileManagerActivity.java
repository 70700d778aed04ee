/*
 * An Android file picker that lists one folder at a time in a grid, with folders first and then
 * files, and hands the chosen paths back to the caller in the launching intent. updateBrowser
 * reads a folder through readDirectory and installs a new adapter. It then records currentPath and
 * rebuilds the "go" submenu of ancestor folders. Tapping a folder opens it. Tapping a file either
 * returns it at once or toggles it in selectedFiles, which lasts across folder changes. The
 * ONEFILE, DIR and EXT extras pick single-file mode, folder mode and the accepted extensions. Two
 * static helpers delete a folder tree or only its contents.
 */
package com.meldanix.pdfbuilder.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.meldanix.pdfbuilder.AboutActivity;
import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.ChangelogActivity;
import com.meldanix.pdfbuilder.filemanager.adapter.FileManagerAdapter;
import com.meldanix.pdfbuilder.filetype.MyFile;
import com.meldanix.pdfbuilder.help.Help;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

public class FileManagerActivity extends SherlockActivity {

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private SubMenu pathMenu;
	/**
	 * Id of the "go" submenu. Each ancestor entry gets pathMenuId + depth + 1, so the current
	 * folder is 102, its parent 103, and so on. onOptionsItemSelected relies on the same
	 * numbering.
	 */
	private int pathMenuId = 101;
	private boolean hiddenFolderFiles = false;
	private SharedPreferences preferences;
	private FileManagerAdapter adp;

	private Help help;

	private StickyGridHeadersGridView fileManagerGridView;
	private Button addAll;
	private CheckBox multiSelect;
	/**
	 * True when the caller passed DIR. Then file taps do nothing, and the only result is a folder
	 * chosen through the use-folder menu item.
	 */
	private boolean dir = false;
	private Activity activity;
	/**
	 * Absolute paths chosen so far. The list outlives navigation because readDirectory marks
	 * listed files whose path is in it.
	 */
	private ArrayList<String> selectedFiles = new ArrayList<String>();
	private MenuItem itemPDFView = null;
	private MenuItem itemUseDic = null;
	/**
	 * Stays null until a folder has been listed successfully.
	 */
	private File currentPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;

		fileManagerGridView = (StickyGridHeadersGridView) findViewById(R.id.fileManagerActivityGridView);
		addAll = (Button) findViewById(R.id.fileManagerActivityButtonSelect);
		multiSelect = (CheckBox) findViewById(R.id.fileManagerActivityCheckBoxMultiSelect);
		
		// With ONEFILE true, both multi-select controls are hidden. Otherwise the add button
		// starts disabled until the checkbox listener enables it.
		if (this.getIntent().getExtras()
				.getBoolean("ONEFILE")) {
			addAll.setVisibility(View.GONE);
			multiSelect.setVisibility(View.GONE);
		} else {
			addAll.setEnabled(false);
		}

		// If the intent has no extras bundle, getExtras yields null and the picker falls back to
		// file mode.
		try {
			dir = this.getIntent().getExtras().getBoolean("DIR");
		} catch (NullPointerException e) {
			dir = false;
		}

		// Two low-priority loader threads, with the disc cache kept in ".tmp/" under the app's
		// working path. This must happen before the first updateBrowser, because every adapter
		// receives imageLoader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(2)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(
						new UnlimitedDiscCache(new File(
								PreferencesActivity.path + ".tmp/")))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(config);

		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Names starting with a dot are listed only when this preference is set. It is read once
		// per creation.
		hiddenFolderFiles = preferences.getBoolean(
				"filemanager_show_hidden_folder", false);

		help = new Help(this);

		updateBrowser(Environment.getExternalStorageDirectory().toString());

		this.listener();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void listener() {
		fileManagerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				MyFile item = (MyFile) av.getItemAtPosition(position);

				if (item.isDirectory()) {
					updateBrowser(item.getAbsolutePath().toString());
				} else if (!dir) {
					// Without multi-select the list holds only this path, because unticking the
					// box clears it. The path is returned under PATH and the screen closes.
					if (!multiSelect.isChecked()) {
						selectedFiles.add(item.getAbsolutePath());
						Intent i = getIntent();
						i.putStringArrayListExtra("PATH",
								selectedFiles);
						setResult(RESULT_OK, i);
						finish();

					} else {
						// The item flag and the list membership change together, so a later
						// readDirectory restores the same marks.
						if (!item.isSelected()) {
							selectedFiles.add(item.getAbsolutePath());
							item.setSelected(true);
						} else {
							selectedFiles.remove(item.getAbsolutePath());
							item.setSelected(false);
						}
						adp.notifyDataSetChanged();
					}
				}
			}
		});

		addAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns whatever selectedFiles holds under PATH, even when it is empty.
				Intent i = getIntent();
				i.putStringArrayListExtra("PATH",
						selectedFiles);
				setResult(RESULT_OK, i);
				finish();
			}
		});

		multiSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							addAll.setEnabled(true);
						} else {
							addAll.setEnabled(false);
							selectedFiles.clear();
							// The listed items drop their marks with the list.
							if (adp != null) {
								for (int i = 0; i < adp.getCount(); i++)
									adp.getItem(i).setSelected(false);
								adp.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * On any failure the previous adapter and currentPath stay in place, and the stack trace goes
	 * to the app log. A NullPointerException, for example from listFiles returning null on an
	 * unreadable folder, shows the cannot-open message. The path menu is rebuilt in either case.
	 */
	private void updateBrowser(String path) {

		try {
			adp = new FileManagerAdapter(this, R.layout.card_filemanager,
					readDirectory(path, this.selectedFiles, this.getIntent().getExtras()
							.getStringArray("EXT"),
							hiddenFolderFiles), imageOptions, imageLoader);
			fileManagerGridView.setAdapter(adp);
			// Set only after the listing succeeded, so back and "go" always work from a folder
			// that was actually shown.
			currentPath = new File(path);
		} catch (NullPointerException e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception + "\n \n");
			Alert.alert(this, getString(R.string.cant_open_dir));
		} catch (Exception e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String exception = writer.toString();
			PreferencesActivity.appendLog(exception + "\n \n");
			Alert.alert(this, getString(R.string.unknown_problem));
		}
		this.generatePathMenu();
	}

	/**
	 * Does nothing until onCreateOptionsMenu has created pathMenu. For /storage/emulated/0 it adds
	 * "0" (102), "emulated" (103), "storage" (104) and "/" (105). The root's name is empty, so it
	 * is labelled "/".
	 */
	private void generatePathMenu() {
		if (pathMenu != null) {
			pathMenu.clear();
			// one entry per ancestor of the current path, up to the root
			File mPath = currentPath;
			int i = 0;
			while (mPath != null) {
				String pathName;
				if (mPath.getAbsoluteFile().getName().length() > 0) {
					pathName = mPath.getAbsoluteFile().getName();
				} else {
					pathName = "/";
				}
				pathMenu.add(pathMenuId, pathMenuId + i + 1, i, pathName);
				mPath = mPath.getParentFile();
				i++;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.filemanager_menu, menu);

		pathMenu = menu
				.addSubMenu(0, pathMenuId, 0, getString(R.string.go));
		pathMenu.setIcon(com.slidingmenu.lib.R.drawable.abs__ic_go);
		this.generatePathMenu();
		pathMenu.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The help overlay appears only the first time. The flag is stored as false before the
		// overlay is shown.
		Boolean showHelp = preferences.getBoolean("filemanager_show_help", true);
		if (showHelp) {
			preferences.edit().putBoolean("filemanager_show_help", false)
					.commit();
			help.showHelpFilemanage(pathMenuId);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The PDF-view item is looked up once and cached. The use-folder item is looked up again
		// on every prepare.
		if (itemPDFView == null) {
			itemPDFView = menu
					.findItem(R.id.filemanager_menu_pdfview);
		}
		itemUseDic = menu.findItem(R.id.filemanager_menu_use_folder);
		if (!dir) {
			itemUseDic.setVisible(false);
		} else {
			itemUseDic.setVisible(true);
		}

		// If the PDF print package is installed, its store entry is hidden. If the lookup throws,
		// the entry stays available.
		try {
			getPackageManager().getApplicationInfo(
					"com.meldanix.printpdf", 0);
			itemPDFView.setVisible(false);
		} catch (PackageManager.NameNotFoundException e) {
			itemPDFView.setEnabled(true);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// At the root, or when no folder could be listed yet, back closes the picker. Anywhere
		// else it goes up one level.
		if (currentPath == null || currentPath.getParentFile() == null) {
			finish();
		} else {
			updateBrowser(currentPath.getParent());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button behaves like back: it closes the picker at the root and otherwise goes
		// up one level.
		if (item.getItemId() == android.R.id.home) {
			if (currentPath == null || currentPath.getParentFile() == null) {
				finish();
			} else {
				updateBrowser(currentPath.getParent());
			}
		}
		if (item.getItemId() == R.id.filemanager_menu_use_folder) {
			Intent i = getIntent();
			// With no folder listed yet the picker closes without a result.
			if (currentPath != null) {
				i.putExtra("DIRPATH", currentPath.getAbsolutePath());
				setResult(RESULT_OK, i);
			}
			finish();

		} else if (item.getItemId() == R.id.filemanager_menu_generalSettings) {
			Intent prefIntent = new Intent(this, PreferencesActivity.class);
			this.startActivity(prefIntent);
		} else if (item.getItemId() == R.id.filemanager_menu_open_working_directory) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setInverseBackgroundForced(true);
			alertBuilder.setMessage(getString(R.string.working_directory_info))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										Intent intent = new Intent();
										intent.setAction(android.content.Intent.ACTION_VIEW);
										intent.setData(Uri
												.fromFile(new File(
														PreferencesActivity.path)));
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Alert.alert(
												activity,
												getString(R.string.working_directory_no_program));
									}
								}
							});
			AlertDialog alert = alertBuilder.create();
			alert.show();
		} else if (item.getItemId() == R.id.filemanager_menu_changelog) {
			Intent changelogIntent = new Intent(this, ChangelogActivity.class);
			this.startActivity(changelogIntent);
		} else if (item.getItemId() == R.id.filemanager_menu_about) {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			this.startActivity(aboutIntent);
		} else if (item.getItemId() == R.id.filemanager_menu_pdfview) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The store page is chosen by the amazon flag: the market scheme by default, the web
			// link otherwise.
			if (!PreferencesActivity.amazon)
				intent.setData(Uri
						.parse("market://details?id=com.meldanix.printpdf"));
			else if (PreferencesActivity.amazon)
				intent.setData(Uri
						.parse("http://www.amazon.com/gp/mas/dl/android?p=com.meldanix.printpdf"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Alert.alert(activity, getString(R.string.no_pdfprint));
			}
		} else if (pathMenu != null) {
			File mPath = currentPath;
			int i = 0;
			while (mPath != null) {
				if (item.getItemId() == (pathMenuId + i + 1)) {
					updateBrowser(mPath.getAbsolutePath());
				}
				mPath = mPath.getParentFile();
				i++;
			}
		}
		return true;
	}

	/**
	 * Returns folders first, then files, each group sorted by MyFile's own ordering. A file is
	 * kept when its extension equals an entry of ext ignoring case, or when ext[0] is "*". Listed
	 * files already in selectedFiles come back marked as selected.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<MyFile> readDirectory(String directory,
			ArrayList<String> selectedFiles, String[] ext,
			boolean hiddenFolderFiles) throws NullPointerException, Exception {

		File file = new File(directory);

		File[] list = file.listFiles();

		ArrayList<MyFile> fileListDic = new ArrayList<MyFile>();
		ArrayList<MyFile> fileListFile = new ArrayList<MyFile>();

		for (int i = 0; i < list.length; i++) {
			// An entry is hidden when its first character is a dot and hidden entries are not
			// enabled.
			if (hiddenFolderFiles
					|| (!hiddenFolderFiles && !list[i].getName()
							.substring(0, 1).equals("."))) {
				if (list[i].isDirectory()) {
					fileListDic.add(new MyFile(list[i].getAbsolutePath()));
				} else {
					MyFile myFile = new MyFile(list[i].getAbsolutePath());
					// The extension is the text after the last dot. "scan.JPG" gives "JPG", which
					// matches "jpg". A name with no dot yields index -1, so the whole name is
					// compared.
					int dotposition = myFile.getName().lastIndexOf(".");
					String extFile = myFile.getName().substring(
							dotposition + 1, myFile.getName().length());
					if (!ext[0].equals("*")) {
						for (int j = 0; j < ext.length; j++) {
							if (extFile.equalsIgnoreCase(ext[j])) {
								if (selectedFiles.contains(list[i]
										.getAbsolutePath())) {
									myFile.setSelected(true);
								}
								fileListFile.add(myFile);
							}
						}
					} else {
						if (selectedFiles.contains(list[i].getAbsolutePath())) {
							myFile.setSelected(true);
						}
						fileListFile.add(myFile);
					}
				}
			}
		}

		Collections.sort(fileListDic);
		Collections.sort(fileListFile);
		// The folder list itself becomes the result, with the files appended after it.
		ArrayList<MyFile> fileList = fileListDic;
		fileList.addAll(fileListFile);

		return fileList;
	}

	/**
	 * Depth-first: children are removed before their folder, because File.delete fails on a
	 * non-empty directory. The results of delete are not checked.
	 */
	public static void DeleteFolderFile(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteFolderFile(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Empties a folder but keeps the folder itself. A plain file argument is left untouched.
	 */
	public static void DeleteFolderContent(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteFolderFile(child);
			}
		} else {
			return;
		}
	}
}
