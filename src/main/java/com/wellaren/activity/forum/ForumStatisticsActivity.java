/*
 * Shows ForumStatisticsFragment as the whole content under the themed action bar; showFragment
 * hands it the intent's extras, such as ARG_MODULE_ID, and keeps the restored fragment on
 * recreation.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.forum.account.ForumStatisticsFragment;
import com.wellaren.manager.ActivityHelper;

/** Hosts ForumStatisticsFragment with the intent's extras as its arguments. */
public class ForumStatisticsActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.showFragment(this, savedInstanceState, new ForumStatisticsFragment());
	}
}
