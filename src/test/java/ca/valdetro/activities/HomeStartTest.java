/*
 * Starts the launcher in the default phone configuration and checks its tab strip, toolbar menu,
 * sign-in button and deep-link routing. start builds HomeActivity from an ACTION_MAIN intent, or
 * from an ACTION_VIEW intent with the parsed URI when a link is given, then idles 200 ms.
 * currentTab reads the pager, and nextActivity pops the class name of the next started activity.
 * These helpers and shows are static and package-visible so that the tablet test reuses them.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.widgets.TmnViewPager;

/** The launcher on a phone: its tabs, menu and sign-in button, and the deep links. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest extends AppTestCase {

    @Test
    public void phoneShellShowsReadableTabsAMenuAndTheSignInButton() throws Exception {
        HomeActivity home = start(null);
        // The tab layout's first child is the strip that holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        assertEquals("L'Affiche", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Séries", ((TextView) strip.getChildAt(2)).getText().toString());
        // The fourth tab is an image, not a text title.
        assertTrue(strip.getChildAt(3) instanceof ImageView);
        // The titles stand out against the dark tab strip.
        assertTrue(Color.luminance(((TextView) strip.getChildAt(1)).getCurrentTextColor()) > 0.5f);

        strip.getChildAt(1).performClick();
        idleFor(100);
        assertEquals(1, ((TmnViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The watch-list entry stays hidden before sign-in.
        assertFalse(menu.findItem(R.id.menu_watchlist).isVisible());
        menu.performIdentifierAction(R.id.menu_search, 0);
        assertEquals(SearchActivity.class.getName(), nextActivity(home));
        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(SettingsActivity.class.getName(), nextActivity(home));
        // The sign-in button is the second child of the action bar's custom view, so a change to
        // that layout breaks this cast.
        Button signIn = (Button) ((ViewGroup) home.getSupportActionBar().getCustomView()).getChildAt(1);
        assertEquals("Se connecter", signIn.getText().toString());
        signIn.performClick();
        assertEquals(AuthenticationActivity.class.getName(), nextActivity(home));
    }

    @Test
    public void deepLinksOpenTheirTab() throws Exception {
        // On a phone Cinépop is the fourth tab (no À venir tab before it).
        assertEquals(3, currentTab(start("BMsego://tmnencore")));
        assertEquals(2, currentTab(start("BMsego://series")));
        // An unrecognised link falls back to the first tab.
        assertEquals(0, currentTab(start("BMsego://inconnu")));
    }

    static HomeActivity start(String link) throws InterruptedException {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() runs the activity through create, start, resume and visible; the 200 ms idle
        // then lets the posted startup work run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idleFor(200);
        return home;
    }

    static int currentTab(HomeActivity home) {
        return ((TmnViewPager) home.findViewById(R.id.pager)).getCurrentItem();
    }

    static String nextActivity(HomeActivity home) {
        // Throws a NullPointerException when nothing was started, which fails the test.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Depth-first search. A TextView with exactly this text answers with its own isShown, so a
     * hidden match yields false and the search goes on among its siblings. A ViewGroup answers
     * true as soon as any child does.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
