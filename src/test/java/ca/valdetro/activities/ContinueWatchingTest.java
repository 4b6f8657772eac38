/*
 * Checks both ways the continue-watching popup can close. Each test reaches the popup through
 * signInToThePopup and then either plays or dismisses. Both paths must hide the popup and leave
 * the server's last_watched entry under key 11 null, which cleared checks. Playing must start the
 * player with the program id and the saved position as extras; dismissing must start nothing.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;

/** After sign-in, Home offers to resume the last-watched movie (109, stopped at 1830 s on the server). */
@RunWith(RobolectricTestRunner.class)
public class ContinueWatchingTest extends AppTestCase {

    @Test
    public void playResumesAtTheSavedPositionAndClearsTheOffer() throws Exception {
        HomeActivity home = signInToThePopup();
        View play = home.findViewById(R.id.continue_watching_play_button);
        // Reuses WatchListTest's text collector over the whole view tree to find the title and the
        // info line.
        assertTrue(WatchListTest.texts(play.getRootView()).containsAll(List.of("L'Ombre du traversier", "13+ • Suspense • 98 min")));
        play.performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals("109", player.getStringExtra("ProgramId"));
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1830, player.getIntExtra("EllaspedTime", -1));
        idleUntil("the popup hidden", () -> !play.isShown());
        idleUntil("the offer cleared on the server", ContinueWatchingTest::cleared);
    }

    @Test
    public void dismissClearsTheOfferWithoutPlaying() throws Exception {
        HomeActivity home = signInToThePopup();
        View play = home.findViewById(R.id.continue_watching_play_button);
        home.findViewById(R.id.continue_watching_dissmiss_button).performClick();
        idleUntil("the popup hidden", () -> !play.isShown());
        idleUntil("the offer cleared on the server", ContinueWatchingTest::cleared);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static HomeActivity signInToThePopup() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        SearchTest.onWifi(home);
        View play = home.findViewById(R.id.continue_watching_play_button);
        idleUntil("the continue-watching popup", play::isShown);
        // An extra second after the popup appears lets pending work settle before the tests click.
        idleFor(1000);
        return home;
    }

    private static boolean cleared() {
        try {
            // Called from idleUntil as a BooleanSupplier, which cannot throw checked exceptions,
            // so the IOException from reading the state is rethrown unchecked.
            return StubServer.state().getAsJsonObject("last_watched").get("11").isJsonNull();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
