/*
 * Gson target for a collection-details response: status, status code and a single "data" object.
 * The data object is created up front, so a response without that key gives an empty
 * CollectionDetailsModelM rather than null.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionDetailsHeadModelM implements Serializable {

    // Fields
    private static final long serialVersionUID = -8521735181697260283L;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("status_code")
    private int mStatusCode;

    @SerializedName("data")
    private CollectionDetailsModelM mCollectionDetails;

    // Constructor
    public CollectionDetailsHeadModelM() {
        mStatus = "";
        mCollectionDetails = new CollectionDetailsModelM();
    }

    // Getters
    public String getResponseStatus() {
        return mStatus;
    }

    public int getResponseStatusCode() { return mStatusCode; }

    public CollectionDetailsModelM getCollectionDetails() { return mCollectionDetails; }

}
