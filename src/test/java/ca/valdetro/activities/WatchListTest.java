/*
 * Robolectric tests drive the watch-list screen while signed in, then compare the stub server's
 * stored list and the action-bar counter with what each tap should have caused. Each test calls
 * signIn first, because the counter icon that opens the screen is found only once it is shown.
 * openWatchList and the group and details pages then act on the list. serverList and counter are
 * read repeatedly inside idleUntil, because the changes reach the server and the icon after the
 * click returns. The static helpers find, texts, serverList and counter are package-visible for
 * the other activity tests.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.widgets.WatchlistCounterIcon;
import ca.valdetro.widgets.WissListView;

/** The watch list, signed in; the server's list (102, then episodes 405 and 406 of season 2) follows each change. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest extends AppTestCase {

    @Test
    public void theListShowsEpisodesUnderTheirSeasonAndPlaysOrOpensAnItem() throws Exception {
        HomeActivity home = signIn();
        // The counter starts at 3, one for each of the server's entries 102, 405 and 406.
        assertEquals(3, counter(home));
        WatchListActivity screen = openWatchList(home);
        WissListView list = screen.findViewById(R.id.watchlistview);
        // The two season-2 episodes are folded under one collapsed header, so the list's texts are
        // the two titles followed by the header's own two lines.
        assertEquals("[Les Marées d'automne, Les Voisins du rang 4, Saison 2, 2 épisodes]", texts(list).toString());

        // Row 1 is the season header, and clicking it expands the group; the short idle lets the
        // two episode rows be laid out before their texts are read.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idleFor(100);
        assertTrue(texts(list).containsAll(List.of("S2 Ép. 1 • Le printemps", "S2 Ép. 2 • La cabane à sucre")));

        // Row 0 is the movie, and a tap on its body opens its details rather than playing it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(DetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SearchTest.onWifi(screen);
        // The play button inside row 0 starts the player directly; the checks below read the
        // intent it started.
        list.getChildAt(0).findViewById(R.id.row_watchlist_play_btn).performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals("102", player.getStringExtra("ProgramId"));
        // The elapsed time is read under the key spelled "EllaspedTime", with -1 as the default,
        // so a missing extra fails the check instead of reading as 0.
        assertEquals(600, player.getIntExtra("EllaspedTime", -1));
    }

    @Test
    public void editModeDeletesRowsAndGroupsAndReorders() throws Exception {
        WatchListActivity screen = openWatchList(signIn());
        WissListView list = screen.findViewById(R.id.watchlistview);
        // The season group is expanded before edit mode so that its episodes get their own remove
        // buttons: rows are then 0 movie, 1 header, 2 episode 405, 3 episode 406.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idleFor(100);
        shadowOf(screen).clickMenuItem(R.id.menu_watchlist_edit);
        idleFor(100);

        // Removing row 2 deletes only episode 405, which leaves [102, 406] on the server.
        list.getChildAt(2).findViewById(R.id.click_remove).performClick();
        idleUntil("episode 405 deleted", () -> serverList().equals("[102, 406]"));
        // Dragging the movie from row 0 onto row 1 puts it after the season, which now holds only
        // 406.
        drag(list, 0, 1);
        idleUntil("the movie moved below the season", () -> serverList().equals("[406, 102]"));
        // After the reorder, row 0 is the season header, and its remove button deletes the whole
        // group.
        list.getChildAt(0).findViewById(R.id.click_remove).performClick();
        idleUntil("the season deleted", () -> serverList().equals("[102]"));
        list.getChildAt(0).findViewById(R.id.click_remove).performClick();
        idleUntil("the list emptied", () -> serverList().equals("[]"));
        // Once the last entry is gone, the empty-list background is what is shown.
        assertTrue(screen.findViewById(R.id.watchlist_background).isShown());
    }

    @Test
    public void addingAndRemovingFromAListAGroupAndADetailsPageReachesTheServerAndTheCounter() throws Exception {
        HomeActivity home = signIn();
        SearchActivity search = SearchTest.openSearch(home);
        ListView results = SearchTest.type(search, "voisins du rang");
        // Adding a season from a search row appends all four of its episodes to the server list,
        // so the counter moves from 3 to 7.
        results.getChildAt(0).findViewById(R.id.row_atoz_add_watchlist).performClick();
        idleUntil("season 1 added", () -> serverList().equals("[102, 405, 406, 401, 402, 403, 404]"));
        idleUntil("the counter at 7", () -> counter(home) == 7);

        results.performItemClick(results.getChildAt(0), 0, 0);
        ContentGroupActivity group = Robolectric.buildActivity(ContentGroupActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        idleUntil("the season's remove button", () -> group.findViewById(R.id.imagebutton_del_watchlist) != null
                && group.findViewById(R.id.imagebutton_del_watchlist).isShown());
        group.findViewById(R.id.imagebutton_del_watchlist).performClick();
        idleUntil("season 1 removed", () -> !serverList().contains("401"));
        // The counter must match the number of comma-separated parts of the server list, for
        // example 3 for "[102, 405, 406]".
        idleUntil("the counter following", () -> counter(home) == serverList().split(",").length);

        results = SearchTest.type(search, "caribou");
        results.performItemClick(results.getChildAt(0), 0, 0);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        idleUntil("the movie's add button", () -> details.findViewById(R.id.details_add_watchlist_button).isShown());
        // The list is captured before the add so that the remove can be checked as a return to
        // this exact state.
        String before = serverList();
        details.findViewById(R.id.details_add_watchlist_button).performClick();
        // The movie is appended at the end of the list, so only the suffix is checked.
        idleUntil("the movie added", () -> serverList().endsWith(", 106]"));
        idleUntil("the movie's remove button", () -> details.findViewById(R.id.details_remove_watchlist_button).isShown());
        details.findViewById(R.id.details_remove_watchlist_button).performClick();
        idleUntil("the movie removed", () -> serverList().equals(before));
    }

    @Test
    public void editModeKeepsItsDoneButtonThroughARefreshAndACancelledDragLeavesTheListAsItWas() throws Exception {
        HomeActivity home = signIn();
        // A controller is kept, unlike in openWatchList, so that the activity can be paused and
        // resumed later.
        find(home.getWindow().getDecorView(), WatchlistCounterIcon.class).performClick();
        ActivityController<WatchListActivity> controller = Robolectric.buildActivity(WatchListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        WatchListActivity screen = controller.get();
        WissListView list = screen.findViewById(R.id.watchlistview);
        idleUntil("the watch list's rows", () -> list.getChildCount() > 0);
        shadowOf(screen).clickMenuItem(R.id.menu_watchlist_edit);
        idleFor(100);
        // The pause/resume cycle makes the screen reload; edit mode must survive it with its Done
        // item still shown.
        controller.pause().resume();
        idleFor(500);
        assertTrue(screen.findViewById(R.id.menu_watchlist_done).isShown());

        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        Rect grip = new Rect();
        handle.getDrawingRect(grip);
        // The handle's drawing rect is in the handle's own coordinates; offsetting it into the
        // list's coordinates makes the touch land on the grip.
        list.offsetDescendantRectToMyCoords(handle, grip);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grip.centerX(), grip.centerY(), 0));
        // The cancel arrives between the down and the move, so the later move and up must not
        // reorder anything; the server order stays [102, 405, 406].
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, grip.centerX(), grip.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, grip.centerX(), grip.centerY() + 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, grip.centerX(), grip.centerY() + 40, 0));
        idleFor(100);
        assertEquals("[102, 405, 406]", serverList());
    }

    private static HomeActivity signIn() throws Exception {
        // The stub server is authorized for "SE" and "CP" before signing in.
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        // Returning only once the counter icon is shown lets callers click it and read it at once.
        idleUntil("the watch list's counter", () -> find(home.getWindow().getDecorView(), WatchlistCounterIcon.class) != null);
        return home;
    }

    private static WatchListActivity openWatchList(HomeActivity home) throws Exception {
        find(home.getWindow().getDecorView(), WatchlistCounterIcon.class).performClick();
        // The click only records the started intent under Robolectric, so the watch-list activity
        // is built from that intent by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        WatchListActivity screen = Robolectric.buildActivity(WatchListActivity.class, next).setup().get();
        WissListView list = screen.findViewById(R.id.watchlistview);
        idleUntil("the watch list's rows", () -> list.getChildCount() > 0);
        return screen;
    }

    /** The program ids of the signed-in profile's list on the server, in order. */
    static String serverList() {
        // Only the entries under "11" are read, in stored order, and List.toString gives the
        // "[102, 405, 406]" form the tests compare against.
        try {
            List<Integer> ids = new ArrayList<>();
            StubServer.state().getAsJsonObject("watchlist").getAsJsonArray("11")
                    .forEach(item -> ids.add(item.getAsJsonObject().get("program_id").getAsInt()));
            return ids.toString();
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked so that the idleUntil lambdas can call this
            // method without handling it.
            throw new IllegalStateException(e);
        }
    }

    /** Drags the group row by its grabber and drops it on another row. */
    private static void drag(WissListView list, int fromRow, int toRow) {
        View handle = list.getChildAt(fromRow).findViewById(R.id.drag_handle);
        Rect grip = new Rect();
        handle.getDrawingRect(grip);
        list.offsetDescendantRectToMyCoords(handle, grip);
        View target = list.getChildAt(toRow);
        // The drop point is the target row's vertical centre; a row with top 100 and height 80
        // gives y = 140.
        float y = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time and are 50 ms apart, which makes a single gesture
        // that starts on the grip.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grip.centerX(), grip.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, grip.centerX(), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, grip.centerX(), y, 0));
    }

    /** The number the action bar's watch-list icon shows. */
    static int counter(HomeActivity home) {
        try {
            // The icon's private int _counter is read by reflection, which gives the stored count
            // rather than the drawn text.
            java.lang.reflect.Field shown = WatchlistCounterIcon.class.getDeclaredField("_counter");
            shown.setAccessible(true);
            return shown.getInt(find(home.getWindow().getDecorView(), WatchlistCounterIcon.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches depth-first, parents before children, and returns the first view of the given type
     * that is shown, or null if there is none. A matching view that is hidden is skipped, but its
     * children are still searched.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The non-empty texts shown under this view, availability lines left out. */
    static List<String> texts(View view) {
        // Texts are gathered in pre-order, so a view's own text comes before the texts of its
        // descendants.
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            // Texts whose trimmed length is 1 or less, such as a lone separator, are dropped, and
            // so are lines beginning with "Disponible".
            if (text.trim().length() > 1 && !text.startsWith("Disponible")) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
