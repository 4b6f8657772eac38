/*
 * Drives a movie catalogue screen with four views of the same content: featured titles, an A–Z
 * list, genres and collections, and upcoming titles. On a phone the four views are separate lists
 * switched by segmented toggle buttons; on a tablet a horizontal featured strip with a hero header
 * and the A–Z list are shown, chosen through the home activity's drawer. Each view's data model is
 * read from the application data cache first and otherwise fetched by a JSONFetcher started in a
 * switchTo method, whose result comes back through didCompleteModelFetch, is cached and is
 * displayed if that view is still selected. Play positions for visible titles are requested in
 * batches through APIPoster and applied in onPostResponse. Watchlist add and remove actions start
 * in adapterClickedView, with their results handled in onWatchListDidFinishExecuting. onStop
 * cancels outstanding requests and onResume restarts the cancelled fetch for the view being shown.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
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
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.adapters.MasterDetailAdapter;
import ca.valdetro.adapters.MoviesAtoZTabletAdapter;
import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.adapters.TmnMasterDetailAdapter;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.AtoZHeadModel;
import ca.valdetro.gsonmodels.FeaturedAdapterM;
import ca.valdetro.gsonmodels.FeaturedHeadModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.GenresHeadModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.gsonmodels.MovieContentModel;
import ca.valdetro.gsonmodels.MoviesAtoZAdapterM;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own fetchers, posters, list clicks, adapter button clicks, session
 * changes and watchlist results, so every asynchronous result lands in one of the callback methods
 * below and reads or writes the shared fields declared here.
 */
