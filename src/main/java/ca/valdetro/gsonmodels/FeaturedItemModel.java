/*
 * Gson-mapped content item that builds and fills rows for featured, upcoming and tablet lists, and
 * acts on the shared watch list. The inflate methods create phone rows, attach a
 * FeaturedAdapterM.ViewHolder as the view tag and size the image from the screen width. The bind
 * hooks are left empty or fixed here so a subtype such as FeaturedMovieItemModel can fill them,
 * while the sizing and Glide image-loading helpers are shared. Navigation methods choose a phone
 * or tablet activity class. The watch-list methods use the inherited watchlist id as state: 0
 * means not listed, and -1 marks an add request already sent.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.PopupCardActivity;
import ca.valdetro.activities.PopupCardGroupActivity;
import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.adapters.TabletStandardPairAdapter;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.FeaturedItemType;
import ca.valdetro.enums.WorkflowStateType;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.objects.WatchListIdentifiers;

import com.bumptech.glide.Glide;
import com.google.gson.annotations.SerializedName;

import it.sephiroth.android.library.widget.AbsHListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedItemModel extends ContentModel implements FeaturedInterface, Serializable {

	private static final long serialVersionUID = -5420930034893115089L;

	/**
	 * Both images start as empty ImageModel objects, so the getters and the getUUID() calls in the
	 * loaders have a non-null object when the JSON has no such key.
	 */
	@SerializedName ("poster_image") private ImageModel mPosterImage = new ImageModel();
	@SerializedName ("key_art_image") private ImageModel mKeyArtImage = new ImageModel();

	/**
	 * Stays null until setFeaturedItemType is called; FeaturedMovieItemModel overrides the getter
	 * and ignores this field.
	 */
	private FeaturedItemType mFeaturedItemType = null;

	public ImageModel getPosterImageModel () { return mPosterImage; }
	public ImageModel getKeyArtImageModel () { return mKeyArtImage; }
	public FeaturedItemType getFeaturedItemType () { return mFeaturedItemType; }
	public void setFeaturedItemType (FeaturedItemType featuredItemType) {
		mFeaturedItemType = featuredItemType;
	}

	// Adapter methods from FeaturedInterface
	public int getItemViewType () { return FeaturedAdapterM.VIEW_TYPE_STANDARD_WIDE; }

	/**
	 * Inflates the wide row without attaching it and binds only the hero image and title into the
	 * holder. Storing the holder as the view tag lets the adapter fill the recycled view later
	 * through the set...AdapterViewData hooks.
	 */
	public View getAdapterView (ViewGroup parentView, Context context) {

		LayoutInflater inflater = LayoutInflater.from (context);
		View convertView = inflater.inflate (R.layout.row_featured_standard_wide, parentView, false);

		FeaturedAdapterM.ViewHolder viewHolder = new FeaturedAdapterM.ViewHolder();
		viewHolder.heroImageView = (ImageView)convertView.findViewById (R.id.valdetro_standard_imageview);
		setStandardWideImageParams (viewHolder.heroImageView, context);
		viewHolder.titleTextView = (TextView)convertView.findViewById (R.id.title);
		convertView.setTag (viewHolder);

		return convertView;
	}

	/**
	 * Same as getAdapterView but uses the portrait row layout and portrait sizing;
	 * FeaturedMovieItemModel picks between the two.
	 */
	public View getAdapterStandardView (ViewGroup parentView, Context context) {

		LayoutInflater inflater = LayoutInflater.from (context);
		View convertView = inflater.inflate (R.layout.row_featured_standard, parentView, false);

		FeaturedAdapterM.ViewHolder viewHolder = new FeaturedAdapterM.ViewHolder();
		viewHolder.heroImageView = (ImageView)convertView.findViewById (R.id.valdetro_standard_imageview);
		setStandardImageParams (viewHolder.heroImageView, context);
		viewHolder.titleTextView = (TextView)convertView.findViewById (R.id.title);
		convertView.setTag (viewHolder);

		return convertView;
	}

	/**
	 * Portrait sizing: width is the screen width minus 96dp and height is 1.48 times that. If 96dp
	 * were 288px on a 1080px screen, the width would be 792 and the height (int)1172.16 = 1172.
	 */
	private void setStandardImageParams (ImageView imageView, Context context) {

		//subtract padding pixels
		int paddingPixels = TmnApplication.convertDip2Pixels (context, 96);
		//adjust standard width for new padding
		int adjustedStandardWidth = TmnApplication.getScreenWidth() - paddingPixels;
		//set image layout params
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
				adjustedStandardWidth,
				(int)(adjustedStandardWidth * 1.48)
		);
		imageView.setLayoutParams (params);
	}

	/**
	 * Landscape sizing with only 48dp of padding and a 0.76 ratio: if 48dp were 144px on a 1080px
	 * screen, the width would be 936 and the height (int)711.36 = 711.
	 */
	private void setStandardWideImageParams (ImageView imageView, Context context) {

		//subtract padding pixels
		int paddingPixels = TmnApplication.convertDip2Pixels (context, 48);
		//adjust standard width for new padding
		int adjustedStandardWidth = TmnApplication.getScreenWidth() - paddingPixels;
		//set image layout params
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
				adjustedStandardWidth,
				(int)(adjustedStandardWidth * 0.76)
		);
		imageView.setLayoutParams (params);
	}

	/**
	 * Both bind hooks do nothing in the base type, so a plain item keeps whatever the inflated
	 * layout shows.
	 */
	public void setHeroAdapterViewData (FeaturedAdapterM.ViewHolder vHolder, String id, Context context) {}
	public void setNonHeroAdapterViewData (FeaturedAdapterM.ViewHolder vHolder, String id, Context context) {
	}

	// Navigation methods from FeaturedInterface
	public Intent getFeaturedPageOnItemSelectedIntent (HomeActivity homeActivity) {

		TmnApplication tmnApplication = homeActivity.getTmnApplication();

		// Only the target class depends on the device type, and the intent is returned with no
		// extras. Phones go to DetailsActivity and tablets to PopupCardActivity.
		Class childActivityClass = tmnApplication.isPhone() ? DetailsActivity.class : PopupCardActivity.class;
		return new Intent (homeActivity, childActivityClass);
	}

	public Intent classSelector (HomeActivity homeActivity) {

		TmnApplication tmnApplication = homeActivity.getTmnApplication();

		// Group navigation goes to ContentGroupActivity on phones and PopupCardGroupActivity on
		// tablets.
		Class childActivityClass = tmnApplication.isPhone() ? ContentGroupActivity.class : PopupCardGroupActivity.class;
		return new Intent (homeActivity, childActivityClass);
	}

	public Intent collectionsSelector (HomeActivity homeActivity) {

		TmnApplication tmnApplication = homeActivity.getTmnApplication();

		// Collections use the same phone target as classSelector, but tablets get the single
		// PopupCardActivity instead of the group popup.
		Class childActivityClass = tmnApplication.isPhone() ? ContentGroupActivity.class : PopupCardActivity.class;
		return new Intent (homeActivity, childActivityClass);
	}

	// Watch List methods from FeaturedInterface
	public void addItemToWatchlist () {}
	/**
	 * The analytics event fires on every call, even when nothing is sent. The add request goes out
	 * only while the id is 0, and marking it -1 first makes repeated taps skip until the id is
	 * reset.
	 */
	public void addMovieAndEpisodeToWatchList () {

		TMNTrackingHelper.trackAddToFavorites (getAnalyticsName ());

		if (getWatchlistIdInteger () == 0) {

			setWatchlistIdInteger (-1); //set to has value to prevent spamming

			int[] itemIDs = { getIdInteger () };
			WatchList watchList = Session.getSharedInstance().getWatchList ();
			watchList.addToWatchList (itemIDs, null, watchList.getOrderIndex ());
		}
	}

	// Trailer methods from FeaturedInterface
	public boolean isTrailerPlayable () { return false; }
	public void viewTrailer (BaseFragment fragment) {}

	public void removeItemFromWatchList () {}
	/**
	 * Removal runs two passes: first over the loaded watch-list entries, then over the id map from
	 * WatchListIdentifiers. Each match sends a delete and resets the id to 0.
	 */
	public void removeMovieAndEpisodeFromWatchList () {

		WatchList watchList = Session.getSharedInstance().getWatchList ();

		// A positive order index is taken to mean entries are loaded; at 0 or below the loop is
		// skipped and only the identifier pass runs.
		if (watchList.getOrderIndex() > 0) { //has object

			ArrayList<WatchListItemModel> watchListArrayList = watchList.getWatchListArrayList();

			// An explicit Iterator is used so that entries can be removed during the walk without
			// a ConcurrentModificationException.
			Iterator<WatchListItemModel> i = watchListArrayList.iterator();

			while (i.hasNext()) {

				WatchListItemModel watchListItemModel = i.next();

				// The match is on the program id, but the delete uses the watch-list entry's own
				// id. The loop keeps going, so every matching entry is removed.
				if (watchListItemModel.getWatchListProgram().getIdInteger() == getIdInteger()) {

					int[] itemIDs = {watchListItemModel.getIdInteger()};

					i.remove();

					watchList.deleteFromWatchList(itemIDs);

					setWatchlistIdInteger(0);
				}
			}
		}

		// The id map is keyed by program id as a string. For example, with program 42 and ids
		// {"42": 7}, entry 7 is deleted.
		WatchListIdentifiers watchListIdentifiers = watchList.getWatchListIdentifiers();

		if (watchListIdentifiers != null) {

			try {
				JSONObject watchListIdentifiersIdsJSONObject = watchListIdentifiers.getIdsJSONObject ();
				String programIdKey = Integer.toString(getIdInteger());
				if (watchListIdentifiersIdsJSONObject != null) {
					// isNull is true both for a missing key and for a JSON null, so getInt only
					// runs when a value is present.
					if (!watchListIdentifiersIdsJSONObject.isNull(programIdKey)) {
						int watchListId = watchListIdentifiers.getIdsJSONObject ().getInt(programIdKey);
						int[] itemIDs = {watchListId};
						watchList.deleteFromWatchList(itemIDs);
						setWatchlistIdInteger(0);
					}
				}
			}
			catch (JSONException je) {

				// A JSONException, such as a value that is not an int, is logged and swallowed,
				// and the watchlist id keeps its previous value.
				Log.e (FeaturedItemModel.class.getSimpleName(), "Exception occurred: " + je.toString());
			}
		}
	}

	// Upcoming methods from FeaturedInterface
	public boolean isPlayableAndAvailableContent () { return isPlayable() && isAvailable(); }
	/**
	 * Returns elapsed time divided by runtime, or 0 when either is 0, which avoids dividing by
	 * zero. For example, 1800 of 5400 gives 0.333. The result is not clamped to 1.
	 */
	public float getMovieProgress () {

		float progress = 0.0f;

		if (getMediaElapsedTime() != 0 && getRuntimeInteger() != 0) {

			progress = (float)getMediaElapsedTime() / (float)getRuntimeInteger();
		}

		return progress;
	}
	/**
	 * The base type is never playable, so isPlayableAndAvailableContent is false here whatever the
	 * workflow state is.
	 */
	public boolean isPlayable () { return false; }
	/**
	 * Only the AVAILABLE workflow state counts as available.
	 */
	public boolean isAvailable () {

		return getWorkflowState().getWorkflowStateType() == WorkflowStateType.AVAILABLE;
	}
	/**
	 * The base type loads only the wide preview image and returns the network so the caller can
	 * show it.
	 */
	public NetworkModel setUpcomingAdapterViewData (UpcomingContentAdapter.UpcomingContentViewHolder vHolder, Context context) {

		loadPhoneUpcomingWideImage (context, vHolder._previewImage);

		return getNetwork ();
	}

	// Hero view placeholder methods from FeaturedInterface
	public void setTabletHeroData (Context context, String keyArtUUIDString, ImageView imageView, String titleString, TextView titleTV, TextView infoTV) {

		// The key art UUID comes from the caller rather than from mKeyArtImage.
		titleTV.setText (titleString);
		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", keyArtUUIDString, "DE", "IPAD", "1660", "668"))
				.into (imageView);
	}

	// Standard view placeholder methods from FeaturedInterface
	public void setTabletStandardData (TabletFeaturedAdapter.ViewHolderTablet vHolder, Context context, boolean isFirst, int standardsHeightPixels, int standardRightMarginPixels) {}
	/**
	 * A non-first item with a margin of -1 gets AbsHListView params, i.e. it sits directly in the
	 * horizontal list. Every other case gets FrameLayout params: the first item is centred
	 * vertically, and any margin of 0 or more becomes the right margin.
	 */
	public void setTabletStandardViewParams (View layout, boolean isFirst, int standardsHeightPixels, int standardRightMarginPixels) {

		if (!isFirst && standardRightMarginPixels == -1) {

			AbsHListView.LayoutParams params = new AbsHListView.LayoutParams (
					AbsHListView.LayoutParams.WRAP_CONTENT,
					standardsHeightPixels);
			layout.setLayoutParams (params);

		} else {

			FrameLayout.LayoutParams params =
					new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, standardsHeightPixels);
			if (isFirst) {
				params.gravity = Gravity.CENTER_VERTICAL;
			}
			if (standardRightMarginPixels > -1) {
				params.rightMargin = standardRightMarginPixels;
			}
			layout.setLayoutParams (params);
		}
	}

	public void setTabletStandardPairData (TabletStandardPairAdapter.ViewHolderTabletPair vHolder, Context context, boolean isFirst, int standardPairHeightPixels) {}
	/**
	 * The width is half the pair height minus half of 96dp, using integer halves, and the height
	 * is 0.672 times the width. If the pair height were 1200 and the padding 288, the width would
	 * be 456 and the height 306.
	 */
	public void setStandardImageParams (ImageView imageView, int gravity, int standardPairHeightPixels) {

		//subtract padding pixels
		int paddingPixels = TmnApplication.convertDip2Pixels (imageView.getContext (), 96);
		//adjust standard width for new padding
		int adjustedStandardWidth = standardPairHeightPixels / 2 - paddingPixels / 2;
		//set image layout params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
				adjustedStandardWidth,
				(int)(adjustedStandardWidth * 0.672)
		);
		params.gravity = gravity;
		imageView.setLayoutParams (params);
	}

	/**
	 * The divider is 1px high and as wide as half the screen minus half of 96dp, so each half of a
	 * pair gets its own line.
	 */
	public void setStandardSeparatorParams (View dividerView, int gravity) {

		//subtract padding pixels
		int paddingPixels = TmnApplication.convertDip2Pixels(dividerView.getContext(), 96);
		//adjust standard width for new padding
		int adjustedStandardWidth = TmnApplication.getScreenWidth() / 2 - paddingPixels / 2;
		//set divider layout params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				adjustedStandardWidth,
				1
		);
		params.gravity = gravity;
		dividerView.setLayoutParams(params);
	}

	/**
	 * Each loader builds a URL from the poster UUID and fixed size arguments through APIConstants,
	 * and Glide fills the view asynchronously using the given context.
	 */
	public void loadTabletStandardWideImage (Context context, ImageView imageView) {

		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", getPosterImageModel().getUUID(), "LA", "IPAD", "544", "408"))
				.into (imageView);
	}
	public void loadTabletStandardHeightImage (Context context, ImageView imageView) {

		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", getPosterImageModel().getUUID(), "PO", "IPHO", "380", "568"))
				.into (imageView);
	}

	/**
	 * This is the only loader here besides setTabletHeroData whose image UUID comes from the
	 * caller.
	 */
	public void loadPhoneHeroImage (Context context, ImageView imageView, String heroImageUUID) {

		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", heroImageUUID, "DE", "ANPH", "480", "800"))
				.into (imageView);
	}

	public void loadPhoneStandardWideImage (Context context, ImageView imageView) {

		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", getPosterImageModel().getUUID(), "LA", "IPAD", "342", "240"))
				.into (imageView);
	}
	public void loadPhoneStandardHeightImage (Context context, ImageView imageView) {

		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", getPosterImageModel().getUUID(), "PO", "IPAD", "272", "410"))
				.into (imageView);
	}
	public void loadPhoneUpcomingWideImage (Context context, ImageView imageView) {

		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", getPosterImageModel().getUUID(), "LA", "IPHO", "156", "114"))
				.into (imageView);
	}
	public void loadPhoneUpcomingHeightImage (Context context, ImageView imageView) {

		Glide.with (context)
				.load (APIConstants.getImageURLString("prod", getPosterImageModel().getUUID(), "PO", "IPHO", "78", "114"))
				.into (imageView);
	}

	/**
	 * The analytics name is the title, and the episode, episode-number and season getters return
	 * null here.
	 */
	public String getAnalyticsName () {

		return getTitleString();
	}
	public String getAnalyticsEpisodeName () {

		return null;
	}
	public String getAnalyticsEpisodeNr () {

		return null;
	}
	public String getAnalyticsSeasonNr () {

		return null;
	}
	public String getAnalyticsVideoType () {

		return AppConstants.ANALYTICS_MOVIE;
	}

	/**
	 * The Akamai title and show are both the plain title.
	 */
	public String getAkamaiTitle () {

		return getTitleString();
	}

	public String getAkamaiShow () {

		return getTitleString();
	}
}
