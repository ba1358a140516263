/*
 * Captures microphone audio through AudioRecord on a background thread and appends the raw PCM
 * behind a 44-byte placeholder, which is filled in with the real header when recording ends. Calls
 * must come in order: setOutputFile, prepare (opens the file, state READY), start (state
 * RECORDING, starts the reader), then stop or release. The reader loops while state is RECORDING;
 * stop sets STOPPED, joins the reader and calls finish to seal the file. A read or write error
 * makes the reader call finish itself. Setting writer to null lets finish write the header at most
 * once.
 */
package de.fentelix.android.voicerecord.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Records the microphone as 8 kHz mono 16-bit PCM into a WAV file. Each chunk read goes to the
 * registered PcmDataListener; while paused, chunks are passed on but not written.
 */
public class ExtAudioRecorder {

	public enum State { INITIALIZING, READY, RECORDING, STOPPED }

	private static final int SAMPLE_RATE = 8000;
	private static final short CHANNELS = 1;
	private static final short BITS = 16;
	private static final int HEADER_SIZE = 44;

	private AudioRecord audioRecord;
	private int bufferSize;
	private String outputFile;
	private RandomAccessFile writer;
	/**
	 * Counts only bytes actually written, so paused chunks are left out; finish copies it into the
	 * header.
	 */
	private int payloadSize;
	private PcmDataListener listener;
	private Thread readThread;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so the reader thread sees stop() set STOPPED and leaves its loop.
	 */
	private volatile State state = State.INITIALIZING;
	/**
	 * Volatile because pause() and resume() are called from another thread than the reader that
	 * tests it.
	 */
	private volatile boolean paused = false;

	/**
	 * Only the uncompressed WAV recorder exists.
	 */
	public static ExtAudioRecorder getInstance(boolean compressed) {
		if (compressed) {
			throw new UnsupportedOperationException("Compressed recording is not supported");
		}
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder() {
		// The minimum buffer size is also the length of each read at the reader's buffer.
		this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
	}

	public State getState() {
		return this.state;
	}

	public void registerPcmListener(PcmDataListener listener) {
		this.listener = listener;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * Still answers after release().
	 */
	public String getOutputFile() {
		return this.outputFile;
	}

	/**
	 * Opens the output file and leaves room for the WAV header.
	 */
	public void prepare() throws IOException {
		this.writer = new RandomAccessFile(this.outputFile, "rw");
		this.writer.setLength(0);
		// setLength(0) drops any tail of an older, longer file, and the 44 zero bytes keep the
		// header's room until finish overwrites them.
		this.writer.write(new byte[HEADER_SIZE]);
		this.payloadSize = 0;
		this.state = State.READY;
	}

	/**
	 * Starts recording and the thread that reads the microphone.
	 */
	public void start() {
		this.audioRecord.startRecording();
		this.state = State.RECORDING;
		this.readThread = new Thread() {
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (ExtAudioRecorder.this.state == ExtAudioRecorder.State.RECORDING) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read < 0) {
						// A read error ends the recording as stop() does.
						finish();
						return;
					} else if (read == 0) {
						// An empty read carries no audio, so the level bar is left as it is.
						continue;
					}
					// Read once so that the flag given to the listener and the choice to write
					// come from the same value.
					boolean isPaused = paused;
					// Trims the chunk to the bytes read and gives the listener its own array,
					// since buffer is refilled by the next read.
					byte[] chunk = Arrays.copyOf(buffer, read);
					if (listener != null) {
						listener.receivePcmData(chunk, isPaused);
					}
					if (!isPaused) {
						try {
							writer.write(chunk);
							payloadSize += read;
						} catch (IOException e) {
							finish();
							return;
						}
					}
				}
			}
		};
		this.readThread.start();
	}

	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
	}

	/**
	 * Ends reading, finishes the WAV file and tells the listener on the main thread.
	 */
	public void stop() {
		// Only a running recording is stopped, so a second stop, or a stop after the reader ended
		// on an error, does nothing.
		if (this.state == State.RECORDING) {
			this.state = State.STOPPED;
			try {
				// Waiting for the reader keeps its last write from racing with the header that
				// finish writes.
				this.readThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * Stops a running recording and frees the microphone.
	 */
	public void release() {
		stop();
		this.audioRecord.release();
	}

	/**
	 * Writes the RIFF/WAVE header with the sizes of what was written and closes the file. Runs
	 * once, from stop() or from the reading thread.
	 */
	private synchronized void finish() {
		if (this.writer == null) {
			return;
		}
		this.state = State.STOPPED;
		try {
			this.audioRecord.stop();
			this.writer.seek(0);
			this.writer.writeBytes("RIFF");
			// RandomAccessFile writes big endian and WAV wants little endian, hence reverseBytes.
			// The RIFF size is the 44-byte header minus 8 plus the payload, e.g. 800 bytes of
			// audio gives 836.
			this.writer.writeInt(Integer.reverseBytes(36 + this.payloadSize));
			this.writer.writeBytes("WAVEfmt ");
			// A 16-byte fmt chunk with format tag 1, which is plain PCM in WAV.
			this.writer.writeInt(Integer.reverseBytes(16));
			this.writer.writeShort(Short.reverseBytes((short) 1));
			this.writer.writeShort(Short.reverseBytes(CHANNELS));
			this.writer.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			// Byte rate 8000 * 1 * 16 / 8 = 16000 per second; block align below is 1 * 16 / 8 = 2
			// bytes.
			this.writer.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * BITS / 8));
			this.writer.writeShort(Short.reverseBytes((short) (CHANNELS * BITS / 8)));
			this.writer.writeShort(Short.reverseBytes(BITS));
			this.writer.writeBytes("data");
			this.writer.writeInt(Integer.reverseBytes(this.payloadSize));
			this.writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Marks the file as finished, so a later call returns at the null check.
		this.writer = null;
		if (this.listener != null) {
			// Posted to the main looper so the listener runs on the UI thread whichever thread
			// called finish.
			this.mainHandler.post(new Runnable() {
				public void run() {
					listener.onRecorderStop(ExtAudioRecorder.this);
				}
			});
		}
	}
}
