/*
 * Checks the Series tab on a phone, signed out. Tapping the picture of the first featured series
 * must open its group screen. Tapping the second upcoming row must open the group screen with the
 * upcomingSeries extra set to true.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.row;
import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.HomeActivity;

/** The Series tab on a phone, signed out: featured series and upcoming episodes. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest extends AppTestCase {

    @Test
    public void featuredSeriesAndUpcomingEpisodesOpenTheirGroups() throws Exception {
        // Tab index 2 is the Series page.
        HomeActivity home = Screens.home(2);
        View featured = rows(home, R.id.listview_featured);
        assertEquals("[Brigade Saint-Laurent • 4 épisodes]", row(featured, 0).toString());
        // The picture inside the row is clicked, not the row.
        Screens.tap(featured, 0, R.id.valdetro_standard_imageview);
        started(home, ContentGroupActivity.class);

        Screens.page(home).findViewById(R.id.segment_upcoming).performClick();
        View upcoming = rows(home, R.id.listview_upcoming);
        assertTrue(row(upcoming, 1).toString(), row(upcoming, 1).toString().contains("Les Voisins du rang 4"));
        Screens.tap(upcoming, 1);
        Intent group = started(home, ContentGroupActivity.class);
        // The extra marks the group as upcoming; it defaults to false when missing, so the check
        // fails if it was not sent.
        assertTrue(group.getBooleanExtra("upcomingSeries", false));
    }
}
