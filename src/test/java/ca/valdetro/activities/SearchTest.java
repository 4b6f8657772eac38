/*
 * Robolectric tests of search reached from Home's menu while signed out. type submits a query and
 * waits until the results list shows more than one row. titles reads the title of each row, and
 * shows walks the whole view tree of an activity looking for a text. openSearch, onWifi and type
 * are package-visible so that other tests can reuse them.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;

/** Search from the launcher's menu; no sign-in needed. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestCase {

    @Test
    public void searchOpensAMovieOrASeriesAndSaysWhenNothingIsFound() throws Exception {
        SearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.search_results_list);

        // Titles come back in list order, so this checks both the matches and their ranking.
        assertEquals("[Mon voisin le caribou, Le Retour du caribou]", titles(type(search, "caribou")).toString());
        // Clicking the first row with position 0 opens that movie's details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity movie = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        // The details load asynchronously, so the test waits until that credit text appears
        // anywhere in the window.
        idleUntil("the movie's details", () -> shows(movie, "Réalisation : Catherine Lévesque"));

        // The same title appears twice; the second row stands for a group rather than for a single
        // program.
        assertEquals("[Les Voisins du rang 4, Les Voisins du rang 4]", titles(type(search, "voisins du rang")).toString());
        // Position 1 is the second of the two rows, which opens a content group instead of
        // details.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent group = shadowOf(search).getNextStartedActivity();
        assertEquals(ContentGroupActivity.class.getName(), group.getComponent().getClassName());

        // A term with no match must show the empty-state text instead of rows.
        search.getSearchView().setQuery("zzz", true);
        TextView none = search.findViewById(R.id.no_search_results_text);
        idleUntil("the no-results text", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("Aucun résultat", none.getText().toString());
    }

    /**
     * Runs on a large landscape screen configuration, where the preview button is used from the
     * row itself.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void previewPlaysTheTrailerWithoutSignIn() throws Exception {
        SearchActivity search = openSearch();
        onWifi(search);
        ListView list = type(search, "caribou");
        // The preview button sits inside the row, so it is clicked directly rather than through an
        // item click.
        list.getChildAt(0).findViewById(R.id.row_atoz_preview_btn).performClick();
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the program id as a string extra.
        assertEquals("906", player.getStringExtra("ProgramId"));
    }

    private static SearchActivity openSearch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home gets time to load before its menu is used.
        idleFor(300);
        return openSearch(home);
    }

    static SearchActivity openSearch(HomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_search);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    /** The device is on Wi-Fi, so playback starts without the mobile-data warning. */
    static void onWifi(Activity activity) {
        android.net.ConnectivityManager manager = activity.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    static ListView type(SearchActivity search, String term) throws Exception {
        ListView list = search.findViewById(R.id.search_results_list);
        search.getSearchView().setQuery(term, true);
        // More than one child is required, so a term matching a single row would never satisfy
        // this wait.
        idleUntil("results for " + term, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        return list;
    }

    private static java.util.List<String> titles(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.row_atoz_title);
            // Rows without a title view are skipped, so the result can be shorter than the child
            // count.
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        // contains matches a part of the text, so the label and the value can share one view.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The search is depth-first and stops at the first view that matches.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (find(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
