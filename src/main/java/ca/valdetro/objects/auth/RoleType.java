/*
 * Reads a role type's id and name from a JSON object, leaving each null when its key is missing or
 * JSON null; a JSONException is logged and the object keeps whatever was read before it.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleType implements Serializable {
    public static final String TAG = "RoleType";
    private static final long serialVersionUID = 2239877327451766755L;

    private String _id;
    private String _name;

    public String getId() { return _id; }
    public String getName() { return _name; }

    public RoleType(JSONObject roleTypeData) {

        try {
            JSONObject roleTypeObject = roleTypeData;

            if (!roleTypeObject.isNull("id")) {
                // id is read with getString, so a numeric id arrives in its text form.
                _id = roleTypeObject.getString("id");
            }

            if (!roleTypeObject.isNull("name")) {
                _name = roleTypeObject.getString("name");
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
    }}
