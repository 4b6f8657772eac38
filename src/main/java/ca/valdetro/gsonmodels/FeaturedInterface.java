/*
 * Contract for a featured item that lets adapters and fragments drive it without knowing its
 * concrete type. It covers availability and playability checks, binding to phone hero and standard
 * cells, upcoming rows, and tablet hero, standard and paired cells. It also covers the analytics
 * and Akamai naming strings, watchlist add and remove, and trailer playback. In the episode
 * implementation shown, the binding methods both fill the views and start the image loads.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.adapters.TabletStandardPairAdapter;
import ca.valdetro.fragments.BaseFragment;

public interface FeaturedInterface {

    boolean isAvailable();

    boolean isPlayable();

    boolean isPlayableAndAvailableContent();

    void viewTrailer(BaseFragment baseFragment);

    /* Phone view */
    /* Feature view */
    void setHeroAdapterViewData(FeaturedAdapterM.ViewHolder viewHolder, String alternativeImageUrl, Context context);

    void setNonHeroAdapterViewData(FeaturedAdapterM.ViewHolder viewHolder, String alternativeImageUrl, Context context);

    /* Upcoming view */
    NetworkModel setUpcomingAdapterViewData(UpcomingContentAdapter.UpcomingContentViewHolder holder, Context context);

    /* Tablet view */
    void setTabletHeroData(Context context, String alternativeImageUrl, ImageView defaultImageView, String alternativeImageType, TextView titleTV, TextView subTitle);

    void setTabletStandardData(TabletFeaturedAdapter.ViewHolderTablet vHolder, Context context, boolean mainCarousel, int carouselHeight, int defaultMargin);

    /**
     * The third parameter is named mainCarousel here; the episode implementation treats it as
     * choosing the left or right half of the pair.
     */
    void setTabletStandardPairData(TabletStandardPairAdapter.ViewHolderTabletPair viewHolderTablet, Context context, boolean mainCarousel, int defaultMargin);

    String getAnalyticsVideoType();

    String getAnalyticsEpisodeName();

    String getAnalyticsEpisodeNr();

    String getAnalyticsSeasonNr();

    String getAnalyticsName();

    float getMovieProgress();

    int getItemViewType();

    View getAdapterView(ViewGroup parent, Context context);

    void addItemToWatchlist();

    void removeItemFromWatchList();

    String getAkamaiTitle();

    String getAkamaiShow();

    boolean isTrailerPlayable();
}
