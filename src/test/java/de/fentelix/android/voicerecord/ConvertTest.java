/*
 * Tests the MP3 and speech-to-text conversions against a local HTTP server that stands in for the
 * speech service. Each test starts on a fresh port, points Constants.STT_WEBSERVICE_URL at it, and
 * records the content type and body of the last POST. The fields answer and status can be changed
 * between requests to get other replies. The tests drive the UI through choose() and poll with
 * waitFor, because the conversions finish on other threads.
 */
package de.fentelix.android.voicerecord;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConvertTest extends RobolectricBase {
	private HttpServer speechService;
	private volatile String contentType;
	private volatile byte[] posted;
	/**
	 * A reply with one hypothesis, whose utterance the text to share should carry.
	 */
	private volatile String answer = "{\"hypotheses\":[{\"utterance\":\"hello world\"}]}";
	private volatile int status = 200;

	@Before
	public void startSpeechService() throws Exception {
		// Port 0 makes the system pick a free port, which the URL below reads back.
		speechService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		speechService.createContext("/", exchange -> {
			contentType = exchange.getRequestHeaders().getFirst("Content-type");
			posted = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(status, answer.length());
			exchange.getResponseBody().write(answer.getBytes());
			exchange.close();
		});
		speechService.start();
		Constants.STT_WEBSERVICE_URL = "http://127.0.0.1:" + speechService.getAddress().getPort() + "/?xjerr=1";
	}

	@After
	public void stopSpeechService() {
		speechService.stop(0);
	}

	/**
	 * True when the message shown in the latest dialog is the given string resource.
	 */
	private boolean shows(int message) {
		return activity.getText(message).toString().equals(message());
	}

	@Test
	public void convertToMp3MakesMpegAudioAndCachesTheWav() throws Exception {
		File wav = wav("my memo.wav");
		// A fixed modification time lets the test check that the MP3 takes it over.
		wav.setLastModified(5000000L);
		start();
		choose("my memo.wav", R.string.convert_mp3);
		waitFor(() -> row("my memo.mp3") != null);
		File mp3 = new File(DIR, "my memo.mp3");
		byte[] audio = Files.readAllBytes(mp3.toPath());
		// An MP3 starts either with an ID3 tag or with an MPEG frame sync, the top 11 bits set:
		// the whole first byte and the top three bits of the second.
		assertTrue(new String(audio, 0, 3).equals("ID3") || ((audio[0] & 0xff) == 0xff && (audio[1] & 0xe0) == 0xe0));
		assertEquals(5000000L, mp3.lastModified());
		assertFalse(wav.exists());
		// The source WAV is moved to the cache folder rather than deleted, and its row disappears
		// from the list.
		assertTrue(new File(DIR + "/cache/my memo.wav").exists());
		assertNull(row("my memo.wav"));
	}

	@Test
	public void failingEncoderShowsErrorAndKeepsTheWav() throws Exception {
		File wav = wav("memo.wav");
		start();
		// /bin/false always exits with a failure, so encoding fails and the WAV must be kept.
		Constants.MP3_ENCODE_LOCATION = "/bin/false";
		choose("memo.wav", R.string.convert_mp3);
		waitFor(() -> shows(R.string.error_message_encoding));
		assertTrue(wav.exists());
		assertFalse(new File(DIR, "memo.mp3").exists());
	}

	@Test
	public void speechToTextPostsFlacAndSharesTheText() throws Exception {
		File wav = wav("my memo.wav");
		start();
		choose("my memo.wav", R.string.convert_stt);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hello world", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(contentType, contentType.endsWith("rate=16000"));
		assertEquals("fLaC", new String(posted, 0, 4));
		// In a FLAC stream, "fLaC" and the 4-byte block header come before STREAMINFO, whose
		// 20-bit sample rate starts 10 bytes in: bytes 18 and 19 and the top half of byte 20.
		assertEquals(16000, (posted[18] & 0xff) << 12 | (posted[19] & 0xff) << 4 | (posted[20] & 0xff) >> 4);
		// Waits until the WAV is still present and no _conv working file is left in the cache.
		waitFor(() -> wav.exists() && new File(DIR + "/cache").list((dir, name) -> name.contains("_conv")).length == 0);
	}

	@Test
	public void speechToTextShowsNoTextServiceErrorsAndHungTools() throws Exception {
		wav("memo.wav");
		// An empty hypotheses list should lead to the no-text message, not an error.
		answer = "{\"hypotheses\":[]}";
		start();
		choose("memo.wav", R.string.convert_stt);
		waitFor(() -> shows(R.string.message_stt_no_text_found));

		status = 500;
		// Resets the latest dialog so that the check below sees only this attempt's dialog.
		ShadowAlertDialog.reset();
		choose("memo.wav", R.string.convert_stt);
		waitFor(() -> shows(R.string.error_message_generic));

		File hung = new File(DIR + "/cache/hung");
		try (FileWriter script = new FileWriter(hung)) {
			// A tool that sleeps 60 seconds, with a 1-second timeout set below, must be cut off
			// and reported as a generic error.
			script.write("#!/bin/sh\nexec sleep 60\n");
		}
		hung.setExecutable(true);
		Constants.SOX_BIN = hung.getPath();
		Constants.PROCESS_TIMEOUT_SEC = 1;
		ShadowAlertDialog.reset();
		choose("memo.wav", R.string.convert_stt);
		waitFor(() -> shows(R.string.error_message_generic));
	}
}
