package ca.valdetro.gsonmodels;

import ca.valdetro.enums.SearchItemType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Created by SearchItemModelDeserializer when "item_type" is "MO". Adds the movie-only keys:
 *   "workflow_state_id": "AV",
 *   "availability_end": "Sat, 20 Oct 2001 00:00:00 +0000",
 *   "directors": ["..."]
 * */
public class MovieSearchItemModel extends SearchItemModel {

    private static final long serialVersionUID = -1587036937458193472L;

    /**
     * "UP" marks an upcoming movie, which gets no play button.
     */
    @SerializedName("workflow_state_id")    private String mWorkflowStateIdString   = "";
    /**
     * Raw date text, formatted by TmnApplication.getFormattedDate.
     */
    @SerializedName("availability_end")     private String mAvailabilityEndString   = "";
    /**
     * No default: without a "directors" key this stays null and the tablet row hides its
     * "directed by" line.
     */
    @SerializedName("directors")            private ArrayList<String> mDirectorsStringsArrayList;


    /**
     * Getters
     * */
    public String             getWorkflowStateIdString()      { return mWorkflowStateIdString;     }
    public String             getAvailabilityEndString()      { return mAvailabilityEndString;     }
    public ArrayList<String>  getDirectorsStringsArrayList()  { return mDirectorsStringsArrayList; }

    /**
     * Always MOVIE, whatever was passed to setSearchItemType.
     */
    @Override public SearchItemType getSearchItemType() { return SearchItemType.MOVIE; }

}
