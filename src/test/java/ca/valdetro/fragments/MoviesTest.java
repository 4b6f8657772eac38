/*
 * Walks the Movies tab on a phone through its four segments, featured, A to Z, genres and
 * upcoming. It checks the texts of the first rows and which screen a tap starts. Other tests cover
 * the rating shown to a user in another province, a tab stopped while loading and started again,
 * and the tablet drawer that replaces the segments. Screens does the waiting: rows polls until the
 * shown list has rows, and started reads and checks the next recorded intent.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.row;
import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;

/** The Movies tab's segments on a phone, signed out unless a test signs in. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest extends AppTestCase {

    @Test
    public void segmentsListFeaturedAtoZGenresAndUpcoming() throws Exception {
        // Tab index 1 is the Movies page; Screens.home idles before and after the switch so its
        // requests can answer.
        HomeActivity home = Screens.home(1);
        View featured = rows(home, R.id.listview_featured);
        assertTrue(row(featured, 0).toString(), row(featured, 0).contains("Zone grise"));

        Screens.page(home).findViewById(R.id.segment_atoz).performClick();
        View atoz = rows(home, R.id.listview_a_to_z);
        // Row 0 of the A to Z list holds only a letter, so the first movie is at row 1.
        assertEquals("[B]", row(atoz, 0).toString());
        assertEquals("[Les Beaux-Frères en cavale, 13+ • Comédie • 96 min, Cinépop]", row(atoz, 1).toString());
        Screens.tap(atoz, 1);
        // started consumes the recorded intent, so each later check sees only the tap that follows
        // it.
        started(home, DetailsActivity.class);

        Screens.page(home).findViewById(R.id.segment_genres).performClick();
        View genres = rows(home, R.id.listview_genres);
        assertEquals("[Cinéma d'ici]", row(genres, 0).toString());
        Screens.tap(genres, 1);
        started(home, ContentGroupActivity.class);

        Screens.page(home).findViewById(R.id.segment_upcoming).performClick();
        View upcoming = rows(home, R.id.listview_upcoming);
        // The first text of the first upcoming row must look like a date: a word, a day number, a
        // word with an optional dot, and a four-digit year, in letters of any alphabet.
        assertTrue(row(upcoming, 0).toString(), row(upcoming, 0).get(0).matches("\\p{L}+ \\d+ \\p{L}+\\.? \\d{4}"));
        assertTrue(row(upcoming, 1).toString(), row(upcoming, 1).contains("Le Retour du caribou"));
    }

    @Test
    public void aUserOutsideQuebecSeesTheRatingOfTheirProvince() throws Exception {
        StubServer.authorize("SE", "CP");
        // With the province set to "on" and its rating system, the same A to Z row must show 14A
        // where the signed-out phone test sees 13+.
        StubServer.province("on", "CHVRS");
        HomeActivity home = SignIn.signIn();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        idleFor(100);
        Screens.page(home).findViewById(R.id.segment_atoz).performClick();
        View atoz = rows(home, R.id.listview_a_to_z);
        assertTrue(row(atoz, 1).toString(), row(atoz, 1).contains("14A • Comédie • 96 min"));
    }

    @Test
    public void leavingWhileTheTabLoadsAndComingBackFillsIt() throws Exception {
        // The launcher's requests are held until it is paused and stopped, then released, and the
        // activity is restarted; the featured list must still fill.
        HomeActivity home = Screens.homeStoppedWhileLoading(1);
        assertTrue(row(rows(home, R.id.listview_featured), 0).contains("Zone grise"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletDrawerOpensAtoZAndGenres() throws Exception {
        HomeActivity home = Screens.home(1);
        assertTrue(row(rows(home, R.id.standards_listview), 0).contains("Zone grise"));
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The drawer is polled until it holds more than two entries, the sign that genres have
        // been added to it.
        idleUntil("genres in the drawer", () -> drawer.getAdapter().getCount() > 2);
        // Item 1 of the drawer opens the A to Z list; the same number is passed as position and
        // id.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        View atoz = rows(home, R.id.listview_a_to_z);
        assertEquals("[B]", row(atoz, 0).toString());
        assertTrue(row(atoz, 1).toString(), row(atoz, 1).contains("Les Beaux-Frères en cavale"));
        // The last drawer entry is taken as a genre, and tapping it must start the group screen.
        int last = drawer.getAdapter().getCount() - 1;
        drawer.performItemClick(drawer.getChildAt(last), last, last);
        started(home, ContentGroupActivity.class);
    }
}
