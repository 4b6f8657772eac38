/*
 * Tests the account screen of the settings against the stub server. It covers the email and
 * watchlist switches, deleting devices down to the current one and the sign-out that follows,
 * renaming a device, and configuring the email and newsletter. It also covers the checks on typed
 * names and emails that keep a request from being sent. Each test first calls openAccountInfo,
 * which signs in, opens settings and waits for the device rows. Assertions then read both the
 * views and the stub server's stored state, to tell what was shown from what was sent.
 */
package ca.valdetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.SettingsActivity;
import ca.valdetro.app.Session;

/** The account screen, its devices and its email, and the checks on what is typed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountInfoFragmentTest extends AppTestCase {

    /**
     * Set by openAccountInfo; the helpers that look up views read from it, so every test must call
     * openAccountInfo first.
     */
    private SettingsActivity settings;

    @Test
    public void accountShowsEmailSwitchesAndDevicesAndDeletesThem() throws Exception {
        openAccountInfo();
        assertEquals("julie.tremblay@courriel.example", text(R.id.settings_configure_current_email));
        assertTrue(view(Switch.class, R.id.settings_watchlist_auto_add).isChecked());
        assertFalse(view(Switch.class, R.id.settings_watchlist_notify).isEnabled());
        // Read before any deletion, because later checks compare the server's device ids against
        // it.
        String own = Session.getSharedInstance().getDeviceId();
        // The current device's row ends with its "(actuel)" label, joined by deviceNames.
        assertEquals("[Tablette du salon, Appareil Android (actuel)]", deviceNames().toString());

        // Turning on the prompt must switch auto-add off both on screen and on the server.
        view(Switch.class, R.id.settings_watchlist_prompt).performClick();
        idleFor(300);
        assertFalse(view(Switch.class, R.id.settings_watchlist_auto_add).isChecked());
        JsonObject user = StubServer.state().getAsJsonObject("settings");
        assertTrue(user.get("prompt_to_add_to_watchlist").getAsBoolean());
        assertFalse(user.get("watchlist_auto_add").getAsBoolean());

        // Edit mode is what shows the delete image on each row.
        shadowOf(settings).clickMenuItem(R.id.menu_edit_devices);
        deviceRow(0).findViewById(R.id.row_delete_image).performClick();
        idleFor(300);
        // Deleting the first row leaves only this device on the server.
        assertEquals("[" + own + "]", deviceIds().toString());
        assertEquals("[Appareil Android (actuel)]", deviceNames().toString());

        // Deleting the current device signs the user out and closes settings, so the wait is on
        // the session rather than a fixed time.
        deviceRow(0).findViewById(R.id.row_delete_image).performClick();
        idleUntil("the sign-out", () -> !Session.getSharedInstance().isLoggedIn());
        assertEquals("[]", deviceIds().toString());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void renamingADeviceShowsTheNewName() throws Exception {
        openAccountInfo();
        deviceRow(0).performClick();
        idleFor(100);
        // The surrounding spaces are trimmed: "  Salon du sous-sol " is stored as "Salon du
        // sous-sol".
        rename("  Salon du sous-sol ");
        idleFor(300);
        assertEquals("Salon du sous-sol", StubServer.state().getAsJsonArray("devices").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("[Salon du sous-sol, Appareil Android (actuel)]", deviceNames().toString());
        // After renaming, the action bar goes back to the account screen's title.
        assertEquals("Informations du compte", settings.getSupportActionBar().getTitle());
    }

    @Test
    public void aDeviceNameEmptyTooShortOrUnchangedIsNotSent() throws Exception {
        openAccountInfo();
        deviceRow(0).performClick();
        idleFor(100);
        // An empty name sets an error on the field instead of sending.
        EditText field = rename("");
        assertEquals("Entrez un nom d'appareil", field.getError().toString());
        // " ab " trims to two characters, under the minimum of three, so a toast is shown instead.
        rename(" ab ");
        assertEquals("Le nom de l'appareil doit compter au moins 3 caractères.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A name equal to the current one except for case counts as unchanged: no toast, nothing
        // stored, and the editor stays open.
        rename("TABLETTE DU SALON");
        idleFor(300);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("Tablette du salon", StubServer.state().getAsJsonArray("devices").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(field.isShown());
    }

    @Test
    public void configuringTheEmailShowsItOnTheAccount() throws Exception {
        openAccountInfo();
        view(View.class, R.id.settings_configure_email_button).performClick();
        idleFor(100);
        // The form opens filled with the account's current name and email.
        assertEquals("Julie Tremblay", text(R.id.email_settings_name_input));
        assertEquals("julie.tremblay@courriel.example", text(R.id.email_settings_email_input));
        fillEmail("Julie T.", "julie@maison.example", "julie@maison.example", true);
        // The save button disappearing means the form has closed and the account screen is back.
        idleUntil("the account screen", () -> settings.findViewById(R.id.email_settings_save_btn) == null);
        assertEquals("julie@maison.example", text(R.id.settings_configure_current_email));
        JsonObject user = StubServer.state().getAsJsonObject("settings");
        assertEquals("julie@maison.example", user.get("email").getAsString());
        assertEquals("Julie T.", user.get("name").getAsString());
        assertTrue(user.get("newsletter_enabled").getAsBoolean());
    }

    @Test
    public void anEmailFormWithAMissingOrWrongFieldOrNoAgreementIsNotSent() throws Exception {
        openAccountInfo();
        view(View.class, R.id.settings_configure_email_button).performClick();
        idleFor(100);
        // Each bad form is followed by error(), which also clears the error so the next check
        // cannot see a stale one.
        fillEmail("", "julie@maison.example", "julie@maison.example", true);
        assertEquals("Entrez un nom valide", error(R.id.email_settings_name_input));
        fillEmail("Julie", "julie@maison", "julie@maison", true);
        assertEquals("Entrez un courriel valide", error(R.id.email_settings_email_input));
        // The confirmation is compared case-sensitively, so a change of case alone is a mismatch.
        fillEmail("Julie", "julie@maison.example", "Julie@maison.example", true);
        assertEquals("Les courriels ne correspondent pas", error(R.id.email_settings_email_confirm_input));
        fillEmail("Julie", "julie@maison.example", "julie@maison.example", false);
        // Without the agreement box checked, a dialog explains it instead of a field error.
        assertEquals("Vous devez accepter de recevoir nos courriels.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        idleFor(300);
        // After idling, the stored email is unchanged, proving none of the bad forms reached the
        // server.
        assertEquals("julie.tremblay@courriel.example", StubServer.state().getAsJsonObject("settings").get("email").getAsString());
    }

    private void fillEmail(String name, String email, String confirm, boolean agree) {
        view(EditText.class, R.id.email_settings_name_input).setText(name);
        view(EditText.class, R.id.email_settings_email_input).setText(email);
        view(EditText.class, R.id.email_settings_email_confirm_input).setText(confirm);
        view(CheckBox.class, R.id.email_settings_agree_check).setChecked(agree);
        view(View.class, R.id.email_settings_save_btn).performClick();
    }

    /**
     * Reads the field's error and then clears it, returning null when there was none.
     */
    private String error(int id) {
        CharSequence error = view(EditText.class, id).getError();
        view(EditText.class, id).setError(null);
        return error == null ? null : error.toString();
    }

    /** Types the name into the device editor and presses Enter. */
    private EditText rename(String name) {
        EditText field = view(EditText.class, R.id.edit_device_name_input);
        field.setText(name);
        // Enter is sent as a down and an up event, as a real key press would be.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return field;
    }

    /**
     * Signs in, opens settings from the menu and builds it from the recorded intent, then taps the
     * first option, the account screen, and waits for at least one device row.
     */
    private void openAccountInfo() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent next = shadowOf(home).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        idleFor(200);
        ListView list = settings.findViewById(R.id.settings_options_list);
        // No row view is passed; only the position 0 is used to pick the option.
        list.performItemClick(null, 0, 0);
        idleUntil("the devices", () -> settings.findViewById(R.id.settings_devices_list) != null
                && ((ViewGroup) settings.findViewById(R.id.settings_devices_list)).getChildCount() > 0);
    }

    /**
     * type.cast throws if the view has another type, but lets a missing view through as null.
     */
    private <T extends View> T view(Class<T> type, int id) {
        return type.cast(settings.findViewById(id));
    }

    private String text(int id) {
        return view(TextView.class, id).getText().toString();
    }

    private View deviceRow(int i) {
        return view(ViewGroup.class, R.id.settings_devices_list).getChildAt(i);
    }

    /**
     * The current device gets its label added after a space, for example "Appareil Android" and
     * "(actuel)" give "Appareil Android (actuel)".
     */
    private List<String> deviceNames() {
        List<String> names = new ArrayList<>();
        ViewGroup rows = view(ViewGroup.class, R.id.settings_devices_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView current = rows.getChildAt(i).findViewById(R.id.row_device_current_text);
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.row_device_name)).getText().toString();
            names.add(current.getVisibility() == View.VISIBLE ? name + " " + current.getText() : name);
        }
        return names;
    }

    /**
     * Ids come from the stub server's state in stored order, not from the screen.
     */
    private static List<String> deviceIds() throws Exception {
        List<String> ids = new ArrayList<>();
        JsonArray devices = StubServer.state().getAsJsonArray("devices");
        devices.forEach(d -> ids.add(d.getAsJsonObject().get("id").getAsString()));
        return ids;
    }
}
