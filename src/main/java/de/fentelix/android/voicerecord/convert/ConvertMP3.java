package de.fentelix.android.voicerecord.convert;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;

import de.fentelix.android.voicerecord.Constants;
import de.fentelix.android.voicerecord.R;
import de.fentelix.android.voicerecord.VoiceRecordActivity;
import de.fentelix.android.voicerecord.fragment.FileListFragment;
import de.fentelix.android.voicerecord.util.FileUtil;

import java.io.File;

/**
 * Encode the audio-message in WAV format to MP3 format.
 */
public class ConvertMP3 {

	private Fragment									fragment;
	private Handler										handler;
	private boolean convertCanceled;
	
	public ConvertMP3(Fragment fragment, Handler handler) {
		this.fragment = fragment;
		this.handler = handler;
	}
	
	/**
	 * Encode the WAV file to an MP3 file with the same name but the MP3-extension.
	 */
	public void convertToMP3(final File file) {
		
		// Reset for each conversion. The cancel listener sets it so the catch block skips the
		// error dialog.
		convertCanceled = false;
		
		final ProgressDialog progress = ProgressDialog.show(fragment.getActivity(), "", fragment.getText(R.string.please_wait), true);
		progress.show();
		
		// Encode the WAV file to MP3
		new Thread() {
			public void run() {
				PowerManager pm = (PowerManager) fragment.getActivity().getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, VoiceRecordActivity.TAG);
				// A partial wake lock keeps the CPU running with the screen off. The finally block
				// releases it on every path.
				wakeLock.acquire();
				
				// Rename temp-file name to prevent special character issues
				File tmpFile = new File(file.getParent()+ "/"+file.getName().replaceAll(" ", Constants.SPACE_REPLACEMENT_CHARACTER));
				// Renamed back after waitFor, or in the catch block if exec throws.
				file.renameTo(tmpFile);

				String in = tmpFile.getAbsolutePath();
				// Only a trailing lowercase ".wav" is replaced, e.g. rec.wav becomes rec.mp3. Any
				// other name leaves out equal to in.
				final String out = in.replaceAll("(.*)\\.wav$",
						"$1.mp3");

				try {
					try {
						// exec(String) splits the command on whitespace, which is why spaces in
						// the name were replaced first.
						String cmd = Constants.MP3_ENCODE_LOCATION + " -quit -quiet "+in+" "+out;
						final Process proc = Runtime.getRuntime().exec(cmd);
						
	                    // Cancelling is wired up only after the process exists, so proc is never
	                    // null in the listener.
	                    progress.setCanceledOnTouchOutside(false);
	                    progress.setCancelable(true);
	                    progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    					
							@Override
							public void onCancel(DialogInterface dialog) {
								
								// Next, start a new Thread that will take care of
								// killing the process
								new Thread() {
									public void run() {
										// Set before destroy so the failed waitFor path sees it
										// and shows no error.
										convertCanceled = true;
										try {
											// Just kill the process ;-)
											proc.destroy();
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											// Delete the temporary mp3-file
											(new File(out)).delete();
											// Dismiss the progress dialog
											progress.cancel();
										}
									}
								}.start();
								
							}
						});

						int ret;

						// Blocks until the encoder exits. A nonzero code, including one caused by
						// destroy on cancel, goes to the catch block.
						ret = proc.waitFor();

						// The original WAV name is restored before the exit code is checked, so it
						// is kept on failure too.
						tmpFile.renameTo(file);
						in = file.getAbsolutePath();
						
						if (ret != 0) {
							throw new Exception("Conversion failed: " + ret);
						}
						// Restore the original spaces in the output file name
						File tmpOutFile = new File(out);
						File outFile = new File(tmpOutFile.getParent()+"/"+tmpOutFile.getName().replaceAll(Constants.SPACE_REPLACEMENT_CHARACTER, " "));
						tmpOutFile.renameTo(outFile);
						
						File inFile = new File(in);
						// The MP3 takes the WAV's modification time.
						outFile.setLastModified(inFile.lastModified());
						
						// Move or delete the encoded wave-file
						if (ConvertSTT.isSTTAvailable()) {
							inFile.renameTo(new File("/sdcard/voicerecord/cache/"
									+ inFile.getName()));
						} else {
							// wave-file is not used any longer, so just delete
							inFile.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Just clean up the mess
						tmpFile.renameTo(file);
						// Delete the temporary mp3-file

						new File(out).delete();

						// Show a dialog unless the user canceled the conversion
						if (!convertCanceled) {
							showDialog(
									fragment.getText(R.string.dialog_title_error),
									fragment.getText(R.string.error_message_encoding),
									true);
						}
					}

				} finally {
					// Runs on the worker thread, so refresh and rescan are called off the UI
					// thread.
					wakeLock.release();
					progress.dismiss();
					if (fragment instanceof FileListFragment) {
						((FileListFragment) fragment).refresh();
					}
					// Tell the Android system to rescan the external storage
					FileUtil.rescanSdcard(fragment.getActivity());
				}
			}

		}.start();

	}
	
	
	private void showDialog(final CharSequence title, final CharSequence body, final boolean showOkButton) {
		// Posted through handler because it is called from the encoding thread.
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
				builder.setTitle(title);
				builder.setMessage(body);
				if(showOkButton) {
					builder.setPositiveButton(fragment.getText(R.string.button_ok), null);
				}
		    	AlertDialog ad = builder.create();
		    	ad.show();
			}
		});
	}

}
