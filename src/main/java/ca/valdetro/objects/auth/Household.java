/*
 * Reads a household's numeric id and its auth and vam id strings from a JSONObject, skipping keys
 * that are missing or null. The getters return null for any key that was skipped.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Household implements Serializable {
	public static final String TAG = "Household";
	private static final long serialVersionUID = 4117067342442619980L;
	
	private Integer _id;
	private String _authId;
	private String _vamId;
	
	public Integer getId() {
		return _id;		
	}
	
	public String getAuthId() {
		return _authId;		
	}
	
	public String getVamId() {
		return _vamId;		
	}
	
	/**
	 * json_object must not be null. A JSONException on one key stops reading, so the keys after it
	 * stay null.
	 */
	public Household(JSONObject json_object) {
		try {			
			// Id
			if (!json_object.isNull("id"))
				_id = json_object.getInt("id");
			
			// Authentication Id
			if (!json_object.isNull("auth_id"))
				_authId = json_object.getString("auth_id");
			
			// VAM
			if (!json_object.isNull("vam_id"))
				_vamId = json_object.getString("vam_id");
			
		} catch (JSONException e) {
			Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
