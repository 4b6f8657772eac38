package ca.valdetro.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.interfaces.SessionListener;

/**
 * Profile chooser hosting ProfileChooserFragment. "allowClose" false keeps it open until a
 * profile is chosen, and "initial" true marks no profile as current; the chooser opened at start
 * or after time away passes both, the one opened from settings neither. The chooser belongs to
 * the session, so it closes on logout (as "forgot PIN" does before the admin signs in again).
 */
public class ProfileChooserActivity extends BaseFragmentActivity implements SessionListener {

    private boolean _allowClose;
    private boolean _initial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen is the chooser, so its own resumes must not open another one over it.
        setChooserVisible(true);

        // Read before the layout adds the fragment, which asks isShowingCurrentRole in onAttach.
        _allowClose = getIntent().getBooleanExtra("allowClose", true);
        _initial = getIntent().getBooleanExtra("initial", false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.profile_chooser_title);
        actionBar.setDisplayHomeAsUpEnabled(_allowClose);

        setContentView(R.layout.activity_profile_chooser);
        Session.getSharedInstance().addSessionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Session.getSharedInstance().removeSessionListener(this);
    }

    public boolean isShowingCurrentRole() {
        return !_initial;
    }

    @Override
    public void onBackPressed() {
        // A chooser that may not be closed is left only by choosing a profile or by logging out.
        if (_allowClose) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void onLogoutCompleted() {
        finish();
    }

    @Override
    public void onProfileChanged() {

    }

    @Override
    public void onSessionInitialized() {

    }
}
