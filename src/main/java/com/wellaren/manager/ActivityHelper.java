/*
 * Shared set-up for activities: colouring the action bar from Settings, and hosting one fragment
 * as the whole content with the launching intent's extras as its arguments.
 */
package com.wellaren.manager;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;

public final class ActivityHelper {
	/** Colours the activity's action bar from the settings. */
	public static void applySettings(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		// Activities whose theme has no action bar get null and are left as they are.
		if (actionBar != null) {
			String color = ((ApplicationContext) activity.getApplicationContext()).settings.theme.ActionBarBgColor;
			// parseColor throws IllegalArgumentException on a malformed value, so a bad setting
			// fails the activity's onCreate.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		}
	}

	/** Shows the fragment as the activity's content, with the intent's extras as its arguments. */
	public static void showFragment(FragmentActivity activity, Bundle savedInstanceState, Fragment fragment) {
		applySettings(activity);
		if (savedInstanceState == null) {
			// putExtras with an empty bundle makes sure the intent has an extras bundle, so
			// getExtras never returns null and the fragment always gets arguments, even when the
			// intent carried none.
			fragment.setArguments(activity.getIntent().putExtras(new Bundle()).getExtras());
			activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
