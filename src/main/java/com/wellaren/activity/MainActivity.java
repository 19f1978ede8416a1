/*
 * Builds the main screen: it colours the action bar, fills the drawer from the forum's shared
 * ForumInfo and puts a ForumAccountFragment for the configured module into the content area. The
 * drawer reads the ForumInfo that ForumManager shares, so it shows a user only after a login has
 * set one there. When the sign-in or sign-up screen returns, both the drawer and the account
 * screen are rebuilt to show the new state.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.ActivityHelper;
import com.wellaren.model.forum.ForumInfo;
import com.hashflare.cloud.mining.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a drawer that lists the forum module, beside the module's account screen.
 */
public class MainActivity extends FragmentActivity {
	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.main);
		ActivityHelper.applySettings(this);
		refreshDrawer();
		// On recreation the fragment manager restores the existing fragment, so replacing it here
		// would drop that fragment's state.
		if (savedInstanceState == null) {
			showAccount();
		}
	}

	/** Lists the forum's title, and the signed-in user's name when there is one. */
	public void refreshDrawer() {
		// getForumInfo creates an empty entry when none exists, so forum is never null; a forum
		// with no user gives only the title entry.
		ForumInfo forum = appContext.forumManager.getForumInfo(appContext.settings.moduleId);
		List<String> entries = new ArrayList<String>();
		entries.add(appContext.settings.forumTitle);
		if (forum.isSignedIn()) {
			entries.add(forum.user.name);
		}
		((ListView) findViewById(R.id.drawer)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
	}

	private void showAccount() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", appContext.settings.moduleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		// Replacing rather than adding means a repeated call swaps in a fresh fragment that loads
		// its data anew instead of stacking a second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3 is sign-in, 7 sign-up: the account screen and the drawer show the new state.
		if (requestCode == 3 || requestCode == 7) {
			refreshDrawer();
			showAccount();
		}
	}
}
