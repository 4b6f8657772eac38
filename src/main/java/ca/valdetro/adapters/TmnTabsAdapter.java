/*
 * Backs a ViewPager with tabs described by TabInfo entries. Each page fragment is created by class
 * name with its arguments, and live fragments are tracked by position. The adapter also serves as
 * the pager's page change listener. Selecting a page forwards its index to the activity, which
 * must implement TmnViewPagerTabChangedListener. When scrolling settles, the fragment last made
 * primary through setPrimaryItem is told to pull its content play positions.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.MyFragmentStatePageAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import ca.valdetro.fragments.FeaturedFragment;
import ca.valdetro.fragments.HBOGoFragment;
import ca.valdetro.fragments.MoviesFragment;
import ca.valdetro.fragments.SeriesFragment;
import ca.valdetro.fragments.TMNEncoreFragment;
import ca.valdetro.interfaces.TmnViewPagerTabChangedListener;

import java.util.ArrayList;

public class TmnTabsAdapter extends MyFragmentStatePageAdapter
        implements ViewPager.OnPageChangeListener {

    private final Context _context;
    private final ArrayList<TabInfo> _tabs = new ArrayList<>();
    private Object _currentVisibleItem;

    /**
     * Holds only fragments created by getItem and not yet destroyed.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private TmnViewPagerTabChangedListener _viewPagerTabChangedListener;

    /**
     * Title and icon are alternatives: an empty title makes isIcon report true.
     */
    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;
        private String title;
        private int icon;

        TabInfo(String _title, int _icon, Class<?> _class, Bundle _args) {
            title = _title;
            icon = _icon;
            clss = _class;
            args = _args;
        }
    }

    public TmnTabsAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());

        _context = activity;
        // Throws ClassCastException during construction if the activity does not implement
        // TmnViewPagerTabChangedListener.
        _viewPagerTabChangedListener = (TmnViewPagerTabChangedListener) activity;

    }

    public void addTab(String title, int icon, Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(title, icon, clss, args);
        _tabs.add(info);
        // Tells the pager the page count has grown; tabs are only appended here.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = _tabs.get(position);
        // Builds a new fragment on each call and records it under its position, replacing any
        // earlier entry.
        Fragment fragment = Fragment.instantiate(_context, info.clss.getName(), info.args);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Keeps the map limited to live pages, so getRegisteredFragment returns null for a
        // destroyed position.
        registeredFragments.remove(position);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    // this method is called in the super class when the fragment changes
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // keeps track of which fragment is visible. Used later to refresh its content play
        // positions once the pager settles
        this._currentVisibleItem = object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and spinner picks both reach the activity through didChangeTab.
        _viewPagerTabChangedListener.didChangeTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (_currentVisibleItem != null) {
                    // Refreshes only when the pager becomes idle, not while dragging or settling,
                    // and only for the five fragment types listed; any other page is left alone.
                    if (_currentVisibleItem instanceof FeaturedFragment) {
                        ((FeaturedFragment) _currentVisibleItem).pullContentPlayPositions();
                    } else if (_currentVisibleItem instanceof MoviesFragment) {
                        ((MoviesFragment) _currentVisibleItem).pullContentPlayPositions();
                    } else if (_currentVisibleItem instanceof SeriesFragment) {
                        ((SeriesFragment) _currentVisibleItem).pullContentPlayPositions();
                    } else if (_currentVisibleItem instanceof HBOGoFragment) {
                        ((HBOGoFragment) _currentVisibleItem).pullContentPlayPositions();
                    } else if (_currentVisibleItem instanceof TMNEncoreFragment) {
                        ((TMNEncoreFragment) _currentVisibleItem).pullContentPlayPositions();
                    }
                }
                break;
        }
    }

    public Object getCurrentVisibleItem() {
        return _currentVisibleItem;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _tabs.get(position).title;
    }

    public int getPageIcon(int position) {
        return _tabs.get(position).icon;
    }

    // check whether to use an icon for the pager tab or to use text
    public boolean isIcon(int position) {
        // A null or empty title marks an icon tab.
        return TextUtils.isEmpty(getPageTitle(position));
    }

    // notifies the listener of a tab selected from the spinner
    public void onSpinnerSelected(int position) {
        // Sends the same callback as onPageSelected but does not change the pager's page itself.
        _viewPagerTabChangedListener.didChangeTab(position);
    }

}
