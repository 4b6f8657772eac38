/*
 * Gson model of a genres response, holding the status, status code and a GenresModelM payload.
 * getItems turns that payload's collections and genres into MasterDetailItem entries for a list.
 * The first call builds and caches them, and later calls return the same list.
 */
package ca.valdetro.gsonmodels;

import ca.valdetro.app.TmnApplication;
import ca.valdetro.objects.MasterDetailItem;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class GenresHeadModel implements Serializable {

    private static final long serialVersionUID = 3731783788218158810L;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("status_code")
    private int mStatusCode;

    @SerializedName("data")
    private GenresModelM mGenresData;

    /**
     * Lazily built cache behind getItems; an empty list means it has not been built.
     */
    ArrayList<MasterDetailItem> mItems;

    public GenresHeadModel() {

        mStatus = "";
        mGenresData = new GenresModelM();
        mItems = new ArrayList<MasterDetailItem>();
    }

    public String getResponseStatus() {
        return mStatus;
    }

    public int getResponseStatusCode() {
        return mStatusCode;
    }

    public GenresModelM getGenresData() {
        return mGenresData;
    }

    /**
     * Adds all collections first and then all genres, each with its name and its serialized bytes
     * from object2Bytes. An object that fails to serialize is logged and skipped. If both source
     * lists are empty, the rebuild runs again on each call and still returns an empty list.
     */
    public ArrayList<MasterDetailItem> getItems() {

        if(mItems.isEmpty()) {

            ArrayList<CollectionModel> collectionModels = getGenresData().getCollectionsArrayList();
            ArrayList<GenreModel> genreModels = getGenresData().getGenresArrayList();

            for(CollectionModel collection : collectionModels) {
                try {
                    mItems.add(new MasterDetailItem(collection.getNameString(), TmnApplication.object2Bytes(collection)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            for(GenreModel genre : genreModels) {
                try {
                    mItems.add(new MasterDetailItem(genre.getNameString(), TmnApplication.object2Bytes(genre)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mItems;
    }
}
