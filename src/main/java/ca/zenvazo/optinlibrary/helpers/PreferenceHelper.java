/*
 * Stores and reads back a subscriber id and the last opt-in decision state, together with the time
 * it was saved, through the key-value helpers of its base class. The decision state is written in
 * its toString form and parsed again with DecisionState.from, so the two must round-trip. Reads
 * fall back to null, UNDECIDED or zero when nothing usable is stored.
 */
package ca.zenvazo.optinlibrary.helpers;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.common.utils.AbsPreferenceHelper;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.exceptions.InvalidDecisionStateException;

public final class PreferenceHelper extends AbsPreferenceHelper {
    @NonNull
    private static final String TAG = LogUtils.makeLogTag(PreferenceHelper.class);

    public static void setSubId(@NonNull Context context, @Nullable String subId) {
        LogUtils.LOGD(TAG, "setSubId() called with: subId = [" + subId + "]");
        setPreference(context, "SUBID", subId);
    }

    @Nullable
    public static String getSubId(@NonNull Context context) {
        // Returns null when no id has been stored.
        return getPreference(context, "SUBID", null);
    }

    public static void resetLastDecisionState(@NonNull Context context) {
        LogUtils.LOGD(TAG, "resetLastDecisionState() called with: context = [" + context + "]");
        // A null state and a zero timestamp equal the defaults the getters read with, so after a
        // reset the pair looks as if it had never been set.
        setPreference(context, "LAST_DECISIONSTATE", null);
        setPreference(context, "LAST_DECISIONSTATE_TIMESTAMP", 0L);
    }

    public static void setLastDecisionState(@NonNull Context context, @NonNull OptIn.DecisionState decisionState) {
        long currentTimestamp = System.currentTimeMillis();
        // The timestamp is wall-clock milliseconds taken once, so both preferences and the log
        // line refer to the same instant.
        setPreference(context, "LAST_DECISIONSTATE_TIMESTAMP", currentTimestamp);
        setPreference(context, "LAST_DECISIONSTATE", decisionState.toString());
        LogUtils.LOGD(TAG, "setLastDecisionState() called with: " +
                "context = [" + context + "], decisionState = [" + decisionState + "], " +
                "currentTimestamp = [" + currentTimestamp + "]");
    }

    @NonNull
    public static OptIn.DecisionState getLastDecisionState(@NonNull Context context) {
        LogUtils.LOGD(TAG, "getLastDecisionState() called with: context = [" + context + "]");

        OptIn.DecisionState state;
        try {
            String decisionStateString = getPreference(context, "LAST_DECISIONSTATE", null);

            // A missing value is raised as the same exception type, so the single catch block
            // below handles it like any other InvalidDecisionStateException.
            if (decisionStateString == null) {
                throw new InvalidDecisionStateException("Value in preference is null");
            }

            state = OptIn.DecisionState.from(decisionStateString);
        } catch (InvalidDecisionStateException e) {
            LogUtils.LOGE(TAG, "getLastDecisionState: " + e.getMessage(), e);
            LogUtils.LOGD(TAG, "getLastDecisionState: " +
                    "Returning = [" + OptIn.DecisionState.UNDECIDED + "]");
            // Because of this fallback the method never returns null, and callers cannot tell a
            // stored UNDECIDED from a missing value.
            state = OptIn.DecisionState.UNDECIDED;
        }
        return state;
    }

    @IntRange(from = 0)
    public static long getLastDecisionStateTimestamp(@NonNull Context context) {
        // Zero means nothing was saved or the state was reset.
        long timestamp = getPreference(context, "LAST_DECISIONSTATE_TIMESTAMP", 0L);
        LogUtils.LOGD(TAG, "getLastDecisionStateTimestamp() " +
                "called with: context = [" + context + "] - Returning = [" + timestamp + "]");
        return timestamp;
    }
}
