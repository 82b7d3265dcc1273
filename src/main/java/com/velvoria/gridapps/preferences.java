package com.velvoria.gridapps;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings screen, opened from the Settings menu; main_apps_fill applies the changes on return.
 */
public class preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		for (String key : new String[] { "bgColor", "bgSelectionColor", "iconSizeFav" }) {
			findPreference(key).setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * bgColor, bgSelectionColor and iconSizeFav are read with getInt: the chosen value is stored
	 * as an int here, since a list preference would store it as a string.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.getSharedPreferences().edit()
				.putInt(preference.getKey(), Integer.parseInt((String) newValue)).commit();
		return false;
	}

}
