/*
 * Feeds an expandable watch-list view from a list of items. addAll regroups a flat list so that
 * each run of consecutive episodes from the same series and season becomes one header item whose
 * children are those episodes; all other program types stay as childless groups. getAdapterView
 * binds group and child rows into one recycled row layout and switches between edit mode, with
 * delete and drag controls, and play mode. Reordering and deletion flatten the groups back into
 * item ids in display order and pass them to the session's shared WatchList. Play-button taps
 * carry their group and child positions in the view tag and are forwarded to every registered
 * listener.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.WatchListProgramType;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.gsonmodels.WatchListProgramModel;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;
import ca.valdetro.widgets.WissListViewAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WatchListContentAdapter extends WissListViewAdapter<WatchListItemModel> implements View.OnClickListener {

    /**
     * The application context is used for resources and Glide loads, while the inflater comes from
     * the context passed to the constructor.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Groups shown by the view, in display order. Each entry is either a standalone item with no
     * children or an episode header whose children are the grouped episodes. addAll clears and
     * rebuilds it, and remove and delete shrink it in place.
     */
    private ArrayList<WatchListItemModel> mItemsArrayList = new ArrayList<>();
    /**
     * Chooses which text views receive the availability and network text in getAdapterView.
     */
    private boolean mIsPhone;
    private boolean mIsEditMode;

    /**
     * Pixel sizes are converted once, from 60, 41 and 80 dp. Every thumbnail is 60 dp high; movies
     * and extras use the 41 dp width and episodes the 80 dp width.
     */
    private int mImageHeight;
    private int mMovieAndExtraWidth;
    private int mEpisodeWidth;

    /**
     * A set, so a listener added twice is notified only once per click.
     */
    private Set<AdapterClickInterface> _clickListeners = new HashSet<>();

    public WatchListContentAdapter(Context context, boolean isPhone) {

        mContext = context.getApplicationContext();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageHeight = TmnApplication.convertDip2Pixels(mContext, 60);
        mMovieAndExtraWidth = TmnApplication.convertDip2Pixels(mContext, 41);
        mEpisodeWidth = TmnApplication.convertDip2Pixels(mContext, 80);
        mIsPhone = isPhone;
    }

    public boolean isEditModeEnabled() {

        return mIsEditMode;
    }

    /**
     * Redraws every row so the delete button, grabber and play button follow the new mode.
     */
    public void setEditMode(boolean editModeOnOff) {

        mIsEditMode = editModeOnOff;
        notifyDataSetChanged();
    }

    /**
     * Copies each document's play position onto the matching program. A document matches when its
     * content id ends with "_" and the program's integer id, so "abc_42" matches id 42 but not id
     * 2. Only the first matching program is updated. A null list changes nothing and triggers no
     * redraw.
     */
    public void setContentPlayPositions(ArrayList<VCSDocument> documents) {
        if (documents != null) {
            // A header's children are searched in its place; its program is its first child's.
            ArrayList<WatchListItemModel> programs = new ArrayList<>();
            for (WatchListItemModel item : mItemsArrayList) {
                programs.addAll(item.getChildren().isEmpty() ? Collections.singletonList(item) : item.getChildren());
            }
            for (VCSDocument curDocument : documents) {
                String curId = curDocument.getContentId();
                for (WatchListItemModel curItem : programs) {
                    if (curId.endsWith("_" + curItem.getWatchListProgram().getIdInteger())) {
                        curItem.getWatchListProgram().setMediaElapsedTime(curDocument.getPhPosInteger());
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces every group with a fresh grouping of the given flat list and invalidates the whole
     * view.
     */
    public void addAll(ArrayList<WatchListItemModel> itemsArrayList) {
        generateItemModels(itemsArrayList);
        notifyDataSetInvalidated();
    }

    /**
     * Walks the flat list once and keeps at most one open header. Example: [episode S1 of series
     * A, episode S1 of A, movie, episode S2 of A] yields [header with 2 children, movie, header
     * with 1 child]. An episode always lands under a header, even when it is alone. Each header is
     * a copy of its first episode.
     */
    private void generateItemModels(ArrayList<WatchListItemModel> itemsArrayList) {

        mItemsArrayList.clear();

        WatchListItemModel headerModel = null;
        for (WatchListItemModel itemModel : itemsArrayList) {

            WatchListProgramModel programModel = itemModel.getWatchListProgram();
            WatchListProgramType contentType = programModel.getWatchListProgramType();

            if (contentType == WatchListProgramType.EPISODE) {
                if (headerModel == null) {
                    headerModel = new WatchListItemModel(itemModel);
                    headerModel.addChild(itemModel);
                    continue;
                }

                ArrayList<WatchListItemModel> childrenList = headerModel.getChildren();
                // Every header gets its first child right after it is created, so the children
                // list is never empty here. Each new episode is compared with the last child of
                // the open header.
                WatchListItemModel lastItemModel = childrenList.get(childrenList.size() - 1);

                if (programModel.isSameSeriesAndSeason(lastItemModel)) {
                    headerModel.addChild(itemModel);
                } else {
                    // A change of series or season closes the open header and starts a new one
                    // from this episode.
                    mItemsArrayList.add(headerModel);
                    headerModel = new WatchListItemModel(itemModel);
                    headerModel.addChild(itemModel);
                }

                continue;
            }

            // Any non-episode ends the current run. The pending header is emitted before this item
            // so the original order is kept.
            if (headerModel != null) {
                mItemsArrayList.add(headerModel);
                headerModel = null;
            }
            mItemsArrayList.add(itemModel);
        }

        //to add last headerModel if found
        if (headerModel != null) {
            mItemsArrayList.add(headerModel);
        }
    }

    /**
     * Drops a top-level group only. Unlike delete, this does not update the session WatchList.
     */
    public void remove(WatchListItemModel watchListItemModel) {

        mItemsArrayList.remove(watchListItemModel);
        notifyDataSetChanged();
    }

    /**
     * Flattens the groups into ids in display order. A childless group contributes its own id, and
     * a header contributes only its children's ids. Example: [header with children 5 and 6, movie
     * 9] sends [5, 6, 9].
     */
    public void updateWatchlistOrder() {

        WatchList watchList = Session.getSharedInstance().getWatchList();
        // getChildrenSize counts by the same rule as the loop below, so the array is filled
        // exactly with no gaps.
        int[] watchlistItemIds = new int[getChildrenSize()];

        int count = 0;
        for (WatchListItemModel watchListItem : mItemsArrayList) {
            if (watchListItem.getChildren().isEmpty()) {
                watchlistItemIds[count++] = watchListItem.getIdInteger();
            }
            else {
                ArrayList<WatchListItemModel> childrenList = watchListItem.getChildren();
                for (WatchListItemModel watchListItemChildModel : childrenList) {
                    watchlistItemIds[count++] = watchListItemChildModel.getIdInteger();
                }
            }
        }

        watchList.reorderWatchList(watchlistItemIds);
        notifyDataSetChanged();
    }

    private int getChildrenSize() {
        int total = 0;
        for (WatchListItemModel item: mItemsArrayList) {
            if (item.getChildren().isEmpty()) {
                total++;
            }
            else {
                total += item.getChildren().size();
            }
        }
        return total;
    }

    public void addItemClickListener(BaseFragment fragment) {

        // Throws ClassCastException if the fragment does not implement AdapterClickInterface.
        AdapterClickInterface adapterClickInterface = (AdapterClickInterface)fragment;
        this._clickListeners.add(adapterClickInterface);
    }

    @Override
    public WatchListItemModel getChild(int groupPosition, int childPosition) {
        return mItemsArrayList.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        return getAdapterView(groupPosition, childPosition, convertView, parent, mItemsArrayList.get(groupPosition).getChildren().get(childPosition));
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItemsArrayList.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItemsArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mItemsArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A child position of -1 marks a group row. getAdapterView uses it to show the grabber,
        // and onClick uses it to pick getGroup.
        return getAdapterView(groupPosition, -1, convertView, parent, mItemsArrayList.get(groupPosition));
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Binds one row for either a group or a child. Every visible field is set on each call because
     * a recycled view may still hold another row's state.
     */
    public View getAdapterView(int groupPosition, int childPosition, View convertView, ViewGroup parent, WatchListItemModel watchListItem) {

        // With no groups, convertView is returned unchanged and may be null.
        if (mItemsArrayList.size() == 0) {
            return convertView;
        }

        WatchListViewHolder watchListViewHolder;
        if (convertView == null) {

            // A new row caches its view lookups in a holder stored as the tag, so recycled rows
            // skip findViewById.
            convertView = mLayoutInflater.inflate(R.layout.row_watchlist, null);

            watchListViewHolder = new WatchListViewHolder();

            watchListViewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.row_watchlist_thumbnail);
            watchListViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.row_watchlist_title);
            watchListViewHolder.infoTextView = (TextView) convertView.findViewById(R.id.row_watchlist_info);
            watchListViewHolder.infoTextView.setSingleLine(true);
            watchListViewHolder.infoTextView.setMaxLines(1);

            watchListViewHolder.availabilityTextView = (TextView) convertView.findViewById(R.id.row_watchlist_availability);
            watchListViewHolder.availableTextView = (TextView) convertView.findViewById(R.id.row_watchlist_available);
            watchListViewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.click_remove);
            watchListViewHolder.grabberImageView = (ImageView) convertView.findViewById(R.id.drag_handle);
            watchListViewHolder.separatorImageView = (ImageView) convertView.findViewById(R.id.row_watchlist_separator);
            watchListViewHolder.playButton = (PlayButton) convertView.findViewById(R.id.row_watchlist_play_btn);
            watchListViewHolder.arrow_view = (TextView) convertView.findViewById(R.id.arrow_view);

             convertView.setTag(watchListViewHolder);
        } else {
            watchListViewHolder = (WatchListViewHolder) convertView.getTag();
        }

        WatchListProgramModel watchListProgram = watchListItem.getWatchListProgram();
        WatchListProgramType watchListProgramType = watchListProgram.getWatchListProgramType();

        if (watchListItem.isHeader()) {
            // The arrow reflects whether the header is open. Non-header rows are cleared so a
            // recycled header's arrow does not linger.
            watchListViewHolder.arrow_view.setText(watchListItem.isHeaderOpen() ? "\u25bc" : "\u25b2");
        } else {
            watchListViewHolder.arrow_view.setText("");
        }

        // In edit mode only group rows (child -1) show the grabber. The separator is anchored left
        // of the delete button and the play button is hidden.
        if (mIsEditMode) {
            watchListViewHolder.deleteButton.setVisibility(View.VISIBLE);
            if (childPosition == -1) {
                watchListViewHolder.grabberImageView.setVisibility(View.VISIBLE);
            } else {
                watchListViewHolder.grabberImageView.setVisibility(View.GONE);
            }
            watchListViewHolder.playButton.setVisibility(View.GONE);

            // addRule for LEFT_OF replaces the anchor set on a previous bind, because each verb
            // holds one rule in RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) watchListViewHolder.separatorImageView.getLayoutParams();
            lp.addRule(RelativeLayout.LEFT_OF, R.id.click_remove);
            watchListViewHolder.separatorImageView.setLayoutParams(lp);
            watchListViewHolder.separatorImageView.setVisibility(View.VISIBLE);
        } else {
            watchListViewHolder.deleteButton.setVisibility(View.GONE);
            watchListViewHolder.grabberImageView.setVisibility(View.GONE);

            watchListViewHolder.playButton.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) watchListViewHolder.separatorImageView.getLayoutParams();
            lp.addRule(RelativeLayout.LEFT_OF, R.id.row_watchlist_play_btn);
            watchListViewHolder.separatorImageView.setLayoutParams(lp);

            // Upcoming programs and headers hide both the play button and its separator, so only
            // playable episode, movie and extra rows keep them.
            if (watchListProgram.getWorkflowState().isUpcoming() || watchListItem.isHeader()) {
                watchListViewHolder.playButton.setVisibility(View.GONE);
                watchListViewHolder.separatorImageView.setVisibility(View.GONE);
            }
            else {
                watchListViewHolder.playButton.setVisibility(View.VISIBLE);
                watchListViewHolder.separatorImageView.setVisibility(View.VISIBLE);
            }
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)watchListViewHolder.thumbnailImageView.getLayoutParams();
        layoutParams.height = mImageHeight;
        // Reset on every bind so the header indent of 100 does not carry over to a recycled
        // non-header row.
        layoutParams.leftMargin = 10;

        switch (watchListProgramType) {
            case MOVIE:
            case EXTRA:
                watchListViewHolder.titleTextView.setText(watchListProgram.getTitleString());
                watchListViewHolder.infoTextView.setVisibility(View.GONE);
                layoutParams.width = mMovieAndExtraWidth;

                // Movies and extras load the poster image's UUID with their own argument set;
                // episodes use a different set below.
                Glide.with(mContext)
                    .load(APIConstants.getImageURLString("prod", watchListProgram.getPosterImage().getUUID(), "PO", "IPHO", "78", "114"))
                        .into(watchListViewHolder.thumbnailImageView);

                break;
            case EPISODE:
                String bulletString = mContext.getResources().getString(R.string.bullet);
                String seasonNumberString = Integer.toString(watchListProgram.getWatchListSeason().getSeasonNumberInteger());
                String episodeNumberString = Integer.toString(watchListProgram.getEpisodeNumberInteger());
                String episodeTitleString = watchListProgram.getTitleString();

                watchListViewHolder.titleTextView.setText(watchListProgram.getWatchListSeason().getWatchListSeries().getTitleString());
                watchListViewHolder.infoTextView.setVisibility(View.VISIBLE);

                // Headers are indented and show only the season line. Episode rows show season,
                // episode number, a bullet and the title.
                if (watchListItem.isHeader()) {
                    layoutParams.leftMargin = 100;
                    watchListViewHolder.infoTextView.setText(String.format(mContext.getResources().getString(R.string.season), watchListProgram.getWatchListSeason().getSeasonNumberInteger()));
                } else {
                    // The format string is the "s" resource, then "%s ", the "ep" resource and "
                    // %s %s %s". Season 2, episode 5 therefore fills in 2, 5, the bullet and the
                    // title in that order.
                    watchListViewHolder.infoTextView.setText(String.format(mContext.getResources().getString(R.string.s) + "%s " + mContext.getResources().getString(R.string.ep) + " %s %s %s", seasonNumberString, episodeNumberString, bulletString,
                            episodeTitleString));
                }

                layoutParams.width = mEpisodeWidth;

                Glide.with(mContext)
                        .load(APIConstants.getImageURLString("prod", watchListProgram.getPosterImage().getUUID(), "LA", "IPHO", "156", "114"))
                        .into(watchListViewHolder.thumbnailImageView);

                break;
            default:
                break;
        }

        String availability;
        // Available programs show the window's end date, and all others show its start date. Both
        // are formatted with the AVAILABLE_UNTIL style.
        if (watchListProgram.getWorkflowState().isAvailable()) {
            availability = mContext.getResources().getString(R.string.available_until) + " " + TmnApplication.getFormattedDate(watchListProgram.getAvailabilityWindow().getWindowEndString(), DateFormatStyle.AVAILABLE_UNTIL);
        } else {
            availability = mContext.getResources().getString(R.string.premieres_on) + " " + TmnApplication.getFormattedDate(watchListProgram.getAvailabilityWindow().getWindowStartString(), DateFormatStyle.AVAILABLE_UNTIL);
        }

        // Phones put the availability in the first text view. Other devices show the network name
        // there and the availability in the second view.
        if (mIsPhone) {
            watchListViewHolder.availabilityTextView.setText(availability);
        } else {
            watchListViewHolder.availabilityTextView.setText(watchListItem.getWatchListProgram().getNetwork().getDisplayNameString());
            watchListViewHolder.availableTextView.setText(availability);
        }

        // Runs after the device branch, so a header's first text view always shows its episode
        // count. The singular resource is used when the count is 1.
        if(watchListItem.isHeader()){
            int episodes = watchListItem.getChildren().size();
            if(episodes > 1){
                watchListViewHolder.availabilityTextView.setText(String.format(mContext.getResources().getString(R.string.episodes_number), episodes));
            }else{
                watchListViewHolder.availabilityTextView.setText(String.format(mContext.getResources().getString(R.string.episode_nr), episodes));
            }
        }

        // Applied after the switch so the per-type width and margin set above take effect.
        watchListViewHolder.thumbnailImageView.setLayoutParams(layoutParams);

        watchListViewHolder.playButton.setProgress(watchListItem.getProgress());

        // The play button is rewired on every bind because a recycled view moves between
        // positions.
        initViewClick(watchListViewHolder.playButton, groupPosition, childPosition);

        return convertView;
    }

    /**
     * Resolves the tapped view's stored positions into the item now at those positions, then
     * notifies every listener.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof ClickHolder) {
            ClickHolder clickHolder = (ClickHolder) view.getTag();
            WatchListItemModel item;
            if (clickHolder.childHolder < 0) {
                item = (WatchListItemModel) getGroup(clickHolder.groupCount);
            } else {
                item = getChild(clickHolder.groupCount, clickHolder.childHolder);
            }
            for (AdapterClickInterface adapterClickInterface : _clickListeners) {
                adapterClickInterface.adapterClickedView(view, item);
            }
        }

    }

    /**
     * Position pair stored in the play button's tag. groupCount is the group position, and
     * childHolder is the child position or -1 for a group row.
     */
    public class ClickHolder {

        public int groupCount;
        public int childHolder;

        public ClickHolder(int groupCount, int childCount) {
            this.groupCount = groupCount;
            this.childHolder = childCount;
        }
    }

    private void initViewClick(View view, int groupCount, int childCount) {
        if (view != null) {
            view.setOnClickListener(this);
            view.setTag(new ClickHolder(groupCount, childCount));
        }
    }

    @Override
    public List<WatchListItemModel> getGroupChildren(int position) {
        return mItemsArrayList.get(position).getChildren();
    }

    /**
     * Returns the live list itself, so callers that change it change the adapter's groups.
     */
    @Override
    public List<WatchListItemModel> getGroupItems() {
        return mItemsArrayList;
    }

    /**
     * With child < 0, the whole group is removed and a header sends all its children's ids.
     * Otherwise only that child is removed, and its header is dropped when no children remain.
     * Example: for a header with children 5 and 6, delete(g, -1) sends [5, 6], and delete(g, 1)
     * sends [6] and keeps the header with 5.
     */
    public void delete(int group, int child) {
        int ids[] = new int[1];
        if (child < 0) {
            if (mItemsArrayList.get(group).getChildren().isEmpty()) {
                WatchListItemModel item = mItemsArrayList.remove(group);
                ids[0] = item.getIdInteger();
            } else {
                WatchListItemModel elementRemoved = mItemsArrayList.remove(group);
                ArrayList<WatchListItemModel> children = elementRemoved.getChildren();
                ids = new int[children.size()];
                for (int i = 0; i < children.size(); i++) {
                    ids[i] = children.get(i).getIdInteger();
                }
            }


        } else {
            WatchListItemModel item = mItemsArrayList.get(group).getChildren().remove(child);
            ids[0] = item.getIdInteger();
            if (mItemsArrayList.get(group).getChildren().isEmpty()) {
                mItemsArrayList.remove(group);
            }
        }

        // The session WatchList is told only after the local list has changed, then the view is
        // redrawn.
        WatchList watchList = Session.getSharedInstance().getWatchList();
        watchList.deleteFromWatchList(ids);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts groups, the same value as getGroupCount.
        return mItemsArrayList.size();
    }

    /**
     * Caches the views of one row_watchlist layout and is kept in the row's tag for reuse.
     */
    public class WatchListViewHolder {
        public ImageView thumbnailImageView;
        public TextView titleTextView;
        public TextView infoTextView;
        public TextView availabilityTextView;
        public TextView availableTextView;
        public ImageView deleteButton;
        public ImageView grabberImageView;
        public ImageView separatorImageView;
        public PlayButton playButton;
        public TextView arrow_view;
    }
}
