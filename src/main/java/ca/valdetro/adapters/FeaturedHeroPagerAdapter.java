/*
 * Builds one page per hero for a ViewPager: instantiateItem inflates a fresh layout for the
 * position, fills it from the hero's featured item, and adds it to the container, and destroyItem
 * removes it again. The play, watchlist and trailer controls carry their position as a tag, and
 * onClick passes the matching hero to every registered listener. Which controls are visible
 * depends on the item's playability, watchlist id, trailer flag, network id and the session's
 * authorization. Methods that change hero data call notifyDataSetChanged, and getItemPosition
 * makes that rebuild every page. setPrimaryItem keeps track of the current page index.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.FeaturedItemType;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.gsonmodels.AvailabilityWindowModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.HeroModel;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FeaturedHeroPagerAdapter extends PagerAdapter implements View.OnClickListener
{	
	private ArrayList<HeroModel> mHerosArrayList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * A set, so a fragment registered twice still receives one callback per click; the order in
	 * which listeners are called is not fixed.
	 */
	private Set<AdapterClickInterface> _clickListeners = new HashSet<AdapterClickInterface>();
	private int mCurrentItemPosition = 0;
	private int mWidth;
	private boolean mIsLandscape;
		

	public FeaturedHeroPagerAdapter(Context context, ArrayList<HeroModel> herosArrayList)
	{		
		mContext = context;
		mHerosArrayList = herosArrayList;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Landscape page width is 60% of the screen height, so a height of 1200 gives 720 pixels.
		// This value and the orientation are read once, at construction.
		mWidth = (int) (TmnApplication.getScreenHeight() * 0.6F);
		mIsLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	
	@Override
	public int getCount()
	{
		return mHerosArrayList.size();
	}
	
	
	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE makes the pager destroy and re-instantiate every page on
		// notifyDataSetChanged, so refreshed watchlist and progress state is shown.
		return POSITION_NONE;
	}
	
	
	public Object getItem(int position)
	{
		return mHerosArrayList.get(position);
	}
	

	public void addItemClickListener(BaseFragment fragment)
	{
		// The fragment must implement AdapterClickInterface, otherwise this cast throws
		// ClassCastException.
		AdapterClickInterface listener = (AdapterClickInterface)fragment;
		_clickListeners.add(listener);
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page is keyed by its own root view, which instantiateItem returns.
		return view == ((View) object);
	}

	
	/**
	 * Instantiate View for ViewPager
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Reference to current item
		HeroModel hero = mHerosArrayList.get(position);
		FeaturedItemModel featuredItem = hero.getFeaturedItem();
		// isTmn stays true unless the network id is CP; an HBO id sets isHBO while leaving isTmn
		// true.
		boolean isTmn = true; 
		boolean isHBO = false;
		boolean isPlayableAndAvailable = featuredItem.isPlayableAndAvailableContent();

		// Inflate View
		View rootLayout = mLayoutInflater.inflate(R.layout.row_featured_hero_hoz, container, false);

		// Element reference initialization
		ImageView heroImageView = (ImageView) rootLayout.findViewById(R.id.valdetro_hero_imageview);
		TextView titleTextView = (TextView) rootLayout.findViewById(R.id.textview_name);
		TextView subtitleTextView = (TextView) rootLayout.findViewById(R.id.textview_subtext);
		TextView infoTextView = (TextView) rootLayout.findViewById(R.id.extra_information);
		PlayButton buttonPlay = (PlayButton) rootLayout.findViewById(R.id.button_play);
		View addWatchList = rootLayout.findViewById(R.id.imagebutton_add_watchlist);
		View removeWatchList = rootLayout.findViewById(R.id.watchlist_checked);
		View watchListText = rootLayout.findViewById(R.id.watchlist_text);
		View trailerButton = rootLayout.findViewById(R.id.imagebutton_view_trailer);
		View trailerText = rootLayout.findViewById(R.id.trailer_text);
		View trailerSep = rootLayout.findViewById(R.id.trailer_button_seperator);
		RelativeLayout heroBackground = (RelativeLayout)rootLayout.findViewById(R.id.background_content);
		TextView subscribe = (TextView)rootLayout.findViewById(R.id.subscribe_to_content_message);
		
		// Click listeners
		initViewClick(buttonPlay, position);
		initViewClick(addWatchList, position);
		initViewClick(removeWatchList, position);
		initViewClick(trailerButton, position);
		
		heroBackground.setBackgroundResource(featuredItem.getNetwork().getFilmReelImage(true));
		
		
		// In landscape we have to set the max width
		if (mIsLandscape)
		{			
			// The layout params are changed in place before the page is added to the container, so
			// its first layout uses the new width.
			RelativeLayout.LayoutParams paramsHero = (RelativeLayout.LayoutParams) heroBackground.getLayoutParams();
			paramsHero.width = mWidth;
			
			RelativeLayout.LayoutParams paramsInfo = (RelativeLayout.LayoutParams) infoTextView.getLayoutParams();
			paramsInfo.width = mWidth;
		}			
		
				
		// Set contents
		featuredItem.setTabletHeroData(mContext, hero.getImage().getUUID(), heroImageView, featuredItem.getTitleString(), titleTextView, subtitleTextView);
		infoTextView.setText(TmnApplication.getBulletSeparatedExtraInformationM(mContext, featuredItem, false));
		
		// Determine Network and if trailer can be played
		if (featuredItem.getNetwork().getIdString().equalsIgnoreCase("CP"))
		{
			isTmn = false;
			isHBO = false;
		}
		else if (featuredItem.getNetwork().getIdString().equalsIgnoreCase("HBO"))
		{
			isHBO = true;
		}
		
		if (featuredItem.isTrailerPlayable())
		{
			trailerButton.setVisibility(View.VISIBLE);
			trailerText.setVisibility(View.VISIBLE);
			trailerSep.setVisibility(View.VISIBLE);
		}
		else
		{
			trailerButton.setVisibility(View.GONE);
			trailerText.setVisibility(View.GONE);
			trailerSep.setVisibility(View.GONE);
		}
		
		// Show play button only for playable and available content
		if (isPlayableAndAvailable)
		{
			buttonPlay.setVisibility(View.VISIBLE);
			buttonPlay.setProgress(featuredItem.getMovieProgress());
		}
		else
		{			
			buttonPlay.setVisibility(View.GONE);
		}
		
		// Show if added to watchlist or not
		if (featuredItem.getWatchlistIdInteger() != 0)
		{
			removeWatchList.setVisibility(View.VISIBLE);
			addWatchList.setVisibility(View.GONE);
		}
		else
		{
			removeWatchList.setVisibility(View.GONE);
			addWatchList.setVisibility(View.VISIBLE);
		}
					
		
		// These checks apply only to playable items and logged-in users. A CP item passes the
		// first test and then needs TMNE authorization. Every other network needs TMN
		// authorization and then passes the second test. A failed test replaces the controls with
		// the matching subscription message.
		if (featuredItem.isPlayable())
		{
			if (Session.getSharedInstance().isLoggedIn())
			{
				if (!isTmn && !isHBO || Session.getSharedInstance().isTMNAuthorized())
				{
					if (isTmn || isHBO || Session.getSharedInstance().isTMNEAuthorized())
					{
						AvailabilityWindowModel window = featuredItem.getAvailabilityWindow();
						
						// Before the window opens, the play button is hidden and the subtitle
						// shows the premiere date. For non-movies the old subtitle is first
						// appended to the title after a bullet, so it is not lost.
						if (!window.shouldShowPlayButton())
						{
							buttonPlay.setVisibility(View.GONE);
							
							if (featuredItem.getFeaturedItemType() != FeaturedItemType.MOVIE)
							{								
								titleTextView.setText(titleTextView.getText() + " " + mContext.getResources().getString(R.string.bullet) +  " " + subtitleTextView.getText());
							}
							
							subtitleTextView.setText(mContext.getResources().getString(R.string.premieres_on) + " " + TmnApplication.getFormattedDate(window.getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL));
							subtitleTextView.setVisibility(View.VISIBLE);
						}						
					}					
					else
					{
						// User is logged in and NOT authorized for TMNE
						updateVisibility(subscribe, buttonPlay, addWatchList, removeWatchList, watchListText, R.string.needs_tmne_access);
					}
				}
				else
				{
					// User is logged in and NOT authorized for TMN
					updateVisibility(subscribe, buttonPlay, addWatchList, removeWatchList, watchListText, R.string.needs_tmn_access);
				}
			}
		}
		
		
		// Add the View to the ViewPager
		container.addView(rootLayout);
		
		return rootLayout;
	}

	
	public void clearWatchListedItems(boolean reloadViewPager)
	{
		TmnApplication.clearWatchListedItemsM(mHerosArrayList);
		
		if (reloadViewPager == true)
		{
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Shows the given message and hides the play button and all watchlist controls, so the page
	 * shows only the subscription prompt.
	 */
	private void updateVisibility(TextView subscribeMessage,  View buttonPlay, View addWatchList, View removeWatchList, View watchListText, int resourceId)
	{
		subscribeMessage.setVisibility(View.VISIBLE);
		subscribeMessage.setText(mContext.getResources().getString(resourceId));
		buttonPlay.setVisibility(View.GONE);
		addWatchList.setVisibility(View.GONE);		
		removeWatchList.setVisibility(View.GONE);
		watchListText.setVisibility(View.GONE);
	}
	
		
	@Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
        super.setPrimaryItem(container, position, object);
        
        // Records the page the pager reports as primary, which getCurrentItemPosition returns.
        mCurrentItemPosition = position;
    }

	
	public int getCurrentItemPosition()
	{
        return mCurrentItemPosition;
	}

    
	public void setWatchListedItems()
	{
		TmnApplication.setWatchListedItemsM(mHerosArrayList);
		notifyDataSetChanged();
	}
	
	
	/**
	 * Removes the page view added by instantiateItem.
	 */
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewGroup) container).removeView((View) object);
	}
	
	
	private void initViewClick(View view, int position)
	{
		if (view != null)
		{
			view.setOnClickListener(this);
			// onClick reads this position tag back to find the hero.
			view.setTag(Integer.valueOf(position));
		}
	}
	
	
	public void clearContentPlayPositions()
	{			
		for (Object object : mHerosArrayList)
		{
			if (object instanceof HeroModel)
			{
				HeroModel item = (HeroModel)object;			
				// Resets elapsed time to zero on every hero; the rebuild that follows refreshes
				// each play button's progress.
				item.getFeaturedItem().setMediaElapsedTime(0);
			}
		}
			
		notifyDataSetChanged();
	}
	
	
	public void setContentPlayPositions(ArrayList<VCSDocument> documentArrayList)
	{
		TmnApplication.setContentPlayPositionsM(documentArrayList, mHerosArrayList);
			
		notifyDataSetChanged();
	}
	
	
	@Override
	public void onClick(View view)
	{	
		// Clicks on views without an Integer tag are ignored.
		if (view.getTag() instanceof Integer)
		{
			int position = ((Integer)view.getTag()).intValue();
			
			for (AdapterClickInterface adapterClickInterface : _clickListeners)
			{
				adapterClickInterface.adapterClickedView(view, getItem(position));
		    }
		}
	}
}
