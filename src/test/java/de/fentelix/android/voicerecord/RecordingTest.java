/*
 * Tests the recorder screen with a fake microphone: a queue of byte chunks that the AudioRecord
 * shadow hands out one read at a time. Tests queue chunks with speak(), which waits for the reader
 * to move past them, then check the WAV bytes, the meta file, the list row and which buttons show.
 * Other tests start the recorder late on purpose and break reading or starting to reach the error
 * paths.
 */
package de.fentelix.android.voicerecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.fentelix.android.voicerecord.fragment.RecorderFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RecordingTest extends RobolectricBase {
	/** What the microphone hands out next; an empty chunk is a read error. */
	private final BlockingQueue<byte[]> microphone = new LinkedBlockingQueue<byte[]>();
	/**
	 * Counts read calls, so a test can tell when the reader has gone past a chunk.
	 */
	private final AtomicInteger reads = new AtomicInteger();

	@Before
	public void feedMicrophone() {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				reads.incrementAndGet();
				try {
					// Waits at most 10 ms, so an empty queue gives a zero-byte read instead of
					// blocking and the reader can still see stop.
					byte[] chunk = microphone.poll(10, TimeUnit.MILLISECONDS);
					if (chunk == null) {
						return 0;
					}
					System.arraycopy(chunk, 0, data, offset, chunk.length);
					// An empty chunk returns a negative count, which the recorder treats as a read
					// error.
					return chunk.length == 0 ? -3 : chunk.length;
				} catch (InterruptedException e) {
					return 0;
				}
			}
		});
	}

	/** Hands a chunk to the recorder and waits until it has been dealt with. */
	private void speak(byte[] chunk) throws InterruptedException {
		int before = reads.get();
		microphone.add(chunk);
		// Two more reads: one takes the chunk, and a later one can only start once that chunk was
		// passed on and written.
		waitFor(() -> reads.get() >= before + 2);
		// Runs main-looper tasks, such as the level bar update the chunk caused.
		idle();
	}

	/** 200 samples of one value, little endian. */
	private static byte[] samples(int value) {
		// 400 bytes hold 200 two-byte samples.
		ByteBuffer buffer = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining()) {
			buffer.putShort((short) value);
		}
		return buffer.array();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void recordPauseResumeStopWritesWavMetaAndRow() throws Exception {
		start();
		// An existing record1, even as MP3, makes the next recording record2.
		wav("record1.mp3");
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1);
		fix.setLongitude(11.6);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The last known GPS fix becomes the recording's location in its meta file and row.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		click(R.id.RecordButton);
		assertTrue(visible(R.id.PauseButton) && visible(R.id.StopButton) && !visible(R.id.RecordButton));
		waitFor(() -> reads.get() > 0);
		speak(samples(16000));
		Bitmap bar = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.AmplitudeImage)).getDrawable()).getBitmap();
		Field canvas = RecorderFragment.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		Object recorder = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_recorder);
		// The bar length is the sample divided by Short.MAX_VALUE / width in integers; for a width
		// of 100 that is 16000 / 327 = 48.
		assertEquals(16000 / (Short.MAX_VALUE / bar.getWidth()),
				shadowOf((Canvas) canvas.get(recorder)).getLastDrawnRect().right, 0);
		TextView time = (TextView) activity.findViewById(R.id.TimeText);
		waitFor(() -> time.getText().toString().equals("00:00:01"));

		click(R.id.PauseButton);
		// This chunk comes while paused, so it reaches the listener but not the file.
		speak(samples(-5));
		click(R.id.PauseButton);
		speak(samples(300));
		click(R.id.StopButton);

		File wav = new File(DIR, "record2.wav");
		byte[] data = Files.readAllBytes(wav.toPath());
		ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(data, 0, 4));
		// The RIFF size equals the file length minus the 8 bytes of "RIFF" and the size field.
		assertEquals(data.length - 8, header.getInt(4));
		assertEquals("WAVEfmt ", new String(data, 8, 8));
		assertEquals(1, header.getShort(22));
		assertEquals(8000, header.getInt(24));
		assertEquals(16, header.getShort(34));
		// The data size is 800: two 400-byte chunks, without the paused one.
		assertEquals(800, header.getInt(40));
		ByteArrayOutputStream fed = new ByteArrayOutputStream();
		fed.write(samples(16000));
		fed.write(samples(300));
		assertArrayEquals(fed.toByteArray(), Arrays.copyOfRange(data, 44, data.length));

		Properties meta = new Properties();
		meta.load(new FileInputStream(DIR + "/meta/record2"));
		// The meta file's file_time is the WAV's modification time.
		assertEquals(Long.toString(wav.lastModified()), meta.getProperty("file_time"));
		waitFor(() -> row("record2.wav") != null);
		// The row has the name, the location line and an empty picture field.
		assertEquals("record2.wav|48.1, 11.6 (gps)|", row("record2.wav"));
		assertTrue(visible(R.id.RecordButton) && !visible(R.id.PauseButton) && !visible(R.id.StopButton));
	}

	@Test
	public void stopRightAfterRecordWaitsForTheRecorder() throws Exception {
		start();
		// The recorder is made late, as on a slow device.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			task.run();
		}).start());
		// Stop is clicked while the recorder is still being made, and the checks below need stop
		// to wait for it.
		click(R.id.RecordButton);
		click(R.id.StopButton);
		assertEquals("RIFF", new String(Files.readAllBytes(new File(DIR, "record1.wav").toPath()), 0, 4));
		assertTrue(new File(DIR + "/meta/record1").exists());
		assertTrue(visible(R.id.RecordButton) && !visible(R.id.PauseButton) && !visible(R.id.StopButton));
	}

	@Test
	public void readOrStartErrorShowsErrorDialogAndResetsButtons() throws Exception {
		start();
		click(R.id.RecordButton);
		waitFor(() -> reads.get() > 0);
		// An empty chunk is a read error, which must end in the error dialog with the buttons
		// reset.
		microphone.add(new byte[0]);
		waitFor(() -> activity.getText(R.string.error_message_generic).toString().equals(message()));
		assertTrue(visible(R.id.RecordButton) && !visible(R.id.PauseButton) && !visible(R.id.StopButton));

		ShadowAlertDialog.reset();
		// Removing the recordings folder makes the next recording fail to start.
		new ProcessBuilder("rm", "-rf", DIR).start().waitFor();
		click(R.id.RecordButton);
		waitFor(() -> activity.getText(R.string.error_message_generic).toString().equals(message()));
		assertTrue(visible(R.id.RecordButton) && !visible(R.id.PauseButton) && !visible(R.id.StopButton));
	}
}
