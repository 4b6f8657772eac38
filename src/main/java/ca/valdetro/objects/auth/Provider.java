/*
 * Parses one provider record from a JSONObject into an id, identity service id, name, contact info
 * and a sort order. Each is read only when its key is present and non-null.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Provider implements Serializable {
	public static final String TAG = "Provider";
	private static final long serialVersionUID = 2986692144159269532L;
	
	private String _id;
	private String _identityServiceId;
	private String _name;
	private String _contactInfo;
	/**
	 * Null when sort_order is absent. getInt also accepts a numeric string such as "3".
	 */
	private Integer _sortOrder;
	
	public String getId() {
		return _id;
	}
	
	public String getIdentityServiceId() {
		return _identityServiceId;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getContactInfo() {
		return _contactInfo;
	}
	
	public Integer getSortOrder() {
		return _sortOrder;
	}
	
	/**
	 * json_object must not be null. sort_order is read last, so a non-numeric value there is
	 * logged while the earlier string fields stay set.
	 */
	public Provider(JSONObject json_object) {
		try {
			// Id
			if (!json_object.isNull("id")) {
				_id = json_object.getString("id");
			}
			
			// Identity Service Id
			if (!json_object.isNull("identity_service_id")) {
				_identityServiceId = json_object.getString("identity_service_id");
			}
			
			// Name
			if (!json_object.isNull("name")) {
				_name = json_object.getString("name");
			}
			
			// Contact Info
			if (!json_object.isNull("contact_info")) {
				_contactInfo = json_object.getString("contact_info");
			}
			
			// Sort Order
			if (!json_object.isNull("sort_order")) {
				_sortOrder = json_object.getInt("sort_order");
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
