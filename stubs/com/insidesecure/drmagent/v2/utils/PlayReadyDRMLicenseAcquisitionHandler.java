/*
 * Stand-in for the INSIDE Secure DRM agent's utils.PlayReadyDRMLicenseAcquisitionHandler: the
 * app's hooks for PlayReady licence acquisition. The stand-in installs no licence and reaches no
 * licence server, so it never calls licenseInstalled or processError (refusals go to
 * DRMCallbackListener.errorReceived).
 */
package com.insidesecure.drmagent.v2.utils;

import com.insidesecure.drmagent.v2.PlayReadySoapError;

public class PlayReadyDRMLicenseAcquisitionHandler {

    private boolean mAcknowledgeLicenseAsynchronously = true;

    public void licenseInstalled() {
    }

    protected void processError(PlayReadySoapError playReadySoapError) {
    }

    public void setAcknowledgeLicenseAsynchronously(boolean acknowledgeAsynchronously) {
        mAcknowledgeLicenseAsynchronously = acknowledgeAsynchronously;
    }
}
