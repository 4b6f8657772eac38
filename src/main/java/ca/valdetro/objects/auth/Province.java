/*
 * Builds a province from a JSONObject: id, identity service id and name as strings, plus a nested
 * rating_authority object handed to the RatingAuthority constructor. Missing or null keys leave
 * their fields null.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import ca.valdetro.objects.RatingAuthority;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Province implements Serializable {
	public static final String TAG = "Province";
	private static final long serialVersionUID = -2681595099361306076L;
	
	private String _id;
	private String _identityServiceId;
	private String _name;
	private RatingAuthority _ratingAuthority;
	
	public String getId() {
		return _id;
	}
	
	public String getIdentityServiceId() {
		return _identityServiceId;
	}
	
	public String getName() {
		return _name;
	}
	
	public RatingAuthority getRatingAuthority() {
		return _ratingAuthority;
	}
	
	/**
	 * json_object must not be null. If rating_authority holds a non-object value, getJSONObject
	 * throws; this is logged and the rating authority stays null, while the three string fields,
	 * read before it, are kept.
	 */
	public Province(JSONObject json_object) {
		try {
			// Id
			if (!json_object.isNull("id"))
				_id = json_object.getString("id");
			
			// Identity Service Id
			if (!json_object.isNull("identity_service_id"))
				_identityServiceId = json_object.getString("identity_service_id");
			
			// Name
			if (!json_object.isNull("name"))
				_name = json_object.getString("name");
			
			// Rating Authority
			if(!json_object.isNull("rating_authority"))
				_ratingAuthority = new RatingAuthority(json_object.getJSONObject("rating_authority"));
			
		} catch (JSONException e) {
			Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
