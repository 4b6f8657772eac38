package ca.valdetro.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import ca.valdetro.R;
import ca.valdetro.fragments.WatchListFragment;

/**
 * Watch list screen hosting WatchListFragment. Its action bar offers Edit, which puts the list in
 * edit mode, and Done, which leaves it; the fragment decides which one shows, or neither while
 * the list is empty.
 */
public class WatchListActivity extends BaseFragmentActivity {

    private WatchListFragment _watchListFragment;

    private boolean _showEditMenuItem = false;
    private boolean _showDoneMenuItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.watchlist);
        actionBar.setDisplayHomeAsUpEnabled(true);

        _watchListFragment = (WatchListFragment) getSupportFragmentManager().findFragmentById(R.id.watchlist_fragment);
    }

    /**
     * Menu visibility lives in the two flags; invalidateOptionsMenu runs this again to apply them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_watchlist, menu);
        menu.findItem(R.id.menu_watchlist_edit).setVisible(_showEditMenuItem);
        menu.findItem(R.id.menu_watchlist_done).setVisible(_showDoneMenuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_watchlist_edit:
                _watchListFragment.switchToEditMode();
                break;
            case R.id.menu_watchlist_done:
                _watchListFragment.switchToNormalMode();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Hides both Edit and Done, for an empty list.
     */
    public void hideMenuButtons() {
        _showEditMenuItem = false;
        _showDoneMenuItem = false;
        invalidateOptionsMenu();
    }

    /**
     * Shows Done (in edit mode) or else Edit.
     */
    public void showDoneMenuButton(boolean show) {
        _showDoneMenuItem = show;
        _showEditMenuItem = !show;
        invalidateOptionsMenu();
    }
}
