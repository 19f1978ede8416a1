/*
 * Shows a forum module's account screen as two cards. The account card's rows depend on sign-in
 * state and forum permissions, and the forum card holds people and statistics rows.
 * onActivityCreated looks up the shared ForumInfo for the module id, hides both card views and
 * starts LoadCardsTask. That task loads forum info and logs in on a background thread, then builds
 * fresh cards, shows them, rebuilds the options menu and fades out the progress bar. Row clicks
 * open forum activities with the module id, and signing out clears credentials and runs
 * SignOutTask, which reloads the cards.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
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

/**
 * Hosts both cards and is the SearchView's query and close listener; the search view is only wired
 * to it when onCreateOptionsMenu shows the search item.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * The latest card load; the refresh item starts another only when this is null or finished, so
	 * repeated taps during a load start nothing.
	 */
	private LoadCardsTask loadTask;
	
	/**
	 * Set in onCreate; every card, task and listener below reads settings, the forum manager or
	 * the credential store through it.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the arguments in onActivityCreated and passed on as ARG_MODULE_ID to every
	 * activity this screen starts.
	 */
	protected long moduleId;
	/**
	 * Taken from the forum manager in onActivityCreated, so card building, menu setup and the load
	 * task all need that call to have run first; the sign-out handler writes null to its user
	 * field directly.
	 */
	private ForumInfo account;
	/**
	 * Null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a search.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;

	/**
	 * Card whose header and rows reflect the account at the moment init runs; LoadCardsTask builds
	 * a new instance on each load rather than updating an old one.
	 */
	public final class AccountCard extends CardWithList {
		/**
		 * Rows produced by the last initChildren call.
		 */
		private List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		public final class AccountCardHeader extends CardHeader {

			/**
			 * Avatar URL; when null or empty the header shows a bundled default avatar that
			 * matches the theme.
			 */
			public String iconUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						// Any exception while building or setting the image controller is logged,
						// and the icon keeps whatever it showed before.
						try {
							if (TextUtils.isEmpty(iconUrl))
							{								
								if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
									// Passing the old controller lets Fresco reuse it instead of
									// allocating a new one for each bind.
									ico.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
											.setOldController(ico.getController()).build());
								}
								else {
									ico.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
											.setOldController(ico.getController()).build());
								}
							}
							else
							{
								ico.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(ico.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					// mTitle is filled in initCardHeader; the title color follows the dark or
					// light theme setting.
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
					
				}
			}
		}
		
		/**
		 * Plain row holder; initChildren fills label, iconRes and type, and type is the key the
		 * click listener dispatches on.
		 */
		public final class AccountCardRow extends CardWithList.DefaultListObject {
			
			public String value;
			public int iconRes;
			public String label;
			public String type;

			public AccountCardRow(Card card) {
				super(card);
			}			
		}		

		/**
		 * Uses the user's name and avatar only when signed in with a non-empty name. For example,
		 * a signed-in user with an empty name gets the generic account title, and since iconUrl
		 * stays null, the default avatar.
		 */
		@Override
		protected CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(mContext);
			if (account.isSignedIn()  && !TextUtils.isEmpty(account.user.name)) {
				header.mTitle = account.user.name;
				header.iconUrl = account.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}
			return header;
		}
	
		/**
		 * With setUseEmptyView(false), a card whose row list is empty shows no empty-state
		 * placeholder.
		 */
		@Override
		protected void initCard(){
			this.setUseEmptyView(false);
		}
		
		/**
		 * Every row gets an identical listener, so all per-row behavior hangs on the row's type
		 * string.
		 */
		private void setRowClickListener(CardWithList.DefaultListObject item) {
			item.setOnItemClickListener(new CardWithList.OnItemClickListener() { 
				@Override
				public void onItemClick(CardWithList.ListObject group) {
					AccountCardRow row = (AccountCardRow)group;
					// Dispatch on the type string, which must match the strings assigned in initChildren().
					// An unknown type does nothing.
					if (row.type.equals("MESSAGE")) {
	  	  	  			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
	  	  	  			// the application context, not from an Activity.
	  	  	  			Intent intent = new Intent(appContext, ForumMessageActivity.class);
	  	  	  			intent.putExtra("ARG_MODULE_ID", moduleId);
	  	  	  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	  	  			appContext.startActivity(intent);				
					}
					else if (row.type.equals("CONVERSATION")) {
						Intent intent = new Intent(appContext, ForumConversationActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);		
					}	
					else if (row.type.equals("SETTINGS")) {
						Intent intent = new Intent(appContext, ForumSettingsActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);				
					}		
					else if (row.type.equals("PEOPLE")) {
						Intent intent = new Intent(appContext, ForumPeopleActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);				
					}						
					else if (row.type.equals("PROFILE")) {					
						// Rechecked at click time because the account can change between building
						// the rows and the tap; when signed out, the tap does nothing.
						if (account.isSignedIn()) {
							Intent intent = new Intent(appContext, ForumProfileActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.putExtra("ARG_USER_NAME", account.user.name);
							intent.putExtra("ARG_USER_ID", account.user.id);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
					}
				    else if (row.type.equals("SIGNIN")) {
                   	   Intent intent = new Intent(appContext, ForumSignInActivity.class);
                   	   intent.putExtra("ARG_MODULE_ID", moduleId);
                   	   // Started through the host activity, so the result is delivered to the
                   	   // activity's onActivityResult, with request code 3 for sign-in and 7 for
                   	   // sign-up.
                   	   getActivity().startActivityForResult(intent, 3);
					}
				    else if (row.type.equals("SIGNUP")) {
                   	   Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                   	   intent.putExtra("ARG_MODULE_ID", moduleId);
                   	   getActivity().startActivityForResult(intent, 7);
					}
				    else if (row.type.equals("SIGNOUT")) {
				    	// Nothing changes unless the user confirms; choosing no just dismisses the
				    	// dialog.
				    	new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
			            .setMessage(getString(R.string.sign_out_prompt))
			            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	account.user = null;
					        	// Both stored values are set to null, so a later load that reads
					        	// them from the store for the manager gets nulls.
					        	appContext.credentialStore.setUsername(account, null);
					        	appContext.credentialStore.setPassword(account, null);
					            new SignOutTask().execute();
					            ((MainActivity)getActivity()).refreshDrawer();
					        }
					    }).setNegativeButton(getString(R.string.no), null).show();
				    }
				}
			});  
		}
		
		/**
		 * Rows appear in a fixed order: sign in, sign up, messages, conversations, profile, sign
		 * out. Signed out with signUpEnabled equal to "1" gives SIGNIN and SIGNUP. Signed in with
		 * messages allowed but conversations not gives MESSAGE, PROFILE and SIGNOUT.
		 */
		@Override
		protected List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<>();
						
			// SIGNIN
			if (!account.isSignedIn()) {
				AccountCardRow row = new AccountCardRow(this);
				row.label = getString(R.string.sign_in);
				row.type = "SIGNIN";
				row.iconRes = R.drawable.ic_person_grey600_18dp;
				this.setRowClickListener(row);								
				items.add(row);
			}

			// SIGNUP
			if (!account.isSignedIn() && account.info != null && account.info.signUpEnabled != null && account.info.signUpEnabled.equals("1")) {
				AccountCardRow row = new AccountCardRow(this);
				row.label = getString(R.string.sign_up);
				row.type = "SIGNUP";
				row.iconRes = R.drawable.ic_person_grey600_18dp;
				this.setRowClickListener(row);								
				items.add(row);
			}
						
			// MESSAGE
			if (account.isSignedIn() && account.canUseMessages()) {
				AccountCardRow row = new AccountCardRow(this);
				row.label = getString(R.string.messages);
				row.type = "MESSAGE";
				row.iconRes = R.drawable.ic_message_grey600_18dp;
				this.setRowClickListener(row);								
				items.add(row);
			}			
			
			// CONVERSATION
			if (account.isSignedIn() && account.canUseConversations()) {
				AccountCardRow row = new AccountCardRow(this);
				row.label = getString(R.string.conversations);
				row.type = "CONVERSATION";
				row.iconRes = R.drawable.ic_message_grey600_18dp;
				this.setRowClickListener(row);								
				items.add(row);
			}
			
			// PROFILE
			if (account.isSignedIn()) {
				AccountCardRow row = new AccountCardRow(this);
				row.label = getString(R.string.profile);
				row.type = "PROFILE";
				row.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				this.setRowClickListener(row);								
				items.add(row);
			}
					
			// SIGNOUT
			if (account.isSignedIn()) {
				AccountCardRow row = new AccountCardRow(this);
				row.label = getString(R.string.sign_out);
				row.type = "SIGNOUT";
				row.iconRes = R.drawable.ic_person_grey600_18dp;					
				this.setRowClickListener(row);								
			 	items.add(row);				     
			}
			
			return items;
		}

		/**
		 * Binds a recycled row view; every icon gets the same tint, whose alpha of 200 out of 255
		 * keeps it slightly transparent.
		 */
		@Override
		public View setupChildView(CardWithList.ListObject object, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			AccountCardRow row = (AccountCardRow) object;
			label.setText(row.label);
			value.setText(row.value);
			icon.setImageResource(row.iconRes);
			// The tint replaces the drawable's own color, so the grey icon resources all display
			// in one color.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		/**
		 * Row layout follows the theme, matching the header title colors chosen above.
		 */
		@Override
		public int getChildLayoutId() {
			return appContext.settings.theme.PrimaryBgColor.equals("DARK")
					? R.layout.forum_account_cardwithlist_item_dark
					: R.layout.forum_account_cardwithlist_item_light;
		}
	}

	/**
	 * Same structure as AccountCard, but its rows depend on forum permissions and not on account
	 * actions.
	 */
	public final class ForumCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public ForumCard(Context context) {
			super(context);
		}

		public final class ForumCardHeader extends CardHeader {

			/**
			 * Never set by initCardHeader, so the header icon of this card is hidden.
			 */
			public String iconUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						// An empty URL removes the icon with GONE, so the title takes its space
						// instead of leaving a blank slot.
						if (TextUtils.isEmpty(iconUrl))
						{								
							ico.setVisibility(View.GONE);
						}
						else
						{
							try {
								ico.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(ico.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
					
				}
			}
		}
		
		public final class ForumCardRow extends CardWithList.DefaultListObject {
			
			public String value;
			public int iconRes;
			public String label;
			public String type;

			public ForumCardRow(Card card) {
				super(card);
			}		
		}		

		/**
		 * Title is the fixed forum string; iconUrl is left unset.
		 */
		@Override
		protected CardHeader initCardHeader() {
			ForumCardHeader header = new ForumCardHeader(mContext);
			header.mTitle = getString(R.string.forum);
			return header;
		}
	
		@Override
		protected void initCard(){
			this.setUseEmptyView(false);
		}
		
		/**
		 * Handles the STATISTICS and PEOPLE types; any other type does nothing.
		 */
		private void setRowClickListener(CardWithList.DefaultListObject item) {
			item.setOnItemClickListener(new CardWithList.OnItemClickListener() { 
				@Override
				public void onItemClick(CardWithList.ListObject group) {
					ForumCardRow row = (ForumCardRow)group;
					if (row.type.equals("STATISTICS")) {
						Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					}			
					else if (row.type.equals("PEOPLE")) {
						Intent intent = new Intent(appContext, ForumPeopleActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);				
					}	
				}
			});  
		}
		
		@Override
		protected List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<>();
						
			// PEOPLE: needs forum info, and either guest access to people or a signed-in user
			if (!(account.info == null || account.isPeopleHidden()
					|| (account.info.guestPeopleEnabled == null || !account.info.guestPeopleEnabled.equals("1")) && !account.isSignedIn())) {
				// Example: info loaded, people not hidden and guestPeopleEnabled equal to "0",
				// then a signed-out user gets no row and a signed-in user does; when info is null
				// the row is left out for everyone.
				ForumCardRow row = new ForumCardRow(this);
				row.label = getString(R.string.people);
				row.type = "PEOPLE";
				row.iconRes = R.drawable.ic_group_grey600_48dp;
				this.setRowClickListener(row);								
				items.add(row);
			}
			
			// STATISTICS
			ForumCardRow row = new ForumCardRow(this);
			// Added unconditionally, so this card never has an empty row list.
			row.label = getString(R.string.statistics);
			row.type = "STATISTICS";
			row.iconRes = R.drawable.ic_view_list_grey600_18dp;
			this.setRowClickListener(row);								
			items.add(row);
			
			return items;
		}

		@Override
		public View setupChildView(CardWithList.ListObject object, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			ForumCardRow row = (ForumCardRow) object;
			label.setText(row.label);
			value.setText(row.value);
			icon.setImageResource(row.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int getChildLayoutId() {
			return appContext.settings.theme.PrimaryBgColor.equals("DARK")
					? R.layout.forum_account_cardwithlist_item_dark
					: R.layout.forum_account_cardwithlist_item_light;
		}
	}

	/**
	 * setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment; appContext is
	 * the application object cast to its own class.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		appContext = (ApplicationContext)getActivity().getApplicationContext();
	}
	
	/**
	 * Inflated with a null parent and returned as the fragment's view; the layout file is picked
	 * by the theme setting.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		else
			rootView = inflater.inflate(R.layout.forum_account_light, null);
				
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		
		// Bundle.getLong returns 0 when the key is absent, and that value is then used as the
		// module id.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.account = appContext.forumManager.getForumInfo(moduleId);
				
   	  	// Card views are found through the activity and hidden until the first load finishes and
   	  	// fills them.
   	  	accountCard = (CardViewNative)getActivity().findViewById(R.id.card_account);
   	  	accountCard.setVisibility(View.GONE);
   	 	forumCard = (CardViewNative)getActivity().findViewById(R.id.card_forum);
   	 	forumCard.setVisibility(View.GONE);

   	 	loadTask = new LoadCardsTask();
   	 	loadTask.execute();
	}
    	
    /**
     * Runs again on each invalidateOptionsMenu, which LoadCardsTask triggers after every load, so
     * the search item tracks the account as it was just loaded.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            
            // Associate searchable configuration with the SearchView
            
            searchItem = menu.findItem(R.id.menu_search);
            // Parsed as (cannot search and signed out) or host is not MainActivity. Example:
            // canSearch false and signed out hides search; canSearch false but signed in shows it;
            // any host other than MainActivity hides it either way.
            if (!account.canSearch() && !account.isSignedIn() || !(getActivity() instanceof MainActivity)) {
            	searchItem.setVisible(false);
            }
            else {
            	searchItem.setVisible(true);
 
            	searchView = (SearchView) searchItem.getActionView();
            	
            	try {
		        	searchView.setIconifiedByDefault(true);
		        	searchView.setQueryHint(getString(R.string.search_hint));
		        	// Searchable config is looked up for the host activity's component; a null
		        	// SearchManager skips it and only the listeners get attached.
		        	SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
		    		if (searchManager != null) {
		    			SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
		    			searchView.setSearchableInfo(info);
		    		}
		    		searchView.setOnQueryTextListener(this);
		    		searchView.setOnCloseListener(this);
	            } 
	            catch (Exception ex) 
	            {
	            	// Only search-view setup failures land here; the icon coloring below still
	            	// runs.
	            	ErrorLogger.log(ex);
	            }
	         
            	// Icons are chosen by the contrast color of the action bar background: white
            	// contrast picks white icons, anything else black. A malformed color string makes
            	// parseColor throw, which the outer catch logs, leaving the inflated icons.
            	if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor))==Color.WHITE)
            	{
            		refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            		searchItem.setIcon(R.drawable.ic_search_white_24dp);
            	}
            	else
            	{
            		refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            		searchItem.setIcon(R.drawable.ic_search_black_24dp);
            	}   
            }
        } catch (Exception ex) {
        	 ErrorLogger.log(ex);
        }
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {            
        case R.id.menu_refresh:
       	 	// The load also starts when no task exists yet; while one is running the tap is
       	 	// ignored.
       	 	if (loadTask == null || loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
                loadTask = new LoadCardsTask();
                loadTask.execute();
            }
            break;
        }    
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 reloads the cards; any other result passes through without a
		// reload.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}      
	
	/**
	 * Loads missing account data off the main thread, then rebuilds both cards on it. onPreExecute
	 * shows the progress bar that onPostExecute fades out.
	 */
	private final class LoadCardsTask extends AsyncTaskBase {
		@Override
		protected void onPostExecute(Object result) {
			// The fragment may have been detached during the load; without this check getActivity
			// and the views could be gone.
			if (ForumAccountFragment.this.isAdded()) {
			
				// The cards are built from the account state at this point, whatever
				// loadAccountData returned. setCard is used the first time and replaceCard after
				// that.
				AccountCard card = new ForumAccountFragment.AccountCard(appContext);
	 	  	 	card.init();
				if (accountCard.getCard()==null)
				{
					accountCard.setCard(card);
				}
				else
				{
					accountCard.replaceCard(card);
				}
				accountCard.setVisibility(View.VISIBLE);
				
				ForumCard forumCardView = new ForumAccountFragment.ForumCard(appContext);
				forumCardView.init();
				if (forumCard.getCard()==null)
				{
					forumCard.setCard(forumCardView);
				}
				else
				{
					forumCard.replaceCard(forumCardView);
				}
				forumCard.setVisibility(View.VISIBLE);
				// The search item's rule reads the loaded state, so the menu is built anew.
				getActivity().invalidateOptionsMenu();
				
 		        // The progress bar fades out, then ProgressHideListener hides it; a failure here
 		        // is logged and does not undo the cards.
 		        try {
 		           if (getView() != null) {
 		              ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
 		              Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
 		              anim.setAnimationListener(new ProgressHideListener(progressBar));
 		              progressBar.startAnimation(anim);
 		           }
 		       } catch (Exception ex) {
 		    	   ErrorLogger.log(ex);
 		       }
			}
		}

		@Override
		protected Object doInBackground() {
			// Its Boolean result reaches onPostExecute, which does not read it.
			return loadAccountData();
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Fetches only what is missing: forum info if null, the account if no user. It hands the
		 * stored credentials to the manager only when it holds none. Any exception is logged and
		 * yields false.
		 */
		private Boolean loadAccountData() {
			try
			{
				// Forum info is loaded before login, and both calls run on the task's background
				// thread.
				if (account.info == null)
				{
					appContext.forumManager.loadForum(moduleId);
				}
				if (account.user == null)
				{
					if (!appContext.forumManager.hasCredentials())
					{
						String username = appContext.credentialStore.getUsername(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.setCredentials(username, password);
					}
					appContext.forumManager.login(moduleId);
				}			
				return true;
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView is null before the view exists; that exception is logged and the bar is
				// simply not shown.
				ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}
	
	/**
	 * Signs out through the forum manager off the main thread, then reloads the cards so they
	 * reflect the signed-out state.
	 */
	private final class SignOutTask extends AsyncTaskBase {
		
		/**
		 * Holds the manager's sign-out result; onPostExecute reloads whatever it is.
		 */
		private boolean signedOut;
		
		@Override
		protected void onPostExecute(Object result) {
			try {
				// The cards are built anew, so they show the sign-in rows.
				if (ForumAccountFragment.this.isAdded()) {
					loadTask = new LoadCardsTask();
					loadTask.execute();
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			signedOut = appContext.forumManager.signOut(moduleId);
			// Both manager caches are cleared after the sign-out call, so the manager keeps no
			// account or forum cached from before it.
			appContext.forumManager.cachedAccount = null;
			appContext.forumManager.cachedForum = null;
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Hides the progress bar when its fade-out ends; a view animation does not change visibility,
	 * so without this the bar would show again at full opacity.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		private ProgressBar progressBar;

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView do its default close handling.
		return false;
	}

	/**
	 * Starts the search activity with the module id and query, then collapses the search item.
	 * Returning true marks the submit as handled, so the SearchView does not launch its own search
	 * intent.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling, such as
		// suggestions.
		return false;
	}
}
