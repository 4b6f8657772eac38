/*
 * Tests the two rules behind Play. Availability windows are parsed by Gson into
 * AvailabilityWindowModel and asked whether the Play button shows. The mature-content check is
 * driven by calling playContent on the details screen's BaseFragment with different ratings and
 * adult-genre lists, reading the title of the dialog each call opens. play resets the dialog
 * shadow first so shownTitle sees only that call's dialog.
 */
package ca.valdetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.gsonmodels.AvailabilityWindowModel;
import ca.valdetro.gsonmodels.GenreModel;

/**
 * The rules Play rests on: availability windows, and the mature-content check before playback (signed
 * out, the ceiling is the lowest level, so only the warning can stop it; other content goes on to the
 * mobile-data warning).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest extends AppTestCase {

    /**
     * Milliseconds in one day; date(1) is now plus 86,400,000 ms.
     */
    private static final long DAY = 86_400_000L;

    @Test
    public void availabilityWindowAllowsPlayOnlyInsideIt() {
        // Empty start and end mean no limits and allow Play; an open end with a past start does
        // not, nor do past or future windows or an unparseable start.
        assertTrue(window("", ""));
        assertFalse(window(date(-1), ""));
        assertTrue(window(date(-1), date(1)));
        assertFalse(window(date(-3), date(-1)));
        assertFalse(window(date(1), date(3)));
        assertFalse(window("hier", date(3)));
    }

    @Test
    public void adultRatingOrGenreWarnsBeforePlaying() throws Exception {
        HomeActivity home = Screens.home(0);
        Screens.tap(Screens.rows(home, R.id.listview_featured), 0);
        AppCompatActivity details = Robolectric.buildActivity(DetailsActivity.class,
                Screens.started(home, DetailsActivity.class)).setup().get();
        idleUntil("details", () -> details.findViewById(R.id.details_progress_indicator).getVisibility() != View.VISIBLE);
        // The loop keeps the last BaseFragment in the fragment list; screen stays null if there is
        // none.
        BaseFragment screen = null;
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            screen = f instanceof BaseFragment ? (BaseFragment) f : screen;
        }

        // Signed out, the rating "Adulte" alone brings up the mature-content warning.
        play(screen, "Adulte");
        assertEquals(details.getString(R.string.mature_content_title), shownTitle());
        // Once the adult-genre list is not empty, even a "G" rating gets the warning.
        screen.setAdultGenreM(new Gson().fromJson("[{\"id\":9,\"name\":\"Drame de mœurs\",\"slug\":\"drame-de-moeurs\"}]",
                new TypeToken<ArrayList<GenreModel>>() { }.getType()));
        play(screen, "G");
        assertEquals(details.getString(R.string.mature_content_title), shownTitle());
        // With an empty adult-genre list, "18+" gets past the mature check and reaches the
        // connection warning.
        screen.setAdultGenreM(new ArrayList<>());
        play(screen, "18+");
        assertEquals(details.getString(R.string.connection_warning), shownTitle());
    }

    private static void play(BaseFragment screen, String rating) throws InterruptedException {
        // Reset first so a dialog left over from the previous call cannot be read as this call's.
        ShadowAlertDialog.reset();
        screen.playContent("108", rating, "SE", 6300, 0, "Suspense", "Film", null, null, null, "Tempête sur Québec", null, "affiche-108");
        idleFor(100);
    }

    /**
     * Returns null when no dialog was recorded or the latest one is no longer showing, otherwise
     * its title as text.
     */
    private static String shownTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }

    private static boolean window(String start, String end) {
        // The two strings go into the JSON unescaped, so they must not contain quotes.
        return new Gson().fromJson("{\"window_start\":\"" + start + "\",\"window_end\":\"" + end + "\"}",
                AvailabilityWindowModel.class).shouldShowPlayButton();
    }

    private static String date(int days) {
        // The day offset is widened to long before it is added, so large counts do not overflow
        // int; English day and month names keep the text stable whatever the default locale.
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * DAY));
    }
}
