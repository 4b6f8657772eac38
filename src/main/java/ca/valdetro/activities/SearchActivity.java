package ca.valdetro.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import ca.valdetro.R;
import ca.valdetro.fragments.SearchFragment;
import ca.valdetro.widgets.ValdeTroSearchView;

/**
 * Search screen hosting SearchFragment. The search field sits in the action bar: a submitted
 * term is searched, and emptying the field clears the results.
 */
public class SearchActivity extends BaseFragmentActivity implements SearchView.OnQueryTextListener {

    private static final String BUNDLE_SEARCH_STRING = "searchString";

    private ValdeTroSearchView _searchView;
    private SearchFragment _searchFragment;

    /**
     * Term of the last search handed to the fragment.
     */
    private String _searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        _searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Built on the action bar's themed context so the field matches the bar's colours.
        _searchView = new ValdeTroSearchView(actionBar.getThemedContext());
        _searchView.setIconifiedByDefault(false);
        _searchView.setQueryHint(getResources().getString(R.string.search));
        _searchView.setOnQueryTextListener(this);
        actionBar.setCustomView(_searchView);
        actionBar.setDisplayShowCustomEnabled(true);

        // The fragment keeps its results across recreation but not its term, and searches again
        // on resume, so the term is handed back here.
        if (savedInstanceState != null) {
            _searchString = savedInstanceState.getString(BUNDLE_SEARCH_STRING, "");
            _searchFragment.setSearchString(_searchString);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_SEARCH_STRING, _searchString);
        super.onSaveInstanceState(outState);
    }

    public ValdeTroSearchView getSearchView() {
        return _searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        _searchString = query;
        _searchFragment.search(query);
        // Closes the keyboard so the results can be seen.
        _searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty term makes the fragment clear its list; other text waits for submit.
        if (newText.length() == 0) {
            _searchString = newText;
            _searchFragment.search(newText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
