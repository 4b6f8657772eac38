/*
 * Middle layer of the search response: it maps the "resultSet" key onto a SearchModelM, which
 * starts empty so getSearchModel never returns null.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sample output:
 * 	"search_result": {
 * 		"resultSet": {
 * 			result_count: ...
 * 			search_items: {...
 * 		}
 * }
 * */
public class SearchResultSet implements Serializable {
	
	private static final long serialVersionUID = -8719026910388138631L;
	
	@SerializedName("resultSet") private SearchModelM mSearchModelM = new SearchModelM();
	
	
	/**
	 * Getters
	 * */
	public SearchModelM getSearchModel() { return mSearchModelM; }
}
