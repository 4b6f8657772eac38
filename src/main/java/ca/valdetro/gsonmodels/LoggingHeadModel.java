package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Logging configuration: whether log entries are collected and how many seconds LoggingHelperBell
 * waits before sending a batch (its "is_log_enabled" and "waiting_time" preferences).
 * Sample: {"is_log_enabled": true, "waiting_time": 60}
 */
public class LoggingHeadModel implements Serializable {

    private static final long serialVersionUID = -2342127718913062297L;

    @SerializedName("is_log_enabled")
    private boolean mIsLogEnabledBoolean;

    @SerializedName("waiting_time")
    private int mWaitingTimeInteger;

    public LoggingHeadModel() {
        // Same defaults as LoggingHelperBell uses when the preferences are unset.
        mIsLogEnabledBoolean = false;
        mWaitingTimeInteger = 60;
    }

    public boolean getIsLogEnabledBoolean() { return mIsLogEnabledBoolean; }

    public int getWaitingTimeInteger() { return mWaitingTimeInteger; }
}
