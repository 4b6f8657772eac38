/*
 * Hosts the sign-in fragment and routes back navigation through its page flipper. Back, and the
 * action-bar home button, step the fragment to an earlier page, jump from the terms-of-use page
 * straight to the sign-in page, and only leave the activity from page 0. A flag tracks whether the
 * activity is between onResume and onPause or onSaveInstanceState, so the inherited back handling
 * is skipped once state may already be saved. The error popup logs the shared session out and
 * closes the activity, whichever button is pressed.
 */
package ca.valdetro.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.fragments.AlertDialogFragment;
import ca.valdetro.fragments.AuthenticationFragment;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;

public class AuthenticationActivity extends BaseFragmentActivity {
    public static final String TAG = AuthenticationActivity.class.getSimpleName();
    private ActionBar _actionBar;
    private AuthenticationFragment _authFragment;

    // Keeps the FragmentManager from being used while the activity is in the background
    private boolean mIsActivityActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only phones get this action-bar setup, so _actionBar stays null on other devices.
        if (getTmnApplication().isPhone()) {
            _actionBar = getSupportActionBar();
            _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            _actionBar.setDisplayHomeAsUpEnabled(true);
            _actionBar.setHomeButtonEnabled(true);
            _actionBar.setIcon(R.drawable.tmn_logo);
            _actionBar.setTitle(getResources().getString(R.string.valdetro_login));
        }
        setContentView(R.layout.activity_authentication);
        // The fragment comes from the inflated layout, so this lookup must follow setContentView;
        // onBackPressed needs this field to be non-null.
        _authFragment = (AuthenticationFragment) getSupportFragmentManager().findFragmentById(R.id.auth_fragment);
    }

    @Override
    public void onBackPressed() {
        int _currentFlipperPage = _authFragment.getPage();

        if (_currentFlipperPage > 0) {
            // Example: if the terms page sits at index 2 and the flipper shows page 2, Back goes
            // to the sign-in page instead of page 1.
            if(_authFragment.getTermsOfUseFlipperPosition() == _currentFlipperPage) {
                _authFragment.gotToSignInPage();
            }
            else {
                _authFragment.showPrevious();
            }
        }
        else if(mIsActivityActive) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                // Home reuses the Back logic, so it also walks back through the pages before
                // closing.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void showErrorPopup() {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setTitle(R.string.error);
        dialogFragment.setMessage(R.string.error_logging_in);
        dialogFragment.setType(AlertDialogFragment.TYPE_OK);
        // Both buttons log out and finish, so the popup never leaves the user on this screen.
        dialogFragment.setCallback(new FragmentAlertDialogCallback() {

            @Override
            public void doPositiveClick() {

                Session.getSharedInstance().logout();
                finish();
            }

            @Override
            public void doNegativeClick() {

                Session.getSharedInstance().logout();
                finish();
            }
        });
        // Show dialog fragment only while the activity is fully resumed
        if (isFullyResumed()){
		    // When the activity is not fully resumed, the dialog is dropped rather than queued,
		    // and the callback never runs.
		    dialogFragment.show(getFragmentManager(), "ERROR_DIALOG");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves state, so Back stops calling the framework's handler from
        // this point.
        mIsActivityActive = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        mIsActivityActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mIsActivityActive = true;
        super.onResume();
    }
}
