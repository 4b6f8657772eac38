/*
 * Runs on a large landscape tablet configuration and checks the Upcoming page reached through
 * Screens.home(3). It covers the list, the date label, and the previous and next date buttons.
 * Tapping a row's first image must start PopupCardGroupActivity flagged for upcoming series. A
 * second test checks the list after the tab is left while loading.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.row;
import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.PopupCardActivity;
import ca.valdetro.activities.PopupCardGroupActivity;

/** The tablet's Upcoming tab pages through the premiere dates; a tap opens a popup card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class UpcomingTest extends AppTestCase {

    @Test
    public void pagesThroughDatesAndOpensPopups() throws Exception {
        HomeActivity home = Screens.home(3);
        View page = Screens.page(home);
        View list = rows(page, R.id.upcoming_standards_listview);
        TextView date = page.findViewById(R.id.upcoming_date_text);
        // The first label is kept so later steps can show that next changes it and previous
        // restores it.
        String first = date.getText().toString();
        assertTrue(row(list, 0).toString(), row(list, 0).toString().contains("Les Voisins du rang 4"));
        // The tap targets the row's first image view; the upcomingSeries extra defaults to false
        // here, so only an extra set to true passes.
        Screens.tap(list, 0, R.id.multi_first_imageview);
        Intent group = started(home, PopupCardGroupActivity.class);
        assertTrue(group.getBooleanExtra("upcomingSeries", false));

        page.findViewById(R.id.upcoming_next_date_button).performClick();
        idleFor(200);
        assertNotEquals(first, date.getText().toString());
        // rows is called again after paging so the first row checked belongs to the new date.
        list = rows(page, R.id.upcoming_standards_listview);
        assertTrue(row(list, 0).toString(), row(list, 0).toString().contains("Le Retour du caribou"));
        // Going back one date must restore exactly the first label, so paging is symmetric.
        page.findViewById(R.id.upcoming_prev_date_button).performClick();
        idleFor(200);
        assertTrue(first.equals(date.getText().toString()));
    }

    @Test
    public void leavingWhileTheTabLoadsAndComingBackFillsIt() throws Exception {
        HomeActivity home = Screens.homeStoppedWhileLoading(3);
        View list = rows(Screens.page(home), R.id.upcoming_standards_listview);
        assertTrue(row(list, 0).toString(), row(list, 0).toString().contains("Les Voisins du rang 4"));
    }
}
