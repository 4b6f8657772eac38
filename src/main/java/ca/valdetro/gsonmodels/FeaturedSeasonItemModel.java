/*
 * Gson model of one season in a featured feed, holding its episodes, upcoming episodes, parent
 * series, extras and trailers. Episode counts are worked out lazily from each episode's
 * availability window and cached in int fields, and every phone and tablet binder reuses them.
 * Those binders put the series title and an episode label into view holders and call the base
 * class image loaders. Watch list calls send the ids of every available and upcoming episode to
 * the WatchList held by the shared Session.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FeaturedSeasonItemModel extends FeaturedItemModel {

    private static final long serialVersionUID = 7371231366323499343L;

    @SerializedName("season_number")
    private int mSeasonNumber;
    @SerializedName("episode_count")
    private int mEpisodeCount;
    /**
     * Cached result of getAvailableEpisodesCount; zero means not yet computed.
     */
    private int mAvailableEpisodesNumber;
    /**
     * Cached result of getUpcomingEpisodesCount; zero means not yet computed.
     */
    private int mUpcomingEpisodesNumber;

    /**
     * Episodes from the "episodes" key; the count and filter methods decide which are playable
     * through each availability window.
     */
    @SerializedName("episodes")
    private ArrayList<EpisodeContentModel> mEpisodesContent;
    @SerializedName("upcoming_episodes")
    private ArrayList<EpisodeContentModel> mUpcomingEpisodesContent;
    @SerializedName("series")
    private SeriesModel mSeries;
    @SerializedName("extras")
    private ArrayList<ExtrasContentModel> mExtras;
    @SerializedName("trailers")
    private ArrayList<TrailerContentModel> mTrailers;

    /**
     * Starts every list and the series as empty objects, so the getters return non-null when Gson
     * builds the model through this constructor and the JSON leaves a key out.
     */
    public FeaturedSeasonItemModel() {
        super();

        mEpisodesContent = new ArrayList<EpisodeContentModel>();
        mUpcomingEpisodesContent = new ArrayList<EpisodeContentModel>();
        mSeries = new SeriesModel();
        mExtras = new ArrayList<ExtrasContentModel>();
        mTrailers = new ArrayList<TrailerContentModel>();
    }

    public int getSeasonNumberInteger() {
        return mSeasonNumber;
    }

    public ArrayList<EpisodeContentModel> getAvailableEpisodes() {
        return mEpisodesContent;
    }

    /**
     * Counts entries of the "episodes" list whose availability window shows a play button, then
     * caches the total. For example, 5 episodes with 3 playable cache 3. A total of zero cannot be
     * told apart from "not computed", so a season with no playable episode rescans on every call.
     */
    public int getAvailableEpisodesCount() {
        if(mAvailableEpisodesNumber == 0) {

            for(EpisodeContentModel content : getAvailableEpisodes()) {
                if(content.getAvailabilityWindow().shouldShowPlayButton()) {

                    mAvailableEpisodesNumber++;
                }
            }
        }
        return mAvailableEpisodesNumber;
    }

    /**
     * Scans the same "episodes" list as getAvailableEpisodesCount and counts the entries whose
     * window hides the play button, so 5 episodes with 3 playable give 2. It uses the same
     * zero-means-uncomputed caching.
     */
    public int getUpcomingEpisodesCount() {

        if(mUpcomingEpisodesNumber == 0) {

            for(EpisodeContentModel content : getAvailableEpisodes()) {

                if(!content.getAvailabilityWindow().shouldShowPlayButton()) {

                    mUpcomingEpisodesNumber++;
                }
            }
        }

        return mUpcomingEpisodesNumber;
    }

    /**
     * Builds a fresh list with the available episodes first and the upcoming ones after. Callers
     * can change it without touching the model's lists, and index 0 is the first available episode
     * whenever one exists.
     */
    public ArrayList<EpisodeContentModel> getEpisodesArrayList() {
        ArrayList<EpisodeContentModel> newList = new ArrayList<EpisodeContentModel>();
        newList.addAll(getAvailableEpisodes());
        newList.addAll(getUpcomingEpisodesContent());

        return newList;
    }

    /**
     * Filters the combined list, so an entry from "upcoming_episodes" whose window already shows a
     * play button is included here, although getAvailableEpisodesCount does not count it.
     */
    public ArrayList<EpisodeContentModel> getAvailableEpisodesArrayList() {

        ArrayList<EpisodeContentModel> array = new ArrayList<EpisodeContentModel>();
        ArrayList<EpisodeContentModel> current = getEpisodesArrayList();

        for(EpisodeContentModel model : current) {
            if(model.getAvailabilityWindow().shouldShowPlayButton()) {
                array.add(model);
            }
        }
        return array;
    }

    private ArrayList<EpisodeContentModel> getUpcomingEpisodesContent() {
        return mUpcomingEpisodesContent;
    }

    public SeriesModel getSeries() {
        return mSeries;
    }

    public ArrayList<ExtrasContentModel> getExtrasArrayList() {
        return mExtras;
    }

    public ArrayList<TrailerContentModel> getTrailersArrayList() {
        return mTrailers;
    }

    public int getEpisodeCountInteger() {
        return mEpisodeCount;
    }

    @Override
    public NetworkModel getNetwork() {
        // Returns the network of the first combined episode, or a new empty NetworkModel when the
        // season has no episodes at all.
        return getEpisodesArrayList().size() > 0 ? getEpisodesArrayList().get(0).getNetwork() : new NetworkModel();
    }

    @Override
    public FeaturedItemType getFeaturedItemType() {
        return FeaturedItemType.SEASON;
    }

    @Override
    public void setHeroAdapterViewData(FeaturedAdapterM.ViewHolder holder, String imagesUUID, Context context) {

        Resources resources = holder.titleTextView.getResources();
        holder.trailerButtonImageView.setVisibility(getTrailersArrayList().isEmpty() ?
                View.GONE: View.VISIBLE);

        /*
            featured season has its title in the series model
        */
        holder.titleTextView.setText(getSeries().getTitleString());

        // The singular label is chosen only when exactly one episode is available; zero and two or
        // more get the plural label.
        String episodeToDisplay = (getAvailableEpisodesCount() == 1) ?
                resources.getString(R.string.episode) : resources.getString(R.string.episodes);

        holder.subtitleTextView.setText(getAvailableEpisodesCount() + " " + episodeToDisplay);
        holder.subtitleTextView.setVisibility(View.VISIBLE);

        loadPhoneHeroImage(context, holder.heroImageView, imagesUUID);
    }

    @Override
    public void setNonHeroAdapterViewData(FeaturedAdapterM.ViewHolder holder, String imagesUUID, Context context) {

        Resources resources = holder.titleTextView.getResources();

        String episodeToDisplay = (getAvailableEpisodesCount() == 1) ?
                resources.getString(R.string.episode) : resources.getString(R.string.episodes);

        // Non-hero rows pack everything into one line, e.g. a title, the bullet string, then "3"
        // and the plural label.
        holder.titleTextView.setText(getSeries().getTitleString() + " " + resources.getString(R.string.bullet) + " " +
                getAvailableEpisodesCount() + " " + episodeToDisplay);

        loadPhoneStandardWideImage(context, holder.heroImageView);
    }

    @Override
    public Intent getFeaturedPageOnItemSelectedIntent(HomeActivity activity) {
        return super.classSelector(activity);
    }

    @Override
    public void addItemToWatchlist() {

        // The watch list id is set to -1 before the request goes out; removeItemFromWatchList
        // resets it to 0.
        setWatchlistIdInteger(-1);

        ArrayList<EpisodeContentModel> episodes = getEpisodesArrayList();
        // Each combined episode id becomes a program id, and the season's own id is sent as the
        // only entry of the second array.
        int[] programIds = new int[episodes.size()];

        for(int i = 0; i < programIds.length; i++) {

            programIds[i] = episodes.get(i).getIdInteger();
        }
        WatchList watchList = Session.getSharedInstance().getWatchList();
        watchList.addToWatchList(programIds, new int[]{getIdInteger()}, watchList.getOrderIndex());
    }

    @Override
    public void viewTrailer(BaseFragment fragment) {

        if(getTrailersArrayList().isEmpty() == false) {

            // Plays only the first trailer and does nothing when there are none. It passes the
            // fixed "G" string in the slot where the series model passes the trailer's first
            // rating id, and uses the network of the first episode.
            fragment.playContent(Integer.toString(getTrailersArrayList().get(0).getIdInteger()), "G", getNetwork().getIdString(), 1, 0,
                    AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER, null, null,
                    null, getAkamaiTitle(), getAkamaiShow(), getPosterImageModel().getUUID());
        }
    }

    @Override
    public void removeItemFromWatchList() {

        WatchList watchList = Session.getSharedInstance().getWatchList();
        ArrayList<EpisodeContentModel> episodes = getEpisodesArrayList();
        int[] programIds = new int[episodes.size()];

        for(int i = 0; i < programIds.length; i++) {

            // Program ids are turned into watch list entry ids before deletion, because
            // deleteFromWatchList is given those entry ids.
            programIds[i] = watchList.getContentWatchListIdFromProgramId(episodes.get(i).getIdInteger());
        }
        watchList.deleteFromWatchList(programIds);
        setWatchlistIdInteger(0);
    }

    @Override
    public NetworkModel setUpcomingAdapterViewData(UpcomingContentAdapter.UpcomingContentViewHolder holder, Context context) {

        // Builds the title from the series title, a bullet and the season format string filled
        // with the season number.
        holder._titleText.setText(getSeries().getTitleString() + " " +
                holder._previewImage.getResources().getString(R.string.bullet) + " " +
                String.format(holder._previewImage.getResources().getString(R.string.season), getSeasonNumberInteger()));
        // The info line counts all combined episodes, available and upcoming, and always uses the
        // plural label.
        holder._infoText.setText(getEpisodesArrayList().size() + " " +
                holder._previewImage.getResources().getString(R.string.episodes));
        holder._previewButton.setVisibility(View.GONE);

        loadPhoneUpcomingWideImage(context, holder._previewImage);

        return getNetwork();
    }

    @Override
    public void setTabletHeroData(Context context, String uuid, ImageView imageView, String title, TextView titleTV, TextView subTitle) {
        // Replaces the title passed in with the series title before the base class binds the
        // tablet hero.
        super.setTabletHeroData(context, uuid, imageView, getSeries().getTitleString(), titleTV, subTitle);
    }

    @Override
    public boolean isTrailerPlayable() {
        return !getTrailersArrayList().isEmpty();
    }

    @Override
    public void setTabletStandardData(TabletFeaturedAdapter.ViewHolderTablet vHolder, Context context, boolean shouldBeCentered, int tabletColumnSize, int marginInt) {

        // The left and right title views are optional, and each one is filled only when the holder
        // has it.
        if(vHolder.titleTextViewLeft != null)
            vHolder.titleTextViewLeft.setText(getSeries().getTitleString());
        setTabletStandardViewParams(vHolder.background, shouldBeCentered, tabletColumnSize, marginInt);
        if(vHolder.titleTextViewRight != null) {
            // Unlike the series model, this shows the label even when the available count is zero,
            // for example formatting 0 with the plural string.
            String episodesLabel = getAvailableEpisodesCount() == 1 ? vHolder.titleTextViewRight.getResources().getString(R.string.episode_nr) :
                    vHolder.titleTextViewRight.getResources().getString(R.string.episodes_number);
            vHolder.titleTextViewRight.setText(String.format(episodesLabel, getAvailableEpisodesCount()));
        }

        loadTabletStandardWideImage(context, vHolder.heroImageView);
    }

    @Override
    public void setTabletStandardPairData(TabletStandardPairAdapter.ViewHolderTabletPair viewHolder, Context context, boolean isFirst, int tabletColumnSize) {

        // isFirst chooses which half of a tablet pair row gets bound. Both halves use the
        // height-shaped image loader.
        if(isFirst) {

            viewHolder.firstTitleTextView.setText(getSeries().getTitleString());
            loadTabletStandardHeightImage(context, viewHolder.firstImageView);
            if(viewHolder.extraFirstTitleTextView != null) {
                String episodesLabel = getAvailableEpisodesCount() == 1 ? viewHolder.firstTitleTextView.getResources().getString(R.string.episode_nr) :
                        viewHolder.firstTitleTextView.getResources().getString(R.string.episodes_number);
                viewHolder.extraFirstTitleTextView.setText(String.format(episodesLabel, getAvailableEpisodesCount()));
            }
        }
        else {

            viewHolder.secondTitleTextView.setText(getSeries().getTitleString());
            loadTabletStandardHeightImage(context, viewHolder.secondImageView);
            if(viewHolder.extraSecondTitleTextView != null) {
                String episodesLabel =  getAvailableEpisodesCount() == 1 ? viewHolder.secondTitleTextView.getResources().getString(R.string.episode_nr) :
                        viewHolder.secondTitleTextView.getResources().getString(R.string.episodes_number);
                viewHolder.extraSecondTitleTextView.setText(String.format(episodesLabel, getAvailableEpisodesCount()));
            }
        }
    }
}
