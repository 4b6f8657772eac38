/*
 * Maps the result block of a search: the reported result count and the list of search items. The
 * list entries come from SearchItemModel parsing, so when SearchItemModelDeserializer handles that
 * type they are subclass instances, or null for unknown item types.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * sample output:
 *  "search_result": {
 *      "resultSet": [
 *          {"result_count": 1
 *      },{
 *          "search_items": [
 *              {
 *                  ...
 *              }, ...
 *          ]
 *  }]
 * */
public class SearchModelM implements Serializable {


    private static final long serialVersionUID = 2621739508619146006L;
    
    /**
     * Taken straight from "result_count" and never checked against the size of the item list; it
     * stays 0 when the key is missing.
     */
    @SerializedName("result_count")  private int mResultCountInteger               = 0;
    @SerializedName("search_items")  private ArrayList<SearchItemModel> mSearchItemsArrayList = new ArrayList<SearchItemModel>();
    
    
    /**
     * Getters 
     * */
    public int getResultCountInteger() { return mResultCountInteger; }
    public ArrayList<SearchItemModel> getSearchItemsArrayList() { return mSearchItemsArrayList; }
}
