/*
 * Holds the validated settings for an opt-in flow: auth token, flow type, timeouts, decision-state
 * and BISP URLs, affiliate BDU list, bilingual texts and UI colours. It also carries those
 * settings between Android components as a Parcelable. A Builder collects values either from
 * setter calls or from a JSON object or string. build() parses any supplied JSON into the
 * builder's own fields, then hands the builder to the private constructor, which checks the
 * required fields and throws InvalidConfigurationException at the first problem. Once built, every
 * instance field is final and read through getters, many of which delegate to the nested UI
 * models; writeToParcel and the Parcel constructor must keep the same field order.
 */
package ca.zenvazo.optinlibrary.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AnyThread;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.optinlibrary.exceptions.InvalidFlowTypeException;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unused")
public final class OptInConfig implements Parcelable {
    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<OptInConfig> CREATOR = new Parcelable.Creator<OptInConfig>() {
        // Rebuilds a config through the Parcel constructor. An unknown language code or flow type
        // in the parcel surfaces as InvalidConfigurationException, which is swallowed here, so
        // callers receive null instead of an exception.
        @Nullable
        @Override
        public final OptInConfig createFromParcel(@NonNull final Parcel in) {
            OptInConfig optInConfig = null;
            try {
                optInConfig = new OptInConfig(in);
            } catch (InvalidConfigurationException e) {
                // An invalid parcel yields null
            }
            return optInConfig;
        }

        @Nullable
        @Override
        public final OptInConfig[] newArray(@IntRange(from = 0) int size) {
            return new OptInConfig[size];
        }
    };

    /**
     * Lowest connection timeout accepted, in milliseconds. Both the constructor and JSON parsing
     * reject smaller values, so 999 fails while 1000 passes.
     */
    @IntRange(from = OptInConfig.MIN_CONNECTION_TIMEOUT_MS)
    public static final long MIN_CONNECTION_TIMEOUT_MS = 1000;

    /**
     * Lowest decision-state expiry accepted, in days; zero or negative values are rejected.
     */
    @IntRange(from = OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS)
    public static final int MIN_DECISIONSTATE_EXPIRY_DAYS = 1;

    @NonNull
    private final String mAuthToken;

    @NonNull
    private final FlowType mFlowType;

    @IntRange(from = OptInConfig.MIN_CONNECTION_TIMEOUT_MS)
    private final long mConnectionTimeoutMs;

    @IntRange(from = OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS)
    private final int mDecisionStateExpiryDays;

    @NonNull
    private final String mDecisionStateUrl;

    @NonNull
    private final String mBispUrl;

    /**
     * Keys and values are the same BDU strings, and the map is ordered with
     * String.CASE_INSENSITIVE_ORDER so lookups ignore case. It is null when no BDUs were given,
     * and the constructor requires it to be non-null for the TVE flow.
     */
    @Nullable
    private final Map<String, String> mAffiliateBDUs;

    @NonNull
    private final ButtonModel mOptInButton;

    @NonNull
    private final ButtonModel mOptOutButton;

    @NonNull
    private final StatusbarModel mStatusbar;

    @NonNull
    private final ToolbarModel mToolbar;

    @NonNull
    private final WindowModel mWindow;

    @NonNull
    private final TermsModel mTerms;

    /**
     * Bilingual message; when the builder leaves it unset, the constructor fills it from the
     * library's English and French string resources.
     */
    @Nullable
    private final i18nLanguageModel mMessageOnOptOutForFlowTypeFree;

    @NonNull
    private final OptInConfig.LanguageCode mDefaultLanguageCode;

