/*
 * Checks through RobolectricBase how the app starts and what its file list shows. The tests cover
 * the folders and encoder that start creates, one view per fragment container after a recreate, a
 * speech prompt that appears once and opens the market link, and the order and markers of listed
 * recordings. Each test starts from the emptied folder the base class makes, so files and meta
 * entries must be written before start is called.
 */
package de.fentelix.android.voicerecord;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.fentelix.android.voicerecord.fragment.FileListFragment;
import de.fentelix.android.voicerecord.fragment.RecorderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartAndBrowseTest extends RobolectricBase {

	@Test
	public void startMakesFoldersExtractsEncoderAndShowsBothFragments() throws Exception {
		start();
		// The empty string checks the folder itself; meta, meta/pictures and cache must also exist
		// after start.
		for (String dir : new String[] { "", "/meta", "/meta/pictures", "/cache" }) {
			assertTrue(dir, new File(DIR + dir).isDirectory());
		}
		assertTrue(new File(DIR, ".nomedia").exists());
		// The extracted encoder at the path the app stored in MP3_ENCODE_LOCATION must match the
		// bundled asset byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/assets/bladeenc_pie")),
				Files.readAllBytes(Paths.get(Constants.MP3_ENCODE_LOCATION)));
		FragmentManager fragments = activity.getSupportFragmentManager();
		assertTrue(fragments.findFragmentById(R.id.fragment_files) instanceof FileListFragment);
		assertTrue(fragments.findFragmentById(R.id.fragment_recorder) instanceof RecorderFragment);
		assertTrue(fragments.findFragmentById(R.id.fragment_recorder).isAdded());
	}

	@Test
	public void recreatedActivityKeepsOneOfEachFragment() throws Exception {
		// setup takes the activity to resumed, and recreate destroys and rebuilds it; each
		// container then has to hold exactly one child, so no fragment was added twice.
		ActivityController<VoiceRecordActivity> controller = Robolectric.buildActivity(VoiceRecordActivity.class).setup();
		activity = controller.recreate().get();
		idle();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_files)).getChildCount());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_recorder)).getChildCount());
		wav("memo.wav");
		// The file is created after start, so only refreshFilelist can bring it into the list.
		activity.refreshFilelist();
		idle();
		assertNotNull(row("memo.wav"));
	}

	@Test
	public void sttPromptAppearsOnceAndLeadsToTheMarket() {
		// A sox path that does not exist is what makes the start show the speech prompt.
		Constants.SOX_BIN = "/nonexistent/sox";
		start();
		assertEquals(activity.getText(R.string.message_stt_support), message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Constants.STT_MARKET_URI, shadowOf(activity).getNextStartedActivity().getDataString());

		// reset forgets every dialog shown so far, so a null at the second start shows the prompt
		// did not come back.
		ShadowAlertDialog.reset();
		start();
		assertNull(message());
	}

	@Test
	public void listShowsRecordingsNewestFirstWithTheirMarkers() throws Exception {
		new File(DIR + "/meta/pictures").mkdirs();
		// Modification times in ms: middle 3000000, old 2000000, located 1000000. The meta file
		// gives located a file_time of 4000000, so newest first reads located, middle, old, which
		// puts middle at index 1.
		wav("old.wav").setLastModified(2000000L);
		wav("middle.mp3").setLastModified(3000000L);
		wav("located.wav").setLastModified(1000000L);
		// notes.txt is not listed, which leaves three rows.
		wav("notes.txt");
		try (FileWriter meta = new FileWriter(DIR + "/meta/located")) {
			meta.write("file_time=4000000\nlocation_latitude=52.5\nlocation_longitude=13.4\n"
					+ "location_accuracy=5.0\nlocation_provider=network\n");
		}
		// An empty JPEG named after old.wav's base name is enough to bring up the Picture marker.
		new File(DIR + "/meta/pictures/old.jpg").createNewFile();
		start();

		ListView list = list();
		assertEquals(3, list.getChildCount());
		// The location shows as latitude, longitude and provider; the accuracy is not shown.
		assertEquals("located.wav|52.5, 13.4 (network)|", row("located.wav"));
		assertEquals("middle.mp3||", row("middle.mp3"));
		assertEquals("old.wav||Picture", row("old.wav"));
		assertEquals("middle.mp3", text(list.getChildAt(1), R.id.textName));
		// The info text shows the path of the recordings folder.
		assertEquals(DIR, ((TextView) activity.findViewById(R.id.info)).getText().toString());
	}
}
