/*
 * Loads the preference screen from the preferences XML resource when the activity is created.
 */
package de.fentelix.android.voicerecord;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the application preferences.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
