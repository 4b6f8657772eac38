/*
 * Builds the rows of an alphabetical, sectioned movie list for tablets: section headers show the
 * text from getSection, and content rows show a MovieContentModel's poster, a rating, genre and
 * runtime line, network, directors, cast, an availability date and play, trailer and watchlist
 * controls. Three mutators change item state and then call notifyDataSetChanged so rows redraw:
 * setContentPlayPositions copies resume positions in, clearContentPlayPositions zeros them, and
 * setWatchListedItems marks items found on the session watch list. Clickable row views carry their
 * position as a tag and route to onClick, which forwards the view and its item to every registered
 * listener. Rendering also reads the shared Session for login and authorization state.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.app.WatchList;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.gsonmodels.CastCreditsModel;
import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.DirectorCreditsModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.GenreModel;
import ca.valdetro.gsonmodels.MovieContentModel;
import ca.valdetro.gsonmodels.SearchItemModel;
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

public class MoviesAtoZTabletAdapter extends BaseAtoZContentAdapter implements View.OnClickListener {

	/**
	 * A HashSet, so registering the same fragment object twice still notifies it only once per
	 * click.
	 */
	private Set<AdapterClickInterface> mClickListeners = new HashSet<AdapterClickInterface>();
	private Context mContext;
	private LayoutInflater mInflater;

	public MoviesAtoZTabletAdapter(Context c) {
		super(c);
		mContext = c;
		// The one inflater used by both getSectionHeaderView and getContentView.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Intentionally ignored: hasSectionHeaders always returns true, so headers cannot be turned
	 * off.
	 */
	@Override
	public void setHasSectionHeaders(boolean hasSectionHeaders) {}

	@Override
	public boolean hasSectionHeaders() {
		return true;
	}
	
	@Override
	public void add(Object object) {
		// The cast throws ClassCastException for anything that is not a MovieContentModel, so only
		// movie models reach the base list.
		super.add((MovieContentModel) object);
	}
	
	/**
	 * The fragment must implement AdapterClickInterface, or this cast throws ClassCastException.
	 */
	public void addItemClickListener(BaseFragment fragment) {
		AdapterClickInterface listener = (AdapterClickInterface) fragment;
		mClickListeners.add(listener);
	}
	
	/**
	 * For each document, scans the items for a ContentModel whose id is the suffix after an
	 * underscore in the document's content id, and copies the playhead position into it. A null
	 * list changes nothing and skips the refresh. Cost grows with documents times items.
	 */
	public void setContentPlayPositions(ArrayList<VCSDocument> vcsDocuments) {
		if (vcsDocuments != null) {
			Iterator<VCSDocument> iterator = vcsDocuments.iterator();
			while(iterator.hasNext()) {
				VCSDocument curDocument = iterator.next();
				String curId = curDocument.getContentId();
				Iterator<?> items = getItems().iterator();
				while(items.hasNext()) {
					Object curItem = items.next();
					if (curItem instanceof ContentModel) {
						if (curId != null) {
							ContentModel curContentItem = (ContentModel)curItem;
							if (curContentItem != null) {
								// Example: content id "movie_123" matches an item with id 123
								// because it ends with "_123"; the break then stops the scan, so
								// only the first matching item gets the position.
								if (curId.endsWith("_" + curContentItem.getIdInteger())) {
									curContentItem.setMediaElapsedTime(curDocument.getPhPosInteger());
									break;
								}
							}
						}
					}
				}
			}
			// One refresh after all positions are applied, rather than one per match.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Zero is the value getContentView treats as unwatched, so every play button shows empty
	 * progress after this.
	 */
	public void clearContentPlayPositions() {
		Iterator<?> items = getItems().iterator();
		while(items.hasNext()) {
			Object nextItem = items.next();
			if (nextItem instanceof ContentModel) {
				ContentModel nextContentItem = (ContentModel)nextItem;
				nextContentItem.setMediaElapsedTime(0);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Each item is matched twice: first against every program id in the watch list, setting the
	 * watchlist id to that program id, then against the identifiers JSON, whose value overwrites
	 * the first when present. Items that match neither keep whatever watchlist id they already
	 * had. Nothing happens if the session has no watch list.
	 */
	public void setWatchListedItems() {
		WatchList watchList = Session.getSharedInstance().getWatchList();
		if (watchList != null) {
			ArrayList<?> _items = getItems();
			WatchListIdentifiers watchListIdentifiers = watchList.getWatchListIdentifiers();
			ArrayList<WatchListItemModel> watchListItemsArrayList = watchList.getWatchListArrayList();
			if (_items != null) {
				for (int i = 0; i < _items.size(); i++) {
					Object item = _items.get(i);
					// Each of the three model kinds reads its id differently; StandardModel
					// compares through its featured item.
					for (int j = 0; j < watchListItemsArrayList.size(); j++) {
						WatchListItemModel watchListItem = watchListItemsArrayList.get(j);
						int programId = watchListItem.getWatchListProgram().getIdInteger();
						if (item instanceof StandardModel) {
							FeaturedItemModel featuredItem = ((StandardModel) _items.get(i)).getFeaturedItem();
							if (featuredItem.getIdInteger() == programId) 
								featuredItem.setWatchlistIdInteger(programId);
						} else if (item instanceof SearchItemModel) {
							SearchItemModel searchItem = (SearchItemModel) _items.get(i);
							if (searchItem.getIdInteger() == programId) 
								searchItem.setWatchlistIdInteger(programId);
						} else if (item instanceof MovieContentModel) {
							MovieContentModel movieItem = (MovieContentModel) _items.get(i);
							if (movieItem.getIdInteger() == programId) 
								movieItem.setWatchlistIdInteger(programId);
						} 
					}
					
					// The JSON is keyed by the item's id in decimal, so item 123 is looked up
					// under "123".
					if (watchListIdentifiers != null) {
						JSONObject idsJSONObject = watchListIdentifiers.getIdsJSONObject();
						try {
							if (item instanceof StandardModel) {
								FeaturedItemModel featuredItem = ((StandardModel) _items.get(i)).getFeaturedItem();
								String featuredItemIDString = Integer.toString(featuredItem.getIdInteger());
								// isNull is true for both a missing key and a JSON null, so getInt
								// runs only for a present value; a non-numeric value throws
								// JSONException, which is logged and the loop moves on to the next
								// item.
								if ((idsJSONObject != null) && (!idsJSONObject.isNull(featuredItemIDString))) {
									int watchlistId = idsJSONObject.getInt(featuredItemIDString);
									featuredItem.setWatchlistIdInteger(watchlistId);
								}
							} else if (item instanceof SearchItemModel) {
								SearchItemModel searchItem = (SearchItemModel) _items.get(i);
								String searchItemIDString = Integer.toString(searchItem.getIdInteger());
								if ((idsJSONObject != null) && (!idsJSONObject.isNull(searchItemIDString))) {
									int watchlistId = idsJSONObject.getInt(searchItemIDString);
									searchItem.setWatchlistIdInteger(watchlistId);
								}
							} else if (item instanceof MovieContentModel) {
								MovieContentModel movieItem = (MovieContentModel) _items.get(i);
								String movieItemIDString = Integer.toString(movieItem.getIdInteger());
								if ((idsJSONObject != null) && (!idsJSONObject.isNull(movieItemIDString))) {
									int watchlistId = idsJSONObject.getInt(movieItemIDString);
									movieItem.setWatchlistIdInteger(watchlistId);
								}
							} 
						} catch (JSONException e) {
							Log.e(TAG,"Exception occurred: " + e.toString());
						} 
					}
					
				}
				// Refreshed once after the whole pass.
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {

        // The holder is stored under a layout-id key, separate from the plain tag that
        // initViewClick uses for click positions.
        AlphabeticalHeaderViewHolder holder = null;
        // See if we can grab the holder from the tag
        if (convertView != null && convertView.getTag(R.layout.list_section_header) != null) {
            holder = (AlphabeticalHeaderViewHolder) convertView.getTag(R.layout.list_section_header);
        } else {
        	// Otherwise this is a new view, so let's inflate and initialize.... 
            holder = new AlphabeticalHeaderViewHolder();
            convertView = mInflater.inflate(R.layout.list_section_header, null);
            holder._headerText = (TextView) convertView.findViewById(R.id.header_text);
            // Makes the header text span the full row width.
            holder._headerText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            convertView.setTag(R.layout.list_section_header, holder);
        }

        if (holder._headerText != null) {
        	holder._headerText.setText(getSection(position));
        }
		
		return convertView;
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
        // Let's take a look at the layout for this object and check the tag
        PlayableMovieViewHolder holder = null;
        // See if we can grab the holder from the tag
        if (convertView != null && convertView.getTag(R.layout.row_atoz_list_item) != null) {
            holder = (PlayableMovieViewHolder) convertView.getTag(R.layout.row_atoz_list_item);
        } else {
        	// Otherwise this is a new view, so let's inflate and initialize.... 
            holder = new PlayableMovieViewHolder();
            convertView = mInflater.inflate(R.layout.row_atoz_list_item, null);
            holder._previewImage = (ImageView) convertView.findViewById(R.id.row_atoz_content_img);
            holder._titleText = (TextView) convertView.findViewById(R.id.row_atoz_title);
            holder._infoText = (TextView) convertView.findViewById(R.id.row_atoz_info);
            holder._networkText = (TextView) convertView.findViewById(R.id.row_atoz_network);
            holder._directorText = (TextView) convertView.findViewById(R.id.row_atoz_director);
            holder._starringText = (TextView) convertView.findViewById(R.id.row_atoz_starring);
            holder._availableText = (TextView) convertView.findViewById(R.id.row_atoz_available);
            holder._trailerButton = (ImageView) convertView.findViewById(R.id.row_atoz_preview_btn);
            holder._watchlistButton = (ImageView) convertView.findViewById(R.id.row_atoz_add_watchlist);
            holder._removeWatchlistButton = (ImageView) convertView.findViewById(R.id.row_atoz_remove_watchlist);
            holder._playButton = (PlayButton) convertView.findViewById(R.id.row_atoz_action_btn);
            holder._subscribeMessage = (TextView) convertView.findViewById(R.id.subscribe_to_content_message);
            convertView.setTag(R.layout.row_atoz_list_item, holder);
        }
        
        // Now that we have all of the references acquired, let's go ahead and set them....

        MovieContentModel item = getItem(position);
        
        // Set when the network id is "CP"; it selects which authorization check applies further
        // down.
        boolean isTMNE = false;
        
		// All text binding sits inside this check, so a layout without the preview image would
		// leave recycled text in place.
		if (holder._previewImage != null) {
			// force a fixed thumbnail size
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder._previewImage.getLayoutParams();
			// A fixed 41 by 60 dp size converted to pixels, so thumbnails match on every screen
			// density.
			int thumbnailWidth = 41;
			int thumbnailHeight = 60;
			lp.height = TmnApplication.convertDip2Pixels(mContext,thumbnailHeight);
			lp.width = TmnApplication.convertDip2Pixels(mContext,thumbnailWidth);
			holder._previewImage.setLayoutParams(lp);
			// Cleared before the asynchronous load so a recycled row does not briefly show the
			// previous movie's poster.
			holder._previewImage.setImageBitmap(null); // clear previous image from recycle view
            loadAjaxImage(convertView, holder._previewImage, APIConstants.getImageURLString("prod",item.getPosterImage().getUUID(), "PO", "IPHO", "78", "114"));
            holder._titleText.setText(item.getTitleString());
            
            String rating = mContext.getResources().getString(R.string.not_rated);
            rating = TmnApplication.getMovieRatingForLocationM(mContext.getResources(),item.getRatingsArrayList());
    		String genre = mContext.getResources().getString(R.string.not_available);
    		
    		ArrayList<GenreModel> genresList = item.getGenresArrayList();
    		// Only the first genre is shown; an empty list keeps the "not available" text.
    		if (genresList.size() > 0) {
       			genre = genresList.get(0).getNameString();
    		} 
    		
    		String bulletString = mContext.getResources().getString(R.string.bullet);
    		
    		// Integer division drops the remainder: a runtime of 5430 becomes "90" followed by the
    		// minutes label.
    		String runtime = String.format("%s %s", item.getRuntimeInteger()/60,mContext.getResources().getString(R.string.min));
    		// Produces rating, bullet, genre, bullet, runtime on one line.
    		holder._infoText.setText(rating + " " + bulletString + " " + genre + " "  + bulletString + " " + runtime);
            holder._networkText.setText(item.getNetwork() != null ? item.getNetwork().getDisplayNameString() : "");
            
            if (item.getNetwork() != null && item.getNetwork().getIdString().equalsIgnoreCase("CP")) {
            	isTMNE = true;
            }

            // Directors
    		String directorsStr = "";
    		ArrayList<DirectorCreditsModel> directors = item.getDirectorCreditsArrayList();
    		// Directors without a person are skipped, and the comma goes only between names
    		// actually added; a non-empty list whose entries all lack a person still shows the
    		// label with no names.
    		if (!directors.isEmpty()) {
    			for (int i=0;i< directors.size();i++) {
    				if (directors.get(i).getPerson() == null) {
    					continue;
    				}
    				if (!directorsStr.isEmpty()) {
    					directorsStr += ", ";
    				}
    				directorsStr += directors.get(i).getPerson().getNameString();
    			}
    			holder._directorText.setVisibility(View.VISIBLE);
    			holder._directorText.setText(mContext.getResources().getString(R.string.directed_by) + " " + directorsStr);
    		} else {
    			holder._directorText.setVisibility(View.GONE);
    		}
    		
    		// Cast
    		String starringStr = "";
    		// Unlike directors, the starring line is always shown, with just the label when there
    		// is no cast.
    		ArrayList<CastCreditsModel> stars = item.getCastCreditsArrayList();
    		if (!stars.isEmpty()) {
    			for (int i = 0; i < stars.size(); i++) {
    				if (stars.get(i).getPerson() == null) {
    					continue;
    				}
    				if (!starringStr.isEmpty()) {
    					starringStr += ", ";
    				}
    				starringStr += stars.get(i).getPerson().getNameString();
    			}
    		}
    		holder._starringText.setText(mContext.getResources().getString(R.string.starring) + " " + starringStr);
    		
    		// Available items ("AV") show when their window ends; any other state shows when it
    		// starts.
    		if (item.getWorkflowState().getIdString().equalsIgnoreCase("AV")) {
    			holder._availableText.setText(mContext.getResources().getString(R.string.available_until) + " " + TmnApplication.getFormattedDate(item.getAvailabilityWindow().getWindowEndString(),DateFormatStyle.AVAILABLE_UNTIL));
    		} else {
    			holder._availableText.setText(mContext.getResources().getString(R.string.premieres_on) + " " + TmnApplication.getFormattedDate(item.getAvailabilityWindow().getWindowStartString(),DateFormatStyle.AVAILABLE_UNTIL));
    		} 
		}
		
		// The trailer button appears only when the movie has at least one trailer.
		if (item.getTrailersArrayList().isEmpty()) {
			holder._trailerButton.setVisibility(View.GONE);
		} else {
			holder._trailerButton.setVisibility(View.VISIBLE);
		}
		
		// Without the needed authorization, hide the play and watchlist buttons and show a subscribe message
		Session session = Session.getSharedInstance();
		
		// Logged out, play and add-to-watchlist show regardless of watchlist state. Logged in,
		// "CP" content needs TMNE authorization and other content needs TMN; without it the
		// matching subscribe message shows and all three action buttons hide. Otherwise a nonzero
		// watchlist id picks the remove button over the add button.
		if (session.isLoggedIn()) {
			if ((isTMNE) && (!session.isTMNEAuthorized())) {
				holder._subscribeMessage.setVisibility(View.VISIBLE);
				holder._subscribeMessage.setText(mContext.getResources().getString(R.string.needs_tmne_access));
				holder._playButton.setVisibility(View.GONE);
				holder._watchlistButton.setVisibility(View.GONE);
				holder._removeWatchlistButton.setVisibility(View.GONE);
			} else if ((!isTMNE) && (!session.isTMNAuthorized())) {
				holder._subscribeMessage.setVisibility(View.VISIBLE);
				holder._subscribeMessage.setText(mContext.getResources().getString(R.string.needs_tmn_access));
				holder._playButton.setVisibility(View.GONE);
				holder._watchlistButton.setVisibility(View.GONE);
				holder._removeWatchlistButton.setVisibility(View.GONE);
			} else {
				holder._subscribeMessage.setVisibility(View.GONE);
				holder._playButton.setVisibility(View.VISIBLE);
				if (item.getWatchlistIdInteger() != 0) {
	    			// item is on watchlist
					holder._removeWatchlistButton.setVisibility(View.VISIBLE);
					holder._watchlistButton.setVisibility(View.GONE);
	    
	    		} else {
					holder._removeWatchlistButton.setVisibility(View.GONE);
					holder._watchlistButton.setVisibility(View.VISIBLE);
	    
	    		}
			}
		} else {
			holder._subscribeMessage.setVisibility(View.GONE);
			holder._playButton.setVisibility(View.VISIBLE);
			holder._removeWatchlistButton.setVisibility(View.GONE);
			holder._watchlistButton.setVisibility(View.VISIBLE);
		}
		
		if (holder._playButton != null) {
   		 	// indicator of how much playback is on this "play button"
			float amtWatched = 0.0f;
			// Progress is elapsed time over runtime, e.g. 2700 of 5400 gives 0.5; zero elapsed
			// stays 0 without dividing.
			if (item.getMediaElapsedTime() != 0) amtWatched = (float)item.getMediaElapsedTime()/(float)item.getRuntimeInteger();
			holder._playButton.setProgress(amtWatched);
        	
	        // init view for CLICK acceptance and pass it the associated position
	        initViewClick(holder._playButton, position);
		}
		
		// ready for click
		initViewClick(holder._watchlistButton, position);
		// Every bind re-tags these views, so a recycled row always reports its current position,
		// even for buttons hidden above.
		initViewClick(holder._removeWatchlistButton, position);
		initViewClick(holder._trailerButton, position);

		return convertView;
	}
	
	/**
	 * The row's progress view is hidden straight away, and Glide fetches the URL into the image
	 * view asynchronously.
	 */
	private void loadAjaxImage(View v, ImageView imageView, String url) {
		// simply hide progress bar, no Glide event capture
		if (v != null) v.findViewById(R.id.progress).setVisibility(View.GONE);
		
		Glide.with(mContext).load(url).into(imageView);
		
    }
	
	@Override
	public void onClick(View view) {
		// Only views tagged with an Integer by initViewClick are handled; each listener gets the
		// clicked view and the item at that position, and can tell the buttons apart by the view.
		if (view.getTag() instanceof Integer) {
			int position = ((Integer)view.getTag()).intValue();
			
			// inform the listeners that this object was clicked
			for (AdapterClickInterface adapterClickInterface : mClickListeners) {
				adapterClickInterface.adapterClickedView(view, getItem(position));
			}
		} 
	}
	
	/**
	 * Null views are skipped, so a layout lacking one of the buttons still binds.
	 */
	private void initViewClick(View view, int position) {
		if (view != null) {
			view.setOnClickListener(this);
			view.setTag(Integer.valueOf(position));
		} 
	}
	
	/**
	 * Caches the header's text view so recycled headers skip findViewById.
	 */
	public class AlphabeticalHeaderViewHolder {
		public TextView _headerText;
	}
	
	/**
	 * Caches every row view looked up in getContentView so recycled rows skip findViewById.
	 */
	public class PlayableMovieViewHolder {
		public ImageView _previewImage;
		public TextView _titleText;
		public TextView _infoText;
		public TextView _headerText;
		public TextView _networkText;
		public TextView _directorText;
		public TextView _starringText;
		public TextView _availableText;
		public ImageView _trailerButton;
		public ImageView _watchlistButton;
		public ImageView _removeWatchlistButton;
		public PlayButton _playButton;
		public TextView _subscribeMessage;
	}
	

}
