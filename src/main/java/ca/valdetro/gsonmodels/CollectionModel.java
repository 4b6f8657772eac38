/*
 * Plain Gson target for a collection reference: type, name, title, slug and numeric id, with the
 * strings defaulting to empty. It has no behaviour beyond returning the parsed values.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionModel implements Serializable {

    // Fields
    private static final long serialVersionUID = 6935129886083992740L;

    @SerializedName("collection_type")
    private String mCollectionTypeString;

    @SerializedName("name")
    private String mNameString;

    @SerializedName("title")
    private String mTitleString;

    @SerializedName("slug")
    private String mSlugString;

    /**
     * Left at 0 when the JSON has no "id", since int fields keep Java's default.
     */
    @SerializedName("id")
    private int mIdInteger;

    // Constructor
    public CollectionModel() {
        mCollectionTypeString = "";
        mNameString = "";
        mTitleString = "";
        mSlugString = "";
    }

    // Getters
    public String getCollectionTypeString() {
        return mCollectionTypeString;
    }

    public String getNameString() {
        return mNameString;
    }

    public String getTitleString() {
        return mTitleString;
    }

    public String getSlugString() {
        return mSlugString;
    }

    public int getIdInteger() { return mIdInteger; }

}
