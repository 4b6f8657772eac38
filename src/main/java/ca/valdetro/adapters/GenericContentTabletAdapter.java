/*
 * Supplies rows for a list view from one list that mixes content models (episodes, movies,
 * featured items) with search result models. Callers hand the list to addAll and can then add
 * state to the same objects: setContentPlayPositions copies playhead positions from documents, and
 * setWatchListedItems marks items found in the session watch list. Each of these ends with a
 * refresh. getView checks each item's type, fills a new or recycled row, and shows or hides its
 * play, trailer and watchlist buttons from workflow state and the session's login and
 * authorization flags. Button taps come back through onClick, which finds the item from the
 * position stored in the button's tag and passes it to every registered listener.
 */
package ca.valdetro.adapters;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.enums.SearchItemType;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.gsonmodels.CastCreditsModel;
import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.DirectorCreditsModel;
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
import ca.valdetro.gsonmodels.TrailerContentModel;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.interfaces.AdapterClickInterface;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.objects.WatchListIdentifiers;
import ca.valdetro.widgets.PlayButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the click listener for every row button, so one instance serves all rows.
 * The position each button belongs to travels in that button's tag, not in a per-row listener
 * object.
 */
public class GenericContentTabletAdapter extends BaseAdapter implements View.OnClickListener {
    @SuppressWarnings("unused")
    public static final String             TAG = GenericContentTabletAdapter.class.getSimpleName();

    /**
     * Holds the list passed to addAll by reference, not a copy, with elements of mixed model
     * types. It is null until addAll runs, and getCount treats that as empty. Every method tests
     * elements with instanceof, so elements of other types are skipped by the state updates and
     * get no type-specific content in getView.
     */
    private ArrayList<?>                items = null;
    private Context context;
    /**
     * Space-separated words that getView highlights in search-result titles; an empty default
     * means no word is matched beyond an empty one.
     */
    private String searchQueryString = "";
    /**
     * When false, getView hides the preview image and its progress bar, skips image setup and
     * credit lookup for movie and featured rows, and indents text 10 dp instead.
     */
    private boolean _hasImages = true;
    /**
     * Controls whether getView attaches onClick and a position tag to the four row buttons; it is
     * set directly or by addItemClickListener.
     */
    private boolean _hasClickListeners = false;
    /**
     * A set, so adding the same listener object twice keeps one entry and it is told once per tap.
     */
    private Set<AdapterClickInterface> _clickListeners = new HashSet<AdapterClickInterface>();
    /**
     * Zero leaves the layout padding alone. Any other value is applied in pixels to the left, top
     * and bottom of the image's parent layout, with right padding forced to 0.
     */
    private int _paddingOverride = 0;

    /**
     * Setting true with no registered listeners still attaches the buttons, but onClick then has
     * nobody to notify.
     */
    public void setHasClickListeners(boolean hasListeners) {
        _hasClickListeners = hasListeners;
    }

