/*
 * Stand-in for the INSIDE Secure DRM agent's DRMAgentException: an unchecked exception carrying
 * the DRMError that caused it.
 */
package com.insidesecure.drmagent.v2;

public class DRMAgentException extends RuntimeException {

    private final DRMError mDRMError;

    DRMAgentException(DRMError error) {
        super(error.name());
        mDRMError = error;
    }

    public DRMError getDRMError() {
        return mDRMError;
    }
}
