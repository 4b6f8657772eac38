/*
 * Checks that at start exactly one app status dialog appears with the expected title, text and
 * close label, and that its positive button starts a view intent to a link. start and shows come
 * from HomeStartTest, while the base class starts the server and frees the singletons between
 * tests.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.HomeStartTest.shows;
import static ca.valdetro.activities.HomeStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ca.valdetro.AppTestCase;

/** At start the launcher shows the server's app status message that applies to this version now. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusTest extends AppTestCase {

    @Test
    public void startShowsOnlyTheMessageThatAppliesWithItsButtons() throws Exception {
        HomeActivity home = start(null);
        // The wait ends at the first shown dialog; the size check right after proves that no
        // second message had been shown by then.
        idleUntil("the app status message", () -> !ShadowDialog.getShownDialogs().isEmpty());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        AlertDialog dialog = (AlertDialog) shown.get(0);
        View screen = dialog.getWindow().getDecorView();
        assertTrue(shows(screen, "Entretien prévu"));
        assertTrue(shows(screen, "Le service sera interrompu dimanche de 2 h à 4 h pour un entretien."));
        assertEquals("Fermer", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The positive button must start a view intent from the home activity; the short idle lets
        // the click's posted work run before the next started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.tvstream.example/api/textcopy/about", link.getDataString());
    }
}
