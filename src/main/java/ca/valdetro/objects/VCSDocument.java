/*
 * Holds one document's fields, parsed once from a JSONObject and then exposed through read-only
 * getters. Nothing sets a field after construction. getPhPosInteger is the only accessor that
 * derives a value: it turns the stored position string into an integer.
 */
package ca.valdetro.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VCSDocument implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TAG = "VCSDocument";
	private String _operation;
	private String _type;
	private String _platformId;
	/**
	 * Starts as an empty string, so getContentId returns "" rather than null when content_id is
	 * absent or null.
	 */
	private String _contentId="";
	private Integer _beaconTimestamp;
	private String _aisUid;
	private String _phPos;
	private String _namespace;

	/**
	 * json_object must not be null, because isNull is called on it directly. Each key is read only
	 * when it is present and non-null, so an absent key leaves its field at the default.
	 */
	public VCSDocument(JSONObject json_object){
		try{
			if(!json_object.isNull("operation")){
				_operation = json_object.getString("operation");
			}
			if(!json_object.isNull("_type")){
				_type = json_object.getString("_type");
			}
			if(!json_object.isNull("platform_id")){
				_platformId = json_object.getString("platform_id");
			}
			if(!json_object.isNull("content_id")){
				_contentId = json_object.getString("content_id");
			}
			// getInt also accepts a numeric string such as "42". A non-numeric value throws and
			// ends parsing here.
			if(!json_object.isNull("beacon_ts")){
				_beaconTimestamp = json_object.getInt("beacon_ts");
			}
			if(!json_object.isNull("aisuid")){
				_aisUid = json_object.getString("aisuid");
			}
			if(!json_object.isNull("ph_pos")){
				_phPos = json_object.getString("ph_pos");
			}
			if(!json_object.isNull("namespace")){
				_namespace = json_object.getString("namespace");
			}
		}catch(JSONException je){
			// A malformed field stops parsing; the fields read so far are kept
		} // END OF try-catch
	}

	public String getOperation(){
		return _operation;
	}
	
	public String getType(){
		return _type;
	}
	
	public String getPlatformId(){
		return _platformId;
	}
	
	public String getContentId(){
		return _contentId;
	}
	
	public Integer getBeaconTimestamp(){
		return _beaconTimestamp;
	}
	
	public String getAisUid(){
		return _aisUid;
	}
	
	public String getPhPos(){
		return _phPos;
	}
	
	/**
	 * Returns 0 for a null position or for "00:00:00"; otherwise it returns the value parsed as a
	 * base-10 integer. For example, "90" gives 90, while "00:01:30" fails to parse, is logged, and
	 * also yields 0.
	 */
	public Integer getPhPosInteger(){
		Integer phPositionInteger = 0;
		if(_phPos == null){
			phPositionInteger = 0;
		}else if(_phPos.equalsIgnoreCase("00:00:00")){
			phPositionInteger = 0;
		}else{
			try{
				phPositionInteger = Integer.parseInt(_phPos);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}// END OF IF-ELSE THAT PARSES THE _phPos OF THE VCSDocument OBJECT TO GET THE INTEGER VALUE FOR THAT STRING TIME
		return phPositionInteger;
	}
	
	public String getNamespace(){
		return _namespace;
	}
}
