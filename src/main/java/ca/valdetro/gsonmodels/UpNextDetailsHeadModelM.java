/*
 * Envelope for an up-next response. status and status_code sit beside "data", and "data" becomes
 * an UpNextModel. That model in turn holds the episode details under "upnext", so the path to the
 * episode is getUpNextModel().getUpNextDetails().
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
* Sample output:
* {
*	"status": "success",
* 	"status_code": 200,
*	"data": {
 * 		"upnext": {}
 * 	}
 * }
 * */
public class UpNextDetailsHeadModelM implements Serializable {

	private static final long serialVersionUID = -7046598683302454109L;
	
	@SerializedName("status")      private String mStatus         = "";
	@SerializedName("status_code") private int mStatusCode     = 0;
	/**
	 * Starts as a new UpNextModel, so getUpNextModel never returns null even when "data" is
	 * missing.
	 */
	@SerializedName("data")        private UpNextModel mUpNextModel  = new UpNextModel();
	
	/**
	 * Getters
	 * */
	public String getResponseStatus()     { return mStatus;     }
	public int    getResponseStatusCode() { return mStatusCode; }
	public UpNextModel getUpNextModel()     { return mUpNextModel; }

}
