/*
 * Keeps a local copy of the account's watch list and sends each change to the watch list API. Each
 * request method builds a new APIPoster whose listener is this object. onPostResponse then updates
 * local state by request type and reports a success status and work type to every
 * WatchListListener. Membership and id lookups check the full items first and then the ids map
 * stored by the last add. The static methods ending in M test featured collections, seasons,
 * series, episodes and movies against the shared Session's watch list.
 */
package ca.valdetro.app;

import android.util.Log;
import android.util.Pair;

import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.WatchListSuccessStatus;
import ca.valdetro.enums.WatchListWorkType;
import ca.valdetro.gsonmodels.EpisodeContentModel;
import ca.valdetro.gsonmodels.FeaturedCollectionItemModel;
import ca.valdetro.gsonmodels.FeaturedEpisodeItemModel;
import ca.valdetro.gsonmodels.FeaturedItemModel;
import ca.valdetro.gsonmodels.FeaturedMovieItemModel;
import ca.valdetro.gsonmodels.FeaturedSeasonItemModel;
import ca.valdetro.gsonmodels.FeaturedSeriesItemModel;
import ca.valdetro.gsonmodels.WatchListHeadModel;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.gsonmodels.WatchListModelM;
import ca.valdetro.gsonmodels.WatchListProgramModel;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.WatchListListener;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.WatchListIdentifiers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's watch list in two forms: full items from the last refresh, and a map from program
 * id to watch list id returned by an add. Only one request is tracked in _apiPoster. Starting
 * another replaces it, and the response handler reads the status passed with each response.
 */
public class WatchList implements APIPosterListener {	
	/**
	 * Holds the most recently started request. Each new request replaces it, but the earlier
	 * poster keeps this object as its listener.
	 */
	private APIPoster _apiPoster = null;
	/**
	 * Filled only by a successful WATCHLIST_GET. It is emptied by clearWatchList and trimmed by
	 * removeProgramIdFromWatchList.
	 */
	private ArrayList<WatchListItemModel> _watchListArrayList = null;
	private ArrayList<WatchListListener> _watchListListeners = null;
	/**
	 * Set by a successful refresh. It is cleared by clearWatchList, or by a last-watched delete
	 * whose body reports status_code 200.
	 */
	private WatchListProgramModel _lastWatched;
	/**
	 * Null until an add succeeds. A successful refresh or clearWatchList sets it back to null.
	 */
	private WatchListIdentifiers _watchListIdentifiers = null;
	public static final String TAG = WatchList.class.getSimpleName();
	
	public WatchList() {
		_watchListArrayList = new ArrayList<WatchListItemModel>();
		_watchListListeners = new ArrayList<WatchListListener>();
	}
	
	public ArrayList<WatchListItemModel> getWatchListArrayList() {
		return _watchListArrayList;
	}
	
	public WatchListIdentifiers getWatchListIdentifiers() {
		return _watchListIdentifiers;
	}
	
	/**
	 * Used by addToWatchlist as the insert position, so a new program goes after the current
	 * items: with 4 items, the index is 4.
	 */
	public int getOrderIndex() {
		return (_watchListArrayList == null ? 0 : _watchListArrayList.size());
	}

/**
 * Adds a WatchListListener, unless it is already added. 
 * @param watchListListener WatchListListener you want to pass in for updates on watch list
 * 
 */
	public void addWatchListListener(WatchListListener watchListListener) {
		if(!_watchListListeners.contains(watchListListener)) _watchListListeners.add(watchListListener);
	}

	public void removeWatchListListener(WatchListListener watchListListener) {
		if(_watchListListeners.contains(watchListListener)) _watchListListeners.remove(watchListListener);
	}
	
