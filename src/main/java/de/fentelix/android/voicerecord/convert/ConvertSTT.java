/*
 * Turns a recording into text on a worker thread, so the caller only starts the job and a progress
 * dialog stays open until it ends. The worker moves the source file under a space-free name and
 * runs SoX and then FLAC as external processes. It posts the FLAC file over HTTP and parses the
 * JSON reply. Each stage installs its own cancel listener on the shared dialog, and each listener
 * aborts only that stage. The sttCanceled flag, set from the UI side and read by the worker,
 * suppresses the error dialog and the final dismiss after a cancel. A finally block restores the
 * file name, deletes the intermediates and releases the wake lock.
 */
package de.fentelix.android.voicerecord.convert;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import de.fentelix.android.voicerecord.Constants;
import de.fentelix.android.voicerecord.R;
import de.fentelix.android.voicerecord.VoiceRecordActivity;
import de.fentelix.android.voicerecord.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Turns a recording into text: resamples it to 16 kHz WAV with SoX, encodes that to FLAC, posts
 * the FLAC to the speech web service (Constants.STT_WEBSERVICE_URL) and offers the first transcription through a share
 * chooser.
 */
public class ConvertSTT {
	
	private static String TAG = "VoiceRecordSTT";
	
	private Fragment fragment;
	private Handler handler;
	/**
	 * Set from cancel listeners and read by the worker thread. It is reset at the start of each
	 * conversion.
	 */
	private boolean sttCanceled;
	
	public ConvertSTT(Fragment fragment, Handler handler) {
		this.fragment = fragment;
		this.handler  = handler;
	}
	
	public void convertToText(final File inFile) {
		
		final ProgressDialog progress = ProgressDialog.show(fragment.getActivity(), "", fragment.getText(R.string.please_wait), true);
		progress.setCanceledOnTouchOutside(false);
		progress.show();

		
		final File file;
		// A WAV is used as is; for any other input the path points to a WAV with the same plain
		// name in the cache directory.
		if (FileUtil.getFileExtension(inFile).equals("wav")) file = inFile;
		else file = new File("/sdcard/voicerecord/cache/" + FileUtil.getPlainFileName(inFile)+".wav");
		
		sttCanceled = false;
		
		new Thread() {
			@Override
			public void run() {
				
				PowerManager pm = (PowerManager) fragment.getActivity().getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running through the external tools and the
				// upload while the screen may turn off; it is released in the finally block.
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, VoiceRecordActivity.TAG);
				wakeLock.acquire();
								
				// These patterns match the timestamp-named files created below, so leftovers from
				// an earlier run that never reached its cleanup are purged.
				FileUtil.deleteFiles("/sdcard/voicerecord/cache", "^[0-9]{10,}\\.flac$");
				FileUtil.deleteFiles("/sdcard/voicerecord/cache", "^[0-9]{10,}\\_conv.(wav|flac)$");
				
				// The commands are single strings that Runtime.exec splits on whitespace, so a
				// space in the name would break the path into separate arguments.
				File tmpFile  = new File("/sdcard/voicerecord/"+file.getName().replaceAll(" ", Constants.SPACE_REPLACEMENT_CHARACTER));
				file.renameTo(tmpFile);
				// One timestamp names both intermediates, which keeps a WAV and its FLAC paired,
				// and its digit count satisfies the ten-digit minimum of the purge patterns.
				long timeStamp = System.currentTimeMillis();
				File fileWav16 = new File("/sdcard/voicerecord/cache/"+timeStamp+"_conv.wav");
				File fileFlac  = new File("/sdcard/voicerecord/cache/"+timeStamp+"_conv.flac");
				
				final String soxCmd   = Constants.SOX_BIN+" "+tmpFile.getAbsolutePath()+" -r 16000 "+fileWav16.getAbsolutePath();
				final String flacCmd  = Constants.FLAC_BIN+" -f "+fileWav16.getAbsolutePath()+" "+fileFlac.getAbsolutePath();
				
				try {
					
					final Process procSox = Runtime.getRuntime().exec(soxCmd);
					// The watchdog destroys SoX if it is still running after the timeout; waitFor
					// then returns nonzero and the run takes the error path.
					new TimeOutThread(procSox, Constants.PROCESS_TIMEOUT_SEC*1000).start();
					progress.setCancelable(true);

					// Cancelling closes the process streams and destroys SoX off the UI thread.
					// The blocked reads or waitFor then fail into the catch block, which stays
					// silent because the flag is set.
					progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sttCanceled = true;
							new Thread() {
								public void run() {
									try {
										procSox.getInputStream().close();
										procSox.getErrorStream().close();
										procSox.destroy();
									} catch (Exception e) { 
									} finally {
										progress.dismiss();
									}
								}
							}.start();
						}
					});
					
					String procStdout;
					String procStderr;
					
					procSox.getOutputStream().close();
					// The tools write to files and print only to stderr, which is read to its end
					// first so that a long progress output cannot fill its pipe and block the tool.
					procStderr = FileUtil.readStringFromStream(procSox.getErrorStream());
					procStdout = FileUtil.readStringFromStream(procSox.getInputStream());
					procSox.getInputStream().close();
					procSox.getErrorStream().close();
					
					// A nonzero exit is turned into an exception so that the catch block shows the
					// error and the finally block cleans up.
					boolean retVal = procSox.waitFor() == 0;
					
					if (!retVal) {
						fileWav16.delete();
						Log.e(TAG,"SOX Cmd: "+soxCmd);
						Log.e(TAG,"SOX Stdout: "+procStdout);
						Log.e(TAG,"SOX Error: "+procStderr);
						throw new Exception("Error while executing SOX");
					}
					
