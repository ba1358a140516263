/*
 * Static helpers that split file names into base name and extension, delete files by name pattern,
 * read a stream into text and trigger a media scan of the recordings folder.
 */
package de.fentelix.android.voicerecord.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for the recordings and their side files.
 */
public class FileUtil {

	/**
	 * The file name without its extension, e.g. "record1" for record1.wav.
	 */
	public static String getPlainFileName(File file) {
		String name = file.getName();
		// The last dot splits the name, so "my.memo.wav" gives "my.memo", and ".nomedia" gives an
		// empty base name.
		int dot = name.lastIndexOf('.');
		return dot == -1 ? name : name.substring(0, dot);
	}

	/**
	 * The extension without the dot, e.g. "wav" for record1.wav, or "" when there is none.
	 */
	public static String getFileExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	/**
	 * Deletes the files of a folder whose names match the regular expression.
	 */
	public static void deleteFiles(String dir, String regex) {
		// listFiles returns null when the path is not a readable folder, and then nothing is
		// deleted.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				// String.matches needs the whole name to match the pattern, not just a part of it,
				// and folders are skipped.
				if (f.isFile() && f.getName().matches(regex)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Reads the stream to its end and returns it as text.
	 */
	public static String readStringFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		// The bytes are decoded with the platform default charset.
		return bos.toString();
	}

	/**
	 * Asks the media scanner to rescan /sdcard/voicerecord. A broadcast may be sent from any thread.
	 */
	public static void rescanSdcard(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File("/sdcard/voicerecord"))));
	}
}
