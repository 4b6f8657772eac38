/*
 * Builds a form inside SettingsActivity for creating a parental-controls profile from a profile
 * name, a PIN returned by PINActivity and a maximum rating chosen with radio buttons. onAttach
 * checks the host and switches its menu items, onViewCreated binds the views and hides the general
 * rating choices, and onActivityResult stores the returned PIN in _pin. The public saveRole
 * validates the inputs, posts an ADD_ROLE request built partly by getMaxRatingIdString, and clears
 * the form at once. onPostResponse then turns a status 200 reply into a Role, adds it to the
 * logged-in user in Session and calls the host's onRoleAdded.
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
import android.widget.Toast;

import ca.valdetro.R;
import ca.valdetro.activities.PINActivity;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.Role;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAddParentalControlsFragment extends BaseFragment implements APIPosterListener, View.OnClickListener {
    public static final String TAG = SettingsAddParentalControlsFragment.class.getSimpleName();

    private EditText _roleNameEditText;

    private Button _setPINButton;

    /**
     * Stays null until PINActivity returns RESULT_OK. saveRole refuses to post while it is null
     * and resets it to null after posting, so each new profile needs a fresh PIN entry.
     */
    private String _pin = null;

    /**
     * onViewCreated checks the adult button by default. Only it and the four Quebec buttons affect
     * getMaxRatingIdString; the other general buttons are hidden.
     */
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The check runs before anything else, so the rest of the class can treat the host as a
        // SettingsActivity.
        if (!(activity instanceof SettingsActivity)) {
            throw new IllegalStateException("Activity must be SettingsActivity");
        }

        // getSettingsActivity returns null for a finishing host, so the menu items are only
        // changed on a live one.
        SettingsActivity sActivity = getSettingsActivity();
        if (sActivity != null && !activity.isFinishing()) {
            sActivity.showAddMenuItem(false);
            sActivity.showSaveMenuItem(true);
        }
    }

    /**
     * Resolves the host on each call rather than caching it. It returns null when the fragment is
     * detached, the host is finishing or the host is not a SettingsActivity, so every caller
     * null-checks the result.
     */
    private SettingsActivity getSettingsActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity = (activity.isFinishing() || !(activity instanceof SettingsActivity)) ? null : (SettingsActivity) activity;
        }
        return (SettingsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.settings_add_parental_controls, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _roleNameEditText = (EditText) view.findViewById(R.id.add_parental_controls_profile_name);
        _setPINButton = (Button) view.findViewById(R.id.add_parental_controls_pin_btn);
        _setPINButton.setOnClickListener(this);

        _adultRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_adult_radio);
        // Preselecting adult means that, of the buttons left visible, one is checked from the
        // start.
        _adultRadioButton.setChecked(true);
        _rRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_r_radio);
        _a18RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_18_radio);
        _a14RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_14_radio);
        _pgRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_pg_radio);
        _gRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_g_radio);

        _quebec18RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_18_radio);
        _quebec16RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_16_radio);
        _quebec13RadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_13_radio);
        _quebecGRadioButton = (RadioButton) view.findViewById(R.id.add_parental_controls_quebec_g_radio);
        
        // getMaxRatingIdString never reads these five buttons, so hiding them leaves only the
        // adult and Quebec choices, which it maps to a suffix.
        _rRadioButton.setVisibility(View.GONE);
        _a18RadioButton.setVisibility(View.GONE);
        _a14RadioButton.setVisibility(View.GONE);
        _pgRadioButton.setVisibility(View.GONE);
        _gRadioButton.setVisibility(View.GONE);

        view.findViewById(R.id.add_parental_controls_delete_btn).setVisibility(View.GONE);
    }

    /**
     * Joins the rating authority id, an underscore and a suffix from the first checked button, in
     * the order adult, Quebec 18, 16, 13, G. For example, authority id "X" with Quebec 16 checked
     * gives "X_16PLUS". It returns null when nobody is logged in or the province or authority id
     * is null, and saveRole then sends that null as max_rating_id.
     */
    private String getMaxRatingIdString() {
        String ratingIdString;
        String maxRatingIdString = null;

        if (Session.getSharedInstance().isLoggedIn()) {
            String province = Session.getSharedInstance().getAccount().getUser().getProvince().getId();
            String ratingAuthority = Session.getSharedInstance().getAccount().getUser().getProvince().getRatingAuthority().getId();

            // The province id is checked here but not used in the result.
            if ((province != null) && (ratingAuthority != null)) {
                ratingIdString = ratingAuthority + "_";


                if (_adultRadioButton.isChecked()) {
                    ratingIdString += "A";
                }
                else if (_quebec18RadioButton.isChecked()) {
                    ratingIdString += "18PLUS";
                }
                else if (_quebec16RadioButton.isChecked()) {
                    ratingIdString += "16PLUS";
                }
                else if (_quebec13RadioButton.isChecked()) {
                    ratingIdString += "13PLUS";
                }
                else if (_quebecGRadioButton.isChecked()) {
                    ratingIdString += "G";
                }

                maxRatingIdString = ratingIdString;
            }
        }
        return maxRatingIdString;
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure: an empty name sets an error
     * on the field, and a missing PIN shows a toast. Neither case sends a request.
     */
    public void saveRole() {
        if (_roleNameEditText != null) {
            if ((_roleNameEditText.getText().toString().equals(""))) {
                _roleNameEditText.setError(getResources().getString(R.string.enter_role_name));
            } else if (_pin == null) {
                Toast.makeText(_roleNameEditText.getContext(), R.string.parental_controls_error_profile_pin_empty, Toast.LENGTH_SHORT).show();
            } else {
                APIPoster poster = new APIPoster(APIPosterType.ADD_ROLE, APIPoster.REQUEST_TYPE_POST);
                poster.setListener(this);

                ArrayList<Pair<String, String>> params = new ArrayList<>();
                // Every profile created here gets the fixed role type "SU".
                Pair<String, String> roleTypeId = new Pair<>("end_user_role_type_id", "SU");
                Pair<String, String> name = new Pair<>("name", _roleNameEditText.getText().toString());
                Pair<String, String> pin = new Pair<>("pin", _pin);
                Pair<String, String> maxRatingId = new Pair<>("max_rating_id", getMaxRatingIdString());

                params.add(roleTypeId);
                params.add(name);
                params.add(pin);
                params.add(maxRatingId);

                // The request runs asynchronously, and its reply comes back through onPostResponse
                // because this fragment is the listener.
                poster.postToUrl("https://www.tvapp.example/api/user/roles.json", params);

                // The form is cleared as soon as the request is sent, before any reply. A second
                // save then fails the name check until new input is entered.
                _roleNameEditText.setText("");
                _pin = null;
            }
        }
    }

    /**
     * Unlike the other settings fragments, this method keeps going after handleTMNNotAuthorized
     * and only stops if the body is null.
     */
    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String json, int statusCode) {
        // 6: the session is no longer authorized
        if (statusCode == APIPoster.STATUS_NOT_AUTHORIZED) {
            handleTMNNotAuthorized();
        }

        if (jsonObject == null) { return; }


        if (type == APIPosterType.ADD_ROLE) {
            // A reply without status_code, or with any code other than 200, is handled by
            // onAddRoleError, which only writes a log entry.
            if ((jsonObject == null) || (((JSONObject) jsonObject).isNull("status_code"))) {
                onAddRoleError();
            } else {
                try {
                    JSONObject jObject = (JSONObject) jsonObject;
                    if (jObject.getInt("status_code") == 200) {
                        // The Role is built from the whole reply object. It is stored on the
                        // session user before the host is told, so onRoleAdded can already see it.
                        Role role = new Role(jObject);
                        if (role != null && Session.getSharedInstance().isLoggedIn()) {
                            Session.getSharedInstance().getAccount().getUser().addUserRole(role);

                            SettingsActivity activity = getSettingsActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.onRoleAdded();
                            }
                        }
                    } else {
                        onAddRoleError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Failures are only logged. The user sees no message, and the form has already been cleared by
     * saveRole.
     */
    private void onAddRoleError() {
        Log.e(TAG, "There was an error adding the new role");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(_setPINButton)) {
            Intent intent = new Intent(getActivity(), PINActivity.class);
            // Request code 0 must match the check in onActivityResult, and the "type" extra of 1
            // is passed to PINActivity unchanged.
            intent.putExtra("type", 1);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled or failed PIN entry leaves any earlier _pin in place.
                _pin = data.getStringExtra("pin");
            }
            // The keyboard is hidden after every result for this request, whether or not a PIN
            // came back.
            TmnApplication.hideSoftKeyboard(_setPINButton.getContext(), _setPINButton);
        }
    }
}
