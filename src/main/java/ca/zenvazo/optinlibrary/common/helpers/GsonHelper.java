package ca.zenvazo.optinlibrary.common.helpers;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Helper class providing utility methods.
 */
public final class GsonHelper {
    /**
     * Every getter follows one pattern. A null rootJson, a missing key or a JSON null returns
     * ifNull. A RuntimeException thrown by Gson during conversion is logged, and ifNull is
     * returned as well.
     */
    @NonNull
    private static final String TAG = LogUtils.makeLogTag(GsonHelper.class);

    /**
     * Method that will return the JsonElement for a specified key in a JsonObject if it exists.
     *
     * @param rootJson The JsonObject to extract from. Can be null
     * @param key      The key of the JSON object we want
     * @return The JsonElement found in the json object or null if it does not exist, or if the root json is null
     */
    @Nullable
    public static JsonElement getAsJsonElementSafe(@Nullable final JsonObject rootJson,
                                                   @NonNull final String key) {
        return getAsJsonElementSafe(rootJson, key, null);
    }

    /**
     * Method that will return the JsonElement for a specified key in a JsonObject if it exists.
     *
     * @param rootJson The JsonObject to extract from. Can be null.
     * @param key      The key of the JSON object we want
     * @param ifNull   The JsonElement to return if the JsonElement is not found in the root JsonObject, if the JsonObject is null,
     *                 or the JSON element is a JSONNull object.
     * @return The JsonElement found in the json object, the ifNull if it does not exist,
     * or if the root json is null or if it is of type JSONNull
     */
    @Nullable
    public static JsonElement getAsJsonElementSafe(@Nullable final JsonObject rootJson,
                                                   @NonNull final String key,
                                                   @Nullable final JsonElement ifNull) {
        // has() is checked first, so a missing key and an explicit JSON null both end up as
        // ifNull.
        final JsonElement element = rootJson != null && rootJson.has(key) ? rootJson.get(key) : null;
        return element == null || element.isJsonNull() ? ifNull : element;
    }

    /**
     * Method that will return the JsonElement for a specified key in a JsonObject if it exists as a JsonObject.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case null will be returned.
     * @param key      The key of the JsonObject element we want
     * @return The JsonObject found in the json object or null if it does not exist or if the JsonElement is of wrong type
     */
    @Nullable
    public static JsonObject getAsJsonObjectSafe(@Nullable final JsonObject rootJson,
                                                 @NonNull final String key) {
        return getAsJsonObjectSafe(rootJson, key, null);
    }

