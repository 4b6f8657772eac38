/*
 * An episode: a ContentModel with an episode number, a nested season, director credits and cast
 * credits. The season number comes from the nested season when it has one, and otherwise from a
 * value stored with setSeasonNumberInteger. The two title-for-tracking methods are built from the
 * series title, reached through the season.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EpisodeContentModel extends ContentModel {

    // Fields
    private static final long serialVersionUID = 8597130811942146721L;

    @SerializedName("episode_number")
    private int mEpisodeNumber;

    @SerializedName("season")
    private FeaturedSeasonItemModel mSeason;

    @SerializedName("director_credits")
    private ArrayList<DirectorCreditsModel> mDirectorCredits;

    @SerializedName("cast_credits")
    private ArrayList<CastCreditsModel> mCastCredits;

    /**
     * Unannotated fallback, used only when the season object reports 0.
     */
    private int mSeasonNumber;

    // Constructors
    public EpisodeContentModel() {
        super();
        mSeason = new FeaturedSeasonItemModel();
        mDirectorCredits = new ArrayList<DirectorCreditsModel>();
        mCastCredits = new ArrayList<CastCreditsModel>();
    }

    // Getters
    public int getEpisodeNumberInteger() { return mEpisodeNumber; }
    public FeaturedSeasonItemModel getSeason() {
        return mSeason;
    }
    public ArrayList<DirectorCreditsModel> getDirectorCreditsArrayList() {
        return mDirectorCredits;
    }
    public ArrayList<CastCreditsModel> getCastCreditsArrayList() {
        return mCastCredits;
    }

    public void setSeasonNumberInteger(int seasonNumber) {
        this.mSeasonNumber = seasonNumber;
    }

    public int getSeasonNumberInteger() {
        // For example, a nested season of 3 returns 3 whatever was stored; a nested 0 with
        // setSeasonNumberInteger(2) returns 2.
        if (mSeason.getSeasonNumberInteger() == 0) {
            return mSeasonNumber;
        }
        return mSeason.getSeasonNumberInteger();
    }

    @Override
    public String getAkamaiTitle() {
        // A series titled "Show" and an episode titled "Pilot" give "Show-Pilot".
        return getSeason().getSeries().getTitleString() + "-" + getTitleString();
    }

    @Override
    public String getAkamaiShow() {
        return getSeason().getSeries().getTitleString();
    }

}
