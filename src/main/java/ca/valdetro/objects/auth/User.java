/*
 * Builds a user profile from a JSON object, accepting the bare user or one wrapped under "data",
 * and holds the parsed account, playback, notification, email and parental-control settings for
 * the getters. Nested objects such as household, playback quality, province, provider and each
 * entry of user_roles are passed to their own constructors. After construction the role list can
 * be changed by the add, delete and update methods, where update keeps the list sorted by role id
 * through the inner comparator. A JSONException stops parsing and is only logged, so fields after
 * the failing key keep their defaults.
 */
package ca.valdetro.objects.auth;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    public static final String TAG = "User";
    private static final long serialVersionUID = -5249124582073576362L;

    private String _id;
    private Household _household;
    private String _authId;
    private String _vamId;
    private String _serviceType;
    /**
     * These primitive booleans stay false when their key is absent, unlike the Boolean fields
     * below, which stay null.
     */
    private boolean _emailConfigured;
    private boolean _emailOptIn;
    private boolean _emailDoubleOptIn;
    /**
     * Created only when the JSON has a non-null user_roles entry; otherwise it remains null, and
     * the role-editing methods work on it directly.
     */
    private ArrayList<Role> _userRoles;
    private String _playbackConnection;
    private Boolean _playbackConnectionWarning;
    private PlaybackQuality _playbackQuality;
    private Boolean _playbackClosedCaptions;
    private Boolean _notificationsEnabled;
    private Boolean _notifyEmail;
    private Boolean _notificationsWatchlistExpire;
    private Boolean _notificationsWatchlistAvailable;
    private Boolean _watchlistAutoAdd;
    private Boolean _promptToAddToWatchlist;
    private Boolean _parentalControlsEnabled;
    private Boolean _parentalControlsConfigured;
    private Boolean _newsletterEnabled;
    private String _authToken;
    private String _authTokenExpiry;
    private Boolean _hasTandC;
    private String _updateTime;
    private String _createTime;
    private String _networksString;
    private Boolean _hasEmail;
    private Boolean _isNewUser;
    private Province _province;
    private Provider _provider;
    private String _emailKey;
    private Boolean _emailPending;
    private Integer _deviceCount;
    private String _name;
    private String _email;

    public String getId() { return _id; }
    public Household getHousehold() { return _household; }
    public String getAuthId() { return _authId; }
    public String getVamId() { return _vamId; }
    /**
     * Falls back to "Cable/Other" when service_type was absent or null in the JSON.
     */
    public String getServiceType() { return (_serviceType == null) ? "Cable/Other" : _serviceType; }
    public boolean isEmailConfigured() { return _emailConfigured; }
    public boolean isEmailOptIn() { return _emailOptIn; }
    public boolean isEmailDoubleOptIn() { return _emailDoubleOptIn; }
    public ArrayList<Role> getUserRoles() { return _userRoles; }
    public String getPlaybackConnection() { return _playbackConnection; }
    public Boolean getPlaybackConnectionWarning() { return _playbackConnectionWarning; }
    public PlaybackQuality getPlaybackQuality() { return _playbackQuality; }
    public Boolean getPlaybackClosedCaptions() { return _playbackClosedCaptions; }
    public Boolean isNotificationsEnabled() { return _notificationsEnabled; }
    public Boolean isNotifyEmailEnabled() { return _notifyEmail; }
    public Boolean isNotificationsWatchlistExpireEnabled() { return _notificationsWatchlistExpire; }
    public Boolean isNotificationsWatchlistAvailableEnabled() { return _notificationsWatchlistAvailable; }
    public Boolean isWatchlistAutoAddEnabled() { return _watchlistAutoAdd; }
    public Boolean isPromptToAddToWatchlist() { return _promptToAddToWatchlist; }
    /**
     * Maps a missing value to false, so this getter, unlike the other Boolean getters, does not
     * return null.
     */
    public Boolean isParentalControlsEnabled() { return _parentalControlsEnabled != null ? _parentalControlsEnabled : false; }
    public Boolean isParentalControlsConfigured() { return _parentalControlsConfigured; }
    public Boolean isNewsletterEnabled() { return _newsletterEnabled; }
    public String getAuthToken() { return _authToken; }
    public String getAuthTokenExpiry() { return _authTokenExpiry; }
    public Boolean hasTandC() { return _hasTandC; }
    public String getUpdateTime() { return _updateTime; }
    public String getCreateTime() { return _createTime; }
    public String getNetworksString() { return _networksString; }
    public Boolean hasEmail() { return _hasEmail; }
    public Boolean isNewUser() { return _isNewUser; }
    public Province getProvince() { return _province; }
    public Provider getProvider() { return _provider; }
    public String getEmailKey() { return _emailKey; }
    public Boolean isEmailPending() { return _emailPending; }
    public Integer getDeviceCount() { return _deviceCount; }

    /**
     * Appends without checking for an existing role with the same id and without re-sorting;
     * updateUserRole is the method that replaces by id and sorts.
     */
    public void addUserRole(Role role) {
        _userRoles.add(role);
    }

    public String getEmail() { return _email; }
    public String getName() { return _name; }

    /**
     * Orders roles by ascending id, comparing the unboxed Integer values: ids 2 and 7 give -1, 7
     * and 2 give 1, and equal ids give 0.
     */
    public class RoleComparator implements Comparator<Role> {
        @Override
        public int compare(Role lhs, Role rhs) {
            return (lhs.getId() < rhs.getId() ? -1 : (lhs.getId() > rhs.getId() ? 1 : 0));
        }
    }

    /**
     * Matches by id value rather than by object identity, so a freshly parsed Role with the same
     * id removes the stored one.
     */
    public void deleteUserRole(Role role) {
        for (int i = 0; i < _userRoles.size(); i++) {
            if (_userRoles.get(i).getId().intValue() == role.getId().intValue()) {
                _userRoles.remove(i);
                // Stops after the first match, so one call removes only one role even if several
                // share the id, and no element is skipped after the index shift that remove
                // causes.
                break;
            }
        }
    }

    /**
     * Replaces or inserts by id: for stored ids [1, 3, 5] and an incoming role with id 3, the
     * delete gives [1, 5], the add gives [1, 5, 3], and the sort restores [1, 3, 5] with the new
     * object in place. An id not yet present is simply added and sorted into position.
     */
    public void updateUserRole(Role userRole) {
        deleteUserRole(userRole);
        _userRoles.add(userRole);
        // Collections.sort is stable, so roles with equal ids keep their relative order.
        Collections.sort(_userRoles, new RoleComparator());
    }

    public User(JSONObject userData) {
        try {
            JSONObject userObject = userData;

            // Unwraps an enclosing "data" object when present, so the wrapped and bare forms are
            // read with the same keys below.
            if (!userData.isNull("data")) {
                userObject = userData.getJSONObject("data");
            }

            if (!userObject.isNull("id")) {
                // id is read as a string, so a numeric id arrives in its text form.
                _id = userObject.getString("id");
            }

            if (!userObject.isNull("household")) {
                _household = new Household(userObject.getJSONObject("household"));
            }

            if (!userObject.isNull("auth_id")) {
                _authId = userObject.getString("auth_id");
            }

            if (!userObject.isNull("vam_id")) {
                _vamId = userObject.getString("vam_id");
            }

            if (!userObject.isNull("service_type")) {
                _serviceType = userObject.getString("service_type");
            }

            if (!userObject.isNull("email_configured")) {
                _emailConfigured = userObject.getBoolean("email_configured");
            }

            if (!userObject.isNull("email_opt_in")) {
                _emailOptIn = userObject.getBoolean("email_opt_in");
            }

            if (!userObject.isNull("email_double_opt_in")) {
                _emailDoubleOptIn = userObject.getBoolean("email_double_opt_in");
            }

            // Each array element must be a JSON object; a non-object element throws and ends
            // parsing of this user at this point.
            if (!userObject.isNull("user_roles")) {
                _userRoles = new ArrayList<>();
                JSONArray userRolesArray = userObject.getJSONArray("user_roles");
                for (int i=0; i < userRolesArray.length(); i++) {
                    _userRoles.add(new Role(userRolesArray.getJSONObject(i)));
                }
            }

            if (!userObject.isNull("playback_connection")) {
                _playbackConnection = userObject.getString("playback_connection");
            }

            if (!userObject.isNull("playback_connection_warning")) {
                _playbackConnectionWarning = userObject.getBoolean("playback_connection_warning");
            }

            if (!userObject.isNull("playback_quality")) {
                _playbackQuality = new PlaybackQuality(userObject.getJSONObject("playback_quality"));
            }

            if (!userObject.isNull("playback_closed_captions")) {
                // Accepts true/false or "true"/"false" first; any other form falls to the string
                // check, where only "1" (ignoring case) or the number 1 yields true.
                try {
                    _playbackClosedCaptions = userObject.getBoolean("playback_closed_captions");
                } catch(Exception e) {
                    _playbackClosedCaptions = "1".equalsIgnoreCase(userObject.getString("playback_closed_captions"));
                }
            }

            if (!userObject.isNull("notifications_enabled")) {
                _notificationsEnabled = userObject.getBoolean("notifications_enabled");
            }

            if (!userObject.isNull("notify_email")) {
                // Same two-step read as above, but the fallback catches only JSONException and
                // compares with equals, so "1" gives true and anything else gives false.
                try {
                    _notifyEmail = userObject.getBoolean("notify_email");
                } catch(JSONException e) {
                    _notifyEmail = userObject.getString("notify_email").equals("1");
                }
            }

            if (!userObject.isNull("notifications_watchlist_expire")) {
                _notificationsWatchlistExpire = userObject.getBoolean("notifications_watchlist_expire");
            }

            if (!userObject.isNull("notifications_watchlist_available")) {
                _notificationsWatchlistAvailable = userObject.getBoolean("notifications_watchlist_available");
            }

            if (!userObject.isNull("watchlist_auto_add")) {
                // Same boolean-then-"1" read as notify_email; prompt_to_add_to_watchlist and
                // parental_controls_enabled below are read the same way.
                try {
                    _watchlistAutoAdd = userObject.getBoolean("watchlist_auto_add");
                } catch(JSONException e) {
                    _watchlistAutoAdd = userObject.getString("watchlist_auto_add").equals("1");
                }
            }

            if (!userObject.isNull("prompt_to_add_to_watchlist")) {
                try {
                    _promptToAddToWatchlist = userObject.getBoolean("prompt_to_add_to_watchlist");
                } catch (JSONException e) {
                    _promptToAddToWatchlist = userObject.getString("prompt_to_add_to_watchlist").equals("1");
                }
            }

            if (!userObject.isNull("parental_controls_enabled")) {
                try {
                    _parentalControlsEnabled = userObject.getBoolean("parental_controls_enabled");
                } catch (JSONException e) {
                    _parentalControlsEnabled = userObject.getString("parental_controls_enabled").equals("1");
                }
            }

            if (!userObject.isNull("parental_controls_configured")) {
                // Read with getBoolean only, so a numeric 0 or 1 here throws and stops parsing of
                // every later field.
                _parentalControlsConfigured = userObject.getBoolean("parental_controls_configured");
            }

            if (!userObject.isNull("newsletter_enabled")) {
                _newsletterEnabled = userObject.getBoolean("newsletter_enabled");
            }

            if (!userObject.isNull("auth_token")) {
                // The auth token and its expiry are kept as raw strings; the expiry is not parsed
                // or checked here.
                _authToken = userObject.getString("auth_token");
            }

            if (!userObject.isNull("auth_token_expires")) {
                _authTokenExpiry = userObject.getString("auth_token_expires");
            }

            if (!userObject.isNull("has_tand_c")) {
                _hasTandC = userObject.getBoolean("has_tand_c");
            }

            if (!userObject.isNull("update_time")) {
                _updateTime = userObject.getString("update_time");
            }

            if (!userObject.isNull("create_time")) {
                _createTime = userObject.getString("create_time");
            }

            if (!userObject.isNull("networks")) {
                // Kept as the raw string form of the networks value; if it is a JSON array,
                // getString returns its JSON text.
                _networksString = userObject.getString("networks");
            }

            if (!userObject.isNull("has_email")) {
                _hasEmail = userObject.getBoolean("has_email");
            }

            if (!userObject.isNull("is_new_user")) {
                _isNewUser = userObject.getBoolean("is_new_user");
            }

            if (!userObject.isNull("province")) {
                _province = new Province(userObject.getJSONObject("province"));
            }

            if (!userObject.isNull("provider")) {
                _provider = new Provider(userObject.getJSONObject("provider"));
            }

            if (!userObject.isNull("email_key")) {
                _emailKey = userObject.getString("email_key");
            }

            if (!userObject.isNull("email_pending")) {
                _emailPending = userObject.getBoolean("email_pending");
            }

            if (!userObject.isNull("device_count")) {
                // getInt also accepts numeric strings such as "4" and truncates a value such as
                // 4.7 to 4.
                _deviceCount = userObject.getInt("device_count");
            }

            if (!userObject.isNull("name")) {
                _name = userObject.getString("name");
            }

            if (!userObject.isNull("email")) {
                _email = userObject.getString("email");
            }

        } catch(JSONException e){
            // The exception is logged and swallowed, so callers can tell a partial parse from a
            // complete one only by the fields left null or false.
            Log.e(TAG, "JSON EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
