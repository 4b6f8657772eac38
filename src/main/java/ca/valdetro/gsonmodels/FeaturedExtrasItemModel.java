/*
 * Extras kind of featured item, with no fields of its own: every layout shows just its title, and
 * the phone hero hides both the trailer button and the subtitle. It reports itself as always
 * playable and tags analytics as extras. Watchlist changes go straight to the session's watchlist
 * by program id instead of through the base movie and episode routines.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.view.View;

import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.FeaturedItemType;

public class FeaturedExtrasItemModel extends FeaturedItemModel {

    private static final long serialVersionUID = 7804081774938752851L;

    public FeaturedExtrasItemModel() {

    }

    @Override
    public FeaturedItemType getFeaturedItemType() {
        return FeaturedItemType.EXTRAS;
    }

    @Override
    public void setHeroAdapterViewData(FeaturedAdapterM.ViewHolder viewHolder, String alternativeImageUrl, Context context) {
        viewHolder.titleTextView.setText(getTitleString());
        viewHolder.trailerButtonImageView.setVisibility(View.GONE);
        viewHolder.subtitleTextView.setVisibility(View.GONE);
        loadPhoneHeroImage(context, viewHolder.heroImageView, alternativeImageUrl);    }

    @Override
    public void setNonHeroAdapterViewData(FeaturedAdapterM.ViewHolder viewHolder, String alternativeImageUrl, Context context) {
        viewHolder.titleTextView.setText(getTitleString());
        loadPhoneStandardWideImage(context, viewHolder.heroImageView);    }

    @Override
    public void setTabletStandardData(TabletFeaturedAdapter.ViewHolderTablet vHolder, Context context, boolean mainCarousel, int carouselHeight, int defaultMargin) {
        // The title is set only when the holder has a left title view; the background sizing and
        // the image are applied in either case.
        if (vHolder.titleTextViewLeft != null)
            vHolder.titleTextViewLeft.setText(getTitleString());
        setTabletStandardViewParams(vHolder.background, mainCarousel, carouselHeight, defaultMargin);
        loadTabletStandardWideImage(context, vHolder.heroImageView);
    }
    @Override
    public void addItemToWatchlist() {
        WatchList watchList = Session.getSharedInstance().getWatchList();
        // Wraps this item's id in a one-element array and adds it at the watchlist's current order
        // index, passing null as the second argument.
        int[] programIds = new int[]{this.getIdInteger()};
        watchList.addToWatchList(programIds, null, watchList.getOrderIndex());
    }

    @Override
    public void removeItemFromWatchList() {
        WatchList watchList = Session.getSharedInstance().getWatchList();
        // Deletion takes the watchlist entry id looked up from this program id, not the program id
        // that adding uses.
        int[] programIds = new int[]{watchList.getContentWatchListIdFromProgramId(this.getIdInteger())};
        watchList.deleteFromWatchList(programIds);
    }


    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public String getAnalyticsVideoType() {
        return AppConstants.ANALYTICS_EXTRAS;
    }

}
