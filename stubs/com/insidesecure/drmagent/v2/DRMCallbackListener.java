/*
 * Stand-in for the INSIDE Secure DRM agent's DRMCallbackListener: what the agent reports to the
 * app. The stand-in agent calls errorReceived when it refuses a licence.
 */
package com.insidesecure.drmagent.v2;

import java.net.URI;

public interface DRMCallbackListener {

    void silentEntitlementAcquisitionInitiated(AcquireLicenseRequest acquireLicenseRequest);

    String mediaDescriptorReceived(String mediaDescriptor, URI uri);

    void errorReceived(DRMError error, URI uri);
}
