/*
 * Resets a stored opt-in flag, fetches a remote opt-in configuration by GET, then builds a config
 * from the response text, installs it on the shared OptIn instance and requests the decision state
 * for the current account's provider name. DID_OPT_IN in the default shared preferences is cleared
 * when callOptIn starts and set only in the decision-state callback, so it is true only after that
 * whole chain completes. This object registers itself as the poster's listener, which is how
 * onPostResponse gets called.
 */
package ca.valdetro.utils;

import android.app.Activity;
import android.preference.PreferenceManager;

import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.config.OptInConfig;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.valdetro.R;
import ca.valdetro.app.Session;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.network.APIPoster;

import com.google.gson.JsonSyntaxException;

public class OptInHelper implements APIPosterListener {

    private Activity activity;

    public OptInHelper(Activity activity) {
        this.activity = activity;
    }

    public void callOptIn() {
        if (activity != null) {

            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("DID_OPT_IN", false).apply();

            APIPoster optInPoster = new APIPoster(APIPosterType.TMN_AUTHENTICATE, APIPoster.REQUEST_TYPE_GET);
            optInPoster.setListener(this);
            optInPoster.postToUrl("https://cdn.example/prod/optin/optin-android.json", "");
        }
    }

    @Override
    public void onPostResponse(APIPosterType type, Object responseObject, String identifier, int errorCode) {
        // A null response stops here, leaving the flag false.
        if (responseObject != null) {
            OptInConfig config;
            try {
                // Malformed JSON or an invalid configuration throws into the catch below, so no
                // config is installed and no decision is requested.
                config = new OptInConfig.Builder(responseObject.toString())
                        .setAuthToken("YOUR_OPT_IN_AUTH_TOKEN")
                        .setToolbarLogoResourceId(R.drawable.tmn_logo)
                        .setDefaultLanguageCode(OptInConfig.LanguageCode.FRENCH)
                        .build(this.activity);
                OptIn.getInstance().setConfig(config);
                final String bduName = Session.getSharedInstance().getAccount().getUser().getProvider().getName();
                if (bduName != null)
                    OptIn.getInstance().getDecisionState(activity, bduName, new OptIn.OptInListener() {
                        @Override
                        public void onDecisionStateResponse(OptIn.DecisionState decisionState) {
                            // Set for any decision state returned, not only an accepted one.
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("DID_OPT_IN", true).apply();
                        }

                        @Override
                        public void onOptInActivityOpened() {

                        }
                    });

            } catch (JsonSyntaxException | InvalidConfigurationException e) {
                e.printStackTrace();
            }
        }
    }
}
