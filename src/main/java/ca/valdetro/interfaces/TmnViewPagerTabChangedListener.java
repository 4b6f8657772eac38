package ca.valdetro.interfaces;

/**
 * This interface is used by <code>TmnViewPager</code> to notify of changes to the tab selection.
 */
public interface TmnViewPagerTabChangedListener {

	/**
	 * This method is called when the tab is changed on the view pager.  <code>selectedPosition</code>
	 * is the position that has been selected by the user on the pager.
	 *
	 * @param selectedPosition The current tab that is selected on the pager.
	 */
	public void didChangeTab(int selectedPosition);
}
