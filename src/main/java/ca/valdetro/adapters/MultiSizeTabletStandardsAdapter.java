/*
 * Groups a flat list of featured items into columns for a horizontal list, then lays each column
 * out in up to six slots: a movie takes a narrow slot, and any other item takes a wide slot as
 * wide as two movies plus a gap. setItems keeps the list and reorders it in place. It records
 * where each column starts in _firstItemPositions and, in two-row mode, which columns hold three
 * items in _specialIndexes; getCount and getView then read only those positions. setNumRows must
 * come before setItems, because both the sort and the later layout path depend on it, and every
 * size is derived from the height given to setImageHeight. Each tapped image carries its index in
 * the reordered list, and onClick passes that index to the listener set by setListener.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.util.Log;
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
import ca.valdetro.enums.FeaturedItemType;
import ca.valdetro.gsonmodels.FeaturedCollectionItemModel;
import ca.valdetro.gsonmodels.FeaturedEpisodeItemModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedMovieItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.StandardUpcomingM;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;

/**
 * An adapter used to generate information sources to work with HorizontalListView
 */
public class MultiSizeTabletStandardsAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Used as the log tag and as the prefix of the setNumRows error message.
     */
    public static final String TAG = MultiSizeTabletStandardsAdapter.class.getSimpleName();
    /**
     * Gap in pixels between slots, converted from 10 dip. It is static, so each new adapter's
     * constructor overwrites the value that every instance reads.
     */
    private static int _padding;

    private Context _context;
    /**
     * The caller's own list, reordered in place by the sort methods. It stays null until setItems,
     * which makes getCount report zero.
     */
    private ArrayList<Object> _items = null;
    private LayoutInflater _inflater;
    /**
     * -1 means unset. Any other value widens the root slot params and pads the whole column on the
     * right.
     */
    private int _rightMargin = -1;
    /**
     * Poster height in pixels. Every slot width is derived from it by dividing by 1.48.
     */
    private int _imageHeight;
    private boolean _centerVertical = false;
    /**
     * Either 2 or 3, as enforced by setNumRows. Doubled, it gives the weight limit of a three-row
     * column.
     */
    private int _numRows;
    private AdapterView.OnItemClickListener _listener;
    /**
     * In two-row mode, the start indexes of columns that are laid out with three items. Each sort
     * rebuilds it, and isSpecialArrangement looks positions up in it.
     */
    private ArrayList<Integer> _specialIndexes;
    /**
     * Index in _items of the first item of each column, in ascending order. Its size is the column
     * count, and in three-row mode the gap between neighbouring entries is a column's item count.
     */
    private ArrayList<Integer> _firstItemPositions;

    public MultiSizeTabletStandardsAdapter(Context context) {
        _context = context;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Two rows apply until setNumRows says otherwise.
        _numRows = 2;
        _padding = TmnApplication.convertDip2Pixels(_context, 10);
    }

    /**
     * Set image height
     *
     * @param imageHeight setting
     */
    public void setImageHeight(int imageHeight) {
        _imageHeight = imageHeight;
        // Refreshes the list so that columns already shown are resized to the new height.
        notifyDataSetChanged();
    }

    /**
     * Sets right margin of entire view
     *
     * @param margin size to set
     */
    public void setRightMargin(int margin) {
        // No refresh is requested here, so the margin reaches only views bound after this call.
        _rightMargin = margin;
    }

    /**
     * Used for cases like for Quick look which is always vertically centered
     *
     * @param center true if want to be centered
     */
    public void setCenterVertical(boolean center) {
        _centerVertical = center;
    }

    /**
     * Sets the items to populate adapter with
     *
     * @param items which correspond to data
     */
    public void setItems(ArrayList<Object> items) {
        // The list is kept rather than copied, so the caller's list sees the reordering done by
        // the sort.
        this._items = items;

        // The sort is chosen from the row count at this moment; changing setNumRows later without
        // a new setItems leaves positions computed for the old mode.
        if (_numRows == 2) {
            sortItemsTwoRows();
        } else {
            sortItemsThreeRows();
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the listener to be returned
     */
    public void setListener(AdapterView.OnItemClickListener listener) {
        this._listener = listener;
    }

    /**
     * Sorts the items inputed for 2 rows
     */
    private void sortItemsTwoRows() {
        // Walks the list in windows of up to three items, and each window opens a column. A column
        // keeps two items unless a movie is involved. In that case the window may be reordered so
        // that two movies share a row beside or below one wide item, and the column keeps three.
        // Each branch leaves i so that the loop's own increment lands on the first item of the
        // next column.
        _specialIndexes = new ArrayList<>();
        _firstItemPositions = new ArrayList<>();
        int firstPos;

        for (int i = 0; i < _items.size(); i++) {
            firstPos = i;
            // Every window start becomes a column, including a lone trailing item.
            _firstItemPositions.add(i);
            FeaturedItemModel firstModel = getFeaturedItem(_items.get(i));
            FeaturedItemModel secondModel;
            FeaturedItemModel thirdModel;
            // Only when a second item follows; a single remaining item forms a column by itself.
            if (i < _items.size() - 1) {
                i++;
                secondModel = getFeaturedItem(_items.get(i));
            } else {
                break;
            }

            // Same as i + 1 < size. When only two items remain, they form a plain two-item column.
            if (i <= _items.size() - 2) {
                i++;
                thirdModel = getFeaturedItem(_items.get(i));
            } else {
                break;
            }

            // If all three have the same type, or there is no movie among the first two, the
            // column is the first two items and stepping i back lets the third start the next
            // column. Otherwise one of the movie branches below applies.
            if (firstModel.getFeaturedItemType() == secondModel.getFeaturedItemType() &&
                    secondModel.getFeaturedItemType() == thirdModel.getFeaturedItemType()) {
                // if all 3 are the same nothing needs to be sorted
                i--;
            } else if (firstModel.getFeaturedItemType() == FeaturedItemType.MOVIE ||
                    secondModel.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                // at least one must be a movie
                if (firstModel.getFeaturedItemType() == FeaturedItemType.MOVIE &&
                        secondModel.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                    // two movie all possible arrangements valid
                    _specialIndexes.add(firstPos);
                } else if (firstModel.getFeaturedItemType() == FeaturedItemType.MOVIE &&
                        secondModel.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                    // only possible layout is the 2 movies to the left (only one left to right)
                    _specialIndexes.add(firstPos);
                } else if (firstModel.getFeaturedItemType() == FeaturedItemType.MOVIE &&
                        thirdModel.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                    // move movies corresponding to second to left (behind first)
                    Object tempModel = _items.get(i);
                    // Example: [movie, episode, movie] at 0..2 becomes [movie, movie, episode].
                    // The pair fills the top row and the episode the row below, and i stays on the
                    // last of the three, so the next column starts after it.
                    _items.remove(i);
                    _items.add(i - 1, tempModel);

                    _specialIndexes.add(firstPos);
                } else if (firstModel.getFeaturedItemType() != FeaturedItemType.MOVIE &&
                        thirdModel.getFeaturedItemType() != FeaturedItemType.MOVIE) {
                    // move movies corresponding to second to left (behind second)
                    Object tempModel = _items.get(i);
                    // Here the second item is the only movie. Example: [episode, movie, season] at
                    // 0..2 becomes [episode, season, movie], and index 0 is marked special.
                    _items.remove(i);
                    _items.add(i - 1, tempModel);

                    _specialIndexes.add(firstPos);
                    // After this step back, the loop's increment makes index 2 in that example,
                    // which now holds the movie, the start of the next column.
                    i--; // next will have to readjust the movie
                } else if (firstModel.getFeaturedItemType() != FeaturedItemType.MOVIE) {
                    // only possible layout is movie as first (one right to left as last)
                    _specialIndexes.add(firstPos);
                } else {
                    // only possible layout is movie as first (one right to left as first)
                    Object tempModel = _items.get(i - 2);
                    // Reached only with a movie first and two non-movies after it. Example:
                    // [movie, episode, series] becomes [episode, series, movie]. The column is the
                    // two wide items and is left unmarked, and stepping back lets the movie start
                    // the next column.
                    _items.remove(i - 2);
                    _items.add(i, tempModel);
                    i--; // next will have to readjust the movie
                }
            } else {
                // no movie among the first two, nothing to sort
                i--;
            }
        }
    }

    /**
     * Sort by pushing all movies to the end of each column
     */
    private void sortItemsThreeRows() {
        // Packs items into columns by weight, with a movie counting 1 and any other item 2, up to
        // a limit of _numRows * 2. A column closes when its weight reaches the limit exactly, when
        // the next item would push it past the limit, or at the end of the list. Each closed
        // column is then reordered by sortItemsAtIndex.
        _specialIndexes = new ArrayList<>();
        _firstItemPositions = new ArrayList<>();
        // With three rows the limit is 6: each row holds either one wide item or two movies, and
        // both weigh 2.
        final int maxWeight = _numRows * 2;
        int curWeight = 0;
        int numItems = 0;
        for (int i = 0; i < _items.size(); i++) {
            numItems++;
            FeaturedItemModel curItem = getFeaturedItem(_items.get(i));
            if (curItem.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                curWeight++;
            } else {
                curWeight += 2;
            }

            // Overflow can only come from a wide item added at weight 5, because weight 6 resets
            // at once. Movies after the column's first item are moved behind the overflowing item,
            // and the column keeps one item fewer than counted. Example: [episode, movie, episode,
            // episode] reaches 7 at i = 3. The movie moves to index 3, the column is the three
            // episodes, and the movie opens the next column.
            if (curWeight > maxWeight) {
                // Walks down from i to one past the column start. Removing at j shifts only later
                // items, so the lower indexes still to visit stay in place, and each movie
                // inserted at i lands behind the overflowing item.
                for (int j = i; j > i + 1 - numItems; j--) {
                    FeaturedItemModel tempItem = getFeaturedItem(_items.get(j));
                    if (tempItem.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                        Object tempObject = _items.remove(j);
                        _items.add(i, tempObject);
                    }
                }

                sortItemsAtIndex(i + 1 - numItems, numItems - 1);
                _firstItemPositions.add(i + 1 - numItems);
                // Steps back so the loop revisits index i as the first item of a fresh column.
                i--;
                numItems = 0;
                curWeight = 0;
            } else if (curWeight == maxWeight) {
                // An exact fit closes the column with every counted item.
                sortItemsAtIndex(i - numItems + 1, numItems);
                _firstItemPositions.add(i - numItems + 1);
                numItems = 0;
                curWeight = 0;
            } else {
                // check if we are at the end if so sort the leftover indexes
                if (i == _items.size() - 1) {
                    // The list ended below the limit, so the leftover items form a final, lighter
                    // column.
                    sortItemsAtIndex(i - numItems + 1, numItems);
                    _firstItemPositions.add(i - numItems + 1);
                }
            }
        }
    }

    /**
     * Sort movies in column
     */
    private void sortItemsAtIndex(int startIndex, int numItems) {
        // The three-row layout puts a movie that follows a movie to its right; any other item
        // takes a row of its own. This pass therefore pulls later movies in the column up next
        // to the first unpaired one.
        for (int i = startIndex; i < startIndex + numItems; i++) {
            // Example with start 0 and three items: [movie, episode, movie] becomes [movie, movie,
            // episode]. The outer loop then carries on with the episode.
            FeaturedItemModel firstItem = getFeaturedItem(_items.get(i));
            if (firstItem.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                // need to check on second item
                i++;
                // A movie that is the column's last item has no partner, and the pass ends there.
                if (i != startIndex + numItems) {
                    FeaturedItemModel secondItem = getFeaturedItem(_items.get(i));
                    if (secondItem.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                        // perfect arrangement don't need to do anything as they are the first 2
                    } else {
                        // readjust location for possible spots ie. movie left to right episodes
                        for (int j = i; j < startIndex + numItems; j++) {
                            FeaturedItemModel tempItem = getFeaturedItem(_items.get(j));
                            if (tempItem.getFeaturedItemType() == FeaturedItemType.MOVIE) {
                                // Each later movie is inserted at i - 1, ahead of the unpaired
                                // movie, so the two then occupy i - 1 and i. The items in between
                                // shift right by one, so j's next step still reaches the item that
                                // followed.
                                Object tempObject = _items.remove(j);
                                _items.add(i - 1, tempObject);
                            }
                        }
                    }
                } else {
                    return; // this is the last movie need to return
                }
            }
        }
    }

    /**
     * Unwraps the featured model from a wrapped item, or accepts a bare model; StandardUpcomingM
     * is tested before StandardModel. Returns null for a null input, and also for any other type
     * after writing a debug log line.
     */
    private FeaturedItemModel getFeaturedItem(Object object) {
        FeaturedItemModel model = null;
        if (object == null) {
            model = null;
        } else if (object instanceof StandardUpcomingM) {
            model = ((StandardUpcomingM) object).getFeaturedItem();
        } else if (object instanceof StandardModel) {
            model = ((StandardModel) object).getFeaturedItem();
        } else if (object instanceof FeaturedItemModel) {
            model = (FeaturedItemModel) object;
        } else {
            Log.d(TAG, "getFeaturedItem returning null");
        }

        return model;
    }

    /**
     * Sets the number of rows to show in tablet view
     *
     * @param numRows two or three required
     */
    public void setNumRows(int numRows) {
        // Only 2 and 3 have sorting and layout paths, so any other value is rejected with
        // IllegalArgumentException.
        if (numRows != 2 && numRows != 3) {
            throw new IllegalArgumentException(TAG + " can only be shown in 2 or 3 rows: " + numRows + " given");
        }

        this._numRows = numRows;
    }

    @Override
    public int getCount() {
        // Counts columns, not items. setItems builds the positions list at the same time as it
        // stores the items.
        return _items == null ? 0 : _firstItemPositions.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the reordered flat list, so the position here is an item index, not the column
        // index that getView receives.
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, zero.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Both row modes inflate the same six-slot column layout and cache its views in a
        // ViewHolder stored as the view's tag, so recycled views skip the lookups.
        if (convertView == null) {
            // tag for recycling
            convertView = _inflater.inflate(R.layout.column_multi_size_two_row, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.columnLayout = (RelativeLayout) convertView.findViewById(R.id.multi_column_layout);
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

            convertView.setTag(viewHolder);
        } else {
            // recycling so get tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Three-row columns return from the overload, so the right padding and vertical centring
        // further down apply only in two-row mode.
        if (_numRows == 3) {
            // 3 row support includes movies moved to the end of columns
            return getView(position, convertView, viewHolder, parent);
        }

        // 2 row support the movie moved to sit next to episodes or beside TV show
        int firstItemPos = _firstItemPositions.get(position);
        Object firstItem = _items.get(firstItemPos);
        Object secondItem = null;
        Object thirdItem = null;
        // A second item is read whenever one follows. In two-row mode every column has at least
        // two items, except possibly a lone last one.
        if (firstItemPos + 1 < _items.size()) {
            secondItem = _items.get(firstItemPos + 1);
        }

        // The third slot is filled only for a column that the sort marked special.
        if (isSpecialArrangement(firstItemPos) && firstItemPos + 2 < _items.size()) {
            thirdItem = _items.get(firstItemPos + 2);
        }

        // Only wrapped items are bound in this path; a bare FeaturedItemModel in the list gets a
        // click target but no content.
        if (firstItem instanceof StandardModel) {
            initializeViewHolder(viewHolder, ((StandardModel) firstItem).getFeaturedItem(), convertView, 0);
        } else if (firstItem instanceof StandardUpcomingM) {
            initializeViewHolder(viewHolder, ((StandardUpcomingM) firstItem).getFeaturedItem(), convertView, 0);
        }
        // Click tags carry indexes into _items, not the column position.
        initViewClick(viewHolder.firstImageView, firstItemPos);

        if (secondItem != null) {
            if (secondItem instanceof StandardModel) {
                initializeViewHolder(viewHolder, ((StandardModel) secondItem).getFeaturedItem(), convertView, 1);
            } else if (secondItem instanceof StandardUpcomingM) {
                initializeViewHolder(viewHolder, ((StandardUpcomingM) secondItem).getFeaturedItem(), convertView, 1);
            }
            initViewClick(viewHolder.secondImageView, firstItemPos + 1);
            viewHolder.secondRootLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the slot's space, unlike the GONE used in three-row mode. A recycled
            // view needs this explicit reset either way.
            viewHolder.secondRootLayout.setVisibility(View.INVISIBLE);
        }

        if (thirdItem != null) {
            if (thirdItem instanceof StandardModel) {
                initializeViewHolder(viewHolder, ((StandardModel) thirdItem).getFeaturedItem(), convertView, 2);
            } else if (thirdItem instanceof StandardUpcomingM) {
                initializeViewHolder(viewHolder, ((StandardUpcomingM) thirdItem).getFeaturedItem(), convertView, 2);
            }
            initViewClick(viewHolder.thirdImageView, firstItemPos + 2);
            viewHolder.thirdRootLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thirdRootLayout.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams lp1;
        RelativeLayout.LayoutParams lp2;
        RelativeLayout.LayoutParams lp3;
        // first item will always be on top
        if (getFeaturedItem(firstItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
            // Widths depend on the slot type. With _imageHeight 296 and _padding 20, a movie root
            // is (int)(296 / 1.48) = 200 px and a wide root is 2 * 200 + 20 = 420 px, each plus
            // _rightMargin when it is set and requested.
            lp1 = getStandardRootMovieParams(true);
        } else {
            lp1 = getStandardRootEpisodeParams();
        }
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        viewHolder.firstRootLayout.setLayoutParams(lp1);

        // The sort produces special columns as two movies over a wide item, or a wide item over
        // two movies. With a movie first, the second item sits to its right in the top row and the
        // third spans the row below; otherwise the second sits below the first and the third to
        // its right.
        if (isSpecialArrangement(firstItemPos)) {
            // movies will be to the left of second and third child fields
            if (getFeaturedItem(secondItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                if (getFeaturedItem(firstItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                    // Two movies share the top row: the right one carries the right margin, and
                    // the first is rebuilt without it.
                    lp2 = getStandardRootMovieParams(true);

                    lp1 = getStandardRootMovieParams(false);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    viewHolder.firstRootLayout.setLayoutParams(lp1);
                } else {
                    lp2 = getStandardRootMovieParams(false);
                }
            } else {
                lp2 = getStandardRootEpisodeParams();
            }

            if (getFeaturedItem(firstItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                lp2.addRule(RelativeLayout.RIGHT_OF, R.id.multi_first_root_layout);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Gap between the two movies in the top row.
                lp2.leftMargin = _padding;
            } else {
                lp2.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            viewHolder.secondRootLayout.setLayoutParams(lp2);

            if (getFeaturedItem(thirdItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                lp3 = getStandardRootMovieParams(true);
            } else {
                lp3 = getStandardRootEpisodeParams();
            }
            if (getFeaturedItem(firstItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                lp3.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // The column is as wide as the wide bottom item, which equals two movies plus the
                // gap between them, plus the right margin.
                viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp3.width, AbsHListView.LayoutParams.WRAP_CONTENT));
            } else {
                lp3.addRule(RelativeLayout.RIGHT_OF, R.id.multi_second_root_layout);
                lp3.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                lp3.leftMargin = _padding;

                // The column width follows the wide top item.
                viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp1.width, AbsHListView.LayoutParams.WRAP_CONTENT));
            }

            viewHolder.thirdRootLayout.setLayoutParams(lp3);
        } else {
            // A non-special column stacks at most two items vertically, with the second directly
            // under the first.
            if (secondItem != null && getFeaturedItem(secondItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                lp2 = getStandardRootMovieParams(false);
            } else {
                if (getFeaturedItem(firstItem).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                    // A movie above a wide item drops the right margin, because the column width
                    // then comes from the wide item below it.
                    lp1 = getStandardRootMovieParams(false);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    viewHolder.firstRootLayout.setLayoutParams(lp1);
                }
                lp2 = getStandardRootEpisodeParams();
            }

            if (secondItem != null) {
                lp2.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                viewHolder.secondRootLayout.setLayoutParams(lp2);
            }

            // The column takes the top item's width, except when a movie sits over a wide item,
            // where the wider second item sets it. Two stacked movies use the first item's width,
            // which kept its right margin.
            if (secondItem == null) {
                viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp1.width, AbsHListView.LayoutParams.WRAP_CONTENT));
            } else if (getFeaturedItem(firstItem).getFeaturedItemType() != FeaturedItemType.MOVIE) {
                // episode on top should not get margin
                viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp1.width, AbsHListView.LayoutParams.WRAP_CONTENT));
            } else if (getFeaturedItem(secondItem).getFeaturedItemType() != FeaturedItemType.MOVIE) {
                // first is movie and second is not
                viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp2.width, AbsHListView.LayoutParams.WRAP_CONTENT));
            } else {
                // we have two movies give first item a right margin
                viewHolder.columnLayout.setLayoutParams(new AbsHListView.LayoutParams(lp1.width, AbsHListView.LayoutParams.WRAP_CONTENT));
            }
        }
        
        // Pads the whole column on the right by the margin.
        if (_rightMargin != -1) {
            convertView.setPadding(0, 0, _rightMargin, 0);
        }

        // Centring casts the root to RelativeLayout and its params to AbsHListView.LayoutParams,
        // so the inflated root must be both. The height is changed on the existing params object.
        if (_centerVertical) {
            // override height
            AbsHListView.LayoutParams listLayoutParams = (AbsHListView.LayoutParams) convertView.getLayoutParams();
            listLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            ((RelativeLayout) convertView).setGravity(Gravity.CENTER_VERTICAL);
        }
        return convertView;
    }

    /**
     * Used to get the view after sorting for 3 rows
     */
    private View getView(int position, View convertView, ViewHolder viewHolder, ViewGroup parent) {
        // A column's item count is the gap to the next column start, or the rest of the list for
        // the last column. For example, starts [0, 3, 8] over 10 items give counts of 3, 5 and 2.
        int firstItemPos = _firstItemPositions.get(position);
        int numItems;
        if (_firstItemPositions.size() != position + 1) {
            numItems = _firstItemPositions.get(position + 1) - firstItemPos;
        } else {
            numItems = _items.size() - firstItemPos;
        }

        // Six slots, with unused ones left null so that the layout loop below stops at the first
        // empty slot.
        Object items[] = new Object[]{_items.get(firstItemPos), null, null, null, null, null};
        // Slots two to six are hidden first, so a recycled view drops slots left over from a
        // fuller column; they are then shown again for this column's count. The first slot is
        // always used.
        viewHolder.secondRootLayout.setVisibility(View.GONE);
        viewHolder.thirdRootLayout.setVisibility(View.GONE);
        viewHolder.fourthRootLayout.setVisibility(View.GONE);
        viewHolder.fifthRootLayout.setVisibility(View.GONE);
        viewHolder.sixthRootLayout.setVisibility(View.GONE);

        initViewClick(viewHolder.firstImageView, firstItemPos);
        if (numItems > 1) {
            viewHolder.secondRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.secondImageView, firstItemPos + 1);
        }
        if (numItems > 2) {
            viewHolder.thirdRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.thirdImageView, firstItemPos + 2);
        }
        if (numItems > 3) {
            viewHolder.fourthRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.fourthImageView, firstItemPos + 3);
        }
        if (numItems > 4) {
            viewHolder.fifthRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.fifthImageView, firstItemPos + 4);
        }
        if (numItems > 5) {
            viewHolder.sixthRootLayout.setVisibility(View.VISIBLE);
            initViewClick(viewHolder.sixthImageView, firstItemPos + 5);
        }

        // Copies the column's items into the slots. At most six fit, which the weight limit
        // guarantees because a movie weighs 1.
        for (int i = 1; i < items.length && numItems > i; i++) {
            items[i] = _items.get(firstItemPos + i);
        }

        // Places each slot with RelativeLayout rules: a wide item takes a full row, a movie takes
        // the left half of a row, and a movie directly after it joins it on the right of that row.
        for (int i = 0; i < 6; i++) {
            RelativeLayout.LayoutParams lp;
            FeaturedItemModel firstItem = getFeaturedItem(items[i]);
            if (firstItem == null) {
                break; // don't have an item in this location
            } else if (firstItem.getFeaturedItemType() != FeaturedItemType.MOVIE) {
                initializeViewHolder(viewHolder, firstItem, convertView, i);
                lp = getStandardRootEpisodeParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // There is no case for the sixth slot here, because a column reaches six items
                // only when all of them are movies.
                switch (i) {
                    case 0: // first element in column
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        viewHolder.firstRootLayout.setLayoutParams(lp);
                        break;
                    case 1: // second element in column
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                        viewHolder.secondRootLayout.setLayoutParams(lp);

                        if (getFeaturedItem(items[0]).getFeaturedItemType() != FeaturedItemType.MOVIE) {
                            // The view now holds this same params object, so the margin is part of
                            // it when layout runs.
                            lp.bottomMargin = _padding;
                        }
                        break;
                    case 2: // third element in column
                        // Reaching here with movies at indexes 0 and 1 means they share the top
                        // row, so this item goes under the first.
                        if (getFeaturedItem(items[0]).getFeaturedItemType() == FeaturedItemType.MOVIE
                                && getFeaturedItem(items[1]).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                        } else {
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_second_root_layout);
                        }

                        // Every wide item in the third slot gets a bottom gap.
                        lp.bottomMargin = _padding;
                        viewHolder.thirdRootLayout.setLayoutParams(lp);
                        break;
                    case 3: // fourth element in column
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_third_root_layout);
                        viewHolder.fourthRootLayout.setLayoutParams(lp);
                        break;
                    case 4: // fifth element in column
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_fourth_root_layout);
                        viewHolder.fifthRootLayout.setLayoutParams(lp);
                        break;
                }
            } else {
                // this item is a movie
                initializeViewHolder(viewHolder, firstItem, convertView, i);
                // Every movie starts aligned left; only a following partner is placed to its
                // right.
                lp = getStandardRootMovieParams(false);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // used until movie on right
                switch (i) {
                    case 0: // first element in column
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        viewHolder.firstRootLayout.setLayoutParams(lp);
                        break;
                    case 1: // second element in column
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                        viewHolder.secondRootLayout.setLayoutParams(lp);
                        break;
                    case 2: // third element in column
                        // A movie in the second slot shared the top row with the first, so this
                        // slot goes under the first.
                        if (getFeaturedItem(items[1]).getFeaturedItemType() == FeaturedItemType.MOVIE) {
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                        } else {
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_second_root_layout);
                        }
                        viewHolder.thirdRootLayout.setLayoutParams(lp);
                        break;
                    case 3: // fourth element in column
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_third_root_layout);
                        viewHolder.fourthRootLayout.setLayoutParams(lp);
                        break;
                    case 4: // fifth element in column
                        lp.addRule(RelativeLayout.BELOW, R.id.multi_fourth_root_layout);
                        viewHolder.fifthRootLayout.setLayoutParams(lp);
                        break;
                }

                // check if there is another movie that can be placed on the right for special layouts
                i++;
                // Looks at the next slot. A wide item there is revisited as its own row, and a
                // movie becomes this movie's right partner. At the sixth slot or an empty one, the
                // loop ends on its next step.
                if (i != 6 && items[i] != null
                        && getFeaturedItem(items[i]).getFeaturedItemType() != FeaturedItemType.MOVIE) {
                    i--; // a wide item takes its own row on the next pass
                } else if (i != 6 && items[i] != null) {
                    FeaturedItemModel secondItem = getFeaturedItem(items[i]);
                    initializeViewHolder(viewHolder, secondItem, convertView, i);
                    lp = getStandardRootMovieParams(false);
                    // Gap between the two movies of a pair.
                    lp.leftMargin = _padding;
                    switch (i) {
                        case 1: // second element in column and on the right
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_first_root_layout);
                            lp.bottomMargin = _padding;
                            viewHolder.secondRootLayout.setLayoutParams(lp);
                            break;
                        case 2: // third element in column and on the right
                            // Each right partner sits to the right of the movie in the slot before
                            // it, and below the slot two before it, which lies in the row above.
                            lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_second_root_layout);
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_first_root_layout);
                            lp.bottomMargin = _padding;
                            viewHolder.thirdRootLayout.setLayoutParams(lp);
                            break;
                        case 3: // fourth element in column and on the right
                            lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_third_root_layout);
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_second_root_layout);
                            lp.bottomMargin = _padding;
                            viewHolder.fourthRootLayout.setLayoutParams(lp);
                            break;
                        case 4: // fifth element in column and on the right
                            lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_fourth_root_layout);
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_third_root_layout);
                            // A partner in the fifth slot of a five-item column is its last row,
                            // so no bottom gap is added.
                            if (numItems != 5) {
                                lp.bottomMargin = _padding;
                            }
                            viewHolder.fifthRootLayout.setLayoutParams(lp);
                            break;
                        case 5: // sixth element in column and on the right
                            lp.addRule(RelativeLayout.RIGHT_OF, R.id.multi_fifth_root_layout);
                            lp.addRule(RelativeLayout.BELOW, R.id.multi_fourth_root_layout);
                            viewHolder.sixthRootLayout.setLayoutParams(lp);
                            break;
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Linear scan over the special starts. pos is an int, so each Integer is unboxed and compared
     * by value.
     */
    private boolean isSpecialArrangement(int pos) {
        boolean retBool = false;
        for (int i = 0; i < _specialIndexes.size(); i++) {
            if (_specialIndexes.get(i) == pos) {
                retBool = true;
                break;
            }
        }

        return retBool;
    }

    /**
     * Returns an empty string for a null item or a null context; otherwise it returns the
     * episode's own title string.
     */
    public String getEpisodeExtraInformation(FeaturedEpisodeItemModel item) {
        String textExtra;
        if (item == null) {
            return "";
        } else if (_context == null) {
            return "";
        } else {
            textExtra = "";
            textExtra += item.getTitleString();
        }

        return textExtra;
    }

    public String getEpisodesNumber(FeaturedSeasonItemModel items) {
        if (items == null) {
            return "";
        }

        if (_context == null) {
            return "";
        }

        // Chooses the singular or the plural format resource from the season's episode count, then
        // formats that count into it; a count of 1 uses episode_nr.
        return String.format(_context.getResources().getString((items.getEpisodesArrayList().size() == 1
                ? R.string.episode_nr : R.string.episodes_number)), items.getEpisodesArrayList().size());
    }

    public String getSeriesNumber(FeaturedSeriesItemModel items) {
        if (items == null) {
            return "";
        }

        if (_context == null) {
            return "";
        }

        // Same pattern as for seasons, using the series' count of upcoming episodes across all its
        // seasons.
        return String.format(_context.getResources().getString((items.getAllUpcomingEpisodesFromAllSeasonsCount() == 1
                ? R.string.episode_nr : R.string.episodes_number)), items.getAllUpcomingEpisodesFromAllSeasonsCount());
    }

    /**
     * Binds one item into slot pos, where 0 is the first slot. Movies get a poster-sized image and
     * a title in any of the six slots. Seasons, episodes and series get a wide image, the series
     * title and an extra line in slots 0 to 4. Collections get only a title and an image in slots
     * 0 and 1, without resizing the image.
     */
    private void initializeViewHolder(ViewHolder viewHolder, FeaturedItemModel featuredItem, View convertView, int pos) {
        switch (featuredItem.getFeaturedItemType()) {
            case MOVIE:
                FeaturedMovieItemModel featuredMovieItem = (FeaturedMovieItemModel) featuredItem;
                if (pos == 0) {
                    setStandardImageMovieParams(viewHolder.firstImageView);
                    viewHolder.firstTitleTextView.setText(featuredMovieItem.getTitleString());
                    featuredMovieItem.loadTabletStandardHeightImage(_context, viewHolder.firstImageView);
                } else if (pos == 1) {
                    setStandardImageMovieParams(viewHolder.secondImageView);
                    viewHolder.secondTitleTextView.setText(featuredMovieItem.getTitleString());
                    featuredMovieItem.loadTabletStandardHeightImage(_context, viewHolder.secondImageView);
                } else if (pos == 2) {
                    setStandardImageMovieParams(viewHolder.thirdImageView);
                    viewHolder.thirdTitleTextView.setText(featuredMovieItem.getTitleString());
                    featuredMovieItem.loadTabletStandardHeightImage(_context, viewHolder.thirdImageView);
                } else if (pos == 3) {
                    setStandardImageMovieParams(viewHolder.fourthImageView);
                    viewHolder.fourthTitleTextView.setText(featuredMovieItem.getTitleString());
                    featuredMovieItem.loadTabletStandardHeightImage(_context, viewHolder.fourthImageView);
                } else if (pos == 4) {
                    setStandardImageMovieParams(viewHolder.fifthImageView);
                    viewHolder.fifthTitleTextView.setText(featuredMovieItem.getTitleString());
                    featuredMovieItem.loadTabletStandardHeightImage(_context, viewHolder.fifthImageView);
                } else if (pos == 5) {
                    setStandardImageMovieParams(viewHolder.sixthImageView);
                    viewHolder.sixthTitleTextView.setText(featuredMovieItem.getTitleString());
                    featuredMovieItem.loadTabletStandardHeightImage(_context, viewHolder.sixthImageView);
                }
                break;

            case SEASON:
                FeaturedSeasonItemModel featuredSeasonItem = (FeaturedSeasonItemModel) featuredItem;
                if (pos == 0) {
                    setStandardImageEpisodeParams(viewHolder.firstImageView);
                    // A season shows its series' title, with the episode count as the extra text.
                    viewHolder.firstTitleTextView.setText(featuredSeasonItem.getSeries().getTitleString());
                    viewHolder.firstExtraTitleTextView.setText(getEpisodesNumber(featuredSeasonItem));
                    featuredSeasonItem.loadTabletStandardWideImage(_context, viewHolder.firstImageView);
                } else if (pos == 1) {
                    setStandardImageEpisodeParams(viewHolder.secondImageView);
                    viewHolder.secondTitleTextView.setText(featuredSeasonItem.getSeries().getTitleString());
                    viewHolder.secondExtraTitleTextView.setText(getEpisodesNumber(featuredSeasonItem));
                    featuredSeasonItem.loadTabletStandardWideImage(_context, viewHolder.secondImageView);
                } else if (pos == 2) {
                    setStandardImageEpisodeParams(viewHolder.thirdImageView);
                    viewHolder.thirdTitleTextView.setText(featuredSeasonItem.getSeries().getTitleString());
                    viewHolder.thirdExtraTitleTextView.setText(getEpisodesNumber(featuredSeasonItem));
                    featuredSeasonItem.loadTabletStandardWideImage(_context, viewHolder.thirdImageView);
                } else if (pos == 3) {
                    setStandardImageEpisodeParams(viewHolder.fourthImageView);
                    viewHolder.fourthTitleTextView.setText(featuredSeasonItem.getSeries().getTitleString());
                    viewHolder.fourthExtraTitleTextView.setText(getEpisodesNumber(featuredSeasonItem));
                    featuredSeasonItem.loadTabletStandardWideImage(_context, viewHolder.fourthImageView);
                } else if (pos == 4) {
                    setStandardImageEpisodeParams(viewHolder.fifthImageView);
                    viewHolder.fifthTitleTextView.setText(featuredSeasonItem.getSeries().getTitleString());
                    viewHolder.fifthExtraTitleTextView.setText(getEpisodesNumber(featuredSeasonItem));
                    featuredSeasonItem.loadTabletStandardWideImage(_context, viewHolder.fifthImageView);
                } 
                break;

            case EPISODE:
                FeaturedEpisodeItemModel featuredEpisodeItem = (FeaturedEpisodeItemModel) featuredItem;
                if (pos == 0) {
                    setStandardImageEpisodeParams(viewHolder.firstImageView);
                    // An episode's title comes from the series two levels up, reached through its
                    // season.
                    viewHolder.firstTitleTextView.setText(featuredEpisodeItem.getSeason().getSeries().getTitleString());
                    viewHolder.firstExtraTitleTextView.setText(getEpisodeExtraInformation(featuredEpisodeItem));
                    featuredEpisodeItem.loadTabletStandardWideImage(_context, viewHolder.firstImageView);
                } else if (pos == 1) {
                    setStandardImageEpisodeParams(viewHolder.secondImageView);
                    viewHolder.secondTitleTextView.setText(featuredEpisodeItem.getSeason().getSeries().getTitleString());
                    viewHolder.secondExtraTitleTextView.setText(getEpisodeExtraInformation(featuredEpisodeItem));
                    featuredEpisodeItem.loadTabletStandardWideImage(_context, viewHolder.secondImageView);
                } else if (pos == 2) {
                    setStandardImageEpisodeParams(viewHolder.thirdImageView);
                    viewHolder.thirdTitleTextView.setText(featuredEpisodeItem.getSeason().getSeries().getTitleString());
                    viewHolder.thirdExtraTitleTextView.setText(getEpisodeExtraInformation(featuredEpisodeItem));
                    featuredEpisodeItem.loadTabletStandardWideImage(_context, viewHolder.thirdImageView);
                } else if (pos == 3) {
                    setStandardImageEpisodeParams(viewHolder.fourthImageView);
                    viewHolder.fourthTitleTextView.setText(featuredEpisodeItem.getSeason().getSeries().getTitleString());
                    viewHolder.fourthExtraTitleTextView.setText(getEpisodeExtraInformation(featuredEpisodeItem));
                    featuredEpisodeItem.loadTabletStandardWideImage(_context, viewHolder.fourthImageView);
                } else if (pos == 4) {
                    setStandardImageEpisodeParams(viewHolder.fifthImageView);
                    viewHolder.fifthTitleTextView.setText(featuredEpisodeItem.getSeason().getSeries().getTitleString());
                    viewHolder.fifthExtraTitleTextView.setText(getEpisodeExtraInformation(featuredEpisodeItem));
                    featuredEpisodeItem.loadTabletStandardWideImage(_context, viewHolder.fifthImageView);
                }
                break;

            case SERIES:
                FeaturedSeriesItemModel featuredSeriesItem = (FeaturedSeriesItemModel) featuredItem;
                if (pos == 0) {
                    setStandardImageEpisodeParams(viewHolder.firstImageView);
                    viewHolder.firstTitleTextView.setText(featuredSeriesItem.getTitleString());
                    viewHolder.firstExtraTitleTextView.setText(getSeriesNumber(featuredSeriesItem));
                    featuredSeriesItem.loadTabletStandardWideImage(_context, viewHolder.firstImageView);
                } else if (pos == 1) {
                    setStandardImageEpisodeParams(viewHolder.secondImageView);
                    viewHolder.secondTitleTextView.setText(featuredSeriesItem.getTitleString());
                    viewHolder.secondExtraTitleTextView.setText(getSeriesNumber(featuredSeriesItem));
                    featuredSeriesItem.loadTabletStandardWideImage(_context, viewHolder.secondImageView);
                } else if (pos == 2) {
                    setStandardImageEpisodeParams(viewHolder.thirdImageView);
                    viewHolder.thirdTitleTextView.setText(featuredSeriesItem.getTitleString());
                    viewHolder.thirdExtraTitleTextView.setText(getSeriesNumber(featuredSeriesItem));
                    featuredSeriesItem.loadTabletStandardWideImage(_context, viewHolder.thirdImageView);
                } else if (pos == 3) {
                    setStandardImageEpisodeParams(viewHolder.fourthImageView);
                    viewHolder.fourthTitleTextView.setText(featuredSeriesItem.getTitleString());
                    viewHolder.fourthExtraTitleTextView.setText(getSeriesNumber(featuredSeriesItem));
                    featuredSeriesItem.loadTabletStandardWideImage(_context, viewHolder.fourthImageView);
                } else if (pos == 4) {
                    setStandardImageEpisodeParams(viewHolder.fifthImageView);
                    viewHolder.fifthTitleTextView.setText(featuredSeriesItem.getTitleString());
                    viewHolder.fifthExtraTitleTextView.setText(getSeriesNumber(featuredSeriesItem));
                    featuredSeriesItem.loadTabletStandardWideImage(_context, viewHolder.fifthImageView);
                }
                break;

            case COLLECTION:
                FeaturedCollectionItemModel featuredCollectionItem = (FeaturedCollectionItemModel) featuredItem;
                if (pos == 0) {
                    viewHolder.firstTitleTextView.setText(featuredCollectionItem.getTitleString());
                    featuredCollectionItem.loadTabletStandardHeightImage(_context, viewHolder.firstImageView);
                } else if (pos == 1) {
                    viewHolder.secondTitleTextView.setText(featuredCollectionItem.getTitleString());
                    featuredCollectionItem.loadTabletStandardHeightImage(_context, viewHolder.secondImageView);
                }
                break;

            default:
                break;
        }
    }

    private void setStandardImageMovieParams(ImageView imageView) {
        // Poster width comes from the height at a 1 : 1.48 ratio, truncated; a height of 296 gives
        // an image 200 px wide.
        int width = (int) (_imageHeight / 1.48);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width, _imageHeight);
        imageView.setLayoutParams(l);
    }

    private void setStandardImageEpisodeParams(ImageView imageView) {
        // A wide image spans two posters plus the gap between them, so it lines up with a row of
        // two movies.
        int width = (int) (_imageHeight / 1.48);
        width *= 2;
        width += _padding;
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width, _imageHeight);
        imageView.setLayoutParams(l);
    }

    /**
     * Width of a narrow slot root. The flag adds _rightMargin only when it has been set, so a
     * movie that shares its row or sits over a wider item can leave it out.
     */
    private RelativeLayout.LayoutParams getStandardRootMovieParams(boolean rightMargin) {
        int width = (int) (_imageHeight / 1.48);

        if (_rightMargin != -1 && rightMargin) {
            width += _rightMargin;
        }

        RelativeLayout.LayoutParams l =
                new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return l;
    }

    /**
     * Width of a wide slot root, 2 * poster width + _padding, plus _rightMargin whenever it is
     * set.
     */
    private RelativeLayout.LayoutParams getStandardRootEpisodeParams() {
        int width = (int) (_imageHeight / 1.48);
        width *= 2;
        width += _padding;

        if (_rightMargin != -1) {
            width += _rightMargin;
        }

        RelativeLayout.LayoutParams l =
                new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return l;
    }

    /**
     * The tag is the item's index in _items, and onClick reads it back. A null view is skipped.
     */
    private void initViewClick(View view, int pos) {
        if (view != null) {
            view.setOnClickListener(this);
            view.setTag(pos);
        }
    }

    @Override
    public void onClick(View v) {
        if (_listener != null) {
            // Passes no AdapterView and an id of 0. The position is the item index that
            // initViewClick stored, unboxed from the tag.
            _listener.onItemClick(null, v, (int) v.getTag(), 0);
        }
    }

    /**
     * Cached views for the six slots of one column layout: the root, image, title and extra title
     * of each slot, plus the column container.
     */
    public static class ViewHolder {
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
