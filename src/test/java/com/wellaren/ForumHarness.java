/*
 * Base for Robolectric tests: before each test it starts a local ForumServer, points the shared
 * Settings at it and routes AsyncTask work to a paused executor, so a test decides when background
 * work runs. runTasks drains that work and texts reads what a view tree shows.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import forum.ForumServer;

/** Starts the forum server stand-in for each test and points the app's setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumHarness {
	protected ForumServer server;
	protected ApplicationContext app;
	private PausedExecutorService executor;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = ForumServer.start(0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// ForumManager holds this same Settings object, so its requests go to this server from now
		// on; this runs before any activity is built.
		app.settings.forumUrl = server.url();
		executor = new PausedExecutorService();
		// Queued tasks wait here until runTasks runs them, instead of running on real threads the
		// test can't wait for.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores alice's credentials for forum 1, as a sign-in would. */
	protected void signInStored() {
		ForumInfo forum = app.forumManager.getForumInfo(1);
		app.credentialStore.setUsername(forum, "alice");
		app.credentialStore.setPassword(forum, "secret");
	}

	/** Runs the background tasks and then their results on the main thread, until none is left. */
	protected void runTasks() {
		do {
			// Idling the main looper runs onPreExecute hooks and delivers finished results; those
			// results may start new tasks, so the loop repeats until runAll finds nothing left.
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	/** The non-empty texts of the view and its descendants, in layout order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// The instanceof check in the condition ends the loop for plain views; children are
		// visited in index order, after the parent's own text.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
