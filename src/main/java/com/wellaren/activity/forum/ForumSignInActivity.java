/*
 * Collects a user name and password and tries them against the forum of the intent's ARG_MODULE_ID
 * in a background SignInTask. The credentials go to ForumManager before login so the request
 * carries them, and they reach CredentialStore only after the server accepts them. The caller sees
 * RESULT_OK and rebuilds its views in onActivityResult.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ActivityHelper;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;
import com.hashflare.cloud.mining.R;

/**
 * Signs in to the forum of ARG_MODULE_ID, stores the credentials and returns RESULT_OK; a refusal
 * toasts the server's message.
 */
public class ForumSignInActivity extends FragmentActivity {
	private ApplicationContext appContext;
	private ForumInfo forum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		// A missing extra falls back to module 0, which getForumInfo still creates as an empty
		// entry.
		forum = appContext.forumManager.getForumInfo(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		setContentView(R.layout.forum_sign_in);
		ActivityHelper.applySettings(this);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap starts its own task with the fields' text as it is at that moment.
				new SignInTask(((TextView) findViewById(R.id.user_name)).getText().toString(),
						((TextView) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends AsyncTaskBase {
		private final String username;
		private final String password;

		SignInTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			try {
				// ForumManager keeps these even when the login is refused, until a later
				// setCredentials or signOut replaces them.
				appContext.forumManager.setCredentials(username, password);
				return appContext.forumManager.login(forum.moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// A null result makes onPostExecute do nothing, so a network or parsing failure
				// leaves the form as it is with no message.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<?> sResult = (ServiceResult<?>) result;
			if (sResult != null && sResult.success) {
				appContext.credentialStore.setUsername(forum, username);
				appContext.credentialStore.setPassword(forum, password);
				setResult(RESULT_OK);
				finish();
			} else if (sResult != null) {
				// Shows the server's own refusal text, so the wording comes from the reply's
				// message field.
				Toast.makeText(ForumSignInActivity.this, sResult.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
