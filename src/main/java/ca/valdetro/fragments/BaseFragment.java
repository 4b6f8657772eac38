/*
 * Base fragment that decides whether and how content may play, and shares helpers for
 * authentication, opening item screens and fetching play positions. playContent runs the checks in
 * a fixed order: parental rating level, mature-content warning, connectivity, the Wi-Fi-only
 * preference, and the Wi-Fi warning. Content passing every check goes to a cast session when one
 * is connected, otherwise to VideoPlayerActivity. The dialogs resume playback through
 * launchVideoPlayer or through the doPositiveClick callback, which reads back the payload stored
 * on _playerWarningDialogFragment. _adultGenre must be set through setAdultGenreM or
 * setAdultGenreStrings before playContent reads it, and isPopUpShowed is cleared on each onResume.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;

import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.VideoPlayerActivity;
import ca.valdetro.app.Account;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.gsonmodels.FeaturedHeadModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.gsonmodels.MovieContentModel;
import ca.valdetro.gsonmodels.RatingModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.CastHelper;
import ca.valdetro.objects.auth.AuthZResponse;
import ca.valdetro.objects.auth.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BaseFragment extends Fragment implements FragmentAlertDialogCallback {
    public static final String TAG = BaseFragment.class.getSimpleName();

    public static final float PERCENTAGE_OF_SCREEN_HEIGHT_VS_STANDARD_HORIZONTAL_LIST_HEIGHT = .2f;

    public static final float PERCENTAGE_OF_SCREEN_WIDTH_VS_HERO_IN_LANDSCAPE = 0.65f;

    private TmnApplication app;

    /**
     * Set by the setAdultGenre methods and read by the next playContent call; it keeps its value
     * until one of those methods runs again.
     */
    private boolean _adultGenre = false;
    /**
     * Stops startPopUpActivity from opening a second pop-up before the fragment resumes again.
     */
    private boolean isPopUpShowed = false;

    /* Player warning Dialogs */
    private AlertDialogFragment _playerWarningDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so that getTmnApplication and the rating helpers can use the application
        // without a live activity lookup.
        app = (TmnApplication) getActivity().getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to this fragment means any pop-up launched earlier has closed, so the next one
        // may open.
        isPopUpShowed = false;
    }


    /**
     * Only spaces become hyphens before lowercasing, so "Star Wars" gives "star-wars"; other
     * punctuation is kept, and null gives an empty string.
     */
    protected String buildStringLikeSlugTitle(String s) {

        if (s == null)
            return "";

        String output = s;
        output = output.replace(" ", "-");
        output = output.toLowerCase(Locale.CANADA);
        return output;

    }

    protected TmnApplication getTmnApplication() {
        return app;
    }

    /**
     * Returns 0, which equals Configuration.ORIENTATION_UNDEFINED, when the fragment is detached
     * or its activity is finishing, so callers never touch resources of a dying activity.
     */
    protected int getOrientation() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return 0;
        return getResources().getConfiguration().orientation;
    }

    @SuppressWarnings("SameParameterValue")
    public void playContent(String contentIdString,String ratingIdString, String networkString, int runTime, int elapsedTime, String genre, String movieType,String episodeName, String epNR, String sNR, String title,String show ,String uUID) {
        // Defaults for a signed-out user: always warn off Wi-Fi, ceiling "_A" (rating level 0, so
        // every rating passes the parental check), and never bypass the mature warning.
        boolean warnWifi = true;
        String userMaxRating = "_A";
        boolean bypassMatureWarning = false;
        if (Session.getSharedInstance().isLoggedIn()) {
            Log.e(TAG, "logged in ...");
            warnWifi = Session.getSharedInstance().getAccount().getUser().getPlaybackConnectionWarning();
            userMaxRating = Session.getSharedInstance().getAccount().getCurrentRole().getMaxRating().getIdString();
            bypassMatureWarning = Session.getSharedInstance().getAccount().getCurrentRole().isMatureContentEnabled();
            Log.e(TAG, "bypass: " + bypassMatureWarning + " RoldId: " + Session.getSharedInstance().getAccount().getCurrentRole().getId());
        }

        Log.e(TAG, "Rating id: " + ratingIdString + " User rating: " + userMaxRating);

        //Check programming rating
        if (!isLowerRating(userMaxRating, ratingIdString)) {

            // A plain OK dialog with no callback, so dismissing it does nothing further.
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setType(AlertDialogFragment.TYPE_OK);
            dialog.setTitle(R.string.parental_controls);
            dialog.setMessage(R.string.no_view_permission);
            dialog.setCallback(null);
            //noinspection ConstantConditions
            dialog.show(getActivity().getFragmentManager(), "RATING_ERROR_DIALOG");
        } else if ((_adultGenre && !bypassMatureWarning) || ("Adulte".equalsIgnoreCase(ratingIdString) && !bypassMatureWarning) || (ratingIdString.endsWith(userMaxRating) && !bypassMatureWarning)) {

            // Final copies let the anonymous click listeners below capture these values.
            final String fcontentIdString = contentIdString;
            final String fratingIdString = ratingIdString;
            final String fnetworkString = networkString;
            final int frunTime = runTime;
            final int felapsedTime = elapsedTime;

            // The warning shows when the genre is flagged adult, when the rating is "Adulte", or
            // when the rating id ends with the user's own ceiling. It is skipped whenever the
            // current role has mature content enabled.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getResources().getString(R.string.mature_content_title));
            alertDialog.setMessage(getResources().getString(R.string.mature_content_message));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming starts playback directly and skips the network and Wi-Fi checks
                    // further down.
                    dialog.dismiss();
                    launchVideoPlayer(fcontentIdString, fratingIdString, fnetworkString, frunTime, felapsedTime, uUID);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // "Don't show me again" updates the server setting only for a signed-in user, and
            // playback starts in either case.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.dont_show_me_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (Session.getSharedInstance().isLoggedIn()) {

                        sendMatureWarningOff();
                    }


                    launchVideoPlayer(fcontentIdString, fratingIdString, fnetworkString, frunTime, felapsedTime, uUID);
                }
            });
            alertDialog.show();

        } else if (!TmnApplication.getNetworkStatus(getActivity())) {
            // With no network, playback is refused outright, without a callback.
            _playerWarningDialogFragment = new AlertDialogFragment();
            _playerWarningDialogFragment.setType(AlertDialogFragment.TYPE_OK);
            _playerWarningDialogFragment.setTitle(R.string.error);
            _playerWarningDialogFragment.setMessage(R.string.no_internet_error);

            //noinspection ConstantConditions
            _playerWarningDialogFragment.show(getActivity().getFragmentManager(), "PLAYER_ERROR_DIALOG");
        } else if (Session.getSharedInstance().isLoggedIn()  &&
                !TmnApplication.isWifiConnected(getActivity()) && Session.getSharedInstance().getAccount().getUser().getPlaybackConnection().equals("WIFI")) {
            // A signed-in user whose playback connection is set to "WIFI" and who is not on Wi-Fi
            // is blocked. This check comes before the softer warning below.
            _playerWarningDialogFragment = new AlertDialogFragment();
            _playerWarningDialogFragment.setType(AlertDialogFragment.TYPE_OK);
            _playerWarningDialogFragment.setTitle(R.string.error);

            _playerWarningDialogFragment.setMessage(R.string.wifi_connection_error);
            //noinspection ConstantConditions
            _playerWarningDialogFragment.show(getActivity().getFragmentManager(), "PLAYER_ERROR_DIALOG");

        } else if (warnWifi && !TmnApplication.isWifiConnected(getActivity())) {
            // An OK/Cancel warning. Because setCallback(this) is used only here, doPositiveClick
            // and doNegativeClick always act on this dialog's payload.
            _playerWarningDialogFragment = new AlertDialogFragment();
            _playerWarningDialogFragment.setType(AlertDialogFragment.TYPE_OK_CANCEL);
            _playerWarningDialogFragment.setTitle(R.string.connection_warning);
            _playerWarningDialogFragment.setMessage(R.string.wifi_connection_warning);
            // The payload is all strings, so runtime and elapsed time are turned into text here
            // and parsed back in doPositiveClick. Indexes: 0 is the id, 2 the network, 3 the
            // runtime, 4 the elapsed time, 5 the UUID.
            _playerWarningDialogFragment.setPayload(new String[]{contentIdString, ratingIdString, networkString, "" + runTime, "" + elapsedTime, uUID});
            _playerWarningDialogFragment.setCallback(this);
            //noinspection ConstantConditions
            _playerWarningDialogFragment.show(getActivity().getFragmentManager(), "PLAYER_WARNING_DIALOG");

        } else {

            // Resource id 1 is chosen for the network code "CP" or any network name containing the
            // matched substring, and 0 otherwise. launchVideoPlayer and doPositiveClick apply the
            // same rule.
            int resourceId = 0;
            if (networkString.equalsIgnoreCase("CP") || networkString.toLowerCase().contains("cinepop")) {
                resourceId = 1;
            } else {
                resourceId = 0;
            }

            // When a cast session is connected, the content is sent there instead of starting the
            // local player.
            if (TmnApplication.getCastManager().isConnected()) {
                String videoQuality = null;
                String authToken = null;
                Account userAccount = Session.getSharedInstance().getAccount();
                String deviceId = Session.getSharedInstance().getDeviceId();
                AuthZResponse[] authZResponses = Session.getSharedInstance().getAuthZResponses();
                // The token, quality and role id stay null when there is no account or user, and
                // they are passed on as null.
                Integer mAccountRoleID = null;

                if (userAccount!= null && userAccount.getUser() != null)
                {
                    User user = userAccount.getUser();
                    authToken = user.getAuthToken();
                    mAccountRoleID = userAccount.getCurrentRole().getId();

                    if (user.getPlaybackQuality() != null) {
                        videoQuality = user.getPlaybackQuality().getId();
                    }
                }

                // Captions come from the preferences file named after the app_name string and
                // default to off.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                boolean captions = sharedPref.getBoolean(getString(R.string.player_captions),false);

                // epNR != null is passed as the episode flag, so any non-null episode number marks
                // the content as an episode.
                CastHelper.startGoogleCasting(getActivity(),title,episodeName,videoQuality,elapsedTime, deviceId, authToken,authZResponses, resourceId, mAccountRoleID,contentIdString,uUID,epNR != null,  "button_play",captions);
            } else {

                // The local player gets the full set of metadata extras. The "EllaspedTime" key
                // spelling must match whatever VideoPlayerActivity reads.
                Intent videoIntent = new Intent(getActivity().getApplicationContext(),
                        VideoPlayerActivity.class);

                videoIntent.putExtra("ProgramId", contentIdString);
                videoIntent.putExtra("RunTime", runTime);
                videoIntent.putExtra("EllaspedTime", elapsedTime);

                videoIntent.putExtra("Genre", genre);
                videoIntent.putExtra("MovieType", movieType);

                videoIntent.putExtra("EpisodeName", episodeName);

                videoIntent.putExtra("EpisodeNR", epNR);
                videoIntent.putExtra("SeasonNR", sNR);


                videoIntent.putExtra("Network", networkString);
                videoIntent.putExtra("Title", title);
                videoIntent.putExtra("Show", show);
                videoIntent.putExtra("UUID", uUID);
                videoIntent.putExtra("ResourceId", resourceId);
                startActivity(videoIntent);
            }

        }
    }

    /**
     * Posts mature_content_enabled=1. The local role flag is set to true in the response callback,
     * whatever status comes back, so it changes only after a response arrives.
     */
    protected void sendMatureWarningOff() {
        APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST) ;
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        Pair<String, String> param = new Pair<>("mature_content_enabled", "1") ;
        params.add(param);

        poster.setListener(new APIPosterListener() {
            @Override
            public void onPostResponse(APIPosterType type, Object jsonObject, String url, int status) {
                Session.getSharedInstance().getAccount().getCurrentRole().setMatureContentEnabled(true);
            }
        });

        poster.postToUrl("https://www.service.example/api/user/multiple.json", params);
    }

    /**
     * The reverse of sendMatureWarningOff: it posts "0" and clears the role flag once a response
     * arrives. The response object is logged through toString, so it must not be null.
     */
    protected void sendMatureWarningOn() {
        APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST) ;
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        Pair<String, String> param = new Pair<>("mature_content_enabled", "0") ;
        params.add(param);

        poster.setListener(new APIPosterListener() {
            @Override
            public void onPostResponse(APIPosterType type, Object jsonObject, String extra, int status) {
                Log.i("Alex", "sendMatureWarningOn" + jsonObject.toString());
                Session.getSharedInstance().getAccount().getCurrentRole().setMatureContentEnabled(false);
            }
        });

        poster.postToUrl("https://www.service.example/api/user/multiple.json", params);
    }

    /**
     * Check if desiredRating is lower then maxRatingIdString
     *
     * @return true if desired rating is lower then max rating
     */
    private boolean isLowerRating(String maxRatingIdString,
                                  String desiredRatingIdString) {

        // Levels run from most mature (0) to least restricted (6), so a ceiling allows any content
        // whose level is equal or higher.
        int maxRatingLevel = getRatingLevelFromIdString(maxRatingIdString);
        int desiredRatingLevel = getRatingLevelFromIdString(desiredRatingIdString);
        return (maxRatingLevel <= desiredRatingLevel);
    }

    private int getRatingLevelFromIdString(String ratingIdString) {
        // Bare ids are prefixed so that the suffix tests below still match. For example, "Adulte"
        // becomes "_Adulte", which is level 0.
        if (!ratingIdString.contains("_")) {
            ratingIdString = "_" + ratingIdString;
        }
        int ratingLevel = 0;
        // Order matters only where suffixes overlap. "_18A" does not end with "_A", so it falls
        // through to level 3.
        if (ratingIdString.endsWith("_A") || ratingIdString.endsWith("_Adulte")) {
            ratingLevel = 0;
        } else if (ratingIdString.endsWith("_18PLUS") || ratingIdString.endsWith("_18+")) {
            ratingLevel = 1;
        } else if (ratingIdString.endsWith("_R") || ratingIdString.endsWith("_16PLUS") || ratingIdString.endsWith("_16+")) {
            ratingLevel = 2;
        } else if (ratingIdString.endsWith("_18A") || ratingIdString.endsWith("_13PLUS") || ratingIdString.endsWith("_13+")) {
            ratingLevel = 3;
        } else if (ratingIdString.endsWith("_14A")) {
            ratingLevel = 4;
        } else if (ratingIdString.endsWith("_PG")) {
            ratingLevel = 5;
        } else {
            // Any unrecognised id counts as level 6, the least restricted, so it passes every
            // ceiling.
            ratingLevel = 6;
        }
        return ratingLevel;
    }

    /**
     * Used after the mature warning is accepted. It sends only the id, times, UUID and resource
     * id, plus empty tracking extras, so genre, title and episode details are not included.
     */
    private void launchVideoPlayer(String contentIdString, String ratingIdString,
                                   String networkString, int runTime, int elapsedTime, String uUID) {

        Intent videoIntent = new Intent(getActivity().getApplicationContext(),
                VideoPlayerActivity.class);

        videoIntent.putExtra("ProgramId", contentIdString);
        videoIntent.putExtra("RunTime", runTime);
        videoIntent.putExtra("EllaspedTime", elapsedTime);
        videoIntent.putExtra("UUID", uUID);

        int resourceId = 0;
        if (networkString.equalsIgnoreCase("CP") || networkString.toLowerCase().contains("cinepop")) {
            resourceId = 1;
        } else {
            resourceId = 0;
        }
        videoIntent.putExtra("ResourceId", resourceId);

        videoIntent.putExtra("CV55", "");
        videoIntent.putExtra("event3", "");

        startActivity(videoIntent);
    }

    /**
     * Reached only from the Wi-Fi warning dialog. Payload index 1, the rating, is not read.
     * Indexes 3 and 4 hold the times that playContent turned into text, and they are parsed back
     * to ints here.
     */
    @Override
    public void doPositiveClick() {
        String[] payload = (String[]) _playerWarningDialogFragment.getPayload();

        Intent videoIntent = new Intent(getActivity().getApplicationContext(),
                VideoPlayerActivity.class);

        videoIntent.putExtra("ProgramId", payload[0]);

        int resourceId = 0;
        if (payload[2].equalsIgnoreCase("CP") || (payload[2].toLowerCase().contains("cinepop"))) {
            resourceId = 1;
        } else {
            resourceId = 0;
        }
        videoIntent.putExtra("ResourceId", resourceId);

        videoIntent.putExtra("RunTime", Integer.parseInt(payload[3]));
        videoIntent.putExtra("EllaspedTime", Integer.parseInt(payload[4]));
        videoIntent.putExtra("UUID", payload[5]);

        videoIntent.putExtra("CV55", "");
        videoIntent.putExtra("event3", "");

        startActivity(videoIntent);
    }

    @Override
    public void doNegativeClick() {
        // Cancel just closes the warning, and no playback starts.
        _playerWarningDialogFragment.dismiss();
    }

    /**
     * The session is logged out even when the activity is already gone. Only the screen change
     * depends on the activity being alive.
     */
    public void handleTMNNotAuthorized(){
        Session.getSharedInstance().logout();
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        Intent i = new Intent(activity, AuthenticationActivity.class);
        i.putExtra("CV55", "Connexion");
        i.putExtra("event3", "");
        startActivity(i);
        // Finishing the current activity leaves the authentication screen in its place rather than
        // on top of it.
        activity.finish();
    }

    /**
     * pageName goes into "event3" and loginType into "CV55". Note the crossed order when comparing
     * this with other callers of these extras.
     */
    public void startAuthenticationActivity(String pageName, String loginType) {
        Intent authenticationIntent = new Intent(getActivity().getApplicationContext(),
                AuthenticationActivity.class);
        authenticationIntent.putExtra("event3", pageName);
        authenticationIntent.putExtra("CV55", loginType);
        startActivity(authenticationIntent);
    }

    /**
     * If the content is a special case, we want to add a pop up message warning
     * the user that the content is of "Adult" nature.
     */
    public void setAdultGenreM(ArrayList<GenreModel> genres) {
        // The flag is reset first, so a null or empty list clears any earlier adult marking.
        _adultGenre = false;
        if (genres != null) {
            for (int i = 0; i < genres.size(); i++) {
                GenreModel currentGenre = genres.get(i);
                String slug = currentGenre.getSlugString();
                String name = currentGenre.getNameString();
                // The slug takes precedence. The name is compared only when the slug is null, and
                // both are tested against the same value, "drame-de-moeurs".
                if (slug != null) {
                    if (slug.equalsIgnoreCase("drame-de-moeurs")) {
                        _adultGenre = true;
                        Log.d(TAG, "Adult Genre set to TRUE ...");
                    }
                } else {
                    if (name != null) {
                        if (name.equalsIgnoreCase("drame-de-moeurs")) {
                            _adultGenre = true;
                            Log.d(TAG, "Adult Genre set to TRUE ...");
                        }
                    }
                }
            }
        }
    }

    public void setAdultGenreStrings(ArrayList<String> genres) {
        // Same reset-then-scan rule as setAdultGenreM, but here the match is the genre string
        // "adult", ignoring case, and null entries are skipped.
        _adultGenre = false;
        if (genres != null) {
            for (int i = 0; i < genres.size(); i++) {
                String currentGenre = genres.get(i);
                if (currentGenre != null) {
                    if (currentGenre.equalsIgnoreCase("adult")) {
                        _adultGenre = true;
                    }
                }
            }
        }
    }


    /**
     * Delegates to the application, resolving the rating label with the base context's resources.
     */
    protected String getMovieRatingForLocationM(ArrayList<RatingModel> ratings) {
        return TmnApplication.getMovieRatingForLocationM(app.getBaseContext().getResources(), ratings);
    }

    protected String getSearchMovieRatingForLocation(ArrayList<String> ratings) {
        return TmnApplication.getSearchMovieRatingForLocation(app.getBaseContext().getResources(), ratings);
    }


    /**
     * After one pop-up starts, later calls are ignored until onResume clears the flag.
     */
    protected void startPopUpActivity(Intent intent) {
        if (!isPopUpShowed) {
            startActivity(intent);
            isPopUpShowed = true;
        }
    }

    /**
     * The host activity must be a HomeActivity, because the item builds its intent from one. A
     * detached fragment or a null item does nothing.
     */
    public void launchActivity(StandardModel item) {
        Activity activity = getActivity();
        if (activity != null && item != null) {
            Intent intent = item.getFeaturedPageOnItemSelectedIntent((HomeActivity) activity);
            launchIT(item, intent);
        }
    }

    /**
     * Unlike the StandardModel overload, this one has no null guard, so it needs a live
     * HomeActivity and a non-null item.
     */
    public void launchActivity(MovieContentModel item) {
        Intent intent = item.getIntent((HomeActivity) getActivity());
        launchIT(item, intent);
    }

    /**
     * The model is serialized to bytes under the "item" extra. Phones start the activity directly,
     * and other devices go through the pop-up guard. If serialization fails, the error is only
     * logged and nothing starts.
     */
    private void launchIT(Object object, Intent intent) {
        try {
            intent.putExtra("item", TmnApplication.object2Bytes(object));
            if (getTmnApplication().isPhone()) {
                startActivity(intent);
            } else {
                startPopUpActivity(intent);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns the updated loading flag. A null model, or a model with no heroes, returns the
     * incoming value unchanged.
     */
    public boolean pullContentPlayPositionsFeatured(FeaturedHeadModel _featuredModel, APIPoster _poster, boolean _loadingVCS, APIPosterListener listener){

        if (_featuredModel == null){
            return _loadingVCS;
        }

        {
            ArrayList<HeroModel> heros = _featuredModel.getFeaturedData().getHeroes();
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

            if (heros != null)
            {
                // Loading is marked true before the scan and reset to false below if no hero turns
                // out to be playable.
                _loadingVCS = true;
                Iterator<HeroModel> iterator = heros.iterator();
                // Every content id is prefixed with the current role id, so role 7 and item 1234
                // give "7_1234". This needs a signed-in account with a current role.
                Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
                while (iterator.hasNext()) {
                    HeroModel hero = iterator.next();
                    FeaturedItemModel item = hero.getFeaturedItem();
                    if (item.isPlayableAndAvailableContent()) {
                        params.add(new Pair("content_id", roleId + "_" + item.getIdInteger()));
                    }
                }

                // Two or more ids are sent as repeated content_id query parameters in one bulk
                // request. A single id is appended to the path with no query parameters.
                if (params.size() > 0) {
                    if (params.size() > 1){
                        // Bulk request
                        _poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                        // Assigning _poster changes only this method's parameter, so results reach
                        // the caller through the listener rather than through the passed-in
                        // poster.
                        _poster.setListener(listener);
                        _poster.getWithQueryParams(
                                "https://idp.securetve.com/rest/1.0/urn:example:com:sp:app:prod:3/vcs/", params,
                                Session.getSharedInstance().getAkamaiSessionCookie());
                    }
                    else {
                        // We have only one to load
                        _poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
                        _poster.setListener(listener);
                        _poster.getWithQueryParams(
                                String.format("https://idp.securetve.com/rest/1.0/urn:example:com:sp:app:prod:3/vcs/%s", params.get(0).second), null,
                                Session.getSharedInstance().getAkamaiSessionCookie());
                    }
                }
                else{
                    // No hero was playable, so no request is made and the caller is told nothing
                    // is loading.
                    _loadingVCS = false;
                }
            }
        }
        return _loadingVCS;
    }
}
