/*
 * Holds the app's remote addresses: the status and opt-in JSON files, the API base and the
 * endpoint paths under it, and helpers that build concurrency-heartbeat and image URLs. Most
 * constants are templates whose %s placeholders a caller fills, in order, with String.format.
 * Constants built from API_DOMAIN or API_URL refer to them by simple name, so those bases must
 * stay declared above them, or Java rejects the forward reference.
 */
package ca.valdetro.constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APIConstants {

    // Status/Cohort URL
    public static final String APP_STATUS_URL = "http://www.media-cdn.example/prod/ca-valdetro-status/ca-valdetro-status-android.json";
    public static final String OPT_IN_URL = "http://www.media-cdn.example/prod/ca-valdetro-optin/ca-valdetro-optin-android.json";

    // API base URL.
    public static final String API_DOMAIN = "https://www.streaming-api.example/";

    // API URL.
    public static final String API_URL = API_DOMAIN + "api/";

    //URL for logging server.
    public static final String LOGGING_SERVER = String.format("https://secure.streaming-api.example/%s", "api/eslog/");

    // Stagging envorinment base. Changing the vaule changes to the respective
    // server
    public static final String API_IMAGE_ENVIRONMENT = "prod";

    public static String getConcurrencyURL(String HEARTBEAT_PATH, String serviceUrl, String _clientId, String lockId, String schema, String lock) {
        // Starts empty so that, if encoding throws, the caller receives "" rather than a partial
        // URL.
        String ConcurrencyUrl = "";

        try {
            ConcurrencyUrl = serviceUrl + "/" + HEARTBEAT_PATH + "?form=JSON&httpError=false&schema=1.0&" + "_clientId=" + _clientId
                    + "&_id=" + lockId + "&_sequenceToken=" + URLEncoder.encode(schema, "UTF-8") + "&_encryptedLock=" + URLEncoder.encode(lock, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this branch is not expected to run;
            // when it does, the method still returns the empty string.
            e.printStackTrace();
        }

        return ConcurrencyUrl;
    }

    /**
     * Passed as the HEARTBEAT_PATH argument of getConcurrencyURL, which joins it to serviceUrl
     * with a slash, so these paths carry no leading slash.
     */
    public static final String HEARTBEAT_UPDATE_PATH = "web/Concurrency/update";
    public static final String HEARTBEAT_UNLOCK_PATH = "web/Concurrency/unlock";

    public static final String THE_PLATFORM_ACCOUNT_ID = "http://access.auth.theplatform.com/data/Account/YOUR_ACCOUNT_ID";
    public static final String PRIVACY_POLICY_URL = API_DOMAIN + "api/textcopy/politique-de-confidentialite";
    public static final String USAGE_TERMS_URL = API_DOMAIN + "api/textcopy/conditions-dutilisation";
    public static final String ABOUT_URL = API_URL + "textcopy/about";
    public static final String CONTACT_URL = API_URL + "contact-us/";
    public static final String REMOVE_DEVICE_URL = API_URL + "device/remove.json";

    public static final String AUTHENTICATE_URL = API_URL + "user/authenticate";
    public static final String AUTHENTICATE_ROLE_URL = API_URL + "role/authenticate";
    /**
     * CREATE_ROLE_URL and CURRENT_ROLE_URL are the same string, as are ROLE_DETAILS_URL and
     * UPDATE_ROLE_URL, so the request itself must tell those calls apart.
     */
    public static final String CREATE_ROLE_URL = API_URL + "user/roles.json";
    /**
     * The single %s takes the role id, giving for example "user/roles/7/delete.json" under
     * API_URL.
     */
    public static final String DELETE_ROLE_URL = API_URL + "user/roles/%s/delete.json";
    public static final String ROLE_DETAILS_URL = API_URL + "user/roles/%s.json";
    public static final String CURRENT_ROLE_URL = API_URL + "user/roles.json";
    public static final String UPDATE_ROLE_URL = API_URL + "user/roles/%s.json";
    public static final String UPNEXT_ROLE_UPDATE_URL = API_URL + "user/roles/settings.json";
    public static final String URL_WHITELIST_URL = API_URL + "affiliate/whitelist.json";
    public static final String ADMIN_ROLE_ID_URL = API_URL + "user/roles/default.json";
    public static final String AFFILIATE_ORDERING = API_URL + "affiliate/order.json";

    public static final String KEEP_ALIVE_URL = API_URL + "role/keepalive";
    public static final String CURRENT_USER_URL = API_URL + "user/current.json";
    public static final String CURRENT_USER_EMAIL_URL = API_URL + "user/current.json?emailUpdateSettings=1";
    public static final String INITIAL_USER_SETTINGS_URL = API_URL + "user/initial_setup/.json";
    public static final String UPDATE_USER_SETTINGS_URL = API_URL + "user/multiple.json";

    public static final String SEARCH_URL = API_URL + "search/predictive.json";

    public static final String FAQ_URL = API_URL + "textcopy/faq/faq";

    /**
     * The count template puts its placeholder before "atoz", while MOVIES_ATOZ_URL puts it after,
     * so the two are not interchangeable.
     */
    public static final String MOVIES_ATOZ_COUNT_URL = API_URL + "content/movies/%s/atoz/.json";
    public static final String MOVIES_ATOZ_URL = API_URL + "content/movies/atoz/%s.json";
    /**
     * Two placeholders, filled in order: the first lands directly after "atoz/", the second
     * becomes the file name.
     */
    public static final String MOVIES_ATOZ_FOR_NETWORK_URL = API_URL + "content/movies/atoz/%s/%s.json";

    public static final String SERIES_DETAILS_URL = API_URL + "content/series/%s.json";
    /**
     * Both placeholders follow the series path, e.g. ("s1", "2") gives
     * "content/series/s1/2/extras.json".
     */
    public static final String SERIES_EXTRAS_URL = API_URL + "content/series/%s/%s/extras.json";
    public static final String MOVIE_DETAILS_URL = API_URL + "content/movie/%s.json";
    public static final String EPISODE_DETAILS_URL = API_URL + "content/episode/%s.json";
    public static final String EXTRA_DETAILS_URL = API_URL + "content/extra/%s.json";
    public static final String UPCOMING_EPISODES_URL = API_URL + "content/upcomingcontent/episodes.json?by_season=1";
    public static final String UPCOMING_MOVIES_URL = API_URL + "content/upcomingcontent/movies.json";
    public static final String MOVIE_EXTRAS_URL = API_URL + "content/movie/%s/extras.json";
    public static final String SEASON_DETAILS_URL = API_URL + "content/series/%s/%s.json";
    public static final String EPISODE_LIST_URL = API_URL + "content/series/%s/%s/episodes.json";
    public static final String GENRES_URL = API_URL + "content/movies/genres.json";
    public static final String GENRES_FOR_NETWORK_URL = API_URL + "content/movies/genres/%s.json";
    public static final String COLLECTION_DETAILS_URL = API_URL + "content/collection/%s.json";

    public static final String FEATURED_URL = API_URL + "content/%s/featured.json";

    public static final String UP_NEXT_URL = API_URL + "upnext/%s.json";
    public static final String MOVIES_IN_GENRE_URL = API_URL + "content/movies/genre/%s.json";
    public static final String MOVIES_IN_GENRE_FOR_NETWORK_URL = API_URL + "content/movies/genre/%s/%s.json";
    public static final String UPCOMING_URL = API_URL + "content/upcoming.json?by_season=1";

    /**
     * Same string as WATCHLIST_URL; likewise AUTO_ADD_TO_WATCHLIST_URL,
     * AUTO_REMOVE_FROM_WATCHLIST_URL and CONTINUE_WATCHING_URL all resolve to
     * "watchlist/progress.json".
     */
    public static final String ADD_TO_WATCHLIST_URL = API_URL + "watchlist/.json";
    public static final String AUTO_ADD_TO_WATCHLIST_URL = API_URL + "watchlist/progress.json";
    public static final String DELETE_WATCHLIST_LASTWATCHED = API_URL + "watchlist/last_watched/.json";
    public static final String WATCHLIST_URL = API_URL + "watchlist/.json";
    public static final String WATCHLIST_COUNT_URL = API_URL + "watchlist/count.json";
    public static final String DELETE_FROM_WATCHLIST_URL = API_URL + "watchlist/%s.json";
    public static final String AUTO_REMOVE_FROM_WATCHLIST_URL = API_URL + "watchlist/progress.json";
    public static final String CONTINUE_WATCHING_URL = API_URL + "watchlist/progress.json";
    public static final String REORDER_WATCHLIST_URL = API_URL + "watchlist/reorder.json";
    public static final String DEVICE_VALIDATION_URL = API_URL + "device/validate/%s.json";
    public static final String DEVICES_URL = API_URL + "device/.json";
    public static final String UPDATE_DEVICE_URL = API_URL + "device/update.json";

    /**
     * The literal values "add", "remove" and "last".
     */
    public static final String CONTINUE_WATCH_ADD = "add";
    public static final String CONTINUE_WATCH_REMOVE = "remove";
    public static final String CONTINUE_WATCH_LAST = "last";

    public static final int MAX_PLAY_POSITION_IDS = 50;

    /**
     * Takes four arguments in order and, unlike PLAYBACK_INFO_URL, has no ".json" suffix.
     */
    public static final String ADROLL_PLAYBACK_INFO_URL = API_URL + "playback/adroll/%s/%s/%s/%s";

    /**
     * Two arguments; the result ends in "/.json" after the second one.
     */
    public static final String LOGGING_CONFIGURATION_FILE_URL = API_URL + "config/%s/%s/.json";



    public static final String getImageURLString(final String environment,
                                                 final String crid, final String type, final String provider,
                                                 final String width, final String height) {

        String urlString = String.format(("http://www.media-cdn.example/%s/%s/%s__%s__%s__%s_%s.jpg"), environment, crid, crid, type,
                provider, width, height);
        return urlString;

    }

    public static final String getImageURLLoggedInAs(final String providerID) {
        return String.format("http://www.media-cdn.example/logos/mso_%s_logo_android_3x.png", providerID);
    }

    /**
     * Built from API_DOMAIN + "api/playback", which equals API_URL + "playback"; its three
     * placeholders are filled in order before ".json".
     */
    public static final String PLAYBACK_INFO_URL = API_DOMAIN + "api/playback" + "/%s/%s/%s.json";

}
