package android.support.v4.app;

/**
 * Base of the app's tab pager adapter: the support library's FragmentStatePagerAdapter under the
 * name the app uses.
 */
public abstract class MyFragmentStatePageAdapter extends FragmentStatePagerAdapter {

    public MyFragmentStatePageAdapter(FragmentManager fm) {
        super(fm);
    }
}
