package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentityResponse extends AkamaiResponse implements Serializable {
	public static final String TAG = "IdentityResponse";
	private static final long serialVersionUID = 9041332870000000199L;
	
	private String _aisuid = null;
	private String _authnInfo = null;
	private ArrayList<String> _uids;
	private String _nameId =null;
	private ArrayList<String> _provinces;
	private Person _person = null;
	private ArrayList<String> _parentalControlLimits;
	
	/**
	 * All fields live under identity and its attributes; when either is absent, the matching
	 * fields stay null. Any exception is caught below and keeps what was already parsed.
	 */
	public IdentityResponse(JSONObject json_object) {
		super(json_object);
		
		try {
			if(json_object != null) {
				// Identity Object
				if(!json_object.isNull("identity")) {
					JSONObject identityObject = json_object.getJSONObject("identity");					
					
					// AisUid
					if(!identityObject.isNull("aisuid")) {
						_aisuid = identityObject.getString("aisuid");
					}
					
					// AuthNInfo
					if(!identityObject.isNull("authn_info")) {
						_authnInfo = identityObject.getString("authn_info");
					}
					
					// Name ID
					if(!identityObject.isNull("name_id")) {
						_nameId = identityObject.getString("name_id");
					}
					
					// Attributes
					if(!identityObject.isNull("attributes")) {
						JSONObject attributeObject = identityObject.getJSONObject("attributes");
						
						// UIDs
						try {
							// A missing or non-array uid leaves _uids null rather than empty.
							JSONArray uidsArray = attributeObject.getJSONArray("uid");
							_uids = new ArrayList<String>();
							for(int i=0; i < uidsArray.length(); i++) {
								_uids.add(uidsArray.getString(i));
							}
						} catch(Exception ex) {
							// No UIDs
						}
						
						// Province(s)
						_provinces = new ArrayList<String>();
						// The list is created first, so it is non-null whenever attributes is
						// present. province may be an array of strings or a single string.
						try {
							JSONArray provincesArray = attributeObject.getJSONArray("province");
							for(int i=0; i < provincesArray.length(); i++) {
								_provinces.add(provincesArray.getString(i));
							}
						} catch(Exception ex) {
							// Not an array - extract it as a string
							if(attributeObject.has("province")) {
								String province = attributeObject.getString("province");
								_provinces.add(province);
							}
						}
						
						// Person
						if(!attributeObject.isNull("person")) {
							// person is a JSON array; Person reads its fields by position.
							_person = new Person(attributeObject.getJSONArray("person"));
						}
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the _aisuid field.
	 * @return The _aisuid String field
	 */
	public String getAisUid() {
		return _aisuid;
	}
	
	/**
	 * Returns the _authnInfo String field
	 * @return The _authnInfo String field
	 */
	public String getAuthNInfo() {
		return _authnInfo;
	}
	
	/**
	 * Returns the _parentalControlLimits ArrayList field
	 * @return The _parentalControlLimits ArrayList field
	 */
	public ArrayList<String> getParentalControlLimits() {
		return _parentalControlLimits;
	}
	
	/**
	 * Returns the _uids ArrayList field
	 * @return The _uids ArrayList field
	 */
	public ArrayList<String> getUids() {
		return _uids;
	}
	
	/**
	 * Returns the _provinces ArrayList field
	 * @return The _provinces ArrayList field
	 */
	public ArrayList<String> getProvinces() {
		return _provinces;
	}
	
	/**
	 * Returns the _nameId String field
	 * @return The _nameId String field
	 */
	public String getNameId(){
		return _nameId;
	}
	
	/**
	 * Returns the _person Person field
	 * @return The _person Person field
	 */
	public Person getPerson() {
		return _person;
	}
}
