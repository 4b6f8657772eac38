/*
 * Edits an existing parental-control role inside SettingsActivity, which hands the role over
 * through setRole. displayRole fills the name box and rating radio buttons from that role; it runs
 * from setRole, onViewCreated and onResume, and does nothing until both a role and the views
 * exist, so setRole may come before or after the view is built. A new PIN comes back from
 * PINActivity through onActivityResult into _pin. saveRole (or deleteRole) posts a request whose
 * reply reaches onPostResponse, which on status 200 updates the session user's role list and tells
 * the activity.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.PINActivity;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.app.Session;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.Role;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsEditRoleFragment extends BaseFragment implements View.OnClickListener, APIPosterListener {
	public static final String TAG = SettingsEditRoleFragment.class.getSimpleName();

	/**
	 * Host activity, set in onAttach; used to switch menu items and to report a successful delete
	 * or edit.
	 */
	private SettingsActivity _activity;
	/**
	 * Role being edited; after a successful edit it is replaced by the role built from the
	 * server's reply.
	 */
	private Role _role;

	private EditText _roleNameEditText;
	private Button _setPINButton;
	private RadioButton _adultRadioButton;
	private RadioButton _rRadioButton;
	private RadioButton _a18RadioButton;
	private RadioButton _a14RadioButton;
	private RadioButton _pgRadioButton;
	private RadioButton _gRadioButton;
	private RadioButton _quebec18RadioButton;
	private RadioButton _quebec16RadioButton;
	private RadioButton _quebec13RadioButton;
	private RadioButton _quebecGRadioButton;
	private Button _deleteProfileButton;
	private TextView _accessHeader;

	/**
	 * New PIN from PINActivity, or null when the PIN was not changed; save requests include a pin
	 * field only when this is non-null.
	 */
	private String _pin = null;

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Any other host fails at attach time, because the menu calls and success callbacks need
		// SettingsActivity.
		if (!(activity instanceof SettingsActivity))
			throw new IllegalStateException("Activity must be SettingsActivity");

		_activity = (SettingsActivity) activity;
		// While this form is attached, the activity menu shows save instead of add.
		_activity.showAddMenuItem(false);
		_activity.showSaveMenuItem(true);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.settings_add_parental_controls, container, false);
		return view;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		_roleNameEditText = (EditText) view.findViewById(R.id.add_parental_controls_profile_name);

		_setPINButton = (Button) view.findViewById(R.id.add_parental_controls_pin_btn);
		_setPINButton.setOnClickListener(this);
		_setPINButton.setText(getResources().getString(R.string.change_pin));

		_adultRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_adult_radio);

		_rRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_r_radio);

		_a18RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_18_radio);

		_a14RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_14_radio);

		_pgRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_pg_radio);

		_gRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_g_radio);

		_quebec18RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_18_radio);

		_quebec16RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_16_radio);

		_quebec13RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_13_radio);

		_quebecGRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_g_radio);

		_deleteProfileButton = (Button) view.findViewById(R.id.add_parental_controls_delete_btn);
		_deleteProfileButton.setOnClickListener(this);

		_accessHeader = (TextView) view.findViewById(R.id.add_parental_controls_access_header);

		// Fills the form now if setRole ran before the view existed.
		displayRole();
	}

	public void setRole(Role role) {
		_role = role;
		// Clears any PIN chosen earlier, so a PIN picked for one role is never sent with another.
		_pin = null;
		displayRole();
	}

	@Override public void onResume() {
		super.onResume();
		// Refills the form from _role, so a name or rating changed but not saved is reset to the
		// stored values.
		displayRole();
	}

	private void displayRole() {
		// _roleNameEditText is null until onViewCreated, which makes this call a no-op before the
		// view exists.
		if (_role != null && _roleNameEditText != null) {

			_roleNameEditText.setText(_role.getName());
			_roleNameEditText.setEnabled(true);

			// Default layout: the adult button and the four 18+/16+/13+/G buttons are shown, and
			// the R, 18, 14, PG and G buttons are hidden.
			_rRadioButton.setVisibility(View.GONE);
			_a18RadioButton.setVisibility(View.GONE);
			_a14RadioButton.setVisibility(View.GONE);
			_pgRadioButton.setVisibility(View.GONE);
			_gRadioButton.setVisibility(View.GONE);
			_adultRadioButton.setVisibility(View.VISIBLE);
			_quebec18RadioButton.setVisibility(View.VISIBLE);
			_quebec16RadioButton.setVisibility(View.VISIBLE);
			_quebec13RadioButton.setVisibility(View.VISIBLE);
			_quebecGRadioButton.setVisibility(View.VISIBLE);
			_deleteProfileButton.setVisibility(View.VISIBLE);
			_accessHeader.setVisibility(View.VISIBLE);

			// Matching is on the part after the last "_", ignoring case; for example an id
			// "XX_16PLUS" lowercases to "xx_16plus", which ends with "_16plus" and checks the 16+
			// button. An id with no matching suffix leaves every button unchecked.
			if (_role.getMaxRating() != null) {
				String ratingId = _role.getMaxRating().getIdString();
				if (ratingId.toLowerCase().endsWith("_" + "A".toLowerCase())) {
					_adultRadioButton.setChecked(true);
				} else if (ratingId.toLowerCase().endsWith("_" + "R".toLowerCase())) {
					_rRadioButton.setChecked(true);
				} else if (ratingId.toLowerCase().endsWith("_" + "18PLUS".toLowerCase())) {
					_quebec18RadioButton.setChecked(true);
				} else if (ratingId.toLowerCase().endsWith("_" + "16PLUS".toLowerCase())) {
					_quebec16RadioButton.setChecked(true);
				} else if (ratingId.toLowerCase().endsWith("_" + "13PLUS".toLowerCase())) {
					_quebec13RadioButton.setChecked(true);
				} else if (ratingId.toLowerCase().endsWith("_" + "G".toLowerCase())) {
					_quebecGRadioButton.setChecked(true);
				}

				// Only reached when the role has a max rating. An MA role hides every rating
				// button, the header and delete, and locks the name, leaving the PIN button as the
				// only control.
				if (_role.getRoleType().getId().equals("MA")) {
					_quebec18RadioButton.setVisibility(View.GONE);
					_quebec16RadioButton.setVisibility(View.GONE);
					_quebec13RadioButton.setVisibility(View.GONE);
					_quebecGRadioButton.setVisibility(View.GONE);
					_adultRadioButton.setVisibility(View.GONE);
					_rRadioButton.setVisibility(View.GONE);
					_a18RadioButton.setVisibility(View.GONE);
					_a14RadioButton.setVisibility(View.GONE);
					_pgRadioButton.setVisibility(View.GONE);
					_gRadioButton.setVisibility(View.GONE);
					_deleteProfileButton.setVisibility(View.GONE);
					_accessHeader.setVisibility(View.GONE);
					_roleNameEditText.setEnabled(false);

				}
			}
		}
	}

	/**
	 * Builds the rating id as the user's rating authority id, "_", then the suffix of the checked
	 * button; with authority "XX" and 16+ checked it returns "XX_16PLUS". When none of the five
	 * buttons is checked it returns only "XX_".
	 */
	private String getMaxRatingIdString() {
		String maxRatingIdString = Session.getSharedInstance().getAccount().getUser().getProvince().getRatingAuthority().getId() + "_";
		if (_adultRadioButton.isChecked()) {
			maxRatingIdString += "A";
		} else if (_quebec18RadioButton.isChecked()) {
			maxRatingIdString += "18PLUS";
		} else if (_quebec16RadioButton.isChecked()) {
			maxRatingIdString += "16PLUS";
		} else if (_quebec13RadioButton.isChecked()) {
			maxRatingIdString += "13PLUS";
		} else if (_quebecGRadioButton.isChecked()) {
			maxRatingIdString += "G";
		}
		Log.e(TAG, maxRatingIdString);
		return maxRatingIdString;
	}

	@Override public void onClick(View v) {
		// Starts PINActivity with request code 0; onActivityResult reads the PIN under that same
		// code.
		if (v.equals(_setPINButton)) {
			Intent i = new Intent(getActivity(), PINActivity.class);
			i.putExtra("type", 1);
			startActivityForResult(i, 0);
		} else if (v.equals(_deleteProfileButton)) {
			deleteRole();
		}
	}

	/**
	 * A null role sends nothing; the reply comes back to onPostResponse as DELETE_ROLE.
	 */
	private void deleteRole() {
		if (_role != null) {
			APIPoster poster = new APIPoster(APIPosterType.DELETE_ROLE, APIPoster.REQUEST_TYPE_POST);
			poster.setListener(this);
			poster.execute(String.format("https://www.tv-app.example/api/user/roles/%s/delete.json", _role.getId()));
		}
	}

	/**
	 * Needs _role to be set. For an MA role with a new PIN, saveAdminRole posts its own EDIT_ROLE
	 * request instead of the form, so one EDIT_ROLE response reaches onPostResponse.
	 */
	public void saveRole() {
		APIPoster poster = new APIPoster(APIPosterType.EDIT_ROLE, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);

		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		String roleTypeId = _role.getRoleType().getId();
		if (roleTypeId.equalsIgnoreCase("MA") && _pin != null) {
			saveAdminRole();
			return;
		}
		Pair<String, String> roleType = new Pair<String, String>("end_user_role_type_id", roleTypeId);
		params.add(roleType);

		// The PIN is sent only when a new one was chosen, so the server keeps the old one
		// otherwise.
		if (_pin != null) {
			Pair<String, String> pin = new Pair<String, String>("pin", _pin);
			params.add(pin);
		}

		// Name and rating come from the form, unlike saveAdminRole, which uses the stored values.
		Pair<String, String> name = new Pair<String, String>("name", _roleNameEditText.getText().toString());
		params.add(name);

		Pair<String, String> maxRatingId = new Pair<String, String>("max_rating_id", getMaxRatingIdString());
		params.add(maxRatingId);

		poster.postToUrl(String.format("https://www.tv-app.example/api/user/roles/%s.json", _role.getId()), params);
	}

	/**
	 * Sends the role's stored name and max rating, not the form values, because the form locks
	 * those fields for MA roles; needs _role and its max rating to be non-null.
	 */
	private void saveAdminRole() {
		if (_pin != null) {
			APIPoster poster = new APIPoster(APIPosterType.EDIT_ROLE, APIPoster.REQUEST_TYPE_POST);
			poster.setListener(this);

			ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			Pair<String, String> roleType = new Pair<String, String>("end_user_role_type_id", _role.getRoleType().getId());
			Pair<String, String> pin = new Pair<String, String>("pin", _pin);
			Pair<String, String> name = new Pair<String, String>("name", _role.getName());
			Pair<String, String> maxRatingId = new Pair<String, String>("max_rating_id", _role.getMaxRating().getIdString());
			params.add(roleType);
			params.add(pin);
			params.add(name);
			params.add(maxRatingId);

			poster.postToUrl(String.format("https://www.tv-app.example/api/user/roles/%s.json", _role.getId()), params);
		}
	}

	@Override public void onPostResponse(APIPosterType type, Object jsonObject, String resultString, int errorCode) {
		// 6: not authorized
		if (errorCode == APIPoster.STATUS_NOT_AUTHORIZED) {
			// Not-authorized replies go to the handler inherited from BaseFragment, whatever the
			// request type.
			handleTMNNotAuthorized();
		} else {
			// A null reply, a missing status_code or any code other than 200 is ignored, so the
			// form stays as it is.
			if (jsonObject != null) {
				JSONObject jObject = (JSONObject) jsonObject;
				if (type == APIPosterType.DELETE_ROLE) {
					if (!jObject.isNull("status_code")) {
						try {
							int statusCode = jObject.getInt("status_code");
							if (statusCode == 200) {
								// The role is removed from the session user first, so the activity
								// sees the updated list when it is told.
								Session.getSharedInstance().getAccount().getUser().deleteUserRole(_role);
								_activity.onRoleDeleted();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (type == APIPosterType.EDIT_ROLE) {
					if (!jObject.isNull("status_code")) {
						try {
							int statusCode = jObject.getInt("status_code");
							if (statusCode == 200) {
								// The reply object is parsed as the updated role, and that copy
								// replaces the session user's entry.
								_role = new Role(jObject);
								Session.getSharedInstance().getAccount().getUser().updateUserRole(_role);
								_activity.onRoleEdited();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled PIN screen leaves _pin unchanged.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				_pin = data.getStringExtra("pin");
			}
		}
	}
}
