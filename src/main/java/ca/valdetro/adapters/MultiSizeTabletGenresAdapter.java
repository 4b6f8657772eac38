/*
 * Arranges a flat list of movie models into columns for a horizontal AbsHListView. Each adapter
 * position is one column: two-row mode shows one or two posters (three when a start is listed as
 * special), and three-row mode shows up to six posters placed two per row. setItems groups the
 * list by recording the start index of each column in _firstItemPositions, so setNumRows must come
 * before setItems for the grouping to match the rendering. getView reads those starts to bind the
 * slots of one inflated layout and position them with RelativeLayout rules. Poster sizes derive
 * from the image height, and clicks report the flat item index to the registered listener.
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
import ca.valdetro.constants.APIConstants;
import ca.valdetro.gsonmodels.FeaturedEpisodeItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.MovieContentModel;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;

/**
 * Used to populate adapters for tablet screen contiguously.
 */
public class MultiSizeTabletGenresAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Prefixes the exception message thrown by setNumRows.
     */
    public static final String TAG = MultiSizeTabletGenresAdapter.class.getSimpleName();

    // Given to set the base size of an item
    private int _imageHeight;

    /**
     * Null until setItems runs, which makes getCount return 0; every start index and click tag in
     * this class indexes into this list.
     */
    private ArrayList<MovieContentModel> _items = null;
    private LayoutInflater _inflater = null;
    /**
     * Starts at -1, but the constructor sets 2; setNumRows accepts only 2 or 3, and setItems picks
     * its grouping from this value.
     */
    private int _numRows = -1;
    /**
     * -1 means unset; any other value becomes right padding on each two-row column and is added to
     * the width of root layouts built with needsMargin true.
     */
    private int _rightMargin = -1;
    /**
     * When true, two-row columns are stretched to the list's height and their content centred
     * vertically; three-row binding ignores it.
     */
    private boolean _centerVertical = false;
    /**
     * Needed for string resources and Glide; the text helpers return empty text when it is null.
     */
    private Context _context;

    // Saved indexes for images that were of special sizes
    private ArrayList<Integer> _specialIndexes;
    // List for horizontal iterations. Items are sorted horizontally
    private ArrayList<Integer> _firstItemPositions;

    /**
     * Receives poster clicks with a null parent, the flat item index as position, and id 0.
     */
    private AdapterView.OnItemClickListener _listener;

    // Padding between box elements
    private static int _padding;

    /**
     * Starts in two-row mode; _padding is static, so each construction resets the 10 dip gap in
     * pixels for every instance.
     */
    public MultiSizeTabletGenresAdapter(Context context)
    {
        _context = context;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _numRows = 2;
        _padding = TmnApplication.convertDip2Pixels(_context, 10);
    }

    /**
     * Every slot width derives from this height, and the notification makes visible columns rebind
     * at the new size.
     */
    public void setImageHeight(int height)
    {
        _imageHeight = height;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only when columns are next bound, because no notification is sent.
     */
    public void setRightMargin(int px)
    {
        _rightMargin = px;
    }

    /**
     * Like the right margin, this is read only when two-row columns are next bound.
     */
    public void setCenterVertical(boolean centerVertical)
    {
        _centerVertical = centerVertical;
    }

    /**
     * Groups immediately with the current row count; a later setNumRows changes rendering but not
     * the stored starts. A null list throws here, because grouping calls size().
     */
    public void setItems(ArrayList<MovieContentModel> items)
    {
        _items = items;

        // Any value other than 2 takes the three-row grouping; setNumRows limits that to 3.
        if (_numRows == 2)
        {
            sortItemsTwoRows();
        }
        else
        {
            sortItemsThreeRows();
        }

        notifyDataSetChanged();
    }

    public void setListener(AdapterView.OnItemClickListener listener)
    {
        _listener = listener;
    }

    /**
     * Pairs items into columns by recording every even index: the body adds i, skips i+1, and the
     * loop's increment moves to the next pair. Five items give starts 0, 2 and 4, with one item in
     * the last column; four give 0 and 2; an empty list gives no columns.
     */
    private void sortItemsTwoRows()
    {
        // Both lists are rebuilt, so nothing from a previous grouping carries over.
        _specialIndexes = new ArrayList<>();
        _firstItemPositions = new ArrayList<>();

        for (int i = 0; i < _items.size(); i++)
        {
            _firstItemPositions.add(i);

            // Could have one item left over at the end
            if (i >= _items.size() - 1)
            {
                // Stops once the last item is recorded, even though it has no partner.
                break;
            }

            // Skip the second item of the column
            i++;

            // The partner exists, but nothing follows it, so no further column can start.
            if (i > _items.size() - 2)
            {
                break;
            }
        }
    }

    /**
     * Cuts the list into groups of up to maxWeight items, each item adding one unit of weight. A
     * group closes when its weight reaches six, and a final partial group closes on the last item.
     * For 14 items, the starts are 0, 6 and 12, and the last column holds two items.
     */
    private void sortItemsThreeRows()
    {
        _specialIndexes = new ArrayList<>();
        _firstItemPositions = new ArrayList<>();

        // Six in three-row mode: three rows of two posters.
        int maxWeight = _numRows * 2;
        int curWeight = 0;
        int numItems = 0;

        for (int i = 0; i < _items.size(); i++)
        {
            numItems++;
            curWeight++;

            // Shuffle the elements to compensate for large objects
            if (curWeight > maxWeight)
            {
                // Overflow case: moves items of the current group by removing at j and reinserting
                // at i, which keeps the list size unchanged. It then records the group's start and
                // steps i back, so the loop's increment revisits i as the first item of a new
                // group.
                for (int j = i; j > i + 1 - numItems; j--)
                {
                    MovieContentModel tempItem = _items.get(j);
                    _items.remove(j);
                    _items.add(i, tempItem);
                }

                // Sort the items on this column
                sortItemsAtIndex(i + 1 - numItems, numItems - 1);

                _firstItemPositions.add(i + 1 - numItems);
                // With the counters zeroed, the loop increment brings i back to this index, and
                // the item starts the next group.
                i--;
                numItems = 0;
                curWeight = 0;
            }
            // Arrays hit a grid - set the indexes
            else if (curWeight == maxWeight)
            {
                // i - numItems + 1 is the index of the first of the six items counted since the
                // last reset.
                sortItemsAtIndex(i - numItems + 1, numItems);

                _firstItemPositions.add(i - numItems + 1);
                numItems = 0;
                curWeight = 0;
            }
            // Last item of the set
            else if (i == _items.size() - 1)
            {
                // Reached only when the list ends before a group fills; for 14 items, the 14th
                // item records start 12.
                sortItemsAtIndex(i - numItems + 1, numItems);

                _firstItemPositions.add(i - numItems + 1);
            }
        }
    }

    // TODO Sort the list at the given index
    private void sortItemsAtIndex(int startIndex, int numItems)
    {
    }

    /**
     * Only stores the value; call setItems afterwards so the column starts match the new row
     * count.
     */
    public void setNumRows(int numRows)
    {
        if (numRows != 2 && numRows != 3)
        {
            throw new java.lang.IllegalArgumentException(TAG + " can only be shown in 2 or 3 rows: " + numRows + " given");
        }

        _numRows = numRows;
    }

    @Override
    public int getCount()
    {
        // One position per column, so the count is the number of recorded starts, not the number
        // of items.
        return _items == null ? 0 : _firstItemPositions.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Uses the position as a flat list index as is; no column-start translation is applied.
        return _items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every position reports id 0.
        return 0;
    }

    /**
     * Inflates one six-slot layout for either mode and caches its views in a ViewHolder tag.
     * Recycled views reuse the holder, so each bind resets the visibility and layout params of the
     * slots it uses. Three-row columns go to the private overload, and two-row columns are bound
     * inline.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        if (convertView == null)
        {
            // Same layout in both modes; two-row binding never changes slots four to six.
            convertView = _inflater.inflate(R.layout.column_multi_size_two_row, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.columnLayout = (RelativeLayout)convertView.findViewById(R.id.multi_column_layout);

            viewHolder.firstRootLayout = (LinearLayout) convertView.findViewById(R.id.multi_first_root_layout);
            viewHolder.secondRootLayout = (LinearLayout) convertView.findViewById(R.id.multi_second_root_layout);
            viewHolder.thirdRootLayout = (LinearLayout) convertView.findViewById(R.id.multi_third_root_layout);
            viewHolder.fourthRootLayout = (LinearLayout) convertView.findViewById(R.id.multi_fourth_root_layout);
            viewHolder.fifthRootLayout = (LinearLayout) convertView.findViewById(R.id.multi_fifth_root_layout);
            viewHolder.sixthRootLayout = (LinearLayout) convertView.findViewById(R.id.multi_sixth_root_layout);

            viewHolder.firstImageView = (ImageView) convertView.findViewById(R.id.multi_first_imageview);
            viewHolder.secondImageView = (ImageView) convertView.findViewById(R.id.multi_second_imageview);
            viewHolder.thirdImageView = (ImageView) convertView.findViewById(R.id.multi_third_imageview);
            viewHolder.fourthImageView = (ImageView) convertView.findViewById(R.id.multi_fourth_imageview);
            viewHolder.fifthImageView = (ImageView) convertView.findViewById(R.id.multi_fifth_imageview);
            viewHolder.sixthImageView = (ImageView) convertView.findViewById(R.id.multi_sixth_imageview);

            viewHolder.firstTitleTextView = (TextView) convertView.findViewById(R.id.multi_first_title);
            viewHolder.secondTitleTextView = (TextView) convertView.findViewById(R.id.multi_second_title);
            viewHolder.thirdTitleTextView = (TextView) convertView.findViewById(R.id.multi_third_title);
            viewHolder.fourthTitleTextView = (TextView) convertView.findViewById(R.id.multi_fourth_title);
            viewHolder.fifthTitleTextView = (TextView) convertView.findViewById(R.id.multi_fifth_title);
            viewHolder.sixthTitleTextView = (TextView) convertView.findViewById(R.id.multi_sixth_title);

            viewHolder.firstExtraTitleTextView = (TextView) convertView.findViewById(R.id.multi_first_title_extra);
            viewHolder.secondExtraTitleTextView = (TextView) convertView.findViewById(R.id.multi_second_title_extra);
            viewHolder.thirdExtraTitleTextView = (TextView) convertView.findViewById(R.id.multi_third_title_extra);
            viewHolder.fourthExtraTitleTextView = (TextView) convertView.findViewById(R.id.multi_fourth_title_extra);
            viewHolder.fifthExtraTitleTextView = (TextView) convertView.findViewById(R.id.multi_fifth_title_extra);
            viewHolder.sixthExtraTitleTextView = (TextView) convertView.findViewById(R.id.multi_sixth_title_extra);

            // Stored as the tag, so recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (_numRows == 3)
        {
            convertView = getView(position, convertView, viewHolder, parent);
        }
        else
        {
            // Maps column to flat index: with starts 0, 2 and 4, position 1 binds items 2 and 3.
            int firstItemPos = _firstItemPositions.get(position);

            MovieContentModel item1 = _items.get(firstItemPos);

            MovieContentModel item2 = null;
            MovieContentModel item3 = null;

            // The last column of an odd-sized list has no second item.
            if (firstItemPos + 1 < _items.size())
            {
                item2 = _items.get(firstItemPos + 1);
            }

            // A third item is bound only when this start is listed in _specialIndexes and an item
            // exists two places on.
            if (isSpecialArrangement(firstItemPos) && firstItemPos + 2 < _items.size())
            {
                item3 = _items.get(firstItemPos + 2);
            }

            initializeViewHolder(viewHolder, item1, convertView, 0);
            // Click tags carry flat indexes, which onClick passes on to the listener.
            initViewClick(viewHolder.firstImageView, firstItemPos);

            if (item2 != null)
            {
                initializeViewHolder(viewHolder, item2, convertView, 1);
                initViewClick(viewHolder.secondImageView, firstItemPos + 1);
                viewHolder.secondRootLayout.setVisibility(View.VISIBLE);
            }
            // Invisible otherwise
            else
            {
                // INVISIBLE keeps the slot's space while hiding whatever a recycled view last
                // showed there.
                viewHolder.secondRootLayout.setVisibility(View.INVISIBLE);
            }

            if (item3 != null)
            {
                initializeViewHolder(viewHolder, item3, convertView, 2);
                initViewClick(viewHolder.thirdImageView, firstItemPos + 2);
                viewHolder.thirdRootLayout.setVisibility(View.VISIBLE);
            }
            // Invisible otherwise
            else
            {
                viewHolder.thirdRootLayout.setVisibility(View.INVISIBLE);
            }

            // Reset the root layout params
            RelativeLayout.LayoutParams lp1 = getStandardRootMovieParams(true);
            // The first slot is one poster wide plus the right margin, pinned to the top-left.
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewHolder.firstRootLayout.setLayoutParams(lp1);

            // Manually shifting for odd arrangements.
            if (isSpecialArrangement(firstItemPos))
            {
                // Special layout: the first and second items sit side by side on the top row, the
                // second offset by _padding. The third sits under the first, and its width sets
                // the column's width.
                RelativeLayout.LayoutParams lp2 = getStandardRootMovieParams(true);
                lp1 = getStandardRootMovieParams(false);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                viewHolder.firstRootLayout.setLayoutParams(lp1);
                lp2.addRule(RelativeLayout.RIGHT_OF, R.id.multi_first_root_layout);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp2.leftMargin = _padding;
                viewHolder.secondRootLayout.setLayoutParams(lp2);

                RelativeLayout.LayoutParams lp3 = getStandardRootMovieParams(true);
                lp3.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The column is one poster plus the right margin wide, and its height wraps its
                // content.
                viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp3.width, AbsHListView.LayoutParams.WRAP_CONTENT));

                viewHolder.thirdRootLayout.setLayoutParams(lp3);
            }
            else
            {
                RelativeLayout.LayoutParams lp2;

                if (item2 != null)
                {
                    // A second item stacks below the first at plain poster width.
                    lp2 = getStandardRootMovieParams(false);
                }
                else
                {
                    // A lone item is resized to poster width without the right margin.
                    lp1 = getStandardRootMovieParams(false);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    viewHolder.firstRootLayout.setLayoutParams(lp1);

                    lp2 = getStandardRootEpisodeParams();
                }

                if (item2 != null)
                {
                    lp2.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    viewHolder.secondRootLayout.setLayoutParams(lp2);
                }

                // The column takes lp1's width: with _imageHeight 300 and right margin 20, that is
                // 222 when a second item exists and 202 for a lone item.
                if (item2 == null)
                {
                    viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp1.width, AbsHListView.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp1.width, AbsHListView.LayoutParams.WRAP_CONTENT));
                }
            }

            if (_rightMargin != -1)
            {
                // The right margin becomes the column's right padding, matching the amount added
                // to widths built with needsMargin true.
                convertView.setPadding(0, 0, _rightMargin, 0);
            }

            // The casts throw unless the inflated root is a RelativeLayout whose current layout
            // params are AbsHListView params.
            if (_centerVertical)
            {
                ((AbsHListView.LayoutParams)convertView.getLayoutParams()).height = AbsHListView.LayoutParams.MATCH_PARENT;
                ((RelativeLayout)convertView).setGravity(Gravity.CENTER_VERTICAL);
            }
        }

        return convertView;
    }

    /**
     * Counts this column's items from the gap to the next start, hides slots two to six, then
     * shows and binds as many as the column holds. It places them two per row in a three-by-two
     * grid. With 14 items and starts 0, 6 and 12, position 2 is the last column and gets 14 - 12 =
     * 2 items, filling the first two slots.
     */
    private View getView(int position, View convertView, ViewHolder viewHolder, ViewGroup parent)
    {
        // Items for the 3 row layout, at most 6 per column
        int firstItemPos = _firstItemPositions.get(position);
        int numItems;

        if (_firstItemPositions.size() != position + 1)
        {
            // The gap to the next column's start, e.g. 6 - 0 = 6 for position 0.
            numItems = (_firstItemPositions.get(position + 1) - firstItemPos);
        }
        // If we're last
        else
        {
            // The last column takes whatever remains of the list.
            numItems = _items.size() - firstItemPos;
        }

        // Six slots; entries past numItems stay null, which ends the layout loop below.
        MovieContentModel[] localItems = new MovieContentModel[6];

        localItems[0] = _items.get(firstItemPos);

        // GONE removes slots a recycled, larger column had shown, and it lets empty slots take no
        // space.
        viewHolder.secondRootLayout.setVisibility(View.GONE);
        viewHolder.thirdRootLayout.setVisibility(View.GONE);
        viewHolder.fourthRootLayout.setVisibility(View.GONE);
        viewHolder.fifthRootLayout.setVisibility(View.GONE);
        viewHolder.sixthRootLayout.setVisibility(View.GONE);

        initViewClick(viewHolder.firstImageView, firstItemPos);

        if (numItems > 1)
        {
            viewHolder.secondRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.secondImageView, firstItemPos + 1);
        }

        if (numItems > 2)
        {
            viewHolder.thirdRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.thirdImageView, firstItemPos + 2);
        }

        if (numItems > 3)
        {
            viewHolder.fourthRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.fourthImageView, firstItemPos + 3);
        }

        if (numItems > 4)
        {
            viewHolder.fifthRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.fifthImageView, firstItemPos + 4);
        }

        if (numItems > 5)
        {
            viewHolder.sixthRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.sixthImageView, firstItemPos + 5);
        }

        // Copies the column's items after the first, stopping at the first index at or beyond
        // numItems.
        for (int i = 1; i < localItems.length; i++)
        {
            if (numItems > i)
            {
                localItems[i] = _items.get(firstItemPos + i);
            }
            else
            {
                break;
            }
        }

        // Walks the slots in pairs. The row's left item is placed first; if the next slot holds an
        // item, i advances to place the right item. The loop's own increment then moves to the
        // next row.
        for (int i = 0; i < 6; i++)
        {
            MovieContentModel firstItem = localItems[i];

            if (firstItem == null)
            {
                break;
            }
            else
            {
                // The ViewHolder is initialized for each element of the column
                initializeViewHolder(viewHolder, firstItem, convertView, i);

                // Reset the root layout params
                RelativeLayout.LayoutParams lp = getStandardRootMovieParams(false);
                // Left items sit at the parent's left edge at plain poster width.
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                switch (i)
                {
                    // The first row's left item anchors the grid at the top.
                    case 0:
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        viewHolder.firstRootLayout.setLayoutParams(lp);
                        break;

                    case 1:
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                        viewHolder.secondRootLayout.setLayoutParams(lp);

                        break;

                    // The second row's left item goes below the first slot.
                    case 2:
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                        viewHolder.thirdRootLayout.setLayoutParams(lp);

                        break;

                    case 3:
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_third_root_layout);
                        viewHolder.fourthRootLayout.setLayoutParams(lp);

                        break;

                    // The third row's left item goes below the fourth slot, which is the right
                    // item of row two.
                    case 4:
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_fourth_root_layout);
                        viewHolder.fifthRootLayout.setLayoutParams(lp);

                        break;
                }

                // Avoids reading past the array or into an empty slot; the next iteration then
                // meets a null and breaks.
                if (i + 1 == 6 || localItems[i + 1] == null)
                {
                    continue;
                }

                // Second item in the row
                i++;

                firstItem = localItems[i];
                initializeViewHolder(viewHolder, firstItem, convertView, i);

                // Reset the root layout params
                lp = getStandardRootMovieParams(false);
                // Right items are offset from their left neighbour by _padding.
                lp.leftMargin = _padding;

                switch (i)
                {
                    // The second slot shares the top row with the first; its bottom margin spaces
                    // the row below.
                    case 1:
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_first_root_layout);
                        lp.bottomMargin = _padding;
                        viewHolder.secondRootLayout.setLayoutParams(lp);
                        break;

                    case 2:
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_second_root_layout);
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                        lp.bottomMargin = _padding;
                        viewHolder.thirdRootLayout.setLayoutParams(lp);
                        break;

                    // The fourth slot goes right of the third and below the second, keeping a
                    // bottom margin for the last row.
                    case 3:
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_third_root_layout);
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_second_root_layout);
                        lp.bottomMargin = _padding;
                        viewHolder.fourthRootLayout.setLayoutParams(lp);
                        break;

                    case 4:
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_fourth_root_layout);
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_third_root_layout);

                        // When odd, fifth item is on the right, needs no extra space
                        if (numItems != 5)
                        {
                            lp.bottomMargin = _padding;
                        }

                        viewHolder.fifthRootLayout.setLayoutParams(lp);
                        break;

                    // The sixth slot goes right of the fifth and below the fourth, with no bottom
                    // margin because it ends the grid.
                    case 5:
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_fifth_root_layout);
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_fourth_root_layout);
                        viewHolder.sixthRootLayout.setLayoutParams(lp);
                        break;
                }
            }
        }

        return convertView;
    }

    /**
     * Linear scan; each Integer is unboxed for ==, so values, not references, are compared.
     */
    private boolean isSpecialArrangement(int pos)
    {
        for (int i = 0; i < _specialIndexes.size(); i++)
        {
            if (_specialIndexes.get(i) == pos)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins the season label and number, a space, the episode label and number, a space, the
     * bullet string, a space, then the title, with the labels taken from string resources.
     */
    public String getEpisodeExtraInformation(FeaturedEpisodeItemModel episodeModel)
    {
        String extraInfo = "";

        // Null safety rope
        if (episodeModel == null)
        {
            return extraInfo;
        }

        if (_context == null)
        {
            return extraInfo;
        }

        String bullet = _context.getResources().getString(R.string.bullet);
        String s = _context.getResources().getString(R.string.s);
        String ep = _context.getResources().getString(R.string.ep);

        extraInfo += s + episodeModel.getSeason().getSeasonNumberInteger()
                + " " + ep + episodeModel.getEpisodeNumberInteger()
                + " " + bullet + " ";

        extraInfo += episodeModel.getTitleString();

        return extraInfo;
    }

    public String getEpisodesNumber(FeaturedSeasonItemModel seasonItem)
    {
        // Null safety rope
        if (seasonItem == null)
        {
            return "";
        }

        if (_context == null)
        {
            return "";
        }

        // A count of exactly 1 selects the singular resource; 0 and every other count use the
        // plural one, and the chosen format string receives the count.
        String episodesResource = (seasonItem.getEpisodeCountInteger() == 1) ? _context.getResources().getString(R.string.episode_nr) : _context.getResources().getString(R.string.episodes_number);

        return String.format(episodesResource, seasonItem.getEpisodeCountInteger());
    }

    public String getSeriesNumber(FeaturedSeriesItemModel seriesItem)
    {
        // Null safety rope
        if (seriesItem == null)
        {
            return "";
        }

        if (_context == null)
        {
            return "";
        }

        // Same singular-or-plural choice as getEpisodesNumber, driven by the series' episode
        // count.
        String episodesResource = (seriesItem.getEpisodeCountInteger() == 1) ? _context.getResources().getString(R.string.episode_nr) : _context.getResources().getString(R.string.episodes_number);

        return String.format(episodesResource, seriesItem.getEpisodeCountInteger());
    }

    // Binds the item to the views at the given position in the column
    private void initializeViewHolder(ViewHolder viewHolder, MovieContentModel featuredMovieItem, View convertView, int position)
    {
        // If-else-if chain for each order
        if (position == 0)
        {
            // First
            setStandardImageMovieParams(viewHolder.firstImageView);
            // Positions outside 0 to 5 bind nothing; each branch sizes the slot's image, sets its
            // title and starts an asynchronous poster load by UUID.
            viewHolder.firstTitleTextView.setText(featuredMovieItem.getTitleString());

            loadTabletStandardHeightImage(_context, viewHolder.firstImageView, featuredMovieItem.getPosterImage().getUUID());
        }
        else if (position == 1)
        {
            // Second
            setStandardImageMovieParams(viewHolder.secondImageView);
            viewHolder.secondTitleTextView.setText(featuredMovieItem.getTitleString());

            loadTabletStandardHeightImage(_context, viewHolder.secondImageView, featuredMovieItem.getPosterImage().getUUID());
        }
        else if (position == 2)
        {
            // Third
            setStandardImageMovieParams(viewHolder.thirdImageView);
            viewHolder.thirdTitleTextView.setText(featuredMovieItem.getTitleString());

            loadTabletStandardHeightImage(_context, viewHolder.thirdImageView, featuredMovieItem.getPosterImage().getUUID());
        }
        else if (position == 3)
        {
            // Fourth
            setStandardImageMovieParams(viewHolder.fourthImageView);
            viewHolder.fourthTitleTextView.setText(featuredMovieItem.getTitleString());

            loadTabletStandardHeightImage(_context, viewHolder.fourthImageView, featuredMovieItem.getPosterImage().getUUID());
        }
        else if (position == 4)
        {
            // Fifth
            setStandardImageMovieParams(viewHolder.fifthImageView);
            viewHolder.fifthTitleTextView.setText(featuredMovieItem.getTitleString());

            loadTabletStandardHeightImage(_context, viewHolder.fifthImageView, featuredMovieItem.getPosterImage().getUUID());
        }
        else if (position == 5)
        {
            // Sixth
            setStandardImageMovieParams(viewHolder.sixthImageView);
            viewHolder.sixthTitleTextView.setText(featuredMovieItem.getTitleString());

            loadTabletStandardHeightImage(_context, viewHolder.sixthImageView, featuredMovieItem.getPosterImage().getUUID());
        }
    }

    public void loadTabletStandardHeightImage(Context context, ImageView view, String uuid)
    {
        // Apart from the UUID, every request uses the same fixed arguments, so the fetched image
        // does not vary with _imageHeight; Glide loads it asynchronously into the view.
        Glide.with(context).load(APIConstants.getImageURLString("prod", uuid, "PO", "IPHO", "380", "568")).into(view);
    }

    private void setStandardImageMovieParams(ImageView view)
    {
        // Truncated: a height of 300 gives 202. Before setImageHeight, the height is 0, so posters
        // get zero size.
        int width = (int) (_imageHeight / 1.48); // Standard poster
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, _imageHeight);
        view.setLayoutParams(layoutParams);
    }

    // Set needsMargin to false in case of RIGHT_OF. Would shift whole box outwards
    // Offsetting due to margins in AdapterViews
    private RelativeLayout.LayoutParams getStandardRootMovieParams(boolean needsMargin)
    {
        // With a height of 300 and a right margin of 20, needsMargin true gives 222 and false
        // gives 202.
        int width = (int) (_imageHeight / 1.48); // Standard poster

        if (_rightMargin != -1 && needsMargin)
        {
            width += _rightMargin;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);;

        return layoutParams;
    }

    // Two posters wide plus the padding between them
    // Offsetting due to margins in AdapterViews
    private RelativeLayout.LayoutParams getStandardRootEpisodeParams()
    {
        // With a height of 300, _padding 20 px and a right margin of 20: 202 * 2 + 20 + 20 = 444;
        // the margin is added whenever it is set.
        int width = (int) (_imageHeight / 1.48); // Standard poster
        width *= 2;
        width += _padding;

        if (_rightMargin != -1)
        {
            width += _rightMargin;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);;

        return layoutParams;
    }

    /**
     * Null views are skipped; the tag holds the flat item index that onClick reads back.
     */
    private void initViewClick(View view, int position)
    {
        if (view != null)
        {
            view.setOnClickListener(this);
            view.setTag(position);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (_listener != null)
        {
            // The tag is unboxed to int, so it must be the Integer set by initViewClick; clicks
            // are dropped while no listener is set.
            _listener.onItemClick(null, v, (int)v.getTag(), 0);
        }
    }

    /**
     * Caches the views of one inflated column: the outer layout, plus a root layout, poster image,
     * title and extra title for each of six slots.
     */
    public static class ViewHolder
    {
        RelativeLayout columnLayout;

        LinearLayout firstRootLayout;
        LinearLayout secondRootLayout;
        LinearLayout thirdRootLayout;
        LinearLayout fourthRootLayout;
        LinearLayout fifthRootLayout;
        LinearLayout sixthRootLayout;

        ImageView firstImageView;
        ImageView secondImageView;
        ImageView thirdImageView;
        ImageView fourthImageView;
        ImageView fifthImageView;
        ImageView sixthImageView;

        TextView firstTitleTextView;
        TextView secondTitleTextView;
        TextView thirdTitleTextView;
        TextView fourthTitleTextView;
        TextView fifthTitleTextView;
        TextView sixthTitleTextView;

        TextView firstExtraTitleTextView;
        TextView secondExtraTitleTextView;
        TextView thirdExtraTitleTextView;
        TextView fourthExtraTitleTextView;
        TextView fifthExtraTitleTextView;
        TextView sixthExtraTitleTextView;
    }
}
