package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Upnext: Represents the data property of UpNextDetailsHeadModelM
* Sample output:
* {
*   "upnext": {}
* }
 * */
public class UpNextModel implements Serializable {
    /**
     * A missing "upnext" leaves an empty EpisodeDetailsModelM rather than null.
     */
    @SerializedName("upnext") private EpisodeDetailsModelM mEpisodeDetails = new EpisodeDetailsModelM();
    
    public EpisodeDetailsModelM getUpNextDetails() { return mEpisodeDetails; }
}
