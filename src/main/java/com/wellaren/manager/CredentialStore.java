/*
 * Persists sign-in details per forum module in a private preferences file, keyed by module id:
 * module 1 uses USERNAME_1 and PASSWORD_1. The getters return null when nothing is stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumInfo;

/** Keeps each forum's user name and password in SharedPreferences. */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumInfo forum) {
		return preferences.getString("USERNAME_" + forum.moduleId, null);
	}

	public String getPassword(ForumInfo forum) {
		return preferences.getString("PASSWORD_" + forum.moduleId, null);
	}

	/** A null name removes the stored one. */
	public void setUsername(ForumInfo forum, String username) {
		// apply writes to disk in the background, while later reads through the same preferences
		// see the new value at once.
		preferences.edit().putString("USERNAME_" + forum.moduleId, username).apply();
	}

	public void setPassword(ForumInfo forum, String password) {
		preferences.edit().putString("PASSWORD_" + forum.moduleId, password).apply();
	}
}
