/*
 * Callback reporting the success status and kind of work once a watch-list operation finishes.
 */
package ca.valdetro.interfaces;

import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;

public interface WatchListListener {

    public void onWatchListDidFinishExecuting(WatchListSuccessStatus status, WatchListWorkType workType);
}
