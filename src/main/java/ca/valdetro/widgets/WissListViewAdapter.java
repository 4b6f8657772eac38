package ca.valdetro.widgets;

import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * Adapter of a WissListView. The list moves a dragged group inside the list returned by
 * getGroupItems, so that list must be the adapter's own storage of its groups.
 *
 * @param <T> the type of the groups and of their children
 */
public abstract class WissListViewAdapter<T> extends BaseExpandableListAdapter
{

	/**
	 * Returns the children of the group at the given position.
	 */
	public abstract List<T> getGroupChildren(int position);

	/**
	 * Returns the groups, in the order they are shown.
	 */
	public abstract List<T> getGroupItems();

	/**
	 * Returns the number of groups.
	 */
	public abstract int getCount();

}
