/*
 * Stand-in for the INSIDE Secure DRM agent's DRMScheme: PlayReady-protected or clear content.
 */
package com.insidesecure.drmagent.v2;

public enum DRMScheme {
    PLAYREADY,
    CLEARTEXT
}
