package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import ca.valdetro.adapters.MoviesAtoZTabletAdapter;
import ca.valdetro.gsonmodels.MoviesAtoZAdapterM;
import ca.valdetro.gsonmodels.UpcomingContentAdapter;
import ca.valdetro.interfaces.SectionHeaderAdapterInterface;
import ca.valdetro.interfaces.StickySectionHeaderAdapterInterface;

/**
 * 
 * The ListView for the watchable content fragments.
 * 
 * The functionalities of this listview include:
 * 
 * - Provide a sectioned listview with sticky headers
 * - Index scroller
 * - Fast scrolling
 * 
 */
public class WatchableContentListView extends ListView
{

	/**
	 * The index scroller is only drawn and given touches when this flag is set and _scroller
	 * exists. A scroller created by setFastScrollEnabled alone stays invisible.
	 */
	private boolean _hasIndexScroller = false;
	private boolean _hasSectionHeaders = false;
	private boolean _isFastScrollEnabled;
	private IndexScroller _scroller;
	private GestureDetector _gestureDetector = null;

	private PinnedViewShadow _recycleShadow = null;
	private PinnedViewShadow _pinnedShadow = null;
	private int _translateY = 0;
	/**
	 * Starts true, so the first scroller created always gets a size replayed. If onSizeChanged has
	 * not run yet, that size is 0 x 0.
	 */
	private boolean _onSizeChangedPending = true;
	private int _onSizeChangedPending_new_w;
	private int _onSizeChangedPending_new_h;
	private int _scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * 
	 * Constructor.
	 * 
	 * @param context		Context
	 */
	public WatchableContentListView(Context context)
	{
		super(context);
		
		init();
		
	} // end of WatchableContentListView(Context)
	
