/*
 * Shows the settings from R.xml.preferences and mirrors the skin choice into a separate store as
 * an int.
 */
package com.jallevex.djmixer.djmusic;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jallevex.djstudio.utils.Prefs;

/** The settings; the skin chosen is also written as an int under Prefs.SKIN_PREFS / KEY_SKIN. */
public class ParametersActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("pref_skin").setOnPreferenceChangeListener((preference, value) -> {
			// The value must be a numeric string or parseInt throws; commit writes synchronously,
			// and returning true lets the preference save its own value too.
			getSharedPreferences(Prefs.SKIN_PREFS, 0).edit()
					.putInt(Prefs.KEY_SKIN, Integer.parseInt((String) value)).commit();
			return true;
		});
	}
}
