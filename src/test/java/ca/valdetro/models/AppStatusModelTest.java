/*
 * Builds AppStatusModel from small JSON message lists and records, for each message, whether
 * appliesTo accepts a given version and instant. The tests cover version bounds compared part by
 * part, start and end dates, and messages with no bounds or unreadable ones. It runs under a plain
 * Application, so the app's own application class is not used.
 */
package ca.valdetro.models;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Which app status messages apply: the version within min/max, now within the dates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStatusModelTest {

    // Sat, 1 Jun 2024 12:00:00 +0000
    private static final Date NOW = new Date(1717243200000L);

    @Test
    public void versionsCompareNumberByNumberWithinTheirBounds() throws Exception {
        String messages = "{'minVersion':'1.9','maxVersion':'1.10'},{'minVersion':'1.10.1'},{'maxVersion':'1.9'},"
                + "{'minVersion':'1.10','maxVersion':'1.10.0'}";
        // 1.10 passes min 1.9 only when compared number by number; 1.10.1 is above 1.10, 1.10 is
        // above max 1.9, and 1.10 against 1.10.0 applies, so bounds are inclusive and 1.10 counts
        // as equal to 1.10.0.
        assertEquals("[true, false, false, true]", applies(messages, "1.10", NOW));
    }

    @Test
    public void nowMustLieWithinTheDates() throws Exception {
        String messages = "{'startDate':'Fri, 31 May 2024 00:00:00 +0000','endDate':'Sun, 2 Jun 2024 00:00:00 +0000'},"
                + "{'startDate':'Sun, 2 Jun 2024 00:00:00 +0000'},{'endDate':'Sat, 1 Jun 2024 11:59:59 +0000'},"
                + "{'endDate':'Sat, 1 Jun 2024 12:00:00 +0000'}";
        // A start one day after now fails, an end one second before now fails, and an end equal to
        // now still applies, so the end bound is inclusive.
        assertEquals("[true, false, false, true]", applies(messages, "1.0", NOW));
    }

    @Test
    public void missingBoundsAreOpenAndUnreadableOnesNeverApply() throws Exception {
        String messages = "{'title':'Sans limites'},{'minVersion':'un'},{'startDate':'2024-05-01'}";
        // A message without bounds applies, while a non-numeric version or a date in another
        // format makes the message not apply instead of throwing.
        assertEquals("[true, false, false]", applies(messages, "1.0", NOW));
    }

    /**
     * org.json accepts single quotes, so the messages are wrapped into one messages array in a
     * single literal; the result lists the booleans in message order, as a string.
     */
    private static String applies(String messages, String version, Date now) throws Exception {
        AppStatusModel model = new AppStatusModel(new JSONObject("{'messages':[" + messages + "]}"));
        List<Boolean> result = new ArrayList<>();
        for (AppStatusModel.AppStatusMessage message : model.getMessages()) {
            result.add(message.appliesTo(version, now));
        }
        return result.toString();
    }
}
