/*
 * Callback receiving a JSON response tagged by fetcher type, or an authorization error.
 */
package ca.valdetro.interfaces;

import org.json.JSONObject;

public interface AuthorizationListener {
	public void onResponse(JSONObject response, String fetcherType);

	public void onAuthorizationError();
}
