/*
 * Loads and shows statistics for one forum module as a card list. onActivityCreated reads the
 * module id, looks up the forum info, hides the card and empty view, and starts
 * LoadStatisticsTask. The task fetches statistics in the background, loading the forum first when
 * its statistics are missing. Back on the main thread, it turns each non-null count into a
 * labelled row inside a StatisticsCard, shows either the card or the empty view, and fades out the
 * progress bar. The refresh menu item and activity result 111 run the task again, and the theme
 * value "DARK" picks dark or light layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.model.ProfileField;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.task.AsyncTaskBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hashflare.cloud.mining.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Read from the fragment arguments in onActivityCreated and passed to every forumManager call.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;
	/**
	 * Most recent load task, checked by the refresh handler so that two refresh loads do not
	 * overlap.
	 */
	private LoadStatisticsTask loadTask;

	private TextView emptyView;

	/**
	 * Looked up once in onActivityCreated; fetchStatistics reads its statistics field to decide
	 * whether the forum must be loaded first.
	 */
	private ForumInfo forumInfo;

	private CardViewNative statisticsCard;

	/**
	 * onPostExecute assigns entries before calling init(); initChildren iterates entries, so a
	 * null list would throw.
	 */
	public final class StatisticsCard extends CardWithList {
		List<ProfileField> entries;

		private List<CardWithList.ListObject> cardItems;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
			header.mTitle = getString(R.string.statistics);
			return header;
		}

		@Override
		protected void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// A fresh list is built on each call, one row per entry in the same order, all with
			// the same list icon.
			cardItems = new ArrayList<CardWithList.ListObject>();

			for (ProfileField e : entries) {
				StatisticsRowItem item = new StatisticsRowItem(this);
				item.label = e.name;
				item.value = e.value;
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;

				cardItems.add(item);
			}

			return cardItems;
		}

		@Override
		public View setupChildView(ListObject cardItem, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRowItem item = (StatisticsRowItem) cardItem;

			label.setText(item.label);
			// long values are shortened to fit the row
			if (item.value.length() > 20) {
				value.setText(item.value.substring(0, 19) + "...");
			} else {
				value.setText(item.value);
			}
			iconView.setImageResource(item.iconRes);
			// Fixed blue tint at alpha 200, applied whatever the theme.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int getChildLayoutId() {
			int id;
			// Only the exact string "DARK" selects the dark row layout; any other value, including
			// other casing, falls back to light.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
				id = R.layout.forum_statistics_cardwithlist_item_dark;
			else
				id = R.layout.forum_statistics_cardwithlist_item_light;

			return id;
		}

		public final class StatisticsHeaderCard extends CardHeader {
			public String headerUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView thumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (thumbnail != null) {
						// A null or empty headerUrl hides the thumbnail entirely instead of
						// leaving an empty image slot.
						if (TextUtils.isEmpty(headerUrl)) {
							thumbnail.setVisibility(View.GONE);
						}
						else {
					        try
							{
								// Passing the old controller lets Fresco reuse it, and animations
								// do not autoplay. Any exception, for example from building the
								// request, is logged and the thumbnail is left as it was.
								thumbnail.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(headerUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(thumbnail.getController()).build());
							}
							catch (Exception ex)
							{
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						// Title colour follows the same "DARK" test as the row layout.
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		public final class StatisticsRowItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowItem(Card parent) {
				super(parent);

				// Tapping a row shows its full value in a long toast, so values cut short by
				// setupChildView can still be read.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject cardItem) {
						StatisticsRowItem item = (StatisticsRowItem) cardItem;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu would not be called and the refresh item would not
		// appear.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = appContext.settings.theme.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_statistics_dark, null) : inflater.inflate(R.layout.forum_statistics_light, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent; missing arguments altogether would
		// throw here.
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		forumInfo = appContext.forumManager.getForumInfo(moduleId);

		// statistics card
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);

		// empty
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// When the contrast colour for the action bar background is white, the white refresh
			// icon is used, otherwise the black one. An unparsable colour string is caught and
			// logged, leaving the menu's own icon.
			boolean isLight = ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE;
			if (isLight) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_refresh: {
			// A new load starts only when none exists or the previous one has finished; taps
			// during a running load are ignored.
			if (loadTask == null || loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}
		default:
			break;
		}

		// The super result is returned even after refresh is handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Unlike refresh, this reload does not check whether a task is already running.
		if (requestCode == 111) {
			// load statistics
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	private final class LoadStatisticsTask extends AsyncTaskBase {

		@Override
		protected void onPreExecute() {
			try {
				// If the fragment has no view yet, the resulting exception is logged and loading
				// continues without a visible progress bar.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			return fetchStatistics();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Null when fetchStatistics caught an exception.
			ServiceResult<ForumStatistics> sResult = (ServiceResult<ForumStatistics>) result;
			// Once the fragment is detached, all UI updates are skipped, including the progress
			// fade.
			if (!isAdded()) {
				return;
			}

			if (sResult != null && sResult.success && sResult.data != null) {
				// A default DecimalFormat groups digits by locale, so 1234567 shows as "1,234,567"
				// under a US locale.
				DecimalFormat df = new DecimalFormat();

				List<ProfileField> profileFields = new ArrayList<ProfileField>();

				// Each statistic is added only when non-null, so rows keep this fixed order with
				// gaps closed up.
				if (sResult.data.totalThreads != null) {
					ProfileField field = new ProfileField();
					field.name = getString(R.string.total_threads);
					field.value = df.format(sResult.data.totalThreads);

					profileFields.add(field);
				}

				if (sResult.data.totalPosts != null) {
					ProfileField field = new ProfileField();
					field.name = getString(R.string.total_posts);
					field.value = df.format(sResult.data.totalPosts);

					profileFields.add(field);
				}

				if (sResult.data.totalMembers != null) {
					ProfileField field = new ProfileField();
					field.name = getString(R.string.total_members);
					field.value = df.format(sResult.data.totalMembers);

					profileFields.add(field);
				}

				if (sResult.data.activeMembers != null) {
					ProfileField field = new ProfileField();
					field.name = getString(R.string.active_members);
					field.value = df.format(sResult.data.activeMembers);

					profileFields.add(field);
				}

				if (sResult.data.totalOnline != null) {
					ProfileField field = new ProfileField();
					field.name = getString(R.string.total_online);
					field.value = df.format(sResult.data.totalOnline);

					profileFields.add(field);
				}

				if (sResult.data.guestOnline != null) {
					ProfileField field = new ProfileField();
					field.name = getString(R.string.guest_online);
					field.value = df.format(sResult.data.guestOnline);

					profileFields.add(field);
				}

				// A successful result whose counts are all null is treated like a failure and
				// shows the empty view.
				if (profileFields.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.entries = profileFields;
					card.init();

					// The first load sets the card; later loads replace it in the same view.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.replaceCard(card);
					}
					statisticsCard.setVisibility(View.VISIBLE);

					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);

					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				statisticsCard.setVisibility(View.GONE);

				emptyView.setVisibility(View.VISIBLE);

				// Only a non-empty service message is toasted; a null result just shows the empty
				// view.
				if (sResult != null && sResult.message != null && sResult.message.length() > 0) {
					Toast.makeText(getActivity(), sResult.message, Toast.LENGTH_LONG).show();
				}
			}

			try {
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The fade animation does not change visibility, so the listener hides the bar
					// when it ends.
					fadeOutAnimation.setAnimationListener(new HideProgressListener(progress));
					progress.startAnimation(fadeOutAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

		private ServiceResult<ForumStatistics> fetchStatistics() {
			ServiceResult<ForumStatistics> result = null;

			try {
				// A null forumInfo throws here; the exception is caught below and null is
				// returned.
				if (forumInfo.statistics == null) {
					appContext.forumManager.loadForum(moduleId);
				}

				// Any exception from loading or fetching is logged and yields null, which
				// onPostExecute shows as the empty view.
				result = appContext.forumManager.getStatistics(moduleId);

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return result;
		}
	}

	/**
	 * Hides the given progress bar once the fade-out ends; start and repeat need no action.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
