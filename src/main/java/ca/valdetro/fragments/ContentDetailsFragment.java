/*
 * Shows the details page for one movie, episode or extra, and lets the user play it, watch its
 * trailer, share it, and add it to or remove it from the watch list. onActivityCreated
 * deserializes the item passed in the activity's intent. From its runtime type it picks a details
 * fetch, sets the action-bar logo and the tracking fields, shows the right watch-list button, and
 * hides playback when the account lacks the needed subscription. When the fetch completes,
 * didCompleteFetch hands the result to a display method, which fills the views and requests the
 * saved play position. onPostResponse stores that position so the play button can show progress
 * and resume from it. Watch-list changes go through the shared WatchList, whose callback refreshes
 * the buttons.
 */
package ca.valdetro.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.constants.RatingsConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.Brand;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.FeaturedItemType;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.TabSubSectionPhone;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.enums.WorkflowStateType;
import ca.valdetro.gsonmodels.CastCreditsModel;
import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.DirectorCreditsModel;
import ca.valdetro.gsonmodels.EpisodeContentModel;
import ca.valdetro.gsonmodels.EpisodeDetailsHeadModelM;
import ca.valdetro.gsonmodels.ExtrasContentModel;
import ca.valdetro.gsonmodels.FeaturedEpisodeItemModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedMovieItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.MovieContentModel;
import ca.valdetro.gsonmodels.MovieDetailsHeadModelM;
import ca.valdetro.gsonmodels.NetworkModel;
import ca.valdetro.gsonmodels.RatingModel;
import ca.valdetro.gsonmodels.ScheduleModel;
import ca.valdetro.gsonmodels.SearchItemModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.StandardUpcomingM;
import ca.valdetro.gsonmodels.TrailerContentModel;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.gsonmodels.WatchListProgramModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.ActionBarController;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.JSONFetcherListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to three sources: details-fetch completion, play-position responses, and watch-list
 * changes. Phone and tablet layouts expose different views, so initPhone and initTablet each fill
 * only their own subset of the view fields and leave the others null. Code that touches a
 * device-specific field therefore branches on isPhone/isTablet or checks for null first.
 */
public class ContentDetailsFragment extends BaseFragment implements JSONFetcherListener, APIPosterListener, WatchListListener
{
    public static final String TAG = ContentDetailsFragment.class.getSimpleName();

    /**
     * The host activity, checked and cast in onAttach. Every item branch uses it to clear the
     * action-bar title and set the network logo.
     */
    private ActionBarController _actionBarController;
    private View _view;
    /**
     * Application context taken in onAttach. It outlives the activity and is used for resource
     * strings and the bullet-info builder.
     */
    private Context _context;
    private RelativeLayout _background;
    private RelativeLayout _contentLayout;
    private ImageView _contentImageView;
    /**
     * The play-position request started by displayMovieDetails or displayEpisodeDetails. It is
     * kept in a field so onDestroy can cancel it.
     */
    private APIPoster poster;
    private ImageView _posterImageView;
    private TextView _infoTextView;
    private TextView _infoTextViewRatings;
    private TextView _contentNameTextView;
    private TextView _contentNameOriginalTV;
    private Button _shareButton;
    private Button _trailerButton;
    private ImageView _shareButtonTablet;
    private ImageView _trailerImageViewButton;
    /**
     * The watch-list view the user last clicked to add content. The click listener disables it,
     * and onWatchListDidFinishExecuting enables it again once a non-reorder operation reports
     * back.
     */
    private View _watchListBtn;
    /**
     * The watch-list view the user last clicked to remove content. It follows the same
     * disable/re-enable cycle as _watchListBtn.
     */
    private View _watchListCheckedBtn;
    private Button _watchlistAddButton;
    private Button _watchlistRemoveButton;
    private ImageView _watchlistImageViewAddButton;
    private ImageView _watchlistImageViewRemoveButton;
    private TextView _trailerText;
    private TextView _watchlistText;
    private TextView _titleTextView;
    private TextView _titleSubTextView;
    private TextView _availableTextView;
    private TextView _descriptionTextView;
    private TextView _subscribeMessage;
    private TextView _textExtraInfo;
    private LinearLayout _textview_layout;
    private TableLayout _castTableLayout;
    private LinearLayout _linearLayout;
    private LinearLayout _nonlinearLayout;
    private TextView _linearSchedulesTextView;
    private TextView _nonLinearSchedulesTextView;
    private TextView _episodeTextView;
    private TextView _directorTextView;
    private RelativeLayout _imageButtonLayout;
    private PlayButton _playButton;
    private ProgressBar _progressBar;

    /**
     * Runtime of the loaded movie or episode. It is the denominator when onPostResponse turns the
     * saved position into a progress fraction.
     */
    private Integer _contentDuration;
    /**
     * The single details fetcher for this fragment, created in onActivityCreated. didCompleteFetch
     * reads its status rather than any status argument, and onDestroy cancels it.
     */
    private JSONFetcher _jFetch;
    private AlertDialogFragment _dialogFragment;

    /**
     * Stays -1 until onActivityCreated recognises the item. The watch-list visibility block runs
     * only when it has changed. It is also the id that add, remove and the watch-list callback act
     * on.
     */
    int _programId = -1;

    /**
     * Set by displayMovieDetails (including for extras) or displayEpisodeDetails once a fetch
     * succeeds. Handlers test these models in different orders: the play and trailer buttons check
     * the episode first, while sharing checks the movie first.
     */
    MovieDetailsHeadModelM _movieDetailsModel = null;
    EpisodeDetailsHeadModelM _episodeDetailsModel = null;
    /**
     * Set only in onActivityCreated, when a content item is flagged as a free preview. It lets the
     * play and share handlers work even without a fetched details model.
     */
    FeaturedItemModel _freePreview = null;

    /**
     * Last saved play position from onPostResponse. It stays 0 until a response reports a position
     * above 0. The play handler passes it rounded as the start point, and it is the numerator of
     * the play button's progress.
     */
    private float duration = 0;

    /**
     * Set by onActivityCreated for episode and extra items. initTablet reads it to choose between
     * a square poster and a tall movie poster.
     */
    private boolean _isEp = false;

    /**
     * Flipped to true by the first call of backAnalyticsTracking, so later onResume calls take its
     * other branch.
     */
    private boolean _contentLoaded = false;

    /* Tracking Variables */
    TabSubSectionPhone _currentSubSection;
    /**
     * Filled by setCurrentNetworkTracking or setCurrentBrandTracking, depending on whether the
     * item carried a NetworkModel or only a network name. Each setter leaves the other one's
     * network/brand field untouched.
     */
    String _currentExtra;
    NetworkModel _currentNetwork;
    Brand _currentBrand;
    String _currentContentId;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails at attach time if the host cannot control the action bar, so the cast below cannot
        // throw and later calls on _actionBarController have a target.
        if (!(activity instanceof ActionBarController)) {
            throw new IllegalStateException("Activity must implement ActionBarController");
        }

        _actionBarController = (ActionBarController) activity;
        // Takes the application context rather than the activity, so the stored reference does not
        // hold on to the activity.
        _context = getActivity().getApplicationContext();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels the details fetch started in onActivityCreated, so its completion callback is
        // not asked to fill views of a destroyed fragment.
        if (_jFetch!= null) {
            _jFetch.cancel(true);
        }