	/**
	 * 
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param attrs			AttributeSet
	 */
	public WatchableContentListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
		
	} // end of WatchableContentListView(Context, AttributeSet)

	/**
	 * 
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param attrs			AttributeSet
	 * @param defStyle		int
	 */
	public WatchableContentListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
		
	} // end of WatchableContentListView(Context, AttributeSet, int)

	/**
	 * 
	 * Initialize the listview.
	 * 
	 */
	private void init()
	{

		setDividerHeight(0);
        setOnScrollListener(_onScrollListener);
		
	} // end of init()

	/**
	 * 
	 * This function turns on/off the index scroller.
	 * 
	 * @param enabled		boolean
	 * 
	 */
	public void setHasIndexScroller(boolean enabled)
	{
		
		if(enabled)
		{
			if(null == _scroller)
			{
				// The scroller is created lazily. Replay the last size the list received, because
				// the scroller missed that onSizeChanged call.
				_scroller = new IndexScroller(getContext(), this);
				checkOnSizeChangedPendingEvents();
			} // end of if()
		} // end of if()
		
		// Disabling drops the scroller. Enabling again builds a new instance.
		if(!enabled)
		{
			_scroller = null;
			_onSizeChangedPending = true;
			_onSizeChangedPending_new_w = getWidth();
			_onSizeChangedPending_new_h = getHeight();
		} // end of if()
		
		_hasIndexScroller = enabled;
		
	} // end of setHasIndexScroller(boolean)

	/**
	 * 
	 * This function turns on/off the section headers in the ListView.
	 *
	 * @param enabled		boolean
	 * 
	 */
	public void setHasSectionHeaders(boolean enabled)
	{
		
		_hasSectionHeaders = enabled;
		
	} // end of setHasSectionHeaders(boolean)

	/**
	 * 
	 * This function returns true if the listview supports fast scroll
	 * functionalities.
	 * 
	 * @return boolean
	 * 
	 */
	@Override
	public boolean isFastScrollEnabled()
	{
		
		// Does not consult or call the ListView implementation, so the platform fast-scroll thumb
		// stays off and this flag only controls the IndexScroller.
		return _isFastScrollEnabled;
		
	} // end of isFastScrollEnabled()

	/**
	 * 
	 * This function sets if fast scroll is enabled.
	 * @param enabled		boolean
	 * 
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled)
	{
		
		_isFastScrollEnabled = enabled;
		
		if(_isFastScrollEnabled)
		{
			if(null == _scroller)
			{
				_scroller = new IndexScroller(getContext(), this);
				checkOnSizeChangedPendingEvents();
			} // end of if()
		}
		else
		{
			if(null != _scroller)
			{
				_scroller.hide();
				_scroller = null;
				_onSizeChangedPending = true;
				_onSizeChangedPending_new_w = getWidth();
				_onSizeChangedPending_new_h = getHeight();
			} // end of if()
		} // end of if()
				
	} // end of setFastScrollEnabled(boolean)
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void draw(Canvas canvas)
	{
		
		super.draw(canvas);
		
		// Overlay the index on top of the list view.
		if((null != _scroller) && _hasIndexScroller)
		{
			final IndexScroller scroller = _scroller;
			scroller.draw(canvas);
		} // end of if()
		
	} // end of draw(Canvas)

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		
		boolean handled = false;
		
		// The scroller sees the event first. Only events it declines reach the gesture detector
		// and ListView scrolling.
		if(_hasIndexScroller && (null != _scroller) && _scroller.onTouchEvent(ev))
		{
			// If the touch was grabbed by the scroller or an item inside of
			// it, then we must not pass the touch event to the super view.
			handled = true;
		}
		else
		{
			if(null == _gestureDetector)
			{
				// Created on the first touch the scroller does not take. A fling shows the index
				// while the list scrolls.
				_gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
				{
					
					@Override
					public boolean onFling(	MotionEvent e1,
						MotionEvent e2,
						float velocityX,
						float velocityY)
					{
						if(_hasIndexScroller && (null != _scroller))
						{
							_scroller.show();
						} // end of if()
						return super.onFling(e1, e2, velocityX, velocityY);
					} // end of onFling(MotionEvent, MotionEvent, float, float)
					
				});
			} // end of if()

			// The detector must see every event passed to super so it can recognise a fling from
			// the DOWN onward.
			_gestureDetector.onTouchEvent(ev);
			
			handled = super.onTouchEvent(ev);
		} // end of if()
		
		return handled;
		
	} // end of onTouchEvent(MotionEvent)
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		
		// Never intercepts, so a child that consumed the DOWN keeps the whole gesture. The list
		// only scrolls from touches the children leave unhandled.
		return false;
		
	} // end of onInterceptTouchEvent(MotionEvent)
	
	@Override
	public void setAdapter(ListAdapter adapter)
	{

		super.setAdapter(adapter);
		_pinnedShadow = null;
		_recycleShadow = null;
		_translateY = 0;

		// Adapters without this interface keep the previous section-header flag only if they
		// support sticky headers.
		if(adapter instanceof SectionHeaderAdapterInterface)
		{
			_hasSectionHeaders = ((SectionHeaderAdapterInterface)adapter).hasSectionHeaders();
		}
		else if(!(adapter instanceof StickySectionHeaderAdapterInterface))
		{
			_hasSectionHeaders = false;
		} // end of if()
		
		if(null != _scroller)
		{
			// Only a scroller that already exists is given the new adapter here.
			_scroller.setAdapter(adapter);
		} // end of if()
		
	} // end of setAdapter(ListAdapter)
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		
		super.onSizeChanged(w, h, oldw, oldh);

		if(null != _scroller)
		{
			_scroller.onSizeChanged(w, h, oldw, oldh);
		}
		else
		{
			// Without a scroller, only the most recent size is kept.
			// checkOnSizeChangedPendingEvents replays it when a scroller is created.
			_onSizeChangedPending = true;
			_onSizeChangedPending_new_w = w;
			_onSizeChangedPending_new_h = h;
		} // end of if()
		
	} // end of onSizeChanged(int, int, int, int)

	/**
	 * 
	 * Check if we have pending semaphores for the scroller's onSizeChanged()
	 * event, and fire it if we do.
	 * 
	 */
	private void checkOnSizeChangedPendingEvents()
	{
		
		if(_onSizeChangedPending)
		{
			// The previous size is not stored, so the replay passes 0, 0 as the old size.
			_scroller.onSizeChanged(_onSizeChangedPending_new_w, _onSizeChangedPending_new_h, 0, 0);
			_onSizeChangedPending = false;
			_onSizeChangedPending_new_w = 0;
			_onSizeChangedPending_new_h = 0;
		} // end of if()
		
	} // end of checkOnSizeChangedPendingEvents()

	/**
	 * 
	 * Notify the adapter of the AbsListView that its data has changed,
	 * so that the visible views get updated from the data source.
	 * 
	 * \NOTE:	We only do this when the AbsListView is VISIBLE.
	 * 
	 * @param absListView		AbsListView
	 * 
	 */
	private void updateAdapters(AbsListView absListView)
	{
		
		// Hidden lists are skipped. Only these three adapter types are refreshed; any other
		// adapter is left alone.
		if(View.VISIBLE == absListView.getVisibility())
		{
			if(absListView.getAdapter() instanceof UpcomingContentAdapter)
			{
				UpcomingContentAdapter adapter = (UpcomingContentAdapter)absListView.getAdapter();
				adapter.notifyDataSetChanged();
			}
			else if(absListView.getAdapter() instanceof MoviesAtoZAdapterM)
			{
				MoviesAtoZAdapterM adapter = (MoviesAtoZAdapterM)absListView.getAdapter();
				adapter.notifyDataSetChanged();
			}
			else if(absListView.getAdapter() instanceof MoviesAtoZTabletAdapter)
			{
				MoviesAtoZTabletAdapter adapter = (MoviesAtoZTabletAdapter)absListView.getAdapter();
				adapter.notifyDataSetChanged();
			} // end of if()
		} // end of if()
				
	} // end of updateAdapters(AbsListView)

	public AbsListView.OnScrollListener getScrollListener()
	{
		
		return _onScrollListener;
		
	} // end of getScrollListener()

	public int getCurrentScrollState()
	{
		
		return _scrollState;
		
	} // end of getCurrentScrollState()

	/**
	 * This scroll listener checks the section header every time the scroll
	 * position changes and creates, destroys or translates the pinned
	 * (sticky) header view if needed.
	 * 
	 * For this to be used properly, the header view must take the complete
	 * width of the list view.
	 * 
	 */
	private final OnScrollListener _onScrollListener = new OnScrollListener()
    {
     
    	@Override
    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    	{
			
			if(_hasSectionHeaders)
			{
		        if(null != view.getAdapter())
				{
					// With section headers on, the adapter must implement
					// StickySectionHeaderAdapterInterface, or this cast throws ClassCastException.
					StickySectionHeaderAdapterInterface adapterInterface = (StickySectionHeaderAdapterInterface)view.getAdapter();
					
					if(null != adapterInterface)
					{
						if(0 == visibleItemCount)
						{
							// Nothing to do when no items are visible.
						}
						else
						{
							if(_hasSectionHeaders)
							{
								// Adapter position of the first pinned-type row on screen, or -1.
								int sectionPosition = findFirstVisibleSectionPosition(firstVisibleItem, visibleItemCount);
	
								if(-1 == sectionPosition)
								{
									// Either we don't have a section header, or it is not in the visible list.
									int currentSectionPosition = findCurrentSectionPosition(firstVisibleItem);
									
									if(-1 != currentSectionPosition)
									{
										if(null != _pinnedShadow)
										{
											// The right section is already pinned. Reset its
											// offset and stop.
											if(_pinnedShadow.position == currentSectionPosition)
											{
												_translateY = 0;
												return;
											} // end of if()
											
											// Destroying first moves the old shadow into the
											// recycle slot, so createPinnedShadow can reuse its
											// view.
											destroyPinnedShadow();
										} // end of if()
			
										createPinnedShadow(currentSectionPosition);
									} // end of if()
								}
								else
								{
									// sectionTop is the y coordinate of the view that is supposed to be the header.
									int sectionTop = view.getChildAt(sectionPosition - firstVisibleItem).getTop();
									int paddingTop = getListPaddingTop();
									
									if(null == _pinnedShadow)
									{
										// A header is pinned only once its own row has scrolled
										// above the list's top padding.
										if(sectionTop < paddingTop)
										{
											// Sticky header is not up, need to create it.
											createPinnedShadow(sectionPosition);
										} // end of if()
									}
									else
									{
										if(sectionPosition == _pinnedShadow.position)
										{
											// The pinned header's own row is back below the top,
											// so the previous section takes over the pinned slot.
											if(sectionTop > paddingTop)
											{
												// Pinned view has scrolled down, need to destroy it and recreate it.
												destroyPinnedShadow();
												// The search starts from the row just above this
												// header, so it finds the previous section.
												sectionPosition = findCurrentSectionPosition(sectionPosition - 1);
												
												if(sectionPosition > -1)
												{
													// Need to recreate the shadow view and translate it since it has now been scrolled down beyond its range.
													createPinnedShadow(sectionPosition);
													int viewHeight = _pinnedShadow.view.getHeight();
													// Example: paddingTop 0, header height 50.
													// sectionTop 30 gives shift -20, so the previous
													// header is drawn 20 px higher. sectionTop 120 gives
													// 70, which is clamped to 0.
													int shift = sectionTop - paddingTop - viewHeight;
			
													if(shift > 0)
													{
														shift = 0;
													} // end of if()
													_translateY = shift;
												} // end of if()
											} // end of if()
										}
										else
										{
											// Bottom edge of the pinned header. The next header's
											// row pushes it once it crosses this line.
											int pinnedTop = paddingTop + _pinnedShadow.view.getHeight();
			
											if(sectionTop < pinnedTop)
											{
												// Example: paddingTop 0, pinned height 50,
												// sectionTop 30. That row is still below the
												// padding, so _translateY becomes 30 - 50 = -20.
												if(sectionTop < paddingTop)
												{
													// Sticky view has scrolled off the top of the screen, need to destroy and recreate it.
													destroyPinnedShadow();
													createPinnedShadow(sectionPosition);
												}
												else
												{
													// Section view is pulling the pinned view up off the screen, need to translate the pinned view up.
													_translateY = sectionTop - pinnedTop;
												} // end of if()
											}
											else
											{
												if(_translateY != 0)
												{
													// Section view and pinned view do not collide, y = 0 , equivalent to no translation.
													_translateY = 0;
												} // end of if()
											} // end of if()
										} // end of if()
									} // end of if()
								} // end of if()
							} // end of if()						
						} // end of if()
	    			} // end of if()
	            } // end of if()
			} // end of if()
			
        }     	
    	
    	@Override
    	public void onScrollStateChanged(AbsListView view, int scrollState)
        {
    		
    		// Kept for getCurrentScrollState.
    		_scrollState = scrollState;
    		
            // Adapters are refreshed only when scrolling stops, not on every frame.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
            	
                // Trigger content update from the data source.
                updateAdapters(view);
                
            } // end of if()
            
        }
    	
    	
    };
    
	/**
	 * 
	 * Pinned section view status.
	 * 
	 */
	static class PinnedViewShadow
	{
	
		public int position;
		public View view;
	
	} // end of class PinnedViewShadow

    /**
     * Checks if the first visible section header is visible, and return its positions.
     * 
     * @param firstVisibleItem		int
     * @param visibleItemCount		int
     * 
     * @return int
     * 
     */
    private int findFirstVisibleSectionPosition(int firstVisibleItem, int visibleItemCount)
    {
    	
    	// Linear scan of the visible rows only. Returns -1 when none of them is a pinned type.
    	int retVal = -1;
    	
		StickySectionHeaderAdapterInterface adapterInterface = (StickySectionHeaderAdapterInterface)getAdapter();
		int p;
		
    	for(int childIndex = 0; childIndex < visibleItemCount; childIndex++)
    	{
			p = firstVisibleItem + childIndex;
    		int viewType = adapterInterface.getItemViewType(p);
    		
    		if(adapterInterface.isItemViewTypePinned(viewType))
    		{
    			retVal = p;
    			break;
    		} // end of if()
    	} // end of for()

    	return retVal;
    	
    } // end of findFirstVisibleSectionPosition(int, int)
    
    /**
     * 
     * Return section header position based on currently visible positions.
     * 
     * This function will return a -1 value if there are no valid section header.
     * 
     * @param fromPosition
     * @return int
     * 
     */
    private int findCurrentSectionPosition(int fromPosition)
    {
    	
    	StickySectionHeaderAdapterInterface adapterInterface = (StickySectionHeaderAdapterInterface)getAdapter();
    	int retVal = -1;
    	
    	// Fast path: if the adapter is a SectionIndexer and its section start is a pinned row, use
    	// it. Otherwise walk backwards.
    	if(adapterInterface instanceof SectionIndexer)
    	{
    		SectionIndexer indexer = (SectionIndexer)adapterInterface;
    		int sectionPosition = indexer.getSectionForPosition(fromPosition);
    		
    		int p = indexer.getPositionForSection(sectionPosition);
    		int type = adapterInterface.getItemViewType(p);
    		
    		if(adapterInterface.isItemViewTypePinned(type))
    		{
    			return p;
    		} // end of if()
    	} // end of if()

    	// Otherwise walk back from the given position to the nearest pinned item.
    	int position = fromPosition;

        while(true)
        {
            // Reaching the start of the list without finding a pinned row gives -1.
            if(0 > position)
            {
    			retVal = -1;
                break;
            } // end of if()

            final int type = adapterInterface.getItemViewType(position);

            if(adapterInterface.isItemViewTypePinned(type))
            {
        		retVal = position;
            	break;
            } // end of if()

            position--;
            
        } // end of while()
    	        
        return retVal;
        
    } // end of findCurrentSectionPosition(int)
        
    /**
     * 
     * Create the pinned section view for the given position, reusing the
     * recycled shadow if there is one.
     * 
     * @param position
     * 
     */
    private void createPinnedShadow(int position)
    {
    	
    	// Takes the single recycled shadow, if any, so the adapter can reuse its view as
    	// convertView.
    	final PinnedViewShadow shadow = _recycleShadow;
    	_recycleShadow = null;
    	View recycleView = null;

    	if(null != shadow)
    	{
        	recycleView= shadow.view;
    	} // end of if()
    	
    	
		// Let the adapter setup the view contents as it would for a regular View.
        View pinnedShadow = getAdapter().getView(position, recycleView, this);

        // Setup a LayoutParams with a height no taller than this(ListView).
        AbsListView.LayoutParams params = (AbsListView.LayoutParams)pinnedShadow.getLayoutParams();
        int heightMode = MeasureSpec.EXACTLY;
        int heightSize = 0;
        
        if(null == params)
        {
        	// With no layout params, the header is measured to at most the list height.
        	heightMode = MeasureSpec.AT_MOST;
        	heightSize = getHeight();
        }
        else
        {
	        heightMode = (params.height >= 0) ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
	        heightSize = (params.height >= 0) ? params.height : getHeight();
        } // end of if()
        
        // An UNSPECIFIED mode is replaced, so the header measures to heightSize.
        if(heightMode == MeasureSpec.UNSPECIFIED)
        {
        	heightMode = MeasureSpec.EXACTLY;
        } // end of if()

        // The header never measures taller than the list's inner height, excluding list padding.
        int maxHeight = getHeight() - getListPaddingTop() - getListPaddingBottom();
        
        if(heightSize > maxHeight)
        {
        	heightSize = maxHeight;
        } // end of if()
   
        // Measure the shadow view and copy over to the our pinned view member var.
        int ws = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        pinnedShadow.measure(ws, hs);
        // Laid out at the origin. dispatchDraw positions it with translate.
        pinnedShadow.layout(0, 0, pinnedShadow.getMeasuredWidth(), pinnedShadow.getMeasuredHeight());
        // A newly pinned header starts unshifted.
        _translateY = 0;

        PinnedViewShadow newShadow;
        if(null == shadow)
        {
        	newShadow = new PinnedViewShadow();
        }
        else
        {
        	newShadow = shadow;
        } // end of if()
        
        newShadow.position = position;
        newShadow.view = pinnedShadow;
        _pinnedShadow = newShadow;
        
    } // end of createPinnedShadow(int)

    /**
     * 
     * Destroy the pinned view copy we've been using and keep it for recycling.
     * 
     */
    private void destroyPinnedShadow()
    {
    	
    	// Only one shadow is kept for reuse. A previously recycled one is dropped.
    	_recycleShadow = _pinnedShadow;
    	_pinnedShadow = null;
    	
    } // end of destroyPinnedShadow()
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
    	
        // Drawn after the rows so the pinned header covers them.
        super.dispatchDraw(canvas);

        if(null != _pinnedShadow)
        {
            final int pinnedShadowLeft = getListPaddingLeft();
            final int pinnedShadowTop = getListPaddingTop();

            final View pinnedShadowView = _pinnedShadow.view;

            canvas.save();

            // The clip is fixed at the pinned slot. A negative _translateY hides the pushed-up
            // part instead of drawing it over the top padding.
            canvas.clipRect(pinnedShadowLeft, pinnedShadowTop,
                    pinnedShadowLeft + pinnedShadowView.getWidth(),
                    pinnedShadowTop + pinnedShadowView.getHeight());
            
            canvas.translate(pinnedShadowLeft, pinnedShadowTop + _translateY);
            drawChild(canvas, _pinnedShadow.view, getDrawingTime());
            canvas.restore();
        } // end of if()

    } // end of dispatchDraw(Canvas)

} // end of class WatchableContentListView
