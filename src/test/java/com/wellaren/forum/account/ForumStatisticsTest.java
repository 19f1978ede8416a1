package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.hashflare.cloud.mining.R;
import com.wellaren.ForumHarness;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.gmariotti.cardslib.library.view.CardViewNative;

public class ForumStatisticsTest extends ForumHarness {
	private ForumStatisticsActivity open(long moduleId) {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", moduleId);
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		runTasks();
		return activity;
	}

	@Test
	public void showsTheCountsOfTheServer() throws Exception {
		ForumStatisticsActivity activity = open(1);
		CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(Arrays.asList("Statistics", "Threads", "4", "Posts", "8", "Members", "4", "Active members", "3", "Online", "0"),
				texts(card));
		card.getChildAt(2).performClick();
		assertEquals("8", ShadowToast.getTextOfLatestToast());

		// the refresh item and a request-111 result load the counts anew
		app.forumManager.setCredentials("bob", "hunter2");
		app.forumManager.login(1);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		runTasks();
		assertEquals("1", texts(card).get(10));
		app.forumManager.signOut(1);
		activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
		runTasks();
		assertEquals("0", texts(card).get(10));
	}

	@Test
	public void refusalOrNoServerShowsTheEmptyView() {
		ForumStatisticsActivity activity = open(99);
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals("No such forum: 99", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		server.stop();
		activity = open(1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void darkThemePicksTheDarkLayouts() {
		app.settings.theme.PrimaryBgColor = "DARK";
		ForumStatisticsActivity activity = open(1);
		View root = activity.getSupportFragmentManager().getFragments().get(0).getView();
		assertEquals(app.getResources().getColor(R.color.theme_dark_bg), ((ColorDrawable) root.getBackground()).getColor());
		TextView label = activity.findViewById(R.id.row_label);
		assertEquals(app.getResources().getColor(R.color.theme_dark_text), label.getCurrentTextColor());
	}
}
