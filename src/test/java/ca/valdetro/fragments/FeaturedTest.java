/*
 * Robolectric tests load the Featured tab while signed out. On a phone, heroes and standard items
 * share one list: one test opens details or a group from it, and another loads it after a failed
 * first load once the network is back. On a tablet-sized landscape screen, heroes sit in a pager
 * whose buttons ask for sign-in and whose body opens a popup card. Rows are found by featured item
 * id and read through freshly built views.
 */
package ca.valdetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.PopupCardActivity;
import ca.valdetro.gsonmodels.StandardModel;

/** The Featured tab, on a phone (one list) and a tablet (hero pager), signed out. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedTest extends AppTestCase {

    @Test
    public void phoneListsHeroesAndStandardsAndOpensDetailsOrGroup() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listview_featured);
        // The adapter can still be null when the activity is set up, so the wait checks for it
        // before counting rows.
        idleUntil("featured rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Tempête sur Québec", title(list, 0));
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the item as a byte array under "item".
        assertNotNull(details.getByteArrayExtra("item"));
        // Row 302 is a season, and a click on it opens a content group rather than details.
        int season = indexOf(list, 302);
        list.performItemClick(null, season, season);
        assertEquals(ContentGroupActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneOfflineShowsRetryThatLoadsOnceBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored, and cleared before the activity is
        // built so that the first load finds no network.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(300);
        ListView list = home.findViewById(R.id.listview_featured);
        View retry = home.findViewById(R.id.try_again_btn);
        assertTrue(retry.isShown());
        // The network is restored before the retry press; otherwise the retry would fail again.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        idleUntil("featured rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(!retry.isShown());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletHeroPlayAndWatchListAskForSignIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager heroes = home.findViewById(R.id.heros_pager);
        // The wait lasts until a page with a play button has been added to the pager.
        idleUntil("heroes", () -> heroes.getAdapter() != null && heroes.findViewById(R.id.button_play) != null);
        View page = heroes.getChildAt(0);
        assertEquals("Tempête sur Québec", ((TextView) page.findViewById(R.id.textview_name)).getText().toString());
        page.findViewById(R.id.button_play).performClick();
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.imagebutton_add_watchlist).performClick();
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A click on the pager itself, outside its buttons, opens the popup card.
        heroes.performClick();
        assertEquals(PopupCardActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static String title(ListView list, int position) {
        // A fresh row view is built for the position, so the title can be read even if that row is
        // off screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static int indexOf(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StandardModel) list.getAdapter().getItem(i)).getFeaturedItem().getIdInteger() == id) {
                return i;
            }
        }
        // If no row has the id, the test fails here rather than clicking a wrong position.
        throw new AssertionError("no row for " + id);
    }
}
