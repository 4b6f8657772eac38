/*
 * Gson model of one genre's id, name and slug; the constructor starts both strings empty so they
 * stay non-null when the JSON leaves those keys out.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenreModel implements Serializable {

    private static final long serialVersionUID = 5519755465965900226L;

    @SerializedName("id")
    private int mID;

    @SerializedName("name")
    private String mName;

    @SerializedName("slug")
    private String mSlug;

    public GenreModel() {

        mName = "";
        mSlug = "";
    }

    public int getIdInteger() {
        return mID;
    }

    public String getNameString() {
        return mName;
    }

    public String getSlugString() {
        return mSlug;
    }
}
