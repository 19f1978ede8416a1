/*
 * Drives MainActivity through signed-out, sign-in, stored-credential and sign-out flows against
 * the local ForumServer and checks the card rows, the drawer and the intents that rows start. Each
 * card's first child is its header, so card texts start with the header text and rows are found by
 * their label. Config flags are changed on the shared ForumInfo and reloaded through the refresh
 * menu item to check which rows and menu items appear.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hashflare.cloud.mining.R;
import com.wellaren.ForumHarness;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends ForumHarness {
	private MainActivity activity;

	private MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setup only queues the fragment's loading; the cards stay empty until the tasks run.
		runTasks();
		return activity;
	}

	private List<String> card(int id) {
		return texts(activity.findViewById(id));
	}

	/** Taps the row of the card that shows the label. */
	private void tap(int cardId, String label) {
		ViewGroup card = activity.findViewById(cardId);
		// Starts at 1 to skip the header child; every row with the label is clicked, not just the
		// first.
		for (int i = 1; i < card.getChildCount(); i++) {
			if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
				card.getChildAt(i).performClick();
			}
		}
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private List<Object> drawer() {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.drawer)).getAdapter();
		List<Object> entries = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			entries.add(adapter.getItem(i));
		}
		return entries;
	}

	private MenuItem searchItem() {
		return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
	}

	private void reload() {
		// Refresh starts new loads, so runTasks must follow before the cards are read.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		runTasks();
	}

	@Test
	public void signedOutShowsSignInAndSignUp() {
		start();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		// No People row here: for a guest it appears only once guestPeopleEnabled is "1", as
		// peopleRowFollowsItsRule shows.
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
		assertEquals(Arrays.asList((Object) "Wellaren Forum"), drawer());

		tap(R.id.card_account, "Sign in");
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForumSignInActivity.class.getName(), intent.getComponent().getClassName());
		// Module 1 is the configured module id that every screen receives.
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		tap(R.id.card_account, "Sign up");
		// 7 is the request code that MainActivity.onActivityResult treats as sign-up.
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void signInStoresTheCredentialsAndTheCardShowsTheUser() {
		start();
		tap(R.id.card_account, "Sign in");
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Built from the intent MainActivity started, so it gets the same ARG_MODULE_ID.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((TextView) signIn.findViewById(R.id.user_name)).setText("alice");
		((TextView) signIn.findViewById(R.id.password)).setText("wrong");
		signIn.findViewById(R.id.sign_in).performClick();
		runTasks();
		// The first attempt is refused: the server's message is toasted and the screen stays open.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());

		((TextView) signIn.findViewById(R.id.password)).setText("secret");
		signIn.findViewById(R.id.sign_in).performClick();
		runTasks();
		// On success the credentials are stored and the screen finishes with RESULT_OK.
		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("secret", app.credentialStore.getPassword(app.forumManager.getForumInfo(1)));

		// Delivers the result under the request code the sign-in intent was started with, so
		// onActivityResult rebuilds the drawer and the account fragment; runTasks lets the new
		// fragment load.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		runTasks();
		assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), card(R.id.card_account));
		assertEquals(Arrays.asList((Object) "Wellaren Forum", "alice"), drawer());
	}

	@Test
	public void storedCredentialsSignInAndRowsOpenTheirScreens() {
		// Credentials stored before start make the account fragment sign in during its first load.
		signInStored();
		start();
		assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		// Compares the header avatar's image request with one built for the server's avatar URL.
		assertTrue(((PipelineDraweeController) avatar.getController())
				.isSameImageRequest(Fresco.newDraweeControllerBuilder()
						.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(server.url() + "avatars/alice.png")).build()).build()));

		tap(R.id.card_account, "Profile");
		Intent intent = nextStarted();
		assertEquals(ForumProfileActivity.class.getName(), intent.getComponent().getClassName());
		// The profile row passes the signed-in user's name and id from the login reply.
		assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
		assertOpens(R.id.card_account, "Messages", ForumMessageActivity.class);
		assertOpens(R.id.card_forum, "People", ForumPeopleActivity.class);
		assertOpens(R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
	}

	private void assertOpens(int cardId, String label, Class<?> screen) {
		tap(cardId, label);
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void signOutClearsTheUserAndTheSession() throws Exception {
		signInStored();
		start();
		tap(R.id.card_account, "Sign out");
		// The sign-out row asks for confirmation first; the positive button runs the sign-out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTasks();
		ForumInfo forum = app.forumManager.getForumInfo(1);
		assertNull(forum.user);
		assertNull(app.credentialStore.getUsername(forum));
		// Asks the server directly, so the check covers the logout reaching it and not only local
		// state.
		assertFalse(app.forumManager.getUserProfile(1, "alice", null).data.isOnline);
		assertEquals(Arrays.asList((Object) "Wellaren Forum"), drawer());
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));

		// the refresh item and a request-111 result load the cards anew
		reload();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		// forum.info is the config object ForumManager caches and reuses, so this edit survives
		// the reload below instead of being refetched.
		forum.info.signUpEnabled = "0";
		// Calls the fragment's onActivityResult directly with request code 111, which reloads the
		// cards.
		activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
		runTasks();
		assertEquals(Arrays.asList("Account", "Sign in"), card(R.id.card_account));
	}

	@Test
	public void peopleRowFollowsItsRule() {
		start();
		ForumInfo forum = app.forumManager.getForumInfo(1);
		assertFalse(card(R.id.card_forum).contains("People"));
		// The same shared config object, so the reload sees the edit.
		forum.info.guestPeopleEnabled = "1";
		reload();
		assertTrue(card(R.id.card_forum).contains("People"));
		// peopleHidden wins over guestPeopleEnabled.
		forum.info.peopleHidden = "1";
		reload();
		assertFalse(card(R.id.card_forum).contains("People"));
	}

	@Test
	public void searchItemFollowsItsRuleAndOpensTheSearchScreen() {
		start();
		assertFalse(searchItem().isVisible());
		app.forumManager.getForumInfo(1).info.guestSearchEnabled = "1";
		reload();
		assertTrue(searchItem().isVisible());

		((SearchView) searchItem().getActionView()).setQuery("bike", true);
		// Submitting the query with true opens the search screen, whose intent carries the query.
		Intent intent = nextStarted();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("bike", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}
}
