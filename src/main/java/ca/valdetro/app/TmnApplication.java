package ca.valdetro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import ca.valdetro.R;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.NetworkType;
import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.EpisodeContentModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.gsonmodels.NetworkModel;
import ca.valdetro.gsonmodels.RatingModel;
import ca.valdetro.gsonmodels.SearchItemModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.StandardUpcomingM;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.DataConnectionHelperListener;
import ca.valdetro.interfaces.TMNAuthenticationListener;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.objects.WatchListIdentifiers;
import ca.valdetro.objects.auth.AuthInitResponse;
import ca.valdetro.objects.auth.AuthZResponse;
import ca.valdetro.objects.auth.DeviceError;
import ca.valdetro.objects.auth.IdentityResponse;
import ca.valdetro.objects.auth.TMNAuthResponse;

import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Application Class responsible of all centralized information
 * <p/>
 * This class holds the context and logic responsible for recreating the Session, creating singleton instances of frequently used classes and performing the logic
 * for recreating the user's LOGIN credentials.
 * <p/>
 * Also serves as a storage for accessible cross functionalities such as DATE formatters.
 */
@SuppressLint("SimpleDateFormat")
public class TmnApplication extends Application
		implements APIPosterListener, TMNAuthenticationListener {
	public static final float SIZE_IN_LANDSCAPE_AND_TABLET_MODE_BACKGROUND_CONTENT = 0.6f; //Scale Factor
	/**
	 * 30 minutes in milliseconds is 30 × 60 × 1000 = 1,800,000.
	 */
	public static final long CHOOSER_TIMEOUT_DIFFERENCE = 30 * 60 * 1000; //30 Min

	private static final int MAX_PHONE_SCREEN_DP = 600;
	public static final String PREFS_NAME = "ValdeTroPrefs";
	//**Logging DEBUG.
	private static String TAG = TmnApplication.class.getSimpleName();
	private static TmnApplication mContext = null; //Context (instance) of this class
	private static boolean _initialized;
	private static String _platformId;
	//** Date Formatter Instances for all possible output formats within this application...
	private static SimpleDateFormat mAvailableUntilFormat;
	private static SimpleDateFormat mAvailableUntilDetailsPage;
	private static SimpleDateFormat mUpcomingFormat;
	private static SimpleDateFormat mOnDemandFormat;
	private static SimpleDateFormat mOnTVFormat;
	private static SimpleDateFormat mMonthDay;
	private static SimpleDateFormat _dateFormatter = null; //Source Data Format Converter
	private static Session _session; //Singleton instance of the last instanced Session class
	private static int _screenHeight = 0;
	private static int _screenWidth = 0;
	//** Cast instance variable
	private static VideoCastManager mCastManager;
	/**
	 * Shared Preference (Cookie Manager) for Application Level Settings
	 */
	private static SharedPreferences _settings;
	private static final CookieManager mCookieManager = new CookieManager();
	//** Data Cache Manager
	//** Scalable Data Connection Helper class instance
	private DataCacheManager<Object, Object> _dataCacheManager;
	private DataConnectionHelper _dataConnectionHelper;
	private String _deviceId;
	private int _smallestScreenWidthDp;
	/**
	 * The timestamp starts at the moment this instance is created.
	 */
	private long _profileChooserTimeout = System.currentTimeMillis();
	private IdentityResponse _identityResponse;
	private AuthZResponse[] _authzResponses;
	private AuthInitResponse _initResponse;
	private boolean _shouldAuthenticate = true;

	@Override
	public void onCreate() {
		super.onCreate();

		//** Set local instance of Application context
		TmnApplication.mContext = this;

		Fabric.with(this, new Crashlytics());
		TMNTrackingHelper.init(getApplicationContext());

		_initialized = false;
		// _session must be assigned before loadSessionData, which writes the stored cookies and
		// device ids into it.
		_session = Session.getSharedInstance();
		/**Cookie Manager Instance (SINGLETON) set as the default cookie handler*/
		CookieHandler.setDefault(mCookieManager);
		loadSessionData();

		//** Fetch and store the Device ID for use later
		_deviceId = fetchDeviceId();

		//** Shared SDK Instance for date formatting across this application
		_dateFormatter = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH); //e.g."Sat, 20 Oct 2001 00:00:00 +0000"
		//** Calculate TOTAL Screen Resolution (Pixels) and set static instance variables for later use
		initScreenSize();

		//** Data Cache Manager
		_dataCacheManager = new DataCacheManager<>(this, 3);
		_dataCacheManager.enableLogs(true);
		// The cache is memory only. onLowMemory clears it and onTrimMemory trims it.
		_dataCacheManager.setCacheToDisk(false);

		//** Scalable Data Connection Helper
		_dataConnectionHelper = DataConnectionHelper.getSharedInstance();

		mAvailableUntilFormat = new SimpleDateFormat("d MMM yyyy", Locale.FRENCH);
		mAvailableUntilDetailsPage = new SimpleDateFormat("d MMMM yyyy", Locale.FRENCH);
		mUpcomingFormat = new SimpleDateFormat("EEEE d MMM yyyy", Locale.FRENCH);
		mOnDemandFormat = new SimpleDateFormat("d MMM yyyy", Locale.FRENCH);
		// Pattern letter H counts hours 0 to 23, so 00:30 prints as "0h30".
		mOnTVFormat = new SimpleDateFormat("d MMM yyyy 'à' H'h'mm", Locale.FRENCH);
		mMonthDay = new SimpleDateFormat("d MMM", Locale.FRENCH);

		// Initialize cast manager
		initializeCastManager();

		// Glide tag id
		ViewTarget.setTagId(R.id.glide_tag);
	}

	private void initializeCastManager() {
		CastConfiguration options = new CastConfiguration.Builder("YOUR_CAST_APP_ID")
				               .enableAutoReconnect()
				               .enableLockScreen()
				               .enableNotification()
				               .enableWifiReconnection()
				               .enableCaptionManagement()
				               .setNextPrevVisibilityPolicy(2)
				               .addNotificationAction(1, true)
				               .addNotificationAction(4, true)
				               .setMediaRouteDialogFactory(new CastDialogFactory())
				               .enableDebug()
				               .build();
		// initialize the VideoCastManager.
		VideoCastManager.initialize(getApplicationContext(), options);

		// Get a handle to the initialized VideoCastManager.
		mCastManager = VideoCastManager.getInstance();
		// Playback on the receiver stops when the cast session disconnects.
		mCastManager.setStopOnDisconnect(true);
	}

	public static VideoCastManager getCastManager() {
		return mCastManager;
	}

	//** Get Singleton class instance field responsible of holding context buffer for parent constructors
	public static TmnApplication getContext() {
		return mContext;
	}

	//** Method will fetch the Session data stored into the Shared Session file and set its values to the local Session Instance
	public void loadSessionData() {
		_settings = getSharedPreferences(PREFS_NAME, 0);
		String akamaiSessionCookie = _settings.getString("akamaiCookie", null);
		String tmnuser = _settings.getString("tmngouser", null);
		String tmnrole = _settings.getString("tmngorole", null);
		String providerId = _settings.getString("mvpdName", null);

		ArrayList<Pair<String, String>> deviceIds = new ArrayList<>();
		Map<String, ?> allPrefs = _settings.getAll();
		@SuppressWarnings("unchecked")
		Set<String> keys = allPrefs.keySet();
		if (keys != null && keys.size() > 0) {
			for (String key : keys) {
				// Every key in this preferences file becomes a pair, including akamaiCookie,
				// tmngouser, tmngorole and mvpdName. Every value stored here must therefore be a
				// String, because getString is called for each key.
				deviceIds.add(new Pair<>(key, _settings.getString(key, null)));
			}
		}
		_session.setDeviceIds(deviceIds);

		_session.setAkamaiSessionCookie(akamaiSessionCookie);
		_session.setValdeTroUserCookie(tmnuser);
		_session.setValdeTroRoleCookie(tmnrole);
		_session.setLastProvider(providerId);

		// A login is attempted only when a stored cookie exists and a network is up. Otherwise
		// listeners are released at once, so nothing waits on a login that never starts.
		if (akamaiSessionCookie != null && getNetworkStatus(this)) {
			performLogin(true);
		} else {
			_session.notifyInitializationFinished();
		}
	}

	//** Get Singleton class instance Cookie Manager responsible of holding the current Cookie list in cache to be persisted across different calls
	public static CookieManager getCookieManager() {
		return mCookieManager;
	}

	//** Save (temporarily) any Cookies associated with the current Session login into the Apps Settings
	public static void saveSessionData() {
		SharedPreferences.Editor editor = _settings.edit();

		ArrayList<Pair<String, String>> deviceIds = Session.getSharedInstance().getDeviceIds();
		if (deviceIds != null) {
			for (int i = 0; i < deviceIds.size(); i++) {
				editor.putString(deviceIds.get(i).first, deviceIds.get(i).second);
			}
		}

		String cookie = Session.getSharedInstance().getAkamaiSessionCookie();
		// Null values are skipped, so a value already stored is kept rather than erased.
		// clearSessionCookie is the only way to remove them here.
		if (cookie != null) {
			editor.putString("akamaiCookie", cookie);
		}

		String tmngouser = Session.getSharedInstance().getValdeTroUserCookie();
		if (tmngouser != null) {
			editor.putString("tmngouser", tmngouser);
		}

		String tmngorole = Session.getSharedInstance().getValdeTroRoleCookie();
		if (tmngorole != null) {
			editor.putString("tmngorole", tmngorole);
		}

        String providerId = Session.getSharedInstance().getLastProviderId();
        if (!TextUtils.isEmpty(providerId)) {
            editor.putString("mvpdName", providerId);
        }

		// Commit the edits!
		editor.commit();
	}

	//** Erase persisted Cookies associated with the Session
	public static void clearSessionCookie () {
		SharedPreferences.Editor editor = _settings.edit();
		// putString with null removes the key. mvpdName and the device id entries are left in
		// place.
		editor.putString("akamaiCookie", null);
		editor.putString("tmngouser", null);
		editor.putString("tmngorole", null);
		editor.commit();
	}

	//** Get the internal Session class instance
	public Session getSession() {
		return _session;
	}

	/**
	 * Returns Device ID (UID)
	 *
	 * @return
	 */
	public String getDeviceId_2() {
		return _deviceId;
	}

	/**
	 * Return the timestamp when the Profile Chooser last Closed/Opened
	 *
	 * @return
	 */
	public long getProfileChooserTimeout() {
		return _profileChooserTimeout;
	}

	/**
	 * Set when the Profile Chooser last Closed/Opened
	 *
	 * @param profileChooserTimeout
	 */
	public void setProfileChooserTimeout(long profileChooserTimeout) {
		this._profileChooserTimeout = profileChooserTimeout;
	}

	/**
	 * Returns the total screen Width (in Pixels)
	 *
	 * @return
	 */
	public static int getScreenWidth() {
		return _screenWidth;
	}

	/**
	 * Returns the total screen Height (in Pixels)
	 *
	 * @return
	 */
	public static int getScreenHeight() {
		return _screenHeight;
	}

	public static int getScreenWidthInLandscape(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int deviceHeight = metrics.heightPixels;
		int deviceWidth = metrics.widthPixels;

		// Always returns the longer side of the current window metrics, whatever the present
		// orientation.
		return deviceHeight > deviceWidth ? deviceHeight : deviceWidth;
	}

	public int getSmallestScreenWidthInDp() {
		return _smallestScreenWidthDp;
	}

	/**
	 * Returns the Application's Data Cache Manager Instance
	 *
	 * @return Application's Data Cache Manager Instance
	 */
	public DataCacheManager<Object, Object> getDataCacheManager() {
		return _dataCacheManager;
	}

	/**
	 * Returns Scalable Data Connection Helper Instance.
	 *
	 * @return DataConnectionHelper
	 */
	public DataConnectionHelper getDataConnectionHelper() {
		return _dataConnectionHelper;
	}

	/**
	 * Adds Data Connection Listener to the main DataConnectionHelper singleton instance
	 *
	 * @param listener - Interface Listener
	 */
	public void addDataConnectionListener(DataConnectionHelperListener listener) {
		if (_dataConnectionHelper != null) {
			_dataConnectionHelper.addListener(listener);
		}
	}

	/**
	 * Method will accept a secific format style parameter and provide the correct String output expressing the same Date and Time but under a different format prefix.
	 *
	 * @param date
	 * @param dateFormatStyle
	 * @return
	 */
	public static String getFormattedDate(String date, DateFormatStyle dateFormatStyle)
	{
		String retVal = "";

		// A null or empty date returns "". An unparseable date is returned unchanged. A style
		// without a case also returns "".
		if (date != null && !date.equalsIgnoreCase("")) {

			//** Convert the received date into a Calendar Instance
			Calendar rightNowC = Calendar.getInstance();
			TimeZone timeZone = TimeZone.getDefault();

			//** Insert Date Values from String (Received date) into the Right Now Calendar
			//** The received date string is returned as is when it cannot be parsed
			try {
				rightNowC.setTime(_dateFormatter.parse(date));
				// Changing the zone after setTime keeps the same instant. The fields read below
				// are then in the device's default zone.
				rightNowC.setTimeZone(timeZone);
			} catch (ParseException e) {
				Log.e(TAG, "Error Parsing Date");
				return date;
			}

			String rightNowYear = Integer.toString(rightNowC.get(Calendar.YEAR));
			int rightNowMonth = rightNowC.get(Calendar.MONTH);

			int rightNowHour = rightNowC.get(Calendar.HOUR_OF_DAY);
			int rightNowMinute = rightNowC.get(Calendar.MINUTE);
			int rightNowSecond = rightNowC.get(Calendar.SECOND);

			int rightNowDay = rightNowC.get(Calendar.DAY_OF_MONTH);

			switch (dateFormatStyle) {

				case AVAILABLE_UNTIL_DETAILS_PAGE:
					retVal = mAvailableUntilDetailsPage.format(rightNowC.getTime()).toLowerCase();
					break;
				case AVAILABLE_UNTIL:// Disponible jusqu'au 30 avr. 2015
					retVal = mAvailableUntilFormat.format(rightNowC.getTime()).toLowerCase();
					break;
				case TMN_UPCOMING:
					retVal = mUpcomingFormat.format(rightNowC.getTime()).toLowerCase();
					break;
				case ON_DEMAND:
                    retVal = mOnDemandFormat.format(rightNowC.getTime()).toLowerCase();
					break;
				case ON_TV:
					retVal = mOnTVFormat.format(rightNowC.getTime()).toLowerCase();
					break;
				case ANALYTICS:
					// Calendar.MONTH is zero-based
					retVal = String.format(Locale.ENGLISH, "%s/%s/%s %s:%02d:%02d", rightNowMonth + 1, rightNowDay, rightNowYear.substring(2), rightNowHour, rightNowMinute, rightNowSecond); //MM/DD/YY HH:MM:SS
					break;
				case UPCOMING_TITLE_DATE:
					retVal = mUpcomingFormat.format(rightNowC.getTime()).toLowerCase();
					break;
				case MONTH_DAY:
					retVal = mMonthDay.format(rightNowC.getTime()).toLowerCase();
					break;
				default:
					break;
			}
		}

		return retVal;
	}

	/**
	 * Converting an Object to Bytes (Serializing).
	 *
	 * @param obj - Object to be Serialized
	 * @return Byte Array of the Serialized object.
	 * @throws IOException
	 */
	public static byte[] object2Bytes(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		return baos.toByteArray();
	}

	/**
	 * Converting Bytes back to an Object.
	 *
	 * @param raw - Bytes Array to be converted into it's Original Object
	 * @return Object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object bytes2Object(byte[] raw)
			throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object obj = ois.readObject();
		return obj;
	}

	/**
	 * Method will convert a dip (integer specifying pixel dimention) into a pixel value (device specific dimention)
	 * <p/>
	 * Used to normalize screen resolution across different devices
	 *
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int convertDip2Pixels(Context context, int dip) {
		Resources r = context.getResources();
		// The cast truncates: 1dp at density 1.5 is 1.5px, which becomes 1.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}

	public static int convertDip2PixelsCeil(Context context, int dip) {
		Resources r = context.getResources();
		// Rounds up instead: 1dp at density 1.5 gives 2.
		return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics()));
	}

	/**
	 * Method will convert a pixel integer into its device specific corresponding density independent pixel value (dp)
	 *
	 * @param pixels
	 * @param context
	 * @return
	 */
	public static int convertPixelsToDp(float pixels, Context context) {
		Resources r = context.getResources();
		// Adding 0.5 before truncating rounds to nearest. For example, 101px at density 2 gives
		// 51, and 100px at density 3 gives 33.
		float dp = (float) (pixels / r.getDisplayMetrics().density + 0.5);
		return (int) dp;
	}

	/**
	 * Method will convert a pixel integer into its device specific corresponding scaled density pixel value (sp)
	 *
	 * @param context
	 * @param pixels
	 * @return
	 */
	public static float pixelsToSp(Context context, Float pixels) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// pixels is unboxed, so it must not be null.
		return pixels / scaledDensity;
	}

	//*********************************/
	//***   INTERNAL DEVICE METHODS ***/
	//*********************************/

	/**
	 * This method will obtain the device's Unique ID-- the IMEI number and return it to the caller
	 *
	 * @return IMEI number of device
	 */
	private String fetchDeviceId() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission, and returns null when the device has no id to
		// give.
		return telephonyManager.getDeviceId();
	}

	/**
	 * Method will calculate Screen Resolution of this application and set local static int fields specifying its value
	 */
	private void initScreenSize() {
		Configuration config = getResources().getConfiguration();
		_smallestScreenWidthDp = config.smallestScreenWidthDp;

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		@SuppressWarnings("deprecation")
		Point size = new Point();

		//** Variable size will hold the total screen pixels corresponding to <x> Horizontal and <y> Vertical
		//** Call below will insert the total screen resolution into the temp Point class instance
		display.getSize(size);

		//** CHECK for specific Screen Orientation
		if (display.getRotation() == Surface.ROTATION_0) {
			_screenWidth = size.x;
			_screenHeight = size.y;
			Log.d(TAG, "Port");
		} else {
			_screenWidth = size.y;
			_screenHeight = size.x;
			Log.d(TAG, "LAND");
		}

		//** Normalize the Screen boundaries so the width is always the shorter side (Portrait)
		if (_screenWidth > _screenHeight) {
			int temp = _screenWidth;
			_screenWidth = _screenHeight;
			_screenHeight = temp;
		}
	}

	/**
	 * 600dp and above counts as a tablet. For example, 599dp is a phone and 600dp is not.
	 */
	public boolean isPhone() { return getSmallestScreenWidthInDp() < MAX_PHONE_SCREEN_DP; }

	public boolean isTablet() { return !isPhone(); }

	public boolean isPortrait(Context c) {
		boolean isPort;

		// Any orientation other than portrait, including undefined, counts as not portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPort = false;
		} else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				isPort = true;
			} else {
				isPort = false;
			}
		}

		return isPort;
	}

	/**
	 * Method will 'poll' and return the current device's data Hardware connection INTERNET status, if available.
	 *
	 * @param c - Context
	 */
	public static boolean getNetworkStatus(Context c) {
		boolean b = false;

		// A null context reports no connection.
		if (c != null) {
			ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				b = true;
			} else {
				b = false;
			}
		}

		return b;
	}

	/**
	 * Method will 'poll' and return the current device's hardware WIFI status, if available.
	 *
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// Only the active network counts. If Wi-Fi is up but another network is active, this
		// returns false.
		return (info != null && info.isConnected() && info.getType() == (ConnectivityManager.TYPE_WIFI));
	}

	//*************************************************************************/
	//**
	//**
	//** METHODS TO IMPLEMENT at APPLICATION level
	//**
	//**
	//*************************************************************************/

	@Override
	public void onLowMemory() {
		getDataCacheManager().clearCache();
		Log.d(TAG, "LOW memory called ...");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Every trim callback restarts the profile chooser timestamp at the current time.
		setProfileChooserTimeout(System.currentTimeMillis());

		Log.d(TAG, "TRIM memory called ...");
		getDataCacheManager().trimCache();
	}

	public int getNetworkFromId(String idStr) {
		// Matching ignores case, and any other id returns -1. idStr must not be null.
		if (idStr.equalsIgnoreCase("HBO")) {
			return 2;
		} else if (idStr.equalsIgnoreCase("SE")) {
			return 1;
		} else if (idStr.equalsIgnoreCase("CP")) {
			return 3;
		}

		return -1;
	}

	/**
	 * Starts the chain INIT, then IDENTITY, then resource SE, then resource CP. The flag is kept
	 * until the chain ends, where it decides between running authentication and just finishing.
	 */
	public void performLogin(boolean authenticate) {
		// This process is done if there is an Akamai Session Cookie
		_shouldAuthenticate = authenticate;
		APIPoster aiPoster = new APIPoster(APIPosterType.AKAMAI_INIT, APIPoster.REQUEST_TYPE_POST);
		aiPoster.setListener(this);
		aiPoster.postToUrl("https://idp.example/rest/1.0/urn:example:com:sp:service:prod:3/init/", Session.getSharedInstance().getAkamaiSessionCookie());
	}

	@Override
	public void onPostResponse(APIPosterType postType, Object object, String url, int networkStatusCode) {
		switch (postType) {
			case AKAMAI_INIT:
				if (object != null) {
					JSONObject response = (JSONObject) object;
					_initResponse = new AuthInitResponse(response);

					// Only an authenticated init response continues the chain. Any other outcome
					// ends initialization without setting _initialized.
					if(_initResponse.isAuthenticated()) {
						APIPoster poster = new APIPoster(APIPosterType.AKAMAI_IDENTITY, APIPoster.REQUEST_TYPE_POST);
						poster.setListener(this);
						poster.postToUrl("https://idp.example/rest/1.0/urn:example:com:sp:service:prod:3/identity/", Session.getSharedInstance().getAkamaiSessionCookie());
					} else {
						Session.getSharedInstance().notifyInitializationFinished();
					}
				} else {
					Session.getSharedInstance().notifyInitializationFinished();
				}
				break;
			case AKAMAI_IDENTITY:
				JSONObject response = (JSONObject) object;
				_identityResponse = new IdentityResponse(response);

				// Lets check for two networks, first SE then CP
				APIPoster poster = new APIPoster(APIPosterType.AKAMAI_RESOURCE, APIPoster.REQUEST_TYPE_GET);
				poster.setListener(this);
				poster.getWithCookie(
						"https://idp.example/rest/1.0/urn:example:com:sp:service:prod:3/identity/resourceAccess/SE",
						Session.getSharedInstance().getAkamaiSessionCookie()
				);

				// The slots are reset here so the next two resource responses fill index 0 (SE)
				// and then index 1 (CP). This relies on the SE response being handled after this
				// case returns.
				_authzResponses = new AuthZResponse[2];
				_authzResponses[0] = null;
				_authzResponses[1] = null;
				break;
			case AKAMAI_RESOURCE:
				// Picks the first empty slot. A third response, with both slots filled, overwrites
				// slot 1.
				int nextIndex = 1;

				if (_authzResponses[0] == null) {
					nextIndex = 0;
				} else if (_authzResponses[1] == null) {
					nextIndex = 1;
				}

				_authzResponses[nextIndex] = new AuthZResponse((JSONObject) object);
				if (_authzResponses[nextIndex] == null) {
					Session.getSharedInstance().notifyInitializationFinished();
					return;
				}

				// CP is requested only after the SE response arrives, so the two resource replies
				// are handled strictly in that order.
				if (nextIndex == 0) {
					APIPoster poster2 = new APIPoster(APIPosterType.AKAMAI_RESOURCE, APIPoster.REQUEST_TYPE_GET);
					poster2.setListener(this);
					poster2.getWithCookie(
							"https://idp.example/rest/1.0/urn:example:com:sp:service:prod:3/identity/resourceAccess/CP",
							Session.getSharedInstance().getAkamaiSessionCookie()
					);
					return;
				} else {
					if (_shouldAuthenticate) {
						// Start the authentication sequence
						AuthenticationManager.getSharedInstance().addAuthenticationListener(this);

						AuthenticationManager.getSharedInstance().authenticate(_initResponse, _identityResponse, _authzResponses,
								Session.getSharedInstance().getLastProviderId(), Session.getSharedInstance().getDeviceId(_initResponse.getAisUid()), false);
					} else {
						// _initialized becomes true only on a completed chain. Error paths notify
						// listeners but leave it false, so isInitialized means a successful
						// restore, not just a finished attempt.
						_initialized = true;
						//** Notify all listeners that the Session initialization is finished
						Session.getSharedInstance().notifyInitializationFinished();
					}
					// Both branches return, so control never falls through into CURRENT_USER.
					return;
				}
			case CURRENT_USER:
				_initialized = true;
				//** Notify all listeners that the Session initialization is finished
				Session.getSharedInstance().notifyInitializationFinished();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDeviceValidated(String deviceNumber) {

	}

	@Override
	public void onDeviceValidationError(String errorString, ArrayList<DeviceError> deviceLimitErrorArrList) {
		// errorString is the value handed to removeDeviceId. The session is then logged out and
		// listeners are released so nothing stays blocked.
		Session.getSharedInstance().removeDeviceId(errorString);
		Session.getSharedInstance().logout();
		Session.getSharedInstance().notifyInitializationFinished();
	}

	@Override
	public void onAuthenticationComplete(TMNAuthResponse response) {
		// Unregisters so later events from the shared AuthenticationManager no longer reach this
		// object.
		AuthenticationManager.getSharedInstance().removeAuthenticationListener(this);

		_initialized = true;
		//** Notify all listeners that the Session initialization is finished
		Session.getSharedInstance().notifyInitializationFinished();
	}

	@Override
	public void onAuthenticationError() {
		Session.getSharedInstance().logout();
		Session.getSharedInstance().notifyInitializationFinished();
	}

	public String getPlatformId() {
		return _platformId;
	}

	public void setPlatformId(String platformId) {
		_platformId = platformId;
	}

	public static boolean isInitialized() {
		return _initialized;
	}

	@SuppressWarnings("unused")
	public static void showSoftKeyboard(Context c) {
		((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void hideSoftKeyboard(Context c, View v) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static int getFilmReelByFeaturedItemNetwork(Object object, boolean showNetworkIcon) {
		// A null item gives 0. A type not listed here falls back to the ALL network reel.
		if (object == null) {
			return 0;
		} else if (object instanceof StandardUpcomingM) {
			return ((StandardUpcomingM) object).getFeaturedItem().getNetwork().getFilmReelImage(true);
		} else if (object instanceof StandardModel) {
			return ((StandardModel) object).getFeaturedItem().getNetwork().getFilmReelImage(true);
		} else if (object instanceof ContentModel) {
			return ((ContentModel) object).getNetwork().getFilmReelImage(true);
		} else if (object instanceof SearchItemModel) {
			return NetworkModel.getFilmReelImage(NetworkModel.getNetworkTypeFromNetworkString(((SearchItemModel) object).getNetworkString()), true);
		} else if (object instanceof WatchListItemModel) {
			return ((WatchListItemModel) object).getWatchListProgram().getNetwork().getFilmReelImage(true);
		} else {
			return NetworkModel.getFilmReelImage(NetworkType.ALL, true);
		}
	}

	public static String getMovieRatingForLocationM(Resources r, ArrayList<RatingModel> ratingsArrayList) {
		// Signed out, or in Quebec, the lookup prefix is "rcq"; elsewhere it is the province's rating
		// authority, lower-cased.
		String location = "rcq";
		if(Session.getSharedInstance().isLoggedIn()) {
			if(Session.getSharedInstance().getAccount().getUser().getProvince().getId().equalsIgnoreCase("qc")) {
				location = "rcq";
			} else {
				location = Session.getSharedInstance().getAccount().getUser().getProvince().getRatingAuthority().getId().toLowerCase();
			}
		}
		String engineRating = "G";
		// A null list gives "G". An empty list, or one with no id starting with the prefix in any case,
		// gives the not_rated string. The first match wins, and a match with a null name also
		// gives not_rated.
		if(ratingsArrayList != null) {
			engineRating = r.getString(R.string.not_rated);
			for (int i = 0; i < ratingsArrayList.size(); i++) {
				if (ratingsArrayList.get(i).getIdString().toLowerCase().startsWith(location)) {
					if (ratingsArrayList.get(i).getNameString() != null) {
						engineRating = ratingsArrayList.get(i).getNameString();
					} else {
						engineRating = r.getString(R.string.not_rated);
					}
					break;
				} else {
					engineRating = r.getString(R.string.not_rated);
				}
			}
		}
		return engineRating;
	}

	public static String getSearchMovieRatingForLocation(Resources r, ArrayList<String> ratingsArrayList) {
		String location = "rcq";
		if(Session.getSharedInstance().isLoggedIn()) {
			if(Session.getSharedInstance().getAccount().getUser().getProvince().getId().equalsIgnoreCase("qc")) {
				location = "rcq";
			} else {
				location = Session.getSharedInstance().getAccount().getUser().getProvince().getRatingAuthority().getId().toLowerCase();
			}
		}
		String engineRating = "G";
		if(ratingsArrayList != null) {
			engineRating = r.getString(R.string.not_rated);
			for (int i = 0; i < ratingsArrayList.size(); i++) {
				if (ratingsArrayList.get(i).toLowerCase().startsWith(location)) {
					// The whole matching string is returned, prefix included.
					engineRating = ratingsArrayList.get(i);
					break;
				} else {
					engineRating = r.getString(R.string.not_rated);
				}
			}
		}
		return engineRating;
	}

	public static String getBulletSeparatedExtraInformation(Context c, SearchItemModel searchItemModelReference) {
		String retStr = "";

		if (c != null && searchItemModelReference != null) {
			String bullet = c.getResources().getString(R.string.bullet);
			String rating;
			if(Session.getSharedInstance().isLoggedIn()
					&& Session.getSharedInstance().getAccount().getUser().getProvince().getId().equalsIgnoreCase("qc")) {
				rating = searchItemModelReference.getRatingsHashMap().get("rcq");
			} else {
				rating = searchItemModelReference.getRatingsHashMap().get(Session.getSharedInstance().isLoggedIn()
						? Session.getSharedInstance().getAccount().getUser().getProvince().getRatingAuthority().getId().toLowerCase() : "rcq");
			}
			// Runtime is in seconds and truncated to whole minutes, so 5430 gives 90.
			Integer duration = searchItemModelReference.getRuntimeInteger() / 60;
			ArrayList<String> genres = searchItemModelReference.getGenresStringsArrayList();
			String genresString = "";
			for (String genreString : genres) {
				if (!genresString.equalsIgnoreCase("")) {
					genresString += " " + bullet + " ";
				}
				genresString += genreString;
			}

			// A missing rating prints as "null". Genres are joined with the bullet, each separated
			// by surrounding spaces.
			retStr = String.format("%s %s %s %s %s %s", rating, bullet, genresString, bullet, duration, c.getResources().getString(R.string.min));
		}

		return retStr;
	}

	public static String getBulletSeparatedExtraInformationM(Context c, ContentModel contentModel, boolean isTop) {
		if(contentModel == null) {
			return "";
		} else {
			String bullet = c.getResources().getString(R.string.bullet);
            String copyrightString = contentModel.getCopyrightString();
			String rating = "";
			// The rating is left empty when isTop is true.
			if(!isTop) {
				rating = getMovieRatingForLocationM(c.getResources(), contentModel.getRatingsArrayList());
			}
			String duration = null;
			// A runtime of 0 leaves the duration out entirely. For example, 3600 gives "60 min".
			if(contentModel.getRuntimeInteger() != 0) {
				Integer durationInMin = contentModel.getRuntimeInteger() / 60;
				duration = String.format("%s min", durationInMin);
			}
			ArrayList<GenreModel> genres = contentModel.getGenresArrayList();

			// If default genre arraylist is null, check the first episode of the season as fallback to get genres
			if (genres == null && contentModel instanceof FeaturedSeasonItemModel
					&& !((FeaturedSeasonItemModel) contentModel).getEpisodesArrayList().isEmpty()) {
				EpisodeContentModel episodeContentModel = ((FeaturedSeasonItemModel) contentModel).getEpisodesArrayList().get(0);
				genres = episodeContentModel.getGenresArrayList();
			}

			String genresString = null;
			if (genres != null) {
				genresString = "";
				for (int i = 0; i < genres.size(); i++) {
					GenreModel genreModel = genres.get(i);
					if (!genresString.equalsIgnoreCase("")) {
						genresString += " " + bullet + " ";
					}
					genresString += genreModel.getNameString();
				}
			}
			String ret = String.format("%s", rating);
			if(copyrightString != null && !copyrightString.isEmpty()) {
				if(rating != null && !rating.isEmpty()) {
					ret += String.format(" %s %s", bullet, copyrightString);
				} else {
					ret += String.format(" %s", copyrightString);
				}
			}
			if(genresString != null && !genresString.isEmpty()) {
				ret += String.format(" %s %s", bullet, genresString);
			}
			if(duration != null && !duration.isEmpty()) {
				ret += String.format(" %s %s", bullet, duration);
			}

			return ret;
		}
	}

	/**
	 * Returns true if the screen is roughly a 7" Tablet device size
	 *
	 * @param resources the Resources of your activity or fragment
	 * @return true if the device is not a phone and the shorter side of its screen is 600dp or less
	 */
	public boolean isA7InchTablet(Resources resources) {
		// Combined with isPhone, this is true only when the configuration reports a shorter side
		// of at least 600dp and the current metrics report at most 600dp.
		if(!isPhone()) {
			DisplayMetrics metrics = resources.getDisplayMetrics();
			float density = metrics.density;
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			float widthDp = width / density;
			float heightDp = height / density;
			return Math.min(widthDp, heightDp) <= MAX_PHONE_SCREEN_DP;
		}
		return false;
	}

	public static void setWatchListedItemsM(ArrayList<?> _data) {
		if(Session.getSharedInstance().isLoggedIn()) {
			WatchList watchList = Session.getSharedInstance().getWatchList();
			if(watchList != null) {
				// Clear all watchlisted items
				clearWatchListedItemsM(_data);
				// Order matters: flags are cleared first, then set by item type, then overridden
				// by any id found in the identifiers JSON. Only StandardModel entries are touched.
				WatchListIdentifiers watchListIdentifiers = watchList.getWatchListIdentifiers();
				ArrayList<WatchListItemModel> watchListItemsArrayList = watchList.getWatchListArrayList();
				for (int j = 0; j < _data.size(); j++) {
					if (_data.get(j) instanceof StandardModel) {
						StandardModel contentRenderDataReference = (StandardModel) _data.get(j);
						FeaturedItemModel featuredItem = contentRenderDataReference.getFeaturedItem();
						if (featuredItem instanceof FeaturedSeasonItemModel) {
							if (WatchList.isSeasonInWatchListM((FeaturedSeasonItemModel) featuredItem)) {
								featuredItem.setWatchlistIdInteger(1);
							} else {
								featuredItem.setWatchlistIdInteger(0);
							}
						} else if (featuredItem instanceof FeaturedSeriesItemModel) {
							Boolean seriesOnWatchlist = WatchList.isSeriesInWatchListM((FeaturedSeriesItemModel) featuredItem);
                            if(seriesOnWatchlist) {
                                featuredItem.setWatchlistIdInteger(1);
                            } else {
                                featuredItem.setWatchlistIdInteger(0);
                            }
						} else {
							if (watchListItemsArrayList != null) {
								for (int i = 0; i < watchListItemsArrayList.size(); i++) {
									WatchListItemModel watchListItemModel = watchListItemsArrayList.get(i);
									int programIDInteger = watchListItemModel.getWatchListProgram().getIdInteger();
									int id = featuredItem.getIdInteger();
									if (id == programIDInteger) {
										// For other item types, the flag becomes the matching
										// program id rather than 1.
										featuredItem.setWatchlistIdInteger(programIDInteger);
									}
								}
							}
						}

						if (watchListIdentifiers != null) {
							JSONObject idsJSONO = watchListIdentifiers.getIdsJSONObject();
							if (idsJSONO != null) {
								try {
									String id = Integer.toString(featuredItem.getIdInteger());
									// A JSON entry keyed by the item id wins over the flags set
									// above.
									if (!idsJSONO.isNull(id)) {
										int watchListIdInteger = idsJSONO.getInt(id);
										featuredItem.setWatchlistIdInteger(watchListIdInteger);
									}
								} catch (JSONException e) {
									Log.e("FeaturedAdapter", "Exception occurred: " + e.toString());
								}
							}
						}
					}
				}
			}
		}
	}

	public static void clearWatchListedItemsM(ArrayList<?> _data) {
		for (int j = 0; j < _data.size(); j++) {
			if (_data.get(j) instanceof StandardModel) {
				StandardModel contentRenderDataReference = (StandardModel) _data.get(j);
				FeaturedItemModel featuredItem = contentRenderDataReference.getFeaturedItem();
				// Items already at 0, or at -1 (set by removeWatchlistedItemM), keep their value.
				// Only real watchlist ids are reset.
				if(featuredItem.getWatchlistIdInteger() != 0 && featuredItem.getWatchlistIdInteger() != -1) {
					featuredItem.setWatchlistIdInteger(0);
				}
			}
		}
	}

	public static void removeWatchlistedItemM(Integer itemId, ArrayList<StandardModel> _data) {
		Iterator<StandardModel> i = _data.iterator();
		while (i.hasNext()) {
			StandardModel standardModelReference = i.next();
			if(standardModelReference.getFeaturedItem().getIdInteger() == itemId.intValue()){
				// Marks the first match with -1, which clearWatchListedItemsM leaves untouched.
				standardModelReference.getFeaturedItem().setWatchlistIdInteger(-1);
				break;
			}
		}
	}

	public static void setContentPlayPositionsM(ArrayList<VCSDocument> _vcsDocuments, ArrayList<?> _data) {
		if(_vcsDocuments != null) {
			// I have to make 'n*n' comparisons
			Iterator<VCSDocument> itertmh = _vcsDocuments.iterator();
			while (itertmh.hasNext()) {
				VCSDocument curVCS = itertmh.next();
				String cid = curVCS.getContentId();
				Iterator<?> iter = _data.iterator();
				while (iter.hasNext()) {
					Object curObj = iter.next();
					if(curObj instanceof HeroModel) {
						if(cid != null) {
							FeaturedItemModel curItem = ((HeroModel) curObj).getFeaturedItem();
							// Matches content ids ending in "_" plus the item id. For example,
							// "abc_1234" matches item 1234 but not item 34. Only HeroModel entries
							// are updated, and only the first match per document.
							if (curVCS.getPhPosInteger() != null && cid.endsWith("_" + curItem.getIdInteger())) {
								curItem.setMediaElapsedTime(curVCS.getPhPosInteger());
								break;
							}
						}
					}
				}
			}
		}
	}

	public boolean isAuthTokenExpired() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
		String auth = getSession().getAccount().getUser().getAuthTokenExpiry();
		try {
			Date parseAuth = sdf.parse(auth);
			// An expiry equal to now counts as expired. An expiry that cannot be parsed is also
			// treated as expired.
			if(parseAuth.getTime() > System.currentTimeMillis()) {
				Log.d(TAG, "Auth token is VALID ..");
				return false;
			}
		} catch (ParseException e) {
			Log.e(TAG, e.toString());
		}

		Log.e(TAG, "Auth token is INVALID ..");
		return true;
	}
}
