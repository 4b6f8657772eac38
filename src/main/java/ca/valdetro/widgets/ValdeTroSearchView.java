/*
 * A SearchView that adds no behaviour of its own; its three constructors pass their arguments
 * straight to the matching SearchView constructors, so it can be inflated from layouts.
 */
package ca.valdetro.widgets;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

/**
 * The search field of the search screen.
 */
public class ValdeTroSearchView extends SearchView
{

	public ValdeTroSearchView(Context context)
	{
		super(context);
	}

	public ValdeTroSearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ValdeTroSearchView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
