/*
 * Stand-in for the INSIDE Secure DRM agent's DRMLogLevel: the agent's log level (the stand-in
 * logs nothing).
 */
package com.insidesecure.drmagent.v2;

public enum DRMLogLevel {
    NONE
}
