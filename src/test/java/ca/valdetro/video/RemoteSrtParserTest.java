/*
 * Feeds SRT text through RemoteSrtParser from a UTF-8 stream and checks the returned SubTitle
 * list: times in milliseconds, multi-line text, and which malformed cues are skipped.
 */
package ca.valdetro.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** RemoteSrtParser turning the caption file of a stream into timed captions. */
public class RemoteSrtParserTest {

    /**
     * Encodes the text as UTF-8 so accented captions and the leading byte order mark reach the
     * parser as real bytes.
     */
    private static ArrayList<SubTitle> parse(String srt) throws Exception {
        return RemoteSrtParser.parse(new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsCuesInMillisecondsAndSkipsAMalformedOne() throws Exception {
        // Mixes CRLF and LF endings and opens with a byte order mark; the second cue uses a
        // single-dash arrow and is dropped, leaving two cues.
        ArrayList<SubTitle> subs = parse("\uFEFF1\r\n"
                + "00:00:01,500 --> 00:00:03,250\r\n"
                + "Bonjour.\r\n"
                + "\r\n"
                + "2\n"
                + "00:00:04,000 -> 00:00:05,000\n"
                + "Cue au minutage illisible\n"
                + "\n"
                + "3\n"
                + "01:02:03,004 --> 01:02:05,000\n"
                + "Deux\n"
                + "lignes\n");

        assertEquals(2, subs.size());
        assertEquals(1500L, subs.get(0).startTime);
        assertEquals(3250L, subs.get(0).endTime);
        assertEquals("Bonjour.", subs.get(0).subText);
        // 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(3723004L, subs.get(1).startTime);
        assertEquals(3725000L, subs.get(1).endTime);
        // The lines of one cue are joined with a newline.
        assertEquals("Deux\nlignes", subs.get(1).subText);
    }

    @Test
    public void cueWithoutTextOrNumberIsHandled() throws Exception {
        // A cue with no number still counts, while a numbered cue with no text line is dropped.
        ArrayList<SubTitle> subs = parse("00:00:01,000 --> 00:00:02,000\nSans numéro\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000\n\n");

        assertEquals(1, subs.size());
        assertEquals("Sans numéro", subs.get(0).subText);
    }
}
