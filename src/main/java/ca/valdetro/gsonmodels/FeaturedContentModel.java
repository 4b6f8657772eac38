/*
 * Gson-mapped record of one featured content entry, holding an id, an ordering index and a nested
 * feature type, each filled from the matching JSON key. The constructor pre-creates the feature
 * type, so a payload without the "feature_type" key still yields a non-null object.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeaturedContentModel implements Serializable {
    private static final long serialVersionUID = 262737060883908214L;

    @SerializedName("id")
    private int mIdInteger;
    @SerializedName("order_index")
    private int mOrderIndexInteger;
    @SerializedName("feature_type")
    private FeatureTypeModel mFeatureType;

    public FeaturedContentModel() {
        mFeatureType = new FeatureTypeModel();
    }

    public int getIdInteger() {
        return mIdInteger;
    }

    public int getOrderIndexInteger() {
        return mOrderIndexInteger;
    }

    public FeatureTypeModel getFeatureType() {
        return mFeatureType;
    }
}
