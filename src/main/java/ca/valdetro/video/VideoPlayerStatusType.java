/*
 * Player status values, each carrying an integer code equal to its declaration position, from
 * LOADING 0 to PLAYBACK_COMPLETE 9.
 */
package ca.valdetro.video;

public enum VideoPlayerStatusType {
    LOADING(0),
    INITIALIZED(1),
    PREPARED(2),
    PLAYING(3),
    PAUSED(4),
    STOPPED(5),
    ERROR(6),
    SEEK_COMPLETE(7),
    SEEK_STARTED(8),
    PLAYBACK_COMPLETE(9);

    private int _type;

    VideoPlayerStatusType(int contentType) {
        _type = contentType;
    }

    public int getTypeInt() {
        return _type;
    }

}