    public void setPaddingOverride(int paddingOverride) {
        _paddingOverride = paddingOverride;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById. getView stores it as the
     * row view's tag. A field is null when the inflated layout has no view with that id.
     */
    public class PlayableMovieViewHolder  {
        public ImageView    previewImage;
        public TextView        titleText;
        public TextView        general_titleText;
        public TextView        infoText;
        public TextView        networkText;
        public PlayButton     playButton;
        public ImageView    trailerButton;
        public ImageView    removeWatchListButton;
        public ImageView addWatchlistButton;
        public TextView        headerText;

        public TextView        subscribeMessage;

        public TextView        _directorText;
        public TextView        _starringText;
        public TextView        _availableText;
    };

    private LayoutInflater        _inflater;

    /**
     * The context is kept for resources, string lookups and dp-to-pixel conversion on every bind.
     */
    public GenericContentTabletAdapter(Context context)    {
        this.context = context;
        _inflater =                 (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Expects addAll to have run and i to be below getCount; onClick also calls this with the
     * position read from a button tag.
     */
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Replaces any earlier list rather than appending, and keeps the caller's list object, so
     * later changes to it, including those made by searchAppendAll, are visible here. The
     * invalidate call tells the list view that the old data no longer applies.
     */
    public void addAll(ArrayList<?> allItems) {
        items = allItems;
        notifyDataSetInvalidated();
    }

    /**
     * Appends through a raw cast into whatever list addAll stored, so the caller's list grows too.
     * Nothing happens, and no refresh is sent, if addAll has not run.
     */
    public void searchAppendAll(ArrayList<SearchItemModel> allItems) {
        if (items != null) {
            ((ArrayList) items).addAll(allItems);
            this.notifyDataSetChanged();
        }
    }

    public void setHasImage(boolean b) {
        _hasImages = b;
    }

    public String getSearchQueryString() {
        return searchQueryString;
    }

    /**
     * Takes effect only on the next bind; no refresh is sent here, so callers refresh the adapter
     * themselves.
     */
    public void setSearchQueryString(String s) {
        searchQueryString = s;
    }

    /**
     * Copies each document's playhead position onto a matching item. A document matches an item
     * when its content id ends with an underscore plus the item's numeric id. For example, "x_42"
     * matches id 42 but not id 2, because its last two characters are "42", not "_2". The cost is
     * documents times items, and the refresh happens only when there is at least one document and
     * a list.
     */
    public void setContentPlayPositions(ArrayList<VCSDocument> documents) {
        if (documents != null && documents.size() != 0  && items != null) {
            for (VCSDocument curDocument : documents) {
                String curId =  curDocument.getContentId();
                if (curId != null) {
                    for (Object curItem : items) {
                        if (curItem instanceof ContentModel) {
                            ContentModel curContentItem = (ContentModel) curItem;
                            // Stops at the first matching item, so a later item with the same id
                            // keeps its old position.
                            if (curId.endsWith("_" + curContentItem.getIdInteger())) {
                                curContentItem.setMediaElapsedTime(curDocument.getPhPosInteger());
                                break;
                            }
                        } else if (curItem instanceof SearchItemModel) {
                            SearchItemModel curSearchItem = (SearchItemModel) curItem;
                            if (curId.endsWith("_" + curSearchItem.getIdInteger())) {
                                curSearchItem.setMediaElapsedTime(curDocument.getPhPosInteger());
                                break;
                            }
                        }
                    }
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Resets only ContentModel items. Positions set on SearchItemModel items stay. The list is
     * iterated directly, so addAll must have run first.
     */
    public void clearContentPlayPositions() {
        for (Object nextItem : items) {
            if (nextItem instanceof ContentModel) {
                ContentModel nextContent = (ContentModel) nextItem;
                nextContent.setMediaElapsedTime(0);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Resets positive and other nonzero watchlist ids to 0 but leaves -1 as it is. For example, 57
     * becomes 0, while -1 and 0 are unchanged. The featured item inside a StandardModel is not
     * touched. The flag lets setWatchListedItems skip this refresh and send one refresh at its
     * end.
     */
    public void clearWatchListedItems(boolean shouldUpdateAdapter) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof SearchItemModel) {
                    SearchItemModel curSearchItem =      (SearchItemModel) items.get(i);
                    if (curSearchItem.getWatchlistIdInteger() != 0 && curSearchItem.getWatchlistIdInteger() != -1) {
                        curSearchItem.setWatchlistIdInteger(0);
                    }
                }  else if (items.get(i) instanceof ContentModel) {
                    ContentModel curContentItem =      (ContentModel) items.get(i);
                    if (curContentItem .getWatchlistIdInteger() != 0 && curContentItem .getWatchlistIdInteger() != -1) {
                        curContentItem .setWatchlistIdInteger(0);
                    }
                }
            }
            if (shouldUpdateAdapter) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds watchlist markers from the session watch list in three steps: clear, then a
     * program-id match pass, then a lookup in the identifiers JSON that can overwrite the match.
     * Nothing happens at all when the session has no watch list.
     */
    public void setWatchListedItems() {
        WatchList sessionWatchList =                                        Session.getSharedInstance().getWatchList();
        if (sessionWatchList != null) {
            // Clearing first removes markers from items that have left the watch list since the
            // last call. Passing false avoids a second refresh before the one at the end.
            clearWatchListedItems(false);
            WatchListIdentifiers watchListIdentifiers =     sessionWatchList.getWatchListIdentifiers();
            ArrayList<WatchListItemModel> watchListItemsArrayList = sessionWatchList.getWatchListArrayList();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Object currentObject = items.get(i);

                    // A SERIES-typed search item is cast to SeriesSearchItemModel, which must hold
                    // for every such item. It is marked with 1 only when isSeasonInWatchList finds
                    // all its episodes listed. For example, with episodes 5 and 6 and only 5
                    // listed, it stays unmarked.
                    if (currentObject instanceof SearchItemModel
                            && ((SearchItemModel) currentObject).getSearchItemType() ==     SearchItemType.SERIES) {
                        if (isSeasonInWatchList((SeriesSearchItemModel) currentObject)) {
                            ((SearchItemModel) currentObject)
                                    .setWatchlistIdInteger(1);
                        }
                    } else {
                        // Match pass for non-series items. The watch list array must be non-null.
                        // When an entry's program id equals the item id, the item's watchlist id
                        // becomes that same id, for example 42. The JSON pass may then replace
                        // that value.
                        for (int j = 0; j < watchListItemsArrayList.size(); j++) {
                            WatchListItemModel  currentWatchListItem =      watchListItemsArrayList.get(j);
                            int                            currentWatchListItemID =     currentWatchListItem.getWatchListProgram().getIdInteger();

                            if (currentObject instanceof StandardModel) {
                                // For a StandardModel the marker goes on its featured item, not on
                                // the wrapper object.
                                FeaturedItemModel   featuredItem =     ((StandardModel) items.get(i)).getFeaturedItem();
                                if (featuredItem.getIdInteger() == currentWatchListItemID) {
                                    featuredItem.setWatchlistIdInteger(currentWatchListItemID);
                                }
                            } else if (currentObject instanceof SearchItemModel) {
                                SearchItemModel curSearchItem =     ((SearchItemModel) items.get(i));
                                if (curSearchItem.getIdInteger() ==     currentWatchListItemID) {
                                    curSearchItem.setWatchlistIdInteger(currentWatchListItemID);
                                }
                            } else if (currentObject instanceof ContentModel) {
                                ContentModel contentModelItem =     ((ContentModel) items.get(i));
                                if (contentModelItem.getIdInteger() ==     currentWatchListItemID) {
                                    contentModelItem.setWatchlistIdInteger(currentWatchListItemID);
                                }
                            }
                        }
                    }

                    // Runs for every item, series included, after the match pass. The key is the
                    // item's id as a decimal string, so id 42 looks up "42". A non-null value
                    // there replaces whatever was set earlier, including a series' 1. isNull is
                    // true for missing keys as well as JSON null, so items without a key keep
                    // their earlier value.
                    if (watchListIdentifiers != null
                            && watchListIdentifiers.getIdsJSONObject() != null) {
                        JSONObject  watchListIDs =     watchListIdentifiers.getIdsJSONObject();
                        int                     watchListID =    0;
                        try {
                            if (currentObject instanceof StandardModel) {
                                FeaturedItemModel   featuredItem =     ((StandardModel) items.get(i)).getFeaturedItem();
                                String                  featuredItemIDAsString =     Integer.toString(featuredItem.getIdInteger());
                                if (!watchListIDs.isNull(featuredItemIDAsString)) {
                                    watchListID =   watchListIDs.getInt(featuredItemIDAsString);
                                    featuredItem.setWatchlistIdInteger(watchListID);
                                }
                            } else if (currentObject instanceof SearchItemModel) {
                                SearchItemModel curSearchItem =     ((SearchItemModel) items.get(i));
                                String                  curSearchItemAsString =     Integer.toString(curSearchItem.getIdInteger());
                                if (!watchListIDs.isNull(curSearchItemAsString)) {
                                    watchListID =   watchListIDs.getInt(curSearchItemAsString);
                                    curSearchItem.setWatchlistIdInteger(watchListID);
                                }
                            } else if (currentObject instanceof ContentModel) {
                                ContentModel    contentModelItem =      ((ContentModel) items.get(i));
                                String                  curContentItemAsString =    Integer.toString(contentModelItem.getIdInteger());
                                if (!watchListIDs.isNull(curContentItemAsString)) {
                                    watchListID =     watchListIDs.getInt(curContentItemAsString);
                                    contentModelItem.setWatchlistIdInteger(watchListID);
                                }
                            }
                        } catch (JSONException error) {
                            Log.e("FeaturedAdapter",    "Exception occurred: " +     error.toString());
                        }
                    }
                }
                // One refresh after all items, so the list redraws once per call.
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true when every episode id is in the session watch list and stops at the first miss.
     * An empty episode list returns true. It reads the session watch list without a null check and
     * relies on the caller having checked it.
     */
    private boolean isSeasonInWatchList(SeriesSearchItemModel  series) {
        boolean     containsAllItems =      true;
        WatchList sessionWatchList = Session.getSharedInstance().getWatchList();
        ArrayList<Integer> episodeIds =                                 series.getEpisodeIdArrayList();
        for (int episodeId : episodeIds) {
            if (!sessionWatchList.isContentInWatchList(episodeId)) {
                containsAllItems = false;
                break;
            }
        }
        return containsAllItems;
    }

    /**
     * Binds one row. It first builds or recycles the view, then fills it in one of two branches:
     * ContentModel items or SearchItemModel items. A shared tail follows for click wiring, the
     * trailer button, image hiding, row striping and padding. Items of any other type get only the
     * tail. Because rows are recycled, a branch that leaves a view's text or visibility unset
     * shows whatever the row's previous item left there.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final PlayableMovieViewHolder holder;
        View                                                    view = convertView;

        // The layout is inflated without a parent, so the root's own layout parameters from the
        // XML are not applied. The holder goes into the row's tag so the recycle path can find it.
        if (convertView == null) {
            // This a new view we inflate the new layout
            holder = new PlayableMovieViewHolder();

            view =          _inflater.inflate(R.layout.row_atoz_list_item, null);
            holder.previewImage =           (ImageView) view.findViewById(R.id.row_atoz_content_img);
            // Hidden once when the row is created. The tail of getView hides the image again on
            // every bind, which also covers rows created before the flag changed.
            if (!_hasImages) {
                holder.previewImage.setVisibility(View.GONE);
                ProgressBar imageProgressBar = (ProgressBar) view.findViewById(R.id.progress);
                imageProgressBar.setVisibility(View.GONE);
            }
            holder.titleText =                  (TextView) view.findViewById(R.id.row_atoz_title);
            holder.general_titleText =   (TextView) view.findViewById(R.id.row_atoz_general_title);
            holder.infoText =                   (TextView) view.findViewById(R.id.row_atoz_info);
            holder.networkText =             (TextView) view.findViewById(R.id.row_atoz_network);
            holder.playButton =             (PlayButton) view.findViewById(R.id.row_atoz_action_btn);
            holder.trailerButton =           (ImageView) view.findViewById(R.id.row_atoz_preview_btn);
            holder.addWatchlistButton =           (ImageView) view.findViewById(R.id.row_atoz_add_watchlist);
            holder.removeWatchListButton =      (ImageView) view.findViewById(R.id.row_atoz_remove_watchlist);
            holder._directorText =              (TextView) view.findViewById(R.id.row_atoz_director);
            holder._starringText =              (TextView) view.findViewById(R.id.row_atoz_starring);
            holder._availableText =             (TextView) view.findViewById(R.id.row_atoz_available);
            holder.subscribeMessage =           (TextView) view.findViewById(R.id.subscribe_to_content_message);

            view.setTag(holder);
        } else {
            // Recycle existing view
            holder = (PlayableMovieViewHolder) view.getTag();
        }

        Object listItem = getItem(i);
        if (listItem instanceof ContentModel) {
            ContentModel            contentModel = (ContentModel) listItem;

            // Empty defaults let the credit lines below run for item types that supply no credits.
            ArrayList<DirectorCreditsModel> directorCredits = new      ArrayList<DirectorCreditsModel>();
            ArrayList<CastCreditsModel> castCredits = new                  ArrayList<CastCreditsModel>();

            // All type-specific content rows are set up behind this check, so a layout without the
            // image view would also skip titles and info text.
            if (holder.previewImage != null) {
                // Episodes use the season's key art, which requires a season and its key art image
                // when images are on. They show a wrapping description of up to two lines instead
                // of the rating and genre line, and they hide the network text.
                if (listItem instanceof      EpisodeContentModel) {
                    EpisodeContentModel episodeContent = ((EpisodeContentModel)         listItem);
                    FeaturedSeasonItemModel seasonItemModel = episodeContent.getSeason();

                    directorCredits = ((EpisodeContentModel)         listItem).getDirectorCreditsArrayList();
                    castCredits = ((EpisodeContentModel)         listItem).getCastCreditsArrayList();

                    if (_hasImages) {
                        loadAjaxImage(view, holder.previewImage,
                                APIConstants.getImageURLString("prod",             seasonItemModel.getKeyArtImageModel().getUUID(),
                                        "PO", "IPHO", "78", "133"));
                    }

                    if (!episodeContent.getIsFreePreviewBoolean()) {
                        holder.general_titleText.setText(episodeContent.getOriginalTitleString());

                    }
                    holder.titleText.setText(episodeContent.getTitleString());
                    holder.networkText.setVisibility(View.GONE);
                    holder.infoText.setSingleLine(false);
                    holder.infoText.setMaxLines(2);
                    // The existing layout params are edited in place. Weight 0 and wrap-content
                    // height let the description size the view itself instead of taking a weighted
                    // share of the row.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)         holder.infoText.getLayoutParams();
                    lp.weight = 0;
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                    holder.infoText.setLayoutParams(lp);
                    holder.infoText.setText(episodeContent.getShortDescriptionString());
                    if (!_hasImages) {
                        // Without an image, text starts 10 dp, converted to pixels, from the left
                        // edge; the other three paddings are set to 0.
                        holder.titleText.setPadding(TmnApplication.convertDip2Pixels(        context, 10), 0, 0, 0);
                        holder.infoText.setPadding(TmnApplication.convertDip2Pixels(        context, 10), 0, 0, 0);
                    }

                    // Any nonzero watchlist id, -1 included, counts as listed and shows the remove
                    // button. The same choice is made again after the type branches for every
                    // content row, and that later setting is the one the row keeps.
                    if (episodeContent.getWatchlistIdInteger() != 0)  {
                        holder.removeWatchListButton.setVisibility(View.VISIBLE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                    }
                    else if (episodeContent.getIsFreePreviewBoolean()) {
                        holder.removeWatchListButton.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                    }
                    else    {
                        holder.removeWatchListButton.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.VISIBLE);
                    }

                    NetworkModel currentNetwork =     ((ContentModel) listItem).getNetwork();
                    boolean     userIsLoggedIn =      Session.getSharedInstance().isLoggedIn();
                    // isTMNE is true only for a non-null network whose id equals "CP", ignoring
                    // case. A logged-in user without the authorization for that side gets the
                    // matching subscribe message and loses play and both watchlist buttons.
                    // Logged-out users and items without a network fall to the last branch.
                    boolean     isTMNE =    currentNetwork != null && currentNetwork.getIdString()            .equalsIgnoreCase(        "CP");
                    boolean     userIsTMNEAuthed =     Session.getSharedInstance().isTMNEAuthorized();
                    boolean     userIsTMNAuthed =       Session.getSharedInstance().isTMNAuthorized();

                    if (currentNetwork != null && userIsLoggedIn
                            && isTMNE && !userIsTMNEAuthed) {
                        holder.subscribeMessage.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                        holder.removeWatchListButton.setVisibility(View.GONE);
                        holder.subscribeMessage.setText(context
                                .getResources().getString(
                                        R.string.needs_tmne_access));
                    } else if (currentNetwork != null && userIsLoggedIn
                            && !isTMNE && !userIsTMNAuthed) {
                        holder.subscribeMessage.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.addWatchlistButton.setVisibility(View.GONE);
                        holder.removeWatchListButton.setVisibility(View.GONE);
                        holder.subscribeMessage.setText(context
                                .getResources().getString(
                                        R.string.needs_tmn_access));
                    } else {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.subscribeMessage.setVisibility(View.GONE);
                    }
                } else {
                    // Movies and featured movies get a 41 by 60 dp poster slot and supply their
                    // credits. Plain featured items use wider key art without resizing the view.
                    // Credits are read only when images are on, so with _hasImages false these
                    // rows hide the director line and show the starring label with no names.
                    if (listItem instanceof      MovieContentModel && _hasImages) {
                        MovieContentModel movieContent =     (MovieContentModel) listItem;
                        directorCredits = ((MovieContentModel) listItem).getDirectorCreditsArrayList();
                        castCredits = ((MovieContentModel) listItem).getCastCreditsArrayList();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)         holder.previewImage.getLayoutParams();
                        lp.height = TmnApplication.convertDip2Pixels(context, 60);
                        lp.width = TmnApplication.convertDip2Pixels(context, 41);
                        holder.previewImage.setLayoutParams(lp);
                        loadAjaxImage(view, holder.previewImage,
                                APIConstants.getImageURLString("prod",
                                        movieContent.getPosterImage().getUUID(), "PO",
                                        "IPHO", "78", "114"));
                    } else if (listItem instanceof      FeaturedMovieItemModel & _hasImages) {
                        FeaturedMovieItemModel featuredMovie =     (FeaturedMovieItemModel) listItem;
                        directorCredits = ((FeaturedMovieItemModel) listItem).getDirectorCreditsArrayList();
                        castCredits = ((FeaturedMovieItemModel) listItem).getCastCreditsArrayList();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)                 holder.previewImage.getLayoutParams();
                        lp.height = TmnApplication.convertDip2Pixels(context, 60);
                        lp.width = TmnApplication.convertDip2Pixels(context, 41);
                        holder.previewImage.setLayoutParams(lp);
                        loadAjaxImage(view, holder.previewImage,
                                APIConstants.getImageURLString("prod",
                                        featuredMovie.getPosterImageModel().getUUID(), "PO",
                                        "IPHO", "78", "114"));
                    } else if (listItem instanceof      FeaturedItemModel & _hasImages) {
                        FeaturedItemModel featuredItem =     (FeaturedItemModel) listItem;
                        loadAjaxImage(view, holder.previewImage,
                                APIConstants.getImageURLString("prod",
                                        featuredItem.getKeyArtImageModel().getUUID(), "DE",
                                        "IPHO", "320", "172"));
                    }

                    holder.titleText.setText(contentModel.getTitleString());
                    holder.general_titleText.setText(contentModel.getOriginalTitleString());

                    // The info line is rating, bullet, first genre, bullet, runtime. Runtime is
                    // divided by 60 with the remainder dropped, so 5430 gives 90. With an empty
                    // genre list the not-available string is used instead, but the genre list
                    // itself must be non-null.
                    String ageRating = TmnApplication.getMovieRatingForLocationM(
                            context.getResources(),
                            contentModel.getRatingsArrayList());
                    String genreString =
                            context.getResources().getString(R.string.not_available);
                    ArrayList<GenreModel> genres = contentModel.getGenresArrayList();
                    if (genres.size() > 0) {
                        genreString = genres.get(0).getNameString();
                    }
                    String bullet =
                            context.getResources().getString(R.string.bullet);
                    String          runtimeString = String.format("%s %s",
                            contentModel.getRuntimeInteger() / 60,
                            context.getResources().getString(R.string.min));
                    holder.infoText.setText(ageRating + " " + bullet + " "
                            + genreString + " " + bullet + " " + runtimeString);

                    // The network display name is shown when a network is set; otherwise the line
                    // is cleared, so a recycled row does not keep the old name.
                    holder.networkText.setText(contentModel.getNetwork() != null ? contentModel.getNetwork().getDisplayNameString() : "");

                    if (!_hasImages) {
                        holder.titleText.setPadding(TmnApplication.convertDip2Pixels(        context, 10), 0, 0, 0);
                        holder.infoText.setPadding(TmnApplication.convertDip2Pixels(        context, 10), 0, 0, 0);
                        holder.networkText.setPadding(TmnApplication.convertDip2Pixels(        context, 10), 0, 0, 0);
                    }
                }
            }
            // Credits without a person are skipped, and a comma goes only between names that were
            // kept. For example, A, a null person and B give "A, B". If every credit lacks a
            // person, the line still shows with only the label.
            String directed_by = "";
            if (!directorCredits.isEmpty()) {
                for (int j = 0; j < directorCredits.size(); j++) {
                    if (directorCredits.get(j).getPerson() == null) {
                        continue;
                    }
                    if (!directed_by.isEmpty()) {
                        directed_by += ", ";
                    }
                    directed_by +=     directorCredits.get(j).getPerson().getNameString();
                }
                holder._directorText.setVisibility(View.VISIBLE);
                holder._directorText.setText(context.getResources()
                        .getString(R.string.directed_by)
                        + " " + directed_by);
            } else {
                holder._directorText.setVisibility(View.GONE);
            }

            // Starring is shown on every content row, with only the label when the cast list is
            // empty.
            String starring = "";
            if (!castCredits.isEmpty()) {
                for (int k = 0; k < castCredits.size(); k++) {
                    if (castCredits.get(k).getPerson() == null) {
                        continue;
                    }
                    if (!starring.isEmpty()) {
                        starring += ", ";
                    }
                    starring +=     castCredits.get(k).getPerson().getNameString();
                }
            }
            holder._starringText.setVisibility(View.VISIBLE);
            holder._starringText.setText(context.getResources().getString(R.string.starring)
                    + " " + starring);
            holder._availableText.setVisibility(View.VISIBLE);

            // Workflow id "AV", ignoring case, shows the window end as an available-until date.
            // Any other state shows the window start after the premieres label. Both dates use the
            // AVAILABLE_UNTIL style, and both the workflow state and the availability window must
            // be non-null.
            if      (contentModel.getWorkflowState().getIdString().equalsIgnoreCase("AV")) {
                holder._availableText.setText(context.getResources().getString(    R.string.available_until)
                        + " "
                        + TmnApplication.getFormattedDate(
                        contentModel.getAvailabilityWindow()
                                .getWindowEndString(),
                        DateFormatStyle.AVAILABLE_UNTIL));
            }
            else    {
                holder._availableText.setText(context.getResources().getString(R.string.premieres_on)
                        + " "
                        + TmnApplication.getFormattedDate(
                        contentModel.getAvailabilityWindow()
                                .getWindowStartString(),
                        DateFormatStyle.AVAILABLE_UNTIL));
            }

            // Progress is elapsed time over runtime as a float, so 1800 of 5400 gives about 0.333.
            // Zero elapsed skips the division. A nonzero elapsed time with runtime 0 gives
            // infinity.
            if (holder.playButton != null) {
                float   progress = 0.0f;
                if (contentModel.getMediaElapsedTime() != 0) {
                    progress = (float)     contentModel.getMediaElapsedTime() / contentModel.getRuntimeInteger();
                }
                holder.playButton.setProgress(progress);
            }

            // This decides the watchlist buttons for every content row type with the same rule as
            // the episode branch, and this setting is the one the row keeps.
            if (contentModel.getWatchlistIdInteger() != 0)  {
                holder.removeWatchListButton.setVisibility(View.VISIBLE);
                holder.addWatchlistButton.setVisibility(View.GONE);
            }
            else    {
                if (contentModel.getIsFreePreviewBoolean()) {
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                }
                else    {
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.VISIBLE);
                }
            }

            // The access check runs here for every content row, so movies and featured items are
            // gated too, and for episodes it repeats the earlier result.
            NetworkModel currentNetwork =     ((ContentModel) listItem).getNetwork();
            boolean     userIsLoggedIn =      Session.getSharedInstance().isLoggedIn();
            boolean     isTMNE =    currentNetwork != null && currentNetwork.getIdString()            .equalsIgnoreCase(        "CP");
            boolean     userIsTMNEAuthed =     Session.getSharedInstance().isTMNEAuthorized();
            boolean     userIsTMNAuthed =       Session.getSharedInstance().isTMNAuthorized();

            if (currentNetwork != null && userIsLoggedIn
                    && isTMNE && !userIsTMNEAuthed) {
                holder.subscribeMessage.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.GONE);
                holder.removeWatchListButton.setVisibility(View.GONE);
                holder.subscribeMessage.setText(context
                        .getResources().getString(
                                R.string.needs_tmne_access));
            } else if (currentNetwork != null && userIsLoggedIn
                    && !isTMNE && !userIsTMNAuthed) {
                holder.subscribeMessage.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.GONE);
                holder.removeWatchListButton.setVisibility(View.GONE);
                holder.subscribeMessage.setText(context
                        .getResources().getString(
                                R.string.needs_tmn_access));
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.subscribeMessage.setVisibility(View.GONE);
            }
            // The availability window can still hide play after the access check. It only ever
            // hides, so it relies on the access check above to have made the button visible when
            // play is allowed.
            if (!contentModel.getAvailabilityWindow().shouldShowPlayButton()) {
                if (holder.playButton != null) {
                    holder.playButton.setVisibility(View.GONE);
                }
            }

        } else if (listItem instanceof SearchItemModel) {
            // Search rows set the title as spannable so query words can be highlighted, and force
            // the info text to one line. hidePlayButton carries the type branch's decision to the
            // access check at the end, which is the one that settles play visibility.
            SearchItemModel currentSearchItem  =     (SearchItemModel) listItem;
            boolean             hidePlayButton =       false;
            holder.general_titleText.setText(currentSearchItem.getOriginalTitleString());
            holder.titleText.setText(currentSearchItem.getTitleString(), TextView.BufferType.SPANNABLE);

            holder.networkText.setText(currentSearchItem.getDisplayNetworkString());
            holder.infoText.setSingleLine(true);
            holder.infoText.setMaxLines(1);
            String bullet = context.getResources().getString(R.string.bullet);

            // Each space-separated word highlights its first case-insensitive occurrence in yellow
            // with black text, and spans build up on the same Spannable. For example, "dark night"
            // on "The Dark Knight" highlights 4 to 8 and 10 to 15, which is "night" inside
            // "Knight": matches are substrings, not whole words. The title was set again above, so
            // spans from a previous item do not carry over.
            String searchQueries[] = searchQueryString.split(" ");
            for (String query : searchQueries) {
                Spannable text = (Spannable) holder.titleText.getText();

                String lower_string = text.toString().toLowerCase();
                String lower_query = query.toLowerCase();
                int start = lower_string.indexOf(lower_query);
                int end = start + query.length();

                if (start >= 0 && end <= text.length()) {
                    text.setSpan(new BackgroundColorSpan(0xffffff00), start, end, 0);
                    text.setSpan(new ForegroundColorSpan(0xff000000), start, end, 0);
                    holder.titleText.setText(text, TextView.BufferType.SPANNABLE);
                }
            }

            // Movie search rows show the poster in a 41 by 60 dp slot, a rating chosen by
            // province, all genres joined by bullets, and people joined by commas.
            if (listItem instanceof MovieSearchItemModel) {
                MovieSearchItemModel                currentMovieSearchItem =                             (MovieSearchItemModel) listItem;
                holder.general_titleText.setText(currentMovieSearchItem.getOriginalTitleString());

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                        holder.previewImage.getLayoutParams();
                lp.height = TmnApplication.convertDip2Pixels(context, 60);
                lp.width = TmnApplication.convertDip2Pixels(context, 41);
                holder.previewImage.setLayoutParams(lp);
                loadAjaxImage(view, holder.previewImage,
                        APIConstants.getImageURLString(
                                "prod",
                                currentMovieSearchItem
                                        .getPosterImageUuidString(),
                                "PO",
                                "IPHO",
                                "78", "114"));

                // A logged-in user whose province id is "qc", and any logged-out user, reads the
                // "rcq" rating. Other logged-in users read the key given by their province's
                // rating authority id, lower-cased. A missing key gives null, which the format
                // below prints as the text "null".
                String  rating = "";
                if (Session.getSharedInstance().isLoggedIn()
                        && Session.getSharedInstance().getAccount().getUser()
                            .getProvince().getId().equalsIgnoreCase("qc")) {
                    rating =                         currentMovieSearchItem.getRatingsHashMap().get("rcq");
                }   else {
                    rating =                         currentMovieSearchItem.getRatingsHashMap().get(Session.getSharedInstance().isLoggedIn()
                            ? Session.getSharedInstance().getAccount().getUser().getProvince().getRatingAuthority().getId().toLowerCase() : "rcq");
                }

                // Runtime divided by 60 with the remainder dropped, so 6000 gives 100.
                Integer             runtime =     currentMovieSearchItem.getRuntimeInteger() / 60;

                // All genres are joined with a bullet between them. For example, Drama and Crime
                // give "Drama", the bullet, then "Crime". An empty list leaves a blank between the
                // two outer bullets in the info line.
                ArrayList<String>   genres =     currentMovieSearchItem                                                                .getGenresStringsArrayList();
                String              genreString =       "";
                for (String  curGenre : genres) {
                    if (!genreString.equalsIgnoreCase("")) {
                        genreString = genreString + " " + bullet + " ";
                    }
                    genreString = genreString + curGenre;
                }

                // A null director list hides the line, but an empty list still shows the label
                // with no names.
                String                      directed_by = "";
                ArrayList<String>   directors = currentMovieSearchItem
                        .getDirectorsStringsArrayList();
                if (directors != null) {
                    for (int j = 0; j < directors.size(); j++) {
                        if (j != 0) {
                            directed_by += ", ";
                        }
                        directed_by += directors.get(j);
                    }
                    holder._directorText.setVisibility(View.VISIBLE);
                    holder._directorText.setText(context            .getResources().getString(
                            R.string.directed_by)
                            + " " + directed_by);
                } else {
                    holder._directorText.setVisibility(View.GONE);
                }

                String      starring = "";
                ArrayList<String>   actors = currentMovieSearchItem
                        .getActorsStringsArrayList();
                if (actors != null) {
                    for (int k = 0; k < actors.size(); k++) {
                        if (k != 0) {
                            starring += ", ";
                        }
                        starring +=     actors.get(k);
                    }
                }
                holder._starringText.setVisibility(View.VISIBLE);
                holder._starringText.setText(context            .getResources().getString(R.string.starring)
                        + " " + starring);

                holder._availableText.setVisibility(View.VISIBLE);
                // This choice is temporary: the non-"UP" branch hides both buttons, and the block
                // after the type branches sets them again from the watchlist id.
                if (currentSearchItem.getWatchlistIdInteger() != 0)  {
                    holder.removeWatchListButton.setVisibility(View.VISIBLE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                }
                else    {
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.VISIBLE);
                }
                // Workflow "UP" hides play; any other state shows it. Both show the availability
                // end date.
                if (currentMovieSearchItem.getWorkflowStateIdString().equalsIgnoreCase("UP"))    {
                    hidePlayButton = true;
                    holder.playButton.setVisibility(View.GONE);
                    holder._availableText.setText(context
                            .getResources().getString(
                                    R.string.available_until)
                            + " "
                            + TmnApplication.getFormattedDate(
                            currentMovieSearchItem
                                    .getAvailabilityEndString(),
                            DateFormatStyle.AVAILABLE_UNTIL));
                }
                else    {
                    hidePlayButton = false;
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                    holder._availableText.setText(context
                            .getResources().getString(
                                    R.string.available_until)
                            + " "
                            + TmnApplication.getFormattedDate(
                            currentMovieSearchItem
                                    .getAvailabilityEndString(),
                            DateFormatStyle.AVAILABLE_UNTIL));
                }

                if (holder.playButton != null) {
                    float   progress = 0.0f;
                    if (currentMovieSearchItem.getMediaElapsedTime() != 0) {
                        progress =     (float) currentMovieSearchItem.getMediaElapsedTime()    /         currentMovieSearchItem.getRuntimeInteger();
                    }
                    holder.playButton.setProgress(progress);
                }

                holder.infoText.setText(String.format(
                        "%s %s %s %s %s min",     rating, bullet, genreString, bullet, runtime));
            } else if (listItem instanceof      SeriesSearchItemModel) {
                SeriesSearchItemModel    currentSeriesSearchItem =       (SeriesSearchItemModel) listItem;
                holder.general_titleText.setText(     currentSeriesSearchItem
                        .getOriginalTitleString());

                hidePlayButton = true;
                holder.playButton.setVisibility(View.GONE);
                holder._directorText.setVisibility(View.GONE);
                holder._starringText.setVisibility(View.GONE);
                holder._availableText.setVisibility(View.GONE);
                holder.trailerButton.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                        holder.previewImage.getLayoutParams();
                lp.height = TmnApplication.convertDip2Pixels(context, 60);
                lp.width = TmnApplication.convertDip2Pixels(context, 80);
                holder.previewImage.setLayoutParams(lp);
                loadAjaxImage(view, holder.previewImage,
                        APIConstants.getImageURLString(
                                "prod",
                                currentSearchItem
                                        .getKeyArtImageUuidString(),
                                "DE",
                                "IPHO",
                                "320", "172"));

                // Boxed from size(), so it is never null. The text is the count, a space and the
                // episodes string, so 3 episodes give "3 " followed by that string.
                Integer episodeCount =     currentSeriesSearchItem.getEpisodeIdArrayList().size();

                if (episodeCount != null) {
                    if (episodeCount == 1) {
                        holder.infoText.setText(                currentSeriesSearchItem.getEpisodeIdArrayList().size() +  " " + context.getResources().getString(R.string.episodes));
                    } else {
                        holder.infoText.setText(                currentSeriesSearchItem.getEpisodeIdArrayList().size() +  " " + context.getResources().getString(R.string.episodes));
                    }
                }
                if (currentSeriesSearchItem.getWatchlistIdInteger()     != 0)  {
                    holder.removeWatchListButton.setVisibility(View.VISIBLE);
                    holder.addWatchlistButton.setVisibility(View.GONE);
                }
                else    {
                    holder.removeWatchListButton.setVisibility(View.GONE);
                    holder.addWatchlistButton.setVisibility(View.VISIBLE);
                }
            }
            // Runs for all search items, so the watchlist buttons end up following the watchlist
            // id. Any nonzero id, -1 included, shows the remove button.
            if (currentSearchItem.getWatchlistIdInteger() != 0)  {
                holder.removeWatchListButton.setVisibility(View.VISIBLE);
                holder.addWatchlistButton.setVisibility(View.GONE);
            }
            else    {
                holder.removeWatchListButton.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.VISIBLE);
            }

            // Search items compare the network name against a fixed name, ignoring case, instead
            // of comparing a network id; the rest of the access rule matches the content rows. In
            // the allowed case, hidePlayButton keeps series and "UP" movies without play.
            String          currentNetwork =      ((SearchItemModel) listItem).getNetworkString();
            boolean     userIsLoggedIn =      Session.getSharedInstance().isLoggedIn();
            boolean     isTMNE =    currentNetwork != null && currentNetwork.equalsIgnoreCase(        "Cinepop");
            boolean     userIsTMNEAuthed =     Session.getSharedInstance().isTMNEAuthorized();
            boolean     userIsTMNAuthed =       Session.getSharedInstance().isTMNAuthorized();

            if (currentNetwork != null && userIsLoggedIn
                    && isTMNE && !userIsTMNEAuthed) {
                holder.playButton.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.GONE);
                holder.removeWatchListButton.setVisibility(View.GONE);
                holder.subscribeMessage.setVisibility(View.VISIBLE);
                holder.subscribeMessage.setText(context.getResources()    .getString(R.string.needs_tmne_access));
            } else if (currentNetwork != null && userIsLoggedIn
                    && !isTMNE && !userIsTMNAuthed) {
                holder.playButton.setVisibility(View.GONE);
                holder.addWatchlistButton.setVisibility(View.GONE);
                holder.removeWatchListButton.setVisibility(View.GONE);
                holder.subscribeMessage.setVisibility(View.VISIBLE);
                holder.subscribeMessage.setText(context
                        .getResources().getString(
                                R.string.needs_tmn_access));
            } else {
                holder.subscribeMessage.setVisibility(View.GONE);
                if (!hidePlayButton) {
                    holder.playButton.setVisibility(View.VISIBLE);
                } else {
                    holder.playButton.setVisibility(View.GONE);
                }
            }
        }

        // Wiring is redone on every bind, because a recycled row's buttons still carry their
        // previous position tag, which onClick reads.
        if (_hasClickListeners) {
            initViewClick(holder.addWatchlistButton, i);
            initViewClick(holder.removeWatchListButton, i);
            initViewClick(holder.trailerButton, i);
            initViewClick(holder.playButton, i);
        }

        // Runs for every item type after the branches, so it overrides any trailer visibility set
        // above.
        if (hasTrailer(listItem)) {
            holder.trailerButton.setVisibility(View.VISIBLE);
        }   else    {
            holder.trailerButton.setVisibility(View.GONE);
        }
        if (!_hasImages) {
            holder.previewImage.setVisibility(View.GONE);
        }
        // Stripes rows by position: even positions such as 0 and 2 get the alternate color, odd
        // ones the main background.
        if ((i % 2) == 0)   {
            view.setBackgroundColor(context.getResources().getColor(R.color.alternate_list_row));
        }   else    {
            view.setBackgroundColor(context.getResources().getColor(R.color.valdetro_background));
        }
        // The image's parent must be a LinearLayout for this cast. The override is applied on
        // every bind while it is nonzero, and a 0 value leaves the last padding in place.
        if (_paddingOverride != 0) {
            LinearLayout    parentLayout = (LinearLayout) holder.previewImage.getParent();
            parentLayout.setPadding(_paddingOverride, _paddingOverride, 0, _paddingOverride);
        }

        return view;
    }

    /**
     * Episodes count their season's trailers, movies and featured movies their own trailer lists,
     * and search items a nonzero trailer id. Movie content expects a non-null trailer list. A
     * plain FeaturedItemModel returns false without logging, any other unknown non-null type is
     * logged, and null returns false.
     */
    private boolean hasTrailer(Object listItem) {
        boolean hasTrailer = false;
        if (listItem != null) {
            if (listItem instanceof     ContentModel) {
                if (listItem instanceof EpisodeContentModel) {
                    FeaturedSeasonItemModel seasonItem =                         ((EpisodeContentModel) listItem).getSeason();
                    if (seasonItem != null) {
                        ArrayList<TrailerContentModel> trailers =                         seasonItem.getTrailersArrayList();
                        if (trailers != null && trailers.size() > 0) {
                            hasTrailer = true;
                        }
                    }
                }   else if (listItem       instanceof MovieContentModel) {
                    MovieContentModel   movieItem = (MovieContentModel)         listItem;
                    ArrayList<TrailerContentModel> trailers =
                            movieItem.getTrailersArrayList();
                    if (!trailers.isEmpty()) {
                        hasTrailer = true;
                    }
                }   else if (listItem       instanceof FeaturedMovieItemModel) {
                    FeaturedMovieItemModel  movieItem = (FeaturedMovieItemModel)         listItem;
                    ArrayList<TrailerContentModel> trailers =
                            movieItem.getTrailersArrayList();
                    if (trailers != null && trailers.size() > 0) {
                        hasTrailer = true;
                    }
                }
            }   else if (listItem       instanceof SearchItemModel) {
                SearchItemModel     search = (SearchItemModel) listItem;
                Integer             trailerID =     search.getTrailerIdInteger();
                if (trailerID       != null && trailerID.intValue() != 0) {
                    hasTrailer = true;
                }
            } else if (!(listItem   instanceof FeaturedItemModel)) {
                Log.e("Robin",    "method hasTrailer with missing instance: "
                        +     listItem.toString());
            }
        }
        return hasTrailer;
    }

    /**
     * The fragment must implement AdapterClickInterface, or the cast throws ClassCastException.
     * Registering turns on wiring for later binds only, so rows already on screen react once they
     * are bound again.
     */
    public void addItemClickListener(BaseFragment     fragment) {
        AdapterClickInterface clickListener =       (AdapterClickInterface) fragment;
        _clickListeners.add(clickListener);
        _hasClickListeners = true;
    }

    /**
     * Puts the text inside a paragraph styled with a yellow background and parses it with
     * Html.fromHtml, so any markup in the argument is parsed as well.
     */
    public Spanned highlightedTextFromString(String s)      {
        return Html.fromHtml(String.format(
                "<p style=\"background-color:yellow;\">%s</p>",     s));
    }

    /**
     * The row layout must contain the progress view, since its lookup result is used without a
     * null check.
     */
    private void loadAjaxImage(View view,     ImageView iv, String url) {
        if (view != null) {
            // No image is loaded here; only the progress indicator is hidden
            (view.findViewById(R.id.progress))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Stores the position as an Integer tag for onClick. Null controls are skipped, so layouts
     * missing a button still bind.
     */
    private void initViewClick(View control, int i) {
        if (control != null) {
            control.setOnClickListener(this);
            control.setTag(i);
        }
    }

    /**
     * Looks up the item when the tap happens, not when the row was bound, so if the list changed
     * in between, the tag's position may refer to a different item. The view and the item go to
     * every listener in the set's iteration order, which a HashSet does not define. Views whose
     * tag is not an Integer are ignored.
     */
    public void onClick(View v) {
        if (v.getTag() instanceof Integer)    {
            int         tag = (Integer) v.getTag();
            for (AdapterClickInterface l : _clickListeners) {
                l.adapterClickedView(v, getItem(tag));
            }
        }
    }
};
