/*
 * Tests each entry of a recording's option menu: open, share, rename, delete, show location,
 * picture actions and ringtone. Before each test the setup registers the MIME types the tests
 * expect, creates the meta, pictures and cache folders and writes memo.wav. Tests pick an option
 * with choose(), confirm dialogs with ok(), and check files on disk, started intents and list
 * rows. writeSideFiles and sideFiles together check that rename and delete carry the side files
 * along.
 */
package de.fentelix.android.voicerecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import de.fentelix.android.voicerecord.dialog.MediaPlayerDialog;
import de.fentelix.android.voicerecord.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends RobolectricBase {
	private File memo;

	@Before
	public void recording() throws Exception {
		// Registers the two types that the share and show-picture intents are expected to carry.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		// The side-file folders must exist before writeSideFiles writes into them.
		new File(DIR + "/meta/pictures").mkdirs();
		new File(DIR + "/cache").mkdirs();
		memo = wav("memo.wav");
	}

	/** The meta file, picture and cached WAV of a recording. */
	private static String[] sideFiles(String name) {
		// Takes the name without extension and gives, in order, the meta file, the picture and the
		// cached WAV.
		return new String[] { DIR + "/meta/" + name, DIR + "/meta/pictures/" + name + ".jpg", DIR + "/cache/" + name + ".wav" };
	}

	/** Writes memo's side files; its meta file holds a location. */
	private static void writeSideFiles() throws Exception {
		try (FileWriter meta = new FileWriter(DIR + "/meta/memo")) {
			// Properties-style lines; 52.5 and 13.4 show up later in the geo URI.
			meta.write("location_latitude=52.5\nlocation_longitude=13.4\nlocation_accuracy=5.0\nlocation_provider=gps\n");
		}
		new File(DIR + "/meta/pictures/memo.jpg").createNewFile();
		new File(DIR + "/cache/memo.wav").createNewFile();
	}

	private static void ok() {
		// Idles after the click so the work the button posted has run before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void openPlaysPausesAndSeeks() throws Exception {
		// A 5000 ms duration becomes the seek bar's maximum below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// As on a device, a released player throws.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		start();
		choose("memo.wav", R.string.open);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MediaPlayerDialog);
		MediaPlayerDialog player = (MediaPlayerDialog) ShadowDialog.getLatestDialog();
		assertEquals("memo", ((TextView) player.findViewById(R.id.media_title)).getText().toString());
		ImageButton button = (ImageButton) player.findViewById(R.id.media_button);
		// Playback starts at once, so the button first shows pause, and one click turns it to
		// play.
		assertEquals(android.R.drawable.ic_media_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(android.R.drawable.ic_media_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		SeekBar seek = (SeekBar) player.findViewById(R.id.media_seek);
		assertEquals(5000, seek.getMax());
		// fromUser is true, so moving to 3000 ms shows the time as 00:00:03.
		player.onProgressChanged(seek, 3000, true);
		idle();
		assertEquals("00:00:03", ((TextView) player.findViewById(R.id.media_time)).getText().toString());
		// Resumes before cancel; with the ASSERT behaviour set above, any call on a released
		// player fails the test.
		button.performClick();
		player.cancel();
		idle();
		assertFalse(player.isShowing());
	}

	@Test
	public void shareSendsTheFileWithItsAudioType() {
		start();
		choose("memo.wav", R.string.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/x-wav", send.getType());
		// The stream extra is the file URI of the recording itself.
		assertEquals(Uri.fromFile(memo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameMovesSideFilesAndRefusesTakenNames() throws Exception {
		writeSideFiles();
		memo.setLastModified(5000000L);
		// A recording called taken with another extension must still block the name taken.
		wav("taken.mp3");
		start();
		choose("memo.wav", R.string.rename);
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("memo", input.getText().toString());
		input.setText("taken");
		ok();
		assertEquals(activity.getText(R.string.message_rename_name_exists), message());
		// Dismissing the error goes back to the rename dialog, with the old name filled in again.
		ok();
		input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("memo", input.getText().toString());
		input.setText("new memo");
		ok();

		waitFor(() -> row("new memo.wav") != null);
		// The renamed file keeps the old modification time.
		assertEquals(5000000L, new File(DIR, "new memo.wav").lastModified());
		// All three side files move to the new name and none are left under the old one.
		for (String file : sideFiles("new memo")) {
			assertTrue(file, new File(file).exists());
		}
		for (String file : sideFiles("memo")) {
			assertFalse(file, new File(file).exists());
		}
		assertNull(row("memo.wav"));
	}

	@Test
	public void deleteRemovesRecordingSideFilesAndRow() throws Exception {
		writeSideFiles();
		wav("other.wav");
		start();
		choose("memo.wav", R.string.delete);
		assertEquals("Delete the recording \"memo\"?", message());
		ok();
		waitFor(() -> row("memo.wav") == null);
		assertFalse(memo.exists());
		for (String file : sideFiles("memo")) {
			assertFalse(file, new File(file).exists());
		}
		// Deleting one recording leaves other rows alone.
		assertNotNull(row("other.wav"));
	}

	@Test
	public void showLocationLabelsOnlyForOldMaps() throws Exception {
		writeSideFiles();
		start();
		PackageInfo maps = new PackageInfo();
		maps.packageName = Constants.PACKAGE_NAME_GOOGLE_MAPS;
		// A Maps version of 6, given with a leading v, gets the recording name as label in the geo
		// URI; version 7.0 below does not.
		maps.versionName = "v6.14.2";
		shadowOf(activity.getPackageManager()).installPackage(maps);
		choose("memo.wav", R.string.show_location);
		assertEquals("geo:0,0?q=52.5,13.4(memo)", shadowOf(activity).getNextStartedActivity().getDataString());

		maps.versionName = "7.0";
		shadowOf(activity.getPackageManager()).installPackage(maps);
		choose("memo.wav", R.string.show_location);
		assertEquals("geo:0,0?q=52.5,13.4", shadowOf(activity).getNextStartedActivity().getDataString());

		maps.versionName = "beta";
		shadowOf(activity.getPackageManager()).installPackage(maps);
		// A non-numeric version, a null version and a missing package all give null.
		assertNull(CommonUtil.getMajorPackageVersion(activity, Constants.PACKAGE_NAME_GOOGLE_MAPS));
		maps.versionName = null;
		shadowOf(activity.getPackageManager()).installPackage(maps);
		assertNull(CommonUtil.getMajorPackageVersion(activity, Constants.PACKAGE_NAME_GOOGLE_MAPS));
		assertNull(CommonUtil.getMajorPackageVersion(activity, "no.such.package"));
	}

	@Test
	public void attachShowAndDeletePicture() throws Exception {
		start();
		choose("memo.wav", R.string.attach_picture);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is asked to write into the pictures folder, under the recording's base name
		// with .jpg.
		assertEquals("file://" + DIR + "/meta/pictures/memo.jpg", picture.toString());
		// Creates the file the camera would have written, then delivers its OK result.
		new File(picture.getPath()).createNewFile();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The row's last field turns to Picture once the picture exists.
		waitFor(() -> row("memo.wav").endsWith("|Picture"));

		choose("memo.wav", R.string.show_picture);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(picture, view.getData());
		assertEquals("image/jpeg", view.getType());

		choose("memo.wav", R.string.delete_picture);
		assertEquals("Delete the picture of \"memo\"?", message());
		ok();
		// After deletion, the last field of the row is empty again.
		waitFor(() -> row("memo.wav").endsWith("|"));
		assertFalse(new File(picture.getPath()).exists());
	}

	@Test
	public void setRingtoneWritesMediaRowAndDefault() {
		start();
		choose("memo.wav", R.string.set_ringtone);
		// The old media row for the same path is deleted before the new one is inserted.
		ShadowContentResolver.DeleteStatement deleted = shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
		assertArrayEquals(new String[] { memo.getPath() }, deleted.getSelectionArgs());
		ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(memo.getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// Setting the ringtone also writes the system default ringtone setting and shows a toast.
		assertNotNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
		assertEquals(activity.getText(R.string.message_set_ringtone), ShadowToast.getTextOfLatestToast());
	}
}
