/*
 * Shows a details screen for one group of content (a genre, a collection, a series or a single
 * season) that it decodes from the hosting activity's "item" extra. loadContentGroup builds the
 * matching header and starts a fetch. didCompleteFetch then stores the result in a model field,
 * fills a list adapter and asks APIPoster for play positions, which onPostResponse pushes into
 * that adapter. Header buttons and row callbacks add or remove entries through the shared Session
 * WatchList, and onWatchListDidFinishExecuting redraws the buttons. init must run before loading,
 * because every loader writes into the views it looks up.
 */
package ca.valdetro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.PopupCardActivity;
import ca.valdetro.adapters.GenericContentAdapter;
import ca.valdetro.adapters.GenericContentTabletAdapter;
import ca.valdetro.adapters.MultiSizeTabletGenresAdapter;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.Brand;
import ca.valdetro.enums.FeaturedItemType;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.NetworkType;
import ca.valdetro.enums.SearchItemType;
import ca.valdetro.enums.TabSubSectionPhone;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.AtoZHeadModel;
import ca.valdetro.gsonmodels.CollectionDetailsHeadModelM;
import ca.valdetro.gsonmodels.CollectionModel;
import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.EpisodeContentModel;
import ca.valdetro.gsonmodels.ExtrasContentModel;
import ca.valdetro.gsonmodels.FeaturedCollectionItemModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedMovieItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.gsonmodels.ImageModel;
import ca.valdetro.gsonmodels.MovieContentModel;
import ca.valdetro.gsonmodels.NetworkModel;
import ca.valdetro.gsonmodels.SearchItemModel;
import ca.valdetro.gsonmodels.SeriesDetailsHeadModel;
import ca.valdetro.gsonmodels.SeriesModel;
import ca.valdetro.gsonmodels.SeriesSearchItemModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.TrailerContentModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.ActionBarController;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.JSONFetcherListener;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.objects.VCSDocument;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the listener for every callback it implements: fetch results,
 * adapter row buttons, list taps, header button clicks, spinner selections, session events,
 * watchlist results and play-position responses. All of them run on this one object and share its
 * fields.
 */
