/*
 * Shows the signed-in user's parental-control state and lets them switch it on or off, or open a
 * role for editing. When the view is created, a user who already has controls enabled triggers a
 * fetch of the current user from the server; otherwise the "add" state is shown at once. Server
 * replies arrive in onPostResponse, which stores the returned user (and role) in the shared
 * Session account and then picks one of two view states: edit (disable button plus role list) or
 * add (configure button plus explanatory text). A single onClick handles both buttons and the role
 * rows, which carry their Role as the view tag. The fragment must be attached to a
 * SettingsActivity, whose add menu item, settings list and role editor it drives.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.app.Session;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.models.CurrentUserAuthModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsParentalControlsFragment extends BaseFragment
		implements APIPosterListener, View.OnClickListener
{
	public static final String TAG = SettingsParentalControlsFragment
			.class.getSimpleName();

	/**
	 * Set in onAttach and used by onDetach and both display methods, so those rely on the fragment
	 * having been attached first.
	 */
	private SettingsActivity _activity;
	/**
	 * Null when the session is not logged in; later replaced by server replies and by
	 * invalidateRolesList.
	 */
	private User _user;
	private Button _disableParentalControlsButton;
	private Button _configureParentalControlsButton;
	private TextView _selectUserText;
	private TextView _noteText;
	private TextView _experienceText;
	private LinearLayout _parentalControlsList;
	/**
	 * System inflater captured in onAttach, used to build one row per listed role.
	 */
	private LayoutInflater _layoutInflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast, because the cast below and every later call to the activity need
		// SettingsActivity.
		if (!(activity instanceof SettingsActivity)) {
			throw new IllegalStateException("Activity must be SettingsActivity");
		}
		_activity = (SettingsActivity) activity;
		if (Session.getSharedInstance().isLoggedIn()) {
			_user = Session.getSharedInstance().getAccount().getUser();
		}
		_layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Hides the add menu item so it does not stay in the activity's menu after this screen
		// goes away.
		_activity.showAddMenuItem(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.settings_parental_controls, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		_disableParentalControlsButton = (Button) view.findViewById(R.id.parental_controls_disable_btn);
		_disableParentalControlsButton.setOnClickListener(this);
		_configureParentalControlsButton = (Button) view.findViewById(R.id.parental_controls_configure_btn);
		_configureParentalControlsButton.setOnClickListener(this);
		_selectUserText = (TextView) view.findViewById(R.id.parental_controls_select_user_text);
		_noteText = (TextView) view.findViewById(R.id.parental_controls_note_text);
		_experienceText = (TextView) view.findViewById(R.id.parental_controls_experience_text);
		_parentalControlsList = (LinearLayout) view.findViewById(R.id.parental_controls_list);

		// Until a reply arrives, an enabled user sees only the layout's default visibility,
		// because neither display method has run yet.
		if (_user != null) {
			if (_user.isParentalControlsEnabled()) {
				APIPoster poster = new APIPoster(APIPosterType.CURRENT_USER, APIPoster.REQUEST_TYPE_GET);
				poster.setListener(this);
				String url = "https://www.videoservice.example/api/user/current.json";
				poster.postToUrl(url, Session.getSharedInstance().getValdeTroCookie());
			}
			else {
				displayAddParentalControls();
			}
		}
		else {
			displayAddParentalControls();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(_configureParentalControlsButton)) {
			enableParentalControls(true);
		}
		else if (v.equals(_disableParentalControlsButton)) {
			enableParentalControls(false);
		}
		else {
			// Any other clicked view is taken to be a row from loadParentalControlsList, whose tag
			// holds its Role.
			Role role = (Role) v.getTag();
			_activity.displayRoleEditor(role);
		}
	}

	/**
	 * Posts a single parental_controls_enabled value, for example onOff false sends "0", and the
	 * reply returns through onPostResponse as SETTINGS_UPDATE.
	 */
	private void enableParentalControls(boolean onOff)
	{
		APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		String onOffString = "1";

		if (!onOff) {
			onOffString = "0";
		}

		Pair<String, String> parentalControls = new Pair<String, String>("parental_controls_enabled", onOffString);
		params.add(parentalControls);
	    poster.postToUrl("https://www.videoservice.example/api/user/multiple.json", params);
	}

	@Override
	public void onPostResponse(APIPosterType type, Object jsonObject, String action, int tmnError)
	{
		// A null reply is only logged, so the screen keeps whatever state it had.
		if (jsonObject == null) {
			Log.e(TAG, "Json is null");
		}
		else if (tmnError == APIPoster.STATUS_NOT_AUTHORIZED) {
			Log.e(TAG, "Not authorized ...");
			handleTMNNotAuthorized();
		}
		else {
			if (type == APIPosterType.SETTINGS_UPDATE) {
				// The view state follows the flag in the returned user rather than the one
				// requested, and the user is stored in the session so other settings screens see
				// it.
				_user = new User((JSONObject) jsonObject);
				Session.getSharedInstance().getAccount().setUser(_user);
				if (_user.isParentalControlsEnabled()) {
					displayEditParentalControls();
				}
				else {
					displayAddParentalControls();
				}
				_activity.redisplaySettingsOptions();
			}
			else if (type == APIPosterType.CURRENT_USER) {
				CurrentUserAuthModel model = new CurrentUserAuthModel((JSONObject) jsonObject);
				if (model != null) {
					if (Session.getSharedInstance().getAccount() == null) {
						Log.d(TAG, "Account is null");
					}
					if (model.getUser() != null) {
						Log.d(TAG, "User set ...");
						_user = model.getUser();
						Session.getSharedInstance().getAccount().setUser(_user);
					}
					if (model.getRole() != null) {
						Log.d(TAG, "User Role set ...");
						Session.getSharedInstance().getAccount().setCurrentRole(model.getRole());
					}
				}
				// The edit state is shown after any non-null CURRENT_USER reply, because this
				// request is only sent when controls were already enabled.
				displayEditParentalControls();
			}
		}
	}

	private void displayEditParentalControls()
	{
		_disableParentalControlsButton.setVisibility(View.VISIBLE);
		_selectUserText.setVisibility(View.VISIBLE);
		_parentalControlsList.setVisibility(View.VISIBLE);
		_configureParentalControlsButton.setVisibility(View.GONE);
		_experienceText.setVisibility(View.GONE);
		_noteText.setVisibility(View.GONE);
		// The add menu item is shown only while the fragment is visible, so a reply arriving in
		// the background does not add it.
		if (this.isVisible()) {
			_activity.showAddMenuItem(true);
		}
		loadParentalControlsList();
	}

	private void displayAddParentalControls()
	{
		_disableParentalControlsButton.setVisibility(View.GONE);
		_selectUserText.setVisibility(View.GONE);
		_parentalControlsList.setVisibility(View.GONE);
		_configureParentalControlsButton.setVisibility(View.VISIBLE);
		_experienceText.setVisibility(View.VISIBLE);
		_noteText.setVisibility(View.VISIBLE);
		_activity.showAddMenuItem(false);
	}

	/**
	 * Rebuilds the list from scratch, clearing it first so repeated calls do not duplicate rows; a
	 * role with no maximum rating shows the not_available string instead.
	 */
	private void loadParentalControlsList()
	{
		_parentalControlsList.removeAllViews();
		if (_user != null) {
			ArrayList<Role> roles = _user.getUserRoles();
			if (roles != null) {
				for (Role curRole : roles) {
					if (!curRole.getRoleType().getId().equals("SE")) { // Roles of type "SE" are not listed
						LinearLayout newRole = (LinearLayout) _layoutInflater.inflate(R.layout.row_role, _parentalControlsList, false);
						newRole.setClickable(true);
						newRole.setTag(curRole);
						newRole.setOnClickListener(this);
						TextView nameText = (TextView) newRole.findViewById(R.id.row_role_name);
						TextView levelText = (TextView) newRole.findViewById(R.id.row_role_level);
						nameText.setText(curRole.getName());
						if (curRole.getMaxRating() != null) {
							levelText.setText(curRole.getMaxRating().getNameString());
						}
						else {
							levelText.setText(getResources().getString(R.string.not_available));
						}
						_parentalControlsList.addView(newRole);
					}
				}
			}
		}
	}

	/**
	 * Rereads the user from the session rather than using _user, so roles changed elsewhere, such
	 * as in the role editor, appear here.
	 */
	public void invalidateRolesList()
	{
		_parentalControlsList.removeAllViews();
		_user = Session.getSharedInstance().getAccount().getUser();
		loadParentalControlsList();
	}
}
