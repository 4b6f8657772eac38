/*
 * Episode details built on MovieDetailsModelM, adding the episode number and a nested season. It
 * takes its original title from the season instead of from its own data. It builds its tracking
 * names from the series title, the same way EpisodeContentModel does.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

public class EpisodeDetailsModelM extends MovieDetailsModelM {

    // Fields
    private static final long serialVersionUID = 7398118575810232578L;

    @SerializedName("episode_number")
    private int mEpisodeNumberInteger;

    @SerializedName("season")
    private FeaturedSeasonItemModel mSeason;

    // Constructors

    public EpisodeDetailsModelM() {
        super();
        mSeason = new FeaturedSeasonItemModel();
    }

    // Getters
    public int getEpisodeNumberInteger() { return mEpisodeNumberInteger; }
    public FeaturedSeasonItemModel getSeason() { return mSeason; }
    @Override
    public String getOriginalTitleString() {
        return mSeason.getOriginalTitleString();
    }

    @Override
    public String getAkamaiTitle() {
        return getSeason().getSeries().getTitleString() + "-" + getTitleString();
    }

    @Override
    public String getAkamaiShow() {
        return getSeason().getSeries().getTitleString();
    }
}
