/*
 * Dialog that plays one audio file. setFile must be called before show(), because show() builds
 * the player from selectedFile and starts playback at once. A button toggles play and pause, and a
 * seek bar scaled to the duration in milliseconds seeks on user drags. While the player is
 * playing, a background thread moves the bar and refreshes a time label through the handler.
 * Cancelling leads to dismiss(), which releases the player and clears the field that the poller
 * and the queued updates check.
 */
package de.fentelix.android.voicerecord.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import de.fentelix.android.voicerecord.R;
import de.fentelix.android.voicerecord.util.FileUtil;

import java.io.File;

public class MediaPlayerDialog extends Dialog implements DialogInterface.OnCancelListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	
	private MediaPlayer player;
	private File selectedFile;
	private Handler handler;
	private TextView title;
	private TextView time;
	private SeekBar seek;
	private ImageButton button;
	
	public MediaPlayerDialog(Context context) {
		super(context);
		init();
	}
	
	public MediaPlayerDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() { 
		handler = new Handler();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mediaplayer);
		title  = (TextView) findViewById(R.id.media_title);
		time   = (TextView) findViewById(R.id.media_time);
		seek   = (SeekBar) findViewById(R.id.media_seek);
		button = (ImageButton) findViewById(R.id.media_button);
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player != null) {
					if (player.isPlaying()) pause();
					else play();
				}
			}
		});
		
		setOnCancelListener(this);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Null when the dialog is dismissed before show() has created a player. The field is
		// cleared before the release, so the polling thread and queued time updates let it be.
		if (player != null) {
			MediaPlayer released = player;
			player = null;
			released.release();
		}
	}
	
	public void setFile(File file) {
		selectedFile = file;
	}
	
	@Override
	public void show() {
		super.show();
		// Widens the dialog to the full screen width after showing it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setAttributes(lp);
	
		createMediaPlayer();
	}
	
	public void play() {
		button.setImageResource(android.R.drawable.ic_media_pause);
		player.start();
		
		// Polls once a second while playing. The loop ends on pause, completion or dismiss, or on
		// any exception.
		new Thread() {
			public void run() {
				while (player != null && player.isPlaying()) {
					try {
						setTime();
						sleep(1000);
						seek.setProgress(player.getCurrentPosition());
						setTime();
					} catch (Exception e) {
						break;
					}
				}
			}
		}.start();
	}

	public void pause() {
		button.setImageResource(android.R.drawable.ic_media_play);
		player.pause();
	}
	
	/**
	 * Any failure, such as a missing file, an unreadable format or setFile never being called, is
	 * printed and closes the dialog.
	 */
	public void createMediaPlayer() {
		try {
			title.setText(FileUtil.getPlainFileName(selectedFile));
			player = new MediaPlayer();
			player.setDataSource(selectedFile.getAbsolutePath());
			player.prepare();
			player.setOnCompletionListener(this);
			int duration = player.getDuration();
			// The maximum equals the duration in milliseconds, so the bar's progress can be set
			// directly from getCurrentPosition().
			seek.setMax(duration);
			seek.setOnSeekBarChangeListener(this);
			play();
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}

	private void setTime() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An update queued before dismiss() finds no player.
				if (player == null) {
					return;
				}
				// Formats the position as hh:mm:ss. For example, 3725000 ms gives 3725 s, which
				// shows as 01:02:05; hours wrap at 24.
				int totalSecs = player.getCurrentPosition()/1000;
				int secs  = totalSecs % 60;
				int mins  = (totalSecs / 60) % 60;
				int hours = (totalSecs / 3600) % 24;
				String timeStr = String.format("%02d:%02d:%02d",hours,mins,secs);
				time.setText(timeStr);
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds for the next play. Playback has stopped, so the polling loop exits on its next
		// check.
		mp.seekTo(0);
		setTime();
		button.setImageResource(android.R.drawable.ic_media_play);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; the poller's own setProgress calls arrive with fromUser false and
		// must not seek.
		if (fromUser) {
			player.seekTo(progress);
			setTime();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
