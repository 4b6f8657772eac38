/*
 * Shows a list that can mix content models and search-result models, one row per item, in a single
 * reusable row layout. addAll sets the backing list and must come first: searchAppendAll does
 * nothing until a list exists, and clearContentPlayPositions iterates it without a null check.
 * setContentPlayPositions, setWatchListedItems and the clear methods change the items in place and
 * then notify the list, so the next getView pass sees the new values. getView checks the item's
 * type with instanceof and sets text, images, button visibility and title-container layout rules
 * for that row. When click listeners are enabled, each row's buttons carry their position as a
 * tag, and onClick passes the view and the item at that position to every registered listener.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.enums.SearchItemType;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.EpisodeContentModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedMovieItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.MovieContentModel;
import ca.valdetro.gsonmodels.MovieSearchItemModel;
import ca.valdetro.gsonmodels.NetworkModel;
import ca.valdetro.gsonmodels.SearchItemModel;
import ca.valdetro.gsonmodels.SeriesSearchItemModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.objects.WatchListIdentifiers;
import ca.valdetro.widgets.PlayButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own click listener, so one handler serves every button in every row; a button
 * only says which row it belongs to through its Integer tag.
 */
public class GenericContentAdapter extends BaseAdapter implements View.OnClickListener {
    public static final String TAG = GenericContentAdapter.class.getSimpleName();

    //array list of content or search items
    private ArrayList<?> _items = null;
    private Context _context = null;
    private LayoutInflater _inflater = null;
    /**
     * getView splits this on single spaces and highlights each word in search-result titles;
     * setting it does not refresh rows by itself.
     */
    private String _searchQueryString = "";
    /**
     * When false, getView hides the preview image, skips image loads and pads the text views to
     * make up for the missing image.
     */
    private boolean _hasImages = true;
    /**
     * getView wires row buttons only while this is true; addItemClickListener turns it on.
     */
    private boolean _hasClickListeners = false;
    /**
     * A set, so adding the same listener object twice still notifies it once per click.
     */
    private Set<AdapterClickInterface> _clickListeners = new HashSet<AdapterClickInterface>();

    /**
     * Turning this off only stops later binds from wiring buttons; it does not remove listeners
     * that are already registered.
     */
    public void setHasClickListeners(boolean hasClickListeners) {
        _hasClickListeners = hasClickListeners;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list view draws no rows before addAll.
        return (_items == null) ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        // The list view only asks for positions below getCount, which keeps this safe when _items
        // is null.
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so item ids cannot tell rows apart.
        return 0;
    }

