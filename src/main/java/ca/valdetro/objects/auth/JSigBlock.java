package ca.valdetro.objects.auth;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the JSig Block in an Akamai Response
 *
 */
public class JSigBlock implements Serializable {
	public static final String TAG = "JSigBlock";
	private static final long serialVersionUID = 2138080685961492610L;
	
	private String _nonce = null;
	private Long _timestamp = null;
	private String _version = null;
	private String _signature = null;
	
	/**
	 * Absent fields stay null. A failure only prints a stack trace and keeps the fields read
	 * before the failing one.
	 */
	public JSigBlock(JSONObject json_object) {
		try {
			// Nonce
			if(!json_object.isNull("nonce")) {
				_nonce = json_object.getString("nonce");
			}
			
			// Timestamp
			if(!json_object.isNull("timestamp")) {
				// Read as text and parsed, so both a JSON integer and a numeric string are
				// accepted.
				_timestamp = Long.parseLong(json_object.getString("timestamp"));
			}
			
			// Version
			if(!json_object.isNull("version")) {
				_version = json_object.getString("version");
			}
			
			// Signature
			if(!json_object.isNull("signature")) {
				_signature = json_object.getString("signature");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the _nonce field.
	 * 
	 * @return The _nonce String field
	 */
	public String getNonce() {
		return _nonce;
	}

	/**
	 * Returns the _timestamp field.
	 * 
	 * @return The _timestamp field
	 */
	public Long getTimestamp() {
		return _timestamp;
	}

	/**
	 * Returns the _version field.
	 * 
	 * @return The _version String field.
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * Returns the _signature String field.
	 * 
	 * @return The _signature String field.
	 */
	public String getSignature() {
		return _signature;
	}
}
