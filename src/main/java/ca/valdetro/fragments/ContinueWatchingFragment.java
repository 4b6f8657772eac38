/*
 * Shows a card for one watch-list program and lets the user dismiss it or resume playback. The
 * host must call setWatchListProgram after the views are bound; it fills the title, an info line
 * and an image, and, for a logged-in user, requests the saved play position. onPostResponse stores
 * that position in duration and shows it as progress on the play button. onClick then clears the
 * last-watched entry, hides the popup and, for the play button only, starts playback from the
 * stored position.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.WatchListProgramType;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.RatingModel;
import ca.valdetro.gsonmodels.WatchListProgramModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContinueWatchingFragment extends BaseFragment implements View.OnClickListener, APIPosterListener {

    public static final String TAG = ContinueWatchingFragment.class.getSimpleName();
    private View _view;
    private TextView _dismissTextView, _titleTextView, _infoTextView;
    private ImageView _contentImageView;
    private PlayButton _playButton;

    /**
     * Set by setWatchListProgram and read later by onClick and onPostResponse, so both expect it
     * to be non-null by then.
     */
    private WatchListProgramModel _item;
    /**
     * Saved play position from the last play-position response; it stays 0 until a positive
     * position arrives, so playback then starts with a resume value of 0.
     */
    private float duration = 0.0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_continue_watching, container, false);
        return _view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either view may be missing from the layout; the null checks below leave that button
        // without a listener.
        _dismissTextView = (TextView) view.findViewById(R.id.continue_watching_dissmiss_button);
        _titleTextView = (TextView) view.findViewById(R.id.continue_watching_content_title);
        _infoTextView = (TextView) view.findViewById(R.id.continue_watching_content_info);
        _contentImageView = (ImageView)view.findViewById(R.id.continue_watching_content_image);
        _playButton = (PlayButton) view.findViewById(R.id.continue_watching_play_button);
        if (_dismissTextView != null) {
            _dismissTextView.setOnClickListener(this);
        }
        if (_playButton != null) {
            _playButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the dismiss and the play button clear the last-watched entry and hide the popup
        // before anything else.
        Session.getSharedInstance().getWatchList().deleteLastWatched();
        ((HomeActivity)getActivity()).hideContinueWatchingPopup();
        if (v.equals(_playButton)) {
            // duration is rounded to the nearest whole number for the resume value, for example
            // 1799.6 becomes 1800.
            setAdultGenreM(_item.getGenresArrayList());
            playContent(Integer.toString(_item.getIdInteger()),
                    getWatchlistMovieRatingForLocation(_item.getRatingsArrayList()),
                    _item.getNetwork().getIdString(),
                    _item.getRuntime(),
                    Math.round(duration),
                    _item.getGenreName(),
                    AppConstants.ANALYTICS_MOVIE, null, null, null,
                    _item.getAkamaiTitle(), _item.getAkamaiShow(),_item.getPosterImage().getUUID());
        }
    }

    /**
     * Nothing happens when the fragment has no activity or the activity is finishing. The views
     * found in onViewCreated must already exist, because the text views are used without null
     * checks.
     */
    public void setWatchListProgram(WatchListProgramModel item) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Resources res = activity.getResources();
            if (res != null) {
                _item = item;
                _titleTextView.setText(item.getTitleString());

                if (_item.getWatchListProgramType() == WatchListProgramType.MOVIE) {

                    res.getString(R.string.not_rated);
                    // Resolved from the user's province; see getWatchlistMovieRatingForLocation.
                    String rating = getWatchlistMovieRatingForLocation(_item.getRatingsArrayList());

                    String genre = res.getString(R.string.not_available);
                    ArrayList<GenreModel> genresList = _item.getGenresArrayList();
                    // Only the first genre is shown; with no genres the not_available string is
                    // used.
                    if (genresList.size() > 0) {
                        genre = genresList.get(0).getNameString();
                    }

                    String bullet = res.getString(R.string.bullet);

                    Integer runtimeMins = 0;
                    try {
                        // Runtime is divided as an integer, so the remainder is dropped: 5430 / 60
                        // gives 90, shown as "90" followed by the min string.
                        runtimeMins = _item.getRuntime() / 60;
                    } catch (NumberFormatException nFE) {
                        Log.e(TAG, nFE.toString());
                    }
                    String runtime = runtimeMins + " " + res.getString(R.string.min);

                    // Produces "rating bullet genre bullet runtime", for example a rating, one
                    // bullet, the genre, another bullet, then "90 min".
                    _infoTextView.setText(rating + " " + bullet + " " + genre + " " + bullet + " " + runtime);
                    RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) _contentImageView.getLayoutParams();
                    // Movies use a portrait box of 41 by 60 dip, and the matching poster image
                    // request below.
                    imageParams.height = TmnApplication.convertDip2Pixels(activity.getApplicationContext(), 60);
                    imageParams.width = TmnApplication.convertDip2Pixels(activity.getApplicationContext(), 41);
                    _contentImageView.setLayoutParams(imageParams);
                    // findViewById on the image view returns that same view when its own id
                    // matches, so the image loads into _contentImageView.
                    Glide.with(this)
                            .load(APIConstants.getImageURLString("prod", item.getPosterImage().getUUID(), "PO", "IPHO", "78", "114"))
                            .into((ImageView) _contentImageView.findViewById(R.id.continue_watching_content_image));
                } else {
                    //Series
                    try {
                        // For a series item, the series title replaces the program title set
                        // above, and the info line becomes the season text followed by the episode
                        // number. Any exception here leaves the earlier title and info text in
                        // place.
                        _titleTextView.setText(_item.getWatchListSeason().getWatchListSeries().getTitleString());
                        String seasonNumber = String.format(res.getString(R.string.season), _item.getWatchListSeason().getSeasonNumberInteger());
                        String episodeNumber = res.getString(R.string.episode)+" "+_item.getEpisodeNumberInteger();
                        _infoTextView.setText(seasonNumber + " " + episodeNumber);
                    }catch (Exception  e){

                    }
                    RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) _contentImageView.getLayoutParams();
                    imageParams.height = TmnApplication.convertDip2Pixels(activity.getApplicationContext(), 60);
                    // Series use a wider landscape box of 80 by 60 dip.
                    imageParams.width = TmnApplication.convertDip2Pixels(activity.getApplicationContext(), 80);
                    _contentImageView.setLayoutParams(imageParams);
                    Glide.with(this)
                            .load(APIConstants.getImageURLString("prod", item.getPosterImage().getUUID(), "LA", "IPHO", "156", "114"))
                            .into((ImageView) _contentImageView.findViewById(R.id.continue_watching_content_image));
                }

                if (Session.getSharedInstance().isLoggedIn()) {
                    Integer currentRoleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                    // The response arrives in onPostResponse through the listener set on the next
                    // line.
                    APIPoster apiPoster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                    apiPoster.setListener(this);
                    // The document key joins the current role id and the program id with an
                    // underscore, for example role 7 and program 1234 give "7_1234".
                    apiPoster.getWithQueryParams(String.format("https://idp.securetve.com/rest/1.0/YOUR_SERVICE_PROVIDER_URN/vcs/%s", currentRoleId + "_" + item.getIdInteger()), null, Session.getSharedInstance().getAkamaiSessionCookie());
                }
            }
        }
    }

    /**
     * Returns the name of the first rating whose lowercased id starts with the location prefix. A
     * null anywhere on the account, user or province path, or a null ratings list, falls through
     * to the not_rated string.
     */
    private String getWatchlistMovieRatingForLocation(ArrayList<RatingModel> ratings) {
        try {
            String location;
            // Quebec accounts match ratings by the "rcq" prefix; every other province uses its
            // rating authority id, lowercased.
            if (Session.getSharedInstance().getAccount().getUser().getProvince().getId().equalsIgnoreCase("qc")) {
                location = "rcq";
            } else {
                location = Session.getSharedInstance().getAccount().getUser().getProvince().getRatingAuthority().getId().toLowerCase();
            }
            for (int i = 0; i < ratings.size(); i++) {
                if (ratings.get(i).getIdString().toLowerCase().startsWith(location)) {
                    return ratings.get(i).getNameString();
                }
            }
        } catch (NullPointerException nPE) {

        }
        return getActivity().getResources().getString(R.string.not_rated);
    }

    @Override
    public void onPostResponse(APIPosterType postType, Object returnedObj, String domain, int responseCode) {
        // Any other post type, or a null body, is only logged.
        if (postType == APIPosterType.PLAY_POSITION && returnedObj != null) {
            PlayPositionModel positionsModel = new PlayPositionModel((JSONObject) returnedObj);
            ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();
            // Only the first document is read, and only a position above zero is applied; a zero
            // or negative position leaves duration and the button unchanged.
            if (vcsDocuments != null && vcsDocuments.size() > 0 && vcsDocuments.get(0).getPhPosInteger() > 0) {
                duration = vcsDocuments.get(0).getPhPosInteger();
                // Progress is the position divided by the runtime as a float, for example 1800 /
                // 5400 gives about 0.33.
                _playButton.setProgress(duration / _item.getRuntime());
            }

        } else {
            Log.e(TAG, "Error getting VCS Documents");
        }
    }
}
