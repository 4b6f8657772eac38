/*
 * Checked exception for an invalid flow type; its four constructors mirror Exception's and hand
 * the message and cause unchanged to the superclass.
 */
package ca.zenvazo.optinlibrary.exceptions;

import android.support.annotation.Nullable;

public final class InvalidFlowTypeException extends Exception {
    public InvalidFlowTypeException() {
        super();
    }

    public InvalidFlowTypeException(@Nullable String msg) {
        super(msg);
    }

    public InvalidFlowTypeException(@Nullable Throwable t) {
        super(t);
    }

    public InvalidFlowTypeException(@Nullable String msg, @Nullable Throwable t) {
        super(msg, t);
    }
}
