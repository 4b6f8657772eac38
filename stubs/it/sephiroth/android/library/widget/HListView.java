/*
 * Stand-in for HListView's it.sephiroth.android.library.widget.HListView (not served by any
 * repository): a small horizontal list. It is a horizontal scroll view holding one row in which
 * the header views and then one view per adapter item are laid out left to right, divider-width
 * apart (a negative width overlaps them). Each item view is made anew by the adapter (no
 * recycling) whenever the adapter is set, its data set changes or a header is added or removed.
 * Item widths and heights come from their layout params (margins are not applied); a
 * MATCH_PARENT width is the list's inner width. A tap on an item view without a click listener
 * of its own goes to the item click listener with the position counting the headers first, as
 * getAdapter() does once headers exist.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Builds the whole row at once in populate(), which every adapter, data-set and header change
 * calls. Row's measure and layout passes then place it, using the inner width that onMeasure
 * records before the scroll view measures. The library's list instead adds only the item views
 * that fit on screen and reuses them as it scrolls.
 */
public class HListView extends AbsHListView {

    private static class Header {
        final View view;
        final Object data;
        final boolean selectable;

        Header(View view, Object data, boolean selectable) {
            this.view = view;
            this.data = data;
            this.selectable = selectable;
        }
    }

    private final Row mRow;
    private final List<Header> mHeaders = new ArrayList<Header>();
    /** Item views whose click listener is the list's own. */
    private final Set<View> mClickViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private ListAdapter mAdapter;
    private int mDividerWidth;
    private int mInnerWidth;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    private final OnClickListener mItemClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ListAdapter adapter = getAdapter();
            int position = mRow.indexOfChild(view);
            if (adapter != null && position >= 0 && position < adapter.getCount() && adapter.isEnabled(position)) {
                performItemClick(view, position, adapter.getItemId(position));
            }
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new Row(context);
        addView(mRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        scrollTo(0, 0);
        populate();
    }

    /**
     * The adapter as set, or, once headers exist, a view of the headers followed by its items.
     */
    @Override
    public ListAdapter getAdapter() {
        if (mAdapter == null || mHeaders.isEmpty()) {
            return mAdapter;
        }
        return new HeadersAdapter();
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        mHeaders.add(new Header(view, data, isSelectable));
        populate();
    }

    public void removeHeaderView(View view) {
        for (int i = 0; i < mHeaders.size(); i++) {
            if (mHeaders.get(i).view == view) {
                mHeaders.remove(i);
                populate();
                return;
            }
        }
    }

    public int getHeaderViewsCount() {
        return mHeaders.size();
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        mRow.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mInnerWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void populate() {
        mRow.removeAllViews();
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            for (int position = 0; position < adapter.getCount(); position++) {
                View view = adapter.getView(position, null, mRow);
                // Item views and header views with no listener of their own get the list's click
                // listener here. The library's list sets no click listener on its item views and
                // raises item clicks from its own touch handling. The weak set marks views already
                // given this listener, so a view the adapter hands back again is not taken as
                // having its own.
                if (!view.hasOnClickListeners() || mClickViews.contains(view)) {
                    view.setOnClickListener(mItemClick);
                    mClickViews.add(view);
                }
                mRow.addView(view);
            }
        }
        updateEmptyStatus();
    }

    /**
     * Positions below the header count are the headers (their data as item, id -1).
     */
    private class HeadersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHeaders.size() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < mHeaders.size() ? mHeaders.get(position).data
                    : mAdapter.getItem(position - mHeaders.size());
        }

        @Override
        public long getItemId(int position) {
            return position < mHeaders.size() ? -1 : mAdapter.getItemId(position - mHeaders.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position < mHeaders.size() ? mHeaders.get(position).view
                    : mAdapter.getView(position - mHeaders.size(), convertView, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mHeaders.size() ? mHeaders.get(position).selectable
                    : mAdapter.isEnabled(position - mHeaders.size());
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * The row of item views inside the scroll view.
     */
    private class Row extends ViewGroup {

        Row(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = 0;
            int height = 0;
            boolean first = true;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int childWidthSpec;
                if (lp.width >= 0) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                } else if (lp.width == LayoutParams.MATCH_PARENT) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, mInnerWidth), MeasureSpec.EXACTLY);
                } else {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }
                child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
                width += child.getMeasuredWidth() + (first ? 0 : mDividerWidth);
                height = Math.max(height, child.getMeasuredHeight());
                first = false;
            }
            setMeasuredDimension(Math.max(0, width), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = 0;
            boolean first = true;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                if (!first) {
                    x += mDividerWidth;
                }
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
                first = false;
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (mSelector != null) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.isPressed()) {
                        mSelector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                        mSelector.setState(child.getDrawableState());
                        mSelector.draw(canvas);
                    }
                }
            }
            super.dispatchDraw(canvas);
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            return p instanceof AbsHListView.LayoutParams;
        }

        @Override
        public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new AbsHListView.LayoutParams(getContext(), attrs);
        }

        @Override
        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            return new AbsHListView.LayoutParams(p.width, p.height);
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new AbsHListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
    }
}
