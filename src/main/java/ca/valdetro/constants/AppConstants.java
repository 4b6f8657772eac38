package ca.valdetro.constants;

import android.content.Context;

import com.insidesecure.drmagent.v2.DRMError;

/**
 * App-wide constants: the analytics values and the DRM agent helpers used by the player.
 */
public class AppConstants {

    // Analytics video types, passed to the player as "MovieType" and reported with each video hit.
    public static final String ANALYTICS_MOVIE = "film";
    public static final String ANALYTICS_EPISODE = "episode";
    public static final String ANALYTICS_TRAILER = "bande-annonce";
    public static final String ANALYTICS_EXTRAS = "extra";

    // Analytics login state (CV12).
    public static final String ANALYTICS_AUTHENTICATED = "authentifie";
    public static final String ANALYTICS_NOT_AUTHENTICATED = "non authentifie";

    /**
     * Activation data handed to the DRM agent when it is created. The vendor's activation data is
     * licensed and not part of the project, so an empty array is returned.
     */
    public static byte[] getDAANDKey(Context context) {
        return new byte[0];
    }

    /**
     * Short code of a DRM error, appended to the playback error message. A null error gives "".
     */
    public static String getDRMCode(DRMError drmError) {
        return (drmError == null) ? "" : drmError.toString();
    }
}
