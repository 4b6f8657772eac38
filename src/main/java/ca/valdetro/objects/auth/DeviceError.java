package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceError implements Serializable {
	public static final String TAG = "DeviceError";
	private static final long serialVersionUID = 2550374555572996758L;
	
	private String _message;
	private String _code;
	
	/**
	 * Returns the _message field
	 * @return The _message String field
	 */
	public String getMessage() {
		return _message;
	}
	
	/**
	 * Returns _code field
	 * @return The _code String field
	 */
	public String getCode() {
		return _code;
	}

	/**
	 * Constructor for DeviceError object. 
	 * @param json_object
	 */
	public DeviceError(JSONObject json_object) {
		// Either field stays null when absent or JSON null; a JSONException on message also leaves
		// code unread.
		try {
			// Message
			if (!json_object.isNull("message"))
				_message = json_object.getString("message");

			// Code
			if (!json_object.isNull("code"))
				_code = json_object.getString("code");
		} catch (JSONException e) {
			Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
