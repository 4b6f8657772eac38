/*
 * Gson model for a watchlist response's "data" object: the list of watchlist entries plus the
 * last-watched program. Both default to empty objects, so getters return non-null values when keys
 * are absent.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WatchListModelM implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = -3692058629743856863L;

    @SerializedName("watchlist_items")
    private ArrayList<WatchListItemModel> mWatchListItemsArrayList = new ArrayList<>();
    /**
     * Defaults to an empty program, whose id is 0 and title is empty, when "last_watched" is
     * absent.
     */
    @SerializedName("last_watched")
    private WatchListProgramModel mLastWatched = new WatchListProgramModel();

    /******************
     * Public Methods
     ******************/

    public ArrayList<WatchListItemModel> getWatchListItemsArrayList() {
        return mWatchListItemsArrayList;
    }

    public WatchListProgramModel getLastWatched(){
        return mLastWatched;
    }
}
