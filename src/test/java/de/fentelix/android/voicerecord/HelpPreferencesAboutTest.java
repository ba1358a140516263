/*
 * Tests the help dialog, the preferences screen, the about page reached from the menu, and the
 * copying of helper binaries. Each UI test starts the main activity, triggers a button or menu
 * item and inspects the result through Robolectric shadows. The preferences test builds
 * PreferencesActivity from the intent the main activity started, then toggles the scan setting and
 * checks the .nomedia file and the broadcasts.
 */
package de.fentelix.android.voicerecord;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.fentelix.android.voicerecord.fragment.AboutFragment;
import de.fentelix.android.voicerecord.fragment.FileListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpPreferencesAboutTest extends RobolectricBase {

	/** The first WebView below a view. */
	private static WebView webView(View view) {
		// Searches depth first and returns the first match in child order; a view that is neither
		// a WebView nor a group yields null.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void infoButtonShowsHelpPage() {
		start();
		activity.findViewById(R.id.InfoImage).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help dialog loads its page as data, so the loaded data, not a URL, is checked.
		assertTrue(shadowOf(webView(help.getWindow().getDecorView())).getLastLoadData().data.contains("Record"));
	}

	@Test
	public void scanRecordingsPreferenceTogglesNomediaAndRescans() {
		start();
		activity.findViewById(R.id.PreferencesImage).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the preferences screen from the intent the button started, so it opens the same
		// way the app opens it.
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		CheckBoxPreference scan = (CheckBoxPreference) preferences.findPreference(Constants.PREFS_SCAN_RECORDINGS);
		File nomedia = new File(DIR, ".nomedia");
		// With scanning off, the folder holds a .nomedia file that keeps the media scanner out.
		assertTrue(nomedia.exists());

		// Clears earlier broadcasts so that only the ones from the toggles below are counted.
		shadowOf(activity.getApplication()).clearBroadcastIntents();
		scan.setChecked(true);
		assertFalse(nomedia.exists());
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		// Turning scanning on removes .nomedia and asks for a rescan of the recordings folder.
		assertEquals("file://" + DIR, broadcasts.get(0).getDataString());

		scan.setChecked(false);
		assertTrue(nomedia.exists());
		// Turning it off again restores .nomedia and sends a second rescan.
		assertEquals(2, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void menuShowsAboutPageAndBackReturnsToList() {
		start();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(activity.getText(R.string.help_title), menu.getItem(0).getTitle());
		activity.onOptionsItemSelected(menu.getItem(0));
		idle();
		AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_files);
		// The about fragment takes the place of the file list and loads help.html from the raw
		// resources.
		assertEquals("file:///android_res/raw/help.html", shadowOf(webView(about.getView())).getLastLoadedUrl());

		activity.onBackPressed();
		idle();
		// Back pops the about page, and the file list is in that slot again.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_files) instanceof FileListFragment);
	}

	@Test
	public void copyBinFilesCopiesIntoNewFolderAndMakesExecutable() throws Exception {
		File src = new File(DIR, "tool");
		try (FileWriter writer = new FileWriter(src)) {
			writer.write("#!/bin/sh\n");
		}
		File dest = new File(DIR + "/bin/tool");
		VoiceRecordActivity.copyBinFiles(src.getPath(), dest.getPath());
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dest.toPath()));
		// Polls, rather than checking once, until the copied file is executable.
		waitFor(dest::canExecute);
	}
}
