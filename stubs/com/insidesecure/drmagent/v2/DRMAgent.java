/*
 * Stand-in for the INSIDE Secure DRM agent's DRMAgent: the device's DRM engine. It holds no
 * licences: PlayReady rights are never valid and every licence request is refused (reported to
 * the callback listeners' errorReceived), so protected content takes the app's DRM error path.
 * CLEARTEXT content plays through the stand-in MediaPlayer. The secure-device check reports a
 * secure device.
 */
package com.insidesecure.drmagent.v2;

import android.content.Context;
import android.util.Pair;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DRMAgent {

    private DRMAgentConfiguration mConfiguration = new DRMAgentConfiguration();
    private final List<DRMCallbackListener> mCallbackListeners = new CopyOnWriteArrayList<DRMCallbackListener>();

    private DRMAgent() {
    }

    public DRMAgentConfiguration getDRMAgentConfiguration() {
        return mConfiguration;
    }

    public void setDRMAgentConfiguration(DRMAgentConfiguration configuration) {
        mConfiguration = configuration;
    }

    public void addDRMCallbackListener(DRMCallbackListener listener) {
        mCallbackListeners.add(listener);
    }

    public SecureDeviceResult performSecureDeviceCheck(Context context) {
        return new SecureDeviceResult(true);
    }

    public DRMContent getDRMContent(URI uri, DRMContentFormat format, DRMScheme scheme) {
        return new DRMContent(uri, scheme);
    }

    /**
     * Always refused: there is no licence server behind the stand-in. Each callback listener
     * gets errorReceived with LICENSE_ACQUISITION_REFUSED, on the calling thread.
     */
    public void acquireLicense(AcquireLicenseRequest request) {
        for (DRMCallbackListener listener : mCallbackListeners) {
            listener.errorReceived(DRMError.LICENSE_ACQUISITION_REFUSED, request.mDRMContent.mUri);
        }
    }

    /**
     * Holds the one agent of the process.
     */
    public static class DRMAgentFactory {

        private static DRMAgent sInstance;

        public static synchronized boolean isInitialized() {
            return sInstance != null;
        }

        public static synchronized DRMAgent getInstance() {
            if (sInstance == null) {
                throw new IllegalStateException("DRM agent not initialized");
            }
            return sInstance;
        }

        public static synchronized DRMAgent getInstance(DRMAgentInstanceCreationRequest request) {
            if (request == null) {
                throw new IllegalArgumentException("no instance creation request");
            }
            if (sInstance == null) {
                sInstance = new DRMAgent();
            }
            return sInstance;
        }

        public static synchronized void releaseInstance() {
            sInstance = null;
        }

        /**
         * The stand-in keeps no licence database, so there is nothing to purge.
         */
        public static void purgeDatabase(Context context) {
        }

        /**
         * What the agent is created from; the stand-in keeps it as given and reads none of it.
         */
        public static class DRMAgentInstanceCreationRequest {

            private final Context mContext;
            private final byte[] mActivationData;
            private final List<Pair<PKIType, InputStream>> mPki;
            private DRMLogLevel mLogLevel;

            public DRMAgentInstanceCreationRequest(Context context, byte[] activationData,
                    List<Pair<PKIType, InputStream>> pki) {
                mContext = context;
                mActivationData = activationData;
                mPki = pki;
            }

            public void setDRMLogLevel(DRMLogLevel logLevel) {
                mLogLevel = logLevel;
            }
        }
    }
}
