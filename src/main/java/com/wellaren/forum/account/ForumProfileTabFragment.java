/*
 * Hosts a user's profile screen as three swipeable tabs under a strip coloured from the theme: the
 * profile itself, the topics the user started, and the user's replies. The module id, user name
 * and user id from the arguments are copied into each tab's fragment. ProfilePagerAdapter builds
 * those fragments inside the child fragment manager; tab titles are defined in the same position
 * order as getItem.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Enums;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.hashflare.cloud.mining.R;

public final class ForumProfileTabFragment extends BaseFragment {

	protected ApplicationContext appContext;
	private long moduleId;
	private String userName;
	private String userId;
	private ForumInfo module;

	private ViewPager mPager;
	private PagerSlidingTabStrip tabs;
	private ProfilePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle arguments = getArguments();
			moduleId = arguments.getLong("ARG_MODULE_ID");
			// getString yields null for an absent key, and the profile tab then loads the
			// signed-in user's own profile.
			userName = arguments.getString("ARG_USER_NAME");
			userId = arguments.getString("ARG_USER_ID");

			module = appContext.forumManager.getForumInfo(moduleId);

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

		// Each colour comes from the theme's action bar colour string, so a malformed value makes
		// parseColor throw here, outside the try block.
		tabs.setBackgroundColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor));
		tabs.setIndicatorColor(0xFF96AA39);
		tabs.setIndicatorHeight(8);
		// The tab text uses the contrast colour of the bar background, so it stays readable on
		// light and dark bars.
		tabs.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)));
		tabs.setUnderlineColor(Color.TRANSPARENT);
		tabs.setUnderlineHeight(0);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setDividerPadding(0);
		tabs.setAllCaps(true);

		mPager = (ViewPager) view.findViewById(R.id.pager);
		// ViewPager raises values below 1 to its default of 1, so neighbouring tabs are still kept
		// alive.
		mPager.setOffscreenPageLimit(0);
		pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());

		mPager.setAdapter(pagerAdapter);

		// 4dp converted to pixels for the current screen, for example 8 px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		mPager.setPageMargin(pageMargin);

		tabs.setViewPager(mPager);
		// Every callback is empty, so page changes trigger no extra work here.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {

			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public final class ProfilePagerAdapter extends FragmentPagerAdapter {

		private final String[] titles;

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
			// Index order must match getItem: 0 profile, 1 started by, 2 replies.
			titles = new String[] { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet;
			// the arguments are fixed at that moment.
			BaseFragment fragment = null;

			// Positions 1 and 2 share ForumUserTopicsFragment and differ only in the display mode;
			// any other position gets the profile fragment.
			if (position == 1) {
				ForumUserTopicsFragment profileTabPathFragment = new ForumUserTopicsFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", Enums.DisplayMode.StartedBy);
				profileTabPathFragment.setArguments(bundle);
				profileTabPathFragment.setRetainInstance(true);
				fragment = profileTabPathFragment;
			} else if (position == 2) {
				ForumUserTopicsFragment profileTabPathFragment = new ForumUserTopicsFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", Enums.DisplayMode.RepliedBy);
				profileTabPathFragment.setArguments(bundle);
				profileTabPathFragment.setRetainInstance(true);
				fragment = profileTabPathFragment;
			} else {
				ForumProfileFragment profileFragment = new ForumProfileFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				profileFragment.setArguments(bundle);
				profileFragment.setRetainInstance(true);
				fragment = profileFragment;
			}

			return fragment;
		}

	}
}
