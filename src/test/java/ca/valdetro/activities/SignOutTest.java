/*
 * Tests two ways out of a session. In one, the user confirms the sign-out in Settings. In the
 * other, a request that the server refuses after its restart signs the user out and sends them to
 * sign in again. tap finds a settings entry by its label rather than by its position.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.app.Session;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends AppTestCase {

    @Test
    public void signsOutFromSettings() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        SettingsActivity settings = openSettings(home);
        // Looking up by text keeps the test independent of where the entry falls in the list.
        tap(settings, R.string.signout);
        idleFor(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(300);
        assertFalse(Session.getSharedInstance().isLoggedIn());
        assertNotNull(SignIn.signInButton(home));
        // The stub server's state confirms that the sign-out reached the provider too.
        assertFalse(StubServer.state().get("signed_in_with_provider").getAsBoolean());
    }

    @Test
    public void anUnauthorisedAnswerSignsOutAndOpensTheSignIn() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        // The restart forgets the session, so the watchlist's request is answered as unauthorised.
        StubServer.start();
        shadowOf(home).clickMenuItem(R.id.menu_watchlist);
        WatchListActivity watchList = Robolectric.buildActivity(WatchListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The sign-out happens asynchronously after that answer.
        idleUntil("the sign-out", () -> !Session.getSharedInstance().isLoggedIn());
        idleFor(300);
        Intent next = shadowOf(watchList).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // The watchlist closes once it has opened the sign-in screen.
        assertTrue(watchList.isFinishing());
    }

    private static SettingsActivity openSettings(HomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idleFor(100);
        return settings;
    }

    private static void tap(SettingsActivity settings, int text) {
        ListView list = settings.findViewById(R.id.settings_options_list);
        for (int i = 0; i < list.getCount(); i++) {
            // The item must be a String equal to the label, since equals compares the whole item.
            if (settings.getString(text).equals(list.getItemAtPosition(i))) {
                // The child index equals the position only while the list is shown from its first
                // row.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + settings.getString(text));
    }
}
