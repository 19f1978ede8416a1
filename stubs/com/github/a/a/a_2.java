/* Stand-in for the shrunk preference fragment that no registry serves: it hands on to the served PreferenceFragment. */
package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.github.machinarius.preferencefragment.PreferenceFragment;

public abstract class a_2 extends PreferenceFragment {
	/** Adds the preferences of an XML resource. */
	public void a(int preferencesResId) {
		addPreferencesFromResource(preferencesResId);
	}

	/** Finds a preference by its key. */
	public Preference a(String key) {
		return findPreference(key);
	}

	/** Handles a click on a preference. */
	public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return a(preferenceScreen, preference);
	}
}
