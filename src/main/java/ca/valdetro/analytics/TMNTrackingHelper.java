/*
 * Sends analytics hits for sign-in, sign-out, favorites, modal prompts, page views and video
 * playback through one static ADMS_Measurement instance that every method shares. init stores the
 * Context used for SharedPreferences, and startActivity creates the measurement and loads the app
 * version; the tracking calls read those fields without checks, so both must run first. Each
 * public tracking method sets an events string plus numbered props and eVars, sends one hit, then
 * calls clearVars. The video methods share setTheseOnAllVideoEvents, and sign-in, page-view and
 * video hits add session identity through collectCV11AND12AND13AND14, which reads the page name
 * saved at sign-in.
 */
package ca.valdetro.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import ca.valdetro.R;
import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.constants.AppConstants;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;

/**
 * Holds only static members, so every tracking call writes into the same pending variables on
 * measurement; those values stay set until that call sends and clears them.
 */
public class TMNTrackingHelper {
    /**
     * Also names the private SharedPreferences file that holds the sign-in page name and the CV55
     * value.
     */
    public static final String TAG = TMNTrackingHelper.class.getSimpleName();

    /**
     * Event names are joined with commas into the string passed to setEvents, and a value can be
     * attached with an equals sign, as trackEvent7 does.
     */
    private static final String EVENT_4 = "event4";
    /**
     * Doubles as the SharedPreferences key under which trackOnSignIn saves the sign-in page name
     * and collectCV11AND12AND13AND14 reads it back.
     */
    public static final String EVENT_3 = "event3";
    private static final String EVENT_20 = "event20";
    private static final String EVENT_29 = "event29";
    private static final String EVENT_28 = "event28";
    /**
     * Key under which trackOnSignIn saves authenticatedVia in the TAG preferences file.
     */
    public static final String CV55_VALUE = "CV55";

    private static final String EVENT_13 = "event13";
    private static final String EVENT_15 = "event15";
    private static final String EVENT_5 = "event5";
    private static final String EVENT_14 = "event14";
    private static final String EVENT_6 = "event6";
    private static final String EVENT_27 = "event27";
    private static final String EVENT_19 = "event19";
    private static final String EVENT_16 = "event16";
    private static final String EVENT_17 = "event17";
    private static final String EVENT_9 = "event9";
    private static final String EVENT_7 = "event7";
    private static final String EVENT_25 = "event25";

    private static final String LANDSCAPE = "landscape";

    private static final String CUSTOM_LINK_FOR_VIDEO_TRACKING = "CustomLinkForVideoTracking";
    private static final String EVENT_24 = "event24";
    private static final String EVENT_2 = "event2";

    /**
     * Slot numbers passed to setProp and setEvar; most methods write the same value to both the
     * prop and the eVar with the same number.
     */
    private static final int CV2 = 2;
    private static final int CV5 = 5;
    private static final int CV6 = 6;
    private static final int CV7 = 7;
    private static final int CV8 = 8;
    private static final int CV11 = 11;
    private static final int CV12 = 12;
    private static final int CV13 = 13;
    private static final int CV14 = 14;
    private static final int CV15 = 15;
    private static final int CV16 = 16;
    private static final int CV17 = 17;
    private static final int CV18 = 18;
    private static final int CV19 = 19;
    private static final int CV20 = 20;
    private static final int CV21 = 21;
    private static final int CV22 = 22;
    private static final int CV23 = 23;
    private static final int CV24 = 24;
    private static final int CV28 = 28;
    private static final int CV29 = 29;
    private static final int CV30 = 30;
    private static final int CV41 = 41;
    private static final int CV40 = 40;
    private static final int CV44 = 44;
    private static final int CV49 = 49;
    private static final int CV51 = 51;
    private static final int CV55 = 55;
    private static final int CV58 = 58;
    private static final int CV61 = 61;
    private static final int CV62 = 62;
    private static final int CV63 = 63;
    private static final int CV65 = 65;