        // Only the request stored in the field is cancelled here. The requests built in onResume
        // are local variables and are not reachable from this method.
        if (poster!= null) {
            poster.cancel(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters before the view goes away. This pairs with the registration in
        // onViewCreated, so watch-list callbacks stop touching buttons that belong to a destroyed
        // view.
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        super.onDestroyView();

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The first resume only marks content as loaded. Later resumes take the other branch of
        // backAnalyticsTracking.
        backAnalyticsTracking();

        // On the first resume neither model is set yet, because the details fetch has not
        // returned; the display methods then send the first play-position request themselves. On
        // later resumes, such as returning from the player, this re-reads the saved position so
        // the progress bar reflects the newest playback.
        if(_movieDetailsModel!=null)
        {
            if(Session.getSharedInstance().isLoggedIn())
            {
                List<Pair<String, String>> params = new ArrayList<>();
                Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                // The content id joins the current role id and the content id with an underscore:
                // role 7 and movie 12345 give "7_12345". Here it is sent as a query parameter,
                // while the display methods append the same value to the path.
                params.add(new Pair<String, String>("content_id", roleId + "_" + _movieDetailsModel.getMovieDetailsData().getIdInteger()));
                // Built as a local variable, separate from the poster field. The response still
                // arrives through this fragment's onPostResponse.
                APIPoster poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                poster.setListener(this);
                poster.getWithQueryParams("https://idp.securetve.com/rest/1.0/YOUR_SERVICE_PROVIDER_URN/vcs/", params, Session.getSharedInstance().getAkamaiSessionCookie());
            }
        }
        else if(_episodeDetailsModel!=null)
        {
            if(Session.getSharedInstance().isLoggedIn())
            {
                List<Pair<String, String>> params = new ArrayList<>();
                Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                // Same request as the movie branch above, keyed on the episode id with the same
                // role prefix.
                params.add(new Pair<String, String>("content_id", roleId + "_" + _episodeDetailsModel.getEpisodeDetailsData().getIdInteger()));
                APIPoster poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                poster.setListener(this);
                poster.getWithQueryParams("https://idp.securetve.com/rest/1.0/YOUR_SERVICE_PROVIDER_URN/vcs/", params, Session.getSharedInstance().getAkamaiSessionCookie());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Get the view from its layout
        _view = inflater.inflate(R.layout.fragment_details, container, false);

        return _view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Registration happens before init, so the watch-list callbacks are active as soon as the
        // buttons exist. onDestroyView removes this listener.
        Session.getSharedInstance().getWatchList().addWatchListListener(this);

        init(view);
    }

    private void init(View view)
    {
        // Binds the device-specific views and their listeners first. Both layouts provide a play
        // button, so its listener is attached afterwards in shared code.
        if (getTmnApplication().isPhone()) {
            initPhone(view);
        } else {
            initTablet(view);
        }

        // Listener for the play button
        _playButton.setOnClickListener(new View.OnClickListener()
        {
            // Decides between login and playback. Content counts as a free preview when the loaded
            // episode or movie says so, or when _freePreview is set. A signed-out user is sent to
            // authentication only for content that is not a free preview; anyone else plays the
            // first model found, checking the episode, then the movie, then the free preview.
            @Override
            public void onClick(View v)
            {
                // Check if this is a free preview and if we are logged in
                boolean isFreePreview = false;
                String pageName = "";

                // The page name given to the authentication screen is the loaded title. It stays
                // empty when only a free preview item exists.
                if (_episodeDetailsModel != null) {
                    isFreePreview = _episodeDetailsModel.getEpisodeDetailsData().getIsFreePreviewBoolean();
                    pageName = _episodeDetailsModel.getEpisodeDetailsData().getTitleString();
                } else if (_movieDetailsModel != null) {
                    isFreePreview = _movieDetailsModel.getMovieDetailsData().getIsFreePreviewBoolean();
                    pageName = _movieDetailsModel.getMovieDetailsData().getTitleString();
                } else if (_freePreview != null) {
                    isFreePreview = true;
                }

                // Check if we are not logged in and the content is not a free preview
                if (!Session.getSharedInstance().isLoggedIn() && !isFreePreview)
                {
                    // Log the user in
                    startAuthenticationActivity(pageName, "Play button");
                }
                else
                {
                    // If we're logged in, or it's a free preview
                    if (_episodeDetailsModel != null)
                    {
                        // The adult-genre check runs on the content's genres before playContent is
                        // called. The rating passed on is the one chosen for the device's
                        // location, and the rounded duration lets playback resume where the user
                        // stopped.
                        setAdultGenreM(_episodeDetailsModel.getEpisodeDetailsData().getGenresArrayList());

                        playContent(
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getIdInteger()),
                                TmnApplication.getMovieRatingForLocationM(v.getContext().getResources(), _episodeDetailsModel.getEpisodeDetailsData().getRatingsArrayList()),
                                _episodeDetailsModel.getEpisodeDetailsData().getNetwork().getIdString(),
                                _episodeDetailsModel.getEpisodeDetailsData().getRuntimeInteger(),
                                Math.round(duration),
                                _episodeDetailsModel.getEpisodeDetailsData().getGenreName(),
                                AppConstants.ANALYTICS_EPISODE,
                                _episodeDetailsModel.getEpisodeDetailsData().getTitleString(),
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getEpisodeNumberInteger()),
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getSeason().getSeasonNumberInteger()),
                                _episodeDetailsModel.getEpisodeDetailsData().getAkamaiTitle(),
                                _episodeDetailsModel.getEpisodeDetailsData().getAkamaiShow(),
                                _episodeDetailsModel.getEpisodeDetailsData().getKeyArtImage().getUUID());
                    }
                    else if (_movieDetailsModel != null)
                    {
                        // Movies pass null for the episode title, episode number and season number
                        // that the episode branch fills in. They also use the poster image id
                        // where episodes use the key-art image id.
                        setAdultGenreM(_movieDetailsModel.getMovieDetailsData().getGenresArrayList());

                        playContent(
                                Integer.toString(_movieDetailsModel.getMovieDetailsData().getIdInteger()),
                                TmnApplication.getMovieRatingForLocationM(v.getContext().getResources(), _movieDetailsModel.getMovieDetailsData().getRatingsArrayList()),
                                _movieDetailsModel.getMovieDetailsData().getNetwork().getIdString(),
                                _movieDetailsModel.getMovieDetailsData().getRuntimeInteger(),
                                Math.round(duration),
                                _movieDetailsModel.getMovieDetailsData().getGenreName(),
                                AppConstants.ANALYTICS_MOVIE, null, null, null,
                                _movieDetailsModel.getMovieDetailsData().getAkamaiTitle(),
                                _movieDetailsModel.getMovieDetailsData().getAkamaiShow(),
                                _movieDetailsModel.getMovieDetailsData().getPosterImage().getUUID()
                        );
                    }
                    else if (_freePreview != null)
                    {
                        // Uses fields straight from the deserialized item, because free previews
                        // may be shown without a fetched details model.
                        setAdultGenreM(_freePreview.getGenresArrayList());

                        playContent(
                                Integer.toString(_freePreview.getIdInteger()),
                                TmnApplication.getMovieRatingForLocationM(v.getContext().getResources(), _freePreview.getRatingsArrayList()),
                                _freePreview.getNetwork().getIdString(),
                                _freePreview.getRuntimeInteger(),
                                Math.round(duration),
                                _freePreview.getGenreName(),
                                AppConstants.ANALYTICS_MOVIE, null, null, null,
                                _freePreview.getAkamaiTitle(),
                                _freePreview.getAkamaiShow(),
                                _freePreview.getPosterImageModel().getUUID()
                        );
                    }
                }
            }
        });
    }

