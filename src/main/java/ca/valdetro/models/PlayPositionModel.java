/*
 * Parses a play-position response into an optional "jsig_block", a "_type" string and a list of
 * VCSDocument objects. The document list is built from the "documents" array when present and from
 * the whole object otherwise. A logged JSONException thrown before the list is built leaves it
 * null. One thrown during the loop leaves the list partly filled.
 */
package ca.valdetro.models;

import android.util.Log;

import ca.valdetro.objects.VCSDocument;
import ca.valdetro.objects.auth.JSigBlock;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayPositionModel {
	public static final String TAG = "PlayPositionModel";
	private JSigBlock _jsigBlock;
	private String _type;
	private ArrayList<VCSDocument> _documents;

	public JSigBlock getJsigBlock() {
		return _jsigBlock;
	}

	public String getType() {
		return _type;
	}

	public ArrayList<VCSDocument> getVCSDocuments() {
		return _documents;
	}

	public PlayPositionModel(JSONObject jsonObject) {
		try {
			if(!jsonObject.isNull("jsig_block"))
				_jsigBlock = new JSigBlock(jsonObject.getJSONObject("jsig_block"));
			// The key is "_type" with a leading underscore, not "type".
			if(!jsonObject.isNull("_type"))
				_type = jsonObject.getString("_type");
			if(!jsonObject.isNull("documents")){
				_documents = new ArrayList<VCSDocument>();

				JSONArray documentsArray = jsonObject.getJSONArray("documents");
				for (int i = 0; i < documentsArray.length(); i++) {
					_documents.add(new VCSDocument(documentsArray.getJSONObject(i)));
				}
			}
			else{
				// no documents array: the object itself is the single document
				_documents = new ArrayList<VCSDocument>();
				_documents.add(new VCSDocument(jsonObject));
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSON ERROR: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
