/*
 * Builds one JSON log record by combining device, OS and app details captured once when the class
 * loads with per-entry background, message, level, dump and URL values set through chained
 * setters. Callers create an instance, call any of the add methods, then call build(), which
 * stamps the current device time. Setting a URL can also change the background category, so the
 * order of addURL and addBackground calls decides which background value is kept.
 */
package ca.valdetro.analytics;

import android.os.Build;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;

import java.text.DateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class LogInfo {

    /**
     * The constant's name() text, not its ordinal, becomes the "level" value; an entry with no
     * level set reports "log".
     */
    public static enum Levels {
        emergency,
        alert,
        critical,
        error,
        warning,
        notice,
        info,
        debug,
        log
    }

    /**
     * Candidate values for the background field; INTERNAL is the default and the two third-party
     * values are picked by URL matching in setBackground().
     */
    public static class Back {
        public static String CRONJOB = "cronjob_import";
        public static String THIRD_PARTY_THEPLATFORM = "3rd_party_theplatform";
        public static String THIRD_PARTY_AIS = "3rd_party_ais";
        public static String INTERNAL = "internal";
        public static String USER = "user";

    }


    /************* Attributes ************/
    private static final String DEVICE = Build.MODEL;
    private static final String OS_VERSION = Build.VERSION.RELEASE;
    private static final String OS_NAME = "ANDROID";
    /**
     * These static values are read from resources when the class initializes, so the application
     * context must already be available by then.
     */
    private static final String APP_BUILD = TmnApplication.getContext().getResources().getString(R.string.app_version);
    private static final String APP_NAME = TmnApplication.getContext().getResources().getString(R.string.app_name);
    private static final String mDeviceType = TmnApplication.getContext().getPlatformId();
    /**
     * Evaluated once at class initialization: if no identity response exists at that moment, every
     * later record carries an empty string, even after one appears.
     */
    private static final String mAISUID = Session.getSharedInstance().getIdentityResponse() == null ? "" : Session.getSharedInstance().getIdentityResponse().getAisUid();

    /**
     * Defaults, so fields a caller never sets still go out as "internal", "log" or an empty
     * string.
     */
    private String mBackground = Back.INTERNAL;
    private String mLevel = Levels.log.name();
    private String mMessage = "";
    private String mDump = "";
    private String mUrl = "";

    /*************** JSON KEYS ***********/
    private final static String DEVICE_JSON = "device";
    private final static String OS_VERSION_JSON = "os_version";
    private final static String OS_NAME_JSON = "os";
    private final static String APP_BUILD_JSON = "build";
    private final static String APP_NAME_JSON = "brand_name";
    private final static String DEVICE_TIME_JSON = "device_local_time";
    private final static String BACKGROUND_JSON = "background";
    private final static String MESSAGE_JSON = "message";
    private final static String LEVEL_JSON = "level";
    private final static String DUMP_JSON = "dump";
    private final static String URL_JSON = "url";
    private final static String DEVICE_TYPE_JSON = "platform";
    private final static String AIS_UID_JSON =  "aisuid";

    /**
     * Each setter returns this so a record can be filled in one chained expression.
     */
    public LogInfo addBackground(String background) {
        this.mBackground = background;
        return this;
    }

    public LogInfo addMessage(String message) {
        this.mMessage = message;
        return this;
    }

    public LogInfo addLevel(Levels logLevel) {
        this.mLevel = logLevel.name();
        return this;
    }

    public LogInfo addDump(String dump) {
        this.mDump = dump;
        return this;
    }

    /**
     * setBackground() runs after the URL is stored, so a matching URL overwrites any earlier
     * addBackground value, while an addBackground call made afterwards still wins.
     */
    public LogInfo addURL(String url) {
        this.mUrl = url;
        setBackground();
        return this;
    }

    /**
     * Every call creates a new object and reads the clock again, so two builds of one instance can
     * differ only in device_local_time.
     */
    public JSONObject build() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put(DEVICE_JSON, DEVICE);
            jsonobj.put(OS_VERSION_JSON, OS_VERSION);
            jsonobj.put(OS_NAME_JSON, OS_NAME);
            jsonobj.put(APP_BUILD_JSON, APP_BUILD);
            jsonobj.put(APP_NAME_JSON, APP_NAME);
            // Formatted with the default locale's date-time style, so the text layout follows the
            // device settings.
            jsonobj.put(DEVICE_TIME_JSON, DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
            jsonobj.put(BACKGROUND_JSON, mBackground);
            jsonobj.put(MESSAGE_JSON, mMessage);
            jsonobj.put(LEVEL_JSON, mLevel);
            jsonobj.put(DUMP_JSON, mDump);
            jsonobj.put(URL_JSON, mUrl);
            jsonobj.put(DEVICE_TYPE_JSON, mDeviceType);
            jsonobj.put(AIS_UID_JSON, mAISUID);
        } catch (Exception ignored) {
        }
        return jsonobj;
    }

    /**
     * Leaves the background unchanged for a null or empty URL or one that matches neither prefix.
     */
    private void setBackground() {
        if (mUrl == null || mUrl.isEmpty()) {
            return;
        }
        // Checks run in order and return on the first match, so a URL containing both substrings
        // gets the first third-party category.
        if (mUrl.contains("http://access.auth.theplatform.com/data/Account/YOUR_ACCOUNT_ID")) {
            addBackground(Back.THIRD_PARTY_THEPLATFORM);
            return;
        }
        if (mUrl.contains("http://idp.securetve.com/rest/1.0/")) {
            addBackground(Back.THIRD_PARTY_AIS);
            return;
        }
    }
}
