/*
 * Checked exception for a missing or unusable decision state; PreferenceHelper and
 * NetworkRequestBuilder throw it themselves and catch it to fall back or report.
 */
package ca.zenvazo.optinlibrary.exceptions;

import android.support.annotation.Nullable;

public final class InvalidDecisionStateException extends Exception {
    public InvalidDecisionStateException() {
        super();
    }

    public InvalidDecisionStateException(@Nullable String msg) {
        super(msg);
    }

    public InvalidDecisionStateException(@Nullable Throwable t) {
        super(t);
    }

    public InvalidDecisionStateException(@Nullable String msg, @Nullable Throwable t) {
        super(msg, t);
    }
}
