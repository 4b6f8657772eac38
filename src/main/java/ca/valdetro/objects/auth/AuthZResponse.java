package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Response object for a call to authz
 */
public class AuthZResponse extends AkamaiResponse implements Serializable {
	public static final String TAG = "AuthZResponse";
	private static final long serialVersionUID = 6862068804330942094L;

	// Fields
	private String _resource = null;
	/**
	 * Defaults to false, so a missing or null authorization means not authorized.
	 */
	private boolean _authorization = false;
	private String _securityToken = null;

	public AuthZResponse(JSONObject json_object) {
		super(json_object);

		// Catches any exception, not only JSONException. Authorization is read first, so a failure
		// on a later field leaves it as read.
		try {
			// Authorization
			if (!json_object.isNull("authorization")) {
				_authorization = json_object.getBoolean("authorization");
			}

			// Security Token
			if (!json_object.isNull("security_token")) {
				_securityToken = json_object.getString("security_token");
			}

			// Resource
			if (!json_object.isNull("resource")) {
				_resource = json_object.getString("resource");
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Returns the _authorization field.
	 * 
	 * @return Is the user authorized
	 */
	public boolean isAuthorized() {
		return _authorization;
	}

	/**
	 * Returns the _resource field
	 * 
	 * @return The resource you are trying to authorize against
	 */
	public String getResource() {
		return _resource;
	}

	/**
	 * Returns the _securityToken field
	 * 
	 * @return The security token granted from authz
	 */
	public String getSecurityToken() {
		return _securityToken;
	}
}
