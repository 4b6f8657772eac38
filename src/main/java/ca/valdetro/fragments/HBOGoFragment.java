/*
 * A tab that shows a featured catalogue of movies, series, seasons and episodes, laid out as a
 * vertical list on phones and as a two-row horizontal strip with a large hero header on tablets.
 * The model comes from the app's data cache, or else from a JSON fetch whose result is cached
 * under the same key and then bound to whichever adapter the device uses. For a logged-in user on
 * the visible page, saved play positions are requested, and the reply updates list progress or the
 * hero play button. The fragment registers with the session and the watch list when its view is
 * created and unregisters when the view is destroyed. Clicks from the list rows and from the hero
 * header all go through one handler.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.adapters.MultiSizeTabletStandardsAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.NetworkType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.FeaturedAdapterM;
import ca.valdetro.gsonmodels.FeaturedEpisodeItemModel;
import ca.valdetro.gsonmodels.FeaturedHeadModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.gsonmodels.NetworkModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;
import ca.valdetro.interfaces.JSONFetcherModelListener;
import ca.valdetro.interfaces.SessionListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each listener interface is served by the fragment itself, so every callback reads and writes the
 * same fields listed below.
 */
public class HBOGoFragment extends BaseFragment implements JSONFetcherModelListener, AdapterView.OnItemClickListener, AdapterClickInterface,
		SessionListener, WatchListListener, APIPosterListener, View.OnClickListener {

	/**
	 * Also the prefix of the data-cache key, so the cached model is shared by every instance of
	 * this class.
	 */
	public static final String TAG = HBOGoFragment.class.getSimpleName();

	/**
	 * Null until it is read from the cache or a fetch succeeds; most methods do nothing while it
	 * is null.
	 */
	private FeaturedHeadModel mFeaturedModel = null;
	/**
	 * Created on phones only; stays null on tablets, which is why it is null-checked throughout.
	 */
	private FeaturedAdapterM mFeaturedAdapter = null;
	/**
	 * Set to null after a successful fetch, so onResume's restart check then fails and no second
	 * fetch starts.
	 */
	private JSONFetcher mJFetch;

	private View mView;
	private ListView mFeaturedList;
	private AlertDialogFragment mDialogFragment;
	/**
	 * Tablet-only adapter for the horizontal strip, set to two rows.
	 */
	private MultiSizeTabletStandardsAdapter mStandardsAdapter;
	private HListView mHorizontalListView;
	private RelativeLayout mHeroLayout;
	private LinearLayout mConnectionErrorLayout;
	/**
	 * The add and remove watch-list buttons last pressed; each is disabled on press and enabled
	 * again when the watch list reports back.
	 */
	private View mWatchListBtn;
	private View mWatchListCheckedBtn;
	/**
	 * Passed to the shared play-position helper.
	 */
	private APIPoster mPoster;

	/**
	 * Pixel height of one standard image on tablets; stays 0 until the first layout pass runs
	 * calculateImageHeights.
	 */
	private int mImageHeight;
	/**
	 * Mirrors setMenuVisibility, so play positions are only pulled for the page the user sees.
	 */
	private boolean mIsShown = false;
	/**
	 * Guards against overlapping play-position requests; cleared in onPostResponse, or in onStop
	 * when the request is cancelled.
	 */
	private boolean mLoadingVCS = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(getTmnApplication().isPhone()) {
			//Phone layout inflation
			mView = inflater.inflate(R.layout.fragment_featured, container, false);
		} else {
			//Tablets have the horizontal layout
			mView = inflater.inflate(R.layout.fragment_hbo, container, false);
		}

		// The retry view is inflated without attaching it; switchToFeatured adds it to the list's
		// parent only when the network is down.
		mConnectionErrorLayout = (LinearLayout) inflater.inflate(R.layout.not_connected_retry, container, false);

		// The cache is read before the views are set up, so switchToFeatured in onViewCreated can
		// bind a cached model at once without fetching.
		getCachedData();
		initViews(mView);
		return mView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so the list fields that switchToFeatured uses have already been
		// assigned by initViews.
		switchToFeatured();

		Session.getSharedInstance().addSessionListener(this);
		WatchList watchList = Session.getSharedInstance().getWatchList();
		watchList.addWatchListListener(this);

		if(Session.getSharedInstance().isLoggedIn()) {
			// A positive order index is taken as a sign that the watch list already holds data, so
			// the adapter can mark saved items right away.
			if(watchList.getOrderIndex() > 0 && mFeaturedAdapter != null) {
				mFeaturedAdapter.setWatchListedItems();
			}
		}
	}

	/**
	 * Loads the featured data for HBO
	 */
	private void switchToFeatured() {
		// With no model, either a fetch starts or the retry view is shown; with a model, it is
		// bound directly.
		if(mFeaturedModel == null) {
			if(TmnApplication.getNetworkStatus(getActivity().getApplicationContext())) {

				//We show a different list for phones
				if(getTmnApplication().isPhone()) {
					// The progress indicator shows as the empty view until the fetched adapter has
					// rows.
					mFeaturedList.setEmptyView(mView.findViewById(R.id.progress_indicator));
				}

				// The fetch reports back through didCompleteModelFetch, which receives the fetcher
				// type set here.
				mJFetch = new JSONFetcher(JsonFetcherType.FEATURED_HBO);
				mJFetch.addModelListener(this);
				mJFetch.execute(String.format("http://www.api-host.example/api/content/%s/featured.json", "HB"));
			} else {
				// Offline path: the retry button removes the error view from whichever container
				// holds it and calls this method again, which re-checks the network.
				Button retry = (Button)mConnectionErrorLayout.findViewById(R.id.try_again_btn);
				retry.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(getTmnApplication().isPhone()) {
							((RelativeLayout)mFeaturedList.getParent()).removeView(mConnectionErrorLayout);
						} else {
							((FrameLayout)mHorizontalListView.getParent()).removeView(mConnectionErrorLayout);
						}

						switchToFeatured();
					}
				});

				// An Android view can have only one parent, so the view is detached before each
				// add; without that a second offline attempt would fail when adding it again.
				if(getTmnApplication().isPhone()) {
					//We need to attach the retry view to the correct container
					if(mConnectionErrorLayout.getParent() != null) {
						((RelativeLayout)mFeaturedList.getParent()).removeView(mConnectionErrorLayout);
					}

					((RelativeLayout)mFeaturedList.getParent()).addView(mConnectionErrorLayout);
				} else {
					if(mConnectionErrorLayout.getParent() != null) {
						((FrameLayout)mHorizontalListView.getParent()).removeView(mConnectionErrorLayout);
					}
					((FrameLayout)mHorizontalListView.getParent()).addView(mConnectionErrorLayout);
				}
			}
		} else {
			loadFeaturedData();
		}
	}

	/**
	 * The View initializations differ between Tablets and Phones, so we set up different Views depending on the device.
	 * @param view Parent view
	 */
	private void initViews(final View view) {

		// Phones only need the list; tablets also build the adapter and a layout listener that
		// sizes the images.
		if(getTmnApplication().isPhone()) {
			mFeaturedList = (ListView)view.findViewById(R.id.listview_featured);
		} else {
			mHorizontalListView = (HListView)view.findViewById(R.id.standards_listview);
			mHorizontalListView.setEmptyView(view.findViewById(R.id.progress_indicator));

			mStandardsAdapter = new MultiSizeTabletStandardsAdapter(mHorizontalListView.getContext());
			mStandardsAdapter.setListener(this);
			mStandardsAdapter.setCenterVertical(true);
			// The standards adapter takes its right margin in pixels, converted from 50 dp.
			mStandardsAdapter.setRightMargin(TmnApplication.convertDip2Pixels(mHorizontalListView.getContext(), 50));
			mStandardsAdapter.setNumRows(2);

			ViewTreeObserver obs = mHorizontalListView.getViewTreeObserver();
			// Layout is the first point at which the screen size and orientation can be used, so
			// image heights are worked out here rather than during inflation.
			obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					// The listener stays registered until a positive height has been computed; the
					// call that removes it still recalculates once more below.
					if(mImageHeight > 0) {
						try {
							// The method that throws here is missing on older Android versions, so
							// the older, deprecated removal method is used as a fallback.
							mHorizontalListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} catch(NoSuchMethodError nsme) {
							mHorizontalListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}

					Activity activity = getActivity();
					// Skipped once the fragment is detached or the activity is closing, because
					// getResources needs an attached fragment.
					if(activity != null && !activity.isFinishing()) {
						calculateImageHeights(view.getContext());
					}
				}
			});
		}
	}

	/**
	 * Calculates the image heights of the standards based on the screen size and orientation. Called on layout of the listview.
	 */
	private void calculateImageHeights(Context context) {

		// All terms are pixel sizes of parts of a standard cell, rounded up, and are taken from
		// the space left for the two image rows.
		int rightMargin = TmnApplication.convertDip2PixelsCeil(context, 10); // standards layout margin
		int textPadding = TmnApplication.convertDip2PixelsCeil(context, 8) * 4; // standards layout text padding
		int text = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())) * 2; // standards layout text size
		int spacer = TmnApplication.convertDip2PixelsCeil(context, 1) * 2; // standards layout spacer
		int listViewPaddingTop = TmnApplication.convertDip2PixelsCeil(context, 10) * 2; //Featured listview top padding and bottom padding

		int screenSize;
		int orientation = this.getOrientation();
		// The long edge of the screen is used in either orientation: the height in portrait, the
		// width in landscape.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenSize = TmnApplication.getScreenHeight();
		} else {
			screenSize = TmnApplication.getScreenWidth();
		}

		// The compound assignment truncates back to int. Example: 1280 px becomes 1024; at 2 px
		// per dp and per sp the terms are 20, 64, 48, 4, 40 and 30, leaving 818.
		screenSize -= screenSize * 0.2f; //Keep 80% of the screen
		screenSize = screenSize - rightMargin - textPadding - text - spacer - listViewPaddingTop - 30;

		//Two rows of images
		mImageHeight = screenSize / 2;
		mStandardsAdapter.setImageHeight(mImageHeight);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Pagers call this to mark the visible page, and pullContentPlayPositions checks the flag.
		mIsShown = menuVisible;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On phones the adapter is refreshed on every resume, so play positions and watch-list
		// marks changed on other screens show up here.
		if(getTmnApplication().isPhone()) {
			if(mFeaturedAdapter != null) {
				pullContentPlayPositions();
				mFeaturedAdapter.setWatchListedItems();
				mFeaturedAdapter.notifyDataSetChanged();
			}
		} else {
			// On tablets only the hero's progress depends on play positions, so only a new pull is
			// needed.
			if(mHorizontalListView != null && mFeaturedModel != null) {

				pullContentPlayPositions();
			}
		}
		// A fetch cancelled in onStop is started again.
		if(mFeaturedModel == null && mJFetch != null && mJFetch.isCancelled()) {
			switchToFeatured();
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		if(mJFetch != null) {
			// The fetch is cancelled while stopped; onResume restarts it when the model is still
			// missing.
			mJFetch.cancel(true);
		}

		if(mPoster != null) {
			// The loading flag is cleared only when cancel reports success, so a later pull is not
			// blocked.
			if(mPoster.cancel(true)) {
				mLoadingVCS = false;
			}
		}
	}

	@Override
	public void onDestroyView() {

		WatchList watchList = Session.getSharedInstance().getWatchList();
		// Undoes the registrations made in onViewCreated, so the session and the watch list stop
		// calling back into a destroyed view.
		watchList.removeWatchListListener(this);

		Session.getSharedInstance().removeSessionListener(this);
		super.onDestroyView();
	}

	/**
	 * Add the hero item to the top of the listview as a header
	 * @param hero HeroModel with info on the header to be created
	 */
	private void addFeaturedHeroHeader(HeroModel hero) {
		// A null hero, which happens when the feed has no heroes, leaves the strip without a
		// header.
		if(mHorizontalListView != null && hero != null) {
			Context context = mHorizontalListView.getContext();
			Resources resources = context.getResources();

			// Any previous hero header is removed first, so that a reload replaces it instead of
			// adding a second header.
			if(mHorizontalListView != null && mHorizontalListView.getHeaderViewsCount() > 0) {
				mHorizontalListView.removeHeaderView(mHeroLayout);
			}

			LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mHeroLayout = (RelativeLayout)inflator.inflate(R.layout.row_featured_hero_hoz, mHorizontalListView, false);

			int orientation = getOrientation();
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Portrait heroes span the full screen width; landscape heroes are 65% of the
				// screen height wide, so 800 px gives 520 px.
				mHeroLayout.setLayoutParams(new AbsHListView.LayoutParams(TmnApplication.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				int width = (int) (TmnApplication.getScreenHeight() * 0.65f);
				mHeroLayout.setLayoutParams(new AbsHListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			TextView titleTextView = (TextView)mHeroLayout.findViewById(R.id.textview_name);
			TextView subTextView = (TextView)mHeroLayout.findViewById(R.id.textview_subtext);
			TextView extraInfoTextView = (TextView)mHeroLayout.findViewById(R.id.extra_information);
			RelativeLayout backgroundContent = (RelativeLayout)mHeroLayout.findViewById(R.id.background_content);

			//Add a gradiant/filmreel look
			if(backgroundContent != null) {
				backgroundContent.setBackgroundResource(NetworkModel.getFilmReelImage(NetworkType.HBO, true));
			}

			//Populate subText based on whatever is available (episode, season, etc)
			switch (hero.getFeaturedItem().getFeaturedItemType()) {
				case MOVIE:
					//Movie
					titleTextView.setText(hero.getFeaturedItem().getTitleString());
					break;
				case EPISODE:
					//Episode
					FeaturedEpisodeItemModel featuredEpisodeItem = (FeaturedEpisodeItemModel)hero.getFeaturedItem();
					titleTextView.setText(featuredEpisodeItem.getSeason().getSeries().getTitleString());
					subTextView.setText(featuredEpisodeItem.getTitleString());
					subTextView.setVisibility(View.VISIBLE);
					break;
				case SEASON:
					FeaturedSeasonItemModel featuredSeasonItem = (FeaturedSeasonItemModel)hero.getFeaturedItem();
					titleTextView.setText(featuredSeasonItem.getTitleString());

					break;
				case SERIES:
					//Series
					FeaturedSeriesItemModel featuredSeriesItem = (FeaturedSeriesItemModel)hero.getFeaturedItem();
					titleTextView.setText(featuredSeriesItem.getTitleString());
					subTextView.setText(featuredSeriesItem.getEpisodeCountInteger() + " " + resources.getString(R.string.bullet) + " "
							+ resources.getString(R.string.episodes));
					subTextView.setVisibility(View.VISIBLE);
					break;
			}

			// The trailer button, its separator and its label are shown or hidden as one group.
			if(hero.getFeaturedItem().isTrailerPlayable()) {
				mHeroLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.VISIBLE);
				mHeroLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.VISIBLE);
				mHeroLayout.findViewById(R.id.trailer_text).setVisibility(View.VISIBLE);

			} else {
				mHeroLayout.findViewById(R.id.imagebutton_view_trailer).setVisibility(View.GONE);
				mHeroLayout.findViewById(R.id.trailer_button_seperator).setVisibility(View.GONE);
				mHeroLayout.findViewById(R.id.trailer_text).setVisibility(View.GONE);
			}

			//Now populate the extra text below the movie title
			FeaturedItemModel heroItem = hero.getFeaturedItem();
			if(extraInfoTextView != null && heroItem != null) {
				extraInfoTextView.setText(TmnApplication.getBulletSeparatedExtraInformationM(context, heroItem, false));
			}

			// The fragment's onClick forwards each of these clicks with the first hero.
			mHeroLayout.findViewById(R.id.button_play).setOnClickListener(this);
			mHeroLayout.findViewById(R.id.imagebutton_add_watchlist).setOnClickListener(this);
			mHeroLayout.findViewById(R.id.watchlist_checked).setOnClickListener(this);
			mHeroLayout.findViewById(R.id.imagebutton_view_trailer).setOnClickListener(this);
			mHeroLayout.findViewById(R.id.valdetro_hero_imageview).setOnClickListener(this);
			mHeroLayout.findViewById(R.id.gradient_fade).setVisibility(View.VISIBLE);

			// The watch-list buttons are only toggled for logged-in users; otherwise they keep
			// their inflated visibility.
			if(Session.getSharedInstance().isLoggedIn()) {
				if(WatchList.isFeaturedItemInWatchListM(hero.getFeaturedItem())) {
					mHeroLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
					mHeroLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
				} else {
					mHeroLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.VISIBLE);
					mHeroLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
				}
			}

			// The hero image is built from the image's UUID with fixed parameters and loaded
			// asynchronously by Glide, bound to this fragment's lifecycle.
			String imageURL = APIConstants.getImageURLString("prod", hero.getImage().getUUID(), "DE", "IPHO", "700", "960");

			ImageView img = (ImageView)mHeroLayout.findViewById(R.id.valdetro_hero_imageview);
			Glide.with(this).load(imageURL).into(img);

			// Passing true makes the header selectable, so it can receive item clicks like the
			// standards.
			mHorizontalListView.addHeaderView(mHeroLayout, null, true);

			mHorizontalListView.setDividerWidth(TmnApplication.convertDip2Pixels(mHorizontalListView.getContext(), -40));

			//Show message to user if they lack ValdeTro Access (disable the play button)
			if(Session.getSharedInstance().isLoggedIn()) {
				// A logged-in user without access sees a message instead of the play and
				// watch-list controls.
				if(!Session.getSharedInstance().isTMNAuthorized()) {
					TextView subscribeMessage = (TextView) mHeroLayout.findViewById(R.id.subscribe_to_content_message);
					subscribeMessage.setVisibility(View.VISIBLE);
					subscribeMessage.setText(resources.getString(R.string.needs_tmn_access));
					mHeroLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
					mHeroLayout.findViewById(R.id.watchlist_text).setVisibility(View.GONE);
					mHeroLayout.findViewById(R.id.watchlist_button_seperator).setVisibility(View.GONE);
					mHeroLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
					mHeroLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
				}
			}

			// The play button can be hidden by several independent checks in turn; none of them
			// shows it again once it is hidden.
			if(!heroItem.isPlayableAndAvailableContent()) {
				mHeroLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
			}

			//Show message to user that content is coming soon/premiere date etc
			if(!heroItem.getAvailabilityWindow().shouldShowPlayButton()) {
				mHeroLayout.findViewById(R.id.button_play).setVisibility(View.GONE);
				titleTextView.setText(titleTextView.getText() + " " + resources.getString(R.string.bullet) + " " + subTextView.getText());
				subTextView.setText(resources.getString(R.string.premieres_on) + " " + TmnApplication.getFormattedDate(heroItem.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL));
				subTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Displays the featured data (calls the constructor in FeaturedAdapterM)
	 */
	private void loadFeaturedData() {
		if(mFeaturedModel != null) {
			// On phones heroes and standards are merged into one list; on tablets the first hero
			// becomes the header and the standards fill the strip.
			if(getTmnApplication().isPhone()) {
				// The phone adapter is built once and reused, so a second load rebinds the same
				// adapter and does not pick up new data.
				if(mFeaturedAdapter == null) {
					mFeaturedAdapter = new FeaturedAdapterM(mFeaturedModel.getFeaturedData().getHeroesAndStandards(false), mFeaturedList.getContext());
				}
				mFeaturedAdapter.addItemClickListener(this);
				mFeaturedList.setAdapter(mFeaturedAdapter);
				mFeaturedAdapter.setWatchListedItems();
			} else {
				// The first hero only; further heroes are not shown on tablets.
				addFeaturedHeroHeader(mFeaturedModel.getFeaturedData().getHeroes().isEmpty() ? null : mFeaturedModel.getFeaturedData().getHeroes().get(0));

				mStandardsAdapter.setItems(mFeaturedModel.getFeaturedData().getStandardsAsObjects());
				// May still be 0 if no layout has run yet; calculateImageHeights then sets the
				// real height on the adapter.
				mStandardsAdapter.setImageHeight(mImageHeight);
				mHorizontalListView.setAdapter(mStandardsAdapter);
			}
		}
	}

	/**
	 * Capture listview/gridview item click to get the corresponding data related to the item
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		StandardModel item;
		if(getTmnApplication().isPhone()) {
			// Phones read the item through the clicked view's adapter; tablets read it from the
			// standards adapter by the same position.
			item = (StandardModel) adapterView.getAdapter().getItem(position);
		} else {
			item = (StandardModel) mStandardsAdapter.getItem(position);
		}

		launchActivity(item);
	}

	private void getCachedData() {
		// Null if nothing was cached; the key matches the one written in didCompleteModelFetch.
		mFeaturedModel = (FeaturedHeadModel)getTmnApplication().getDataCacheManager().tryGet(TAG + FeaturedHeadModel.class.getSimpleName());
	}

	/**
	 * For logged in users, pulls their viewed positions from VCS for the featured elements the user will see.
	 */
	@SuppressWarnings("deprecation")
	public void pullContentPlayPositions() {
		// Requests are only made for a logged-in user, on the visible page, and when none is
		// already running.
		if(Session.getSharedInstance().isLoggedIn() && mIsShown && !mLoadingVCS) {
			if(mFeaturedModel != null) {
				// The flag is set from the helper's return value, and onPostResponse clears it
				// when the reply arrives.
				mLoadingVCS = pullContentPlayPositionsFeatured(mFeaturedModel, mPoster, mLoadingVCS, this);
			}
		}
	}

	/**
	 * Caters to view clicks for both phone and tablet (both heroAnd/or standard featured items)
	 */
	@Override
	public void adapterClickedView(View viewClicked, Object object) {


		int viewID = viewClicked.getId();

		// The object must be a StandardModel; onClick passes the first hero here, which works only
		// while HeroModel can be cast to StandardModel.
		StandardModel stand = (StandardModel)object;
		FeaturedItemModel item = stand.getFeaturedItem();
		switch (viewID) {

			case R.id.button_play:
				//Ask a logged out user to authenticate unless the item is a free preview, otherwise play
				if(!Session.getSharedInstance().isLoggedIn() && !item.getIsFreePreviewBoolean()) {
					startAuthenticationActivity(item.getAnalyticsName(), "Play button");
				} else {
					// The adult-genre state is set from the item's genres before playback starts.
					setAdultGenreM(item.getGenresArrayList());
					playContent(Integer.toString(item.getIdInteger()), getMovieRatingForLocationM(item.getRatingsArrayList()), item.getNetwork().getIdString(),
							item.getRuntimeInteger(), item.getMediaElapsedTime(), item.getGenreName(),
							item.getAnalyticsVideoType(), item.getAnalyticsEpisodeName(), item.getAnalyticsEpisodeNr(), item.getAnalyticsSeasonNr(),
							item.getAkamaiTitle(), item.getAkamaiShow(), item.getPosterImageModel().getUUID());
				}
				break;

			case R.id.imagebutton_add_watchlist:
				// add to WatchList
				if(!Session.getSharedInstance().isLoggedIn()) {
					startAuthenticationActivity(item.getAnalyticsName(), "Ma liste");
				} else {
					// The button stays disabled until onWatchListDidFinishExecuting enables it
					// again, which blocks repeated taps while the request runs.
					mWatchListBtn = viewClicked;
					mWatchListBtn.setEnabled(false);

					item.addItemToWatchlist();
					if(mFeaturedAdapter != null) {
						mFeaturedAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.watchlist_checked:
				// Logged-out taps on the checked button are ignored; they open no sign-in screen.
				if(Session.getSharedInstance().isLoggedIn()) {
					mWatchListCheckedBtn = viewClicked;
					mWatchListCheckedBtn.setEnabled(false);

					item.removeItemFromWatchList();
					if(mFeaturedAdapter != null) {
						mFeaturedAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.imagebutton_view_trailer:
				item.viewTrailer(this);
				break;

			case R.id.valdetro_hero_imageview:
			// Tapping either kind of image opens the item's own screen through launchActivity.
			case R.id.valdetro_standard_imageview:
				StandardModel standard = (StandardModel)object;
				launchActivity(standard);
				break;
		}
	}

	@Override
	public void onPostResponse(APIPosterType type, Object jsonObject, String episodeIDToOpen, int resultCode) {
		// Any other type, or a null body, is logged as an error; the loading flag is cleared in
		// every case.
		if(type == APIPosterType.PLAY_POSITION && jsonObject != null) {
			PlayPositionModel positionsModel = new PlayPositionModel((JSONObject)jsonObject);
			ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();

			if(getTmnApplication().isPhone()) {
				if(mFeaturedAdapter != null) {
					mFeaturedAdapter.setContentPlayPositions(vcsDocuments);
					mFeaturedAdapter.setWatchListedItems();
					mFeaturedAdapter.notifyDataSetChanged();
				}
			} else {
				// The hero's progress is only updated when the strip is visible, at least one
				// document came back and a hero exists.
				if(mHorizontalListView != null && mHorizontalListView.getVisibility() == View.VISIBLE && vcsDocuments.size() > 0
						&& mFeaturedModel != null && !mFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
					//Update progress bar
					float progressRatio = (float)vcsDocuments.get(0).getPhPosInteger()/(mFeaturedModel.getFeaturedData().getHeroes().get(0)).getFeaturedItem().getRuntimeInteger();
					PlayButton playButton = (PlayButton)mHeroLayout.findViewById(R.id.button_play);
					playButton.setProgress(progressRatio);
				}
			}

		} else {
			Log.e(TAG, "Error Getting VCS Documents");
		}

		mLoadingVCS = false;
	}

	/**
	 * Function is called when the watchlist has finished executing. Reorders are ignored, since they do not affect the list UI. If the work
	 * was successful, the watchlisted state of the items is refreshed; either way the watchlist buttons are enabled again.
	 * 
	 * @param watchListSuccessStatus
	 *            - whether the work succeeded
	 * @param watchListWorkType
	 *            - contains the type of work done, ie reorder.
	 */

	@SuppressWarnings("deprecation")
	@Override
	public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType) {
		// Reorders do not change which items are listed, so they are skipped. A failure leaves the
		// list unchanged and re-enables the pressed buttons, so the request can be retried.
		if(watchListWorkType != WatchListWorkType.REORDER) {
			if(watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
				if(mFeaturedAdapter != null) {
					mFeaturedAdapter.setWatchListedItems();
				}

				// On tablets the hero header is not part of the adapter, so its watch-list buttons
				// are refreshed here from the current watch-list state.
				if(!getTmnApplication().isPhone() && mHeroLayout != null) {
					if(mFeaturedModel != null && !mFeaturedModel.getFeaturedData().getHeroes().isEmpty()) {
						FeaturedItemModel item = (mFeaturedModel.getFeaturedData().getHeroes().get(0)).getFeaturedItem();
						if(item != null && WatchList.isFeaturedItemInWatchListM(item)) {
							mHeroLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.GONE);
							mHeroLayout.findViewById(R.id.watchlist_checked).setVisibility(View.VISIBLE);
						} else {
							mHeroLayout.findViewById(R.id.imagebutton_add_watchlist).setVisibility(View.VISIBLE);
							mHeroLayout.findViewById(R.id.watchlist_checked).setVisibility(View.GONE);
						}
					}
				}
			}

			// Both buttons are enabled again after success or failure, so the user can retry.
			if(mWatchListBtn != null) {
				mWatchListBtn.setEnabled(true);
			}

			if(mWatchListCheckedBtn != null) {
				mWatchListCheckedBtn.setEnabled(true);
			}
		}
	}

	@Override
	public void onLoginCompleted() {

	}

	@Override
	public void onLogoutCompleted() {
		// On logout the phone list drops the play positions and watch-list marks of the previous
		// user.
		if(mFeaturedAdapter != null) {
			mFeaturedAdapter.clearContentPlayPositions();
			mFeaturedAdapter.clearWatchListedItems(true);
		}
	}

	@Override
	public void onProfileChanged() {
		// A new profile has its own watch list and positions, so the marks are cleared and
		// positions pulled again.
		if(mFeaturedAdapter != null) {
			mFeaturedAdapter.clearWatchListedItems(true);
		}
		pullContentPlayPositions();
	}

	@Override
	public void onSessionInitialized() {

	}

	/**
	 * Onclick listener for the hero header. The clicks are passed along with the hero item
	 */
	@Override
	public void onClick(View v) {
		// Every header click uses the first hero, the same one that addFeaturedHeroHeader showed.
		switch (v.getId()) {
			case R.id.button_play:
				adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
				break;
			case R.id.imagebutton_add_watchlist:
				adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
				break;
			case R.id.watchlist_checked:
				adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
				break;
			case R.id.imagebutton_view_trailer:
				adapterClickedView(v, mFeaturedModel.getFeaturedData().getHeroes().get(0));
				break;
			case R.id.valdetro_hero_imageview:
				// Open the screen matching the hero's item type
				switch ((mFeaturedModel.getFeaturedData().getHeroes().get(0)).getFeaturedItem().getFeaturedItemType()) {
					case SERIES:
					case SEASON:
						//Series/Season
						try {
							Intent intent = new Intent(getActivity(), ContentGroupActivity.class);

							// The hero is serialized to bytes under the "item" extra; if that
							// fails with an IOException, the error is logged and no screen opens.
							intent.putExtra("item", TmnApplication.object2Bytes(mFeaturedModel.getFeaturedData().getHeroes().get(0)));
							startActivity(intent);
						} catch(IOException e) {
							Log.e(TAG, "Exception occurred: " + e.toString());
						}
						break;
					case EPISODE:
					case MOVIE:
						//Episode/Movie
						try {
							Intent intent = new Intent(getActivity(), DetailsActivity.class);
							intent.putExtra("item", TmnApplication.object2Bytes(mFeaturedModel.getFeaturedData().getHeroes().get(0)));
							startActivity(intent);
						} catch(IOException e) {
							Log.e(TAG, "Exception occurred: " + e.toString());
						}
						break;
				}

				break;
		}
	}

	/**
	 * Handle the model returned by our JSONfetcher, or show an error dialog if the fetch failed
	 * 
	 * @param fetcherType
	 *            Type of the fetch that completed
	 * @param model
	 *            Model returned by the fetcher
	 */
	@Override
	public void didCompleteModelFetch(JsonFetcherType fetcherType, Object model) {
		// The status is read from the fetcher, not from the model argument.
		if(mJFetch.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
			switch (fetcherType) {
				case FEATURED_HBO:
					mFeaturedModel = (FeaturedHeadModel)model;
					// Dropping the fetcher marks the load as done, so onResume will not restart
					// it.
					mJFetch = null;

					// The model is cached under the key that getCachedData reads, so a recreated
					// fragment can skip the fetch.
					getTmnApplication().getDataCacheManager().set(TAG + FeaturedHeadModel.class.getSimpleName(), mFeaturedModel);

					loadFeaturedData();
					// Runs after binding, so phone adapter updates from the reply find an adapter
					// to apply them to.
					pullContentPlayPositions();
					break;
				default:
					break;
			}
		} else {
			//Otherwise an error was encountered
			BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
			if(activity != null && !activity.isFinishing()) {
				// Dialogs are only shown while the activity is fully resumed; otherwise the
				// failure is dropped silently and the list keeps showing its progress indicator.
				if(activity.isFullyResumed()) {
					switch (mJFetch.getFetcherStatus()) {
						// Network errors and parse errors get different titles and messages but
						// the same choices: Retry calls switchToFeatured again, and Quit closes
						// the activity.
						case URL_NOT_FOUND_ERROR:
						case IO_ERROR:
						case CLIENT_PROTOCOL_ERROR:
							mDialogFragment = new AlertDialogFragment();
							mDialogFragment.setTitle(R.string.fetcher_network_error_title);
							mDialogFragment.setMessage(R.string.fetcher_network_error_message);
							mDialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
							mDialogFragment.setPositiveId(R.string.retry);
							mDialogFragment.setNegativeId(R.string.quit);
							mDialogFragment.setCallback(new FragmentAlertDialogCallback() {

								@Override
								public void doPositiveClick() {
									// The model is still null here, so switchToFeatured starts a
									// new fetch or shows the offline view.
									switchToFeatured();
								}

								@Override
								public void doNegativeClick() {
									if(getActivity() != null) {
										getActivity().finish();
									}
								}
							});
							mDialogFragment.show(getActivity().getFragmentManager(), "FETCHER_ERROR_DIALOG");
							break;
						case UNSUPPORTED_ENCODING_ERROR:
						case JSON_FETCH_ERROR:
						case JSON_PARSE_ERROR:
							mDialogFragment = new AlertDialogFragment();
							mDialogFragment.setTitle(R.string.fetcher_parse_error_title);
							mDialogFragment.setMessage(R.string.fetcher_parse_error_message);
							mDialogFragment.setType(AlertDialogFragment.TYPE_CUSTOM);
							mDialogFragment.setPositiveId(R.string.retry);
							mDialogFragment.setNegativeId(R.string.quit);
							mDialogFragment.setCallback(new FragmentAlertDialogCallback() {

								@Override
								public void doPositiveClick() {
									switchToFeatured();
								}

								@Override
								public void doNegativeClick() {
									if(getActivity() != null) {
										getActivity().finish();
									}
								}
							});

							mDialogFragment.show(getActivity().getFragmentManager(), "FETCHER_ERROR_DIALOG");
							break;
						// A success status cannot reach this branch, since it is handled above.
						case SUCCESS:
						default:
							break;
					}
				}
			}
		}
	}
}
