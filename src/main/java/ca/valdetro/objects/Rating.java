/*
 * Builds a serializable content rating from JSON, unwrapping an optional data envelope and
 * delegating the nested rating_authority object to RatingAuthority. Boxed types are used so a null
 * field means the key was absent, null or never reached.
 */
package ca.valdetro.objects;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating implements Serializable {

    private static final long serialVersionUID = -4233643343998361973L;
    private String _idString = null;
    private String _nameString = null;
    private String _descriptionString = null;
    private RatingAuthority _ratingAuthority = null;
    /**
     * Null tells callers there is no index, which a primitive int could not show.
     */
    private Integer _orderIndexInteger = null;
    private Boolean _isMatureBoolean = null;

    public Rating(JSONObject jsonObject) {
        try {
            // Keys are read in the order below. A JSONException, such as is_mature not being a
            // boolean, is only logged, leaving that field and every later one null.
            if (!jsonObject.isNull("data")) {
                jsonObject = jsonObject.getJSONObject("data");
            }

            if (!jsonObject.isNull("id")) {
                this._idString = jsonObject.getString("id");
            }

            if (!jsonObject.isNull("name")) {
                this._nameString = jsonObject.getString("name");
            }

            if (!jsonObject.isNull("description")) {
                this._descriptionString = jsonObject.getString("description");
            }

            // The nested object is built only when present. Its own parse errors are handled
            // inside RatingAuthority and do not reach this catch.
            if (!jsonObject.isNull("rating_authority")) {
                JSONObject ratingAuthorityJSONObject = jsonObject.getJSONObject("rating_authority");
                this._ratingAuthority = new RatingAuthority(ratingAuthorityJSONObject);
            }

            if (!jsonObject.isNull("order_index")) {
                this._orderIndexInteger = jsonObject.getInt("order_index");
            }

            if (!jsonObject.isNull("is_mature")) {
                this._isMatureBoolean = jsonObject.getBoolean("is_mature");
            }
        } catch (JSONException e) {
            Log.e("Content", "Exception occurred: " + e.toString());
        }
    }

    public String getIdString() {
        return _idString;
    }

    public String getNameString() {
        return _nameString;
    }

    public String getDescriptionString() {
        return _descriptionString;
    }

    public RatingAuthority getRatingAuthority() {
        return _ratingAuthority;
    }

    public Integer getOrderIndexInteger() {
        return _orderIndexInteger;
    }

    public Boolean getIsMatureBoolean() {
        return _isMatureBoolean;
    }
}
