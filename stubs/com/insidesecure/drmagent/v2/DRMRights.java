/*
 * Stand-in for the INSIDE Secure DRM agent's DRMRights: the rights held for a content, which in
 * the stand-in are never VALID.
 */
package com.insidesecure.drmagent.v2;

public class DRMRights {

    public enum DRMRightsType {
        VALID,
        NOT_VALID
    }

    private final DRMRightsType mType;

    DRMRights(DRMRightsType type) {
        mType = type;
    }

    public DRMRightsType getDRMRightsType() {
        return mType;
    }
}
