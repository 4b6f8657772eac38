/*
 * Adapts a list of StandardModel items into tablet rows of one view type, one item per row, and
 * caches each row's child views in a ViewHolderTablet. The setters store display options that
 * getView reads on every call: title visibility, vertical centering, right margin and standards
 * height. Image and text binding is handed to each item's featured item through
 * setTabletStandardData, which receives the holder, the context and these options. Set the options
 * before rows are first created, because the choice of layout is made only when a row is inflated.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.widgets.PlayButton;

import java.util.ArrayList;

public class TabletFeaturedAdapter extends BaseAdapter {
    public static final String TAG = TabletFeaturedAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_COUNT = 1;

    private ArrayList<StandardModel> mData = new ArrayList<>();
    private LayoutInflater mLayoutInflater = null;

    private Context mContext = null;
    private boolean mHasTitles = true;
    private boolean mCenterVertical = false;
    /**
     * -1 means no right margin was set. Any other value, like vertical centering, makes getView
     * use the wrapper layout.
     */
    private int mMarginRight = -1;
    /**
     * Stays 0 until setStandardsHeight is called, and is passed unchanged to
     * setTabletStandardData.
     */
    private int mStandardsHeight;

    public TabletFeaturedAdapter(ArrayList<StandardModel> featuredData, Context context) {
        super();
        // The caller's list is held by reference, not copied.
        mData = featuredData;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setHasTitles(boolean hasTitles) {
        mHasTitles = hasTitles;
    }

    public void setMarginRight(int px) {
        mMarginRight = px;
    }

    public void setCenterVertical(boolean centerVertical) {
        mCenterVertical = centerVertical;
    }

    public void setStandardsHeight(int height) {
        mStandardsHeight = height;
    }

    public int getStandardsHeight() {
        return mStandardsHeight;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids change when items shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StandardModel object = mData.get(position);

        ViewHolderTablet viewHolder;

        if (convertView == null) {
            // The plain layout is used only when both defaults hold: no right margin and no
            // vertical centering. A recycled row keeps whichever layout it was first inflated
            // with.
            if (mMarginRight == -1 && !mCenterVertical) {
                convertView = mLayoutInflater.inflate(R.layout.row_featured_standard, parent, false);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.row_featured_standard_with_wrapper, parent, false);
            }

            viewHolder = new ViewHolderTablet();
            viewHolder.heroImageView = ((ImageView) convertView.findViewById(R.id.valdetro_standard_imageview));
            viewHolder.titleTextViewLeft = ((TextView) convertView.findViewById(R.id.titleLeft));
            viewHolder.titleTextViewRight = ((TextView) convertView.findViewById(R.id.titleRight));
            viewHolder.background = (LinearLayout) convertView.findViewById(R.id.standard_background);
            viewHolder.titlesContainer = (RelativeLayout) convertView.findViewById(R.id.titlesContainer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderTablet) convertView.getTag();
        }

        // Clears the right title before binding, so a recycled row cannot keep the previous item's
        // text if the binder leaves it unset. The null check allows a layout without that view.
        if (viewHolder.titleTextViewRight != null) {
            viewHolder.titleTextViewRight.setText("");
        }

        object.getFeaturedItem().setTabletStandardData(viewHolder, mContext, mCenterVertical, mStandardsHeight, mMarginRight);

        // Runs after binding, so the titles setting decides the final visibility of the container.
        if (viewHolder.titlesContainer != null) {
            viewHolder.titlesContainer.setVisibility(mHasTitles ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * A view holder for the main featured row.
     */
    public static class ViewHolderTablet {
        /**
         * getView looks up only the background, the hero image, both titles and the titles
         * container by id. The other fields stay null there and reach setTabletStandardData only
         * through this holder.
         */
        public LinearLayout background;
        public ImageView heroImageView;
        public PlayButton playButton;
        public ImageView trailerButtonImageView;
        public ImageView watchlistButtonImageView;

        public TextView titleTextViewLeft;
        public TextView titleTextViewRight;
        public TextView subtitleTextView;
        public RelativeLayout titlesContainer;
    }
}
