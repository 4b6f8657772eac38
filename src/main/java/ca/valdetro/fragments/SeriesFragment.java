/*
 * Shows series content in one of two layouts: on a phone, two lists (featured series and upcoming
 * episodes) switched by a pair of toggle buttons, and on a tablet, a horizontal list of standards
 * with a hero header in front. Data comes first from the application cache, read in onCreateView.
 * When the cache has nothing, JSONFetcher tasks load it, and their results arrive in
 * didCompleteModelFetch, which caches them and displays them only if their tab is selected.
 * Session and watch-list listeners are registered in onViewCreated and removed in onDestroyView,
 * and they refresh the watch-list marks. Play-position requests come back through onPostResponse
 * to update progress. onStop cancels running tasks, and onResume restarts a cancelled fetch for
 * the tab that is showing.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import ca.valdetro.R;
import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.adapters.TabletStandardPairAdapter;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.FeaturedAdapterM;
import ca.valdetro.gsonmodels.FeaturedEpisodeItemModel;
import ca.valdetro.gsonmodels.FeaturedHeadModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.UpcomingContentAdapter;
import ca.valdetro.gsonmodels.UpcomingHeadModel;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.JSONFetcherModelListener;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.objects.WatchListIdentifiers;
import ca.valdetro.widgets.PlayButton;
import ca.valdetro.widgets.WatchableContentListView;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SeriesFragment shows a home page for the series page in the menu.
 * It has a list of all the available series and upcoming series.
 */