    /**
     * Read from resources in startActivity and sent in slot 58 on most hits; it stays null until
     * startActivity runs.
     */
    private static String mAppVersion;
    /**
     * Set by init and used only to open the TAG SharedPreferences file.
     */
    private static Context mContext;
    /**
     * Created once by configureAppMeasurement; every tracking method dereferences it directly, so
     * a call before startActivity throws NullPointerException.
     */
    private static ADMS_Measurement measurement;

    private static final String EVENT_10 = "event10";

    //PEV2
    private static final String MODAL = "modal";
    /**
     * These link names are passed to trackPev2: VIDEO_ERROR only by trackVideoError, and BDULOGIN
     * by the sign-in, sign-out, social and page-view hits.
     */
    private static final String VIDEO_ERROR = "videoError";
    private static final String BDULOGIN = "BDUlogin";
    private static final int CV52 = 52;
    public static ADMS_MediaMeasurement mM;

    /**
     * Must run before trackOnSignIn, and before any hit sent while a user is logged in, because
     * those paths open SharedPreferences on this Context.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Can run on every activity start: the measurement is configured only the first time, while
     * the app version is reloaded from this activity's resources on each call.
     */
    public static void startActivity(BaseFragmentActivity baseFragmentActivity) {
        configureAppMeasurement(baseFragmentActivity);
        mAppVersion = baseFragmentActivity.getResources().getString(R.string.app_version);
    }

    /**
     * Forwards to the measurement's stopActivity, so an earlier startActivity is required.
     */
    public static void stopActivity() {
        measurement.stopActivity();
    }

    /**
     * The null check applies the report suite, tracking server, SSL and logging settings once per
     * process; later calls leave the existing instance untouched.
     */
    private static void configureAppMeasurement(BaseFragmentActivity baseFragmentActivity) {
        if (measurement == null) {
            ADMS_Measurement sharedInstance = ADMS_Measurement.sharedInstance(baseFragmentActivity);
            String reportSuiteID = "";
            // The report suite ID depends on whether the application reports itself as a phone or
            // as a tablet.
            if (baseFragmentActivity.getTmnApplication().isPhone()) {
                reportSuiteID = "YOUR_PHONE_REPORT_SUITE_ID";
            } else {
                reportSuiteID = "YOUR_TABLET_REPORT_SUITE_ID";
            }
            // The tracking server is fixed; only the report suite differs between the two device
            // types.
            sharedInstance.configureMeasurement(reportSuiteID, "ctv.122.2o7.net");

            sharedInstance.setReportSuiteIDs(reportSuiteID);
            sharedInstance.setSSL(true);
            sharedInstance.setDebugLogging(false);
            // Assigned last, so measurement stays null until every setting above has been applied.
            measurement = sharedInstance;
        }
    }

    // Custom link tracking
    private static void trackPev2(String pev2Name) {
        // Sends a custom link hit of type o named by pev2Name, carrying the events, props and
        // eVars the caller set beforehand; each caller clears them right after.
        measurement.trackLink(null, "o", pev2Name, null, null);
    }

    /**
     * Records a sign-in and saves its page name and authentication route for later hits.
     * isAlreadyAuthenticated picks EVENT_4 or EVENT_3 as the event and also decides whether slot
     * 52 is sent.
     */
    public static void trackOnSignIn(String pageName, boolean isAlreadyAuthenticated, String authenticatedVia) {
        measurement.setEvents(isAlreadyAuthenticated ? EVENT_4 + "," : EVENT_3);

        // commit writes synchronously, so the page name is stored before
        // collectCV11AND12AND13AND14 reads it further down, and slot 13 of a logged-in session
        // carries this same page name.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(EVENT_3, pageName);
        editor.commit();

        // With a null authenticatedVia, slot 55 is not sent and any CV55 value saved earlier stays
        // in preferences.
        if (authenticatedVia != null) {
            measurement.setProp(CV55, authenticatedVia);
            measurement.setEvar(CV55, authenticatedVia);

            editor = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
            editor.putString(CV55_VALUE, authenticatedVia);
            editor.commit();
        }

        // Slot 2 is set only as an eVar, as in every other method that sets it.
        measurement.setEvar(CV2, pageName);
        measurement.setProp(CV5, "video");
        measurement.setEvar(CV5, "video");
        measurement.setProp(CV6, "Connexion");
        measurement.setEvar(CV6, "Connexion");
        measurement.setProp(CV58, mAppVersion);
        measurement.setEvar(CV58, mAppVersion);

        // Slot 52 is sent only for a returning authentication; a fresh sign-in leaves it unset.
        if (isAlreadyAuthenticated) {
            measurement.setProp(CV52, "previously authenticated");
            measurement.setEvar(CV52, "previously authenticated");
        }

        // Runs after the commit above; when the session is not logged in, only the
        // not-authenticated slot 12 is added and the saved page name is not read.
        collectCV11AND12AND13AND14();
        measurement.setAppState(pageName);
        trackPev2(BDULOGIN);
        measurement.clearVars();
    }

