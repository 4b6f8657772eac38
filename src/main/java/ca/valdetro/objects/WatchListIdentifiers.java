/*
 * Pulls an ids object and an order index out of a watch-list JSON response, which may be wrapped
 * in a data object. setIdsJSONObject lets the ids be replaced afterwards.
 */
package ca.valdetro.objects;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchListIdentifiers{
	JSONObject _idsJSONObject = null;
	int _orderIndexInt = 0;	// DEFAULT VALUE IS 0
	
	public WatchListIdentifiers(JSONObject json_object){
		try{
    		// When data is present it replaces json_object. optJSONObject returns null if data is
    		// not an object, which leaves both fields at their defaults.
    		if(!json_object.isNull("data")){
    			json_object = json_object.optJSONObject("data");
    		}
			if(json_object != null){
				if(!json_object.isNull("ids")){
					_idsJSONObject = json_object.getJSONObject("ids");
				}
				if(!json_object.isNull("orderIndex")){
					_orderIndexInt = Integer.parseInt(json_object.getString("orderIndex"));
				}
			}
		}catch(JSONException je){
			Log.e("WatchListIdentifiers", "Exception occurred: "+je.toString());
		}
	}

	public JSONObject getIdsJSONObject(){
		return _idsJSONObject;
	}
	
	public void setIdsJSONObject(JSONObject ids_jsonobject){
		_idsJSONObject = ids_jsonobject;
	}
	
	public int getOrderIndexInt(){
		return _orderIndexInt;
	}
}