    /**
     * Method that will return the JsonElement for a specified key in a JsonObject if it exists as a JsonObject.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The JsonObject to return if the requested key is not found or if it is of wrong type
     * @return The JsonObject found in the json object or ifNull if it does not exist or if the JsonElement is of wrong type
     */
    @Nullable
    public static JsonObject getAsJsonObjectSafe(@Nullable final JsonObject rootJson,
                                                 @NonNull final String key,
                                                 @Nullable final JsonObject ifNull) {
        // result starts as the default and is replaced only after the conversion succeeds, so any
        // exception leaves the default in place.
        JsonObject result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // Gson throws when the element is not an object, for example an array or a string.
                // The catch below then keeps result at ifNull.
                result = requestedElement.getAsJsonObject();
            }
        } catch (final RuntimeException e) {
            // Only type mismatches and conversion errors are logged. Absent keys and JSON nulls
            // return the default without any log.
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return the JsonElement for a specified key in a JsonObject if it exists as a JsonArray.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case null will be returned.
     * @param key      The key of the JsonObject element we want
     * @return The JsonArray found in the json object or null if it does not exist
     */
    @Nullable
    public static JsonArray getAsJsonArraySafe(@Nullable final JsonObject rootJson,
                                               @NonNull final String key) {
        return getAsJsonArraySafe(rootJson, key, null);
    }

    /**
     * Method that will return the JsonElement for a specified key in a JsonObject if it exists as a JsonArray.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The JsonArray to return if the requested key is not found or if it is of wrong type
     * @return The JsonArray found in the json object or ifNull if it does not exist or if it is of the wrong type
     */
    @Nullable
    public static JsonArray getAsJsonArraySafe(@Nullable final JsonObject rootJson,
                                               @NonNull final String key,
                                               @Nullable final JsonArray ifNull) {
        JsonArray result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // An element that is not an array throws here and is reported through the catch,
                // which leaves ifNull.
                result = requestedElement.getAsJsonArray();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a String for a specified key in a JsonObject if it exists, or null if it does not.
     *
     * @param rootJson The JsonObject to extract frm. Can be null, in which case null will be returned.
     * @param key      The key of the JsonObject element we want
     * @return The String found in the json object or null if it does not exist
     */
    @Nullable
    public static String getAsStringSafe(@Nullable final JsonObject rootJson,
                                         @NonNull final String key) {
        // This delegates with a null default, so null means a missing key, a JSON null or a value
        // that cannot be converted.
        return getAsStringSafe(rootJson, key, null);
    }

    /**
     * Method that will return a String for a specified key in a JsonObject if it exists, or a user-selected default value if it does not.
     *
     * @param rootJson The JsonObject to extract frm. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The String to return if the requested key is not found or if it is of wrong type
     * @return The String found in the json object or the ifNull value if it does not exist
     */
    @Nullable
    public static String getAsStringSafe(@Nullable final JsonObject rootJson,
                                         @NonNull final String key,
                                         @Nullable final String ifNull) {
        String result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // For a primitive this gives its text form, so the number 5 becomes "5" and true
                // becomes "true". An object value throws and falls back to ifNull.
                result = requestedElement.getAsString();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a Number for a specified key in a JsonObject if it exists, or null if it does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case null will be returned.
     * @param key      The key of the JsonObject element we want
     * @return The Number found in the json object or null if it does not exist
     */
    @Nullable
    public static Number getAsNumberSafe(@Nullable final JsonObject rootJson,
                                         @NonNull final String key) {
        return getAsNumberSafe(rootJson, key, null);
    }

    /**
     * Method that will return a Number for a specified key in a JsonObject if it exists, or a user-selected default value if it does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The Number to return if the requested key is not found or if it is of wrong type
     * @return The Number found in the json object or the ifNull value if it does not exist
     */
    @Nullable
    public static Number getAsNumberSafe(@Nullable final JsonObject rootJson,
                                         @NonNull final String key,
                                         @Nullable final Number ifNull) {
        Number result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // A JSON string is returned as a lazily parsed Number without its digits being
                // checked. A value such as "abc" is therefore not rejected here, but only when the
                // caller reads the number.
                result = requestedElement.getAsNumber();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a boolean for a specified key in a JsonObject if it exists, or a default value specified by the user if it
     * does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The boolean found in the json object or the ifNull value if it does not exist
     */
    public static boolean getAsBooleanSafe(@Nullable final JsonObject rootJson,
                                           @NonNull final String key,
                                           final boolean ifNull) {
        // The primitive getters have no null result, so callers cannot tell a stored value equal
        // to ifNull from a missing key.
        boolean result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // A non-boolean primitive is read with Boolean.parseBoolean on its text. So "yes",
                // 1 or "1" give false rather than ifNull; only "true", in any letter case, gives
                // true.
                result = requestedElement.getAsBoolean();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a byte for a specified key in a JsonObject if it exists, or a default value specified by the user if it
     * does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The byte found in the json object or the ifNull value if it does not exist
     */
    public static byte getAsByteSafe(@Nullable final JsonObject rootJson,
                                     @NonNull final String key,
                                     final byte ifNull) {
        byte result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // Numbers are narrowed without a range check, so 300 becomes 44 (300 - 256). The
                // string "300" goes through Byte.parseByte instead, throws, and falls back to
                // ifNull.
                result = requestedElement.getAsByte();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a char for a specified key in a JsonObject if it exists, or a default value specified by the user if it
     * does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The char found in the json object or the ifNull value if it does not exist
     */
    public static char getAsCharacterSafe(@Nullable final JsonObject rootJson,
                                          @NonNull final String key,
                                          final char ifNull) {
        char result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // A conversion failure, such as an object value, falls back to ifNull through the
                // catch.
                result = requestedElement.getAsCharacter();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a short for a specified key in a JsonObject if it exists, or a default value specified by the user if it
     * does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The short found in the json object or the ifNull value if it does not exist
     */
    public static short getAsShortSafe(@Nullable final JsonObject rootJson,
                                       @NonNull final String key,
                                       final short ifNull) {
        short result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // Numbers are narrowed as in getAsByteSafe, so 40000 becomes -25536 (40000 -
                // 65536). The string "40000" fails to parse and yields ifNull.
                result = requestedElement.getAsShort();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return an int for a specified key in a JsonObject if it exists, or a default value specified by the user if it does
     * not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The int found in the json object or the ifNull value if it does not exist
     */
    public static int getAsIntegerSafe(@Nullable final JsonObject rootJson,
                                       @NonNull final String key,
                                       final int ifNull) {
        int result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // A numeric 3.7 is truncated to 3, but the string "3.7" fails Integer.parseInt and
                // yields ifNull. Numbers outside the int range wrap instead of failing: 4294967297
                // (2^32 + 1) becomes 1.
                result = requestedElement.getAsInt();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a long for a specified key in a JsonObject if it exists, or a default value specified by the user if it does
     * not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The long found in the json object or the ifNull value if it does not exist
     */
    public static long getAsLongSafe(@Nullable final JsonObject rootJson,
                                     @NonNull final String key,
                                     final long ifNull) {
        long result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // Numeric values with a fraction are truncated toward zero, so 2.9 becomes 2.
                // String values must be plain integers for Long.parseLong, or ifNull is returned.
                result = requestedElement.getAsLong();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a float for a specified key in a JsonObject if it exists, or a default value specified by the user if it
     * does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The float found in the json object or the ifNull value if it does not exist
     */
    public static float getAsFloatSafe(@Nullable final JsonObject rootJson,
                                       @NonNull final String key,
                                       final float ifNull) {
        float result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // Strings are parsed too, so both 1.5 and "1.5" give 1.5f. A value beyond the
                // float range becomes infinity instead of falling back to ifNull.
                result = requestedElement.getAsFloat();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will return a double for a specified key in a JsonObject if it exists, or a default value specified by the user if it
     * does not.
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The double found in the json object or the ifNull value if it does not exist
     */
    public static double getAsDoubleSafe(@Nullable final JsonObject rootJson,
                                         @NonNull final String key,
                                         final double ifNull) {
        double result = ifNull;
        try {
            final JsonElement requestedElement = getAsJsonElementSafe(rootJson, key);
            if (requestedElement != null) {
                // As with floats, both numbers and numeric strings are accepted. The strings "NaN"
                // and "Infinity" parse to those values instead of giving the default.
                result = requestedElement.getAsDouble();
            }
        } catch (final RuntimeException e) {
            LogUtils.LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will convert the string stored in the provided key into the integer value of a color. The easiest way to use it
     * is to have a string matching the format that is used to display colors in Android XML files (e.g.: #FF8080) for example in the key
     * "key".
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The color found in the json object or the ifNull value if it does not exist
     */
    @ColorInt
    public static int getAsColorSafe(@Nullable final JsonObject rootJson,
                                     @NonNull final String key,
                                     @ColorInt final int ifNull) {
        int result = ifNull;
        try {
            // Type mismatches are already absorbed inside getAsStringSafe, so only color parsing
            // errors reach this catch. A number value arrives as its text, for example "123", and
            // then fails to parse.
            final String requestedElement = getAsStringSafe(rootJson, key);
            if (requestedElement != null) {
                // parseColor accepts #RRGGBB, #AARRGGBB and a set of color names. A six-digit
                // value gets full alpha, so "#FF8080" yields 0xFFFF8080. Text it cannot parse
                // throws IllegalArgumentException (an empty string StringIndexOutOfBoundsException)
                // and leaves ifNull.
                result = Color.parseColor(requestedElement);
            }
        } catch (final IllegalArgumentException | StringIndexOutOfBoundsException e) {
            LogUtils.LOGE(TAG, "Exception occurred while converting color for key " + key, e);
        }

        return result;
    }

    /**
     * Method that will convert the string stored in the provided key into the integer value of a color. The easiest way to use it
     * is to have a string matching the format that is used to display colors in Android XML files (e.g.: #FF8080) for example in the key
     * "key".
     *
     * @param rootJson The JsonObject to extract from. Can be null, in which case ifNull will be returned.
     * @param key      The key of the JsonObject element we want
     * @param ifNull   The value to return if the requested key is not found or if it is of wrong type
     * @return The color found in the json object or the ifNull value if it does not exist
     */
    @ColorInt
    @Nullable
    public static Integer getAsColorObjectSafe(@Nullable final JsonObject rootJson,
                                               @NonNull final String key,
                                               @ColorInt @Nullable final Integer ifNull) {
        Integer result = ifNull;
        try {
            final String requestedElement = getAsStringSafe(rootJson, key);
            if (requestedElement != null) {
                // The result is boxed so that a null ifNull can mark an absent color. Every int is
                // a valid ColorInt, so the primitive version has no spare value to mean missing.
                result = Color.parseColor(requestedElement);
            }
        } catch (final IllegalArgumentException | StringIndexOutOfBoundsException e) {
            LogUtils.LOGE(TAG, "Exception occurred while converting color for key " + key, e);
        }

        return result;
    }
}
