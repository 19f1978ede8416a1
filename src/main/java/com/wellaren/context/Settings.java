/*
 * Reads the app's configuration from string and integer resources once, when ApplicationContext
 * creates it. The fields are public and mutable and the single instance is shared, so a later
 * change such as a new forumUrl reaches ForumManager's next request.
 */
package com.wellaren.context;

import android.content.Context;

import com.hashflare.cloud.mining.R;

/**
 * The app's settings: the theme's colours and the forum module it shows, read from the settings
 * resources.
 */
public final class Settings {
	public final Theme theme = new Theme();
	public long moduleId;
	public String forumTitle;
	/** Base URL of the forum server, ending with a slash. */
	public String forumUrl;

	public static final class Theme {
		/** "DARK" picks the dark layouts, anything else the light ones. */
		public String PrimaryBgColor;
		/** A colour that Color.parseColor accepts. */
		public String ActionBarBgColor;
	}

	public Settings(Context context) {
		theme.PrimaryBgColor = context.getString(R.string.settings_primary_bg_color);
		theme.ActionBarBgColor = context.getString(R.string.settings_action_bar_bg_color);
		// The resource integer is widened to long, the key type that ForumManager's per-module map
		// uses.
		moduleId = context.getResources().getInteger(R.integer.settings_forum_module_id);
		forumTitle = context.getString(R.string.settings_forum_title);
		// ForumManager appends the request path straight after this, so a base plus "config" for
		// module 1 becomes base + "config?module=1".
		forumUrl = context.getString(R.string.settings_forum_url);
	}
}