    public GenericContentAdapter(Context context) {
        _context = context;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addAll(ArrayList<?> items) {
        // Replaces the reference rather than appending; the earlier list is dropped.
        _items = items;
        // Invalidated rather than changed, so the list view treats the old data as no longer
        // valid.
        notifyDataSetInvalidated();
    }

    @SuppressWarnings("unchecked")
    public void searchAppendAll(ArrayList<SearchItemModel> items) {
        // Appending is ignored until addAll has set a list. The unchecked cast allows search items
        // to be added to a list of content models as well; getView handles either type per row.
        if (this._items != null) {
            ((ArrayList<SearchItemModel>) _items).addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setHasImage(boolean state) {
        _hasImages = state;
    }

    public String getSearchQueryString() {
        return _searchQueryString;
    }

    public void setSearchQueryString(String searchQueryString) {
        _searchQueryString = searchQueryString;
    }

    /**
     * Call this to update the mediaElapsedTime if it's available.
     *
     * @param vcsDocumentArrayList - ArrayList of VCSDocument
     */
    public void setContentPlayPositions(ArrayList<VCSDocument> vcsDocumentArrayList) {
        // For each play-position document, finds the first item whose id matches and copies the
        // document's position onto it.
        VCSDocument curDocument;
        String curId;

        // A null or empty document list, or no item list, leaves items unchanged and sends no
        // notification.
        if (vcsDocumentArrayList != null && vcsDocumentArrayList.size() != 0 && _items != null) {
            for (Iterator<VCSDocument> documentIterator = vcsDocumentArrayList.iterator(); documentIterator.hasNext(); ) {
                curDocument = documentIterator.next();
                curId = curDocument.getContentId();
                for (Iterator<?> c = _items.iterator(); c.hasNext(); ) {
                    Object curItem = c.next();
                    if (curItem instanceof ContentModel) {
                        ContentModel curContentItem = (ContentModel) curItem;
                        // An item matches when the document id ends with an underscore plus the
                        // item id: for item 42, "x_42" matches but "x_142" does not, because the
                        // character before "42" there is "1".
                        if (curId != null && curId.endsWith("_" + curContentItem.getIdInteger())) {
                            // The stored elapsed time is what getView divides by the runtime to
                            // fill the play button's progress.
                            curContentItem.setMediaElapsedTime(curDocument.getPhPosInteger() / 1);
                            // Only the first matching item is updated; a later duplicate item with
                            // the same id keeps its old elapsed time.
                            break;
                        }
                    } else if (curItem instanceof SearchItemModel) {
                        SearchItemModel curSearchItem = (SearchItemModel) curItem;
                        if (curId != null && curId.endsWith("_" + curSearchItem.getIdInteger())) {
                            curSearchItem.setMediaElapsedTime(curDocument.getPhPosInteger() / 1);
                            break;
                        }
                    }
                }

            }
            // One notification after all documents are applied, rather than one per match.
            notifyDataSetChanged();
        }
    }

    public void clearContentPlayPositions() {
        // Needs addAll to have set a list first, because _items is iterated without a null check.
        for (Iterator<?> c = _items.iterator(); c.hasNext(); ) {
            Object nextItem = c.next();
            //only content models will have media elapsed time so for search items just ignore them
            if (nextItem instanceof ContentModel) {
                ((ContentModel) nextItem).setMediaElapsedTime(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Resets the watch list mark on search items; content models and featured items are left as
     * they are.
     */
    public void clearWatchListedItems(boolean shouldUpdateAdapter) {
        if (_items != null) {
            for (int j = 0; j < _items.size(); j++) {
                if (!(_items.get(j) instanceof SearchItemModel)) {
                    continue;
                }
                SearchItemModel searchItem = (SearchItemModel) _items.get(j);
                // Only real watch list ids are reset: 57 becomes 0, while 0 and -1 stay unchanged.
                if (searchItem.getWatchlistIdInteger() != 0 && searchItem.getWatchlistIdInteger() != -1) {
                    searchItem.setWatchlistIdInteger(0);
                }
            }
            // Callers that refresh the list themselves afterwards pass false to avoid a second
            // redraw.
            if (shouldUpdateAdapter) {
                notifyDataSetChanged();
            }
        }
    }


    public void clearWatchListedItems() {

    }

    /**
     * Marks items that are in the session's watch list in two passes: first against the watch
     * list's program ids, then against the identifier JSON, whose value wins when both apply.
     */
    public void setWatchListedItems() {

        WatchList watchList = Session.getSharedInstance().getWatchList();
        // Without a session watch list nothing changes, including marks left from an earlier call.
        if (watchList != null) {
            //Clear watchlist icon updates on adapter
            clearWatchListedItems(false);

            WatchListIdentifiers watchListIdentifiers = watchList.getWatchListIdentifiers();
            ArrayList<WatchListItemModel> watchListItemsArrayList = watchList.getWatchListArrayList();

            if (_items != null) {
                for (int i = 0; i < _items.size(); i++) {
                    Object item = _items.get(i);

                    // A series counts as watch-listed only when every one of its episodes is, and
                    // is then marked with the value 1 rather than a program id.
                    if (item instanceof SearchItemModel && ((SearchItemModel) item).getSearchItemType() == SearchItemType.SERIES) {
                        //look at the EpisodeIdArrayList and check if the season is in the watch list.
                        if (isSeasonInWatchList((SeriesSearchItemModel) item)) {
                            ((SearchItemModel) item).setWatchlistIdInteger(1);
                        }
                    } else {
                        // For every other item, each watch list entry's program id is compared
                        // with the item's id; on a match the item's watch list id is set to that
                        // program id.
                        for (int j = 0; j < watchListItemsArrayList.size(); j++) {
                            WatchListItemModel watchListItem = watchListItemsArrayList.get(j);
                            int programId = watchListItem.getWatchListProgram().getIdInteger();

                            if (item instanceof StandardModel) {
                                // For a StandardModel the mark is stored on its featured item,
                                // which is what the id is compared with.
                                FeaturedItemModel featuredItem = ((StandardModel) _items.get(i)).getFeaturedItem();
                                if (featuredItem.getIdInteger() == programId) {
                                    featuredItem.setWatchlistIdInteger(programId);
                                }
                            } else if (item instanceof SearchItemModel) {
                                SearchItemModel searchItem = (SearchItemModel) _items.get(i);
                                if (searchItem.getIdInteger() == programId) {
                                    searchItem.setWatchlistIdInteger(programId);
                                }
                            }

                        }
                    }



                    if (watchListIdentifiers != null) {
                        // The JSON maps an item id, written as a string, to its watch list id:
                        // with {"42": 901}, item 42 gets watch list id 901 and overrides the value
                        // from the first pass.
                        JSONObject idsJSONObject = watchListIdentifiers.getIdsJSONObject();
                        //if the item's id exists in the watchlist identifiers, mark it with that watchlist id
                        try {
                            if (item instanceof StandardModel) {
                                FeaturedItemModel featuredItem = ((StandardModel) _items.get(i)).getFeaturedItem();
                                String featuredItemIDString = Integer.toString(featuredItem.getIdInteger());
                                // isNull is true both for a missing key and for a JSON null, so
                                // items that are not listed keep their current value.
                                if (!idsJSONObject.isNull(featuredItemIDString)) {
                                    int watchlistId = idsJSONObject.getInt(featuredItemIDString);
                                    featuredItem.setWatchlistIdInteger(watchlistId);
                                }
                            } else if (item instanceof SearchItemModel) {
                                SearchItemModel searchItem = (SearchItemModel) _items.get(i);
                                String searchItemIDString = Integer.toString(searchItem.getIdInteger());
                                if (!idsJSONObject.isNull(searchItemIDString)) {
                                    int watchlistId = idsJSONObject.getInt(searchItemIDString);
                                    searchItem.setWatchlistIdInteger(watchlistId);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("FeaturedAdapter", "Exception occurred: " + e.toString());
                        }

                    }
                }
                // One notification for the whole pass.
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Check if all episodes of a season are in the watch list.
     * If they are all there the season is in the watch list.
     */
    private boolean isSeasonInWatchList(SeriesSearchItemModel item) {
        boolean isSeasonInWatchList = true;
        WatchList watchList = Session.getSharedInstance().getWatchList();
        ArrayList<Integer> ids = item.getEpisodeIdArrayList();

        for (Iterator<Integer> i = ids.iterator(); i.hasNext(); ) {
            Integer episodeId = i.next();
            if (watchList.isContentInWatchList(episodeId) == false) {
                isSeasonInWatchList = false;
                break;
            }
        }
        return isSeasonInWatchList;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlayableMovieViewHolder holder;

        //When we are creating a new view, we instantiate the card view and its children
        if (convertView == null) {
            holder = new PlayableMovieViewHolder();
            convertView = _inflater.inflate(R.layout.row_atoz_list_item, null);
            holder.previewImage = (ImageView) convertView.findViewById(R.id.row_atoz_content_img);
            // Hides the image on newly inflated rows; the check near the end of this method does
            // the same for every bind.
            if (!_hasImages) {
                holder.previewImage.setVisibility(View.GONE);
            }

            holder.titleText = (TextView) convertView.findViewById(R.id.row_atoz_title);
            holder.infoText = (TextView) convertView.findViewById(R.id.row_atoz_info);
            holder.networkText = (TextView) convertView.findViewById(R.id.row_atoz_network);

            holder.separator = (ImageView) convertView.findViewById(R.id.row_atoz_separator);
            holder.playButton = (PlayButton) convertView.findViewById(R.id.row_atoz_action_btn);
            holder.trailerButton = (ImageView) convertView.findViewById(R.id.row_atoz_preview_btn);
            holder.addWatchlistButton = (ImageView) convertView.findViewById(R.id.row_atoz_add_watchlist);
            holder.removeWatchListButton = (ImageView) convertView.findViewById(R.id.row_atoz_remove_watchlist);

            // The holder is kept in the row's tag so that recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {//otherwise, we grab the holder for reuse
            holder = (PlayableMovieViewHolder) convertView.getTag();
        }


        //get content item for this row
        Object object = getItem(position);

        // Set by whichever branch finds a trailer and applied once, near the end, to the trailer
        // button.
        boolean hasTrailer = false;
        if (object instanceof ContentModel) {
            ContentModel item = (ContentModel) object;

            if (holder.previewImage != null) {
                if (object instanceof EpisodeContentModel) {
                    EpisodeContentModel episodeItem = (EpisodeContentModel) object;
                    FeaturedSeasonItemModel season = episodeItem.getSeason();

                    // An episode row shows a trailer button when its season has any trailers.
                    if (!season.getTrailersArrayList().isEmpty()) {
                        hasTrailer = true;
                    }

                    if (_hasImages) {
                        // Episode rows show the season's key art, not an image of the episode.
                        loadAjaxImage(convertView, holder.previewImage, APIConstants.getImageURLString("prod", season.getKeyArtImageModel().getUUID(), "PO", "IPHO", "78", "133"));

                    }

                    // Free-preview episodes show only the title; other episodes get the season and
                    // episode prefix, with the season number taken from the episode itself when
                    // the season model reports 0.
                    if (!episodeItem.getIsFreePreviewBoolean()) {
                        if (season.getSeasonNumberInteger() != 0) {
                            holder.titleText.setText(Html.fromHtml("<p>" + _context.getResources().getString(R.string.s) + season.getSeasonNumberInteger()                                           //Format : s4 ep5: Interns
                                    + " " + _context.getResources().getString(R.string.ep) + episodeItem.getEpisodeNumberInteger()
                                    + " <b>" + item.getTitleString() + "</b></p>"));

                        } else {
                            holder.titleText.setText(Html.fromHtml("<p>" + _context.getResources().getString(R.string.s) + episodeItem.getSeasonNumberInteger()                                           //Format : s4 ep5: Interns
                                    + " " + _context.getResources().getString(R.string.ep) + episodeItem.getEpisodeNumberInteger()
                                    + " <b>" + item.getTitleString() + "</b></p>"));

                        }

                    } else {
                        holder.titleText.setText(episodeItem.getTitleString());
                    }


                    NetworkModel network = episodeItem.getNetwork();

                    boolean loggedIn = Session.getSharedInstance().isLoggedIn();
                    // The network id is compared case-insensitively with a fixed id, and the
                    // result picks which of the two authorization flags applies to this row.
                    boolean isTMNE = network != null && network.getIdString().equalsIgnoreCase("CP");
                    boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
                    boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

                    //NOTE: network could be null
                    if (network != null && loggedIn && isTMNE && !isTMNEAuthorized) {
                        holder.playButton.setVisibility(View.GONE);
                        holder.separator.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                        LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rootLayout.setLayoutParams(lp);
                    } else if (network != null && loggedIn && !isTMNE && !isTMNAuthorized) {
                        holder.playButton.setVisibility(View.GONE);
                        holder.separator.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                        LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rootLayout.setLayoutParams(lp);
                    } else {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.separator.setVisibility(View.VISIBLE);
                        holder.addWatchlistButton.setVisibility(View.VISIBLE);
                        LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        // This edits the row's existing params in place, so rules added on earlier
                        // binds of a recycled row stay on them unless cleared here.
                        lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
                        // Keeps the title container left of the separator so that it does not run
                        // under the buttons.
                        lp.addRule(RelativeLayout.LEFT_OF, holder.separator.getId());
                        rootLayout.setLayoutParams(lp);
                    }

                    // Episode rows never show the network label.
                    holder.networkText.setVisibility(View.GONE);

                    //Allow upto two lines
                    holder.infoText.setSingleLine(false);
                    holder.infoText.setMaxLines(2);
                    // Zero weight with wrap-content height lets the text take only the height its
                    // one or two lines need, instead of a share of the row's leftover space.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
                    lp.weight = 0;
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    holder.infoText.setLayoutParams(lp);//causes layout update
                    holder.infoText.setText(episodeItem.getShortDescriptionString());

                    if (!_hasImages) {
                        // Left padding in place of the hidden image keeps the text off the row's
                        // left edge.
                        holder.titleText.setPadding(TmnApplication.convertDip2Pixels(_context, 10), 0, 0, 0);
                        holder.infoText.setPadding(TmnApplication.convertDip2Pixels(_context, 10), 0, 0, 0);
                    }

                } else {
                    if (object instanceof MovieContentModel) {
                        if (_hasImages) {
                            if (!((MovieContentModel) object).getTrailersArrayList().isEmpty()) {
                                hasTrailer = true;
                            }

                            // Resizes the preview to a 41 by 60 dp poster, since a recycled row
                            // may still have the 80 dp width set for a series row.
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.previewImage.getLayoutParams();
                            lp.height = TmnApplication.convertDip2Pixels(_context, 60);
                            lp.width = TmnApplication.convertDip2Pixels(_context, 41);
                            holder.previewImage.setLayoutParams(lp);
                            loadAjaxImage(convertView, holder.previewImage, APIConstants.getImageURLString("prod", ((MovieContentModel) object).getPosterImage().getUUID(), "PO", "IPHO", "78", "114"));
                        }

                    } else if (object instanceof FeaturedMovieItemModel) {
                        if (_hasImages) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.previewImage.getLayoutParams();
                            lp.height = TmnApplication.convertDip2Pixels(_context, 60);
                            lp.width = TmnApplication.convertDip2Pixels(_context, 41);
                            holder.previewImage.setLayoutParams(lp);
                            loadAjaxImage(convertView, holder.previewImage,
                                    APIConstants.getImageURLString("prod", ((FeaturedMovieItemModel) object).getPosterImageModel().getUUID(), "PO", "IPHO", "78", "114"));
                        }

                    } else if (object instanceof FeaturedItemModel) {
                        if (_hasImages) {
                            // Featured items use key art and keep whatever image size the row
                            // already has.
                            loadAjaxImage(convertView, holder.previewImage, APIConstants.getImageURLString("prod", ((FeaturedItemModel) object).getKeyArtImageModel().getUUID(), "DE", "IPHO", "320", "172"));
                        }
                    }

                    holder.titleText.setText(item.getTitleString());

                    String rating = "";
                    //if the rating in the country you are in, grab that rating
                    rating = TmnApplication.getMovieRatingForLocationM(_context.getResources(), item.getRatingsArrayList());

                    String genre = _context.getResources().getString(R.string.not_available);
                    ArrayList<GenreModel> genresList = item.getGenresArrayList();
                    // Only the first genre is shown; an item with no genres shows the
                    // not_available string.
                    if (genresList.size() > 0) {
                        genre = genresList.get(0).getNameString();
                    }

                    String bulletString = _context.getResources().getString(R.string.bullet);
                    // The runtime is divided by 60 with integer truncation: 5400 gives "90" and
                    // 119 gives "1", each followed by the min string.
                    String runtime = String.format("%s %s", item.getRuntimeInteger() / 60, _context.getResources().getString(R.string.min));
                    // Gives "rating • genre • runtime", with the bullet character taken from
                    // resources.
                    holder.infoText.setText(rating + " " + bulletString + " " + genre + " " + bulletString + " " + runtime);

                    holder.networkText.setText(item.getNetwork() != null ? item.getNetwork().getNameString() : "");

                    // The same authorization rules as for episodes decide which buttons this row
                    // shows.
                    NetworkModel network = ((ContentModel) object).getNetwork();
                    boolean loggedIn = Session.getSharedInstance().isLoggedIn();
                    boolean isTMNE = network != null && network.getIdString().equalsIgnoreCase("CP");
                    boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
                    boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

                    if (network != null && loggedIn && isTMNE && !isTMNEAuthorized) {
                        holder.playButton.setVisibility(View.GONE);
                        holder.separator.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                        LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rootLayout.setLayoutParams(lp);
                    } else if (network != null && loggedIn && !isTMNE && !isTMNAuthorized) {
                        holder.playButton.setVisibility(View.GONE);
                        holder.separator.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                        LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rootLayout.setLayoutParams(lp);
                    } else {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.separator.setVisibility(View.VISIBLE);
                        LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        holder.addWatchlistButton.setVisibility(View.VISIBLE);
                        // Unlike the episode branch, this also hides the remove button, so a row
                        // recycled from a watch-listed search result does not keep it.
                        holder.removeWatchListButton.setVisibility(View.GONE);
                        lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
                        lp.addRule(RelativeLayout.LEFT_OF, holder.separator.getId());
                        rootLayout.setLayoutParams(lp);
                    }


                    if (!_hasImages) {
                        holder.titleText.setPadding(TmnApplication.convertDip2Pixels(_context, 10), 0, 0, 0);
                        holder.infoText.setPadding(TmnApplication.convertDip2Pixels(_context, 10), 0, 0, 0);
                        holder.networkText.setPadding(TmnApplication.convertDip2Pixels(_context, 10), 0, 0, 0);
                    }
                }

            }

            // Progress is set on every bind so that a recycled row does not keep the previous
            // item's progress.
            if (holder.playButton != null) {
                //set default progress
                float progress = 0;

                if (item.getMediaElapsedTime() != 0) {
                    //divide the elapsed time by the runtime of this content i.e.
                    //300 elapsed/600 seconds = 1/2 the progress on the circle
                    progress = ((1f * item.getMediaElapsedTime()) / item.getRuntimeInteger());
                }

                holder.playButton.setProgress(progress);
            }
            //if the item is marked coming soon or expired, hide the play button
            if (!item.getAvailabilityWindow().shouldShowPlayButton()) {
                if (holder.playButton != null && holder.separator != null) {
                    holder.playButton.setVisibility(View.INVISIBLE);
                    holder.separator.setVisibility(View.INVISIBLE);
                }
            }
        } else if (object instanceof SearchItemModel) {
            SearchItemModel searchItem = (SearchItemModel) object;
            boolean hidePlayButton = false;
            // Any nonzero trailer id counts as having a trailer.
            if (searchItem.getTrailerIdInteger() != 0) {
                hasTrailer = true;
            }

            // The SPANNABLE buffer makes getText return a Spannable, which the highlight loop
            // below casts and marks.
            holder.titleText.setText(searchItem.getTitleString(), TextView.BufferType.SPANNABLE);
            holder.networkText.setText(searchItem.getNetworkString());
            //Allow a single line
            holder.infoText.setSingleLine(true);
            holder.infoText.setMaxLines(1);

            //Break up the search query string for multiple word search so we can highlight a single part
            String highlightQueryStrings[] = _searchQueryString.split(" ");

            for (String highlightString : highlightQueryStrings) {

                Spannable oldText = (Spannable) holder.titleText.getText();
                //Highlight the first case-insensitive occurrence of the word
                int lowerBound = oldText.toString().toLowerCase().indexOf(highlightString.toLowerCase());
                int upperBound = lowerBound + highlightString.length();
                //Only highlight when the word was found within the title bounds
                if (lowerBound >= 0 && upperBound <= oldText.length()) {
                    oldText.setSpan(new BackgroundColorSpan(Color.YELLOW), lowerBound, upperBound, 0);
                    oldText.setSpan(new ForegroundColorSpan(Color.BLACK), lowerBound, upperBound, 0);
                    // Setting the text again makes the view show the spans just added.
                    holder.titleText.setText(oldText, TextView.BufferType.SPANNABLE);
                }
            }

            //based on the search item type, load the appropriate image
            if (object instanceof MovieSearchItemModel) {
                MovieSearchItemModel movieSearchItem = (MovieSearchItemModel) object;
                // Poster-sized preview at 41 by 60 dp, the same as for content movies.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.previewImage.getLayoutParams();
                lp.height = TmnApplication.convertDip2Pixels(_context, 60);
                lp.width = TmnApplication.convertDip2Pixels(_context, 41);
                holder.previewImage.setLayoutParams(lp);
                loadAjaxImage(convertView, holder.previewImage, APIConstants.getImageURLString("prod", movieSearchItem.getPosterImageUuidString(), "PO", "IPHO", "78", "114"));
                // The workflow state is compared with a fixed code. On a match, play is hidden and
                // the add or remove watch list button shows, depending on the item's watch list
                // id. Otherwise play shows and both watch list buttons are hidden.
                if (movieSearchItem.getWorkflowStateIdString().equalsIgnoreCase("UP")) {
                    hidePlayButton = true;
                    holder.playButton.setVisibility(View.GONE);
                    if (movieSearchItem.getWatchlistIdInteger() != 0) {
                        holder.removeWatchListButton.setVisibility(View.VISIBLE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                    } else {
                        holder.removeWatchListButton.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    hidePlayButton = false;
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                }

                if (holder.playButton != null) {
                    //set default progress
                    float progress = 0;

                    // The same elapsed-over-runtime progress as for content rows, using the time
                    // set by setContentPlayPositions.
                    if (movieSearchItem.getMediaElapsedTime() != 0) {
                        //divide the elapsed time by the runtime of this content i.e.
                        //300 elapsed/600 seconds = 1/2 the progress on the circle
                        progress = ((1f * movieSearchItem.getMediaElapsedTime()) / movieSearchItem.getRuntimeInteger());
                    }

                    holder.playButton.setProgress(progress);
                }

                // The helper builds the info line from the movie search item.
                holder.infoText.setText(TmnApplication.getBulletSeparatedExtraInformation(_context, movieSearchItem));
            } else if (object instanceof SeriesSearchItemModel) {
                SeriesSearchItemModel seriesSearchItem = (SeriesSearchItemModel) object;
                // Series search results never show a play button.
                hidePlayButton = true;
                holder.playButton.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.previewImage.getLayoutParams();
                lp.height = TmnApplication.convertDip2Pixels(_context, 60);
                // Series rows use an 80 by 60 dp preview for the wider key art.
                lp.width = TmnApplication.convertDip2Pixels(_context, 80);
                holder.previewImage.setLayoutParams(lp);
                loadAjaxImage(convertView, holder.previewImage, APIConstants.getImageURLString("prod", searchItem.getKeyArtImageUuidString(), "DE", "IPHO", "320", "172"));
                // The info line shows the number of episode ids followed by the episodes string.
                Integer episodeCount = seriesSearchItem.getEpisodeIdArrayList().size();
                if (episodeCount != null) {
                    if (episodeCount == 1) {
                        holder.infoText.setText(seriesSearchItem.getEpisodeIdArrayList().size() + " " + _context.getResources().getString(R.string.episodes));
                    } else {
                        holder.infoText.setText(seriesSearchItem.getEpisodeIdArrayList().size() + " " + _context.getResources().getString(R.string.episodes));
                    }
                }


                // A nonzero watch list id, which setWatchListedItems sets, shows the remove button
                // instead of the add button.
                if (seriesSearchItem.getWatchlistIdInteger() != 0) {
                    holder.removeWatchListButton.setVisibility(View.VISIBLE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                } else {
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.VISIBLE);
                }
            }

            String network = ((SearchItemModel) object).getNetworkString();
            boolean loggedIn = Session.getSharedInstance().isLoggedIn();
            // Search items carry a network display name rather than an id, so here the flag comes
            // from comparing that name, case-insensitively, with a fixed name.
            boolean isTMNE = network != null && network.equalsIgnoreCase("Cinepop");
            boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
            boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

            //NOTE: network could be null
            if (network != null && loggedIn && isTMNE && !isTMNEAuthorized) {
                holder.playButton.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.GONE);
                LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                // Clears the LEFT_OF rule that an earlier bind may have added, so that only
                // ALIGN_PARENT_RIGHT places the container.
                lp.getRules()[RelativeLayout.LEFT_OF] = 0;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rootLayout.setLayoutParams(lp);
            } else if (network != null && loggedIn && !isTMNE && !isTMNAuthorized) {
                holder.playButton.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.GONE);
                LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                lp.getRules()[RelativeLayout.LEFT_OF] = 0;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rootLayout.setLayoutParams(lp);
            } else {
                // Picks the add or remove watch list button from the watch list id; the play check
                // below can override this choice.
                if ((((SearchItemModel) object).getWatchlistIdInteger() != 0)) {
                    holder.removeWatchListButton.setVisibility(View.VISIBLE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                } else {
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.VISIBLE);
                }

                // A row shows either the play button or one watch list button, never both: when
                // play is visible, both watch list buttons are hidden.
                if (!hidePlayButton) {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                    holder.removeWatchListButton.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.GONE);
                }

                holder.separator.setVisibility(View.VISIBLE);
                LinearLayout rootLayout = ((LinearLayout) holder.titleText.getParent());
                // New params on each bind drop every rule left on the container by earlier binds:
                // a height of 60 dp, to the right of the preview and centered vertically.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TmnApplication.convertDip2Pixels(_context, 60));
                lp.alignWithParent = true;
                lp.addRule(RelativeLayout.RIGHT_OF, holder.previewImage.getId());
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                // The container stops at the separator when play is visible, and at the add button
                // otherwise.
                if (holder.playButton.getVisibility() != View.GONE) {
                    lp.addRule(RelativeLayout.LEFT_OF, holder.separator.getId());
                } else {
                    lp.addRule(RelativeLayout.LEFT_OF, holder.addWatchlistButton.getId());
                }

                rootLayout.setLayoutParams(lp);
            }
        }

        if (_hasClickListeners) {
            // The wiring runs on every bind because a recycled button still holds the position of
            // the row it showed before.
            initViewClick(holder.addWatchlistButton, position);
            initViewClick(holder.removeWatchListButton, position);
            initViewClick(holder.playButton, position);
            initViewClick(holder.trailerButton, position);
        }

        // Runs for every row, so an item that is neither type gets the button hidden.
        holder.trailerButton.setVisibility(hasTrailer ? View.VISIBLE : View.GONE);

        // hide image function
        if (!_hasImages) {
            // Also covers rows inflated while images were still enabled.
            holder.previewImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Throws ClassCastException when the fragment does not implement AdapterClickInterface.
     * Registering also turns on button wiring for later binds.
     */
    public void addItemClickListener(BaseFragment baseFragment) {
        AdapterClickInterface adapterClickInterface = (AdapterClickInterface) baseFragment;
        _clickListeners.add(adapterClickInterface);
        _hasClickListeners = true;
    }

    public Spanned highlightedTextFromString(String bestMatchString) {
        // The string is inserted without escaping, so any markup inside it is parsed by
        // Html.fromHtml as well.
        String stringToFormat = "<p style=\"background-color:yellow;\">%s</p>";
        Spanned formattedSpan = Html.fromHtml(String.format(stringToFormat, bestMatchString));
        return formattedSpan;
    }

    /**
     * Glide loads the URL asynchronously and replaces any earlier request on the same ImageView,
     * so a recycled row does not end up showing the previous row's image.
     */
    private void loadAjaxImage(View convertView, ImageView imageView, String imageURLString) {

        Glide.with(_context)
                .load(imageURLString)
                .into(imageView);

    }

    /**
     * ViewHolder object - caches the row's views so they can be reused when needed
     */
    public class PlayableMovieViewHolder {
        /**
         * Each field is looked up once when a row is inflated and reused on every later bind of
         * that row.
         */
        public ImageView previewImage;
        public TextView titleText;
        public TextView infoText;
        public TextView networkText;
        public TextView headerText;
        public ImageView separator;
        public PlayButton playButton;
        public ImageView trailerButton;
        public ImageView addWatchlistButton;
        public ImageView removeWatchListButton;
    }

    private void initViewClick(View view, int position) {
        // Null views are skipped. The Integer tag is set on the button itself, separate from the
        // holder tag on the row view, and it is what onClick reads.
        if (view != null) {
            view.setOnClickListener(this);
            view.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored. The position is resolved against the current
        // list when the click happens, so the listener gets whatever item sits at that position
        // now.
        if (v.getTag() instanceof Integer) {
            int position = (int) v.getTag();
            for (Iterator<AdapterClickInterface> adapterClickInterfaceIterator = _clickListeners.iterator(); adapterClickInterfaceIterator.hasNext(); ) {
                AdapterClickInterface adapterClickInterface = adapterClickInterfaceIterator.next();
                adapterClickInterface.adapterClickedView(v, getItem(position));
            }
        }
    }

}
