/*
 * Shows featured content, as one vertical list on phones and as a hero pager with a page indicator
 * above a horizontal standards list on tablets. The featured model comes from the application's
 * data cache when it is there. Otherwise onResume fetches it, and on success it is cached and
 * bound by loadFeaturedData, which builds fresh adapters. After binding, and only while the
 * fragment is visible to a logged-in user, play positions are requested and passed to the adapters
 * in onPostResponse; mLoadingVCS blocks a new request while one is marked pending. From
 * onViewCreated to onDestroyView the fragment listens for session and watch-list events and
 * refreshes its adapters on each.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ca.valdetro.R;
import ca.valdetro.activities.BaseFragmentActivity;
import ca.valdetro.adapters.FeaturedHeroPagerAdapter;
import ca.valdetro.adapters.TabletFeaturedAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.JsonFetcherStatus;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.FeaturedAdapterM;
import ca.valdetro.gsonmodels.FeaturedHeadModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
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
import ca.valdetro.widgets.HeroViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class  FeaturedFragment extends BaseFragment
					implements  AdapterView.OnItemClickListener, AdapterClickInterface, 
								JSONFetcherModelListener,
								WatchListListener, APIPosterListener,
								it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
								SessionListener, View.OnClickListener
{
	/**
	 * Used both as the log tag and as the prefix of the cache key, so renaming the class changes
	 * the key and any model cached under the old key is no longer found.
	 */
	public final static String TAG = FeaturedFragment.class.getSimpleName();
	
	// Mobile
	private ListView                mFeaturedList;
	/**
	 * Phone-only adapter; it stays null on tablets and when the phone model list is empty, so
	 * every use checks for null.
	 */
	private FeaturedAdapterM        mFeaturedAdapter = null;
	// Tablet
	private HListView	            mStandardsListView;
	/**
	 * Tablet-only views and adapters; they stay null on phones.
	 */
	private HeroViewPager           mHeroPager;
	private CirclePageIndicator     _heroPagerIndicator;
	private TabletFeaturedAdapter   mStandardsFeaturedAdapter = null;
	private FeaturedHeroPagerAdapter mHeroFeaturedAdapter = null;
	// Featured Generic
	private int                   	mAvailableHeight;
	/**
	 * Current featured fetch; onStop cancels it, and didCompleteModelFetch reads its status.
	 */
	private JSONFetcher             _jFetch;
	/**
	 * Null means no model is cached or fetched yet, which makes onResume start a fetch.
	 */
	private FeaturedHeadModel       mFeaturedModel = null;
	/**
	 * Inflated once and reused; pullFeaturedData adds it to the list's RelativeLayout parent when
	 * offline, and the retry button removes it.
	 */
	private LinearLayout            mConnectionErrorLayout;
	private APIPoster               mPoster;
	// Watch Lists
	private View                    mWatchListBtn;
	private View                    mWatchListCheckedBtn;
	/**
	 * Mirrors setMenuVisibility and gates play-position requests so hidden pages don't send them.
	 */
	private boolean                 mIsShown = false;
	/**
	 * True while a play-position request is pending; cleared by onPostResponse, or by onStop when
	 * cancel succeeds.
	 */
	private boolean                 mLoadingVCS = false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_featured, container, false);
		mConnectionErrorLayout = (LinearLayout) inflater.inflate(R.layout.not_connected_retry, container, false);
		
		initViews(view);
		
		// Binds a cached model at once; onResume then skips the network fetch because
		// mFeaturedModel is set.
		getFeaturedModel();
		if(mFeaturedModel != null) {
			loadFeaturedData(mFeaturedModel);
		}
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered here and removed in onDestroyView, so session and watch-list callbacks only
		// arrive while the view exists.
		Session.getSharedInstance().addSessionListener(this);
		WatchList watchList = Session.getSharedInstance().getWatchList();
		watchList.addWatchListListener(this);
	}

	@Override
	public void onDestroyView() {
		Session.getSharedInstance().getWatchList().removeWatchListListener(this);
		Session.getSharedInstance().removeSessionListener(this);
		super.onDestroyView();
	}

	private void initViews(final View view) {
		if(getTmnApplication().isPhone()) {
			mFeaturedList = (ListView) view.findViewById(R.id.listview_featured);
			mFeaturedList.setOnItemClickListener(this);
			// The progress indicator shows until an adapter with items is set.
			mFeaturedList.setEmptyView(view.findViewById(R.id.progress_indicator));
		} 
		else {
			mStandardsListView = (HListView) view.findViewById(R.id.standards_listview);
			mStandardsListView.setOnItemClickListener(this);
            mStandardsListView.setEmptyView(view.findViewById(R.id.progress_indicator));

            mHeroPager = (HeroViewPager) view.findViewById(R.id.heros_pager);
            _heroPagerIndicator = (CirclePageIndicator) view.findViewById(R.id.heros_pager_indicator);

			// Calculate the available size once the view has been laid out.
			ViewTreeObserver obs = view.getViewTreeObserver();
			// The root height is only known after layout, so the tablet sizes are computed in this
			// one-shot layout callback.
			obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removing the listener after its first call keeps later layout passes from
					// resizing again.
					if(view.getViewTreeObserver().isAlive()) {
						try {
						   view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} catch(NoSuchMethodError e) {
							// android level pre jelly bean
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
					mAvailableHeight = view.getHeight();
					setTabletViewSizes();
				}
			});
		}
	}

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Feeds the visibility gate in pullContentPlayPositions.
        mIsShown = menuVisible;
    }


	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches only when neither cache nor an earlier fetch supplied a model.
		if (mFeaturedModel == null) {
            pullFeaturedData(getActivity().getApplicationContext());
		}
		pullContentPlayPositions();

		// Reapplies sizes after resume, for example when the orientation changed meanwhile.
		if(getTmnApplication().isTablet() && mStandardsFeaturedAdapter != null) {
			setTabletViewSizes();
		}

		// Refreshes watch-listed state, which may have changed while the fragment was paused.
		if(mFeaturedAdapter != null) {
			mFeaturedAdapter.setWatchListedItems();
			mFeaturedAdapter.notifyDataSetChanged();
		}
		
		if(mHeroFeaturedAdapter != null) {
			mHeroFeaturedAdapter.setWatchListedItems();
			mHeroFeaturedAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if(_jFetch != null)
			_jFetch.cancel(true);
		
		// The flag is cleared only when cancel reports true; otherwise it is left for
		// onPostResponse to clear.
		if(mPoster != null && mPoster.cancel(true)) {
			mLoadingVCS = false;
		}
	}
	
	/**
	 * Fills mFeaturedModel from the cache only when it is null, and returns null when neither
	 * holds a model. The key is TAG plus the simple class name, "FeaturedFragment" +
	 * "FeaturedHeadModel".
	 */
	private FeaturedHeadModel getFeaturedModel() {
		if (mFeaturedModel == null) {
			mFeaturedModel = (FeaturedHeadModel) getTmnApplication().getDataCacheManager().tryGet(TAG + FeaturedHeadModel.class.getSimpleName());
		} 
		return mFeaturedModel;
	}
	
	/**
	 * Each call builds new adapters and replaces the old ones. It is called on create, after a
	 * successful fetch, on login and on logout.
	 */
	private void loadFeaturedData(FeaturedHeadModel featuredData) {
		if(featuredData != null) {
			if(getTmnApplication().isPhone()) {
				ArrayList<StandardModel> model = featuredData.getFeaturedData().getHeroesAndStandards(true);
				// An empty list returns early, leaving the adapter unset and the progress
				// indicator visible, and skips the play-position request.
				if(model.isEmpty()) return;
                mFeaturedAdapter = new FeaturedAdapterM(model, mFeaturedList.getContext());
                mFeaturedAdapter.addItemClickListener(this);
                mFeaturedList.setAdapter(mFeaturedAdapter);
			}
			else {
                mHeroFeaturedAdapter = new FeaturedHeroPagerAdapter(mHeroPager.getContext(), featuredData.getFeaturedData().getHeroes());
                mHeroFeaturedAdapter.addItemClickListener(this);
                mHeroPager.setAdapter(mHeroFeaturedAdapter);
                // A tap on the pager opens the hero on the current page through onClick.
                mHeroPager.setOnClickListener(this);
                _heroPagerIndicator.setViewPager(mHeroPager);


				mStandardsFeaturedAdapter = new TabletFeaturedAdapter(featuredData.getFeaturedData().getStandards(), mStandardsListView.getContext());
                mStandardsFeaturedAdapter.setHasTitles(true);
				mStandardsListView.setAdapter(mStandardsFeaturedAdapter);
			}
			// Requests positions now that adapters exist to receive them.
			pullContentPlayPositions();
		}
	}
	
	/**
	 * Adjusts the heights of the Hero pager and standards
	 */
	private void setTabletViewSizes() {
		// Example with mAvailableHeight 900: portrait gives pager 900/1.5 = 600 and standards
		// 900-600 = 300, while landscape gives pager 900/1.125 = 800 and standards (900-800)*3.5 =
		// 350. Before the first layout the height is 0, so both sizes are 0.
		boolean isPortrait = (getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? true : false;
		int pagerHeight = isPortrait ? (int)(mAvailableHeight / 1.5) : (int)(mAvailableHeight / 1.125);
		if(mHeroPager != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mHeroPager.getLayoutParams();
			lp.height = pagerHeight;
			mHeroPager.setLayoutParams(lp);
		}
		if(mStandardsFeaturedAdapter != null) {
            if(isPortrait)
                mStandardsFeaturedAdapter.setStandardsHeight(mAvailableHeight - pagerHeight);
            else
                mStandardsFeaturedAdapter.setStandardsHeight( (int)((mAvailableHeight - pagerHeight) * 3.5 ) );
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Phone list rows hold StandardModel items.
		StandardModel item = (StandardModel) adapterView.getAdapter().getItem(position);
		launchActivity(item);
	}

	@Override
	public void adapterClickedView(View view, Object object) {
		// The object is the StandardModel of the row or page whose child view was tapped; the
		// child's id picks the action.
		StandardModel modelItem = (StandardModel) object;
		FeaturedItemModel featuredItem = modelItem.getFeaturedItem();
		
		switch (view.getId()) {
		case R.id.valdetro_hero_imageview:
		case R.id.valdetro_standard_imageview:
			launchActivity(modelItem);
			break;
		case R.id.button_play:
			// Playback needs login unless the item is a free preview.
			if(!Session.getSharedInstance().isLoggedIn() && !featuredItem.getIsFreePreviewBoolean()) {
				startAuthenticationActivity(featuredItem.getAnalyticsName(),"Play button");
			} 
			else {
                setAdultGenreM(featuredItem.getGenresArrayList());
                playContent(Integer.toString(featuredItem.getIdInteger()),
                        getMovieRatingForLocationM(featuredItem.getRatingsArrayList()),
                        featuredItem.getNetwork().getIdString(),
                        featuredItem.getRuntimeInteger(),
                        featuredItem.getMediaElapsedTime(),
                        featuredItem.getGenreName(),
                        featuredItem.getAnalyticsVideoType(),
                        featuredItem.getAnalyticsEpisodeName(),
                        featuredItem.getAnalyticsEpisodeNr(),
                        featuredItem.getAnalyticsSeasonNr(),
                        featuredItem.getAkamaiTitle(),
                        featuredItem.getAkamaiShow(),
                        featuredItem.getPosterImageModel().getUUID());
			}
			break;
			
		case R.id.imagebutton_add_watchlist:
			// When logged out, adding goes to authentication, while removing below does nothing.
			if(!Session.getSharedInstance().isLoggedIn()) {
				startAuthenticationActivity(featuredItem.getAnalyticsName(),"Ma liste");
			} 
			else {
				// Stays disabled until a non-reorder result, successful or not, reaches
				// onWatchListDidFinishExecuting. Only the last pressed button is kept.
				mWatchListBtn = view;
				mWatchListBtn.setEnabled(false);
				featuredItem.addItemToWatchlist();
				// Adapters are redrawn right away, before onWatchListDidFinishExecuting reports
				// the request's result.
				if(mFeaturedAdapter != null) mFeaturedAdapter.notifyDataSetChanged();
				if(mHeroFeaturedAdapter != null) mHeroFeaturedAdapter.notifyDataSetChanged();
				updateHeroPager();
			}
			break;
			
		case R.id.watchlist_checked:
			if(Session.getSharedInstance().isLoggedIn()) {
				mWatchListCheckedBtn = view;
				mWatchListCheckedBtn.setEnabled(false);
				featuredItem.removeItemFromWatchList();
				if(mFeaturedAdapter != null) mFeaturedAdapter.notifyDataSetChanged();
				if(mHeroFeaturedAdapter != null) mHeroFeaturedAdapter.notifyDataSetChanged();
				updateHeroPager();
			}
			break;
			
		case R.id.imagebutton_view_trailer:
			featuredItem.viewTrailer(this);
			break;
		}
	}
	
	/**
	 * Reads the adapter's current position before resetting the adapter, then restores that page
	 * with animation and re-attaches the click listener.
	 */
	private void updateHeroPager(){
		if(mHeroFeaturedAdapter != null && mHeroPager != null) {
			// Re-set the adapter and restore the current page
			int position = mHeroFeaturedAdapter.getCurrentItemPosition();
            mHeroPager.setAdapter(mHeroFeaturedAdapter);
			mHeroPager.setOnClickListener(this);
            mHeroPager.setCurrentItem(position, true);
		}
	}
	
	private void pullFeaturedData(final Context context) {
		// When offline, the retry layout is shown instead of fetching.
		if(TmnApplication.getNetworkStatus(context)) {
			_jFetch = new JSONFetcher(JsonFetcherType.FEATURED_HP);
			_jFetch.addModelListener(this);
			_jFetch.execute(String.format("http://www.tvservice.example/api/content/%s/featured.json", "HP"));
		}
		else {
			Button retry = (Button)mConnectionErrorLayout.findViewById(R.id.try_again_btn);
			// A new listener replaces the previous one on each offline attempt.
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getTmnApplication().isPhone()) {
						((RelativeLayout)mFeaturedList.getParent()).removeView(mConnectionErrorLayout);
					}
					else {
						((RelativeLayout)mStandardsListView.getParent()).removeView(mConnectionErrorLayout);
					}
					
					// Retrying may show the retry layout again if the device is still offline.
					pullFeaturedData(v.getContext());
				}
			});
			
			// Any earlier copy is removed first, because adding a view that already has a parent
			// throws IllegalStateException.
			if(getTmnApplication().isPhone()) {
				// Phone logic
				if(mConnectionErrorLayout.getParent() != null) {
					((RelativeLayout)mFeaturedList.getParent()).removeView(mConnectionErrorLayout);
				}
				((RelativeLayout)mFeaturedList.getParent()).addView(mConnectionErrorLayout);
			}
			else { // Tablet logic
				if(mConnectionErrorLayout.getParent() != null) {
					((RelativeLayout)mStandardsListView.getParent()).removeView(mConnectionErrorLayout);
				}
				((RelativeLayout)mStandardsListView.getParent()).addView(mConnectionErrorLayout);
			}
		}
	}
	
	/**
	 * Public so other code can trigger a refresh; it needs login, no pending request and
	 * visibility.
	 */
	public void pullContentPlayPositions() {
		
		if(Session.getSharedInstance().isLoggedIn() && !mLoadingVCS && mIsShown) {
			
			getFeaturedModel();
			if(mFeaturedModel != null) {
				// The helper's return value becomes the new pending flag.
				mLoadingVCS = pullContentPlayPositionsFeatured(mFeaturedModel, mPoster, mLoadingVCS, this);
			}
		}
	}

	@Override
	public void onPostResponse(APIPosterType type, Object jsonObject,
			String extra, int statusCode) {
		
		// Any other type or a null body only logs; the flag is still cleared below, so a later
		// call can retry.
		if(type == APIPosterType.PLAY_POSITION && jsonObject != null) {
			
			PlayPositionModel positionsModel = new PlayPositionModel((JSONObject)jsonObject);
			ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();
			// The phone adapter also refreshes watch-listed state and redraws; the hero adapter
			// only gets positions, and the standards adapter gets none.
			if(getTmnApplication().isPhone() && mFeaturedAdapter != null) {
				mFeaturedAdapter.setContentPlayPositions(vcsDocuments);
				mFeaturedAdapter.setWatchListedItems();
				mFeaturedAdapter.notifyDataSetChanged();
			}
			if( mHeroFeaturedAdapter != null) {
				mHeroFeaturedAdapter.setContentPlayPositions(vcsDocuments);
			}
			mPoster = null;
		}
		else {
			Log.e(TAG, "Error getting VCS Documents");
		}
		
		mLoadingVCS = false;
	}

	@Override
	public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent,
			View view, int position, long id) {
		// Reads from the standards adapter, which only tablets create.
		StandardModel item = (StandardModel) mStandardsFeaturedAdapter.getItem(position);
		launchActivity(item);
	}
	
	@Override
	public void onWatchListDidFinishExecuting(
			WatchListSuccessStatus watchListSuccessStatus,
			WatchListWorkType watchListWorkType) {

		// Adapters are refreshed only on a successful non-reorder result.
		if(watchListWorkType != WatchListWorkType.REORDER && watchListSuccessStatus == WatchListSuccessStatus.SUCCESS) {
			if(mFeaturedAdapter != null) mFeaturedAdapter.setWatchListedItems();
				if(mHeroFeaturedAdapter != null)  {
					mHeroFeaturedAdapter.setWatchListedItems();
					updateHeroPager();
				}
		}
		// Any other result re-enables the pressed buttons, so a failed request can be retried.
		if(watchListWorkType != WatchListWorkType.REORDER) {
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
		// reload changed watch list
		if(getTmnApplication().isTablet()) {
			// Tablets rebuild adapters and sizes on login; phones do nothing here.
			loadFeaturedData(getFeaturedModel());
			setTabletViewSizes();
		}
	}
	
	@Override
	public void onLogoutCompleted() {
		// Logout drops positions and watch-listed state from both adapters.
		if(mFeaturedAdapter != null) {
			mFeaturedAdapter.clearContentPlayPositions();
			mFeaturedAdapter.clearWatchListedItems(true);
		}
		if(mHeroFeaturedAdapter != null) {
			mHeroFeaturedAdapter.clearContentPlayPositions();
			mHeroFeaturedAdapter.clearWatchListedItems(true);
		}
		if(getTmnApplication().isTablet()) {
			loadFeaturedData(getFeaturedModel());
			setTabletViewSizes();
		}
	}
	
	@Override
	public void onProfileChanged() {
		
		// A profile change clears watch-listed state and requests positions for the new profile.
		if(mFeaturedAdapter != null) {
			mFeaturedAdapter.clearWatchListedItems(true);
		}
		if(mHeroFeaturedAdapter != null) {
			mHeroFeaturedAdapter.clearWatchListedItems(true);
		}
		pullContentPlayPositions();
	}
	
	@Override
	public void onSessionInitialized() {
	}

	@Override
	public void onClick(View view) {
		// Opens the hero on the pager's current page.
		StandardModel item = (StandardModel) mHeroFeaturedAdapter.getItem(mHeroPager.getCurrentItem());
		launchActivity(item);
	}

	@Override
	public void didCompleteModelFetch(JsonFetcherType fetcherType,
			Object model) {
		// Success is read from the fetcher's own status, not from the callback arguments.
		if(_jFetch.getFetcherStatus() == JsonFetcherStatus.SUCCESS) {
			if(fetcherType == JsonFetcherType.FEATURED_HP) {
				mFeaturedModel = (FeaturedHeadModel)model;
				// Caching lets a recreated view bind the model in onCreateView without fetching.
				getTmnApplication().getDataCacheManager().set(TAG + FeaturedHeadModel.class.getSimpleName(), mFeaturedModel);
				loadFeaturedData(mFeaturedModel);
				if(getTmnApplication().isTablet()) {
					setTabletViewSizes();
				}
			}
		}
		else {
			Activity activityInstance = getActivity();
			// No dialog is shown when the fragment is no longer attached.
			if(activityInstance == null) return;
			
			BaseFragmentActivity activity = (BaseFragmentActivity)activityInstance;
			
			// Positive retries the fetch; negative finishes the activity.
			activity.showErrorDialog(_jFetch.getFetcherStatus(), 
					new FragmentAlertDialogCallback() {

						@Override
						public void doPositiveClick() {
							if(getActivity() != null) 
								pullFeaturedData(getActivity().getApplicationContext());
						}

						@Override
						public void doNegativeClick() {
							if(getActivity() != null) 
								getActivity().finish();
						}
					});
		}
	}
}
