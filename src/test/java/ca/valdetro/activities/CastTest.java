/*
 * Drives casting end to end with Robolectric and the Google Cast companion library. The stub
 * server grants the subscription, the user signs in, the device goes on Wi-Fi, and program 108's
 * details page opens through PlayerSteps. A cast device is then marked connected on the
 * application's cast manager. The route button must open the custom controller dialog, and Play
 * must load media on the cast manager rather than start an activity.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.app.CastMediaRouteControllerDialogFragment;
import ca.valdetro.app.TmnApplication;

/** With a cast device connected, Play sends the movie to it instead of the local player. */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends AppTestCase {

    @Test
    public void playSendsTheMovieAndItsCredentialsToTheConnectedDevice() throws Exception {
        // Grants both resources before sign-in, so the custom data reports an authenticated user
        // whose authorisation string names SE.
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        PlayerSteps.onWifi();
        DetailsActivity details = PlayerSteps.openDetails(home, 108);
        View castButton = details.findViewById(R.id.action_mediaroute);

        VideoCastManager cast = TmnApplication.getCastManager();
        cast.setConnectedDeviceForTest(true);
        // Waits 1200 ms so the connection reaches the menu and shows the route button; checking
        // sooner could find the button hidden.
        idleFor(1200);
        assertTrue(castButton.isShown());
        castButton.performClick();
        idleFor(100);
        DialogFragment controller = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("MediaRouteControllerDialogFragment");
        assertTrue(controller instanceof CastMediaRouteControllerDialogFragment && controller.getDialog().isShowing());
        // Dismissed so that the Play button under the dialog can take the click.
        controller.dismiss();

        details.findViewById(R.id.details_button_play).performClick();
        idleFor(100);
        // No started activity means the local player was bypassed.
        assertNull(shadowOf(details).getNextStartedActivity());
        MediaInfo media = cast.getLoadedMedia();
        assertEquals("108", media.getContentId());
        JSONObject data = media.getCustomData();
        assertEquals(true, data.getBoolean("is_authenticated"));
        assertEquals("MD", data.getString("quality"));
        assertEquals(11, data.getInt("role_id"));
        assertEquals("button_play", data.getString("triggered_by"));
        // Checks only one fragment of the authorisation string, so its other fields can change
        // without failing the test.
        assertTrue(data.getString("authz_string").contains("\"resource\":\"SE\""));
        assertEquals("ais-7f3c2a91", data.getJSONObject("valdetro_auth_data").getString("ais_uid"));
    }
}
