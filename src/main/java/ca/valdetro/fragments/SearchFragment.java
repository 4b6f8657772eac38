/*
 * Runs the search screen: a typed query goes to search(), which encodes it into a request for 20
 * results at a time and hands it to a JSONFetcher, and didCompleteFetch() then shows that page
 * through displaySearchResults() with a phone or tablet adapter. Scrolling to the bottom of the
 * list asks for the next page while the server's result count says more exist. After each page, a
 * play-position request fills in resume points on the rows. Row buttons add to or remove from the
 * shared WatchList, start playback or ask the user to sign in. Watch list changes come back
 * through a listener that is registered in onViewCreated and removed in onDestroyView.
 */
package ca.valdetro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.SearchActivity;
import ca.valdetro.adapters.GenericContentAdapter;
import ca.valdetro.adapters.GenericContentTabletAdapter;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.SearchItemType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.SearchItemModel;
import ca.valdetro.gsonmodels.SearchModelM;
import ca.valdetro.gsonmodels.SearchResultHeadModel;
import ca.valdetro.gsonmodels.SeriesSearchItemModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.interfaces.JSONFetcherListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.ValdeTroSearchView;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements JSONFetcherListener, APIPosterListener, AbsListView.OnScrollListener, ListView.OnItemClickListener, AdapterClickInterface, WatchListListener
{
    /**
     * Bundle keys under which onSaveInstanceState stores the play positions, the latest result
     * page and the list scroll state, and under which onActivityCreated reads them back.
     */
    public final static String BUNDLE_PLAY_POSITIONS = "playPositions";
    public final static String BUNDLE_SEARCH_RESULTS = "searchResults";
    public final static String BUNDLE_LIST_STATE     = "listState";
    public final static String TAG                   = SearchFragment.class.getSimpleName();

    /**
     * The fetcher for the latest request only; search() cancels it before replacing it, and
     * didCompleteFetch reads its status.
     */
    private JSONFetcher             _jFetch;
    private TextView                _searchProgressTextView;
    private TextView                _noResultsText;
    private ListView                _searchResultsListView;
    private ProgressBar             _progressBar;
    private GenericContentAdapter   _searchAdapter;
    private GenericContentTabletAdapter _searchTabletAdapter;
    private ValdeTroSearchView         _searchView = null;
    private String                  _searchString = "";
    /**
     * Index of the next 20-item page to request, not an item count: 0 means the first page, and
     * displaySearchResults multiplies it by 20 to compare against the total result count.
     */
    private int                     _resultsOffset;

    private ProgressBar _moreResultsProgressBar;
    /**
     * Set when the server's total count is higher than the rows received so far; the scroll
     * listener fetches only while it is true.
     */
    private boolean     _hasMorePages;
    /**
     * Guards against starting a second page fetch while one is running; the scroll listener sets
     * it and didCompleteFetch clears it.
     */
    private boolean     _gettingMorePages;

    private ArrayList<VCSDocument>  _playPositions;
    /**
     * Holds only the most recently fetched page, because didCompleteFetch replaces it on every
     * response instead of merging pages.
     */
    private SearchModelM            _searchModel;
    /**
     * List scroll position from a saved state, applied once by displaySearchResults when results
     * are shown and then dropped, so later pages do not jump back to it.
     */
    private Parcelable              _lastListState;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Reports a page view each time the view is created, so a view rebuilt after a
        // configuration change is counted again.
        TMNTrackingHelper.trackEachPageView("Recherche", null, null);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Restores the saved fields before calling super; onResume later uses a restored
        // _searchModel to decide whether to search again.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(BUNDLE_PLAY_POSITIONS))
            {
                Serializable ppPositions = savedInstanceState.getSerializable(BUNDLE_PLAY_POSITIONS);

                // The unchecked cast depends on onSaveInstanceState having stored an ArrayList of
                // VCSDocument under this key.
                if (ppPositions != null)
                    _playPositions = (ArrayList<VCSDocument>) ppPositions;
            }

            if (savedInstanceState.containsKey(BUNDLE_SEARCH_RESULTS))
            {
                Serializable searchResults = savedInstanceState.getSerializable(BUNDLE_SEARCH_RESULTS);

                if (searchResults != null)
                    _searchModel = (SearchModelM) searchResults;
            }

            if (savedInstanceState.containsKey(BUNDLE_LIST_STATE))
                _lastListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
        }

        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Paging starts fresh with every new view, because the footer and adapter below are new as
        // well.
        _gettingMorePages = false;
        _resultsOffset    = 0;

        _searchResultsListView = (ListView)view.findViewById(R.id.search_results_list);
        _searchResultsListView.setOnItemClickListener(this);
        _searchResultsListView.setOnScrollListener(this);
        _searchResultsListView.setDividerHeight(0);

        _progressBar          = (ProgressBar)view.findViewById(R.id.search_progress_indicator);
        _searchProgressTextView = (TextView)view.findViewById(R.id.search_progress_textview);
        _noResultsText          = (TextView)view.findViewById(R.id.no_search_results_text);

        // Footer spinner shown while more pages can be loaded; it is added before any adapter is
        // set, so ListView wraps later adapters in a HeaderViewListAdapter, which is why
        // displaySearchResults unwraps them.
        _moreResultsProgressBar = new ProgressBar(_searchResultsListView.getContext());
        _searchResultsListView.addFooterView(_moreResultsProgressBar);

        // Replaces the listener set a few lines above, since a ListView keeps one scroll listener;
        // state changes are forwarded to this fragment, and the fragment's own onScroll is left
        // empty.
        _searchResultsListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                SearchFragment.this.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True when the last visible row is the last row; totalItemCount includes the
                // footer, so this fires once the spinner scrolls into view.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

                if (loadMore && (totalItemCount > 0) && _hasMorePages && !_gettingMorePages)
                {
                    _gettingMorePages = true;
                    // Requests the next page with startingLoad false, so the list stays visible
                    // and the current _resultsOffset is sent.
                    search(_searchString, false);
                }
            }
        });


        _moreResultsProgressBar.setVisibility(View.GONE);


        // Registers for watch list results so the row states can be refreshed; onDestroyView
        // removes this listener.
        Session.getSharedInstance().getWatchList().addWatchListListener(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(BUNDLE_PLAY_POSITIONS, _playPositions);
        outState.putSerializable(BUNDLE_SEARCH_RESULTS, _searchModel);

        // Saves the scroll position only when the list exists, since the state can be saved before
        // or after the view is present.
        if (_searchResultsListView != null)
            outState.putParcelable(BUNDLE_LIST_STATE, _searchResultsListView.onSaveInstanceState());

        super.onSaveInstanceState(outState);
    }


    public void setSearchString(String searchString)
    {
        _searchString = searchString;
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // Cancels any request left from an earlier run; a search started before onStart is
        // cancelled here as well.
        if (_jFetch != null)
            _jFetch.cancel(true);
    }


    @Override
    public void onDestroyView()
    {
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        super.onDestroyView();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes play positions on return, for example after playback, but only when an adapter
        // already exists to receive them.
        if (_searchAdapter != null || _searchTabletAdapter != null)
            pullContentPlayPositions();

        // Searches again with _searchString when a result page was restored but the adapter for
        // this device type is missing or empty, as after the view is rebuilt.
        if ((_searchModel != null) && (getTmnApplication().isPhone() ? (_searchAdapter == null || _searchAdapter.getCount() == 0) : (_searchTabletAdapter == null || _searchTabletAdapter.getCount() == 0)))
            search(_searchString);
    }


    // Surcharge de la fonction afin de spécifier le startingLoad
    public void search(String str)
    {
        search(str, true);
    }


    /**
     * startingLoad true begins a new query from page 0 and shows the full-screen spinner; false
     * asks for the page at _resultsOffset and keeps the current rows.
     */
    public void search(String str, boolean startingLoad)
    {
        _searchString = str;

        // Cancels the previous request so an older query's response cannot be shown after a newer
        // one.
        if (_jFetch != null)
            _jFetch.cancel(true);

        // A blank or whitespace-only query removes the adapter and forgets the results and play
        // positions without sending a request.
        if (str.equals("") == true || str.toString().trim().equals("") == true)
        {
            if (_moreResultsProgressBar.getVisibility() == View.VISIBLE)
                _moreResultsProgressBar.setVisibility(View.GONE);

            _searchResultsListView.setAdapter(null);
            _playPositions = null;
            _searchModel   = null;

            return;
        }

        String searchString = "";

        try
        {
            // Encodes the query for use in a URL, so a space becomes "+" and accented letters
            // become percent escapes. UTF-8 is a charset every Java platform must support, so the
            // catch branch would leave the term empty.
            searchString = URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            Log.e(TAG, "Exception occurred: " + ex.toString());
        }

        if (startingLoad)
        {
            _searchResultsListView.setVisibility(View.GONE);
            _progressBar.setVisibility(View.VISIBLE);
            _searchProgressTextView.setVisibility(View.VISIBLE);

            // A new query resets paging, so a late page from the previous query cannot add rows
            // after it.
            _resultsOffset = 0;
            _hasMorePages  = false;
            _gettingMorePages = false;
        }

        // max_results=20 matches the page size of 20 that displaySearchResults uses in its paging
        // math; offset is sent as the page index.
        String queryUrl = "http://www.searchapi.example/api/search/predictive.json?search_term=" + searchString + "&max_results=20&offset=" + _resultsOffset;

        _jFetch = new JSONFetcher(JsonFetcherType.SEARCH);
        _jFetch.addListener(this);
        _jFetch.execute(queryUrl);
    }


    /**
     * Shows the page now in _searchModel, creating or reusing the adapter for this device type,
     * then works out whether another page exists and advances _resultsOffset.
     */
    private void displaySearchResults()
    {
        ArrayList<SearchItemModel> searchItemsArrayList = _searchModel.getSearchItemsArrayList();

        if (searchItemsArrayList == null || searchItemsArrayList.size() == 0)
        {
            // An empty later page only hides the footer and keeps the rows already shown; an empty
            // first page shows the no-results text.
            if (_resultsOffset > 0)
                _moreResultsProgressBar.setVisibility(View.GONE);
            else
            {
                _searchResultsListView.setVisibility(View.GONE);
                _progressBar.setVisibility(View.GONE);
                _searchProgressTextView.setVisibility(View.GONE);
                _noResultsText.setVisibility(View.VISIBLE);
            }

            // Ends paging, so the scroll listener stops fetching until a new query starts.
            _resultsOffset = 0;
            _hasMorePages  = false;
        }
        else
        {
            if (getTmnApplication().isPhone())
            {
                ListAdapter adapter = _searchResultsListView.getAdapter();

                // Because the footer was added first, getAdapter returns a HeaderViewListAdapter
                // wrapper; the adapter that holds the rows is the wrapped one.
                if (adapter instanceof HeaderViewListAdapter)
                    _searchAdapter = (GenericContentAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
                else
                    _searchAdapter = (GenericContentAdapter)_searchResultsListView.getAdapter();


                // The first results after the view is created, or after a blank query cleared the
                // adapter, build a new adapter that reports row button clicks to
                // adapterClickedView.
                if (_searchAdapter == null)
                {
                    _searchAdapter = new GenericContentAdapter(_searchResultsListView.getContext());
                    _searchAdapter.setHasClickListeners(true);
                    _searchAdapter.addItemClickListener(this);
                }

                _searchAdapter.setSearchQueryString(_searchString);

                // Later pages are added below the rows already shown; the first page goes through
                // addAll and is attached to the list.
                if (_resultsOffset > 0)
                {
                    _searchAdapter.searchAppendAll(searchItemsArrayList);
                }
                else
                {
                    _searchAdapter.addAll(searchItemsArrayList);
                    _searchResultsListView.setAdapter(_searchAdapter);
                }
            }
            else
            {
                ListAdapter adapter = _searchResultsListView.getAdapter();

                if (adapter instanceof HeaderViewListAdapter)
                    _searchTabletAdapter = (GenericContentTabletAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
                else
                    _searchTabletAdapter = (GenericContentTabletAdapter)_searchResultsListView.getAdapter();

                if (_searchTabletAdapter == null)
                {
                    _searchTabletAdapter = new GenericContentTabletAdapter(_searchResultsListView.getContext());

                    _searchTabletAdapter.setHasClickListeners(true);
                    _searchTabletAdapter.addItemClickListener(this);
                }

                _searchTabletAdapter.setSearchQueryString(_searchString);

                if (_resultsOffset > 0)
                {
                    _searchTabletAdapter.searchAppendAll(searchItemsArrayList);
                }
                else
                {
                    _searchTabletAdapter.addAll(searchItemsArrayList);
                    _searchResultsListView.setAdapter(_searchTabletAdapter);
                }
            }

            _searchResultsListView.setVisibility(View.VISIBLE);
            _progressBar.setVisibility(View.GONE);
            _searchProgressTextView.setVisibility(View.GONE);
            _noResultsText.setVisibility(View.GONE);


            // Marks which rows are already on the watch list, after the new rows are in the
            // adapter.
            if (getTmnApplication().isPhone())
                _searchAdapter.setWatchListedItems();
            else
                _searchTabletAdapter.setWatchListedItems();


            // On the first page, more pages exist only if the total count exceeds the rows
            // received. Example: a total of 45 with 20 rows shows the footer and sets
            // _hasMorePages.
            if (_resultsOffset == 0)
            {
                if (_searchModel.getResultCountInteger() > _searchModel.getSearchItemsArrayList().size())
                {
                    _moreResultsProgressBar.setVisibility(View.VISIBLE);
                    _hasMorePages = true;
                }
                else
                {
                    _moreResultsProgressBar.setVisibility(View.GONE);
                    _hasMorePages = false;
                }
            }
            else if (_searchModel.getResultCountInteger() <= (_resultsOffset * 20))
            {
                _moreResultsProgressBar.setVisibility(View.GONE);
                _hasMorePages = false;
            }

            // Moves to the next page index. For a total of 45, the index becomes 1 and then 2 with
            // paging still on; after the third page it becomes 3, 3 * 20 = 60 > 45, and paging
            // stops.
            ++_resultsOffset;

            if (_hasMorePages)
            {
                if ((_resultsOffset * 20) > _searchModel.getResultCountInteger())
                {
                    _moreResultsProgressBar.setVisibility(View.GONE);
                    _hasMorePages = false;
                }
            }

            // Restores the saved scroll position once the restored rows are present, then drops it
            // so the next page keeps the current position.
            if (_lastListState != null)
            {
                _searchResultsListView.onRestoreInstanceState(_lastListState);
                _lastListState = null;
            }
        }
    }


    @Override
    public void didCompleteFetch(JsonFetcherType fetcherType, Object jsonObj)
    {
        // Cleared whether or not the fetch worked, so a failed page request can be tried again on
        // the next scroll to the bottom.
        _gettingMorePages = false;

        // Checks the status of _jFetch, the latest fetcher. Only success replaces the model, then
        // shows the page and requests play positions for its items.
        if (_jFetch.getFetcherStatus() == JsonFetcherStatus.SUCCESS)
        {
            _searchModel = ((SearchResultHeadModel)jsonObj).getResultSet().getSearchModel();
            displaySearchResults();
            pullContentPlayPositions();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Gets the search view from the host on first use; the cast needs the host to be a
        // SearchActivity.
        if (_searchView == null)
            _searchView = ((SearchActivity)getActivity()).getSearchView();

        // Any scroll state change takes focus away from the search field.
        _searchView.clearFocus();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads from the list's adapter, which is the header wrapper, so a tap on the footer
        // spinner gives a non-model item and the instanceof test skips it.
        Object item = parent.getAdapter().getItem(position);

        if (item instanceof SearchItemModel)
        {
            SearchItemModel searchItemModel = (SearchItemModel)item;

            // Series open the content group screen and movies open the details screen; both pass
            // the model serialized to bytes under "item". Other item types do nothing, and a
            // serialization error is only logged.
            if (searchItemModel.getSearchItemType() == SearchItemType.SERIES)
            {
                try
                {
                    Intent intent = new Intent(getActivity(), ContentGroupActivity.class);
                    intent.putExtra("item", TmnApplication.object2Bytes(searchItemModel));
                    startActivity(intent);
                }
                catch (IOException ex)
                {
                    Log.e(TAG, "Exception occurred: " + ex.toString());
                }
            }
            else if (searchItemModel.getSearchItemType() == SearchItemType.MOVIE)
            {
                try
                {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("item", TmnApplication.object2Bytes(searchItemModel));
                    startActivity(intent);
                }
                catch (IOException ex)
                {
                    Log.e(TAG, "Exception occurred: " + ex.toString());
                }
            }
        }
    }


    @Override
    public void adapterClickedView(View view, Object object)
    {
        SearchItemModel searchItemModel = (SearchItemModel) object;
        WatchList watchList = Session.getSharedInstance().getWatchList();

        // The preview button is handled before the type and login checks, so anyone can play the
        // trailer; it uses the trailer id, a fixed "G" rating and a start position of 0.
        if (view.getId() == R.id.row_atoz_preview_btn)
        {
            String rating = "G";
            String networkCode  = searchItemModel.getNetworkString();
            String mediaId      = Integer.toString(searchItemModel.getTrailerIdInteger());
            String title = searchItemModel.getTitleString();
            playContent(mediaId, rating, networkCode, searchItemModel.getRuntimeInteger(), 0, searchItemModel.getGenreName(), AppConstants.ANALYTICS_MOVIE, null, null, null, title, title, searchItemModel.getPosterImageUuidString());
        }
        else if (searchItemModel.getSearchItemType() == SearchItemType.MOVIE)
        {
            if (Session.getSharedInstance().isLoggedIn())
            {
                if (view.getId() == R.id.row_atoz_add_watchlist)
                {
                    // Adds the movie by its program id at the position given by the watch list's
                    // getOrderIndex.
                    watchList.addToWatchList(new int[]{searchItemModel.getIdInteger()}, null, watchList.getOrderIndex());
                }
                else if (view.getId() == R.id.row_atoz_remove_watchlist)
                {
                    // Removal needs the watch list entry id, so the program id is mapped to it
                    // first.
                    int contentId = watchList.getContentWatchListIdFromProgramId((searchItemModel.getIdInteger()));
                    watchList.deleteFromWatchList(new int[]{contentId});
                }
                else if (view.getId() == R.id.row_atoz_action_btn)
                {
                    setAdultGenreStrings(searchItemModel.getGenresStringsArrayList());

                    Log.d(TAG, searchItemModel.getNetworkString());

                    String mediaId     = Integer.toString(searchItemModel.getIdInteger());
                    // The rating comes from the item's rating ids through
                    // getSearchMovieRatingForLocation, and playback resumes from the item's
                    // elapsed time.
                    String rating      = getSearchMovieRatingForLocation(searchItemModel.getRatingIdArrayList());
                    String networkCode = searchItemModel.getNetworkString();
                    String title = searchItemModel.getTitleString();
                    playContent(mediaId, rating, networkCode, searchItemModel.getRuntimeInteger(), searchItemModel.getMediaElapsedTime(), searchItemModel.getGenreName(), AppConstants.ANALYTICS_MOVIE, null, null, null, title, title, searchItemModel.getPosterImageUuidString());
                }
            }
            else
            {
                String analyticsValue;

                // Signed-out users are sent to authentication; the label passed along is "Play
                // button" for the action button and "Ma liste" for any other control.
                if (view.getId() == R.id.row_atoz_action_btn)
                    analyticsValue = "Play button";
                else
                    analyticsValue = "Ma liste";

                startAuthenticationActivity(searchItemModel.getTitleString(), analyticsValue);
            }
        }
        else
        {
            // Every item that is not a movie is treated as a series here; signed-in users can add
            // or remove it, while the other buttons do nothing for series.
            if (Session.getSharedInstance().isLoggedIn())
            {
                if (view.getId() == R.id.row_atoz_add_watchlist)
                {
                    addSeasonToWatchList((SeriesSearchItemModel)searchItemModel);
                }
                else if (view.getId() == R.id.row_atoz_remove_watchlist)
                {
                    deleteSeasonFromWatchList((SeriesSearchItemModel)searchItemModel);
                }
            }
            else
                startAuthenticationActivity(((SeriesSearchItemModel)searchItemModel).getSeriesTitleString(), "Ma liste");
        }
    }


    /**
     * Adds every episode of the season and passes the season id as a separate array, so the watch
     * list gets both.
     */
    private void addSeasonToWatchList(SeriesSearchItemModel item)
    {
        WatchList watchList                = Session.getSharedInstance().getWatchList();
        ArrayList<Integer> episodeIDArray  = item.getEpisodeIdArrayList();
        int seasonID                       = item.getIdInteger();
        int[] episodesIds                  = new int[episodeIDArray.size()];

        for (int i = 0; i < episodesIds.length; i++)
            episodesIds[i] = episodeIDArray.get(i);

        watchList.addToWatchList(episodesIds, new int[]{seasonID}, watchList.getOrderIndex());
    }


    /**
     * Removes a season by converting each episode program id into its watch list entry id, one
     * lookup per episode, then deleting them in one call.
     */
    private void deleteSeasonFromWatchList(SeriesSearchItemModel item)
    {
        WatchList watchList = Session.getSharedInstance().getWatchList();
        ArrayList<Integer> episodeIDArray = item.getEpisodeIdArrayList();
        int[] episodesIds = new int[episodeIDArray.size()];

        for (int i = 0; i < episodesIds.length; i++)
        {
            int contentID = episodeIDArray.get(i);
            episodesIds[i] = watchList.getContentWatchListIdFromProgramId(contentID);
        }

        watchList.deleteFromWatchList(episodesIds);
    }


    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType)
    {
        // Reordering does not change which items are listed, so only add and delete results
        // refresh the rows, and only when they worked.
        if (watchListWorkType != WatchListWorkType.REORDER)
        {
            if (watchListSuccessStatus == WatchListSuccessStatus.SUCCESS)
            {
                // The phone adapter is tried first; the tablet adapter is refreshed only when
                // there is no phone adapter.
                if (_searchAdapter != null)
                    _searchAdapter.setWatchListedItems();
                else if (_searchTabletAdapter != null)
                    _searchTabletAdapter.setWatchListedItems();
            }
        }
    }


    /**
     * Asks for resume points of the items in _searchModel, which after a page fetch is that page
     * only. It needs a signed-in session, an account with a current role, and results; otherwise
     * it does nothing.
     */
    private void pullContentPlayPositions()
    {
        if (Session.getSharedInstance().isLoggedIn() && (_searchModel != null) && (Session.getSharedInstance().getAccount() != null) && (Session.getSharedInstance().getAccount().getCurrentRole() != null))
        {
            ArrayList<Pair<String,String>> ppQueryParam = new ArrayList<Pair<String, String>>();
            Integer currentProfileId = Session.getSharedInstance().getAccount().getCurrentRole().getId();

            ArrayList<SearchItemModel> searchItems = _searchModel.getSearchItemsArrayList();

            if (searchItems != null)
            {
                // Adds one content_id parameter per item, formed as profile id, underscore, item
                // id; for example profile 7 and item 123 give "7_123".
                for (SearchItemModel item : searchItems)
                    ppQueryParam.add(new Pair("content_id", currentProfileId + "_" + item.getIdInteger()));

                APIPoster poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                poster.setListener(this);
                // The response arrives in onPostResponse with type PLAY_POSITION; the session
                // cookie is sent along with the query.
                poster.getWithQueryParams("https://idp.securetve.com/rest/1.0/urn:example:sp:app-id-placeholder/vcs/", ppQueryParam, Session.getSharedInstance().getAkamaiSessionCookie());
            }
        }
    }


    @Override
    public void onPostResponse(APIPosterType poster, Object output, String input, int requestCode)
    {
        // Handles only play-position responses with a body; the parsed documents replace
        // _playPositions, which onSaveInstanceState stores.
        if ((poster == APIPosterType.PLAY_POSITION) && (output != null))
        {
            PlayPositionModel playPositionModel = new PlayPositionModel((JSONObject)output);
            _playPositions = playPositionModel.getVCSDocuments();

            // Passes the positions to the adapter for the current device type, if it exists yet.
            if (getTmnApplication().isPhone())
            {
                if (_searchAdapter != null)
                    _searchAdapter.setContentPlayPositions(_playPositions);
            }
            else
            {
                if (_searchTabletAdapter != null)
                    _searchTabletAdapter.setContentPlayPositions(_playPositions);
            }
        }
    }
}
