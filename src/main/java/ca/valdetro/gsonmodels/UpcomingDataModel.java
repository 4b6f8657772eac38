/*
 * Gson holder for the "standard" array in an upcoming-content response; its list has the same type
 * that UpcomingContentAdapter.add accepts.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UpcomingDataModel implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = -9147426300378252435L;

    /**
     * Starts as an empty list, so getStandards returns a list when the key is absent from the
     * JSON.
     */
    @SerializedName("standard")
    private ArrayList<StandardUpcomingM> mStandard = new ArrayList<>();

    /******************
     * Public Methods
     ******************/

    public ArrayList<StandardUpcomingM> getStandards() {
        return mStandard;
    }
}
