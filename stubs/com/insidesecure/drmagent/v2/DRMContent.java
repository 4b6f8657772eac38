/*
 * Stand-in for the INSIDE Secure DRM agent's DRMContent: one piece of content at a URI. Its
 * state is INITIALIZED once created; its rights are never VALID (the stand-in holds no
 * licences). Only CLEARTEXT content hands out a player; protected content throws a
 * DRMAgentException (NO_RIGHTS) instead.
 */
package com.insidesecure.drmagent.v2;

import android.content.Context;

import com.insidesecure.drmagent.v2.mediaplayer.MediaPlayer;
import com.insidesecure.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.net.URI;

public class DRMContent {

    final URI mUri;
    private final DRMScheme mScheme;

    DRMContent(URI uri, DRMScheme scheme) {
        mUri = uri;
        mScheme = scheme;
    }

    public DRMRights getDRMRights() {
        return new DRMRights(DRMRights.DRMRightsType.NOT_VALID);
    }

    public DRMContentState getDRMContentState() {
        return DRMContentState.INITIALIZED;
    }

    public MediaPlayer retrieveMediaPlayer(Context context, PlayReadyDRMLicenseAcquisitionHandler handler) {
        return retrieveMediaPlayer(context);
    }

    public MediaPlayer retrieveMediaPlayer(Context context) {
        if (mScheme != DRMScheme.CLEARTEXT) {
            throw new DRMAgentException(DRMError.NO_RIGHTS);
        }
        return new MediaPlayer(mUri);
    }
}
