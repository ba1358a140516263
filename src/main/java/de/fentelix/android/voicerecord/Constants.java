/*
 * Collects app-wide defaults as static fields: storage paths, metadata property keys, picture and
 * HTTP settings, the speech web service address and speech-tool binary paths. Many fields are
 * public and non-final, so any code can reassign them at run time. Fields built from other fields
 * take their value once, when the class initializes.
 */
package de.fentelix.android.voicerecord;

/**
 * Application Constants
 *
 */
public class Constants {

	/**
	 *  Defaults
	 */
	public static String ROOT_DIR="/sdcard";
	public static String MP3_ENCODER_NAME="bladeenc";
	public static String MP3_ENCODER_NAME_PIE="bladeenc_pie";
	public static String MP3_ENCODE_LOCATION=null;
	public static final String PACKAGE_NAME_GOOGLE_MAPS = "com.google.android.apps.maps";
	public static final String DEFAULT_DIR="/sdcard/voicerecord";
	/**
	 * This is a compile-time constant concatenation, so CACHE_DIR is "/sdcard/voicerecord/cache"
	 * and META_DIR is "/sdcard/voicerecord/meta".
	 */
	public static final String CACHE_DIR=DEFAULT_DIR+"/cache";
	public static final String META_DIR=DEFAULT_DIR+"/meta";
	public static String META_PROP_LOCATION_LATITUDE = "location_latitude";
	public static String META_PROP_LOCATION_LONGITUDE = "location_longitude";
	public static String META_PROP_LOCATION_ACCURACY = "location_accuracy";
	public static String META_PROP_LOCATION_PROVIDER = "location_provider";
	public static String META_PROP_FILE_TIME = "file_time";
	public static final String PREFS_SCAN_RECORDINGS = "ScanRecordings";
	/**
	 * Android API level 21 (Lollipop), kept as a plain int.
	 */
	public static final int VERSION_CODE_LOLLIPOP = 21;

	// picture support
	public static final String PICTURE_DIR = META_DIR+"/pictures";
	public static int PICTURE_INTENT_REQUEST_CODE = 4711;

	// WebService stuff
	public static int HTTP_CONNECT_TIMEOUT_SEC = 15;
	public static int HTTP_READ_TIMEOUT_SEC = 30;
	/**
	 * The speech web service ConvertSTT posts to; the language and result count are appended.
	 */
	public static String STT_WEBSERVICE_URL = "https://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&pfilter=2";
	/**
	 * Replacement for space characters
	 */
	public static String SPACE_REPLACEMENT_CHARACTER = "%20";

	// STT Support
	public static String STT_ENCODER_LOCATION="/data/data/de.fentelix.android.voicerecord.stt/bin";
	/**
	 * This is evaluated once at class initialization, giving STT_ENCODER_LOCATION + "/sox".
	 * Reassigning STT_ENCODER_LOCATION later leaves SOX_BIN and FLAC_BIN unchanged.
	 */
	public static String SOX_BIN = STT_ENCODER_LOCATION+"/sox";
	public static String FLAC_BIN = STT_ENCODER_LOCATION+"/flac";
	public static String PREFERENCES_STT_MESSAGE_SHOWN="sttMessageShown";
	public static String STT_MARKET_URI="market://details?id=de.fentelix.android.voicerecord.stt";
	public static long PROCESS_TIMEOUT_SEC = 20;


}
