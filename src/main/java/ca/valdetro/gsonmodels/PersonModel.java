/*
 * Maps one person entry from JSON, a numeric id and a name, through Gson. A missing id stays 0 and
 * a missing name stays "".
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"actors": {
 * 			"id": 63
 * 			"name": "Jared Harris"
 * 		},
 * */
public class PersonModel implements Serializable{
	
	private static final long serialVersionUID = -8251789946931097401L;

	@SerializedName("id")   private int mID 		= 0;
	@SerializedName("name") private String mName 	= "";
	
	
	/**
	 * Getters
	 * */
	public int getIdInteger() { return mID; }
	public String getNameString() { return mName; }

}
