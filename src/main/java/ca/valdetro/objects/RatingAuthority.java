/*
 * Serializable holder for a rating authority's id, read from the id key of a JSON object. The id
 * stays null when the key is missing or null.
 */
package ca.valdetro.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingAuthority implements Serializable {

    private static final long serialVersionUID = -431957388667699725L;
    public static final String TAG = "RatingAuthority";
    private String _id;

    public String getId() {
        return _id;
    }

    public RatingAuthority(JSONObject jsonObject) {
        try {
            // A JSONException is logged and swallowed, so construction never fails on bad input.
            if (!jsonObject.isNull("id")) {
                this._id = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
