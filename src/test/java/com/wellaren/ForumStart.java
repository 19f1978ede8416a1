/*
 * Launches MainActivity against the local ForumServer and prints the drawer entries and the texts
 * of the account and forum cards.
 */
package com.wellaren;

import android.widget.ListView;

import com.hashflare.cloud.mining.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.model.forum.ForumInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): runs MainActivity against the forum server stand-in and prints what
 * the screen shows. -Duser= and -Dpassword= store credentials first. The test command doesn't run it.
 */
public class ForumStart extends ForumHarness {
	@Test
	public void start() {
		// With only user given, the password is stored as null, which removes any stored one.
		if (System.getProperty("user") != null) {
			ForumInfo forum = app.forumManager.getForumInfo(app.settings.moduleId);
			app.credentialStore.setUsername(forum, System.getProperty("user"));
			app.credentialStore.setPassword(forum, System.getProperty("password"));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The cards load in background tasks, so those must be drained before the views are read.
		runTasks();
		ListView drawer = activity.findViewById(R.id.drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("drawer: " + drawer.getAdapter().getItem(i));
		}
		System.out.println("account card: " + texts(activity.findViewById(R.id.card_account)));
		System.out.println("forum card: " + texts(activity.findViewById(R.id.card_forum)));
	}
}
