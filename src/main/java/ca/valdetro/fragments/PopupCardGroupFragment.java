/*
 * Shows a popup card for a series, a season or a collection of programs, filling three fixed slots
 * with up to three episodes or programs. From each slot the user can open details, play, or add
 * and remove the entry on the shared watch list, and a separate button adds or removes all
 * episodes at once. The item arrives as serialized bytes in the host activity's intent during
 * onAttach. onViewCreated then runs init, which registers for watch list events, binds the views,
 * fills the slots and requests resume positions. Watch list changes and the position request
 * finish asynchronously, through onWatchListDidFinishExecuting and onPostResponse. Both callbacks
 * read the same slot arrays, _episodes or _programs, that loadItemInfo filled.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.AppConstants;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.EpisodeContentModel;
import ca.valdetro.gsonmodels.FeaturedCollectionItemModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.NetworkModel;
import ca.valdetro.gsonmodels.SeriesModel;
import ca.valdetro.gsonmodels.StandardModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.models.PlayPositionModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.VCSDocument;
import ca.valdetro.widgets.PlayButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One instance handles view clicks, watch list completion events and network responses. Each
 * callback tells the card kind apart by testing _item again rather than keeping a separate mode
 * field.
 */
public class PopupCardGroupFragment extends BaseFragment implements View.OnClickListener, WatchListListener, APIPosterListener
{
  public final static String TAG = PopupCardGroupFragment.class.getSimpleName();

  private View _view;
  private Context _context;
  /**
   * Deserialized from the "item" intent extra. It is a StandardModel wrapping a featured season,
   * series or collection, or a bare FeaturedSeriesItemModel or FeaturedSeasonItemModel. It stays
   * null if deserialization throws.
   */
  private Object _item;
  /**
   * Three slots for series and season cards, where a null entry marks an empty slot. It stays null
   * for collection cards, which use _programs instead.
   */
  private EpisodeContentModel[] _episodes = null;
  /**
   * Three slots for collection cards, filled in list order by loadCollectionItemInfo. Null entries
   * mark empty slots.
   */
  private FeaturedItemModel[] _programs = null;
  private RelativeLayout _content1Layout;
  private RelativeLayout _content2Layout;
  private RelativeLayout _content3Layout;
  private TextView _title1TextView;
  private TextView _title2TextView;
  private TextView _title3TextView;
  private TextView _info1TextView;
  private TextView _info2TextView;
  private TextView _info3TextView;
  private PlayButton _content1PlayButton;
  private PlayButton _content2PlayButton;
  private PlayButton _content3PlayButton;

  /**
   * Add-all / remove-all toggle. Its label and icon are switched by showAdd and showRemove, and it
   * is hidden for collections and for locked content.
   */
  private TextView _watchlistAddAllButton;
  private TextView _viewAllButton;
  private TextView _titleTextView;
  private TextView _infoTextView;
  private View _titleSeparator;
  private ImageView _networkImageView;

  private ImageView _content1AddWatchlist;
  private ImageView _content2AddWatchlist;
  private ImageView _content3AddWatchlist;
  private ImageView _content1DelWatchlist;
  private ImageView _content2DelWatchlist;
  private ImageView _content3DelWatchlist;

  private TextView _subscribe1Message;
  private TextView _subscribe2Message;
  private TextView _subscribe3Message;

  /**
   * The last clicked per-slot add button. It is kept so resetWatchlistButtons can re-enable it
   * once the asynchronous watch list work reports back.
   */
  private View _watchListBtn;
  private View _watchListBtn2;
  private View _watchListBtn3;
  private View _watchListBtnAll;
  private View _watchListCheckedBtn;
  /**
   * The remove-button counterparts of the fields above, kept for the same re-enable step.
   */
  private View _watchListCheckedBtn2;
  private View _watchListCheckedBtn3;

  /**
   * Parallel to _episodes: the id of the season each slot came from. A single-episode add sends it
   * alongside the episode id.
   */
  private Integer[] _seasonIds = null;
  /**
   * Parallel to _episodes: the season number of each slot, turned into the title prefix. Slots
   * that stay empty keep the array default 0.
   */
  private int[] _seasonTitleNumbers = null;
  /**
   * Set from the "upcomingSeries" intent extra. When true, episode lists and counts use every
   * episode instead of only available ones, and play buttons are hidden.
   */
  private Boolean _upcomingFlag = false;

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // The application context is kept for resource lookups and for building intents later in the
    // fragment's life.
    _context = getActivity().getApplicationContext();
    Intent intent = getActivity().getIntent();

    // Assign the item that's passed in from intent
    byte[] itemBytes = intent.getByteArrayExtra("item");
    // Get passed upcomingSeries flag
    _upcomingFlag = intent.getBooleanExtra("upcomingSeries", false);

    // If either exception is thrown, _item stays null. loadItemInfo then matches no branch, so all
    // three slots end up invisible.
    try
    {
      _item = TmnApplication.bytes2Object(itemBytes);
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    catch(ClassNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater,container,savedInstanceState);
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    _view = inflater.inflate(R.layout.fragment_popup_card_group, container, false);
    return _view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // init needs the inflated view to look up its children, so it runs here rather than in
    // onCreateView.
    this.init(view);
  }

  @Override
  public void onDestroyView()
  {
    // Drops the listener that init added, so the shared watch list does not keep this card.
    Session.getSharedInstance().getWatchList().removeWatchListListener(this);
    super.onDestroyView();
  }

  /**
   * The order matters. The listener is registered before any watch list calls can be made, the
   * views are bound before loadItemInfo writes to them, and pullContentPlayPositions runs last
   * because it reads the slot arrays that loadItemInfo fills.
   */
  private void init(View view)
  {
    // Add watchlist listener
    Session.getSharedInstance().getWatchList().addWatchListListener(this);

    _titleSeparator = view.findViewById(R.id.popup_group_title_seperator);
    _networkImageView = (ImageView)view.findViewById(R.id.popup_group_network_image);
    _titleTextView = (TextView)view.findViewById(R.id.popup_group_content_title);
    _infoTextView = (TextView)view.findViewById(R.id.popup_group_content_title_info);

    _watchlistAddAllButton = (TextView)view.findViewById(R.id.popup_group_add_all_button);
    _viewAllButton = (TextView)view.findViewById(R.id.popup_group_view_all_button);

    // isContentInWatchlist returns true only when every episode of the item is listed. It also
    // returns true for a collection card, whose add-all button loadCollectionItemInfo hides
    // anyway.
    if(this.isContentInWatchlist())
    {
      this.loadTextViewDrawable(_watchlistAddAllButton,R.drawable.button_remove_watchlist);
      _watchlistAddAllButton.setText(getResources().getString(R.string.remove_all_seasons));
    }
    else
    {
      this.loadTextViewDrawable(_watchlistAddAllButton, R.drawable.button_add_watchlist_small);
    }
    this.loadTextViewDrawable(_viewAllButton, R.drawable.button_arrow);

    _content1Layout = (RelativeLayout)view.findViewById(R.id.popup_group_item1);
    _content2Layout = (RelativeLayout)view.findViewById(R.id.popup_group_item2);
    _content3Layout = (RelativeLayout)view.findViewById(R.id.popup_group_item3);
    _title1TextView = (TextView)view.findViewById(R.id.popup_group_item1_title);
    _title2TextView = (TextView)view.findViewById(R.id.popup_group_item2_title);
    _title3TextView = (TextView)view.findViewById(R.id.popup_group_item3_title);
    _info1TextView = (TextView)view.findViewById(R.id.popup_group_item1_info);
    _info2TextView = (TextView)view.findViewById(R.id.popup_group_item2_info);
    _info3TextView = (TextView)view.findViewById(R.id.popup_group_item3_info);
    _content1PlayButton = (PlayButton)view.findViewById(R.id.popup_group_item1_button_play);
    _content2PlayButton = (PlayButton)view.findViewById(R.id.popup_group_item2_button_play);
    _content3PlayButton = (PlayButton)view.findViewById(R.id.popup_group_item3_button_play);
    _content1AddWatchlist = (ImageView)view.findViewById(R.id.popup_group_item1_imagebutton_add_watchlist);
    _content2AddWatchlist = (ImageView)view.findViewById(R.id.popup_group_item2_imagebutton_add_watchlist);
    _content3AddWatchlist = (ImageView)view.findViewById(R.id.popup_group_item3_imagebutton_add_watchlist);
    _content1DelWatchlist = (ImageView)view.findViewById(R.id.popup_group_item1_watchlist_checked);
    _content2DelWatchlist = (ImageView)view.findViewById(R.id.popup_group_item2_watchlist_checked);
    _content3DelWatchlist = (ImageView)view.findViewById(R.id.popup_group_item3_watchlist_checked);

    _subscribe1Message = (TextView)view.findViewById(R.id.popup_group_item1_subscribe_message);
    _subscribe2Message = (TextView)view.findViewById(R.id.popup_group_item2_subscribe_message);
    _subscribe3Message = (TextView)view.findViewById(R.id.popup_group_item3_subscribe_message);

    // Listeners go on before the content loads. A slot hidden later keeps its listener but
    // receives no touches while invisible.
    this.setOnClickListeners();
    this.loadItemInfo();
    this.pullContentPlayPositions();
  }

