/*
 * Shows upcoming titles one date at a time in a horizontal list, with previous and next buttons
 * that step through the date groups. The model comes from the app's data cache or, when absent,
 * from a JSONFetcher whose callback stores it in the cache. Either way, separateContent splits it
 * into date groups in _separatedContent, the buttons are set from _contentIndex, and
 * displayUpcoming fills a fresh adapter for the current group. A global layout listener sizes the
 * row images once the list has a height, onStop and onStart cancel and restart an unfinished
 * fetch, and tapping an item opens a popup card activity.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.activities.PopupCardActivity;
import ca.valdetro.activities.PopupCardGroupActivity;
import ca.valdetro.adapters.MultiSizeTabletStandardsAdapter;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.gsonmodels.FeaturedCollectionItemModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.StandardUpcomingM;
import ca.valdetro.gsonmodels.UpcomingHeadModel;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.JSONFetcherModelListener;
import ca.valdetro.network.JSONFetcher;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own fetch listener, date-button click handler and list item click handler, so all
 * three paths share the fields below.
 */
public class UpcomingFragment extends BaseFragment implements JSONFetcherModelListener,
                                                              View.OnClickListener,
                                                              AdapterView.OnItemClickListener
{

    /**
     * TAG also prefixes the data cache key, so renaming the class changes the key and earlier
     * cached data is no longer found.
     */
    public static final String TAG = UpcomingFragment.class.getSimpleName();

    // -
    // PRIVATE VARIABLES
    // -
    private UpcomingHeadModel _upcomingModel;

    /**
     * Index into _separatedContent of the date group on screen. Buttons and restore keep it within
     * 0..size-1.
     */
    private int               _contentIndex;
    /**
     * Row image height in pixels, set only by calculateImageHeights; it is 0 until the list has
     * been measured, and the layout listener keeps recalculating while it is not positive.
     */
    private int               _imageHeight;

    // -
    // PRIVATE VIEWS
    // -
    private TextView                         _dateText;
    private TextView                         _contentCountText;
    private Button                           _prevDateButton;
    private Button                           _nextDateButton;
    private HListView                        _horizontalListView;
    /**
     * Replaced by a new instance on every displayUpcoming, so onItemClick always reads positions
     * from the group currently shown.
     */
    private MultiSizeTabletStandardsAdapter  _adapter;

    /**
     * Root view kept so the fetch callbacks can reach the progress indicator after onCreateView
     * has returned.
     */
    private View                             _view;
    /**
     * Inflated once and reused: loadUpcoming inserts it at the top of the list's parent when
     * offline, and the retry button removes it again, so that parent must be a LinearLayout.
     */
    private LinearLayout                     _connectionErrorLayout;

    // -
    // CONTENT GROUPED BY DATE
    // -
    private ArrayList<ArrayList<StandardUpcomingM>> _separatedContent;

    // -
    // FETCHER
    // -
    private JSONFetcher       _jsonFetcher;
    /**
     * Set by onStop whenever a fetcher reference is held; _jsonFetcher is cleared only on success,
     * so a failed fetch also leads onStart to try again while no model exists.
     */
    private boolean           _fetchCancelled;

    // -
    // DIALOGS
    // -
    private AlertDialogFragment _dialogFragment;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated without attaching; the framework adds the returned view to the container.
        _view = inflater.inflate(R.layout.fragment_upcoming, container, false);

        // Not attached here; it is only added to the layout while there is no network.
        _connectionErrorLayout = (LinearLayout) inflater.inflate(R.layout.not_connected_retry, container, false);

        // A new empty list for each view creation, because separateContent only appends groups to
        // it.
        _separatedContent = new ArrayList<>();

        // The key is written only on non-phone devices (see onSaveInstanceState), so phones fall
        // back to the default and reopen on the first date group.
        if (savedInstanceState != null)
        {
            _contentIndex = savedInstanceState.getInt("contentIndex", 0);
        }
        else
        {
            _contentIndex = 0;
        }

        // Must run before initViews, since initViews ends in loadUpcoming, which skips the network
        // when a cached model is present.
        getCachedData();

        initViews(_view);

        return _view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Restarts loading only if onStop cancelled a fetch and no model has arrived; a cached or
        // fetched model is shown without a new request.
        if (_fetchCancelled)
        {
            _fetchCancelled = false;
            if (_upcomingModel == null)
            {
                loadUpcoming();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (_jsonFetcher != null)
        {
            // The fetcher is not cleared here; onStart uses the flag, not the reference, to decide
            // on a restart.
            _jsonFetcher.cancel(true);
            _fetchCancelled = true;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Phones skip saving the index, so after recreation they always start at group 0.
        if (!this.getTmnApplication().isPhone())
        {
            outState.putInt("contentIndex", _contentIndex);
        }

        super.onSaveInstanceState(outState);
    }

    private void getCachedData()
    {
        // Same key that didCompleteModelFetch writes; a null result means nothing is cached, and
        // loadUpcoming then fetches.
        _upcomingModel = (UpcomingHeadModel) this.getTmnApplication().getDataCacheManager().tryGet(TAG + UpcomingHeadModel.class.getSimpleName());
    }

    private void initViews(final View view)
    {
        _dateText            = (TextView) view.findViewById(R.id.upcoming_date_text);
        _contentCountText    = (TextView) view.findViewById(R.id.upcoming_content_count_text);
        _prevDateButton      = (Button) view.findViewById(R.id.upcoming_prev_date_button);
        _nextDateButton      = (Button) view.findViewById(R.id.upcoming_next_date_button);
        _horizontalListView  = (HListView) view.findViewById(R.id.upcoming_standards_listview);

        // Starts with an empty adapter so the list can be laid out and measured before any data
        // exists.
        _adapter = new MultiSizeTabletStandardsAdapter(_horizontalListView.getContext());
        _adapter.setListener(this);

        // The list height is unknown until layout, so image heights are computed from inside a
        // global layout callback.
        ViewTreeObserver obs = _horizontalListView.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                // The check runs before the recalculation, so the listener is removed on the pass
                // after a positive height is stored, and that pass still recalculates.
                if (_imageHeight > 0)
                {
                    // Remove the listener once heights are known;
                    // older apis only have the deprecated method
                    try
                    {
                        _horizontalListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    catch (NoSuchMethodError e)
                    {
                        // Fallback for platform versions that lack removeOnGlobalLayoutListener
                        // and throw NoSuchMethodError.
                        _horizontalListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }

                calculateImageHeights();
            }
        });

        // Row count must match the divisor in calculateImageHeights: three rows in portrait, two
        // in landscape.
        if (this.getTmnApplication().isPortrait(this.getActivity()))
        {
            _adapter.setNumRows(3);
        }
        else
        {
            _adapter.setNumRows(2);
        }

        _horizontalListView.setAdapter(_adapter);

        // convert dimensions into pixels
        int padding = TmnApplication.convertDip2Pixels(_horizontalListView.getContext(), 10);
        _horizontalListView.setDividerWidth(padding);
        _horizontalListView.setPadding(padding, padding, padding, 0);

        // Both buttons start disabled; loadUpcoming or didCompleteModelFetch enable them only when
        // there is more than one date group.
        _prevDateButton.setEnabled(false);
        _nextDateButton.setEnabled(false);

        _prevDateButton.setOnClickListener(this);
        _nextDateButton.setOnClickListener(this);

        // Called last because every loading path uses the views found above.
        loadUpcoming();
    }

    /**
     * Divides the list height, minus fixed chrome, among the rows: 3 in portrait, 2 in landscape.
     * Every per-row item is multiplied by that row count. Worked example, portrait at density 1
     * and font scale 1: hTop 20, hBottom 20, dead 48, text 36, divider 3, plus 30 extra gives 157. A
     * 600 px list gives (600 - 157) / 3 = 147 px. In landscape the total is 118, so a 400 px list
     * gives 141 px.
     */
    private void calculateImageHeights()
    {
        // The layout listener can fire after the fragment has left its activity, and getResources
        // would then fail.
        if (this.getActivity() == null || this.getActivity().isFinishing())
            return;

        // convert dimensions into pixels
        int hTop = TmnApplication.convertDip2PixelsCeil(this.getActivity(), 10);
        int hBottom = TmnApplication.convertDip2PixelsCeil(this.getActivity(), 10);
        int dead = TmnApplication.convertDip2PixelsCeil(this.getActivity(), 8);
        // The bottom allowance is doubled in both orientations, while the top allowance is doubled
        // only in portrait.
        hBottom *= 2;
        int h = _horizontalListView.getHeight();
        int textSize = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, this.getResources().getDisplayMetrics()));

        int dividerHeight = TmnApplication.convertDip2PixelsCeil(this.getActivity(), 1);
        if (this.getTmnApplication().isPortrait(this.getActivity()))
        {
            hTop *= 2;
            dead *= 6;
            textSize *= 3;
            dividerHeight *= 3;
        }
        else
        {
            dead *= 4;
            textSize *= 2;
            dividerHeight *= 2;
        }
        // 10 * 3 is extra padding.
        h -= (hTop + dead + textSize + dividerHeight + hBottom + 10 * 3);

        // The same orientation test as the adapter's row count, so each row gets an equal share of
        // the remaining height.
        if (this.getTmnApplication().isPortrait(this.getActivity()))
        {
            _imageHeight = h / 3;
        }
        else
        {
            _imageHeight = h / 2;
        }

        // The layout listener can run after displayUpcoming has made a new adapter, so the current
        // adapter is updated here as well.
        _adapter.setImageHeight(_imageHeight);
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            // The index is increased first and then clamped. Example with 4 groups: from index 2
            // it becomes 3, which is the last, so prev is labelled with group 2's date and next is
            // disabled and blank. From index 0 it becomes 1, prev shows group 0's date and next
            // shows group 2's.
            case R.id.upcoming_next_date_button:
                _contentIndex++;

                if (!_prevDateButton.isActivated())
                {
                    _prevDateButton.setEnabled(true);
                }

                if (_contentIndex >= _separatedContent.size() - 1)
                {
                    _contentIndex = _separatedContent.size() - 1;
                    // Reading index - 1 needs at least two groups; the buttons are only enabled
                    // when there are that many.
                    _prevDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex - 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));
                    _nextDateButton.setEnabled(false);
                    _nextDateButton.setText("");
                }
                else
                {
                    _prevDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex - 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));
                    _nextDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex + 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));

                }

                // Redraws the list, date title and counts for the new index.
                displayUpcoming();

                break;
            case R.id.upcoming_prev_date_button:
                // Mirror of the next case. Example with 4 groups: from index 1 it becomes 0, so
                // next is labelled with group 1's date and prev is disabled and blank; from index
                // 3 it becomes 2, and the buttons show the dates of groups 1 and 3.
                _contentIndex--;

                if (!_nextDateButton.isActivated())
                {
                    _nextDateButton.setEnabled(true);
                }

                if (_contentIndex <= 0)
                {
                    _contentIndex = 0;
                    _nextDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex + 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));
                    _prevDateButton.setEnabled(false);
                    _prevDateButton.setText("");
                }
                else
                {
                    _prevDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex - 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));
                    _nextDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex + 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));
                }
                displayUpcoming();
                break;
            default:
                break;
        }
    }

    private void loadUpcoming()
    {
        // Three paths: no model and online starts a fetch; no model and offline shows the retry
        // view; a cached model is grouped and shown at once.
        if (_upcomingModel == null)
        {
            if (TmnApplication.getNetworkStatus(this.getActivity().getApplicationContext()))
            {
                // The spinner stays visible until didCompleteModelFetch hides it, and the progress
                // indicator fills the list while it has no items.
                _view.findViewById(R.id.upcoming_progress).setVisibility(View.VISIBLE);
                _horizontalListView.setEmptyView(_view.findViewById(R.id.progress_indicator));
                // A new fetcher for each attempt; its result arrives in didCompleteModelFetch,
                // which also reads its status.
                _jsonFetcher = new JSONFetcher(JsonFetcherType.MOVIES_UPCOMING);
                _jsonFetcher.addModelListener(this);
                _jsonFetcher.execute("http://www.streaming-service.example/api/content/upcoming.json?by_season=1");
            }
            else
            {
                // Retry removes the error view and calls loadUpcoming again, which either fetches
                // or puts the view back.
                Button tryAgain = (Button) _connectionErrorLayout.findViewById(R.id.try_again_btn);
                tryAgain.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        ((LinearLayout) _horizontalListView.getParent()).removeView(_connectionErrorLayout);
                        loadUpcoming();
                    }
                });

                // Removed before adding because the view may still be attached from an earlier
                // offline attempt, and Android refuses to add a view that already has a parent.
                if (_connectionErrorLayout.getParent() != null)
                {
                    ((LinearLayout) _horizontalListView.getParent()).removeView(_connectionErrorLayout);
                }

                ((LinearLayout) _horizontalListView.getParent()).addView(_connectionErrorLayout, 0);
            }
        }
        else
        {
            // Same button setup as didCompleteModelFetch, but the model is not cached again since
            // it came from the cache.
            separateContent();

            // With a single group the buttons keep their layout visibility and stay disabled.
            if (_separatedContent.size() > 1)
            {
                _nextDateButton.setVisibility(View.VISIBLE);
                _prevDateButton.setVisibility(View.VISIBLE);

                // A restored index may point at the last group, which has no next date to show.
                if (_contentIndex + 1 >= _separatedContent.size())
                {
                    _nextDateButton.setEnabled(false);
                }
                else
                {
                    _nextDateButton.setEnabled(true);
                    _nextDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex + 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));
                }

                if (_contentIndex > 0)
                {
                    _prevDateButton.setEnabled(true);
                    _prevDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex - 1).get(0).getUpcomingDateString(),
                                            DateFormatStyle.MONTH_DAY));
                }
            }

            displayUpcoming();
        }
    }

    private void displayUpcoming()
    {
        // Covers an empty feed, which yields zero groups, and an index restored beyond the current
        // group count.
        if (_contentIndex < 0 || _contentIndex >= _separatedContent.size())
            return;

        int numMovies = 0;
        int numEpisodes = 0;
        int numSeasons = 0;
        ArrayList<StandardUpcomingM> contentList = _separatedContent.get(_contentIndex);
        Iterator<StandardUpcomingM> iterator = contentList.iterator();
        while (iterator.hasNext())
        {
            StandardUpcomingM cur = iterator.next();
            // Series are counted as seasons, and types not listed add to no count.
            switch (cur.getFeaturedItem().getFeaturedItemType())
            {
                case MOVIE:
                    numMovies++;
                    break;
                case SEASON:
                    numSeasons++;
                    break;
                case EPISODE:
                    numEpisodes++;
                    break;
                case SERIES:
                    numSeasons++;
                    break;
                default:
                    break;
            }
        }

        // The title uses the group's first item, and every group has one because separateContent
        // adds the item that opens it.
        _dateText.setText(TmnApplication.getFormattedDate(contentList.get(0).getUpcomingDateString(), DateFormatStyle.UPCOMING_TITLE_DATE));
        String countText = "";

        Activity activity = getActivity();

        // Without a live activity the count text stays empty, but the list is still filled below.
        if (activity != null && !activity.isFinishing())
        {
            Resources resources = activity.getResources();
            if (resources != null)
            {
                String mov;
                String seas;
                String epi;
                if (numMovies > 0)
                {
                    if (numMovies == 1)
                    {
                        mov = resources.getString(R.string.movie);
                    }
                    else
                    {
                        mov = resources.getString(R.string.movies);
                    }

                    // Example: 2 movies and 1 episode give the movies text, then the singular
                    // episode text, each lowercased, preceded by its count and followed by a
                    // space.
                    countText += (numMovies + " " + mov.toLowerCase() + " ");
                }
                if (numSeasons > 0)
                {
                    if (numSeasons == 1)
                    {
                        seas = resources.getString(R.string.seasonn);
                    }
                    else
                    {
                        seas = resources.getString(R.string.seasons);
                    }

                    countText += (numSeasons + " " + seas.toLowerCase() + " ");
                }
                if (numEpisodes > 0)
                {
                    if (numEpisodes == 1)
                    {
                        epi = resources.getString(R.string.episode);
                    }
                    else
                    {
                        epi = resources.getString(R.string.episodes);
                    }

                    countText += (numEpisodes + " " + epi.toLowerCase() + " ");
                }
            }
        }

        _contentCountText.setText(countText);

        // Copied into a list of Object because the adapter's item list is typed that way.
        ArrayList<Object> objects = new ArrayList<>();
        for (int i = 0; i < contentList.size(); i++)
        {
            objects.add(contentList.get(i));
        }

        // A fresh adapter per group; the current list adapter is replaced at the end of this
        // method.
        _adapter = new MultiSizeTabletStandardsAdapter(_horizontalListView.getContext());
        _adapter.setListener(this);
        // calculateImageHeights returns early without an activity, so the stored height from an
        // earlier pass is applied explicitly on the next line.
        calculateImageHeights();
        _adapter.setImageHeight(_imageHeight);
        if (this.getTmnApplication().isPortrait(this.getActivity()))
        {
            _adapter.setNumRows(3);
        }
        else
        {
            _adapter.setNumRows(2);
        }
        _adapter.setItems(objects);

        _horizontalListView.setAdapter(_adapter);
    }

    /**
     * Splits the standards into runs of consecutive items with the same date string. Only adjacent
     * equal dates are merged, so the groups follow the feed order. Groups are appended to
     * _separatedContent, which onCreateView creates empty.
     */
    private void separateContent()
    {
        // Grouping follows the order of the standards in the model, so it relies on the feed
        // listing items of one date together.
        ArrayList<StandardUpcomingM> allUpcoming = _upcomingModel.getUpcomingData().getStandards();

        Iterator<StandardUpcomingM> iterator = allUpcoming.iterator();

        String prevDateString = "";
        ArrayList<StandardUpcomingM> curList = new ArrayList<>();
        while (iterator.hasNext())
        {
            StandardUpcomingM cur = iterator.next();

            // A date different from the previous item's closes the current group and opens a new
            // one holding this item.
            if (!prevDateString.equals(cur.getUpcomingDateString()))
            {
                curList = new ArrayList<>();
                _separatedContent.add(curList);
                prevDateString = cur.getUpcomingDateString();
            }

            curList.add(cur);
        }
    }

    private void displayFetcherError(final Activity activity, final JsonFetcherStatus status)
    {
        // The hosting activity must be a BaseFragmentActivity, or this cast throws.
        BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
        switch (status)
        {
            // Network failures and the parse failures below build the same dialog except for title
            // and message text.
            case URL_NOT_FOUND_ERROR:
            case CLIENT_PROTOCOL_ERROR:
            case IO_ERROR:
                _dialogFragment = new AlertDialogFragment();
                _dialogFragment.setTitle(R.string.fetcher_network_error_title);
                _dialogFragment.setMessage(R.string.fetcher_network_error_message);
                _dialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
                _dialogFragment.setPositiveId(R.string.retry);
                _dialogFragment.setNegativeId(R.string.quit);
                _dialogFragment.setCallback(new FragmentAlertDialogCallback()
                {
                    @Override
                    public void doPositiveClick()
                    {
                        // The model is still null after a failure, so loadUpcoming starts a new
                        // fetch or shows the offline view.
                        loadUpcoming();
                    }

                    @Override
                    public void doNegativeClick()
                    {
                        // Quit finishes the activity captured when the error arrived.
                        activity.finish();
                    }
                });
                // If the activity is not fully resumed no dialog appears; the failed fetcher is
                // still held, so the next onStop and onStart pair retries the load.
                if(baseActivity.isFullyResumed())
                    _dialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");
                break;
            case UNSUPPORTED_ENCODING_ERROR:
            case JSON_PARSE_ERROR:
            case JSON_FETCH_ERROR:
                _dialogFragment = new AlertDialogFragment();
                _dialogFragment.setTitle(R.string.fetcher_parse_error_title);
                _dialogFragment.setMessage(R.string.fetcher_parse_error_message);
                _dialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
                _dialogFragment.setPositiveId(R.string.retry);
                _dialogFragment.setNegativeId(R.string.quit);
                _dialogFragment.setCallback(new FragmentAlertDialogCallback()
                {
                    @Override
                    public void doPositiveClick()
                    {
                        loadUpcoming();
                    }

                    @Override
                    public void doNegativeClick()
                    {
                        // Unlike the network case, quit looks up the current activity and finishes
                        // it only while it is live.
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing())
                        {
                            activity.finish();
                        }
                    }
                });
                if(baseActivity.isFullyResumed())
                    _dialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> av, final View v, final int position, final long id)
    {
        // Item types checked in order; any other type leaves featuredItem null and the click does
        // nothing.
        Object item = _adapter.getItem(position);
        FeaturedItemModel featuredItem = null;
        if (item instanceof HeroModel)
        {
            HeroModel heroItem = (HeroModel) item;
            featuredItem = heroItem.getFeaturedItem();
        }
        else if (item instanceof StandardModel)
        {
            StandardModel standardItem = (StandardModel) item;
            featuredItem = standardItem.getFeaturedItem();
        }
        else if(item instanceof FeaturedItemModel)
        {
            featuredItem = (FeaturedItemModel) item;
        }
        else if (item instanceof StandardUpcomingM)
        {
            featuredItem = ((StandardUpcomingM) item).getFeaturedItem();
        }

        if (featuredItem != null)
        {
            // Season, series and collection items open the group popup with the unwrapped featured
            // item, while every other type opens the single card with the original adapter item.
            if (featuredItem instanceof FeaturedSeasonItemModel
                                               || featuredItem instanceof FeaturedSeriesItemModel
                                               || featuredItem instanceof FeaturedCollectionItemModel)
            {
                try
                {
                    Intent intent = new Intent(getActivity(), PopupCardGroupActivity.class);
                    // The item is passed as serialized bytes; if serialization throws, the error
                    // is logged and no popup opens.
                    intent.putExtra("item", TmnApplication.object2Bytes(featuredItem));
                    intent.putExtra("upcomingSeries", true);
                    this.startPopUpActivity(intent);
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Exception occurred: " + e.toString());
                }
            }
            else
            {
                try
                {
                    Intent intent = new Intent(getActivity(), PopupCardActivity.class);
                    intent.putExtra("item", TmnApplication.object2Bytes(item));
                    intent.putExtra("upcomingSeries", true);
                    this.startPopUpActivity(intent);
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Exception occurred: " + e.toString());
                }
            }
        }
    }

    @Override
    public void didCompleteModelFetch(final JsonFetcherType fetcherType, final Object model)
    {
        // The spinner is hidden for any fetcher type and any status, including failures.
        _view.findViewById(R.id.upcoming_progress).setVisibility(View.GONE);

        if (fetcherType == JsonFetcherType.MOVIES_UPCOMING)
        {
            // The status is read from the fetcher, so it must be checked before the reference is
            // cleared below.
            if (_jsonFetcher.getFetcherStatus() == JsonFetcherStatus.SUCCESS)
            {
                _upcomingModel = (UpcomingHeadModel) model;

                // Cleared only on success, so a later onStop does not mark a finished fetch as
                // cancelled.
                _jsonFetcher = null;

                separateContent();

                if (_separatedContent.size() > 1)
                {
                    _nextDateButton.setVisibility(View.VISIBLE);
                    _prevDateButton.setVisibility(View.VISIBLE);

                    if (_contentIndex + 1 >= _separatedContent.size())
                    {
                        _nextDateButton.setEnabled(false);
                    }
                    else
                    {
                        _nextDateButton.setEnabled(true);
                        _nextDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex + 1).get(0)
                                                .getUpcomingDateString(), DateFormatStyle.MONTH_DAY));
                    }

                    // Needs index - 1 to exist; a restored index of 0 leaves prev disabled.
                    if (_contentIndex > 0 && _contentIndex <= _separatedContent.size())
                    {
                        _prevDateButton.setEnabled(true);
                        _prevDateButton.setText(TmnApplication.getFormattedDate(_separatedContent.get(_contentIndex - 1).get(0)
                                                .getUpcomingDateString(), DateFormatStyle.MONTH_DAY));
                    }
                }

                // Stored under the key getCachedData reads, so a recreated fragment shows this
                // model without fetching.
                this.getTmnApplication().getDataCacheManager().set(TAG + UpcomingHeadModel.class.getSimpleName(), _upcomingModel);

                displayUpcoming();
            }
            else
            {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                {
                    // On failure _jsonFetcher is still set, so its status selects the dialog.
                    displayFetcherError(activity, _jsonFetcher.getFetcherStatus());
                }
            }
        }
    }
}
