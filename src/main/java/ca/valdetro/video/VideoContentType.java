package ca.valdetro.video;

/**
 * Types of video content to allow to pass into the Build Video Content Object.
 */
public enum VideoContentType {
    /**
     * getTypeInt returns these codes, 0 to 2 in declaration order.
     */
    PRE_ROLL(0),
    MAIN_CONTENT(1),
    POST_ROLL(2);

    private int _type;

    VideoContentType(int contentType) {
        _type = contentType;
    }

    public int getTypeInt() {
        return _type;
    }
}
