/*
 * Signs a user in and checks whether a device is linked to them, through one shared instance that
 * sends requests with APIPoster and receives their results in onPostResponse. authenticate builds
 * the form fields from the identity, AuthZ and device data, saves the login inputs in the Session
 * and posts them. A successful reply is parsed into a TMNAuthResponse whose cookies, device id,
 * user, device and role are stored in the Session and its Account before listeners get
 * onAuthenticationComplete. validateDevice remembers the device id and sends a GET whose JSON
 * reply leads to onDeviceValidated or onDeviceValidationError. Both requests share the _poster
 * field and the identity saved by authenticate.
 */
package ca.valdetro.app;

import android.util.Log;
import android.util.Pair;

import ca.valdetro.enums.APIPosterType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.TMNAuthenticationListener;
import ca.valdetro.network.APIPoster;
import ca.valdetro.objects.auth.AuthInitResponse;
import ca.valdetro.objects.auth.AuthZResponse;
import ca.valdetro.objects.auth.IdentityResponse;
import ca.valdetro.objects.auth.TMNAuthResponse;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticates an identity with the ValdeTro servers and validates devices. The results are
 * reported to the registered {@code TMNAuthenticationListener}s.
 */
public class AuthenticationManager
    implements APIPosterListener {

    /**
     * Resource codes accepted by acquireResourceAccess; any other value throws
     * IllegalArgumentException.
     */
    public static final int RESOURCE_TMN = 0;
    public static final int RESOURCE_TMNE = 1;

    /**
     * Created lazily by getSharedInstance, which is synchronized so two threads cannot each create
     * an instance.
     */
    private static AuthenticationManager _sharedInstance;
    private static final String TAG = AuthenticationManager.class.getSimpleName();

    /**
     * Set by validateDevice and passed to onDeviceValidated when the reply arrives; a later call
     * overwrites it, so only the latest id is reported.
     */
    private String _validatingDeviceId;
    /**
     * Set only by authenticate; the device validation paths in onPostResponse read its AIS uid, so
     * authenticate must have run before any validation reply is handled.
     */
    private IdentityResponse _identityResponse;
    /**
     * Replaced by every authenticate and validateDevice call; onPostResponse reads the status
     * reported with each response.
     */
    private APIPoster _poster;
    /**
     * Plain ArrayList with no locking; a listener added twice is called twice, and each remove
     * drops one occurrence.
     */
    private final ArrayList<TMNAuthenticationListener> _listeners = new ArrayList<TMNAuthenticationListener>();

    private AuthenticationManager() {
    }

    public static synchronized AuthenticationManager getSharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new AuthenticationManager();
        }

        return _sharedInstance;
    }

    /**
     * Adds a listener for the server authentication response.
     *
     * <b>Note:</b>
     * You should call {@code removeAuthenticationListener} when this listener is no longer in use.
     */
    public void addAuthenticationListener(TMNAuthenticationListener listener) {
        _listeners.add(listener);
    }

    /**
     * Removes an authentication listener.
     */
    public void removeAuthenticationListener(TMNAuthenticationListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Attempts to aquire access to a specific resource. The resource must be one of the {@code RESOURCE_*} constants.
     *
     * The poster must have a {@code APIPosterListener} callback added so that a call to {@code onPostResponse} will be
     * ran on the current thread.
     *
     * @param type The type of resource to access. Use the {@code RESOURCE_*} constants.
     * @param poster The APIPoster used to make the request.
     */
    public void acquireResourceAccess(int type, APIPoster poster) {
        String url;
        // Each resource code maps to its own endpoint; the request carries the session cookie from
        // Session, and the reply goes to the listener the caller set on poster.
        switch(type) {
            case RESOURCE_TMN:
                url = "https://idp.securetve.com/rest/1.0/urn:zenvazo:com:sp:superecran:prod:3/identity/resourceAccess/SE";
                break;
            case RESOURCE_TMNE:
                url = "https://idp.securetve.com/rest/1.0/urn:zenvazo:com:sp:superecran:prod:3/identity/resourceAccess/CP";
                break;
            default:
                throw new IllegalArgumentException("Invalid type, use RESOURCE_* constants");
        }

        poster.getWithCookie(url, Session.getSharedInstance().getAkamaiSessionCookie());
    }

    /**
     * Posts the login form with the provider id, the first province if any, the AuthZ payloads as
     * one bracketed list, the AIS uid, the identity payload, the device id when known and
     * used_chooser as 1 or 0. identityResponse and authZResponses must not be null.
     */
    public void authenticate(AuthInitResponse initResponse, IdentityResponse identityResponse, AuthZResponse[] authZResponses, String providerId, String deviceId, boolean used_chooser) {

        // Save identity response
        _identityResponse = identityResponse;

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        // Add identity provider id
        params.add(new Pair<String, String>("ais_idps_id", providerId));

        // Add province, always use index 0
        if (identityResponse.getProvinces() != null && identityResponse.getProvinces().size() > 0) {
            params.add(new Pair<String, String>("ais_province", identityResponse.getProvinces().get(0)));
        }

        // Add AuthZ tokens
        String authZPayloads = "[";
        // Joins the raw payloads with commas inside brackets, without quoting: payloads a and b
        // give [a,b], a single payload gives [a] and an empty array gives [].
        for (int i = 0; i < authZResponses.length; i++) {
            if (i < authZResponses.length && i != 0) {
                authZPayloads += ",";
            }
            authZPayloads += authZResponses[i].getPayload();
        }
        authZPayloads += "]";

        params.add(new Pair<String, String>("ais_authz_payloads", authZPayloads));

        // Add AIS UUID
        params.add(new Pair<String, String>("ais_uid", identityResponse.getAisUid()));

        //Add Identity payload
        params.add(new Pair<String, String>("ais_identity_payload", identityResponse.getPayload()));

        // Add device ID
        if(deviceId != null) {
            // An explicit deviceId wins; otherwise the id the Session holds for this AIS uid is
            // used, and with neither the field is left out.
            params.add(new Pair<String, String>("device_id", deviceId));
        } else if(Session.getSharedInstance().getDeviceId(identityResponse.getAisUid()) != null) {
            params.add(new Pair<String, String>("device_id", Session.getSharedInstance().getDeviceId(identityResponse.getAisUid())));
        }

        // Add chooser value
        if (used_chooser) {
            params.add(new Pair<String, String>("used_chooser", "1"));
        } else {
            params.add(new Pair<String, String>("used_chooser", "0"));
        }

        // Save login params
        Session.getSharedInstance().setIdentityResponse(identityResponse);
        Session.getSharedInstance().setAuthNResponse(initResponse);
        Session.getSharedInstance().setAuthZResponses(authZResponses);

        // A new poster replaces the old one, so getPoster returns only the latest request's
        // poster, while an earlier poster still reports to this manager.
        _poster = new APIPoster(APIPosterType.TMN_AUTHENTICATE, APIPoster.REQUEST_TYPE_POST);
        _poster.setListener(this);

        _poster.postToUrl("https://www.tvservice.example/api/user/authenticate", params);
    }

    /**
     * Verifies whether a device is linked to a user.
     */
    public void validateDevice(String deviceId) {

        _validatingDeviceId = deviceId;

        _poster = new APIPoster(APIPosterType.DEVICE_VALIDATION, APIPoster.REQUEST_TYPE_GET);
        _poster.setListener(this);
        // The device id is inserted into the request path as given, and the GET is started through
        // execute rather than postToUrl.
        _poster.execute(new String[] {String.format("https://www.tvservice.example/api/device/validate/%s.json", deviceId)});
    }


    public APIPoster getPoster() {
        return _poster;
    }

    @Override
    public void onPostResponse(APIPosterType type, Object jObject, String rawResponse, int status) {
        // Expects the poster to hand back a JSONObject or null; any other type would throw
        // ClassCastException here.
        JSONObject jObj = (JSONObject) jObject;

        // Any status at or above STATUS_ERROR_GENERAL counts as failure and is reported by request
        // type without reading the body; other request types are ignored.
        if (status >= APIPoster.STATUS_ERROR_GENERAL) {

            switch (type) {
                case TMN_AUTHENTICATE:
                    // Request failed, report a generic authentication error
                    for (int i = 0; i < _listeners.size(); i++) {
                        if (_listeners.get(i) != null) {
                            _listeners.get(i).onAuthenticationError();
                        }
                    }
                    break;
                case DEVICE_VALIDATION:
                    for (int i = 0; i < _listeners.size(); i++) {
                        if (_listeners.get(i) != null) {
                            _listeners.get(i).onDeviceValidationError(_identityResponse.getAisUid(), null);
                        }
                    }
                    break;
                default:
                    break;
            }

            return;
        }

        // A missing body is reported as an authentication error whatever the request type, so a
        // device validation without JSON also triggers onAuthenticationError.
        if (jObj == null) {

            for (int i = 0; i < _listeners.size(); i++) {
                if (_listeners.get(i) != null) {
                    _listeners.get(i).onAuthenticationError();
                }
            }

            return;
        }


        switch (type) {
            case TMN_AUTHENTICATE:

                TMNAuthResponse authResponse = new TMNAuthResponse(jObj);

                // Device validation failed, report the device errors and skip the login.
                if (authResponse.hasDeviceErrors()) {
                    for (int i = 0; i < _listeners.size(); i++) {
                        _listeners.get(i).onDeviceValidationError(_identityResponse.getAisUid(), authResponse.getDeviceErrors());
                    }
                    return;
                }

                // Cookies are read after the post completes; the two with these names, matched
                // case-insensitively, are stored in the Session as name=value strings.
                List<HttpCookie> cookies = APIPoster.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                    HttpCookie cur = cookies.get(i);

                    // Save cookie for VALDETRO accounts
                    if (cur.getName().equalsIgnoreCase("TMNGOUSER")) {
                        Session.getSharedInstance().setValdeTroUserCookie(cur.getName() + "=" + cur.getValue());
                    } else if (cur.getName().equalsIgnoreCase("TMNGOROLE")) {
                        Session.getSharedInstance().setValdeTroRoleCookie(cur.getName() + "=" + cur.getValue());
                    }
                }

                // Remember the device id for the authenticated identity
                if (Session.getSharedInstance().getAuthNResponse() != null && authResponse.getDevice() != null) {
                    // The device id is stored under the AIS uid of the AuthN response saved by
                    // authenticate, so a later authenticate without a deviceId can reuse it.
                    Session.getSharedInstance().addDeviceId(Session.getSharedInstance().getAuthNResponse().getAisUid(), authResponse.getDevice().getId());
                }

                // Session data is saved after the cookies and device id are set, but before the
                // Account and login state change.
                TmnApplication.saveSessionData();

                // Update the last used provider from the user's provider
                if (authResponse.getUser() != null && authResponse.getUser().getProvider() != null && authResponse.getUser().getProvider().getIdentityServiceId() != null) {
                    Session.getSharedInstance().setLastProvider(authResponse.getUser().getProvider().getIdentityServiceId());
                }

                // The Account is filled before Session.login and the callbacks, so listeners see
                // the new user, device and role; a null device keeps the previous one.
                Session.getSharedInstance().getAccount().setUser(authResponse.getUser());
                Session.getSharedInstance().getAccount().setDevice(authResponse.getDevice());
                Session.getSharedInstance().getAccount().setCurrentRole(authResponse.getRole());
                Session.getSharedInstance().login(authResponse);

                for (int i = 0; i < _listeners.size(); i++) {
                    if (_listeners.get(i) != null) {
                        _listeners.get(i).onAuthenticationComplete(authResponse);
                    }
                }

                break;
            case DEVICE_VALIDATION:

                Log.d(TAG, jObj.toString());

                // All three fields must be present and non-null; status_code 200, status SUCCESS
                // and data true passes, since status is compared case-insensitively, while data
                // false or any other code goes to the error branch.
                if (!jObj.isNull("status_code") && !jObj.isNull("status") && !jObj.isNull("data")) {
                    try {
                        if (jObj.getInt("status_code") == 200 && jObj.getString("status").equalsIgnoreCase("success") && jObj.getBoolean("data")) {

                            if (_listeners != null) {
                                for (int i = 0; i < _listeners.size(); i++) {
                                    if (_listeners.get(i) != null) {
                                        _listeners.get(i).onDeviceValidated(_validatingDeviceId);
                                    }
                                }
                            }

                        } else {
                            if (_listeners != null) {
                                for (int i = 0; i < _listeners.size(); i++) {
                                    if (_listeners.get(i) != null) {
                                        _listeners.get(i).onDeviceValidationError(_identityResponse.getAisUid(), null);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A field of the wrong type, such as a string in data, ends here with only
                        // a log entry and no listener callback.
                        Log.e(TAG, e.toString());
                    }
                } else {
                    for (int i = 0; i < _listeners.size(); i++) {
                        if (_listeners.get(i) != null) {
                            _listeners.get(i).onDeviceValidationError(_identityResponse.getAisUid(), null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
