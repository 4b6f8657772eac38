package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object representation of a REST Device Object
 * 
 */
public class Device implements Serializable {
	/**
	 * Fields are public and also have getters; a null JSON object leaves them all null.
	 */
	public static final String TAG = "Device";
	private static final long serialVersionUID = -381498185185241770L;

	// Fields
	public	String _id;		// String
	public	String _name;		// String
	public	String _added;		// String
	/**
	 * Boolean wrappers, so an absent or null field stays null rather than false; check
	 * isDisabled() and isRegistered() for null before unboxing.
	 */
	public	Boolean _disabled;	// Boolean
	public	Boolean _registered;	// Boolean
	public	String _addedById;	// String
	public	String _ownerId;	// String
	public	String _userId;		// String

	/**
	 * Returns the _id field.
	 * @return the _id field
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Returns the _name field.
	 * @return the _name field
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * Sets the _name field.
	 * @param name
	 * 				A String used to set the _name field
	 */
	public void setName(String name) {
		_name = name;
	}
	
	/**
	 * Returns the _added field.
	 * @return The _added field.
	 */
	public String getAddedDateString() {
		// Returns the added value as received; it is not parsed into a date here.
		return _added;
	}

	/**
	 * Returns the _disabled field.
	 * @return the _disabled field
	 */
	public Boolean isDisabled() {
		return _disabled;
	}

	/**
	 * Returns the _registered field.
	 * @return Registered Boolean field
	 */
	public Boolean isRegistered() {
		return _registered;
	}
	
	/**
	 * Getter for _addedById field
	 * @return The _addedById String field
	 */
	public String getAddedById() {
		return _addedById;
	}

	/**
	 * Returns the _ownerId field
	 * @return The _ownerId String field
	 */
	public String getOwnerId() {
		return _ownerId;
	}

	/**
	 * Returns the _userId field
	 * @return The _userId String field
	 */
	public String getUserId() {
		return _userId;
	}

	/**
	 * Constructor for Device object.
	 * @param json_object
	 */
	public Device(JSONObject json_object) {
		if (json_object != null) {
			// Fields are read in this order. A JSONException, such as a non-boolean disabled
			// value, stops the rest and keeps those already set.
			try {
				

				// ID
				if (!json_object.isNull("id")) {
					_id = json_object.getString("id");
				}

				// Name
				if (!json_object.isNull("name")) {
					_name = json_object.getString("name");
				}

				// Added String
				if (!json_object.isNull("added")) {
					_added = json_object.getString("added");
				}

				// Disabled Boolean
				if (!json_object.isNull("disabled")) {
					_disabled = json_object.getBoolean("disabled");
				}

				// Registered Boolean
				if (!json_object.isNull("registered")) {
					_registered = json_object.getBoolean("registered");
				}

				// Added By Id
				if (!json_object.isNull("added_by_id")) {
					_addedById = json_object.getString("added_by_id");
				}

				// Owner Id
				if (!json_object.isNull("owner_id")) {
					_ownerId =json_object.getString("owner_id");
				}

				// User Id
				if (!json_object.isNull("user_id")) {
					_userId = json_object.getString("user_id");
				}

			} catch (JSONException e) {
				Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
