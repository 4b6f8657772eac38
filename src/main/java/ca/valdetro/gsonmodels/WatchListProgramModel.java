/*
 * Describes one program on a watchlist (a movie, episode or extra) as parsed from JSON. It
 * includes its workflow state, network, season and series nesting, genres, ratings and flags. Most
 * getters return parsed fields directly. Others derive values: the program type from the type
 * string, a finished check from the elapsed time against the runtime, and combined series and
 * episode titles. The elapsed time is not read from JSON here; it is set through
 * setMediaElapsedTime.
 */
package ca.valdetro.gsonmodels;

import ca.valdetro.enums.WatchListProgramType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WatchListProgramModel implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = -3904335965979088631L;

    @SerializedName("id")
    private int mIdInteger;
    @SerializedName("workflow_state")
    private WorkflowStateModel mWorkflowState = new WorkflowStateModel();
    @SerializedName("title")
    private String mTitleString = "";
    @SerializedName("description")
    private String mDescriptionString = "";
    @SerializedName("genres")
    private ArrayList<GenreModel> mGenresArrayList = new ArrayList<>();
    /**
     * Holds an int despite the name, and is divided into the elapsed time in isContentFinished, so
     * both must use the same unit.
     */
    @SerializedName("runtime")
    private int mRuntimeString;
    @SerializedName("network")
    private NetworkModel mNetwork = new NetworkModel();
    @SerializedName("availability_window")
    private AvailabilityWindowModel mAvailabilityWindow = new AvailabilityWindowModel();
    @SerializedName("ratings")
    private ArrayList<RatingModel> mRatingsArrayList = new ArrayList<>();
    @SerializedName("slug")
    private String mSlugString = "";
    @SerializedName("poster_image")
    private ImageModel mPosterImage = new ImageModel();
    @SerializedName("type")
    private String mTypeString = "";
    @SerializedName("season")
    private WatchListSeasonModel mWatchListSeason = new WatchListSeasonModel();
    @SerializedName("is_subscribed")
    private boolean mIsSubscribedBoolean;
    @SerializedName("display_upsell")
    private boolean mDisplayUpsellBoolean;
    @SerializedName("display_unavailable")
    private boolean mDisplayUnavailableBoolean;
    @SerializedName("episode_number")
    private int mEpisodeNumberInteger;
    @SerializedName("guid")
    private String mGuid = "";
    /**
     * Has no SerializedName, unlike the parsed fields; its value comes from setMediaElapsedTime.
     */
    private int mMediaElapsedTime;

    private int mOrderIndexInteger;
    private boolean mAvailableWhenAddedBoolean;
    /**
     * Returned as MOVIE when the type string matches none of the known values on the first call.
     */
    private WatchListProgramType mWatchListProgramType = WatchListProgramType.MOVIE;


    /******************
     * Public Methods
     ******************/

    public int getIdInteger() {
        return mIdInteger;
    }

    public WorkflowStateModel getWorkflowState() {
        return mWorkflowState;
    }

    public String getTitleString() {
        return mTitleString;
    }

    public String getDescriptionString() {
        return mDescriptionString;
    }

    public ArrayList<GenreModel> getGenresArrayList() {

        return mGenresArrayList;
    }

    public int getRuntime() {
        return mRuntimeString;
    }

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

    public ImageModel getPosterImage() {
        return mPosterImage;
    }

    public String getTypeString() {
        return mTypeString;
    }

    public boolean getIsSubscribedBoolean() {
        return mIsSubscribedBoolean;
    }

    public boolean getDisplayUpsellBoolean() {
        return mDisplayUpsellBoolean;
    }

    public boolean getDisplayUnavailableBoolean() {
        return mDisplayUnavailableBoolean;
    }

    public int getEpisodeNumberInteger() {
        return mEpisodeNumberInteger;
    }

    public WatchListSeasonModel getWatchListSeason() {
        return mWatchListSeason;
    }

    public int getOrderIndexInteger() {
        return mOrderIndexInteger;
    }


    public boolean getAvailableWhenAddedBoolean() {
        return mAvailableWhenAddedBoolean;
    }

    public WatchListProgramType getWatchListProgramType() {

        // Compared case-insensitively, so "episode" maps to EPISODE. An unrecognised or empty type
        // keeps the last cached value, which starts as MOVIE.
        if("Movie".equalsIgnoreCase(mTypeString)) {
            mWatchListProgramType = WatchListProgramType.MOVIE;
        }
        else if("Episode".equalsIgnoreCase(mTypeString)) {
            mWatchListProgramType = WatchListProgramType.EPISODE;
        }
        else if("Extra".equalsIgnoreCase(mTypeString)) {
            mWatchListProgramType = WatchListProgramType.EXTRA;
        }

        return mWatchListProgramType;
    }

    public void setMediaElapsedTime(Integer elapsedTime) {
        // Unboxes the Integer, so passing null throws NullPointerException.
        mMediaElapsedTime = elapsedTime;
    }

    public int getMediaElapsedTime() {
        return mMediaElapsedTime;
    }

    public String getGUID() {
        return mGuid;
    }

    public String getGenreName()
    {
        // Uses only the first genre's name, and returns null rather than an empty string when
        // there are no genres.
        return mGenresArrayList.isEmpty() ? null : mGenresArrayList.get(0).getNameString();
    }

    /**
     * This is to check if the content is considered as finished based on elapsed time.
     * @return True if you view past 95%
     */
    public boolean isContentFinished() {
        float ret = 0;

        // Returns 0 when either value is 0. For example, 96 out of 100 gives 0.96 and counts as
        // finished, while exactly 95 out of 100 gives 0.95, which is not above 0.95 and so does
        // not count.
        if (getMediaElapsedTime()!=0 && getRuntime()!=0) {
            ret = (float)getMediaElapsedTime()/(float)getRuntime();
        }
        return ret > 0.95;
    }

    public String getAkamaiTitle() {
        // Episodes join the series title and episode title with a hyphen, so series "Alpha" and
        // episode "Pilot" give "Alpha-Pilot". Movies and extras use their own title.
        return getWatchListProgramType() == WatchListProgramType.EPISODE
               ? getWatchListSeason().getWatchListSeries().getTitleString() + "-" + getTitleString()
               : getTitleString();
    }

    /**
     * Episodes report their series title as the show; movies and extras report their own title.
     */
    public String getAkamaiShow() {
        return getWatchListProgramType() == WatchListProgramType.EPISODE
               ? getWatchListSeason().getWatchListSeries().getTitleString()
               : getTitleString();
    }

    /**
     * Returns true if the given watchlist items belong to the same series and season as this.
     */
    public boolean isSameSeriesAndSeason(WatchListItemModel watchListItem) {
        // Both ids default to 0, so two programs with no season or series data compare as the same
        // series and season.
        WatchListSeriesModel thisSeries = this.getWatchListSeason().getWatchListSeries();
        WatchListSeriesModel thatSeries = watchListItem.getWatchListProgram().getWatchListSeason().getWatchListSeries();

        return thisSeries.getIdInteger() == thatSeries.getIdInteger() &&
               getWatchListSeason().getIdInteger() == watchListItem.getWatchListProgram().getWatchListSeason().getIdInteger();

    }
}
