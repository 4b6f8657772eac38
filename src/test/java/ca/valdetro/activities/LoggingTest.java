/*
 * Checks that requests made during sign-in are batched and sent by the logging service. After
 * sign-in, the main looper's clock moves ahead 61 s, and the next started service must be
 * LogService. The test then runs that service by hand with its intent, because Robolectric records
 * started services without running them. Afterwards the stub server's logs must include the
 * authenticate request, and the string persisted under LogService.TAG must be empty.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ca.valdetro.AppTestCase;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.analytics.LogService;
import ca.valdetro.analytics.LoggingHelperBell;

/** The start reads the logging configuration; the requests that follow reach the logging server. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest extends AppTestCase {

    @Test
    public void signInRequestsReachTheLoggingServerAfterTheWaitingTime() throws Exception {
        StubServer.authorize("SE", "CP");
        SignIn.signIn();
        // The server's configuration enables logging and sends a batch every 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(LogService.class, service).create().handleIntent();

        boolean authenticateLogged = false;
        for (JsonElement entry : StubServer.state().getAsJsonArray("logs")) {
            // ORs the result over every entry, so the order and any other logged requests do not
            // matter.
            authenticateLogged |= entry.getAsJsonObject().get("url").getAsString()
                    .equals("https://www.tvservice.example/api/user/authenticate");
        }
        assertTrue(authenticateLogged);
        // An empty persisted string means nothing is left pending after the send.
        assertEquals("", LoggingHelperBell.getPersistedString(LogService.TAG));
    }
}
