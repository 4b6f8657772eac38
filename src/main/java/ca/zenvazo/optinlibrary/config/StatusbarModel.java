/*
 * Holds the one colour used for the status bar background and carries it as a Parcelable. Both the
 * JSON constructor and the parcel creator end in the int constructor, so the parcel holds a single
 * int written by writeToParcel and read back by the creator.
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
 * Background colour of the status bar. JSON form: {"backgroundColor": "#RRGGBB"}; a missing or
 * unparsable colour gives white.
 */
public final class StatusbarModel implements Parcelable {
    public static final Parcelable.Creator<StatusbarModel> CREATOR = new Parcelable.Creator<StatusbarModel>() {
        @NonNull
        @Override
        public final StatusbarModel createFromParcel(@NonNull final Parcel in) {
            // The whole parcel is the one colour int, so it is read inline instead of through a
            // private parcel constructor.
            return new StatusbarModel(in.readInt());
        }

        @NonNull
        @Override
        public final StatusbarModel[] newArray(@IntRange(from = 0) int size) {
            return new StatusbarModel[size];
        }
    };

    @NonNull
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";

    @ColorInt
    private final int mBackgroundColor;

    StatusbarModel(@NonNull final JsonObject json) {
        this(GsonHelper.getAsColorSafe(json, KEY_BACKGROUND_COLOR, Color.WHITE));
    }

    StatusbarModel(@ColorInt final int backgroundColor) {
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
        // Writes only the colour; anything added here must also be read in CREATOR.
        dest.writeInt(mBackgroundColor);
    }
}
