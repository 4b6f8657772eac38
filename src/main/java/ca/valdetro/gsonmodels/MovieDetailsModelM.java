package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Details of one movie (or extra): the movie item fields plus key art, full description and the
 * linear schedules. EpisodeDetailsModelM builds on it.
 */
public class MovieDetailsModelM extends MovieContentModel {

    // Fields
    private static final long serialVersionUID = 5037630541129614377L;

    @SerializedName("key_art_image")
    private ImageModel mKeyArtImage;

    @SerializedName("description")
    private String mDescriptionString;

    @SerializedName("schedules")
    private ArrayList<ScheduleModel> mSchedulesArrayList;

    // Constructor
    public MovieDetailsModelM() {
        super();
        mKeyArtImage = new ImageModel();
        mDescriptionString = "";
        mSchedulesArrayList = new ArrayList<ScheduleModel>();
    }

    // Getters
    public ImageModel getKeyArtImage() { return mKeyArtImage; }
    public String getDescriptionString() { return mDescriptionString; }
    public ArrayList<ScheduleModel> getSchedulesArrayList() { return mSchedulesArrayList; }
}
