/*
 * Stand-in for HListView's it.sephiroth.android.library.widget.AbsHListView: the middle class of
 * the stand-in horizontal list (see HListView). It gives the layout params of its item views and
 * keeps the selector, drawn behind a pressed item.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /**
     * Layout params of the list's item and header views: width and height only.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    Drawable mSelector;

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelector(Drawable selector) {
        mSelector = selector;
        invalidate();
    }
}
