/*
 * Drives the tablet launcher, signed out, into both popup card screens. A hero tap opens the
 * single card; the test checks its title, then that Play asks for sign-in and "more info" opens
 * details. A tap on item 302 in the standards list opens the group card, which must list that
 * series and whose two buttons lead to sign-in and to the group screen. Each card is built from
 * the intent the launcher recorded, because Robolectric does not start activities itself.
 */
package ca.valdetro.fragments;

import static ca.valdetro.fragments.Screens.rows;
import static ca.valdetro.fragments.Screens.started;
import static ca.valdetro.fragments.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.ContentGroupActivity;
import ca.valdetro.activities.DetailsActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.PopupCardActivity;
import ca.valdetro.activities.PopupCardGroupActivity;
import ca.valdetro.gsonmodels.StandardModel;

/** Popup cards on a tablet, signed out: a single card from a hero and a group card from a season. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class PopupCardTest extends AppTestCase {

    @Test
    public void singleCardShowsTheMovieAndLeadsToDetails() throws Exception {
        HomeActivity home = Screens.home(0);
        ViewPager heroes = home.findViewById(R.id.heros_pager);
        // The hero pager is polled until it has an adapter and at least one child page.
        idleUntil("heroes", () -> heroes.getAdapter() != null && heroes.getChildCount() > 0);
        // The click goes to the pager itself, not to a page inside it.
        heroes.performClick();
        Activity card = Robolectric.buildActivity(PopupCardActivity.class, started(home, PopupCardActivity.class)).setup().get();
        idleFor(200);
        assertEquals("Tempête sur Québec", ((TextView) card.findViewById(R.id.popup_content_title)).getText().toString());
        card.findViewById(R.id.button_play).performClick();
        // Signed out, Play on the card leads to the sign-in screen rather than to playback.
        started(card, AuthenticationActivity.class);
        card.findViewById(R.id.popup_more_info_btn).performClick();
        started(card, DetailsActivity.class);
    }

    @Test
    public void groupCardListsEpisodesAndViewsAll() throws Exception {
        HomeActivity home = Screens.home(0);
        View standards = rows(home, R.id.standards_listview);
        // The loop has no upper bound; it ends only when a row's featured item id is 302, and then
        // taps that row.
        for (int i = 0; ; i++) {
            if (((StandardModel) Screens.adapter(standards).getItem(i)).getFeaturedItem().getIdInteger() == 302) {
                Screens.tap(standards, i);
                break;
            }
        }
        Activity card = Robolectric.buildActivity(PopupCardGroupActivity.class, started(home, PopupCardGroupActivity.class)).setup().get();
        idleFor(200);
        // Collects every visible non-empty text in the card's window, so the check does not depend
        // on which view holds the series name.
        List<String> texts = texts(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Les Voisins du rang 4"));
        card.findViewById(R.id.popup_group_add_all_button).performClick();
        // Adding all episodes also requires signing in when signed out.
        started(card, AuthenticationActivity.class);
        card.findViewById(R.id.popup_group_view_all_button).performClick();
        started(card, ContentGroupActivity.class);
    }
}
