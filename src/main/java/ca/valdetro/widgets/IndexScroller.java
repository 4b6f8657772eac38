package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import ca.valdetro.app.TmnApplication;

/**
 * 
 * The index bar of a sectioned list: one letter per section, stacked along the right edge.
 * 
 * The list draws it on its canvas and hands it its touches. It shows on show() and hides again
 * when it has not been touched for a moment. Touching a letter scrolls the list to that section.
 * 
 */
public class IndexScroller
{

	private static final int BAR_WIDTH_DIP = 20;
	private static final int BAR_MARGIN_DIP = 5;
	private static final int BAR_PADDING_DIP = 5;
	private static final int LETTER_SIZE_DIP = 12;
	private static final long HIDE_DELAY_MS = 1500;

	private final ListView _listView;
	private SectionIndexer _indexer = null;

	private final float _barWidth;
	private final float _barMargin;
	private final float _barPadding;
	private final float _letterSize;
	private final RectF _barRect = new RectF();
	private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean _isShown = false;
	private boolean _isIndexing = false;

	private final Runnable _hideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			hide();
		}
	};

	/**
	 * 
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param listView		ListView		the list this index scrolls
	 * 
	 */
	public IndexScroller(Context context, ListView listView)
	{

		_listView = listView;

		_barWidth = TmnApplication.convertDip2Pixels(context, BAR_WIDTH_DIP);
		_barMargin = TmnApplication.convertDip2Pixels(context, BAR_MARGIN_DIP);
		_barPadding = TmnApplication.convertDip2Pixels(context, BAR_PADDING_DIP);
		_letterSize = TmnApplication.convertDip2Pixels(context, LETTER_SIZE_DIP);

		_barPaint.setColor(0x99000000);
		_letterPaint.setColor(Color.WHITE);
		_letterPaint.setTextAlign(Paint.Align.CENTER);

		setAdapter(listView.getAdapter());

	} // end of IndexScroller(Context, ListView)

	/**
	 * 
	 * Draws the bar and its letters, when shown.
	 * 
	 * @param canvas		Canvas
	 * 
	 */
	public void draw(Canvas canvas)
	{

		Object[] sections = getSections();

		if(!_isShown || (0 == sections.length) || _barRect.isEmpty())
		{
			return;
		} // end of if()

		float radius = _barWidth / 2;
		canvas.drawRoundRect(_barRect, radius, radius, _barPaint);

		// Each section gets an equal slice of the bar. The letters shrink when the slices get
		// shorter than the letter size.
		float sectionHeight = (_barRect.height() - (2 * _barPadding)) / sections.length;
		_letterPaint.setTextSize(Math.min(_letterSize, sectionHeight * 0.9f));
		float letterHeight = _letterPaint.descent() - _letterPaint.ascent();

		for(int i = 0; i < sections.length; i++)
		{
			float top = _barRect.top + _barPadding + (sectionHeight * i);
			float baseline = top + ((sectionHeight - letterHeight) / 2) - _letterPaint.ascent();
			canvas.drawText(String.valueOf(sections[i]), _barRect.centerX(), baseline, _letterPaint);
		} // end of for()

	} // end of draw(Canvas)

	/**
	 * 
	 * Takes the touches that start on the shown bar, and scrolls the list to the section under
	 * the finger until it lifts.
	 * 
	 * @param ev			MotionEvent
	 * 
	 * @return boolean		true when the touch was for the bar
	 * 
	 */
	public boolean onTouchEvent(MotionEvent ev)
	{

		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if(_isShown && (0 != getSections().length) && _barRect.contains(ev.getX(), ev.getY()))
				{
					_isIndexing = true;
					// Stays shown while the finger is on it.
					_listView.removeCallbacks(_hideRunnable);
					scrollToSectionAt(ev.getY());
					return true;
				} // end of if()
				break;

			case MotionEvent.ACTION_MOVE:
				if(_isIndexing)
				{
					scrollToSectionAt(ev.getY());
					return true;
				} // end of if()
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(_isIndexing)
				{
					_isIndexing = false;
					scheduleHide();
					return true;
				} // end of if()
				break;
		} // end of switch()

		return false;

	} // end of onTouchEvent(MotionEvent)

	/**
	 * 
	 * Places the bar along the right edge of the list's new size.
	 * 
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{

		_barRect.set(w - _barMargin - _barWidth, _barMargin, w - _barMargin, h - _barMargin);

	} // end of onSizeChanged(int, int, int, int)

	/**
	 * 
	 * The sections come from the adapter when it is a SectionIndexer. Any other adapter leaves
	 * the bar empty.
	 * 
	 * @param adapter		ListAdapter
	 * 
	 */
	public void setAdapter(ListAdapter adapter)
	{

		if(adapter instanceof SectionIndexer)
		{
			_indexer = (SectionIndexer) adapter;
		}
		else
		{
			_indexer = null;
		} // end of if()

	} // end of setAdapter(ListAdapter)

	/**
	 * 
	 * Shows the bar, and hides it again once it has not been touched for a moment.
	 * 
	 */
	public void show()
	{

		_isShown = true;
		scheduleHide();
		_listView.invalidate();

	} // end of show()

	/**
	 * 
	 * Hides the bar at once.
	 * 
	 */
	public void hide()
	{

		_isShown = false;
		_isIndexing = false;
		_listView.removeCallbacks(_hideRunnable);
		_listView.invalidate();

	} // end of hide()

	private void scheduleHide()
	{

		_listView.removeCallbacks(_hideRunnable);
		_listView.postDelayed(_hideRunnable, HIDE_DELAY_MS);

	} // end of scheduleHide()

	private Object[] getSections()
	{

		Object[] sections = null;

		if(null != _indexer)
		{
			sections = _indexer.getSections();
		} // end of if()

		return (null == sections) ? new Object[0] : sections;

	} // end of getSections()

	/**
	 * 
	 * Scrolls the list to the section whose slice of the bar holds y. Points above or below the
	 * bar give the first or the last section.
	 * 
	 */
	private void scrollToSectionAt(float y)
	{

		Object[] sections = getSections();

		if(0 == sections.length)
		{
			return;
		} // end of if()

		float sectionHeight = (_barRect.height() - (2 * _barPadding)) / sections.length;
		int section = (int) ((y - _barRect.top - _barPadding) / sectionHeight);
		section = Math.max(0, Math.min(sections.length - 1, section));

		_listView.setSelection(_indexer.getPositionForSection(section));

	} // end of scrollToSectionAt(float)

} // end of class IndexScroller
