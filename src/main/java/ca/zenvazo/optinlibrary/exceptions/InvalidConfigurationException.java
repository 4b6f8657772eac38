/*
 * Checked exception for an invalid configuration; its four constructors mirror Exception's and
 * pass the message and cause straight to the superclass.
 */
package ca.zenvazo.optinlibrary.exceptions;

import android.support.annotation.Nullable;

public final class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(@Nullable String msg) {
        super(msg);
    }

    public InvalidConfigurationException(@Nullable Throwable t) {
        super(t);
    }

    public InvalidConfigurationException(@Nullable String msg, @Nullable Throwable t) {
        super(msg, t);
    }
}
