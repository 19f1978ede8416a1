package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hashflare.cloud.mining.R;
import com.wellaren.ForumHarness;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumProfileTest extends ForumHarness {
	private ForumProfileActivity activity;

	private List<String> open(String userName) {
		Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_USER_NAME", userName);
		activity = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
		runTasks();
		return texts(activity.findViewById(R.id.card_profile_stats));
	}

	private List<Object> topics(int page) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
		runTasks();
		Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
		Fragment topics = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		ListAdapter adapter = ((ListView) topics.getView().findViewById(R.id.list)).getAdapter();
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(adapter.getItem(i));
		}
		return titles;
	}

	@Test
	public void showsTheNamedMembersProfile() throws Exception {
		List<String> rows = open("bob");
		assertEquals(Arrays.asList("bob", "Online", "No", "Last activity"), rows.subList(0, 4));
		assertEquals(Arrays.asList("Registered on"), rows.subList(5, 6));
		assertEquals(Arrays.asList("Posts", "2", "Following", "1", "Followers", "1"), rows.subList(7, rows.size()));

		// the refresh item loads the profile anew
		app.forumManager.setCredentials("bob", "hunter2");
		app.forumManager.login(1);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		runTasks();
		assertEquals("Yes", texts(activity.findViewById(R.id.card_profile_stats)).get(2));
	}

	@Test
	public void showsTheSignedInMemberWhenNoneIsGiven() {
		signInStored();
		List<String> rows = open(null);
		assertEquals(Arrays.asList("alice", "Online", "Yes"), rows.subList(0, 3));
		assertEquals(Arrays.asList("Location", "Tallinn", "Website", "http://alice.exampl..."), rows.subList(rows.size() - 4, rows.size()));
		ViewGroup card = activity.findViewById(R.id.card_profile_stats);
		card.getChildAt(card.getChildCount() - 1).performClick();
		assertEquals("http://alice.example.org/blog", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusalShowsTheEmptyView() {
		open("nobody");
		assertEquals(View.GONE, activity.findViewById(R.id.card_profile_stats).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals("No such member", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topicPagesListTheMembersTopics() {
		signInStored();
		open(null);
		assertEquals(Arrays.asList((Object) "Welcome to the forum", "Tallinn meetup"), topics(1));
		assertEquals(Arrays.asList((Object) "Bike repair tips"), topics(2));
	}

	@Test
	public void searchOpensTheSearchScreen() {
		open("bob");
		SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		searchView.setQuery("bike", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("bike", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}
}
