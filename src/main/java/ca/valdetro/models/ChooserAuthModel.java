/*
 * Parses an identity-provider chooser response into an "authenticated" flag and a list of possible
 * providers. The constructor fills only the possible list. That list is null when "possible_idps"
 * is missing and empty when that object has no keys. A JSONException partway through is logged and
 * leaves the providers added so far.
 */
package ca.valdetro.models;

import android.util.Log;

import ca.valdetro.objects.auth.IdentityProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooserAuthModel {

	public static final String TAG = "ChooserAuthModel";
	private boolean _authenticated = false;
	private ArrayList<IdentityProvider> _groupedIdentityProvidersArrayList = null;
	private ArrayList<IdentityProvider> _possibleIdentityProvidersArrayList = null;
	private ArrayList<IdentityProvider> _preferredIdentityProvidersArrayList = null;

	public boolean isAuthenticated() {
		return _authenticated;
	}

	public ArrayList<IdentityProvider> getGroupedIdentityProvidersArrayList() {
		return _groupedIdentityProvidersArrayList;
	}

	public ArrayList<IdentityProvider> getPossibleIdentityProvidersArrayList() {
		return _possibleIdentityProvidersArrayList;
	}

	public ArrayList<IdentityProvider> getPreferredIdentityProvidersArrayList() {
		return _preferredIdentityProvidersArrayList;
	}

	public ChooserAuthModel(JSONObject jsonObject) {
		try {

			if (!jsonObject.isNull("authenticated")) {
				_authenticated = jsonObject.getBoolean("authenticated");
			}

			if (!jsonObject.isNull("possible_idps")) {
				_possibleIdentityProvidersArrayList = new ArrayList<IdentityProvider>();
				JSONObject idpsObjectArray = jsonObject.getJSONObject("possible_idps");
				JSONArray idpNamesArray = idpsObjectArray.names();
				// names() is null for an empty object
				if (idpNamesArray != null) {
					for (int i = 0; i < idpNamesArray.length(); i++) {
						// Each key of possible_idps is a provider name, passed to IdentityProvider
						// along with the object it maps to.
						JSONObject idpJSONObject = idpsObjectArray.getJSONObject(idpNamesArray.getString(i));
						IdentityProvider idp = new IdentityProvider(idpNamesArray.getString(i), idpJSONObject);
						// Providers whose full logo URL is null are dropped, so the list holds
						// only providers with a logo.
						if (idp.getFullLogoURL() != null) {
							_possibleIdentityProvidersArrayList.add(idp);
						}
					}
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "Exception occurred: " + e.toString());
		}
	}
}
