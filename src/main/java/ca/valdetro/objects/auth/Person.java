package ca.valdetro.objects.auth;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class Person {
	public static final String TAG = "Person";
	
	private String _email;			// String
	private String _shortProvince;	// String
	private String _longProvince;	// String
	private String _accessString;	// Unknown
	
	/**
	 * Returns the _email String field.
	 * 
	 * @return The _email String field.
	 */
	public String getEmail() {
		return _email;
	}
	
	/**
	 * Returns the _shortProvince String field.
	 * 
	 * @return The _shortProvince String field.
	 */
	public String getShortProvince() {
		return _shortProvince;
	}

	/**
	 * Returns the _longProvince String field.
	 * 
	 * @return The _longProvince String field.
	 */
	public String getLongProvince() {
		return _longProvince;
	}

	/**
	 * Returns the _accessString String field.
	 * 
	 * @return The _accessString String field.
	 */
	public String getAccessString() {
		return _accessString;
	}

	/**
	 * Positional: indexes 2 to 5 hold email, short province, long province and access string, and
	 * 0 and 1 are skipped. A shorter array throws and keeps the fields before the missing index.
	 */
	public Person(JSONArray json_array) {
		try{
			_email = json_array.getString(2);
			_shortProvince = json_array.getString(3);
			_longProvince = json_array.getString(4);
			_accessString = json_array.getString(5);
		}catch(JSONException e){
			Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
