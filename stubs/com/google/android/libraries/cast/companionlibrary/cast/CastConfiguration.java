/*
 * Stand-in for the Cast Companion Library's CastConfiguration: keeps the cast options the app
 * builds; the stand-in manager acts only on the dialog factory, which it gives to the cast buttons.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.support.v7.app.MediaRouteDialogFactory;

import java.util.ArrayList;
import java.util.List;

public class CastConfiguration {

    private final String mApplicationId;
    private final boolean mAutoReconnect;
    private final boolean mLockScreen;
    private final boolean mNotification;
    private final boolean mWifiReconnection;
    private final boolean mCaptionManagement;
    private final int mNextPrevVisibilityPolicy;
    private final List<Integer> mNotificationActions;
    private final List<Integer> mCompactNotificationActions;
    private final MediaRouteDialogFactory mMediaRouteDialogFactory;
    private final boolean mDebug;

    private CastConfiguration(Builder builder) {
        mApplicationId = builder.mApplicationId;
        mAutoReconnect = builder.mAutoReconnect;
        mLockScreen = builder.mLockScreen;
        mNotification = builder.mNotification;
        mWifiReconnection = builder.mWifiReconnection;
        mCaptionManagement = builder.mCaptionManagement;
        mNextPrevVisibilityPolicy = builder.mNextPrevVisibilityPolicy;
        mNotificationActions = new ArrayList<Integer>(builder.mNotificationActions);
        mCompactNotificationActions = new ArrayList<Integer>(builder.mCompactNotificationActions);
        mMediaRouteDialogFactory = builder.mMediaRouteDialogFactory;
        mDebug = builder.mDebug;
    }

    public MediaRouteDialogFactory getMediaRouteDialogFactory() {
        return mMediaRouteDialogFactory;
    }

    public static class Builder {

        private final String mApplicationId;
        private boolean mAutoReconnect;
        private boolean mLockScreen;
        private boolean mNotification;
        private boolean mWifiReconnection;
        private boolean mCaptionManagement;
        private int mNextPrevVisibilityPolicy;
        private final List<Integer> mNotificationActions = new ArrayList<Integer>();
        private final List<Integer> mCompactNotificationActions = new ArrayList<Integer>();
        private MediaRouteDialogFactory mMediaRouteDialogFactory;
        private boolean mDebug;

        public Builder(String applicationId) {
            mApplicationId = applicationId;
        }

        public Builder enableAutoReconnect() {
            mAutoReconnect = true;
            return this;
        }

        public Builder enableLockScreen() {
            mLockScreen = true;
            return this;
        }

        public Builder enableNotification() {
            mNotification = true;
            return this;
        }

        public Builder enableWifiReconnection() {
            mWifiReconnection = true;
            return this;
        }

        public Builder enableCaptionManagement() {
            mCaptionManagement = true;
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            mNextPrevVisibilityPolicy = policy;
            return this;
        }

        public Builder addNotificationAction(int action, boolean showInCompactView) {
            mNotificationActions.add(action);
            if (showInCompactView) {
                mCompactNotificationActions.add(action);
            }
            return this;
        }

        public Builder setMediaRouteDialogFactory(MediaRouteDialogFactory factory) {
            mMediaRouteDialogFactory = factory;
            return this;
        }

        public Builder enableDebug() {
            mDebug = true;
            return this;
        }

        /**
         * This stub's build checks nothing. The library's build refuses notification actions added
         * while notifications were not enabled.
         */
        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
