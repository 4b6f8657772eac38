/*
 * Hosts the home screen: a tabbed pager of content sections, an action bar whose custom view
 * changes with sign-in state, and, on tablets, a side drawer that filters the movies and encore
 * tabs by list mode or genre. onCreate registers session and watch-list listeners, builds the
 * views, then starts fetches for app status messages, logging settings and, on tablets, genre
 * lists, whose results all come back through didCompleteFetch. Tab switches arrive at
 * didChangeTab, which swaps icons and drawer adapters and sets the tracked page name in mPageName.
 * Session and watch-list callbacks call invalidateOptionsMenu so onCreateOptionsMenu rebuilds the
 * action bar, and they decide whether the continue-watching fragment is shown. Tab indexes are
 * shared by the deep-link map, manageTheIntent, onItemClick and didChangeTab, and must follow the
 * order built in initiateViewPager.
 */
package ca.valdetro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ca.valdetro.R;
import ca.valdetro.adapters.MasterDetailAdapter;
import ca.valdetro.adapters.TmnTabsAdapter;
import ca.valdetro.analytics.LoggingHelperBell;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.NetworkType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.fragments.ContinueWatchingFragment;
import ca.valdetro.fragments.FeaturedFragment;
import ca.valdetro.fragments.MoviesFragment;
import ca.valdetro.fragments.SeriesFragment;
import ca.valdetro.fragments.TMNEncoreFragment;
import ca.valdetro.fragments.UpcomingFragment;
import ca.valdetro.gsonmodels.GenresHeadModel;
import ca.valdetro.gsonmodels.LoggingHeadModel;
import ca.valdetro.gsonmodels.WatchListProgramModel;
import ca.valdetro.interfaces.JSONFetcherListener;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.interfaces.TmnViewPagerTabChangedListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.AppStatusModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.objects.MasterDetailItem;
import ca.valdetro.utils.OptInHelper;
import ca.valdetro.widgets.CustomDrawerLayout;
import ca.valdetro.widgets.SlidingTabLayout;
import ca.valdetro.widgets.TmnViewPager;
import ca.valdetro.widgets.WatchlistCounterIcon;
import ca.zenvazo.optinlibrary.OptIn;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Home activity which shows the featured page
 */
public class HomeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, TmnViewPagerTabChangedListener, SessionListener, WatchListListener, JSONFetcherListener, ActionBar.OnNavigationListener {

	public static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Maps whole deep-link URI strings to tab indexes in tablet order (featured, movies, series,
	 * upcoming, encore). A lookup matches only the exact string, so an added query or trailing
	 * slash finds nothing. Index 3 has no entry, and manageTheIntent shifts 4 to 3 on phones,
	 * where the upcoming tab does not exist.
	 */
	private static final Map<String, Integer> mHashMap = new HashMap<>();

	static {
		mHashMap.put("BMsego://featured", 0);
		mHashMap.put("BMsego://movies", 1);
		mHashMap.put("BMsego://series", 2);
		mHashMap.put("BMsego://tmnencore", 4);
	}

	private Menu mMenu;
	private TmnViewPager mViewPager;
	private TmnTabsAdapter mTabsAdapter;
	private CustomDrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ContinueWatchingFragment mContinueWatchingFragment;
	private ActionBar mActionBar;
	/**
	 * Tab titles filled by initiatePagesArray before initViews runs, since initiateViewPager reads
	 * them by index.
	 */
	private ArrayList<String> mPages;
	private ArrayList<MasterDetailItem> mMasterDetailsList;
	/**
	 * The adapter currently attached to the drawer list; didChangeTab points it at mMovieAdapter
	 * or mEncoreAdapter, so onItemClick reads and updates the selection of the list being shown.
	 * It is null on phones.
	 */
	private MasterDetailAdapter mMasterDetailAdapter;
	private MasterDetailAdapter mMovieAdapter;
	private GenresHeadModel mMovieGenresModel;
	private MasterDetailAdapter mEncoreAdapter;
	private GenresHeadModel mMovieEncoreGenresModel;
	/**
	 * Name of the current section, set in didChangeTab and sent as the event3 extra when the
	 * sign-in button opens authentication; it is empty until the first tab change.
	 */
	private String mPageName = "";