    /**
     * Sends a sign-out hit with fixed labels and event24; unlike sign-in it does not call
     * collectCV11AND12AND13AND14, so no user, provider or authentication slots are sent.
     */
    public static void trackSignOut() {
        measurement.setEvents(EVENT_24);
        measurement.setEvar(CV2, "Deconnexion");
        measurement.setProp(CV5, "video");
        measurement.setEvar(CV5, "video");
        measurement.setProp(CV6, "Deconnexion");
        measurement.setEvar(CV6, "Deconnexion");
        measurement.setProp(CV58, mAppVersion);
        measurement.setEvar(CV58, mAppVersion);
        measurement.setAppState("Deconnexion");
        trackPev2(BDULOGIN);
        measurement.clearVars();
    }

    /**
     * Sent through measurement.track rather than trackPev2, so it has no link name and sets no app
     * state; only event20 and the program name in slot 49 are attached.
     */
    public static void trackAddToFavorites(String programName) {
        measurement.setEvents(EVENT_20);
        measurement.setProp(CV49, programName);
        measurement.setEvar(CV49, programName);
        measurement.track();
        measurement.clearVars();
    }

    /**
     * Carries only event28 under the modal link name; no session or version slots are added.
     */
    public static void trackDeviceLimit() {
        measurement.setEvents(EVENT_28);
        trackPev2(MODAL);
        measurement.clearVars();
    }

    /**
     * Same shape as trackDeviceLimit but with event29.
     */
    public static void trackSwitchProfile() {
        measurement.setEvents(EVENT_29);
        trackPev2(MODAL);
        measurement.clearVars();
    }

    /**
     * Sets no events string, only the button in slot 40 and the program in slot 41, sent under the
     * BDUlogin link name.
     */
    public static void trackSocialClick(String button, String program) {
        measurement.setProp(CV40, button);
        measurement.setEvar(CV40, button);
        measurement.setProp(CV41, program);
        measurement.setEvar(CV41, program);
        trackPev2(BDULOGIN);
        measurement.clearVars();
    }

    /**
     * Adds session identity to the pending hit and never sends on its own. Logged in, it sets slot
     * 11 to the user ID, slot 12 to the authenticated marker, slot 13 to the page name saved by
     * trackOnSignIn and slot 14 to the provider name; logged out, it sets only slot 12 with the
     * not-authenticated marker.
     */
    private static void collectCV11AND12AND13AND14() {
        if (Session.getSharedInstance().isLoggedIn()) {

            // The saved page name defaults to an empty string when no sign-in has been recorded in
            // this file, so slot 13 is then sent empty.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // Page name stored at sign-in
            String pageName = sharedPreferences.getString(EVENT_3, "");

            // User and provider are read again from the session for each slot, so a logged-in
            // session must have an account, user and provider present.
            measurement.setProp(CV11, Session.getSharedInstance().getAccount().getUser().getId());
            measurement.setProp(CV13, pageName);
            measurement.setEvar(CV11, Session.getSharedInstance().getAccount().getUser().getId());
            measurement.setEvar(CV13, pageName);

            measurement.setProp(CV12, AppConstants.ANALYTICS_AUTHENTICATED);
            measurement.setProp(CV14, Session.getSharedInstance().getAccount().getUser().getProvider().getName());

            measurement.setEvar(CV12, AppConstants.ANALYTICS_AUTHENTICATED);
            measurement.setEvar(CV14, Session.getSharedInstance().getAccount().getUser().getProvider().getName());
        } else {
            measurement.setProp(CV12, AppConstants.ANALYTICS_NOT_AUTHENTICATED);
            measurement.setEvar(CV12, AppConstants.ANALYTICS_NOT_AUTHENTICATED);
        }
    }

