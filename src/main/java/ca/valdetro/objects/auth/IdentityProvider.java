package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model for an Identity Provider.
 *
 */
public class IdentityProvider implements Serializable {
	public static final String TAG = "IdentityProvider";
	private static final long serialVersionUID = -2109969205325099700L;
	
	// Fields
	private String _idString = null;
	private String _urlString = null;
	private String _displayNameString = null;
	private String _nameString = null;
	private String _fullLogoURL = null;
	
	/**
	 * The id comes from the caller; AuthInitResponse passes the key under which this provider sits
	 * in its idps object, not a value from this JSON body.
	 */
	public IdentityProvider(String _idString, JSONObject jsonObject){
		try{
			// Assigned before any parsing, so the id is kept even if a later field fails.
			this._idString = _idString;
			
			// URL String
			if(!jsonObject.isNull("url")){
				_urlString = jsonObject.getString("url");
			}
			
			// Display Name
            if(!jsonObject.isNull("display_name")) {
            	_displayNameString = jsonObject.getString("display_name");
            }
            
            // Name
            if(!jsonObject.isNull("name")) {
            	_nameString = jsonObject.getString("name");
            }
            
            // Logos
            if(!jsonObject.isNull("logos")) {
    			// Only the full logo is kept. When logos or full is absent, getFullLogoURL()
    			// returns null.
    			JSONObject logoObject = jsonObject.getJSONObject("logos");
    			
    			// Full logo
    			if(!logoObject.isNull("full")) {
    				_fullLogoURL = logoObject.getString("full");
    			}
    		}
		}catch(JSONException je){
			Log.e(TAG, "Exception occurred: "+je.toString());
		}// END OF try-catch
		
	}// END OF CONSTRUCTOR
	
	/**
	 * Getter to get _idString
	 * @return The _idString field
	 */
	public String getIdString() {
		return _idString;
	}
	
	/**
	 * Getter for _urlString
	 * @return The _urlString field
	 */
	public String getURLString() {
		return _urlString;
	}
	
	/**
	 * Getter for _displayNameString
	 * @return The _displayNameString field
	 */
	public String getDisplayNameString() {
		return _displayNameString;
	}
	
	/**
	 * Getter for _nameString
	 * @return The _nameString field
	 */
	public String getNameString() {
		return _nameString;
	}
	
	/**
	 * Getter for _fullLogoURL
	 * @return The _fullLogoURL field
	 */
	public String getFullLogoURL() {
		return _fullLogoURL;
	}
}// END OF IdentityProvider BASE CLASS
