/*
 * Gson target for a feature type: a string "id" and a "name", both defaulting to empty. The id is
 * kept as a string, unlike the int ids used by the other models here.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeatureTypeModel implements Serializable {

    // Fields
    private static final long serialVersionUID = -5151060115434883565L;

    @SerializedName("id")
    private String mIdString;

    @SerializedName("name")
    private String mNameString;

    // Constructor
    public FeatureTypeModel() {
        mIdString = "";
        mNameString = "";
    }

    // Getters
    public String getIdString() {
        return mIdString;
    }

    public String getNameString() {
        return mNameString;
    }

}
