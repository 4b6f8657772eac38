/*
 * Stand-in for Google Play services' cast.MediaInfo: the media the app loads on a cast device,
 * kept as given.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;

    private final String mContentId;
    private MediaMetadata mMetadata;
    private String mContentType;
    private JSONObject mCustomData;
    private int mStreamType;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public String getContentType() {
        return mContentType;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public static class Builder {

        private final MediaInfo mMediaInfo;

        /**
         * This stub accepts a null or empty content ID; the real Builder throws
         * IllegalArgumentException for either.
         */
        public Builder(String contentId) {
            mMediaInfo = new MediaInfo(contentId);
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMediaInfo.mMetadata = metadata;
            return this;
        }

        public Builder setContentType(String contentType) {
            mMediaInfo.mContentType = contentType;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mMediaInfo.mCustomData = customData;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mMediaInfo.mStreamType = streamType;
            return this;
        }

        public MediaInfo build() {
            return mMediaInfo;
        }
    }
}
