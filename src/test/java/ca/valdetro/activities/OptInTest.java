/*
 * Covers the data-sharing opt-in across two runs of the app. In the first run the device gets an
 * id, the subscription is granted and the user signs in, and no opt-in page may start.
 * SessionRestoreTest.nextRun then stands in for a later run, in which Home starts the opt-in page
 * for a result. The test builds that page, fires the web view's page-finished callback, clicks
 * accept and hands the page's result back to Home. It then waits for the server to record OPTED_IN
 * and for DID_OPT_IN to be set in the default preferences.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.SessionRestoreTest.nextRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.UncheckedIOException;

import ca.valdetro.AppTestCase;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.activities.OptInActivity;

/** From the second sign-in on, the user is asked to share data, and the choice is posted. */
@RunWith(RobolectricTestRunner.class)
public class OptInTest extends AppTestCase {

    @Test
    public void laterSignInAsksForTheOptInAndPostsTheChoice() throws Exception {
        HomeActivity first = authorizedDevice();
        SignIn.signIn(first);
        idleFor(500);
        assertNull("not asked at the first sign-in", optInAsked(first));

        HomeActivity home = nextRun(this);
        Intent[] asked = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, since captured locals must
        // be effectively final.
        idleUntil("the opt-in page", () -> (asked[0] = optInAsked(home)) != null);
        OptInActivity page = Robolectric.buildActivity(OptInActivity.class, asked[0]).setup().get();
        // The terms are shown; the test plays the web view's part of saying the page finished.
        WebView terms = page.findViewById(R.id.webview);
        // Robolectric's WebView records the last loadDataWithBaseURL call, so the terms' HTML can
        // be read without rendering.
        idleUntil("the terms", () -> shadowOf(terms).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Partage de données"));
        shadowOf(terms).getWebViewClient().onPageFinished(terms, "");
        Button optIn = page.findViewById(R.id.btn_optin);
        // Polled because the button may be enabled only after the page-finished callback has run.
        idleUntil("the opt-in button", optIn::isEnabled);
        assertEquals("J'accepte", optIn.getText().toString());

        optIn.performClick();
        idleUntil("the choice", page::isFinishing);
        // Robolectric does not route a finished activity's result back, so it is delivered to Home
        // by hand with the original request intent.
        shadowOf(home).receiveResult(asked[0], shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Polls until last_post holds a JSON object.
        idleUntil("the choice posted", () -> lastPost().isJsonObject());
        assertEquals("OPTED_IN", lastPost().getAsJsonObject().get("decisionState").getAsString());
        idleUntil("the end of the opt-in flow",
                () -> PreferenceManager.getDefaultSharedPreferences(home).getBoolean("DID_OPT_IN", false));
    }

    /** The device's id, as every device has one, and the subscription granted; returns the launcher. */
    private static HomeActivity authorizedDevice() throws Exception {
        StubServer.authorize("SE", "CP");
        // Set before Home starts, so the app reads this id when it asks for it.
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e3c1f0a9b7d2468");
        return HomeStartTest.start(null);
    }

    /** The opt-in page started for a result, if any (the screens started before it are passed over). */
    private static Intent optInAsked(HomeActivity home) {
        // Entries that are not the opt-in page are consumed, so later calls start after them; the
        // opt-in entry is only peeked and stays queued.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(home).peekNextStartedActivityForResult()) != null
                && !next.intent.getComponent().getClassName().equals(OptInActivity.class.getName())) {
            shadowOf(home).getNextStartedActivityForResult();
        }
        // Null when the queue ran out without an opt-in page.
        return next == null ? null : next.intent;
    }

    private static JsonElement lastPost() {
        try {
            // Rethrown unchecked so that the method can be used inside lambdas.
            return StubServer.state().getAsJsonObject("optin").get("last_post");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
