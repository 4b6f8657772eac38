/*
 * Gson model for the series a season belongs to: its id, title, slug, type string and the
 * subscribed, upsell and unavailable flags. WatchListProgramModel reads its id to compare episodes
 * and its title to build episode and show names. Absent keys leave empty or zero defaults.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WatchListSeriesModel implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = 2185018189004011807L;

    /**
     * Stays 0 when "id" is absent, so seasons without series data share series id 0.
     */
    @SerializedName("id")
    private int mIdInteger;
    /**
     * Empty when absent, which makes an episode's combined title start with a hyphen, such as
     * "-Pilot".
     */
    @SerializedName("title")
    private String mTitleString = "";
    @SerializedName("slug")
    private String mSlugString = "";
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

    public String getTitleString() {
        return mTitleString;
    }

    public String getSlugString() {
        return mSlugString;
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