public class SeriesFragment extends BaseFragment
        implements JSONFetcherModelListener, AdapterView.OnItemClickListener,
                   AdapterClickInterface, SessionListener, WatchListListener,
                   APIPosterListener, View.OnClickListener{

    /**
     * Serves as the log tag and as the prefix of the cache keys (TAG plus the model class's simple
     * name), so renaming this class changes the keys that getCachedData and didCompleteModelFetch
     * use.
     */
    public static final String TAG = SeriesFragment.class.getSimpleName();

    /**
     * These codes index mToggleButtons, which has exactly two slots, and are also passed as the
     * error code to displayFetcherError, whose retry switch maps them back to the fetch to
     * restart.
     */
    private static final int ALL_SERIES = 0;
    private static final int UPCOMING   = 1;

    //Views
    private View                  mView;
    /**
     * Only the tablet branch of initViews assigns this field, and only the phone branch assigns
     * the two list views and the toggle buttons below. Many methods choose their layout by
     * checking which of these is non-null or by calling isPhone.
     */
    private HListView             mStandardsListView;
    private ListView              mAllSeriesListView;
    private WatchableContentListView mUpcomingListView;
    /**
     * Inflated once without attaching it. It is added to the parent of the visible list when there
     * is no network, and it is always removed before being added again, because a view can have
     * only one parent.
     */
    private LinearLayout          mConnectionErrorLayout;
    /**
     * Holds the tablet hero header that was built last. addFeaturedHeroHeader replaces it on each
     * call, and onPostResponse reads its play button.
     */
    private RelativeLayout        mHeaderLayout;

    //state variables
    private boolean               mIsShown     = false;
    /**
     * Stays true while a play-position request is in flight, so pullContentPlayPositions won't
     * start another. It takes the value returned by pullContentPlayPositionsFeatured and is reset
     * in onPostResponse; mIsShown, the flag above it, is the other gate.
     */
    private boolean               mLoadingVCS  = false;

    //models
    private FeaturedHeadModel         mSeriesFeaturedModel      = null;
    /**
     * Like mSeriesFeaturedModel, this stays null until the cache or a successful fetch fills it. A
     * non-null model makes the switch methods display the data instead of fetching it.
     */
    private UpcomingHeadModel         mUpcomingModel            = null;
    /**
     * The adapters are created lazily, once, and reused. The listeners check for null before
     * refreshing the watch-list marks.
     */
    private UpcomingContentAdapter    mUpcomingContentAdapter   = null;
    private FeaturedAdapterM          mFeaturedAdapter          = null;
    private TabletStandardPairAdapter mStandardsFeaturedAdapter = null;

    //network
    private JSONFetcher           mJFetch;
    /**
     * Kept after a failed or cancelled run, and set to null only on success, so that onResume and
     * switchToUpcoming can inspect its state.
     */
    private JSONFetcher           mJFetchUpcoming;
    private APIPoster             mPoster;
    /**
     * True while the featured fetch in mJFetch has not yet reported back.
     */
    private boolean               mFeaturedFetchPending = false;

    /**
     * Holds the error dialog built most recently by displayFetcherError.
     */
    private AlertDialogFragment   mDialogFragment;

    /**
     * After enableToggle runs with a valid code, exactly one of these two flags is true; the
     * all-series tab is selected at start. Fetch results and watch-list refreshes apply only to
     * the adapter of the selected tab.
     */
    private boolean               mAllSeriesChecked = true;
    private boolean               mUpcomingChecked  = false;

    /**
     * Indexed by ALL_SERIES and UPCOMING and filled only on phones, so code that touches these
     * buttons is reached through phone-only paths.
     */
    private ToggleButton[]        mToggleButtons    = new ToggleButton[2];

    // Extras for header layout
    private View                  mWatchListBtn;
    /**
     * These remember the add and remove buttons pressed last. Those buttons are disabled in
     * adapterClickedView until onWatchListDidFinishExecuting enables them again.
     */
    private View                  mWatchListCheckedBtn;

    /**
     * The cache is read before the views are set up, so the switchToAllSeries call in
     * onViewCreated can display cached data at once instead of starting a fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_series, container, false);
        mConnectionErrorLayout = (LinearLayout) inflater.inflate(R.layout.not_connected_retry, container, false);
        getCachedData();
        initViews(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts on the all-series content. On a phone, this matches the initial toggle state.
        switchToAllSeries(view.getContext());
        Session.getSharedInstance().addSessionListener(this);
        WatchList watchList = Session.getSharedInstance().getWatchList();
        watchList.addWatchListListener(this);
        // Marks watch-listed items only when the user is logged in and the watch list's order
        // index is above zero. Right after onCreateView the adapters exist only if
        // switchToAllSeries has just built one from cached data.
        if (Session.getSharedInstance().isLoggedIn() && watchList.getOrderIndex() > 0) {
            if (mFeaturedAdapter != null) {
                mFeaturedAdapter.setWatchListedItems();
            }
            if (mUpcomingContentAdapter != null) {
                mUpcomingContentAdapter.setWatchListedItems();
            }
        }
    }

    /**
     * Initialize all variables and views for the layout.
     * @param view This is needed to access the views of the xml.
     */
    private void initViews(View view) {
        // The phone layout gets two lists and two toggles. The tablet layout gets one horizontal
        // list, and its progress indicator serves as the empty view until the adapter has items.
        if (getTmnApplication().isPhone()) {
            mAllSeriesListView = (ListView) view.findViewById(R.id.listview_featured);
            mUpcomingListView = (WatchableContentListView) view.findViewById(R.id.listview_upcoming);
            mUpcomingListView.setOnItemClickListener(this);
            mToggleButtons[ALL_SERIES] = (ToggleButton) view.findViewById(R.id.segment_featured);
            mToggleButtons[UPCOMING] = (ToggleButton) view.findViewById(R.id.segment_upcoming);
            mToggleButtons[ALL_SERIES].setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mAllSeriesChecked) {
                                enableToggle(ALL_SERIES);
                                switchToAllSeries(v.getContext());
                            }
                        }
                    }
            );
            // The selected tab's button is made unclickable so that pressing it again does
            // nothing. enableToggle keeps this rule for whichever tab it selects.
            mToggleButtons[ALL_SERIES].setClickable(false);
            mToggleButtons[UPCOMING].setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The guard stops a press on an already selected tab from reloading
                            // its content.
                            if (!mUpcomingChecked) {
                                enableToggle(UPCOMING);
                                switchToUpcoming(v.getContext());
                            }
                        }
                    }
            );
        } else {
            mStandardsListView = (HListView) view.findViewById(R.id.standards_listview);
            mStandardsListView.setSelector(getResources().getDrawable(R.drawable.no_selector));
            mStandardsListView.setEmptyView(view.findViewById(R.id.progress_indicator));
        }
    }

    /**
     * Enable certain buttons and disable others but toggling them in a group fashion.
     * @param toggleState the id of the toggleButton to disable
     */
    private void enableToggle(int toggleState) {
        // Every button is first unchecked and made clickable, then only the requested tab is
        // checked and locked. For example, enableToggle(UPCOMING) leaves mUpcomingChecked true,
        // the upcoming button checked and unclickable, and the all-series list and its spinner
        // gone. The chosen list is made visible later, by displayFeatured or displayUpcoming. Any
        // other code leaves both flags false.
        for (int i = 0; i < mToggleButtons.length; i++) {
            mToggleButtons[i].setChecked(false);
            mToggleButtons[i].setClickable(true);
        }
        mUpcomingChecked = false;
        mAllSeriesChecked = false;
        switch (toggleState) {
            case ALL_SERIES:
                mAllSeriesChecked = true;
                mToggleButtons[ALL_SERIES].setClickable(false);
                mToggleButtons[ALL_SERIES].setChecked(true);
                // Hides the spinner of the tab being left, so that it does not show over the other
                // tab's list.
                mUpcomingListView.setVisibility(View.GONE);
                mView.findViewById(R.id.upcoming_progress_indicator).setVisibility(View.GONE);
                break;
            case UPCOMING:
                mUpcomingChecked = true;
                mToggleButtons[UPCOMING].setClickable(false);
                mToggleButtons[UPCOMING].setChecked(true);
                mAllSeriesListView.setVisibility(View.GONE);
                mView.findViewById(R.id.featured_progress_indicator).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Method to hide the spinners once the list views are populated.
     * @param v This is the current view that should contain the spinners.
     */
    private void hideSpinners(View v) {
        // Only the phone layout has the two per-tab spinners. On a tablet, the spinner is the
        // empty view of the horizontal list, so it disappears on its own once items arrive.
        if (v != null) {
            if (getTmnApplication().isPhone()) {
                v.findViewById(R.id.featured_progress_indicator).setVisibility(View.GONE);
                v.findViewById(R.id.upcoming_progress_indicator).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // mIsShown gates pullContentPlayPositions, so positions are requested only while this
        // fragment's menu is visible.
        mIsShown = menuVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tablet always refreshes its play positions. A phone refreshes only the selected tab:
        // all series gets positions plus watch-list marks, while upcoming gets only marks.
        if(mStandardsListView != null) {
            pullContentPlayPositions();
        } else if(mFeaturedAdapter != null && mAllSeriesChecked) {
            pullContentPlayPositions();
            mFeaturedAdapter.setWatchListedItems();
            mFeaturedAdapter.notifyDataSetChanged();
        } else if (mUpcomingContentAdapter != null && mUpcomingChecked) {
            mUpcomingContentAdapter.setWatchListedItems();
            mUpcomingContentAdapter.notifyDataSetChanged();
        }
        // Reapplies the checked state that matches mAllSeriesChecked to both phone toggles.
        if (getTmnApplication().isPhone() && mAllSeriesChecked) {
            mToggleButtons[ALL_SERIES].setChecked(true);
            mToggleButtons[UPCOMING].setChecked(false);
        }
        // Fetches cancelled in onStop are started again for the tab that is showing.
        if (mSeriesFeaturedModel == null && mJFetch != null && mJFetch.isCancelled() && mAllSeriesChecked)
            switchToAllSeries(getActivity());
        // A fetch cancelled in onStop is restarted only if its model is still null and its tab is
        // the one selected.
        if (mUpcomingModel == null && mJFetchUpcoming != null && mJFetchUpcoming.isCancelled() && mUpcomingChecked)
            switchToUpcoming(getActivity());
    }

    /**
     * On stop try to cancel all running network tasks
     */
    @Override
    public void onStop() {
        super.onStop();
        // The pending flag is reset here because switchToAllSeries starts a fetch only when the
        // flag is false. Leaving it set after cancelling would block the fetch that onResume
        // restarts.
        if (mJFetch != null) {
            mJFetch.cancel(true);
            mFeaturedFetchPending = false;
        }
        if (mJFetchUpcoming != null) {
            mJFetchUpcoming.cancel(true);
        }
        if (mPoster != null) {
            mPoster.cancel(true);
        }
    }

    /**
     * This removes all listeners that were attached in the onViewCreated method.
     */
    @Override
    public void onDestroyView() {
        // Unregisters the same two listeners that onViewCreated added, before the superclass tears
        // down the view.
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        Session.getSharedInstance().removeSessionListener(this);
        super.onDestroyView();
    }

    /**
     * Show the list of all available series to watch.
     */
    private void switchToAllSeries(Context context) {
        // There are three paths: if a model is present it is displayed; if the device is online a
        // single fetch is started; if it is offline the retry layout is shown over the list.
        if (mSeriesFeaturedModel == null) {
            if (TmnApplication.getNetworkStatus(this.getActivity().getApplicationContext())) {
                if (getTmnApplication().isPhone()) {
                    // While the fetch runs, the featured progress indicator stands in as the
                    // list's empty view.
                    mAllSeriesListView.setEmptyView(mView.findViewById(R.id.featured_progress_indicator));
                }
                // The pending flag stops a second featured fetch from starting when this method is
                // called again, for example from a toggle or a retry, before the first fetch has
                // reported back.
                if (!mFeaturedFetchPending) {
                    mFeaturedFetchPending = true;
                    mJFetch = new JSONFetcher(JsonFetcherType.SERIES_FEATURED);
                    mJFetch.addModelListener(this);
                    mJFetch.execute(String.format("http://www.tvservice.example/api/content/%s/featured.json", "SH"));
                }
            } else {
                // Each call sets the retry listener again, replacing the earlier one. A tap
                // removes the error layout from whichever list parent holds it and runs this
                // method again.
                Button retry = (Button) mConnectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SeriesFragment.this.getTmnApplication().isPhone()) {
                                    ((RelativeLayout) mAllSeriesListView.getParent()).removeView(mConnectionErrorLayout);
                                } else {
                                    ((RelativeLayout) mStandardsListView.getParent()).removeView(mConnectionErrorLayout);
                                }
                                switchToAllSeries(v.getContext());
                            }
                        }
                );
                if (getTmnApplication().isPhone()) {
                    // A layout that is already attached is removed first, because addView rejects
                    // a child that already has a parent.
                    if(mConnectionErrorLayout.getParent() != null) {
                        ((RelativeLayout) mAllSeriesListView.getParent()).removeView(mConnectionErrorLayout);
                    }
                    ((RelativeLayout) mAllSeriesListView.getParent()).addView(mConnectionErrorLayout);
                } else {
                    if(mConnectionErrorLayout.getParent() != null) {
                        ((RelativeLayout) mStandardsListView.getParent()).removeView(mConnectionErrorLayout);
                    }
                    ((RelativeLayout) mStandardsListView.getParent()).addView(mConnectionErrorLayout);
                }
            }
        } else {
            displayFeatured();
        }
    }

    /**
     * Show the list of upcoming series.
     */
    private void switchToUpcoming(Context context) {
        // Unlike switchToAllSeries, this checks the network with the context it is given, and it
        // exists only for the phone layout, where mUpcomingListView is set.
        if (mUpcomingModel == null) {
            if (TmnApplication.getNetworkStatus(context)) {
                mUpcomingListView.setEmptyView(mView.findViewById(R.id.upcoming_progress_indicator));
                // A fetch still pending is kept, so its callback reads its own status.
                if (mJFetchUpcoming == null || mJFetchUpcoming.getStatus() == AsyncTask.Status.FINISHED || mJFetchUpcoming.isCancelled()) {
                    mJFetchUpcoming = new JSONFetcher(JsonFetcherType.SERIES_UPCOMING);
                    mJFetchUpcoming.addModelListener(this);
                    mJFetchUpcoming.execute("http://www.tvservice.example/api/content/upcomingcontent/episodes.json?by_season=1");
                }
            } else {
                // Shows the same shared retry layout over the upcoming list. A tap detaches it and
                // tries again.
                Button retry = (Button) mConnectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((RelativeLayout) mUpcomingListView.getParent()).removeView(mConnectionErrorLayout);
                                switchToUpcoming(v.getContext());
                            }
                        }
                );
                if(mConnectionErrorLayout.getParent() != null) {
                    ((RelativeLayout) mUpcomingListView.getParent()).removeView(mConnectionErrorLayout);
                }
                ((RelativeLayout) mUpcomingListView.getParent()).addView(mConnectionErrorLayout);
            }
        } else {
            displayUpcoming();
        }
    }

    /**
     * Method to populate the Featured screen. This screen can be either Phone/Tablet
     */
    private void displayFeatured() {
        // On a tablet the adapter and hero header are rebuilt on every call. On a phone the
        // adapter is attached only if the list has none yet. Despite its name,
        // displayFeaturedInTablet handles both layouts.
        if (getTmnApplication().isTablet() || (mAllSeriesListView.getAdapter() == null)) {
            displayFeaturedInTablet();
        }

        if (getTmnApplication().isPhone()) {
            mAllSeriesListView.setVisibility(View.VISIBLE);
        } else {
            mStandardsListView.setVisibility(View.VISIBLE);
        }

        // Once the list is visible the spinners are hidden, and play positions are requested so
        // that progress can be drawn on the items.
        hideSpinners(mView);
        pullContentPlayPositions();
    }

    private void displayFeaturedInTablet() {
        // Does nothing when no featured model has arrived.
        if (mSeriesFeaturedModel != null) {
            if (getTmnApplication().isPhone()) {
                if (mFeaturedAdapter == null) {
                    // The phone adapter is built once from the combined heroes-and-standards list.
                    // The false argument is passed through as it stands.
                    mFeaturedAdapter = new FeaturedAdapterM(mSeriesFeaturedModel.getFeaturedData().getHeroesAndStandards(false), mAllSeriesListView.getContext());
                }
                mFeaturedAdapter.addItemClickListener(this);
                mAllSeriesListView.setAdapter(mFeaturedAdapter);
            } else {
                // The tablet adapter is built once, from the standards only; the first hero goes
                // into the header instead. It gets the screen height in portrait and the screen
                // width otherwise.
                if (mStandardsFeaturedAdapter == null) {
                    mStandardsFeaturedAdapter = new TabletStandardPairAdapter(mSeriesFeaturedModel.getFeaturedData().getStandards(),
                            mStandardsListView.getContext());
                    mStandardsFeaturedAdapter.setListener(this);
                    if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        mStandardsFeaturedAdapter.setScreenHeight(TmnApplication.getScreenHeight());
                    } else {
                        mStandardsFeaturedAdapter.setScreenHeight(TmnApplication.getScreenWidth());

                    }

                }
                // Passes the first hero, or null when there are no heroes. addFeaturedHeroHeader
                // does nothing with null, so the list then has no header.
                addFeaturedHeroHeader(mSeriesFeaturedModel.getFeaturedData().getHeroes().isEmpty()?
                        null : mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0));
                mStandardsListView.setAdapter(mStandardsFeaturedAdapter);
            }
        }
    }

    /**
     * This method handles the header setup.
     * @param hero         This is the current hero model represented by the header.
     */
    private void addFeaturedHeroHeader(HeroModel hero) {
        // Requires the tablet list and a hero, so on a phone, or without heroes, this method
        // changes nothing.
        if(mStandardsListView != null && hero != null) {
            Context context = mStandardsListView.getContext();
            Resources resources = context.getResources();
            FeaturedItemModel heroItem = hero.getFeaturedItem();
            // Removes the header added last, which mHeaderLayout still refers to, so that repeated
            // calls after watch-list changes leave only one header.
            if (mStandardsListView != null && mStandardsListView.getHeaderViewsCount() > 0) {
                mStandardsListView.removeHeaderView(mHeaderLayout);
            }
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates with the list as parent but without attaching it, then sets explicit
            // horizontal-list layout parameters below.
            mHeaderLayout = (RelativeLayout) inflator.inflate(R.layout.row_featured_hero_hoz, mStandardsListView, false);

            // In portrait the header is as wide as the screen. Otherwise it is 65% of the screen
            // height; for example, a height of 800 px gives (int)(800 * 0.65f) = 520 px.
            int orientation = getOrientation();
            int width;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width =  TmnApplication.getScreenWidth();
            } else {
                width = TmnApplication.getScreenHeight();
                width = (int)(width * 0.65f);
            }

            mHeaderLayout.setLayoutParams(new AbsHListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTextView = (TextView) mHeaderLayout.findViewById(R.id.textview_name);
            TextView titleSubTextView = (TextView) mHeaderLayout.findViewById(R.id.textview_subtext);
            TextView extraInfoTextView = (TextView) mHeaderLayout.findViewById(R.id.extra_information);

            // Each featured type fills the title and subtitle in its own way, and each chooses
            // which watch-list button to show. For an episode, the series title goes on top, the
            // episode title goes underneath, and the mark is looked up by content id.
            switch (heroItem.getFeaturedItemType()) {
                case EPISODE:
                    FeaturedEpisodeItemModel featuredEpisodeItem = (FeaturedEpisodeItemModel) heroItem;
                    titleTextView.setText(featuredEpisodeItem.getSeason().getSeries().getTitleString());
                    titleSubTextView.setText(featuredEpisodeItem.getTitleString());
                    titleSubTextView.setVisibility(View.VISIBLE);
                    // The add and checked buttons are switched only for logged-in users. Otherwise
                    // they keep the visibility they were inflated with.
                    if (Session.getSharedInstance().isLoggedIn()) {
                        if (Session.getSharedInstance().getWatchList().isContentInWatchList(hero.getFeaturedItem().getIdInteger())) {
                            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
                            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
                        } else {
                            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.VISIBLE);
                            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
                        }
                    }
                    break;
                case SERIES:
                    FeaturedSeriesItemModel featuredSeriesItem = (FeaturedSeriesItemModel) heroItem;
                    titleTextView.setText(featuredSeriesItem.getTitleString());
                    // The subtitle is the count of available episodes across all seasons, followed
                    // by the episodes string; for example, 12 episodes gives "12 " plus that
                    // string.
                    titleSubTextView.setText(featuredSeriesItem.getAllAvailableEpisodesFromAllSeasonsCount() +
                            " " + resources.getString(R.string.episodes));
                    titleSubTextView.setVisibility(View.VISIBLE);
                    if (Session.getSharedInstance().isLoggedIn()) {
                        if(WatchList.isSeriesInWatchListM(featuredSeriesItem)) {
                            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
                            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
                        } else {
                            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.VISIBLE);
                            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
                        }
                    }
                    break;
                case SEASON:
                    FeaturedSeasonItemModel featuredSeasonItem = (FeaturedSeasonItemModel) heroItem;
                    titleTextView.setText(featuredSeasonItem.getSeries().getTitleString());
                    // The subtitle is set only when the count is above zero, using the singular
                    // format for exactly 1 and the plural format otherwise. For example, a count
                    // of 3 formats episodes_number with 3. A count of 0 leaves the subtitle as
                    // inflated.
                    int count = featuredSeasonItem.getAvailableEpisodesCount();
                    if(count > 0) {
                        titleSubTextView.setText(String.format((count == 1 ? resources
                                        .getString(R.string.episode_nr) : resources
                                        .getString(R.string.episodes_number)),
                                count));
                        titleSubTextView.setVisibility(View.VISIBLE);
                    }
                    if (Session.getSharedInstance().isLoggedIn()) {
                        if(WatchList.isSeasonInWatchListM(featuredSeasonItem)) {
                            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
                            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
                        } else {
                            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.VISIBLE);
                            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;

            }

            // Fills the line of extra details, separated by bullets, that the application builds
            // from the hero item.
            if(extraInfoTextView!=null && heroItem!=null)
                extraInfoTextView.setText(TmnApplication.getBulletSeparatedExtraInformationM(context, heroItem, false));

            // Create Listeners
            mHeaderLayout.findViewById(R.id.button_play).setOnClickListener(this);
            // Every header control routes to this fragment's onClick, which always resolves clicks
            // against the first hero of the featured model.
            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setOnClickListener(this);
            mHeaderLayout.findViewById(R.id.watchlist_checked).setOnClickListener(this);
            mHeaderLayout.findViewById(R.id.imagebutton_view_trailer).setOnClickListener(this);
            mHeaderLayout.findViewById(R.id.valdetro_hero_imageview).setOnClickListener(this);

            mHeaderLayout.findViewById(R.id.gradient_fade).setVisibility(View.VISIBLE);

            // The trailer button, its separator and its label are shown or hidden together,
            // depending on whether the hero has a playable trailer.
            if (heroItem.isTrailerPlayable()) {
                mHeaderLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.VISIBLE);
                mHeaderLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.VISIBLE);
                mHeaderLayout.findViewById(R.id.trailer_text).setVisibility(View.VISIBLE);
            } else {
                mHeaderLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.trailer_text).setVisibility(View.GONE);
            }

            // Builds the hero image URL from the image UUID and fixed parameters. Glide is called
            // with this fragment, so the load follows the fragment's lifecycle.
            String imageURL = APIConstants.getImageURLString("prod", hero.getImage().getUUID(), "DE", "IPHO", "700", "960");
            ImageView img = (ImageView) mHeaderLayout.findViewById(R.id.valdetro_hero_imageview);
            Glide.with(this).load(imageURL).into(img);

            // Adds the header as selectable, with no data object attached. The negative divider
            // width on the next line is converted from dp to pixels for the current screen
            // density.
            mStandardsListView.addHeaderView(mHeaderLayout, null, true);
            mStandardsListView.setDividerWidth(TmnApplication.convertDip2Pixels(context, -40));

            //Set the background film reel
            RelativeLayout heroBackground = (RelativeLayout) mHeaderLayout.findViewById(R.id.background_content);

            FeaturedItemModel item = hero.getFeaturedItem();
            // The header background is the network's film-reel resource, when both the background
            // view and the item exist.
            if(heroBackground != null && item != null) {
                heroBackground.setBackgroundResource(item.getNetwork().getFilmReelImage(true));
            }
            // Runs after the type-specific setup, so for a logged-in user without access it
            // overrides the earlier choices: it hides play and every watch-list control and shows
            // the access message.
            if (Session.getSharedInstance().isLoggedIn() && !Session.getSharedInstance().isTMNAuthorized()) {
                TextView subscribeMessage = (TextView) mHeaderLayout.findViewById(R.id.subscribe_to_content_message);
                subscribeMessage.setVisibility(View.VISIBLE);
                subscribeMessage.setText(resources.getString(R.string.needs_tmn_access));
                mHeaderLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.watchlist_text).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.watchlist_button_seperator).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
            }

            // The play button also goes away for content that is not playable and available. The
            // next check can hide it for a different reason.
            if (!item.isPlayableAndAvailableContent()) {
                mHeaderLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
            }

            // The title must be read before the subtitle is overwritten. The title becomes "title
            // • subtitle", and the subtitle becomes the premiere text with the formatted start
            // date of the availability window.
            if (!heroItem.getAvailabilityWindow().shouldShowPlayButton()) {
                mHeaderLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
                titleTextView.setText(titleTextView.getText() + " " + resources.getString(R.string.bullet) + " " + titleSubTextView.getText());
                titleSubTextView.setText(resources.getString(R.string.premieres_on) + " " +
                        TmnApplication.getFormattedDate(heroItem.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL));
            }
        }
    }

    /**
     * Method to populate the Upcoming screen.
     */
    private void displayUpcoming() {
        // The adapter is filled and attached only the first time; later calls only redraw the
        // existing rows. Because of this, the standards are added once and not appended again on
        // every display.
        if(mUpcomingListView.getAdapter() == null) {
            if (mUpcomingContentAdapter == null) {
                mUpcomingContentAdapter = new UpcomingContentAdapter(mUpcomingListView.getContext());
            }
            mUpcomingContentAdapter.addItemClickListener(this);
            mUpcomingContentAdapter.add(mUpcomingModel.getUpcomingData().getStandards());
            mUpcomingListView.setHasSectionHeaders(true);
            mUpcomingListView.setHasIndexScroller(false);
            mUpcomingListView.setAdapter(mUpcomingContentAdapter);
        } else {
            mUpcomingListView.invalidateViews();
        }
        // Watch-list marks are refreshed on every display, whether the adapter is new or reused.
        mUpcomingContentAdapter.setWatchListedItems();
        mUpcomingListView.setVisibility(View.VISIBLE);
        hideSpinners(mView);
        // Records a page view each time the upcoming list is displayed.
        TMNTrackingHelper.trackEachPageView("Séries", "À venir", null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null AdapterView means the click came without a list, and the item is looked up in the
        // tablet standards adapter instead; if that adapter has not been built, nothing happens.
        // Only StandardModel items open a detail screen.
        Object item;
        if(adapterView != null) {
            item = adapterView.getAdapter().getItem(position);
        } else {
            if (mStandardsFeaturedAdapter == null) {
                return;
            }
            item = mStandardsFeaturedAdapter.getItem(position);
        }
        if(item instanceof StandardModel) {
            launchActivity((StandardModel) item);
        }
    }

    @Override
    public void adapterClickedView(View view, Object object) {
        // Dispatches by the id of the clicked view. Every handled case casts the object to
        // StandardModel, so callers must pass one.
        int viewID = view.getId();

        switch (viewID) {
            case R.id.valdetro_standard_imageview:
            case R.id.valdetro_hero_imageview:
                StandardModel standard = (StandardModel) object;
                launchActivity(standard);
                break;
            case R.id.button_play:
                standard = (StandardModel) object;
                FeaturedItemModel item = standard.getFeaturedItem();
                // Playback starts for logged-in users or for free-preview items. Anyone else is
                // sent to authentication, with a label naming the control that was pressed.
                if (Session.getSharedInstance().isLoggedIn() || item.getIsFreePreviewBoolean()) {
                    setAdultGenreM(item.getGenresArrayList());
                    playContent(Integer.toString(item.getIdInteger()),
                            getMovieRatingForLocationM(item.getRatingsArrayList()),
                            item.getNetwork().getIdString(), item.getRuntimeInteger(),
                            item.getMediaElapsedTime(), item.getGenreName(),
                            item.getAnalyticsVideoType(), item.getAnalyticsEpisodeName(),
                            item.getAnalyticsEpisodeNr(), item.getAnalyticsSeasonNr(),
                            item.getAkamaiTitle(), item.getAkamaiShow(),
                            item.getPosterImageModel().getUUID());
                } else {
                    startAuthenticationActivity(item.getAnalyticsName(), "Play button");
                }
                break;
            case R.id.imagebutton_add_watchlist:
                standard = (StandardModel) object;
                item = standard.getFeaturedItem();
                if (Session.getSharedInstance().isLoggedIn()) {
                    // The button stays disabled until the watch list reports back, which prevents
                    // repeated adds while a request is running.
                    mWatchListBtn = view;
                    mWatchListBtn.setEnabled(false);
                    item.addItemToWatchlist();
                    if (mFeaturedAdapter != null) {
                        mFeaturedAdapter.notifyDataSetChanged();
                    }
                } else {
                    startAuthenticationActivity(item.getAnalyticsName(), "Ma liste");
                }
                break;
            case R.id.watchlist_checked:
                // Removal happens only when the user is logged in. A logged-out tap on the checked
                // mark does nothing.
                if (Session.getSharedInstance().isLoggedIn()) {
                    mWatchListCheckedBtn = view;
                    mWatchListCheckedBtn.setEnabled(false);
                    standard = (StandardModel) object;
                    item = standard.getFeaturedItem();
                    item.removeItemFromWatchList();
                }
                break;
            case R.id.row_movies_upcoming_add_btn:
                // The upcoming row's add button is not disabled while the request runs, unlike the
                // featured add button.
                standard = (StandardModel) object;
                item = standard.getFeaturedItem();
                if (Session.getSharedInstance().isLoggedIn()) {
                    item.addItemToWatchlist();
                    if (mUpcomingContentAdapter != null) {
                        mUpcomingContentAdapter.notifyDataSetChanged();
                    }
                } else {
                    startAuthenticationActivity(item.getAnalyticsName(), "Ma liste");
                }
                break;
            case R.id.row_movies_upcoming_checkmark_btn:
                if (Session.getSharedInstance().isLoggedIn()) {
                    standard = (StandardModel) object;
                    item = standard.getFeaturedItem();
                    item.removeItemFromWatchList();
                }
                break;
            case R.id.imagebutton_view_trailer:
                // Opening a trailer needs no login check here; viewTrailer is given this fragment.
                standard = (StandardModel) object;
                item = standard.getFeaturedItem();
                item.viewTrailer(this);
                break;
            default:
                break;
        }
    }

    /**
     * Method to get the data from the cache. If there is no data in the cache, this will be null.
     */
    private void getCachedData() {
        // tryGet returns null when nothing is cached under the key, and the switch methods then
        // fetch. These keys match the ones written in didCompleteModelFetch.
        mSeriesFeaturedModel = (FeaturedHeadModel) getTmnApplication().
                getDataCacheManager().tryGet(TAG + FeaturedHeadModel.class.getSimpleName());
        mUpcomingModel = (UpcomingHeadModel) getTmnApplication().
                getDataCacheManager().tryGet(TAG + UpcomingHeadModel.class.getSimpleName());
    }

    /**
     * Method to pull the latest information from content play positions Featured
     */
    public void pullContentPlayPositions() {
        // The request is sent only when the user is logged in, the fragment is shown and no
        // request is already running. The loading flag comes from the helper and is cleared in
        // onPostResponse.
        if (Session.getSharedInstance().isLoggedIn() && mIsShown && !mLoadingVCS) {
            mLoadingVCS = pullContentPlayPositionsFeatured(mSeriesFeaturedModel, mPoster, mLoadingVCS, this);
        }
    }

    /**
     * Reset the ToggleButtons and show the list of all series.
     * @param context This is the current context used to load the series.
     */
    public void reInitializeTabs(Context context) {
        // Puts the toggles back on the all-series tab and shows that content, from the model if it
        // is present and otherwise by fetching.
        enableToggle(ALL_SERIES);
        switchToAllSeries(context);
    }


    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String extra, int status) {
        // Only play-position replies with a body are applied; anything else is logged. mLoadingVCS
        // is cleared in every case so that the next pull can start.
        if (type == APIPosterType.PLAY_POSITION && jsonObject != null) {
            PlayPositionModel positionsModel = new PlayPositionModel((JSONObject)jsonObject);
            ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();
            if (getTmnApplication().isPhone()) {
                if (mAllSeriesListView != null && mAllSeriesChecked) {
                    // On a phone, the list's own adapter receives the documents and refreshes its
                    // watch-list marks before redrawing.
                    FeaturedAdapterM fAdapter = ((FeaturedAdapterM)mAllSeriesListView.getAdapter());
                    fAdapter.setContentPlayPositions(vcsDocuments);
                    fAdapter.setWatchListedItems();
                    fAdapter.notifyDataSetChanged();
                }
            } else {
                // On a tablet, the list must be visible and there must be at least one document, a
                // first hero and a non-zero runtime; the runtime check keeps the division from
                // dividing by zero.
                if (mStandardsListView != null && mStandardsListView.getVisibility() == View.VISIBLE
                        && vcsDocuments.size() > 0 && mSeriesFeaturedModel != null
                        && !mSeriesFeaturedModel.getFeaturedData().getHeroes().isEmpty()
                        && mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().getRuntimeInteger() != 0) {
                    // Progress is the first document's position divided by the hero runtime; for
                    // example, a position of 600 over a runtime of 2400 gives 0.25. Only the first
                    // document is used.
                    float progress =
                            (float)((float)vcsDocuments.get(0).getPhPosInteger() /
                                    (float)mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().getRuntimeInteger());
                    PlayButton playButton= (PlayButton)mHeaderLayout.findViewById(R.id.button_play);
                    playButton.setProgress(progress);
                    // Refreshes the header's watch-list buttons by looking up the hero's content
                    // id, the same test used for episodes in the header setup.
                    if(Session.getSharedInstance().getWatchList().isContentInWatchList(
                            mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().getIdInteger())) {
                        mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility( View.GONE );
                        mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility( View.VISIBLE );
                    } else {
                        mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility( View.VISIBLE );
                        mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility( View.GONE );
                    }
                }
            }
        } else {
            Log.e(TAG, "Error getting VCS Documents");
        }
        mLoadingVCS = false;
    }

    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType) {
        // Reorders change nothing; any other result re-enables the pressed buttons, and only a
        // success changes marks.
        if(watchListWorkType != WatchListWorkType.REORDER && watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
            // Only the adapter of the selected tab refreshes its marks; the other one refreshes
            // when its tab is shown again.
            if (mFeaturedAdapter != null && mAllSeriesChecked) {
                mFeaturedAdapter.setWatchListedItems();
            }
            if (mUpcomingContentAdapter != null && mUpcomingChecked) {
                mUpcomingContentAdapter.setWatchListedItems();
            }
            //Update Hero
            if (getTmnApplication().isTablet() && Session.getSharedInstance().isLoggedIn() && mSeriesFeaturedModel != null) {
                setWatchListedHeroItem();
                if(!mSeriesFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
                    addFeaturedHeroHeader(mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0));
                }
            }
        }
        if(watchListWorkType != WatchListWorkType.REORDER) {
            // Re-enables the buttons disabled in adapterClickedView.
            if(mWatchListBtn != null) {
                mWatchListBtn.setEnabled(true);
            }
            if(mWatchListCheckedBtn != null) {
                mWatchListCheckedBtn.setEnabled(true);
            }
        }
    }

    /**
     * Stores 0 as the first hero's watch-list id and rebuilds the header only when asked to.
     */
    private void clearWatchListedHero(boolean shouldUpdateHero) {
        if (mSeriesFeaturedModel != null && !mSeriesFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
            mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().setWatchlistIdInteger(0);
            if (shouldUpdateHero) {
                addFeaturedHeroHeader(mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0));
            }
        }
    }

    /**
     * Stores 1 as the first hero's watch-list id and rebuilds the header only when asked to.
     */
    private void setWatchListedHero(boolean shouldUpdateHero) {
        if (mSeriesFeaturedModel != null && !mSeriesFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
            mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().setWatchlistIdInteger(1);
            if (shouldUpdateHero) {
                addFeaturedHeroHeader(mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0));
            }
        }
    }

    /**
     * The caller must make sure mSeriesFeaturedModel is not null, because it is dereferenced here.
     * The id is cleared first. Seasons and series are then checked with the static WatchList
     * tests, and any other item is matched against the list's program ids. An entry in the
     * identifiers JSON under the item id then overrides the result. For example, an item with id
     * 42 and ids {"42": 7} ends with a watch-list id of 7. The header is rebuilt at the end.
     */
    private void setWatchListedHeroItem() {
        // Set the currently watchlisted item
        if(Session.getSharedInstance().isLoggedIn() && !mSeriesFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
            WatchList watchList = Session.getSharedInstance().getWatchList();
            if (watchList != null) {
                int j;
                clearWatchListedHero(false);
                WatchListIdentifiers watchListIdentifiers = watchList.getWatchListIdentifiers();
                ArrayList<WatchListItemModel> watchListItemsArrayList = watchList.getWatchListArrayList();
                FeaturedItemModel featuredItem = mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem();
                if (featuredItem instanceof FeaturedSeasonItemModel) {
                    if (WatchList.isSeasonInWatchListM((FeaturedSeasonItemModel)featuredItem)) {
                        setWatchListedHero(false);
                    } else {
                        clearWatchListedHero(false);
                    }
                }
                else if (featuredItem instanceof FeaturedSeriesItemModel) {
                    if ( WatchList.isSeriesInWatchListM((FeaturedSeriesItemModel)featuredItem)) {
                        setWatchListedHero(false);
                    } else {
                        clearWatchListedHero(false);
                    }
                }
                else if (watchListItemsArrayList != null) {
                    // The loop does not stop at the first match, but every match stores the same
                    // program id, so the result is the same.
                    for(j = 0; j < watchListItemsArrayList.size(); j++) {
                        WatchListItemModel watchListItem = watchListItemsArrayList.get(j);
                        int programId = watchListItem.getWatchListProgram().getIdInteger();
                        if (featuredItem.getIdInteger() == programId) {
                            featuredItem.setWatchlistIdInteger(programId);
                        }
                    }
                }
                if (watchListIdentifiers != null) {
                    JSONObject idsJSONObject = watchListIdentifiers.getIdsJSONObject();
                    if (idsJSONObject != null) {
                        try {
                            String featuredItemIDString = Integer.toString(featuredItem.getIdInteger());
                            // isNull is true both for a missing key and for a JSON null, so the id
                            // is left as set above in either case. If getInt throws because the
                            // value is not a number, the exception is only logged.
                            if (!idsJSONObject.isNull(featuredItemIDString)) {
                                int watchlistId = idsJSONObject.getInt(featuredItemIDString);
                                featuredItem.setWatchlistIdInteger(watchlistId);
                            }
                        } catch (JSONException e) {
                            Log.e("FeaturedAdapter", "Exception occurred: " + e.toString());
                        }
                    }
                }
                addFeaturedHeroHeader(mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0));
            }
        }
    }

    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void onLogoutCompleted() {
        // On logout, the phone list loses its play positions, and both adapters drop their
        // watch-list marks.
        if (mAllSeriesListView != null && mAllSeriesListView.getAdapter() != null) {
            (((FeaturedAdapterM)mAllSeriesListView.getAdapter())).clearContentPlayPositions();
        }
        if (mFeaturedAdapter != null) {
            mFeaturedAdapter.clearWatchListedItems(true);
        }
        if (mUpcomingContentAdapter != null) {
            mUpcomingContentAdapter.clearWatchListedItems(true);
        }
    }

    @Override
    public void onSessionInitialized() {

    }

    @Override
    public void onProfileChanged() {
        // On a profile change, both adapters clear their marks, and true is passed only to the
        // adapter of the selected tab.
        if(mFeaturedAdapter != null) {
            if(mAllSeriesChecked) {
                mFeaturedAdapter.clearWatchListedItems(true);
            } else {
                mFeaturedAdapter.clearWatchListedItems(false);
            }
        }
        if(mUpcomingContentAdapter != null) {
            if(mUpcomingChecked) {
                mUpcomingContentAdapter.clearWatchListedItems(true);
            } else {
                mUpcomingContentAdapter.clearWatchListedItems(false);
            }
        }
    }

    /**
     * The activity must be a BaseFragmentActivity. Network-type failures and parse-type failures
     * build the same dialog with different title and message strings; any other status shows
     * nothing. Retry restarts the fetch named by errorCode, and quit finishes the activity. The
     * dialog is shown only while the activity is fully resumed; otherwise it is built but never
     * shown.
     */
    private void displayFetcherError(final Activity activity, JsonFetcherStatus status, final int errorCode) {
        final Context context = activity.getApplicationContext();
        BaseFragmentActivity baseActivity = (BaseFragmentActivity)activity;
        switch(status) {
            case URL_NOT_FOUND_ERROR:
            case IO_ERROR:
            case CLIENT_PROTOCOL_ERROR:
                mDialogFragment = new AlertDialogFragment();
                mDialogFragment.setTitle(R.string.fetcher_network_error_title);
                mDialogFragment.setMessage(R.string.fetcher_network_error_message);
                mDialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
                mDialogFragment.setPositiveId(R.string.retry);
                mDialogFragment.setNegativeId(R.string.quit);
                mDialogFragment.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        // Retry works because a failed fetch leaves the model null and, for all
                        // series, clears the pending flag, so the switch method starts a new
                        // fetch.
                        switch (errorCode) {
                            case ALL_SERIES:
                                switchToAllSeries(context);
                                break;
                            case UPCOMING:
                                switchToUpcoming(context);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void doNegativeClick() {
                        activity.finish();
                    }
                });
                if (baseActivity.isFullyResumed()) {
                    mDialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");
                }
                break;
            case UNSUPPORTED_ENCODING_ERROR:
            case JSON_FETCH_ERROR:
            case JSON_PARSE_ERROR:
                mDialogFragment = new AlertDialogFragment();
                mDialogFragment.setTitle(R.string.fetcher_parse_error_title);
                mDialogFragment.setMessage(R.string.fetcher_parse_error_message);
                mDialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
                mDialogFragment.setPositiveId(R.string.retry);
                mDialogFragment.setNegativeId(R.string.quit);
                mDialogFragment.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        switch (errorCode) {
                            case ALL_SERIES:
                                switchToAllSeries(context);
                                break;
                            case UPCOMING:
                                switchToUpcoming(context);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void doNegativeClick() {
                        activity.finish();
                    }
                });
                if (baseActivity.isFullyResumed()) {
                    mDialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Header clicks always act on the first hero. The header is built only when a hero exists,
        // which makes this lookup succeed for clicks coming from the header.
        StandardModel model = mSeriesFeaturedModel.getFeaturedData().getHeroes().get(0);
        FeaturedItemModel item = model.getFeaturedItem();
        switch(v.getId()) {
            case R.id.button_play:
            case R.id.imagebutton_add_watchlist:
            case R.id.watchlist_checked:
            case R.id.imagebutton_view_trailer:
                adapterClickedView(v, model);
                break;
            case R.id.valdetro_hero_imageview:
                try {
                    // The hero image opens the item's page. The activity is cast to HomeActivity,
                    // and the item is serialized to bytes under "item"; if serialization fails,
                    // the IOException is logged and nothing opens.
                    Intent intent = item.getFeaturedPageOnItemSelectedIntent((HomeActivity)getActivity());
                    intent.putExtra("item", TmnApplication.object2Bytes(item));
                    startActivity(intent);
                } catch(IOException e) {
                    Log.e(TAG, "Exception occurred: " + e.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void didCompleteModelFetch(JsonFetcherType fetcherType, Object model) {
        // When a fetch succeeds, the model is stored, the fetcher is dropped and the result is
        // cached even if its tab is not selected, so switching tabs later displays it without
        // fetching. When a fetch fails, the fetcher is kept so that its status can be read, and
        // the error dialog appears only if that tab is selected and the activity is still alive.
        switch (fetcherType) {
            case SERIES_FEATURED:
                mFeaturedFetchPending = false;
                // The tab code is handed to the error dialog so that its retry restarts this same
                // fetch.
                int error = ALL_SERIES;
                if (mJFetch.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                    mSeriesFeaturedModel = (FeaturedHeadModel) model;
                    mJFetch = null;
                    getTmnApplication().getDataCacheManager()
                            .set(TAG + FeaturedHeadModel.class.getSimpleName(), mSeriesFeaturedModel);
                    if (mAllSeriesChecked) {
                        displayFeatured();
                    }
                } else {
                    if (mAllSeriesChecked) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            displayFetcherError(activity, mJFetch.getFetcherStatus(), error);
                        }
                    }
                }
                break;
            case SERIES_UPCOMING:
                // The upcoming fetch has no pending flag to clear; switchToUpcoming decides
                // whether to fetch again from the task's own status.
                error = UPCOMING;
                if (mJFetchUpcoming.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                    mUpcomingModel = (UpcomingHeadModel) model;
                    mJFetchUpcoming = null;
                    getTmnApplication().getDataCacheManager().
                            set(TAG + UpcomingHeadModel.class.getSimpleName(), mUpcomingModel);
                    if (mUpcomingChecked) {
                        displayUpcoming();
                    }
                } else {
                    if (mUpcomingChecked) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            displayFetcherError(activity, mJFetchUpcoming.getFetcherStatus(), error);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
