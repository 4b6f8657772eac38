/*
 * Gson target for an A-to-Z response: a status string, a numeric status code and a "data" array of
 * movies. Gson builds it through the no-argument constructor, so any key missing from the JSON
 * keeps the empty default set there instead of becoming null.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AtoZHeadModel implements Serializable {

    // Fields
    private static final long serialVersionUID = 1823397613655102304L;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("status_code")
    private int mStatusCode;

    @SerializedName("data")
    private ArrayList<MovieContentModel> mMoviesArrayList;

    // Constructors
    public AtoZHeadModel() {
        mStatus = "";
        mMoviesArrayList = new ArrayList<MovieContentModel>();
    }

    // Getters
    public String getResponseStatus() {
        return mStatus;
    }

    public int getResponseStatusCode() { return mStatusCode; }

    public ArrayList<MovieContentModel> getMoviesArrayList() { return mMoviesArrayList; }
}
