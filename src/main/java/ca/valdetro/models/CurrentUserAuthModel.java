/*
 * Parses a current-user response into user and role, reading from a nested "data" object when
 * present. A null argument leaves both null. A JSONException is logged at debug level and leaves
 * the role null if it struck while reading the user.
 */
package ca.valdetro.models;

import android.util.Log;

import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserAuthModel {

	public static final String TAG = "CurrentUserAuthModel";
	private Role _role = null;
	private User _user = null;

	public Role getRole() {
		return _role;
	}

	public User getUser() {
		return _user;
	}

	public CurrentUserAuthModel(JSONObject jsonObject) {
		if (jsonObject != null) {

			try {
				if (!jsonObject.isNull("data")) {
					jsonObject = jsonObject.getJSONObject("data");
				}

				if (!jsonObject.isNull("user")) {
					_user = new User(jsonObject.getJSONObject("user"));
				}

				if (!jsonObject.isNull("role")) {
					_role = new Role(jsonObject.getJSONObject("role"));
				}
			} catch (JSONException je) {
				Log.d(TAG, "JSON EXCEPTION: " + je.getMessage());
				je.printStackTrace();
			}
		}
	}
}
