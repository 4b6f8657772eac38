/*
 * Checks the "don't show again" choice on the mature-content warning for a signed-in user on the
 * Movies tab. The test fakes a connected Wi-Fi network, opens the details of movie 101 and taps
 * Play. It then expects the warning, taps its neutral button, and checks that the player starts
 * and the first profile on the stub server has mature content enabled. A second tap must start the
 * player with no dialog. openDetails polls the view tree through find until the movie's row shows
 * up, then opens its details from the intent that tap started.
 */
package ca.valdetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.VideoPlayerActivity;
import ca.valdetro.gsonmodels.StandardModel;

/** "Don't show again" on the mature-content warning before playback. */
@RunWith(RobolectricTestRunner.class)
public class MatureContentWarningTest extends AppTestCase {

    /**
     * Featured-item id that find compares against getFeaturedItem().getIdInteger() to pick the
     * movie's row.
     */
    private static final int ADULT_MOVIE = 101;

    @Test
    public void dontShowAgainPlaysAndSkipsTheWarningNextTime() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow manager reports a connected Wi-Fi network before Play is tapped, and the test
        // then expects the player right after the warning, with no other dialog in between.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DetailsActivity details = openDetails(home);
        View play = details.findViewById(R.id.details_button_play);

        play.performClick();
        // Lets the click's queued work run so the warning dialog is showing before it is read.
        idleFor(100);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Contenu pour adultes", shadowOf(warning).getTitle().toString());
        // The neutral button is the one that must both start playback and turn the profile's
        // mature-content flag on, as the two assertions below check.
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(300);
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Reads the stub server's stored state, so this checks what the app sent, not what it
        // shows.
        assertTrue(StubServer.state().getAsJsonArray("profiles").get(0).getAsJsonObject().get("mature_content_enabled").getAsBoolean());

        // Clears the recorded dialogs so the null check below can only pass if the second tap
        // opens none.
        ShadowDialog.reset();
        play.performClick();
        idleFor(100);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the adult movie's picture in the Movies tab's featured list and opens its details. */
    private static DetailsActivity openDetails(HomeActivity home) throws Exception {
        // One-element arrays serve as holders that both the polling lambda and find can write; row
        // stays -1 until a match is found.
        AdapterView<?>[] list = new AdapterView<?>[1];
        int[] row = {-1};
        idleUntil("the adult movie's row", () -> {
            // Cleared on each poll so that only a match in the current view tree ends the wait.
            list[0] = null;
            find(home.getWindow().getDecorView(), list, row);
            return list[0] != null;
        });
        // Builds the row's view from the adapter rather than from the list's children, so the row
        // need not be laid out on screen, then clicks its picture.
        list[0].getAdapter().getView(row[0], null, list[0]).findViewById(R.id.valdetro_standard_imageview).performClick();
        // Robolectric does not launch activities itself, so the details screen is built from the
        // intent the tap recorded.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Details are ready once the progress indicator is no longer visible.
        idleUntil("details", () -> details.findViewById(R.id.details_progress_indicator).getVisibility() != View.VISIBLE);
        return details;
    }

    private static void find(View view, AdapterView<?>[] list, int[] row) {
        // Only a featured list that already has an adapter is searched; before the data arrives it
        // is skipped and the poll tries again.
        if (view.getId() == R.id.listview_featured && view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> candidate = (AdapterView<?>) view;
            for (int i = 0; i < candidate.getAdapter().getCount(); i++) {
                Object item = candidate.getAdapter().getItem(i);
                // The loop does not stop at a match, so if the movie appears twice the last row
                // wins.
                if (item instanceof StandardModel && ((StandardModel) item).getFeaturedItem().getIdInteger() == ADULT_MOVIE) {
                    list[0] = candidate;
                    row[0] = i;
                }
            }
        }
        // The search keeps going into children after a match, so a later featured list in the tree
        // would replace an earlier one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), list, row);
            }
        }
    }
}
