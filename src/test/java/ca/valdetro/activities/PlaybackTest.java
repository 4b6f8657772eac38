/*
 * Plays protected program 108 after sign-in and checks that a licence refusal keeps the server's
 * concurrency lock until the player is torn down. The first OK clears a dialog shown after Play.
 * The player then reports LICENSE_ACQUISITION_REFUSED while one lock is held. Closing the player
 * through pause, stop and destroy must release that lock.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.PlayerSteps.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;

/** A signed-in user plays a movie; the licence of protected content is refused. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestCase {

    @Test
    public void protectedMovieHoldsItsStreamLockUntilTheDrmErrorIsClosed() throws Exception {
        StubServer.authorize("SE", "CP");
        DetailsActivity details = PlayerSteps.openDetails(SignIn.signIn(), 108);
        details.findViewById(R.id.details_button_play).performClick();
        PlayerSteps.tapDialog(OK);
        ActivityController<VideoPlayerActivity> player = PlayerSteps.openPlayer(details);
        idleUntil("the DRM error", () -> !PlayerSteps.dialogText().isEmpty());
        assertEquals("Erreur de lecture / Code d'erreur : LICENSE_ACQUISITION_REFUSED", PlayerSteps.dialogText());
        // Exactly one lock while the error dialog is up: the stream lock is held even though the
        // licence was refused.
        assertEquals(1, PlayerSteps.locks());

        PlayerSteps.tapDialog(OK);
        assertTrue(player.get().isFinishing());
        // The controller drives the lifecycle the finishing activity would pass through; the lock
        // is then polled because its release happens asynchronously.
        player.pause().stop().destroy();
        idleUntil("the lock's release", () -> PlayerSteps.locks() == 0);
    }
}
