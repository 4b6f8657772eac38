/*
 * Top-level envelope of a search response. Gson reads status and status_code here, and the result
 * data follows the chain SearchResultSet, then SearchModelM, then the SearchItemModel list. The
 * defaults keep every level non-null when a key is missing.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sample output:
 * {
 * 		"status": "success",
 * 		"status_code": 200,
 * 		"data": {
 * 			"search_result": {
 * 				...
 * 			}
 * 		}
 * }
 * */
public class SearchResultHeadModel implements Serializable {

	private static final long serialVersionUID = -2377483001002517418L;

	@SerializedName("status")        private String mStatus                 = "";
	/**
	 * Stays 0 when "status_code" is absent, which callers can tell apart from a real code such as
	 * 200.
	 */
	@SerializedName("status_code")   private int mStatusCode             = 0;
	@SerializedName("data")          private SearchResultSet mSearchResultSet = new SearchResultSet();
	
	
	/**
	 * Getters
	 * */
	public String getResponseStatus()     { return mStatus;                    }
	public int getResponseStatusCode() { return mStatusCode;                }
	public SearchResultSet getResultSet()        { return mSearchResultSet;           }
}
