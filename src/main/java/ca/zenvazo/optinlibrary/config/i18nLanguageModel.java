/*
 * Stores two optional strings and returns one of them by language code. Any other code, null
 * included, throws instead of falling back to a default. Parceling writes the English string and
 * then the French one, and the private Parcel constructor reads them back in that order, so the
 * two methods must change together.
 */
package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

/**
 * A text held in English and in French.
 */
public final class i18nLanguageModel implements Parcelable {
    public static final Parcelable.Creator<i18nLanguageModel> CREATOR = new Parcelable.Creator<i18nLanguageModel>() {
        @NonNull
        @Override
        public final i18nLanguageModel createFromParcel(@NonNull final Parcel in) {
            return new i18nLanguageModel(in);
        }

        @NonNull
        @Override
        public final i18nLanguageModel[] newArray(@IntRange(from = 0) int size) {
            return new i18nLanguageModel[size];
        }
    };

    @Nullable
    private final String mEn;

    @Nullable
    private final String mFr;

    /**
     * Either text may be null, and nothing checks that at least one of them is set.
     */
    i18nLanguageModel(@Nullable final String en, @Nullable final String fr) {
        mEn = en;
        mFr = fr;
    }

    private i18nLanguageModel(@NonNull final Parcel in) {
        // Same order as writeToParcel.
        mEn = in.readString();
        mFr = in.readString();
    }

    @Nullable
    String getValue(@Nullable final OptInConfig.LanguageCode languageCode) throws InvalidLanguageCodeException {
        // The checks compare the enum constants by identity, so a null code fails both and reaches
        // the throw. A null return therefore means the chosen text itself was null, not that the
        // code was unknown.
        if (languageCode == OptInConfig.LanguageCode.ENGLISH) {
            return mEn;
        } else if (languageCode == OptInConfig.LanguageCode.FRENCH) {
            return mFr;
        }

        throw new InvalidLanguageCodeException("No value for language code \"" + languageCode + "\"");
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(mEn);
        dest.writeString(mFr);
    }
}
