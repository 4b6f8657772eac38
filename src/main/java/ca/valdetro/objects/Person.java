/*
 * Builds a serializable id-and-name record from a JSON object, unwrapping a data envelope first
 * when one is present. Missing or null keys leave the matching field null.
 */
package ca.valdetro.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Person implements Serializable {
	private static final long serialVersionUID = 1669572177073469727L;
	
	private Integer _idInteger = null;
    private String _nameString = null;
    
    public Person(JSONObject jsonObject) {
        try {
            // Accepts both {"data":{...}} and a bare object. Fields are read in order, so a
            // JSONException on id, such as a non-numeric value, also leaves name null, because the
            // exception is only logged.
            if (!jsonObject.isNull("data")) {
                jsonObject = jsonObject.getJSONObject("data");
            }
            
            if (!jsonObject.isNull("id")) {
                this._idInteger = jsonObject.getInt("id");
            }
            
            if (!jsonObject.isNull("name")) {
                this._nameString = jsonObject.getString("name");
            }
        } catch (JSONException e) {
            Log.e("Person", "Exception occurred: " + e.toString());
        }
    }
    
    public Integer getIdInteger() {
        return _idInteger;
    }
    
    public String getNameString() {
        return _nameString;
    }
}
