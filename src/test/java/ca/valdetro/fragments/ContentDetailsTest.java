/*
 * Robolectric tests open details pages while signed out. Each one starts from a Featured row found
 * by its program id (tap), builds DetailsActivity from the intent the tap started (details), and
 * waits until the progress indicator is no longer visible before reading texts. The screens cover
 * facts and the shared text for a movie, the series name for an episode, and what Play does for a
 * paid item versus a free preview. They also reach an extra through a season page, and check a
 * page stopped while it loads and then brought back.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static ca.valdetro.fragments.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.gsonmodels.StandardModel;

/** Details pages on a phone, signed out: a movie, an episode and a free preview from the Featured tab, an extra from a season. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailsTest extends AppTestCase {

    @Test
    public void movieShowsItsFactsAsksForSignInToPlayAndShares() throws Exception {
        HomeActivity home = Screens.home(0);
        Activity details = open(home, 108);
        List<String> texts = texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Tempête sur Québec", "16+",
                "Réalisation : Hélène Gauvreau", "Distribution", "Karine Nadeau", "Sergente Nadeau")));
        // The availability line ends in a date, so only its prefix is checked.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Disponible jusqu'au ")));
        details.findViewById(R.id.details_button_play).performClick();
        // Pressing Play while signed out starts the authentication screen instead of the player.
        started(details, AuthenticationActivity.class);
        details.findViewById(R.id.details_share_button).performClick();
        // Sharing starts a chooser, and the send intent that carries the text is inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Je regarde Tempête sur Québec sur ValdeTro.\n http://www.streaming.example/film/tempete-sur-quebec"));
    }

    @Test
    public void episodeNamesItsSeriesAndFreePreviewPlaysSignedOut() throws Exception {
        HomeActivity home = Screens.home(0);
        Activity episode = open(home, 405);
        List<String> texts = texts(episode.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Les Voisins du rang 4"));
        episode.findViewById(R.id.details_share_button).performClick();
        Intent share = shadowOf(episode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The (?s) flag lets the final .* run across the line breaks that follow the episode link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).matches(
                "(?s)Je regarde Les Voisins du rang 4 sur ValdeTro\\.\n http://www\\.streaming\\.example/series/[^/]+/episode/[a-z-]+\n.*"));

        Activity preview = open(home, 106);
        texts = texts(preview.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Mon voisin le caribou"));
        preview.findViewById(R.id.details_button_play).performClick();
        idleFor(100);
        // A free preview does not ask for sign-in: no activity is started, and a player warning
        // dialog is shown instead.
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        assertTrue(preview.getFragmentManager().findFragmentByTag("PLAYER_WARNING_DIALOG") != null);
    }

    @Test
    public void extraOfASeasonOpensItsDetails() throws Exception {
        HomeActivity home = Screens.home(2);
        Screens.tap(rows(home, R.id.listview_featured), 1, R.id.valdetro_standard_imageview);
        Activity group = Robolectric.buildActivity(ContentGroupActivity.class, started(home, ContentGroupActivity.class)).setup().get();
        ListView list = (ListView) rows(group.getWindow().getDecorView(), R.id.content_list);
        group.findViewById(R.id.contentgroup_extras_button).performClick();
        // The wait ends when the adapter holds exactly one row beyond the headers, that is, the
        // season's single extra.
        idleUntil("the extras", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        // The click goes to the first position after the headers, and a null view is enough for
        // the click listener here.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity extra = details(started(group, DetailsActivity.class));
        List<String> texts = texts(extra.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Dans les coulisses du rang 4"));
    }

    @Test
    public void leavingWhileTheDetailsLoadAndComingBackShowsThem() throws Exception {
        HomeActivity home = Screens.home(0);
        tap(home, 108);
        Intent intent = started(home, DetailsActivity.class);
        ActivityController<DetailsActivity> details = Screens.stoppedWhileLoading(() -> Robolectric.buildActivity(DetailsActivity.class, intent).setup());
        // The stopped page is brought back through restart, start and resume.
        details.restart().start().resume();
        // Any state other than VISIBLE, whether GONE or INVISIBLE, counts as loaded.
        idleUntil("details", () -> details.get().findViewById(R.id.details_progress_indicator).getVisibility() != View.VISIBLE);
        // More than three texts shows that the details were filled in after the return, not just
        // the page frame.
        assertTrue(texts(details.get().getWindow().getDecorView()).size() > 3);
    }

    private static Activity details(Intent intent) throws InterruptedException {
        Activity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        idleUntil("details", () -> details.findViewById(R.id.details_progress_indicator).getVisibility() != View.VISIBLE);
        return details;
    }

    private static Activity open(HomeActivity home, int id) throws InterruptedException {
        tap(home, id);
        return details(started(home, DetailsActivity.class));
    }

    private static void tap(HomeActivity home, int id) throws InterruptedException {
        View list = rows(home, R.id.listview_featured);
        // Rows are compared by their featured item's id; if no row has the id, the test fails with
        // an AssertionError rather than tapping a wrong row.
        for (int i = 0; i < Screens.adapter(list).getCount(); i++) {
            if (((StandardModel) Screens.adapter(list).getItem(i)).getFeaturedItem().getIdInteger() == id) {
                Screens.tap(list, i);
                return;
            }
        }
        throw new AssertionError("no featured row for " + id);
    }
}
