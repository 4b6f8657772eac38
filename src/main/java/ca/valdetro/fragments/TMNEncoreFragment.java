/*
 * Shows a movie catalogue as three switchable lists (featured, A to Z and genres), fetching each
 * model as JSON on first use and storing it in the application data cache so later views reuse it.
 * On phones three toggle buttons swap the lists. On tablets a horizontal featured row with a hero
 * header and a vertical A-to-Z list replace each other, and the choice is mirrored into the home
 * drawer. Each switchTo method either displays a loaded model or starts a JSONFetcher whose result
 * returns through didCompleteModelFetch. The selection flags, models and fetchers are shared with
 * onResume and onStop, which cancel and restart fetches. Play positions come back through
 * onPostResponse, with _loadingVCS guarding requests.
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
import ca.valdetro.enums.NetworkType;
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
import ca.valdetro.gsonmodels.TrailerContentModel;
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
 * Two item-click interfaces are implemented because the vertical lists are Android AdapterViews
 * while the tablet featured row is an HListView from a separate widget library with its own
 * AdapterView type; each has its own onItemClick overload below.
 */
public class TMNEncoreFragment extends BaseFragment implements JSONFetcherModelListener,
								AdapterView.OnItemClickListener, AdapterClickInterface, SessionListener, WatchListListener, APIPosterListener,
                                View.OnClickListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {
    /**
     * Besides logging, TAG is the prefix of every data-cache key read in getCachedData and written
     * in didCompleteModelFetch, so changing it makes previously cached models unreachable.
     */
    public static final String TAG = TMNEncoreFragment.class.getSimpleName();
    /**
     * Key under which _last_filter is written in onSaveInstanceState and read back in
     * reInitializeTabsWithLastFilter.
     */
    public static final String BUNDLE_KEY_TMN_ENCORE_FILTER = "LAST_FILTER_USED_IN_TMN_ENCORE";
    /**
     * The two filter values are stored in _last_filter by the display methods and, on tablets,
     * passed straight to the drawer adapter as its selected index, so their numbers must match the
     * drawer's row order.
     */
    public static final int BUNDLE_VALUE_TMN_ENCORE_FILTER_FEATURED_LIST = 0;
    public static final int BUNDLE_VALUE_TMN_ENCORE_FILTER_ATOZ_LIST = 1;

    private View mView;
    /**
     * Set from setMenuVisibility; pullContentPlayPositions sends no request while this is false.
     */
    private boolean _isShown = false;
    /**
     * True while a play-position request is in flight. It is set by pullContentPlayPositions and
     * cleared by onPostResponse, the tablet batch callback, or a successful cancel in onStop;
     * while true no new pull starts.
     */
    private boolean _loadingVCS = false;
    /**
     * Index of the next A-to-Z movie whose play position has not been requested yet. It only grows
     * while batches are built, and onViewCreated and onResume reset it to 0 so every position is
     * requested again.
     */
    private int _vcsDocumentsLoaded;
    /**
     * Phone featured adapter; kept in a field so watch-list marks can be refreshed from session
     * callbacks without going through the list view.
     */
    private FeaturedAdapterM mFeaturedAdapter = null;
    /**
     * Tablet adapter for the horizontal featured row, created once in displayFeatureInTablet.
     */
    private TabletFeaturedAdapter _standardsFeaturedAdapter = null;

    /**
     * Only the tablet A-to-Z adapter is kept here; on phones the A-to-Z adapter is held by the
     * list view alone and fetched back from it with a cast when needed.
     */
    private MoviesAtoZTabletAdapter _atozAdapter = null;
    /**
     * onStop sets _jFetch to null after cancelling it, but leaves the A-to-Z and genres fetchers
     * in place so onResume can see isCancelled() on them and restart only those. All three are set
     * to null once their fetch succeeds.
     */
    private JSONFetcher _jFetch, _jFetchAtoZ, _jFetchGenres;
    private APIPoster _poster;
    /**
     * One poster per A-to-Z batch; onStop cancels each and then empties the list.
     */
    private final List<APIPoster> _playPositionPosters = new ArrayList<APIPoster>();

    /**
     * The featured and genres lists exist only on phones and stay null on tablets, where
     * _horizontalListView is used instead.
     */
    private ListView _featuredListView, _genresListView;
    private WatchableContentListView _aTozListView;
    private HListView _horizontalListView;
    /**
     * The last watch-list add and remove buttons pressed; they are disabled on press and enabled
     * again in onWatchListDidFinishExecuting after a successful add or delete.
     */
    private View _watchListBtn, _watchListCheckedBtn;

    /**
     * Inflated once and moved between list parents whenever a list is requested while offline; it
     * shows a retry button.
     */
    private LinearLayout _connectionErrorLayout;
    private RelativeLayout _headerLayout;
    /**
     * Selection state shared by the toggles, onResume, the fetch callbacks and the play-position
     * code. enableToggle leaves at most one of the three true. Featured starts selected, and on
     * tablets enableToggle is never called, so the flags keep these initial values there.
     */
    private boolean _featuredChecked = true, _atozChecked = false, _genresChecked = false;
    /**
     * Toggle indices, also passed as the error code to displayFetcherError so its retry button
     * knows which list to fetch again.
     */
    private static final int FEATURED_TOGGLE = 0;
    private static final int ATOZ_TOGGLE = 1;
    private static final int GENRES_TOGGLE = 2;
    /**
     * Filled only by initPhoneViews; on tablets all three slots stay null.
     */
    private ToggleButton[] mToggles = new ToggleButton[3];
    private AlertDialogFragment _dialogFragment;
    private FeaturedHeadModel mFeaturedModel;
    private AtoZHeadModel mAtozModel;
    private GenresHeadModel _genresModel;
    /**
     * The last list shown, saved in onSaveInstanceState. Only displayFeatured,
     * displayFeatureInTablet and displayAtoZ set it, so genres is never saved as the last filter.
     */
    private int _last_filter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached models are read before the views are bound, so the switchTo calls made from
        // onViewCreated can show them at once instead of starting a fetch.
        mView = inflater.inflate(R.layout.fragment_tmn_encore, container, false);
        // Inflated with the container only to get layout params; it is not attached until a list
        // is requested with no network.
        _connectionErrorLayout = (LinearLayout) inflater.inflate(R.layout.not_connected_retry, container, false);
        getCachedData();
        initViews(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a cached featured model this shows it directly; otherwise a fetch starts.
        // reInitializeTabsWithLastFilter below then applies the saved filter.
        switchToFeatured(view.getContext());
        Session.getSharedInstance().addSessionListener(this);
        WatchList watchList = Session.getSharedInstance().getWatchList();
        watchList.addWatchListListener(this);
        // Watch-list marks are applied to whichever adapters already exist, but only for a
        // logged-in user whose watch list reports an order index above zero.
        if(Session.getSharedInstance().isLoggedIn() && watchList.getOrderIndex() > 0) {
            if(mFeaturedAdapter != null) {
                mFeaturedAdapter.setWatchListedItems();
            }
            if(_atozAdapter != null) {
                _atozAdapter.setWatchListedItems();
            }
        }
        // Resets A-to-Z batching so the first pull starts again from the first movie.
        _vcsDocumentsLoaded = 0;
        reInitializeTabsWithLastFilter(view.getContext(), savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so a recreated fragment reopens the same list through
        // reInitializeTabsWithLastFilter.
        outState.putInt(BUNDLE_KEY_TMN_ENCORE_FILTER, _last_filter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Used only on phones, because it dereferences the toggles and the phone-only list views.
     * Every toggle is unchecked and made clickable, every flag cleared and every list hidden. Then
     * the chosen toggle is checked and made unclickable, so tapping the active segment does
     * nothing. The chosen list stays hidden until its display method makes it visible.
     */
    private void enableToggle(int toggleState) {
        for (int i = 0; i < mToggles.length; i++) {
            mToggles[i].setChecked(false);
            mToggles[i].setClickable(true);
        }

        _featuredChecked = false;
        _atozChecked = false;
        _genresChecked = false;

        _featuredListView.setVisibility(View.GONE);
        _aTozListView.setVisibility(View.GONE);
        _genresListView.setVisibility(View.GONE);

        // For each case the other two spinners are hidden while the chosen list's spinner is left
        // alone, since it is that list's empty view and may still be loading. A value outside 0 to
        // 2 leaves every toggle unchecked and every list hidden.
        switch (toggleState) {
            case FEATURED_TOGGLE:
                _featuredChecked = true;
                mToggles[0].setClickable(false);
                mToggles[0].setChecked(true);
                // Featured case: hides the A-to-Z and genres spinners.
                mView.findViewById(R.id.a_to_z_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.genres_progress_indicator).setVisibility(View.GONE);
                break;
            case ATOZ_TOGGLE:
                _atozChecked = true;
                mToggles[1].setClickable(false);
                mToggles[1].setChecked(true);
                // A-to-Z case: hides the featured and genres spinners.
                mView.findViewById(R.id.featured_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.genres_progress_indicator).setVisibility(View.GONE);
                break;
            case GENRES_TOGGLE:
                _genresChecked = true;
                mToggles[2].setClickable(false);
                mToggles[2].setChecked(true);
                // Genres case: hides the featured and A-to-Z spinners.
                mView.findViewById(R.id.featured_progress_indicator).setVisibility(View.GONE);
                mView.findViewById(R.id.a_to_z_progress_indicator).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs only on phones and with a non-null view. On tablets the spinners are empty views of the
     * visible list, so list visibility already controls them.
     */
    private void hideSpinners(View v) {
        if (v != null && getTmnApplication().isPhone()) {
            v.findViewById(R.id.featured_progress_indicator).setVisibility(View.GONE);
            v.findViewById(R.id.a_to_z_progress_indicator).setVisibility(View.GONE);
            v.findViewById(R.id.genres_progress_indicator).setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        if (getTmnApplication().isPhone()) {
            initPhoneViews(view);
        } else {
            initTabletViews(view);
        }
    }

    /**
     * The tablet layout has no toggles or genres list. The horizontal row reports clicks to the
     * library-specific onItemClick and the A-to-Z list to the Android one.
     */
    private void initTabletViews(View view) {
        _horizontalListView = (HListView) view.findViewById(R.id.standards_listview);
        _horizontalListView.setOnItemClickListener(this);

        _aTozListView = (WatchableContentListView) view.findViewById(R.id.listview_tmn_encore_a_to_z);
        _aTozListView.setOnItemClickListener(this);
    }

    private void initPhoneViews(View view) {
        // No item-click listener is set on the featured list; its rows report taps through the
        // adapter's click listener into adapterClickedView, wired in displayFeatured.
        _featuredListView = (ListView) view.findViewById(R.id.listview_featured);

        _aTozListView = (WatchableContentListView) view.findViewById(R.id.listview_tmn_encore_a_to_z);
        _aTozListView.setOnItemClickListener(this);

        _genresListView = (ListView) view.findViewById(R.id.listview_tmn_encore_genres);
        _genresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // Takes the item from the list view rather than the adapter, so the position is
                // resolved the way the list itself maps it.
                Object item = _genresListView.getItemAtPosition(position);
                launchGenreCollectionActivity(v.getContext(), item);
            }
        });

        mToggles[0] = (ToggleButton) view.findViewById(R.id.segment_featured);
        mToggles[1] = (ToggleButton) view.findViewById(R.id.segment_atoz);
        mToggles[2] = (ToggleButton) view.findViewById(R.id.segment_genres);
        mToggles[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_featuredChecked) {
                    enableToggle(FEATURED_TOGGLE);
                    switchToFeatured(v.getContext());
                }
            }
        });
        // Featured starts selected, so its toggle starts unclickable to match enableToggle's rule.
        mToggles[0].setClickable(false);

        mToggles[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag check ignores taps on the segment that is already active, so its list
                // is not rebuilt.
                if (!_atozChecked) {
                    enableToggle(ATOZ_TOGGLE);
                    switchToAtoZ(v.getContext());
                }
            }
        });
        mToggles[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_genresChecked) {
                    enableToggle(GENRES_TOGGLE);
                    switchToGenreChooser(v.getContext());
                }
            }
        });
    }
    /**
     * _isShown mirrors menu visibility, which gates play-position requests.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        _isShown = menuVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Positions may have changed while the screen was away, so batching restarts from the
        // first movie and a fresh pull runs.
        _vcsDocumentsLoaded = 0;
        pullContentPlayPositions();
        // Fetches cancelled in onStop are started again for the list that is showing; on the
        // tablet featured only while the A-to-Z list is not.
        if (_featuredChecked && (mFeaturedModel == null) && (_jFetch == null) && (mView != null)
                && (getTmnApplication().isPhone() || (_aTozListView.getVisibility() != View.VISIBLE))) {
            switchToFeatured(mView.getContext());
        }
        // A-to-Z restarts only when its fetcher exists and was cancelled, so a fetch still running
        // is not duplicated. On tablets visibility of the A-to-Z list stands in for the flag.
        if ((mAtozModel == null) && (_jFetchAtoZ != null) && _jFetchAtoZ.isCancelled() && (mView != null)
                && (_atozChecked || (!getTmnApplication().isPhone() && (_aTozListView.getVisibility() == View.VISIBLE)))) {
            switchToAtoZ(mView.getContext());
        }
        // Genres follows the same rule; this list exists only on phones.
        if (_genresChecked && (_genresModel == null) && (_jFetchGenres != null) && _jFetchGenres.isCancelled() && (mView != null)) {
            switchToGenreChooser(mView.getContext());
        }
        // Marks are reapplied because the watch list may have changed on another screen while this
        // one was stopped.
        if ((mFeaturedAdapter != null) && _featuredChecked) {
            Log.e(TAG, "got here featured checked ...");
            mFeaturedAdapter.setWatchListedItems();
            mFeaturedAdapter.notifyDataSetChanged();
        }
        // Restores the toggle checks on phones when featured is the active segment.
        if (getTmnApplication().isPhone()) {
            if (_featuredChecked) {
                mToggles[0].setChecked(true);
                mToggles[1].setChecked(false);
                mToggles[2].setChecked(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // _jFetch is also set to null, so onResume's null test recognises a featured fetch that
        // needs restarting.
        if (_jFetch != null) {
            _jFetch.cancel(true);
            _jFetch = null;
        }
        if (_jFetchAtoZ != null) {
            _jFetchAtoZ.cancel(true);
        }
        if (_jFetchGenres != null) {
            _jFetchGenres.cancel(true);
        }
        // cancel(true) returns true only if the request was actually stopped; only then is the
        // in-flight flag cleared, so a later pull can start.
        if((_poster != null) && _poster.cancel(true)) {
            _loadingVCS = false;
        }
        for (APIPoster poster : _playPositionPosters) {
            if (poster.cancel(true)) {
                _loadingVCS = false;
            }
        }
        // Emptied so cancelled or finished batch posters are not kept past this stop.
        _playPositionPosters.clear();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onViewCreated so session and watch-list callbacks stop
        // reaching views that no longer exist.
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        Session.getSharedInstance().removeSessionListener(this);
        super.onDestroyView();
    }


    /**
     * The item is serialized to bytes for the intent together with a network override. If
     * serialization throws, the error is logged and no activity starts.
     */
    private void launchGenreCollectionActivity(Context context, Object item) {
        try {
            Intent intent = new Intent(context, ContentGroupActivity.class);
            intent.putExtra("item", TmnApplication.object2Bytes(item));
            intent.putExtra("network_override", NetworkType.TMNE);
            startActivity(intent);
        } catch (IOException e) {
            Log.e(TAG, "Exception occurred: " + e.toString());
        }
    }

    /**
     * There are three outcomes. A loaded model is displayed at once. If online, the spinner
     * becomes the list's empty view and a fetch starts, its result arriving in
     * didCompleteModelFetch. If offline, the retry layout is placed over the list.
     */
    public void switchToFeatured(Context context) {
        if (mFeaturedModel == null) {
            if (TmnApplication.getNetworkStatus(context)) {
                if (getTmnApplication().isPhone()) {
                    // As an empty view the spinner shows only while the list has no adapter data,
                    // so it disappears on its own once the adapter is set.
                    _featuredListView.setEmptyView(mView.findViewById(R.id.featured_progress_indicator));
                } else {
                    _horizontalListView.setEmptyView(mView.findViewById(R.id.featured_progress_indicator));
                }
                _jFetch = new JSONFetcher(JsonFetcherType.TMN_ENCORE_FEATURED);
                _jFetch.addModelListener(this);
                _jFetch.execute(new String[] {String.format("https://api.content.example/api/content/%s/featured.json", "CP")});
            } else {
                // The retry button detaches the error layout and calls this method again, which
                // checks the network once more and may show the layout again.
                Button retry = (Button) _connectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTmnApplication().isPhone()) {
                            ((RelativeLayout) _featuredListView.getParent()).removeView(_connectionErrorLayout);
                        } else {
                            ((RelativeLayout) _horizontalListView.getParent()).removeView(_connectionErrorLayout);
                        }
                        switchToFeatured(v.getContext());
                    }
                });
                if (getTmnApplication().isPhone()) {
                    // Detached first because Android throws when a view that already has a parent
                    // is added to another one.
                    if (_connectionErrorLayout.getParent() != null) {
                        ((RelativeLayout) _featuredListView.getParent()).removeView(_connectionErrorLayout);
                    }
                    ((RelativeLayout) _featuredListView.getParent()).addView(_connectionErrorLayout);
                } else {
                    if (_connectionErrorLayout.getParent() != null) {
                        ((RelativeLayout) _horizontalListView.getParent()).removeView(_connectionErrorLayout);
                    }
                    ((RelativeLayout) _horizontalListView.getParent()).addView(_connectionErrorLayout);
                }
            }
        } else {
            displayFeatured();
        }
    }

    /**
     * Same three outcomes as switchToFeatured. On tablets the A-to-Z list replaces the horizontal
     * row as soon as the fetch starts and uses the featured spinner as its empty view; phones use
     * the A-to-Z spinner.
     */
    public void switchToAtoZ(Context context) {
        if (mAtozModel == null) {
            if (TmnApplication.getNetworkStatus(context)) {
                _jFetchAtoZ = new JSONFetcher(JsonFetcherType.TMN_ENCORE_ATOZ);
                _jFetchAtoZ.addModelListener(this);
                _jFetchAtoZ.execute(new String[] { String.format("https://api.content.example/api/content/movies/atoz/%s/%s.json", "all", "CP") });
                if (!getTmnApplication().isPhone()) {
                    _aTozListView.setEmptyView(mView.findViewById(R.id.featured_progress_indicator));
                    _aTozListView.setVisibility(View.VISIBLE);
                    _horizontalListView.setVisibility(View.GONE);
                } else {
                    _aTozListView.setEmptyView(mView.findViewById(R.id.a_to_z_progress_indicator));
                }
            } else {
                Button retry = (Button) _connectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RelativeLayout) _aTozListView.getParent()).removeView(_connectionErrorLayout);
                        switchToAtoZ(v.getContext());
                    }
                });
                if (_connectionErrorLayout.getParent() != null) {
                    ((RelativeLayout) _aTozListView.getParent()).removeView(_connectionErrorLayout);
                }
                ((RelativeLayout) _aTozListView.getParent()).addView(_connectionErrorLayout);
            }
        } else {
            displayAtoZ();
        }
    }

    /**
     * Only the phone layout has a genres list. The network check uses the activity's application
     * context rather than the argument, so it needs the fragment to be attached.
     */
    private void switchToGenreChooser(Context context) {
        if (_genresModel == null) {
            if (TmnApplication.getNetworkStatus(getActivity().getApplicationContext())) {
                _genresListView.setEmptyView(mView.findViewById(R.id.genres_progress_indicator));
                _jFetchGenres = new JSONFetcher(JsonFetcherType.TMN_ENCORE_GENRES);
                _jFetchGenres.addModelListener(this);
                _jFetchGenres.execute(new String[] { String.format("https://api.content.example/api/content/movies/genres/%s.json", "CP") });
            } else {
                Button retry = (Button) _connectionErrorLayout.findViewById(R.id.try_again_btn);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RelativeLayout) _genresListView.getParent()).removeView(_connectionErrorLayout);
                        switchToGenreChooser(v.getContext());
                    }
                });
                if (_connectionErrorLayout.getParent() != null) {
                    ((RelativeLayout) _genresListView.getParent()).removeView(_connectionErrorLayout);
                }
                ((RelativeLayout) _genresListView.getParent()).addView(_connectionErrorLayout);
            }
        } else {
            displayGenres();
        }
    }

    /**
     * Phone: the adapter is built once from heroes and standards and reused afterwards. If the
     * fragment is detached when it would be built, the method returns before showing the list,
     * hiding spinners or tracking. Tablet: the A-to-Z list is hidden and the horizontal row is
     * built once if it has no adapter.
     */
    private void displayFeatured() {
        _last_filter = BUNDLE_VALUE_TMN_ENCORE_FILTER_FEATURED_LIST;
        if (getTmnApplication().isPhone()) {
            if (_featuredListView.getAdapter() == null) {
                if (mFeaturedAdapter == null) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    mFeaturedAdapter = new FeaturedAdapterM(mFeaturedModel.getFeaturedData().getHeroesAndStandards(false), activity.getApplicationContext());
                }
                // The fragment becomes the row click handler, so buttons inside rows arrive in
                // adapterClickedView.
                mFeaturedAdapter.addItemClickListener(this);
                _featuredListView.setAdapter(mFeaturedAdapter);
                // Called after setAdapter so the marks apply to the adapter now bound to the list.
                mFeaturedAdapter.setWatchListedItems();
            }
            _featuredListView.setVisibility(View.VISIBLE);
        } else {
            _aTozListView.setVisibility(View.GONE);
            if (_horizontalListView.getAdapter() == null) {
                displayFeatureInTablet();
            }
            _horizontalListView.setVisibility(View.VISIBLE);
        }
        hideSpinners(mView);
        // A page view is tracked on every display, not only on the first build.
        TMNTrackingHelper.trackEachPageView("Cinépop", "En vedette", null);
    }

    /**
     * Does nothing without a featured model. The first hero, if any, becomes the row header, and
     * the standards adapter is created once and reconfigured on every call.
     */
    private void displayFeatureInTablet() {
        _last_filter = BUNDLE_VALUE_TMN_ENCORE_FILTER_FEATURED_LIST;
        if (mFeaturedModel != null) {
            HeroModel hero = null;
            if (!mFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
                hero = mFeaturedModel.getFeaturedData().getHeroes().get(0);
            }
            addFeaturedHeroHeader(hero);
            if (_standardsFeaturedAdapter == null) {
                _standardsFeaturedAdapter = new TabletFeaturedAdapter(
                        mFeaturedModel.getFeaturedData().getStandards(),
                        _horizontalListView.getContext());
            }
            _standardsFeaturedAdapter.setHasTitles(false);
            _standardsFeaturedAdapter.setCenterVertical(true);
            // Each standard gets a 40 dp right margin, converted to pixels for the current
            // density.
            _standardsFeaturedAdapter.setMarginRight(TmnApplication.convertDip2Pixels(_horizontalListView.getContext(), 40));
            int height;
            // The base length is the screen height in portrait and the screen width otherwise.
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                height = TmnApplication.getScreenHeight();
            } else {
                height = TmnApplication.getScreenWidth();
            }
            // Keeps 80 percent of that length: 1280 gives 1280 − 256 = 1024, with any fraction
            // truncated by the int cast.
            height = (int) (height - (height * 0.2f));
            _standardsFeaturedAdapter.setStandardsHeight(height);
            _horizontalListView.setAdapter(_standardsFeaturedAdapter);

        }
    }

    /**
     * Does nothing when the row or the hero is missing. Any previous header is removed before a
     * new one is inflated, so repeated builds do not stack headers. Every button in the header
     * routes to onClick, which forwards it to adapterClickedView with the first hero.
     */
    private void addFeaturedHeroHeader(HeroModel hero) {
        if (_horizontalListView != null && hero != null) {
            Context context = _horizontalListView.getContext();
            Resources resources = context.getResources();
            if (_horizontalListView != null) {
                if (_horizontalListView.getHeaderViewsCount() > 0) {
                    _horizontalListView.removeHeaderView(_headerLayout);
                }
            }

            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout params from this inflate are replaced just below by ones sized for the
            // horizontal row.
            _headerLayout = (RelativeLayout) inflator.inflate(R.layout.row_featured_hero_hoz, _featuredListView, false);

            _headerLayout.findViewById(R.id.background_content).setBackgroundResource(R.drawable.content_box_background_orange);
            TextView titleTextView = (TextView) _headerLayout.findViewById(R.id.textview_name);
            TextView extraInfoTextView = (TextView) _headerLayout.findViewById(R.id.extra_information);
            TextView subTitleTextView = (TextView) _headerLayout.findViewById(R.id.textview_subtext);

            // Portrait: the header spans the full screen width. Otherwise its width is 65 percent
            // of the screen height, so 800 gives 520.
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                _headerLayout.setLayoutParams(new AbsHListView.LayoutParams(TmnApplication.getScreenWidth(),
                                                               ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                int width = (int) (TmnApplication.getScreenHeight() * 0.65f);
                _headerLayout.setLayoutParams(new AbsHListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            _headerLayout.findViewById(R.id.button_play).setOnClickListener(this);
            _headerLayout.findViewById(R.id.imagebutton_add_watchlist).setOnClickListener(this);
            _headerLayout.findViewById(R.id.watchlist_checked).setOnClickListener(this);
            _headerLayout.findViewById(R.id.imagebutton_view_trailer).setOnClickListener(this);
            _headerLayout.findViewById(R.id.valdetro_hero_imageview).setOnClickListener(this);
            _headerLayout.findViewById(R.id.gradient_fade).setVisibility(View.VISIBLE);

            titleTextView.setText(hero.getFeaturedItem().getTitleString());

            FeaturedItemModel heroItem = hero.getFeaturedItem();
            if (extraInfoTextView != null && heroItem != null) {
                extraInfoTextView.setText(TmnApplication.getBulletSeparatedExtraInformationM(context, heroItem, false));
            }

            // The checked mark replaces the add button only for a logged-in user whose watch list
            // holds this hero's id; otherwise the layout's default visibility is kept.
            if (Session.getSharedInstance().isLoggedIn()) {
                if (Session.getSharedInstance().getWatchList()
                        .isContentInWatchList(hero.getFeaturedItem().getIdInteger())) {
                    _headerLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
                    _headerLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
                }
            }

            String imageURL = APIConstants.getImageURLString("prod", hero.getImage().getUUID(), "DE", "IPHO", "700", "960");

            ImageView img = (ImageView) _headerLayout.findViewById(R.id.valdetro_hero_imageview);
            // Glide bound to the fragment ties the image load to the fragment's lifecycle.
            Glide.with(this)
                .load(imageURL)
                .into(img);
            _horizontalListView.addHeaderView(_headerLayout, null, true);

            // A negative divider width makes neighbouring items overlap by 40 dp.
            _horizontalListView.setDividerWidth(TmnApplication.convertDip2Pixels(_horizontalListView.getContext(), -40));

            // Must run after the watch-list buttons are set, because for users without access it
            // hides them again.
            resetHeroWatchlistView();

            if (hero.getFeaturedItem().isTrailerPlayable()) {
                _headerLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.VISIBLE);
                _headerLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.VISIBLE);
                _headerLayout.findViewById(R.id.trailer_text).setVisibility(View.VISIBLE);
            } else {
                _headerLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.GONE);
                _headerLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.GONE);
                _headerLayout.findViewById(R.id.trailer_text).setVisibility(View.GONE);
            }

            // INVISIBLE keeps the play button's space in the layout. The availability check below
            // runs later, so when both apply GONE wins.
            if (!heroItem.isPlayableAndAvailableContent()) {
                _headerLayout.findViewById(R.id.button_play).setVisibility(View.INVISIBLE);
            }

            // Content whose window has not started shows a premiere date built from the window
            // start instead of a play button.
            if (!heroItem.getAvailabilityWindow().shouldShowPlayButton()) {
                _headerLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
                subTitleTextView.setText(resources.getString(R.string.premieres_on) + " " + TmnApplication.getFormattedDate(heroItem.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL));
                subTitleTextView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Applies only to a logged-in user without the network authorization: the subscribe message is
     * shown and the play and watch-list controls are hidden. It never makes them visible again, so
     * callers set the normal state first.
     */
    private void resetHeroWatchlistView() {
        if (Session.getSharedInstance().isLoggedIn() &&
            (!Session.getSharedInstance().isTMNEAuthorized())) {
            TextView subscribeMessage = (TextView)_headerLayout.findViewById(R.id.subscribe_to_content_message);
            subscribeMessage.setVisibility(View.VISIBLE);
            subscribeMessage.setText(getActivity().getResources().getString(R.string.needs_tmne_access));
            _headerLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
            _headerLayout.findViewById(R.id.watchlist_text).setVisibility(View.GONE);
            _headerLayout.findViewById(R.id.watchlist_button_seperator).setVisibility(View.GONE);
            _headerLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
            _headerLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is built once, copying every movie in list order. The phone adapter stays only
     * in the list view, while the tablet one is also kept in _atozAdapter and gets watch-list
     * marks. The first build then pulls play positions, since an adapter now exists to receive
     * them. Later calls just redraw the rows.
     */
    private void displayAtoZ() {
        _last_filter = BUNDLE_VALUE_TMN_ENCORE_FILTER_ATOZ_LIST;
        if (_aTozListView.getAdapter() == null) {
            ArrayList<MovieContentModel> atozContent = mAtozModel.getMoviesArrayList();
            Iterator<MovieContentModel> iterator = atozContent.iterator();

            if (getTmnApplication().isPhone()) {
                MoviesAtoZAdapterM adapter = new MoviesAtoZAdapterM(_aTozListView.getContext());
                adapter.addItemClickListener(this);
                adapter.setHasSectionHeaders(true);
                while (iterator.hasNext()) {
                    adapter.add(iterator.next());
                }
                _aTozListView.setAdapter(adapter);
            } else {
                _atozAdapter = new MoviesAtoZTabletAdapter(_aTozListView.getContext());
                _atozAdapter.addItemClickListener(this);
                _atozAdapter.setHasSectionHeaders(true);
                while (iterator.hasNext()) {
                    _atozAdapter.add(iterator.next());
                }
                _aTozListView.setAdapter(_atozAdapter);
                _atozAdapter.setWatchListedItems();
            }
            // Section headers, the index scroller and fast scroll are turned on only together with
            // the first adapter.
            _aTozListView.setHasSectionHeaders(true);
            _aTozListView.setHasIndexScroller(true);
            _aTozListView.setFastScrollEnabled(true);
            pullContentPlayPositions();
        } else {
            _aTozListView.invalidateViews();
        }
        _aTozListView.setVisibility(View.VISIBLE);

        // On tablets the A-to-Z list and the horizontal row share one area, so the row is hidden.
        if (!getTmnApplication().isPhone() ) {
            _horizontalListView.setVisibility(View.GONE);
        }
        hideSpinners(mView);
        TMNTrackingHelper.trackEachPageView("Cinépop", "A à Z", null);
    }

    /**
     * Collections are added before genres, so they appear above them in the list. This does not
     * set _last_filter, so the saved filter stays at the previous list.
     */
    private void displayGenres() {
        if (_genresListView.getAdapter() == null) {
            TmnMasterDetailAdapter adapter = new TmnMasterDetailAdapter(_genresListView.getContext());
            adapter.add(_genresModel.getGenresData().getCollectionsArrayList());
            adapter.add(_genresModel.getGenresData().getGenresArrayList());
            _genresListView.setAdapter(adapter);
        }
        TMNTrackingHelper.trackEachPageView("Cinépop", "Genres", null);
        _genresListView.setVisibility(View.VISIBLE);
        hideSpinners(mView);
    }

    /**
     * The clicked object's type picks the launch; objects of any other type are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object obj = adapterView.getAdapter().getItem(position);

        if (obj instanceof StandardModel) {
            StandardModel item = (StandardModel) obj;
            launchActivity(item);
        } else if (obj instanceof MovieContentModel) {
            MovieContentModel model = (MovieContentModel) obj;
            launchActivity(model);
        }
    }

    /**
     * The horizontal row holds standards, so its item is cast directly to StandardModel.
     */
    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        StandardModel item = (StandardModel) parent.getAdapter().getItem(position);
        launchActivity(item);
    }

    /**
     * Each model is read under TAG plus its class's simple name. A null field makes the matching
     * switchTo method fetch from the network.
     */
    private void getCachedData() {
        mFeaturedModel = (FeaturedHeadModel) getTmnApplication().getDataCacheManager().tryGet(TAG + FeaturedHeadModel.class.getSimpleName());
        mAtozModel = (AtoZHeadModel) getTmnApplication().getDataCacheManager().tryGet(TAG + AtoZHeadModel.class.getSimpleName());
        _genresModel = (GenresHeadModel) getTmnApplication().getDataCacheManager().tryGet(TAG + GenresHeadModel.class.getSimpleName());
    }

    /**
     * Handles buttons inside adapter rows and, through onClick, inside the tablet hero header; the
     * view id picks the action and the object is the row's model. Watch-list buttons are disabled
     * here and enabled again in onWatchListDidFinishExecuting.
     */
    @Override
    public void adapterClickedView(View view, Object object) {
        FeaturedItemModel item;
        int viewID = view.getId();
        switch(viewID) {
            /**
             * FEATURED Play button actions
             */
            case R.id.button_play:
                StandardModel standard = (StandardModel) object;
                item = standard.getFeaturedItem();
                // Logged-out users may only play free previews; any other title opens
                // authentication instead.
                if (!Session.getSharedInstance().isLoggedIn()) {
                    if (!item.getIsFreePreviewBoolean()) {
                        startAuthenticationActivity(item.getAnalyticsName(), "Play button");
                        break;
                    }
                }
                setAdultGenreM(item.getGenresArrayList());
                playContent(Integer.toString(item.getIdInteger()),
                        getMovieRatingForLocationM(item.getRatingsArrayList()),
                        item.getNetwork().getIdString(),
                        item.getRuntimeInteger(),
                        item.getMediaElapsedTime(),
                        item.getGenreName(),
                        item.getAnalyticsVideoType(),
                        item.getAnalyticsEpisodeName(),
                        item.getAnalyticsEpisodeNr(),
                        item.getAnalyticsSeasonNr(),
                        item.getAkamaiTitle(),
                        item.getAkamaiShow(),
                        item.getPosterImageModel().getUUID());
                break;

            /**
             * WatchList add buttons
             */
            case R.id.imagebutton_add_watchlist:
            case R.id.row_atoz_add_watchlist:
                // Logged-out users are sent to authentication, with the item title as page name;
                // an object of neither type gives an empty page name.
                if (!Session.getSharedInstance().isLoggedIn()) {
                    String pageName = "";
                    if (object instanceof StandardModel) {
                        pageName = ((StandardModel) object).getFeaturedItem().getAnalyticsName();
                    } else if (object instanceof MovieContentModel) {
                        pageName = ((MovieContentModel) object).getTitleString();
                    }
                    startAuthenticationActivity(pageName, "Ma liste");
                    break;
                }
                _watchListBtn = view;
                _watchListBtn.setEnabled(false);
                WatchList watchList = Session.getSharedInstance().getWatchList();
                if (object instanceof  StandardModel) {
                    standard = (StandardModel) object;
                    item = standard.getFeaturedItem();
                    item.addItemToWatchlist();
                } else if (object instanceof MovieContentModel) {
                    MovieContentModel movie = (MovieContentModel) object;
                    // A movie is added only when its watch-list id is 0, so repeated taps during a
                    // pending add send no second request.
                    if (movie.getWatchlistIdInteger() == 0) {
                        // -1 marks an add in progress
                        movie.setWatchlistIdInteger(-1);
                        int programIds[] = new int[1];
                        programIds[0] = movie.getIdInteger();
                        // The new entry goes in at the watch list's current order index.
                        watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
                    }
                }
                break;
            case R.id.watchlist_checked:
            case R.id.row_atoz_remove_watchlist:
                // Logged-out users get no action here.
                if (Session.getSharedInstance().isLoggedIn()) {
                    _watchListCheckedBtn = view;
                    _watchListCheckedBtn.setEnabled(false);

                    watchList = Session.getSharedInstance().getWatchList();
                    WatchListIdentifiers idsObject = watchList.getWatchListIdentifiers();
                    if (object instanceof StandardModel) {
                        standard = (StandardModel) object;
                        item = standard.getFeaturedItem();
                        item.removeItemFromWatchList();
                    } else if (object instanceof MovieContentModel) {
                        MovieContentModel movie = (MovieContentModel) object;
                        // First pass: each local watch-list entry for this movie is removed
                        // through the iterator, which avoids a concurrent-modification error, and
                        // deleted by its own entry id rather than the movie id.
                        if (watchList.getOrderIndex() > 0) {
                            ArrayList<WatchListItemModel> watchListItems = watchList.getWatchListArrayList();
                            Iterator<WatchListItemModel> iterator = watchListItems.iterator();
                            while (iterator.hasNext()) {
                                WatchListItemModel watchListItem = iterator.next();
                                if (watchListItem.getWatchListProgram().getIdInteger() ==
                                    movie.getIdInteger()) {
                                    int programIds[] = new int[1];
                                    programIds[0] = watchListItem.getIdInteger();
                                    iterator.remove();
                                    watchList.deleteFromWatchList(programIds);
                                    movie.setWatchlistIdInteger(0);
                                }
                            }
                        }
                        // Second pass: the identifiers object maps a content id, as a string, to a
                        // program id; if it holds this movie, that program id is deleted as well.
                        if (idsObject != null) {
                            try {
                                String featuredItemID = Integer.toString(movie.getIdInteger());
                                if (!idsObject.getIdsJSONObject().isNull(featuredItemID)) {
                                    int programId = idsObject.getIdsJSONObject().getInt(featuredItemID);
                                    int programIds[] = new int[1];
                                    programIds[0] = programId;
                                    watchList.deleteFromWatchList(programIds);
                                    movie.setWatchlistIdInteger(0);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "Exception occurred: " + e.toString());
                            }
                        }
                    }
                }
                break;
            /**
             * Trailer preview button actions.
             */
            case R.id.imagebutton_view_trailer:
            case R.id.row_atoz_preview_btn:
                // Standards delegate to the item's own trailer handling. A movie plays its first
                // trailer with a fixed rating string, and a movie without trailers does nothing.
                if (object instanceof  StandardModel) {
                    standard = (StandardModel) object;
                    item = standard.getFeaturedItem();
                    item.viewTrailer(this);
                } else if (object instanceof MovieContentModel) {
                    MovieContentModel movie  = (MovieContentModel) object;
                    if(!movie.getTrailersArrayList().isEmpty()) {
                        playContent(Integer.toString(movie.getTrailersArrayList().get(0).getIdInteger()),
                                "G",
                                movie.getNetwork().getIdString(),
                                movie.getRuntimeInteger(),
                                movie.getMediaElapsedTime(),
                                movie.getGenreName(),
                                AppConstants.ANALYTICS_TRAILER,
                                null,
                                null,
                                null,
                                movie.getAkamaiTitle(),
                                movie.getAkamaiShow(),
                                movie.getPosterImage().getUUID());
                    }
                }

                break;

            /**
             * Play Atoz Movies
             */
            case R.id.row_atoz_action_btn:
                MovieContentModel  movie  = (MovieContentModel) object;
                // Same rule as the featured play button: logged-out users may only play free
                // previews.
                if (!Session.getSharedInstance().isLoggedIn()) {
                    if (!movie.getIsFreePreviewBoolean()) {
                        startAuthenticationActivity(movie.getTitleString(), "Play button");
                        break;
                    }
                }
                playContent(Integer.toString(movie.getIdInteger()),
                        getMovieRatingForLocationM(movie.getRatingsArrayList()),
                        movie.getNetwork().getIdString(),
                        movie.getRuntimeInteger(),
                        movie.getMediaElapsedTime(),
                        movie.getGenreName(),
                        AppConstants.ANALYTICS_MOVIE,
                        null,
                        null,
                        null,
                        movie.getAkamaiTitle(),
                        movie.getAkamaiShow(),
                        movie.getPosterImage().getUUID());
                break;
            
            /**
             *  Click on any image to launch Activity 
             */
            case R.id.valdetro_hero_imageview:
            // Hero and standard images both open the item's activity.
            case R.id.valdetro_standard_imageview:
                standard = (StandardModel) object;
                launchActivity(standard);
                break;
                    
            default:
                break;
        }
    }

    /**
     * Runs only when logged in, shown and not already loading; the loading flag is checked once at
     * the top. Featured positions come from the inherited helper, which returns the new loading
     * flag. A-to-Z positions are requested from _vcsDocumentsLoaded onward in batches of up to
     * MAX_PLAY_POSITION_IDS ids of the form roleId_movieId. With a batch size of 50 and 120
     * movies, three posters go out holding 50, 50 and 20 ids.
     */
    public void pullContentPlayPositions() {
        if (Session.getSharedInstance().isLoggedIn()) {
            if (_isShown && (!_loadingVCS)) {
                if (mFeaturedModel != null) {
                    // Featured positions are wanted when featured is selected or when the tablet's
                    // horizontal row is visible.
                    if ((_featuredChecked) ||
                            ((_horizontalListView != null) &&
                                    (_horizontalListView.getVisibility() == View.VISIBLE) &&
                                    getTmnApplication().isTablet())) {
                        _loadingVCS = pullContentPlayPositionsFeatured(mFeaturedModel, _poster, _loadingVCS, this);
                    }
                }

                if (mAtozModel != null) {
                    if ((mAtozModel.getMoviesArrayList().size() > _vcsDocumentsLoaded)) {
                        // On tablets the A-to-Z list is covered whether or not it is visible.
                        if (_atozChecked || getTmnApplication().isTablet()) {
                            _loadingVCS = true;
                            List<MovieContentModel> atozMovies = mAtozModel.getMoviesArrayList();
                            Integer roleID = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                            // request play positions in batches of 50
                            while (_vcsDocumentsLoaded < atozMovies.size()) {
                                List<Pair<String, String>> atozProgramIdStrings = new ArrayList<Pair<String, String>>();
                                for (int i = 0; i < APIConstants.MAX_PLAY_POSITION_IDS; i++) {
                                    if (_vcsDocumentsLoaded < atozMovies.size()) {
                                        atozProgramIdStrings.add(new Pair<String, String>("content_id",
                                                roleID + "_" +
                                                        atozMovies.get(_vcsDocumentsLoaded).getIdInteger()));
                                        _vcsDocumentsLoaded++;
                                    }
                                }
                                APIPoster poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                                _playPositionPosters.add(poster);
                                poster.setListener(new APIPosterListener() {
                                    @Override
                                    public void onPostResponse(APIPosterType type, Object jsonObject, String urlString, int status) {
                                        if (getTmnApplication().isPhone()) {
                                            TMNEncoreFragment.this.onPostResponse(type, jsonObject, urlString, status);
                                            return;
                                        }
                                        if ((type == APIPosterType.PLAY_POSITION) && (jsonObject != null)) {
                                            if (_atozAdapter != null) {
                                                _atozAdapter.setContentPlayPositions(new PlayPositionModel((JSONObject) jsonObject).getVCSDocuments());
                                            }
                                        } else {
                                            Log.e(TAG, "Error Getting VCS Documents");
                                        }
                                        _loadingVCS = false;
                                    }
                                });
                                // Sent as a GET whose query holds one content_id pair per movie,
                                // with the session cookie.
                                poster.getWithQueryParams("https://idp.securetve.com/rest/1.0/SP_URN_PLACEHOLDER/vcs/",
                                        atozProgramIdStrings,
                                        Session.getSharedInstance().getAkamaiSessionCookie());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to featured when there is no saved state or the key is absent.
     */
    public void reInitializeTabsWithLastFilter(Context context, Bundle savedInstanceState) {
        int filter = BUNDLE_VALUE_TMN_ENCORE_FILTER_FEATURED_LIST;
        if (savedInstanceState != null) {
            filter = savedInstanceState.getInt(BUNDLE_KEY_TMN_ENCORE_FILTER,
                                               BUNDLE_VALUE_TMN_ENCORE_FILTER_FEATURED_LIST);
        }
        reInitializeTabs(context, filter);
    }

    /**
     * Phones always return to featured, whatever lastFilter holds. Tablets first mark the saved
     * filter in the home drawer, then switch to featured or A to Z; any other value selects
     * nothing.
     */
    public void reInitializeTabs(Context context, int lastFilter) {
        if (getTmnApplication().isPhone()) {
            if (mToggles[0] != null) {
                enableToggle(FEATURED_TOGGLE);
            }
            switchToFeatured(context);
        } else {
            Activity activity = this.getActivity();
            if ((activity != null) && (activity instanceof HomeActivity)) {
                HomeActivity homeActivity = (HomeActivity)activity;
                MasterDetailAdapter adapter = homeActivity.getDrawerAdapter();
                if (adapter != null) {
                    adapter.setSelectedIndex(lastFilter);
                }
            }
            if (lastFilter == BUNDLE_VALUE_TMN_ENCORE_FILTER_FEATURED_LIST) {
                switchToFeatured(context);
            } else if (lastFilter == BUNDLE_VALUE_TMN_ENCORE_FILTER_ATOZ_LIST) {
                switchToAtoZ(context);
            }
        }
    }

    /**
     * Phone: positions go to the featured adapter when it is active, otherwise to the active
     * A-to-Z adapter. Tablet: while the horizontal row is visible, the first document's position
     * divided by the first hero's runtime becomes the header play-button progress, so 1800 of 7200
     * gives 0.25. Otherwise the positions go to _atozAdapter.
     */
    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String urlString, int status) {
        if (type == APIPosterType.PLAY_POSITION && jsonObject != null) {
            PlayPositionModel positionsModel = new PlayPositionModel((JSONObject) jsonObject);
            ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();
            if (getTmnApplication().isPhone()) {
                if ((_featuredListView != null) && (_featuredChecked) && (_featuredListView.getAdapter() != null)) {
                    FeaturedAdapterM fAdapter = (FeaturedAdapterM) _featuredListView.getAdapter();
                    fAdapter.setContentPlayPositions(vcsDocuments);
                    fAdapter.setWatchListedItems();
                    fAdapter.notifyDataSetChanged();
                } else if ((_aTozListView != null) && (_aTozListView.getAdapter() != null) && (_atozChecked)) {
                    MoviesAtoZAdapterM atozAdapter = (MoviesAtoZAdapterM)_aTozListView.getAdapter();
                    atozAdapter.setContentPlayPositions(vcsDocuments);
                }
            } else {
                if ((_horizontalListView != null) && (_horizontalListView.getVisibility() == View.VISIBLE)) {
                    if ((vcsDocuments.size() > 0) && (!mFeaturedModel.getFeaturedData().getHeroes().isEmpty())) {
                        float progress = ((float) vcsDocuments.get(0).getPhPosInteger() /
                                ((float) mFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem().getRuntimeInteger()));

                        PlayButton button = (PlayButton)_headerLayout.findViewById(R.id.button_play);
                        button.setProgress(progress);
                    }
                } else if (_atozAdapter != null) {
                    _atozAdapter.setContentPlayPositions(vcsDocuments);
                }
            }
        } else {
            Log.e(TAG, "Error Getting VCS Documents");
        }
        // Cleared after success and error alike, so the next pull can run.
        _loadingVCS = false;
    }

    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType) {
        // Reorders and failed operations change nothing here.
        if (watchListWorkType != WatchListWorkType.REORDER) {
            if (watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
                if ((mFeaturedAdapter != null) && _featuredChecked) {
                    mFeaturedAdapter.setWatchListedItems();
                }
                if ((_atozAdapter != null) && (_aTozListView.getVisibility() == View.VISIBLE)) {
                    _atozAdapter.setWatchListedItems();
                }
                // The tablet hero header switches between its add button and its checked mark to
                // match the watch list; this stops early if no featured model is loaded.
                if (getTmnApplication().isTablet()) {
                    if (mFeaturedModel == null) {
                        return;
                    }
                    FeaturedItemModel item = null;
                    if (!mFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
                        item = mFeaturedModel.getFeaturedData().getHeroes().get(0).getFeaturedItem();
                    }
                    if (getTmnApplication().isTablet() && (item != null) && (WatchList.isFeaturedItemInWatchListM(item))) {
                        if (_headerLayout != null) {
                            _headerLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
                            _headerLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (_headerLayout != null) {
                            _headerLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.VISIBLE);
                            _headerLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
                        }
                    }
                    // Reapplied because the toggle above may have shown buttons that users without
                    // access must not see.
                    resetHeroWatchlistView();
                }
                if (_watchListBtn != null) {
                    _watchListBtn.setEnabled(true);
                }
                if (_watchListCheckedBtn != null) {
                    _watchListCheckedBtn.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onLoginCompleted() {
    }

    @Override
    public void onLogoutCompleted() {
        // After logout the play positions are cleared from whichever phone adapter is active, and
        // the featured watch-list marks are cleared as well.
        if (_featuredListView != null &&
            _featuredListView.getAdapter() != null && (_featuredChecked)) {
            FeaturedAdapterM fAdapter = (FeaturedAdapterM) _featuredListView.getAdapter();
            fAdapter.clearContentPlayPositions();
        }
        if ((_aTozListView != null) && (_aTozListView.getAdapter() != null) && (_atozChecked)) {
            MoviesAtoZAdapterM atozAdapter = (MoviesAtoZAdapterM) _aTozListView.getAdapter();
            atozAdapter.clearContentPlayPositions();
        }
        if (mFeaturedAdapter != null) {
            mFeaturedAdapter.clearWatchListedItems(true);
        }
    }

    /**
     * A new profile may have other positions and watch list, so marks are cleared and a pull runs.
     * _vcsDocumentsLoaded is left as is, so A-to-Z movies already requested are not requested
     * again here.
     */
    @Override
    public void onProfileChanged() {
        if (mFeaturedAdapter != null) {
            mFeaturedAdapter.clearWatchListedItems(true);
        }
        pullContentPlayPositions();
    }

    @Override
    public void onSessionInitialized() {
    }

    /**
     * Network-type and parse-type failures each get a dialog with different text but the same
     * buttons. Retry reruns the switchTo method matching errorCode, and quit finishes the
     * activity. The dialog is shown only while the activity is fully resumed, and any other status
     * shows nothing. The activity must be a BaseFragmentActivity for the cast to succeed.
     */
    private void displayFetcherError(final Activity activity, JsonFetcherStatus status, final int errorCode) {
        BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
        final Context context = baseActivity.getApplicationContext();
        switch(status) {
            case URL_NOT_FOUND_ERROR:
            case IO_ERROR:
            case CLIENT_PROTOCOL_ERROR:
                _dialogFragment = new AlertDialogFragment();
                _dialogFragment.setTitle(R.string.fetcher_network_error_title);
                _dialogFragment.setMessage(R.string.fetcher_network_error_message);
                _dialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
                _dialogFragment.setPositiveId(R.string.retry);
                _dialogFragment.setNegativeId(R.string.quit);
                _dialogFragment.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        switch (errorCode) {
                            case FEATURED_TOGGLE:
                                switchToFeatured(context);
                                break;
                            case ATOZ_TOGGLE:
                                switchToAtoZ(context);
                                break;
                            case GENRES_TOGGLE:
                                switchToGenreChooser(context);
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
                    _dialogFragment.show(getActivity().getFragmentManager(), "FETCHER_ERROR_DIALOG");
                }
                break;
            case UNSUPPORTED_ENCODING_ERROR:
            case JSON_FETCH_ERROR:
            case JSON_PARSE_ERROR:
                _dialogFragment = new AlertDialogFragment();
                _dialogFragment.setTitle(R.string.fetcher_parse_error_title);
                _dialogFragment.setMessage(R.string.fetcher_parse_error_message);
                _dialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
                _dialogFragment.setPositiveId(R.string.retry);
                _dialogFragment.setNegativeId(R.string.quit);
                _dialogFragment.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        switch (errorCode) {
                            case FEATURED_TOGGLE:
                                switchToFeatured(context);
                                break;
                            case ATOZ_TOGGLE:
                                switchToAtoZ(context);
                                break;
                            case GENRES_TOGGLE:
                                switchToGenreChooser(context);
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
                    _dialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_play:
            case R.id.imagebutton_add_watchlist:
            case R.id.watchlist_checked:
            case R.id.imagebutton_view_trailer:
                // The hero header's buttons carry no model of their own. They are routed through
                // adapterClickedView with the first hero as the clicked object.
                adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
                break;
            // The hero image opens the details screen with the first hero serialized into the
            // intent; a serialization error is logged and nothing opens.
            case R.id.valdetro_hero_imageview:
                try {
                    Intent intent = new Intent(v.getContext(), DetailsActivity.class);
                    intent.putExtra("item", TmnApplication.object2Bytes(mFeaturedModel.getFeaturedData()
                            .getHeroes().get(0)));
                    startActivity(intent);
                } catch (IOException e) {
                    Log.e(TAG, "Exception occurred: " + e.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The status is read from the stored fetcher field for the matching type. On success the model
     * is kept, the fetcher dropped, the model cached and the list shown if its segment is
     * selected. On failure an error dialog is shown only if that segment is selected and the
     * activity is alive.
     */
    @Override
    public void didCompleteModelFetch(JsonFetcherType fetcherType, Object model) {
        // The starting 0 equals FEATURED_TOGGLE, but each branch sets error before it is used.
        int error = 0;
        switch (fetcherType) {
            case TMN_ENCORE_FEATURED:
                if (_jFetch.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                    mFeaturedModel = (FeaturedHeadModel)model;
                    _jFetch = null;
                    getTmnApplication().getDataCacheManager().set(TAG + FeaturedHeadModel.class.getSimpleName(), mFeaturedModel);
                    if (_featuredChecked) {
                        displayFeatured();
                        // On phones the featured marks are applied again once the list is
                        // displayed.
                        if (getTmnApplication().isPhone() && (mFeaturedAdapter != null)) {
                            mFeaturedAdapter.setWatchListedItems();
                        }
                    }
                    // Featured play positions need the model, so they are pulled only once it has
                    // arrived.
                    pullContentPlayPositions();
                } else {
                    error = FEATURED_TOGGLE;
                    if (_featuredChecked) {
                        Activity activity = getActivity();
                        if ((activity != null) && (!activity.isFinishing())) {
                            displayFetcherError(activity, _jFetch.getFetcherStatus(), error);
                        }
                    }
                }
                break;
            case TMN_ENCORE_ATOZ:
                if (_jFetchAtoZ.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                    mAtozModel = (AtoZHeadModel)model;
                    _jFetchAtoZ = null;
                    getTmnApplication().getDataCacheManager().set(TAG + AtoZHeadModel.class.getSimpleName(), mAtozModel);
                    // Tablets show A to Z whenever it arrives, since they never change the flags.
                    if (_atozChecked || !getTmnApplication().isPhone()) {
                        displayAtoZ();
                    }
                } else {
                    error = ATOZ_TOGGLE;
                    if (_atozChecked) {
                        Activity activity = getActivity();
                        if ((activity != null) && (!activity.isFinishing())) {
                            displayFetcherError(activity, _jFetchAtoZ.getFetcherStatus(), error);
                        }
                    }
                }
                break;
            case TMN_ENCORE_GENRES:
                if (_jFetchGenres.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
                    _genresModel = (GenresHeadModel) model;
                    _jFetchGenres = null;
                    getTmnApplication().getDataCacheManager().set(TAG + GenresHeadModel.class.getSimpleName(), _genresModel);
                    if (_genresChecked) {
                        displayGenres();
                    }
                } else {
                    error = GENRES_TOGGLE;
                    if (_genresChecked) {
                        Activity activity = getActivity();
                        if ((activity != null) && (!activity.isFinishing())) {
                            displayFetcherError(activity, _jFetchGenres.getFetcherStatus(), error);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
