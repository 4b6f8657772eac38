/*
 * Robolectric tests sign in with only the "SE" subscription and open two series from the third
 * home page. On one series, they add a whole season to the watch list and remove it, watching the
 * stub server's stored list. On the other, the Play and watch-list buttons must be hidden for the
 * page and for its first episode row. programs merges every list on the server and sorts the ids,
 * so the checks do not depend on order or on which list holds an entry.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.HomeActivity;

/**
 * Content groups signed in with the SE subscription only: a whole season goes to the watch list and leaves it;
 * the Cinépop series shows the subscribe message instead of its Play and watch-list buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentGroupSignedInTest extends AppTestCase {

    @Test
    public void addsAndRemovesAWholeSeasonAndGatesTheOtherNetwork() throws Exception {
        StubServer.authorize("SE");
        HomeActivity home = SignIn.signIn();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2, false);
        idleFor(100);
        View series = rows(home, R.id.listview_featured);

        Activity voisins = open(home, series, 1);
        voisins.findViewById(R.id.imagebutton_add_watchlist).performClick();
        // The list starts with 3 ids, so more than 3 means the season's episodes have arrived; the
        // sorted ids show 401 to 404 added.
        idleUntil("the season in the watch list", () -> programs().size() > 3);
        assertEquals("[102, 401, 402, 403, 404, 405, 406]", programs().toString());
        idleUntil("the remove button", () -> voisins.findViewById(R.id.imagebutton_del_watchlist).isShown());
        voisins.findViewById(R.id.imagebutton_del_watchlist).performClick();
        // A return to 3 ids means all four episodes were removed together.
        idleUntil("the season out of the watch list", () -> programs().size() == 3);
        assertEquals("[102, 405, 406]", programs().toString());

        Activity brigade = open(home, series, 0);
        // Row 0 is the series the subscription does not cover, so its add button is not shown.
        assertFalse(brigade.findViewById(R.id.imagebutton_add_watchlist).isShown());
        ListView episodes = (ListView) rows(brigade.getWindow().getDecorView(), R.id.content_list);
        // A fresh row is built for the first position after the headers, so its buttons can be
        // checked whether or not it is on screen.
        View first = episodes.getAdapter().getView(episodes.getHeaderViewsCount(), null, episodes);
        assertEquals(View.GONE, first.findViewById(R.id.row_atoz_action_btn).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.row_atoz_add_watchlist).getVisibility());
    }

    private static Activity open(HomeActivity home, View list, int row) throws InterruptedException {
        Screens.tap(list, row, R.id.valdetro_standard_imageview);
        Activity group = Robolectric.buildActivity(ContentGroupActivity.class, started(home, ContentGroupActivity.class)).setup().get();
        rows(group.getWindow().getDecorView(), R.id.content_list);
        return group;
    }

    private static List<Integer> programs() {
        try {
            List<Integer> ids = new ArrayList<>();
            StubServer.state().getAsJsonObject("watchlist").entrySet().forEach(e -> e.getValue().getAsJsonArray()
                    .forEach(i -> ids.add(i.getAsJsonObject().get("program_id").getAsInt())));
            // Sorting makes the result independent of the order of the server's lists and of the
            // entries within them.
            Collections.sort(ids);
            return ids;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
