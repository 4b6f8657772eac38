/*
 * Builds a role from a JSON object, accepting either the bare role or one wrapped under a "data"
 * key, and copies each present field into fields exposed by getters. Missing or JSON-null keys
 * leave the matching field null, and the nested role_type and max_rating objects are handed to
 * their own constructors. A JSONException anywhere stops parsing and is only logged, so fields
 * read before the failure keep their values and later ones stay null.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import ca.valdetro.objects.Rating;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Role implements Serializable {
    public static final String TAG = "Role";
    private static final long serialVersionUID = 8136684294519954883L;

    private Integer _id;
    private RoleType _roleType;
    private String _name;
    private Rating _maxRating;
    private String _lastWatchedUpdateTime;
    private Boolean mIsUpNextNagEnabled;
    private Boolean mIsUpNextEnabled;
    private Boolean _matureContentEnabled;

    public Integer getId() { return _id; }
    public RoleType getRoleType() { return _roleType; }
    public String getName() { return _name; }
    public Rating getMaxRating() { return _maxRating; }
    public String getLastWatchedUpdateTime() { return _lastWatchedUpdateTime; }
    public Boolean isMatureContentEnabled() { return _matureContentEnabled; }
    public void setMatureContentEnabled(boolean isEnabled) { _matureContentEnabled = isEnabled; }

    public Boolean isUpNextEnabled() { return mIsUpNextEnabled; }

    public Boolean isUpNextNagEnabled() { return mIsUpNextNagEnabled; }

    public Role(JSONObject roleData) {
        try {
            // Defaults to the object itself and is replaced only when a non-null "data" entry
            // exists, so the wrapped and bare forms are read with the same keys below.
            JSONObject roleObject = roleData;

            if (!roleData.isNull("data")) {
                roleObject = roleData.getJSONObject("data");
            }

            if (!roleObject.isNull("id")) {
                _id = roleObject.getInt("id");
            }

            if (!roleObject.isNull("role_type")) {
                _roleType = new RoleType(roleObject.getJSONObject("role_type"));
            }

            if (!roleObject.isNull("name")) {
                _name = roleObject.getString("name");
            }

            if (!roleObject.isNull("max_rating")) {
                _maxRating = new Rating(roleObject.getJSONObject("max_rating"));
            }

            if (!roleObject.isNull("last_watched_update_time")) {
                _lastWatchedUpdateTime = roleObject.getString("last_watched_update_time");
            }

            if (!roleObject.isNull("upnext_enabled")) {
                mIsUpNextEnabled = roleObject.getBoolean("upnext_enabled");
            }

            if (!roleObject.isNull("upnext_nag_enabled")) {
                mIsUpNextNagEnabled = roleObject.getBoolean("upnext_nag_enabled");
            }

            if (!roleObject.isNull("mature_content_enabled")) {
                // getBoolean accepts JSON booleans and the strings "true"/"false"; any other form
                // throws and falls through to the string check below.
                try {
                    _matureContentEnabled = roleObject.getBoolean("mature_content_enabled");
                }catch (Exception e){
                    // A value of 1 or "1" becomes true and 0 or "0" becomes false, because only
                    // the text "1" (ignoring case) counts as enabled.
                    _matureContentEnabled = "1".equalsIgnoreCase(roleObject.getString("mature_content_enabled"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR: " + e.getMessage());
            e.printStackTrace();
        }

    }
}
