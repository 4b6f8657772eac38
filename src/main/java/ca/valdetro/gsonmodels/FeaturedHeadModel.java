/*
 * Top-level Gson envelope for the featured response, carrying a status code and status text beside
 * the featured data. The constructor defaults the status to an empty string and the data to an
 * empty FeaturedDataModel, so absent keys still leave usable values.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * {@link FeaturedHeadModel}
 *
 * Class used to represent the content/objects that will be in the featured carousel tabs.
 */
public class FeaturedHeadModel implements Serializable {

    private static final long serialVersionUID = 875247428399894611L;
    @SerializedName("status_code")
    private int mStatusCode;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("data")
    private FeaturedDataModel mFeaturedData;

    public FeaturedHeadModel() {
        mStatus = "";
        mFeaturedData = new FeaturedDataModel();
    }

    public String getResponseStatus() {
        return mStatus;
    }

    /**
     * 0 when the response has no "status_code" key, since the constructor does not set it.
     */
    public int getResponseStatusCode() {
        return mStatusCode;
    }

    public FeaturedDataModel getFeaturedData() {
        return mFeaturedData;
    }
}
