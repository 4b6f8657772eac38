/*
 * Models one playback quality level parsed from a JSONObject: id, name, vam id, bandwidth limit, a
 * bit-rate range and an order index. The four ID_ constants are the id strings that getId can be
 * compared against.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackQuality implements Serializable {
	public static final String TAG = "PlaybackQuality";
	private static final long serialVersionUID = 7152806179329230376L;

	public static final String ID_ULTIMATE = "UL";
	public static final String ID_BEST = "HI";
	public static final String ID_BETTER = "MD";
	public static final String ID_GOOD = "LW";

	private String _id;				// String
	private String _name;			// String
	private String _vamId;			// String
	/**
	 * Kept as the raw string from bandwidth_limit; no numeric conversion is done here.
	 */
	private String _bandwidthLimit;	// Integer as string
	/**
	 * The Integer fields stay null, not 0, when their keys are missing, so unboxing them needs a
	 * null check.
	 */
	private Integer _minBitRate;	// Integer
	private Integer _maxBitRate;	// Integer
	private Integer _orderIndex;	// Integer

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public String getVamId() {
		return _vamId;
	}

	public String getBandwidthLimitString() {
		return _bandwidthLimit;
	}

	public Integer getMinBitRate() {
		return _minBitRate;
	}

	public Integer getMaxBitRate() {
		return _maxBitRate;
	}

	public Integer getOrderIndex() {
		return _orderIndex;
	}

	/**
	 * Keys are read in the order shown and a JSONException ends reading. A non-numeric
	 * min_bitrate, for example, is logged and leaves max_bitrate and order_index null as well.
	 */
	public PlaybackQuality(JSONObject json_object) {
		try {
			// ID
			if (!json_object.isNull("id"))
				_id = json_object.getString("id");

			// Name
			if (!json_object.isNull("name"))
				_name = json_object.getString("name");

			// VAM ID
			if (!json_object.isNull("vam_id"))
				_vamId = json_object.getString("vam_id");

			// Bandwidth Limit
			if (!json_object.isNull("bandwidth_limit"))
				_bandwidthLimit = json_object.getString("bandwidth_limit");

			// Min Bitrate
			if (!json_object.isNull("min_bitrate"))
				_minBitRate = json_object.getInt("min_bitrate");

			// Max Bitrate
			if (!json_object.isNull("max_bitrate"))
				_maxBitRate = json_object.getInt("max_bitrate");

			// Order Index
			if (!json_object.isNull("order_index"))
				_orderIndex = json_object.getInt("order_index");

		} catch (JSONException e) {
			Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
