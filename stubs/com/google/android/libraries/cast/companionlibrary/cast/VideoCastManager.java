/*
 * Stand-in for the Cast Companion Library's VideoCastManager: the app's link to cast devices.
 * No device is ever found on its own; a test says one connected with setConnectedDeviceForTest,
 * which makes isConnected and isAnyRouteAvailable true and calls the consumers' callbacks. What
 * the app then loads on the device (startVideoCastControllerActivity) is kept and readable
 * through getLoadedMedia, getLoadedPosition and isLoadedAutoPlay; no controller activity is
 * started. Each initialize makes a fresh manager.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCastManager {

    private static final String SESSION_ID = "stand-in-session";
    private static VideoCastManager sInstance;

    private final Context mContext;
    private final CastConfiguration mConfiguration;
    private final List<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArrayList<VideoCastConsumerImpl>();
    private boolean mStopOnDisconnect;
    private int mUiCounter;
    private boolean mConnected;
    private MediaInfo mLoadedMedia;
    private int mLoadedPosition;
    private boolean mLoadedAutoPlay;

    private VideoCastManager(Context context, CastConfiguration configuration) {
        mContext = context;
        mConfiguration = configuration;
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        sInstance = new VideoCastManager(context, configuration);
        return sInstance;
    }

    public static synchronized VideoCastManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("VideoCastManager.initialize() was not called");
        }
        return sInstance;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isAnyRouteAvailable() {
        return mConnected;
    }

    /**
     * The button opens the dialogs of the configuration's dialog factory, when it has one.
     */
    public void addMediaRouterButton(MediaRouteButton button) {
        if (mConfiguration.getMediaRouteDialogFactory() != null) {
            button.setDialogFactory(mConfiguration.getMediaRouteDialogFactory());
        }
    }

    public void incrementUiCounter() {
        mUiCounter++;
    }

    public void decrementUiCounter() {
        mUiCounter--;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (!mConsumers.contains(consumer)) {
            mConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    /**
     * Loads the media on the connected device; without one nothing is loaded.
     */
    public void startVideoCastControllerActivity(Context context, MediaInfo mediaInfo, int position, boolean autoPlay) {
        if (!mConnected) {
            return;
        }
        mLoadedMedia = mediaInfo;
        mLoadedPosition = position;
        mLoadedAutoPlay = autoPlay;
    }

    /**
     * Test only: a cast device connects (true) or goes away (false). Consumers hear
     * onCastAvailabilityChanged, and on connecting onApplicationConnected; on disconnecting the
     * loaded media is dropped when stop-on-disconnect is set.
     */
    public void setConnectedDeviceForTest(boolean connected) {
        mConnected = connected;
        if (!connected && mStopOnDisconnect) {
            mLoadedMedia = null;
        }
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onCastAvailabilityChanged(connected);
            if (connected) {
                consumer.onApplicationConnected(new ApplicationMetadata(), SESSION_ID, true);
            }
        }
    }

    /**
     * Test only: the media last loaded on the device, or null.
     */
    public MediaInfo getLoadedMedia() {
        return mLoadedMedia;
    }

    /**
     * Test only: the start position given with the media last loaded.
     */
    public int getLoadedPosition() {
        return mLoadedPosition;
    }

    /**
     * Test only: whether the media last loaded was to play at once.
     */
    public boolean isLoadedAutoPlay() {
        return mLoadedAutoPlay;
    }
}
