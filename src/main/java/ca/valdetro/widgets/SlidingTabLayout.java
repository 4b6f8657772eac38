package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.valdetro.adapters.TmnTabsAdapter;
import ca.valdetro.app.TmnApplication;

/**
 * A horizontal strip with one tab per page of a ViewPager. Tapping a tab shows its page, and the
 * tab of the shown page is underlined. The strip scrolls when the tabs do not fit.
 */
public class SlidingTabLayout extends HorizontalScrollView
{

	public static final String TAG = "SlidingTabLayout";

	private static final int TAB_PADDING_DIP = 16;
	private static final int ICON_HEIGHT_DIP = 24;
	private static final int INDICATOR_HEIGHT_DIP = 3;

	private TabStrip _tabStrip;
	private ViewPager _viewPager;
	private ViewPager.OnPageChangeListener _pageChangeListener;
	private final InternalViewPagerListener _internalListener = new InternalViewPagerListener();

	public SlidingTabLayout(Context context)
	{
		super(context);
		init(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		setHorizontalScrollBarEnabled(false);
		// The strip is at least as wide as this view, so few tabs share the whole width.
		setFillViewport(true);

		_tabStrip = new TabStrip(context);
		addView(_tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The listener gets every page change of the ViewPager given to setViewPager.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		_pageChangeListener = listener;
	}

	/**
	 * Colours of the underline of the selected tab. Tab i uses colours[i % colours.length].
	 */
	public void setSelectedIndicatorColors(int... colors)
	{
		_tabStrip.setIndicatorColors(colors);
	}

	/**
	 * Builds one tab per page of the pager's adapter, as it is now. A TmnTabsAdapter page without
	 * a title gets its icon; every other page gets its title.
	 */
	public void setViewPager(ViewPager viewPager)
	{
		_tabStrip.removeAllViews();
		if(null != _viewPager)
		{
			_viewPager.removeOnPageChangeListener(_internalListener);
		}
		_viewPager = viewPager;

		if(null != viewPager)
		{
			viewPager.addOnPageChangeListener(_internalListener);
			populateTabStrip();
		}
	}

	private void populateTabStrip()
	{
		PagerAdapter adapter = _viewPager.getAdapter();
		Context context = getContext();
		int padding = TmnApplication.convertDip2Pixels(context, TAB_PADDING_DIP);

		View.OnClickListener tabClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_viewPager.setCurrentItem(_tabStrip.indexOfChild(v));
			}
		};

		for(int i = 0; i < adapter.getCount(); i++)
		{
			View tab;

			if((adapter instanceof TmnTabsAdapter) && ((TmnTabsAdapter) adapter).isIcon(i))
			{
				ImageView icon = new ImageView(context);
				icon.setImageResource(((TmnTabsAdapter) adapter).getPageIcon(i));
				icon.setAdjustViewBounds(true);
				// The maximum counts the tab's top and bottom padding as well as the icon.
				icon.setMaxHeight(TmnApplication.convertDip2Pixels(context, ICON_HEIGHT_DIP) + padding);
				tab = icon;
			}
			else
			{
				TextView title = new TextView(context);
				title.setText(adapter.getPageTitle(i));
				title.setGravity(Gravity.CENTER);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setSingleLine(true);
				tab = title;
			}

			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(tabClickListener);
			_tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}

		selectTab(_viewPager.getCurrentItem());
	}

	private void selectTab(int position)
	{
		for(int i = 0; i < _tabStrip.getChildCount(); i++)
		{
			_tabStrip.getChildAt(i).setSelected(i == position);
		}
		_tabStrip.onViewPagerPageChanged(position, 0f);
	}

	/**
	 * Scrolls so the given tab, moved on by offset of its width, sits in the middle.
	 */
	private void scrollToTab(int position, float offset)
	{
		View tab = _tabStrip.getChildAt(position);

		if(null != tab)
		{
			int x = tab.getLeft() + (int) (offset * tab.getWidth());
			scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	/**
	 * Follows the pager to move the underline, then passes the change on.
	 */
	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			_tabStrip.onViewPagerPageChanged(position, positionOffset);
			scrollToTab(position, positionOffset);

			if(null != _pageChangeListener)
			{
				_pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// A scroll still running moves the underline on through onPageScrolled.
			selectTab(position);
			scrollToTab(position, 0f);

			if(null != _pageChangeListener)
			{
				_pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			if(null != _pageChangeListener)
			{
				_pageChangeListener.onPageScrollStateChanged(state);
			}
		}

	}

	/**
	 * The row of tabs. It draws the underline under the selected tab, sliding it toward the next
	 * tab while the pager scrolls.
	 */
	private static class TabStrip extends LinearLayout
	{

		private final Paint _indicatorPaint = new Paint();
		private final int _indicatorHeight;
		private int[] _indicatorColors = new int[0];
		private int _selectedPosition = 0;
		private float _selectionOffset = 0f;

		TabStrip(Context context)
		{
			super(context);
			setWillNotDraw(false);
			_indicatorHeight = TmnApplication.convertDip2Pixels(context, INDICATOR_HEIGHT_DIP);
		}

		void setIndicatorColors(int... colors)
		{
			_indicatorColors = colors;
			invalidate();
		}

		void onViewPagerPageChanged(int position, float positionOffset)
		{
			_selectedPosition = position;
			_selectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);

			View selected = getChildAt(_selectedPosition);

			// Nothing is underlined before a colour is set.
			if(null == selected || 0 == _indicatorColors.length)
			{
				return;
			}

			int left = selected.getLeft();
			int right = selected.getRight();
			View next = getChildAt(_selectedPosition + 1);

			if(_selectionOffset > 0f && null != next)
			{
				// Offset 0.25 toward the next tab puts the line a quarter of the way over.
				left = (int) (_selectionOffset * next.getLeft() + (1f - _selectionOffset) * left);
				right = (int) (_selectionOffset * next.getRight() + (1f - _selectionOffset) * right);
			}

			_indicatorPaint.setColor(_indicatorColors[_selectedPosition % _indicatorColors.length]);
			canvas.drawRect(left, getHeight() - _indicatorHeight, right, getHeight(), _indicatorPaint);
		}

	}

}
