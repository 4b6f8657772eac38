/*
 * Holds the terms and conditions HTML in English and French and carries it as a Parcelable. The
 * JSON constructor reads each language's base64 string, decodes it to UTF-8 text through decode,
 * and stores both in an i18nLanguageModel; the string constructor takes already decoded HTML. Only
 * the language model goes into the parcel, and the parcel constructor reads it back.
 */
package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

/**
 * Terms and conditions page, as HTML, in English and in French. JSON form (the "htmlBase64"
 * object): {"en": "<base64 of the UTF-8 HTML>", "fr": "<base64 of the UTF-8 HTML>"}.
 */
public final class TermsModel implements Parcelable {
    public static final Parcelable.Creator<TermsModel> CREATOR = new Parcelable.Creator<TermsModel>() {
        @NonNull
        @Override
        public final TermsModel createFromParcel(@NonNull final Parcel in) {
            return new TermsModel(in);
        }

        @NonNull
        @Override
        public final TermsModel[] newArray(@IntRange(from = 0) int size) {
            return new TermsModel[size];
        }
    };

    @NonNull
    private static final String CHARSET = "UTF-8";

    @NonNull
    private final i18nLanguageModel mHtml;

    /**
     * @throws UnsupportedEncodingException when a value is not valid base64
     */
    TermsModel(@NonNull final JsonObject json) throws UnsupportedEncodingException {
        // English is decoded before French, so a bad English value throws before the French one is
        // read.
        mHtml = new i18nLanguageModel(
                decode(GsonHelper.getAsStringSafe(json, OptInConfig.LanguageCode.ENGLISH.toString())),
                decode(GsonHelper.getAsStringSafe(json, OptInConfig.LanguageCode.FRENCH.toString()))
        );
    }

    TermsModel(@NonNull final String en, @NonNull final String fr) {
        mHtml = new i18nLanguageModel(en, fr);
    }

    private TermsModel(@NonNull final Parcel in) {
        // Reads back the single Parcelable written by writeToParcel, using i18nLanguageModel's
        // class loader.
        mHtml = in.readParcelable(i18nLanguageModel.class.getClassLoader());
    }

    @Nullable
    String getTermsAndConditions(@NonNull final OptInConfig.LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mHtml.getValue(languageCode);
    }

    @Nullable
    private static String decode(@Nullable final String base64) throws UnsupportedEncodingException {
        // A null input stays null rather than failing, so one language can be absent while the
        // other is still decoded.
        if (base64 == null) {
            return null;
        }

        final byte[] bytes;
        // Base64.decode throws IllegalArgumentException on malformed input; it is rethrown as
        // UnsupportedEncodingException so the constructor declares one checked exception for both
        // bad base64 and an unsupported charset.
        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException("Invalid Base64 value: " + e.getMessage());
        }
        return new String(bytes, CHARSET);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeParcelable(mHtml, flags);
    }
}
