/*
 * Stand-in for the INSIDE Secure DRM agent's DRMAgentConfiguration: keeps the settings it is
 * given; the stand-in agent acts on none of them.
 */
package com.insidesecure.drmagent.v2;

import com.insidesecure.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.util.HashMap;
import java.util.Map;

public class DRMAgentConfiguration {

    private final Map<String, String> mDeviceProperties = new HashMap<String, String>();
    private int mHttpConnectionDataTimeout;
    private int mHttpConnectionTimeout;
    private int mNativePlayerBufferSize;
    private PlayReadyDRMLicenseAcquisitionHandler mLicenseAcquisitionHandler;

    public Map<String, String> getDeviceProperties() {
        return mDeviceProperties;
    }

    public void setHttpConnectionDataTimeout(int milliseconds) {
        mHttpConnectionDataTimeout = milliseconds;
    }

    public void setHttpConnectionTimeout(int milliseconds) {
        mHttpConnectionTimeout = milliseconds;
    }

    public void setNativePlayerBufferSize(int size) {
        mNativePlayerBufferSize = size;
    }

    public void setDRMLicenseAcquisitionHandler(PlayReadyDRMLicenseAcquisitionHandler handler) {
        mLicenseAcquisitionHandler = handler;
    }
}