public class ContentGroupFragment extends BaseFragment implements
        JSONFetcherListener,
        AdapterClickInterface,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
		SessionListener,
        WatchListListener,
        APIPosterListener {

	public static final String TAG = ContentGroupFragment.class.getSimpleName();

    /**
     * Tracking state written only by the setCurrentBrandTracking overloads; backAnalyticsTracking
     * reads the brand and content id on later resumes.
     */
    String _currentContentId;
    TabSubSectionPhone _currentSubSection;
    Brand _currentBrand;
    String _currentExtra;
    /**
     * Parsed fetch results. Each load path starts a single kind of fetch, so one of these is
     * filled. The play-position, share and watchlist code pick their source by testing them for
     * null.
     */
    AtoZHeadModel _genreDetailsModel;
    CollectionDetailsHeadModelM _collectionDetailsModel;
    NetworkModel _currentNetwork;
    SeriesDetailsHeadModel _seriesModel;
    private AlertDialogFragment _dialogFragment;
    private ActionBarController _actionBarController;
    /**
     * The fetch currently in flight. didCompleteFetch reads its status rather than one passed in,
     * and onDestroyView cancels it.
     */
    private JSONFetcher _jFetch;
    private ListView _listView;
    /**
     * Horizontal genre grid and its adapter, assigned only on tablets in init.
     */
    private HListView mHListview;
    private MultiSizeTabletGenresAdapter mGenresTabletAdapter;
    private TextView _descriptionTextView;
    private RelativeLayout _headerLayout;
    private ToggleButton _extrasButton;
    private ToggleButton _episodesButton;
    /**
     * Season picker in series headers; it is hidden in collection headers. On tablets
     * addSeriesHeader replaces it with a second spinner from the same header, so always read it
     * through this field.
     */
    private Spinner _titleSpinner;
    private LinearLayout _buttonContainer;
    /**
     * Season titles shown in the spinner. The watchlist and trailer code compare the selected
     * entry with the all-seasons string or with a formatted season title to choose between a
     * whole-series action and a single-season action.
     */
    private ArrayAdapter<CharSequence> _spinnerAdapter;
    /**
     * Which list the episodes/extras toggle pair shows. onClick keeps the two flags opposite, so
     * tapping the toggle that is already active only re-checks it.
     */
    private boolean _displayingExtras = false;
    private boolean _displayingDefault = true;
    /**
     * Last add view tapped, from the header or from an adapter row. It is disabled while its
     * request runs and re-enabled from the watchlist callback.
     */
    private View _watchListBtn;
    private ImageView _watchlistButton;
    private ImageView _shareButton;
    private ImageView _watchlistDeleteButton;
    /**
     * Last remove view tapped; handled the same way as _watchListBtn.
     */
    private View _watchListCheckedBtn;
    private TextView _textWatchListBtn;
    private ImageView _trailerButton;
    private TextView _textTrailerBtn;
    /**
     * Set to true by the header builders when the user is logged out or is authorized for the
     * content's network. Spinner changes and watchlist callbacks toggle the add and remove buttons
     * only while it is true.
     */
    private boolean _shouldShowWatchlistButtons = false;
    /**
     * The content object decoded from the activity's item extra. Loading, clicking and the
     * watchlist checks all dispatch on its runtime type.
     */
    private Object _item;
    private TextView _textExtraInfo;

    /**
     * False until the first onResume, so backAnalyticsTracking can tell the first display apart
     * from a return to this screen.
     */
    private boolean _contentLoaded = false;
    /**
     * Season number from a search result, to be preselected once the series arrives. -1 means
     * none, and displaySeriesResults resets it to -1 after a match.
     */
    private int _seasonStartOverride = -1;

    /**
     * _showSeries makes a season request load the whole series instead. _upcomingSeries switches
     * the series request and the episode filtering to episodes that are not yet playable.
     */
    private boolean _showSeries = false;
    private boolean _upcomingSeries = false;
    /**
     * Season number text taken from a single-title header. seasonFromSeriesIsInWatchList compares
     * episode season numbers against it for upcoming series.
     */
    private String _upcomingSeriesNumber = "0";

    /**
     * Most recent play-position request, kept so onStop can cancel it. When requests are split
     * into chunks, each one is also listed in _chunkPosters.
     */
    private APIPoster poster;
    private final List<APIPoster> _chunkPosters = new ArrayList<APIPoster>();
    /**
     * Title of the group. It is used for the action bar and as the prefix of the episode titles
     * passed to playContent.
     */
    private String mTitle = "";

    /**
     * Fails fast when the host activity cannot set the action bar title and logo, which
     * loadContentGroup and setNetworkIcon need.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!(activity instanceof ActionBarController)) {
            throw new IllegalStateException("Activity must implement ActionBarController");
        }
        _actionBarController = (ActionBarController) activity;
    }

    /**
     * Image height in pixels for each row of the tablet genre grid. It stays 0 until
     * calculateImageHeights has a measured grid height, and while it is not positive the layout
     * listener stays registered.
     */
    private int mImageHeight;

    /**
     * Stopping cancels the running play-position requests, so no callback arrives for a hidden
     * screen. They are requested again in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();

        // poster holds either the single request or the last chunk, and the last chunk is also in
        // the list, so cancelling both covers every outstanding request.
        if (poster != null) {
            poster.cancel(true);
        }

        for (APIPoster chunkPoster : _chunkPosters) {
            chunkPoster.cancel(true);
        }
        // Clearing drops finished and cancelled requests, so the list does not grow across stop
        // and resume cycles.
        _chunkPosters.clear();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a late didCompleteFetch from touching views that are being destroyed.
        if (_jFetch != null) {
            _jFetch.cancel(true);
        }

        // Undoes the listener registrations from onViewCreated and loadContentGroup, so the
        // session singleton stops calling back into this fragment.
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        Session.getSharedInstance().removeSessionListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the play-position request; on the first resume it only marks the content as
        // loaded.
        backAnalyticsTracking();

        // Play positions are requested again on every resume, so the list shows the positions the
        // server holds now.
        pullContentPlayPositions();

        // On non-phone devices the tablet adapter has its watchlist marks refreshed and is redrawn
        // each time the fragment resumes.
        if (_listView != null && !getTmnApplication().isPhone()) {
            ListAdapter adapter = _listView.getAdapter();

            // Once a header view is added, the list wraps its adapter in a HeaderViewListAdapter,
            // so the real adapter has to be unwrapped first.
            if (adapter instanceof HeaderViewListAdapter) {
                ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if (wrappedAdapter instanceof GenericContentTabletAdapter) {
                    ((GenericContentTabletAdapter) wrappedAdapter).setWatchListedItems();
                    ((GenericContentTabletAdapter) wrappedAdapter).notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View v =  inflater.inflate(R.layout.fragment_genre_collection, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first because the loaders use the list view, the tablet grid and the
        // tablet header that it looks up.
        init(view);
        loadContentGroup();

        // Logged-out users have no role id to build content ids with, so the request is skipped;
        // didCompleteFetch and onLoginCompleted request positions later.
        if (Session.getSharedInstance().isLoggedIn()) {
            pullContentPlayPositions();
        }
		// Both listeners are removed again in onDestroyView.
		Session.getSharedInstance().addSessionListener(this);
        Session.getSharedInstance().getWatchList().addWatchListListener(this);
    }

    private void init(View view) {
        _listView = (ListView) view.findViewById(R.id.content_list);
        // The progress indicator serves as the list's empty view, so it shows until an adapter
        // with rows is set.
        _listView.setEmptyView(view.findViewById(R.id.content_progress_indicator));
        _listView.setOnItemClickListener(this);
        _listView.setDividerHeight(0);

        // Tablets also use a horizontal grid whose row count and image height depend on
        // orientation.
        if (getTmnApplication().isTablet()) {
            mHListview = (HListView) view.findViewById(R.id.standards_listview);
            mGenresTabletAdapter = new MultiSizeTabletGenresAdapter(getActivity().getApplicationContext());

            ViewTreeObserver obs = mHListview.getViewTreeObserver();
            // The grid height is unknown until layout, so image heights are computed in a global
            // layout callback.
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself only once a positive height exists. It keeps
                    // running through the first layout passes, while the grid may still be 0
                    // pixels high.
                    if (mImageHeight > 0) {
                        try {
                            // removeOnGlobalLayoutListener exists only from API 16. Older devices
                            // throw NoSuchMethodError and fall back to the deprecated name.
                            mHListview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (java.lang.NoSuchMethodError error) {
                             mHListview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }

                    // Runs on every pass, including the one that unregisters the listener, so the
                    // last computed height reaches the adapter.
                    calculateImageHeights();
                }
            });



            // Portrait tablets show three rows of posters and landscape tablets two;
            // calculateImageHeights divides the free height by the same counts.
            if (getTmnApplication().isPortrait(getActivity())) {
                mGenresTabletAdapter.setNumRows(3);

            } else {
                mGenresTabletAdapter.setNumRows(2);
            }

            mHListview.setAdapter(mGenresTabletAdapter);

            // 10 dp is used for the gap between columns and for the left, top and right padding;
            // the bottom padding stays 0.
            int padding = TmnApplication.convertDip2Pixels(mHListview.getContext(), 10);
            mHListview.setDividerWidth(padding);
            mHListview.setPadding(padding, padding, padding, 0);

        }

        // Phones build their header inside the list later. Other devices reuse a header that
        // already exists in the fragment layout.
        if (!getTmnApplication().isPhone()) {
            _headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        }
    }

    /**
     * Derives the poster height for each grid row. It subtracts the fixed text, padding and
     * divider space from the grid's measured height, divides the rest by the row count and passes
     * the result to the adapter.
     */
    private void calculateImageHeights() {

        Activity activity = getActivity();
        // Returns early when the activity is gone or finishing, leaving mImageHeight unchanged.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        int padding = TmnApplication.convertDip2PixelsCeil(getActivity(), 10);

        int releasePadding = TmnApplication.convertDip2PixelsCeil(getActivity(), 8);
        int availableHeight = mHListview.getHeight();

        // Height of one release-date line: 12 sp converted with the display metrics and rounded
        // up.
        int releaseDate = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        int dividerSpace = TmnApplication.convertDip2PixelsCeil(getActivity(), 1);

        int listViewPadding = TmnApplication.convertDip2PixelsCeil(getActivity(), 10) * 2;



        // Each per-row amount is multiplied by the row count. Portrait has three rows, so it uses
        // six release paddings, three date lines and three dividers, plus doubled padding for top
        // and bottom. Landscape has two rows and keeps single padding.
        if (getTmnApplication().isPortrait(getActivity())) {
            padding *=2; // top and bottom
            releasePadding *= 6;
            releaseDate *= 3;
            dividerSpace *= 3;
        } else {
            releasePadding *= 4;
            releaseDate *= 2;
            dividerSpace *=2;
        }


        availableHeight = availableHeight -
                (
                        padding+
                                releasePadding+
                                releaseDate +
                                dividerSpace +
                                listViewPadding + 30

                );

        // Integer division drops the remainder, so the rows never add up to more than the space
        // left.
        if (getTmnApplication().isPortrait(getActivity())) {
            mImageHeight = availableHeight/3;
        } else {
            mImageHeight = availableHeight/2;
        }


        // The result can be zero or negative when the grid is very short; the layout listener only
        // unregisters once it is positive.
        mGenresTabletAdapter.setImageHeight(mImageHeight);

    }

    /**
     * Decodes the item passed by the launching activity and acts according to its type. It sets
     * the action bar title and logo, builds the header, records tracking data and starts at most
     * one fetch. With no extras it does nothing.
     */
    private void loadContentGroup() {
        // Reads the activity's intent rather than fragment arguments, so the hosting activity must
        // carry the extras this fragment needs.
        Bundle params = getActivity().getIntent().getExtras();
		Session.getSharedInstance().getWatchList().addWatchListListener(this);

        if(params != null) {
            // showSeries makes season items load their whole series; upcomingSeries makes the
            // series request ask for upcoming episodes.
            _showSeries = params.getBoolean("showSeries", false);
            _upcomingSeries = params.getBoolean("upcomingSeries", false);
            // An optional network override. It chooses the logo now and, in several branches
            // below, the brand, the header artwork or the URL variant; null means no override.
            NetworkType network = (NetworkType) params.get("network_override");
            setNetworkIcon(network);
        	try {
        		// The item arrives as serialized bytes, the same form onItemClick writes when it
        		// opens the next screen.
        		_item = TmnApplication.bytes2Object(params.getByteArray("item"));
        		if (_item instanceof GenreModel) {
                    Log.e(TAG, "Genre FOUND ...");
        			GenreModel genreItem = (GenreModel) _item;
                    _actionBarController.setActionBarTitleString(genreItem.getNameString());

                    // Without an override the genre lists all networks. With any override the TMNE
                    // genre URL and the MENCORE brand are used, whatever the override is.
                    if (network == null) {

                        loadContentInGenre(NetworkType.ALL, genreItem.getSlugString());
                        setCurrentBrandTracking(TabSubSectionPhone.MOVIES_GENRE, genreItem.getNameString(), Brand.OTHER);
                        TMNTrackingHelper.trackEachPageView("Film", null, null);
                    } else {
                        loadContentInGenre(NetworkType.TMNE, genreItem.getSlugString());
                        setCurrentBrandTracking(TabSubSectionPhone.MOVIES_GENRE, genreItem.getNameString(), Brand.MENCORE);
                        TMNTrackingHelper.trackEachPageView("Film", null, null);
                    }

        		} else if (_item instanceof CollectionModel) {
                    Log.e(TAG, "Collection FOUND ...");
        			// Collections show the full watchlist buttons and are fetched by id; an
        			// override only changes the header artwork and the brand.
        			CollectionModel collectionItem = (CollectionModel) _item;
                    _actionBarController.setActionBarTitleString(collectionItem.getNameString());
                    mTitle = collectionItem.getNameString();

                    if (network == null) {
                        addCollectionHeader(NetworkType.ALL, true);
                    } else {
                        addCollectionHeader(network, true);
                    }

                    if (network == null) {
                        setCurrentBrandTracking(TabSubSectionPhone.DETAILS_COLLECTION, collectionItem.getNameString(), Brand.OTHER);
                        TMNTrackingHelper.trackEachPageView("Film", collectionItem.getNameString(), null);
                    } else {
                        setCurrentBrandTracking(TabSubSectionPhone.DETAILS_COLLECTION, collectionItem.getNameString(), Brand.MENCORE);
                        TMNTrackingHelper.trackEachPageView("Film", collectionItem.getNameString(), null);
                    }

                    loadContentInCollection(Integer.valueOf(collectionItem.getIdInteger()));
        		} else if (_item instanceof StandardModel) {
        			Log.e(TAG, "Standard FOUND ...");
                    StandardModel standardItem = (StandardModel) _item;
                    // A StandardModel wraps a featured item. Only the season, series and
                    // collection types are handled here; any other type starts no fetch.
                    FeaturedItemModel featuredItem = standardItem.getFeaturedItem();

                    switch (featuredItem.getFeaturedItemType()) {
                        case SEASON:
                            FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel) featuredItem;
                            SeriesModel series = seasonItem.getSeries();
                            mTitle = series.getTitleString();

                            // For seasons the network is read from the season itself and replaces
                            // any override.
                            network = NetworkModel.getNetworkTypeFromNetworkString(seasonItem.getNetwork().getNameString());

                            addSeriesHeaderM(featuredItem, network);

                            _actionBarController.setActionBarTitleString(series.getTitleString());
                            // Loads one season, or the whole series when showSeries was passed.
                            loadContentInSeason(Integer.valueOf(series.getIdInteger()), Integer.valueOf(seasonItem.getSeasonNumberInteger()));

                            analyticsSwitch(network, TabSubSectionPhone.DETAILS_SERIES, seasonItem.getTitleString(), Integer.toString(seasonItem.getIdInteger()));
                            TMNTrackingHelper.trackEachPageView("Série", seasonItem.getAkamaiShow(), null);

                            break;
                        case SERIES:

                            FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel) featuredItem;

                            _actionBarController.setActionBarTitleString(seriesItem.getTitleString());
                            mTitle = seriesItem.getTitleString();

                            // A series takes its network from its first season, so it needs at
                            // least one season.
                            network = NetworkModel.getNetworkTypeFromNetworkString(((FeaturedSeriesItemModel) featuredItem).getSeasonsArrayList().get(0).getNetwork().getNameString());
                            addSeriesHeaderM(featuredItem, network);

                            loadContentInSeries(Integer.valueOf(seriesItem.getIdInteger()));

                            network = NetworkModel.getNetworkTypeFromNetworkString(seriesItem.getSeasonsArrayList().get(0).getNetwork().getNameString());
                            analyticsSwitch(network, TabSubSectionPhone.DETAILS_SERIES, seriesItem.getTitleString(), Integer.toString(seriesItem.getIdInteger()));
                            TMNTrackingHelper.trackEachPageView("Série", seriesItem.getAkamaiShow(), null);

                            break;
                        case COLLECTION:
                            FeaturedCollectionItemModel collection = (FeaturedCollectionItemModel) featuredItem;
                            _actionBarController.setActionBarTitleString(collection.getTitleString());
                            mTitle = collection.getTitleString();

                            // A free-preview collection gets a header without watchlist buttons.
                            if (network == null) {
                                addCollectionHeader(NetworkType.ALL, !collection.getIsFreePreviewBoolean());
                            } else {
                                addCollectionHeader(network, !collection.getIsFreePreviewBoolean());
                            }

                            if (network == null) {
                                setCurrentBrandTracking(TabSubSectionPhone.DETAILS_COLLECTION, collection.getTitleString(), Brand.OTHER);
                                TMNTrackingHelper.trackEachPageView("Film", collection.getAkamaiShow(), null);
                            } else {
                                setCurrentBrandTracking(TabSubSectionPhone.DETAILS_COLLECTION, collection.getTitleString(), Brand.MENCORE);
                                TMNTrackingHelper.trackEachPageView("Film", collection.getAkamaiShow(), null);
                            }

                            loadContentInCollection(collection.getIdInteger());
                            break;
                    }
                } else if (_item instanceof FeaturedSeriesItemModel) {
                    // A series whose availability window hides the play button is treated as
                    // upcoming. This changes the fetch URL and the episode filter in
                    // displayDefaultContent.
                    FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel) _item;

                    _actionBarController.setActionBarTitleString(seriesItem.getTitleString());
                    mTitle = seriesItem.getTitleString();

                    if(!seriesItem.getAvailabilityWindow().shouldShowPlayButton() ) {
                        _upcomingSeries = true;
                    }

                    loadContentInSeries(seriesItem.getIdInteger());

                    // The first season is cast so its network can be read, so the series needs at
                    // least one season.
                    network = NetworkModel.getNetworkTypeFromNetworkString(( (FeaturedSeasonItemModel)seriesItem.getSeasonsArrayList().get(0)).getNetwork().getNameString());
                    addSeriesHeaderM(seriesItem, network);

                    analyticsSwitch(network, TabSubSectionPhone.DETAILS_SERIES, seriesItem.getTitleString(), Integer.toString(seriesItem.getIdInteger()));
                    TMNTrackingHelper.trackEachPageView("Série", seriesItem.getAkamaiShow(), null);

                } else if (_item instanceof FeaturedSeasonItemModel) {
                    // A bare season is marked upcoming the same way as a series, and a null
                    // network falls back to ALL for the header.
                    FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel) _item;
                    SeriesModel series = seasonItem.getSeries();
                    mTitle = series.getTitleString();

                    if(!seasonItem.getAvailabilityWindow().shouldShowPlayButton() ) {
                        _upcomingSeries = true;
                    }

                    network = NetworkModel.getNetworkTypeFromNetworkString(seasonItem.getNetwork().getNameString());

                    if (network == null) {
                        addSeriesHeaderM(seasonItem, NetworkType.ALL);
                    } else {
                        addSeriesHeaderM(seasonItem, network);
                    }

                    _actionBarController.setActionBarTitleString(series.getTitleString());
                    loadContentInSeason(series.getIdInteger(), seasonItem.getSeasonNumberInteger());

                    analyticsSwitch(network, TabSubSectionPhone.DETAILS_SERIES, series.getTitleString(), Integer.toString(series.getIdInteger()));
                    TMNTrackingHelper.trackEachPageView("Série", series.getTitleString(), null);
                } else if (_item instanceof FeaturedCollectionItemModel) {
                    // Unlike the other collection paths, the header receives the override as it
                    // is, possibly null. The override also selects the two-argument fetch.
                    FeaturedCollectionItemModel collectionItem = (FeaturedCollectionItemModel) _item;
                    _actionBarController.setActionBarTitleString(collectionItem.getTitleString());
                    mTitle = collectionItem.getTitleString();

                    if (collectionItem.getIsFreePreviewBoolean()) {
                        addCollectionHeader(network, false);
                    } else {
                        addCollectionHeader(network, true);
                    }

                    if (network != null) {
                        loadContentInCollection(collectionItem.getIdInteger(), network);
                        setCurrentBrandTracking(TabSubSectionPhone.DETAILS_COLLECTION, collectionItem.getTitleString(), Brand.MENCORE);
                        TMNTrackingHelper.trackEachPageView("Film", collectionItem.getAkamaiShow(), null);
                    } else {
                        loadContentInCollection(collectionItem.getIdInteger());
                        setCurrentBrandTracking(TabSubSectionPhone.DETAILS_COLLECTION, collectionItem.getTitleString(), Brand.OTHER);
                        TMNTrackingHelper.trackEachPageView("Film", collectionItem.getAkamaiShow(), null);
                    }

                } else if (_item instanceof SeriesSearchItemModel) {
        			Log.e(TAG, "Search FOUND ...");
                    // Search results carry one season. Its number is kept in _seasonStartOverride
                    // so the spinner can select it after the series fetch rebuilds the header with
                    // all seasons.
                    SeriesSearchItemModel searchItem = (SeriesSearchItemModel) _item;
                    mTitle = searchItem.getSeriesTitleString();
                    _actionBarController.setActionBarTitleString(mTitle);
                    _seasonStartOverride = searchItem.getSeasonNumberInteger();

                    // Only series-type search results are loaded; other search types start no
                    // fetch.
                    if (searchItem.getSearchItemType() == SearchItemType.SERIES) {
                        addSeriesHeader(searchItem);
                        loadContentInSeries(Integer.valueOf(searchItem.getSeriesIdInteger()));

                        setCurrentBrandTracking(TabSubSectionPhone.DETAILS_SERIES, mTitle, Brand.OTHER, Integer.toString(searchItem.getIdInteger()));
                        TMNTrackingHelper.trackEachPageView("Série", mTitle, null);
                    }
        		}
            } catch (IOException e) {
                // Deserialization errors are only logged, and no fetch is started.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void analyticsSwitch(NetworkType network, TabSubSectionPhone sub, String extra, String contentId) {
    }

    /**
     * Each NetworkType selects its own tab-bar logo. null, ALL and any unlisted value fall back to
     * the default logo.
     */
    private void setNetworkIcon(NetworkType type) {
        int logo = R.drawable.tabbar_valdetro;
        if(type != null) {
            switch(type) {
                case HBO:
                    logo = R.drawable.tabbar_hbo_logo;
                    break;

                case TMN:
                    logo = R.drawable.tmn_logo;
                    break;

                case TMNE:
                    logo = R.drawable.tmne_logo;
                    break;

                case ALL:
                    logo = R.drawable.tabbar_valdetro;
                    break;

                default:
                    logo = R.drawable.tabbar_valdetro;
                    break;
            }
        }

        _actionBarController.setActionBarLogo(logo);
    }

    /**
     * In landscape, sets the lock-up box to 60% of TmnApplication.getScreenHeight(); for example,
     * 1920 px gives 1152 px. In portrait the layout width is left alone.
     */
    private void setLockUpWidth(RelativeLayout lockUp) {
        if (lockUp != null && getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            int screenWidthInLandscape = TmnApplication.getScreenHeight();
            int boxWidth = (int) (screenWidthInLandscape * 0.6f);

            RelativeLayout.LayoutParams paramsHero = (RelativeLayout.LayoutParams) lockUp
                    .getLayoutParams();
            paramsHero.width = boxWidth;
        }
    }

    @SuppressLint("NewApi")
    private void addCollectionHeader(NetworkType network, boolean hasWatchlistButtons) {
        if (getTmnApplication().isPhone()) {
            LayoutInflater inflator = LayoutInflater.from(_listView.getContext());
            _headerLayout = (RelativeLayout) inflator.inflate(R.layout.series_details_header, _listView, false);
        }
        // Collections have no seasons, so the spinner is made inert and its dropdown background
        // removed. setBackground needs API 16; older versions use the deprecated setter.
        _titleSpinner = (Spinner) _headerLayout.findViewById(R.id.series_season_textview);
        _titleSpinner.setClickable(false);
        if(Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            _titleSpinner.setBackgroundDrawable(null);
        } else {
            _titleSpinner.setBackground(null);
        }
        _descriptionTextView = (TextView) _headerLayout.findViewById(R.id.contentgroup_description_textview);
        _buttonContainer = (LinearLayout) _headerLayout.findViewById(R.id.contentgroup_button_container);
        _extrasButton = (ToggleButton) _headerLayout.findViewById(R.id.contentgroup_extras_button);
        _episodesButton = (ToggleButton) _headerLayout.findViewById(R.id.contentgroup_action_button);
        _trailerButton = ((ImageView) _headerLayout.findViewById(R.id.imagebutton_view_trailer));
        _watchlistButton = ((ImageView) _headerLayout.findViewById(R.id.imagebutton_add_watchlist));
        _watchlistDeleteButton = ((ImageView) _headerLayout.findViewById(R.id.imagebutton_del_watchlist));
        _shareButton = ((ImageView) _headerLayout.findViewById(R.id.imagebutton_share));
        _textTrailerBtn = ((TextView) _headerLayout.findViewById(R.id.text_trailer_btn));
        _textWatchListBtn = ((TextView) _headerLayout.findViewById(R.id.text_watchlist_btn));
        // Collections never offer a trailer, so the trailer button and its separator are removed.
        _trailerButton.setVisibility(View.GONE);
        _headerLayout.findViewById(R.id.separator_trailer_btn).setVisibility(View.GONE);
        _watchlistButton.setOnClickListener(this);
        _shareButton.setOnClickListener(this);
        _watchlistDeleteButton.setOnClickListener(this);

        // hideWatchlist runs when the caller disallows buttons. On tablets the text label is shown
        // only when buttons are allowed.
        if (!hasWatchlistButtons) {
            hideWatchlist();
        } else {
            if (getTmnApplication().isTablet()) {
                _textWatchListBtn.setVisibility(View.VISIBLE);
            }
        }

        boolean loggedIn = Session.getSharedInstance().isLoggedIn();
        boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
        boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

        // Logged-in users who are not authorized for the header's network lose the watchlist
        // buttons: TMNE needs TMNE authorization, and any other non-null network needs TMN
        // authorization. Logged-out users and a null network keep the buttons, so a tap can lead
        // to login.
        if (network != null && loggedIn && network == NetworkType.TMNE && !isTMNEAuthorized) {
            hideWatchlist();
        } else if (network != null && loggedIn && network != NetworkType.TMNE && !isTMNAuthorized) {
            hideWatchlist();
        } else {
            _shouldShowWatchlistButtons = true;
        }

        int width = TmnApplication.getScreenWidth();

        // Key art keeps a 640:344 ratio across the screen width; for example, 1080 px wide gives
        // 1080 * 344 / 640 = 580 px after integer division.
        int height = width * 344 / 640;

        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(width, height );
        ((ImageView)_headerLayout.findViewById(R.id.series_imageview)).setLayoutParams(lp);

        // The lock-up background image is chosen by network through NetworkModel.getFilmReelImage.
        setFilmImage(_headerLayout, network);

        RelativeLayout background = (RelativeLayout) _headerLayout.findViewById(R.id.background_content);

        setLockUpWidth(background);
        background.setVisibility(View.VISIBLE);

        // Only phones add the header to the list; other devices already display it from the
        // fragment layout.
        if (getTmnApplication().isPhone()) {
            _listView.addHeaderView(_headerLayout, null, false);
        }
    }

    /**
     * Hides both watchlist buttons together with their separator and label. The header's buttons
     * must already have been looked up.
     */
    private void hideWatchlist() {
        _watchlistButton.setVisibility(View.GONE);
        _watchlistDeleteButton.setVisibility(View.GONE);
        _headerLayout.findViewById(R.id.separator_watchlist_btn).setVisibility(View.GONE);
        _textWatchListBtn.setVisibility(View.GONE);
    }

    /**
     * Builds a one-season header from a search result; the trailer button appears when the result
     * has a nonzero trailer id.
     */
    private void addSeriesHeader(SearchItemModel item) {
        NetworkType networkType = NetworkModel.getNetworkTypeFromNetworkString(item.getNetworkString());
        setNetworkIcon(networkType);

        boolean hasTrailer;
        hasTrailer = false;
        if (item.getTrailerIdInteger() != 0) {
            hasTrailer = true;
        }
        SeriesSearchItemModel seriesItem = (SeriesSearchItemModel) item;
        // Spinner titles come from the season resource string formatted with the season number.
        // The watchlist and trailer code later compare against the same formatting.
        String [] titles = {String.format(_listView.getContext().getResources().getString(R.string.season), seriesItem.getSeasonNumberInteger())};
        addSeriesHeader(titles, item.getKeyArtImageUuidString(), networkType, hasTrailer);
    }

    /**
     * Builds the spinner titles for a featured season or series and passes them on; hasTrailer is
     * true when any season has at least one trailer.
     */
    private void addSeriesHeaderM(FeaturedItemModel item, NetworkType network) {
        boolean hasTrailer = false;

        if (item.getFeaturedItemType() == FeaturedItemType.SEASON) {
            FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel) item;

            if (!seasonItem.getTrailersArrayList().isEmpty()) {
                hasTrailer = true;
            }
            String [] titles = {String.format(_listView.getContext().getResources().getString(R.string.season), seasonItem.getSeasonNumberInteger())};
            addSeriesHeader(titles, item.getKeyArtImageModel().getUUID(), network, hasTrailer);
        } else {

            FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel) item;
            ArrayList<FeaturedSeasonItemModel> seasons = seriesItem.getSeasonsArrayList();

            for (FeaturedSeasonItemModel season : seasons) {
                if (!season.getTrailersArrayList().isEmpty() && season.getTrailersArrayList().size() > 0) {
                    hasTrailer = true;
                }
            }

            // One season yields a single title, which makes the spinner inert; more seasons get an
            // all-seasons entry first. For example, seasons 1, 2 and 3 give four titles, with
            // titles[i] taken from seasons[i - 1].
            if (seasons.size() == 1) {
                String [] titles = {String.format(getResources().getString(R.string.season), seasons.get(0).getSeasonNumberInteger())};
                addSeriesHeader(titles, item.getKeyArtImageModel().getUUID(), network, hasTrailer);
            } else {
                String [] titles = new String[seasons.size() + 1];
                titles[0] = getResources().getString(R.string.all_seasons);

                for (int i = 1; i < titles.length; i++) {
                    titles[i] = String.format(getResources().getString(R.string.season), seasons.get(i-1).getSeasonNumberInteger());
                }

                addSeriesHeader(titles, item.getKeyArtImageModel().getUUID(), network, hasTrailer);
            }
        }
    }

    @SuppressLint("NewApi")
    private void addSeriesHeader(String [] titles, String imageUuidString, NetworkType network, boolean hasTrailer) {

        LayoutInflater inflator = LayoutInflater.from(_listView.getContext());
        _headerLayout = (RelativeLayout) inflator.inflate(R.layout.series_details_header, _listView, false);
        _titleSpinner = (Spinner) _headerLayout.findViewById(R.id.series_season_textview);
        _buttonContainer = (LinearLayout) _headerLayout.findViewById(R.id.contentgroup_button_container);
        _extrasButton = (ToggleButton) _headerLayout.findViewById(R.id.contentgroup_extras_button);
        _episodesButton = (ToggleButton) _headerLayout.findViewById(R.id.contentgroup_action_button);
        _trailerButton = (ImageView) _headerLayout.findViewById(R.id.imagebutton_view_trailer);
        _watchlistButton = (ImageView) _headerLayout.findViewById(R.id.imagebutton_add_watchlist);
        _watchlistDeleteButton = (ImageView) _headerLayout.findViewById(R.id.imagebutton_del_watchlist);
        _textTrailerBtn = (TextView) _headerLayout.findViewById(R.id.text_trailer_btn);
        _textWatchListBtn = (TextView) _headerLayout.findViewById(R.id.text_watchlist_btn);

        // Only tablet headers have the extra-info line that setControlLockUpMargins fills.
        if (getTmnApplication().isTablet()) {
            _textExtraInfo = (TextView) _headerLayout.findViewById(R.id.text_extra_info);
        }

        _shareButton = ((ImageView) _headerLayout.findViewById(R.id.imagebutton_share));

        // Without a trailer, the button and its separator are removed; with one, clicks go to
        // onClick.
        if (!hasTrailer) {
            _trailerButton.setVisibility(View.GONE);
            _headerLayout.findViewById(R.id.separator_trailer_btn).setVisibility(View.GONE);
        } else {
            _trailerButton.setOnClickListener(this);

            if (getTmnApplication().isTablet()) {
                _textTrailerBtn.setVisibility(View.VISIBLE);
            }
        }

        _watchlistButton.setOnClickListener(this);
        _watchlistDeleteButton.setOnClickListener(this);

        // Tablets hide the phone spinner and show a second spinner inside the text holder. All
        // later code uses the tablet spinner through _titleSpinner.
        if (getTmnApplication().isTablet()) {
            _textWatchListBtn.setVisibility(View.VISIBLE);
            _titleSpinner.setVisibility(View.GONE);
            _headerLayout.findViewById(R.id.text_holder).setVisibility(View.VISIBLE);
            _titleSpinner = (Spinner) _headerLayout.findViewById(R.id.series_season_textview_tablet);
            _titleSpinner.setVisibility(View.VISIBLE);
        }

        _shareButton.setOnClickListener(this);

		_spinnerAdapter = new ArrayAdapter<CharSequence>(_titleSpinner.getContext(), R.layout.season_spinner_item);
        for(int i = 0; i < titles.length; i++) {
            _spinnerAdapter.add(titles[i]);
		}
        _titleSpinner.setAdapter(_spinnerAdapter);
        
        // A single title makes the spinner inert, and the title's second whitespace-separated word
        // is kept as the upcoming season number, so the formatted title must have a space before
        // the number.
        if(titles.length == 1) {
            _upcomingSeriesNumber = titles[0].split("\\s+")[1];
        	_titleSpinner.setClickable(false);
        	if(Build.VERSION.SDK_INT < 16) {
        		//noinspection deprecation
        		_titleSpinner.setBackgroundDrawable(null);
        	} else {
            	_titleSpinner.setBackground(null);
        	}
        } else {
        	// Only multi-title spinners report selections to onItemSelected.
        	_titleSpinner.setOnItemSelectedListener(this);
        }

        boolean loggedIn = Session.getSharedInstance().isLoggedIn();
        boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
        boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

        // Same authorization rule as in addCollectionHeader; passing it lets spinner changes
        // toggle the buttons later.
        if (network != null && loggedIn && network == NetworkType.TMNE && !isTMNEAuthorized) {
            hideWatchlist();
        } else if (network != null && loggedIn && network != NetworkType.TMNE && !isTMNAuthorized) {
            hideWatchlist();
        } else {
            _shouldShowWatchlistButtons = true;
        }

        // Key art loads through Glide after the image view has been given its height.
        setSeriesImageBackground(imageUuidString);
        setFilmImage(_headerLayout, network);

        RelativeLayout background = (RelativeLayout) _headerLayout.findViewById(R.id.background_content);
        setLockUpWidth(background);

        background.setVisibility(View.VISIBLE);

        // In landscape, the tablet extra-info text is limited to the same 60% width as the
        // lock-up.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (_textExtraInfo != null) {
                int screenWidthInLandscape = TmnApplication.getScreenHeight();
                int boxWidth = (int) (screenWidthInLandscape * 0.6f);
                _textExtraInfo.setWidth(boxWidth);
            }
        }

        // Added as a non-selectable header. The list then wraps its adapter in a
        // HeaderViewListAdapter, which the play-position and watchlist code unwrap.
        _listView.addHeaderView(_headerLayout, null, false);
    }

    /**
     * Sizes the key-art view and starts a Glide load. Returns false when there is no header or no
     * URL, and true once the load has been requested.
     */
    private boolean setSeriesImageBackground(String imageUuidString) {
        if(_headerLayout == null) {
            return false;
        }

        String posterURL = setSeriesImageViewLayoutParams((ImageView)_headerLayout.findViewById(R.id.series_imageview), imageUuidString);

        if(posterURL != null) {
            Glide.with(this).load(posterURL).into((ImageView)_headerLayout.findViewById(R.id.series_imageview));
            return true;
        } else {
             return false;
        }
    }

    /**
     * Gives the image view the full parent width and a height of screen width * 344 / 640, and
     * returns the poster URL for the UUID. It returns null for a missing view or, in landscape,
     * when the activity is gone.
     */
    private String setSeriesImageViewLayoutParams(ImageView view, String imageUuidString) {
        if(view == null) {
            return null;
        }

        int orientation = getOrientation();

        int width = 0;
        int height = 0;

        String posterURL;

        width = (TmnApplication.getScreenWidth());

        height = width * 344 / 640;

        posterURL = getPosterURL(imageUuidString);

        // In landscape, a detached or finishing activity ends the method with null, so no image is
        // loaded.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = TmnApplication.getScreenWidth();
        } else {

            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            width = TmnApplication.getScreenWidthInLandscape(getActivity());
        }

        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT , height);
        view.setLayoutParams(lp);

        return posterURL;
    }

    /**
     * Tablets request 1024x412 key art and phones 640x344, the same ratio the phone header height
     * uses.
     */
    private String getPosterURL(String keyArtUUID) {
        String posterURL;
        if(getTmnApplication().isTablet()) {
            posterURL = APIConstants.getImageURLString("prod", keyArtUUID, "DE", "IPAD", "1024", "412");
        } else {
            posterURL = APIConstants.getImageURLString("prod", keyArtUUID, "DE", "IPHO", "640", "344");
        }
        return posterURL;
    }

    /**
     * Sets the lock-up background to the network-specific film-reel drawable.
     */
    private void setFilmImage(View rootLayout, NetworkType network) {
        RelativeLayout filmReelImage = (RelativeLayout) rootLayout.findViewById(R.id.background_content);
        filmReelImage.setBackgroundResource(NetworkModel.getFilmReelImage(network, true));

    }

    /**
     * Starts a GROUP_GENRE fetch for the slug. TMNE uses the per-network genre URL and ALL uses
     * the general one.
     */
    private void loadContentInGenre(NetworkType network, String slug) {
        _jFetch = new JSONFetcher(JsonFetcherType.GROUP_GENRE);
        _jFetch.addListener(this);
        String url = "";
        switch(network) {
            case TMNE:
                url = String.format("http://www.streamapp.example/api/content/movies/genre/%s/%s.json", slug, "CP");
                break;
            case ALL:
                url = String.format("http://www.streamapp.example/api/content/movies/genre/%s.json", slug);
                break;
        }
        _jFetch.execute(url);
    }

    /**
     * Collections hide the tablet grid because they use the vertical list instead.
     */
    private void loadContentInCollection(Integer id) {
        hideHListView();
        _jFetch = new JSONFetcher(JsonFetcherType.GROUP_COLLECTION);
        _jFetch.addListener(this);
        _jFetch.execute(String.format("http://www.streamapp.example/api/content/collection/%s.json", "" + id));
    }

    private void hideHListView() {
        if (getTmnApplication().isTablet()) {
            mHListview.setVisibility(View.GONE);
        }
    }

    /**
     * Same fetch as the one-argument overload, after choosing a URL for the network type.
     */
    private void loadContentInCollection(Integer id, NetworkType type) {
        hideHListView();
        String url;
        switch (type) {
            case TMNE:
                url = String.format("http://www.streamapp.example/api/content/collection/%s.json", "" + id);
                break;
            case TMN:
                url = String.format("http://www.streamapp.example/api/content/collection/%s.json", "" + id);
                break;
            case HBO:
                url = String.format("http://www.streamapp.example/api/content/collection/%s.json", "" + id);
                break;
            case ALL:
                url = String.format("http://www.streamapp.example/api/content/collection/%s.json", "" + id);
                break;
            default:
                url = String.format("http://www.streamapp.example/api/content/collection/%s.json", "" + id);
                break;
        }

        _jFetch = new JSONFetcher(JsonFetcherType.GROUP_COLLECTION);
        _jFetch.addListener(this);
        _jFetch.execute(url);
    }

    /**
     * Series requests add upcoming=yes when the series is upcoming, asking for episodes that are
     * not yet playable.
     */
    private void loadContentInSeries(Integer id) {
        hideHListView();
        _jFetch = new JSONFetcher(JsonFetcherType.GROUP_SERIES);
        _jFetch.addListener(this);

        if(_upcomingSeries) {
            _jFetch.execute(String.format("http://www.streamapp.example/api/content/series/%s.json", "" + id) + "?upcoming=yes");
        } else {
            _jFetch.execute(String.format("http://www.streamapp.example/api/content/series/%s.json", "" + id));
        }
    }

    /**
     * Season requests use a path built from the series id and the season number, unless showSeries
     * forces the series request.
     */
    private void loadContentInSeason(Integer id, Integer season) {
        hideHListView();

        if(_showSeries) {
            loadContentInSeries(id);
        } else {
            _jFetch = new JSONFetcher(JsonFetcherType.GROUP_SEASON);
            _jFetch.addListener(this);
            _jFetch.execute(String.format("http://www.streamapp.example/api/content/series/%s/%s.json", "" + id, "" + season));
        }
    }

    @Override
    public void didCompleteFetch(JsonFetcherType fetcherType, Object jObject) {
        // The status comes from the fetcher; the JSON checks below can only downgrade it.
        JsonFetcherStatus status = _jFetch.getFetcherStatus();
        // Only raw JSONObject results are inspected. Parsed model objects go straight to the
        // display methods, which cast them.
        if(jObject instanceof JSONObject) {
            JSONObject jObj = (JSONObject) jObject;

            if (jObj != null) {
                if (!jObj.isNull("error")) {
                    status = JsonFetcherStatus.URL_NOT_FOUND_ERROR;
                }

                try {
                    // getInt can throw for a non-numeric status_code, which also counts as not
                    // found.
                    if (!jObj.isNull("status_code") && jObj.getInt("status_code") == 404) {
                        status = JsonFetcherStatus.URL_NOT_FOUND_ERROR;
                    }
                } catch (JSONException e) {
                    status = JsonFetcherStatus.URL_NOT_FOUND_ERROR;
                }
            }
        }

        // On non-phone devices the header lives in the fragment layout, and its lock-up is made
        // visible whether or not the fetch succeeded.
        if (!getTmnApplication().isPhone()) {
            RelativeLayout background = (RelativeLayout) _headerLayout.findViewById(R.id.background_content);
            background.setVisibility(View.VISIBLE);
        }

        if (status == JsonFetcherStatus.SUCCESS) {
            switch (fetcherType) {
                case GROUP_COLLECTION:
                    displayCollectionResults(jObject);
                    break;
                case GROUP_GENRE:
                    displayGenreResults(jObject);
                    break;
                case GROUP_SERIES:
                    Log.e(TAG, "Fetched Series ...");
                    displaySeriesResults(jObject);
                    break;
                case GROUP_SEASON:
                    Log.e(TAG, "Fetched Season ...");
                    displaySeasonResults(jObject);
                    break;
            }
            // Requested only now, because the content ids come from the model that the display
            // step just stored.
            pullContentPlayPositions();
        } else {
            // The dialog offers only OK, and both callbacks finish the activity, so answering the
            // dialog after a failed fetch ends the screen.
            final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            if (activity != null && !activity.isFinishing()) {
                _dialogFragment = new AlertDialogFragment();
                _dialogFragment.setTitle(R.string.fetcher_network_error_title);
                _dialogFragment.setMessage(R.string.fetcher_network_error_message_no_retry);
                _dialogFragment.setType(AlertDialogFragment.TYPE_OK);
                _dialogFragment.setPositiveId(R.string.ok);
                _dialogFragment.setCallback(new FragmentAlertDialogCallback() {
                    @Override
                    public void doPositiveClick() {
                        activity.finish();
                    }

                    @Override
                    public void doNegativeClick() {
                        activity.finish();
                    }
                });
                // The dialog is shown only when the activity is fully resumed.
                if (activity.isFullyResumed()) {
                    _dialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");
                }
            }
        }
    }

    /**
     * Shows a collection. It stores the model and fills a phone or tablet adapter with its
     * programs. It sets the title, count, description and key art in the header, and switches the
     * header button to remove when every authorized program is already on the watchlist.
     */
    private void displayCollectionResults(Object jObj) {

        TextView collectionName = null;
        TextView episodeCount = null;

        // Collections use the text holder for their name and count instead of the season spinner.
        if (_headerLayout != null) {
            _headerLayout.setVisibility(View.VISIBLE);

            if (_titleSpinner != null) {
                _titleSpinner.setVisibility(View.GONE);
            }

            _headerLayout.findViewById(R.id.text_holder).setVisibility(View.VISIBLE);
            collectionName = ((TextView)_headerLayout.findViewById(R.id.textview_name));
            episodeCount = ((TextView)_headerLayout.findViewById(R.id.textview_subtext));
        }

        if(_listView != null) {
            _collectionDetailsModel = (CollectionDetailsHeadModelM) jObj;
            // An empty adapter is later set on the hidden spinner, so it holds no season titles.
            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(_titleSpinner.getContext(),
                        android.R.layout.simple_spinner_item);

            // Regular collections count their items as movies. Free-preview collections count them
            // as items and skip setHasClickListeners on tablets.
            if(!_collectionDetailsModel.getCollectionDetails().getIsFreePreviewBoolean()) {

                ArrayList<?> _movies = _collectionDetailsModel.getCollectionDetails().getProgramsArrayList();

                // Phones use GenericContentAdapter and other devices GenericContentTabletAdapter;
                // both receive this fragment as their row-button listener.
                if (getTmnApplication().isPhone()) {
                    GenericContentAdapter adapter = new GenericContentAdapter(_listView.getContext());
                    adapter.addItemClickListener(this);
                    adapter.addAll(_movies);

                    _listView.setAdapter(adapter);
                } else {
                    GenericContentTabletAdapter adapter = new GenericContentTabletAdapter(_listView.getContext());
                    adapter.addItemClickListener(this);
                    adapter.addAll(_movies);

                    // Only the tablet adapter for regular collections enables its click listeners.
                    adapter.setHasClickListeners(true);
                    adapter.setWatchListedItems();

                    _listView.setAdapter(adapter);

                }

                if (_movies != null) {
                    if (collectionName != null) {
                        collectionName.setText(_collectionDetailsModel.getCollectionDetails().getTitleString());
                    }
                    int count = _movies.size();
                    if (episodeCount != null) {
                        // Exactly one program uses the singular text; any other count, including
                        // zero, uses the plural format string.
                        if (count == 1) {
                            episodeCount.setText(_movies.size() + " " + _listView.getContext().getResources().getString(R.string.movie));
                        } else {
                            episodeCount.setText(String.format(getResources().getString(R.string.movies_number), _movies.size()));
                        }
                    }
                }
            } else {
                ArrayList<?> _movies = _collectionDetailsModel.getCollectionDetails().getProgramsArrayList();
                if (getTmnApplication().isPhone()) {
                    GenericContentAdapter adapter = new GenericContentAdapter(_listView.getContext());
                    adapter.addItemClickListener(this);
                    adapter.addAll(_movies);
                    _listView.setAdapter(adapter);
                } else {
                    GenericContentTabletAdapter adapter = new GenericContentTabletAdapter(_listView.getContext());
                    adapter.addItemClickListener(this);
                    adapter.addAll(_movies);
                    adapter.setWatchListedItems();
                    _listView.setAdapter(adapter);
                }

                if (_movies != null) {
                    if (collectionName != null) {
                        collectionName.setText(_collectionDetailsModel.getCollectionDetails().getTitleString());
                    }

                    int count = _movies.size();

                    if (episodeCount != null) {
                        if (count == 1) {
                            episodeCount.setText(_movies.size() + " " + _listView.getContext().getResources().getString(R.string.item));
                        } else {
                            episodeCount.setText(_movies.size() + " " + _listView.getContext().getResources().getString(R.string.items));
                        }
                    }

                }
            }
            _titleSpinner.setAdapter(spinnerAdapter);
            
            if(_descriptionTextView != null) {
                _descriptionTextView.setText(_collectionDetailsModel.getCollectionDetails().getDescriptionString());
                _descriptionTextView.setVisibility(View.VISIBLE);
            }

            // Key art is reloaded from the collection's own image and replaces anything set when
            // the header was built.
            if (_headerLayout != null) {
                String posterURL = setSeriesImageViewLayoutParams((ImageView) _headerLayout.findViewById(R.id.series_imageview),
                        _collectionDetailsModel.getCollectionDetails().getKeyArtImageModel().getUUID());
                Glide.with(this).load(posterURL).into((ImageView) _headerLayout.findViewById(R.id.series_imageview));
            }

            // Free-preview collections never get the remove button, matching their header without
            // watchlist buttons.
            if(collectionIsInWatchList() && !_collectionDetailsModel.getCollectionDetails().getIsFreePreviewBoolean() && _watchlistButton != null && _watchlistDeleteButton != null) {
                _watchlistButton.setVisibility(View.GONE);
                _watchlistDeleteButton.setVisibility(View.VISIBLE);
            }

            setControlLockUpMargins();
        }
    }

    /**
     * Phones show genre movies in the vertical list. Tablets hide the list and its progress view
     * and feed the movies to the horizontal grid instead.
     */
    private void displayGenreResults(Object jObj) {
        _genreDetailsModel = (AtoZHeadModel) jObj;
        ArrayList<MovieContentModel> _movies = _genreDetailsModel.getMoviesArrayList();

        if (getTmnApplication().isPhone()) {
            GenericContentAdapter adapter = new GenericContentAdapter(_listView.getContext());
            adapter.addItemClickListener(this);
            adapter.addAll(_movies);
            _listView.setAdapter(adapter);
        } else {
            // Without this the progress indicator would stay visible, because the list never
            // receives an adapter here.
            _listView.getEmptyView().setVisibility(View.GONE);
            _listView.setVisibility(View.GONE);

            mGenresTabletAdapter.setItems(_movies);
            mGenresTabletAdapter.setListener(this);
            mHListview.setAdapter(mGenresTabletAdapter);
        }

        if (genreIsInWatchList() && _watchListBtn != null && _watchlistDeleteButton != null) {
            _watchlistButton.setVisibility(View.GONE);
            _watchlistDeleteButton.setVisibility(View.VISIBLE);
        }
        setControlLockUpMargins();
    }

    /**
     * Shows a fetched series. For search items it rebuilds the header with every fetched season.
     * It then fills the list through displayDefaultContent, chooses the watchlist button state,
     * loads key art and applies any preselected season.
     */
    private void displaySeriesResults(Object jObj) {
        _seriesModel = (SeriesDetailsHeadModel) jObj;
        int _numberOfSeasons = _seriesModel.getSeriesItem().getSeasonsArrayList().size();
        Log.d(TAG, "Series has: " + _numberOfSeasons);
        // A search result knew only one season, so the old header is removed and a new one built;
        // the trailer flag is passed as false here.
        if (this._item instanceof SeriesSearchItemModel) {
            _listView.removeHeaderView(_headerLayout);

            ArrayList<FeaturedSeasonItemModel> seasons = _seriesModel.getSeriesItem().getSeasonsArrayList();

            // Titles follow the same rules as in addSeriesHeaderM: one season gives one title, and
            // more seasons put an all-seasons entry first. The network comes from the first
            // season.
            if (seasons.size() == 1) {
                String [] titles = {String.format(getResources().getString(R.string.season), seasons.get(0).getSeasonNumberInteger())};
                addSeriesHeader(titles, _seriesModel.getSeriesItem().getKeyArtImageModel().getUUID(), NetworkModel.getNetworkTypeFromNetworkString(seasons.get(0).getNetwork().getNameString()), false);
            } else {
                String [] titles = new String[seasons.size() + 1];
                titles[0] = getResources().getString(R.string.all_seasons);

                for (int i = 1; i < titles.length; i++) {
                    titles[i] = String.format(getResources().getString(R.string.season), seasons.get(i-1).getSeasonNumberInteger());
                }

                addSeriesHeader(titles, _seriesModel.getSeriesItem().getKeyArtImageModel().getUUID(), NetworkModel.getNetworkTypeFromNetworkString(seasons.get(0).getNetwork().getNameString()), false);
            }
        }

        displayDefaultContent();

        // The remove button shows when every episode is on the watchlist, or, for a single-season
        // or upcoming series, when the selected season is fully on it.
        if ((seriesIsInWatchList() || ((_numberOfSeasons == 1 || _upcomingSeries) && seasonFromSeriesIsInWatchList())) && _watchlistButton != null && _watchlistDeleteButton != null) {
            _watchlistButton.setVisibility(View.GONE);
            _watchlistDeleteButton.setVisibility(View.VISIBLE);
        }
        Log.e(TAG, "Series in watchlist: " + seriesIsInWatchList() + " Season From Series in Watchlist: " + seasonFromSeriesIsInWatchList());
        String posterURL = setSeriesImageViewLayoutParams((ImageView) _headerLayout.findViewById(R.id.series_imageview),
                _seriesModel.getSeriesItem().getKeyArtImageModel().getUUID());
        Glide.with(this).load(posterURL).into((ImageView) _headerLayout.findViewById(R.id.series_imageview));

        // Selects the spinner entry that ends in a space followed by the override number; for
        // example, 2 matches a title ending in " 2" but not one ending in " 12". With a selection
        // listener set, setSelection leads to onItemSelected loading that season.
        if(_seasonStartOverride != -1) {
            for(int i = 0; i < _titleSpinner.getAdapter().getCount(); i++) {
                if(((String)_titleSpinner.getItemAtPosition(i)).endsWith(" " + _seasonStartOverride)) {
                    _titleSpinner.setSelection(i);
                    _seasonStartOverride = -1;
                }
            }
        }
    }

    /**
     * Shows a fetched season. It stamps each episode with its season number and runs
     * displayDefaultContent for the buttons and header. It then replaces that method's filtered
     * adapter with every episode of the fetched seasons.
     */
    private void displaySeasonResults(Object jObj) {
        _seriesModel = (SeriesDetailsHeadModel) jObj;
        ArrayList<FeaturedSeasonItemModel> seasonsList = _seriesModel.getSeriesItem().getSeasonsArrayList();
        if(seasonsList != null){
            Iterator<FeaturedSeasonItemModel> seasonIterator = seasonsList.iterator();
            ArrayList<EpisodeContentModel> episodesArrayList = new ArrayList<EpisodeContentModel>();
            while(seasonIterator.hasNext()){
                FeaturedSeasonItemModel cur = seasonIterator.next();
                ArrayList<EpisodeContentModel> curEpisodes = cur.getEpisodesArrayList();
                for(int i = 0; i < curEpisodes.size(); i++) {
                    curEpisodes.get(i).setSeasonNumberInteger(cur.getSeasonNumberInteger());
                }
                episodesArrayList.addAll(curEpisodes);

            }

            // displayDefaultContent sets an availability-filtered adapter first; the adapter set
            // just below replaces it with the unfiltered list.
            displayDefaultContent();

            if (getTmnApplication().isPhone()) {
                GenericContentAdapter adapter = new GenericContentAdapter(_listView.getContext());
                adapter.setHasImage(false);
                adapter.addItemClickListener(this);
                adapter.addAll(episodesArrayList);
                _listView.setAdapter(adapter);
            } else {
                GenericContentTabletAdapter adapter = new GenericContentTabletAdapter(_listView.getContext());
                adapter.setHasImage(false);
                adapter.addItemClickListener(this);
                adapter.addAll(episodesArrayList);
                adapter.setWatchListedItems();

                _listView.setAdapter(adapter);
            }

            // Show the remove button when the whole series or this season is watchlisted
            if (_watchListBtn != null && _watchlistDeleteButton != null) {
                if(seriesIsInWatchList()) {
                    _watchlistButton.setVisibility(View.GONE);
                    _watchlistDeleteButton.setVisibility(View.VISIBLE);
                } else if (seasonIsInWatchList()) {
                    _watchlistButton.setVisibility(View.GONE);
                    _watchlistDeleteButton.setVisibility(View.VISIBLE);
                }
            }

            String posterURL = setSeriesImageViewLayoutParams((ImageView) _headerLayout.findViewById(R.id.series_imageview),
                    _seriesModel.getSeriesItem().getKeyArtImageModel().getUUID());
            Glide.with(this).load(posterURL).into((ImageView) _headerLayout.findViewById(R.id.series_imageview));
        }
    }

    /**
     * Builds the default episode list over all seasons. It stamps season numbers, shows the extras
     * toggle when any season has extras, wires the toggle buttons and installs a phone or tablet
     * adapter. _seriesModel, the button container and the toggles must already be set.
     */
    public void displayDefaultContent() {
        _listView.setAdapter(null);
        ArrayList<FeaturedSeasonItemModel> seasonsList = _seriesModel.getSeriesItem().getSeasonsArrayList();
        Iterator<FeaturedSeasonItemModel> seasonIterator = seasonsList.iterator();
        ArrayList<EpisodeContentModel> episodesArrayList = new ArrayList<EpisodeContentModel>();
        boolean hasExtras = false;
        while(seasonIterator.hasNext()){
            FeaturedSeasonItemModel cur = seasonIterator.next();
            ArrayList<EpisodeContentModel> curEpisodes = cur.getEpisodesArrayList();
            // Adapters and the season-from-series check read the season number from each episode,
            // so it is copied from the season here.
            for(int i = 0; i < curEpisodes.size(); i++) {
                curEpisodes.get(i).setSeasonNumberInteger(cur.getSeasonNumberInteger());
            }
            // hasExtras becomes true if any one season has extras; seasons with empty extras lists
            // do not reset it.
            if(!cur.getExtrasArrayList().isEmpty()) {
                hasExtras = true;
            }

            for (EpisodeContentModel episode : cur.getEpisodesArrayList()) {
                Log.e(TAG, "Got here and upcoming series: " + _upcomingSeries);
                // Normal series keep playable episodes, and upcoming series keep only episodes
                // that are not yet playable. For example, with _upcomingSeries true, an episode
                // whose play button shows is left out.
                if ((episode.getAvailabilityWindow().shouldShowPlayButton() && !_upcomingSeries) || (_upcomingSeries && !episode.getAvailabilityWindow().shouldShowPlayButton())) {
                    episodesArrayList.add(episode);
                }
            }



        }

        // The container with the episodes and extras toggles is shown for every loaded series.
        if(_seriesModel != null) {
            _buttonContainer.setVisibility(View.VISIBLE);
        }

        setControlLockUpMargins();

        // Resources stay null when the fragment is detached; in that case setTabletEpisodesCount
        // skips the count.
        Resources res = null;

        if (getActivity() != null && getActivity().getResources() != null) {
            Activity activity = getActivity();
            res = activity.getResources();
        }

         if(!hasExtras) {
            _extrasButton.setVisibility(View.GONE);
        } else {
             _extrasButton.setVisibility(View.VISIBLE);
         }

         // The toggle listeners and the capitalized episodes label are set only when the container
         // is visible.
         if(_buttonContainer.getVisibility() == View.VISIBLE) {

             _extrasButton.setOnClickListener(this);
             _episodesButton.setText(_listView.getContext().getResources().getString(R.string.episodes_capital));

             _episodesButton.setOnClickListener(this);
         }

        if (getTmnApplication().isPhone()) {
            GenericContentAdapter adapter = new GenericContentAdapter(_listView.getContext());
            adapter.setHasImage(false);
            adapter.addItemClickListener(this);
            adapter.addAll(episodesArrayList);
            _listView.setAdapter(adapter);
        } else {

            // Tablet headers show the series name and the number of listed episodes, which counts
            // only the filtered episodes.
            TextView seriesName = ((TextView)_headerLayout.findViewById(R.id.textview_name));
            seriesName.setText(_seriesModel.getSeriesItem().getTitleString());

            setTabletEpisodesCount(res, episodesArrayList.size());
            GenericContentTabletAdapter adapter = new GenericContentTabletAdapter(_listView.getContext());
            adapter.setHasImage(false);
            adapter.addItemClickListener(this);
            adapter.addAll(episodesArrayList);
            adapter.setWatchListedItems();
            // Tablet rows get a 10 dp padding override.
            adapter.setPaddingOverride(TmnApplication.convertDip2Pixels(_listView.getContext(), 10));
            _listView.setAdapter(adapter);
        }
    }

    /**
     * On tablets with an extra-info line, fills that line with the bullet-separated details of
     * _item. Otherwise it gives the header lock-up 22 dp side margins and a 16 dp bottom margin.
     */
    private void setControlLockUpMargins() {
        if (_textExtraInfo != null && getActivity() != null && _item != null) {

            try {
                // The cast to ContentModel throws for item types that are not content models; any
                // exception is logged and the line is left as it was.
                String extraInfo = TmnApplication.getBulletSeparatedExtraInformationM(getActivity(), (ContentModel) _item, false);
                _textExtraInfo.setText(extraInfo);
                _textExtraInfo.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        } else {
            if (getActivity() == null || _headerLayout == null ){
                return;
            }

            RelativeLayout cLockUp = (RelativeLayout) _headerLayout.findViewById(R.id.background_content);

            if (cLockUp != null) {
                RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams) cLockUp.getLayoutParams();
                head_params.setMargins(TmnApplication.convertDip2Pixels(getActivity(), 22), 0, TmnApplication.convertDip2Pixels(getActivity(), 22), TmnApplication.convertDip2Pixels(getActivity(),16));
                cLockUp.setLayoutParams(head_params);
            }

        }

    }

    /**
     * Writes the count, a space and the plural episodes string. It does nothing without a header
     * or resources.
     */
    private void setTabletEpisodesCount(Resources res, int count) {
        if (_headerLayout == null || res == null) return;
        TextView episodeCount = ((TextView) _headerLayout.findViewById(R.id.textview_subtext));
        episodeCount.setText(count + " " + res.getString(R.string.episodes));
    }

    /**
     * Lists the extras of every season, skipping null lists, in a phone or tablet adapter. It then
     * requests play positions again, and those requests cover extras as well.
     */
    private void displayExtrasContent() {
        _listView.setAdapter(null);
        ArrayList<FeaturedSeasonItemModel> seasonsList = _seriesModel.getSeriesItem().getSeasonsArrayList();
        Iterator<FeaturedSeasonItemModel> seasonIterator = seasonsList.iterator();
        ArrayList<ExtrasContentModel> extrasArrayList = new ArrayList<ExtrasContentModel>();

        while(seasonIterator.hasNext()) {
            FeaturedSeasonItemModel cur = seasonIterator.next();
            ArrayList<ExtrasContentModel> curExtras = cur.getExtrasArrayList();
            if(curExtras != null) {
                extrasArrayList.addAll(curExtras);
            }
        }

        if (getTmnApplication().isPhone()) {
            GenericContentAdapter adapter = new GenericContentAdapter(_listView.getContext());
            adapter.setHasImage(false);
            adapter.addItemClickListener(this);
            adapter.addAll(extrasArrayList);
            _listView.setAdapter(adapter);
        } else {
            GenericContentTabletAdapter adapter = new GenericContentTabletAdapter(_listView.getContext());
            adapter.setHasImage(false);
            adapter.addItemClickListener(this);
            adapter.addAll(extrasArrayList);
            adapter.setWatchListedItems();
            adapter.setPaddingOverride(TmnApplication.convertDip2Pixels(_listView.getContext(), 10));
            _listView.setAdapter(adapter);
        }

        pullContentPlayPositions();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {

        Object item = null;
        Intent intent = null;

        // The list adapter wins whenever one is set; the grid is consulted only when the list has
        // no adapter, as with tablet genres.
        if (_listView.getAdapter() != null) {
            item = _listView.getAdapter().getItem(position);
            intent = new Intent(getActivity(), DetailsActivity.class);
        } else if (mHListview.getAdapter() != null) {
            item = mHListview.getAdapter().getItem(position);
            intent = new Intent(getActivity(), PopupCardActivity.class);
        }

        try {
            // Serialization failures are logged, and nothing opens.
            intent.putExtra("item", TmnApplication.object2Bytes(item));
            startActivity(intent);
        } catch (IOException e) {
            Log.e(TAG, "Exception occurred: " + e.toString());
        }
    }

    @Override
    public void onClick(View view) {

        // A StandardModel is replaced by its featured item for the rest of the fragment's life, so
        // the type checks below and later watchlist callbacks see the featured type.
        if (_item instanceof StandardModel) {
            StandardModel standardItem = (StandardModel) _item;
            _item = standardItem.getFeaturedItem();
        }

        if (view.equals(_extrasButton)) {
            // Tapping the toggle that is already active only restores its checked state, because a
            // ToggleButton flips itself on each click.
            if(_displayingExtras) {
                _extrasButton.setChecked(true);
            } else {
                _episodesButton.setChecked(false);
                displayExtrasContent();
                _displayingExtras = true;
                _displayingDefault = false;
            }
        } else if (view.equals(_episodesButton)) {
            if(_displayingDefault) {
                _episodesButton.setChecked(true);

            } else {
                _extrasButton.setChecked(false);
                displayDefaultContent();
                _displayingDefault = true;
                _displayingExtras = false;
            }

        } else if (view.equals(_shareButton)) {

            // The share tap is tracked before the chooser opens.
            TMNTrackingHelper.trackSocialClick("share_button", "Film");
            presentShareScreen();

        } else if (view.equals(_watchlistButton)) {
        	_watchListBtn = view;
        	// The button stays disabled until onWatchListDidFinishExecuting re-enables it after any
        	// non-reorder result.
        	_watchListBtn.setEnabled(false);

        	// Collections add their authorized program ids; featured series choose between the
        	// whole series and the selected season.
        	if (_item instanceof CollectionModel || _item instanceof FeaturedCollectionItemModel) {
        		addCollectionToWatchlist();
        	} else if (_item instanceof GenreModel) {
        		addGenreToWatchlist();
        	} else if (_item instanceof FeaturedSeriesItemModel) {

                    // The spinner entry decides the scope: the all-seasons entry adds every
                    // season, and any other entry adds only that season.
                    String seasonName = (String) _spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition());

                    if (seasonName.equalsIgnoreCase(getResources().getString(R.string.all_seasons))) {
                        addSeriesToWatchlist();
                    } else {
                        addSeasonFromSeriesToWatchlist();
                    }

            } else if (_item instanceof FeaturedSeasonItemModel) {
        		addSeasonToWatchlist();
        	} else if (_item instanceof SeriesSearchItemModel){

                // Search items always add the whole fetched series.
                addSeriesToWatchlist();

            } else if (_item instanceof HeroModel) {

                // The HeroModel's featured item decides what is added; see
                // addFeaturedFromWatchList.
                FeaturedItemModel featuredItem = ((HeroModel) _item).getFeaturedItem();
                addFeaturedFromWatchList(featuredItem);

            } else if (_item instanceof StandardModel) {
                FeaturedItemModel featuredItem = ((StandardModel) _item).getFeaturedItem();

                switch (featuredItem.getFeaturedItemType()) {
                    case COLLECTION:
                        addCollectionToWatchlist();
                        break;
                }
            }
        } else if (view.equals(_watchlistDeleteButton)) {
        	// Removal mirrors adding; featured item types other than collections go through
        	// deleteFeaturedFromWatchList.
        	_watchListCheckedBtn = view;
        	_watchListCheckedBtn.setEnabled(false);
        	if (_item instanceof CollectionModel || _item instanceof FeaturedCollectionItemModel) {
        		deleteCollectionFromWatchlist();
        	} else if (_item instanceof GenreModel) {
        		deleteGenreFromWatchlist();
        	} else if (_item instanceof FeaturedItemModel) {
                deleteFeaturedFromWatchList((FeaturedItemModel)_item);
            } else if (_item instanceof HeroModel) {
                FeaturedItemModel featuredItem = ((HeroModel) _item).getFeaturedItem();
                deleteFeaturedFromWatchList(featuredItem);

            } else if (_item instanceof SeriesSearchItemModel) {
                deleteSeriesFromWatchlist();
            } else if (_item instanceof StandardModel) {
                FeaturedItemModel featuredItem = ((StandardModel) _item).getFeaturedItem();
                switch (featuredItem.getFeaturedItemType()) {
                    case COLLECTION:
                        deleteCollectionFromWatchlist();
                        break;
                }
            }
        } else if (view.equals(_trailerButton)) {

            Log.d(TAG, "View trailer button clicked");

            if (_item instanceof CollectionModel || _item instanceof FeaturedCollectionItemModel) {
                Log.d(TAG, "Collection ITEM ...");
            } else if (_item instanceof GenreModel) {
                Log.d(TAG, "Genre ITEM ...");
            } else if (_item instanceof FeaturedSeriesItemModel) {
                Log.d(TAG, "Featured Series ITEM - here...");

                FeaturedSeriesItemModel featuredSeries = (FeaturedSeriesItemModel) _item;

                // Seasons, the adapter and the spinner are all needed; without them the tap is
                // ignored.
                if (featuredSeries.getSeasonsArrayList() == null || _spinnerAdapter == null ||_titleSpinner == null) return;

                ArrayList<FeaturedSeasonItemModel> seasons = featuredSeries.getSeasonsArrayList();

                // Plays the first trailer of the first season that has trailers and whose title
                // matches the selection, or of the first such season when all seasons are
                // selected.
                for (FeaturedSeasonItemModel season : seasons) {
                    if (!season.getTrailersArrayList().isEmpty()) {

                        String selected = (String)_spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition());
                        String seasn = String.format(getResources().getString(R.string.season), season.getSeasonNumberInteger());
                        String allSeasons = getResources().getString(R.string.all_seasons);

                        // Titles are compared using the same format that built the spinner, so the
                        // selection and the season line up exactly.
                        if (selected.equals(seasn) || selected.equals(allSeasons)) {
                            ArrayList<TrailerContentModel> trailers = season.getTrailersArrayList();
                            // Trailers play with a fixed rating code, a runtime of 1 and a start
                            // position of 0.
                            playContent(Integer.toString(trailers.get(0).getIdInteger()), "G", trailers.get(0).getNetwork().getIdString(), 1, 0, AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER, null, null, null, trailers.get(0).getTitleString(), trailers.get(0).getTitleString(), season.getPosterImageModel().getUUID());
                            break;
                        }
                    }
                }

            } else if (_item instanceof FeaturedSeasonItemModel) {
                Log.d(TAG, "Featured SEASON ITEM ...");
                FeaturedSeasonItemModel featuredSeasonItem = (FeaturedSeasonItemModel)_item;

                // A season plays its first trailer; with no trailers the tap does nothing.
                if (!featuredSeasonItem.getTrailersArrayList().isEmpty()) {
                    Log.d(TAG, "Playing season trailer...");

                    playContent(Integer.toString(featuredSeasonItem.getTrailersArrayList().get(0).getIdInteger()), "G", featuredSeasonItem.getNetwork().getIdString(), 1, 0, AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER, null, null, null, featuredSeasonItem.getAkamaiTitle(), featuredSeasonItem.getAkamaiShow(), featuredSeasonItem.getPosterImageModel().getUUID());
                }

            } else if (_item instanceof SeriesSearchItemModel) {
                Log.d(TAG, "Series Search ITEM ...");
            }
        }
    }

    /**
     * Adds a featured item reached through a HeroModel. Series use the spinner selection; seasons
     * and search items follow _item's type as in onClick.
     */
    private void addFeaturedFromWatchList(FeaturedItemModel item) {
        if (item instanceof FeaturedSeriesItemModel) {

            String seasonName = (String) _spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition());

            if (seasonName.equalsIgnoreCase(getResources().getString(R.string.all_seasons))) {
                addSeriesToWatchlist();
            } else {
                addSeasonFromSeriesToWatchlist();
            }

        } else if (_item instanceof FeaturedSeasonItemModel) {
            addSeasonToWatchlist();
        } else if (_item instanceof SeriesSearchItemModel) {
            addSeriesToWatchlist();
        }
    }

    /**
     * Removal counterpart: series use the spinner selection, a season removes its own episodes,
     * and other featured types do nothing.
     */
    private void deleteFeaturedFromWatchList(FeaturedItemModel item) {
        if (item instanceof FeaturedSeriesItemModel) {
            String seasonName = (String) _spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition());
            if (seasonName.equalsIgnoreCase(getResources().getString(R.string.all_seasons))) {
                deleteSeriesFromWatchlist();
            } else {
                deleteSeasonFromSeriesToWatchlist();
            }

        } else if (item instanceof FeaturedSeasonItemModel) {
            deleteSeasonFromWatchlist();
        }
    }
    
    /**
     * Adds every collection program the user may watch to the watchlist at the next order index;
     * logged-out users are sent to authentication instead.
     */
    public void addCollectionToWatchlist() {
    	// Logged-out users are sent to the authentication screen with fixed tracking extras
    	// instead of changing the watchlist. Every watchlist method below starts with this same
    	// check.
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
	        WatchList watchList = Session.getSharedInstance().getWatchList();

            ArrayList<FeaturedItemModel> authorizedItems = new ArrayList<>();

    		ArrayList<FeaturedItemModel> items = _collectionDetailsModel.getCollectionDetails().getProgramsArrayList();

            Log.e(TAG, "items size:" + items.size());

            boolean loggedIn = Session.getSharedInstance().isLoggedIn();
            boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
            boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

            // Skips programs on networks the user is not authorized for. A network id equal to CP,
            // ignoring case, needs TMNE authorization, and any other non-null network needs TMN
            // authorization. Programs with no network are kept.
            for (int i = 0; i < items.size(); i++) {
                NetworkModel network = items.get(i).getNetwork();
                boolean isTMNE = network != null && network.getIdString().equalsIgnoreCase("CP");

                if (network != null && loggedIn && isTMNE && !isTMNEAuthorized) {
                    // not authorized for this network, skip
                } else if (network != null && loggedIn && !isTMNE && !isTMNAuthorized) {
                    // not authorized for this network, skip
                } else {
                    authorizedItems.add(items.get(i));
                }
            }

            // Season ids are passed as null because collections add individual programs.
            int [] programIds = new int[authorizedItems.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = authorizedItems.get(i).getIdInteger();
            }
	        // getOrderIndex supplies the position for the new entries, and the result arrives in
	        // onWatchListDidFinishExecuting.
	        watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
    	}
    }

    /**
     * Shares a text built from the series title and slug, or else the collection's, plus a website
     * line. When neither model is loaded, only the subject is sent.
     */
    private void presentShareScreen() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        Resources resources = getResources();

        if (_seriesModel != null) {
            String txt = String.format(resources.getString(R.string.share_message), _seriesModel.getSeriesItem().getTitleString());
            txt = txt + "\n http://www.streamapp.example/series/" + _seriesModel.getSeriesItem().getSlugString();
            txt = txt+"\n"+getResources().getString(R.string.visit_our_website);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
        } else if (_collectionDetailsModel != null) {
            String txt = String.format(resources.getString(R.string.share_message), _collectionDetailsModel.getCollectionDetails().getTitleString());
            txt = txt + "\n http://www.streamapp.example/thematique/" + _collectionDetailsModel.getCollectionDetails().getSlugString();
            txt = txt+"\n"+getResources().getString(R.string.visit_our_website);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
        }
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));

        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_via)));
    }

    /**
     * Removes every collection program by looking up each one's watchlist entry id; unlike adding,
     * no authorization filter is applied.
     */
    public void deleteCollectionFromWatchlist() {
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
	        WatchList watchList = Session.getSharedInstance().getWatchList();
	        ArrayList<FeaturedItemModel> items = _collectionDetailsModel.getCollectionDetails().getProgramsArrayList();
	        
	        // Each program id is translated to the id of its watchlist entry, which
	        // deleteFromWatchList is given.
	        int [] programIds = new int[items.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = watchList.getContentWatchListIdFromProgramId(items.get(i).getIdInteger());
            }
	        watchList.deleteFromWatchList(programIds);
    	}
    }

    /**
     * Adds every movie of the genre, with no network filter.
     */
    public void addGenreToWatchlist() {
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
	        WatchList watchList = Session.getSharedInstance().getWatchList();
	        ArrayList<MovieContentModel> items = _genreDetailsModel.getMoviesArrayList();
	        
	        int [] programIds = new int[items.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = items.get(i).getIdInteger();
            }
	        watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
    	}
    }

    /**
     * Removes every movie of the genre through its watchlist entry id.
     */
    public void deleteGenreFromWatchlist() {
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
	        WatchList watchList = Session.getSharedInstance().getWatchList();
	        ArrayList<MovieContentModel> items = _genreDetailsModel.getMoviesArrayList();
	        
	        int [] programIds = new int[items.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = watchList.getContentWatchListIdFromProgramId(items.get(i).getIdInteger());
            }
	        watchList.deleteFromWatchList(programIds);
    	}
    }
        
    /**
     * Adds every episode of every fetched season together with all season ids; a series with no
     * seasons sends two empty arrays.
     */
    public void addSeriesToWatchlist() {
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
	        WatchList watchList = Session.getSharedInstance().getWatchList();
	        ArrayList<FeaturedSeasonItemModel> items = _seriesModel.getSeriesItem().getSeasonsArrayList();
	        
	        ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();
	        // One slot per season, filled in season order.
	        int [] seasonIds = new int[items.size()];
	        int cnt = 0;
	        for(FeaturedSeasonItemModel season : items) {
				ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
				seasonIds[cnt] = season.getIdInteger();
				cnt++;
				for(EpisodeContentModel episode : seasonEpisodes) {
					episodes.add(episode);
				}
			}
	        
	        int [] programIds = new int[episodes.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = episodes.get(i).getIdInteger();
            }
	        watchList.addToWatchList(programIds, seasonIds, watchList.getOrderIndex());
    	}
    }

    /**
     * Removes every episode of every season by watchlist entry id; season ids are not sent on
     * removal.
     */
    public void deleteSeriesFromWatchlist() {
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
	        WatchList watchList = Session.getSharedInstance().getWatchList();
	        ArrayList<FeaturedSeasonItemModel> items = _seriesModel.getSeriesItem().getSeasonsArrayList();
	        
	        ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();
	        for(FeaturedSeasonItemModel season : items) {
				ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();

				for(EpisodeContentModel episode : seasonEpisodes) {
					episodes.add(episode);
				}
			}
	        
	        int [] programIds = new int[episodes.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = watchList.getContentWatchListIdFromProgramId(episodes.get(i).getIdInteger());
            }
	        watchList.deleteFromWatchList(programIds);
    	}
    }

    /**
     * Adds the episodes and the id of the season whose formatted title equals the spinner
     * selection. If no title matches, no episodes are sent and the season id slot keeps Java's
     * default of 0.
     */
    public void addSeasonFromSeriesToWatchlist() {
        if (!Session.getSharedInstance().isLoggedIn()) {
            Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
            authenticationIntent.putExtra("CV55", "Connexion");
            authenticationIntent.putExtra("event3", "");
            startActivity(authenticationIntent);
            return;
        }

        WatchList watchList = Session.getSharedInstance().getWatchList();
        ArrayList<FeaturedSeasonItemModel> items = _seriesModel.getSeriesItem().getSeasonsArrayList();

        ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();
        int [] seasonIds = new int[1];

        for(FeaturedSeasonItemModel season : items) {
            if(_spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition()).equals(String.format(getResources().getString(R.string.season), season.getSeasonNumberInteger()))) {
                ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
                for(EpisodeContentModel episode : seasonEpisodes) {
                    episodes.add(episode);
                }
                seasonIds[0] = season.getIdInteger();
                break;
            }
        }

        int [] programIds = new int[episodes.size()];
        for(int i = 0; i < programIds.length; i++) {
            programIds[i] = episodes.get(i).getIdInteger();
        }

        watchList.addToWatchList(programIds, seasonIds, watchList.getOrderIndex());
    }

    /**
     * Removes the episodes of the selected season. Episodes whose watchlist lookup returns -1 are
     * left out of the request.
     */
    public void deleteSeasonFromSeriesToWatchlist() {
        if (!Session.getSharedInstance().isLoggedIn()) {
            Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
            authenticationIntent.putExtra("CV55", "Connexion");
            authenticationIntent.putExtra("event3", "");
            startActivity(authenticationIntent);
            return;
        }

        WatchList watchList = Session.getSharedInstance().getWatchList();
        ArrayList<FeaturedSeasonItemModel> items = _seriesModel.getSeriesItem().getSeasonsArrayList();

        ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();

        for(FeaturedSeasonItemModel season : items) {
            if(_spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition()).equals(String.format(getResources().getString(R.string.season), season.getSeasonNumberInteger()))) {
                ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
                for(EpisodeContentModel episode : seasonEpisodes) {
                    episodes.add(episode);
                }
                break;
            }
        }

        // The Vector collects only the ids that were found and is then copied into an array of
        // exactly that size.
        Vector<Integer> programIdsVector = new Vector<Integer>(episodes.size());
        for(int i = 0; i < episodes.size(); i++) {
            Integer watchlistId = watchList.getContentWatchListIdFromProgramId(episodes.get(i).getIdInteger());
            if(watchlistId != -1) {
                programIdsVector.add(watchlistId);
            }
        }

        int [] programIds = new int[programIdsVector.size()];
        for(int i = 0; i < programIds.length; i++) {
            programIds[i] = programIdsVector.get(i);
        }

        watchList.deleteFromWatchList(programIds);
    }
    
    /**
     * Adds the episodes of the season held in _item together with that season's id; _item must be
     * a FeaturedSeasonItemModel.
     */
    public void addSeasonToWatchlist() {
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
    		FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel) _item;
    		
	        WatchList watchList = Session.getSharedInstance().getWatchList();
	        
            ArrayList<EpisodeContentModel> episodes = seasonItem.getEpisodesArrayList();
	        
	        int [] programIds = new int[episodes.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = episodes.get(i).getIdInteger();
            }
	        watchList.addToWatchList(programIds, new int [] {seasonItem.getIdInteger()}, watchList.getOrderIndex());
    	}
    }
    
    /**
     * Removes the episodes of the season held in _item by watchlist entry id.
     */
    public void deleteSeasonFromWatchlist() {
    	if(!Session.getSharedInstance().isLoggedIn()) {
    		Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
    		authenticationIntent.putExtra("CV55", "Connexion");
    		authenticationIntent.putExtra("event3", "");
    		startActivity(authenticationIntent);
    	} else {
    		FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel) _item;
    		
	        WatchList watchList = Session.getSharedInstance().getWatchList();
	        
            ArrayList<EpisodeContentModel> episodes = seasonItem.getEpisodesArrayList();
	        
	        int [] programIds = new int[episodes.size()];
            for(int i = 0; i < programIds.length; i++) {
                programIds[i] = watchList.getContentWatchListIdFromProgramId(episodes.get(i).getIdInteger());
            }
	        watchList.deleteFromWatchList(programIds);
    	}
    }

    @Override
    public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
    	ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) av.getAdapter();
        String seasonTitle = adapter.getItem(position).toString();
    	
        if (!seasonTitle.equalsIgnoreCase(getResources().getString(R.string.all_seasons))) {
            // The season number is the text after the last space; for example, a title ending in "
            // 3" gives 3. The title must end in a number, or parseInt throws.
            int seasonInt = Integer.parseInt(seasonTitle.substring(seasonTitle.lastIndexOf(' ') + 1));
            ArrayList<FeaturedSeasonItemModel> seasonsArrayList = _seriesModel.getSeriesItem().getSeasonsArrayList();
            Iterator<FeaturedSeasonItemModel> seasonIterator = seasonsArrayList.iterator();

            while(seasonIterator.hasNext()) {
                FeaturedSeasonItemModel curSeason = seasonIterator.next();
                if(curSeason.getSeasonNumberInteger() == seasonInt){
                	// Unlike displayDefaultContent, this shows the chosen season's episodes
                	// without the availability filter.
                	_listView.setAdapter(null);

                    ImageModel image = curSeason.getKeyArtImageModel();

                    // Key art changes only when the season has its own non-empty image UUID.
                    if (image != null) {
                        String uuid = image.getUUID();
                        if (uuid != null && !uuid.equals("")) {
                            setSeriesImageBackground(uuid);
                        }
                    }

                    // The toggle listeners are wired again here as well, since the selected-season
                    // list replaces the default one.
                    ArrayList<EpisodeContentModel> episodesArrayList = curSeason.getEpisodesArrayList();
                    if(_buttonContainer.getVisibility() == View.VISIBLE) {
                        _extrasButton.setOnClickListener(this);
                        _episodesButton.setText(_listView.getContext().getResources().getString(R.string.episodes_capital));
                        _episodesButton.setOnClickListener(this);
                    }

                    if (getTmnApplication().isPhone()) {
                        GenericContentAdapter episodesAdapter = new GenericContentAdapter(_listView.getContext());
                        episodesAdapter.setHasImage(false);
                        episodesAdapter.addAll(episodesArrayList);
                        episodesAdapter.addItemClickListener(this);
                        _listView.setAdapter(episodesAdapter);
                    } else {

                        Resources res = null;

                        if (getActivity() != null && getActivity().getResources() != null) {
                            Activity activity = getActivity();
                            res = activity.getResources();
                        }

                        setTabletEpisodesCount(res, episodesArrayList.size());
                        GenericContentTabletAdapter episodesAdapter = new GenericContentTabletAdapter(_listView.getContext());
                        episodesAdapter.setHasImage(false);
                        episodesAdapter.addAll(episodesArrayList);
                        episodesAdapter.addItemClickListener(this);
                        episodesAdapter.setWatchListedItems();
                        _listView.setAdapter(episodesAdapter);

                    }

                    break;
                }
            }
        	
        	// The buttons change only when the header builder allowed watchlist buttons; the
        	// selected season decides between add and remove.
        	if(_shouldShowWatchlistButtons) {
                if(seasonFromSeriesIsInWatchList()) {
                    _watchlistButton.setVisibility(View.GONE);
                    _watchlistDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    _watchlistDeleteButton.setVisibility(View.GONE);
                    _watchlistButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The all-seasons entry rebuilds the default list and judges the buttons by the whole
            // series.
            displayDefaultContent();
            if(_shouldShowWatchlistButtons) {
                if(seriesIsInWatchList()) {
                    _watchlistButton.setVisibility(View.GONE);
                    _watchlistDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    _watchlistDeleteButton.setVisibility(View.GONE);
                    _watchlistButton.setVisibility(View.VISIBLE);
                }
            }
			return;
		}
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}

    /**
     * Gathers role-scoped content ids from the current model: series episodes and extras, else
     * collection programs, else genre movies. It then requests their play positions, splitting
     * large sets into several requests. It does nothing when logged out or when no model is
     * loaded.
     */
    private void pullContentPlayPositions() {
        //collect all content ids, and get play positions
        if (Session.getSharedInstance().isLoggedIn()) {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

            if (_seriesModel != null) {
                ArrayList<FeaturedSeasonItemModel>  seasonsArrayList = _seriesModel.getSeriesItem().getSeasonsArrayList();
                // A series without a season list sends no request.
                if(seasonsArrayList == null) return;
                Iterator<FeaturedSeasonItemModel> seasonsIterator = seasonsArrayList.iterator();
                // The role id comes from the current account's role, so a logged-in session with
                // an account is required.
                Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();

                while (seasonsIterator.hasNext()) {
                    FeaturedSeasonItemModel curSeasonItem = seasonsIterator.next();
                    ArrayList<EpisodeContentModel> episodesArrayList = curSeasonItem.getEpisodesArrayList();
                    ArrayList<ExtrasContentModel> extrasArrayList = curSeasonItem.getExtrasArrayList();

                    if (episodesArrayList != null) {
                        Iterator<EpisodeContentModel> episodesIterator = episodesArrayList.iterator();
                        while (episodesIterator.hasNext()) {
                            EpisodeContentModel curEpisode = episodesIterator.next();
                            // Each id is the current role id, an underscore and the content id;
                            // for example, role 7 and episode 1234 give 7_1234.
                            params.add(new Pair<String, String>( "content_id",
                                    roleId
                                            + "_"
                                            + curEpisode.getIdInteger()));
                        }
                    }

                    if (extrasArrayList != null) {
                        Iterator<ExtrasContentModel> extrasIterator = extrasArrayList
                                .iterator();
                        while (extrasIterator.hasNext()) {
                            ExtrasContentModel curExtra = extrasIterator.next();
                            params.add(new Pair<String, String>( "content_id",
                                    roleId
                                            + "_"
                                            + curExtra.getIdInteger()));

                        }
                    }
                }
            } else if (_collectionDetailsModel != null) {
                ArrayList<FeaturedItemModel> content = _collectionDetailsModel.getCollectionDetails().getProgramsArrayList();
                Iterator<FeaturedItemModel> iterator = content.iterator();
                Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                while (iterator.hasNext()) {
                    params.add(new Pair<String, String>("content_id",
                            roleId
                                    + "_"
                                    + iterator.next().getIdInteger()));
                }
            } else if (_genreDetailsModel != null) {
                Iterator<MovieContentModel> iterator = _genreDetailsModel.getMoviesArrayList().iterator();
                Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                while (iterator.hasNext()) {
                    params.add(new Pair<String, String>( "content_id",
                            roleId
                                    + "_"
                                    + iterator.next().getIdInteger()));
                }
            } else {
                // With no model yet, no request is sent; didCompleteFetch calls this again after a
                // successful load.
                return;
            }

            // Request play positions in chunks of at most 50 ids
            if (params.size() > APIConstants.MAX_PLAY_POSITION_IDS) {
                // Example with a limit of 50 and 120 ids: the chunks hold 50, 50 and 20 ids. done
                // is set as soon as paramsPos reaches the end, even in the middle of a chunk.
                boolean done = false;
                int paramsPos = 0;

                while (!done) {
                    List<Pair<String, String>> paramSection = new ArrayList<Pair<String, String>>();
                    for (int i = 0; i < APIConstants.MAX_PLAY_POSITION_IDS; i++) {
                        paramSection.add(params.get(paramsPos));
                        paramsPos++;

                        // Checking after each add stops exactly at the last id, so the final chunk
                        // may be short.
                        if (paramsPos == params.size()) {
                            done = true;
                            break;
                        }
                    }

                    poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                    // Each chunk is listed so onStop can cancel it; every chunk is answered
                    // separately in onPostResponse.
                    _chunkPosters.add(poster);
                    poster.setListener(this);
                    poster.getWithQueryParams("https://idp.tvauth.example/rest/1.0/urn:example:com:sp:streamapp:prod:3/vcs/",
                            paramSection, Session.getSharedInstance().getAkamaiSessionCookie());
                }
            } else {
                // A single request is tracked only through poster.
                poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                poster.setListener(this);
                poster.getWithQueryParams("https://idp.tvauth.example/rest/1.0/urn:example:com:sp:streamapp:prod:3/vcs/",
                        params, Session.getSharedInstance().getAkamaiSessionCookie());
            }
        }
    }

    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String extra, int status) {
        if (type == APIPosterType.PLAY_POSITION && jsonObject != null
                && status == APIPoster.STATUS_SUCCESS) {
            // Only successful, non-null PLAY_POSITION responses are applied; anything else is
            // logged.
            PlayPositionModel positionsModel = new PlayPositionModel(
                    (JSONObject) jsonObject);
            ArrayList<VCSDocument> vcsDocuments = positionsModel
                    .getVCSDocuments();



            if (getTmnApplication().isPhone()) {

                if (_listView != null && _listView.getAdapter() != null) {

                    // A list with a header wraps its adapter, so the header adapter is unwrapped
                    // before the cast.
                    if (_listView.getAdapter() instanceof HeaderViewListAdapter) {
                        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) _listView
                                .getAdapter();

                        GenericContentAdapter adapter = (GenericContentAdapter) headerAdapter
                                .getWrappedAdapter();
                        adapter.setContentPlayPositions(vcsDocuments);
                    } else if (_listView.getAdapter() instanceof GenericContentAdapter) {
                        GenericContentAdapter adapter = (GenericContentAdapter) _listView
                                .getAdapter();
                        adapter.setContentPlayPositions(vcsDocuments);
                    }

                }

            } else {

                if (_listView.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) _listView
                            .getAdapter();

                    GenericContentTabletAdapter adapter = (GenericContentTabletAdapter) headerAdapter
                            .getWrappedAdapter();
                    adapter.setContentPlayPositions(vcsDocuments);

                } else if (_listView.getAdapter() instanceof GenericContentTabletAdapter) {
                    GenericContentTabletAdapter headerAdapter = (GenericContentTabletAdapter) _listView
                            .getAdapter();
                    headerAdapter.setContentPlayPositions(vcsDocuments);
                }

            }

        } else {
            Log.e(TAG, "Error getting VCS Documents");
        }
    }

    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType) {
        // Only successes that are not reorders recompute the button state.
        if (watchListWorkType != WatchListWorkType.REORDER && watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
            Log.e(TAG, "WATCHLIST DONE");

            // Starts as true and is cleared by whichever check matches _item. A HeroModel or
            // StandardModel is judged only by its featured item below.
            boolean isContentInWatchList = true;

            FeaturedItemModel featuredItem = null;

            if (_item instanceof HeroModel) {
                featuredItem = ((HeroModel) _item).getFeaturedItem();
            } else if (_item instanceof StandardModel) {
                StandardModel standardItem = (StandardModel) _item;
                featuredItem = standardItem.getFeaturedItem();
                switch (featuredItem.getFeaturedItemType()) {
                    case COLLECTION:

                        Log.e(TAG, "cOLLECTION WATCHLIST");

                        break;

                }
            } else if (_item instanceof CollectionModel || _item instanceof FeaturedCollectionItemModel) {
                if (collectionIsInWatchList()) {
                } else {
                    isContentInWatchList = false;
                }
            } else if (_item instanceof GenreModel) {
                if (genreIsInWatchList()) {
                } else {
                    isContentInWatchList = false;
                }
            } else if (_item instanceof FeaturedSeasonItemModel || _item instanceof SeriesSearchItemModel) {
                if (seriesIsInWatchList() || seasonIsInWatchList()) {
                } else {
                    isContentInWatchList = false;
                }
            }

            // Featured seasons and collections inside a HeroModel or StandardModel are checked the
            // same way as bare ones.
            if (featuredItem != null && featuredItem instanceof FeaturedSeasonItemModel && !seasonIsInWatchList()) {
                isContentInWatchList = false;
            } else if (featuredItem != null && featuredItem instanceof FeaturedCollectionItemModel && !collectionIsInWatchList()) {
                isContentInWatchList = false;
            }

            // Series decide by the spinner: all seasons need every episode, and a single season
            // needs that season's playable episodes.
            if (_item instanceof FeaturedSeriesItemModel || (featuredItem != null && featuredItem instanceof FeaturedSeriesItemModel)) {


                // A null selection takes the single-season path.
                String seasonName = (String) _spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition());

                if (seasonName != null && seasonName.equalsIgnoreCase(getResources().getString(R.string.all_seasons))) {

                    if (seriesIsInWatchList()) {

                    } else {
                        isContentInWatchList = false;
                    }
                } else {

                    if (seasonFromSeriesIsInWatchList()) {

                    } else {
                        isContentInWatchList = false;
                    }
                }

            }

            // Only for users allowed to see them, as after a season change.
            if (_shouldShowWatchlistButtons) {
            if (isContentInWatchList) {
                if (_watchlistButton != null) {
                    _watchlistButton.setVisibility(View.GONE);
                }
                if (_watchlistDeleteButton != null) {
                    _watchlistDeleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (_watchlistButton != null) {
                    _watchlistButton.setVisibility(View.VISIBLE);
                }
                if (_watchlistDeleteButton != null) {
                    _watchlistDeleteButton.setVisibility(View.GONE);
                }
            }
            }

            // The row adapters are redrawn after every change; the tablet adapter also reloads its
            // watchlist marks first.
            if (_listView != null) {
                ListAdapter adapter = _listView.getAdapter();

                if (adapter instanceof HeaderViewListAdapter) {
                    ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();

                    if (wrappedAdapter instanceof BaseAdapter) {
                        ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
                    }
                    if (wrappedAdapter instanceof GenericContentTabletAdapter) {
                        ((GenericContentTabletAdapter) wrappedAdapter).setWatchListedItems();
                        ((GenericContentTabletAdapter) wrappedAdapter).notifyDataSetChanged();
                    }
                } else if (adapter instanceof GenericContentTabletAdapter) {
                    ((GenericContentTabletAdapter) adapter).setWatchListedItems();
                    ((GenericContentTabletAdapter) adapter).notifyDataSetChanged();
                }
            }
        }

        // The buttons are re-enabled even after a failed request, so the user can try again.
        if (watchListWorkType != WatchListWorkType.REORDER) {
            if (_watchListBtn != null) {
                _watchListBtn.setEnabled(true);
            }

            if (_watchListCheckedBtn != null) {
                _watchListCheckedBtn.setEnabled(true);
            }

        }
    }

    /**
     * True when the user is logged in, the collection is not a free preview and every program on
     * an authorized network is on the watchlist. Unauthorized programs are skipped, so an empty or
     * fully unauthorized collection counts as true.
     */
    private boolean collectionIsInWatchList() {
        boolean result = false;
        if(_collectionDetailsModel != null && !_collectionDetailsModel.getCollectionDetails().getIsFreePreviewBoolean() && Session.getSharedInstance().isLoggedIn()) {

            boolean loggedIn = Session.getSharedInstance().isLoggedIn();
            boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
            boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

            WatchList watchlist = Session.getSharedInstance().getWatchList();
            ArrayList<FeaturedItemModel> items = _collectionDetailsModel.getCollectionDetails().getProgramsArrayList();

            boolean isGood = true;
            Iterator<FeaturedItemModel> iterator = items.iterator();
            while(iterator.hasNext()) {

                FeaturedItemModel item = iterator.next();

                NetworkModel network = item.getNetwork();
                // Same network rule as in addCollectionToWatchlist.
                boolean isTMNE = network != null && network.getIdString().equalsIgnoreCase("CP");

                if (network != null && loggedIn && isTMNE && !isTMNEAuthorized) {
                    // not authorized for this network, skip
                } else if (network != null && loggedIn && !isTMNE && !isTMNAuthorized) {
                    // not authorized for this network, skip
                } else if(!watchlist.isContentInWatchList(item.getIdInteger())) {
                    isGood = false;
                    break;
                }
            }
            result = isGood;
        }
        return result;
    }

    /**
     * True when logged in and every genre movie is on the watchlist; an empty movie list gives
     * true and a null one false.
     */
    private boolean genreIsInWatchList() {
        boolean result = false;
        if(_genreDetailsModel != null && Session.getSharedInstance().isLoggedIn()) {
            WatchList watchlist = Session.getSharedInstance().getWatchList();
            if(_genreDetailsModel.getMoviesArrayList() != null) {
	            ArrayList<MovieContentModel> items = _genreDetailsModel.getMoviesArrayList();

	            boolean isGood = true;
	            Iterator<MovieContentModel> iterator = items.iterator();
	            while(iterator.hasNext()) {
		            MovieContentModel item = iterator.next();
		            if(!watchlist.isContentInWatchList(item.getIdInteger())) {
		                isGood = false;
		                break;
		            }
	            }
	            result = isGood;
            }
        }
        return result;
    }

    /**
     * True when logged in and every episode of every fetched season is on the watchlist; the loop
     * stops at the first missing episode.
     */
    private boolean seriesIsInWatchList() {
        boolean result = false;
        if(_seriesModel != null && Session.getSharedInstance().isLoggedIn()) {
            WatchList watchlist = Session.getSharedInstance().getWatchList();
            ArrayList<FeaturedSeasonItemModel> seasons = _seriesModel.getSeriesItem().getSeasonsArrayList();

            boolean isGood = true;
            for(FeaturedSeasonItemModel season : seasons) {
                ArrayList<EpisodeContentModel> episodes = season.getEpisodesArrayList();
                Iterator<EpisodeContentModel> iterator = episodes.iterator();
                while(iterator.hasNext()) {
                    EpisodeContentModel episode = iterator.next();
                    if(!watchlist.isContentInWatchList(episode.getIdInteger())) {
                        isGood = false;
                        break;
                    }
                }
                if(!isGood) break;
            }
            result = isGood;
        }
        return result;
    }

    /**
     * Checks the season whose formatted title equals the spinner selection. Episodes that cannot
     * play are skipped, except in an upcoming series for episodes numbered with
     * _upcomingSeriesNumber. When no season matches, as with the all-seasons entry, nothing is
     * checked and the result is true.
     */
    private boolean seasonFromSeriesIsInWatchList() {
        if(_seriesModel != null && Session.getSharedInstance().isLoggedIn()) {
            WatchList watchlist = Session.getSharedInstance().getWatchList();
            ArrayList<FeaturedSeasonItemModel> seasons = _seriesModel.getSeriesItem().getSeasonsArrayList();

            boolean isGood = true;
            for(FeaturedSeasonItemModel season : seasons) {
                if(_spinnerAdapter.getItem(_titleSpinner.getSelectedItemPosition()).equals(String.format(getResources().getString(R.string.season), season.getSeasonNumberInteger()))) {
                    ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
                    for(EpisodeContentModel episode : seasonEpisodes) {
                        if (!episode.getAvailabilityWindow().shouldShowPlayButton() && !(_upcomingSeries && Integer.toString(episode.getSeasonNumberInteger()).equalsIgnoreCase(_upcomingSeriesNumber))) {
                               continue;
                        }
                        if(!watchlist.isContentInWatchList(episode.getIdInteger())) {
                            isGood = false;
                            break;
                        }
                    }
                }
            }
            return isGood;
        }
        return false;
    }

    /**
     * For a featured season, checks its episodes, or the fetched season's episodes when the counts
     * differ. For a search result, checks the episode ids it carries. Any other _item type gives
     * true when logged in.
     */
    private boolean seasonIsInWatchList() {
        boolean result = false;
        if(_item != null && Session.getSharedInstance().isLoggedIn()) {
            WatchList watchlist = Session.getSharedInstance().getWatchList();

            boolean isGood = true;

            if (_item instanceof FeaturedSeasonItemModel) {
                ArrayList<EpisodeContentModel> seasonEpisodes = ((FeaturedSeasonItemModel) _item).getEpisodesArrayList();

                // Use the fetched season's episodes when the episode counts differ
                if (_seriesModel != null && (seasonEpisodes.size() != _seriesModel.getSeriesItem().getSeasonsArrayList().get(0).getEpisodesArrayList().size())) {
                    seasonEpisodes = _seriesModel.getSeriesItem().getSeasonsArrayList().get(0).getEpisodesArrayList();
                }

                Iterator<EpisodeContentModel> iterator = seasonEpisodes.iterator();
                while (iterator.hasNext()) {
                    EpisodeContentModel episode = iterator.next();
                    if (!watchlist.isContentInWatchList(episode.getIdInteger())) {
                        isGood = false;
                        break;
                    }
                }
            } else if (_item instanceof SeriesSearchItemModel) {

                // Search results store episode ids directly, so no fetched model is needed.
                ArrayList<Integer> seasonEpisodesIds = ((SeriesSearchItemModel) _item).getEpisodeIdArrayList();
                Iterator<Integer> iterator = seasonEpisodesIds.iterator();
                while(iterator.hasNext()) {
                    Integer episodeId = iterator.next();
                    if(!watchlist.isContentInWatchList(episodeId)) {
                        isGood = false;
                        break;
                    }
                }
            }

            result = isGood;
        }
        return result;
    }

    @Override
    public void onLoginCompleted() {
        pullContentPlayPositions();
    }

    @Override
    public void onLogoutCompleted() {
        if (getTmnApplication().isPhone()) {
            if (_listView != null) {
                if (_listView.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) _listView
                            .getAdapter();
                    GenericContentAdapter adapter = (GenericContentAdapter) headerAdapter
                            .getWrappedAdapter();
                    adapter.clearContentPlayPositions();
                } else if (_listView.getAdapter() != null) {
                    ListAdapter listAdapter = _listView.getAdapter();
                    if (listAdapter instanceof GenericContentAdapter) {
                        ((GenericContentAdapter) _listView.getAdapter()).clearContentPlayPositions();
                    } else if (listAdapter instanceof GenericContentTabletAdapter) {
                        ((GenericContentTabletAdapter) _listView.getAdapter()).clearContentPlayPositions();
                        ((GenericContentTabletAdapter) _listView.getAdapter()).setWatchListedItems();
                    }
                }
            }
        }
    }

    @Override
    public void onProfileChanged() {
        pullContentPlayPositions();
    }

    @Override
    public void onSessionInitialized() {
    }

    @Override
    public void adapterClickedView(View view, Object object) {
        WatchList watchList = Session.getSharedInstance().getWatchList();

        int viewID = view.getId();

        switch (viewID) {
            // Preview buttons play the first trailer of the row's content when one exists.
            case R.id.row_atoz_preview_btn:

                if (object instanceof StandardModel) {
                    FeaturedItemModel featuredItem = ((StandardModel) object).getFeaturedItem();

                    switch (featuredItem.getFeaturedItemType()) {
                        case SEASON:
                            FeaturedSeasonItemModel featuredSeasonItem = (FeaturedSeasonItemModel) featuredItem;

                            if (!featuredSeasonItem.getTrailersArrayList().isEmpty()) {
                                Log.d(TAG, "Playing season trailer...");
                                // Season trailers take their rating from the first episode's first
                                // rating, so the season needs at least one episode with a rating.
                                playContent(Integer.toString(featuredSeasonItem.getTrailersArrayList().get(0).getIdInteger()), featuredSeasonItem.getEpisodesArrayList().get(0).getRatingsArrayList().get(0).getIdString(), featuredSeasonItem.getNetwork().getIdString(), 1, 0, AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER, null, null, null, featuredSeasonItem.getAkamaiTitle(), featuredSeasonItem.getAkamaiShow(), featuredSeasonItem.getPosterImageModel().getUUID());
                            }

                            break;

                        // Movies use their first rating and their real runtime and elapsed time.
                        case MOVIE:
                            FeaturedMovieItemModel featuredMovieItem = (FeaturedMovieItemModel) featuredItem;

                            if (!featuredMovieItem.getTrailersArrayList().isEmpty()) {
                                Log.d(TAG, "Playing movie trailer...");
                                playContent(Integer.toString(featuredMovieItem.getTrailersArrayList().get(0).getIdInteger()), featuredMovieItem.getRatingsArrayList().get(0).getIdString(), featuredMovieItem.getNetwork().getIdString(), featuredMovieItem.getRuntimeInteger(), featuredMovieItem.getMediaElapsedTime(), AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER, null, null, null, featuredMovieItem.getAkamaiTitle(), featuredMovieItem.getAkamaiShow(), featuredMovieItem.getPosterImageModel().getUUID());
                            }
                            break;

                    }

                } else if (object instanceof MovieContentModel) {
                    // Genre and collection movie rows pass their ratings through
                    // getMovieRatingForLocationM.
                    MovieContentModel movie = (MovieContentModel) object;

                    if (!movie.getTrailersArrayList().isEmpty()) {
                        playContent(Integer.toString(movie.getTrailersArrayList().get(0).getIdInteger()), getMovieRatingForLocationM(movie.getRatingsArrayList()), movie.getNetwork().getIdString(), movie.getRuntimeInteger(), movie.getMediaElapsedTime(), AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER, null, null, null, movie.getAkamaiTitle(), movie.getAkamaiShow(), movie.getPosterImage().getUUID());
                    }
                } else if (object instanceof FeaturedMovieItemModel) {
                    // Featured movies play a trailer only when a nonzero trailer id, a rating, a
                    // network id, a runtime and an elapsed time are all present; otherwise the tap
                    // does nothing.
                    FeaturedMovieItemModel item = (FeaturedMovieItemModel) object;
                    if (item != null) {
                        ArrayList<TrailerContentModel> trailers = item.getTrailersArrayList();
                        if (trailers != null && trailers.size() > 0) {
                            Integer integer = trailers.get(0).getIdInteger();
                            String trailerIntegerId = null;

                            if (integer != null && integer != 0) {
                                trailerIntegerId = integer.toString();
                            }

                            String rating = getMovieRatingForLocationM(item.getRatingsArrayList());

                            String networkId = null;
                            NetworkModel network = item.getNetwork();

                            if (network != null) {
                                networkId = network.getIdString();
                            }

                            Integer runtimeInteger =  item.getRuntimeInteger();
                            Integer mediaElapsedTime = item.getMediaElapsedTime();

                            if (trailerIntegerId != null && rating != null &&
                                    networkId != null &&
                                    runtimeInteger != null &&
                                    mediaElapsedTime != null) {

                                playContent(trailerIntegerId, rating,
                                        networkId, runtimeInteger, mediaElapsedTime,
                                        AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER,
                                        null, null, null,
                                        item.getAkamaiTitle(), item.getAkamaiShow(), item.getPosterImageModel().getUUID());
                            }

                        }
                    }

                }

                break;

            // Action buttons play the row's own content.
            case R.id.row_atoz_action_btn:

                // Free-preview content plays without login; anything else needs a logged-in
                // session.
                boolean isFreePreview = false;

                if (object instanceof FeaturedItemModel) {
                    Log.d(TAG, "Featured ITEM ...");
                    FeaturedItemModel feature = (FeaturedItemModel) object;
                    isFreePreview = feature.getIsFreePreviewBoolean();

                } else if (object instanceof MovieContentModel) {
                    Log.d(TAG, "MovieContent ITEM ...");

                    MovieContentModel movie = (MovieContentModel) object;
                    isFreePreview = movie.getIsFreePreviewBoolean();

                } else if (object instanceof EpisodeContentModel) {
                    Log.d(TAG, "Episode ITEM ...");

                    EpisodeContentModel episode = (EpisodeContentModel) object;
                    isFreePreview = episode.getIsFreePreviewBoolean();

                } else if (object instanceof ExtrasContentModel) {
                    Log.d(TAG, "Extras ITEM ...");

                    ExtrasContentModel extra = (ExtrasContentModel) object;
                    isFreePreview = extra.getIsFreePreviewBoolean();
                }


                if (!Session.getSharedInstance().isLoggedIn() && !isFreePreview) {
                    Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
                    authenticationIntent.putExtra("CV55", "Connexion");
                    authenticationIntent.putExtra("event3", "");
                    startActivity(authenticationIntent);
                } else {

                    // Each type passes its genres to setAdultGenreM before playback, then calls
                    // playContent with its own analytics fields.
                    ArrayList<GenreModel> genres = new ArrayList<GenreModel>();

                    if (object instanceof FeaturedItemModel) {
                        Log.d(TAG, "Featured ITEM ...");

                        FeaturedItemModel feature = (FeaturedItemModel) object;
                        genres = feature.getGenresArrayList();
                        setAdultGenreM(genres);
                        playContent(Integer.toString(feature.getIdInteger()), getMovieRatingForLocationM(feature.getRatingsArrayList()), feature.getNetwork().getIdString(), feature.getRuntimeInteger(), feature.getMediaElapsedTime(), feature.getGenreName(), feature.getAnalyticsVideoType(), feature.getAnalyticsEpisodeName(), feature.getAnalyticsEpisodeNr(), feature.getAnalyticsSeasonNr(), feature.getAkamaiTitle(), feature.getAkamaiShow(), feature.getPosterImageModel().getUUID());
                    } else if (object instanceof MovieContentModel) {
                        Log.d(TAG, "MovieContent ITEM ...");

                        MovieContentModel movie = (MovieContentModel) object;
                        genres = movie.getGenresArrayList();
                        setAdultGenreM(genres);

                        playContent(Integer.toString(movie.getIdInteger()), getMovieRatingForLocationM(movie.getRatingsArrayList()), movie.getNetwork().getIdString(), movie.getRuntimeInteger(), movie.getMediaElapsedTime(), movie.getGenreName(), AppConstants.ANALYTICS_MOVIE, null, null, null,  movie.getAkamaiTitle(), movie.getAkamaiShow(), movie.getPosterImage().getUUID());
                    } else if (object instanceof EpisodeContentModel) {
                        Log.d(TAG, "Episode ITEM ...");

                        EpisodeContentModel episode = (EpisodeContentModel) object;
                        genres = episode.getGenresArrayList();
                        setAdultGenreM(genres);
                        // Episode titles are prefixed with the group title mTitle, and the poster
                        // comes from the episode's season.
                        playContent(Integer.toString(episode.getIdInteger()), getMovieRatingForLocationM(episode.getRatingsArrayList()), episode.getNetwork().getIdString(), episode.getRuntimeInteger(), episode.getMediaElapsedTime(), episode.getGenreName(), AppConstants.ANALYTICS_EPISODE, episode.getTitleString(), Integer.toString(episode.getEpisodeNumberInteger()), Integer.toString(episode.getSeasonNumberInteger()), mTitle + episode.getAkamaiTitle(), mTitle, episode.getSeason().getPosterImageModel().getUUID());
                    } else if (object instanceof ExtrasContentModel) {
                        Log.d(TAG, "Extra ITEM ...");

                        ExtrasContentModel extra = (ExtrasContentModel) object;
                        genres = extra.getGenresArrayList();
                        setAdultGenreM(genres);

                        // Extras pass no poster UUID.
                        playContent(Integer.toString(extra.getIdInteger()), getMovieRatingForLocationM(extra.getRatingsArrayList()), extra.getNetwork().getIdString(), extra.getRuntimeInteger(), extra.getMediaElapsedTime(), extra.getGenreName(), AppConstants.ANALYTICS_EXTRAS, null, null, null, extra.getAkamaiTitle(), extra.getAkamaiShow(), null);
                    }
                }

                break;
            // Adds one row item at the next order index.
            case R.id.row_atoz_add_watchlist:
                if (!Session.getSharedInstance().isLoggedIn()) {
                    Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
                    authenticationIntent.putExtra("CV55", "Connexion");
                    authenticationIntent.putExtra("event3", "");
                    startActivity(authenticationIntent);
                } else {
                    Log.e(TAG, "Watchlist add registered ...");
                    // A watchlist id of 0 marks a row item as not yet added. Setting it to -1
                    // before the request means repeated taps send nothing until the id changes
                    // again.
                    _watchListBtn = view;
                    _watchListBtn.setEnabled(false);

                    if (object instanceof FeaturedItemModel) {

                        Log.d(TAG, "Featured");

                        FeaturedItemModel feature = (FeaturedItemModel) object;

                        if (feature.getWatchlistIdInteger() == 0) {
                            feature.setWatchlistIdInteger(-1);
                            int[] programIds = new int[1];
                            programIds[0] = feature.getIdInteger();
                            watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
                        }
                    } else if (object instanceof StandardModel) {

                        Log.d(TAG, "Standard");

                        StandardModel standard = (StandardModel) object;
                        FeaturedItemModel featuredItem = standard.getFeaturedItem();

                        if (featuredItem.getWatchlistIdInteger() == 0) {
                            featuredItem.setWatchlistIdInteger(-1);
                            int[] programIds = new int[1];
                            programIds[0] = standard.getFeaturedItem().getIdInteger();
                            watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
                        }
                    } else if (object instanceof EpisodeContentModel) {
                        Log.d(TAG, "Episode");

                        EpisodeContentModel episode = (EpisodeContentModel) object;

                        if (episode.getWatchlistIdInteger() == 0) {
                            episode.setWatchlistIdInteger(-1);
                            int[] programIds = new int[1];
                            programIds[0] = episode.getIdInteger();
                            Log.e(TAG, "This ADD got hit ..." + episode.getIdInteger());
                            watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
                        }

                    } else if (object instanceof MovieContentModel) {
                        Log.d(TAG, "Movie");

                        MovieContentModel movie = (MovieContentModel) object;

                        if (movie.getWatchlistIdInteger() == 0) {
                            movie.setWatchlistIdInteger(-1);
                            int[] programIds = new int[1];
                            programIds[0] = movie.getIdInteger();
                            watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
                        }

                    } else if (object instanceof ExtrasContentModel) {
                        Log.d(TAG, "Featured");

                        ExtrasContentModel feature = (ExtrasContentModel) object;

                        if (feature.getWatchlistIdInteger() == 0) {
                            feature.setWatchlistIdInteger(-1);
                            int[] programIds = new int[1];
                            programIds[0] = feature.getIdInteger();
                            watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
                        }
                    }
                }

                break;

            // Removes one row item.
            case R.id.row_atoz_remove_watchlist:
                if (!Session.getSharedInstance().isLoggedIn()) {
                    Intent authenticationIntent = new Intent(getActivity(), AuthenticationActivity.class);
                    authenticationIntent.putExtra("CV55", "Connexion");
                    authenticationIntent.putExtra("event3", "");
                    startActivity(authenticationIntent);
                } else {
                    _watchListCheckedBtn = view;
                    _watchListCheckedBtn.setEnabled(false);

                    if (object instanceof FeaturedItemModel) {
                        Log.d(TAG, "Featured");

                        FeaturedItemModel feature = (FeaturedItemModel) object;

                        // The item's watchlist id is reset to 0 at once, so it can be added again;
                        // the request uses the watchlist entry id looked up from the program id.
                        feature.setWatchlistIdInteger(0);
                        int [] programIds = new int[1];
                        programIds[0] = watchList.getContentWatchListIdFromProgramId(feature.getIdInteger());
                        watchList.deleteFromWatchList(programIds);
                    } else if (object instanceof StandardModel) {

                        StandardModel standard = (StandardModel) object;
                        FeaturedItemModel featuredItem = standard.getFeaturedItem();

                        featuredItem.setWatchlistIdInteger(0);
                        int [] programIds = new int[1];
                        programIds[0] = watchList.getContentWatchListIdFromProgramId(standard.getFeaturedItem().getIdInteger());
                        watchList.deleteFromWatchList(programIds);
                    } else if (object instanceof EpisodeContentModel) {
                        EpisodeContentModel episode = (EpisodeContentModel) object;

                        episode.setWatchlistIdInteger(0);
                        int [] programIds = new int[1];
                        programIds[0] = watchList.getContentWatchListIdFromProgramId(episode.getIdInteger());
                        watchList.deleteFromWatchList(programIds);
                    } else if (object instanceof MovieContentModel) {
                        MovieContentModel movie = (MovieContentModel) object;

                        movie.setWatchlistIdInteger(0);
                        int [] programIds = new int[1];
                        programIds[0] = watchList.getContentWatchListIdFromProgramId(movie.getIdInteger());
                        watchList.deleteFromWatchList(programIds);
                    } else if (object instanceof ExtrasContentModel) {
                        ExtrasContentModel content = (ExtrasContentModel) object;
                        content.setWatchlistIdInteger(0);
                        int [] programIds = new int[1];
                        programIds[0] = watchList.getContentWatchListIdFromProgramId(content.getIdInteger());
                        watchList.deleteFromWatchList(programIds);
                    }
                }
                break;
        }
    }

    /**
     * The first call, from the first onResume, only marks the content as loaded.
     */
    private void backAnalyticsTracking() {

        if (!_contentLoaded) {
            _contentLoaded = true;
        } else {

            if (_currentBrand != null) {
                if(_currentContentId == null) {
                } else {
                }
            } else if (_currentNetwork != null) {
            }

        }


    }

    /**
     * Stores the tracking section, label, brand and content id that backAnalyticsTracking reads.
     */
    private void setCurrentBrandTracking(TabSubSectionPhone sub, String extra, Brand brand, String contentId) {
        _currentSubSection = sub;
        _currentExtra = extra;
        _currentBrand = brand;
        _currentContentId = contentId;
    }

    /**
     * Same as the four-argument overload but leaves the content id unchanged.
     */
    private void setCurrentBrandTracking(TabSubSectionPhone sub, String extra, Brand brand) {
        _currentSubSection = sub;
        _currentExtra = extra;
        _currentBrand = brand;
    }
}
