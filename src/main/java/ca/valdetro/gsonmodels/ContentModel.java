/*
 * Base Gson model for a playable content item: identity, titles, description, genres, runtime,
 * network, availability window, ratings and flags, each read from the JSON key named in its
 * annotation. Every reference field starts as an empty string, empty list or blank nested model,
 * so a missing key leaves a usable default. Two fields have no annotation and are set by callers
 * after parsing: the playback position and the watchlist id. Subclasses for episodes and extras
 * add fields and override the two title-for-tracking methods at the end.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentModel implements Serializable {

    // Fields
    private static final long serialVersionUID = 8396456969832756686L;

    @SerializedName("id")
    private int mID;

    @SerializedName("workflow_state")
    private WorkflowStateModel mWorkflowState;

    @SerializedName("title")
    private String mTitleString;

    @SerializedName("original_title")
    private String mOriginalTitleString;

    @SerializedName("alpha_title")
    private String mAlphaTitleString;

    @SerializedName("first_letter")
    private String mFirstLetterString;

    @SerializedName("short_description")
    private String mShortDescriptionString;

    @SerializedName("copyright")
    private String mCopyrightString;

    @SerializedName("genres")
    private ArrayList<GenreModel> mGenresArrayList;

    @SerializedName("runtime")
    private int mRuntimeInteger;

    @SerializedName("network")
    private NetworkModel mNetwork;

    /**
     * Its shouldShowPlayButton decides whether this item can be played at the current time.
     */
    @SerializedName("availability_window")
    private AvailabilityWindowModel mAvailabilityWindow;

    @SerializedName("ratings")
    private ArrayList<RatingModel> mRatingsArrayList;

    @SerializedName("slug")
    private String mSlugString;

    @SerializedName("is_free_preview")
    private boolean mIsFreePreviewBoolean;

    @SerializedName("priority")
    private String mPriorityString;

    @SerializedName("type")
    private String mTypeString;

    @SerializedName("guid")
    private String mGuid;

    private int mMediaElapsedTime;

    /**
     * Also unannotated; it stays 0 until setWatchlistIdInteger stores an id.
     */
    private int mWatchlistIdInteger;

    // Constructor
    public ContentModel() {
        mWorkflowState = new WorkflowStateModel();
        mTitleString = "";
        mOriginalTitleString = "";
        mAlphaTitleString = "";
        mFirstLetterString = "";
        mShortDescriptionString = "";
        mCopyrightString = "";
        mGenresArrayList = new ArrayList<GenreModel>();
        mNetwork = new NetworkModel();
        mAvailabilityWindow = new AvailabilityWindowModel();
        mRatingsArrayList = new ArrayList<RatingModel>();
        mSlugString = "";
        mPriorityString = "";
        mTypeString = "";
        mGuid = "";
    }

    // Getters
    public int getIdInteger() { return mID; }
    public WorkflowStateModel getWorkflowState() { return mWorkflowState; }
    public String getTitleString() {
        return mTitleString;
    }
    public String getOriginalTitleString() { return mOriginalTitleString; }
    public String getAlphaTitleString() { return mAlphaTitleString; }
    public String getFirstLetterString() { return mFirstLetterString; }
    public String getShortDescriptionString() {
        return mShortDescriptionString;
    }
    public String getCopyrightString() {
        return mCopyrightString;
    }
    public ArrayList<GenreModel> getGenresArrayList() {
        return mGenresArrayList;
    }
    public int getRuntimeInteger() { return mRuntimeInteger; }
    public NetworkModel getNetwork() {
        return mNetwork;
    }
    public AvailabilityWindowModel getAvailabilityWindow() {
        return mAvailabilityWindow;
    }
    public ArrayList<RatingModel> getRatingsArrayList() {
        return mRatingsArrayList;
    }
    public String getSlugString() {
        return mSlugString;
    }
    public boolean getIsFreePreviewBoolean() { return mIsFreePreviewBoolean; }
    public String getPriorityString() { return mPriorityString; }
    public String getTypeString() { return mTypeString; }

    public void setMediaElapsedTime(int mediaElapsedTime) { this.mMediaElapsedTime = mediaElapsedTime; }
    public int getMediaElapsedTime() { return mMediaElapsedTime; }
    public int getWatchlistIdInteger() { return mWatchlistIdInteger; }
    public void setWatchlistIdInteger(int watchlistIdInteger) { this.mWatchlistIdInteger = watchlistIdInteger; }

    public String getGUID() {
        return mGuid;
    }

    public String getGenreName() {
        // Only the first genre is used; an empty list gives null, so callers must handle a missing
        // genre name.
        if (!mGenresArrayList.isEmpty()) {
            return mGenresArrayList.get(0).getNameString();
        }
        return null;
    }

    /**
     * The base behaviour returns the plain title; EpisodeContentModel and EpisodeDetailsModelM
     * override it to put the series title in front.
     */
    public String getAkamaiTitle() {
        return getTitleString();
    }

    /**
     * Also the plain title here; the episode subclasses return the series title instead.
     */
    public String getAkamaiShow() {
        return getTitleString();
    }
}
