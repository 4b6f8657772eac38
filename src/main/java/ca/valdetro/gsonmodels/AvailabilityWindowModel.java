/*
 * Holds an availability window read from JSON as two date strings, and decides from them whether
 * playback should be offered right now.
 */
package ca.valdetro.gsonmodels;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AvailabilityWindowModel implements Serializable {

    // Fields
    private static final long serialVersionUID = -7562901876458633715L;
    private static final String TAG = AvailabilityWindowModel.class.getSimpleName();

    @SerializedName("window_start")
    private String mWindowStartString;

    @SerializedName("window_end")
    private String mWindowEndString;

    // Constructors
    public AvailabilityWindowModel() {
        mWindowStartString = "";
        mWindowEndString = "";
    }

    // Getters
    public String getWindowStartString() { return mWindowStartString; }
    public String getWindowEndString() { return mWindowEndString; }

    // Public Usability Methods
    public boolean shouldShowPlayButton() {
        // No start string means no window restriction, so the button is shown; a start without an
        // end hides it below.
        if (getWindowStartString().isEmpty()) {
            return true;
        }
        // Day name, day, month name, year, 24-hour time and numeric zone offset; the English
        // locale lets day and month names parse whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        String startDateString = getWindowStartString();
        String endDateString = getWindowEndString();
        if (startDateString.isEmpty() || endDateString.isEmpty()) {
            return false;
        }
        try {
            Date startDate = sdf.parse(startDateString);
            Date endDate = sdf.parse(endDateString);
            // Both bounds are inclusive: a start or an end equal to the current moment still shows
            // the button.
            if(startDate.getTime() <= System.currentTimeMillis() && endDate.getTime() >= System.currentTimeMillis()) {
                return true;
            }
        } catch (ParseException e) {
            // A string in any other format is logged and falls through to false, hiding the
            // button.
            Log.e(TAG, e.toString());
        }
        return false;
    }

}
