/*
 * Starts the app against whatever is already in the recordings folder. It prints the folder line,
 * the visible texts of each list row, and whether the record, pause and stop buttons show. Unlike
 * RobolectricBase it leaves the folder untouched and asserts nothing, so it only reports.
 */
package de.fentelix.android.voicerecord;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs VoiceRecordActivity in Robolectric and prints what its main screen shows, with
 * the recordings found in /sdcard/voicerecord. Run by "mvn -q test -Dtest=StartVoiceRecord".
 */
@RunWith(RobolectricTestRunner.class)
public class StartVoiceRecord {

	@Test
	public void show() {
		// This machine's speech tools, and the speech stand-in of the README on this machine.
		Constants.SOX_BIN = "/usr/bin/sox";
		Constants.FLAC_BIN = "/usr/bin/flac";
		// Speech requests go to a server on this machine, which has to be running on that port
		// before recognition is tried.
		Constants.STT_WEBSERVICE_URL = "http://127.0.0.1:8765/?xjerr=1";
		VoiceRecordActivity activity = Robolectric.setupActivity(VoiceRecordActivity.class);
		shadowOf(activity.getMainLooper()).idle();
		System.out.println("Folder: " + ((TextView) activity.findViewById(R.id.info)).getText());
		ListView list = (ListView) activity.findViewById(R.id.list);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder("Row:");
			// Takes child 1 of each row as the group that holds its texts, and prints only the
			// visible ones in layout order.
			ViewGroup texts = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
			for (int j = 0; j < texts.getChildCount(); j++) {
				if (texts.getChildAt(j).getVisibility() == View.VISIBLE) {
					row.append("  ").append(((TextView) texts.getChildAt(j)).getText());
				}
			}
			System.out.println(row);
		}
		// Each button is cast to TextView, which also covers Button, so its label can be printed.
		for (int id : new int[] { R.id.RecordButton, R.id.PauseButton, R.id.StopButton }) {
			TextView button = (TextView) activity.findViewById(id);
			System.out.println("Button " + button.getText() + ": "
					+ (button.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		}
	}
}
