/*
 * Tests a trailer and a free preview played while signed out on mobile data. Each case opens a
 * program's details from a new Home launch and confirms the mobile-data warning. The trailer plays
 * to its end with captions and leaves no stream locks; the free preview's licence is refused and
 * ends on an error dialog.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.PlayerSteps.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;

/** A trailer and a free preview, signed out, on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class TrailerTest extends AppTestCase {

    /**
     * Each call launches a new Home and opens the details of the given program.
     */
    private static DetailsActivity details(int programId) throws InterruptedException {
        return PlayerSteps.openDetails(Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), programId);
    }

    @Test
    public void trailerPlaysThroughTheDrmAgentToItsEndWithCaptions() throws Exception {
        DetailsActivity details = details(108);
        details.findViewById(R.id.details_trailer_button).performClick();
        // Off Wi-Fi, playing starts with this warning, which OK dismisses.
        assertEquals("Avertissement / Vous n'êtes pas en Wi-Fi : la lecture utilisera vos données mobiles.", PlayerSteps.dialogText());
        PlayerSteps.tapDialog(OK);
        VideoPlayerActivity player = PlayerSteps.openPlayer(details).get();
        // The captions button only shows once the trailer is playing.
        idleUntil("the trailer's captions button", () -> player.findViewById(R.id.captionsImageButton).isShown());
        assertEquals("Bande-annonce : Tempête sur Québec", ((TextView) player.findViewById(R.id.videoName)).getText().toString());

        player.findViewById(R.id.captionsImageButton).performClick();
        TextView captions = player.findViewById(R.id.captionsTextview);
        idleUntil("the first caption", () -> captions.getText().length() > 0);
        assertEquals("Bande-annonce", captions.getText().toString());
        idleUntil("the trailer's end", player::isFinishing);
        // Times in mm:ss share one width, so string order matches time order; for example "00:09"
        // compares after "00:08".
        assertTrue(((TextView) player.findViewById(R.id.currentPositionTimeTextView)).getText().toString().compareTo("00:08") >= 0);
        // Finishing the trailer must release every stream lock.
        assertEquals(0, PlayerSteps.locks());
    }

    @Test
    public void freePreviewBringsItsOwnTokenToTheLicenceWhichIsRefused() throws Exception {
        DetailsActivity details = details(106);
        details.findViewById(R.id.details_button_play).performClick();
        PlayerSteps.tapDialog(OK);
        VideoPlayerActivity player = PlayerSteps.openPlayer(details).get();
        // The dialog text stays empty until the licence error is shown.
        idleUntil("the DRM error", () -> !PlayerSteps.dialogText().isEmpty());
        assertEquals("Erreur de lecture / Code d'erreur : LICENSE_ACQUISITION_REFUSED", PlayerSteps.dialogText());
        // the provided token, not the sign-in provider's authorisation (which would send a signed-out user to sign in)
        assertNull(shadowOf(player).getNextStartedActivity());
        PlayerSteps.tapDialog(OK);
        // OK on the error closes the player.
        assertTrue(player.isFinishing());
    }
}
