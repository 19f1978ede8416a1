package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.wellaren.ForumHarness;
import com.wellaren.activity.forum.ForumSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForumSettingsTest extends ForumHarness {
	private ForumSettingsActivity open(Intent intent) {
		return Robolectric.buildActivity(ForumSettingsActivity.class, intent).setup().get();
	}

	@Test
	public void eachForumKeepsItsOwnSignature() {
		for (long moduleId = 1; moduleId <= 2; moduleId++) {
			ForumSettingsActivity activity = open(new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
			ForumSettingsFragment fragment = (ForumSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
			((EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_" + moduleId)).setText("Signature of " + moduleId);
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("Signature of 1", preferences.getString("FORUM_SETTINGS_SIGNATURE_1", null));
		assertEquals("Signature of 2", preferences.getString("FORUM_SETTINGS_SIGNATURE_2", null));
	}

	@Test
	public void withoutModuleIdTheScreenFinishes() {
		assertTrue(open(new Intent(app, ForumSettingsActivity.class)).isFinishing());
	}
}
