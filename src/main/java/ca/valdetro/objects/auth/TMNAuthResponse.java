/*
 * Parses an authentication response: status and status_code from the top level, then role, user,
 * device and filter from the nested "data" object, and a device_errors array from the top level
 * again. Each nested part is handed to the Role, User, Device or DeviceError constructor. A
 * JSONException ends parsing with a log entry, leaving every later field at its initial value.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMNAuthResponse implements Serializable {
    private static final long serialVersionUID = -6080990139991756299L;
    public static final String TAG = "TMNAuthResponse";

    private String _status = null;
    private Integer _statusCode = null;

    private Role _role = null;
    private User _user = null;
    /**
     * Starts as a Device built from null, so getDevice returns that object rather than null when
     * the response carries no device entry.
     */
    private Device _device = new Device(null);
    private String _filter = null;
    private ArrayList<DeviceError> _deviceErrors;

    public String getStatus() { return _status; }
    public Integer getStatusCode() { return _statusCode; }
    public Role getRole() { return _role; }
    public User getUser() { return _user; }
    public Device getDevice() { return _device; }
    public String getFilter() { return _filter; }
    /**
     * True whenever device_errors was present and non-null, even when the array was empty.
     */
    public boolean hasDeviceErrors() { return _deviceErrors != null; }
    public ArrayList<DeviceError> getDeviceErrors() { return _deviceErrors; }

    public TMNAuthResponse(JSONObject authData) {
        try {
            if (!authData.isNull("status")) {
                _status = authData.getString("status");
            }

            if (!authData.isNull("status_code")) {
                _statusCode = authData.getInt("status_code");
            }

            // role, user, device and filter are read only from inside "data"; when data is absent
            // or null they keep their initial values.
            if (!authData.isNull("data")) {
                JSONObject authDataObject = authData.getJSONObject("data");
                if (!authDataObject.isNull("role")) {
                    _role = new Role(authDataObject.getJSONObject("role"));
                }

                if (!authDataObject.isNull("user")) {
                    _user = new User(authDataObject.getJSONObject("user"));
                }

                if (!authDataObject.isNull("device")) {
                    _device = new Device(authDataObject.getJSONObject("device"));
                }

                if (!authDataObject.isNull("filter")) {
                    _filter = authDataObject.getString("filter");
                }
            }

            // device_errors sits at the top level beside status, not inside data, and the list is
            // created only here.
            if (!authData.isNull("device_errors")) {
                JSONArray deviceErrorsJson = authData.getJSONArray("device_errors");
                _deviceErrors = new ArrayList<>();
                for (int i=0; i < deviceErrorsJson.length(); i++) {
                    _deviceErrors.add(new DeviceError(deviceErrorsJson.getJSONObject(i)));
                }
            }
        } catch (JSONException e){
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
