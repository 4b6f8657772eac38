/*
 * Preferences screen for playback connection, mobile-data warning, playback quality and up-next
 * behaviour. When the view is created it hides the admin-only controls for non-admin sessions,
 * attaches one checked-change listener to every control and requests the current user. The
 * _initializing flag stops that listener from sending updates while initViews sets the checked
 * states. After the CURRENT_USER reply, the user and role are stored in the session, the controls
 * are filled and then enabled. Each later toggle posts one update (user settings or role
 * settings); a successful reply replaces the session's user or role, and a failed one restores the
 * controls from the session with listeners detached.
 */
package ca.valdetro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.models.CurrentUserAuthModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsPreferencesFragment extends BaseFragment
		implements CompoundButton.OnCheckedChangeListener, APIPosterListener
{
	/**
	 * Sent as playback_connection; initViews treats any value other than this one as cellular
	 * playback allowed.
	 */
	private final static String WIFI_ONLY = "WIFI";
	private final static String WIFI_AND_3G = "3G_WIFI";
	/**
	 * Sent as "1" or "0" through Integer.toString.
	 */
	private final static int ON = 1;
	private final static int OFF = 0;

	public static final String TAG = SettingsPreferencesFragment
			.class.getSimpleName();

	/**
	 * True from onViewCreated until the first successful CURRENT_USER reply; while it is set,
	 * onCheckedChanged ignores every event, so if that request fails, toggles send nothing.
	 */
	private boolean _initializing;
	/**
	 * Taken from the inflater in onCreateView and used only for error toasts, which are skipped
	 * while it is null.
	 */
	private Context _context;
	private Switch _videoPlaybackSwitch;
	private RadioButton _goodRadioButton;
	private RadioButton _betterRadioButton;
	private RadioButton _bestRadioButton;
	private RadioButton _ultimateRadioButton;
	private Switch _mobileDataWarningSwitch;
	private Switch mUpNextSwitch;
	private Switch mUpNextNagSwitch;
	private TextView mVideoPlaybackTitle;
	private TextView mVideoQualityTitle;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.settings_preferences, container, false);
		_context = inflater.getContext();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		_initializing = true;
		_videoPlaybackSwitch = (Switch) view.findViewById(R.id.settings_prefs_wifionly_switch);
		_mobileDataWarningSwitch = (Switch) view.findViewById(R.id.settings_prefs_mobile_data_warn);
		mUpNextSwitch = (Switch) view.findViewById(R.id.settings_prefs_upnext);
		mUpNextNagSwitch = (Switch) view.findViewById(R.id.settings_prefs_upnext_nag);
		_mobileDataWarningSwitch = (Switch) view.findViewById(R.id.settings_prefs_mobile_data_warn);
		_goodRadioButton = (RadioButton) view.findViewById(R.id.settings_prefs_good_radio);
		_betterRadioButton = (RadioButton) view.findViewById(R.id.settings_prefs_better_radio);
		_bestRadioButton = (RadioButton) view.findViewById(R.id.settings_prefs_best_radio);
		_ultimateRadioButton = (RadioButton) view.findViewById(R.id.settings_prefs_ultimate_radio);
		mVideoPlaybackTitle = (TextView) view.findViewById(R.id.video_playback_title);
		mVideoQualityTitle = (TextView) view.findViewById(R.id.video_quality_title);
		// Runs before the listeners and the request, but hidden controls are still filled by
		// initViews later.
		hideAdminControlsIfNeeded();
		setListeners(this);
		APIPoster poster = new APIPoster(APIPosterType.CURRENT_USER, APIPoster.REQUEST_TYPE_GET);
		poster.setListener(this);
		String url = "https://www.videoservice.example/api/user/current.json";
		poster.postToUrl(url, Session.getSharedInstance().getValdeTroCookie());
	}

	private void hideAdminControlsIfNeeded()
	{
		if (!Session.getSharedInstance().isAdmin()) {
			_videoPlaybackSwitch.setVisibility(View.GONE);
			_mobileDataWarningSwitch.setVisibility(View.GONE);
			_goodRadioButton.setVisibility(View.GONE);
			_betterRadioButton.setVisibility(View.GONE);
			_bestRadioButton.setVisibility(View.GONE);
			_ultimateRadioButton.setVisibility(View.GONE);
			mVideoPlaybackTitle.setVisibility(View.GONE);
			mVideoQualityTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the quality id to a radio button: "UL" ultimate, "HI" best, "MD" better, anything else
	 * good; a user with no quality gives "" and so selects good. The up-next switches read the
	 * session's current role, so that role must be stored before this runs.
	 */
	private void initViews(User user)
	{
		if (user != null) {
			String playbackQualityId = "";
			if (user.getPlaybackQuality() != null) {
				playbackQualityId = user.getPlaybackQuality().getId();
			}
			if (playbackQualityId.equals("UL")) {
				_ultimateRadioButton.setChecked(true);
			}
			else if (playbackQualityId.equals("HI")) {
				_bestRadioButton.setChecked(true);
			}
			else if (playbackQualityId.equals("MD")) {
				_betterRadioButton.setChecked(true);
			}
			else {
				_goodRadioButton.setChecked(true);
			}
			// The warning switch is disabled here but never re-enabled; unlockViews sets its
			// enabled state from the playback switch.
			if (!user.getPlaybackConnection().equals(WIFI_ONLY)) {
				_videoPlaybackSwitch.setChecked(true);
			}
			else {
				_mobileDataWarningSwitch.setEnabled(false);
				_videoPlaybackSwitch.setChecked(false);
			}
			if (user.getPlaybackConnectionWarning()) {
				_mobileDataWarningSwitch.setChecked(true);
			}
			else {
				_mobileDataWarningSwitch.setChecked(false);
			}

			final Role currentRole = Session.getSharedInstance().getAccount().getCurrentRole();

			mUpNextSwitch.setChecked(currentRole.isUpNextEnabled());

			mUpNextNagSwitch.setChecked(currentRole.isUpNextNagEnabled());

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Also drops the events fired by initViews' own setChecked calls during the first load.
		if (!_initializing) {
			if (buttonView.equals(_videoPlaybackSwitch)) {
				if (isChecked) {
					sendVideoPlaybackChange(WIFI_AND_3G);
					// Because setChecked fires the listener only on a real change, this also sends
					// a warning ON update if the warning switch was off; turning cellular off
					// likewise sends OFF if it was on.
					_mobileDataWarningSwitch.setChecked(true);
					_mobileDataWarningSwitch.setEnabled(true);
				}
				else {
					sendVideoPlaybackChange(WIFI_ONLY);
					_mobileDataWarningSwitch.setChecked(false);
					_mobileDataWarningSwitch.setEnabled(false);
				}
			}
			else if (buttonView.equals(mUpNextSwitch)) {
				// The nag switch can be changed only while up-next is on, but both values are sent
				// either way.
				mUpNextNagSwitch.setEnabled(isChecked);
				sendUpNextUpdate();
			}
			else if (buttonView.equals(mUpNextNagSwitch)) {
				sendUpNextUpdate();
			}
			else if (buttonView.equals(_mobileDataWarningSwitch)) {
				if (isChecked) {
					sendMobileDataWarningChange(ON);
				}
				else {
					sendMobileDataWarningChange(OFF);
				}
			}
			else if (buttonView.equals(_goodRadioButton) && isChecked) {
				sendPlaybackQualityChange("LW");
			}
			else if (buttonView.equals(_betterRadioButton) && isChecked) {
				sendPlaybackQualityChange("MD");
			}
			else if (buttonView.equals(_bestRadioButton) && isChecked) {
				sendPlaybackQualityChange("HI");
			}
			else if (buttonView.equals(_ultimateRadioButton) && isChecked) {
				sendPlaybackQualityChange("UL");
			}
		}
	}


	/**
	 * Sends only playback_connection; the reply replaces the session user in onPostResponse.
	 */
	private void sendVideoPlaybackChange(String newPlaybackValue)
	{
		APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		Pair<String, String> param =
				new Pair<String, String>("playback_connection", newPlaybackValue);
		params.add(param);
		poster.postToUrl("https://www.videoservice.example/api/user/multiple.json", params);

	}

	private void sendMobileDataWarningChange(int onOffValue)
	{
		APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// The other current settings are sent back unchanged along with the warning value.
		Pair<String, String> param1 = null;
		if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled()) {
			param1 = new Pair<String, String>("parental_controls_enabled", "1");
		} else {
			param1 = new Pair<String, String>("parental_controls_enabled", "0");
		}
		Pair<String, String> param2 = null;
		if (Session.getSharedInstance().getAccount().getUser().isWatchlistAutoAddEnabled()) {
			param2 = new Pair<String, String>("watchlist_auto_add", "1");
		} else {
			param2 = new Pair<String, String>("watchlist_auto_add", "0");
		}
		// playback_quality is left out when the stored user has none, rather than sent empty.
		Pair<String, String> param3 = Session.getSharedInstance().getAccount().getUser().getPlaybackQuality() == null ? null
				: new Pair<String, String>("playback_quality", Session.getSharedInstance().getAccount().getUser().getPlaybackQuality().getId());

		Pair<String, String> param4 =
				new Pair<String, String>("playback_connection_warning", Integer.toString(onOffValue));

		Pair<String, String> param5 = null;
		if (Session.getSharedInstance().getAccount().getUser().isNotifyEmailEnabled()) {
			param5 = new Pair<String, String>("notify_email", "1");
		} else {
			param5 = new Pair<String, String>("notify_email", "0");
		}
		Pair<String, String> param6 = null;
		if (Session.getSharedInstance().getAccount().getUser().getPlaybackClosedCaptions()) {
			param6 = new Pair<String, String>("playback_closed_captions", "1");
		} else {
			param6 = new Pair<String, String>("playback_closed_captions", "0");
		}
		Pair<String, String> param7 = null;
		// Unlike the other values, this one comes from the session's current role, not from the
		// user.
		if (Session.getSharedInstance().getAccount().getCurrentRole().isMatureContentEnabled()) {
			param7 = new Pair<String, String>("mature_content_enabled", "1");
		} else {
			param7 = new Pair<String, String>("mature_content_enabled", "0");
		}
		Pair<String, String> param8 = null;
		if (Session.getSharedInstance().getAccount().getUser().isPromptToAddToWatchlist()) {
			param8 = new Pair<String, String>("prompt_to_add_to_watchlist", "1");
		} else {
			param8 = new Pair<String, String>("prompt_to_add_to_watchlist", "0");
		}
		params.add(param1);
		params.add(param2);
		if (param3 != null) {
			params.add(param3);
		}
		params.add(param4);
		params.add(param5);
		params.add(param6);
		params.add(param7);
		params.add(param8);
		poster.postToUrl("https://www.videoservice.example/api/user/multiple.json", params);
	}

	/**
	 * Reads both switches' current state, so both values are always sent together to the role
	 * settings endpoint; for example, turning up-next off with nag on sends upnext_enabled 0 and
	 * upnext_nag_enabled 1.
	 */
	private void sendUpNextUpdate()
	{
		final APIPoster poster = new APIPoster(APIPosterType.ROLE_UPDATE, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);

		final ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		final Pair<String, String> mUpNext = new Pair<String, String>("upnext_enabled", (mUpNextSwitch.isChecked() ? "1" : "0"));
		final Pair<String, String> mUpNextNag = new Pair<String, String>("upnext_nag_enabled", (mUpNextNagSwitch.isChecked() ? "1" : "0"));

		params.add(mUpNext);
		params.add(mUpNextNag);

		final String url = "https://www.videoservice.example/api/user/roles/settings.json";

		poster.postToUrl(url, params);
	}

	/**
	 * Sends only playback_quality, using the id chosen in onCheckedChanged.
	 */
	private void sendPlaybackQualityChange(String newPlaybackValue)
	{
		APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		Pair<String, String> param =
				new Pair<String, String>("playback_quality", newPlaybackValue);
		params.add(param);
		poster.postToUrl("https://www.videoservice.example/api/user/multiple.json", params);
	}

	/**
	 * Enables the controls after the first successful load. The warning switch is enabled only
	 * while cellular playback is on, and the nag switch only when the current role has up-next on.
	 */
	private void unlockViews()
	{
		if (_videoPlaybackSwitch != null) {
			_videoPlaybackSwitch.setEnabled(true);
		}
		if (_mobileDataWarningSwitch != null) {
			// The warning switch is enabled only while cellular playback is checked, or when there
			// is no playback switch.
			_mobileDataWarningSwitch.setEnabled(_videoPlaybackSwitch == null || _videoPlaybackSwitch.isChecked());
		}
		if (_goodRadioButton != null) {
			_goodRadioButton.setEnabled(true);
		}
		if (_betterRadioButton != null) {
			_betterRadioButton.setEnabled(true);
		}
		if (_bestRadioButton != null) {
			_bestRadioButton.setEnabled(true);
		}
		if (_ultimateRadioButton != null) {
			_ultimateRadioButton.setEnabled(true);
		}
		if (mUpNextSwitch != null) {
			mUpNextSwitch.setEnabled(true);
		}

		final Role currentRole = Session.getSharedInstance().getAccount().getCurrentRole();

		// The nag switch is only enabled here and never disabled, so it keeps its earlier state
		// when the role has up-next off.
		if (mUpNextNagSwitch != null && currentRole.isUpNextEnabled()) {
			mUpNextNagSwitch.setEnabled(true);
		}
	}

	/**
	 * Passing null detaches all listeners, so onPostResponse can restore the controls without
	 * sending new updates.
	 */
	private void setListeners(CompoundButton.OnCheckedChangeListener listener)
	{
		if (_videoPlaybackSwitch != null) {
			_videoPlaybackSwitch.setOnCheckedChangeListener(listener);
		}
		if (_mobileDataWarningSwitch != null) {
			_mobileDataWarningSwitch.setOnCheckedChangeListener(listener);
		}
		if (_goodRadioButton != null) {
			_goodRadioButton.setOnCheckedChangeListener(listener);
		}
		if (_betterRadioButton != null) {
			_betterRadioButton.setOnCheckedChangeListener(listener);
		}
		if (_bestRadioButton != null) {
			_bestRadioButton.setOnCheckedChangeListener(listener);
		}
		if (_ultimateRadioButton != null) {
			_ultimateRadioButton.setOnCheckedChangeListener(listener);
		}
		if (mUpNextSwitch != null) {
			mUpNextSwitch.setOnCheckedChangeListener(listener);
		}
		if (mUpNextNagSwitch != null) {
			mUpNextNagSwitch.setOnCheckedChangeListener(listener);
		}
	}

	@Override
	public void onPostResponse(APIPosterType type, Object jsonObject, String action, int tmnError)
	{
		// An authorization failure is checked first, before any other error status.
		if (tmnError == APIPoster.STATUS_NOT_AUTHORIZED) {
			handleTMNNotAuthorized();
		}
		else if (tmnError != APIPoster.STATUS_SUCCESS) {
			if (_context != null) {
				// A failed initial load only shows a toast; _initializing stays true, so the
				// controls send nothing afterwards.
				if (type == APIPosterType.CURRENT_USER) {
					Toast.makeText(_context, R.string.prefs_preferences_error_getting_user_info, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(_context, R.string.prefs_preferences_error_updating, Toast.LENGTH_SHORT).show();
					// Listeners are detached around initViews so that reverting the controls to
					// the session's stored values does not post the failed change again.
					setListeners(null);
					initViews(Session.getSharedInstance().getAccount().getUser());
					setListeners(this);
				}
			}
		}
		else {
			switch (type) {
				case SETTINGS_UPDATE:
					// Replaces the session user with the server's copy; the controls are not
					// refilled, since they already show the sent value.
					User user = new User((JSONObject) jsonObject);
					Session.getSharedInstance().getAccount().setUser(user);
					break;
				case CURRENT_USER:
					CurrentUserAuthModel model = new CurrentUserAuthModel((JSONObject) jsonObject);
					user = model.getUser();
					Session.getSharedInstance().getAccount().setUser(user);
					// The role is stored before initViews because initViews and unlockViews read
					// it from the session.
					Session.getSharedInstance().getAccount().setCurrentRole(model.getRole());
					initViews(user);
					// initViews runs while the flag is still set so its setChecked events are
					// ignored; the flag is cleared and the controls are enabled only afterwards.
					_initializing = false;
					unlockViews();
					break;
				case ROLE_UPDATE:
					// Replaces the session's current role, which later initViews and unlockViews
					// calls read for the up-next state.
					final Role role = new Role((JSONObject) jsonObject);
					Session.getSharedInstance().getAccount().setCurrentRole(role);
					break;
				default:
					break;
			}
		}

	}
}
