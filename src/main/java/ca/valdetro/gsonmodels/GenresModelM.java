package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * "data" of the genres response: the collections and the genres of the genres list, each in feed
 * order.
 */
public class GenresModelM implements Serializable {

    private static final long serialVersionUID = -6120475985046321593L;

    @SerializedName("collections")
    private ArrayList<CollectionModel> mCollectionsArrayList;

    @SerializedName("genres")
    private ArrayList<GenreModel> mGenresArrayList;

    public GenresModelM() {
        // Both lists default to empty, so missing keys never yield null.
        mCollectionsArrayList = new ArrayList<CollectionModel>();
        mGenresArrayList = new ArrayList<GenreModel>();
    }

    public ArrayList<CollectionModel> getCollectionsArrayList() {
        return mCollectionsArrayList;
    }

    public ArrayList<GenreModel> getGenresArrayList() {
        return mGenresArrayList;
    }
}
