/*
 * Stand-in for the INSIDE Secure DRM agent's SecureDeviceResult: the answer of the secure-device
 * check, which in the stand-in is always a secure device.
 */
package com.insidesecure.drmagent.v2;

public class SecureDeviceResult {

    private final boolean mSecureDevice;

    SecureDeviceResult(boolean secureDevice) {
        mSecureDevice = secureDevice;
    }

    public boolean isSecureDevice() {
        return mSecureDevice;
    }
}