					final Process procFlac = Runtime.getRuntime().exec(flacCmd);
					new TimeOutThread(procFlac, Constants.PROCESS_TIMEOUT_SEC*1000).start();
					progress.setCancelable(true);

					// Replaces the SoX listener, which would only act on a process that has
					// already finished.
					progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sttCanceled = true;
							new Thread() {
								public void run() {
									try {
										procFlac.getInputStream().close();
										procFlac.getErrorStream().close();
										procFlac.destroy();
									} catch (Exception e) { 
									} finally {
										progress.dismiss();
									}
								}
							}.start();
						}
					});
					
					procFlac.getOutputStream().close();
					procStderr = FileUtil.readStringFromStream(procFlac.getErrorStream());
					procStdout = FileUtil.readStringFromStream(procFlac.getInputStream());
					procFlac.getInputStream().close();
					procFlac.getErrorStream().close();
					
					retVal = procFlac.waitFor() == 0;
					
					if (!retVal) {
						fileFlac.delete();
						Log.e(TAG,"FLAC Cmd: "+flacCmd);
						Log.e(TAG,"FLAC Stdout: "+procStdout);
						Log.e(TAG,"FLAC Error: "+procStderr);
						throw new Exception("Error while executing FLAC");
					}
					// The service is asked for a single hypothesis because only the first one is
					// read below.
					final int maxResults = 1;
					
					// The service expects a hyphenated tag, so for example "de_DE" becomes
					// "de-DE".
					String locale = Locale.getDefault().toString().replaceAll("_", "-");
					URL url = new URL(Constants.STT_WEBSERVICE_URL+"&lang="+locale+"&maxresults="+maxResults);
					final URLConnection conn = url.openConnection();
					conn.setConnectTimeout(Constants.HTTP_CONNECT_TIMEOUT_SEC*1000);
					conn.setReadTimeout(Constants.HTTP_READ_TIMEOUT_SEC*1000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-type", "audio/x-flac; rate=16000");

					// In this stage, cancelling closes the connection streams so that a blocked
					// write or read fails.
					progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							new Thread() {
								public void run() {
									sttCanceled = true;
									try { 
										conn.getOutputStream().close();
										conn.getInputStream().close();
									} catch (Exception e) { 
									} finally {
										progress.cancel();
									}
								}
							}.start();
						}
					});
					
					// Changing the dialog message is posted to the handler because this code runs
					// on the worker thread.
					handler.post(new Runnable() {
						public void run() {
							progress.setMessage(fragment.getText(R.string.message_call_webservice));
						}
					});

					OutputStream out = conn.getOutputStream();
					FileInputStream fis = new FileInputStream(fileFlac);
					byte[] buf = new byte[1024];
					int read;
					while((read = fis.read(buf)) != -1) out.write(buf,0,read);
					fis.close();
					out.close();
					
	                String jsonStr = new String();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null) jsonStr = jsonStr+inputLine;
					in.close();
					
					// The return after a cancel still runs the finally block, so the cleanup
					// happens without showing a result.
					if (sttCanceled) return;
					
					JSONObject json = new JSONObject(jsonStr);
					
					// The reply is expected to look like {"hypotheses":[{"utterance":"..."}]}. A
					// missing key throws and leads to the generic error dialog.
					if (json.getJSONArray("hypotheses").length() > 0) {
						String result = json.getJSONArray("hypotheses").getJSONObject(0).getString("utterance");
								
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, result);
						fragment.getActivity().startActivity(Intent.createChooser(sharingIntent,null));
					} else {
						showDialog(fragment.getText(R.string.dialog_title_info),fragment.getText(R.string.message_stt_no_text_found),true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!sttCanceled) {
						showDialog(fragment.getText(R.string.dialog_title_error),fragment.getText(R.string.error_message_generic),true);
					}
				} finally {
					// Moves the source back to its original name whatever the outcome.
					tmpFile.renameTo(file);
					fileWav16.delete();
					fileFlac.delete();
					wakeLock.release();
					// After a cancel, the listener has already dismissed the dialog.
					if (!sttCanceled) progress.dismiss();
				}
			}
		}.start();
	}
	
	/**
	 * Builds and shows the dialog on the handler's thread, so the worker can call this. With
	 * showOkButton, an OK button that only closes the dialog is added.
	 */
	private void showDialog(final CharSequence title, final CharSequence body, final boolean showOkButton) {
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
				builder.setTitle(title);
				builder.setMessage(body);
				if (showOkButton) builder.setPositiveButton(fragment.getText(R.string.button_ok),null);
				AlertDialog ad = builder.create();
				ad.show();
			}
		});
	}
	
	/**
	 * Speech-to-text needs both tool binaries at their configured paths.
	 */
	public static boolean isSTTAvailable() {
		File sox = new File(Constants.SOX_BIN);
		File flac = new File(Constants.FLAC_BIN);
		return sox.exists() && flac.exists();
	}
	
	/**
	 * Watchdog for one external process. It sleeps for the full timeout even when the process
	 * finishes early.
	 */
	class TimeOutThread extends Thread {
		
		private Process proc;
		private long millis;
		
		public TimeOutThread(Process proc, long millis) {
			this.proc = proc;
			this.millis = millis;
		}
		
		@Override
		public void run() {
			try {
				sleep(millis);
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running, and that is the case in which it gets destroyed.
					if (proc != null) proc.exitValue();
				} catch (IllegalThreadStateException e) {
					proc.destroy();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
	}
}