    /**
     * Fills the slots shared by every video hit and never sends; callers set their events and slot
     * 65 first, then call this, then send and clear. Slots 2 and 6 are set only as eVars, slot 6
     * is fixed to Video Player, and session identity is added last.
     */
    private static void setTheseOnAllVideoEvents(String videoTitle,
                                                 String videoClipID,
                                                 String episodeDuration,
                                                 String brandName,
                                                 String showName,
                                                 String seasonNR,
                                                 String episodeNR,
                                                 String episodeName,
                                                 String genre,
                                                 String mediaType,
                                                 String durationSegment) {
        measurement.setEvar(CV2, videoTitle);
        measurement.setProp(CV5, "video");
        measurement.setEvar(CV5, "video");
        measurement.setEvar(CV6, "Video Player");
        measurement.setProp(CV15, "VOD");
        measurement.setEvar(CV15, "VOD");
        measurement.setProp(CV16, videoTitle);
        measurement.setEvar(CV16, videoTitle);
        measurement.setProp(CV17, videoClipID);
        measurement.setEvar(CV17, videoClipID);
        measurement.setProp(CV18, "TMN GO Video Player");
        measurement.setEvar(CV18, "TMN GO Video Player");
        measurement.setProp(CV20, brandName);
        measurement.setEvar(CV20, brandName);
        measurement.setProp(CV21, showName);
        measurement.setEvar(CV21, showName);
        // Episode fields are sent all or none: if any of season, episode number, episode name or
        // duration is null, none of slots 22, 23, 24 or 19 is set. A clip with a season and number
        // but no duration, for example, sends none of them.
        if (seasonNR != null && episodeNR != null && episodeName != null && episodeDuration != null) {
            measurement.setProp(CV22, seasonNR);
            measurement.setEvar(CV22, seasonNR);
            measurement.setProp(CV23, episodeNR);
            measurement.setEvar(CV23, episodeNR);
            measurement.setProp(CV24, episodeName);
            measurement.setEvar(CV24, episodeName);
            measurement.setProp(CV19, episodeDuration);
            measurement.setEvar(CV19, episodeDuration);
        }
        // Genre is optional and skipped when null, while mediaType and durationSegment below are
        // set as given even when null.
        if (genre != null) {
            measurement.setProp(CV28, genre);
            measurement.setEvar(CV28, genre);
        }
        measurement.setProp(CV29, mediaType);
        measurement.setEvar(CV29, mediaType);
        measurement.setProp(CV30, "sego_android");
        measurement.setEvar(CV30, "sego_android");
        measurement.setProp(CV51, durationSegment);
        measurement.setEvar(CV51, durationSegment);
        measurement.setProp(CV58, mAppVersion);
        measurement.setEvar(CV58, mAppVersion);
        // The video title becomes the app state, so video hits are labelled by title rather than
        // by page.
        measurement.setAppState(videoTitle);
        collectCV11AND12AND13AND14();
    }

