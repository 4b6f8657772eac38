/*
 * Gson model of a featured series, made of FeaturedSeasonItemModel seasons plus a series-level
 * list of upcoming episodes. Episode totals are summed across the seasons' own cached counts and
 * cached again here, and the phone and tablet binders show them with the series title. The first
 * season stands in for the whole series for trailers and the network. Watch list calls gather
 * every season id and the ids of each season's combined episodes, and send them to the shared
 * Session's WatchList.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import ca.valdetro.R;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.adapters.TabletStandardPairAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.FeaturedItemType;
import ca.valdetro.fragments.BaseFragment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class FeaturedSeriesItemModel extends FeaturedItemModel {

    private static final long serialVersionUID = -4233058662577917224L;
    @SerializedName("seasons")
    private ArrayList<FeaturedSeasonItemModel> mSeasons;
    @SerializedName("episode_count")
    private int mEpisodeCountInteger;
    @SerializedName("upcoming_episodes")
    private ArrayList<EpisodeContentModel> mUpcomingEpisodes;

    /**
     * Cached totals across all seasons; zero means not yet computed, the same convention the
     * seasons use.
     */
    private int mAvailableEpisodesCount;
    private int mUpcomingEpisodesCount;

    /**
     * Starts both lists empty, so iteration and isEmpty checks work when Gson builds the model
     * through this constructor and the JSON leaves a key out.
     */
    public FeaturedSeriesItemModel() {
        super();
        mSeasons = new ArrayList<FeaturedSeasonItemModel>();
        mUpcomingEpisodes = new ArrayList<EpisodeContentModel>();
    }

    public ArrayList<FeaturedSeasonItemModel> getSeasonsArrayList() {
        return mSeasons;
    }

    public ArrayList<EpisodeContentModel> getUpcomingEpisodesArrayList() {
        return mUpcomingEpisodes;
    }

    public int getEpisodeCountInteger() {
        return mEpisodeCountInteger;
    }

    @Override
    public FeaturedItemType getFeaturedItemType() {
        return FeaturedItemType.SERIES;
    }

    /**
     * Adds up each season's getAvailableEpisodesCount, which is cached per season too. For
     * example, seasons with 3 and 0 playable episodes give 3. A total of zero is re-summed on
     * every call.
     */
    public int getAllAvailableEpisodesFromAllSeasonsCount() {

        if(mAvailableEpisodesCount == 0) {

            for(FeaturedSeasonItemModel model : mSeasons) {
                mAvailableEpisodesCount += model.getAvailableEpisodesCount();
            }
        }
        return mAvailableEpisodesCount;
    }

    /**
     * Adds up each season's getUpcomingEpisodesCount, using the same zero-means-uncomputed caching
     * as the available total.
     */
    public int getAllUpcomingEpisodesFromAllSeasonsCount() {

        if(mUpcomingEpisodesCount == 0) {

            for(FeaturedSeasonItemModel model : mSeasons) {
                mUpcomingEpisodesCount += model.getUpcomingEpisodesCount();
            }
        }

        return mUpcomingEpisodesCount;
    }

    // A trailer is playable when the first season has at least one trailer.
    @Override
    public boolean isTrailerPlayable() {

        ArrayList<FeaturedSeasonItemModel> featuredSeason = getSeasonsArrayList();

        if(!featuredSeason.isEmpty()) {
            return !featuredSeason.get(0).getTrailersArrayList().isEmpty();
        }
        else {
            return false;
        }
    }

    @Override
    public void setHeroAdapterViewData(FeaturedAdapterM.ViewHolder holder, String imagesUUID, Context context) {
        Resources resources = holder.subtitleTextView.getResources();
        // The trailer button follows isTrailerPlayable, so only the first season's trailers decide
        // whether it shows.
        holder.trailerButtonImageView.setVisibility(isTrailerPlayable() ? View.VISIBLE: View.GONE);

        holder.titleTextView.setText(getTitleString());

        // The singular label is chosen only for exactly one available episode across all seasons;
        // zero gets the plural label.
        String episodeDisplayed = (getAllAvailableEpisodesFromAllSeasonsCount() == 1) ?
                resources.getString(R.string.episode) : resources.getString(R.string.episodes);

        holder.subtitleTextView.setText(getAllAvailableEpisodesFromAllSeasonsCount() + " " + episodeDisplayed);
        holder.subtitleTextView.setVisibility(View.VISIBLE);

        loadPhoneHeroImage(context, holder.heroImageView, imagesUUID);
    }

    @Override
    public void setNonHeroAdapterViewData(FeaturedAdapterM.ViewHolder holder, String imagesUUID, Context context) {
        Resources resources = holder.titleTextView.getResources();
        String episodesDisplayed =
                getAllAvailableEpisodesFromAllSeasonsCount() == 1 ? resources.getString(R.string.episode) : resources.getString(R.string.episodes);

        holder.titleTextView.setText(
                getTitleString() + " " + resources.getString(R.string.bullet) + " " + getAllAvailableEpisodesFromAllSeasonsCount() + " " + episodesDisplayed);

        loadPhoneStandardWideImage(context, holder.heroImageView);
    }

    @Override
    public Intent getFeaturedPageOnItemSelectedIntent(HomeActivity activity) {
        return super.classSelector(activity);
    }

    @Override
    public void addItemToWatchlist() {

        // If any episode already has a non-zero watch list id, nothing is added for the whole
        // series.
        boolean seriesExistsInWatchlist = false;

        if(!getSeasonsArrayList().isEmpty()) {

            // Walks the seasons in order, recording each season id and then every combined episode
            // id of that season.
            Iterator<FeaturedSeasonItemModel> featuredSeasonIterator = getSeasonsArrayList().iterator();
            Vector<Integer> pids = new Vector<Integer>();
            Vector<Integer> sids = new Vector<Integer>();

            while(featuredSeasonIterator.hasNext()) {
                FeaturedSeasonItemModel featuredSeasonItem = featuredSeasonIterator.next();
                sids.add(featuredSeasonItem.getIdInteger());

                Iterator<EpisodeContentModel> episodeIterator = featuredSeasonItem.getEpisodesArrayList().iterator();

                while(episodeIterator.hasNext()) {
                    EpisodeContentModel episodeContent = episodeIterator.next();
                    pids.add(episodeContent.getIdInteger());
                    if(episodeContent.getWatchlistIdInteger() != 0)
                        seriesExistsInWatchlist = true;
                }
            }
            if(!seriesExistsInWatchlist) {
                // Marks the series with -1 before the request; removeItemFromWatchList resets it
                // to 0.
                setWatchlistIdInteger(-1);
                // The Vector contents are copied into int arrays because addToWatchList takes
                // primitive arrays.
                int[] pids2 = new int[pids.size()];
                for(int i = 0; i < pids2.length; i++) {
                    pids2[i] = pids.get(i);
                }
                int[] sids2 = new int[sids.size()];
                for(int i = 0; i < sids2.length; i++) {
                    sids2[i] = sids.get(i);
                }
                WatchList watchList = Session.getSharedInstance().getWatchList();
                watchList.addToWatchList(pids2, sids2, watchList.getOrderIndex());
            }
        }
    }

    @Override
    public void removeItemFromWatchList() {

        ArrayList<FeaturedSeasonItemModel> seasonsArray = getSeasonsArrayList();
        WatchList watchList = Session.getSharedInstance().getWatchList();

        // With no seasons nothing is deleted and the watch list id stays unchanged.
        if(!getSeasonsArrayList().isEmpty()) {

            Vector<Integer> pids = new Vector<Integer>();

            for(FeaturedSeasonItemModel seasonModel : seasonsArray) {

                ArrayList<EpisodeContentModel> episodesArray = seasonModel.getEpisodesArrayList();

                for(EpisodeContentModel episodeModel : episodesArray) {
                    pids.add(episodeModel.getIdInteger());
                }
            }
            int[] pids2 = new int[pids.size()];
            for(int i = 0; i < pids2.length; i++) {
                // Each program id is swapped for its watch list entry id, because
                // deleteFromWatchList is given those entry ids.
                pids2[i] = watchList.getContentWatchListIdFromProgramId(pids.get(i));
            }
            watchList.deleteFromWatchList(pids2);
            setWatchlistIdInteger(0);
        }
    }

    @Override
    public void viewTrailer(BaseFragment fragment) {

        // Plays only the first trailer of the first season, and only if its id is non-zero, its
        // first rating id is non-empty and its network id is non-empty. Otherwise it does nothing.
        ArrayList<FeaturedSeasonItemModel> featuredSeason = getSeasonsArrayList();

        if(!featuredSeason.isEmpty()) {

            FeaturedSeasonItemModel featuredSeasonItemModel = featuredSeason.get(0);
            ArrayList<TrailerContentModel> trailerContentModels = featuredSeasonItemModel.getTrailersArrayList();

            if(!trailerContentModels.isEmpty()) {

                TrailerContentModel trailerContentModel = trailerContentModels.get(0);

                if(trailerContentModel.getIdInteger() != 0) {

                    if(!trailerContentModel.getRatingsArrayList().isEmpty()) {

                        if(!trailerContentModel.getRatingsArrayList().get(0).getIdString().isEmpty()) {

                            if(!trailerContentModel.getNetwork().getIdString().isEmpty()) {

                                fragment.playContent(Integer.toString(trailerContentModel.getIdInteger()),
                                        trailerContentModel.getRatingsArrayList().get(0).getIdString(),
                                        trailerContentModel.getNetwork().getIdString(), 1, 0, AppConstants.ANALYTICS_TRAILER,
                                        AppConstants.ANALYTICS_TRAILER, null, null, null, getAkamaiTitle(), getAkamaiShow(), getPosterImageModel().getUUID());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public NetworkModel setUpcomingAdapterViewData(UpcomingContentAdapter.UpcomingContentViewHolder holder, Context context) {
        holder._titleText.setText(getTitleString());
        // Counts the series-level upcoming list, not the seasons' episodes, and always uses the
        // plural label.
        holder._infoText.setText(getUpcomingEpisodesArrayList().size() + " " +
                holder._previewImage.getResources().getString(R.string.episodes));
        holder._previewButton.setVisibility(View.GONE);

        loadPhoneUpcomingWideImage(context, holder._previewImage);
        // Returns the network of the first upcoming episode, so this needs at least one entry in
        // "upcoming_episodes", or get(0) throws IndexOutOfBoundsException.
        return getUpcomingEpisodesArrayList().get(0).getNetwork();
    }

    @Override
    public NetworkModel getNetwork() {

        // Uses the network of the first season's first combined episode, and falls back to the
        // base class network when there are no seasons or the first season has no episodes.
        ArrayList<FeaturedSeasonItemModel> seasonItemModel = getSeasonsArrayList();

        if(!seasonItemModel.isEmpty()) {

            ArrayList<EpisodeContentModel> episodeModel = seasonItemModel.get(0).getEpisodesArrayList();

            if(!episodeModel.isEmpty()) {

                return episodeModel.get(0).getNetwork();
            }
        }
        return super.getNetwork();
    }

    @Override
    public void setTabletStandardData(TabletFeaturedAdapter.ViewHolderTablet vHolder, Context context, boolean shouldBeCentered, int tabletColumnSize, int marginInt) {

        if(vHolder.titleTextViewLeft != null)
            vHolder.titleTextViewLeft.setText(getTitleString());
        setTabletStandardViewParams(vHolder.background, shouldBeCentered, tabletColumnSize, marginInt);
        // The episode label is set only when the right view exists and at least one episode is
        // available, so a count of zero leaves the view's old text.
        if(vHolder.titleTextViewRight != null && getAllAvailableEpisodesFromAllSeasonsCount() > 0) {
            String text = getAllAvailableEpisodesFromAllSeasonsCount() == 1 ? vHolder.titleTextViewRight.getResources().getString(R.string.episode_nr) :
                    vHolder.titleTextViewRight.getResources().getString(R.string.episodes_number);
            vHolder.titleTextViewRight.setText(String.format(text, getAllAvailableEpisodesFromAllSeasonsCount()));
        }
        loadTabletStandardWideImage(context, vHolder.heroImageView);
    }

    @Override
    public void setTabletStandardPairData(TabletStandardPairAdapter.ViewHolderTabletPair viewHolder, Context context, boolean isFirst, int tabletColumnSize) {

        if(isFirst) {

            // The label is chosen before branching on isFirst. Both halves use the wide image
            // loader, while the season model uses the height loader here.
            String text = getAllAvailableEpisodesFromAllSeasonsCount() == 1 ? viewHolder.firstTitleTextView.getResources().getString(R.string.episode_nr) :
                    viewHolder.firstTitleTextView.getResources().getString(R.string.episodes_number);
            viewHolder.firstTitleTextView.setText(getTitleString());
            loadTabletStandardWideImage(context, viewHolder.firstImageView);
            if(viewHolder.extraFirstTitleTextView != null) {
                viewHolder.extraFirstTitleTextView.setText(String.format(text, getAllAvailableEpisodesFromAllSeasonsCount()));
            }
        }
        else {
            String text = getAllAvailableEpisodesFromAllSeasonsCount() == 1 ? viewHolder.secondTitleTextView.getResources().getString(R.string.episode_nr) :
                    viewHolder.secondTitleTextView.getResources().getString(R.string.episodes_number);
            viewHolder.secondTitleTextView.setText(getTitleString());
            loadTabletStandardWideImage(context, viewHolder.secondImageView);
            if(viewHolder.extraSecondTitleTextView != null) {
                viewHolder.extraSecondTitleTextView.setText(String.format(text, getAllAvailableEpisodesFromAllSeasonsCount()));
            }
        }
    }
}
