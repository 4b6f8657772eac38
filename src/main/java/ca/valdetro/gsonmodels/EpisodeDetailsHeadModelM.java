/*
 * Gson target for an episode-details response: status, status code and one "data" object. The data
 * object starts as an empty EpisodeDetailsModelM, so a response without the key gives an empty
 * model rather than null.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EpisodeDetailsHeadModelM implements Serializable {

    // Fields
    private static final long serialVersionUID = -7046598683302454109L;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("status_code")
    private int mStatusCode;

    @SerializedName("data")
    private EpisodeDetailsModelM mEpisodeDetails;

    // Constructor
    public EpisodeDetailsHeadModelM() {
        mStatus = "";
        mEpisodeDetails = new EpisodeDetailsModelM();
    }

    // Getters
    public String getResponseStatus() {
        return mStatus;
    }

    public int getResponseStatusCode() { return mStatusCode; }

    public EpisodeDetailsModelM getEpisodeDetailsData() { return mEpisodeDetails; }

}