  /**
   * Every clickable view routes to this one onClick, which dispatches on the view id.
   */
  private void setOnClickListeners()
  {
    _watchlistAddAllButton.setOnClickListener(this);
    _viewAllButton.setOnClickListener(this);
    _content1Layout.setOnClickListener(this);
    _content2Layout.setOnClickListener(this);
    _content3Layout.setOnClickListener(this);
    _content1PlayButton.setOnClickListener(this);
    _content2PlayButton.setOnClickListener(this);
    _content3PlayButton.setOnClickListener(this);
    _content1AddWatchlist.setOnClickListener(this);
    _content2AddWatchlist.setOnClickListener(this);
    _content3AddWatchlist.setOnClickListener(this);
    _content1DelWatchlist.setOnClickListener(this);
    _content2DelWatchlist.setOnClickListener(this);
    _content3DelWatchlist.setOnClickListener(this);
  }

  /**
   * Places the drawable at the right-hand compound position, scaled to fit a 17 dp box with 3 dp
   * padding. setCompoundDrawables needs the bounds that scaleDrawable sets. When the context or
   * view is null, the fragment is detached or the activity is finishing, nothing changes and the
   * old icon stays.
   */
  private void loadTextViewDrawable(TextView view, int resourceId)
  {
    if(_context != null && view != null && !this.isDetached() && this.validateActivity())
    {
      Drawable button = _context.getResources().getDrawable(resourceId);
      button = scaleDrawable(button, TmnApplication.convertDip2Pixels(_context, 17), TmnApplication.convertDip2Pixels(_context, 17));
      view.setCompoundDrawables(null, null, button, null);
      view.setCompoundDrawablePadding(TmnApplication.convertDip2Pixels(_context, 3));
    }
  }

  /**
   * False when there is no host activity or it is finishing. Callers use it to skip resource and
   * view work during teardown.
   */
  private boolean validateActivity()
  {
    if(this.getActivity() == null || this.getActivity().isFinishing())
      return false;

    return true;
  }

  // private utility that scales the drawable to the size that we desire
  private Drawable scaleDrawable(Drawable _drawable, int w, int h)
  {
    int wi = _drawable.getIntrinsicWidth();
    int hi = _drawable.getIntrinsicHeight();
    int dimDiff = Math.abs(wi - w) - Math.abs(hi - h);
    float scale;

    if(dimDiff > 0)
    {
      scale = (float)w / wi;
    }
    else
    {
      scale = (float)h / hi;
    }

    Rect bounds = new Rect(0, 0, (int)(wi * scale), (int)(hi * scale));
    _drawable.setBounds(bounds);
    return _drawable;
  }

  /**
   * The season number has this precedence: the episode's own nonzero number first, then the
   * caller's string unless it is null, empty or "0", and otherwise no season part at all. For
   * example, an episode with season 0 and episode 5, called with "2", yields the s string + "2 " +
   * the ep string + "5". Callers pass an int turned into a string, so an unset slot arrives as
   * "0".
   */
  private String getSeasonAndEpisodeText(EpisodeContentModel item, String seasonNumber)
  {
    String sStr = getResources().getString(R.string.s);
    String epStr = getResources().getString(R.string.ep);

    // First check the important data coming from EpisodeContent JSON

    // If there is season number in EpisodeContent, then use it
    if(item.getSeasonNumberInteger() != 0)
      return sStr + item.getSeasonNumberInteger() + " " + epStr +item.getEpisodeNumberInteger();

    // If there is season number from FeaturedItem, use it
    else if(seasonNumber != null && !seasonNumber.equals("") && !seasonNumber.equals("0"))
      return sStr + seasonNumber + " " + epStr + item.getEpisodeNumberInteger();

    // Else show only the episode number
    else
      return epStr + item.getEpisodeNumberInteger();
  }

  /**
   * Fills the header and the three slots. Collections are delegated to loadCollectionItemInfo. For
   * series and seasons, it first picks up to three episodes into _episodes, then renders each
   * slot, applies watch list state, subscription locks and play availability, and finally chooses
   * the network branding.
   */
  private void loadItemInfo()
  {
    String title = "";
    String numItemsString = "";
    String bullet = getResources().getString(R.string.bullet);
    boolean isTMNE = false;
    boolean isHBO = false;
    WatchList watchList = Session.getSharedInstance().getWatchList();

    // Check if it's a collection item
    if(_item instanceof StandardModel && ((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel)
    {
      _infoTextView.setVisibility(View.GONE);
      this.loadCollectionItemInfo();
    }
    else
    {
      if(_item instanceof StandardModel)
      {
        StandardModel standardItem = (StandardModel)_item;
        FeaturedItemModel featuredItem = standardItem.getFeaturedItem();

        // Any featured type other than SEASON or SERIES leaves the title empty and _episodes null,
        // which produces three empty slots.
        switch (featuredItem.getFeaturedItemType())
        {
          case SEASON:
            FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel)featuredItem;
            SeriesModel series = seasonItem.getSeries();
            seasonItem.getNetwork();
            title = series.getTitleString();

            // Upcoming mode counts every episode in the season; otherwise only available ones are
            // counted. This matches which list getNewestEpisodes draws from.
            if(_upcomingFlag)
              numItemsString = seasonItem.getEpisodesArrayList().size() + " " + getResources().getString(R.string.episodes);
            else
              numItemsString = seasonItem.getAvailableEpisodesCount() + " " + getResources().getString(R.string.episodes);

            // Get the newest 3 episodes
            _episodes = getNewestEpisodes(seasonItem);
            break;
          case SERIES:
            FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel)featuredItem;
            seriesItem.getNetwork();
            title = seriesItem.getTitleString();

            // The series counts span all seasons, while the slots only show episodes from the
            // latest one or two season numbers.
            if(_upcomingFlag)
              numItemsString = seriesItem.getAllUpcomingEpisodesFromAllSeasonsCount() + " " + getResources().getString(R.string.episodes);
            else
              numItemsString = seriesItem.getAllAvailableEpisodesFromAllSeasonsCount() + " " + getResources().getString(R.string.episodes);

            // Get the newest 3 episodes
            _episodes = getNewestEpisodes(seriesItem);
            break;
        }
      }
      else if(_item instanceof FeaturedSeriesItemModel)
      {
        FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel)_item;
        seriesItem.getNetwork();
        title = seriesItem.getTitleString();

        if(_upcomingFlag)
          numItemsString = seriesItem.getAllUpcomingEpisodesFromAllSeasonsCount() + " " + getResources().getString(R.string.episodes);
        else
          numItemsString = seriesItem.getAllAvailableEpisodesFromAllSeasonsCount() + " " + getResources().getString(R.string.episodes);

        // Get the newest 3 episodes
        _episodes = getNewestEpisodes(seriesItem);
      }
      else if(_item instanceof FeaturedSeasonItemModel)
      {
        FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel)_item;
        SeriesModel series = seasonItem.getSeries();
        seasonItem.getNetwork();
        title = series.getTitleString();

        if (_upcomingFlag) {
          numItemsString = seasonItem.getEpisodesArrayList().size() + " " + getResources().getString(R.string.episodes);
        } else {
          numItemsString = seasonItem.getAvailableEpisodesCount() + " " + getResources().getString(R.string.episodes);
        }

        // Get the newest 3 episodes
        _episodes = getNewestEpisodes(seasonItem);
      }

      _titleTextView.setText(title);
      _infoTextView.setText(numItemsString);

      // Check if there are enough episodes to populate 3 slots
      // If episodes is null, we init it with 3 nulls
      if(_episodes == null)
      {
        _episodes = new EpisodeContentModel[3];
      }

