/*
 * Stand-in for the INSIDE Secure DRM agent's AcquireLicenseRequest: keeps the content, handler,
 * scheme and custom data of one licence request (which the stand-in agent refuses).
 */
package com.insidesecure.drmagent.v2;

import com.insidesecure.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

public class AcquireLicenseRequest {

    final DRMContent mDRMContent;
    private final PlayReadyDRMLicenseAcquisitionHandler mHandler;
    private DRMScheme mDRMScheme;
    private String mCustomData;

    public AcquireLicenseRequest(DRMContent content, PlayReadyDRMLicenseAcquisitionHandler handler) {
        mDRMContent = content;
        mHandler = handler;
    }

    public void setDRMScheme(DRMScheme scheme) {
        mDRMScheme = scheme;
    }

    public void setCustomData(String customData) {
        mCustomData = customData;
    }
}
