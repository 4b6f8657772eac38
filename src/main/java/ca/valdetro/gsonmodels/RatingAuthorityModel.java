/*
 * Wraps the single string id of a rating authority, the object nested under "rating_authority" in
 * RatingModel; the id stays "" when absent.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"rating_authority": {
 *			"id": "CFCB"
 *		}
 * */
public class RatingAuthorityModel implements Serializable{

	private static final long serialVersionUID = 1270482276039587050L;

	@SerializedName("id") private String mID = "";
	
	
	public String getId() { return mID; }
}
