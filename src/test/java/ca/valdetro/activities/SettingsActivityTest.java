/*
 * Tests the settings list as a signed-out user and as a signed-in user see it, on phone and tablet
 * layouts. openSettings goes through Home's menu. items turns the adapter into its labels, and
 * page finds the WebView that the page fragment shows. Each page check clicks an entry, idles,
 * reads the WebView's last loaded URL and the action bar title, then goes back before the next
 * entry.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.OtherDevice;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.app.Session;
import ca.valdetro.fragments.SettingsWebViewFragment;

/** The settings list as each kind of user sees it, and the text pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestCase {

    /**
     * Base of the page URLs the signed-out list opens, followed by each page's path.
     */
    private static final String PAGES = "http://www.tv-app.example/api/";

    @Test
    public void signedOutUserSeesOnlyTheTextPagesAndOpensEach() throws Exception {
        SettingsActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.settings_options_list);
        assertEquals(Arrays.asList("Conditions d'utilisation", "Politique de confidentialité", "À propos", "FAQ",
                "Nous joindre"), items(list.getAdapter()));

        String[] pages = {"textcopy/conditions-dutilisation", "textcopy/politique-de-confidentialite",
                "textcopy/about", "textcopy/faq/faq", "contact-us/"};
        String[] titles = {"Conditions d'utilisation", "Politique de confidentialité", "À propos",
                "Foire aux questions", "Nous joindre"};
        for (int i = 0; i < pages.length; i++) {
            // The item click passes a null view with position and id equal, which is enough for
            // the list's listener.
            list.performItemClick(null, i, i);
            idleFor(100);
            // The page is shown in a SettingsWebViewFragment, and its WebView's last loaded URL is
            // checked against the expected path.
            assertEquals(PAGES + pages[i], shadowOf(page(settings)).getLastLoadedUrl());
            // The FAQ entry's title differs from its label in the list.
            assertEquals(titles[i], settings.getSupportActionBar().getTitle());
            // Back returns to the list, so the next index clicks the next entry.
            settings.onBackPressed();
            idleFor(100);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletDrawerOpensThePagesForASignedOutUser() throws Exception {
        SettingsActivity settings = openSettings();
        ListView drawer = settings.findViewById(R.id.list_left_drawer);
        // The signed-out drawer holds the same five entries as the phone list.
        assertEquals(5, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 4, 4);
        idleFor(100);
        // The tablet's contact page is checked against its full URL, without the device query that
        // the signed-in case adds.
        assertEquals("http://www.tvstream.example/api/contact-us/", shadowOf(page(settings)).getLastLoadedUrl());
        assertEquals("Nous joindre", settings.getSupportActionBar().getTitle());
    }

    @Test
    public void adminSeesTheAccountScreensAndSignsOutAfterConfirming() throws Exception {
        StubServer.authorize("SE", "CP");
        SettingsActivity settings = openSettings(SignIn.signIn());
        ListView list = settings.findViewById(R.id.settings_options_list);
        assertEquals(Arrays.asList("Informations du compte", "Préférences", "Contrôle parental",
                "Conditions d'utilisation", "Politique de confidentialité", "À propos", "FAQ", "Nous joindre",
                "Se déconnecter"), items(list.getAdapter()));

        // Position 7 is "Nous joindre" in the signed-in list.
        list.performItemClick(null, 7, 7);
        idleFor(100);
        // Signed in, the contact URL carries the device model and the app version as query
        // parameters.
        assertEquals(PAGES + "contact-us/?deviceModel=robolectric&appVersion=1.0", shadowOf(page(settings)).getLastLoadedUrl());
        settings.onBackPressed();
        idleFor(100);

        // Position 8 is "Se déconnecter", which asks for confirmation first.
        list.performItemClick(null, 8, 8);
        idleFor(100);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous vraiment vous déconnecter?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signing out needs a longer idle before the session and the activity are checked.
        idleFor(200);
        assertFalse(Session.getSharedInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void cancellingTheTabletSignOutWithParentalControlsOnKeepsTheSettingsOpen() throws Exception {
        StubServer.authorize("SE", "CP");
        OtherDevice.signIn().post("api/user/multiple.json", "parental_controls_enabled=1");
        SettingsActivity settings = openSettings(SignIn.signIn());
        ListView drawer = settings.findViewById(R.id.list_left_drawer);
        // With parental controls on, the tablet drawer holds ten entries, and the last one at
        // position 9 is the sign-out.
        assertEquals(10, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 9, 9);
        idleFor(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        // Cancelling the dialog keeps both the screen and the session.
        assertFalse(settings.isFinishing());
        assertTrue(Session.getSharedInstance().isLoggedIn());
    }

    static SettingsActivity openSettings() throws Exception {
        // An ACTION_MAIN intent starts Home as the launcher would.
        return openSettings(Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get());
    }

    /** Opens Settings from the launcher's menu, as a user would. */
    static SettingsActivity openSettings(HomeActivity home) throws Exception {
        // Home gets time to load its menu before the click.
        idleFor(200);
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent next = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        idleFor(200);
        return settings;
    }

    static List<String> items(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Null items are skipped, so the list can be shorter than getCount().
            if (item != null) {
                out.add(item.toString());
            }
        }
        return out;
    }

    private static WebView page(SettingsActivity settings) {
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsWebViewFragment) {
                // The fragment's root view is its WebView.
                return (WebView) f.getView();
            }
        }
        throw new AssertionError("no page shown");
    }
}
