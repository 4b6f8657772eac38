/*
 * Drives the settings screen through Robolectric against StubServer to check parental controls
 * from end to end: turning them on and off, adding, editing and deleting profiles, changing the
 * admin PIN, refusing incomplete profiles, and what a sub-profile sees after switching to it.
 * Every test starts with openParentalControls, which authorizes the stub, signs in and opens
 * settings, storing the home and settings activities in fields that every later helper reads. UI
 * actions go through view, addProfile and setPin. Results are checked on screen through
 * profileRows and options, and in the stub's state through state and profile. Started activities
 * are only recorded by the shadows, so setPin and the profile switch build the PIN activity by
 * hand and hand its result back.
 */
package ca.valdetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.PINActivity;
import ca.valdetro.activities.ProfileChooserActivity;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.app.Session;

/** Parental controls, adding, editing and deleting profiles, and the admin's PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsParentalControlsFragmentTest extends AppTestCase {

    /**
     * Set by openParentalControls after signing in; openSettings clicks the settings menu item on
     * it, so it must be assigned before openSettings runs.
     */
    private HomeActivity home;
    /**
     * Replaced on every openSettings call; view, profileRow, options and setPin all search
     * whichever settings activity was built last.
     */
    private SettingsActivity settings;

    @Test
    public void parentalControlsTurnOnListingProfilesAndTurnOff() throws Exception {
        openParentalControls();
        assertTrue(view(R.id.parental_controls_configure_btn).isShown());
        assertFalse(view(R.id.parental_controls_list).isShown());

        // Configuring turns the controls on; both the stub's enabled flag and the new
        // switch-profile entry in the options list are checked, so the change must reach both the
        // server and the menu.
        view(R.id.parental_controls_configure_btn).performClick();
        idleUntil("the profiles", () -> view(R.id.parental_controls_list).isShown());
        assertTrue(state().get("parental_controls_enabled").getAsBoolean());
        // profileRows joins each row's name and level text with a space; right after enabling,
        // only the admin's row exists.
        assertEquals("[Julie Adulte]", profileRows().toString());
        assertTrue(options().contains("Changer de profil"));

        view(R.id.parental_controls_disable_btn).performClick();
        idleUntil("the configure button", () -> view(R.id.parental_controls_configure_btn).isShown());
        assertFalse(state().get("parental_controls_enabled").getAsBoolean());
        assertFalse(options().contains("Changer de profil"));
    }

    @Test
    public void aProfileIsAddedWithANameARatingCeilingAndAPin() throws Exception {
        openParentalControls();
        // The new profile is expected at index 1 of the stub's profiles, after the admin, with the
        // 13+ radio stored as rating id RCQ_13PLUS.
        addProfile("Léo", R.id.add_parental_controls_quebec_13_radio, "4321");
        idleUntil("the new profile", () -> profileRows().size() == 2);
        assertEquals("[Julie Adulte, Léo 13+]", profileRows().toString());
        JsonObject leo = profile(1);
        assertEquals("Léo", leo.get("name").getAsString());
        assertEquals("RCQ_13PLUS", leo.getAsJsonObject("max_rating").get("id").getAsString());
        assertEquals("4321", leo.get("pin").getAsString());
        // The stored role id for an added profile is expected to be SU.
        assertEquals("SU", leo.getAsJsonObject("role_type").get("id").getAsString());
    }

    @Test
    public void theAdminPinIsChangedAProfileEditedAndDeleted() throws Exception {
        openParentalControls();
        addProfile("Léo", R.id.add_parental_controls_quebec_13_radio, "4321");
        idleUntil("the new profile", () -> profileRows().size() == 2);

        // Row 0 is the admin; its editor hides the delete button, so here the admin's PIN can be
        // changed but the admin cannot be deleted.
        profileRow(0).performClick();
        idleFor(100);
        assertFalse(view(R.id.add_parental_controls_delete_btn).isShown());
        setPin("9876", "9876");
        // Saved from the menu; the fixed idle gives the request time to land before the stub's
        // admin pin is read back.
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        idleFor(500);
        assertEquals("9876", profile(0).get("pin").getAsString());
        // Both rows are still listed, so saving the admin neither drops nor reorders the other
        // profile.
        assertEquals("[Julie Adulte, Léo 13+]", profileRows().toString());

        profileRow(1).performClick();
        idleFor(100);
        assertEquals("Léo", ((EditText) view(R.id.add_parental_controls_profile_name)).getText().toString());
        ((EditText) view(R.id.add_parental_controls_profile_name)).setText("Léo-Paul");
        view(R.id.add_parental_controls_quebec_g_radio).performClick();
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        // Waits on the row text rather than on a fixed delay, since the row changes only after the
        // save round trip; the PIN staying 4321 shows that an edit without setPin keeps the stored
        // PIN.
        idleUntil("the edited profile", () -> profileRows().contains("Léo-Paul G"));
        assertEquals("RCQ_G", profile(1).getAsJsonObject("max_rating").get("id").getAsString());
        assertEquals("4321", profile(1).get("pin").getAsString());

        profileRow(1).performClick();
        idleFor(100);
        // Deletes from row 1's editor; both the list on screen and the stub's profiles array must
        // shrink back to one entry.
        view(R.id.add_parental_controls_delete_btn).performClick();
        idleUntil("the deletion", () -> profileRows().size() == 1);
        assertEquals(1, StubServer.state().getAsJsonArray("profiles").size());
    }

    @Test
    public void aProfileWithoutANameOrAPinOrWithUnmatchedPinsIsNotAdded() throws Exception {
        openParentalControls();
        // A null pin skips setPin, so this save runs with an empty name and no PIN; the name
        // field's error is checked first.
        addProfile("", R.id.add_parental_controls_quebec_g_radio, null);
        assertEquals("Entrez un nom de profil", ((EditText) view(R.id.add_parental_controls_profile_name)).getError().toString());
        ((EditText) view(R.id.add_parental_controls_profile_name)).setText("Zoé");
        // The mismatch message is read from the latest dialog; the null check turns a missing
        // dialog into a failed equality instead of a NullPointerException.
        setPin("1111", "2222");
        assertEquals("Les NIP ne correspondent pas.", ShadowDialog.getLatestDialog() == null ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Saving with a name but no accepted PIN must be refused with a toast, leaving the stub
        // with only the admin profile.
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        idleFor(300);
        assertEquals("Le profil doit avoir un NIP.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.state().getAsJsonArray("profiles").size());
    }

    @Test
    public void aSubProfileSeesPreferencesWithoutTheAdminControls() throws Exception {
        openParentalControls();
        addProfile("Léo", R.id.add_parental_controls_quebec_13_radio, "4321");
        idleUntil("the new profile", () -> profileRows().size() == 2);
        // Back to the options list, where position 8 is expected to start ProfileChooserActivity,
        // which is then built from the recorded intent.
        settings.onBackPressed();
        idleFor(100);
        ((ListView) settings.findViewById(R.id.settings_options_list)).performItemClick(null, 8, 8);
        ProfileChooserActivity chooser = Robolectric.buildActivity(ProfileChooserActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ViewGroup profiles = chooser.findViewById(R.id.profile_chooser_list);
        idleUntil("the profiles", () -> profiles.getChildCount() == 2);
        // Row 1 is the added profile; choosing it asks for its PIN through an activity for result,
        // completed by hand with the PIN screen's result.
        profiles.getChildAt(1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(chooser).getNextStartedActivityForResult();
        PINActivity screen = Robolectric.buildActivity(PINActivity.class, asked.intent).setup().get();
        typePin(screen, "4321");
        shadowOf(chooser).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The session turning non-admin marks the switch as done; settings are then reopened so
        // the options list is rebuilt for the sub-profile.
        idleUntil("the switch to Léo", () -> !Session.getSharedInstance().isAdmin());

        openSettings();
        // The final null is String.valueOf of a null adapter item; unlike the admin's list, this
        // one has no parental controls entry.
        assertEquals("[Préférences, Conditions d'utilisation, Politique de confidentialité, À propos, FAQ, Nous joindre, "
                + "Changer de profil, Se déconnecter, null]", options().toString());
        ((ListView) settings.findViewById(R.id.settings_options_list)).performItemClick(null, 0, 0);
        // The switch may not exist yet, hence the null check before the cast; a sub-profile sees
        // the up-next switch but not the Wi-Fi-only switch or the quality radios.
        idleUntil("the preferences", () -> view(R.id.settings_prefs_upnext) != null
                && ((CompoundButton) view(R.id.settings_prefs_upnext)).isChecked());
        assertFalse(view(R.id.settings_prefs_wifionly_switch).isShown());
        assertFalse(view(R.id.settings_prefs_better_radio).isShown());
    }

    /**
     * Children of the list in display order; index 0 is the admin.
     */
    private View profileRow(int i) {
        return ((ViewGroup) view(R.id.parental_controls_list)).getChildAt(i);
    }

    /**
     * Enables the controls first when the list is hidden, so it works right after
     * openParentalControls and later on too. rating is the id of the radio to click, and a null
     * pin skips setPin. It does not wait for the new row, so callers wait on profileRows
     * themselves.
     */
    private void addProfile(String name, int rating, String pin) throws Exception {
        if (!view(R.id.parental_controls_list).isShown()) {
            view(R.id.parental_controls_configure_btn).performClick();
            idleUntil("the profiles", () -> view(R.id.parental_controls_list).isShown());
        }
        shadowOf(settings).clickMenuItem(R.id.menu_add);
        idleFor(100);
        ((EditText) view(R.id.add_parental_controls_profile_name)).setText(name);
        view(rating).performClick();
        if (pin != null) {
            setPin(pin, pin);
        }
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        idleFor(300);
    }

    /** Taps Set PIN, types the PIN and its confirmation on the PIN screen and returns to Settings. */
    private void setPin(String pin, String confirmation) throws Exception {
        view(R.id.add_parental_controls_pin_btn).performClick();
        // The intent recorded by the settings shadow is built into a real PINActivity; typing
        // happens twice because the screen takes the PIN and then its confirmation.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        PINActivity screen = Robolectric.buildActivity(PINActivity.class, started.intent).setup().get();
        typePin(screen, pin);
        typePin(screen, confirmation);
        idleFor(100);
        // Only a finishing PIN screen has a result to hand back; otherwise nothing is delivered to
        // the settings activity.
        if (screen.isFinishing()) {
            shadowOf(settings).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            idleFor(100);
        }
    }

    /**
     * Puts one character into each of the four fields in order; a PIN shorter than four characters
     * makes substring throw.
     */
    private static void typePin(PINActivity screen, String pin) {
        int[] fields = {R.id.pin_input1, R.id.pin_input2, R.id.pin_input3, R.id.pin_input4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(pin.substring(i, i + 1));
        }
    }

    /**
     * Authorizes the stub, signs in, opens settings, clicks position 2 of the options list, then
     * waits until the configure button exists; this is how every test reaches parental controls.
     */
    private void openParentalControls() throws Exception {
        StubServer.authorize("SE", "CP");
        home = SignIn.signIn();
        openSettings();
        ((ListView) settings.findViewById(R.id.settings_options_list)).performItemClick(null, 2, 2);
        idleUntil("parental controls", () -> settings.findViewById(R.id.parental_controls_configure_btn) != null);
    }

    /**
     * Clicks Settings on home and builds SettingsActivity from the intent it recorded, replacing
     * the settings field; after a profile switch it is called again to get a fresh screen.
     */
    private void openSettings() throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent next = shadowOf(home).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        idleFor(200);
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    /**
     * The null check in the loop condition yields an empty list while the parental controls list
     * is not inflated, so idleUntil conditions built on it can run early without throwing.
     */
    private List<String> profileRows() {
        List<String> rows = new ArrayList<>();
        ViewGroup list = (ViewGroup) view(R.id.parental_controls_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.row_role_name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.row_role_level)).getText());
        }
        return rows;
    }

    /**
     * Reads the adapter's items rather than visible rows, so items scrolled off screen are
     * included.
     */
    private List<String> options() {
        List<String> items = new ArrayList<>();
        ListView list = settings.findViewById(R.id.settings_options_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /**
     * Fetched from the stub on every call, so assertions see the state after the latest request.
     */
    private static JsonObject state() throws Exception {
        return StubServer.state().getAsJsonObject("settings");
    }

    /**
     * The tests rely on the admin being at index 0 of the stub's profiles and on added profiles
     * following it.
     */
    private static JsonObject profile(int i) throws Exception {
        return StubServer.state().getAsJsonArray("profiles").get(i).getAsJsonObject();
    }
}
