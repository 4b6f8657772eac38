/*
 * Checks the watched share that play buttons draw on three screens. The positions come from the
 * stub server. drawn reads a PlayButton's private _drawable field by reflection, then that
 * object's _Progress float. The search row for "traversier" and the first watch-list row are
 * compared with position divided by runtime. The details-page test also requires that the server
 * logged no session cookie sent over plain HTTP.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.widgets.PlayButton;
import ca.valdetro.widgets.WatchlistCounterIcon;
import ca.valdetro.widgets.WissListView;

/** Play buttons draw the share watched from the positions the server holds (109 at 1830 s, 102 at 600 s). */
@RunWith(RobolectricTestRunner.class)
public class PlayPositionsTest extends AppTestCase {

    @Test
    public void playButtonsShowTheSavedPositions() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        SearchActivity search = SearchTest.openSearch(home);
        ListView results = SearchTest.type(search, "traversier");
        // Waits for a non-zero share, since the row can draw before the position arrives.
        idleUntil("the search row's position", () -> drawn(results.getChildAt(0), R.id.row_atoz_action_btn) > 0);
        // 1830 s of a 5880 s (98 min) runtime is about 0.3112; the 1e-4 tolerance absorbs float
        // rounding.
        assertEquals(1830f / 5880, drawn(results.getChildAt(0), R.id.row_atoz_action_btn), 1e-4);

        // The counter icon is found by type in the view tree once it has been added.
        idleUntil("the watch list's counter", () -> WatchListTest.find(home.getWindow().getDecorView(), WatchlistCounterIcon.class) != null);
        WatchListTest.find(home.getWindow().getDecorView(), WatchlistCounterIcon.class).performClick();
        // The watch list is built from the intent that the counter's click started.
        WatchListActivity screen = Robolectric.buildActivity(WatchListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WissListView list = screen.findViewById(R.id.watchlistview);
        idleUntil("the watch list's rows", () -> list.getChildCount() > 0);
        idleUntil("the watch-list row's position", () -> drawn(list.getChildAt(0), R.id.row_watchlist_play_btn) > 0);
        // 600 of 5940 s is about 0.1010.
        assertEquals(600f / 5940, drawn(list.getChildAt(0), R.id.row_watchlist_play_btn), 1e-4);
    }

    @Test
    public void theDetailsPageAsksForItsPositionOverHttpsOnly() throws Exception {
        StubServer.authorize("SE", "CP");
        DetailsActivity details = PlayerSteps.openDetails(SignIn.signIn(), 102);
        View page = details.getWindow().getDecorView();
        idleUntil("the details' position", () -> drawn(page, R.id.details_button_play) > 0);
        // The server's list of cookies seen over HTTP must stay empty, which Gson prints as "[]".
        assertEquals("[]", StubServer.state().get("session_cookie_over_http").toString());
    }

    /** The share of the content the row's play button draws as watched. */
    private static float drawn(View row, int buttonId) {
        try {
            PlayButton button = row.findViewById(buttonId);
            // Depends on the private field names _drawable and _Progress; renaming either one
            // surfaces here as an IllegalStateException.
            Field drawable = PlayButton.class.getDeclaredField("_drawable");
            drawable.setAccessible(true);
            Object wedge = drawable.get(button);
            Field progress = wedge.getClass().getDeclaredField("_Progress");
            progress.setAccessible(true);
            return progress.getFloat(wedge);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
