/*
 * Shows a pop-up card for one catalogue item that the host activity passes in its intent as a
 * serialized byte array, and lets the user play it, play its first trailer, add it to or remove it
 * from the shared watch list, or open its full details. onAttach restores the item, init binds the
 * views and registers for watch-list callbacks, and loadItemInfo branches on the item's runtime
 * type to fill the text, pick the network styling and decide which buttons show. Taps go through
 * onClick, and watch-list results come back through onWatchListDidFinishExecuting. A saved play
 * position arrives in onPostResponse and updates the play button's progress.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.EpisodeContentModel;
import ca.valdetro.gsonmodels.ExtrasContentModel;
import ca.valdetro.gsonmodels.FeaturedCollectionItemModel;
import ca.valdetro.gsonmodels.FeaturedEpisodeItemModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedMovieItemModel;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.MovieContentModel;
import ca.valdetro.gsonmodels.NetworkModel;
import ca.valdetro.gsonmodels.RatingModel;
import ca.valdetro.gsonmodels.SearchItemModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.StandardUpcomingM;
import ca.valdetro.gsonmodels.TrailerContentModel;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.gsonmodels.WatchListProgramModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click listener, watch-list listener and poster listener, so all three callback
 * paths read and change the same fields that loadItemInfo fills.
 */
