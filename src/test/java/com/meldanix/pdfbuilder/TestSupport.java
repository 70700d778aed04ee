/*
 * Helpers shared by the tests to walk the app as a user and the system would. They build
 * activities from the intents the previous activity started, tap list items and menu entries,
 * answer dialogs and startActivityForResult requests, and make PDFs to feed in. Each action is
 * followed by idling the main looper, so the app's handlers have run before anything is checked.
 * dialog() returns the newest alert dialog Robolectric recorded, so pressOk and dialogMessage act
 * on whatever dialog the last step opened.
 */
package com.meldanix.pdfbuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;
import com.meldanix.pdfbuilder.start.StartActivity;
import com.meldanix.pdfbuilder.start.StartFragment;
import com.meldanix.pdfbuilder.tools.PDFTool;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Drives the app's screens as a user and the host would. */
public class TestSupport {

	/** A PDF with the text "Page k" on page k; encrypted when ownerPassword is not null. */
	public static File makePdf(File file, int pages, String userPassword, String ownerPassword) throws Exception {
		// mkdirs lets a file go into a folder that does not exist yet; when the folder exists it
		// does nothing.
		file.getParentFile().mkdirs();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		// With an owner password the file is 128-bit encrypted and allows printing; a null user
		// password is passed through as null.
		if (ownerPassword != null)
			writer.setEncryption(userPassword == null ? null : userPassword.getBytes(), ownerPassword.getBytes(),
					PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
		document.open();
		// Pages count from 1, so page k holds the text "Page k"; with pages below 1 nothing is
		// added and iText refuses to close a document without pages.
		for (int i = 1; i <= pages; i++) {
			document.newPage();
			document.add(new Paragraph("Page " + i));
		}
		document.close();
		return file;
	}

	/** Builds and sets up the activity that from started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// getNextStartedActivity consumes the most recent started intent, so a second call moves
		// to an earlier one; when nothing was started it is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> target = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	/** Starts the program and taps its start entry (0 printer, 1 tools, 2 converter). */
	public static StartActivity startAndTap(int entry) {
		// The start list lives in a StartFragment in item_list; the entry is tapped through that
		// fragment's ListView.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		clickItem(((StartFragment) start.getSupportFragmentManager().findFragmentById(R.id.item_list))
				.getListView(), entry);
		return start;
	}

	/** Starts the program and opens Settings from its menu. */
	public static PreferencesActivity settingsFromTheStartMenu() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		clickMenu(start, R.id.main_generalSettings);
		return follow(start);
	}

	/** StartActivity -> tools entry -> the overview's grid position -> the tool. */
	public static <T extends PDFTool> T startTool(int position) throws Exception {
		// The tools entry opens the overview, whose grid position then opens one tool.
		Activity overview = follow(startAndTap(1));
		clickItem((GridView) overview.findViewById(R.id.toolsFragmentDetailGridView), position);
		return follow(overview);
	}

	/** Saves through the tool's menu and save dialog, ticking the given boxes; returns the result alert. */
	public static String saveTool(PDFTool tool, String name, int... boxes) throws Exception {
		clickMenu(tool, R.id.tools_menu_save);
		// The save dialog is kept so the wait below can tell a newer dialog from it.
		final AlertDialog saveDialog = dialog();
		EditText nameField = (EditText) saveDialog.findViewById(R.id.toolsSaveNameEditText);
		// Not every tool's save dialog has a name field; without one the name is ignored.
		if (nameField != null)
			nameField.setText(name);
		// Each id must name a CheckBox in the save dialog, otherwise the cast or the null lookup
		// throws.
		for (int box : boxes)
			((CheckBox) saveDialog.findViewById(box)).setChecked(true);
		pressOk();
		// The save runs in the background. The wait ends once the newest alert is neither the save
		// dialog nor a progress dialog, which also counts as an AlertDialog, so it is the result
		// alert.
		waitFor(() -> dialog() != saveDialog && !(dialog() instanceof ProgressDialog));
		return dialogMessage();
	}

	/** The text of the view just before view in its parent: a field's or a value's label. */
	public static String labelOf(View view) {
		// The label must be the sibling directly before the view and a TextView; for a first child
		// the index is -1 and getChildAt gives null.
		ViewGroup parent = (ViewGroup) view.getParent();
		return String.valueOf(((TextView) parent.getChildAt(parent.indexOfChild(view) - 1)).getText());
	}

	/** Each field has a label just above it that reads as its hint. */
	public static void assertLabelled(Activity activity, int... fields) {
		for (int id : fields) {
			EditText field = (EditText) activity.findViewById(id);
			assertEquals(String.valueOf(field.getHint()), labelOf(field));
		}
	}

	public static void clickItem(AdapterView<?> view, int position) {
		// getView builds a fresh view for the position rather than the one on screen, and the
		// listener gets it with id 0.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
		ShadowLooper.idleMainLooper();
	}

	public static void clickMenu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		ShadowLooper.idleMainLooper();
	}

	/** Answers the activity's last startActivityForResult as the file chooser does. */
	public static void choose(Activity activity, File... files) {
		// The answer is RESULT_OK with the absolute paths in a "PATH" string list; if nothing was
		// started for result, request is null and this throws.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		ArrayList<String> paths = new ArrayList<String>();
		for (File file : files)
			paths.add(file.getAbsolutePath());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("PATH", paths));
		ShadowLooper.idleMainLooper();
	}

	public static AlertDialog dialog() {
		// Idling first makes a dialog posted by the last action show before the latest one is
		// read.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	public static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void pressOk() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 400 rounds with a 25 ms sleep each, about 10 seconds, idling every round so the
		// main-thread callbacks of background work can run.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		// A last idle and check let a condition that turned true during the final sleep still
		// pass.
		ShadowLooper.idleMainLooper();
		if (!condition.call())
			throw new AssertionError("timed out");
	}
}
