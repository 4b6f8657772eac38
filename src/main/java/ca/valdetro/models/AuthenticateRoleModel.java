/*
 * Parses an authentication response into user, role and device, reading from a nested "data"
 * object when present and otherwise from the top level. Each part stays null when its key is
 * missing or null. The parts are read in that order, and a logged JSONException leaves later parts
 * null. The argument must not be null.
 */
package ca.valdetro.models;

import android.util.Log;

import ca.valdetro.objects.auth.Device;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateRoleModel {

	private static final String TAG = "AuthenticateRoleModel";
	private User _user = null;
	private Role _role = null;
	private Device _device = null;

	public AuthenticateRoleModel(JSONObject jsonObject) {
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

			if (!jsonObject.isNull("device")) {
				_device = new Device(jsonObject.getJSONObject("device"));
			}
		} catch (JSONException je) {
			Log.e(TAG, "JSON EXCEPTION: " + je.getMessage());
			je.printStackTrace();
		}
	}

	public User getUser() {
		return _user;
	}

	public Role getRole() {
		return _role;
	}

	public Device getDevice() {
		return _device;
	}
}
