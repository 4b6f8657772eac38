package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"poster_image": {
 * 			"id": 380,
 * 			"uuid": "e2bc17e206504c96aca9a323ac3d4696",
 * 			"created_at": "2014-09-09T16:10:59Z",
 * 			"updated_at": "2014-09-12T16:16:15Z",
 * 			"image_type": null,
 * 			"service_id": "v1.0/9390b06b0d1940849dd24aa9110d6121",
 * 			"height": 900,
 * 			"width": 1500
 * 		}
 *
 * Only the uuid is kept: image URLs are built from it (APIConstants.getImageURLString).
 * */
public class ImageModel implements Serializable {

	private static final long serialVersionUID = 2871454925463392614L;

	@SerializedName("uuid")    private String mUUID;

	/**
	 * Constructor
	 */
	public ImageModel() {
		// A missing "uuid" key gives "" rather than null.
		mUUID = "";
	}

	/**
	 * Getters
	 */
	public String getUUID() { return mUUID; }
}
