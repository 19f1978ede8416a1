/*
 * Shows one forum user's profile as a card of label and value rows. Once the activity is created,
 * it reads the forum module id and an optional user name or id from the arguments, hides the card
 * and the empty view, and starts a ProfileLoadTask. The task fetches the profile off the main
 * thread; when no user is given, it first logs in and fetches the signed-in user's own profile. On
 * the main thread, the task turns the result into ProfileField rows inside a ProfileStatsCard and
 * shows either that card or the empty view. The refresh menu item and request code 111 each start
 * a new load, and a submitted search query opens the forum search screen.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.model.ProfileField;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hashflare.cloud.mining.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	protected ApplicationContext appContext;
	protected long moduleId;
	private String userName;
	private String userId;
	/**
	 * Looked up from the module id in onActivityCreated; fetchProfile reads its info and user
	 * state and may fill them by loading or logging in.
	 */
	private ForumInfo module;
	private TextView emptyView;
	private CardViewNative statsCard;
	/**
	 * Written by ProfileLoadTask.onPostExecute and read by ProfileStatsCard.initCardHeader, so the
	 * header always reflects the last successful load.
	 */
	private UserProfile profile;
	/**
	 * Kept so the refresh item can tell whether the previous load has finished before starting
	 * another.
	 */
	private ProfileLoadTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is chosen by comparing the theme's background setting with the exact string
		// "DARK"; any other value gets the light layout.
		View view = null;
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_profile_light, null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// getLong returns 0 when the key is absent, so a missing module id looks up module 0.
		moduleId = bundle.getLong("ARG_MODULE_ID");
		if (bundle.containsKey("ARG_USER_NAME")) {
			userName = bundle.getString("ARG_USER_NAME");
		}
		if (bundle.containsKey("ARG_USER_ID")) {
			userId = bundle.getString("ARG_USER_ID");
		}

		module = appContext.forumManager.getForumInfo(moduleId);

		// These views are found through the activity's hierarchy, so the fragment's view must
		// already be attached when this runs.
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
		// Both views start hidden so that neither appears until the load result decides which one
		// to show.
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		loadTask = new ProfileLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_profile_option_menu, menu);

		// A failure here, such as parseColor rejecting the action bar colour string, is only
		// logged and leaves the search listeners and refresh icon unset.
		try {
			SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			// The refresh icon follows the action bar's contrast colour: white when the bar needs
			// light foreground content, black otherwise.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);				
			} else
				refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_refresh:
			// Reload unless a load is still running
			if (loadTask == null || loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
				loadTask = new ProfileLoadTask();
				loadTask.execute();
			}
			break;
		}

		// Every item, refresh included, is passed on to the superclass, and its answer is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			// Reloads whenever request code 111 returns, whatever the result code and whether or
			// not a load is already running.
			loadTask = new ProfileLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false leaves the SearchView's own close handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		// The activity is started from the application context, not an activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
		// Returning true marks the query as handled, so the SearchView does not perform its
		// default submit action.
		return true;
	}

	/**
	 * Card listing profile fields as rows. The items field must be set before the rows are built,
	 * since initChildren() iterates it with no null check.
	 */
	public final class ProfileStatsCard extends CardWithList {

		public ProfileStatsCard(Context context) {
			super(context);
		}

		/**
		 * Set by onPostExecute just before init(), which builds the rows from it.
		 */
		List<ProfileField> items;
		private List<CardWithList.ListObject> rows;

		@Override
		protected CardHeader initCardHeader() {
			ProfileHeaderCard profileHeaderCard = new ProfileHeaderCard(mContext);

			// Falls back to a generic "info" title when no profile is loaded or its user name is
			// empty.
			if (profile == null || TextUtils.isEmpty(profile.userName)) {
				profileHeaderCard.mTitle = getString(R.string.info);
			} else
				profileHeaderCard.mTitle = profile.userName;

			if (profile == null || TextUtils.isEmpty(profile.avatarUrl)) {
				profileHeaderCard.avatarUrl = null;
			} else {
				profileHeaderCard.avatarUrl = profile.avatarUrl;
			}

			return profileHeaderCard;
		}

		@Override
		protected void initCard() {
			// The card's own empty view is off because the fragment shows its own emptyView when
			// there are no rows.
			setUseEmptyView(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			rows = new ArrayList<CardWithList.ListObject>();
			// Each field becomes one row with the same list icon, in the order onPostExecute added
			// them.
			for (ProfileField item : items) {

				ProfileStatRow row = new ProfileStatRow(this);
				row.label = item.name;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public View setupChildView(CardWithList.ListObject cardData, View convertView) {
			TextView labelTextView = (TextView) convertView.findViewById(R.id.row_label);
			TextView valueTextView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon);
			ProfileStatRow row = (ProfileStatRow) cardData;
			labelTextView.setText(row.label);
			
			// Long values are cut: a 25-character value shows its first 19 characters plus "...",
			// 22 characters in all. A value of exactly 20 characters is shown whole, and tapping
			// the row shows the full value in a toast.
			if(row.value.length() > 20){
				valueTextView.setText(row.value.substring(0, 19) + "...");
			} else
				valueTextView.setText(row.value);
			
			iconImageView.setImageResource(row.iconRes);
			// Tints every row icon with one fixed ARGB colour, whatever the theme.
			iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			int layout;
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
				layout = R.layout.forum_profile_cardwithlist_item_dark;
			else
				layout = R.layout.forum_profile_cardwithlist_item_light;
			return layout;
		}

		public final class ProfileHeaderCard extends CardHeader {
			/**
			 * Null or empty selects the theme's default avatar in setupInnerViewElements.
			 */
			public String avatarUrl;

			public ProfileHeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view == null)
					return;

				// Avatar
				SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (imageView != null) {
					try {
						if(TextUtils.isEmpty(avatarUrl)) {
							// Show Default Avatar
							if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
								// setOldController lets Fresco reuse the existing controller, and
								// animated avatars are not auto-played.
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
										.build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
							} else {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
										.build()).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
							}
						} else {
							Uri uri = Uri.parse(avatarUrl);
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setUri(uri).setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
						}
					} catch (Exception ex) {
						// Any avatar error is only logged, so the title below is still set.
						ErrorLogger.log(ex);
					}
				}

				// Title
				TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
				if (titleTextView != null) {
					titleTextView.setText(this.mTitle);
					if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
						titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		public final class ProfileStatRow extends CardWithList.DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public ProfileStatRow(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject cardData) {
						// Shows the full value, which the row itself may have cut to 19
						// characters.
						ProfileStatRow row = (ProfileStatRow) cardData;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}

		}

	}

	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the fade-out ends, so the bar disappears only after the animation instead
			// of jumping back to full opacity.
			progressBar.setVisibility(View.GONE);
		}
	};

	private final class ProfileLoadTask extends AsyncTaskBase {
		@Override
		protected void onPreExecute() {
			try {
				// If the view is not created yet, getView() is null, and the resulting exception
				// is logged instead of propagating.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			final ServiceResult<UserProfile> profileResult = (ServiceResult<UserProfile>) result;
			// getString and the views below need an attached fragment, so a result arriving after
			// detachment is dropped.
			if (!isAdded()) {
				return;
			}

			// A null result (an exception, or no signed-in user), a failure flag or missing data
			// all lead to the empty-view branch below.
			if (profileResult != null && profileResult.success && profileResult.data != null) {
				profile = profileResult.data;
				List<ProfileField> items = new ArrayList<ProfileField>();
				// Standard fields are added only when present, in a fixed order: online, last
				// activity, registration date, post count, following and followers. Custom fields
				// follow. For example, isOnline true, postCount 42 and one custom field with an
				// empty value produce exactly two rows: online/yes and post count/42.
				if (profile.isOnline != null) {
					ProfileField item = new ProfileField();
					item.name = getString(R.string.online);										
					item.value = profile.isOnline ? getString(R.string.yes) : getString(R.string.no);
					items.add(item);
				}
				if (profile.lastActivity != null) {
					ProfileField item = new ProfileField();
					item.name = getString(R.string.last_activity);										
					item.value = DateUtils.formatDateTime(appContext, profile.lastActivity, TimeZone.getDefault());
					items.add(item);
				}
				if (profile.registeredOn != null) {
					ProfileField item = new ProfileField();
					item.name = getString(R.string.register_on);										
					item.value = DateUtils.formatDateTime(appContext, profile.registeredOn, TimeZone.getDefault());
					items.add(item);
				}
				if (profile.postCount != null) {
					ProfileField item = new ProfileField();
					item.name = getString(R.string.post_count);										
					item.value = profile.postCount.toString();
					items.add(item);
				}
				if (profile.followingCount != null) {
					ProfileField item = new ProfileField();
					item.name = getString(R.string.following_count);										
					item.value = profile.followingCount.toString();
					items.add(item);
				}
				if (profile.followerCount != null) {
					ProfileField item = new ProfileField();
					item.name = getString(R.string.follower_count);										
					item.value = profile.followerCount.toString();
					items.add(item);
				}
				if (profile.customFields != null) {
					for (ProfileField item : profile.customFields) {
						// Custom fields with an empty name or value are skipped, and the rest are
						// copied into new objects.
						if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.value)) {
							ProfileField newItem = new ProfileField();
							newItem.name = item.name;
							newItem.value = item.value;
							items.add(newItem);
						}
					}
				}

				if (items.size() > 0) {
					ProfileStatsCard card = new ProfileStatsCard(appContext);
					card.items = items;
					card.init();
					// The first load attaches the card, and later loads replace it.
					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					} else
						statsCard.replaceCard(card);
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A toast appears only when the failed result carries a non-empty message; a null
				// result just shows the empty view.
				if (profileResult != null && profileResult.message != null && profileResult.message.length() > 0) {
					Toast.makeText(getActivity(), profileResult.message, Toast.LENGTH_LONG).show();
				}
			}
			try {
				// Hide progress bar
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground() {
			return fetchProfile();
		}

		private ServiceResult<UserProfile> fetchProfile() {
			// Stays null if any step throws, because the exception is only logged.
			ServiceResult<UserProfile> result = null;
			try {

				// Forum info is loaded first when it is missing, before any login or profile call.
				if (module.info == null)
					appContext.forumManager.loadForum(moduleId);

				if (userName == null && userId == null) {
					// No user given: load the logged-in user's own profile
					if (module.user == null) {
						// Stored credentials are handed to the forum manager only when it has none
						// yet, and login is then attempted.
						if (!appContext.forumManager.hasCredentials()) {
							String username = appContext.credentialStore.getUsername(module);
							String password = appContext.credentialStore.getPassword(module);
							appContext.forumManager.setCredentials(username, password);
						}
						appContext.forumManager.login(moduleId);
					}

					// If login did not produce a signed-in user, result stays null and the empty
					// view is shown without a message.
					if (module.isSignedIn())
						result = appContext.forumManager.getUserProfile(moduleId, module.user.name, module.user.id);

				} else {
					result = appContext.forumManager.getUserProfile(moduleId, userName, userId);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}
	}
}
