/*
 * Collects every "url" string from data.affiliates, where each affiliate key maps to an array of
 * objects carrying a "url". URLs from all affiliates are flattened into one list, and duplicates
 * are kept. The list is empty when "data" or "affiliates" is missing or null. A JSONException
 * stops collection, keeps the URLs found so far, and is logged.
 */
package ca.valdetro.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLWhitelistModel {

	public static final String TAG = "URLWhitelistModel";

	private ArrayList<String> _urls = new ArrayList<String>();

	public ArrayList<String> getURLs() {
		return _urls;
	}

	public URLWhitelistModel(JSONObject jsonObject) {

		try {
			if (!jsonObject.isNull("data")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (!data.isNull("affiliates")) {
					JSONObject affiliates = data.getJSONObject("affiliates");
					JSONArray names = affiliates.names();
					// names() is null for an empty object
					if (names != null) {
						for (int i = 0; i < names.length(); i++) {
							JSONArray urls = affiliates.getJSONArray(names.getString(i));
							for (int j = 0; j < urls.length(); j++) {
								// An entry without a "url" string makes getString throw, ending
								// collection at this point.
								_urls.add(urls.getJSONObject(j).getString("url"));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e("AtoZModel", "Exception occurred: " + e.toString());
		}

	}
}
