/*
 * Tests that a stored sign-in survives a simulated new process. nextRun drops the singletons and
 * the cookies, runs the application's onCreate again and starts Home, so only the stored
 * preferences can bring the session back. One case restores it; in the other, the stub server has
 * been restarted, so it no longer knows the session and the app starts signed out.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.HomeStartTest.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.widgets.WatchlistCounterIcon;

/** The session stored by a sign-in signs in again at the app's next start. */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest extends AppTestCase {

    @Test
    public void storedSessionSignsInAgainAtTheNextStart() throws Exception {
        StubServer.authorize("SE", "CP");
        SignIn.signIn();
        HomeActivity home = nextRun(this);
        assertTrue(Session.getSharedInstance().isLoggedIn());
        // When signed in, Home has no sign-in button.
        assertNull(SignIn.signInButton(home));
        MenuItem watchList = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_watchlist);
        assertTrue(watchList.isVisible());
        // The watchlist entry must be visible and use the counter icon as its action view.
        assertTrue(watchList.getActionView() instanceof WatchlistCounterIcon);
    }

    @Test
    public void sessionTheProviderNoLongerKnowsStartsSignedOut() throws Exception {
        StubServer.authorize("SE", "CP");
        SignIn.signIn();
        StubServer.start(); // the server's restart forgets every session
        HomeActivity home = nextRun(this);
        assertFalse(Session.getSharedInstance().isLoggedIn());
        assertNotNull(SignIn.signInButton(home));
    }

    /** The app's next run: a new process (its singletons, its cookies) over the same stored preferences. */
    static HomeActivity nextRun(AppTestCase test) throws Exception {
        // Releasing the singletons drops the in-memory session, so the next one is built from
        // storage.
        test.releaseSingletons();
        // Cookies are cleared too, since a new process would start without the old ones.
        TmnApplication.getCookieManager().getCookieStore().removeAll();
        RuntimeEnvironment.getApplication().onCreate();
        HomeActivity home = start(null);
        // Restoring is asynchronous, so the test waits for the session to report that it is
        // initialized.
        idleUntil("the session's restore", () -> Session.getSharedInstance().isInitialized());
        // A short extra idle lets Home refresh its toolbar once the session is known.
        idleFor(200);
        return home;
    }
}
