package de.fentelix.android.voicerecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import de.fentelix.android.voicerecord.convert.ConvertSTT;
import de.fentelix.android.voicerecord.fragment.AboutFragment;
import de.fentelix.android.voicerecord.fragment.FileListFragment;
import de.fentelix.android.voicerecord.fragment.RecorderFragment;
import de.fentelix.android.voicerecord.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * This is the Main and only activity of the VoiceRecord-Project.
 */
public class VoiceRecordActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * TAG for Log.[e|w|i|d]
	 */
	public static String 								TAG									= "VoiceRecord";
	
	private Activity									activity;
	private Handler										handler;
	private SharedPreferences							prefs;
	
	
	private FileListFragment							fileListFragment;
	private RecorderFragment							recorderFragment;
	
	private AdView  									admobView;

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		handler = new Handler();
		setContentView(R.layout.main);
		
		// On API 21 and later the encoder name is switched here, before onResume reads it. Both
		// the extraction path and the asset opened in extractMp3Encoder come from this name.
		if(Build.VERSION.SDK_INT >= Constants.VERSION_CODE_LOLLIPOP) {
			Constants.MP3_ENCODER_NAME = Constants.MP3_ENCODER_NAME_PIE;
		}

		
		// A recreated activity gets its fragments back from the saved state, so they are only
		// looked up.
		if (savedInstanceState == null) {
			fileListFragment = FileListFragment.newInstance();
			recorderFragment = RecorderFragment.newInstance();

			// commit() only schedules each transaction, so neither fragment is attached when
			// onCreate returns.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_files, fileListFragment, "files").commit();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_recorder, recorderFragment, "recorder").commit();
		} else {
			fileListFragment = (FileListFragment) getSupportFragmentManager().findFragmentByTag("files");
			recorderFragment = (RecorderFragment) getSupportFragmentManager().findFragmentByTag("recorder");
		}
  	    // onResume runs after onCreate, so on a first start this directory may not exist yet when
  	    // it is set.
  	    fileListFragment.setCurrentDirectory("/sdcard/voicerecord");

		
		// onCreate already runs on the UI thread, so runOnUiThread executes this block at once
		// rather than posting it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		
				MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
				AdView mAdView = (AdView) findViewById(R.id.admobad);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		});

		// Get application preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any change to the default preferences, including ones this activity writes, calls
		// onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);

		checkSTT();
	}

	/**
	 * One item that shows the about page.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.help_title).setIcon(R.drawable.ic_menu_info_details);
		return true;
	}

	/**
	 * Shows the about page in place of the list; back returns to the list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_files, AboutFragment.newInstance())
				.addToBackStack(null).commit();
		return true;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	/**
	 * Called when the current activity returns to the foreground after
	 * onPause() was called on this or a new Activity appears in the
	 * foreground. Always followed by onPause().
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// This setup runs on every resume. Each step is repeatable: directories are created only
		// when missing, and createNewFile leaves an existing marker untouched.
		File f = new File("/sdcard/voicerecord");

		if (!f.exists()) {
			f.mkdirs();
		}
		
		// ScanRecordings defaults to false, which writes .nomedia and hides the recordings from
		// media scanning. True removes the marker.
		if(prefs.getBoolean("ScanRecordings", false)) {
			new File("/sdcard/voicerecord/.nomedia").delete();
		} else {
			createNoMediaFile("/sdcard/voicerecord");
		}
		
		// Tell the Android system to rescan the external storage
		FileUtil.rescanSdcard(this);

		f = new File("/sdcard/voicerecord/meta");

		if (!f.exists()) {
			f.mkdirs();
		}

		f = new File("/sdcard/voicerecord/meta/pictures");

		if (!f.exists()) {
			f.mkdirs();
		}
		
		f = new File("/sdcard/voicerecord/cache");

		if (!f.exists()) {
			f.mkdirs();
		}
		// The cache folder is hidden whatever the preference.
		createNoMediaFile("/sdcard/voicerecord/cache");
		
		// The encoder lives in "bin" next to the files directory, e.g. <app data dir>/bin/<encoder
		// name>.
		String binDir = activity.getFilesDir().getParent()+"/bin";
		String mp3encoderLocation = binDir+"/"+Constants.MP3_ENCODER_NAME;
			
		// The files does not exists, so just copy from assets
		if(!(new File(mp3encoderLocation)).exists()) {
			extractMp3Encoder(binDir,mp3encoderLocation);
		} else {
			// Any existing file at this path is used as the encoder without comparing it to the
			// asset.
			Constants.MP3_ENCODE_LOCATION = mp3encoderLocation;
		}
	}
	
	/**
	 * Called by the Android system whenever the device's configuration changes
	 * while your activity is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * The XLARGE constant itself is the mask. Size values run 1 to 4 and only 4 has that bit, so
	 * only xlarge screens match.
	 */
	private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
	
	
	/**
	 * Show a modal alert-dialog with a given title, message, icon and a single button.
	 * @param title the title.
	 * @param body the message.
	 * @param iconId the icon's resource id.
	 * @param onClickListener the listener that is called after button is clicked. 
	 */
	private void showAlertDialog(final CharSequence title, final CharSequence body, final int iconId, final DialogInterface.OnClickListener onClickListener) {
		// Posted via handler, which was created in onCreate and so runs on the UI thread. Callers
		// may therefore be on background threads.
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setIcon(iconId);
				builder.setMessage(body);
		    	builder.setPositiveButton(VoiceRecordActivity.this.getText(R.string.button_ok), onClickListener);
		    	AlertDialog ad = builder.create();
		    	ad.show();
			}
		});
	}
	
	/**
	 * Show a modal input-dialog with a given title, message, input widget, icon and an OK and a cancel button.
	 * @param title the title.
	 * @param body the message.
	 * @param input the EditText widget.
	 * @param iconId the icon's resource id.
	 * @param onClickListenerOk the listener that is called after the OK button is clicked. 
	 * @param onClickListenerCancel the listener that is called after the cancel button is clicked. 
	 */
	private void showInputDialog(final CharSequence title, final CharSequence body, final EditText input, final int iconId, final DialogInterface.OnClickListener onClickListenerOk, final DialogInterface.OnClickListener onClickListenerCancel) {
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setIcon(iconId);
				builder.setMessage(body);
				// The EditText becomes the dialog's content view, so each call needs a widget that
				// has no parent yet.
				builder.setView(input);
		    	builder.setPositiveButton(VoiceRecordActivity.this.getText(R.string.button_ok), onClickListenerOk);
		    	builder.setNegativeButton(VoiceRecordActivity.this.getText(R.string.button_cancel), onClickListenerCancel);
		    	AlertDialog ad = builder.create();
		    	ad.show();
			}
		});
	}
	
	
	/**
	 * Extract the MP3 encoder binary from the assets folder to make it usable.
	 */
	private void extractMp3Encoder(String binDir, String mp3encoderLocation) {
		
		(new File(binDir)).mkdirs();
		
		Log.i(TAG, "Extracting MP3 encoder...");
		
		// The asset and the target file share MP3_ENCODER_NAME, so the API switch in onCreate
		// selects both.
		try (InputStream is = getAssets().open(Constants.MP3_ENCODER_NAME);
				FileOutputStream fos = new FileOutputStream(mp3encoderLocation)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream. Only len bytes are written, so a short last chunk
            // is not padded.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            // 771 gives owner and group read, write and execute, and others execute only. The
            // encoder must be executable to run via exec.
            Runtime.getRuntime().exec("chmod 771 "+binDir);
            Runtime.getRuntime().exec("chmod 771 "+mp3encoderLocation);

            // Set only after the copy and chmod calls return without an exception.
            Constants.MP3_ENCODE_LOCATION = mp3encoderLocation;
            
		} catch(Exception e) {
			// Failures are only logged. A partly written file is removed, so the next onResume
			// tries the extraction again.
			new File(mp3encoderLocation).delete();
			e.printStackTrace();
			Log.e(TAG, "Error extracting MP3 encoder!");
			
		}
	}

	/**
	 * Copy the binaries from the source to the destination and chmod them
	 */
	public static void copyBinFiles(String src, String dest) {
		
		// Only dest's parent directory is created. If src cannot be opened, the error is logged
		// and no output file is made.
		File inFile = new File( src );
		File outFile = new File( dest );
		String parentDir = (new File(dest)).getParent();

		(new File(parentDir)).mkdirs();
		
		Log.i(TAG, "Copying binary from "+src+" to "+dest);
		
		try (FileInputStream fis = new FileInputStream ( inFile );
				FileOutputStream fos = new FileOutputStream ( outFile )) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            Runtime.getRuntime().exec("chmod 771 "+parentDir);
            Runtime.getRuntime().exec("chmod 771 "+dest);
            
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error extracting MP3 encoder!");
			
		}

	}
	
	/**
	 * Returns true when dirName is a directory and createNewFile does not throw, including when
	 * the marker already existed.
	 */
	private boolean createNoMediaFile(String dirName) {
		boolean success = false;
		File f = new File(dirName);
		if(f.isDirectory()) {
			try {
				(new File(dirName+"/.nomedia")).createNewFile();
				success = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public void refreshFilelist() {
		fileListFragment.refresh();
	}

	
	private void showSelectDialog(final CharSequence title, final CharSequence body, final int iconId, final DialogInterface.OnClickListener onClickListenerOk, final DialogInterface.OnClickListener onClickListenerCancel) {
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setIcon(iconId);
				builder.setMessage(body);
		    	builder.setPositiveButton(VoiceRecordActivity.this.getText(R.string.button_ok), onClickListenerOk);
		    	builder.setNegativeButton(VoiceRecordActivity.this.getText(R.string.button_cancel), onClickListenerCancel);
		    	AlertDialog ad = builder.create();
		    	ad.show();
			}
		});
	}
	
	


	/**
	 * Check if STT is supported by a third party application
	 */
	private void checkSTT() {

		// The prompt appears at most once. The flag is saved right after the dialog is queued,
		// whichever button is later pressed, and a null cancel listener just closes it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean messageShown = prefs.getBoolean(Constants.PREFERENCES_STT_MESSAGE_SHOWN, false);

		if(!messageShown && !ConvertSTT.isSTTAvailable()) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.STT_MARKET_URI));
					try {
						// If nothing can open the store URI, startActivity throws
						// ActivityNotFoundException, which is only logged.
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			final CharSequence message = getText(R.string.message_stt_support);
			showSelectDialog(getText(R.string.dialog_title_stt_support), message, R.drawable.dialog_question,
					onClickListener, null);

			// save STT message state
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Constants.PREFERENCES_STT_MESSAGE_SHOWN, true);
			// This write also triggers onSharedPreferenceChanged, so it causes a media rescan.
			editor.commit();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Runs for every changed key, not just ScanRecordings. Any preference write reapplies the
		// marker and rescans.
		if(prefs.getBoolean("ScanRecordings", false)) {
			new File("/sdcard/voicerecord/.nomedia").delete();
		} else {
			createNoMediaFile("/sdcard/voicerecord");
		}
		System.out.println("RESCAN!!");
		FileUtil.rescanSdcard(this);
	}
		

}
