/*
 * Holds the "package" object that sits inside a network response, filled by Gson through the
 * SerializedName keys; NetworkModel keeps one of these in its own "package" field. Each field
 * starts as an empty string, so a key missing from the JSON leaves "" instead of null.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"package": {
 * 			"id": 47,
 * 			"name": "HBO Comedy",
 * 			"identity_service_id": "62"
 * 		}
 * 
 * */
public class PackageModel implements Serializable {
	
	private static final long serialVersionUID = -3475198628015654817L;
	
	@SerializedName("id")                   private String mID                   = "";
	@SerializedName("name")                 private String mName                 = "";
	/**
	 * The JSON sends this value as a quoted string ("62" in the sample), and it is kept as a
	 * string.
	 */
	@SerializedName("identity_service_id")  private String mIdentityServiceID    = "";
	
	
	/**
	 * Getters
	 * */
	public String getIdString()                   { return mID;                }
	public String getNameString()                 { return mName;              }
	public String getIdentityServiceIdString()    { return mIdentityServiceID; }
}
