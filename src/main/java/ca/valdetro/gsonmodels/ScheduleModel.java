/*
 * Maps a schedule object from JSON: a linear flag and the start and end dates. The sample's "id"
 * key has no matching field, so Gson skips it.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * sample output:
 * 		"schedule": {
 *			"is_linear": true,
 *			"start_date": "2013-01-16T05:00:00Z",
 *			"end_date": "2013-06-20T05:00:00Z",
 *			"id": 15735
 *		},
 * */
public class ScheduleModel implements Serializable{

	private static final long serialVersionUID = -2029059704403088746L;

	@SerializedName("is_linear")  private boolean mIsLinearBoolean  = false;
	/**
	 * Dates stay as the raw ISO-8601 text, such as "2013-01-16T05:00:00Z", and are not parsed
	 * here; both are "" when absent.
	 */
	@SerializedName("start_date") private String mStartDateString = "";
	@SerializedName("end_date")   private String mEndDateString   = "";
	
	
	/**
	 * Getters
	 * */
	public boolean getIsLinearBoolean()  { return mIsLinearBoolean;  }
	public String getStartDateString() { return mStartDateString; }
	public String getEndDateString()   { return mEndDateString;   }
}
