/*
 * Holds the toolbar's logo drawable id and its background and text colours, and carries all three
 * as a Parcelable. The JSON constructor sets only the colours, leaving the logo id at -1 until
 * setLogoResourceId is called, which is why that field alone is not final. writeToParcel writes
 * logo, background and text as three ints, and CREATOR reads them in the same order into the
 * explicit constructor.
 */
package ca.zenvazo.optinlibrary.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;

import com.google.gson.JsonObject;

/**
 * Logo and colours of the toolbar. JSON form: {"backgroundColor": "#RRGGBB", "textColor":
 * "#RRGGBB"}; a missing or unparsable colour gives white (background) or black (text). The JSON
 * carries no logo: it is set afterwards with setLogoResourceId.
 */
public final class ToolbarModel implements Parcelable {
    public static final Parcelable.Creator<ToolbarModel> CREATOR = new Parcelable.Creator<ToolbarModel>() {
        @NonNull
        @Override
        public final ToolbarModel createFromParcel(@NonNull final Parcel in) {
            // Same order as writeToParcel.
            final int logoResourceId = in.readInt();
            final int backgroundColor = in.readInt();
            final int textColor = in.readInt();
            return new ToolbarModel(logoResourceId, backgroundColor, textColor);
        }

        @NonNull
        @Override
        public final ToolbarModel[] newArray(@IntRange(from = 0) int size) {
            return new ToolbarModel[size];
        }
    };

    @NonNull
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    @NonNull
    private static final String KEY_TEXT_COLOR = "textColor";

    /**
     * A model built from JSON keeps -1 here until setLogoResourceId runs; the explicit constructor
     * overwrites it at once.
     */
    @DrawableRes
    private int mLogoResourceId = -1;

    @ColorInt
    private final int mBackgroundColor;

    @ColorInt
    private final int mTextColor;

    ToolbarModel(@NonNull final JsonObject json) {
        mBackgroundColor = GsonHelper.getAsColorSafe(json, KEY_BACKGROUND_COLOR, Color.WHITE);
        mTextColor = GsonHelper.getAsColorSafe(json, KEY_TEXT_COLOR, Color.BLACK);
    }

    ToolbarModel(
            @DrawableRes final int logoResourceId,
            @ColorInt final int backgroundColor,
            @ColorInt final int textColor
    ) {
        mLogoResourceId = logoResourceId;
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
    }

    @DrawableRes
    int getLogoResourceId() {
        return mLogoResourceId;
    }

    /**
     * The only field that can change after construction; a parcel written before this call still
     * holds the old id.
     */
    void setLogoResourceId(@DrawableRes final int logoResourceId) {
        mLogoResourceId = logoResourceId;
    }

    @ColorInt
    int getBackgroundColor() {
        return mBackgroundColor;
    }

    @ColorInt
    int getTextColor() {
        return mTextColor;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The order logo, background, text is the one CREATOR reads; changing either side alone shifts
     * every value, so for example the background colour would be read as the logo id.
     */
    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeInt(mLogoResourceId);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mTextColor);
    }
}
