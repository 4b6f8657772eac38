/*
 * Stand-in for the INSIDE Secure DRM agent's DRMContentFormat: the content formats asked for.
 */
package com.insidesecure.drmagent.v2;

public enum DRMContentFormat {
    HTTP_LIVE_STREAMING
}
