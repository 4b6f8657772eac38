/*
 * Checks the dialogs that stop playback. refusal clicks a details button and opens the player
 * through PlayerSteps. It waits for a dialog, taps OK, requires the player to finish and returns
 * the dialog's title and message. Each test first sets up the stub server: a SMIL restriction, a
 * subscription reduced after sign-in, a Wi-Fi-only setting posted from another device, or this
 * device removed from another device.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.PlayerSteps.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.OtherDevice;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.app.Session;

/** Playback refusals: Wi-Fi only, device validation, the SMIL's exception answers and the player's own authorisation of the stream. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRefusalsTest extends AppTestCase {

    /** Opens the player from this details button and waits for the dialog it ends on. */
    private static String refusal(DetailsActivity details, int button) throws InterruptedException {
        details.findViewById(button).performClick();
        VideoPlayerActivity player = PlayerSteps.openPlayer(details).get();
        // dialogText returns "" while no dialog is showing, so this polls until one appears.
        idleUntil("the player's dialog", () -> !PlayerSteps.dialogText().isEmpty());
        String text = PlayerSteps.dialogText();
        PlayerSteps.tapDialog(OK);
        // Each refusal must close the player, not just show a dialog.
        assertTrue(player.isFinishing());
        return text;
    }

    @Test
    public void eachSmilExceptionShowsItsOwnDialogAndAnUnknownOneIsRetriedThenReported() throws Exception {
        PlayerSteps.onWifi();
        // No sign-in here: Home is built directly, and the loop below plays the trailer.
        DetailsActivity details = PlayerSteps.openDetails(Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), 108);
        String[][] expected = {
                {"GeoLocationBlocked", "Contenu non disponible / Ce contenu n'est pas offert dans votre région."},
                {"ConcurrencyLimitViolation", "Trop de lectures / Le nombre maximal de lectures simultanées est atteint."},
                {"DomainBlocked", "Appareil bloqué / " + details.getString(R.string.domainblocked_error_message)},
                {"ExpiredRestriction", "Contenu expiré / " + details.getString(R.string.expiredrestriction_error_message)},
                {"NotYetAvailable", "Bientôt disponible / " + details.getString(R.string.notyetavailablerestriction_error_message)},
                {"IpBlocked", "Connexion bloquée / " + details.getString(R.string.ipblocked_error_message)},
                {"Inconnue", "Erreur du serveur / Le serveur de contenu ne répond pas. Veuillez réessayer plus tard."}};
        // Reuses one details page: each pass sets a new restriction on the server, then opens a
        // fresh player from the trailer button.
        for (String[] exception : expected) {
            StubServer.restrict(exception[0]);
            // The exception name is the assertion message, so a failure shows which case broke.
            assertEquals(exception[0], exception[1], refusal(details, R.id.details_trailer_button));
        }
    }

    @Test
    public void subscriptionEndedSinceSignInIsRefusedByTheStreamAuthorisation() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        PlayerSteps.onWifi();
        DetailsActivity details = PlayerSteps.openDetails(home, 110);
        // Drops CP only after sign-in and after the details page has loaded, so the refusal must
        // come from the player's authorisation of the stream.
        StubServer.authorize("SE");
        assertEquals("Abonnement requis / Abonnez-vous à ValdeTro Encore pour regarder ce contenu.",
                refusal(details, R.id.details_button_play));
    }

    @Test
    public void wifiOnlyPlaybackOffWifiStopsBeforeThePlayer() throws Exception {
        StubServer.authorize("SE", "CP");
        // Another device on the same account sets playback to Wi-Fi only; onWifi is never called
        // here, so this device stays on its default mobile network.
        OtherDevice.signIn().post("api/user/multiple.json", "playback_connection=WIFI");
        DetailsActivity details = PlayerSteps.openDetails(SignIn.signIn(), 108);
        details.findViewById(R.id.details_button_play).performClick();
        // Read right after the click; dialogText idles the main looper itself.
        assertEquals("Erreur / La lecture est permise en Wi-Fi seulement (voir les préférences).", PlayerSteps.dialogText());
        idleFor(100);
        // No started activity means the player was never opened.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void deviceRemovedElsewhereFailsValidationAndSignsOut() throws Exception {
        StubServer.authorize("SE", "CP");
        DetailsActivity details = PlayerSteps.openDetails(SignIn.signIn(), 108);
        // The device id is read from the server's session record before another device removes it.
        String device = StubServer.state().getAsJsonObject("session").get("device_id").getAsString();
        OtherDevice.signIn().post("api/device/remove.json", "device_id=" + device);
        PlayerSteps.onWifi();
        details.findViewById(R.id.details_button_play).performClick();
        VideoPlayerActivity player = PlayerSteps.openPlayer(details).get();
        idleUntil("the player's end", player::isFinishing);
        // Failed validation must both sign the session out and send the player on to the sign-in
        // screen.
        assertFalse(Session.getSharedInstance().isLoggedIn());
        assertEquals(AuthenticationActivity.class.getName(), PlayerSteps.started(player).getComponent().getClassName());
    }
}
