/*
 * Lets the user set their display name and email and give newsletter consent, then saves these and
 * refreshes the stored user. onViewCreated binds the views and initViews fills them from the
 * Session user. The save button runs saveChanges, which runs sanityChecksPassed and the consent
 * check and then lets postChanges send a SETTINGS_UPDATE. Any reply to that update starts a
 * CURRENT_USER fetch, and its reply replaces the Session user and tells the host through
 * onEmailUpdated. The save button stays disabled from the post until that second reply arrives.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import ca.valdetro.R;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.app.Session;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.models.CurrentUserAuthModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsConfigureEmailFragment extends BaseFragment implements View.OnClickListener, APIPosterListener {
    public static final String TAG = SettingsConfigureEmailFragment.class.getSimpleName();

    /**
     * Cached in onAttach and used later, when the current-user reply arrives.
     */
    private SettingsActivity mActivity;

    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mConfirmEditText;
    private CheckBox mAgreeCheckBox;
    private Button mSaveButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof SettingsActivity)) {
            throw new IllegalStateException("Activity must be SettingsActivity");
        }

        mActivity = (SettingsActivity) activity;
        mActivity.showEditMenuItem(false);
        mActivity.showCancelMenuItem(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.settings_configure_email, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNameEditText = (EditText) view.findViewById(R.id.email_settings_name_input);

        mEmailEditText = (EditText) view.findViewById(R.id.email_settings_email_input);
        // Every key event in the email field except Enter, on both key down and key up, unchecks
        // the consent box, so changing the address means agreeing again before saving. Returning
        // false lets the field still handle the key.
        mEmailEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    mAgreeCheckBox.setChecked(false);
                }
                return false;
            }
        });

        mConfirmEditText = (EditText) view.findViewById(R.id.email_settings_email_confirm_input);
        mAgreeCheckBox = (CheckBox) view.findViewById(R.id.email_settings_agree_check);
        mSaveButton = (Button) view.findViewById(R.id.email_settings_save_btn);
        mSaveButton.setOnClickListener(this);

        mNameEditText.requestFocus();

        initViews();
    }

    private void initViews() {
        // If the user is null the form is left empty. Name and email are copied only when they are
        // non-null.
        User user = Session.getSharedInstance().getAccount().getUser();
        if (user != null) {
            String name = user.getName();
            String email = user.getEmail();

            if (name != null) {
                mNameEditText.setText(name);
            }
            if (email != null) {
                mEmailEditText.setText(email);
                mConfirmEditText.setText(email);
            }

            // The box is only ever checked here, never cleared, when the stored newsletter flag is
            // on.
            if (user.isNewsletterEnabled()) {
                mAgreeCheckBox.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        saveChanges();
    }

    private boolean sanityChecksPassed() {
        boolean success = false;

        if (mNameEditText.getText().toString().equals("")) {
            mNameEditText.setError(getResources().getString(R.string.enter_valid_name));
        } else if ((mEmailEditText.getText().toString().equals("")) || (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches())) {
            mEmailEditText.setError(getResources().getString(R.string.enter_valid_email));
        } else if (!(mEmailEditText.getText().toString().equals(mConfirmEditText.getText().toString()))) {
            mConfirmEditText.setError(getResources().getString(R.string.confirm_email_different));
        } else {
            success = true;
        }

        return success;
    }

    private void saveChanges() {
        if (sanityChecksPassed()) {
            // Without consent a dialog is shown and nothing is posted. Sending is only possible
            // with the box checked.
            if (!mAgreeCheckBox.isChecked()) {
                (new AlertDialog.Builder(getActivity()))
                        .setMessage(R.string.email_must_agree)
                        .setPositiveButton(R.string.alert_dialog_ok, null)
                        .create().show();
            } else {
                // Disabling the button blocks repeat posts. onPostResponse enables it again only
                // when the CURRENT_USER reply arrives.
                mSaveButton.setEnabled(false);

                postChanges();
            }
        }
    }

    /**
     * Sends the form fields along with fixed values: emailConfigured is "1" and notify_email is
     * "on". The newsletter pair is only added when the box is checked, so an unchecked box leaves
     * it out instead of sending an off value.
     */
    private void postChanges() {
        User user = Session.getSharedInstance().getAccount().getUser();

        ArrayList<Pair<String, String>> params = new ArrayList<>();
        Pair<String, String> emailConfigured = new Pair<>("emailConfigured", "1");
        Pair<String, String> name = new Pair<>("name", mNameEditText.getText().toString());
        Pair<String, String> notifyEmail = new Pair<>("notify_email", "on");
        Pair<String, String> email = new Pair<>("email", mEmailEditText.getText().toString());
        Pair<String, String> emailConfirm = new Pair<>("email-confirm", mConfirmEditText.getText().toString());
        // parental_config and tandc echo the user's current flags, so this request leaves them
        // unchanged. Without a user they are left out, and the server keeps its own.
        Pair<String, String> parentalConfig = user == null ? null : new Pair<>("parental_config", user.isParentalControlsConfigured() ? "1" : "0");
        Pair<String, String> tandc = user == null ? null : new Pair<>("tandc", user.hasTandC() ? "on" : "off");

        params.add(name);
        params.add(email);
        params.add(emailConfirm);
        params.add(emailConfigured);
        params.add(notifyEmail);
        if (user != null) {
            params.add(parentalConfig);
            params.add(tandc);
        }

        if (mAgreeCheckBox.isChecked()) {
            Pair<String, String> newsletter = new Pair<>("newsletter", "on");
            params.add(newsletter);
        }

        APIPoster poster = new APIPoster(APIPosterType.SETTINGS_UPDATE, APIPoster.REQUEST_TYPE_POST);
        poster.setListener(this);

        // The reply arrives in onPostResponse with type SETTINGS_UPDATE.
        poster.postToUrl("https://www.tvapp.example/api/user/initial_setup/.json", params);
    }

    /**
     * Handles both steps of the save chain, told apart by type. A not-authorized status stops both
     * steps before anything else happens.
     */
    @Override
    public void onPostResponse(APIPosterType type, Object jsonObject, String extra, int statusCode) {
        // 6: the session is no longer authorized
        if (statusCode == APIPoster.STATUS_NOT_AUTHORIZED) {
            handleTMNNotAuthorized();
            return;
        }

        if (type == APIPosterType.SETTINGS_UPDATE) {
            // Any SETTINGS_UPDATE reply starts the refetch, whatever its body or status, because
            // the reply itself is not checked.
            APIPoster poster = new APIPoster(APIPosterType.CURRENT_USER, APIPoster.REQUEST_TYPE_GET);
            poster.setListener(this);

            // The query flag is part of the fetch URL. This GET is started with execute, not
            // postToUrl.
            poster.execute(new String[]{"https://www.tvapp.example/api/user/current.json?emailUpdateSettings=1"});
        } else if (type == APIPosterType.CURRENT_USER) {
            // The button is enabled again even when the body is null, so the user can retry.
            mSaveButton.setEnabled(true);
            if (jsonObject != null) {
                // The user parsed from the reply replaces the one in Session, and its email is
                // passed to the host.
                CurrentUserAuthModel model = new CurrentUserAuthModel((JSONObject) jsonObject);
                Session.getSharedInstance().getAccount().setUser(model.getUser());

                mActivity.onEmailUpdated(model.getUser().getEmail());
            }
        }
    }
}
