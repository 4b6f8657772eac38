package ca.valdetro.video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SRT captions. Cues are separated by blank lines; each has an optional number line, a
 * timing line "00:01:02,500 --> 00:01:04,000" and one or more text lines. Times become
 * milliseconds, the unit of the player position the captions are matched against.
 */
public class RemoteSrtParser {

    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3}).*");

    /**
     * Cues without a readable timing line or without text are skipped. The stream is read to its
     * end but not closed.
     */
    public static ArrayList<SubTitle> parse(InputStream input) throws IOException {
        ArrayList<SubTitle> subTitles = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        ArrayList<String> cue = new ArrayList<>();

        String line;
        while ((line = reader.readLine()) != null) {
            // A byte order mark may precede the first cue.
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                addCue(cue, subTitles);
                cue.clear();
            } else {
                cue.add(line);
            }
        }
        addCue(cue, subTitles);

        return subTitles;
    }

    private static void addCue(ArrayList<String> cue, ArrayList<SubTitle> subTitles) {
        // The timing is the first line, or the second after the cue number.
        for (int i = 0; i < cue.size() && i < 2; i++) {
            Matcher matcher = TIMING.matcher(cue.get(i));
            if (matcher.matches()) {
                StringBuilder text = new StringBuilder();
                for (int j = i + 1; j < cue.size(); j++) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(cue.get(j));
                }
                if (text.length() > 0) {
                    subTitles.add(new SubTitle(toMillis(matcher, 1), toMillis(matcher, 5), text.toString()));
                }
                return;
            }
        }
    }

    /**
     * Hours, minutes, seconds and milliseconds from four groups starting at first. A short
     * fraction counts as written: ",5" is 500 ms.
     */
    private static long toMillis(Matcher matcher, int first) {
        String fraction = (matcher.group(first + 3) + "00").substring(0, 3);
        return Long.parseLong(matcher.group(first)) * 3600000L
                + Long.parseLong(matcher.group(first + 1)) * 60000L
                + Long.parseLong(matcher.group(first + 2)) * 1000L
                + Long.parseLong(fraction);
    }
}
