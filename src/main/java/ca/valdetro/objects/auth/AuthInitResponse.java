package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response object for a call to authinit
 * 
 */
public class AuthInitResponse extends AkamaiResponse implements Serializable {
	public static final String TAG = "AuthInitResponse";
	private static final long serialVersionUID = 7304881566478397035L;
	private String _queryToken = null;
	private boolean _authenticated = false;
	private String _aisuid = null;
	private ArrayList<IdentityProvider> _idps;
	
	/**
	 * Fields are read in order. A JSONException stops the rest but keeps what was already set;
	 * isAuthenticated() stays false unless authenticated was read.
	 */
	public AuthInitResponse(JSONObject json_object) {
		super(json_object);
		
		try {
			// Query Token
			if(!json_object.isNull("querytoken")) {
				_queryToken = json_object.getString("querytoken");
			}
			
		  	// Authenticated
	    	if(!json_object.isNull("authenticated")) {
	    		_authenticated = json_object.getBoolean("authenticated");
	    	}
	    	
	        // AisUid
	        if(!json_object.isNull("aisuid")) {
	        	_aisuid = json_object.getString("aisuid");
	        }
	        
	        // Identity Providers
	        if(!json_object.isNull("idps")) {
	        	// The list stays null when idps is absent or null, and is empty when idps is an
	        	// object with no keys.
	        	_idps = new ArrayList<IdentityProvider>();
		        JSONObject idpsObjectArray = json_object.getJSONObject("idps");
		        JSONArray idpNamesArray = idpsObjectArray.names();
		        
		        // names() is null for an empty object
		        if(idpNamesArray != null) {
			        for(int i = 0; i < idpNamesArray.length(); i++) {
			        	JSONObject idpJSONObject = idpsObjectArray.getJSONObject(idpNamesArray.getString(i));
			        	// Each key of the idps object becomes the provider's id; its value holds
			        	// the provider's other fields.
			        	IdentityProvider idp = new IdentityProvider(idpNamesArray.getString(i), idpJSONObject);
			        	_idps.add(idp);
			        }
		        }
	        }
		} catch(JSONException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the _authenticated field.
	 * 
	 * @return Is the user authenticated
	 */
	public boolean isAuthenticated() {
		return _authenticated;
	}
	
	/**
	 * Returns _aisuid field.
	 * 
	 * @return The users unique AisUid
	 */
	public String getAisUid() {
		return _aisuid;
	}
	
	/**
	 * Returns the _queryToken field.
	 * 
	 * @return The query token
	 */
	public String getQueryToken() {
		return _queryToken;
	}
	
	/**
	 * Returns the _idps field.
	 * 
	 * @return Identity Providers for the user.
	 */
	public ArrayList<IdentityProvider> getIdentityProviders() {
		return _idps;
	}
}
