/*
 * Builds log tags from strings, objects or classes, and exposes logging entry points for each
 * level. Every LOG method has an empty body, so calls compile and their message arguments are
 * still built, but nothing is written.
 */
package ca.zenvazo.optinlibrary.common.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Don't use this when obfuscating class names!
     */
    @NonNull
    public static String makeLogTag(@NonNull final String str) {
        // A string longer than 23 characters is cut to its first 22, so a 30-character class name
        // yields a 22-character tag; shorter strings pass through unchanged.
        if (str.length() > 23) {
            return str.substring(0, 22);
        }
        return str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    @NonNull
    public static String makeLogTag(@NonNull final Object object) {
        // Uses the runtime class, so a subclass instance is tagged with the subclass's name.
        return makeLogTag(object.getClass());
    }

    /**
     * Don't use this when obfuscating class names!
     */
    @NonNull
    public static String makeLogTag(@NonNull final Class<?> cls) {
        // The tag source is the simple name, without the package.
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(@NonNull final String tag, @Nullable final String message) {
    }

    @SuppressWarnings("unused")
    public static void LOGD(@NonNull final String tag, @Nullable final String message, @Nullable final Throwable cause) {
    }

    public static void LOGV(@NonNull final String tag, @Nullable final String message) {
    }

    @SuppressWarnings("unused")
    public static void LOGV(@NonNull final String tag, @Nullable final String message, @Nullable final Throwable cause) {
    }

    public static void LOGI(@NonNull final String tag, @Nullable final String message) {
    }

    @SuppressWarnings("unused")
    public static void LOGI(@NonNull final String tag, @Nullable final String message, @Nullable final Throwable cause) {
    }

    public static void LOGW(@NonNull final String tag, @Nullable final String message) {
    }

    public static void LOGW(@NonNull final String tag, @Nullable final String message, @Nullable final Throwable cause) {
    }

    public static void LOGE(@NonNull final String tag, @Nullable final String message) {
    }

    public static void LOGE(@NonNull final String tag, @Nullable final String message, @Nullable final Throwable cause) {
    }
}
