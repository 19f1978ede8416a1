/*
 * Shows ForumProfileTabFragment as the whole content under the themed action bar; showFragment
 * hands it the intent's extras, such as ARG_USER_NAME and ARG_USER_ID, and keeps the restored
 * fragment on recreation.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.forum.account.ForumProfileTabFragment;
import com.wellaren.manager.ActivityHelper;

/** Hosts ForumProfileTabFragment with the intent's extras as its arguments. */
public class ForumProfileActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.showFragment(this, savedInstanceState, new ForumProfileTabFragment());
	}
}
