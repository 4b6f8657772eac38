package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the auth responses. The subclasses shown call this constructor first, then read their
 * own fields from the same object.
 */
public class AkamaiResponse implements Serializable {
	public static final String TAG = "AkamaiResponse";
	private static final long serialVersionUID = -8273351475673877403L;

	private String _type = null;
	private Long _expires = null;
	private Long _serverTime = null;
	private JSigBlock _jsigBlock = null;
	private String _platformId = null;

	private String _payload = null;

	public AkamaiResponse(JSONObject json_object) {

		if (json_object != null) {
			// Store the payload
			_payload = json_object.toString();

			try {
				// Type String
				if (!json_object.isNull("_type")) {
					_type = json_object.getString("_type");
				}

				// Platform ID
				if (!json_object.isNull("platform_id")) {
					_platformId = json_object.getString("platform_id");
				}

				// Expires Time
				if (!json_object.isNull("expires")) {
					// Read as text and then parsed, so both a JSON integer and a numeric string
					// work; servertime below goes through getLong instead.
					_expires = Long.parseLong(json_object.getString("expires"));
				}

				// Server Time
				if (!json_object.isNull("servertime")) {
					_serverTime = json_object.getLong("servertime");
				}

				// JSig Block
				if (!json_object.isNull("jsig_block")) {
					_jsigBlock = new JSigBlock(json_object.getJSONObject("jsig_block"));
				}

			} catch (JSONException e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		} // End JSONObject != null
	}
	
	/**
	 * Returns the _type field.
	 * 
	 * @return Type
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Returns the _expires field.
	 * 
	 * @return Expiry
	 */
	public Long getExpiry() {
		return _expires;
	}

	/**
	 * Returns the _serverTime field.
	 * 
	 * @return Server Time
	 */
	public Long getServerTime() {
		return _serverTime;
	}

	/**
	 * Returns the _jsigBlock field.
	 * 
	 * @return JSig Block
	 */
	public JSigBlock getJSigBlock() {
		return _jsigBlock;
	}

	/**
	 * Returns the _platformId field.
	 * 
	 * @return Platform ID
	 */
	public String getPlatformId() {
		return _platformId;
	}

	/**
	 * Returns the _payload field, this is a json object toString.
	 * 
	 * @return Payload
	 */
	public String getPayload() {
		return _payload;
	}
}
