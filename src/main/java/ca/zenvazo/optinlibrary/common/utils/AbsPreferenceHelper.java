package ca.zenvazo.optinlibrary.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A facade for easily handling retrieval and storage of shared preferences.
 */
@SuppressLint("CommitPrefEdits")
public abstract class AbsPreferenceHelper {
    /**
     * All helpers read and write one file named after the application package, in private mode, so
     * every caller shares the same key space.
     */
    @NonNull
    protected static SharedPreferences getSharedPreferences(@NonNull final Context context) {
        // The application context's package name is used so that any context from the same app
        // maps to the same file.
        return context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Set a string for the specified key in the shared preferences
     *
     * @param context reference to get shared preferences
     * @param key     the key to set the value for
     * @param value   the new value of the shared preference
     */
    public static void setPreference(@NonNull final Context context, @NonNull final String key, @Nullable final String value) {
        // Each setter opens its own editor and commits it, so setting several keys means several
        // separate disk writes.
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the file is saved. Its
        // success flag is ignored.
        editor.commit();
    }

    /**
     * Set a int for the specified key in the shared preferences
     *
     * @param context reference to get shared preferences
     * @param key     the key to set the value for
     * @param value   the new value of the shared preference
     */
    public static void setPreference(@NonNull final Context context, @NonNull final String key, final int value) {
        // Reading this key later with a getter of another type throws ClassCastException, so each
        // key must keep one type.
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Set a long for the specified key in the shared preferences
     *
     * @param context reference to get shared preferences
     * @param key     the key to set the value for
     * @param value   the new value of the shared preference
     */
    public static void setPreference(@NonNull final Context context, @NonNull final String key, final long value) {
        // Stored as a long, so it must be read back with the long getter, not the int one.
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Set a float for the specified key in the shared preferences
     *
     * @param context reference to get shared preferences
     * @param key     the key to set the value for
     * @param value   the new value of the shared preference
     */
    public static void setPreference(@NonNull final Context context, @NonNull final String key, final float value) {
        // Stored as a float, so it must be read back with the float getter.
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Set a boolean for the specified key in the shared preferences
     *
     * @param context reference to get shared preferences
     * @param key     the key to set the value for
     * @param value   the new value of the shared preference
     */
    public static void setPreference(@NonNull final Context context, @NonNull final String key, final boolean value) {
        // Stored as a boolean, so it must be read back with the boolean getter.
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Get the preference of the specified key from the shared preferences
     *
     * @param context      reference to get shared preferences
     * @param key          the key to get the preference value for
     * @param defaultValue the default value in case the shared preference doesn't exist for the key
     * @return the preference for the specified key
     */
    @Nullable
    public static String getPreference(@NonNull final Context context, @NonNull final String key, @Nullable final String defaultValue) {
        // A key stored with a null value is removed, so this returns defaultValue for it
        // afterwards.
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Get the preference of the specified key from the shared preferences
     *
     * @param context      reference to get shared preferences
     * @param key          the key to get the preference value for
     * @param defaultValue the default value in case the shared preference doesn't exist for the key
     * @return the preference for the specified key
     */
    public static int getPreference(@NonNull final Context context, @NonNull final String key, final int defaultValue) {
        // defaultValue is returned only when the key is absent. A stored 0 is returned as 0.
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    /**
     * Get the preference of the specified key from the shared preferences
     *
     * @param context      reference to get shared preferences
     * @param key          the key to get the preference value for
     * @param defaultValue the default value in case the shared preference doesn't exist for the key
     * @return the preference for the specified key
     */
    public static long getPreference(@NonNull final Context context, @NonNull final String key, final long defaultValue) {
        // Throws ClassCastException if the key was stored as an int.
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Get the preference of the specified key from the shared preferences
     *
     * @param context      reference to get shared preferences
     * @param key          the key to get the preference value for
     * @param defaultValue the default value in case the shared preference doesn't exist for the key
     * @return the preference for the specified key
     */
    public static float getPreference(@NonNull final Context context, @NonNull final String key, final float defaultValue) {
        // Throws ClassCastException if the key was stored with another type.
        return getSharedPreferences(context).getFloat(key, defaultValue);
    }

    /**
     * Get the preference of the specified key from the shared preferences
     *
     * @param context      reference to get shared preferences
     * @param key          the key to get the preference value for
     * @param defaultValue the default value in case the shared preference doesn't exist for the key
     * @return the preference for the specified key
     */
    public static boolean getPreference(@NonNull final Context context, @NonNull final String key, final boolean defaultValue) {
        // Returns defaultValue only when the key is absent, not when the stored value is false.
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Get and set the shared preference for the specified key
     *
     * @param context    reference to get shared preferences
     * @param key        the key of the shared preferences to get and set the value
     * @param value      the new value for the shared preference
     * @param valueIfNull the value to return in case the shared preference didn't exist for the key
     * @return the value of the shared preference before it got replaced
     */
    @Nullable
    public static String getAndSetPreference(@NonNull final Context context, @NonNull final String key, @Nullable final String value, @Nullable String valueIfNull) {
        // Reading and writing are two separate steps, not one atomic operation. Callers updating
        // the same key from several threads must coordinate themselves.
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The old value is read before the edit is applied, so the returned value is the one being
        // replaced.
        final String result = sharedPreferences.getString(key, valueIfNull);
        // Passing a null value removes the key. The next call then returns its valueIfNull.
        editor.putString(key, value);
        editor.commit();
        return result;
    }

    /**
     * Get and set the shared preference for the specified key
     *
     * @param context    reference to get shared preferences
     * @param key        the key of the shared preferences to get and set the value
     * @param value      the new value for the shared preference
     * @param valueIfNull the value to return in case the shared preference didn't exist for the key
     * @return the value of the shared preference before it got replaced
     */
    public static int getAndSetPreference(@NonNull final Context context, @NonNull final String key, final int value, int valueIfNull) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Example: with the key absent, a call with value 5 and valueIfNull 0 returns 0 and stores
        // 5. A following call with value 7 returns 5.
        final int result = sharedPreferences.getInt(key, valueIfNull);
        editor.putInt(key, value);
        editor.commit();
        return result;
    }

    /**
     * Get and set the shared preference for the specified key
     *
     * @param context    reference to get shared preferences
     * @param key        the key of the shared preferences to get and set the value
     * @param value      the new value for the shared preference
     * @param valueIfNull the value to return in case the shared preference didn't exist for the key
     * @return the value of the shared preference before it got replaced
     */
    public static long getAndSetPreference(@NonNull final Context context, @NonNull final String key, final long value, long valueIfNull) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The same read-then-write order applies. The result never reflects the value passed in.
        final long result = sharedPreferences.getLong(key, valueIfNull);
        editor.putLong(key, value);
        editor.commit();
        return result;
    }

    /**
     * Get and set the shared preference for the specified key
     *
     * @param context    reference to get shared preferences
     * @param key        the key of the shared preferences to get and set the value
     * @param value      the new value for the shared preference
     * @param valueIfNull the value to return in case the shared preference didn't exist for the key
     * @return the value of the shared preference before it got replaced
     */
    public static float getAndSetPreference(@NonNull final Context context, @NonNull final String key, final float value, float valueIfNull) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Uses the same read-then-write order as the other overloads.
        final float result = sharedPreferences.getFloat(key, valueIfNull);
        editor.putFloat(key, value);
        editor.commit();
        return result;
    }

    /**
     * Get and set the shared preference for the specified key
     *
     * @param context    reference to get shared preferences
     * @param key        the key of the shared preferences to get and set the value
     * @param value      the new value for the shared preference
     * @param valueIfNull the value to return in case the shared preference didn't exist for the key
     * @return the value of the shared preference before it got replaced
     */
    public static boolean getAndSetPreference(@NonNull final Context context, @NonNull final String key, final boolean value, boolean valueIfNull) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Returns valueIfNull only when the key is absent. A stored false is returned as false.
        final boolean result = sharedPreferences.getBoolean(key, valueIfNull);
        editor.putBoolean(key, value);
        editor.commit();
        return result;
    }
}