public class PopupCardFragment extends BaseFragment
        implements View.OnClickListener, WatchListListener, APIPosterListener {

    public static final String TAG = PopupCardFragment.class.getSimpleName();

    private View _view;
    private Context _context;

    private TextView _subscribeTextView;
    private TextView _titleTextView;
    private View _titleSeparator;
    private TextView _availabilityTextView;
    private TextView _infoTextView;
    private TextView _descriptionTextView;
    private TextView _moreInfoTextView;

    private ImageView _networkImageView;
    private PlayButton _playButton;
    private ImageView _watchlistAddButton;
    private ImageView _watchlistDelButton;
    private ImageView _trailerButton;

    private String mTitle = "";
    private String mShow = "";
    /**
     * Poster image id, set only by the standard and search branches of loadItemInfo; for content
     * and watch-list items it stays null when passed to playContent.
     */
    private String mUUID;
    /**
     * Deserialized from the intent in onAttach; its runtime type picks the branch in loadItemInfo,
     * and it is serialized again to pass on when the details screen is opened.
     */
    private Object _item;
    private String _networkString;
    /**
     * -1 means no program id is known; the watch-list lookup in loadItemInfo is skipped while it
     * keeps this value, which happens when no item branch matched.
     */
    private Integer _programId = -1;
    /**
     * Runtime and elapsed time are passed to playContent; the runtime is also the divisor for the
     * play button's progress in onPostResponse, and the elapsed value can be replaced there by the
     * server position.
     */
    private Integer _runtimeInteger;
    private Integer _elapsedInteger;
    private String mGenreName;
    private ArrayList<RatingModel> _ratings = new ArrayList<RatingModel>();
    /**
     * Both lists start empty so the trailer check at the end of loadItemInfo works for item types
     * that never assign them.
     */
    private ArrayList<TrailerContentModel> _trailers = new ArrayList<TrailerContentModel>();
    /**
     * True only when a standard item wraps a collection model; it switches watch-list handling to
     * the helpers that work on the whole program list and hides the play button and info line.
     */
    private boolean _isCollection = false;

    /**
     * Hold the last tapped add and remove buttons so onWatchListDidFinishExecuting can re-enable
     * them; each stays null until its button is first tapped.
     */
    private View _watchListBtn;
    private View _watchListCheckedBtn;
    /**
     * Read from the intent in onAttach and handed back unchanged when the details screen is
     * opened.
     */
    private Boolean _upcomingFlag = false;

    /**
     * Button bar that resetButtonsLayoutVisibility collapses when all four buttons inside it are
     * gone.
     */
    private View mButtonsLayout;


    /**
     * Runs before the view exists, so _item is ready by the time init calls loadItemInfo. If
     * deserialization throws, the exception is only printed and _item stays null; loadItemInfo
     * then matches no item branch and falls through to the default network styling.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        _context = getActivity();

        byte[] itemBytes = getActivity().getIntent().getByteArrayExtra("item");
        _upcomingFlag = getActivity().getIntent().getBooleanExtra("upcomingSeries", false);

        try {
            _item = TmnApplication.bytes2Object(itemBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        _view = inflater.inflate(R.layout.fragment_popup_card, container, false);

        return _view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init needs the inflated view for its lookups, so binding waits until onViewCreated
        // rather than running in onCreateView.
        init(view);
    }

    @Override
    public void onDestroyView() {
        // Drops the listener that init added, so the shared watch list does not keep this card.
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
        super.onDestroyView();
    }

    /**
     * Initialize required elements
     *
     * @param view
     */
    private void init(View view) {

        // Registered here and removed in onDestroyView; while registered, watch-list results reach
        // onWatchListDidFinishExecuting.
        Session.getSharedInstance().getWatchList().addWatchListListener(this);

        _subscribeTextView = (TextView) view.findViewById(R.id.popup_subscribe_message);
        _titleSeparator = view.findViewById(R.id.popup_title_seperator);
        _networkImageView = (ImageView) view.findViewById(R.id.popup_network_image);
        _titleTextView = (TextView) view.findViewById(R.id.popup_content_title);
        _availabilityTextView = (TextView) view.findViewById(R.id.popup_availability_text);
        _infoTextView = (TextView) view.findViewById(R.id.popup_info_text);
        _descriptionTextView = (TextView) view.findViewById(R.id.popup_description_text);

        _moreInfoTextView = (TextView) view.findViewById(R.id.popup_more_info_text);
        mButtonsLayout = view.findViewById(R.id.popup_buttonbar);

        Drawable drawable = getResources().getDrawable(R.drawable.button_arrow);
        drawable = scaleDrawable(drawable, TmnApplication.convertDip2Pixels(_context, 17), TmnApplication.convertDip2Pixels(_context, 17));
        // The text, the arrow image and their holder share one case in onClick, so a tap anywhere
        // on the more-info row opens the details screen.
        _moreInfoTextView.setOnClickListener(this);
        ImageView moreInfoBtn = (ImageView) view.findViewById(R.id.popup_more_info_btn);
        moreInfoBtn.setOnClickListener(this);

        LinearLayout moreInfoHolder = (LinearLayout) view.findViewById(R.id.popup_more_info_text_holder);
        moreInfoHolder.setOnClickListener(this);

        _playButton = (PlayButton) view.findViewById(R.id.button_play);
        _playButton.setOnClickListener(this);

        _watchlistAddButton = (ImageView) view.findViewById(R.id.imagebutton_add_watchlist);
        _watchlistAddButton.setOnClickListener(this);

        _watchlistDelButton = (ImageView) view.findViewById(R.id.watchlist_checked);
        _watchlistDelButton.setOnClickListener(this);

        _trailerButton = (ImageView) view.findViewById(R.id.imagebutton_view_trailer);
        _trailerButton.setOnClickListener(this);

        // Runs last because it reads and changes the visibility of every view bound above.
        loadItemInfo();
    }

    /**
     * Scales both sides by one ratio, so the aspect ratio is kept, and sets the bounds on the
     * passed drawable, which is also returned. Example: intrinsic 34 by 20 into a 17 by 17 target
     * gives differences 17 and 3, so the width ratio 0.5 is used and the bounds become 17 by 10.
     * When the differences are equal, the height ratio is used.
     */
    private Drawable scaleDrawable(Drawable drawable, int scaleToWidth, int scaleToHeight) {
        int wi = drawable.getIntrinsicWidth();
        int hi = drawable.getIntrinsicHeight();

        int difW = Math.abs(wi - scaleToWidth);
        int difH = Math.abs(hi - scaleToHeight);
        int dimDiff = difW - difH;

        float myScale;

        // Scale by the dimension that differs most from its target
        if (dimDiff > 0) {

            myScale = (float) scaleToWidth / wi;

        } else {

            myScale = (float) scaleToHeight / hi;
        }

        Rect rect;
        // The int casts truncate, so a scaled size of 16.9 becomes 16.
        rect = new Rect(0, 0, (int) (wi * myScale), (int) (hi * myScale));
        drawable.setBounds(rect);
        return drawable;
    }

    /**
     * Load content information
     */
    private void loadItemInfo() {

        // isContentVisible starts false and is set true only in the network styling block below,
        // when the user is logged out or holds the authorization for that network.
        boolean isTMNE = false;
        boolean isHBO = false;
        boolean isContentVisible = false;
        boolean isUpComing = false;
        boolean isFreePreviewCollection = false;

        String bulletString = getString(R.string.bullet);
        String ratingNameString;
        String runtimeInteger;
        String title;

        // Get content properties based on the type of the item model
        if (_item instanceof StandardUpcomingM) {

            // Standard item model
            StandardModel standard = (StandardUpcomingM) _item;
            // StandardUpcomingM is assignable to StandardModel, so this branch must stay ahead of
            // the StandardModel check or upcoming items would be handled as ordinary standard
            // items.
            FeaturedItemModel featuredItem = standard.getFeaturedItem();

            mUUID = featuredItem.getPosterImageModel().getUUID();

            _programId = featuredItem.getIdInteger();
            _runtimeInteger = featuredItem.getRuntimeInteger();
            _elapsedInteger = featuredItem.getMediaElapsedTime();
            _ratings = featuredItem.getRatingsArrayList();
            mGenreName = featuredItem.getGenreName();
            mTitle = featuredItem.getAkamaiTitle();
            mShow = featuredItem.getAkamaiShow();

            ratingNameString = getMovieRatingForLocationM(featuredItem.getRatingsArrayList());
            // Integer division by 60, so a runtime of 5430 gives "90 min".
            runtimeInteger = String.format("%s min", featuredItem.getRuntimeInteger() / 60);
            title = standard.getFeaturedItem().getTitleString();
            _titleTextView.setText(title);

            _playButton.setVisibility(View.GONE);

            // Upcoming standard items never get a play button; isUpComing also stops the
            // visibility step at the end from showing it again.
            isUpComing = true;
            NetworkModel network = standard.getFeaturedItem().getNetwork();
            _networkString = network.getIdString();
            // The network id is compared case-insensitively with fixed ids: "CP" sets isTMNE and
            // the second id sets isHBO. These flags choose the logo, the accent colour and which
            // authorization is checked below.
            isTMNE = network.getIdString().equalsIgnoreCase("CP");
            isHBO = network.getIdString().equalsIgnoreCase("HBO");

            String premiersOnString = TmnApplication.getFormattedDate(featuredItem.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL);
            _availabilityTextView.setText(_context.getResources().getString(R.string.premieres_on) + " " + premiersOnString);

            // Only movie models carry trailers; any other featured type leaves _trailers empty,
            // which hides the trailer button.
            switch (featuredItem.getFeaturedItemType()) {
                case MOVIE:
                    _trailers = ((FeaturedMovieItemModel) featuredItem).getTrailersArrayList();
                    break;
            }

            String genreString = "";
            ArrayList<GenreModel> genresArrayList = featuredItem.getGenresArrayList();

            if (genresArrayList != null) {
                // Go through each genre model and make a proper display string
                for (int i = 0; i < genresArrayList.size(); i++) {
                    GenreModel genre = genresArrayList.get(i);

                    // A separator is added before every name except the first, so genres A and B
                    // give "A", bullet, "B"; a null or empty list leaves an empty string.
                    if (!genreString.equalsIgnoreCase("")) {

                        genreString += " " + bulletString + " ";
                    }

                    genreString += genre.getNameString();
                }
            }

            // Rating, genres and runtime joined by bullets; with no genres the middle part is
            // empty and two bullets end up next to each other.
            _infoTextView.setText(String.format("%s %s %s %s %s", ratingNameString, bulletString, genreString, bulletString, runtimeInteger));
            _descriptionTextView.setText(featuredItem.getShortDescriptionString());

        } else if (_item instanceof StandardModel) {

            // Standard item model
            StandardModel standard = (StandardModel) _item;
            FeaturedItemModel featuredItem = standard.getFeaturedItem();

            mUUID = featuredItem.getPosterImageModel().getUUID();

            _programId = featuredItem.getIdInteger();
            _runtimeInteger = featuredItem.getRuntimeInteger();
            _elapsedInteger = featuredItem.getMediaElapsedTime();
            _ratings = featuredItem.getRatingsArrayList();
            mGenreName = featuredItem.getGenreName();
            mTitle = featuredItem.getAkamaiTitle();
            mShow = featuredItem.getAkamaiShow();

            ratingNameString = getMovieRatingForLocationM(_ratings);
            runtimeInteger = String.format("%s min", _runtimeInteger / 60);
            title = featuredItem.getTitleString();
            _titleTextView.setText(title);

            // Check status of item and decided what to make avilability message
            String availableUntilString = TmnApplication.getFormattedDate(featuredItem.getAvailabilityWindow().getWindowEndString(), DateFormatStyle.AVAILABLE_UNTIL);
            String premiersOnString = TmnApplication.getFormattedDate(featuredItem.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL);

            // AVAILABLE shows the end date. UPCOMING marks the item upcoming and shows the start
            // date only when the formatted string is not empty. Any other state leaves the
            // availability text as the layout set it.
            switch (featuredItem.getWorkflowState().getWorkflowStateType()) {
                case AVAILABLE:
                    // Make available until message

                    _availabilityTextView.setText(_context.getResources().getString(R.string.available_until) + " " + availableUntilString);
                    break;

                case UPCOMING:

                    isUpComing = true;
                    // Make premieres on message
                    if (!premiersOnString.isEmpty()) {

                        _availabilityTextView.setText(_context.getResources().getString(R.string.premieres_on) + " " + premiersOnString);
                    }

                    break;

                default:
                    break;
            }

            NetworkModel network = featuredItem.getNetwork();

            // The network and its id are null-checked here; if either is missing, both network
            // flags stay false and the default styling applies.
            if (network != null) {

                _networkString = network.getIdString();
                if (_networkString != null) {

                    isTMNE = _networkString.equalsIgnoreCase("CP");
                    isHBO = _networkString.equalsIgnoreCase("HBO");
                }
            }

            String description = "";

            switch (featuredItem.getFeaturedItemType()) {
                // MOVIE has no break and falls through into COLLECTION, so a movie both stores its
                // trailers and takes its description from its short description.
                case MOVIE:

                    _trailers = ((FeaturedMovieItemModel) featuredItem).getTrailersArrayList();

                case COLLECTION:

                    // _isCollection is set only for collection models, so a movie that reaches
                    // this case keeps the movie layout below.
                    if (featuredItem instanceof FeaturedCollectionItemModel) {

                        _isCollection = true;
                        // Collection model, get and display collection properties
                        FeaturedCollectionItemModel collection = (FeaturedCollectionItemModel) featuredItem;
                        description = collection.getDescriptionString();

                    } else if (featuredItem instanceof FeaturedMovieItemModel) {

                        FeaturedMovieItemModel collection = (FeaturedMovieItemModel) featuredItem;
                        description = collection.getShortDescriptionString();
                    }
                    break;
            }


            String genreString = "";
            ArrayList<GenreModel> genresArrayList = featuredItem.getGenresArrayList();

            if (genresArrayList != null) {
                // Go through each genre model and make a proper display string
                for (int i = 0; i < genresArrayList.size(); i++) {
                    GenreModel genre = genresArrayList.get(i);

                    if (!genreString.equalsIgnoreCase("")) {

                        genreString += " " + bulletString + " ";
                    }

                    genreString += genre.getNameString();
                }
            }

            // Collection type
            if (_isCollection) {

                // Collections hide the info line and the play button. Free-preview collections
                // also hide both watch-list buttons, and isFreePreviewCollection makes the
                // watch-list lookup below skip them.
                _infoTextView.setVisibility(View.GONE);
                _descriptionTextView.setText(description);
                _playButton.setVisibility(View.GONE);

                isFreePreviewCollection = featuredItem.getIsFreePreviewBoolean();
                int visibility = (isFreePreviewCollection) ? View.GONE : View.VISIBLE;

                _watchlistAddButton.setVisibility(visibility);
                _watchlistDelButton.setVisibility(visibility);

            }
            // Movie Type
            else {


                // The description built in the switch is used only for collections; every other
                // type shows its short description.
                _infoTextView.setText(String.format("%s %s %s %s %s", ratingNameString, bulletString, genreString, bulletString, runtimeInteger));
                _descriptionTextView.setText(featuredItem.getShortDescriptionString());
            }

        } else if (_item instanceof ContentModel) {

            ContentModel content = (ContentModel) _item;

            title = content.getTitleString();
            _titleTextView.setText(title);

            _runtimeInteger = content.getRuntimeInteger();
            _elapsedInteger = content.getMediaElapsedTime();
            _ratings = content.getRatingsArrayList();
            mGenreName = content.getGenreName();
            _programId = content.getIdInteger();
            NetworkModel network = content.getNetwork();

            mTitle = content.getAkamaiTitle();
            mShow = content.getAkamaiShow();

            ratingNameString = getMovieRatingForLocationM(content.getRatingsArrayList());
            runtimeInteger = String.format("%s min", content.getRuntimeInteger() / 60);

            _networkString = network.getIdString();

            isTMNE = network.getIdString().equalsIgnoreCase("CP");
            isHBO = network.getIdString().equalsIgnoreCase("HBO");

            // Check status of item and decided what to make avilability message
            String availableUntilString = TmnApplication.getFormattedDate(content.getAvailabilityWindow().getWindowEndString(), DateFormatStyle.AVAILABLE_UNTIL);
            String premiersOnString = TmnApplication.getFormattedDate(content.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL);

            switch (content.getWorkflowState().getWorkflowStateType()) {
                case AVAILABLE:
                    // Make available until message

                    _availabilityTextView.setText(_context.getResources().getString(R.string.available_until) + " " + availableUntilString);
                    break;

                case UPCOMING:

                    isUpComing = true;
                    // Make premieres on message
                    if (!premiersOnString.isEmpty()) {

                        _availabilityTextView.setText(_context.getResources().getString(R.string.premieres_on) + " " + premiersOnString);
                    }

                    break;

                default:
                    break;
            }

            // Only the movie types assign trailers here; every other content type keeps the empty
            // list, so the trailer button is hidden.
            if (_item instanceof EpisodeContentModel) {

            } else if (_item instanceof MovieContentModel) {

                _trailers = ((MovieContentModel) _item).getTrailersArrayList();

            } else if (_item instanceof FeaturedMovieItemModel) {

                _trailers = ((FeaturedMovieItemModel) _item).getTrailersArrayList();

            } else if (_item instanceof FeaturedEpisodeItemModel) {

            } else if (_item instanceof ExtrasContentModel) {

            } else if (((ContentModel) _item).getIsFreePreviewBoolean()) {

            }


            String genreString = "";
            ArrayList<GenreModel> genresArrayList = content.getGenresArrayList();

            if (genresArrayList != null) {
                // Go through each genre model and make a proper display string
                for (int i = 0; i < genresArrayList.size(); i++) {
                    GenreModel genre = genresArrayList.get(i);

                    if (!genreString.equalsIgnoreCase("")) {

                        genreString += " " + bulletString + " ";
                    }

                    genreString += genre.getNameString();
                }
            }

            _infoTextView.setText(String.format("%s %s %s %s %s", ratingNameString, bulletString, genreString, bulletString, runtimeInteger));
            _descriptionTextView.setText(content.getShortDescriptionString());

        } else if (_item instanceof SearchItemModel) {

            // Search item model
            SearchItemModel searchItem = (SearchItemModel) _item;

            // Search items set only the id, network and genre; title, info and description stay as
            // the layout set them. Here the network is matched by a name string rather than by the
            // "CP" id used elsewhere, and no second-network flag is set.
            mUUID = searchItem.getPosterImageUuidString();

            _programId = searchItem.getIdInteger();
            _networkString = searchItem.getNetworkString();
            isTMNE = (_networkString.equalsIgnoreCase("Cinepop"));
            mGenreName = searchItem.getGenreName();

            switch (searchItem.getSearchItemType()) {

                default:
                    break;
            }

        } else if (_item instanceof WatchListItemModel) {

            // Watch-list items set only the program id, the first network flag and the genre; the
            // text views keep their layout values.
            WatchListItemModel watchListItem = (WatchListItemModel) _item;
            WatchListProgramModel watchListProgram = watchListItem.getWatchListProgram();

            _programId = watchListProgram.getIdInteger();

            NetworkModel network = watchListItem.getWatchListProgram().getNetwork();
            _networkString = network.getIdString();
            isTMNE = network.getIdString().equalsIgnoreCase("CP");
            mGenreName = watchListProgram.getGenreName();

            switch (watchListProgram.getWatchListProgramType()) {

                default:
                    break;
            }
        }

        // Change color of element depending on the active element
        if (isTMNE) {

            // Each of the three styling cases sets the logo and accent colour on the title,
            // separator and subscribe message, then shows the subscribe message only for a
            // logged-in user without the matching authorization. Otherwise the content counts as
            // visible, so logged-out users still see the buttons and are sent to sign-in when they
            // tap.
            _networkImageView.setImageDrawable(getResources().getDrawable(R.drawable.tmne_logo));
            _titleTextView.setTextColor(getResources().getColor(R.color.valdetro_orange));
            _titleSeparator.setBackgroundColor(getResources().getColor(R.color.valdetro_orange));
            _subscribeTextView.setTextColor(getResources().getColor(R.color.valdetro_orange));

            if (Session.getSharedInstance().isLoggedIn() && !Session.getSharedInstance().isTMNEAuthorized()) {

                _subscribeTextView.setVisibility(View.VISIBLE);
                _subscribeTextView.setText(getResources().getString(R.string.needs_tmne_access));

            } else {

                isContentVisible = true;
            }


        } else if (isHBO) {

            // The second network is checked against the same authorization as the default case,
            // not the one used for "CP".
            _networkImageView.setImageDrawable(getResources().getDrawable(R.drawable.hbo_new));
            _titleTextView.setTextColor(Color.LTGRAY);
            _titleSeparator.setBackgroundColor(Color.LTGRAY);
            _subscribeTextView.setTextColor(Color.LTGRAY);

            if (Session.getSharedInstance().isLoggedIn() && !Session.getSharedInstance().isTMNAuthorized()) {

                _subscribeTextView.setVisibility(View.VISIBLE);
                _subscribeTextView.setText(getResources().getString(R.string.needs_tmn_access));

            } else {

                isContentVisible = true;
            }

        } else {

            _networkImageView.setImageDrawable(getResources().getDrawable(R.drawable.tmn_logo));
            _titleTextView.setTextColor(getResources().getColor(R.color.valdetro_blue));
            _titleSeparator.setBackgroundColor(getResources().getColor(R.color.valdetro_blue));
            _subscribeTextView.setTextColor(getResources().getColor(R.color.valdetro_blue));

            if (Session.getSharedInstance().isLoggedIn() && !Session.getSharedInstance().isTMNAuthorized()) {

                _subscribeTextView.setVisibility(View.VISIBLE);
                _subscribeTextView.setText(getResources().getString(R.string.needs_tmn_access));

            } else {

                isContentVisible = true;
            }
        }

        // Check if the content is already in the watchlist
        if (_programId != -1 && Session.getSharedInstance().isLoggedIn() && isContentVisible && !isFreePreviewCollection) {

            // The lookup needs a known program id, a signed-in user, visible content and an item
            // that is not a free-preview collection; when it is skipped, both watch-list buttons
            // keep their current visibility.
            WatchList watchList = Session.getSharedInstance().getWatchList();

            boolean isContentInWatchList;

            if (_isCollection) {

                // A collection counts as in the list only when every authorized program in it is.
                isContentInWatchList = collectionIsInWatchList();

            } else {

                isContentInWatchList = watchList.isContentInWatchList(_programId);
            }

            if (isContentInWatchList) {

                _watchlistAddButton.setVisibility(View.GONE);
                _watchlistDelButton.setVisibility(View.VISIBLE);

            } else {

                _watchlistAddButton.setVisibility(View.VISIBLE);
                _watchlistDelButton.setVisibility(View.GONE);
            }
        }

        if (!isContentVisible) {

            // Content the user cannot access gets no play or watch-list buttons, overriding
            // whatever the lookup above chose.
            _playButton.setVisibility(View.GONE);
            _watchlistAddButton.setVisibility(View.GONE);
            _watchlistDelButton.setVisibility(View.GONE);

        } else {

            // Play shows only for visible items that are neither upcoming nor collections, and
            // only then is the saved position requested from the server.
            if (isUpComing || _isCollection) {

                _playButton.setVisibility(View.GONE);

            } else {

                _playButton.setVisibility(View.VISIBLE);

                pullPlayPosition();
            }
        }

        // Nothing here sets the trailer button to VISIBLE, so with trailers it keeps its layout
        // state.
        if (_trailers.isEmpty()) {

            _trailerButton.setVisibility(View.GONE);
        }

        // Runs after every button decision so the bar collapses when none of its buttons is
        // visible.
        resetButtonsLayoutVisibility();
    }

    /**
     * Requests the saved position for the current role and program, keyed as roleId_programId,
     * e.g. role 3 and program 1234 give "3_1234". It is sent with the session cookie, and the
     * answer arrives later in onPostResponse because this fragment is the poster's listener. When
     * logged out nothing is sent and the play button keeps its default progress.
     */
    private void pullPlayPosition() {

        if (Session.getSharedInstance().isLoggedIn()) {

            Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
            APIPoster poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
            poster.setListener(this);

            String playPositionQuery = String.format("https://idp.securetve.com/rest/1.0/YOUR_SERVICE_PROVIDER_ID/vcs/%s", roleId + "_" + _programId);
            poster.getWithQueryParams(playPositionQuery, null, Session.getSharedInstance().getAkamaiSessionCookie());
        }
    }

    /**
     * Dispatches on the tapped view's id. Play and both watch-list buttons first call isLoggedIn,
     * which sends logged-out users to sign-in and skips the action; the trailer and more-info
     * cases do not check.
     */
    @Override
    public void onClick(final View v) {

        Intent i;

        switch (v.getId()) {

            case R.id.button_play:

                if (isLoggedIn(v.getContext())) {

                    // Passes the fields gathered in loadItemInfo.
                    playContent(
                            _programId.toString(),
                            getMovieRatingForLocationM(_ratings),
                            _networkString, _runtimeInteger,
                            _elapsedInteger,
                            mGenreName,
                            AppConstants.ANALYTICS_MOVIE,
                            null,
                            null,
                            null,
                            mTitle,
                            mShow,
                            mUUID
                    );
                }

                break;

            case R.id.imagebutton_add_watchlist:

                if (isLoggedIn(v.getContext())) {
                    // Kept so onWatchListDidFinishExecuting can re-enable it.
                    _watchListBtn = v;
                    // Disabled until onWatchListDidFinishExecuting reports a non-reorder result,
                    // successful or not, so taps made while the request is pending are ignored.
                    _watchListBtn.setEnabled(false);

                    WatchList watchList = Session.getSharedInstance().getWatchList();

                    if (_isCollection) {

                        addCollectionToWatchList(watchList);

                    } else {

                        // A single program is added at the watch list's current order index.
                        watchList.addToWatchList(new int[]{_programId}, null, watchList.getOrderIndex());
                    }
                }

                break;

            case R.id.watchlist_checked:

                if (isLoggedIn(v.getContext())) {

                    _watchListCheckedBtn = v;
                    // Disabled like the add button and re-enabled in onWatchListDidFinishExecuting
                    // once a result other than a reorder arrives.
                    _watchListCheckedBtn.setEnabled(false);


                    WatchList watchList = Session.getSharedInstance().getWatchList();

                    if (_isCollection) {

                        deleteCollectionFromWatchList(watchList);

                    } else {

                        // Removal takes watch-list entry ids, so the program id is first mapped to
                        // its entry id.
                        watchList.deleteFromWatchList(new int[]{watchList.getContentWatchListIdFromProgramId(_programId)});
                    }
                }

                break;

            case R.id.imagebutton_view_trailer:

                // Plays only the first trailer from position zero; the button is visible only when
                // loadItemInfo found a non-empty trailer list.
                playContent(
                        Integer.toString(_trailers.get(0).getIdInteger()),
                        getMovieRatingForLocationM(_ratings),
                        _networkString,
                        _trailers.get(0).getRuntimeInteger(),
                        0,
                        AppConstants.ANALYTICS_TRAILER,
                        AppConstants.ANALYTICS_TRAILER,
                        null,
                        null,
                        null,
                        _trailers.get(0).getAkamaiTitle(),
                        _trailers.get(0).getAkamaiShow(),
                        mUUID);

                break;

            case R.id.popup_more_info_text:
            case R.id.popup_more_info_text_holder:
            case R.id.popup_more_info_btn:

                // Collections open ContentGroupActivity and other items DetailsActivity; both get
                // the item and the upcoming flag under the same extra keys that onAttach read.
                if (_isCollection) {

                    i = new Intent(_context, ContentGroupActivity.class);

                } else {

                    i = new Intent(_context, DetailsActivity.class);
                }

                try {

                    i.putExtra("item", TmnApplication.object2Bytes(_item));
                    i.putExtra("upcomingSeries", _upcomingFlag);

                    getActivity().startActivity(i);

                } catch (IOException e) {

                    Log.e(TAG, e.toString());
                }

                // The host activity is finished even when serialization failed and no activity was
                // started.
                getActivity().finish();

                break;
        }
    }

    /**
     * Adds every authorized program of a collection, or the movie itself, in one request. An item
     * is kept when it has no network, the user is logged out, or the user holds the authorization
     * for its network: "CP" items need isTMNEAuthorized and all others isTMNAuthorized. Example:
     * logged in with only the second authorization, a collection of one "CP" program and one other
     * program adds just the other one. Any other featured type leaves the list empty and an empty
     * id array is sent.
     */
    private void addCollectionToWatchList(WatchList watchList) {

        if (watchList != null && _item != null) {

            // Standard item model
            StandardModel standard = (StandardModel) _item;
            // Only reached when _isCollection is true, which loadItemInfo sets only for
            // StandardModel items, so the cast matches.
            FeaturedItemModel featuredItem = standard.getFeaturedItem();

            // Get all the items as single array
            ArrayList<FeaturedItemModel> items = new ArrayList<>();

            if (featuredItem instanceof FeaturedCollectionItemModel) {

                // Collection model, get its programs
                FeaturedCollectionItemModel collection = (FeaturedCollectionItemModel) featuredItem;
                items = collection.getProgramsArrayList();


            } else if (featuredItem instanceof FeaturedMovieItemModel) {

                FeaturedMovieItemModel collection = (FeaturedMovieItemModel) featuredItem;
                items.add(collection);
            }

            ArrayList<FeaturedItemModel> authorizedItems = new ArrayList<>();
            boolean loggedIn = Session.getSharedInstance().isLoggedIn();
            boolean tmneAuthorized = Session.getSharedInstance().isTMNEAuthorized();
            boolean tmnAuthorized = Session.getSharedInstance().isTMNAuthorized();

            Log.e(TAG, "items size:" + items.size());

            // Keep only the items that are authorized
            for (int i = 0; i < items.size(); i++) {

                NetworkModel network = ((ContentModel) items.get(i)).getNetwork();
                boolean isTMNE = network != null && network.getIdString().equalsIgnoreCase("CP");

                // Do authorization check based on content network
                boolean authorized = network == null ||
                        !loggedIn ||
                        !isTMNE ||
                        tmneAuthorized;

                // Each of the two checks covers one side of the network split, so together they
                // require exactly the authorization that matches the item's network.
                if (authorized) {

                    authorized = network == null ||
                            !loggedIn ||
                            isTMNE ||
                            tmnAuthorized;
                }

                if (authorized) {

                    authorizedItems.add(items.get(i));
                }
            }

            // Adding sends program ids, while removal sends watch-list entry ids.
            int[] programIds = new int[authorizedItems.size()];

            for (int i = 0; i < programIds.length; i++) {

                programIds[i] = authorizedItems.get(i).getIdInteger();
            }

            watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
        }
    }

    /**
     * Removes the collection's programs, or the single movie, in one request. Unlike adding, it
     * applies no authorization filter, so every program in the collection is included.
     */
    private void deleteCollectionFromWatchList(WatchList watchList) {

        if (watchList != null && _item != null) {

            // Standard item model
            StandardModel standard = (StandardModel) _item;
            FeaturedItemModel featuredItem = standard.getFeaturedItem();

            // Get all the items as single array
            ArrayList<FeaturedItemModel> items = new ArrayList<>();

            if (featuredItem instanceof FeaturedCollectionItemModel) {

                // Collection model, get its programs
                FeaturedCollectionItemModel collection = (FeaturedCollectionItemModel) featuredItem;
                items = collection.getProgramsArrayList();


            } else if (featuredItem instanceof FeaturedMovieItemModel) {

                FeaturedMovieItemModel collection = (FeaturedMovieItemModel) featuredItem;
                items.add(collection);
            }


            int[] programIds = new int[items.size()];

            for (int i = 0; i < programIds.length; i++) {

                // Each program id is turned into its watch-list entry id before removal.
                programIds[i] = watchList.getContentWatchListIdFromProgramId(items.get(i).getIdInteger());
            }

            watchList.deleteFromWatchList(programIds);
        }
    }

    /**
     * Returns true only when _item is set, the user is logged in and every program that passes the
     * same authorization rule as adding is in the watch list. Unauthorized programs are skipped
     * because adding never sends them. It returns false at the first missing program, and true
     * when the program list is empty or every program was skipped.
     */
    private boolean collectionIsInWatchList() {

        boolean result = false;

        if (_item != null && Session.getSharedInstance().isLoggedIn()) {

            // Standard item model
            StandardModel standard = (StandardModel) _item;
            FeaturedItemModel featuredItem = standard.getFeaturedItem();

            // Get all the items as single array
            ArrayList<FeaturedItemModel> items = new ArrayList<>();

            // Get all ids in a collection or a single item
            if (featuredItem instanceof FeaturedCollectionItemModel) {

                // Collection model, get its programs
                FeaturedCollectionItemModel collection = (FeaturedCollectionItemModel) featuredItem;
                items = collection.getProgramsArrayList();


            } else if (featuredItem instanceof FeaturedMovieItemModel) {

                FeaturedMovieItemModel collection = (FeaturedMovieItemModel) featuredItem;
                items.add(collection);
            }

            boolean loggedIn = Session.getSharedInstance().isLoggedIn();
            boolean tmneAuthorized = Session.getSharedInstance().isTMNEAuthorized();
            boolean tmnAuthorized = Session.getSharedInstance().isTMNAuthorized();

            WatchList watchlist = Session.getSharedInstance().getWatchList();

            // Skip unauthorized items; any other item missing from the watchlist means false
            for (FeaturedItemModel item : items) {

                NetworkModel network = item.getNetwork();
                boolean isTMNE = network != null && network.getIdString().equalsIgnoreCase("CP");

                // This is the adding rule negated: a program is skipped only when it has a
                // network, the user is logged in and the authorization for that network is
                // missing.
                boolean unauthorized = network != null &&
                        loggedIn &&
                        isTMNE &&
                        !tmneAuthorized;

                if (unauthorized) {

                    continue;
                }

                unauthorized = network != null &&
                        loggedIn &&
                        !isTMNE &&
                        !tmnAuthorized;

                if (unauthorized) {

                    continue;
                }

                if (!watchlist.isContentInWatchList(item.getIdInteger())) {

                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * When logged out, it starts AuthenticationActivity with two fixed extras and returns false,
     * so the caller skips its action; the user has to tap again after signing in.
     */
    private boolean isLoggedIn(Context context) {

        boolean result;

        if (Session.getSharedInstance().isLoggedIn()) {

            result = true;

        } else {

            Intent authenticationIntent = new Intent(context, AuthenticationActivity.class);
            authenticationIntent.putExtra("CV55", "Connexion");
            authenticationIntent.putExtra("event3", "");

            startActivity(authenticationIntent);

            result = false;
        }

        return result;
    }

    /**
     * Implementation of base listener
     *
     * @param watchListSuccessStatus
     * @param watchListWorkType
     */
    @Override
    public void onWatchListDidFinishExecuting(final WatchListSuccessStatus watchListSuccessStatus,
                                              final WatchListWorkType watchListWorkType) {

        // Reorders do not change membership, so they leave the buttons as they are; any other
        // result re-enables the pressed button.
        if (watchListWorkType != WatchListWorkType.REORDER &&
                watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {

            // Membership is read again from the session's watch list instead of being inferred
            // from the action that was run, so any successful add or delete result that reaches
            // this listener updates both buttons.
            WatchList watchList = Session.getSharedInstance().getWatchList();
            boolean isContentInWatchList;

            if (_isCollection) {

                isContentInWatchList = collectionIsInWatchList();

            } else {

                isContentInWatchList = watchList.isContentInWatchList(_programId);
            }

            if (isContentInWatchList) {

                _watchlistAddButton.setVisibility(View.GONE);
                _watchlistDelButton.setVisibility(View.VISIBLE);

            } else {

                _watchlistAddButton.setVisibility(View.VISIBLE);
                _watchlistDelButton.setVisibility(View.GONE);
            }

            // Both watch-list buttons may have changed visibility, so the bar's collapsed state is
            // worked out again.
            resetButtonsLayoutVisibility();
        }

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
     * Only GONE counts; a button that is INVISIBLE still keeps the bar visible.
     */
    private void resetButtonsLayoutVisibility() {

        int playButtonVisibility = _playButton.getVisibility();
        int trailerButtonVisibility = _trailerButton.getVisibility();
        int watchListAddButtonVisibility = _watchlistAddButton.getVisibility();
        int watchListDelButtonVisibility = _watchlistDelButton.getVisibility();

        if (playButtonVisibility == View.GONE && trailerButtonVisibility == View.GONE &&
                watchListAddButtonVisibility == View.GONE && watchListDelButtonVisibility == View.GONE) {

            mButtonsLayout.setVisibility(View.GONE);

        } else {

            mButtonsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only PLAY_POSITION responses with a body are read, and any other call is logged as an error.
     * The first document's position replaces _elapsedInteger only when it is positive, so a later
     * play resumes from it. Without a runtime, only the elapsed value changes and the progress is
     * not drawn.
     */
    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String extra, int status) {

        if (type == APIPosterType.PLAY_POSITION && jsonObject != null) {

            PlayPositionModel positionsModel = new PlayPositionModel((JSONObject) jsonObject);
            ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();

            if (vcsDocuments != null &&
                    vcsDocuments.size() > 0 &&
                    vcsDocuments.get(0).getPhPosInteger() > 0) {

                _elapsedInteger = vcsDocuments.get(0).getPhPosInteger();
                if (_runtimeInteger != null) {

                    // Float casts avoid integer division, which would give 0 for any position
                    // below the runtime; 1800 of 5400 gives a progress of about 0.333.
                    _playButton.setProgress((float)_elapsedInteger / (float)_runtimeInteger);
                }
            }

        } else {

            Log.e(TAG, "Error getting VCS Documents");
        }
    }
}
