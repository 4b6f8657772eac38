/*
 * Shows the details layout and builds its action-bar menu from the login state. Logged-in users
 * get a watchlist icon with the current count; everyone else gets a bold sign-in button that opens
 * authentication, tagged "Film". The activity subscribes to the shared session and its watch list
 * in onCreate and unsubscribes in onDestroy. Login, logout, and successful watch-list changes
 * other than reorders invalidate the menu so it is rebuilt. Home finishes the activity.
 */
package ca.valdetro.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.interfaces.ActionBarController;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.widgets.WatchlistCounterIcon;

public class DetailsActivity extends BaseFragmentActivity implements ActionBarController, SessionListener, WatchListListener {
    public static final String TAG = DetailsActivity.class.getSimpleName();

    private ActionBar _actionBar;
    private Menu _menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Session.getSharedInstance().addSessionListener(this);
        // Both listeners are removed in onDestroy; without that, the shared session would keep a
        // reference to this finished activity.
        Session.getSharedInstance().getWatchList().addWatchListListener(this);
        // The action bar is set up after setContentView, and custom display is switched on before
        // any menu is built.
        init();
    }

    private void init() {
        _actionBar = getSupportActionBar();
        _actionBar.setIcon(R.drawable.tmn_logo);
        _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        _actionBar.setDisplayHomeAsUpEnabled(true);
        // ORs DISPLAY_SHOW_CUSTOM into the current options, so the flags already set above are
        // kept.
        _actionBar.setDisplayOptions(_actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(TAG,"onCreateOptionsMenu Entry");

        _menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Item 1 of this menu is treated by position as the watchlist slot, and action_mediaroute
        // must exist for prepareGoogleCast.
        inflater.inflate(R.menu.activity_details, _menu);

        // This container becomes either the watchlist item's action view or the action bar's
        // custom view, depending on login state.
        LinearLayout ll = new LinearLayout(this);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llParams);
        // Adds 10dp of right padding, converted to pixels for the screen density.
        ll.setPadding(0, 0, TmnApplication.convertDip2Pixels(this, 10), 0);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        // Called before the login branch, so the cast button is configured whether or not the user
        // is logged in.
        prepareGoogleCast(_menu);


        if(Session.getSharedInstance().isLoggedIn()) {
            // Show Watchlist item
            WatchlistCounterIcon watchlistIcon = new WatchlistCounterIcon(this);
            watchlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWatchlist();
                }
            });

            // The count is captured when the menu is built; later changes appear only after
            // invalidateOptionsMenu.
            watchlistIcon.setCounter(Session.getSharedInstance().getWatchList().getSize());
            ll.addView(watchlistIcon);

            // Addressed by index 1, so reordering the menu resource changes which item gets this
            // view.
            _menu.getItem(1).setActionView(ll);
            _menu.getItem(1).setVisible(true);

            // Remove signin interface
            _actionBar.setCustomView(null);
        }
        else {
            // Hide watchlist icon
            _menu.getItem(1).setVisible(false);

            Button signinButton = new Button(this);
            signinButton.setBackgroundResource(R.drawable.signin_btn_background);
            // The button is 28dp tall, converted to pixels, and its width wraps the text.
            RelativeLayout.LayoutParams sBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TmnApplication.convertDip2Pixels(this, 28));

            signinButton.setLayoutParams(sBtnParams);
            signinButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DetailsActivity.this, AuthenticationActivity.class);
                    i.putExtra("CV55", "Connexion");
                    // Passes "Film" as "event3", where the content-group screen passes an empty
                    // value.
                    i.putExtra("event3", "Film");
                    startActivity(i);
                }
            });

            // To show bold text
            SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.signin));
            StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
            // The bold span runs over the full length of the sign-in string.
            builder.setSpan(boldStyle, 0, getResources().getString(R.string.signin).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            signinButton.setText(builder);
            signinButton.setTextSize(12f);
            signinButton.setTextColor(Color.WHITE);

            ll.addView(signinButton);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            _actionBar.setCustomView(ll, lp);
            // Custom display is already on from init(), so this call repeats that setting.
            _actionBar.setDisplayShowCustomEnabled(true);
        }
        Log.e(TAG,"onCreateOptionsMenu exit");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes this activity instead of starting a parent activity.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showWatchlist() {
        Intent intent = new Intent(this, WatchListActivity.class);
        startActivity(intent);
    }

    @Override
    public void setActionBarTitleString(String title) {
        // Only the title changes; setActionBarLogo ignores its argument.
        _actionBar.setTitle(title);
    }

    @Override
    public void setActionBarLogo(int id) {

    }

    @Override
    public void onLoginCompleted() {
        // Invalidation calls onCreateOptionsMenu again, which switches between the sign-in button
        // and the watchlist icon.
        invalidateOptionsMenu();
    }

    @Override
    public void onLogoutCompleted() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super on every destroy, so no listener registered in onCreate outlives the
        // activity.
        Session.getSharedInstance().removeSessionListener(this);
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
    }

    @Override
    public void onProfileChanged() {

    }

    @Override
    public void onSessionInitialized() {

    }

    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus,
            WatchListWorkType watchListWorkType) {
        // Reorders are skipped and failed operations leave the menu as it is; other successful
        // changes rebuild it to refresh the count.
        if(watchListWorkType != WatchListWorkType.REORDER && watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
            invalidateOptionsMenu();
        }
    }
}
