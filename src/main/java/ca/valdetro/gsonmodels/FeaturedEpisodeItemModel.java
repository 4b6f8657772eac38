/*
 * Episode kind of featured item: it adds an episode number and a season to the base item and fills
 * phone, tablet and upcoming views with text built from the series title, the season number and
 * the episode number. The series is always reached through getSeason().getSeries(). Analytics and
 * Akamai strings expose the same numbers and titles. Watchlist changes go through the base class
 * routine shared by movies and episodes.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.adapters.TabletStandardPairAdapter;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.FeaturedItemType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeaturedEpisodeItemModel extends FeaturedItemModel {

    private static final long serialVersionUID = -4155374917636743094L;

    @SerializedName("episode_number")
    private int mEpisodeNumber;

    @SerializedName("season")
    private SeasonModel mSeason;

    /**
     * Pre-creates the season so the getSeason() chains below have a season object when the JSON
     * has no "season" key.
     */
    public FeaturedEpisodeItemModel() {
        mSeason = new SeasonModel();
    }

    public int getEpisodeNumberInteger() {
        return mEpisodeNumber;
    }

    public SeasonModel getSeason() {
        return mSeason;
    }

    @Override
    public FeaturedItemType getFeaturedItemType() {
        return FeaturedItemType.EPISODE;
    }

    @Override
    public void setHeroAdapterViewData(FeaturedAdapterM.ViewHolder viewHolder, String alternativeImageUrl, Context context) {
        // The subtitle joins the short season label, season number, episode label, episode number,
        // bullet and episode title; for season 2, episode 5 titled "Pilot" it reads s-label + "2 "
        // + ep-label + " 5 " + bullet + " Pilot", with no space between the season label and its
        // number.
        Resources res = viewHolder.subtitleTextView.getResources();
        viewHolder.titleTextView.setText(getSeason().getSeries().getTitleString());
        // Both visibilities are set explicitly because the extras item hides the same subtitle
        // view.
        viewHolder.trailerButtonImageView.setVisibility(View.GONE);
        viewHolder.subtitleTextView.setVisibility(View.VISIBLE);
        viewHolder.subtitleTextView.setText(res.getString(R.string.s) + getSeason().getSeasonNumberInteger() + " " +
                res.getString(R.string.ep) + " " + getEpisodeNumberInteger() + " " +
                res.getString(R.string.bullet) + " " +
                getTitleString());
        loadPhoneHeroImage(context, viewHolder.heroImageView, alternativeImageUrl);
    }

    @Override
    public void setNonHeroAdapterViewData(FeaturedAdapterM.ViewHolder viewHolder, String alternativeImageUrl, Context context) {

        // The non-hero phone cell shows the series title, not the episode title, and ignores
        // alternativeImageUrl.
        viewHolder.titleTextView.setText(getSeason().getSeries().getTitleString());
        loadPhoneStandardWideImage(context, viewHolder.heroImageView);
    }

    @Override
    public ArrayList<GenreModel> getGenresArrayList() {
        // Falls back to the series genres only when the episode's own genre list is empty.
        return super.getGenresArrayList().isEmpty()
                ? getSeason().getSeries().getGenresArrayList()
                : super.getGenresArrayList();
    }

    @Override
    public void addItemToWatchlist() {
        // Add and remove both use the base class routines shared by movies and episodes, not the
        // program-id path that extras use.
        super.addMovieAndEpisodeToWatchList();
    }

    @Override
    public void removeItemFromWatchList() {
        super.removeMovieAndEpisodeFromWatchList();
    }

    @Override
    public NetworkModel setUpcomingAdapterViewData(UpcomingContentAdapter.UpcomingContentViewHolder holder, Context context) {
        holder._titleText.setText(getSeason().getSeries().getTitleString());
        // Info line is the season string formatted with the season number, then the episode label
        // and number; for season 3, episode 7 it ends in the episode label + " 7".
        holder._infoText.setText(String.format(holder._previewImage.getResources().getString(R.string.season),
                getSeason().getSeasonNumberInteger()) + " " + holder._previewImage.getResources().getString(R.string.episode) + " " +
                getEpisodeNumberInteger());
        // The preview button is always hidden for episodes; the item's network is returned so the
        // caller can show it.
        holder._previewButton.setVisibility(View.GONE);
        loadPhoneUpcomingWideImage(context, holder._previewImage);
        return getNetwork();
    }

    @Override
    public void setTabletHeroData(Context context, String alternativeImageUrl, ImageView defaultImageView, String alternativeImageType, TextView titleTV, TextView subTitle) {
        // The base class sets up the image and title first; the subtitle it leaves is then
        // replaced with the same season and episode text the phone hero uses.
        super.setTabletHeroData(context, alternativeImageUrl, defaultImageView, getSeason().getSeries().getTitleString(), titleTV, subTitle);
        Resources res = defaultImageView.getResources();
        subTitle.setText(res.getString(R.string.s) + getSeason().getSeasonNumberInteger() + " " +
                res.getString(R.string.ep) + " " + getEpisodeNumberInteger() + " " +
                res.getString(R.string.bullet) + " " +
                getTitleString());
        subTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isPlayable() {
        // Returns true for every episode, whatever its availability.
        return true;
    }

    @Override
    public String getAnalyticsEpisodeName() {
        return getTitleString();
    }

    @Override
    public String getAnalyticsEpisodeNr() {
        // Analytics numbers are plain decimal strings, for example "5" for episode 5.
        return Integer.toString(mEpisodeNumber);
    }

    @Override
    public String getAnalyticsSeasonNr() {
        return Integer.toString(mSeason.getSeasonNumberInteger());
    }

    @Override
    public String getAnalyticsVideoType() {
        return AppConstants.ANALYTICS_EPISODE;
    }

    @Override
    public void setTabletStandardData(TabletFeaturedAdapter.ViewHolderTablet vHolder, Context context, boolean enableFullscreenFeature, int maxStandardHeight, int rightMargin) {
        // Unlike the phone standard cell, the tablet standard cell shows the episode title.
        vHolder.titleTextViewLeft.setText(getTitleString());
        setTabletStandardViewParams(vHolder.background, enableFullscreenFeature, maxStandardHeight, rightMargin);
        loadTabletStandardWideImage(context, vHolder.heroImageView);
    }

    @Override
    public void setTabletStandardPairData(TabletStandardPairAdapter.ViewHolderTabletPair viewHolder, Context context, boolean isLeftView, int rightMargin) {
        // The flag chooses which half of the pair to fill; the interface names this parameter
        // mainCarousel.
        if (isLeftView) {
            viewHolder.firstTitleTextView.setText(getTitleString());
            loadTabletStandardHeightImage(context, viewHolder.firstImageView);
        } else {
            //right side view
            viewHolder.secondTitleTextView.setText(getTitleString());
            loadTabletStandardHeightImage(context, viewHolder.secondImageView);
        }
    }

    @Override
    public String getAkamaiTitle() {
        // Joins series and episode titles with a hyphen, so series "A" and episode "B" give "A-B".
        return getSeason().getSeries().getTitleString() + "-" + getTitleString();
    }

    @Override
    public String getAkamaiShow() {
        return getSeason().getSeries().getTitleString();
    }
}
