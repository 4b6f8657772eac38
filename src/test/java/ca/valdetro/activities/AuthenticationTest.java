package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ca.valdetro.AppTestCase;
import ca.valdetro.OtherDevice;
import ca.valdetro.R;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.app.Session;
import ca.valdetro.fragments.AuthenticationFragment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends AppTestCase {

    @Test
    public void signsInWithTheFirstProviderOfTheServersOrder() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        assertNull(SignIn.signInButton(home));
        JsonObject state = StubServer.state();
        assertEquals("fournisseur_nord", state.getAsJsonObject("session").get("provider").getAsString());
        assertEquals(2, state.getAsJsonArray("devices").size());
    }

    @Test
    public void withoutSubscriptionTheChooserComesBackWithTheNotAuthorisedMessage() throws Exception {
        ActivityController<AuthenticationActivity> auth = openAuthentication();
        SignIn.tapProvider(auth.get(), 0);
        idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(auth.get().getString(R.string.no_subscriptions), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(0, ((AuthenticationFragment) auth.get().getSupportFragmentManager()
                .findFragmentById(R.id.auth_fragment)).getPage());
        assertFalse(Session.getSharedInstance().isLoggedIn());
        assertTrue(StubServer.state().get("session").isJsonNull());
    }

    @Test
    public void atTheDeviceLimitOneDeviceIsRemovedAndSignInGoesOn() throws Exception {
        StubServer.authorize("CP");
        OtherDevice.signIn();
        OtherDevice.signIn();
        ActivityController<AuthenticationActivity> auth = openAuthentication();
        SignIn.tapProvider(auth.get(), 0);
        idleUntil("the device list", () -> auth.get().findViewById(R.id.device_limit_devices) != null
                && ((ListView) auth.get().findViewById(R.id.device_limit_devices)).getCount() == 3);
        ListView devices = auth.get().findViewById(R.id.device_limit_devices);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the removal", () -> devices.getCount() == 2);
        auth.get().findViewById(R.id.device_limit_continue_button).performClick();
        idleUntil("the sign-in", () -> Session.getSharedInstance().isLoggedIn() && auth.get().isFinishing());
        JsonObject state = StubServer.state();
        assertEquals(3, state.getAsJsonArray("devices").size());
        assertFalse(state.getAsJsonArray("devices").toString().contains("dev-0001"));
    }

    @Test
    public void subscriptionEndedOnTheDevicePageGivesTheUnauthorisedError() throws Exception {
        StubServer.authorize("SE");
        OtherDevice.signIn();
        OtherDevice.signIn();
        ActivityController<AuthenticationActivity> auth = openAuthentication();
        SignIn.tapProvider(auth.get(), 0);
        idleUntil("the device limit page", () -> auth.get().findViewById(R.id.device_limit_continue_button) != null);
        StubServer.authorize();
        auth.get().findViewById(R.id.device_limit_continue_button).performClick();
        idleUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(auth.get().getString(R.string.error_logging_in_unauthorized), message(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(auth.get().isFinishing());
        assertFalse(Session.getSharedInstance().isLoggedIn());
    }

    @Test
    public void newUserAcceptsTheTermsGivesAnEmailAndSkipsParentalControls() throws Exception {
        ActivityController<AuthenticationActivity> auth = toTheTermsOfUse();
        ((CheckBox) auth.get().findViewById(R.id.tou_checkbox_accept)).setChecked(true);
        auth.get().findViewById(R.id.tou_continue_button).performClick();
        type(auth, R.id.news_updates_name_input, "Julie");
        type(auth, R.id.news_updates_email_input, "julie@courriel.example");
        type(auth, R.id.news_updates_email_confirm_input, "julie@autre.example");
        CheckBox agree = auth.get().findViewById(R.id.news_updates_email_agree);
        agree.setChecked(true);
        assertFalse(agree.isChecked());
        assertEquals(auth.get().getString(R.string.confirm_email_different),
                ((EditText) auth.get().findViewById(R.id.news_updates_email_confirm_input)).getError().toString());
        type(auth, R.id.news_updates_email_confirm_input, "julie@courriel.example");
        agree.setChecked(true);
        View submit = auth.get().findViewById(R.id.news_updates_submit_button);
        assertTrue(submit.isEnabled());
        submit.performClick();
        auth.get().findViewById(R.id.parental_control_skip_button).performClick();
        idleUntil("the end of the sign-up", () -> auth.get().isFinishing());
        auth.pause().stop().destroy();
        idleUntil("the sign-in", () -> Session.getSharedInstance().isLoggedIn());
        settle();
        JsonObject user = StubServer.state().getAsJsonObject("settings");
        assertTrue(user.get("has_tand_c").getAsBoolean());
        assertEquals("julie@courriel.example", user.get("email").getAsString());
        assertTrue(user.get("newsletter_enabled").getAsBoolean());
        assertTrue(user.get("parental_controls_configured").getAsBoolean());
    }

    @Test
    public void decliningTheTermsSignsOut() throws Exception {
        ActivityController<AuthenticationActivity> auth = toTheTermsOfUse();
        auth.get().findViewById(R.id.tou_cancel_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertFalse(Session.getSharedInstance().isLoggedIn());
        assertFalse(StubServer.state().getAsJsonObject("settings").get("has_tand_c").getAsBoolean());
        assertFalse(StubServer.state().get("signed_in_with_provider").getAsBoolean());
    }

    /** A user who has not accepted the terms yet signs in and reaches the terms page. */
    private ActivityController<AuthenticationActivity> toTheTermsOfUse() throws Exception {
        StubServer.authorize("SE");
        OtherDevice.signIn().post("api/user/initial_setup/.json", "tandc=off");
        ActivityController<AuthenticationActivity> auth = openAuthentication();
        SignIn.tapProvider(auth.get(), 0);
        idleUntil("the terms of use", () -> auth.get().findViewById(R.id.tou_checkbox_accept) != null);
        return auth;
    }

    private static ActivityController<AuthenticationActivity> openAuthentication() throws Exception {
        return SignIn.openAuthentication(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    /** Lets the session restores that the sign-up pages started in parallel end (each page starts one). */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 300; i++) {
            idleFor(40);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    private static void type(ActivityController<AuthenticationActivity> auth, int id, String text) {
        ((EditText) auth.get().findViewById(id)).setText(text);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