	/**
	 * Only the parameter value is encoded. The replacement turns any '+' that stands for an encoded space
	 * into %20.
	 */
	public void refreshWatchList() {
		// The new poster takes over _apiPoster even if an earlier request has not answered yet.
		_apiPoster = new APIPoster(APIPosterType.WATCHLIST_GET, APIPoster.REQUEST_TYPE_GET);
		_apiPoster.setListener(this);
	
		try {
			_apiPoster.execute("https://www.streaming-app.example/api/watchlist/.json?by_season=" + URLEncoder.encode("1", "UTF-8").replaceAll("\\+", "%20"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes local state only: no request is sent and no listener is called.
	 */
	public void clearWatchList() {
		_watchListArrayList.clear();
		_watchListIdentifiers = null;
		_lastWatched = null;
	}
	
	public int getSize() {
		// Once an add has stored identifiers, the size counts their keys instead of the full
		// items: ids {"12":301,"40":302} give 2. An empty ids object has null names and gives 0.
		if(_watchListIdentifiers != null) {// results have returned with the proper keys
			if (_watchListIdentifiers.getIdsJSONObject() != null && _watchListIdentifiers.getIdsJSONObject().names() != null)
				return _watchListIdentifiers.getIdsJSONObject().names().length();
		} else {
			if(_watchListArrayList != null) return _watchListArrayList.size();
		}
		
		return 0;
	}
	
/**
 * Reorders WatchList to items you pass in.
 * @param items Array of integers representing the ids of the items in the list
 * 
 */
	public void reorderWatchList(int[] items) {
		// An empty array returns at once, with no request and no listener callback.
		if(items.length == 0) return;
				
		_apiPoster = new APIPoster(APIPosterType.WATCHLIST_REORDER, APIPoster.REQUEST_TYPE_POST);
		_apiPoster.setListener(this);
		
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// Each id becomes a repeated items[] parameter in the given order: [7,3] sends items[]=7
		// and items[]=3.
		for(int item : items) params.add(new Pair<String, String>("items[]", Integer.toString(item)));
		
		_apiPoster.postToUrl("https://www.streaming-app.example/api/watchlist/reorder.json", params);
	}
	
/**
 * Adds to WatchList program IDs and season.
 * @param programIds Array of integers representing the program ID's you want to add.
 * @param seasonIds Array of season IDs, or null.
 * @param index Starting index of where you want to insert the items.
 * 
 */
	public void addToWatchList(int[] programIds, int[] seasonIds, int index) {
		// An empty array returns at once, with no request and no listener callback.
		if(programIds.length == 0) return;

		_apiPoster = new APIPoster(APIPosterType.WATCHLIST_ADD, APIPoster.REQUEST_TYPE_POST);
		_apiPoster.setListener(this);

		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		String program_idsString = "";
		// Entries of -1 are skipped and the rest are joined with commas: [12,-1,40] gives "12,40".
		// If every entry is -1, the request still goes out with an empty program_ids.
		for(int programId : programIds) {
			if(programId != -1) {
				if(!program_idsString.equalsIgnoreCase("")) program_idsString += ",";
				program_idsString += Integer.toString(programId);
			}
		}
		
		// onPostResponse stores the response to this request as WatchListIdentifiers, which later
		// membership and id lookups use.
		params.add(new Pair<String, String>("return_format", "ids"));
		params.add(new Pair<String, String>("program_ids", program_idsString));
		params.add(new Pair<String, String>("index", Integer.toString(index)));
		
		// season_id is sent only when seasonIds is non-null, with the same -1 skipping and commas:
		// [3,-1,4] gives "3,4".
		if(seasonIds != null) {
			String seasonIdsString = "";
			for(int seasonId : seasonIds) {
				if(seasonId != -1) {
					if(!seasonIdsString.equals("")) seasonIdsString += ",";
					seasonIdsString += Integer.toString(seasonId);
				}
			}
			
			params.add(new Pair<String, String>("season_id", seasonIdsString));
		}
		
		_apiPoster.postToUrl("https://www.streaming-app.example/api/watchlist/.json", params);
	}
	
/**
 * Deletes from WatchList program IDs.
 * @param programIds IDs of the programs you want to delete.
 * 
 */
	public void deleteFromWatchList(int[] programIds) {
		if(programIds.length == 0) return;
		
		_apiPoster = new APIPoster(APIPosterType.WATCHLIST_DELETE, APIPoster.REQUEST_TYPE_DELETE);
		_apiPoster.setListener(this);
		
		String program_idsString = "";
		// Local copies are removed before the request is sent, so local state has already changed
		// if the server call later fails.
		for(int programId : programIds) {
			if(programId != -1){
				if(!program_idsString.equalsIgnoreCase("")) program_idsString += ",";
				this.removeProgramIdFromWatchList(programId);
				program_idsString += Integer.toString(programId);
			}
		}
		
		if(program_idsString.equals("")) {
			// None of them is in the list: nothing is sent, and the listeners hear the removal is done.
			onPostResponse(APIPosterType.WATCHLIST_DELETE, new JSONObject(), null, APIPoster.STATUS_SUCCESS);
			return;
		}
		// The ids form the path: [12,40] requests .../watchlist/12,40.json.
		_apiPoster.execute(String.format("https://www.streaming-app.example/api/watchlist/%s.json", program_idsString));
	}
	
	public void removeProgramIdFromWatchList(int programId) {
		// Matches on the item's own id and removes every match, not just the first.
		Iterator<WatchListItemModel> watchListItemIterator = _watchListArrayList.iterator();
  		while(watchListItemIterator.hasNext()) {
			WatchListItemModel watchListItem = watchListItemIterator.next();
			if(watchListItem.getIdInteger() == programId) {
				watchListItemIterator.remove();
				Log.d(TAG, "DELETEING FROM LOCAL WATCHLIST");
			}
		}
  		
  		if(_watchListIdentifiers != null){
  			JSONObject idsJSONObject = _watchListIdentifiers.getIdsJSONObject();
  			// Removes each key whose value equals programId: with ids {"12":301}, programId 301
  			// removes key "12".
  			Iterator<?> idsIterator = idsJSONObject.keys();
  			while(idsIterator.hasNext()){
  				try {
  					String idsJSONObjectKey = (String) idsIterator.next();
  					if(idsJSONObject.getInt(idsJSONObjectKey) == programId){
  						idsIterator.remove();
  						Log.d(TAG, "DELETEING FROM TEMP WATCHLIST");
  					}
  				} catch (JSONException e) {
  					Log.e("WatchList", "Exception occurred: " + e.toString());
  				}
  			}
  		}
	}
	
	public boolean isContentInWatchList(int programId) {
		// Matches the nested program's id. The ids map is keyed by that id as a string, so program
		// 12 is found under key "12"; a missing key or a JSON null counts as absent.
		Iterator<WatchListItemModel> watchListItemIterator = _watchListArrayList.iterator();
  		while(watchListItemIterator.hasNext()) {
			WatchListItemModel watchListItem = watchListItemIterator.next();
			if(watchListItem.getWatchListProgram().getIdInteger() == programId) return true;
		}
		
  		if(_watchListIdentifiers != null){
  			JSONObject idsJSONObject = _watchListIdentifiers.getIdsJSONObject();
  			if(idsJSONObject != null) {
  				if(!idsJSONObject.isNull(Integer.toString(programId))) return true;
  			}
  		}
  		return false;
	}
	
	public boolean isContentInWatchList(int[] programs) {
		// Every id must be present, so an empty array gives true.
		for(int i = 0; i < programs.length; i++){
			if(!this.isContentInWatchList(programs[i])) return false;
		}
		
		return true;
	}

	public static boolean isSeriesInWatchListM(
			FeaturedSeriesItemModel featuredSeriesItem) {
		// The loop checks every season without stopping early. A series with no seasons gives
		// true.
		Iterator<FeaturedSeasonItemModel> seasonIterator = featuredSeriesItem.getSeasonsArrayList().iterator();
		boolean allSeasonsInWatchList = true;
		while(seasonIterator.hasNext()){
			FeaturedSeasonItemModel featuredSeasonItem = seasonIterator.next();
			if(!isSeasonInWatchListM(featuredSeasonItem)) allSeasonsInWatchList = false;
		}
		if(allSeasonsInWatchList) return true;
		else return false;
	}

/**
 * Checks to see if feature item is in WatchList.
 * @param featuredItem If episode or movie we can call isContentInWatchList, or if series or season we can work recursively.
 * @return True if in WatchList 
 * 
 */
	public static boolean isFeaturedItemInWatchListM(FeaturedItemModel featuredItem) {
		// Collections, episodes or movies, seasons and series are tested in that order; any other
		// type gives false.
		if(featuredItem instanceof FeaturedCollectionItemModel) return isCollectionInWatchListM((FeaturedCollectionItemModel)featuredItem);
		else if((featuredItem instanceof FeaturedEpisodeItemModel) || (featuredItem instanceof FeaturedMovieItemModel)) {
			return Session.getSharedInstance().getWatchList().isContentInWatchList(featuredItem.getIdInteger());
		} else if(featuredItem instanceof FeaturedSeasonItemModel) return isSeasonInWatchListM((FeaturedSeasonItemModel) featuredItem);
		else if(featuredItem instanceof FeaturedSeriesItemModel) return isSeriesInWatchListM((FeaturedSeriesItemModel) featuredItem);
		
		return false;
	}

	public static boolean isCollectionInWatchListM(FeaturedCollectionItemModel item) {
		WatchList watchList = Session.getSharedInstance().getWatchList();
		
		// A collection with no programs counts as in the watch list.
		Iterator<FeaturedItemModel> featuredItemModelIterator = item.getProgramsArrayList().iterator();
		while(featuredItemModelIterator.hasNext()) {
			FeaturedItemModel featuredItemModel = featuredItemModelIterator.next();
			
			if(!watchList.isContentInWatchList(featuredItemModel.getIdInteger())) return false;
		}
		
		return true;
	}

	public static boolean isSeasonInWatchListM(FeaturedSeasonItemModel item) {
		WatchList watchList = Session.getSharedInstance().getWatchList();
		
		// A season with no episodes counts as in the watch list.
		Iterator<EpisodeContentModel> episodeContentModelIterator = item.getEpisodesArrayList().iterator();
		while(episodeContentModelIterator.hasNext()) {
			EpisodeContentModel featuredEpisodeItemModel = episodeContentModelIterator.next();
			
			if(!watchList.isContentInWatchList(featuredEpisodeItemModel.getIdInteger())) return false;
		}
		
		return true;
	}
	
	public WatchListProgramModel getLastWatched() {
		return _lastWatched;
	}
	
	public void deleteLastWatched() {		
		_apiPoster = new APIPoster(APIPosterType.WATCHLIST_DELETE_LAST_WATCHED, APIPoster.REQUEST_TYPE_DELETE);
		_apiPoster.setListener(this);
		// Only this request passes the combined user and role cookie from Session.
		_apiPoster.execute("https://www.streaming-app.example/api/watchlist/last_watched/.json", Session.getSharedInstance().getValdeTroCookie());
	}

	/**
	 * Returns the matching item's own id, or else the value stored under the program's key in the
	 * ids map, or else -1: ids {"12":301} give 301 for program 12.
	 */
	public int getContentWatchListIdFromProgramId(int programId){
		Iterator<WatchListItemModel> watchListItemIterator = _watchListArrayList.iterator();
  		while(watchListItemIterator.hasNext()) {
			WatchListItemModel watchListItem = watchListItemIterator.next();
			if(watchListItem.getWatchListProgram().getIdInteger() == programId) return watchListItem.getIdInteger();
		}
		
  		if(_watchListIdentifiers != null){
  			JSONObject idsJSONObject = _watchListIdentifiers.getIdsJSONObject();
  			if(!idsJSONObject.isNull(Integer.toString(programId))) {
  				try {
					return idsJSONObject.getInt(Integer.toString(programId));
				} catch (JSONException e) {
					Log.e("WatchList", "Exception occurred: " + e.toString());
				}
  			}
  		}
  		return -1;
	}

/**
 * Handles callbacks from network class
 * @param apiPosterType Type of APIPoster object
 * @param jsonObj WatchListHeadModel for WATCHLIST_GET, otherwise JSONObject
 * @param extra Unused
 * @param status Status code of the request
 * 
 */
	@Override
	public void onPostResponse(APIPosterType apiPosterType, Object jsonObj,	String extra, int status) {
		// Defaults are SUCCESS and REORDER. REORDER also stands for the last-watched delete and
		// for any other type. Success is judged by the status argument.
		WatchListSuccessStatus watchListSuccessStatus = WatchListSuccessStatus.SUCCESS;
		WatchListWorkType watchListWorkType = WatchListWorkType.REORDER;
		
		switch(apiPosterType) {
			case WATCHLIST_GET:
								watchListWorkType = WatchListWorkType.REFRESH;
								
								// A successful refresh replaces the items and drops the
								// identifiers, so later lookups use only the fresh items.
								if(status == APIPoster.STATUS_SUCCESS) {
									_watchListArrayList.clear();
									_watchListIdentifiers = null;
									WatchListHeadModel watchListHeadModel = (WatchListHeadModel)jsonObj;
									WatchListModelM watchListModel = watchListHeadModel.getWatchListModel();
									_lastWatched = watchListModel.getLastWatched();
									
									ArrayList<WatchListItemModel> watchListItemsArrayList = watchListModel.getWatchListItemsArrayList();
									// With no items in the response, the list stays empty but the
									// last-watched program is still taken.
									if (watchListItemsArrayList != null) {
										Iterator<WatchListItemModel> watchListItemIterator = watchListItemsArrayList.iterator();
										while(watchListItemIterator.hasNext()) {
											_watchListArrayList.add(watchListItemIterator.next());
										}
									}
								}
								else {
									watchListSuccessStatus = WatchListSuccessStatus.ERROR;
								}
								break;
			case WATCHLIST_ADD:
								watchListWorkType = WatchListWorkType.ADD;
								
								JSONObject addReturnObject = (JSONObject)jsonObj;
								
								if(status == APIPoster.STATUS_SUCCESS) {
									Log.i("Robin", addReturnObject.toString());
									// The returned ids replace any earlier identifiers. The full
									// items are left as they were.
									_watchListIdentifiers = new WatchListIdentifiers(addReturnObject);
								}
								else watchListSuccessStatus = WatchListSuccessStatus.ERROR;
								
								break;
			case WATCHLIST_DELETE:
								Log.d(TAG, "WATCHLIST API DELETE RETURNED");
								watchListWorkType = WatchListWorkType.DELETE;
								
								JSONObject deleteReturnObject = (JSONObject)jsonObj;
								// Local removal already happened in deleteFromWatchList, so
								// success only sets the status.
								if(status == APIPoster.STATUS_SUCCESS) {
									Log.e(TAG, "Deleted from Watchlist: " + deleteReturnObject.toString());
								}
								else watchListSuccessStatus = WatchListSuccessStatus.ERROR;
								break;
			case WATCHLIST_REORDER:
								watchListWorkType = WatchListWorkType.REORDER;
								if(status == APIPoster.STATUS_SUCCESS) {
									
								} else watchListSuccessStatus = WatchListSuccessStatus.ERROR;
								break;
			case WATCHLIST_DELETE_LAST_WATCHED:
								watchListWorkType = WatchListWorkType.REORDER;
								if(status == APIPoster.STATUS_SUCCESS) {
									try {
										JSONObject lastWatchedReturnObject = (JSONObject)jsonObj;
										// Last watched is cleared only when the body holds
										// status_code 200. A missing or non-int value throws
										// JSONException, which is swallowed, and the value is
										// kept.
										if(lastWatchedReturnObject.getInt("status_code") == 200) _lastWatched = null;
									} catch (JSONException e) {
										
									}
								}
								else watchListSuccessStatus = WatchListSuccessStatus.ERROR;
								break;
			default:
		}
		
		// A not-authorized status overrides whatever status the switch chose, for every request
		// type.
		if(status == APIPoster.STATUS_NOT_AUTHORIZED) watchListSuccessStatus = WatchListSuccessStatus.NOT_AUTHORIZED_ERROR;
		
		for(WatchListListener watchListListener : _watchListListeners) {
			// Null entries are skipped. Listeners are called in the order they were added, each
			// with the same status and work type.
			if(watchListListener != null) {
				watchListListener.onWatchListDidFinishExecuting(watchListSuccessStatus, watchListWorkType);
			}
		}
	}
	
	
	/**
	 * A null or non-numeric string is logged and gives false.
	 */
	public boolean isInWatchlist(String programId) {
		boolean bln = false;
	
		int id;	

		try {
			id = Integer.parseInt(programId);	
			bln = this.isContentInWatchList(id);
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		
		return bln;
	}
		
	public void addToWatchlist(String programId) {
		int id;
		
		try {
			// Works on the shared Session's WatchList rather than on this object.
			WatchList wl = Session.getSharedInstance().getWatchList();
			int[] programIds = new int[1];
			id = Integer.parseInt(programId);	
			programIds[0] = id;
			// Sends no season ids and inserts at the current item count.
			wl.addToWatchList(programIds, null, wl.getOrderIndex());
			Log.d(TAG,"Added program to watchlist" + " ...");

		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}				
	}
	
	public void removeFromWatchlist(String programId) {
		
		int id;
		
		try {
			WatchList wl = Session.getSharedInstance().getWatchList();
			int[] programIds = new int[1];
			id = Integer.parseInt(programId);
			
			// A program not found gives -1. deleteFromWatchList skips -1, so the path string is
			// empty and the listeners get an immediate DELETE success without any request.
			int wlId = wl.getContentWatchListIdFromProgramId(id);

			programIds[0] = wlId;
			wl.deleteFromWatchList(programIds);
			Log.d(TAG,"Removed program from watchlist: " + programId);

		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}	

	}
}