	/**
	 * Right margin of the platform home logo, read in prepareActionBar and used as the right
	 * padding of the separator in later action bar layouts.
	 */
	private int mActionBarLogoMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		initiatePagesArray();

		// Both registrations are undone in onDestroy; without that the shared session would keep
		// calling back into a destroyed activity.
		Session.getSharedInstance().addSessionListener(this);
		Session.getSharedInstance().getWatchList().addWatchListListener(this);
		initViews();

		// Passing the saved state lets the method skip relaunching the profile chooser when the
		// activity is recreated.
		showParentalControlsIfNeeded(savedInstanceState);

		// Starts with the continue-watching fragment hidden; onResume or a successful watch-list
		// refresh shows it when there is an unfinished item.
		hideContinueWatchingPopup();

		// Genres only feed the drawer adapters, which are created only on tablets.
		if (getTmnApplication().isTablet()) {
			loadGenres();
		}

		// The app status messages and the logging configuration are read at each start.
		JSONFetcher statusFetcher = new JSONFetcher(JsonFetcherType.APP_STATUS);
		statusFetcher.addListener(this);
		statusFetcher.execute(APIConstants.APP_STATUS_URL);
		JSONFetcher loggingFetcher = new JSONFetcher(JsonFetcherType.LOGGING_CONFIG);
		loggingFetcher.addListener(this);
		// The logging configuration URL is formatted with the platform id and then the app version
		// string, in that order.
		loggingFetcher.execute(String.format(APIConstants.LOGGING_CONFIGURATION_FILE_URL,
				getTmnApplication().getPlatformId(), getString(R.string.app_version)));

