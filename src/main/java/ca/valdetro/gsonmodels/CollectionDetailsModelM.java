/*
 * Collection details: everything a featured collection carries, plus its "featured_contents" list
 * and a "trailer" movie.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CollectionDetailsModelM extends FeaturedCollectionItemModel {

    // Fields
    private static final long serialVersionUID = -9216729837904816318L;

    @SerializedName("featured_contents")
    private ArrayList<FeaturedContentModel> mFeaturedContentsArrayList;

    @SerializedName("trailer")
    private MovieContentModel mTrailer;

    // Constructors
    public CollectionDetailsModelM() {
        // These defaults mean a response without these keys yields an empty list and a blank
        // trailer model instead of null.
        mFeaturedContentsArrayList = new ArrayList<>();
        mTrailer = new MovieContentModel();
    }

    // Getters
    public ArrayList<FeaturedContentModel> getFeaturedContentsArrayList() {
        return mFeaturedContentsArrayList;
    }

    public MovieContentModel getTrailer() {
        return mTrailer;
    }

}
