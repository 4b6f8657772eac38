package ca.valdetro.video;

/**
 * A simple Java Object (POJO) for storing information about the content (video) to play.
 */
public class VideoContent {

    public String contentUrl = null;

    public String title = null;

    public int durationInMilliseconds = 0;

    public int elapsedTime = 0;

    public VideoContentType type;

    public boolean canBeSkipped = false;

    public String clickThroughUrl = null;

    public String closedCaptionsUrl = null;

    /**
     * Only the URL and type are set; the other fields keep their defaults until assigned.
     */
    public VideoContent(String cUrl, VideoContentType cType) {
        contentUrl = cUrl;
        type = cType;
    }

}