      // Fill in first episode metadata
      if(_episodes[0] == null)
      {
        _content1Layout.setVisibility(View.INVISIBLE);
      }
      else
      {
        String ratingNameString = this.getMovieRatingForLocationM(_episodes[0].getRatingsArrayList());
        // Only the first genre is shown, so the episode is expected to carry at least one genre.
        String genreString = _episodes[0].getGenresArrayList().get(0).getNameString();
        // Integer division turns the runtime value into whole minutes, truncating. For example,
        // 5399 gives "89 min".
        String runtimeInteger = String.format("%s min", _episodes[0].getRuntimeInteger() / 60);
        NetworkModel network = _episodes[0].getNetwork();
        // The network flags are taken from slot 0 only. They then drive the lock checks for all
        // three slots and the branding at the end.
        isTMNE = network.getIdString().equalsIgnoreCase("CP");
        // The second flag compares slot 0's network id case-insensitively in the same way.
        isHBO = network.getIdString().equalsIgnoreCase("HBO");
        // Concatenating with "" turns the stored int into a string. An unset season number becomes
        // "0", which getSeasonAndEpisodeText ignores.
        String numberSection = this.getSeasonAndEpisodeText(_episodes[0],  _seasonTitleNumbers[0]+"");
        String titleSection = " " + _episodes[0].getTitleString();
        Spannable title1Spannable = Spannable.Factory.getInstance()
                                                     .newSpannable(numberSection + titleSection);
        // The white span covers the number section, and the gray span starts one character later
        // so the separating space stays unstyled. For example, with a 6-character number section
        // and the title "Pilot", white covers 0 to 6 and gray covers 7 to 12 of the 12-character
        // text.
        int startIndex = 0;
        int endIndex = numberSection.length();

        title1Spannable.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex, endIndex, 0);
        title1Spannable.setSpan(new ForegroundColorSpan(Color.GRAY), endIndex+1,  _episodes[0].getTitleString().length() + endIndex + 1, 0);
        _title1TextView.setText(title1Spannable, TextView.BufferType.SPANNABLE);
        // One line each keeps the three slots the same height.
        _title1TextView.setLines(1);
        _info1TextView.setText(ratingNameString + " " + bullet + " " + genreString + " " + bullet + " " + runtimeInteger);
        _info1TextView.setLines(1);

        // The delete button is shown only for listed content. Otherwise the layout's default
        // add/delete visibility stays in place.
        if(watchList.isContentInWatchList(_episodes[0].getIdInteger()))
        {
          _content1AddWatchlist.setVisibility(View.GONE);
          _content1DelWatchlist.setVisibility(View.VISIBLE);
        }

        // Lock the ways if not subscribed
        if (Session.getSharedInstance().isLoggedIn()) {
          if (isTMNE && !Session.getSharedInstance().isTMNEAuthorized()) {
            _subscribe1Message.setVisibility(View.VISIBLE);
            _subscribe1Message.setText(_context.getResources().getString(R.string.needs_tmne_access));
            _content1PlayButton.setVisibility(View.INVISIBLE);
            _content1AddWatchlist.setVisibility(View.GONE);
            _content1DelWatchlist.setVisibility(View.GONE);
            // A single locked slot hides the add-all button for the whole card.
            _watchlistAddAllButton.setVisibility(View.GONE);
            // TMN Include both TMN and HBO Programs
          } else if (!Session.getSharedInstance().isTMNAuthorized()) {
            _subscribe1Message.setVisibility(View.VISIBLE);
            _subscribe1Message.setText(_context.getResources().getString(R.string.needs_tmn_access));
            _content1PlayButton.setVisibility(View.GONE);
            _content1AddWatchlist.setVisibility(View.GONE);
            _content1DelWatchlist.setVisibility(View.GONE);
            _watchlistAddAllButton.setVisibility(View.GONE);
          }
        }

