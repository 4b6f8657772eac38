/*
 * Runs the launcher in a large landscape tablet configuration, where the tab strip has five
 * entries and the fourth is an extra text tab. Both tests start Home through HomeStartTest's
 * helpers. tapDrawerEntry waits until the left drawer's adapter holds more than two entries,
 * clicks one and returns its name. Each test then checks the started intent, either by building
 * the content-group screen it targets or by reading its network extra.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.HomeStartTest.currentTab;
import static ca.valdetro.activities.HomeStartTest.shows;
import static ca.valdetro.activities.HomeStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.enums.NetworkType;
import ca.valdetro.objects.MasterDetailItem;

/** The launcher on a tablet: five tabs, and the drawer of collections and genres opening a content group. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class HomeTabletStartTest extends AppTestCase {

    @Test
    public void drawerOfTheMoviesTabOpensACollection() throws Exception {
        HomeActivity home = start(null);
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        assertEquals("À venir", ((TextView) strip.getChildAt(3)).getText().toString());
        strip.getChildAt(1).performClick();
        // Index 2 exists only once the count passes 2, which tapDrawerEntry waits for.
        String name = tapDrawerEntry(home, 2);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentGroupActivity.class.getName(), intent.getComponent().getClassName());
        ContentGroupActivity group = Robolectric.buildActivity(ContentGroupActivity.class, intent).setup().get();
        // The collection name taken from the drawer must appear, shown, somewhere in the new
        // screen.
        idleUntil("the collection's page", () -> shows(group.getWindow().getDecorView(), name));
    }

    @Test
    public void cinepopLinkOpensItsTabWhoseGenresCarryTheNetwork() throws Exception {
        HomeActivity home = start("BMsego://tmnencore");
        // Index 4 here, against 3 on the phone, because of the extra tab before it.
        assertEquals(4, currentTab(home));
        // -1 picks the last drawer entry.
        tapDrawerEntry(home, -1);
        assertEquals(NetworkType.TMNE, shadowOf(home).getNextStartedActivity().getSerializableExtra("network_override"));
    }

    /** Taps the drawer's entry at that position (-1: the last) once the genres came; returns its name. */
    private static String tapDrawerEntry(HomeActivity home, int position) throws InterruptedException {
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Polled because the genres arrive asynchronously; with two or fewer entries, the
        // requested index could fall outside the list.
        idleUntil("the drawer's genres", () -> drawer.getAdapter().getCount() > 2);
        // For example, with 7 entries, -1 becomes 6.
        int at = position < 0 ? drawer.getAdapter().getCount() - 1 : position;
        // Builds the row view itself so the item-click listener receives a real view; the id
        // passed is the same as the position.
        drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
        return ((MasterDetailItem) drawer.getAdapter().getItem(at)).getName();
    }
}
