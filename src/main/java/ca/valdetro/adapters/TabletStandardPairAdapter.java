/*
 * Lays out a flat list of StandardModel items two per row on tablets, so row N shows items 2N and
 * 2N+1 side by side in one pair layout. Image, title-container and divider sizes come from the
 * screen height passed to setScreenHeight. Until that call every computed width is 0. Each row's
 * views are cached in a ViewHolderTabletPair, and content binding is handed to each item's
 * featured item via setTabletStandardPairData. Taps on either image go through this adapter's
 * onClick to an optional AdapterView.OnItemClickListener, which receives the item's index in the
 * flat list.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.StandardModel;

import java.util.ArrayList;

public class TabletStandardPairAdapter extends BaseAdapter implements View.OnClickListener {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private ArrayList<StandardModel> mData = new ArrayList<>();
    private LayoutInflater mLayoutInflater = null;
    /**
     * Optional; while it is null, image taps do nothing.
     */
    private AdapterView.OnItemClickListener mListener;

    private Context mContext;
    private int mScreenHeight;
    /**
     * Shared pixel width of each image and its title container.
     */
    private int mTitleAndImageWidth;
    /**
     * Width of each 1 px high divider, taken from the screen width instead of the stored height.
     */
    private int mSeparatorWidth;


    public TabletStandardPairAdapter(ArrayList<StandardModel> data, Context context) {
        this(data, context, R.drawable.content_box_background);
    }

    public TabletStandardPairAdapter(ArrayList<StandardModel> data, Context context, int contentBoxResourceId) {
        mData = data;
        // The inflater keeps the passed context, while mContext is narrowed to the application
        // context for binding and dp conversion.
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context.getApplicationContext();
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setScreenHeight(int height) {
        // Sizes are recomputed at once, but rows already on screen only pick them up the next time
        // getView binds them.
        mScreenHeight = height;
        resetSizes();
    }

    @Override
    public int getCount() {
        // Rounds half up so a trailing odd item gets its own row: 5 items give 2.5, which rounds
        // to 3 rows; 4 items give 2; an empty list gives 0.
        return Math.round(mData.size() / 2f);
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderTabletPair viewHolder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.row_standard_pair_hoz, parent, false);

            viewHolder = new ViewHolderTabletPair();
            viewHolder.firstRootLayout = (LinearLayout) convertView.findViewById(R.id.standard_pair_first_root_layout);
            viewHolder.secondRootLayout = (LinearLayout) convertView.findViewById(R.id.standard_pair_second_root_layout);
            viewHolder.firstImageView = (ImageView) convertView.findViewById(R.id.standard_pair_first_imageview);
            viewHolder.extraFirstTitleTextView = (TextView) convertView.findViewById(R.id.standard_pair_extra_first_title);
            viewHolder.secondImageView = (ImageView) convertView.findViewById(R.id.standard_pair_second_imageview);
            viewHolder.titleContainer = (RelativeLayout) convertView.findViewById(R.id.titleContainer);
            viewHolder.titleSecondContainer = (RelativeLayout) convertView.findViewById(R.id.titleSecondContainer);
            viewHolder.firstTitleTextView = (TextView) convertView.findViewById(R.id.standard_pair_first_title);
            viewHolder.secondTitleTextView = (TextView) convertView.findViewById(R.id.standard_pair_second_title);
            viewHolder.extraSecondTitleTextView = (TextView) convertView.findViewById(R.id.standard_pair_extra_second_title);
            viewHolder.firstDivider = convertView.findViewById(R.id.standard_pair_first_divider);
            viewHolder.secondDivider = convertView.findViewById(R.id.standard_pair_second_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderTabletPair) convertView.getTag();
        }

        // Row p maps to items 2p and 2p+1. With 5 items, row 2 holds item 4 and has no second
        // item.
        StandardModel item1 = mData.get(position * 2);
        StandardModel item2 = null;
        if (position * 2 + 1 < mData.size()) {
            item2 = mData.get(position * 2 + 1);
        }

        // Layout params are reapplied on every bind, so a new screen height also reaches recycled
        // rows.
        initializeViewHolder(viewHolder, item1.getFeaturedItem(), convertView, true);
        initViewClick(viewHolder.firstImageView, position * 2);

        if (item2 != null) {
            initializeViewHolder(viewHolder, item2.getFeaturedItem(), convertView, false);
            viewHolder.secondRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.secondImageView, position * 2 + 1);
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space in the row layout.
            viewHolder.secondRootLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private void initializeViewHolder(ViewHolderTabletPair viewHolder, FeaturedItemModel featuredItem, View convertView, boolean first) {
        if (first) {
            // The first half's image and divider get right gravity and the second half's get left,
            // each within its own half.
            setStandardImageParams(viewHolder.firstImageView, Gravity.RIGHT);
            setStandardTitleContainer(viewHolder.titleContainer);
            setStandardSeparatorParams(viewHolder.firstDivider, Gravity.RIGHT);
        } else {
            setStandardImageParams(viewHolder.secondImageView, Gravity.LEFT);
            setStandardTitleContainer(viewHolder.titleSecondContainer);
            setStandardSeparatorParams(viewHolder.secondDivider, Gravity.LEFT);
        }

        // Binding happens after sizing. The first flag tells the binder which half of the holder
        // to fill.
        featuredItem.setTabletStandardPairData(viewHolder, mContext, first, mScreenHeight);
    }

    private void setStandardTitleContainer(RelativeLayout view) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mTitleAndImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
    }

    private void setStandardImageParams(ImageView view, int gravity) {
        // Height keeps a fixed 0.672 ratio to width, truncated: a width of 504 px gives 338.688,
        // cast to 338.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mTitleAndImageWidth, (int) (mTitleAndImageWidth * 0.672));
        layoutParams.gravity = gravity;
        view.setLayoutParams(layoutParams);
    }

    private void setStandardSeparatorParams(View view, int gravity) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mSeparatorWidth, 1);
        layoutParams.gravity = gravity;
        view.setLayoutParams(layoutParams);
    }

    private void resetSizes() {
        // 96 dp converted to pixels for the current density, for example 192 px at twice the base
        // density.
        int offSet = TmnApplication.convertDip2Pixels(mContext, 96);

        // With a 192 px offset and a screen height of 1200, each image is 600 - 96 = 504 px wide.
        // A height smaller than the offset gives a negative width.
        mTitleAndImageWidth = mScreenHeight / 2 - offSet / 2;
        // Same offset, applied to the screen width: a 1920 px wide screen gives 960 - 96 = 864.
        mSeparatorWidth = TmnApplication.getScreenWidth() / 2 - offSet / 2;
    }

    /*
    This method makes the view clickable. The position is stored as the tag and
    passed on to the listener when the view is clicked.
     */
    private void initViewClick(View view, int position) {
        // A layout without the image view gets no click handling.
        if (view != null) {
            view.setOnClickListener(this);
            view.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The parent is passed as null and the id as 0, so the listener must rely on the
            // position, which is the flat item index read back from the tag.
            mListener.onItemClick(null, v, (Integer) v.getTag(), 0);
        }
    }

    public static class ViewHolderTabletPair {
        /**
         * Caches the pair layout's child views, looked up by id once per inflated row; the binder
         * fills both halves through it.
         */
        public LinearLayout firstRootLayout;
        public LinearLayout secondRootLayout;
        public ImageView firstImageView;
        public TextView extraFirstTitleTextView;
        public ImageView secondImageView;

        public TextView firstTitleTextView;
        public TextView secondTitleTextView;
        public RelativeLayout titleContainer;
        public RelativeLayout titleSecondContainer;
        public TextView extraSecondTitleTextView;
        public View firstDivider;
        public View secondDivider;
    }
}
