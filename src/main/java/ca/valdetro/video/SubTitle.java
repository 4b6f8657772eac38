/*
 * One subtitle cue: text shown from a start time to an end time.
 */
package ca.valdetro.video;

public class SubTitle {
    public long startTime, endTime;
    public String subText;

    public SubTitle(long startTime, long endTime, String lineString) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.subText = lineString;
    }
}
