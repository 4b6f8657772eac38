package ca.valdetro.interfaces;

/**
 * This interface allows an adapter to tell which items are pinned section headers and what
 * item view type each position has.
 */
public interface StickySectionHeaderAdapterInterface {

    /**
     * This tells the layout manager if the item at <code>position</code> should be pinned to the
     * top (stick to the top).
     *
     * @param position the position of the item in the adapter
     * @return true if the item should be pinned, false otherwise
     */
    boolean isItemViewTypePinned(int position);

    /**
     * Returns the view type of the item at <code>position</code>.
     *
     * @param position the position of the item in the adapter
     * @return the view type of the item
     */
    int getItemViewType(int position);
}
