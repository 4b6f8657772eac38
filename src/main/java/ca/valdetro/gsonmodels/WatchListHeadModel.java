/*
 * Top-level Gson envelope for the watchlist response: a status string, a numeric status code, and
 * a "data" object holding the watchlist items and last-watched program. Absent keys leave the
 * empty defaults.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WatchListHeadModel implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = -1140941223410186080L;

    @SerializedName("status")
    private String mStatus = "";
    /**
     * Stays 0 when "status_code" is absent.
     */
    @SerializedName("status_code")
    private int mStatusCode;
    /**
     * Defaults to an empty model, so callers can reach the item list even if "data" is missing.
     */
    @SerializedName("data")
    private WatchListModelM mWatchListModel =  new WatchListModelM();


    /******************
     * Public Methods
     ******************/

    public String getResponseStatus() {
        return mStatus;
    }

    public int getResponseStatusCode() {
        return mStatusCode;
    }

    public WatchListModelM getWatchListModel() {
        return mWatchListModel;
    }

}
