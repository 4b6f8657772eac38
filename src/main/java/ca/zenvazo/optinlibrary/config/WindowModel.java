/*
 * Holds one colour int, read from a JSON object under the backgroundColor key, and carries it
 * across a Parcel as that single int. The JSON constructor resolves the colour through GsonHelper
 * with white as the default, then delegates to the int constructor, so both paths set the same
 * final field. writeToParcel and CREATOR each handle exactly one int, so adding a field means
 * changing both in the same order.
 */
package ca.zenvazo.optinlibrary.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;

import com.google.gson.JsonObject;

/**
 * Background colour of the window behind the opt-in page. JSON form: {"backgroundColor":
 * "#RRGGBB"}; a missing or unparsable colour gives white.
 */
public final class WindowModel implements Parcelable {
    public static final Parcelable.Creator<WindowModel> CREATOR = new Parcelable.Creator<WindowModel>() {
        @NonNull
        @Override
        public final WindowModel createFromParcel(@NonNull final Parcel in) {
            // Reads back the only value writeToParcel wrote and goes through the same int
            // constructor that the JSON path ends in.
            return new WindowModel(in.readInt());
        }

        @NonNull
        @Override
        public final WindowModel[] newArray(@IntRange(from = 0) int size) {
            return new WindowModel[size];
        }
    };

    @NonNull
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";

    @ColorInt
    private final int mBackgroundColor;

    WindowModel(@NonNull final JsonObject json) {
        this(GsonHelper.getAsColorSafe(json, KEY_BACKGROUND_COLOR, Color.WHITE));
    }

    WindowModel(@ColorInt final int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    @ColorInt
    int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeInt(mBackgroundColor);
    }
}