    private void initPhone(View view)
    {
        // Phone layout lookups. Tablet-only fields such as the poster view, title views and image
        // buttons stay null on this path.
        _contentImageView = (ImageView) view.findViewById(R.id.details_content_image);
        _watchlistAddButton = (Button) view.findViewById(R.id.details_add_watchlist_button);
        _watchlistRemoveButton = (Button) view.findViewById(R.id.details_remove_watchlist_button);
        _shareButton = (Button) view.findViewById(R.id.details_share_button);
        _trailerButton = (Button) view.findViewById(R.id.details_trailer_button);
        _infoTextView = (TextView) view.findViewById(R.id.details_info_text);
        _directorTextView = (TextView) view.findViewById(R.id.details_director_text);
        _availableTextView = (TextView) view.findViewById(R.id.details_available_text);
        _descriptionTextView = (TextView) view.findViewById(R.id.details_description_text);
        _castTableLayout = (TableLayout) view.findViewById(R.id.cast_table_layout);
        _linearLayout = (LinearLayout) view.findViewById(R.id.linear_schedules_container);
        _nonlinearLayout = (LinearLayout) view.findViewById(R.id.nonlinear_schedules_container);
        _linearSchedulesTextView = (TextView) view.findViewById(R.id.linear_schedules_textview);
        _nonLinearSchedulesTextView = (TextView) view.findViewById(R.id.nonlinear_schedules_textview);
        _episodeTextView = (TextView) view.findViewById(R.id.episode_textview);
        _playButton = (PlayButton) view.findViewById(R.id.details_button_play);
        _progressBar = (ProgressBar) view.findViewById(R.id.details_progress_indicator);
        _imageButtonLayout = (RelativeLayout) view.findViewById(R.id.image_button_section);
        _contentLayout = (RelativeLayout) view.findViewById(R.id.details_content_layout);
        _subscribeMessage = (TextView) view.findViewById(R.id.subscribe_message);
        _background = (RelativeLayout) view.findViewById(R.id.background_content);
        _contentNameTextView = (TextView) view.findViewById(R.id.content_name_textview);
        _contentNameOriginalTV = (TextView) view.findViewById(R.id.content_name_original_textview);
        _infoTextViewRatings = (TextView) view.findViewById(R.id.details_info_text_ratings);

        // The key-art height keeps the width-to-height ratio of 640 to 344 using integer
        // arithmetic. For example, a 1080-wide screen gives 344 * 1080 / 640 = 580 (580.5
        // truncated).
        int width = TmnApplication.getScreenWidth();
        int height = 344 * width / 640;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        _contentImageView.setLayoutParams(lp);

        // Initialize the trailer button listener
        _trailerButton.setOnClickListener(new View.OnClickListener()
        {
            // The phone trailer plays only the first trailer in the list, with the rating fixed to
            // "G" and a start position of 0. Nothing happens when no model is loaded or the list
            // is empty.
            @Override
            public void onClick(View v)
            {
                // Determine which model we have stored in this fragment
                if (_episodeDetailsModel != null)
                {
                    // Check if the episode has a trailer
                    if (!_episodeDetailsModel.getEpisodeDetailsData().getTrailersArrayList().isEmpty())
                    {
                        // Play the trailer content
                        playContent(
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getTrailersArrayList().get(0).getIdInteger()),
                                "G",
                                _episodeDetailsModel.getEpisodeDetailsData().getNetwork().getIdString(),
                                _episodeDetailsModel.getEpisodeDetailsData().getRuntimeInteger(),
                                0,
                                _episodeDetailsModel.getEpisodeDetailsData().getGenreName(),
                                AppConstants.ANALYTICS_TRAILER,
                                _episodeDetailsModel.getEpisodeDetailsData().getTitleString(),
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getEpisodeNumberInteger()),
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getSeason().getSeasonNumberInteger()),
                                _episodeDetailsModel.getEpisodeDetailsData().getAkamaiTitle(),
                                _episodeDetailsModel.getEpisodeDetailsData().getAkamaiShow(),
                                _episodeDetailsModel.getEpisodeDetailsData().getPosterImage().getUUID());
                    }
                }
                else if (_movieDetailsModel != null)
                {
                    // Check if the movie has a trailer
                    if (!_movieDetailsModel.getMovieDetailsData().getTrailersArrayList().isEmpty())
                    {
                        // Play the trailer content
                        playContent(
                                Integer.toString(_movieDetailsModel.getMovieDetailsData().getTrailersArrayList().get(0).getIdInteger()),
                                "G",
                                _movieDetailsModel.getMovieDetailsData().getNetwork().getIdString(),
                                _movieDetailsModel.getMovieDetailsData().getRuntimeInteger(),
                                0,
                                _movieDetailsModel.getMovieDetailsData().getGenreName(),
                                AppConstants.ANALYTICS_TRAILER, null, null, null,
                                _movieDetailsModel.getMovieDetailsData().getAkamaiTitle(),
                                _movieDetailsModel.getMovieDetailsData().getAkamaiShow(),
                                _movieDetailsModel.getMovieDetailsData().getPosterImage().getUUID());
                    }
                }
            }
        });

        // Initialize the share button listener
        _shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records the share click with the "Film" label on every details page, then opens
                // the share chooser.
                TMNTrackingHelper.trackSocialClick("share_button", "Film");
                ContentDetailsFragment.this.presentShareScreen();
            }
        });

        // Initialize the "add to watchlist" button listener
        _watchlistAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Keeps the clicked view and disables it so repeated taps cannot queue duplicate
                // adds. onWatchListDidFinishExecuting enables it again.
                _watchListBtn = v;
                _watchListBtn.setEnabled(false);
                ContentDetailsFragment.this.addThisContentToTheWatchlist();
            }
        });

        // Initialize the "remove from watchlist" button listener
        _watchlistRemoveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same guard as the add button: the remove view stays disabled until the
                // watch-list operation reports back.
                _watchListCheckedBtn = v;
                _watchListCheckedBtn.setEnabled(false);
                ContentDetailsFragment.this.removeThisContentFromTheWatchlist();
            }
        });

    }

    private void initTablet(View view)
    {
        // Tablet layout lookups. Phone-only fields such as the text buttons and _imageButtonLayout
        // stay null on this path.
        _contentImageView = (ImageView) view.findViewById(R.id.details_content_image);
        _posterImageView = (ImageView) view.findViewById(R.id.poster_image);

        _watchlistImageViewAddButton = (ImageView) view.findViewById(R.id.imagebutton_add_watchlist);
        _watchlistImageViewRemoveButton = (ImageView) view.findViewById(R.id.watchlist_checked);

        _shareButtonTablet = (ImageView) view.findViewById(R.id.details_share_button);
        _trailerImageViewButton = (ImageView) view.findViewById(R.id.imagebutton_view_trailer);

        _trailerText = (TextView) view.findViewById(R.id.trailer_text);
        _titleTextView = (TextView)view.findViewById(R.id.textview_name);
        _titleSubTextView = (TextView) view.findViewById(R.id.textview_subtext);
        _infoTextView = (TextView) view.findViewById(R.id.details_info_text);
        _directorTextView = (TextView) view.findViewById(R.id.details_director_text);
        _availableTextView = (TextView) view.findViewById(R.id.details_available_text);
        _descriptionTextView = (TextView) view.findViewById(R.id.details_description_text);
        _castTableLayout = (TableLayout) view.findViewById(R.id.cast_table_layout);
        _linearLayout = (LinearLayout) view.findViewById(R.id.linear_schedules_container);
        _nonlinearLayout = (LinearLayout) view.findViewById(R.id.nonlinear_schedules_container);
        _linearSchedulesTextView = (TextView) view.findViewById(R.id.linear_schedules_textview);
        _nonLinearSchedulesTextView = (TextView) view.findViewById(R.id.nonlinear_schedules_textview);
        _episodeTextView = (TextView) view.findViewById(R.id.episode_textview);
        _playButton = (PlayButton) view.findViewById(R.id.button_play);
        _progressBar = (ProgressBar) view.findViewById(R.id.details_progress_indicator);
        _contentLayout = (RelativeLayout) view.findViewById(R.id.details_content_layout);
        _subscribeMessage = (TextView) view.findViewById(R.id.subscribe_to_content_message);
        _watchlistText =  (TextView) view.findViewById(R.id.watchlist_text);
        _background = (RelativeLayout) view.findViewById(R.id.background_content);
        _textExtraInfo = (TextView) view.findViewById(R.id.text_extra_info);
        _textview_layout = (LinearLayout) view.findViewById(R.id.textview_layout);
        _contentNameTextView = (TextView) view.findViewById(R.id.content_name_textview);
        _contentNameOriginalTV = (TextView) view.findViewById(R.id.content_name_original_textview);
        _infoTextViewRatings = (TextView) view.findViewById(R.id.details_info_text_ratings);

        int width = TmnApplication.getScreenWidth();

        // The height uses the same 640:344 ratio as on phones, while the width fills the parent.
        // For example, a 1080-wide screen gives a 580-tall image.
        int height = 344 * width / 640;

        // Pad the content image to the screen size
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        _contentImageView.setLayoutParams(lp);

        // Episode posters are square at ceil(width / 2.3): 1080 gives ceil(469.57) = 470 by 470.
        // Movie posters are a third of the width at a 258:340 ratio: 1080 gives 360 wide and 340 *
        // 360 / 258 = 474 tall.
        if (_isEp) {
            Log.e(TAG, "ITS AN EP");
            width = (int)Math.ceil(width / 2.3);
            height = width / 1;
        } else {
            // Pad the poster image to the screen size
            Log.e(TAG, "ITS A MOVIE");
            width /= 3;
            height = 340 * width / 258;
        }

        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(width, height);
        _posterImageView.setLayoutParams(pp);

        // Forces the details section to the full screen width, whatever the layout XML declares.
        LinearLayout detailsSection = (LinearLayout) view.findViewById(R.id.details_details_section);
        RelativeLayout.LayoutParams dp = (RelativeLayout.LayoutParams)detailsSection.getLayoutParams();
        dp.width = TmnApplication.getScreenWidth();
        detailsSection.setLayoutParams(dp);

        if (_background != null && _context != null) {
            // In landscape the hero background, and the extra-info text when present, take 60% of
            // the landscape width. For example, 1200 becomes 720. Both layout-params objects are
            // changed in place, without calling setLayoutParams again.
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                int screenWidth = TmnApplication.getScreenHeight(); // in landscape, the screen height gives the width
                Float widthAmount = (Float)((float)screenWidth * 0.6f);

                int infoWidth = widthAmount.intValue();
                RelativeLayout.LayoutParams paramsHero = (RelativeLayout.LayoutParams)_background.getLayoutParams();
                paramsHero.width = infoWidth;
                if (_textExtraInfo != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_textExtraInfo.getLayoutParams();
                    params.width = infoWidth;
                }
            }
        }


        // Initialize the trailer button listener
        _trailerImageViewButton.setOnClickListener(new View.OnClickListener()
        {
            // Same rules as the phone trailer (first trailer, start at 0), but the rating comes
            // from the location-aware lookup instead of a fixed value.
            @Override
            public void onClick(View v)
            {
                // Determine which model we have stored in this fragment
                if (_episodeDetailsModel != null)
                {
                    // Check if the episode has a trailer
                    if (!_episodeDetailsModel.getEpisodeDetailsData().getTrailersArrayList().isEmpty())
                    {
                        // Play the trailer content
                        playContent(
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getTrailersArrayList().get(0).getIdInteger()),
                                TmnApplication.getMovieRatingForLocationM(v.getContext().getResources(), _episodeDetailsModel.getEpisodeDetailsData().getRatingsArrayList()),
                                _episodeDetailsModel.getEpisodeDetailsData().getNetwork().getIdString(),
                                _episodeDetailsModel.getEpisodeDetailsData().getRuntimeInteger(),
                                0,
                                _episodeDetailsModel.getEpisodeDetailsData().getGenreName(),
                                AppConstants.ANALYTICS_TRAILER,
                                _episodeDetailsModel.getEpisodeDetailsData().getTitleString(),
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getEpisodeNumberInteger()),
                                Integer.toString(_episodeDetailsModel.getEpisodeDetailsData().getSeason().getSeasonNumberInteger()),
                                _episodeDetailsModel.getEpisodeDetailsData().getAkamaiTitle(),
                                _episodeDetailsModel.getEpisodeDetailsData().getAkamaiShow(),
                                _episodeDetailsModel.getEpisodeDetailsData().getPosterImage().getUUID());
                    }
                }
                else if (_movieDetailsModel != null)
                {
                    // Check if the movie has a trailer
                    if (!_movieDetailsModel.getMovieDetailsData().getTrailersArrayList().isEmpty())
                    {
                        // Play the trailer content
                        playContent(
                                Integer.toString(_movieDetailsModel.getMovieDetailsData().getTrailersArrayList().get(0).getIdInteger()),
                                TmnApplication.getMovieRatingForLocationM(v.getContext().getResources(), _movieDetailsModel.getMovieDetailsData().getRatingsArrayList()),
                                _movieDetailsModel.getMovieDetailsData().getNetwork().getIdString(),
                                _movieDetailsModel.getMovieDetailsData().getRuntimeInteger(),
                                0,
                                _movieDetailsModel.getMovieDetailsData().getGenreName(),
                                AppConstants.ANALYTICS_TRAILER, null, null, null,
                                _movieDetailsModel.getMovieDetailsData().getAkamaiTitle(),
                                _movieDetailsModel.getMovieDetailsData().getAkamaiShow(),
                                _movieDetailsModel.getMovieDetailsData().getPosterImage().getUUID());
                    }
                }
            }
        });

        // Initialize the share button listener
        _shareButtonTablet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Tracks the share click with the same labels the phone button uses, then opens
                // the same chooser.
                TMNTrackingHelper.trackSocialClick("share_button",
                        "Film");
                ContentDetailsFragment.this.presentShareScreen();
            }
        });

        // Initialize the "add to watchlist" button listener
        _watchlistImageViewAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same disable-until-callback guard as the phone add button, applied to the tablet
                // image button.
                _watchListBtn = v;
                _watchListBtn.setEnabled(false);
                ContentDetailsFragment.this.addThisContentToTheWatchlist();
            }
        });

        // Initialize the "remove from watchlist" button listener
        _watchlistImageViewRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same disable-until-callback guard as the phone remove button, applied to the
                // tablet image button.
                _watchListCheckedBtn = v;
                _watchListCheckedBtn.setEnabled(false);
                ContentDetailsFragment.this.removeThisContentFromTheWatchlist();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Reads the serialized "item" from the host activity's intent extras. Its runtime type
        // selects both the details endpoint (movie, episode or extra) and the tracking data. The
        // branches are tested in order, so the first matching instanceof wins. Nothing happens
        // when the intent carries no extras.
        super.onActivityCreated(savedInstanceState);

        // Get the item byte-array from the intent passed into this activity
        Bundle params = getActivity().getIntent().getExtras();
        if (params != null)
        {
            // Login and subscription state are read once, before deserializing. The gating after
            // the try block compares them with the isTMNE value decided by whichever branch
            // matched.
            boolean loggedIn = Session.getSharedInstance().isLoggedIn();
            boolean isTMNE = false;
            boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
            boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

            // bytes2Object can throw IOException or ClassNotFoundException. Both are only logged,
            // and execution still reaches the subscription gating with whatever state was set
            // before the failure.
            try
            {
                // Deserialize the item
                Object item = TmnApplication.bytes2Object(params.getByteArray("item"));

                if (item instanceof StandardUpcomingM)
                {
                    // Upcoming items always hide the play button. Episodes and movies get a fetch
                    // and tracking; any other featured type leaves _jFetch unset.
                    Log.e(TAG,"Upcoming found ...");
                    StandardUpcomingM upcoming = (StandardUpcomingM) item;
                    FeaturedItemModel featuredItem = upcoming.getFeaturedItem();
                    _programId = featuredItem.getIdInteger();
                    _actionBarController.setActionBarTitleString("");
                    _actionBarController.setActionBarLogo(getNetworkResourceIdM(featuredItem.getNetwork()));
                    _playButton.setVisibility(View.GONE);
                    // The TMNE check compares the network id with "CP", ignoring case. The same id
                    // selects the TMNE logo in getNetworkResourceIdM.
                    isTMNE = featuredItem.getNetwork().getIdString().equalsIgnoreCase("CP");
                    switch (featuredItem.getFeaturedItemType()) {
                        case EPISODE:
                            _isEp = true;
                            _jFetch = new JSONFetcher(JsonFetcherType.EPISODE_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/episode/%s.json", featuredItem.getIdInteger()));
                            String seriesTitle = "";
                            FeaturedEpisodeItemModel featuredEpisode = (FeaturedEpisodeItemModel) featuredItem;
                            // The series title used for tracking falls back to an empty string
                            // unless both the season and its series are present.
                            if (((FeaturedEpisodeItemModel) featuredItem).getSeason() != null && ((FeaturedEpisodeItemModel) featuredItem).getSeason().getSeries() != null) {
                                seriesTitle = ((FeaturedEpisodeItemModel) featuredItem).getSeason().getSeries().getTitleString();
                            }
                            this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_EPISODE,seriesTitle,featuredItem.getNetwork(),featuredItem.getGUID());
                            TMNTrackingHelper.trackEachPageView("S\u00e9rie", featuredEpisode.getAkamaiShow(), null);
                            break;
                        case MOVIE:
                            _jFetch = new JSONFetcher(JsonFetcherType.MOVIE_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/movie/%s.json", featuredItem.getIdInteger()));
                            this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_MOVIE,featuredItem.getTitleString(),upcoming.getFeaturedItem().getNetwork(),upcoming.getFeaturedItem().getGUID());
                            TMNTrackingHelper.trackEachPageView("Film", featuredItem.getAkamaiShow(), null);
                            break;
                        default:
                            break;
                    }
                }
                else if (item instanceof StandardModel)
                {
                    Log.e(TAG,"Standard found ...");
                    // Standard items follow the same pattern as upcoming ones but keep the play
                    // button. The EXTRAS case starts a fetch without setting tracking or recording
                    // a page view.
                    StandardModel standard = (StandardModel) item;
                    FeaturedItemModel featuredItem = standard.getFeaturedItem();
                    _programId = featuredItem.getIdInteger();
                    _actionBarController.setActionBarTitleString ("");
                    _actionBarController.setActionBarLogo(getNetworkResourceIdM(standard.getFeaturedItem().getNetwork()));
                    isTMNE = featuredItem.getNetwork().getIdString().equalsIgnoreCase("CP");
                    switch (featuredItem.getFeaturedItemType()) {
                        case EPISODE:
                            _isEp = true;
                            _jFetch = new JSONFetcher(JsonFetcherType.EPISODE_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/episode/%s.json", featuredItem.getIdInteger()));
                            this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_EPISODE,featuredItem.getTitleString(),standard.getFeaturedItem().getNetwork(),standard.getFeaturedItem().getGUID());
                            TMNTrackingHelper.trackEachPageView("S\u00e9rie", featuredItem.getAkamaiShow(), null);
                            break;
                        case MOVIE:
                            _jFetch = new JSONFetcher(JsonFetcherType.MOVIE_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/movie/%s.json", featuredItem.getIdInteger()));
                            this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_MOVIE,featuredItem.getTitleString(),standard.getFeaturedItem().getNetwork(),standard.getFeaturedItem().getGUID());
                            TMNTrackingHelper.trackEachPageView("Film", featuredItem.getAkamaiShow(), null);
                            break;
                        case EXTRAS:
                            _jFetch = new JSONFetcher(JsonFetcherType.EXTRA_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/extra/%s.json",  featuredItem.getIdInteger()));
                            break;
                        default:
                            break;
                    }
                }
                else if (item instanceof ContentModel)
                {
                    Log.e(TAG,"Content found ...");

                    // A content item whose availability window says not to show the play button
                    // hides it here. Upcoming details can also hide it later in the display
                    // methods.
                    ContentModel content = (ContentModel) item;
                    _programId = content.getIdInteger();

                    if (!content.getAvailabilityWindow().shouldShowPlayButton()) {
                        _playButton.setVisibility(View.GONE);
                    }

                    _actionBarController.setActionBarTitleString ("");
                    _actionBarController.setActionBarLogo(getNetworkResourceIdM(content.getNetwork()));
                    isTMNE = content.getNetwork().getIdString().equalsIgnoreCase("CP");

                    if (item instanceof EpisodeContentModel)
                    {
                        // An episode flagged as a free preview is shown at once from the item
                        // itself, while its details fetch is still in flight. It is also stored in
                        // _freePreview so play and share work before the fetch returns.
                        _isEp = true;
                        _jFetch = new JSONFetcher(JsonFetcherType.EPISODE_DETAILS);
                        _jFetch.addListener(this);
                        _jFetch.execute(String.format("http://www.streaming.example/api/content/episode/%s.json",  content.getIdInteger()));
                        this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_EPISODE,content.getTitleString(),content.getNetwork(),content.getGUID());
                        TMNTrackingHelper.trackEachPageView("S\u00e9rie", content.getAkamaiShow(), null);
                        if (content.getIsFreePreviewBoolean()) {
                            this.displayFreePreviewItem((FeaturedItemModel)item);
                            _freePreview = (FeaturedItemModel)item;
                        }

                    }
                    else if (item instanceof MovieContentModel)
                    {
                        _jFetch = new JSONFetcher(JsonFetcherType.MOVIE_DETAILS);
                        _jFetch.addListener(this);
                        _jFetch.execute(String.format("http://www.streaming.example/api/content/movie/%s.json",  content.getIdInteger()));
                        this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_MOVIE,content.getTitleString(),content.getNetwork(),content.getGUID());
                        TMNTrackingHelper.trackEachPageView("Film", content.getAkamaiShow(), null);
                    }
                    else if (item instanceof FeaturedMovieItemModel)
                    {
                        _jFetch = new JSONFetcher(JsonFetcherType.MOVIE_DETAILS);
                        _jFetch.addListener(this);
                        _jFetch.execute(String.format("http://www.streaming.example/api/content/movie/%s.json",  content.getIdInteger()));
                        this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_MOVIE,content.getTitleString(),content.getNetwork(),content.getGUID());
                        TMNTrackingHelper.trackEachPageView("Film", content.getAkamaiShow(), null);
                    }
                    else if (item instanceof FeaturedEpisodeItemModel)
                    {
                        _isEp = true;
                        _jFetch = new JSONFetcher(JsonFetcherType.EPISODE_DETAILS);
                        _jFetch.addListener(this);
                        _jFetch.execute(String.format("http://www.streaming.example/api/content/episode/%s.json",  content.getIdInteger()));
                        this.setCurrentNetworkTracking(TabSubSectionPhone.DETAILS_EPISODE,content.getTitleString(),content.getNetwork(),content.getGUID());
                        TMNTrackingHelper.trackEachPageView("S\u00e9rie", content.getAkamaiShow(), null);
                    }
                    else if (item instanceof ExtrasContentModel)
                    {
                        // Extras set _isEp, so on tablets they get the square poster like
                        // episodes. Their fetch result is still rendered through
                        // displayMovieDetails.
                        _isEp = true;
                        _jFetch = new JSONFetcher(JsonFetcherType.EXTRA_DETAILS);
                        _jFetch.addListener(this);
                        _jFetch.execute(String.format("http://www.streaming.example/api/content/extra/%s.json",  content.getIdInteger()));
                    }
                    else if (((ContentModel) item).getIsFreePreviewBoolean())
                    {
                        // This free-preview branch is reached only for content that matched none
                        // of the typed branches above, and it starts no fetch. The early return
                        // skips the watch-list buttons, the tablet background and the subscription
                        // gating that follow.
                        this.displayFreePreviewItem((FeaturedItemModel)item);
                        _freePreview = (FeaturedItemModel)item;
                        return;
                    }
                }
                else if (item instanceof SearchItemModel)
                {
                    // Search results carry only a network name, not a NetworkModel. The logo and
                    // the TMNE check therefore match the name ("Cinepop"), and tracking records
                    // Brand.OTHER. Only the MOVIE type starts a fetch.
                    SearchItemModel searchItem = (SearchItemModel) item;
                    String title = searchItem.getTitleString();
                    _programId = searchItem.getIdInteger();

                    _actionBarController.setActionBarTitleString("");
                    _actionBarController.setActionBarLogo(getNetworkDrawableFromNetworkName(searchItem.getNetworkString()));
                    String networkString = searchItem.getNetworkString();
                    isTMNE = networkString.equalsIgnoreCase("Cinepop");
                    switch (searchItem.getSearchItemType())
                    {
                        case MOVIE:
                            _jFetch = new JSONFetcher(JsonFetcherType.MOVIE_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/movie/%s.json",  searchItem.getIdInteger()));
                            this.setCurrentBrandTracking(TabSubSectionPhone.DETAILS_MOVIE, title, Brand.OTHER, searchItem.getGUID());
                            TMNTrackingHelper.trackEachPageView("Film", searchItem.getTitleString(), null);
                            break;
                        default:
                            break;
                    }
                }
                else if (item instanceof WatchListItemModel)
                {
                    // Watch-list entries hide the play button when their workflow state is
                    // UPCOMING. Extras are tracked under the movie subsection with the "Film" page
                    // label.
                    WatchListItemModel watchListItem = (WatchListItemModel) item;
                    WatchListProgramModel watchListProgram = watchListItem.getWatchListProgram();
                    String title = watchListProgram.getTitleString();
                    _programId = watchListProgram.getIdInteger();

                    _actionBarController.setActionBarTitleString("");
                    _actionBarController.setActionBarLogo(getNetworkResourceIdM(watchListProgram.getNetwork()));
                    NetworkModel network = watchListItem.getWatchListProgram().getNetwork();
                    isTMNE = network.getIdString().equalsIgnoreCase("CP");


                    if (((WatchListItemModel) item).getWatchListProgram().getWorkflowState().getWorkflowStateType().equals(WorkflowStateType.UPCOMING)) {
                        this._playButton.setVisibility(View.GONE);
                    }

                    switch (watchListProgram.getWatchListProgramType())
                    {
                        case MOVIE:
                            _jFetch = new JSONFetcher(JsonFetcherType.MOVIE_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/movie/%s.json",  watchListProgram.getIdInteger()));
                            this.setCurrentBrandTracking(TabSubSectionPhone.DETAILS_MOVIE,title,Brand.OTHER,watchListProgram.getGUID());
                            TMNTrackingHelper.trackEachPageView("Film", watchListProgram.getAkamaiShow(), null);
                            break;
                        case EPISODE:
                            _isEp = true;
                            _jFetch = new JSONFetcher(JsonFetcherType.EPISODE_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/episode/%s.json",  watchListProgram.getIdInteger()));
                            this.setCurrentBrandTracking(TabSubSectionPhone.DETAILS_EPISODE,title,Brand.OTHER, watchListProgram.getGUID());
                            TMNTrackingHelper.trackEachPageView("S\u00e9rie", watchListProgram.getAkamaiShow(), null);
                            break;
                        case EXTRA:
                            _isEp = true;
                            _jFetch = new JSONFetcher(JsonFetcherType.EXTRA_DETAILS);
                            _jFetch.addListener(this);
                            _jFetch.execute(String.format("http://www.streaming.example/api/content/extra/%s.json",  watchListProgram.getIdInteger()));
                            this.setCurrentBrandTracking(TabSubSectionPhone.DETAILS_MOVIE,title,Brand.OTHER, watchListProgram.getGUID());
                            TMNTrackingHelper.trackEachPageView("Film", watchListProgram.getAkamaiShow(), null);
                            break;
                        default:
                            break;
                    }
                }

                // Runs only when the item was recognised and the user is signed in, and shows
                // whichever of the add or remove buttons matches the shared watch list. A non-null
                // _watchlistAddButton means the phone views were bound; otherwise the tablet image
                // buttons are used.
                if(_programId != -1) {
                    if (Session.getSharedInstance().isLoggedIn()) {
                        WatchList watchList = Session.getSharedInstance().getWatchList();
                        boolean isContentInWatchList = watchList.isContentInWatchList(_programId);
                        if (isContentInWatchList) {
                            if (_watchlistAddButton != null) {
                                _watchlistAddButton.setVisibility(View.GONE);
                                _watchlistRemoveButton.setVisibility(View.VISIBLE);
                            } else {
                                _watchlistImageViewAddButton.setVisibility(View.GONE);
                                _watchlistImageViewRemoveButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (_watchlistAddButton != null) {
                                _watchlistAddButton.setVisibility(View.VISIBLE);
                                _watchlistRemoveButton.setVisibility(View.GONE);
                            } else {
                                _watchlistImageViewAddButton.setVisibility(View.VISIBLE);
                                _watchlistImageViewRemoveButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // On tablets the background resource is picked from the deserialized item and its
                // network. The second argument is passed as true.
                if (this.getTmnApplication().isTablet() && _background != null) {
                    _background.setBackgroundResource(TmnApplication.getFilmReelByFeaturedItemNetwork(item,true));
                }
            }
            catch (IOException e) {
                Log.e(TAG, "Exception occurred: " + e.toString());
            }
            catch (ClassNotFoundException e) {
                Log.e(TAG, "Exception occurred: " + e.toString());
            }

            // Signed-in users without the matching subscription lose the play button and the
            // watch-list controls, and see a message naming the subscription they need. Signed-out
            // users keep the play button, and tapping it leads to authentication unless the
            // content is a free preview.
            if (loggedIn && isTMNE && !isTMNEAuthorized)
            {
                _playButton.setVisibility(View.GONE);
                _subscribeMessage.setText(getResources().getString(R.string.needs_tmne_access));
                _subscribeMessage.setVisibility(View.VISIBLE);
                setWatchListButtonVisibility();
            }
            else if (loggedIn && !isTMNE && !isTMNAuthorized)
            {
                _playButton.setVisibility(View.GONE);
                _subscribeMessage.setText(getResources().getString(R.string.needs_tmn_access));
                _subscribeMessage.setVisibility(View.VISIBLE);
                setWatchListButtonVisibility();
            }
            else if (getTmnApplication().isTablet() && _textview_layout != null) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) _textview_layout.getLayoutParams();
                if (relativeLayoutParams != null) {
                    relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_layout);
                }
            }
        }
    }

    private void setWatchListButtonVisibility()
    {
        // Hides every watch-list control for the current device. On tablets this includes the
        // caption text, which phones do not have.
        if (getTmnApplication().isPhone()) {
            _watchlistAddButton.setVisibility(View.GONE);
            _watchlistRemoveButton.setVisibility(View.GONE);
        }
        else {
            _watchlistText.setVisibility(View.GONE);
            _watchlistImageViewAddButton.setVisibility(View.GONE);
            _watchlistImageViewRemoveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Records tracking data for items that carry a NetworkModel. _currentBrand is left as it was.
     */
    private void setCurrentNetworkTracking(TabSubSectionPhone sub, String extra, NetworkModel network, String contentId)
    {
        _currentSubSection = sub;
        _currentExtra = extra;
        _currentNetwork = network;
        _currentContentId = contentId;
    }

    /**
     * Records tracking data for items known only by name, such as search results and watch-list
     * entries. _currentNetwork is left as it was.
     */
    private void setCurrentBrandTracking(TabSubSectionPhone sub, String extra, Brand brand, String contentId)
    {
        _currentSubSection = sub;
        _currentExtra = extra;
        _currentBrand = brand;
        _currentContentId = contentId;
    }

    /**
     * Maps a network id to its logo, ignoring case, so "cp" and "CP" both give the TMNE logo. A
     * null network or an unknown id falls back to the default app logo.
     */
    private int getNetworkResourceIdM(NetworkModel network) {
        int networkResourceId = R.drawable.tabbar_valdetro;
        if (network != null) {
            String networkId = network.getIdString();
            if (networkId.equalsIgnoreCase("SE")) {
                networkResourceId = R.drawable.tmn_logo;
            } else if (networkId.equalsIgnoreCase("CP")) {
                networkResourceId = R.drawable.tmne_logo;
            } else if (networkId.equalsIgnoreCase("HBO")) {
                networkResourceId = R.drawable.tabbar_hbo_logo;
            }
        }

        return networkResourceId;
    }

    /**
     * Name-based counterpart of getNetworkResourceIdM for search results. An empty name or an
     * unmatched name keeps the default app logo.
     */
    private int getNetworkDrawableFromNetworkName(String network) {
        int retDrawable = R.drawable.tabbar_valdetro;

        if (!network.equalsIgnoreCase("")) {
            if (network.equalsIgnoreCase("HBO Canada")) {
                retDrawable = R.drawable.tabbar_hbo_logo;
            } else if (network.equalsIgnoreCase("SE")) {
                retDrawable = R.drawable.tmn_logo;
            } else if (network.equalsIgnoreCase("Cinepop")) {
                retDrawable = R.drawable.tmne_logo;
            }
        }

        return retDrawable;
    }

    @Override
    public void didCompleteFetch(JsonFetcherType fetcherType, Object jsonObj)
    {
        // Check if the fragment is attached to its parent
        if (isAdded())
        {
            // Runs only while the fragment is attached, because a result can arrive after the user
            // has left. The spinner is hidden and the background shown whether the fetch succeeded
            // or failed.
            _progressBar.setVisibility(ImageView.GONE);
            if (_background != null) {
                _background.setVisibility(View.VISIBLE);
            }

            // Success is read from the stored fetcher, not from the arguments. On phones the
            // image-and-button strip appears only after a successful fetch.
            if (_jFetch.getFetcherStatus() == JsonFetcherStatus.SUCCESS)
            {
                if (getTmnApplication().isPhone()) {
                    _imageButtonLayout.setVisibility(View.VISIBLE);
                }

                _contentLayout.setVisibility(View.VISIBLE);

                switch (fetcherType)
                {
                    case MOVIE_DETAILS:
                        displayMovieDetails(jsonObj);
                        break;
                    case EPISODE_DETAILS:
                        displayEpisodeDetails(jsonObj);
                        break;
                    // Extras are cast to the movie details model and rendered through the movie
                    // layout path.
                    case EXTRA_DETAILS:
                        displayMovieDetails(jsonObj);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // On failure the only way out is a one-button dialog. Either button closes the
                // activity, because the page has nothing to show without details.
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

                // Check if the activity is valid
                if (activity != null && !activity.isFinishing())
                {
                    // Display an alert dialog to let the user know that there was an error in fetching the data
                    _dialogFragment = new AlertDialogFragment();
                    _dialogFragment.setTitle(R.string.fetcher_network_error_title);
                    _dialogFragment.setMessage(R.string.fetcher_network_error_message_no_retry);
                    _dialogFragment.setType(AlertDialogFragment.TYPE_OK);
                    _dialogFragment.setPositiveId(R.string.ok);
                    _dialogFragment.setCallback(new FragmentAlertDialogCallback()
                    {
                        @Override
                        public void doPositiveClick()
                        {
                            activity.finish();
                        }

                        @Override
                        public void doNegativeClick()
                        {
                            activity.finish();
                        }
                    });

                    // The dialog is shown only when the activity is fully resumed. Otherwise
                    // nothing is shown, and the activity stays open with the empty content layout
                    // hidden.
                    if (activity.isFullyResumed()) {
                        _dialogFragment.show(activity.getFragmentManager(), "FETCHER_ERROR_DIALOG");
                    }
                }
            }
        }
    }

    private void displayMovieDetails(Object jsonObject)
    {
        // Sets _movieDetailsModel, which switches the play, trailer, share and resume handlers
        // over to the movie's fetched data.
        _movieDetailsModel = (MovieDetailsHeadModelM) jsonObject;
        _contentNameTextView.setText(_movieDetailsModel.getMovieDetailsData().getTitleString());
        if (_contentNameOriginalTV != null) {
            _contentNameOriginalTV.setText(_movieDetailsModel.getMovieDetailsData().getOriginalTitleString());
        }
        _contentDuration = _movieDetailsModel.getMovieDetailsData().getRuntimeInteger();

        // Default the availability dates
        String availableUntilString = "";
        String premiersOnString = "";

        // Get the availability window information
        if (_movieDetailsModel.getMovieDetailsData().getAvailabilityWindow() != null) {
            // With no availability window both date strings stay empty, and the AVAILABLE or
            // UPCOMING text later ends with just the label.
            Log.e(TAG, "Availablity window: " + _movieDetailsModel.getMovieDetailsData().getAvailabilityWindow().toString());
            availableUntilString = TmnApplication.getFormattedDate(_movieDetailsModel.getMovieDetailsData().getAvailabilityWindow().getWindowEndString(), DateFormatStyle.AVAILABLE_UNTIL_DETAILS_PAGE);
            premiersOnString = TmnApplication.getFormattedDate(_movieDetailsModel.getMovieDetailsData().getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL_DETAILS_PAGE);
        }

        // Process the content info
        String descriptionString = _movieDetailsModel.getMovieDetailsData().getDescriptionString();

        // Both schedule headers show the network logo as a left compound drawable. The same logo
        // mapping as the action bar is used.
        int leftDrawable = this.getNetworkResourceIdM(_movieDetailsModel.getMovieDetailsData().getNetwork());
        _linearSchedulesTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);
        _nonLinearSchedulesTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);

        // Load the content image
        loadKeyArtImage(_contentImageView, _movieDetailsModel.getMovieDetailsData().getKeyArtImage().getUUID());

        // If we're on a tablet
        if (getTmnApplication().isTablet())
        {
            // Tablet-only title and poster. The poster is loaded asynchronously by Glide straight
            // into the sized poster view.
            _titleTextView.setText(_movieDetailsModel.getMovieDetailsData().getTitleString());

            // Load the poster image
            String posterURL = APIConstants.getImageURLString("prod", _movieDetailsModel.getMovieDetailsData().getPosterImage().getUUID(), "PO", "IPHO", "380", "568");
            Glide.with(this).load(posterURL).into(_posterImageView);
        }

        // Enable the trailer button if a trailer exists for this movie
        if (!_movieDetailsModel.getMovieDetailsData().getTrailersArrayList().isEmpty()) {
            if (getTmnApplication().isPhone()) {
                _trailerButton.setVisibility(View.VISIBLE);
            } else {
                _trailerImageViewButton.setVisibility(View.VISIBLE);
                _trailerText.setVisibility(View.VISIBLE);
            }
        } else {
            if (getTmnApplication().isPhone()) {
                _trailerButton.setVisibility(View.GONE);
            } else {
                _trailerImageViewButton.setVisibility(View.GONE);
                _trailerText.setVisibility(View.GONE);
            }
        }

        // Create a list of cast members
        ArrayList<CastCreditsModel> castCreditsArray = _movieDetailsModel.getMovieDetailsData().getCastCreditsArrayList();
        if (!castCreditsArray.isEmpty())
        {
            // Adds a header row with span 2, then one row per credited person: the name in bold
            // with span 1, followed by the character name. Entries without a person are skipped.
            this.addTableRows(getString(R.string.cast_title), 2, null, 0);

            for (int i = 0; i < castCreditsArray.size(); i++) {
                CastCreditsModel castCredits = castCreditsArray.get(i);

                if (castCredits != null && castCredits.getPerson() != null) {
                    this.addTableRows("<b>" + castCredits.getPerson().getNameString() + "</b>", 1,
                            castCredits.getCharacterNameString(), 1);
                }
            }
        }

        // Create a list of schedules
        ArrayList<ScheduleModel> schedulesArray = _movieDetailsModel.getMovieDetailsData().getSchedulesArrayList();

        // Each schedule becomes one or two dated lines in the linear or on-demand container. A
        // null list adds none.
        if (schedulesArray != null) {
            for (int j = 0; j < schedulesArray.size(); j++) {
                ScheduleModel schedule = schedulesArray.get(j);
                this.addScheduleTextview(schedule);
            }
        }

        // Add the directors to the view
        String directorString = "";

        ArrayList<DirectorCreditsModel> directorCreditsArrayList = _movieDetailsModel.getMovieDetailsData().getDirectorCreditsArrayList();
        if (!directorCreditsArrayList.isEmpty())
        {
            for (int i = 0; i < directorCreditsArrayList.size(); i++)
            {
                DirectorCreditsModel directorCredits = directorCreditsArrayList.get(i);

                // Names are joined with ", " between entries. For example, "A" and "B" give
                // "<b>A</b>, <b>B</b>", which Html.fromHtml renders in bold.
                if (!directorString.equalsIgnoreCase("")) {
                    directorString += ", ";
                }

                if (directorCredits != null && directorCredits.getPerson() != null) {
                    directorString += "<b>" + directorCredits.getPerson().getNameString() + "</b>";
                }
            }
        }
        else {
            _directorTextView.setVisibility(View.GONE);
        }

        this.setTheBulletInformation(_movieDetailsModel.getMovieDetailsData());
        // The directed-by text is set even when the view was hidden above for an empty credit
        // list.
        _directorTextView.setText(Html.fromHtml(_context.getResources().getString(R.string.directed_by) + " " + directorString));

        // AVAILABLE shows the end date. UPCOMING shows the start date, mirrors it into the tablet
        // subtitle, and hides the play button. Any other state leaves the availability text as it
        // was.
        switch (_movieDetailsModel.getMovieDetailsData().getWorkflowState().getWorkflowStateType()) {
            case AVAILABLE:
                _availableTextView.setText(_context.getResources().getString(R.string.available_until) + " " + availableUntilString);
                break;
            case UPCOMING:
                _availableTextView.setText(_context.getResources().getString(R.string.premieres_on) + " "
                        + premiersOnString);
                if (_titleSubTextView != null) {
                    _titleSubTextView.setText(_context.getResources().getString(R.string.premieres_on) + " "
                            + premiersOnString);
                    _titleSubTextView.setVisibility(View.VISIBLE);
                }

                _playButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Update the content description
        _descriptionTextView.setText(descriptionString);

        // Check if the user is already logged in
        if (Session.getSharedInstance().isLoggedIn())
        {
            // Initialize the poster object to get play position
            Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
            // Fetches the saved play position with the role-prefixed content id in the path, for
            // example ".../vcs/7_12345". The reply arrives in onPostResponse.
            poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
            poster.setListener(this);
            poster.getWithQueryParams(String.format("https://idp.securetve.com/rest/1.0/YOUR_SERVICE_PROVIDER_URN/vcs/%s", roleId + "_" + _movieDetailsModel.getMovieDetailsData().getIdInteger()), null, Session.getSharedInstance().getAkamaiSessionCookie());
        }
    }

    private void setTheBulletInformation(ContentModel Item) {
        if (_context != null) {
            // Builds the bullet-separated info line for phones and tablets. The rating view shows
            // only the first rating in the list; nothing is written there when the list is empty.
            // On tablets the same line is mirrored into the extra-info text.
            String extraInfo = TmnApplication.getBulletSeparatedExtraInformationM(_context, Item, true);

            this._infoTextView.setText(extraInfo);

            if (!Item.getRatingsArrayList().isEmpty()) {
                _infoTextViewRatings.setText(RatingsConstants.getRating(((RatingModel) Item.getRatingsArrayList().get(0)).prepareRatingKey()));
            }

            //SPECIFIC TO TABLET
            if (this.getTmnApplication().isTablet() && _textExtraInfo != null) {
                _textExtraInfo.setText(extraInfo);
            }
        }
    }

    private void displayEpisodeDetails(Object jsonObject)
    {
        // Sets _episodeDetailsModel, which the play and trailer handlers check before the movie
        // model.
        _episodeDetailsModel = (EpisodeDetailsHeadModelM) jsonObject;

        // Check if the model is valid
        if (_episodeDetailsModel != null)
        {
            _contentNameTextView.setText(_episodeDetailsModel.getEpisodeDetailsData().getTitleString());
            if (_contentNameOriginalTV != null) {
                _contentNameOriginalTV.setText(_episodeDetailsModel.getEpisodeDetailsData().getOriginalTitleString());
            }
            _contentDuration = _episodeDetailsModel.getEpisodeDetailsData().getRuntimeInteger();

            // Without a runtime only the title views are filled. The dates, images, cast,
            // schedules and play-position request all depend on it.
            if (_contentDuration != null)
            {
                // Get the availability window information
                String availableUntilString = TmnApplication.getFormattedDate(_episodeDetailsModel.getEpisodeDetailsData().getAvailabilityWindow().getWindowEndString(), DateFormatStyle.AVAILABLE_UNTIL_DETAILS_PAGE);
                String premiersOnString = TmnApplication.getFormattedDate(_episodeDetailsModel.getEpisodeDetailsData().getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL_DETAILS_PAGE);

                // Process the content info
                String descriptionString = _episodeDetailsModel.getEpisodeDetailsData().getDescriptionString();
                String episodeTitleString = _episodeDetailsModel.getEpisodeDetailsData().getTitleString();

                int leftDrawable = this.getNetworkResourceIdM(_episodeDetailsModel.getEpisodeDetailsData().getNetwork());
                _linearSchedulesTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);
                _nonLinearSchedulesTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);

                // Load the content image
                String posterURL = APIConstants.getImageURLString("prod", _episodeDetailsModel.getEpisodeDetailsData().getPosterImage().getUUID(), "LA", "IPAD", "544", "408");
                // The poster URL built above is used only on tablets. Both devices load the key
                // art.
                loadKeyArtImage(_contentImageView, _episodeDetailsModel.getEpisodeDetailsData().getKeyArtImage().getUUID());

                // Load the poster image on tablets
                if (getTmnApplication().isTablet()) {
                    int width = TmnApplication.getScreenWidth();
                    // The compound division truncates to an int, and the poster is square. For
                    // example, 1080 / 2.4 = 450, giving a 450 by 450 poster drawn from the start
                    // of the view.
                    width /= 2.4;
                    int height = width / 1;
                    LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(width, height);
                    _posterImageView.setScaleType(ImageView.ScaleType.FIT_START);
                    _posterImageView.setLayoutParams(pp);
                    Glide.with(this).load(posterURL).into(_posterImageView);
                }

                Spanned extraInfo = Html.fromHtml(String.format("<b>%s</b>", episodeTitleString));

                // Show the episode title
                if (getTmnApplication().isPhone()) {
                    // Phones show the bold episode title in the episode line. Tablets put it into
                    // the info and subtitle views instead.
                    _episodeTextView.setText(extraInfo);
                    _episodeTextView.setTypeface(null, Typeface.BOLD);
                    _episodeTextView.setVisibility(View.VISIBLE);
                } else {
                    // This sets the info view to the bullet text, the next line replaces it with
                    // the episode title, and the call after the schedules sets it to the bullet
                    // text again.
                    this.setTheBulletInformation(_episodeDetailsModel.getEpisodeDetailsData());
                    if (_infoTextView != null) {
                        _infoTextView.setText(extraInfo);
                    }

                    // Use the season title when available, otherwise the episode title
                    String seasonTitle = null;
                    // The tablet title uses the season title when the subtitle view exists and the
                    // season is present. Otherwise it uses the episode title.
                    if (_titleSubTextView != null) {
                        FeaturedSeasonItemModel season = _episodeDetailsModel.getEpisodeDetailsData().getSeason();
                        if (season != null) {
                            seasonTitle = season.getTitleString();
                        }
                    }
                    if (seasonTitle != null) {
                        _titleTextView.setText(seasonTitle);
                    }
                    else
                        _titleTextView.setText(episodeTitleString);

                    if (_titleSubTextView != null) {
                        _titleSubTextView.setText(extraInfo);
                        _titleSubTextView.setVisibility(View.VISIBLE);
                    }
                }

                // Episodes never show a directed-by line.
                _directorTextView.setVisibility(View.GONE);

                // Check if trailer button needs to be activated
                if (!_episodeDetailsModel.getEpisodeDetailsData().getTrailersArrayList().isEmpty()) {
                    if (getTmnApplication().isPhone()) {
                        _trailerButton.setVisibility(View.VISIBLE);
                    } else {
                        _trailerImageViewButton.setVisibility(View.VISIBLE);
                        _trailerText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (getTmnApplication().isPhone()) {
                        _trailerButton.setVisibility(View.GONE);
                    } else {
                        _trailerImageViewButton.setVisibility(View.GONE);
                        _trailerText.setVisibility(View.GONE);
                    }
                }

                // Loop through cast members and build the view
                ArrayList<CastCreditsModel> castCreditsArray = _episodeDetailsModel.getEpisodeDetailsData().getCastCreditsArrayList();
                if (!castCreditsArray.isEmpty())
                {
                    this.addTableRows(getString(R.string.cast_title), 2, null, 0);

                    for (int i = 0; i < castCreditsArray.size(); i++) {
                        CastCreditsModel castCredits = castCreditsArray.get(i);

                        if (castCredits != null && castCredits.getPerson() != null) {
                            this.addTableRows("<b>" + castCredits.getPerson().getNameString() + "</b>", 1,
                                    castCredits.getCharacterNameString(), 1);
                        }
                    }
                }

                // Loop through schedules and build the view
                ArrayList<ScheduleModel> schedulesArray = _episodeDetailsModel.getEpisodeDetailsData().getSchedulesArrayList();
                if (schedulesArray != null) {
                    for (int j = 0; j < schedulesArray.size(); j++) {
                        ScheduleModel schedule = schedulesArray.get(j);
                        this.addScheduleTextview(schedule);
                    }
                }

                this.setTheBulletInformation(_episodeDetailsModel.getEpisodeDetailsData());

                // Same availability rules as for movies, except that episodes do not write the
                // premiere date into the tablet subtitle.
                switch (_episodeDetailsModel.getEpisodeDetailsData().getWorkflowState().getWorkflowStateType()) {
                    case AVAILABLE:
                        _availableTextView.setText(_context.getResources().getString(R.string.available_until) + " " + availableUntilString);
                        break;
                    case UPCOMING:
                        _availableTextView.setText(_context.getResources().getString(R.string.premieres_on) + " "
                                + premiersOnString);
                        _playButton.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // Update the content description
                _descriptionTextView.setText(descriptionString);

                // Check if the user is already logged in
                if (Session.getSharedInstance().isLoggedIn())
                {
                    // Initialize the poster object to get play position
                    Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                    // Same play-position request as the movie path, keyed on the episode id.
                    poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                    poster.setListener(this);
                    poster.getWithQueryParams(String.format("https://idp.securetve.com/rest/1.0/YOUR_SERVICE_PROVIDER_URN/vcs/%s", roleId + "_" + _episodeDetailsModel.getEpisodeDetailsData().getIdInteger()), null, Session.getSharedInstance().getAkamaiSessionCookie());
                }
            }
        }
    }

    private void displayFreePreviewItem(FeaturedItemModel item)
    {
        // Fills the page straight from a free-preview item during onActivityCreated, with no
        // fetch. It therefore does the spinner, background and content-layout work that
        // didCompleteFetch would otherwise do. Phones hide the watch-list buttons and the name
        // views; tablets hide the trailer controls.
        if (getTmnApplication().isPhone()) {
            _imageButtonLayout.setVisibility(View.VISIBLE);
            _watchlistAddButton.setVisibility(View.GONE);
            _watchlistRemoveButton.setVisibility(View.GONE);
            _progressBar.setVisibility(View.GONE);
            _contentNameTextView.setVisibility(View.GONE);
            _contentNameOriginalTV.setVisibility(View.GONE);
        }
        else {
            _background.setVisibility(View.VISIBLE);
            _progressBar.setVisibility(View.GONE);
            _titleTextView.setText(item.getTitleString());
            _trailerImageViewButton.setVisibility(View.GONE);
            _trailerText.setVisibility(View.GONE);
        }

        _contentLayout.setVisibility(View.VISIBLE);
        String availableUntilString = "";
        String premiersOnString = "";

        // Get the availability window information
        availableUntilString = TmnApplication.getFormattedDate(item.getAvailabilityWindow().getWindowEndString(), DateFormatStyle.AVAILABLE_UNTIL_DETAILS_PAGE);
        // Unlike displayMovieDetails, the availability window is read without a null check.
        premiersOnString = TmnApplication.getFormattedDate(item.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL_DETAILS_PAGE);

        // Process the content info
        String descriptionString = item.getShortDescriptionString();

        // Load the content image
        loadKeyArtImage(_contentImageView, item.getKeyArtImageModel().getUUID());

        // If we're on a tablet
        if (getTmnApplication().isTablet()) {
            // Load the poster image
            String posterURL = APIConstants.getImageURLString("prod", item.getPosterImageModel().getUUID(), "PO", "IPHO", "380", "568");
            // The tablet poster uses the same image request parameters as the movie poster in
            // displayMovieDetails.
            Glide.with(this).load(posterURL).into(_posterImageView);
        }

        _directorTextView.setVisibility(View.GONE);

        // The free-preview page shows the short description and the bullet info, but no cast,
        // schedules, rating view or play-position request.
        if ( _context!= null) {
            String extraInfo = TmnApplication.getBulletSeparatedExtraInformationM(_context, item, true);

            this._infoTextView.setText(extraInfo);
        }

        // UPCOMING hides the play button just as it does for fetched content.
        switch (item.getWorkflowState().getWorkflowStateType()) {
            case AVAILABLE:
                _availableTextView.setText(_context.getResources().getString(R.string.available_until) + " " + availableUntilString);
                break;
            case UPCOMING:
                _availableTextView.setText(_context.getResources().getString(R.string.premieres_on) + " "
                        + premiersOnString);
                _playButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Update the content description
        _descriptionTextView.setText(descriptionString);
    }

    private void addTableRows(String tableRowName1, int span1, String tableRowName2, int span2)
    {
        // A null or empty text skips its cell, so the cast header call (with a null second text)
        // makes a single-cell row. The row and both cells share one LayoutParams object, and its
        // span is set just before each cell is added.
        TableRow tableRow = new TableRow(getActivity());
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        tableRow.setLayoutParams(layoutParams);

        // Check if the first table row name is not empty
        if (tableRowName1 != null && !tableRowName1.equalsIgnoreCase(""))
        {
            TextView textView = new TextView(tableRow.getContext());
            textView.setText(Html.fromHtml(tableRowName1));
            layoutParams.span = span1;
            textView.setGravity(Gravity.LEFT);
            textView.setLayoutParams(layoutParams);
            tableRow.addView(textView);
        }

        // Check if the second table row name is not empty
        if (tableRowName2 != null && !tableRowName2.equalsIgnoreCase(""))
        {
            TextView textView = new TextView(tableRow.getContext());
            textView.setText(Html.fromHtml(tableRowName2));
            layoutParams.span = span2;
            textView.setGravity(Gravity.LEFT);
            textView.setLayoutParams(layoutParams);
            tableRow.addView(textView);
        }

        // Add the table row to the table
        _castTableLayout.addView(tableRow);
    }

    private void addScheduleTextview(ScheduleModel schedule)
    {
        String startDateString = schedule.getStartDateString();
        String endDateString = schedule.getEndDateString();
        Boolean isLinear = schedule.getIsLinearBoolean();

        // Linear schedules add one start-date line in ON_TV format. On-demand schedules add a bold
        // "starts" line and a bold "ends" line in ON_DEMAND format. Each container becomes visible
        // only once a schedule of its kind arrives, and the Boolean flag is unboxed here.
        if (isLinear)
        {
            _linearLayout.setVisibility(View.VISIBLE);
            TextView startDateTextView = new TextView(getActivity());
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            startDateTextView.setLayoutParams(layoutParams);
            startDateTextView.setPadding(5, 0, 0, 0);
            startDateTextView.setText(TmnApplication.getFormattedDate(startDateString, DateFormatStyle.ON_TV));
            startDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            _linearLayout.addView(startDateTextView);
        }
        else
        {
            _nonlinearLayout.setVisibility(View.VISIBLE);
            TextView startDateTextView = new TextView(getActivity());
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            startDateTextView.setLayoutParams(layoutParams);
            startDateTextView.setPadding(5, 0, 0, 0);

            startDateTextView.setText(Html.fromHtml(
                    "<b>" + _context.getResources().getString(R.string.starts) + "</b>&nbsp;&nbsp;&nbsp;" + TmnApplication.getFormattedDate(startDateString, DateFormatStyle.ON_DEMAND)
            ));

            startDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);

            TextView endDateTextView = new TextView(getActivity());
            endDateTextView.setLayoutParams(layoutParams);
            endDateTextView.setPadding(5, 0, 0, 0);

            endDateTextView.setText(Html.fromHtml(
                    "<b>" + _context.getResources().getString(R.string.ends) + "</b>&nbsp;&nbsp;&nbsp;" + TmnApplication.getFormattedDate(endDateString, DateFormatStyle.ON_DEMAND)
            ));

            endDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            _nonlinearLayout.addView(startDateTextView);
            _nonlinearLayout.addView(endDateTextView);
        }
    }

    /* A method used to share content on social medias */
    public void presentShareScreen()
    {
        // Set sharing intent variables
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // Builds a plain-text share message from the first model found, checking the movie, then
        // the episode, then the free preview. With none of them set, the chooser still opens with
        // only the subject.
        sharingIntent.setType("text/plain");

        // Get the current application's resources
        Resources resources = getResources();
        String txt;

        if (_movieDetailsModel != null) {
            txt = String.format(resources.getString(R.string.share_message), _movieDetailsModel.getMovieDetailsData().getTitleString());
            txt += "\n http://www.streaming.example/film/" + _movieDetailsModel.getMovieDetailsData().getSlugString();
            txt += "\n" + _context.getResources().getString(R.string.visit_our_website);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
        }
        else if (_episodeDetailsModel != null) {
            // The episode link uses the series title passed through buildStringLikeSlugTitle,
            // followed by the episode's own slug. The message names the series rather than the
            // episode.
            String seriesTitle = this.buildStringLikeSlugTitle(_episodeDetailsModel.getEpisodeDetailsData().getSeason().getSeries().getTitleString());
            txt = String.format(resources.getString(R.string.share_message), _episodeDetailsModel.getEpisodeDetailsData().getSeason().getSeries().getTitleString());
            txt += "\n http://www.streaming.example/series/" + seriesTitle + "/episode/" + _episodeDetailsModel.getEpisodeDetailsData().getSlugString();
            txt += "\n" + _context.getResources().getString(R.string.visit_our_website);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
        } else if (_freePreview != null) {
            txt = String.format(resources.getString(R.string.share_message), _freePreview.getTitleString());
            FeaturedItemType featuredType = _freePreview.getFeaturedItemType();
            // Free previews get a link only for COLLECTION and MOVIE types. The other types end
            // the message with the website line alone.
            if (featuredType == FeaturedItemType.COLLECTION) {
                txt += "\n http://www.streaming.example/thematique/" + _freePreview.getSlugString();
            }
            else if (featuredType == FeaturedItemType.EPISODE) {
                // No link for this type
            }
            else if (featuredType == FeaturedItemType.MOVIE) {
                txt += "\n http://www.streaming.example/film/" + _freePreview.getSlugString();
            }
            else if (featuredType == FeaturedItemType.SEASON) {
                // No link for this type
            }
            else if (featuredType == FeaturedItemType.SERIES) {
                // No link for this type
            }
            txt += "\n" + _context.getResources().getString(R.string.visit_our_website);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
        }

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));
        // The chooser is built with the share_via title from the app resources.
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_via)));
    }

    public void addThisContentToTheWatchlist()
    {
        // Signed-out users are sent to authentication with the loaded title as the page name. The
        // add button stays disabled until a watch-list callback arrives.
        if (!Session.getSharedInstance().isLoggedIn()) {
            startAuthenticationActivity(this.getAnalyticsPageName(), "Ma liste");
        } else {
            WatchList watchList = Session.getSharedInstance().getWatchList();
            int[] programIds = { _programId };
            // Adds this one program at the watch list's current order index. The outcome comes
            // back through onWatchListDidFinishExecuting.
            watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
        }
    }

    private String getAnalyticsPageName()
    {
        // Returns the movie title, else the episode title, else an empty string when no details
        // have loaded, such as for a free preview.
        String pageName = "";

        if (_movieDetailsModel != null) {
            pageName = _movieDetailsModel.getMovieDetailsData().getTitleString();
        } else if (_episodeDetailsModel != null) {
            pageName = _episodeDetailsModel.getEpisodeDetailsData().getTitleString();
        }

        return pageName;
    }

    public void removeThisContentFromTheWatchlist()
    {
        WatchList watchList = Session.getSharedInstance().getWatchList();
        // Deletion takes watch-list entry ids, not program ids, so the program id is first mapped
        // to its entry. There is no login check here, because the remove button is shown only for
        // a signed-in user's list.
        int[] programIds = { watchList.getContentWatchListIdFromProgramId(_programId) };
        watchList.deleteFromWatchList(programIds);
    }

    private void backAnalyticsTracking()
    {
        // Only the first call changes the flag.
        if (!_contentLoaded) {
            _contentLoaded = true;
        }
        else if (_currentBrand == null && _currentNetwork != null) {
        }
    }

    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String extra, int status)
    {
        // Only play-position replies with a body are handled. Anything else is logged, and the
        // stored position and progress stay as they were.
        if (type == APIPosterType.PLAY_POSITION && jsonObject != null)
        {
            // Get the play position model from the returned json object
            PlayPositionModel positionsModel = new PlayPositionModel((JSONObject)jsonObject);
            ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();

            // Only a first document with a position above 0 updates the state. For example, a
            // position of 1200 with a runtime of 6000 sets the progress to 0.2 and makes the next
            // play start from 1200.
            if (vcsDocuments != null && vcsDocuments.size() > 0 && vcsDocuments.get(0).getPhPosInteger() > 0) {
                // Get the play position
                duration = vcsDocuments.get(0).getPhPosInteger();
                _playButton.setProgress((float)duration/(float)_contentDuration);
            }
        }
        else {
            Log.e(TAG, "Error getting VCS Documents");
        }
    }

    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType)
    {

        // Reorder results are ignored, because they do not change whether this program is in the
        // list.
        if (watchListWorkType != WatchListWorkType.REORDER)
        {
            // On success the add and remove buttons are swapped to match the shared list. On
            // failure they keep their current visibility.
            if (watchListSuccessStatus == WatchListSuccessStatus.SUCCESS)
            {
                WatchList watchList = Session.getSharedInstance().getWatchList();
                boolean isContentInWatchList = watchList.isContentInWatchList(_programId);

                if (isContentInWatchList)
                {
                    if (getTmnApplication().isPhone()) {
                        _watchlistAddButton.setVisibility(View.GONE);
                        _watchlistRemoveButton.setVisibility(View.VISIBLE);
                    } else {
                        _watchlistImageViewAddButton.setVisibility(View.GONE);
                        _watchlistImageViewRemoveButton.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Log.d(TAG, "CONTENT NOT IN WATCHLIST");
                    if (getTmnApplication().isPhone()) {
                        _watchlistAddButton.setVisibility(View.VISIBLE);
                        _watchlistRemoveButton.setVisibility(View.GONE);
                    } else {
                        _watchlistImageViewAddButton.setVisibility(View.VISIBLE);
                        _watchlistImageViewRemoveButton.setVisibility(View.GONE);
                    }
                }
            }

            // The clicked buttons are enabled again after any non-reorder result, success or
            // failure, so the user can retry.
            if (_watchListBtn != null) {
                _watchListBtn.setEnabled(true);
            }
            if (_watchListCheckedBtn != null) {
                _watchListCheckedBtn.setEnabled(true);
            }
        }
    }

    private void loadKeyArtImage(ImageView imageView, String keyArtUUID)
    {
        String posterURL;
        // Tablets request a wider key-art image than phones. Either URL is loaded asynchronously
        // by Glide into the given view.
        if (getTmnApplication().isTablet()) {
            //location, uuid, display_point, type, width, height
            posterURL = APIConstants.getImageURLString("prod", keyArtUUID, "DE", "IPAD", "1024", "412");
        }
        else {
            posterURL = APIConstants.getImageURLString("prod", keyArtUUID, "DE", "IPHO", "640", "344");
        }

        Glide.with(this).load(posterURL).into(imageView);
    }
}
