package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import ca.valdetro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The expandable list of the watch list, editable in place.
 * 
 * In edit mode the rows show a delete view (R.id.click_remove) and the group rows a grabber
 * (R.id.drag_handle). Tapping the delete view asks the drag listener to remove(group, child),
 * with child -1 for a group row. Dragging a group by its grabber and dropping it on another group
 * moves it there in the adapter's getGroupItems(), then calls drag(from, to).
 * 
 */
public class WissListView extends ExpandableListView
{

	private WissDragInterface _dragListener = null;
	private boolean _isEditable = false;

	/**
	 * Group being dragged, or -1.
	 */
	private int _dragGroup = -1;
	private View _dragView = null;
	private float _dragStartY;

	private final OnClickListener _removeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int flatPosition = getPositionForView(v);

			if(_isEditable && (null != _dragListener) && (INVALID_POSITION != flatPosition))
			{
				long packedPosition = getExpandableListPosition(flatPosition);
				int child = -1;

				if(PACKED_POSITION_TYPE_CHILD == getPackedPositionType(packedPosition))
				{
					child = getPackedPositionChild(packedPosition);
				} // end of if()

				_dragListener.remove(getPackedPositionGroup(packedPosition), child);
			} // end of if()
		}
	};

	/**
	 * 
	 * Constructor.
	 * 
	 * @param context		Context
	 */
	public WissListView(Context context)
	{
		super(context);
	}

	/**
	 * 
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param attrs			AttributeSet
	 */
	public WissListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param attrs			AttributeSet
	 * @param defStyle		int
	 */
	public WissListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setDragListener(WissDragInterface listener)
	{
		_dragListener = listener;
	}

	/**
	 * Turns the delete and drag actions on or off. The adapter shows or hides their views.
	 */
	public void setIsEditable(boolean editable)
	{
		_isEditable = editable;
	}

	@Override
	public void onViewAdded(View child)
	{
		super.onViewAdded(child);

		// Every new row gets the delete action once; recycled rows keep it.
		View deleteView = child.findViewById(R.id.click_remove);

		if(null != deleteView)
		{
			deleteView.setOnClickListener(_removeClickListener);
		} // end of if()
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// A press on a shown grabber starts a drag, and the whole gesture comes to onTouchEvent.
		if(_isEditable && (MotionEvent.ACTION_DOWN == ev.getActionMasked()) && startDrag(ev))
		{
			return true;
		} // end of if()

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(-1 == _dragGroup)
		{
			return super.onTouchEvent(ev);
		} // end of if()

		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				// The dragged row follows the finger.
				_dragView.setTranslationY(ev.getY() - _dragStartY);
				break;

			case MotionEvent.ACTION_UP:
				endDrag();
				drop(ev.getX(), ev.getY());
				break;

			case MotionEvent.ACTION_CANCEL:
				endDrag();
				_dragGroup = -1;
				break;
		} // end of switch()

		return true;
	}

	/**
	 * Starts dragging when ev is on the shown grabber of a group row.
	 */
	private boolean startDrag(MotionEvent ev)
	{
		int flatPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

		if(INVALID_POSITION == flatPosition)
		{
			return false;
		} // end of if()

		View row = getChildAt(flatPosition - getFirstVisiblePosition());
		View handle = (null == row) ? null : row.findViewById(R.id.drag_handle);
		long packedPosition = getExpandableListPosition(flatPosition);

		if((null == handle) || (View.VISIBLE != handle.getVisibility())
				|| (PACKED_POSITION_TYPE_GROUP != getPackedPositionType(packedPosition)))
		{
			return false;
		} // end of if()

		Rect handleRect = new Rect();
		handle.getDrawingRect(handleRect);
		offsetDescendantRectToMyCoords(handle, handleRect);

		if(!handleRect.contains((int) ev.getX(), (int) ev.getY()))
		{
			return false;
		} // end of if()

		_dragGroup = getPackedPositionGroup(packedPosition);
		_dragView = row;
		_dragStartY = ev.getY();
		row.setAlpha(0.5f);

		return true;
	}

	private void endDrag()
	{
		_dragView.setTranslationY(0);
		_dragView.setAlpha(1f);
		_dragView = null;
	}

	/**
	 * Moves the dragged group to the group under (x, y). Outside of any group it stays where it
	 * was.
	 */
	private void drop(float x, float y)
	{
		int from = _dragGroup;
		int to = from;
		_dragGroup = -1;

		int flatPosition = pointToPosition((int) x, (int) y);

		if(INVALID_POSITION != flatPosition)
		{
			int group = getPackedPositionGroup(getExpandableListPosition(flatPosition));

			if(group >= 0)
			{
				to = group;
			} // end of if()
		} // end of if()

		ExpandableListAdapter adapter = getExpandableListAdapter();

		if((from != to) && (adapter instanceof WissListViewAdapter))
		{
			// The list keeps expanded groups by position, so they are collapsed during the move
			// and opened again at their new positions.
			List<Boolean> expanded = new ArrayList<Boolean>();

			for(int i = 0; i < adapter.getGroupCount(); i++)
			{
				expanded.add(isGroupExpanded(i));
				collapseGroup(i);
			} // end of for()

			move(((WissListViewAdapter<?>) adapter).getGroupItems(), from, to);
			move(expanded, from, to);
			((WissListViewAdapter<?>) adapter).notifyDataSetChanged();

			for(int i = 0; i < expanded.size(); i++)
			{
				if(expanded.get(i))
				{
					expandGroup(i);
				} // end of if()
			} // end of for()
		} // end of if()

		if(null != _dragListener)
		{
			_dragListener.drag(from, to);
		} // end of if()
	}

	private static <T> void move(List<T> items, int from, int to)
	{
		items.add(to, items.remove(from));
	}

} // end of class WissListView
