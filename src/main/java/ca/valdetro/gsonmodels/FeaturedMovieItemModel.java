/*
 * Movie item that adds trailer, director and cast lists from the JSON and fills in the hooks the
 * base type leaves empty. It chooses the row type from the free-preview flag, binds the title,
 * poster and trailer button for phone, upcoming and tablet rows, and plays the first trailer. The
 * watch-list calls are passed to the base movie-and-episode methods.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import ca.valdetro.R;
import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.adapters.TabletStandardPairAdapter;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.FeaturedItemType;
import ca.valdetro.fragments.BaseFragment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeaturedMovieItemModel extends FeaturedItemModel {

	private static final long serialVersionUID = -8745099691979633778L;

	/**
	 * The lists start empty, so the isEmpty checks below work when a key is absent from the JSON.
	 */
	@SerializedName ("trailers") private ArrayList<TrailerContentModel> mTrailers = new ArrayList<>();
	@SerializedName ("director_credits") private ArrayList<DirectorCreditsModel> mDirectorCredits = new ArrayList<>();
	@SerializedName ("cast_credits") private ArrayList<CastCreditsModel> mCastCredits = new ArrayList<>();

	public ArrayList<TrailerContentModel> getTrailersArrayList () { return mTrailers; }
	public ArrayList<DirectorCreditsModel> getDirectorCreditsArrayList () { return mDirectorCredits; }
	public ArrayList<CastCreditsModel> getCastCreditsArrayList () { return mCastCredits; }

	/**
	 * Always returns MOVIE, whatever was passed to setFeaturedItemType.
	 */
	@Override
	public FeaturedItemType getFeaturedItemType () { return FeaturedItemType.MOVIE; }

	// Adapter methods from FeaturedInterface
	public int getItemViewType () { return getIsFreePreviewBoolean() ? super.getItemViewType () : FeaturedAdapterM.VIEW_TYPE_STANDARD; }

	public View getAdapterView (ViewGroup parentView, Context context) {

		return getIsFreePreviewBoolean() ? super.getAdapterView(parentView, context) : getAdapterStandardView(parentView, context);
	}

	/**
	 * The trailer button is shown only when at least one trailer exists, and the subtitle is
	 * always hidden. The hero image comes from the id that is passed in.
	 */
	public void setHeroAdapterViewData (FeaturedAdapterM.ViewHolder vHolder, String id, Context context) {

		vHolder.titleTextView.setText (getTitleString());

		int trailerVisibility = getTrailersArrayList().isEmpty() ? View.GONE : View.VISIBLE;
		vHolder.trailerButtonImageView.setVisibility (trailerVisibility);

		vHolder.subtitleTextView.setVisibility (View.GONE);

		loadPhoneHeroImage (context, vHolder.heroImageView, id);
	}
	/**
	 * Non-hero rows show only the title and the portrait poster.
	 */
	public void setNonHeroAdapterViewData (FeaturedAdapterM.ViewHolder vHolder, String id, Context context) {

		vHolder.titleTextView.setText (getTitleString());
		loadPhoneStandardHeightImage (context, vHolder.heroImageView);
	}

	// Watch List methods from FeaturedInterface
	public void addItemToWatchlist () {

		super.addMovieAndEpisodeToWatchList();
	}
	public boolean isTrailerPlayable () {

		return !getTrailersArrayList().isEmpty();
	}
	/**
	 * Only the first trailer is played. Its id is the content id, and it is sent with the movie's
	 * network id, runtime, poster UUID and the trailer analytics type.
	 */
	public void viewTrailer (BaseFragment fragment) {

		if (!getTrailersArrayList().isEmpty()) {

			TrailerContentModel trailerContentModel = getTrailersArrayList().get (0);

			fragment.playContent (Integer.toString (trailerContentModel.getIdInteger()), "G", getNetwork().getIdString(), getRuntimeInteger(), 0, AppConstants.ANALYTICS_TRAILER, AppConstants.ANALYTICS_TRAILER, null, null, null, getAkamaiTitle(), getAkamaiShow(), getPosterImageModel().getUUID());
		}
	}
	public void removeItemFromWatchList () {

		super.removeMovieAndEpisodeFromWatchList();
	}

	// Upcoming methods from FeaturedInterface
	public boolean isPlayable () { return true; }
	/**
	 * Builds the info line as rating, genre and runtime with the bullet string between them. The
	 * genre is the first one or the not_available string. For example, a runtime of 7200 gives
	 * 7200 / 60 = 120 followed by the min string. The preview button is shown only when trailers
	 * exist.
	 */
	public NetworkModel setUpcomingAdapterViewData (UpcomingContentAdapter.UpcomingContentViewHolder vHolder, Context context) {

		vHolder._titleText.setText (getTitleString());
		String rating = TmnApplication.getMovieRatingForLocationM (vHolder._previewImage.getResources (),getRatingsArrayList());

		String genre = vHolder._previewImage.getResources ().getString (R.string.not_available);
		ArrayList<GenreModel> genreModelArrayList = getGenresArrayList();
		if (genreModelArrayList.size() > 0) {

			genre = genreModelArrayList.get(0).getNameString();
		}

		String bulletStr = vHolder._previewImage.getResources ().getString (R.string.bullet);
		String runtimeString = String.format ("%s %s", getRuntimeInteger () / 60 , vHolder._previewImage.getResources().getString (R.string.min));

		vHolder._infoText.setText (rating + " " + bulletStr + " " + genre + " " + bulletStr + " " + runtimeString);

		if (!getTrailersArrayList().isEmpty()) {

			vHolder._previewButton.setVisibility (View.VISIBLE);

		} else {

			vHolder._previewButton.setVisibility (View.GONE);
		}

		loadPhoneUpcomingHeightImage (context, vHolder._previewImage);

		return getNetwork();
	}

	// Standard view placeholder methods from FeaturedInterface
	public void setTabletStandardData (TabletFeaturedAdapter.ViewHolderTablet vHolder, Context context, boolean isFirst, int standardsHeightPixels, int standardRightMarginPixels) {

		// The left title view is null-checked because not every holder has one.
		if (vHolder.titleTextViewLeft != null) {
			vHolder.titleTextViewLeft.setText (getTitleString());
		}
		setTabletStandardViewParams (vHolder.background, isFirst, standardsHeightPixels, standardRightMarginPixels);
		loadTabletStandardHeightImage (context, vHolder.heroImageView);
	}

	/**
	 * isFirst fills the right-aligned first half of the pair, and otherwise the left-aligned
	 * second half is filled.
	 */
	public void setTabletStandardPairData (TabletStandardPairAdapter.ViewHolderTabletPair vHolder, Context context, boolean isFirst, int standardPairHeightPixels) {

		if (isFirst) {

			setStandardImageParams (vHolder.firstImageView, Gravity.RIGHT, standardPairHeightPixels);
			setStandardSeparatorParams (vHolder.firstDivider, Gravity.RIGHT);
			vHolder.firstTitleTextView.setText (getTitleString());
			loadTabletStandardHeightImage (context, vHolder.firstImageView);

		} else {

			setStandardImageParams (vHolder.secondImageView, Gravity.LEFT, standardPairHeightPixels);
			setStandardSeparatorParams (vHolder.secondDivider, Gravity.LEFT);
			vHolder.secondTitleTextView.setText (getTitleString());
			loadTabletStandardHeightImage (context, vHolder.secondImageView);
		}
	}
}
