/*
 * Base model for one search result, filled by Gson from the SerializedName keys, with the fields
 * shared by movie and series results. SearchItemModelDeserializer reads "item_type" to choose the
 * subclass, and SeriesSearchItemModel adds the series fields. A few fields carry no SerializedName
 * and are set by callers after parsing: the search item type, the elapsed playback time and the
 * watchlist id. Every mapped field starts with a non-null default, so a key missing from the JSON
 * leaves an empty string, 0, false or an empty collection.
 */
package ca.valdetro.gsonmodels;

import ca.valdetro.enums.SearchItemType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sample output:
 * 		"search_items": {
 * 			"id": 5153,
 * 			"type": "MO",
 * 			"title": "Mariah Mundi and the Midas Box",
 * 			"category": "MOVIE",
 * 			"network": "telemundo",
 * 			"network_display": "Telemundo",
 * 			"actors": [
 * 				"Josh Hutcherson",
 * 				"Rosemary Dewitt",
 * 				"Ginnifer Goodwin",
 * 				"Brody Weston",
 * 				"Paul Giamatti",
 * 				"Bobb'e J. Thompson",
 * 				"Allison Torem"
 * 			],
 * 			"genres": [
 * 				"Adventure",
 * 				"Action"
 * 			],
 * 			"runtime": 20151,
 * 			"ratings": {""
 * 				"TVPG": "",
 * 				"US": "EC",
 * 				"US": "PG"
 *   		}
 * 			"poster_image_uuid": "138a9062a9db425db18b7f774147f080",
 * 			"key_art_image_uuid": "88bafb6a0b004ee6a27570df63757cad"
 * 
 * 			//Field(s) only used for movie type
 *   		"display_upsell": false,
 *  		"guid": "D208574587000900015434470000000000000180135604930000",
 *  		"trailer_id": 45473,
 *  
 *  		//Field(s) only used for series type
 *   		"series_id": 363,
 *   		"season_number": 7,
 *   		"series_slug": "vampire-diaries",
 *   		"episode_ids": [
 *   			...
 *   		],
 *   		"series_title": "The Vampire Diaries"
 * */
public class SearchItemModel implements Serializable{

	private static final long serialVersionUID = 8426807108633114657L;
	
	@SerializedName("id")                   private int mIdInteger                      = 0;
	/**
	 * Mapped from "item_type", the same key SearchItemModelDeserializer reads to pick
	 * MovieSearchItemModel for "MO" or SeriesSearchItemModel for "SE".
	 */
	@SerializedName("item_type")            private String mItemTypeString             = "";
	@SerializedName("title")                private String mTitleString                = "";
	@SerializedName("network")              private String mNetworkString              = "";
	@SerializedName("network_display")      private String mDisplayNetworkString       = "";
	/**
	 * Each JSON array entry becomes one String, for example "Josh Hutcherson". The getters below
	 * return this same list object, so a caller that changes it changes the model.
	 */
	@SerializedName("actors")               private ArrayList<String  > mActorsStringsArrayList =          new ArrayList<String  >();
	@SerializedName("genres")               private ArrayList<String  > mGenresStringsArrayList =          new ArrayList<String  >();
	@SerializedName("runtime")              private int mRuntimeInteger                    	= 0;
	/**
	 * Maps each key of the "ratings" object to its string value, such as "TVPG" to "PG". The
	 * getter returns the live map.
	 */
	@SerializedName("ratings")              private HashMap<String, String> mRatingsHashMap             = new HashMap<String,String>();
	@SerializedName("rating_ids")           private ArrayList<String  > mRatingIdArrayList       =          new ArrayList<String  >();
	@SerializedName("poster_image_uuid")    private String mPosterImageUuidString      = "";
	@SerializedName("key_art_image_uuid")   private String mKeyArtImageUuidString      = "";
	@SerializedName("url")                  private String mUrlString                  = "";
	//Movie-Only
	@SerializedName("trailer_id")           private int mTrailerIdInteger                  = 0;
	@SerializedName("display_upsell")       private boolean mDisplayUpsellBoolean          = false;

	@SerializedName("guid")                 private String mGuid="";

	@SerializedName("original_title") private String mOriginalTitle="";
	/**
	 * Has no SerializedName and no matching key in the sample responses, so it stays null until
	 * setSearchItemType is called. SeriesSearchItemModel overrides the getter, so for series items
	 * the value set here is not what getSearchItemType returns.
	 */
	private SearchItemType mSearchItemType                                = null;
	
	
	/**
	 * Getters
	 * */
	public int					getIdInteger()					{ return mIdInteger; 				}
	public String           	getItemTypeString()             { return mItemTypeString;           }
	public String           	getTitleString()                { return mTitleString;              }
	public String           	getOriginalTitleString()                { return mOriginalTitle;              }
	public String           	getNetworkString()              { return mNetworkString;            }
	public String           	getDisplayNetworkString()       { return mDisplayNetworkString;     }
	public ArrayList<String  > 	getActorsStringsArrayList()		{ return mActorsStringsArrayList;      }
	public ArrayList<String  > 	getGenresStringsArrayList()		{ return mGenresStringsArrayList;      }
	public int					getRuntimeInteger()             { return mRuntimeInteger;           }
	public HashMap<String, String> 	getRatingsHashMap()			{ return mRatingsHashMap;           }
	public ArrayList<String  > 	getRatingIdArrayList() 			{ return mRatingIdArrayList;       }
	public String           	getPosterImageUuidString()      { return mPosterImageUuidString;    }
	public String           	getKeyArtImageUuidString()      { return mKeyArtImageUuidString;    }
	public String           	getUrlString()                  { return mUrlString;                }
	//Movie-Only
	public int					getTrailerIdInteger()             { return mTrailerIdInteger;         }
	public boolean				getDisplayUpsellBoolean()           { return mDisplayUpsellBoolean;     }
	
	public SearchItemType		getSearchItemType() 	 		{ return mSearchItemType;			}

	public void setSearchItemType(SearchItemType siType) 			{  mSearchItemType = siType; 		}


	/**
	 * Not mapped from JSON and never given an initial value, so it holds 0 until
	 * setMediaElapsedTime is called. It is not transient, so Java serialization still carries it
	 * along with the model.
	 */
	private int mMediaElapsedTime;
	public void setMediaElapsedTime(int time) 			{  mMediaElapsedTime = time; 		}
	public int getMediaElapsedTime()		 			{  return mMediaElapsedTime; 		}

	
	/**
	 *  Watch List
	 * */
	
	private int mWatchlistIdInteger;
	
	/**
	 * Like the elapsed time, the watchlist id is filled only through this setter after parsing and
	 * defaults to 0.
	 */
	public int getWatchlistIdInteger(){ return mWatchlistIdInteger; }
	public void setWatchlistIdInteger(int id){ mWatchlistIdInteger = id; }
	
	/**
     * returns guid
     * */
    public String getGUID() {
        return mGuid;
    }

    /**
     * Uses only the first genre string; for ["Adventure", "Action"] it returns "Adventure", and
     * for an empty list it returns null instead of throwing.
     */
    public String getGenreName() {
        return mGenresStringsArrayList.isEmpty() ? null : mGenresStringsArrayList.get(0);
    }
}