public class MoviesFragment extends BaseFragment implements
        JSONFetcherModelListener, AdapterView.OnItemClickListener, AdapterClickInterface,
        SessionListener, WatchListListener, APIPosterListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Used as the log tag and also as the prefix of every data cache key in getCachedData and
     * didCompleteModelFetch, so renaming the class changes the keys and loses previously cached
     * models.
     */
    public static final String TAG = MoviesFragment.class.getSimpleName();

    /**
     * Assigned on both phone and tablet; on a tablet this is the only vertical list and it
     * alternates with the horizontal featured strip.
     */
    private WatchableContentListView mATozListView;

    /**
     * One fetcher per view. Each is set to null after a successful fetch but kept after a failure
     * or cancellation, so onResume can tell a fetch cancelled in onStop apart from one that never
     * started.
     */
    private JSONFetcher mJFetch, mJFetchAtoZ, mJFetchGenres, mJFetchUpcoming;
    private ListView mFeaturedListView;
    /**
     * Only assigned in initTabletViews; it stays null on a phone, which is why tablet-only paths
     * test isPhone or test it for null.
     */
    private HListView mHorizontalListView;
    private ListView mGenresListView;
    private RelativeLayout mHeaderLayout;
    private WatchableContentListView mUpcomingListView;
    /**
     * The four models stay null until loaded from the cache or fetched; a non-null model makes the
     * matching switchTo method display at once instead of fetching.
     */
    private FeaturedHeadModel mFeaturedModel;
    private AtoZHeadModel mAtozModel;
    private GenresHeadModel mGenresModel;
    private UpcomingHeadModel mUpcomingModel;

    /**
     * Only values 0 (featured) and 1 (A–Z) are written; displayGenres and displayUpcoming leave
     * the previous value in place.
     */
    public static final String BUNDLE_KEY_MOVIE_FILTER = "LAST_FILTER_USED_IN_MOVIES";
    public static final int BUNDLE_VALUE_MOVIE_FILTER_FEATURED_LIST = 0;
    public static final int BUNDLE_VALUE_MOVIE_FILTER_ATOZ_LIST = 1;
    /**
     * Set by displayFeatured and displayAtoZ, saved in onSaveInstanceState and fed back through
     * reInitializeTabs, where only the tablet path acts on it.
     */
    private int _last_filter = 0;

    /**
     * Indexed by the four toggle constants below. Only initPhoneViews fills the array, so on a
     * tablet all four slots stay null.
     */
    private ToggleButton[] mToggleButtons = new ToggleButton[4];
    private static final int FEATURED_TOGGLE = 0;
    private static final int ATOZ_TOGGLE = 1;
    private static final int GENRES_TOGGLE = 2;
    private static final int UPCOMING_TOGGLE = 3;

    private View mView;
    private LinearLayout mConnectionErrorLayout;
    private AlertDialogFragment mDialogFragment;

    /**
     * Follows setMenuVisibility; pullContentPlayPositions requests nothing while the fragment is
     * not shown.
     */
    private boolean mIsShown = false;
    /**
     * True while a play-position request is outstanding, which stops pullContentPlayPositions from
     * starting another; onPostResponse clears it, and onStop clears it when a cancel succeeds.
     */
    private boolean mLoadingVCS = false;
    /**
     * Number of A–Z movies whose play positions have already been requested. It advances as
     * batches are queued, not when answers arrive, and is reset to 0 in onViewCreated and onResume
     * so the whole list is requested again.
     */
    private int mVcsDocumentsLoaded;
    /**
     * Passed to the featured play-position helper; it is not reassigned in this class.
     */
    private APIPoster mPoster;
    /**
     * Every A–Z play-position poster is kept here so onStop can cancel all of them in one pass.
     */
    private final List<APIPoster> mPendingPosters = new ArrayList<APIPoster>();
    /**
     * The A–Z movie whose watchlist add is awaiting a result. Its watchlist id is set to -1 while
     * pending and reset to 0 if the add fails.
     */
    private MovieContentModel mPendingWatchListMovie;

    private UpcomingContentAdapter mUpcomingContentAdapter = null;
    private FeaturedAdapterM mFeaturedAdapter = null;
    private TabletFeaturedAdapter mStandardsFeaturedAdapter = null;
    private MoviesAtoZTabletAdapter mAtozAdapter = null;

    /**
     * The last add and remove buttons pressed, disabled while the watchlist request runs and
     * re-enabled when it finishes, whether or not it succeeds.
     */
    private View mWatchListBtn, mWatchListCheckedBtn;

    /**
     * Mirror which phone toggle is selected; enableToggle keeps exactly one of them true. Featured
     * starts true, matching the featured toggle being made unclickable in initPhoneViews.
     */
    private boolean mFeaturedChecked = true,
            mAtozChecked = false,
            mGenresChecked = false,
            mUpcomingChecked = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_movies, container, false);
        // The connection error layout is inflated once and reused. Each offline switchTo call
        // moves it onto the parent of whichever list failed to load.
        mConnectionErrorLayout = (LinearLayout) inflater.inflate(R.layout.not_connected_retry,container,false);

        // Loading cached models before the views exist lets onViewCreated's reInitializeTabs
        // display cached data immediately instead of starting a fetch.
        getCachedData();
        initViews(mView);

        return mView;
    }

    @Override
    public void  onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Add a session and watchlist listener */
        Session.getSharedInstance().addSessionListener(this);
        // The session and watchlist listeners registered here are removed in onDestroyView; the
        // two must stay paired or a destroyed view keeps receiving callbacks.
        WatchList watchList = Session.getSharedInstance().getWatchList();
        watchList.addWatchListListener(this);

        /* Update watchlist of movies if there are items in the watchlist */
        if(Session.getSharedInstance().isLoggedIn() &&
                watchList.getOrderIndex() > 0) {

            if(mFeaturedAdapter != null)
                mFeaturedAdapter.setWatchListedItems();

            if (mUpcomingContentAdapter != null)
                mUpcomingContentAdapter.setWatchListedItems();

            if(mAtozAdapter != null)
                mAtozAdapter.setWatchListedItems();
        }

        // Resetting the counter makes the next play-position pull start again from the first A–Z
        // movie.
        mVcsDocumentsLoaded = 0;

        // A fresh start defaults to featured (0). After a recreation the saved filter is read
        // back, with featured as the fallback if the key is missing.
        int lastFilter = 0;
        if(savedInstanceState != null)
            lastFilter = savedInstanceState.getInt(BUNDLE_KEY_MOVIE_FILTER, BUNDLE_VALUE_MOVIE_FILTER_FEATURED_LIST);

        reInitializeTabs(view.getContext(), lastFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last view shown so reInitializeTabs can select it again when the fragment is
        // recreated.
        outState.putInt(BUNDLE_KEY_MOVIE_FILTER, _last_filter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the phone toggles into a state where only the requested one is selected. Every toggle
     * is first unchecked and made clickable and every list hidden. Then the chosen toggle is
     * checked and made unclickable, so tapping it again does nothing. The list itself is not shown
     * here; the display method called by the matching switchTo makes it visible. Only works once
     * initPhoneViews has filled the toggle array.
     */
    private void enableToggle(int toggle) {
        /* Reset all toggles */
        for (int i = 0; i < mToggleButtons.length; i++) {
            mToggleButtons[i].setChecked(false);
            mToggleButtons[i].setClickable(true);
        }

        /* Reset all toggle marker */
        mFeaturedChecked = false;
        mAtozChecked = false;
        mGenresChecked = false;
        mUpcomingChecked = false;

        mFeaturedListView.setVisibility(View.GONE);
        mATozListView.setVisibility(View.GONE);
        mUpcomingListView.setVisibility(View.GONE);
        mGenresListView.setVisibility(View.GONE);

        // Each case hides the other views' progress spinners and leaves the selected view's
        // spinner alone, because that spinner is set as the list's empty view while its data
        // loads.
        switch(toggle) {
            case FEATURED_TOGGLE:
                mFeaturedChecked = true;
                mToggleButtons[0].setClickable(false);
                mToggleButtons[0].setChecked(true);
                mView.findViewById(R.id.a_to_z_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.genres_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.upcoming_progress_indicator).setVisibility(View.GONE);
                break;
            case ATOZ_TOGGLE:
                mAtozChecked = true;
                mToggleButtons[1].setClickable(false);
                mToggleButtons[1].setChecked(true);
                mView.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.genres_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.upcoming_progress_indicator).setVisibility(View.GONE);
                break;
            case GENRES_TOGGLE:
                mGenresChecked = true;
                mToggleButtons[2].setClickable(false);
                mToggleButtons[2].setChecked(true);
                mView.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.a_to_z_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.upcoming_progress_indicator).setVisibility(View.GONE);
                break;
            case UPCOMING_TOGGLE:
                mUpcomingChecked = true;
                mToggleButtons[3].setClickable(false);
                mToggleButtons[3].setChecked(true);
                mView.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.a_to_z_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.genres_progress_indicator).setVisibility(View.GONE);
                break;
        }
    }

    private void initViews(View view) {

        // Only one of the two view sets is bound, so the fields belonging to the other form factor
        // stay null for the fragment's lifetime.
        if (getTmnApplication().isPhone()) {
            initPhoneViews(view);
        } else {
            initTabletViews(view);
        }

    }

    /**
     * A tablet binds only the horizontal featured strip and the A–Z list, which has an index
     * scroller; there are no genre, upcoming or toggle views on this path.
     */
    private void initTabletViews(View view) {
        mHorizontalListView = (HListView) view.findViewById(R.id.standards_listview);
        mHorizontalListView.setOnItemClickListener(this);

        mATozListView = (WatchableContentListView) view.findViewById(R.id.listview_a_to_z);
        mATozListView.setHasIndexScroller(true);
        mATozListView.setOnItemClickListener(this);
    }

    private void initPhoneViews(View view) {
        mFeaturedListView = (ListView) view.findViewById(R.id.listview_featured);
        mATozListView = (WatchableContentListView) view.findViewById(R.id.listview_a_to_z);
        mATozListView.setOnItemClickListener(this);
        mGenresListView = (ListView) view.findViewById(R.id.listview_genres);
        // Genre rows hold genre or collection objects rather than standards or movies, so they get
        // their own listener that opens the content group activity instead of going through
        // onItemClick.
        mGenresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                Object item = mGenresListView.getItemAtPosition(position);
                launchGenreCollectionActivity(v.getContext(), item);
            }
        });
        mUpcomingListView = (WatchableContentListView) view.findViewById(R.id.listview_upcoming);
        mUpcomingListView.setOnItemClickListener(this);

        mToggleButtons[0] = (ToggleButton) view.findViewById(R.id.segment_featured);
        mToggleButtons[1] = (ToggleButton) view.findViewById(R.id.segment_atoz);
        mToggleButtons[2] = (ToggleButton) view.findViewById(R.id.segment_genres);
        mToggleButtons[3] = (ToggleButton) view.findViewById(R.id.segment_upcoming);

        // Each toggle listener first checks its flag so a repeated tap is ignored, then resets the
        // toggles through enableToggle before loading or showing that view.
        mToggleButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mFeaturedChecked) {
                    enableToggle(FEATURED_TOGGLE);
                    switchToFeatured(v.getContext());
                }
            }
        });

        // The featured view starts selected, so its toggle starts unclickable, as enableToggle
        // would leave it.
        mToggleButtons[0].setClickable(false);

        mToggleButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mAtozChecked) {
                    enableToggle(ATOZ_TOGGLE);
                    switchToAtoZ(v.getContext());
                }
            }
        });

        mToggleButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mGenresChecked) {
                    enableToggle(GENRES_TOGGLE);
                    switchToGenreChooser(v.getContext());
                }

            }
        });

        mToggleButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mUpcomingChecked) {
                    enableToggle(UPCOMING_TOGGLE);
                    switchToUpcoming(v.getContext());
                }
            }
        });
    }

    /**
     * Sends the selected genre or collection to ContentGroupActivity as a byte array under the
     * "item" extra. If serialising fails, the error is only logged and no activity starts.
     */
    private void launchGenreCollectionActivity(Context context, Object lastSelectedObject) {
        try {
            Intent intent = new Intent(context, ContentGroupActivity.class);
            intent.putExtra("item", TmnApplication.object2Bytes(lastSelectedObject));
            startActivity(intent);
        } catch(IOException e) {
            Log.e(TAG, "Exception occurred: " + e.toString());
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Recorded so play positions are only pulled while the fragment is the one shown.
        mIsShown = visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        /* Reset the VCS Documents so that they can be updated */
        mVcsDocumentsLoaded = 0;

        // Runs after the counter reset so A–Z positions are requested from the start; it does
        // nothing unless the user is logged in, the fragment is shown and no request is already
        // running.
        pullContentPlayPositions();

        // Fetches cancelled in onStop are started again for the tab that is showing.
        if (mFeaturedModel == null && mJFetch != null && mJFetch.isCancelled() && mFeaturedChecked)
            switchToFeatured(getActivity());
        // On a tablet the A–Z list is restarted even without a toggle, because tablets never set
        // mAtozChecked and rely on isTablet instead.
        if (mAtozModel == null && mJFetchAtoZ != null && mJFetchAtoZ.isCancelled() && (mAtozChecked || getTmnApplication().isTablet()))
            switchToAtoZ(getActivity());
        if (mGenresModel == null && mJFetchGenres != null && mJFetchGenres.isCancelled() && mGenresChecked)
            switchToGenreChooser(getActivity());
        if (mUpcomingModel == null && mJFetchUpcoming != null && mJFetchUpcoming.isCancelled() && mUpcomingChecked)
            switchToUpcoming(getActivity());
        /* Check to see if we are watching the featured adapter */
        if(getTmnApplication().isPhone()) {
            if (mFeaturedAdapter != null && mFeaturedChecked) {
                mFeaturedAdapter.setWatchListedItems();
                mFeaturedAdapter.notifyDataSetChanged();
            }

            if (mFeaturedChecked)
            {
                mToggleButtons[0].setChecked(true);
                mToggleButtons[1].setChecked(false);
                mToggleButtons[3].setChecked(false);
                mToggleButtons[2].setChecked(false);
            }
        } else {
            // Tablet: refreshes the watchlist marks of whichever list is visible, either the
            // featured adapter or the A–Z adapter.
            if (mFeaturedAdapter != null && mFeaturedListView.getVisibility() == View.VISIBLE) {
                mFeaturedAdapter.setWatchListedItems();
                mFeaturedAdapter.notifyDataSetChanged();
            }
            else if (mAtozAdapter != null && mATozListView.getVisibility() == View.VISIBLE)
            {
                mAtozAdapter.setWatchListedItems();
                mAtozAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The fetcher references are cancelled but not cleared, which is what lets onResume find
        // them with isCancelled and restart the view that is showing.
        if (mJFetch != null)
            mJFetch.cancel(true);

        if (mJFetchAtoZ != null)
            mJFetchAtoZ.cancel(true);

        if (mJFetchGenres != null)
            mJFetchGenres.cancel(true);

        if(mJFetchUpcoming != null)
            mJFetchUpcoming.cancel(true);

        // The loading flag is cleared only when cancel succeeds, meaning the request had not
        // already finished; a finished request has cleared it in onPostResponse.
        if(mPoster != null)
            if(mPoster.cancel(true))
                mLoadingVCS = false;

        for (APIPoster pending : mPendingPosters)
            if (pending.cancel(true))
                mLoadingVCS = false;
        // Cancelled posters are dropped so the list does not grow across stop and start cycles.
        mPendingPosters.clear();
    }

    @Override
    public void onDestroyView() {

        /* Remove the Watchlist and session listener */
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        Session.getSharedInstance().removeSessionListener(this);

        super.onDestroyView();
    }

    /**
     * Displays the featured view if its model is loaded. Otherwise, when online, it shows the
     * progress spinner as the list's empty view and starts a fetch whose result arrives in
     * didCompleteModelFetch. When offline, it attaches the shared error layout with a retry button
     * over the featured list (phone) or strip (tablet).
     */
    public void switchToFeatured(final Context context) {
        /* If there is no featured model loaded, fetch the content.*/
        if (mFeaturedModel == null) {
            if (TmnApplication.getNetworkStatus(context)) {
                if(getTmnApplication().isPhone()) {
                    mFeaturedListView.setEmptyView(mView.findViewById(R.id.progress_indicator));
                } else {
                    mHorizontalListView.setEmptyView(mView.findViewById(R.id.progress_indicator));
                }

                // A new fetcher is created on every call, because the field may still hold an
                // earlier cancelled or failed one.
                mJFetch = new JSONFetcher(JsonFetcherType.MOVIES_FEATURED);
                mJFetch.addModelListener(this);
                mJFetch.execute(String.format("https://www.videoservice.example/api/content/%s/featured.json", "MO"));
            } else {
                /* We're not connected */
                Button retry = (Button) mConnectionErrorLayout.findViewById(R.id.try_again_btn);
                // Retry removes the error layout and calls this method again; if still offline,
                // the layout is put back straight away.
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getTmnApplication().isPhone()) {
                            ((RelativeLayout)mFeaturedListView.getParent()).removeView(mConnectionErrorLayout);
                        } else {
                            ((RelativeLayout)mHorizontalListView.getParent()).removeView(mConnectionErrorLayout);
                        }

                        switchToFeatured(v.getContext());
                    }
                });
                // The layout is detached before addView because Android throws if a view that
                // still has a parent is added to another.
                if(getTmnApplication().isPhone()) {
                    if(mConnectionErrorLayout.getParent()!=null)
                        ((RelativeLayout)mFeaturedListView.getParent()).removeView(mConnectionErrorLayout);
                    ((RelativeLayout)mFeaturedListView.getParent()).addView(mConnectionErrorLayout);
                } else {
                    if(mConnectionErrorLayout.getParent()!=null)
                        ((RelativeLayout)mHorizontalListView.getParent()).removeView(mConnectionErrorLayout);
                    ((RelativeLayout)mHorizontalListView.getParent()).addView(mConnectionErrorLayout);
                }

            }
        } else
            displayFeatured();
    }

    /**
     * Same cached, fetching and offline paths as switchToFeatured, for the A–Z list. On a tablet
     * the A–Z list is made visible and the featured strip hidden as soon as the fetch starts, so
     * its spinner shows in place of the strip.
     */
    public void switchToAtoZ(final Context context) {

        if (mAtozModel == null) {

            if (TmnApplication.getNetworkStatus(context)) {
                mATozListView.setEmptyView(mView
                        .findViewById(R.id.progress_indicator));
                mJFetchAtoZ = new JSONFetcher(JsonFetcherType.MOVIES_ATOZ);
                mJFetchAtoZ.addModelListener(this);
                mJFetchAtoZ.execute(String.format("https://www.videoservice.example/api/content/movies/atoz/%s.json", "all"));

                if(!getTmnApplication().isPhone()) {
                    mATozListView.setVisibility(View.VISIBLE);
                    mHorizontalListView.setVisibility(View.GONE);
                }
            } else {
                /* We're not connected */
                Button retry = (Button) mConnectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RelativeLayout)mATozListView.getParent()).removeView(mConnectionErrorLayout);
                        switchToAtoZ(v.getContext());
                    }
                });
                if(mConnectionErrorLayout.getParent()!=null)
                    ((RelativeLayout)mATozListView.getParent()).removeView(mConnectionErrorLayout);
                ((RelativeLayout)mATozListView.getParent()).addView(mConnectionErrorLayout);
            }

        } else
            displayAtoZ();
    }

    /**
     * Same pattern for genres. The genre spinner is looked up first and set as the empty view only
     * if the layout contains it.
     */
    private void switchToGenreChooser(final Context context) {
        if (mGenresModel == null) {
            if (TmnApplication.getNetworkStatus(context)) {
                final View view = mView.findViewById(R.id.genres_progress_indicator);
                if(view != null)
                    mGenresListView.setEmptyView(mView.findViewById(R.id.genres_progress_indicator));

                mJFetchGenres = new JSONFetcher(JsonFetcherType.MOVIES_GENRES);
                mJFetchGenres.addModelListener(this);
                mJFetchGenres.execute("https://www.videoservice.example/api/content/movies/genres.json");
            } else {
                /* We're not connected */
                Button retry = (Button) mConnectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RelativeLayout)mGenresListView.getParent()).removeView(mConnectionErrorLayout);
                        switchToGenreChooser(v.getContext());
                    }
                });
                if (mConnectionErrorLayout.getParent() != null)
                    ((RelativeLayout) mGenresListView.getParent()).removeView(mConnectionErrorLayout);
                ((RelativeLayout)mGenresListView.getParent()).addView(mConnectionErrorLayout);
            }
        } else
            displayGenres();
    }

    /**
     * Same pattern for upcoming titles, with the upcoming spinner used as the empty view.
     */
    private void switchToUpcoming(final Context context) {
        if(mUpcomingModel == null) {
            if (TmnApplication.getNetworkStatus(context)) {
                mUpcomingListView.setEmptyView(mView.findViewById(R.id.upcoming_progress_indicator));

                mJFetchUpcoming = new JSONFetcher(JsonFetcherType.MOVIES_UPCOMING);
                mJFetchUpcoming.addModelListener(this);
                mJFetchUpcoming.execute("https://www.videoservice.example/api/content/upcomingcontent/movies.json");
            } else {
                /* We're not connected */
                Button retry = (Button) mConnectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RelativeLayout)mUpcomingListView.getParent()).removeView(mConnectionErrorLayout);
                        switchToUpcoming(v.getContext());
                    }
                });
                if (mConnectionErrorLayout.getParent() != null)
                    ((RelativeLayout) mUpcomingListView.getParent()).removeView(mConnectionErrorLayout);
                ((RelativeLayout)mUpcomingListView.getParent()).addView(mConnectionErrorLayout);
            }
        } else
            displayUpcoming();
    }

    /**
     * Records featured as the last filter and shows the featured content for the current form
     * factor. It needs mFeaturedModel to be non-null, which every caller ensures. The adapter is
     * built only when the list has none, so later calls just make the list visible again. It then
     * hides the spinners and pulls play positions.
     */
    private void displayFeatured() {
        _last_filter = 0;

        Context context = mView.getContext();
        if (context != null) {
            if(getTmnApplication().isPhone()) {
                /* Load the mobile featured layout */
                if (mFeaturedListView.getAdapter() == null) {
                    /* Set the data for the adapter */
                    if (mFeaturedAdapter == null)
                        mFeaturedAdapter = new FeaturedAdapterM(mFeaturedModel.getFeaturedData().getHeroesAndStandards(false), context);

                    /* Set the click listener */
                    mFeaturedAdapter.addItemClickListener(this);

                    /* Set the adapter */
                    mFeaturedListView.setAdapter(mFeaturedAdapter);
                }

                mFeaturedListView.setVisibility(View.VISIBLE);
            } else {

                // The strip is null on a phone; this return also skips the spinner hiding and
                // play-position pull below.
                if(mHorizontalListView == null)
                    return;

                mATozListView.setVisibility(View.GONE);

                /* Load the tablet featured layout */
                if (mHorizontalListView.getAdapter() == null) {
                   displayFeaturedInTablet();
                }

                mHorizontalListView.setVisibility(View.VISIBLE);
            }

            hideSpinners(mView);

            pullContentPlayPositions();
        }
    }

    /**
     * Builds the tablet featured strip: the first hero becomes the header and the standards become
     * horizontal items. Every item gets the same height, derived from the screen dimension picked
     * by orientation, with 20% removed. Play positions are requested before the adapter is set.
     */
    private void displayFeaturedInTablet() {
        Context context = mView.getContext();
        if(context != null && mFeaturedModel != null) {
            pullContentPlayPositions();

            // With no heroes this passes null, and addFeaturedHeroHeader then returns without
            // adding a header.
            HeroModel heroModel = (!mFeaturedModel.getFeaturedData().getHeroes().isEmpty()) ?
                    mFeaturedModel.getFeaturedData().getHeroes().get(0) : null;
            addFeaturedHeroHeader(heroModel);

            if (mStandardsFeaturedAdapter == null)
                mStandardsFeaturedAdapter = new TabletFeaturedAdapter(mFeaturedModel.getFeaturedData().getStandards(), context);

            mStandardsFeaturedAdapter.setHasTitles(false);
            mStandardsFeaturedAdapter.setCenterVertical(true);
            mStandardsFeaturedAdapter.setMarginRight(TmnApplication.convertDip2Pixels(context, 40));
            int height;
            if(getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                height = TmnApplication.getScreenHeight();
            } else {
                height = TmnApplication.getScreenWidth();
            }

            // Keeps 80% of the chosen dimension: a value of 1280 becomes 1280 - 256 = 1024 pixels.
            height = (int)(height - height * 0.2f);
            mStandardsFeaturedAdapter.setStandardsHeight(height);

            mHorizontalListView.setAdapter(mStandardsFeaturedAdapter);
        }
    }


    /**
     * Does nothing on a tablet. On a phone it hides all four spinners once a view's data is
     * displayed, so none stays on top of a list.
     */
    private void hideSpinners(View view) {
        if(view != null && !getTmnApplication().isTablet()) {
            view.findViewById(R.id.progress_indicator).setVisibility(
                    View.GONE);
            view.findViewById(R.id.a_to_z_progress_indicator).setVisibility(
                    View.GONE);
            view.findViewById(R.id.genres_progress_indicator).setVisibility(
                    View.GONE);
            view.findViewById(R.id.upcoming_progress_indicator)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Builds the tablet hero header from a hero model and puts it at the start of the horizontal
     * strip. Its buttons all call this fragment's onClick, which resolves them to the first hero
     * of the featured model. Watchlist state, authorisation, trailer availability and the play
     * window each decide which buttons are visible. Later steps can hide a button that an earlier
     * step showed.
     */
    private void addFeaturedHeroHeader(HeroModel heroModel) {

        if(mHorizontalListView == null || heroModel == null)
            return;

        Context context = mHorizontalListView.getContext();
        Resources res = context.getResources();

        // Any previous header is removed first so that rebuilding the strip never stacks two hero
        // headers.
        if(mHorizontalListView != null && mHorizontalListView.getHeaderViewsCount() > 0) {
            mHorizontalListView.removeHeaderView(mHeaderLayout);
        }

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mHeaderLayout = (RelativeLayout) inflater.inflate(
                R.layout.row_featured_hero_hoz, mHorizontalListView, false);


        TextView titleTextView = (TextView) mHeaderLayout.findViewById(R.id.textview_name);
        TextView subTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.textview_subtext);

        // Portrait uses the full screen width. Landscape uses 65% of the screen height: a height
        // of 800 pixels gives a header 520 pixels wide.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            mHeaderLayout.setLayoutParams(new AbsHListView.LayoutParams(TmnApplication.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            int width = (int) (TmnApplication.getScreenHeight() * 0.65f);
            mHeaderLayout.setLayoutParams(new AbsHListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        titleTextView.setText(heroModel.getFeaturedItem().getTitleString());


        /* Listeners for buttons */
        mHeaderLayout.findViewById(R.id.button_play).setOnClickListener(this);
        mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setOnClickListener(this);
        mHeaderLayout.findViewById(R.id.watchlist_checked).setOnClickListener(this);
        mHeaderLayout.findViewById(R.id.imagebutton_view_trailer).setOnClickListener(this);
        mHeaderLayout.findViewById(R.id.valdetro_hero_imageview).setOnClickListener(this);

        mHeaderLayout.findViewById(R.id.gradient_fade).setVisibility(View.VISIBLE);

        // Sets only the initial watchlist button state; later changes are applied in
        // onWatchListDidFinishExecuting.
        if(Session.getSharedInstance().isLoggedIn() && Session.getSharedInstance().getWatchList().isContentInWatchList(heroModel.getFeaturedItem().getIdInteger())) {
            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
        }

        String imageURL = APIConstants.getImageURLString("prod", heroModel.getImage().getUUID(), "DE", "IPHO", "700", "960");
        ImageView imageView = ((ImageView) mHeaderLayout.findViewById(R.id.valdetro_hero_imageview));
        // Glide loads the image asynchronously and ties the request to this fragment's lifecycle.
        Glide.with(this).load(imageURL).into(imageView);

        mHorizontalListView.addHeaderView(mHeaderLayout, null, true);
        mHorizontalListView.setDividerWidth(TmnApplication.convertDip2Pixels(context, -40));

        // Runs after the watchlist block, so for a logged-in user without access it hides both
        // watchlist buttons and the play button whatever state was set above, and shows the access
        // message.
        if(Session.getSharedInstance().isLoggedIn() && !Session.getSharedInstance().isTMNAuthorized()) {
            TextView textView = (TextView) mHeaderLayout.findViewById(R.id.subscribe_to_content_message);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getResources().getString(R.string.needs_tmn_access));
            mHeaderLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.watchlist_button_seperator).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.watchlist_text).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
        }

        /* Set the extra information i.e.genres, ratings, years, rt */
        TextView tv = (TextView) mHeaderLayout.findViewById(R.id.extra_information);
        FeaturedItemModel fim = heroModel.getFeaturedItem();

        if(tv != null) {
            // The extra-information line is optional in the layout, so it is filled only when the
            // view exists.
            tv.setText(TmnApplication.getBulletSeparatedExtraInformationM(context, fim, false));
        }

        if(fim.isTrailerPlayable()) {
            mHeaderLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.VISIBLE);
            mHeaderLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.VISIBLE);
            mHeaderLayout.findViewById(R.id.trailer_text).setVisibility(View.VISIBLE);
        } else {
            mHeaderLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.trailer_text).setVisibility(View.GONE);
        }

        // INVISIBLE keeps the play button's space in the layout; the availability check below may
        // then change it to GONE, which also removes that space.
        if(!fim.isPlayableAndAvailableContent()) {
            mHeaderLayout.findViewById(R.id.button_play).setVisibility(View.INVISIBLE);
        }

        // When the availability window says the title cannot be played yet, the play button is
        // removed and the subtitle shows "premieres on" followed by the formatted window start
        // date.
        if(!fim.getAvailabilityWindow().shouldShowPlayButton()) {
            mHeaderLayout.findViewById(R.id.button_play).setVisibility(
                    View.GONE);
            subTitleTextView.setText(res
                    .getString(R.string.premieres_on)
                    + " "
                    + TmnApplication.getFormattedDate(fim
                            .getAvailabilityWindow()
                            .getWindowStartString(),
                            DateFormatStyle.AVAILABLE_UNTIL));
            subTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records A–Z as the last filter, builds the A–Z adapter only on first display and otherwise
     * just redraws the rows. The phone adapter is a local variable, so on a phone mAtozAdapter
     * stays null and every code path that uses mAtozAdapter does nothing there. Play positions are
     * pulled only when the adapter is new. A page view is tracked on every call.
     */
    private void displayAtoZ() {
        _last_filter = 1;
        if (mATozListView.getAdapter() == null) {

            // Movies are added in the model's order; the list's section headers and index scroller
            // are built from the rows the adapter receives.
            ArrayList<MovieContentModel> movies = mAtozModel.getMoviesArrayList();
            Iterator<MovieContentModel> iterator = movies.iterator();

            mATozListView.setHasSectionHeaders(true);
            mATozListView.setHasIndexScroller(true);
            mATozListView.setFastScrollEnabled(true);

            if(getTmnApplication().isPhone()) {
                MoviesAtoZAdapterM adapter = new MoviesAtoZAdapterM(mATozListView.getContext());
                adapter.addItemClickListener(this);
                while(iterator.hasNext()) {
                    adapter.add(iterator.next());
                }

                mATozListView.setAdapter(adapter);
            } else {
                mAtozAdapter = new MoviesAtoZTabletAdapter(mATozListView.getContext());
                mAtozAdapter.addItemClickListener(this);
                while(iterator.hasNext()) {
                    mAtozAdapter.add(iterator.next());
                }

                mATozListView.setAdapter(mAtozAdapter);
                /* Refresh the watchlist status */
                mAtozAdapter.setWatchListedItems();
            }

            if(!getTmnApplication().isPhone())
                mHorizontalListView.setVisibility(View.GONE);

            pullContentPlayPositions();
        } else {
            // With an adapter already set, invalidateViews redraws the rows so that changed
            // watchlist or play-position state appears.
            mATozListView.invalidateViews();
        }

        mATozListView.setVisibility(View.VISIBLE);

        if(!getTmnApplication().isPhone()) {
            mHorizontalListView.setVisibility(View.GONE);
        }

        hideSpinners(mView);

        /* Track the page view */
        TMNTrackingHelper.trackEachPageView("Films", "A à Z", null);
    }

    /**
     * Builds the genre adapter once, with collections added before genres, so collections appear
     * first in the list. It needs mGenresModel to be non-null.
     */
    private void displayGenres() {
        if (mGenresListView.getAdapter() == null) {
            TmnMasterDetailAdapter masterDetailAdapter = new TmnMasterDetailAdapter(mGenresListView.getContext());
            masterDetailAdapter.add(mGenresModel.getGenresData()
                    .getCollectionsArrayList());
            masterDetailAdapter.add(mGenresModel.getGenresData()
                    .getGenresArrayList());
            mGenresListView.setAdapter(masterDetailAdapter);
        }
        mGenresListView.setVisibility(View.VISIBLE);
        hideSpinners(mView);

        /* Track the page view */
        TMNTrackingHelper.trackEachPageView("Films", "Genres", null);
    }

    /**
     * Builds the upcoming adapter once from the model's standards, with section headers and no
     * index scroller. Later calls only redraw the rows. Watchlist marks are refreshed on every
     * call, after the list is visible.
     */
    private void displayUpcoming() {
        if(mUpcomingListView.getAdapter() == null) {
            if (mUpcomingContentAdapter == null)
                mUpcomingContentAdapter = new UpcomingContentAdapter(mUpcomingListView.getContext());
            
            mUpcomingContentAdapter.addItemClickListener(this);
            mUpcomingContentAdapter.add(mUpcomingModel.getUpcomingData().getStandards());
            mUpcomingListView.setHasSectionHeaders(true);
            mUpcomingListView.setHasIndexScroller(false);
            mUpcomingListView.setAdapter(mUpcomingContentAdapter);
        } else {
            mUpcomingListView.invalidateViews();
        }

        mUpcomingListView.setVisibility(View.VISIBLE);

        /* Track the page view */
        TMNTrackingHelper.trackEachPageView("Films", "À venir", null);

        if(mUpcomingContentAdapter != null)
            mUpcomingContentAdapter.setWatchListedItems();

        hideSpinners(mView);
    }

    /**
     * Requests saved play positions for the titles on screen. Nothing is sent unless the user is
     * logged in, the fragment is shown and no earlier request is still loading. Featured titles go
     * through the featured helper, whose return value becomes the loading flag. A–Z titles are
     * sent in batches, each by its own APIPoster, until every movie has been requested.
     */
    public void pullContentPlayPositions() {
        /* See if there is valid data to pull the content positions, and pull it*/
        if (Session.getSharedInstance().isLoggedIn() &&
                mIsShown &&
                !mLoadingVCS) {

            /* Pull the featured content play position if applicable */
            if(mFeaturedModel != null &&
                    (mFeaturedChecked ||
                            (mHorizontalListView != null &&
                                    mHorizontalListView.getVisibility() == View.VISIBLE &&
                                    !getTmnApplication().isPhone())
                    )) {
                mLoadingVCS = pullContentPlayPositionsFeatured(mFeaturedModel, mPoster, mLoadingVCS, this);
            }

            /* Pull the atoz content play position if applicable */
            if(mAtozModel != null &&
                    mAtozModel.getMoviesArrayList().size() > mVcsDocumentsLoaded &&
                    (mAtozChecked || (getTmnApplication().isTablet() &&
                            (mHorizontalListView == null || mHorizontalListView.getVisibility() != View.VISIBLE)))) {

                // Set before queuing so that a nested or repeated call cannot start a second round
                // of batches.
                mLoadingVCS = true;

                ArrayList<MovieContentModel> movies = mAtozModel.getMoviesArrayList();
                List<Pair<String, String>> pairs;
                APIPoster poster;
                // Every id sent is the current role id joined to the movie id with an underscore:
                // role 7 and movie 1234 give "7_1234", under the repeated "content_id" query key.
                Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();

                // The outer loop opens a new batch until the counter reaches the list size. With
                // the limit of 50 noted below, 120 movies give three requests of 50, 50 and 20,
                // and the counter ends at 120.
                while(mVcsDocumentsLoaded < movies.size()) {
                    pairs = new ArrayList<Pair<String, String>>();
                    /* At most 50 documents per request */
                    for(int i = 0;
                        i < APIConstants.MAX_PLAY_POSITION_IDS &&
                                mVcsDocumentsLoaded < movies.size();
                        ++i, ++mVcsDocumentsLoaded) {

                        Pair<String, String> pair;
                        /* Add roleID and programID */
                        pair = new Pair<String, String>("content_id",
                                roleId + "_" + movies.get(mVcsDocumentsLoaded).getIdInteger());

                        pairs.add(pair);
                    }

                    poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                    poster.setListener(this);
                    // Kept in the pending list so onStop can cancel it; its answer arrives in
                    // onPostResponse.
                    mPendingPosters.add(poster);
                    poster.getWithQueryParams("https://idp.videoservice.example/rest/1.0/urn:media:com:sp:videoservice:prod:3/vcs/",
                            pairs,
                            Session.getSharedInstance().getAkamaiSessionCookie());
                }
            }
        }
    }

    /**
     * Opens the details for a tapped row, whether it holds a standard or a movie; rows holding any
     * other type, such as headers, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        Object item = parent.getAdapter().getItem(position);

        if (item instanceof StandardModel) {
            StandardModel featuredContentModel = (StandardModel) item;
            launchActivity(featuredContentModel);
        } else if (item instanceof MovieContentModel) {
            MovieContentModel movieContentModel = (MovieContentModel) item;
            launchActivity(movieContentModel);
        }
    }

    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        // Handles taps on the tablet's horizontal strip, whose adapter holds standards.
        StandardModel standard = (StandardModel) parent.getAdapter().getItem(position);
        launchActivity(standard);
    }

    /**
     * Handles every row button and hero header button, dispatched by the clicked view's id, with
     * the row's model passed in as object. Play, trailer and detail actions open content;
     * watchlist actions update the shared watchlist and disable the tapped button until
     * onWatchListDidFinishExecuting re-enables it. When the user is not logged in, actions that
     * need an account open authentication instead, with a page name and action label for tracking.
     */
    @Override
    public void adapterClickedView(View view, Object object) {
        int viewID = view.getId();

        switch (viewID)
        {
            case R.id.button_play:
                Log.d(TAG, "Play button clicked");

                StandardModel stand = (StandardModel) object;
                FeaturedItemModel item = stand.getFeaturedItem();

                // Free previews can be played without logging in; anything else sends the user to
                // authentication.
                if (Session.getSharedInstance().isLoggedIn() || item.getIsFreePreviewBoolean())
                {

                    /* Set is Adult */
                    setAdultGenreM(item.getGenresArrayList());

                    playContent(Integer.toString(item.getIdInteger()), getMovieRatingForLocationM(item.getRatingsArrayList()), item.getNetwork().getIdString(), item.getRuntimeInteger(),
                            item.getMediaElapsedTime(), item.getGenreName(), item.getAnalyticsVideoType(), item.getAnalyticsEpisodeName(), item.getAnalyticsEpisodeNr(), item.getAnalyticsSeasonNr(),
                            item.getAkamaiTitle(),
                            item.getAkamaiShow(),
                            item.getPosterImageModel().getUUID());
                } else
                    startAuthenticationActivity(item.getAnalyticsName(), "Play button");
                break;
            case R.id.imagebutton_add_watchlist:
            case R.id.row_atoz_add_watchlist:
                if (Session.getSharedInstance().isLoggedIn())
                {
                    // Remembered so the button can be re-enabled when the watchlist request
                    // finishes.
                    mWatchListBtn = view;

                    /* disable until add returns*/
                    mWatchListBtn.setEnabled(false);

                    WatchList watchList = Session.getSharedInstance().getWatchList();
                    if(object instanceof StandardModel)
                    {
                        stand = (StandardModel) object;
                        item = stand.getFeaturedItem();
                        item.addItemToWatchlist();
                    }
                    else if (object instanceof MovieContentModel)
                    {
                        MovieContentModel movie = (MovieContentModel) object;
                        // A watchlist id of 0 means not in the list. Setting -1 marks the add as
                        // pending, so a second tap during the request is ignored; a failure resets
                        // it to 0. The movie is added at the position given by the current order
                        // index.
                        if (movie.getWatchlistIdInteger() == 0) {
                            movie.setWatchlistIdInteger(-1);
                            mPendingWatchListMovie = movie;
                            watchList.addToWatchList(new int[] { movie.getIdInteger() }, null, watchList.getOrderIndex());
                        }
                    }
                }
                else
                {
                    // The page name is left empty when the object is neither a standard nor a
                    // movie.
                    String pageName = "";
                    if (object instanceof StandardModel)
                        pageName = ((StandardModel) object).getFeaturedItem().getAnalyticsName();
                    else if (object instanceof MovieContentModel)
                        pageName = ((MovieContentModel) object).getTitleString();

                    startAuthenticationActivity(pageName, "Ma liste");
                }

                break;
            case R.id.watchlist_checked:
            case R.id.row_atoz_remove_watchlist:

                if (Session.getSharedInstance().isLoggedIn())
                {
                    mWatchListCheckedBtn = view;

                    /* disable until delete returns*/
                    mWatchListCheckedBtn.setEnabled(false);

                    WatchList watchList = Session.getSharedInstance().getWatchList();
                    WatchListIdentifiers watchListIdentifiers = watchList.getWatchListIdentifiers();

                    if (object instanceof StandardModel)
                    {
                        stand = (StandardModel) object;
                        item = stand.getFeaturedItem();
                        item.removeItemFromWatchList();
                    }
                    else if (object instanceof MovieContentModel)
                    {
                        MovieContentModel movie = (MovieContentModel) object;
                        // Any local watchlist entry whose program id matches is removed and
                        // deleted from the server. Removing through the iterator keeps the loop
                        // valid, where removing from the list directly would throw
                        // ConcurrentModificationException.
                        if (watchList.getOrderIndex() > 0)
                        {
                            ArrayList<WatchListItemModel> watchListItemModels = watchList.getWatchListArrayList();
                            Iterator<WatchListItemModel> iterator = watchListItemModels.iterator();

                            while (iterator.hasNext()) {
                                WatchListItemModel w = iterator.next();
                                if (w.getWatchListProgram().getIdInteger() == movie.getIdInteger())
                                {
                                    int watchListId = w.getIdInteger();

                                    iterator.remove();

                                    watchList.deleteFromWatchList(new int[]{watchListId});
                                    movie.setWatchlistIdInteger(0);
                                }
                            }
                        }

                        // The identifier map, keyed by program id as a string, gives a second way
                        // to find the watchlist id to delete.
                        if (watchListIdentifiers != null)
                        {
                            try
                            {
                                String sItemId = Integer.toString(movie.getIdInteger());
                                // JSONObject.isNull is true both when the key is missing and when
                                // it maps to null, so getInt is reached only for a present value.
                                if( !watchListIdentifiers.getIdsJSONObject().isNull(sItemId) )
                                {
                                    int watchlistId = watchListIdentifiers.getIdsJSONObject().getInt(sItemId);
                                    watchList.deleteFromWatchList(new int[]{watchlistId});
                                    movie.setWatchlistIdInteger(0);
                                }
                            }
                            catch (JSONException jsonException)
                            {
                                Log.e(TAG, "Exception occurred: " + jsonException.toString());
                            }
                        }

                    }
                }
                break;
            case R.id.imagebutton_view_trailer:
            case R.id.row_atoz_preview_btn:

                // A standard plays its own trailer. A movie plays its first trailer with the fixed
                // rating "G" and trailer analytics, and nothing happens when it has no trailers.
                if(object instanceof StandardModel)
                {
                    stand = (StandardModel) object;
                    item = stand.getFeaturedItem();
                    item.viewTrailer(this);
                }
                else if (object instanceof  MovieContentModel)
                {
                    MovieContentModel movie = (MovieContentModel) object;
                    if (!movie.getTrailersArrayList().isEmpty())
                    {
                        playContent(Integer.toString(movie.getTrailersArrayList().get(0).getIdInteger()),
                                "G",
                                movie.getNetwork().getIdString(),
                                movie.getRuntimeInteger(),
                                movie.getMediaElapsedTime(),
                                movie.getGenreName(),
                                AppConstants.ANALYTICS_TRAILER,
                                null,null, null,
                                movie.getAkamaiTitle(),
                                movie.getAkamaiShow(),
                                movie.getPosterImage().getUUID()
                        );
                    }
                }
                break;
            // Same as the A–Z trailer path, except that the rating passed is the id of the movie's
            // first rating instead of "G".
            case R.id.row_movies_upcoming_preview_btn:

                if(object instanceof StandardModel)
                {
                    stand = (StandardModel) object;
                    item = stand.getFeaturedItem();
                    item.viewTrailer(this);
                }
                else if (object instanceof  MovieContentModel)
                {
                    MovieContentModel movie = (MovieContentModel) object;
                    if (!movie.getTrailersArrayList().isEmpty())
                    {
                        playContent(Integer.toString(movie.getTrailersArrayList().get(0).getIdInteger()),
                                movie.getRatingsArrayList().get(0).getIdString(),
                                movie.getNetwork().getIdString(),
                                movie.getRuntimeInteger(),
                                movie.getMediaElapsedTime(),
                                movie.getGenreName(),
                                AppConstants.ANALYTICS_TRAILER,
                                null,null, null,
                                movie.getAkamaiTitle(),
                                movie.getAkamaiShow(),
                                movie.getPosterImage().getUUID()
                        );
                    }
                }
                break;
            case R.id.valdetro_hero_imageview:
            case R.id.valdetro_standard_imageview:
                // Both hero and standard images open the details screen for that standard.
                stand = (StandardModel) object;
                launchActivity(stand);
                break;
            // Plays the A–Z movie directly when the user is logged in or it is a free preview;
            // otherwise authentication is opened only while the activity is still alive.
            case R.id.row_atoz_action_btn:

                MovieContentModel movie = (MovieContentModel) object;
                if (Session.getSharedInstance().isLoggedIn() || movie.getIsFreePreviewBoolean())
                {
                    playContent(Integer.toString(movie.getIdInteger()), getMovieRatingForLocationM(movie.getRatingsArrayList()), movie.getNetwork().getIdString(), movie.getRuntimeInteger(),
                            movie.getMediaElapsedTime(), movie.getGenreName(), AppConstants.ANALYTICS_MOVIE, null, null, null,
                            movie.getAkamaiTitle(),
                            movie.getAkamaiShow(),
                            movie.getPosterImage().getUUID());
                }
                else
                {
                    Activity activity = getActivity();
                    if(activity != null && !activity.isFinishing())
                        startAuthenticationActivity(movie.getTitleString(), "Play button");
                }
                break;
            case R.id.row_movies_upcoming_add_btn:
                stand = (StandardModel) object;
                item = stand.getFeaturedItem();

                // The upcoming list is notified at once rather than waiting for the watchlist
                // callback to refresh it.
                if (Session.getSharedInstance().isLoggedIn()) {
                    item.addItemToWatchlist();
                    if (mUpcomingContentAdapter != null)
                        mUpcomingContentAdapter.notifyDataSetChanged();
                } else {
                    Activity activity = getActivity();

                    if(activity != null && !activity.isFinishing())
                        startAuthenticationActivity(item.getAnalyticsName(), "Ma liste");
                }

                break;
            case R.id.row_movies_upcoming_checkmark_btn:
                if (Session.getSharedInstance().isLoggedIn()) {
                    stand = (StandardModel) object;
                    item = stand.getFeaturedItem();
                    item.removeItemFromWatchList();

                    if (mUpcomingContentAdapter != null)
                        mUpcomingContentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Receives every fetch result, and type says which fetcher sent it. The status is read from
     * the matching field, so that field must still point at the fetcher that delivered. On success
     * the model is stored and cached under TAG plus the model class name, the fetcher is cleared,
     * and the view is displayed only if it is still selected. On failure an error code from 1 to 4
     * identifies the view so the retry dialog can call the right switchTo method.
     */
    @Override
    public void didCompleteModelFetch(JsonFetcherType type, Object model) {

        Activity activity;
        int errorCode = 0;

        switch (type) {
        case MOVIES_FEATURED:
            if (mJFetch.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                mFeaturedModel = (FeaturedHeadModel) model;
                // Clearing the fetcher means onResume's restart check no longer applies, and the
                // non-null model now short-circuits switchToFeatured.
                mJFetch = null;

                /* Save the fetched model in the cache */
                getTmnApplication().getDataCacheManager().set(
                        TAG + FeaturedHeadModel.class.getSimpleName(),
                        mFeaturedModel);

                if(mFeaturedChecked)
                    displayFeatured();
            } else {
                errorCode = 1;
                if(mFeaturedChecked) {
                    activity = getActivity();
                    if(activity != null && !activity.isFinishing())
                        displayFetcherError(activity, mJFetch.getFetcherStatus(), errorCode);
                }

            }
            break;
        case MOVIES_ATOZ:
            if (mJFetchAtoZ.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                mAtozModel = (AtoZHeadModel) model;
                mJFetchAtoZ = null;

                /* Save the fetched model in the cache */
                getTmnApplication().getDataCacheManager().set(
                        TAG + AtoZHeadModel.class.getSimpleName(), mAtozModel);

                // A tablet displays the A–Z list on arrival even though its toggle flag is never
                // set.
                if(mAtozChecked || getTmnApplication().isTablet())
                    displayAtoZ();
            } else {
                errorCode = 2;
                if (mAtozChecked || getTmnApplication().isTablet()) {
                    activity = getActivity();
                    if(activity != null && !activity.isFinishing())
                        displayFetcherError(activity, mJFetchAtoZ.getFetcherStatus(), errorCode);
                }
            }
            break;
        case MOVIES_GENRES:
            if (mJFetchGenres.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                mGenresModel = (GenresHeadModel) model;
                mJFetchGenres = null;

                /* Save the fetched model in the cache */
                getTmnApplication().getDataCacheManager().set(
                        TAG + GenresHeadModel.class.getSimpleName(),
                        mGenresModel);

                if (mGenresChecked)
                    displayGenres();
            } else {
                errorCode = 3;
                if (mGenresChecked) {
                    activity = getActivity();
                    if(activity != null && !activity.isFinishing())
                        displayFetcherError(activity, mJFetchGenres.getFetcherStatus(), errorCode);
                }

            }
            break;
        case MOVIES_UPCOMING:
            if(mJFetchUpcoming.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                mUpcomingModel = (UpcomingHeadModel) model;
                mJFetchUpcoming = null;

                /* Save the fetched model in the cache */
                getTmnApplication().getDataCacheManager().set(TAG + UpcomingHeadModel.class.getSimpleName(), mUpcomingModel);

                if(mUpcomingChecked)
                    displayUpcoming();
            }
            else
            {
                errorCode = 4;

                if(mUpcomingChecked)
                {
                    activity = getActivity();
                    if(activity != null && !activity.isFinishing())
                        displayFetcherError(activity, mJFetchUpcoming.getFetcherStatus(), errorCode);
                }
            }
            break;
        }
    }

    /**
     * Reads all four models under the same keys that didCompleteModelFetch writes. A null result
     * leaves the model null, so the matching switchTo will fetch it.
     */
    private void getCachedData() {
        /* See if there is any featured data */
        mFeaturedModel = (FeaturedHeadModel) getTmnApplication()
                .getDataCacheManager().tryGet(
                        TAG + FeaturedHeadModel.class.getSimpleName());

        /* See if there is any A-Z data */
        mAtozModel = (AtoZHeadModel) getTmnApplication().getDataCacheManager()
                .tryGet(TAG + AtoZHeadModel.class.getSimpleName());
        
        /* See if there is any cached genre data */
        mGenresModel = (GenresHeadModel) getTmnApplication()
                .getDataCacheManager().tryGet(
                        TAG + GenresHeadModel.class.getSimpleName());
        
        /* See if there is any cached upcoming data */
        mUpcomingModel = (UpcomingHeadModel) getTmnApplication()
                .getDataCacheManager().tryGet(
                        TAG + UpcomingHeadModel.class.getSimpleName());
    }

    /**
     * A phone always restarts on featured and ignores filterID. A tablet marks filterID as
     * selected in the home activity's drawer adapter and shows featured for 0 or A–Z for 1; any
     * other value switches nothing.
     */
    public void reInitializeTabs(Context context, int filterID) {
        // Reset the toggle if applicable
        Log.e(TAG, "Reinit called ...");
        if(getTmnApplication().isPhone()) {
            // The toggles exist only after initPhoneViews has run, hence the null check before
            // resetting them.
            if (mToggleButtons[0] != null) {
                enableToggle(0);
            }

            // On a phone this loads or displays the featured view regardless of the saved filter.
            switchToFeatured(context);
        } else {
            Activity activity = getActivity();
            if(activity != null && activity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) activity;
                MasterDetailAdapter adapter = homeActivity.getDrawerAdapter();

                if(adapter != null) {
                    adapter.setSelectedIndex(filterID);
                }
            }

            if(filterID == 0)
                switchToFeatured(context);
            else if(filterID == 1)
                switchToAtoZ(context);

        }
    }

    @Override
    public void onLoginCompleted() {
    }

    /**
     * After logout only the view currently selected has its play positions and watchlist marks
     * cleared.
     */
    @Override
    public void onLogoutCompleted() {

        /* Clear the play positions */
        if(mFeaturedListView != null && mFeaturedListView.getAdapter() != null && mFeaturedChecked)
            ((FeaturedAdapterM) mFeaturedListView.getAdapter()).clearContentPlayPositions();

        if(mATozListView != null && mATozListView.getAdapter() != null && mAtozChecked)
            ((MoviesAtoZAdapterM) mATozListView.getAdapter()).clearContentPlayPositions();

        /* Clear the watchlist */
        if(mFeaturedAdapter != null && mFeaturedChecked)
            mFeaturedAdapter.clearWatchListedItems(true);

        if(mUpcomingContentAdapter != null && mUpcomingChecked)
            mUpcomingContentAdapter.clearWatchListedItems(true);
    }

    /**
     * After a profile change every existing adapter clears its watchlist marks, passing true only
     * for the list currently selected.
     */
    @Override
    public void onProfileChanged() {

        if(mFeaturedAdapter != null) {
            if(mFeaturedChecked)
                mFeaturedAdapter.clearWatchListedItems(true);
            else
                mFeaturedAdapter.clearWatchListedItems(false);
        }

        if(mUpcomingContentAdapter != null) {
            if(mUpcomingChecked)
                mUpcomingContentAdapter.clearWatchListedItems(true);
            else
                mUpcomingContentAdapter.clearWatchListedItems(false);
        }
    }

    /**
     * Reorders are ignored. After a successful add or delete, the watchlist marks are refreshed on
     * the lists in view and the tablet hero header's add and checked buttons are swapped to match.
     * After a failure, a pending A–Z add is reverted. In both cases the disabled buttons are
     * enabled again.
     */
    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus success, WatchListWorkType workType) {

        /* Update the watchlist on the featured list */
        if(workType != WatchListWorkType.REORDER &&
                success == WatchListSuccessStatus.SUCCESS) {

            if(mFeaturedAdapter != null && mFeaturedChecked)
                mFeaturedAdapter.setWatchListedItems();

            if (mUpcomingContentAdapter != null && mUpcomingChecked)
                mUpcomingContentAdapter.setWatchListedItems();

            if(mAtozAdapter != null && mATozListView.getVisibility() == View.VISIBLE)
                mAtozAdapter.setWatchListedItems();

            if(getTmnApplication().isTablet() && mHeaderLayout != null) {

                // Stays 0 when there are no heroes, in which case the header shows the add button
                // unless id 0 is in the watchlist.
                int itemID = 0;
                if(!mFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
                    itemID = mFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().getIdInteger();
                }

                if(mFeaturedModel != null &&
                        Session.getSharedInstance().getWatchList().isContentInWatchList(itemID)) {
                    mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
                    mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
                } else {
                    mHeaderLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.VISIBLE);
                    mHeaderLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
                }
            }

            if(mWatchListBtn != null)
                mWatchListBtn.setEnabled(true);

            if(mWatchListCheckedBtn != null)
                mWatchListCheckedBtn.setEnabled(true);
        } else if(workType != WatchListWorkType.REORDER) {
            // Only a movie still marked -1 (pending) is reset to 0, so the next tap can retry the
            // add.
            if(mPendingWatchListMovie != null && mPendingWatchListMovie.getWatchlistIdInteger() == -1)
                mPendingWatchListMovie.setWatchlistIdInteger(0);

            if(mWatchListBtn != null)
                mWatchListBtn.setEnabled(true);

            if(mWatchListCheckedBtn != null)
                mWatchListCheckedBtn.setEnabled(true);
        }
    }

    /**
     * Applies play positions from a VCS response. On a phone they go to the featured adapter when
     * it is selected, otherwise to the A–Z adapter. On a tablet the strip's visibility decides:
     * while it is visible the first document drives the hero's play button progress, otherwise the
     * A–Z adapter receives them. The loading flag is cleared whatever the outcome, including a
     * missing response.
     */
    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String query, int statusCode) {

        if(type == APIPosterType.PLAY_POSITION && jsonObject != null) {

            PlayPositionModel positionsModel =  new PlayPositionModel((JSONObject)jsonObject);
            ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();

            if(getTmnApplication().isPhone()) {
                if (mFeaturedListView != null && mFeaturedChecked && mFeaturedListView.getAdapter() != null) {
                    FeaturedAdapterM fAdapter = (FeaturedAdapterM) mFeaturedListView.getAdapter();
                    fAdapter.setContentPlayPositions(vcsDocuments);

                    // The featured adapter's watchlist marks are refreshed together with the
                    // positions before the single redraw.
                    fAdapter.setWatchListedItems();

                    fAdapter.notifyDataSetChanged();
                }
                else if(mATozListView != null && mAtozChecked && mATozListView.getAdapter() != null)
                    ((MoviesAtoZAdapterM)mATozListView.getAdapter()).setContentPlayPositions(vcsDocuments);

            } else {
                /* Tablet */
                if (mHorizontalListView != null && mHorizontalListView.getVisibility() == View.VISIBLE) {
                    if (vcsDocuments.size() > 0 && mFeaturedModel != null && !mFeaturedModel.getFeaturedData().getHeroes().isEmpty())
                    {
                        // The float cast keeps the division from truncating: 1800 played out of a
                        // runtime of 5400 gives 0.333, where integer division would give 0.
                        float progress = (float) vcsDocuments.get(0).getPhPosInteger()/mFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().getRuntimeInteger();
                        ((PlayButton) mHeaderLayout.findViewById(R.id.button_play)).setProgress(progress);
                    }
                }
                else if (mAtozAdapter != null) {
                    mAtozAdapter.setContentPlayPositions(vcsDocuments);
                }
            }


        } else {
            Log.e(TAG, "Error getting VCS Documents");
        }

        mLoadingVCS = false;
    }

    @Override
    public void onSessionInitialized() {

    }

    /**
     * Shows a retry or quit dialog for network and parse failures; other statuses show nothing.
     * The error code picks which switchTo method retry calls, and quit finishes the activity. The
     * dialog is shown only while the hosting activity reports itself fully resumed. The first
     * callback uses the activity passed in, while the second reads getActivity again when the user
     * taps.
     */
    private void displayFetcherError(final Activity activity, JsonFetcherStatus status, final int errorCode) {

        // The cast needs the hosting activity to be a BaseFragmentActivity, which isFullyResumed
        // is read from below.
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;

        switch (status) {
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
                        if(activity != null && !activity.isFinishing()) {
                            // Retry passes the application context, which the switchTo methods use
                            // only for the network check and for starting requests.
                            Context context = activity.getApplicationContext();
                            switch(errorCode) {
                                case 1:
                                    switchToFeatured(context);
                                    break;
                                case 2:
                                    switchToAtoZ(context);
                                    break;
                                case 3:
                                    switchToGenreChooser(context);
                                    break;
                                case 4:
                                    switchToUpcoming(context);
                            }
                        }
                    }

                    @Override
                    public void doNegativeClick() {
                        activity.finish();
                    }
                });

                if(baseFragmentActivity.isFullyResumed())
                    mDialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");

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
                mDialogFragment.setCallback(new FragmentAlertDialogCallback()
                {
                    @Override
                    public void doPositiveClick() {
                        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                        if(activity != null && !activity.isFinishing()) {
                            Context context = activity.getApplicationContext();
                            switch(errorCode) {
                                case 1:
                                    switchToFeatured(context);
                                    break;
                                case 2:
                                    switchToAtoZ(context);
                                    break;
                                case 3:
                                    switchToGenreChooser(context);
                                    break;
                                case 4:
                                    switchToUpcoming(context);
                            }
                        }

                    }

                    @Override
                    public void doNegativeClick() {
                        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                        if(activity != null && !activity.isFinishing())  {
                            activity.finish();
                        }
                    }
                });

                if(baseFragmentActivity.isFullyResumed())
                    mDialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");

                break;
            default:
                break;
        }
    }

    /**
     * Handles clicks on the tablet hero header. The play, watchlist and trailer buttons are passed
     * to adapterClickedView with the first hero as the model, so they share the row button logic.
     * The hero image instead opens DetailsActivity with that hero serialised into the "item"
     * extra, and only while the activity is alive.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_play:
                adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
                break;
            case R.id.imagebutton_add_watchlist:
                adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
                break;
            case R.id.watchlist_checked:
                adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
                break;
            case R.id.imagebutton_view_trailer:
                adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
                break;
            case R.id.valdetro_hero_imageview:
                try {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = new Intent(activity, DetailsActivity.class);
                        intent.putExtra("item", TmnApplication.object2Bytes(mFeaturedModel.getFeaturedData().getHeroes().get(0)));
                        startActivity(intent);
                    }
                } catch(IOException e) {
                    // A serialisation failure is only logged, and the details screen is not
                    // opened.
                    Log.e(TAG, "Exception occurred: " + e.toString());
                }
                break;
        }
    }
}
