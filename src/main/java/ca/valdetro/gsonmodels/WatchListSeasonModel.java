/*
 * Gson model for the season a watchlist program belongs to: its id, season number, parent series,
 * type string and the subscribed, upsell and unavailable flags. WatchListProgramModel uses the
 * season id and series to match episodes and build episode titles. Absent keys leave empty
 * defaults.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WatchListSeasonModel implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = -7653849724793045549L;

    /**
     * Stays 0 when "id" is absent, and isSameSeriesAndSeason then treats all such seasons as
     * equal.
     */
    @SerializedName("id")
    private int mIdInteger;
    @SerializedName("season_number")
    private int mSeasonNumberInteger;
    /**
     * Defaults to an empty series, so chained calls such as getWatchListSeries().getTitleString()
     * return an empty string instead of failing when "series" is absent.
     */
    @SerializedName("series")
    private WatchListSeriesModel mWatchListSeries = new WatchListSeriesModel();
    @SerializedName("type")
    private String mTypeString = "";
    @SerializedName("is_subscribed")
    private boolean mIsSubscribedBoolean;
    @SerializedName("display_upsell")
    private boolean mDisplayUpsellBoolean;
    @SerializedName("display_unavailable")
    private boolean mDisplayUnavailableBoolean;


    /******************
     * Public Methods
     ******************/

    public int getIdInteger() {
        return mIdInteger;
    }

    public int getSeasonNumberInteger() {
        return mSeasonNumberInteger;
    }

    public WatchListSeriesModel getWatchListSeries() {
        return mWatchListSeries;
    }

    public String getTypeString() {
        return mTypeString;
    }

    public boolean getIsSubscribedBoolean() {
        return mIsSubscribedBoolean;
    }

    public boolean getDisplayUpsellBoolean() {
        return mDisplayUpsellBoolean;
    }

    public boolean getDisplayUnavailableBoolean() {
        return mDisplayUnavailableBoolean;
    }
}
