/*
 * Top-level Gson envelope for the upcoming-content response: a status string, a numeric status
 * code, and a "data" object holding the upcoming lists. The field initializers give empty defaults
 * for absent keys.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpcomingHeadModel implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = 717100771884869487L;

    @SerializedName("status")
    private String mStatus = "";
    /**
     * Stays 0 when "status_code" is absent.
     */
    @SerializedName("status_code")
    private int mStatusCode;
    /**
     * Defaults to an empty model, so getUpcomingData().getStandards() still works when "data" is
     * missing.
     */
    @SerializedName("data")
    private UpcomingDataModel mUpcomingData = new UpcomingDataModel();


    /******************
     * Public Methods
     ******************/

    public String getResponseStatus() {
        return mStatus;
    }

    public int getResponseStatusCode() {
        return mStatusCode;
    }

    public UpcomingDataModel getUpcomingData() {
        return mUpcomingData;
    }
}
