/*
 * Robolectric tests open content groups while signed out. A series is filtered season by season
 * through its spinner and then shared; a collection and a genre are reached from the genres
 * segment. open builds the group from the intent the tap started and idles 100 ms. items and item
 * count and read rows after the list's headers, so indexes 0 and up are content rows only.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.row;
import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.HomeActivity;

/** Content groups on a phone, signed out: a series with its seasons, a collection, a genre; sharing. */
@RunWith(RobolectricTestRunner.class)
public class ContentGroupTest extends AppTestCase {

    @Test
    public void seriesSeasonsAreChosenAndShared() throws Exception {
        HomeActivity home = Screens.home(2);
        Screens.tap(rows(home, R.id.listview_featured), 0, R.id.valdetro_standard_imageview);
        Activity group = open(started(home, ContentGroupActivity.class));
        View list = rows(root(group), R.id.content_list);
        Spinner seasons = group.findViewById(R.id.series_season_textview);
        // With every season selected, the series shows 4 episodes, and the first row's first text
        // is episode 1 of season 1.
        assertEquals("Toutes les saisons", seasons.getSelectedItem().toString());
        assertEquals(4, items(list));
        assertEquals("S1 Ép.1 Courant fort", item(list, 0).get(0).trim());
        assertEquals("Saison 2", seasons.getItemAtPosition(2).toString());
        // Position 2 of the spinner is season 2, and choosing it narrows the list to that season's
        // 2 episodes.
        seasons.setSelection(2);
        idleUntil("season 2", () -> items(list) == 2);
        assertEquals("S2 Ép.2 Remous", item(list, 1).get(0).trim());

        group.findViewById(R.id.imagebutton_share).performClick();
        Intent share = shadowOf(group).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent is a plain send whose text begins with the series link.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Je regarde Brigade Saint-Laurent sur ValdeTro.\n http://www.streamapp.example/series/brigade-saint-laurent"));
    }

    @Test
    public void collectionAndGenreListTheirMoviesAndAskForSignInToAdd() throws Exception {
        HomeActivity home = Screens.home(1);
        // The genres segment is on the second home page, selected by Screens.home(1).
        Screens.page(home).findViewById(R.id.segment_genres).performClick();
        View genres = rows(home, R.id.listview_genres);
        Screens.tap(genres, 0);
        Activity collection = open(started(home, ContentGroupActivity.class));
        View movies = rows(root(collection), R.id.content_list);
        assertEquals("Cinéma d'ici", ((TextView) collection.findViewById(R.id.textview_name)).getText().toString());
        assertEquals(4, items(movies));
        // Adding a collection to the watch list while signed out starts the authentication screen.
        collection.findViewById(R.id.imagebutton_add_watchlist).performClick();
        started(collection, AuthenticationActivity.class);

        Screens.tap(genres, 1);
        Activity genre = open(started(home, ContentGroupActivity.class));
        View drama = rows(root(genre), R.id.content_list);
        List<String> first = item(drama, 0);
        assertTrue(first.toString(), first.contains("La Dernière Valse"));
        // The first content row comes right after the header views, so the header count is its
        // position.
        int at = ((ListView) drama).getHeaderViewsCount();
        // Tapping the row's action button signed out also leads to authentication.
        Screens.tap(drama, at, R.id.row_atoz_action_btn);
        started(genre, AuthenticationActivity.class);
        // A freshly built row shows the trailer button, and pressing it brings the player warning
        // dialog rather than sign-in.
        View trailer = Screens.adapter(drama).getView(at, null, (ListView) drama).findViewById(R.id.row_atoz_preview_btn);
        assertEquals(View.VISIBLE, trailer.getVisibility());
        trailer.performClick();
        idleFor(100);
        assertTrue(genre.getFragmentManager().findFragmentByTag("PLAYER_WARNING_DIALOG") != null);
    }

    private static Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ContentGroupActivity.class, intent).setup().get();
        idleFor(100);
        return activity;
    }

    private static int items(View list) {
        // Header rows are subtracted, so an adapter of 6 entries behind 2 headers gives 4 items.
        return Screens.adapter(list).getCount() - ((ListView) list).getHeaderViewsCount();
    }

    private static List<String> item(View list, int i) {
        return row(list, ((ListView) list).getHeaderViewsCount() + i);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
