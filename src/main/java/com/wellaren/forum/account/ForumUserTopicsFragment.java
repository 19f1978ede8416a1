/*
 * Shows a spinner, loads topic titles through ForumManager.getUserTopics in a background task and
 * lists them, or shows the empty text when there are none or the request fails. The arguments are
 * read in onActivityCreated, after onCreate has set appContext, and the task starts right after,
 * so it runs once each time the activity is created around this fragment.
 */
package com.wellaren.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Enums;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;
import com.hashflare.cloud.mining.R;

import java.util.List;

/**
 * Lists the titles of the topics that one forum user started or replied to, by ARG_DISPLAY_MODE.
 * Without a user name or id it lists the signed-in user's.
 */
public final class ForumUserTopicsFragment extends BaseFragment {
	protected ApplicationContext appContext;
	private long moduleId;
	private String userName;
	private String userId;
	private Enums.DisplayMode displayMode;
	private ForumInfo module;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so appContext exists before onActivityCreated reads the arguments and the
		// shared ForumInfo.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_user_topics, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		moduleId = bundle.getLong("ARG_MODULE_ID");
		userName = bundle.getString("ARG_USER_NAME");
		userId = bundle.getString("ARG_USER_ID");
		// Null when the argument is absent; mode.name() then throws inside doInBackground's try
		// and the empty text shows.
		displayMode = (Enums.DisplayMode) bundle.getSerializable("ARG_DISPLAY_MODE");
		// The same ForumInfo instance that login fills, so module.user reflects the latest
		// sign-in.
		module = appContext.forumManager.getForumInfo(moduleId);
		new LoadTopicsTask().execute();
	}

	private final class LoadTopicsTask extends AsyncTaskBase {
		@Override
		protected void onPreExecute() {
			getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.topics_empty).setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground() {
			try {
				// Falls back only when both are null and someone is signed in; when one of them is
				// given, the other stays null and ForumManager leaves it out of the query.
				if (userName == null && userId == null && module.isSignedIn()) {
					return appContext.forumManager.getUserTopics(moduleId, module.user.name, module.user.id, displayMode);
				}
				return appContext.forumManager.getUserTopics(moduleId, userName, userId, displayMode);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<List<String>> sResult = (ServiceResult<List<String>>) result;
			// The task can finish after the fragment's view is gone, for example after leaving the
			// screen, and then nothing is touched.
			if (getView() == null) {
				return;
			}
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
			// A failure, a refusal and an empty list all end in the same empty text, and the list
			// keeps whatever adapter it had.
			if (sResult != null && sResult.success && !sResult.data.isEmpty()) {
				((ListView) getView().findViewById(R.id.list)).setAdapter(
						new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sResult.data));
			} else {
				getView().findViewById(R.id.topics_empty).setVisibility(View.VISIBLE);
			}
		}
	}
}
