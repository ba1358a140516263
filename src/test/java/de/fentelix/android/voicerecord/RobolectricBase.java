/*
 * Shared base for the app's Robolectric tests. Before each test it empties and remakes the
 * recordings folder and resets the static Constants. Subclasses then call start, which sets the
 * activity field that list, row and choose read, and use the other helpers to make WAV files and
 * answer dialogs. Every helper that reads the screen first drains the main looper, so work the app
 * has posted has already run.
 */
package de.fentelix.android.voicerecord;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric on a clean /sdcard/voicerecord and drives its list and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {
	static final String DIR = "/sdcard/voicerecord";
	VoiceRecordActivity activity;

	@Before
	public void cleanFolder() throws Exception {
		// rm -rf removes the folder together with all its subfolders in one step, and waitFor
		// makes sure it is gone before mkdirs remakes the bare folder.
		new ProcessBuilder("rm", "-rf", DIR).start().waitFor();
		new File(DIR).mkdirs();
		// Constants are static and outlive a test, so values that one test sets or changes, such
		// as MP3_ENCODE_LOCATION after a start or SOX_BIN in the speech-prompt test, are reset
		// here.
		Constants.MP3_ENCODE_LOCATION = null;
		Constants.SOX_BIN = "/usr/bin/sox";
		Constants.FLAC_BIN = "/usr/bin/flac";
		Constants.PROCESS_TIMEOUT_SEC = 20;
	}

	VoiceRecordActivity start() {
		// setupActivity takes the activity through create, start and resume; idle then runs what
		// those steps queued on the main looper.
		activity = Robolectric.setupActivity(VoiceRecordActivity.class);
		idle();
		return activity;
	}

	static void idle() {
		// Runs the tasks queued on the main looper so far; tasks posted afterwards, for example by
		// worker threads, need another call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while worker threads go on. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds, the same as PROCESS_TIMEOUT_SEC; the 20 ms sleep gives worker
		// threads time to post their results before the next idle.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	/** One second of an 8 kHz mono 16-bit WAV tone, made with sox, whatever the name. */
	static File wav(String name) throws Exception {
		File f = new File(DIR, name);
		// The null input -n with synth 1 sine 440 gives 8000 samples of 2 bytes, about 16000 bytes
		// of audio; -t wav forces WAV output even for a name such as middle.mp3.
		new ProcessBuilder("sox", "-n", "-r", "8000", "-c", "1", "-b", "16", "-t", "wav", f.getPath(), "synth", "1", "sine", "440")
				.start().waitFor();
		return f;
	}

	ListView list() {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// populateItems makes the shadow create the adapter's rows as children; without it
		// getChildCount stays 0.
		shadowOf(list).populateItems();
		return list;
	}

	/** The visible texts of the row of a file, or null when the list has no such row. */
	String row(String fileName) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text(row, R.id.textName).equals(fileName)) {
				// Joins the name, location and picture texts with |, with hidden texts as empty,
				// so a row with neither marker reads "middle.mp3||".
				return fileName + "|" + text(row, R.id.textLoc) + "|" + text(row, R.id.textPicture);
			}
		}
		return null;
	}

	static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// Hidden or gone views count as empty, so the assertions only see what the user sees.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** Taps the row of a file and picks an item of its options dialog by label. */
	void choose(String fileName, int label) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.textName).equals(fileName)) {
				// Clicks every row with that name; when no row matches, nothing is clicked.
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			}
		}
		// Reads the newest dialog, which the click is expected to have opened; a label missing
		// from its items fails with the item list in the message.
		ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<CharSequence> items = Arrays.asList(options.getItems());
		assertTrue(items + " lacks " + activity.getText(label), items.contains(activity.getText(label)));
		// indexOf picks the first item with the label's text; idle then runs the work that the
		// chosen action posts.
		options.clickOnItem(items.indexOf(activity.getText(label)));
		idle();
	}

	/** The message of the newest alert dialog. */
	static String message() {
		// Idles first so that a dialog posted by earlier work is shown; gives null when no dialog
		// has appeared since the last ShadowAlertDialog.reset.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
