/*
 * Holds a button's background colour, text colour and bilingual label, built either from a JSON
 * object or from explicit values, and carried between components as a Parcelable. The JSON
 * constructor reads the two colours with white and black fallbacks and the label from the nested
 * "label" object. writeToParcel writes the two colour ints and then the label, and the private
 * parcel constructor reads them back in that order. Label lookups go through
 * i18nLanguageModel.getValue, which may throw for a language code it does not accept.
 */
package ca.zenvazo.optinlibrary.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import com.google.gson.JsonObject;

/**
 * Colours and label of a button. JSON form:
 * {"backgroundColor": "#RRGGBB", "textColor": "#RRGGBB", "label": {"en": "...", "fr": "..."}};
 * a missing or unparsable colour gives white (background) or black (text).
 */
public final class ButtonModel implements Parcelable {
    public static final Parcelable.Creator<ButtonModel> CREATOR = new Parcelable.Creator<ButtonModel>() {
        @NonNull
        @Override
        public final ButtonModel createFromParcel(@NonNull final Parcel in) {
            return new ButtonModel(in);
        }

        @NonNull
        @Override
        public final ButtonModel[] newArray(@IntRange(from = 0) int size) {
            return new ButtonModel[size];
        }
    };

    @NonNull
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    @NonNull
    private static final String KEY_TEXT_COLOR = "textColor";
    @NonNull
    private static final String KEY_LABEL = "label";

    @ColorInt
    private final int mBackgroundColor;

    @ColorInt
    private final int mTextColor;

    @NonNull
    private final i18nLanguageModel mLabel;

    ButtonModel(@NonNull final JsonObject json) {
        mBackgroundColor = GsonHelper.getAsColorSafe(json, KEY_BACKGROUND_COLOR, Color.WHITE);
        mTextColor = GsonHelper.getAsColorSafe(json, KEY_TEXT_COLOR, Color.BLACK);

        // The label keys are the English and French language codes as given by the LanguageCode
        // constants' toString, so the JSON keys must match those strings exactly.
        final JsonObject labelJson = GsonHelper.getAsJsonObjectSafe(json, KEY_LABEL);
        mLabel = new i18nLanguageModel(
                GsonHelper.getAsStringSafe(labelJson, OptInConfig.LanguageCode.ENGLISH.toString()),
                GsonHelper.getAsStringSafe(labelJson, OptInConfig.LanguageCode.FRENCH.toString())
        );
    }

    ButtonModel(
            @ColorInt final int backgroundColor,
            @ColorInt final int textColor,
            @NonNull final String textEn,
            @NonNull final String textFr
    ) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
        mLabel = new i18nLanguageModel(textEn, textFr);
    }

    private ButtonModel(@NonNull final Parcel in) {
        // Same order as writeToParcel.
        mBackgroundColor = in.readInt();
        mTextColor = in.readInt();
        // The label is a nested Parcelable, so reading it needs i18nLanguageModel's class loader
        // to find its creator.
        mLabel = in.readParcelable(i18nLanguageModel.class.getClassLoader());
    }

    @ColorInt
    int getBackgroundColor() {
        return mBackgroundColor;
    }

    @ColorInt
    int getTextColor() {
        return mTextColor;
    }

    /**
     * Passes the code straight to the label model, so a null result or an
     * InvalidLanguageCodeException comes from there.
     */
    @Nullable
    String getLabel(@NonNull final OptInConfig.LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mLabel.getValue(languageCode);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mTextColor);
        dest.writeParcelable(mLabel, flags);
    }
}
