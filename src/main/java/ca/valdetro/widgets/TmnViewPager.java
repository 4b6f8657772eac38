package ca.valdetro.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TmnViewPager extends ViewPager
{

	/**
	 * Checked on every touch event. The default of true keeps normal ViewPager swiping until
	 * enableTouchPaging(false) is called.
	 */
	private boolean _mTouchScrollingEnabled = true;

	/**
	 * Constructor.
	 * @param context
	 */
	public TmnViewPager(Context context)
	{
		super(context);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public TmnViewPager(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	/**
	 * This function will enable or disable paging when the user touches the viewpager.
	 * @param enabled
	 */
	public void enableTouchPaging(boolean enabled)
	{
		_mTouchScrollingEnabled = enabled;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		
		// When paging is off, returning false here leaves touches with the child views, and
		// returning false from onTouchEvent drops any gesture that reaches the pager, so a swipe
		// never changes the page.
		if(_mTouchScrollingEnabled)
		{
			return super.onInterceptTouchEvent(event);
		}
		else
		{
			return false;
		}
	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		if(_mTouchScrollingEnabled)
		{
			return super.onTouchEvent(event);
		}
		else
		{
			return false;
		}
		
	}
	
}
