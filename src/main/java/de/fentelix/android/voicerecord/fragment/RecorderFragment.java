/*
 * Drives a single WAV recording session and its live display. The record button takes a partial
 * wake lock and starts the RecordWav task. That task builds the ExtAudioRecorder off the UI
 * thread, registers this fragment as its PCM listener and starts writing the next free
 * record<N>.wav. While recording, TimerThread advances a clock once per second, and receivePcmData
 * paints a peak-level bar into a bitmap. Stop and pause first block until RecordWav has finished,
 * because extAudioRecorder is assigned on that background thread. After a stop, a properties file
 * with the file time and last known location is written. onRecorderStop and resetControls restore
 * the buttons and release the wake lock.
 */
package de.fentelix.android.voicerecord.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fentelix.android.voicerecord.Constants;
import de.fentelix.android.voicerecord.PreferencesActivity;
import de.fentelix.android.voicerecord.R;
import de.fentelix.android.voicerecord.VoiceRecordActivity;
import de.fentelix.android.voicerecord.audio.ExtAudioRecorder;
import de.fentelix.android.voicerecord.audio.PcmDataListener;
import de.fentelix.android.voicerecord.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 
 * Purpose: Main UI for controling recorder
 * 
 */
public class RecorderFragment extends Fragment implements OnClickListener,
		PcmDataListener {

	private int frequency = 8000;
	private int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Worker threads post UI changes through this handler, which runs them on the thread that
	 * constructed the fragment.
	 */
	private Handler handler = new Handler();

	private TimerThread timerThread = null;
	/**
	 * True from the record click until the stop click. If onRecorderStop runs while it is still
	 * true, the stop was not requested, and an error dialog is shown.
	 */
	private boolean isRecording = false;

	private ExtAudioRecorder extAudioRecorder;
	private RecordWav recordWav;
	/**
	 * A partial wake lock keeps the CPU running with the screen off. It is taken on record and
	 * released in onRecorderStop or onDetach.
	 */
	private PowerManager.WakeLock wakeLock = null;

	private ImageView imageView;
	private Bitmap bitmap;
	/**
	 * Draws straight into bitmap, which imageView displays. The view must be invalidated before
	 * changes appear.
	 */
	private Canvas canvas;
	private Paint paint;

	private Button recordButton;
	private Button stopButton;
	private Button pauseButton;
	private TextView timeText;
	private ImageButton infoImage;
	private ImageButton preferencesImage;

	private Dialog helpDialog;

	private Animation pauseAnimation;

	private View mainView;
	/**
	 * Set to this in onActivityCreated, so that RecordWav can register the fragment as the
	 * recorder's PCM listener.
	 */
	private RecorderFragment fragment;

	SharedPreferences prefs;
	
	public RecorderFragment() {
		super();
		this.handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mainView = inflater.inflate(R.layout.fragment_recorder, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.recordButton = (Button) this.mainView
				.findViewById(R.id.RecordButton);
		this.recordButton.setOnClickListener(this);
		this.pauseButton = (Button) this.mainView.findViewById(R.id.PauseButton);
		this.pauseButton.setOnClickListener(this);
		this.stopButton = (Button) this.mainView.findViewById(R.id.StopButton);
		this.stopButton.setOnClickListener(this);
		this.timeText = (TextView) this.mainView.findViewById(R.id.TimeText);
		this.infoImage = (ImageButton) this.mainView.findViewById(R.id.InfoImage);
		this.infoImage.setOnClickListener(this);
		this.preferencesImage = (ImageButton) this.mainView.findViewById(R.id.PreferencesImage);
		this.preferencesImage.setOnClickListener(this);
		this.imageView = (ImageView) this.mainView.findViewById(R.id.AmplitudeImage);

		// The bar's width becomes the display width in pixels, replacing the default of 450.
		// receivePcmData scales peaks to this width.
		this.imageWidth = this.getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		this.bitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight,
				Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
		this.paint = new Paint();
		this.paint.setColor(Color.GREEN);
		this.canvas.drawColor(Color.BLACK);
		this.imageView.setImageBitmap(this.bitmap);

		this.fragment = this;

		// Fades from opaque to transparent over 500 ms, then back, forever, which makes the pause
		// button blink. onClick also treats the presence of this animation on the button as the
		// paused state.
		this.pauseAnimation = new AlphaAnimation(1, 0);
		this.pauseAnimation.setDuration(500);
		this.pauseAnimation.setInterpolator(new LinearInterpolator());
		this.pauseAnimation.setRepeatCount(Animation.INFINITE);
		this.pauseAnimation.setRepeatMode(Animation.REVERSE);

		PowerManager pm = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);
		this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				VoiceRecordActivity.TAG);
		
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	
	/**
	 *  onDetach()
	 *  
	 *  Releases the wakeLock if it is still held.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

	}
	
	@Override
	public void onClick(View view) {
		if (view == this.recordButton) {
			if (this.extAudioRecorder != null
					&& this.extAudioRecorder.getState() == ExtAudioRecorder.State.RECORDING) {
				this.extAudioRecorder.release();
			}

			// Wake locks are reference counted by default, so acquiring only when not held keeps
			// one release enough.
			if (!this.wakeLock.isHeld()) {
				this.wakeLock.acquire();
			}
			this.isRecording = true;
			this.recordButton.setVisibility(View.GONE);
			this.pauseButton.setVisibility(View.VISIBLE);
			this.stopButton.setVisibility(View.VISIBLE);
			// RecordWav assigns extAudioRecorder on a background thread, so the field may not be
			// set yet when execute() returns; stop and pause wait for it.
			this.recordWav = new RecordWav();
			this.recordWav.execute();

			this.timerThread = new TimerThread();
			this.timerThread.start();

		} else if (view == this.stopButton) {
			// Cleared before stop(). If onRecorderStop runs as a result, it then treats this as a
			// requested stop and shows no error.
			this.isRecording = false;
			// Blocks the UI thread until RecordWav's background work returns.
			this.awaitRecorder();
			this.extAudioRecorder.stop();
			this.extAudioRecorder.release();

			if (extAudioRecorder.getOutputFile() != null) {
				saveMetadata(new File(this.extAudioRecorder.getOutputFile()));
			}

			this.resetControls();
		} else if (view == this.pauseButton) {
			this.awaitRecorder();
			// An animation on the button means the recording is paused, so this click resumes it.
			if (view.getAnimation() != null) {
				view.clearAnimation();

				this.extAudioRecorder.resume();
				this.timerThread.pause = false;
			} else {
				view.startAnimation(this.pauseAnimation);

				this.extAudioRecorder.pause();
				this.timerThread.pause = true;
			}
		} else if (view == this.infoImage) {
			// The dialog is built once and reused. getHelpDialog returns null when the help text
			// cannot be read, so a later click tries again.
			if (this.helpDialog == null) {
				this.helpDialog = getHelpDialog();
			}
			if (this.helpDialog != null) {
				this.helpDialog.show();
			}
		} else if( view == this.preferencesImage) {
			Intent preferencesIntent = new Intent(getActivity().getBaseContext(), 
                    PreferencesActivity.class);

          startActivity(preferencesIntent);

		}
	}

	/**
	 * Waits until RecordWav has created and started the recorder.
	 */
	private void awaitRecorder() {
		try {
			// get() waits for doInBackground to return. Failures inside it are already caught
			// there, so this mostly just waits.
			this.recordWav.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetControls() {
		this.isRecording = false;
		
		// Refresh the file list after recording
		((VoiceRecordActivity)this.getActivity()).refreshFilelist();

		this.canvas.drawColor(Color.BLACK);
		this.pauseButton.clearAnimation();
		this.recordButton.setVisibility(View.VISIBLE);
		this.pauseButton.setVisibility(View.GONE);
		this.stopButton.setVisibility(View.GONE);
	}

	/**
	 * Counts up from 1 and returns the first name for which neither a .wav nor a .mp3 exists,
	 * without an extension. For example, with record1.wav and record2.mp3 present, prefix "record"
	 * yields "record3".
	 */
	public String getDefaultFileName(String prefix) {
		int i = 1;
		while (true) {
			File fw = new File("/sdcard/voicerecord/" + prefix + i + ".wav");
			File fm = new File("/sdcard/voicerecord/" + prefix + i + ".mp3");
			if (!fw.exists() && !fm.exists())
				return prefix + i;
			i++;
		}
	}

	/** Audio amplitude image stuff ** */

	private int imageWidth = 450;
	/**
	 * Height of the level bar and of its bitmap, in pixels.
	 */
	private int imageHeight = 20;

	/**
	 * Reads data as 16-bit little-endian samples and keeps the largest positive one. Negative
	 * samples never raise the peak, and an odd trailing byte is ignored. The peak becomes a bar
	 * length: div = 32767 / imageWidth. For width 480, div is 68, and a peak of 16384 draws a bar
	 * 240 pixels long.
	 */
	@Override
	public void receivePcmData(byte[] data, boolean isPaused) {
		this.canvas.drawColor(Color.BLACK);
		if (!isPaused) {
			short peak = 0;
			for (int i = 0; i < data.length / 2; i++) {
				short curSample = this.getShort(data[2 * i], data[2 * i + 1]);
				if (curSample > peak) {
					peak = curSample;
				}
			}
			int div = Short.MAX_VALUE / imageWidth;
			// The gradient runs green to red from (0,0) to (100,280). CLAMP keeps every point past
			// the end red.
			Shader shader = new LinearGradient(0, 0, 100, 280, Color.GREEN,
					Color.RED, Shader.TileMode.CLAMP);
			this.paint.setShader(shader);
			this.canvas.drawRect(0, 0, peak / div, imageHeight, this.paint);

			// Invalidate the ImageView on the UI thread
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					imageView.invalidate();
				}
			});
		}
	}

	@Override
	public void onRecorderStop(ExtAudioRecorder extAudioRecorder) {
		// Setting terminate lets TimerThread finish after its current sleep. It then resets the
		// clock text to 00:00:00.
		if (this.timerThread != null) {
			this.timerThread.terminate = true;
			this.timerThread = null;
		}
		this.canvas.drawColor(Color.BLACK);
		if (this.isRecording) {
			this.showDialog(getText(R.string.dialog_title_error),
					getText(R.string.error_message_generic), true);
			// The recorder passed in may be null when RecordWav failed before getInstance
			// returned.
			if (extAudioRecorder != null
					&& extAudioRecorder.getState() == ExtAudioRecorder.State.RECORDING) {
				extAudioRecorder.release();
			}
		}
		this.resetControls();

		if (this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}

		// ScanRecordings defaults to false, so a rescan happens only when the user has turned it
		// on.
		if (prefs.getBoolean("ScanRecordings", false)) {
			FileUtil.rescanSdcard(this.getActivity());
		}
	}

	/**
	 * Creates, prepares and starts the recorder off the UI thread. A failure ends the recording as
	 * a recorder that stops by itself does.
	 */
	private class RecordWav extends AsyncTask<Void, double[], Void> {

		/**
		 * Any exception posts onRecorderStop to the handler. Because isRecording is still true at
		 * that point, the user sees the generic error dialog and the controls reset.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				extAudioRecorder = ExtAudioRecorder.getInstance(false);
				extAudioRecorder.registerPcmListener(fragment);

				System.out.println("STATE: " + extAudioRecorder.getState());
				String tmpFilename = getDefaultFileName("record");
				System.out.println(tmpFilename);

				// The name comes from getDefaultFileName, so an existing .wav or .mp3 with the
				// same number is not overwritten.
				extAudioRecorder.setOutputFile("/sdcard/voicerecord/"
						+ tmpFilename + ".wav");

				System.out.println("STATE: " + extAudioRecorder.getState());
				extAudioRecorder.prepare();
				System.out.println("Starting recorder!");
				extAudioRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					public void run() {
						onRecorderStop(extAudioRecorder);
					}
				});
			}
			return null;
		}

	}

	/**
	 * Posts to the handler, so it can be called from any thread. When showOkButton is false, the
	 * dialog has no buttons.
	 */
	private void showDialog(final CharSequence title, final CharSequence body,
			final boolean showOkButton) {
		this.handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(title);
				builder.setMessage(body);
				if (showOkButton) {
					builder.setPositiveButton(getText(R.string.button_ok), null);
				}
				AlertDialog ad = builder.create();
				ad.show();
			}
		});
	}

	/**
     * Combines a little-endian byte pair into a 16-bit sample.
     */
    private short getShort(byte lowByte, byte highByte) {
    	// The 0xFF mask stops the low byte's sign from spreading. For example, low 0x34 and high
    	// 0x12 give 0x1234 (4660), while low 0x00 and high 0xFF give -256.
    	return (short) (highByte << 8 | (lowByte & 0xFF));
    }

    
    /**
     * Counts elapsed recording seconds in ticks and skips ticks while pause is set. The UI thread
     * writes terminate and pause, and this thread reads them.
     */
    class TimerThread extends Thread {
		boolean terminate = false;
		boolean pause = false;
		long ticks = 0;

		@Override
		public void run() {
			while (!this.terminate) {
				try {
					Thread.sleep(1000);
					if (!this.pause) {
						this.ticks++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// For example, 3725 ticks show as 01:02:05. Hours wrap after 24, and the text is
				// posted every second, even while paused.
				final int seconds = (int) (this.ticks % 60);
				final int minutes = (int) (this.ticks / 60 % 60);
				final int hours = (int) (this.ticks / 3600 % 24);
				final String timeStr = String.format("%02d:%02d:%02d", hours,
						minutes, seconds);
				handler.post(new Runnable() {
					public void run() {
						timeText.setText(timeStr);
					}
				});
			}
			handler.post(new Runnable() {
				public void run() {
					timeText.setText("00:00:00");
				}
			});
		}
	}

    public static RecorderFragment newInstance() {
    	return new RecorderFragment();
	}

    /**
     * Reads the raw help resource as UTF-8, line by line, and loads it into a WebView as HTML.
     * Returns null if reading fails. Any key except DPAD_LEFT closes the dialog. Every key is
     * consumed because onKeyDown always returns true.
     */
    private Dialog getHelpDialog() {
		WebView wv = new WebView(getActivity());

		InputStream is = this.getResources().openRawResource(R.raw.help);

		StringBuilder sb = new StringBuilder();
		String line;
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			is.close();
		} catch (Exception e1) {
			return null;
		}
		String html = sb.toString();

		wv.loadData(html, "text/html", "utf-8");

		Dialog dialog = new Dialog(getActivity()) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
					this.dismiss();
				}
				return true;
			}
		};
		dialog.setTitle(getText(R.string.app_name));
		dialog.addContentView(wv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return dialog;
	}

    /**
     * Writes a properties file named after the recording into /sdcard/voicerecord/meta/. The file
     * time is the recording's lastModified value in milliseconds, which is 0 if the file is
     * missing. The four location keys are written only when a fix exists. Returns false if writing
     * fails.
     */
    private boolean saveMetadata(File file) {
		boolean result = true;
		String plainFileName = FileUtil.getPlainFileName(file);

		Properties props = new Properties();

		props.setProperty(Constants.META_PROP_FILE_TIME,
				Long.toString(file.lastModified()));

		Location loc = getBestLocation();
		if (loc != null) {
			props.setProperty(Constants.META_PROP_LOCATION_LATITUDE,
					Double.toString(loc.getLatitude()));
			props.setProperty(Constants.META_PROP_LOCATION_LONGITUDE,
					Double.toString(loc.getLongitude()));
			props.setProperty(Constants.META_PROP_LOCATION_ACCURACY,
					Float.toString(loc.getAccuracy()));
			props.setProperty(Constants.META_PROP_LOCATION_PROVIDER,
					loc.getProvider());
		}

		try (FileOutputStream fos = new FileOutputStream(
				"/sdcard/voicerecord/meta/" + plainFileName)) {
			props.save(fos, null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
    
    /**
     * Asks for the best enabled provider that offers fine accuracy and returns its last known fix.
     * No fresh location is requested, so the result may be old, or null when no provider or fix is
     * available.
     */
    private Location getBestLocation() {
		Location result = null;
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		LocationManager lm = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		String provider = lm.getBestProvider(crit, true);
		if (provider != null) {
			result = lm.getLastKnownLocation(provider);
		}

		return result;
	}
}
