/*
 * Checked exception for an invalid language code; its four constructors mirror Exception's and
 * hand the message and cause unchanged to the superclass.
 */
package ca.zenvazo.optinlibrary.exceptions;

import android.support.annotation.Nullable;

public final class InvalidLanguageCodeException extends Exception {
    public InvalidLanguageCodeException() {
        super();
    }

    public InvalidLanguageCodeException(@Nullable String msg) {
        super(msg);
    }

    public InvalidLanguageCodeException(@Nullable Throwable t) {
        super(t);
    }

    public InvalidLanguageCodeException(@Nullable String msg, @Nullable Throwable t) {
        super(msg, t);
    }
}
