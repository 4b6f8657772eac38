package ca.valdetro.video;

/**
 * A class that can be notified about Video Player status changes.
 */
public interface PlayerStatusUpdateListener {
    /**
     * Receives the player's new status as a VideoPlayerStatusType value.
     */
    public void onVideoPlayerStatusChanged(VideoPlayerStatusType status);
}