        // Hide the play button if the availability window doesn't allow play
        // Also remove all play functionality if this is in an upcoming Series list
        if(_upcomingFlag || ! _episodes[0].getAvailabilityWindow().shouldShowPlayButton()) {
          _content1PlayButton.setVisibility(View.GONE);
        }
      }

      // Fill in second episode metadata
      if(_episodes[1] == null)
      {
        _content2Layout.setVisibility(View.INVISIBLE);
      }
      else
      {
        // Slot 2 repeats slot 1's steps but does not recompute the network flags, so the locks
        // here still follow slot 0's network.
        String ratingNameString = this.getMovieRatingForLocationM(_episodes[1].getRatingsArrayList());
        String genreString = _episodes[1].getGenresArrayList().get(0).getNameString();
        String runtimeInteger = String.format("%s min", _episodes[1].getRuntimeInteger() / 60);
        String numberSection = this.getSeasonAndEpisodeText(_episodes[1],  _seasonTitleNumbers[1]+"");
        String titleSection = " " + _episodes[1].getTitleString();
        Spannable title2Spannable = Spannable.Factory.getInstance()
                                                     .newSpannable(numberSection + titleSection);
        int startIndex = 0;
        int endIndex = numberSection.length();

        title2Spannable.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex, endIndex, 0);
        title2Spannable.setSpan(new ForegroundColorSpan(Color.GRAY), endIndex+1,  _episodes[1].getTitleString().length() + endIndex + 1, 0);
        _title2TextView.setText(title2Spannable, TextView.BufferType.SPANNABLE);
        _title2TextView.setLines(1);
        _info2TextView.setText(ratingNameString + " " + bullet + " " + genreString + " " + bullet + " " + runtimeInteger);
        _info2TextView.setLines(1);

        // The same watch list state check as for slot 1.
        if(watchList.isContentInWatchList(_episodes[1].getIdInteger()))
        {
          _content2AddWatchlist.setVisibility(View.GONE);
          _content2DelWatchlist.setVisibility(View.VISIBLE);
        }

        // Lock the ways if not subscribed
        if (Session.getSharedInstance().isLoggedIn()) {
          if (isTMNE && !Session.getSharedInstance().isTMNEAuthorized()) {
            _subscribe2Message.setVisibility(View.VISIBLE);
            _subscribe2Message.setText(_context.getResources().getString(R.string.needs_tmne_access));
            _content2PlayButton.setVisibility(View.GONE);
            _content2AddWatchlist.setVisibility(View.GONE);
            _content2DelWatchlist.setVisibility(View.GONE);
            _watchlistAddAllButton.setVisibility(View.GONE);
            // TMN Include both TMN and HBO Programs
          } else if (!Session.getSharedInstance().isTMNAuthorized()) {
            _subscribe2Message.setVisibility(View.VISIBLE);
            _subscribe2Message.setText(_context.getResources().getString(R.string.needs_tmn_access));
            _content2PlayButton.setVisibility(View.GONE);
            _content2AddWatchlist.setVisibility(View.GONE);
            _content2DelWatchlist.setVisibility(View.GONE);
            _watchlistAddAllButton.setVisibility(View.GONE);
          }
        }

        // Hide the play button if the availability window doesn't allow play
        // Also remove all play functionality if this is in an upcoming Series list
        if(_upcomingFlag || ! _episodes[1].getAvailabilityWindow().shouldShowPlayButton()) {
          _content2PlayButton.setVisibility(View.GONE);
        }
      }

      // Fill in 3rd episode metadata
      if(_episodes[2] == null) // If empty parse out a blank screen with no title
      {
        _content3Layout.setVisibility(View.INVISIBLE);
      }
      else // otherwise actually add title number + text to screen
      {
        // Slot 3 follows slot 2: the same rendering, with network flags taken from slot 0.
        String ratingNameString = this.getMovieRatingForLocationM(_episodes[2].getRatingsArrayList());
        String genreString = _episodes[2].getGenresArrayList().get(0).getNameString();
        String runtimeInteger = String.format("%s min", _episodes[2].getRuntimeInteger() / 60);
        String numberSection = this.getSeasonAndEpisodeText(_episodes[2],  _seasonTitleNumbers[2]+"");
        String titleSection = " " + _episodes[2].getTitleString();
        Spannable title3Spannable = Spannable.Factory.getInstance()
                                                     .newSpannable(numberSection + titleSection);
        int startIndex = 0;
        int endIndex = numberSection.length();

        title3Spannable.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex, endIndex, 0);
        title3Spannable.setSpan(new ForegroundColorSpan(Color.GRAY), endIndex+1,  _episodes[2].getTitleString().length() + endIndex + 1, 0);
        _title3TextView.setText(title3Spannable, TextView.BufferType.SPANNABLE);
        _title3TextView.setLines(1);
        _info3TextView.setText(ratingNameString + " " + bullet + " " + genreString + " " + bullet + " " + runtimeInteger);
        _info3TextView.setLines(1);

        // The same watch list state check as for slot 1.
        if(watchList.isContentInWatchList(_episodes[2].getIdInteger()))
        {
          _content3AddWatchlist.setVisibility(View.GONE);
          _content3DelWatchlist.setVisibility(View.VISIBLE);
        }

        // Lock the ways if not subscribed
        if (Session.getSharedInstance().isLoggedIn()) {
          if (isTMNE && !Session.getSharedInstance().isTMNEAuthorized()) {
            _subscribe3Message.setVisibility(View.VISIBLE);
            _subscribe3Message.setText(_context.getResources().getString(R.string.needs_tmne_access));
            _content3PlayButton.setVisibility(View.GONE);
            _content3AddWatchlist.setVisibility(View.GONE);
            _content3DelWatchlist.setVisibility(View.GONE);
            _watchlistAddAllButton.setVisibility(View.GONE);
            // TMN Include both TMN and HBO Programs
          } else if (!Session.getSharedInstance().isTMNAuthorized()) {
            _subscribe3Message.setVisibility(View.VISIBLE);
            _subscribe3Message.setText(_context.getResources().getString(R.string.needs_tmn_access));
            _content3PlayButton.setVisibility(View.GONE);
            _content3AddWatchlist.setVisibility(View.GONE);
            _content3DelWatchlist.setVisibility(View.GONE);
            _watchlistAddAllButton.setVisibility(View.GONE);
          }
        }

        // Hide the play button if the availability window doesn't allow play
        // Also remove all play functionality if this is in an upcoming Series list
        if(_upcomingFlag || ! _episodes[2].getAvailabilityWindow().shouldShowPlayButton()) {
          _content3PlayButton.setVisibility(View.GONE);
        }
      }

      // The branding follows slot 0's network, and isTMNE is checked before the other flag. With
      // no slot 0, or any other network id, the TMN logo and blue colors are used.
      if(isTMNE)
      {
        // Set TMNE elements
        _networkImageView.setImageDrawable(getResources().getDrawable(R.drawable.tmne_logo));
        _titleTextView.setTextColor(getResources().getColor(R.color.valdetro_orange));
        _titleSeparator.setBackgroundColor(getResources().getColor(R.color.valdetro_orange));

        if (!Session.getSharedInstance().isTMNEAuthorized()) {
        }
      }
      else if (isHBO) {
        // Set HBO elements
        _networkImageView.setImageDrawable(getResources().getDrawable(R.drawable.hbo_new));
        _titleTextView.setTextColor(Color.LTGRAY);
        _titleSeparator.setBackgroundColor(Color.LTGRAY);

        if (!Session.getSharedInstance().isTMNAuthorized()) {
        }
      }
      else
      {
        // Set TMN elements
        _networkImageView.setImageDrawable(getResources().getDrawable(R.drawable.tmn_logo));
        _titleTextView.setTextColor(getResources().getColor(R.color.valdetro_blue));
        _titleSeparator.setBackgroundColor(getResources().getColor(R.color.valdetro_blue));

        if (!Session.getSharedInstance().isTMNAuthorized()) {
        }
      }
    }
  }

  /**
   * Called when the object is of StandardModel and contains a Collection FeaturedItem
   * Fills the first three spots with three programs from a grouping in json
   */
  private void loadCollectionItemInfo()
  {
    WatchList watchList = Session.getSharedInstance().getWatchList();
    String bullet = getResources().getString(R.string.bullet);

    StandardModel standardItem = (StandardModel)_item;
    FeaturedCollectionItemModel collectionItem = (FeaturedCollectionItemModel)standardItem.getFeaturedItem();

    // Get programs in the collection
    ArrayList<FeaturedItemModel> programs = collectionItem.getProgramsArrayList();

    // Take up to the first 3 programs
    _programs = new FeaturedItemModel[3];
    // i and count advance together, so this copies programs.get(0..2) into slots 0 to 2 and stops
    // at three or at the end of the list. For example, two programs fill slots 0 and 1 and leave
    // slot 2 null, which hides it below.
    for(int i=0, count=0; i<programs.size() && count!=_programs.length; i++, count++)
    {
      _programs[count] = programs.get(i);
    }

    // Fill in metadata if existent
    if(_programs[0] == null)
    {
      _content1Layout.setVisibility(View.INVISIBLE);
    }
    else
    {
      String ratingNameString = this.getMovieRatingForLocationM(_programs[0].getRatingsArrayList());
      // The cast implies the program's genre list is not typed as GenreModel. Only the first genre
      // is shown, so at least one is expected.
      String genreString = ((GenreModel)_programs[0].getGenresArrayList().get(0)).getNameString();
      String runtimeInteger = String.format("%s min", _programs[0].getRuntimeInteger() / 60);
      _title1TextView.setText(_programs[0].getTitleString());
      _info1TextView.setText(ratingNameString + " " + bullet + " " + genreString + " " + bullet + " " + runtimeInteger);
      if(watchList.isContentInWatchList(_programs[0].getIdInteger()))
      {
        _content1AddWatchlist.setVisibility(View.GONE);
        _content1DelWatchlist.setVisibility(View.VISIBLE);
      }
    }

    if(_programs[1] == null)
    {
      _content2Layout.setVisibility(View.INVISIBLE);
    }
    else
    {
      String ratingNameString = this.getMovieRatingForLocationM(_programs[1].getRatingsArrayList());
      String genreString = ((GenreModel)_programs[1].getGenresArrayList().get(0)).getNameString();
      String runtimeInteger = String.format("%s min", _programs[1].getRuntimeInteger() / 60);
      _title2TextView.setText(_programs[1].getTitleString());
      _info2TextView.setText(ratingNameString + " " + bullet + " " + genreString + " " + bullet + " " + runtimeInteger);
      if(watchList.isContentInWatchList(_programs[1].getIdInteger()))
      {
        _content2AddWatchlist.setVisibility(View.GONE);
        _content2DelWatchlist.setVisibility(View.VISIBLE);
      }
    }

    if(_programs[2] == null)
    {
      _content3Layout.setVisibility(View.INVISIBLE);
    }
    else
    {
      String ratingNameString = this.getMovieRatingForLocationM(_programs[2].getRatingsArrayList());
      String genreString = ((GenreModel)_programs[2].getGenresArrayList().get(0)).getNameString();
      String runtimeInteger = String.format("%s min", _programs[2].getRuntimeInteger() / 60);
      _title3TextView.setText(_programs[2].getTitleString());
      _info3TextView.setText(ratingNameString + " " + bullet + " " + genreString + " " + bullet + " " + runtimeInteger);
      if(watchList.isContentInWatchList(_programs[2].getIdInteger()))
      {
        _content3AddWatchlist.setVisibility(View.GONE);
        _content3DelWatchlist.setVisibility(View.VISIBLE);
      }
    }

    // If this collection is a free preview, hide watchlist buttons
    if(collectionItem.getIsFreePreviewBoolean())
    {
      _content1AddWatchlist.setVisibility(View.GONE);
      _content2AddWatchlist.setVisibility(View.GONE);
      _content3AddWatchlist.setVisibility(View.GONE);
    }

    _titleTextView.setText(collectionItem.getTitleString());
    // A collection card never offers add-all or remove-all.
    _watchlistAddAllButton.setVisibility(View.GONE);

    // Set TMN elements
    _networkImageView.setImageDrawable(getResources().getDrawable(R.drawable.tmn_logo));
    _titleTextView.setTextColor(getResources().getColor(R.color.valdetro_blue));
    _titleSeparator.setBackgroundColor(getResources().getColor(R.color.valdetro_blue));
  }

  @Override
  public void onClick(View v)
  {
    Context context = v.getContext();

    switch(v.getId())
    {
      case R.id.popup_group_item1:
        this.showFullDetails(0);
        break;
      case R.id.popup_group_item1_button_play: {

        // Unless the item is a free preview, the user must be logged in to play
        // If user is not logged in, continue to sign in
        if (!Session.getSharedInstance().isLoggedIn() && !this.isAFreePreview(0)) {
          this.launchSingInActivity(context);
        } else {
          this.initiateContentPlay(0);
        }
        break;
      }
      case R.id.popup_group_item1_imagebutton_add_watchlist:
        // isLoggedIn opens sign-in itself when it returns false, so nothing else is needed on that
        // path.
        if(this.isLoggedIn(context))
        {
          // The button stays disabled until a non-REORDER watchlist result, successful or not,
          // reaches resetWatchlistButtons.
          _watchListBtn = v;
          _watchListBtn.setEnabled(false);
          this.initiateWatchlistAdd(0);
        }
        break;
      case R.id.popup_group_item1_watchlist_checked:
        if(this.isLoggedIn(context))
        {
          _watchListCheckedBtn = v;
          _watchListCheckedBtn.setEnabled(false);
          this.initiateWatchlistDel(0);
        }
        break;
      case R.id.popup_group_item2:
        this.showFullDetails(1);
        break;
      case R.id.popup_group_item2_button_play: {

        // The same free preview gate as for slot 1.
        if (!Session.getSharedInstance().isLoggedIn() && !this.isAFreePreview(1)) {
          this.launchSingInActivity(context);
        } else {
          this.initiateContentPlay(1);
        }
        break;
      }
      case R.id.popup_group_item2_imagebutton_add_watchlist:
        if(this.isLoggedIn(context))
        {
          _watchListBtn2 = v;
          _watchListBtn2.setEnabled(false);
          this.initiateWatchlistAdd(1);
        }
        break;
      case R.id.popup_group_item2_watchlist_checked:
        if(this.isLoggedIn(context))
        {
          _watchListCheckedBtn2 = v;
          _watchListCheckedBtn2.setEnabled(false);
          this.initiateWatchlistDel(1);
        }
        break;
      case R.id.popup_group_item3:
        this.showFullDetails(2);
        break;
      case R.id.popup_group_item3_button_play: {

        // The same free preview gate as for slot 1.
        if (!Session.getSharedInstance().isLoggedIn() && !this.isAFreePreview(2)) {
          this.launchSingInActivity(context);
        } else {
          this.initiateContentPlay(2);
        }
        break;
      }
      case R.id.popup_group_item3_imagebutton_add_watchlist:
        if(this.isLoggedIn(context))
        {
          _watchListBtn3 = v;
          _watchListBtn3.setEnabled(false);
          this.initiateWatchlistAdd(2);
        }
        break;
      case R.id.popup_group_item3_watchlist_checked:
        if(this.isLoggedIn(context))
        {
          _watchListCheckedBtn3 = v;
          _watchListCheckedBtn3.setEnabled(false);
          this.initiateWatchlistDel(2);
        }
        break;
      case R.id.popup_group_add_all_button:
        if(this.isLoggedIn(context))
        {
          _watchListBtnAll = v;
          _watchListBtnAll.setEnabled(false);

          // The toggle direction is computed from the watch list at click time rather than from
          // the button's label.
          if(!this.isContentInWatchlist())
            this.addAllToWatchlist();
          else
            this.removeAllFromWatchlist();
        }
        break;
      case R.id.popup_group_view_all_button:

        // The item is serialized again together with the upcoming flag, so the group screen gets
        // the same input this card received.
        Intent i = new Intent(_context, ContentGroupActivity.class);
        try
        {
          i.putExtra("item", TmnApplication.object2Bytes(_item));
          i.putExtra("upcomingSeries", _upcomingFlag);
          i.putExtra("showSeries", true);
          getActivity().startActivity(i);
        }
        catch(IOException e)
        {
          // nothing.
        }
        // The host activity is finished even when serialization failed and nothing was started.
        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing())
        {
          activity.finish();
        }
        break;
    }
  }

  // --------- HANDLE WATCHLIST OPERATIONS FUNCTIONALITY -----------------//

  /**
   * Private method that checks if the user is logged in, launching sign in otherwise
   * @param context - Context of the clicked view
   * @return true if user is logged in, false otherwise
   */
  private boolean isLoggedIn(Context context)
  {
    // On false, sign-in is launched before returning, so callers only need to skip their action.
    boolean loggedIn = Session.getSharedInstance().isLoggedIn();
    if(!loggedIn)
    {
      // if not logged in, launch the sign in page.
      launchSingInActivity(context);
      return false;
    }
    return true;
  }

  private void launchSingInActivity(Context context)
  {
    // Two fixed string extras go to the authentication screen. The fragment's own startActivity is
    // used, so it must be attached to an activity.
    Intent authenticationIntent = new Intent(context, AuthenticationActivity.class);
    authenticationIntent.putExtra("CV55", "Connexion");
    authenticationIntent.putExtra("event3", "");
    startActivity(authenticationIntent);
  }

  /**
   * Private method that extracts the newest 3 content items from all episodes in seasonItem
   * @param seasonItem - FeaturedSeasonItemModel
   * @return  3 newest episodes from all episodes available in seasonItem
   */
  private EpisodeContentModel[] getNewestEpisodes(FeaturedSeasonItemModel seasonItem)
  {
    // Besides building the result, this method replaces _seasonIds and _seasonTitleNumbers, so
    // those arrays always match the slots it returns.
    EpisodeContentModel[] episodes = new EpisodeContentModel[3];
    _seasonIds = new Integer[3];
    _seasonTitleNumbers = new int[3];
    ArrayList<EpisodeContentModel> episodesArrayList;

    // If upcoming is requested, use all episodes, else use only available episodes
    if(_upcomingFlag)
      episodesArrayList = seasonItem.getEpisodesArrayList();
    else
      episodesArrayList = seasonItem.getAvailableEpisodesArrayList();

    // The first three entries are taken in list order, so which episodes count as "newest" depends
    // on how the list is ordered. For example, two available episodes fill slots 0 and 1, leave
    // slot 2 null, and leave _seasonTitleNumbers[2] at 0.
    int size = episodesArrayList.size();

    // Now populate possible episodes from the seasonitem
    if(size > 0)
    {
      episodes[0] = episodesArrayList.get(0);
      _seasonIds[0] = seasonItem.getIdInteger();
      _seasonTitleNumbers[0] = seasonItem.getSeasonNumberInteger();
    }

    if(size > 1)
    {
      episodes[1] = episodesArrayList.get(1);
      _seasonIds[1] = seasonItem.getIdInteger();
      _seasonTitleNumbers[1] = seasonItem.getSeasonNumberInteger();
    }

    if(size > 2)
    {
      episodes[2] = episodesArrayList.get(2);
      _seasonIds[2] = seasonItem.getIdInteger();
      _seasonTitleNumbers[2] = seasonItem.getSeasonNumberInteger();
    }

    return episodes;
  }

  /**
   * Private methode that extracts the newest 3 content items from all episodes in seriesItem
   * @param seriesItem - FeaturedSeriesItemModel
   * @return 3 newest episodes from all episodes available in seriesItem
   */
  private EpisodeContentModel[] getNewestEpisodes(FeaturedSeriesItemModel seriesItem)
  {
    // Also replaces the parallel season arrays. It fills slots from seasons numbered latestSeason,
    // then from seasons numbered latestSeason-1, and never from older seasons.
    EpisodeContentModel[] episodes = new EpisodeContentModel[3];
    _seasonIds = new Integer[3];
    _seasonTitleNumbers = new int[3];

    // Get the max season number
    ArrayList<FeaturedSeasonItemModel> seasonsArrayList = seriesItem.getSeasonsArrayList();
    // Starts at 0, so a series with no seasons, or only seasons numbered 0 or lower, looks for
    // season 0 and then season -1.
    int latestSeason = 0;

    // First get the latest season number from all seasons
    for(FeaturedSeasonItemModel season: seasonsArrayList)
    {
      int currentSeason = season.getSeasonNumberInteger();
      if(currentSeason > latestSeason)
      {
        latestSeason = currentSeason;
      }
    }

    // Now get episodes from the latest season
    int seasonsSize = seasonsArrayList.size();
    int count = 0;
    int i,j;
    // Seasons are walked from the end of the list backwards. Within each matching season, episodes
    // are taken in list order. Several seasons sharing the latest number all contribute.
    for(i = seasonsSize-1; i > -1 && count != episodes.length; i--)
    {
      ArrayList<EpisodeContentModel> episodesArrayList;

      // If upcoming is requested, use all episodes, else use only available episodes
      if (_upcomingFlag)
        episodesArrayList = seasonsArrayList.get(i).getEpisodesArrayList();
      else
        episodesArrayList = seasonsArrayList.get(i).getAvailableEpisodesArrayList();

      // Now populate possible episodes from the latest season
      for(j=0; j < episodesArrayList.size() && count != episodes.length; j++)
      {
        // The season number test sits inside the episode loop, so non-matching seasons are still
        // iterated but contribute nothing.
        if(seasonsArrayList.get(i).getSeasonNumberInteger() == latestSeason)
        {
          episodes[count] = episodesArrayList.get(j);
          _seasonIds[count] = seasonsArrayList.get(i).getIdInteger();
          _seasonTitleNumbers[count] = seasonsArrayList.get(i).getSeasonNumberInteger();
          count++;
        }
      }
    }

    // Get more data if there is less than 3 in latest seasons, use second latest seasons
    if(count < episodes.length && seasonsSize > 1)
    {
      for(i = seasonsSize-1; i > -1 && count != episodes.length; i--)
      {
        ArrayList<EpisodeContentModel> episodesArrayList;

        // If upcoming is requested, use all episodes, else use only available episodes
        if(_upcomingFlag)
          episodesArrayList = seasonsArrayList.get(i).getEpisodesArrayList();
        else
          episodesArrayList = seasonsArrayList.get(i).getAvailableEpisodesArrayList();

        for(j = 0; j < episodesArrayList.size() && count != episodes.length; j++)
        {
          if(seasonsArrayList.get(i).getSeasonNumberInteger() == latestSeason-1)
          {
            episodes[count] = episodesArrayList.get(j);
            _seasonIds[count] = seasonsArrayList.get(i).getIdInteger();
            _seasonTitleNumbers[count] = seasonsArrayList.get(i).getSeasonNumberInteger();
            count++;
          }
        }
      }
    }

    return episodes;
  }

  /**
   * Private method that given a content number (index in _episodes) will check if it's a free preview
   * @param which - int indicat which element from _episodes we want to check
   * @return true - if object is not ready yet or boolean freeOrNot is set to true, false otherwise
   */
  private boolean isAFreePreview(int which)
  {
    // If we have no loaded content we treat it as a free preview
    if(_item == null)
      return true;

    // A missing flag, or missing data, counts as a free preview. This lets a logged-out user reach
    // playback in onClick.
    boolean freePreview = false;
    Boolean bol;

    if(_item instanceof StandardModel && ((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel)
    {
      // If there is no current content, we treat it as a free preview
      if(_programs == null || _programs[which] == null)
        return true;

      FeaturedItemModel content = _programs[which];
      bol = content.getIsFreePreviewBoolean();
      // With a null Boolean the ternary yields true; otherwise the non-null flag is unboxed.
      freePreview = (bol == null) ? true : content.getIsFreePreviewBoolean();
    }
    else
    {
      // If there is no current content, we treat it as a free preview
      if(_episodes == null || _episodes[which] == null)
        return true;

      EpisodeContentModel content = _episodes[which];
      bol = content.getIsFreePreviewBoolean();
      freePreview = (bol == null) ? true : content.getIsFreePreviewBoolean();
    }

    return freePreview;
  }

  /**
   * The index refers to a filled slot, because an empty slot's layout is INVISIBLE and its play
   * button receives no touches. Collections are sent with the movie analytics constant and nulls
   * for the episode fields. Episodes are sent with their title, episode number and season number,
   * and the season's poster UUID instead of their own.
   */
  private void initiateContentPlay(int which)
  {
    // Check if it's a collection item
    if(_item instanceof StandardModel && ((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel)
    {
      FeaturedItemModel content = _programs[which];

      // Set the adult genre from the content genres
      this.setAdultGenreM(content.getGenresArrayList());

      // Start the playback
      this.playContent(Integer.toString(content.getIdInteger()),
                       this.getMovieRatingForLocationM(content.getRatingsArrayList()),
                       content.getNetwork().getIdString(),
                       content.getRuntimeInteger(),
                       content.getMediaElapsedTime(),
                       content.getGenreName(),
                       AppConstants.ANALYTICS_MOVIE,
                       null,
                       null,
                       null,
                       content.getAkamaiTitle(),
                       content.getAkamaiShow(),
                       content.getPosterImageModel().getUUID());
    }
    else
    {
      // Episodes need a season for the season number and poster, which collection programs do not.
      EpisodeContentModel content = _episodes[which];

      // Set the adult genre from the content genres
      this.setAdultGenreM(content.getGenresArrayList());

      // Start the playback
      this.playContent(Integer.toString(content.getIdInteger()),
                       this.getMovieRatingForLocationM(content.getRatingsArrayList()),
                       content.getNetwork().getIdString(),
                       content.getRuntimeInteger(),
                       content.getMediaElapsedTime(),
                       content.getGenreName(),
                       AppConstants.ANALYTICS_EPISODE,
                       content.getTitleString(),
                       Integer.toString(content.getEpisodeNumberInteger()),
                       Integer.toString(content.getSeason().getSeasonNumberInteger()),
                       content.getAkamaiTitle(),
                       content.getAkamaiShow(),
                       content.getSeason().getPosterImageModel().getUUID());
    }
  }

  /**
   * Called when an item's Add to Watchlist button is pressed
   */
  private void initiateWatchlistAdd(int index)
  {
    WatchList watchList = Session.getSharedInstance().getWatchList();

    // Check if it's a collection item
    if(_item instanceof StandardModel && ((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel)
    {
      watchList.addToWatchList(new int[] { _programs[index].getIdInteger() }, null, watchList.getOrderIndex());
    }
    else
    {
      watchList.addToWatchList(new int[] { _episodes[index].getIdInteger() }, new int[]{_seasonIds[index]}, watchList.getOrderIndex());
    }
  }

  /**
   * Called when an item's Del from Watchlist button is pressed
   */
  private void initiateWatchlistDel(int index)
  {
    WatchList watchList = Session.getSharedInstance().getWatchList();

    // Check if it's a collection item
    if(_item instanceof StandardModel && ((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel)
    {
      watchList.deleteFromWatchList(new int[] {watchList.getContentWatchListIdFromProgramId(_programs[index].getIdInteger())});
    }
    else
    {
      watchList.deleteFromWatchList(new int[] {watchList.getContentWatchListIdFromProgramId(_episodes[index].getIdInteger())});
    }
  }


  /**
   * Serializes the chosen slot's model into the "item" extra for the details screen. Unlike
   * view-all, the host activity stays open. On IOException nothing is started.
   */
  private void showFullDetails(int index)
  {
    try
    {
      byte[] bytes;
      // Check if it's a collection item
      if(_item instanceof StandardModel && ((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel)
      {
        bytes = TmnApplication.object2Bytes(_programs[index]);
      }
      else
      {
        bytes = TmnApplication.object2Bytes(_episodes[index]);
      }

      Intent i = new Intent(_context, DetailsActivity.class);
      i.putExtra("item", bytes);
      getActivity().startActivity(i);
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
  }

  // Handle the finished operation
  @Override
  public void onWatchListDidFinishExecuting(WatchListSuccessStatus watchListSuccessStatus, WatchListWorkType watchListWorkType)
  {
    // REORDER results change nothing here. Any other result re-enables the clicked buttons, and a
    // failure changes nothing else.
    if(watchListWorkType != WatchListWorkType.REORDER)
    {
      this.resetWatchlistButtons();
      if(watchListSuccessStatus == WatchListSuccessStatus.SUCCESS)
      {
        // Counts filled slots that are not on the watch list: each filled slot adds one, and being
        // listed takes it back. For example, three filled slots with two listed leave 1.
        int watchlistCount = 0;
        WatchList watchList = Session.getSharedInstance().getWatchList();

        // Each slot's add/delete pair is redrawn from the current watch list state, because the
        // change may have come from another listener's request as well as from this card.
        if(_item instanceof StandardModel && ((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel)
        {
          // Populate UI Buttons
          if(_programs[0] != null)
          {
            watchlistCount++;
            if(watchList.isContentInWatchList(_programs[0].getIdInteger()))
            {
              _content1AddWatchlist.setVisibility(View.GONE);
              _content1DelWatchlist.setVisibility(View.VISIBLE);
              watchlistCount--;
            }
            else
            {
              _content1AddWatchlist.setVisibility(View.VISIBLE);
              _content1DelWatchlist.setVisibility(View.GONE);
            }
          }

          if(_programs[1] != null)
          {
            watchlistCount++;
            if(watchList.isContentInWatchList(_programs[1].getIdInteger()))
            {
              _content2AddWatchlist.setVisibility(View.GONE);
              _content2DelWatchlist.setVisibility(View.VISIBLE);
              watchlistCount--;
            }
            else
            {
              _content2AddWatchlist.setVisibility(View.VISIBLE);
              _content2DelWatchlist.setVisibility(View.GONE);
            }
          }

          if(_programs[2] != null)
          {
            watchlistCount++;
            if(watchList.isContentInWatchList(_programs[2].getIdInteger()))
            {
              _content3AddWatchlist.setVisibility(View.GONE);
              _content3DelWatchlist.setVisibility(View.VISIBLE);
              watchlistCount--;
            }
            else
            {
              _content3AddWatchlist.setVisibility(View.VISIBLE);
              _content3DelWatchlist.setVisibility(View.GONE);
            }
          }
        }
        else
        {
          // Populate UI Buttons
          if(_episodes[0] != null)
          {
            watchlistCount++;
            if(watchList.isContentInWatchList(_episodes[0].getIdInteger()))
            {
              _content1AddWatchlist.setVisibility(View.GONE);
              _content1DelWatchlist.setVisibility(View.VISIBLE);
              watchlistCount--;
            }
            else
            {
              _content1AddWatchlist.setVisibility(View.VISIBLE);
              _content1DelWatchlist.setVisibility(View.GONE);
            }
          }

          if(_episodes[1] != null)
          {
            watchlistCount++;
            if(watchList.isContentInWatchList(_episodes[1].getIdInteger()))
            {
              _content2AddWatchlist.setVisibility(View.GONE);
              _content2DelWatchlist.setVisibility(View.VISIBLE);
              watchlistCount--;
            }
            else
            {
              _content2AddWatchlist.setVisibility(View.VISIBLE);
              _content2DelWatchlist.setVisibility(View.GONE);
            }
          }

          if(_episodes[2] != null)
          {
            watchlistCount++;
            if(watchList.isContentInWatchList(_episodes[2].getIdInteger()))
            {
              _content3AddWatchlist.setVisibility(View.GONE);
              _content3DelWatchlist.setVisibility(View.VISIBLE);
              watchlistCount--;
            }
            else
            {
              _content3AddWatchlist.setVisibility(View.VISIBLE);
              _content3DelWatchlist.setVisibility(View.GONE);
            }
          }
        }

        this.resetWatchlistButtons();
        // A successful ADD switches add-all to "remove" only when every episode is listed.
        // DELETE switches it to "add". The count decides only for any other non-REORDER work type,
        // where zero unlisted slots means "remove".
        if(watchListWorkType == WatchListWorkType.ADD)
        {
          if(this.isContentInWatchlist())
            this.showRemove();
          else
            this.showAdd();
        }
        else if(watchListWorkType == WatchListWorkType.DELETE)
        {
          this.showAdd();
        }
        else if(watchlistCount == 0)
        {
          this.showRemove();
        }
        else
        {
          this.showAdd();
        }
      }
    }
  }

  // Update the "button state"
  private void showAdd()
  {
    // The icon is updated through loadTextViewDrawable's own guards. The text uses getResources,
    // so it is only set while the host activity is usable.
    this.loadTextViewDrawable(_watchlistAddAllButton, R.drawable.button_add_watchlist_small);

    if(this.validateActivity())
      _watchlistAddAllButton.setText(getResources().getString(R.string.add_all_seasons));
  }

  private void showRemove()
  {
    // Mirror of showAdd, with the remove icon and label.
    this.loadTextViewDrawable(_watchlistAddAllButton, R.drawable.button_remove_watchlist);

    if(this.validateActivity())
      _watchlistAddAllButton.setText(getResources().getString(R.string.remove_all_seasons));
  }

  /**
   * Each stored button is re-enabled if it was ever clicked. Re-enabling one that is already
   * enabled is harmless, so every stored reference is reset on each result.
   */
  private void resetWatchlistButtons()
  {
    if(_watchListBtnAll != null)
      _watchListBtnAll.setEnabled(true);
    if(_watchListBtn != null)
      _watchListBtn.setEnabled(true);
    if(_watchListBtn2 != null)
      _watchListBtn2.setEnabled(true);
    if(_watchListBtn3 != null)
      _watchListBtn3.setEnabled(true);

    if(_watchListCheckedBtn != null)
      _watchListCheckedBtn.setEnabled(true);
    if(_watchListCheckedBtn2 != null)
      _watchListCheckedBtn2.setEnabled(true);
    if(_watchListCheckedBtn3 != null)
      _watchListCheckedBtn3.setEnabled(true);
  }

  // Helper method to add every episode of the series or season to the watchlist
  private void addAllToWatchlist()
  {
    WatchList wl = Session.getSharedInstance().getWatchList();

    if(_item instanceof StandardModel)
    {
      StandardModel standardItem = (StandardModel) _item;
      FeaturedItemModel featuredItem = standardItem.getFeaturedItem();
      ArrayList<FeaturedSeasonItemModel> items = null;

      // A featured type other than SEASON or SERIES leaves items null.
      switch (featuredItem.getFeaturedItemType())
      {
        case SEASON:
          items = new ArrayList<FeaturedSeasonItemModel>();
          items.add((FeaturedSeasonItemModel) featuredItem);
          break;
        case SERIES:
          FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel) featuredItem;
          items = seriesItem.getSeasonsArrayList();
          break;
      }

      ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();
      int[] seasonIds = new int[items.size()];
      int cnt = 0;
      for(FeaturedSeasonItemModel season : items)
      {
        ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
        seasonIds[cnt++] = season.getIdInteger();
        for(EpisodeContentModel episode : seasonEpisodes)
        {
          episodes.add(episode);
        }
      }

      // Extract all the program Ids
      int[] programIds = new int[episodes.size()];
      for(int i = 0; i < programIds.length; i++)
      {
        programIds[i] = episodes.get(i).getIdInteger();
      }

      // Add all episodes to list
      wl.addToWatchList(programIds, seasonIds, wl.getOrderIndex());
    }
    else if(_item instanceof FeaturedSeriesItemModel)
    {
      FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel)_item;
      ArrayList<FeaturedSeasonItemModel> items = seriesItem.getSeasonsArrayList();
      ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();
      int[] seasonIds = new int[items.size()];
      int cnt = 0;
      for(FeaturedSeasonItemModel season : items)
      {
        ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
        seasonIds[cnt++] = season.getIdInteger();
        for(EpisodeContentModel episode : seasonEpisodes)
        {
          episodes.add(episode);
        }
      }

      // Extract all the program Ids
      int[] programIds = new int[episodes.size()];
      for(int i = 0; i < programIds.length; i++)
      {
        programIds[i] = episodes.get(i).getIdInteger();
      }

      // Add all episodes to list
      wl.addToWatchList(programIds, seasonIds, wl.getOrderIndex());
    }
    else if(_item instanceof FeaturedSeasonItemModel)
    {
      // A season alone sends its episodes with its single season id.
      FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel)_item;
      ArrayList<EpisodeContentModel> episodes = seasonItem.getEpisodesArrayList();

      // Extract all the program Ids
      int[] programIds = new int[episodes.size()];
      for(int i = 0; i < programIds.length; i++)
      {
        programIds[i] = episodes.get(i).getIdInteger();
      }

      // Add all episodes to list
      wl.addToWatchList(programIds, new int[]{seasonItem.getIdInteger()}, wl.getOrderIndex());
    }
  }

  /**
   * Mirrors addAllToWatchlist, but sends watch list entry ids, mapped from each episode's program
   * id, in one deleteFromWatchList call. Episodes that are not on the watch list are mapped too.
   */
  private void removeAllFromWatchlist()
  {
    WatchList wl = Session.getSharedInstance().getWatchList();

    // Check if it's a show or a season
    if(_item instanceof StandardModel)
    {
      StandardModel standardItem = (StandardModel) _item;
      FeaturedItemModel featuredItem = standardItem.getFeaturedItem();
      ArrayList<FeaturedSeasonItemModel> items = null;

      // Get the seasons depending on whether the featured item is a SEASON or a SERIES
      switch (featuredItem.getFeaturedItemType())
      {
        case SEASON:
          items = new ArrayList<FeaturedSeasonItemModel>();
          items.add((FeaturedSeasonItemModel) featuredItem);
          break;
        case SERIES:
          FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel) featuredItem;
          items = seriesItem.getSeasonsArrayList();
          break;
      }

      // Add all seasons or episodes to the retrieved arraylist
      ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();
      int[] seasonIds = new int[items.size()];
      int cnt = 0;
      for(FeaturedSeasonItemModel season : items)
      {
        ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
        seasonIds[cnt++] = season.getIdInteger();
        for(EpisodeContentModel episode : seasonEpisodes)
        {
          episodes.add(episode);
        }
      }

      // Extract all the watchlist Ids
      int[] programIds = new int[episodes.size()];
      // The array keeps the name programIds but holds watch list entry ids, not program ids.
      for(int i = 0; i < programIds.length; i++)
      {
        programIds[i] = wl.getContentWatchListIdFromProgramId(episodes.get(i).getIdInteger());
      }

      // Remove all content from WatchList
      wl.deleteFromWatchList(programIds);
    }
    else if(_item instanceof FeaturedSeriesItemModel)
    {
      FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel)_item;
      ArrayList<FeaturedSeasonItemModel> items = seriesItem.getSeasonsArrayList();
      ArrayList<EpisodeContentModel> episodes = new ArrayList<EpisodeContentModel>();
      int[] seasonIds = new int[items.size()];
      int cnt = 0;
      for(FeaturedSeasonItemModel season : items)
      {
        ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
        seasonIds[cnt++] = season.getIdInteger();
        for(EpisodeContentModel episode : seasonEpisodes)
        {
          episodes.add(episode);
        }

      }

      // Extract all the watchlist Ids
      int[] programIds = new int[episodes.size()];
      for(int i = 0; i < programIds.length; i++)
      {
        programIds[i] = wl.getContentWatchListIdFromProgramId(episodes.get(i).getIdInteger());
      }

      // Remove all content from WatchList
      wl.deleteFromWatchList(programIds);
    }
    else if(_item instanceof FeaturedSeasonItemModel)
    {
      FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel)_item;
      ArrayList<EpisodeContentModel> episodes = seasonItem.getEpisodesArrayList();

      // Extract all the watchlist Ids
      int[] programIds = new int[episodes.size()];
      for(int i = 0; i < programIds.length; i++)
      {
        programIds[i] = wl.getContentWatchListIdFromProgramId(episodes.get(i).getIdInteger());
      }

      // Remove all content from WatchList
      wl.deleteFromWatchList(programIds);
    }
  }

  // Used to know the state of the "button"
  private boolean isContentInWatchlist()
  {
    WatchList wl = Session.getSharedInstance().getWatchList();

    // Check if it's a show or a season, collection items are skipped
    if(_item instanceof StandardModel && !(((StandardModel)_item).getFeaturedItem() instanceof FeaturedCollectionItemModel))
    {
      StandardModel standardItem = (StandardModel)_item;
      FeaturedItemModel featuredItem = standardItem.getFeaturedItem();
      ArrayList<FeaturedSeasonItemModel> items = null;

      // Get the seasons depending on whether the featured item is a SEASON or a SERIES
      switch (featuredItem.getFeaturedItemType()) {
        case SEASON:
          items = new ArrayList<FeaturedSeasonItemModel>();
          items.add((FeaturedSeasonItemModel) featuredItem);
          break;
        case SERIES:
          FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel) featuredItem;
          items = seriesItem.getSeasonsArrayList();
          break;
      }

      int[] seasonIds = new int[items.size()];
      int cnt = 0;
      for (FeaturedSeasonItemModel season : items) {
        ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
        seasonIds[cnt++] = season.getIdInteger();
        for (EpisodeContentModel episode : seasonEpisodes) {
          // This checks every episode, not only the available ones, matching what add-all and
          // remove-all send.
          if (!wl.isContentInWatchList(episode.getIdInteger()))
            return false;
        }
      }
    }
    else if(_item instanceof FeaturedSeriesItemModel)
    {
      FeaturedSeriesItemModel seriesItem = (FeaturedSeriesItemModel)_item;
      ArrayList<FeaturedSeasonItemModel> items = seriesItem.getSeasonsArrayList();

      int[] seasonIds = new int[items.size()];
      int cnt = 0;
      for(FeaturedSeasonItemModel season : items)
      {
        ArrayList<EpisodeContentModel> seasonEpisodes = season.getEpisodesArrayList();
        seasonIds[cnt++] = season.getIdInteger();
        for(EpisodeContentModel episode : seasonEpisodes)
          if(!wl.isContentInWatchList(episode.getIdInteger()))
            return false;
      }
    }
    else if(_item instanceof FeaturedSeasonItemModel)
    {
      FeaturedSeasonItemModel seasonItem = (FeaturedSeasonItemModel)_item;
      ArrayList<EpisodeContentModel> episodes = seasonItem.getEpisodesArrayList();

      // Check that every episode is in the WatchList
      for(int i = 0; i < episodes.size(); i++)
        if(!wl.isContentInWatchList(episodes.get(i).getIdInteger()))
          return false;
    }

    return true;
  }

  // -------------   RESUME POSITIONS   ---------------------//

  /**
   * Start the process of getting a resume time for all our items
   */
  private void pullContentPlayPositions()
  {
    // Don't pull the play positions if not logged in
    if(Session.getSharedInstance().isLoggedIn())
    {
      ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
      ArrayList<Integer> ids = new ArrayList<Integer>();

      // A non-null _episodes marks a series or season card; otherwise the card is a collection and
      // its ids come from _programs.
      if(_episodes != null)
      {
        if(_episodes[0] != null)
          ids.add(_episodes[0].getIdInteger());
        if(_episodes[1] != null)
          ids.add(_episodes[1].getIdInteger());
        if(_episodes[2] != null)
          ids.add(_episodes[2].getIdInteger());
      }
      else
      {
        if(_programs[0] != null)
          ids.add(_programs[0].getIdInteger());
        if(_programs[1] != null)
          ids.add(_programs[1].getIdInteger());
        if(_programs[2] != null)
          ids.add(_programs[2].getIdInteger());
      }

      Iterator<Integer> iterator = ids.iterator();
      Integer roleId = Session.getSharedInstance().getAccount().getCurrentRole().getId();
      while (iterator.hasNext())
      {
        String val = String.valueOf(iterator.next());
        // Each content id is the current role id and the program id joined by "_". For example,
        // role 7 with ids 101 and 102 gives "7_101" and "7_102", all sent under the key
        // "content_id".
        Pair<String, String> param = new Pair<String, String>("content_id", roleId + "_" + val);
        params.add(param);
      }

      // Several ids go as query params, a single id goes in the path
      if(params.size() != 1)
      {
        APIPoster poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
        poster.setListener(this);
        poster.getWithQueryParams("https://idp.securetve.com/rest/1.0/urn:zenvazo:com:sp:superecran:prod:3/vcs/", params, Session.getSharedInstance().getAkamaiSessionCookie());
      }
      else
      {
        APIPoster poster = new APIPoster(APIPosterType.PLAY_POSITION, APIPoster.REQUEST_TYPE_GET);
        poster.setListener(this);
        poster.getWithQueryParams(String.format("https://idp.securetve.com/rest/1.0/urn:zenvazo:com:sp:superecran:prod:3/vcs/%s", params.get(0).second), null, Session.getSharedInstance().getAkamaiSessionCookie());
      }
    }
  }

  /**
   * Update the chips with JSON response from VCS Document fetch
   */
  private void setPlayPositions(ArrayList<VCSDocument> documents)
  {
    // Each document is matched to a slot by the suffix "_" + id, so the role prefix is ignored and
    // the underscore keeps, say, id 101 from matching "7_1101". The first matching slot wins, and
    // documents that match no slot are ignored.
    if(documents != null)
    {
      Iterator<VCSDocument> iterator = documents.iterator();

      while (iterator.hasNext())
      {
        VCSDocument curDocument = iterator.next();
        String curId = curDocument.getContentId();

        if(_episodes != null)
        {
          if(_episodes[0] != null && curId.endsWith("_" + _episodes[0].getIdInteger()))
          {
            // Progress is the stored position divided by the runtime as floats. For example, a
            // position of 1800 and a runtime of 3600 give 0.5 on the play button.
            float progress = (float)curDocument.getPhPosInteger() / (float)_episodes[0].getRuntimeInteger();
            _content1PlayButton.setProgress(progress);
            continue;
          }
          else if(_episodes[1] != null && curId.endsWith("_" + _episodes[1].getIdInteger()))
          {
            float progress = (float)curDocument.getPhPosInteger() / (float)_episodes[1].getRuntimeInteger();
            _content2PlayButton.setProgress(progress);
            continue;
          }
          else if(_episodes[2] != null && curId.endsWith("_" + _episodes[2].getIdInteger()))
          {
            float progress = (float)curDocument.getPhPosInteger() / (float)_episodes[2].getRuntimeInteger();
            _content3PlayButton.setProgress(progress);
          }
        }
        else
        {
          // The collection branch applies the same suffix matching and progress ratio to
          // _programs.
          if(_programs[0] != null && curId.endsWith("_" + _programs[0].getIdInteger()))
          {
            float progress = (float)curDocument.getPhPosInteger() / (float)_programs[0].getRuntimeInteger();
            _content1PlayButton.setProgress(progress);
            continue;
          }
          else if(_programs[1] != null && curId.endsWith("_" + _programs[1].getIdInteger()))
          {
            float progress = (float)curDocument.getPhPosInteger() / (float)_programs[1].getRuntimeInteger();
            _content2PlayButton.setProgress(progress);
            continue;
          }
          else if(_programs[2] != null && curId.endsWith("_" + _programs[2].getIdInteger()))
          {
            float progress = (float)curDocument.getPhPosInteger() / (float)_programs[2].getRuntimeInteger();
            _content3PlayButton.setProgress(progress);
          }
        }
      }
    }
  }

  ////////////////////////////////////////////  APIPosterListener Calls /////////////////////////////////////////////

  @Override
  public void onPostResponse(APIPosterType type, Object jsonObject, String extra, int status)
  {
    // Determine where the post came from
    if(type == APIPosterType.PLAY_POSITION && jsonObject != null)
    {
      // Only PLAY_POSITION responses with a body are parsed, and the body is assumed to be a
      // JSONObject. Every other response, of any type, only logs the error and leaves the play
      // buttons unchanged.
      PlayPositionModel positionsModel = new PlayPositionModel((JSONObject)jsonObject);
      ArrayList<VCSDocument> vcsDocuments = positionsModel.getVCSDocuments();
      this.setPlayPositions(vcsDocuments);

    }
    else
    {
      Log.e(TAG, "Error getting VCS Documents");
    }
  }
}
