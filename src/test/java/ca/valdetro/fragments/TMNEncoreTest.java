/*
 * Opens the phone's home screen signed out through Screens.home(3) and checks that tab with the
 * shared Screens helpers: the first featured row, A–Z rows restricted to one network, and a genre
 * tap that starts ContentGroupActivity with a network override. The second test opens home through
 * homeStoppedWhileLoading and checks that the featured list is still filled.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.row;
import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.HomeActivity;

/** The Cinépop tab on a phone, signed out: its featured, A–Z and genres, Cinépop only. */
@RunWith(RobolectricTestRunner.class)
public class TMNEncoreTest extends AppTestCase {

    @Test
    public void listsOnlyCinepopAndOpensGenresWithTheNetwork() throws Exception {
        HomeActivity home = Screens.home(3);
        View featured = rows(home, R.id.listview_featured);
        assertTrue(row(featured, 0).toString(), row(featured, 0).contains("Nuit blanche à Montréal"));

        Screens.page(home).findViewById(R.id.segment_atoz).performClick();
        View atoz = rows(home, R.id.listview_tmn_encore_a_to_z);
        // Every A–Z row must either hold a single text or include the network's name, so rows with
        // more texts all name it.
        for (int i = 0; i < Screens.adapter(atoz).getCount(); i++) {
            List<String> texts = row(atoz, i);
            assertTrue(texts.toString(), texts.size() == 1 || texts.contains("Cinépop"));
        }

        Screens.page(home).findViewById(R.id.segment_genres).performClick();
        View genres = rows(home, R.id.listview_tmn_encore_genres);
        // Taps the last genre; the started intent's network_override extra must stringify to TMNE,
        // so genres open already filtered to the network.
        Screens.tap(genres, Screens.adapter(genres).getCount() - 1);
        Intent group = started(home, ContentGroupActivity.class);
        assertEquals("TMNE", String.valueOf(group.getSerializableExtra("network_override")));
    }

    @Test
    public void leavingWhileTheTabLoadsAndComingBackFillsIt() throws Exception {
        // Even when home is reached through homeStoppedWhileLoading, the first featured row must
        // still hold the expected title.
        HomeActivity home = Screens.homeStoppedWhileLoading(3);
        assertTrue(row(rows(home, R.id.listview_featured), 0).contains("Nuit blanche à Montréal"));
    }
}
