/*
 * List adapter that shows StandardModel items, letting each item pick its view type, build its row
 * view and fill the row's ViewHolder. The adapter sets itself as click listener on each row's
 * buttons and hero image, tagging each with the row position, and forwards every click with the
 * clicked item to all registered fragments. Play positions and watchlist state are applied to the
 * same list through TmnApplication helpers; most of these then call notifyDataSetChanged to
 * redraw.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.app.TmnApplication;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FeaturedAdapterM extends BaseAdapter implements View.OnClickListener{

    public static final String TAG = FeaturedAdapterM.class.getSimpleName();

    public static final int VIEW_TYPE_HERO = 0;
    public static final int VIEW_TYPE_STANDARD = 1;
    public static final int VIEW_TYPE_STANDARD_WIDE = 2;

    private static final int VIEW_TYPE_COUNT = 3;

    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<StandardModel> mData = new ArrayList<StandardModel>();
    /**
     * A set, so registering the same fragment twice still delivers each click once; delivery order
     * is not fixed.
     */
    private Set<AdapterClickInterface> mClickListeners = new HashSet<AdapterClickInterface>();
    private Context mContext;

    public FeaturedAdapterM(ArrayList<StandardModel> featuredData, Context context)
    {
        mContext = null;
        mData = featuredData;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public int getItemViewType(int position) {
        // Each item's type must lie between 0 and 2 to match VIEW_TYPE_COUNT, because the list
        // recycles rows only between items of the same type.
        return mData.get(position).getItemViewType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the adapter data for this row
        StandardModel item = mData.get(position);
        if ( convertView == null ) {
            // The created view must carry a ViewHolder as its tag, because the next line casts the
            // tag.
            convertView = item.getAdapterView(parent, mContext);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Reset the image container's visibility; a recycled view may have had it hidden.
        ((RelativeLayout)holder.heroImageView.getParent()).setVisibility(View.VISIBLE);

        // Item-specific filling; a collection item may hide the image container again here.
        item.setAdapterViewData(holder,mContext);

        // Listeners and position tags are set again on every bind, because a recycled row still
        // carries the position of the item it last showed.
        initViewClick(holder.playButton, position);
        initViewClick(holder.watchlistButtonImageView, position);
        initViewClick(holder.trailerButtonImageView, position);
        initViewClick(holder.heroImageView, position);
        initViewClick(holder.checkmarkButtonImageView, position);
        return convertView;
    }

    public void setContentPlayPositions(ArrayList<VCSDocument> documents) {
        TmnApplication.setContentPlayPositionsM(documents, mData);
    }

    public void clearContentPlayPositions() {
        for (Object item : mData) {
            // Only hero items are reset; all other items keep their elapsed time.
            if (item instanceof HeroModel) {
                HeroModel hero = (HeroModel) item;
                hero.getFeaturedItem().setMediaElapsedTime(0);
            }
        }
        notifyDataSetChanged();
    }

    public void setWatchListedItems() {
        TmnApplication.setWatchListedItemsM(mData);
        notifyDataSetChanged();
    }

    public void removeWatchlistedItem(Integer id) {
        TmnApplication.removeWatchlistedItemM(id, mData);
        notifyDataSetChanged();
    }

    public void clearWatchListedItems(boolean notifyChanged) {
        // Passing false lets a caller group this with other changes and redraw once.
        TmnApplication.clearWatchListedItemsM(mData);
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    public void addItemClickListener( BaseFragment listener ) {
        // The fragment must implement AdapterClickInterface, or the cast throws
        // ClassCastException.
        mClickListeners.add( (AdapterClickInterface) listener );
    }

    @Override
    public void onClick(View view) {
        // Views without an Integer position tag are ignored.
        if ( view.getTag() instanceof Integer ) {
            Integer position = (Integer) view.getTag();
            Iterator<AdapterClickInterface> it = mClickListeners.iterator();
            while( it.hasNext() ) {
                AdapterClickInterface listener = it.next();
                listener.adapterClickedView(view, getItem(position));
            }
        }
    }


    private void initViewClick(View view, int position) {
        // A row layout may leave out any of these views; a missing one is skipped.
        if ( view != null ) {
            view.setOnClickListener(this);
            view.setTag(position);
        }
    }


    /**
     * Row widgets collected when an item builds its view. The fields are package-private so models
     * in this package can fill them directly. heroImageView must be present, because getView reads
     * its parent without a null check.
     */
    public static class ViewHolder
    {
       PlayButton playButton;
       ImageView watchlistButtonImageView, checkmarkButtonImageView, trailerButtonImageView, heroImageView;
       RelativeLayout heroBackground;
       TextView titleTextView, subtitleTextView, accessMessage;
    }




}