    /**
     * Validates the builder field by field in a fixed order and throws
     * InvalidConfigurationException for the first failure, so a builder with several problems
     * reports only the earliest one. The Context is used only to load the default opt-out message.
     */
    private OptInConfig(
            @NonNull final Context context,
            @NonNull final Builder builder
    ) throws InvalidConfigurationException {
        // TextUtils.isEmpty rejects both null and "" here.
        if (TextUtils.isEmpty(builder.mAuthToken)) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_AUTH_TOKEN + " cannot be null");
        } else {
            mAuthToken = builder.mAuthToken;
        }

        if (builder.mFlowType == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_FLOW_TYPE + " cannot be null");
        } else {
            mFlowType = builder.mFlowType;
        }

        // In JSON mode parseConfigJson rejects only a missing URL, so an empty string "" gets
        // through parsing and is rejected at this check instead.
        if (TextUtils.isEmpty(builder.mDecisionStateUrl)) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_DECISIONSTATE_URL + " cannot be null or empty");
        } else {
            mDecisionStateUrl = builder.mDecisionStateUrl;
        }

        if (TextUtils.isEmpty(builder.mBispUrl)) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_BISP_URL + " cannot be null");
        } else {
            mBispUrl = builder.mBispUrl;
        }

        // Only TVE requires the map; for FREE a null map is kept as is.
        if (builder.mAffiliateBDUs == null && mFlowType == FlowType.TVE) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_AFFILIATE_BDUS + " cannot be null" + " when flowType=" + FlowType.TVE);
        } else {
            mAffiliateBDUs = builder.mAffiliateBDUs;
        }

        if (builder.mMessageOnOptOutForFlowTypeFree == null) {
            mMessageOnOptOutForFlowTypeFree =
                    new i18nLanguageModel(
                            context.getString(R.string.message_on_optout_for_flowtype_free_en),
                            context.getString(R.string.message_on_optout_for_flowtype_free_fr)
                    );
        } else {
            mMessageOnOptOutForFlowTypeFree = builder.mMessageOnOptOutForFlowTypeFree;
        }

        // JSON parsing never sets the default language, so setDefaultLanguageCode() is required in
        // both setter and JSON mode.
        if (builder.mDefaultLanguageCode == null) {
            throw new InvalidConfigurationException("Default language code is not set; Did you forget to call \"setDefaultLanguageCode()\" ?");
        } else {
            mDefaultLanguageCode = builder.mDefaultLanguageCode;
        }

        if (builder.mOptInButton == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_OPTIN_BUTTON + " cannot be null or empty");
        } else {
            mOptInButton = builder.mOptInButton;
        }

        if (builder.mOptOutButton == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_OPTOUT_BUTTON + " cannot be null or empty");
        } else {
            mOptOutButton = builder.mOptOutButton;
        }

        if (builder.mStatusbar == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_STATUSBAR + " cannot be null or empty");
        } else {
            mStatusbar = builder.mStatusbar;
        }

        if (builder.mToolbar == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_TOOLBAR + " cannot be null or empty");
        } else if (builder.mToolbarLogoResourceId == -1) {
            throw new InvalidConfigurationException("Toolbar logo is not set." +
                    "  If you are building the config using a JsonObject, make sure to call setToolbarLogoResourceId()");
        }

        // Assigned after the if-chain because both branches above only throw. The builder's logo
        // id then overwrites whatever the ToolbarModel held, so a setToolbarLogoResourceId() call
        // made after setToolbar() wins.
        mToolbar = builder.mToolbar;
        mToolbar.setLogoResourceId(builder.mToolbarLogoResourceId);

        if (builder.mWindow == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_WINDOW + " cannot be null or empty");
        } else {
            mWindow = builder.mWindow;
        }

        if (builder.mTerms == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_TERMS + " cannot be null or empty");
        } else {
            mTerms = builder.mTerms;
        }

        // A builder made with setters starts at 0, so unless setConnectionTimeoutMs() is called
        // with at least 1000 this throws.
        if (builder.mConnectionTimeoutMs < OptInConfig.MIN_CONNECTION_TIMEOUT_MS) {
            throw new InvalidConfigurationException(
                    "Field " + ConfigKeys.KEY_CONNECTION_TIMEOUT_MS + " has a value of " +
                            builder.mConnectionTimeoutMs + " which must be greater than or equal to " +
                            OptInConfig.MIN_CONNECTION_TIMEOUT_MS
            );
        } else {
            mConnectionTimeoutMs = builder.mConnectionTimeoutMs;
        }

        // Likewise the expiry starts at 0 in setter mode and must be set to at least 1.
        if (builder.mDecisionStateExpiryDays < OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS) {
            throw new InvalidConfigurationException(
                    "Field " + ConfigKeys.KEY_DECISIONSTATE_EXPIRY_DAYS + " has a value of " +
                            builder.mDecisionStateExpiryDays + " which must be greater than or equal to " +
                            OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS
            );
        } else {
            mDecisionStateExpiryDays = builder.mDecisionStateExpiryDays;
        }
    }

    @NonNull
    public final String getAuthToken() {
        return mAuthToken;
    }

    @NonNull
    public final String getDecisionStateUrl() {
        return mDecisionStateUrl;
    }

    @NonNull
    public final String getBispUrl() {
        return mBispUrl;
    }

    /**
     * Lookup goes through the case-insensitive map, so with "alpha" stored,
     * isAffiliateBDU("ALPHA") returns true. Returns false when no BDUs are configured.
     */
    public final boolean isAffiliateBDU(@NonNull final String bdu) {
        return mAffiliateBDUs != null && mAffiliateBDUs.containsKey(bdu);
    }

    /**
     * Returns the map's values in case-insensitive key order: storing "beta" and "Alpha" yields
     * {"Alpha", "beta"}. A null or empty map gives null rather than an empty array.
     */
    @Nullable
    public final String[] getAffiliateBDUs() {
        return mAffiliateBDUs != null && mAffiliateBDUs.size() > 0 ?
                mAffiliateBDUs.values().toArray(new String[]{}) :
                null;
    }

    @NonNull
    public final FlowType getFlowType() {
        return mFlowType;
    }

    /**
     * Throws NullPointerException when the message model is absent. Otherwise the model picks the
     * text for the given language.
     */
    @Nullable
    public final String getMessageOnOptOutForFlowTypeFree(@NonNull LanguageCode languageCode) throws InvalidLanguageCodeException {
        if (mMessageOnOptOutForFlowTypeFree == null) {
            throw new NullPointerException();
        }

        return mMessageOnOptOutForFlowTypeFree.getValue(languageCode);
    }

    @NonNull
    public final OptInConfig.LanguageCode getDefaultLanguageCode() {
        return mDefaultLanguageCode;
    }

    @ColorInt
    public final int getOptInBackgroundColor() {
        return mOptInButton.getBackgroundColor();
    }

    @ColorInt
    public final int getOptInTextColor() {
        return mOptInButton.getTextColor();
    }

    @NonNull
    public final String getOptInLabel(@NonNull LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mOptInButton.getLabel(languageCode);
    }

    @ColorInt
    public final int getOptOutBackgroundColor() {
        return mOptOutButton.getBackgroundColor();
    }

    @ColorInt
    public final int getOptOutTextColor() {
        return mOptOutButton.getTextColor();
    }

    @NonNull
    public final String getOptOutLabel(@NonNull LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mOptOutButton.getLabel(languageCode);
    }

    @ColorInt
    public final int getStatusbarBackgroundColor() {
        return mStatusbar.getBackgroundColor();
    }

    @ColorInt
    public final int getToolbarBackgroundColor() {
        return mToolbar.getBackgroundColor();
    }

    /**
     * Returns the id held by the toolbar model, which the constructor set from the builder's logo
     * id.
     */
    @DrawableRes
    public final int getToolbarLogoResourceId() {
        return mToolbar.getLogoResourceId();
    }

    @ColorInt
    public final int getToolbarTextColor() {
        return mToolbar.getTextColor();
    }

    @ColorInt
    public final int getWindowBackgroundColor() {
        return mWindow.getBackgroundColor();
    }

    @NonNull
    public final String getTermsAndConditionsHtml(
            @NonNull LanguageCode languageCode
    ) throws InvalidLanguageCodeException, UnsupportedEncodingException {
        return mTerms.getTermsAndConditions(languageCode);
    }

    @IntRange(from = OptInConfig.MIN_CONNECTION_TIMEOUT_MS)
    public final long getConnectionTimeoutMs() {
        return mConnectionTimeoutMs;
    }

    @IntRange(from = OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS)
    public final int getDecisionStateExpiryDays() {
        return mDecisionStateExpiryDays;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later read. Enums arrive as their toString() text and are converted
     * back by from(), whose failures are wrapped in InvalidConfigurationException.
     */
    protected OptInConfig(
            @NonNull final Parcel in
    ) throws InvalidConfigurationException {
        mAuthToken = in.readString();
        mMessageOnOptOutForFlowTypeFree = in.readParcelable(i18nLanguageModel.class.getClassLoader());

        final String defaultLanguageCode = in.readString();
        try {
            mDefaultLanguageCode = LanguageCode.from(defaultLanguageCode);
        } catch (InvalidLanguageCodeException e) {
            throw new InvalidConfigurationException(e);
        }

        final String flowType = in.readString();
        try {
            mFlowType = FlowType.from(flowType);
        } catch (InvalidFlowTypeException e) {
            throw new InvalidConfigurationException(e);
        }

        mConnectionTimeoutMs = in.readLong();
        mDecisionStateExpiryDays = in.readInt();

        mDecisionStateUrl = in.readString();
        mBispUrl = in.readString();

        // A null or empty array restores a null map. Otherwise the map is rebuilt with the same
        // case-insensitive order, so isAffiliateBDU keeps ignoring case after a round trip.
        String[] bdus = in.createStringArray();
        if(bdus == null || bdus.length <= 0) {
            mAffiliateBDUs = null;
        } else {
            mAffiliateBDUs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String bdu : bdus) {
                mAffiliateBDUs.put(bdu, bdu);
            }
        }

        mOptInButton = in.readParcelable(ButtonModel.class.getClassLoader());
        mOptOutButton = in.readParcelable(ButtonModel.class.getClassLoader());

        mStatusbar = in.readParcelable(StatusbarModel.class.getClassLoader());
        mToolbar = in.readParcelable(ToolbarModel.class.getClassLoader());
        mWindow = in.readParcelable(WindowModel.class.getClassLoader());
        mTerms = in.readParcelable(TermsModel.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. Enums are written as their display
     * strings, "en"/"fr" and "TVE"/"Free", which from() matches on the way back.
     */
    @Override
    public final void writeToParcel(
            @NonNull final Parcel dest,
            final int flags
    ) {
        dest.writeString(mAuthToken);
        dest.writeParcelable(mMessageOnOptOutForFlowTypeFree, flags);
        dest.writeString(mDefaultLanguageCode.toString());
        dest.writeString(mFlowType.toString());
        dest.writeLong(mConnectionTimeoutMs);
        dest.writeInt(mDecisionStateExpiryDays);
        dest.writeString(mDecisionStateUrl);
        dest.writeString(mBispUrl);

        // Convert the map to an array of string
        String[] bdus = null;
        // An empty map is written as a null array, which the reader turns back into a null map, so
        // an empty list and an absent list look the same after parceling.
        if(mAffiliateBDUs != null && mAffiliateBDUs.size() != 0) {
            bdus = new String[mAffiliateBDUs.size()];
            mAffiliateBDUs.values().toArray(bdus);
        }

        dest.writeStringArray(bdus);

        dest.writeParcelable(mOptInButton, flags);
        dest.writeParcelable(mOptOutButton, flags);

        dest.writeParcelable(mStatusbar, flags);
        dest.writeParcelable(mToolbar, flags);
        dest.writeParcelable(mWindow, flags);
        dest.writeParcelable(mTerms, flags);
    }

    /**
     * Collects values through chainable setters, or holds a JSON object for build() to parse. Call
     * order matters: setFlowType(TVE) must come before setAffiliateBDUs. In JSON mode the auth
     * token, default language, FREE opt-out message and toolbar logo still come only from setters,
     * while JSON values overwrite setter values for every field the parser reads.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class Builder {

        @Nullable
        private String mAuthToken;

        @Nullable
        private FlowType mFlowType;

        @IntRange(from = OptInConfig.MIN_CONNECTION_TIMEOUT_MS)
        private long mConnectionTimeoutMs;

        @IntRange(from = OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS)
        private int mDecisionStateExpiryDays;

        @Nullable
        private String mDecisionStateUrl;

        @Nullable
        private String mBispUrl;

        @Nullable
        private Map<String, String> mAffiliateBDUs;

        @Nullable
        private ButtonModel mOptInButton;

        @Nullable
        private ButtonModel mOptOutButton;

        @Nullable
        private StatusbarModel mStatusbar;

        @Nullable
        private ToolbarModel mToolbar;

        @Nullable
        private WindowModel mWindow;

        @Nullable
        private TermsModel mTerms;

        @Nullable
        private i18nLanguageModel mMessageOnOptOutForFlowTypeFree;

        // -1 marks that no logo has been set; the constructor rejects a config still holding it.
        @DrawableRes
        private int mToolbarLogoResourceId = -1;

        @Nullable
        private LanguageCode mDefaultLanguageCode;

        // A non-null value selects JSON mode in build().
        @Nullable
        private JsonObject mConfigJson = null;

        // Setter mode: each required field must be supplied through setters before build().
        public Builder() {
            mConfigJson = null;
        }

        // Stores the object without reading it; parsing and validation happen in build().
        public Builder(
                @NonNull final JsonObject configJson
        ) {
            mConfigJson = configJson;
        }

        // Parses the text right away, so syntax errors surface here, wrapped in
        // InvalidConfigurationException, rather than at build().
        public Builder(
                @NonNull final String configJsonString
        ) throws InvalidConfigurationException {
            try {
                mConfigJson = (new JsonParser()).parse(configJsonString).getAsJsonObject();
            } catch (JsonSyntaxException e) {
                throw new InvalidConfigurationException(e);
            }
        }

        // In JSON mode, parseConfigJson fills this builder's fields and the same builder then goes
        // through the constructor's checks. As a result, parsed values such as the timeout are
        // checked both during parsing and in the constructor.
        @AnyThread
        @NonNull
        public final OptInConfig build(
                @NonNull final Context context
        ) throws InvalidConfigurationException {
            if (mConfigJson != null) {
                return new OptInConfig(context, parseConfigJson());
            }

            return new OptInConfig(context, this);
        }

        // Reads the flow type first because the BDU rules below depend on it. It then reads the
        // numeric limits, the URLs, the BDU list, and the required "ui" object with its six
        // sub-objects, stopping at the first bad field. Returns this builder so build() can pass
        // it to the constructor.
        @NonNull
        private Builder parseConfigJson() throws InvalidConfigurationException {
            String errorMessage;
            // If the helper yields null, FlowType.from matches nothing and throws; the message is
            // re-wrapped here with the field name.
            final String flowTypeStr = GsonHelper.getAsStringSafe(mConfigJson, ConfigKeys.KEY_FLOW_TYPE);
            try {
                mFlowType = FlowType.from(flowTypeStr);
            } catch (InvalidFlowTypeException e) {
                errorMessage = e.getMessage();
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_FLOW_TYPE + " contains an invalid value. " + errorMessage);
            }

            // Long.MIN_VALUE is the fallback, so whenever the helper falls back, the value is
            // below the minimum and the check below rejects it.
            final long connectionTimeoutMs = GsonHelper.getAsLongSafe(
                    mConfigJson,
                    ConfigKeys.KEY_CONNECTION_TIMEOUT_MS,
                    Long.MIN_VALUE
            );
            if (connectionTimeoutMs < OptInConfig.MIN_CONNECTION_TIMEOUT_MS) {
                throw new InvalidConfigurationException(
                        "Field " + ConfigKeys.KEY_CONNECTION_TIMEOUT_MS + " has a value of " +
                                connectionTimeoutMs + " which must be greater than or equal to " +
                                OptInConfig.MIN_CONNECTION_TIMEOUT_MS
                );
            } else {
                mConnectionTimeoutMs = connectionTimeoutMs;
            }

            // Same pattern with Integer.MIN_VALUE for the expiry days.
            final int decisionStateExpiryDays = GsonHelper.getAsIntegerSafe(
                    mConfigJson,
                    ConfigKeys.KEY_DECISIONSTATE_EXPIRY_DAYS,
                    Integer.MIN_VALUE
            );
            if (decisionStateExpiryDays < OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS) {
                throw new InvalidConfigurationException(
                        "Field " + ConfigKeys.KEY_DECISIONSTATE_EXPIRY_DAYS + " has a value of " +
                                decisionStateExpiryDays + " which must be greater than or equal to " +
                                OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS
                );
            } else {
                mDecisionStateExpiryDays = decisionStateExpiryDays;
            }

            final String decisionStateUrl = GsonHelper.getAsStringSafe(mConfigJson, ConfigKeys.KEY_DECISIONSTATE_URL);
            if (decisionStateUrl == null) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_DECISIONSTATE_URL + " cannot be null");
            }
            mDecisionStateUrl = decisionStateUrl;

            final String bispUrl = GsonHelper.getAsStringSafe(mConfigJson, ConfigKeys.KEY_BISP_URL);
            if (bispUrl == null) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_BISP_URL + " cannot be null");
            }
            mBispUrl = bispUrl;

            final JsonArray bduJsonArray = GsonHelper.getAsJsonArraySafe(mConfigJson, ConfigKeys.KEY_AFFILIATE_BDUS);
            // TVE needs at least one BDU. FREE must omit the key entirely, since the next check
            // rejects even an empty array.
            if (mFlowType == FlowType.TVE && (bduJsonArray == null || bduJsonArray.size() == 0)) {
                throw new InvalidConfigurationException(
                        "Field " + ConfigKeys.KEY_AFFILIATE_BDUS + " cannot be null or empty" +
                                " for flowType=" + FlowType.TVE
                );
            }

            if (mFlowType == FlowType.FREE && bduJsonArray != null) {
                throw new InvalidConfigurationException(
                        "Field " + ConfigKeys.KEY_AFFILIATE_BDUS + " has to be null" +
                                " for flowType=" + FlowType.FREE
                );
            }

            if (bduJsonArray != null) {
                final int arraySize = bduJsonArray.size();

                if(arraySize > 0) {
                    mAffiliateBDUs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (JsonElement element : bduJsonArray) {
                        // getAsString converts each element. Entries that differ only by case
                        // collapse into one, keeping the first key but the last value:
                        // ["Alpha","ALPHA"] stores key "Alpha" with value "ALPHA".
                        final String value = element.getAsString();

                        mAffiliateBDUs.put(value, value);
                    }
                }
            }

            final JsonObject uiJsonObj = GsonHelper.getAsJsonObjectSafe(mConfigJson, ConfigKeys.KEY_UI);
            if (uiJsonObj == null) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_UI + " cannot be null");
            }

            // Each UI model is built from its own JSON object. getUiObject throws when a
            // sub-object is absent, so the first missing one in this order is the one reported.
            mOptInButton = new ButtonModel(getUiObject(uiJsonObj, ConfigKeys.Ui.KEY_OPTIN_BUTTON));
            mOptOutButton = new ButtonModel(getUiObject(uiJsonObj, ConfigKeys.Ui.KEY_OPTOUT_BUTTON));
            mStatusbar = new StatusbarModel(getUiObject(uiJsonObj, ConfigKeys.Ui.KEY_STATUSBAR));
            mToolbar = new ToolbarModel(getUiObject(uiJsonObj, ConfigKeys.Ui.KEY_TOOLBAR));
            mWindow = new WindowModel(getUiObject(uiJsonObj, ConfigKeys.Ui.KEY_WINDOW));
            // The terms model is read from the "htmlBase64" key. Its UnsupportedEncodingException
            // is rewrapped as a configuration error about decoding.
            try {
                mTerms = new TermsModel(getUiObject(uiJsonObj, ConfigKeys.Ui.KEY_TERMS));
            } catch (UnsupportedEncodingException e) {
                throw new InvalidConfigurationException("Unable to parse terms, error decoding Base64 values", e);
            }

            return this;
        }

        // Returns the named child object or throws with the key in the message, so callers never
        // receive null.
        @NonNull
        private static JsonObject getUiObject(
                @NonNull final JsonObject uiJsonObj,
                @NonNull final String key
        ) throws InvalidConfigurationException {
            final JsonObject obj = GsonHelper.getAsJsonObjectSafe(uiJsonObj, key);
            if (obj == null) {
                throw new InvalidConfigurationException("Field " + key + " cannot be null");
            }
            return obj;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setAuthToken(@NonNull final String authToken) {
            mAuthToken = authToken;
            return this;
        }

        // Optional; without it the constructor loads the default English and French texts from
        // resources.
        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setMessageOnOptOutForFlowTypeFree(@NonNull final String en, @NonNull final String fr) {
            mMessageOnOptOutForFlowTypeFree = new i18nLanguageModel(en, fr);
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setDefaultLanguageCode(@NonNull final LanguageCode languageCode) {
            mDefaultLanguageCode = languageCode;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setFlowType(@NonNull final FlowType flowType) {
            mFlowType = flowType;
            return this;
        }

        // The value is not checked here; the constructor rejects anything below 1000 ms.
        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setConnectionTimeoutMs(
                @IntRange(from = OptInConfig.MIN_CONNECTION_TIMEOUT_MS) final long connectionTimeoutMs
        ) {
            mConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setDecisionStateExpiryDays(
                @IntRange(from = OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS) final int decisionStateExpiryDays
        ) {
            mDecisionStateExpiryDays = decisionStateExpiryDays;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setDecisionStateUrl(@NonNull final String url) {
            mDecisionStateUrl = url;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setBispUrl(@NonNull final String url) {
            mBispUrl = url;
            return this;
        }

        // Keeps values only when the flow type is already TVE; otherwise, or when given null or no
        // values, it resets the list to null. Repeated TVE calls accumulate, and a value equal to
        // a stored one ignoring case is skipped, so the first spelling stays. For example,
        // setAffiliateBDUs("alpha") followed by setAffiliateBDUs("ALPHA", "beta") stores alpha and
        // beta.
        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setAffiliateBDUs(@Nullable final String... bdu) {
            if (mFlowType == FlowType.TVE && bdu != null && bdu.length > 0) {
                if (mAffiliateBDUs == null) {
                    mAffiliateBDUs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                }

                for (String value : bdu) {
                    if (!mAffiliateBDUs.containsKey(value)) {
                        mAffiliateBDUs.put(value, value);
                    }
                }
            } else {
                mAffiliateBDUs = null;
            }

            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setOptInButton(
                @ColorInt int backgroundColor,
                @ColorInt int textColor,
                @NonNull final String textEn,
                @NonNull final String textFr
        ) {
            mOptInButton = new ButtonModel(backgroundColor, textColor, textEn, textFr);

            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setOptOutButton(
                @ColorInt int backgroundColor,
                @ColorInt int textColor,
                @NonNull final String textEn,
                @NonNull final String textFr
        ) {
            mOptOutButton = new ButtonModel(backgroundColor, textColor, textEn, textFr);

            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setStatusbar(
                @ColorInt int backgroundColor
        ) {
            mStatusbar = new StatusbarModel(backgroundColor);

            return this;
        }

        // Stores the logo id both in the model and in the builder field; the constructor takes the
        // builder field.
        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setToolbar(
                @DrawableRes int logoResourceId,
                @ColorInt int backgroundColor,
                @ColorInt int textColor
        ) {
            mToolbarLogoResourceId = logoResourceId;
            mToolbar = new ToolbarModel(logoResourceId, backgroundColor, textColor);

            return this;
        }

        // Needed in JSON mode, where parsing does not set the builder's logo id. It also overrides
        // a logo given earlier to setToolbar().
        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setToolbarLogoResourceId(
                @DrawableRes int logoResourceId
        ) {
            mToolbarLogoResourceId = logoResourceId;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setWindow(
                @ColorInt int backgroundColor
        ) {
            mWindow = new WindowModel(backgroundColor);

            return this;
        }

        // Builds the terms model from an English and a French URL. In JSON mode this model is
        // replaced by the one parsed from "htmlBase64".
        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        public final Builder setWebview(
                @NonNull final String urlEn,
                @NonNull final String urlFr
        ) {
            mTerms = new TermsModel(urlEn, urlFr);

            return this;
        }
    }

    /**
     * JSON field names read by parseConfigJson and quoted in error messages. KEY_AUTH_TOKEN
     * appears only in messages, since the parser does not read a token.
     */
    private static class ConfigKeys {
        @NonNull
        private static String KEY_AUTH_TOKEN = "authToken";
        @NonNull
        private static String KEY_FLOW_TYPE = "flowType";
        @NonNull
        private static String KEY_CONNECTION_TIMEOUT_MS = "connectionTimeoutMs";
        @NonNull
        private static String KEY_DECISIONSTATE_EXPIRY_DAYS = "decisionStateExpiryDays";
        @NonNull
        private static String KEY_DECISIONSTATE_URL = "decisionStateUrl";
        @NonNull
        private static String KEY_BISP_URL = "bispUrl";
        @NonNull
        private static String KEY_AFFILIATE_BDUS = "affiliateBDUs";
        @NonNull
        private static String KEY_UI = "ui";

        private static class Ui {
            @NonNull
            private static String KEY_OPTIN_BUTTON = "optInButton";
            @NonNull
            private static String KEY_OPTOUT_BUTTON = "optOutButton";
            @NonNull
            private static String KEY_STATUSBAR = "statusbar";
            @NonNull
            private static String KEY_TOOLBAR = "toolbar";
            @NonNull
            private static String KEY_WINDOW = "window";
            @NonNull
            private static String KEY_TERMS = "htmlBase64";
        }
    }

    /**
     * Each constant carries the text used for parsing and toString(). Parceling writes that text
     * and reads it back through from().
     */
    public enum FlowType {
        TVE("TVE"),
        FREE("Free");

        @NonNull
        final String mFlowType;

        FlowType(@NonNull final String flowType) {
            mFlowType = flowType;
        }

        @NonNull
        @Override
        public final String toString() {
            return mFlowType;
        }

        /**
         * Matching ignores case, so "free", "FREE" and "Free" all give FREE. Null or any other
         * text throws InvalidFlowTypeException.
         */
        @NonNull
        public static FlowType from(@Nullable final String flowTypeString) throws InvalidFlowTypeException {
            for (FlowType flowType : FlowType.values()) {
                if (flowType.mFlowType.equalsIgnoreCase(flowTypeString)) {
                    return flowType;
                }
            }

            throw new InvalidFlowTypeException(
                    "Failed to convert string value \"" + flowTypeString +
                            "\" to a suitable FlowType"
            );
        }
    }

    /**
     * Two-letter codes "en" and "fr" used for bilingual lookups and written to parcels via
     * toString().
     */
    public enum LanguageCode {
        ENGLISH("en"),
        FRENCH("fr");

        @NonNull
        final String mLanguageCode;

        LanguageCode(@NonNull final String languageCode) {
            mLanguageCode = languageCode;
        }

        @NonNull
        @Override
        public final String toString() {
            return mLanguageCode;
        }

        /**
         * Case-insensitive match as in FlowType.from: "EN" gives ENGLISH, while null or "de"
         * throws InvalidLanguageCodeException.
         */
        @NonNull
        public static LanguageCode from(@Nullable final String flowTypeString) throws InvalidLanguageCodeException {
            for (LanguageCode languageCode : LanguageCode.values()) {
                if (languageCode.mLanguageCode.equalsIgnoreCase(flowTypeString)) {
                    return languageCode;
                }
            }

            throw new InvalidLanguageCodeException(
                    "Failed to convert string value \"" + flowTypeString +
                            "\" to a suitable LanguageCode"
            );
        }
    }
}
