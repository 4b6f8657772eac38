package ca.valdetro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Plain list view. The watch list sorts its rows with WissListView instead.
 */
public class DragSortListView extends ListView
{

	public DragSortListView(Context context)
	{
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
