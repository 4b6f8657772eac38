/*
 * Stand-in for the INSIDE Secure DRM agent's PKIType: the kinds of key material given when the
 * agent is created.
 */
package com.insidesecure.drmagent.v2;

public enum PKIType {
    WMDRMPD_PRIVATE_KEY,
    WMDRMPD_TEMPLATE_CERTIFICATE,
    PLAYREADY_MODEL_PRIVATE_KEY,
    PLAYREADY_MODEL_CERTIFICATE
}
