/*
 * Signs in against StubServer, opens the preferences page of settings, and checks that its
 * switches and radios start from the server's settings. It then taps each control and checks the
 * stub's settings object, or the admin profile, after every tap. The settings field is set once in
 * the test and read by the button and tap helpers.
 */
package ca.valdetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.activities.SettingsActivity;

/** The playback preferences and the server's settings following them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesFragmentTest extends AppTestCase {

    private SettingsActivity settings;

    @Test
    public void preferencesShowTheServersSettingsAndSendEachChange() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent next = shadowOf(home).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        idleFor(200);
        ((ListView) settings.findViewById(R.id.settings_options_list)).performItemClick(null, 1, 1);
        // Waiting until the Wi-Fi-only switch both exists and is checked shows the server's values
        // were applied, not just that the layout was inflated.
        idleUntil("the preferences", () -> button(R.id.settings_prefs_wifionly_switch) != null
                && button(R.id.settings_prefs_wifionly_switch).isChecked());
        assertTrue(button(R.id.settings_prefs_mobile_data_warn).isChecked());
        assertTrue(button(R.id.settings_prefs_better_radio).isChecked());
        assertTrue(button(R.id.settings_prefs_upnext_nag).isChecked());

        // Each tap is followed by a fixed idle so the request reaches the stub before its state is
        // read; Wi-Fi only on gives WIFI and disables the mobile data warning, and turning it off
        // gives 3G_WIFI.
        tap(R.id.settings_prefs_wifionly_switch);
        assertEquals("WIFI", settings().get("playback_connection").getAsString());
        assertFalse(button(R.id.settings_prefs_mobile_data_warn).isEnabled());
        tap(R.id.settings_prefs_wifionly_switch);
        assertEquals("3G_WIFI", settings().get("playback_connection").getAsString());
        tap(R.id.settings_prefs_mobile_data_warn);
        assertFalse(settings().get("playback_connection_warning").getAsBoolean());
        // Picking the ultimate radio sends quality id UL and clears the better radio, so the
        // radios behave as one group.
        tap(R.id.settings_prefs_ultimate_radio);
        assertEquals("UL", settings().getAsJsonObject("playback_quality").get("id").getAsString());
        assertFalse(button(R.id.settings_prefs_better_radio).isChecked());
        // Up next is stored on the admin profile rather than in settings; turning it off disables
        // the nag switch but leaves the stored nag value true.
        tap(R.id.settings_prefs_upnext);
        assertFalse(button(R.id.settings_prefs_upnext_nag).isEnabled());
        JsonObject admin = StubServer.state().getAsJsonArray("profiles").get(0).getAsJsonObject();
        assertFalse(admin.get("upnext_enabled").getAsBoolean());
        assertTrue(admin.get("upnext_nag_enabled").getAsBoolean());
    }

    /**
     * Typed as CompoundButton so one helper serves both switches and radios.
     */
    private CompoundButton button(int id) {
        return settings.findViewById(id);
    }

    private void tap(int id) throws InterruptedException {
        button(id).performClick();
        idleFor(300);
    }

    private static JsonObject settings() throws Exception {
        return StubServer.state().getAsJsonObject("settings");
    }
}
