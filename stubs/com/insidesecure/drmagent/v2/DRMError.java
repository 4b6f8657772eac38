/*
 * Stand-in for the INSIDE Secure DRM agent's DRMError: the errors the stand-in agent reports.
 */
package com.insidesecure.drmagent.v2;

public enum DRMError {
    /** A licence request was refused (every request is, in the stand-in). */
    LICENSE_ACQUISITION_REFUSED,
    /** A player was asked for protected content without rights to it. */
    NO_RIGHTS
}
