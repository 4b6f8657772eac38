/*
 * Search result for a series, chosen by SearchItemModelDeserializer when "item_type" is "SE". It
 * adds the series id, season number, slug, episode id list and series title to the fields
 * inherited from SearchItemModel. Its item type is fixed to SERIES.
 */
package ca.valdetro.gsonmodels;

import ca.valdetro.enums.SearchItemType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Sample output:
 *   "search_items": {
 *       "id": 5176,
 *       "type": "SE",
 *       "title": "Encore",
 *       "category": "SERIES",
 *       "network": "TMN",
 *       "network_display": "SE",
 *       "actors": [],
 *       "genres": ["Comedy"],
 *       "ratings": {
 *           "TVPG": "PG",
 *           "US": "PG"
 *       },
 *       "episode_id": 94218,
 *       "series_id": 364,
 *       "season_number": 1,
 *       "series_slug": "encore",
 *       "episode_ids": [
 *           ...
 *       ],
 *       "series_title": "Encore",
 *       "poster_image_uuid": "888cc6bb49b94af68443541bd287a373",
 *       "key_art_image_uuid": "75fe17f5775c4471a0b9dba70492dcfe"
 *   }
 * */
public class SeriesSearchItemModel extends SearchItemModel {

    private static final long serialVersionUID = 7063952264662795750L;
    
    /**
     * Gson also fills the inherited fields of SearchItemModel, so one parse sets both the shared
     * and the series-only values.
     */
    @SerializedName("series_id")      private int mSeriesIdInteger      = 0;
    @SerializedName("season_number")  private int mSeasonNumberInteger  = 0;
    @SerializedName("series_slug")    private String mSeriesSlugString  = "";
    /**
     * Each entry of "episode_ids" becomes an Integer; an empty or missing array leaves an empty
     * list, and the getter returns this live list.
     */
    @SerializedName("episode_ids")    private ArrayList<Integer> mEpisodeIdArrayList = new ArrayList<Integer>();
    @SerializedName("series_title")   private String mSeriesTitleString = "";
    
    
    /**
     * Getters
     * */
    public int                getSeriesIdInteger()     { return mSeriesIdInteger;     }
    public String             getSeriesSlugString()    { return mSeriesSlugString;    }
    public int                getSeasonNumberInteger() { return mSeasonNumberInteger; }
    public ArrayList<Integer> getEpisodeIdArrayList()       { return mEpisodeIdArrayList;   }
    public String             getSeriesTitleString()   { return mSeriesTitleString;   }
    
    /**
     * Always returns SERIES, whatever was passed to setSearchItemType. Callers get the right type
     * without setting it after parsing.
     */
    @Override public SearchItemType getSearchItemType() { return SearchItemType.SERIES;     }
    
}
