/*
 * Shows the forum settings preference screen for one forum module. The signature preference is
 * re-keyed with the module id, so each forum stores its own signature value.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ActivityHelper;
import com.wellaren.util.ErrorLogger;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.hashflare.cloud.mining.R;

public final class ForumSettingsFragment extends PreferenceFragment {
	
	private EditTextPreference signatureField;
	private ApplicationContext appContext;
	protected long moduleId;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ActivityHelper.applySettings(getActivity());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getActivity().getApplicationContext();

		try {
			// Arguments are read before super.onCreate, so moduleId is set before the preferences
			// are inflated and re-keyed.
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ARG_MODULE_ID")) {
					moduleId = bundle.getLong("ARG_MODULE_ID");
				} else {
					// Missing the module id closes the host activity; a null bundle instead leaves
					// moduleId at 0.
					getActivity().finish();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.forum_settings);

		signatureField = (EditTextPreference)findPreference("FORUM_SETTINGS_SIGNATURE");
		// For module 7, the key becomes "FORUM_SETTINGS_SIGNATURE_7".
		signatureField.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
	}

	@Override
	public void onResume() {
		// Settings are applied before super.onResume, and again on each configuration change.
		ActivityHelper.applySettings(getActivity());
		super.onResume();
	}
}
