/*
 * Shows the genre collection layout and builds its action-bar menu from the login state. Logged-in
 * users get a watchlist icon showing the current count; everyone else gets a bold sign-in button
 * that opens the authentication screen. The activity registers with the shared session and its
 * watch list in onCreate and unregisters in onDestroy. It rebuilds the menu by invalidating it on
 * login, on logout, and on every successful watch-list change other than a reorder. Home finishes
 * the activity.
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

public class ContentGroupActivity extends BaseFragmentActivity implements ActionBarController, SessionListener, WatchListListener {
    public static final String TAG = ContentGroupActivity.class.getSimpleName();
    private ActionBar _actionBar;
    private Menu _menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _actionBar = getSupportActionBar();
        _actionBar.setLogo(R.drawable.tmn_logo);
        _actionBar.setDisplayHomeAsUpEnabled(true);
        _actionBar.setHomeButtonEnabled(true);
        setContentView(R.layout.activity_genre_collection);
        // Both registrations are undone in onDestroy; without that, the shared session would keep
        // calling this activity after it is gone.
        Session.getSharedInstance().addSessionListener(this);
        Session.getSharedInstance().getWatchList().addWatchListListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(TAG,"onCreateOptionsMenu Entry");

        _menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Reuses the details menu; item 1 by position is treated as the watchlist slot, and
        // action_mediaroute must exist for the cast setup.
        inflater.inflate(R.menu.activity_details, _menu);

        // This container becomes either the watchlist item's action view or the action bar's
        // custom view, depending on the branch below.
        LinearLayout ll = new LinearLayout(this);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llParams);
        // Adds 10dp of right padding, converted to pixels for this screen's density.
        ll.setPadding(0, 0, TmnApplication.convertDip2Pixels(this, 10), 0);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        // Runs before the login branch, so the cast button is set up in both states.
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

            // The count is read only when the menu is built; later changes show up through
            // invalidateOptionsMenu.
            watchlistIcon.setCounter(Session.getSharedInstance().getWatchList().getSize());
            ll.addView(watchlistIcon);

            // Addressed by position, so reordering the menu resource changes which item gets the
            // icon.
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
            // The button is 28dp tall, converted to pixels, with width wrapping its text.
            RelativeLayout.LayoutParams sBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TmnApplication.convertDip2Pixels(this, 28));

            signinButton.setLayoutParams(sBtnParams);
            signinButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ContentGroupActivity.this, AuthenticationActivity.class);
                    // Tracking-style extras for the authentication screen; this screen sends an
                    // empty "event3", while the details screen sends "Film".
                    i.putExtra("CV55", "Connexion");
                    i.putExtra("event3", "");
                    startActivity(i);
                }
            });
            // To show bold text
            SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.signin));
            StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
            // The bold span covers the whole sign-in string.
            builder.setSpan(boldStyle, 0, getResources().getString(R.string.signin).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            signinButton.setText(builder);
            signinButton.setTextSize(12f);
            signinButton.setTextColor(Color.WHITE);

            ll.addView(signinButton);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            _actionBar.setCustomView(ll, lp);
            // Custom display is enabled only here; the logged-in branch clears the view but leaves
            // this flag as it is.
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
        // Changes only the title; setActionBarLogo ignores its argument.
        _actionBar.setTitle(title);
    }

    @Override
    public void setActionBarLogo(int id) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super still happens for every destroy, so no listener outlives the
        // activity.
        Session.getSharedInstance().removeSessionListener(this);
        Session.getSharedInstance().getWatchList().removeWatchListListener(this);
    }

    @Override
    public void onLoginCompleted() {
        // Invalidation calls onCreateOptionsMenu again, which swaps between the sign-in button and
        // the watchlist icon.
        invalidateOptionsMenu();
    }

    @Override
    public void onLogoutCompleted() {
        invalidateOptionsMenu();
    }

    @Override
    public void onProfileChanged() {

    }

    @Override
    public void onSessionInitialized() {

    }

    @Override
    public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType) {
        // Reorders are skipped and failed operations leave the menu unchanged; every other
        // successful change rebuilds the menu to refresh the count.
        if(watchListWorkType != WatchListWorkType.REORDER && watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
            invalidateOptionsMenu();
        }
    }
}
