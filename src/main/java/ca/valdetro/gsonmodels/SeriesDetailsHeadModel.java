/*
 * Envelope for a series details response. status and status_code sit beside "data", and "data" is
 * parsed as one FeaturedSeriesItemModel, which starts as an empty instance so getSeriesItem never
 * returns null.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeriesDetailsHeadModel implements Serializable {
	
	private static final long serialVersionUID = -359855316286991726L;
	
	@SerializedName("status")      private String mStatus         = "";
	/**
	 * Stays 0 when the response omits "status_code".
	 */
	@SerializedName("status_code") private int mStatusCode     = 0;
	@SerializedName("data")        private FeaturedSeriesItemModel mSeriesItem    = new FeaturedSeriesItemModel();
	
	
	/**
	 * Getters
	 * */
	public String           getResponseStatus()     { return mStatus;     }
	public int              getResponseStatusCode() { return mStatusCode; }
	public FeaturedSeriesItemModel getSeriesItem()         { return mSeriesItem; }
}
