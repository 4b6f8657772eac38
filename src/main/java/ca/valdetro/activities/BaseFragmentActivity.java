/*
 * Shared base for the app's activities. onCreate caches the application, locks phones to portrait,
 * records a platform code on the application, starts tracking, and builds a cast consumer. That
 * consumer is registered with the shared cast manager from onResume to onPause. Subclasses hand
 * over a media route button, from a menu item or directly, so that its visibility follows
 * cast-route availability and an introductory overlay can appear. onResume also reopens the
 * profile chooser when parental controls are on and enough time has passed, then resets that
 * timer. A fully-resumed flag, set in onPostResume and cleared in onPause and onSaveInstanceState,
 * gates every dialog this class shows.
 */
package ca.valdetro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ca.valdetro.R;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.fragments.AlertDialogFragment;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.widgets.IntroductoryOverlay;

public class BaseFragmentActivity extends AppCompatActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();
    private TmnApplication _app;
    /**
     * Set to true only by subclasses or callers through setChooserVisible, and never cleared by
     * this class, so the chooser opens at most once per instance unless someone resets it.
     */
    private boolean _chooserVisible = false;

    /**
     * Created in onCreate and added to and removed from the cast manager in onResume and onPause,
     * so it only gets callbacks while the activity is in the foreground.
     */
    private VideoCastConsumerImpl mVideoCastConsumer;
    /**
     * Stays null until a prepareGoogleCast overload runs; the availability callback checks for
     * that before touching it.
     */
    private MediaRouteButton mMediaRouteButton;

    /**
     * Holds the last dialog built by show(); it keeps the previous dialog when show() declines to
     * display.
     */
    public AlertDialogFragment mDialogFragment;

    /**
     * True only from onPostResume until the next onPause or onSaveInstanceState.
     */
    private boolean mFullyResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _app = (TmnApplication)getApplication();
        setTmnOrientation();
        TMNTrackingHelper.startActivity(this);

        mVideoCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                super.onCastAvailabilityChanged(castPresent);
                if (mMediaRouteButton != null) {
                    mMediaRouteButton.setVisibility(castPresent ? View.VISIBLE : View.GONE);
                    if (castPresent) {
                        showOverlay(BaseFragmentActivity.this);
                    }
                }
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
                // startGoogleCasting does nothing here, so subclasses override it to react to a
                // connected cast application.
                startGoogleCasting();
            }

        };
    }

    public void startGoogleCasting(){}
    private void showOverlay(final Context context) {
        // Runs one second later on the calling thread's looper. The button's visibility is checked
        // again at that time, because availability may have changed in between. The builder is
        // asked to show the overlay a single time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMediaRouteButton.isShown()) {
                    IntroductoryOverlay overlay = new IntroductoryOverlay.Builder(context)
                            .setOverlayColor(R.color.valdetro_blue_transparent)
                            .setMediaRouteButton(mMediaRouteButton)
                            .setTitleText(R.string.gc_overlay_message)
                            .setSingleTime().build();
                    overlay.show();
                }
            }
        }, 1000);
    }

    /**
     * Expects the menu to contain action_mediaroute with a MediaRouteButton as its action view;
     * any other view fails the cast.
     */
    public void prepareGoogleCast(Menu menu) {
        //get the menu item where you wants to place the cast button
        MenuItem item = menu.findItem(R.id.action_mediaroute);
        //the cast button is the action view of this menu item
        mMediaRouteButton = (MediaRouteButton) item.getActionView();
        prepareGoogleCast();
    }

    public void prepareGoogleCast(MediaRouteButton button) {
        mMediaRouteButton = button;
        prepareGoogleCast();
    }

    /**
     * Callers must set mMediaRouteButton first. The button is hidden when no route is available
     * and registered with the cast manager either way.
     */
    private void prepareGoogleCast(){
        mMediaRouteButton.setVisibility(TmnApplication.getCastManager().isAnyRouteAvailable() ? View.VISIBLE : View.GONE);
        TmnApplication.getCastManager().addMediaRouterButton(mMediaRouteButton);
        if (TmnApplication.getCastManager().isAnyRouteAvailable()) {
            showOverlay(BaseFragmentActivity.this);
        }
    }

    public TmnApplication getTmnApplication() {
        return _app;
    }

    protected int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void setTmnOrientation() {
        if (getTmnApplication().isPhone()) {
            // Phones get portrait lock and code "ANPH"; every other device keeps its orientation
            // and gets "ANTA".
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getTmnApplication().setPlatformId("ANPH");
        }
        else {
            getTmnApplication().setPlatformId("ANTA");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The increment and the consumer registration are undone in onPause, so the two calls must
        // stay paired.
        TmnApplication.getCastManager().incrementUiCounter();
        TmnApplication.getCastManager().addVideoCastConsumer(mVideoCastConsumer);
        // Example: with the timeout stored at T, the chooser opens on a resume at T +
        // CHOOSER_TIMEOUT_DIFFERENCE or later, if parental controls are on and the chooser is not
        // already marked visible.
        if (Session.getSharedInstance().isLoggedIn()) {
            // Ask for the profile again after 30 minutes away
            if (Session.getSharedInstance().getAccount().getUser().isParentalControlsEnabled() &&
                    (System.currentTimeMillis() - getTmnApplication().getProfileChooserTimeout() >= TmnApplication.CHOOSER_TIMEOUT_DIFFERENCE) &&
                    !isChooserVisible()) {
                setChooserVisible(true);
                Intent i = new Intent(BaseFragmentActivity.this, ProfileChooserActivity.class);
                i.putExtra("allowClose", false);
                i.putExtra("initial", true);
                startActivity(i);
            }
            Log.d(TAG, "Reset Profile Chooser timeout ...");
            // The timer resets on every logged-in resume, whether or not the chooser opened, so
            // elapsed time is measured from the last resume.
            getTmnApplication().setProfileChooserTimeout(System.currentTimeMillis());
        }
    }

    public boolean isChooserVisible() {
        return _chooserVisible;
    }

    public void setChooserVisible(boolean value) {
        _chooserVisible = value;
    }

    @Override
    protected void onPause() {
        // Undoes the onResume registrations and clears the fully-resumed flag before super runs.
        TmnApplication.getCastManager().decrementUiCounter();
        TmnApplication.getCastManager().removeVideoCastConsumer(mVideoCastConsumer);
        mFullyResumed = false;

        super.onPause();
        TMNTrackingHelper.stopActivity();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFullyResumed = true;
    }

    public boolean isFullyResumed(){
        return mFullyResumed;
    }

    /**
     * The three network-level statuses share the network-error text; every other status, including
     * any added later to the enum, gets the parse-error text. Both use the same tag.
     */
    public void showErrorDialog(JsonFetcherStatus status, FragmentAlertDialogCallback callback) {
        switch (status) {
            case URL_NOT_FOUND_ERROR:
                // Fall through
            case IO_ERROR:
                // Fall through
            case CLIENT_PROTOCOL_ERROR:
                show(R.string.fetcher_network_error_title, R.string.fetcher_network_error_message, "FETCHER_ERROR_DIALOG", callback);
                break;
            default:
                show(R.string.fetcher_parse_error_title, R.string.fetcher_parse_error_message, "FETCHER_ERROR_DIALOG", callback);
                break;
        }
    }

    /**
     * Generic way to make an alert dialog
     */
    public void show(int title, int message, String dialogType, FragmentAlertDialogCallback callback) {
        // If the dialog cannot be shown, nothing happens and the callback is never invoked.
        if(canSafelyShowAlertDialog()) {
            mDialogFragment = new AlertDialogFragment();
            mDialogFragment.setTitle(title);
            mDialogFragment.setMessage(message);
            mDialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
            // The buttons are always Retry and Quit, whatever title and message are passed.
            mDialogFragment.setPositiveId(R.string.retry);
            mDialogFragment.setNegativeId(R.string.quit);

            mDialogFragment.setCallback(callback);

            mDialogFragment.show(getFragmentManager(), dialogType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves state, so no dialog is attempted after this point.
        mFullyResumed = false;
        super.onSaveInstanceState(outState);
    }

    /*
    * Showing a dialog fragment after the state is saved throws IllegalStateException
    * */
    public boolean canSafelyShowAlertDialog() {
        // Requires all three: the activity is not finishing, it is fully resumed, and the fragment
        // manager is present.
        return (!isFinishing() && isFullyResumed() && getFragmentManager() != null);
    }

}