    /**
     * Marks the start of playback, with the events string built from both flags before the shared
     * video slots are filled.
     */
    public static void trackVideoStart(String pageName,
                                       boolean isEpisode,
                                       boolean isResumed,
                                       String whereWatching,
                                       String videoTitle,
                                       String videoClipID,
                                       String episodeDuration,
                                       String brandName,
                                       String showName,
                                       String seasonNR,
                                       String episodeNR,
                                       String episodeName,
                                       String genre,
                                       String mediaType,
                                       String durationSegment) {
        // isEpisode true with isResumed false gives event13,event5; isResumed true gives
        // event15,event5 whatever isEpisode is; both false gives event5 alone.
        measurement.setEvents((isEpisode && !isResumed ? EVENT_13 + "," : "") + (isResumed ? EVENT_15 + "," : "") + EVENT_5);
        // Slot 65 is set before the shared helper runs, and the helper leaves it alone.
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        // Every regular video hit shares this link name, so only the events string tells start,
        // progress, pause and the rest apart.
        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event6 with slot 65 and the shared video slots; the steps match the other video hits
     * and differ only in the event.
     */
    public static void trackVideoCompletes95(String whereWatching,
                                             String videoTitle,
                                             String videoClipID,
                                             String episodeDuration,
                                             String brandName,
                                             String showName,
                                             String seasonNR,
                                             String episodeNR,
                                             String episodeName,
                                             String genre,
                                             String mediaType,
                                             String durationSegment) {
        measurement.setEvents(EVENT_6);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event14 in the same order as the other video hits: events, slot 65, shared video
     * slots, custom link, clear.
     */
    public static void trackEpisodeCompletes85(String whereWatching,
                                               String videoTitle,
                                               String videoClipID,
                                               String episodeDuration,
                                               String brandName,
                                               String showName,
                                               String seasonNR,
                                               String episodeNR,
                                               String episodeName,
                                               String genre,
                                               String mediaType,
                                               String durationSegment) {
        measurement.setEvents(EVENT_14);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event10 with slot 65 and the shared video slots under the video-tracking link name.
     */
    public static void trackVideoCompletes80(String whereWatching,
                                             String videoTitle,
                                             String videoClipID,
                                             String episodeDuration,
                                             String brandName,
                                             String showName,
                                             String seasonNR,
                                             String episodeNR,
                                             String episodeName,
                                             String genre,
                                             String mediaType,
                                             String durationSegment) {
        measurement.setEvents(EVENT_10);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event9 together with event7 carrying 20, giving the string event9,event7=20, and
     * otherwise matches the other video hits.
     */
    public static void trackEvent9(String whereWatching,
                                   String videoTitle,
                                   String videoClipID,
                                   String episodeDuration,
                                   String brandName,
                                   String showName,
                                   String seasonNR,
                                   String episodeNR,
                                   String episodeName,
                                   String genre,
                                   String mediaType,
                                   String durationSegment) {
        measurement.setEvents(EVENT_9 + "," + EVENT_7 + "=20");
        // Slot 44 is set to the fixed landscape value, and no other method sets it.
        measurement.setEvar(CV44, LANDSCAPE);
        measurement.setProp(CV44, LANDSCAPE);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event19 with slot 65 and the shared video slots.
     */
    public static void trackVideoBackButtonEvent19(String whereWatching,
                                                   String videoTitle,
                                                   String videoClipID,
                                                   String episodeDuration,
                                                   String brandName,
                                                   String showName,
                                                   String seasonNR,
                                                   String episodeNR,
                                                   String episodeName,
                                                   String genre,
                                                   String mediaType,
                                                   String durationSegment) {
        measurement.setEvents(EVENT_19);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * seconds is appended after event7= without checks, so "45" gives event7=45, and a null gives
     * event7=null through string concatenation.
     */
    public static void trackEvent7(String seconds,
                                   String whereWatching,
                                   String videoTitle,
                                   String videoClipID,
                                   String episodeDuration,
                                   String brandName,
                                   String showName,
                                   String seasonNR,
                                   String episodeNR,
                                   String episodeName,
                                   String genre,
                                   String mediaType,
                                   String durationSegment) {
        measurement.setEvents(EVENT_7 + "=" + seconds);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event16 with slot 65 and the shared video slots.
     */
    public static void trackVideoPause(String whereWatching,
                                       String videoTitle,
                                       String videoClipID,
                                       String episodeDuration,
                                       String brandName,
                                       String showName,
                                       String seasonNR,
                                       String episodeNR,
                                       String episodeName,
                                       String genre,
                                       String mediaType,
                                       String durationSegment) {
        measurement.setEvents(EVENT_16);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event17 with slot 65 and the shared video slots.
     */
    public static void trackVideoUNPause(String whereWatching,
                                         String videoTitle,
                                         String videoClipID,
                                         String episodeDuration,
                                         String brandName,
                                         String showName,
                                         String seasonNR,
                                         String episodeNR,
                                         String episodeName,
                                         String genre,
                                         String mediaType,
                                         String durationSegment) {
        measurement.setEvents(EVENT_17);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends event25 with slot 65 and the shared video slots.
     */
    public static void trackVideoScrub(String whereWatching,
                                       String videoTitle,
                                       String videoClipID,
                                       String episodeDuration,
                                       String brandName,
                                       String showName,
                                       String seasonNR,
                                       String episodeNR,
                                       String episodeName,
                                       String genre,
                                       String mediaType,
                                       String durationSegment) {
        measurement.setEvents(EVENT_25);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(CUSTOM_LINK_FOR_VIDEO_TRACKING);
        measurement.clearVars();
    }

    /**
     * Sends the same slots as the other video hits with event27, but under the videoError link
     * name, so errors appear under their own link.
     */
    public static void trackVideoError(String whereWatching,
                                       String videoTitle,
                                       String videoClipID,
                                       String episodeDuration,
                                       String brandName,
                                       String showName,
                                       String seasonNR,
                                       String episodeNR,
                                       String episodeName,
                                       String genre,
                                       String mediaType,
                                       String durationSegment) {
        measurement.setEvents(EVENT_27);
        measurement.setProp(CV65, whereWatching);
        measurement.setEvar(CV65, whereWatching);

        setTheseOnAllVideoEvents(videoTitle, videoClipID, episodeDuration, brandName, showName, seasonNR,
                episodeNR, episodeName, genre, mediaType, durationSegment);

        trackPev2(VIDEO_ERROR);
        measurement.clearVars();
    }

    /**
     * Records a page view with event2. Session slots are collected first; the page fills slots 2
     * and 6 and also becomes the app state, the channel and the first hierarchy level. extra1 and
     * extra2 fill slots 7 and 8, but slot 8 is set only when extra1 is present.
     */
    public static void trackEachPageView(String page, String extra1, String extra2) {
        measurement.setEvents(EVENT_2);
        collectCV11AND12AND13AND14();

        measurement.setEvar(CV2, page);
        measurement.setProp(CV5, "video");
        measurement.setEvar(CV5, "video");
        measurement.setProp(CV6, page);
        measurement.setEvar(CV6, page);
        if (extra1 != null) {
            measurement.setProp(CV7, extra1);
            measurement.setEvar(CV7, extra1);
            if (extra2 != null) {
                measurement.setProp(CV8, extra2);
                measurement.setEvar(CV8, extra2);
            }
        }
        // While logged in, each page view also carries the previously-authenticated marker in slot
        // 52 and the user's service type in slot 61.
        if (Session.getSharedInstance().isLoggedIn()) {
            measurement.setProp(CV52, "previously authenticated");
            measurement.setEvar(CV52, "previously authenticated");
            String plan = Session.getSharedInstance().getAccount().getUser().getServiceType();
            measurement.setProp(CV61, plan);
            measurement.setEvar(CV61, plan);
        }

        // Built as width x height, so a width of 1080 and a height of 1920 give 1080 x 1920.
        final String screenResolution = TmnApplication.getScreenWidth() + " x " + TmnApplication.getScreenHeight();
        // Device and model are joined with no separator between them.
        final String device = Build.DEVICE + Build.MODEL;

        measurement.setProp(CV62, screenResolution);
        measurement.setEvar(CV62, screenResolution);

        measurement.setProp(CV63, device);
        measurement.setEvar(CV63, device);

        measurement.setProp(CV58, mAppVersion);
        measurement.setEvar(CV58, mAppVersion);

        measurement.setAppState(page);
        measurement.setChannel(page);

        // The hierarchy joins the non-null values with commas: page Home, extra1 Movies and extra2
        // null give Home,Movies, while extra1 null with extra2 Drama gives Home,Drama, even though
        // slot 8 was skipped above.
        measurement.setHier(1, page + (extra1 != null ? "," + extra1 : "") + (extra2 != null ? "," + extra2 : ""));

        trackPev2(BDULOGIN);
        measurement.clearVars();
    }
}
