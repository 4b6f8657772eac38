/*
 * Parses the "data" array of a devices response into Device objects. The list is null when "data"
 * is missing or null and empty when the array is empty. A JSONException stops the loop, keeps
 * devices already added, and is logged. The argument must not be null.
 */
package ca.valdetro.models;

import android.util.Log;

import ca.valdetro.objects.auth.Device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDevicesModel {

	public static final String TAG = "GetDevicesModel";

	private ArrayList<Device> _devicesArrayList = null;

	public ArrayList<Device> getDevicesArrayList() {
		return _devicesArrayList;
	}

	public GetDevicesModel(JSONObject jsonObject) {
		try {

			if (!jsonObject.isNull("data")) {
				_devicesArrayList = new ArrayList<Device>();
				JSONArray deviceObjectsArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < deviceObjectsArray.length(); i++) {
					JSONObject deviceJSONObject = deviceObjectsArray.getJSONObject(i);
					Device device = new Device(deviceJSONObject);
					_devicesArrayList.add(device);
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "Exception occurred: " + e.toString());
		}
	}

}