		// Runs after initViews has filled the pager, so a deep link can select an existing tab.
		manageTheIntent();
	}

	/**
	 * Manage the intent that started this activity. For example if the intent have data, and it matches the pre-defined HasMap
	 * we will go to the related tab
	 */
	private void manageTheIntent() {
		Uri uri = getIntent().getData();
		if (uri != null) {
			Integer mappedPage = mHashMap.get(uri.toString());
			if (mappedPage == null) {
				return;
			}
			int page = mappedPage;

			if (getTmnApplication().isPhone() && page == 4) {
				page--;
			}

			onNavigationItemSelected(page, 0);
		}
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (getTmnApplication().isTablet()) { // The toggle and the slide out drawer are only for Tablet layout
			mDrawerToggle.syncState();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again after every invalidateOptionsMenu call (login, logout, watch-list change), so
		// the custom view is rebuilt from scratch each time with the current sign-in state.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.activity_menu, mMenu);

		LinearLayout lLayout = prepareActionBarLayout();

		boolean isUserLoggedIn = Session.getSharedInstance().isLoggedIn();

		if (isUserLoggedIn) {
			// The third menu item gets a counter icon showing the watch-list size at rebuild time;
			// the same item is made visible only when signed in.
			mMenu.getItem(2).setActionView(prepareWatchlistCounterIcon());
			lLayout.addView(prepareProviderLogo());
		} else {
			lLayout.addView(prepareSigninButton());
		}


		// Handle the visibility of the Google Cast button here
		prepareGoogleCast(mMenu);
		mMenu.getItem(2).setVisible(isUserLoggedIn);

		// Replaces the custom view set in prepareActionBar, so a signed-in user sees the provider
		// logo instead of the sign-in button.
		mActionBar.setCustomView(lLayout);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// On tablets the drawer toggle gets the first chance to consume the home button. On phones
		// the toggle is null, and the isTablet check short-circuits before it is touched.
		if (!getTmnApplication().isTablet() || !mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
				case R.id.menu_watchlist:
					showWatchlist();
					break;
				case R.id.menu_search:
					showSearch();
					break;
				case R.id.menu_settings:
					launchSettingsActivity();
					break;
				default:
					handled = super.onOptionsItemSelected(item);
					break;
			}
		}

		return handled;
	}

	private void initViews() {
		// Taken from the inflated layout rather than created here; the show and hide helpers
		// return early when it is null.
		mContinueWatchingFragment = (ContinueWatchingFragment) getSupportFragmentManager().findFragmentById(R.id.continue_watching_fragment);

		prepareActionBar();

		if (getTmnApplication().isTablet()) {
			mDrawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			// Initial drawer list with only the two list-mode entries; didChangeTab replaces its
			// adapter with the movie or encore one when those tabs are selected.
			mMasterDetailsList = new ArrayList<>();
			mMasterDetailsList.add(new MasterDetailItem(getResources().getString(R.string.featured_movies), null));
			mMasterDetailsList.add(new MasterDetailItem(getResources().getString(R.string.list_atoz), null));

			// The null toolbar argument makes the toggle work through the action bar home button;
			// the empty open and close overrides add nothing to the default behavior.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.drawer_open, R.string.drawer_close) {
				@Override
				public void onDrawerClosed(View view) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Separate adapters for movies and encore, so each keeps its own genre rows and
			// selected index.
			mMovieAdapter = initiateAdapter();
			mEncoreAdapter = initiateAdapter();

			mMasterDetailAdapter = new MasterDetailAdapter(mMasterDetailsList, this);
			mDrawerList.setAdapter(mMasterDetailAdapter);
			mDrawerList.setOnItemClickListener(this);
		}

		initiateViewPager();
	}

	private MasterDetailAdapter initiateAdapter() {
		// Builds a fresh two-item list on each call, so the returned adapters never share a
		// backing list.
		ArrayList<MasterDetailItem> mEncoreList = new ArrayList<>();
		// list items
		mEncoreList.add(new MasterDetailItem(getResources().getString(R.string.featured_movies), null));
		mEncoreList.add(new MasterDetailItem(getResources().getString(R.string.list_atoz), null));
		return new MasterDetailAdapter(mEncoreList, this);
	}

	/**
	 * Show and prepare the action bar
	 */
	private void prepareActionBar() {

		mActionBar = getSupportActionBar();
		mActionBar.setIcon(R.drawable.tabbar_valdetro);

		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(true);
		// The custom-view flag is OR'ed into the existing options, so the home and title flags set
		// above are kept.
		mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

		//Get logo view layout parameters for margin initialization
		LinearLayout lLayout = prepareActionBarLayout();

		Button signinButton = prepareSigninButton();

		lLayout.addView(signinButton);

		// display the modification
		mActionBar.setCustomView(lLayout);

		// The parent exists only after setCustomView attaches the layout. The home logo's right
		// margin is read only when its params are FrameLayout params; otherwise the field stays 0.
		ViewGroup actionBarView = (ViewGroup) lLayout.getParent();
		if (actionBarView != null) {
			ImageView logoView = (ImageView) actionBarView.findViewById(android.R.id.home);
			if (logoView != null && logoView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
				mActionBarLogoMargin = lp.rightMargin;
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// Clicking the row that is already selected does nothing.
		if (mMasterDetailAdapter.getSelectedIndex() != position) {
			MasterDetailItem item = (MasterDetailItem) mMasterDetailAdapter.getItem(position);
			// Rows are told apart by comparing their displayed name, ignoring case, with the two
			// list-mode strings; any other row is treated as a genre.
			if (item.getName().equalsIgnoreCase(getResources().getString(R.string.featured_movies))) {
				mMasterDetailAdapter.setSelectedIndex(position);
				mDrawerLayout.closeDrawers();

				// Index 1 is movies and 4 is encore in the tablet order; the drawer exists only on
				// tablets, so the five-tab layout applies here.
				if (mViewPager.getCurrentItem() == 1) {
					MoviesFragment frag = (MoviesFragment) mTabsAdapter.getCurrentVisibleItem();
					if (frag != null) {
						frag.switchToFeatured(v.getContext());
					}

				} else if (mViewPager.getCurrentItem() == 4) {
					TMNEncoreFragment frag = (TMNEncoreFragment) mTabsAdapter.getCurrentVisibleItem();
					if (frag != null) {
						frag.switchToFeatured(v.getContext());
					}
				}

			} else if (item.getName().equalsIgnoreCase(getResources().getString(R.string.list_atoz))) {
				mMasterDetailAdapter.setSelectedIndex(position);
				mDrawerLayout.closeDrawers();
				// For the A-to-Z choice, the type of the visible fragment decides which fragment
				// is switched, instead of the pager index.
				Object current = mTabsAdapter.getCurrentVisibleItem();
				if (current != null) {
					if (current instanceof MoviesFragment) {
						MoviesFragment frag = (MoviesFragment) current;
						if (frag != null) {
							frag.switchToAtoZ(v.getContext());
						}

					} else if (current instanceof TMNEncoreFragment) {
						TMNEncoreFragment frag = (TMNEncoreFragment) current;
						if (frag != null) {
							frag.switchToAtoZ(v.getContext());
						}
					}
				}
			} else {
				// Genre rows open ContentGroupActivity with the item's data, adding the encore
				// network override when the encore tab is showing. The drawer selection is left
				// unchanged. Any exception while building or starting the intent is printed and
				// the click is dropped.
				try {
					Intent intent = new Intent(this, ContentGroupActivity.class);
					intent.putExtra("item", item.getData());

					if (mViewPager.getCurrentItem() == 4) {
						intent.putExtra("network_override", NetworkType.TMNE);
					}

					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Returns whichever adapter the drawer currently shows, which changes with the selected tablet
	 * tab.
	 */
	public MasterDetailAdapter getDrawerAdapter() {
		return mMasterDetailAdapter;
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity
		finish();
	}

	@Override
	public void didChangeTab(int tabPosition) {

		// Tab indexes differ by device: phones have featured, movies, series and encore at 0 to 3,
		// while tablets insert upcoming at 3 and put encore at 4.
		if (getTmnApplication().isPhone()) {
			switch (tabPosition) {

				case 0:
					// We are in the featured section
					mActionBar.setIcon(R.drawable.tabbar_valdetro);

					mPageName = "L'Affiche";
					break;

				case 1:
					// MOVIES
					MoviesFragment defaultFragment = (MoviesFragment) mTabsAdapter.getRegisteredFragment(tabPosition);
					if (defaultFragment != null) {
						// Selecting the section again resets its inner tabs to the first one; the
						// fragment is null if the pager has not created it yet, and the reset is
						// then skipped.
						defaultFragment.reInitializeTabs(getApplicationContext(), 0);
						Log.d(TAG, "Reinitialized movies fragment ...");
					}

					mActionBar.setIcon(R.drawable.tabbar_valdetro);

					mPageName = "Films";
					break;

				case 2:
					//SERIES
					SeriesFragment seriesFragment = (SeriesFragment) mTabsAdapter.getRegisteredFragment(tabPosition);
					if (seriesFragment != null) {
						seriesFragment.reInitializeTabs(getApplicationContext());
						Log.d(TAG, "Reinitialized Series fragment ...");
					}

					mActionBar.setIcon(R.drawable.tabbar_valdetro);
					mPageName = "Séries";
					break;

				case 3:
					// TMN ENCORE
					TMNEncoreFragment encoreFragment = (TMNEncoreFragment) mTabsAdapter.getRegisteredFragment(tabPosition);
					if (encoreFragment != null) {
						encoreFragment.reInitializeTabs(getApplicationContext(), 0);
						Log.d(TAG, "Reinitialized TMN Encore fragment ...");
					}

					mActionBar.setIcon(R.drawable.encore);
					mPageName = "Cinépop";
					break;

				default:
					break;
			}
			// Phones track once after the switch; an index outside 0 to 3 leaves mPageName
			// unchanged, so the previous name is tracked again.
			TMNTrackingHelper.trackEachPageView(mPageName, null, null);

		} else {
			// Tablets
			switch (tabPosition) {

				case 0:
					// FEATURED
					handleTabletActionBarClick(R.drawable.tabbar_valdetro, false, false, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

					TMNTrackingHelper.trackEachPageView("L'Affiche", null, null);
					mPageName = "L'Affiche";
					break;

				case 1:
					// MOVIE
					mMasterDetailAdapter = mMovieAdapter;
					mDrawerList.setAdapter(mMasterDetailAdapter);

					// Only movies and encore unlock the drawer and enable the home button that
					// opens it; the other tablet tabs lock it closed.
					handleTabletActionBarClick(R.drawable.tabbar_valdetro, true, true, DrawerLayout.LOCK_MODE_UNLOCKED);

					TMNTrackingHelper.trackEachPageView("Films", null, null);
					mPageName = "Films";
					break;

				case 2:
					// SERIES
					handleTabletActionBarClick(R.drawable.tabbar_valdetro, false, false, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

					TMNTrackingHelper.trackEachPageView("Séries", null, null);
					mPageName = "Séries";
					break;

				case 3:
					// UPCOMING
					handleTabletActionBarClick(R.drawable.tabbar_valdetro, false, false, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

					TMNTrackingHelper.trackEachPageView("À venir", null, null);
					mPageName = "À venir";
					break;

				case 4:
					// ENCORE
					mMasterDetailAdapter = mEncoreAdapter;
					mDrawerList.setAdapter(mMasterDetailAdapter);

					handleTabletActionBarClick(R.drawable.encore, true, true, DrawerLayout.LOCK_MODE_UNLOCKED);

					TMNTrackingHelper.trackEachPageView("Cinépop", null, null);
					mPageName = "Cinépop";
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Applies the icon, up indicator, home button and drawer lock together. It is only used on
	 * tablets, since mDrawerLayout is null on phones.
	 */
	private void handleTabletActionBarClick(int icon, boolean isDisplayHomeEnabled, boolean isHomeEnabled, int lockMode) {
		mActionBar.setIcon(icon);
		mActionBar.setDisplayHomeAsUpEnabled(isDisplayHomeEnabled);
		mActionBar.setHomeButtonEnabled(isHomeEnabled);
		mDrawerLayout.setDrawerLockMode(lockMode);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Session session = Session.getSharedInstance();

		// While signed in, each resume clears and reloads the watch list, so the counter and
		// last-watched state reflect changes made in other screens.
		if (session.isLoggedIn()) {
			TMNTrackingHelper.trackOnSignIn("L'Affiche", true, null);
			session.getWatchList().clearWatchList();
			session.getWatchList().refreshWatchList();

			// The popup shows only for an item with a nonzero id that is not finished; the same
			// check runs again in onWatchListDidFinishExecuting when a refresh succeeds.
			WatchListProgramModel item = session.getWatchList().getLastWatched();
			if (item != null && item.getIdInteger() != 0 && !item.isContentFinished()) {
				if (!mContinueWatchingFragment.isDetached()) {
					mContinueWatchingFragment.setWatchListProgram(item);
					showContinueWatchingPopup();
				}
			} else {
				hideContinueWatchingPopup();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Listeners are removed in the reverse order of their registration in onCreate.
		Session.getSharedInstance().getWatchList().removeWatchListListener(this);
		Session.getSharedInstance().removeSessionListener(this);

		// Flushes the installed HTTP response cache so buffered entries are written to storage;
		// nothing is done when no cache is installed.
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			cache.flush();
			Log.e(TAG, "HTTP Response cache flushed ...");
		}
	}


	@Override
	public void onLoginCompleted() {
		// Rebuilds the action bar, so the sign-in button gives way to the provider logo and the
		// watch-list counter.
		invalidateOptionsMenu();

		// DID_LOGIN is read before it is set below, so the first sign-in, while the preference is
		// still false, never triggers the opt-in. Later sign-ins trigger it when the user has
		// terms and conditions flagged.
		boolean loggedInBefore = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DID_LOGIN", false);

		if (loggedInBefore) { // only for users who have logged in before

			Session session = Session.getSharedInstance();
			if (session.getAccount().getUser().hasTandC()) {
				OptInHelper optInHelper = new OptInHelper(this);
				optInHelper.callOptIn();
			}

		}

		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("DID_LOGIN", true).apply();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Releases the opt-in flow waiting on OptInActivity's choice.
		OptIn.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLogoutCompleted() {
		// Rebuilds the action bar for the signed-out state, hides the popup, tracks the sign-out
		// and clears the cookies held by APIPoster.
		invalidateOptionsMenu();
		hideContinueWatchingPopup();
		TMNTrackingHelper.trackSignOut();

		APIPoster.clearCookies();
	}

	@Override
	public void onProfileChanged() {
		// A profile switch reloads the watch list; a successful refresh then updates the counter
		// and popup through onWatchListDidFinishExecuting.
		if (Session.getSharedInstance().isLoggedIn()) {
			WatchList watchList = Session.getSharedInstance().getWatchList();
			watchList.clearWatchList();
			watchList.refreshWatchList();
		}
	}

	@Override
	public void onSessionInitialized() {

	}

	/**
	 * Uses a plain commit, which the support library rejects after state is saved, so it is
	 * guarded by isFullyResumed; when the guard fails the popup simply stays as it was.
	 */
	public void showContinueWatchingPopup() {
		if (mContinueWatchingFragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			BaseFragmentActivity activity = (BaseFragmentActivity) mContinueWatchingFragment.getActivity();
			if (activity != null && !activity.isFinishing() && activity.isFullyResumed()) {
				ft.show(mContinueWatchingFragment);
				ft.commit();
			}
		}
	}

	/**
	 * Uses commitAllowingStateLoss and no resumed check, so it can run from onCreate or a logout
	 * callback even after state has been saved.
	 */
	public void hideContinueWatchingPopup() {
		if (mContinueWatchingFragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			BaseFragmentActivity activity = (BaseFragmentActivity) mContinueWatchingFragment.getActivity();
			if (activity != null && !activity.isFinishing()) {
				ft.hide(mContinueWatchingFragment);
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType) {
		// Reorders and failed operations are ignored; any other successful operation rebuilds the
		// menu so the counter icon shows the new size.
		if (watchListWorkType != WatchListWorkType.REORDER && watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
			invalidateOptionsMenu(); // this is to update the items counter
			// Only a completed refresh re-evaluates the continue-watching popup, using the same
			// rule as onResume.
			if (watchListWorkType == WatchListWorkType.REFRESH) {
				WatchListProgramModel lastWatchedItem = Session.getSharedInstance().getWatchList().getLastWatched();
				if (lastWatchedItem != null && lastWatchedItem.getIdInteger() != 0 && !lastWatchedItem.isContentFinished()) {
					if (!mContinueWatchingFragment.isDetached()) {
						mContinueWatchingFragment.setWatchListProgram(lastWatchedItem);
						showContinueWatchingPopup();
					}
				} else {
					hideContinueWatchingPopup();
				}
			}
		}
	}

	/**
	 * Starts two independent fetches whose results may arrive in either order; didCompleteFetch
	 * routes each by its fetcher type.
	 */
	private void loadGenres() {
		JSONFetcher jFetchGenres = new JSONFetcher(JsonFetcherType.MOVIES_GENRES);
		jFetchGenres.addListener(this);
		jFetchGenres.execute(new String[]{"http://www.videoservice.example/api/content/movies/genres.json"});


		JSONFetcher jFetchEncoreGenres = new JSONFetcher(JsonFetcherType.TMN_ENCORE_GENRES);
		jFetchEncoreGenres.addListener(this);
		jFetchEncoreGenres.execute(
				String.format("http://www.videoservice.example/api/content/movies/genres/%s.json", "CP"));
	}


	@Override
	public void didCompleteFetch(JsonFetcherType fetcherType, Object jObject) {
		// Dispatches on fetcher type and ignores a null result of any type, which leaves the
		// drawer lists with only their two list-mode rows or keeps the logging settings already
		// stored.
		if (fetcherType.equals(JsonFetcherType.MOVIES_GENRES) && jObject != null) {
			mMovieGenresModel = (GenresHeadModel) jObject;
			if (mMovieAdapter != null) {
				mMovieAdapter.add(mMovieGenresModel.getItems());
			}
		} else if (fetcherType.equals(JsonFetcherType.TMN_ENCORE_GENRES) && jObject != null) {
			mMovieEncoreGenresModel = (GenresHeadModel) jObject;

			if (mEncoreAdapter != null) {
				mEncoreAdapter.add(mMovieEncoreGenresModel.getItems());
			}
		} else if (fetcherType.equals(JsonFetcherType.APP_STATUS) && jObject != null) {
			// Each status message that applies to this app version at the current time gets its
			// own dialog, so several matching messages open several dialogs.
			for (AppStatusModel.AppStatusMessage message : new AppStatusModel((JSONObject) jObject).getMessages()) {
				if (message.appliesTo(getString(R.string.app_version), new Date())) {
					showAppStatusMessage(message);
				}
			}
		} else if (fetcherType.equals(JsonFetcherType.LOGGING_CONFIG) && jObject != null) {
			LoggingHeadModel config = (LoggingHeadModel) jObject;
			// Stores the logging switch and the waiting time through LoggingHelperBell for later
			// reads.
			LoggingHelperBell.persistBooleanData(LoggingHelperBell.IS_LOGGING_TAG, config.getIsLogEnabledBoolean());
			LoggingHelperBell.persistIntegerData(LoggingHelperBell.WAITING_TIME_TAG, config.getWaitingTimeInteger());
		}
	}

	/**
	 * One dialog a message: its first two buttons open their links, the dismiss title closes it.
	 */
	private void showAppStatusMessage(AppStatusModel.AppStatusMessage message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(message.title)
				.setMessage(message.messageText).setNegativeButton(message.dismissButtonTitle, null);
		ArrayList<AppStatusModel.AppStatusButton> buttons = message.getStatusButtons();
		// The first link button becomes the positive button and the second the neutral one; a
		// third or later button is ignored, and a null or empty list leaves only the dismiss
		// button.
		for (int i = 0; buttons != null && i < buttons.size() && i < 2; i++) {
			// The link is parsed into a final local in each iteration, so each lambda opens its
			// own button's link.
			final Uri link = Uri.parse(buttons.get(i).href);
			if (i == 0) {
				builder.setPositiveButton(buttons.get(i).text, (dialog, which) -> openLink(link));
			} else {
				builder.setNeutralButton(buttons.get(i).text, (dialog, which) -> openLink(link));
			}
		}
		builder.show();
	}

	private void openLink(Uri link) {
		// A link that no installed app can handle is logged instead of crashing the activity.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, link));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No activity found to open URL: " + link, e);
		}
	}


	/**
	 * Check if parental controls are enabled, if yes we show the parental controls activity.
	 *
	 * @param savedInstanceState bundle
	 */
	private void showParentalControlsIfNeeded(Bundle savedInstanceState) {

		Session session = Session.getSharedInstance();

		// The chooser opens only for a signed-in user with parental controls on, only when no
		// chooser is already marked visible, and only on a fresh start, not on recreation with
		// saved state.
		if (session.isLoggedIn() && !isChooserVisible()) {
			if (session.getAccount().getUser().isParentalControlsEnabled() && savedInstanceState == null) {
				setChooserVisible(true);

				// user is logged in and chooser is not already shown
				Intent i = new Intent(this, ProfileChooserActivity.class);
				// Opened as the initial prompt that cannot be closed, and the launch time is
				// recorded in the application for the chooser timeout.
				i.putExtra("allowClose", false);
				i.putExtra("initial", true);
				startActivity(i);
				getTmnApplication().setProfileChooserTimeout(System.currentTimeMillis());
			}
		}

	}

	private void showSearch() {
		// measurement
		TMNTrackingHelper.trackEachPageView("Recherche", null, null);

		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	private void showWatchlist() {
		Intent intent = new Intent(this, WatchListActivity.class);
		startActivity(intent);
	}

	private void launchSettingsActivity() {
    	/*measurement. */
		TMNTrackingHelper.trackEachPageView("Paramètres", null, null);

		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
	}

	private Button prepareSigninButton() {
		Button signinButton = new Button(getApplicationContext());
		signinButton.setBackgroundResource(R.drawable.signin_btn_background);


		// Height is 28 dp converted to pixels, and the width wraps the text.
		ActionBar.LayoutParams lParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, TmnApplication.convertDip2Pixels(this, 28));

		signinButton.setLayoutParams(lParams);

		signinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, AuthenticationActivity.class);
				i.putExtra("CV55", "Connexion");
				// The extra is read at click time, so it carries the name of the last tab
				// selected.
				i.putExtra("event3", mPageName);
				startActivity(i);
			}
		});
		SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.signin));
		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		// The bold span covers the whole sign-in string, from 0 to its length.
		builder.setSpan(boldStyle, 0, getResources().getString(R.string.signin).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		signinButton.setText(builder);
		signinButton.setTextSize(12);
		signinButton.setTextColor(Color.WHITE);
		return signinButton;
	}

	private ImageView prepareProviderLogo() {
		ImageView providerLogo = new ImageView(getApplicationContext());
		providerLogo.setScaleType(ImageView.ScaleType.FIT_START);
		// The logo is 18 dp tall and aligned to the start; Glide loads it asynchronously from the
		// image URL for the signed-in user's provider id.
		ActionBar.LayoutParams lParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, TmnApplication.convertDip2Pixels(this, 18));
		providerLogo.setLayoutParams(lParams);

		String providerId = Session.getSharedInstance().getAccount().getUser().getProvider().getId();
		Glide.with(this).load(APIConstants.getImageURLLoggedInAs(providerId))
				.into(providerLogo);

		return providerLogo;
	}

	private WatchlistCounterIcon prepareWatchlistCounterIcon() {
		WatchlistCounterIcon watchlistIcon = new WatchlistCounterIcon(getApplicationContext());
		watchlistIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWatchlist();
			}
		});

		// The count is read once, when the menu is built; it changes only when
		// invalidateOptionsMenu rebuilds the menu.
		watchlistIcon.setCounter(Session.getSharedInstance().getWatchList().getSize());
		return watchlistIcon;
	}

	private LinearLayout prepareActionBarLayout() {
		LinearLayout lLayout = new LinearLayout(getApplicationContext());
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		lLayout.setGravity(Gravity.CENTER_VERTICAL);

		// The separator gets 4 dp of left padding and the captured logo margin as right padding,
		// which spaces the custom view from the home logo.
		int padding = mActionBarLogoMargin;

		// separator with spacing on the right
		ImageView pipe = new ImageView(getApplicationContext());
		pipe.setPadding(TmnApplication.convertDip2Pixels(this, 4), 0, padding, 0);
		pipe.setImageDrawable(getResources().getDrawable(R.drawable.vertical_separator));
		lLayout.addView(pipe);
		return lLayout;
	}

	// set up the view pager and its tabs
	private void initiateViewPager() {

		mViewPager = (TmnViewPager) findViewById(R.id.pager);

		mViewPager.enableTouchPaging(getTmnApplication().isPhone());   // touch paging is only enabled on phones

		mViewPager.setOffscreenPageLimit(1);  // keep the two fragments adjacent  the active fragment in memory

		mTabsAdapter = new TmnTabsAdapter(this);
		mViewPager.setAdapter(mTabsAdapter);
		SlidingTabLayout slidingTab = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTab.setOnPageChangeListener(mTabsAdapter);
		slidingTab.setSelectedIndicatorColors(ContextCompat.getColor(getApplicationContext(), R.color.valdetro_blue));
		// This order defines every tab index used elsewhere: 0 featured, 1 movies, 2 series,
		// upcoming at 3 on tablets only, and encore last, at 3 on phones or 4 on tablets.
		mTabsAdapter.addTab(mPages.get(0), 0, FeaturedFragment.class, new Bundle());
		mTabsAdapter.addTab(mPages.get(1), 0, MoviesFragment.class, new Bundle());
		mTabsAdapter.addTab(mPages.get(2), 0, SeriesFragment.class, new Bundle());

		if (getTmnApplication().isTablet()) {
			mTabsAdapter.addTab(mPages.get(3), 0, UpcomingFragment.class, new Bundle());
		}

		// The encore tab is given a logo drawable in place of a title.
		mTabsAdapter.addTab(null, R.drawable.tabbar_mencore_logo, TMNEncoreFragment.class, new Bundle());

		slidingTab.setViewPager(mViewPager);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long arg1) {
		// Jumps the pager to the given tab index, which tells didChangeTab through the tab strip.
		// The index must match the tab order built in initiateViewPager.
		mViewPager.setCurrentItem(position);

		// Returns false to report the event as not handled, though the pager has already moved.
		return false;
	}

	private void initiatePagesArray() {
		// Titles are stored at fixed indexes 0 to 4 in tablet order; on phones initiateViewPager
		// skips the upcoming title at index 3.
		mPages = new ArrayList<>();
		Resources r = getResources();
		mPages.add(0, r.getString(R.string.tab_featured));
		mPages.add(1, r.getString(R.string.tab_movies));
		mPages.add(2, r.getString(R.string.tab_series));
		mPages.add(3, r.getString(R.string.tab_upcoming));
		mPages.add(4, r.getString(R.string.tab_tmn_encore));
	}
}
