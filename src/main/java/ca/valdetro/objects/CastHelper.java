/*
 * Starts playback of a video on a connected Google Cast receiver. startGoogleCasting builds title
 * and artwork metadata, then packs session, entitlement and playback settings into a customData
 * JSON object, including the auth block made by getJsonObject. It wraps these in a MediaInfo and
 * hands it to the application's cast manager. Login and entitlement values are read from the
 * shared Session singleton.
 */
package ca.valdetro.objects;

import android.content.Context;
import android.net.Uri;

import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.constants.APIConstants;
import ca.valdetro.objects.auth.AuthZResponse;
import ca.valdetro.objects.auth.IdentityResponse;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

public class CastHelper {
    public static void startGoogleCasting(Context context, String productName, String episodeTitle,
                                          String qualityId, int startPosition, String deviceId,
                                          String poAuthToken, AuthZResponse[] authZResponses,
                                          int clientResourceIndex, Integer accountRole,
                                          String videoSourceUrl, String uniqueId, boolean isLiveEvent,
                                          String triggeredBy, boolean isCaptionEnabled) {
        // When no cast device is connected the call does nothing and reports nothing to the
        // caller.
        if (!TmnApplication.getCastManager().isConnected())
            return;

        MediaMetadata mediaMetadata = new MediaMetadata();
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, productName);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, episodeTitle);
        String imgUrl = prepareImage(uniqueId, isLiveEvent);
        mediaMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        mediaMetadata.addImage(new WebImage(Uri.parse(imgUrl)));

        // With org.json, putting a null value removes the key. So a null auth token, a null role
        // or a missing authN response leaves those keys out, rather than writing JSON null.
        JSONObject customData = new JSONObject();
        try {
            customData.put("is_authenticated", Session.getSharedInstance().isLoggedIn());
            customData.put("quality", qualityId);
            customData.put("start_position", startPosition);
            customData.put("device_id", deviceId);
            customData.put("auth_token", poAuthToken);
            // When the array is non-empty, clientResourceIndex must be a valid index into it. A
            // null or empty array simply omits authz_string.
            if (authZResponses != null && authZResponses.length > 0) {
                String authZString = authZResponses[clientResourceIndex].getPayload();
                customData.put("authz_string", authZString);
            }
            customData.put("sender_akamai_platform_id", "YOUR_AKAMAI_PLATFORM_ID");
            customData.put("sender_aissession", (null == Session.getSharedInstance().getAuthNResponse()) ? null : Session.getSharedInstance().getAuthNResponse().getQueryToken());
            customData.put("platform", "ANPH");
            customData.put("role_id", accountRole);
            customData.put("valdetro_auth_data", getJsonObject());
            customData.put("caption", isCaptionEnabled);
            customData.put("triggered_by", triggeredBy);
        } catch (JSONException jsonException) {

            // On a JSONException the partly filled object is still attached and the cast still
            // starts.
            jsonException.printStackTrace();
        }
        // The video URL is given as the content id. Start position, quality and caption settings
        // travel only in customData.
        MediaInfo mediaInfo = new MediaInfo.Builder(videoSourceUrl)
                .setMetadata(mediaMetadata)
                .setContentType("video/mp4")
                .setCustomData(customData)
                .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                .build();
        TmnApplication.getCastManager().startVideoCastControllerActivity(context, mediaInfo, 0, true);

    }

    /**
     * Returns an empty object when nobody is logged in. Otherwise it holds the identity fields,
     * the joined authorization payloads and, when known, a province.
     */
    public static JSONObject getJsonObject() {
        JSONObject authData = new JSONObject();

        if (Session.getSharedInstance().isLoggedIn()) {
            try {
                IdentityResponse identityResponse = Session.getSharedInstance().getIdentityResponse();

                authData.put("ais_uid", identityResponse.getAisUid());
                authData.put("ais_idps_id", Session.getSharedInstance().getLastProviderId());
                authData.put("ais_identity_payload", identityResponse.getPayload());
                // Payloads are joined into a JSON-array-shaped string
                String jsonTokens = "[";
                AuthZResponse[] authZTokens = Session.getSharedInstance().getAuthZResponses();
                for (int i = 0; i < authZTokens.length; i++) {
                        if (i < authZTokens.length && i != 0)
                                jsonTokens += ",";
                        jsonTokens += authZTokens[i].getPayload();
                }
                jsonTokens += "]";
                authData.put("ais_authz_payloads", jsonTokens);
                // Only the first province in the list is sent.
                if (null != identityResponse.getProvinces() && identityResponse.getProvinces().size() > 0)
                        authData.put("ais_province", identityResponse.getProvinces().get(0));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return authData;
    }

    /**
     * Live events and on-demand titles ask APIConstants for different image presets and
     * dimensions: 544x408 for live and 380x568 otherwise.
     */
    private final static String prepareImage(String uniqueId, boolean isLiveEvent) {
        String cidString = "";

        if (isLiveEvent) {
            cidString = APIConstants.getImageURLString("prod", uniqueId, "LA", "IPAD", "544", "408");
        } else {
            cidString = APIConstants.getImageURLString("prod", uniqueId, "PO", "IPHO", "380", "568");
        }
        return cidString;
    }

    /**
     * Values passed as triggeredBy and sent in customData as triggered_by.
     */
    public static class TriggerType {
        public final static String PLAYBACK = "playback";
        public final static String BUTTON_PLAY = "button_play";
    }
}
