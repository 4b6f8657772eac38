/*
 * Stand-in for the INSIDE Secure DRM agent's DRMContentState: the state of a DRMContent, which
 * in the stand-in is INITIALIZED from its creation.
 */
package com.insidesecure.drmagent.v2;

public enum DRMContentState {
    INITIALIZED
}
