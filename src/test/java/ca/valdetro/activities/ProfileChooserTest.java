/*
 * Robolectric tests of choosing a profile once parental controls are on. The account gets a second
 * profile from another device before sign-in. A fresh Home start then opens the chooser, and a
 * tapped row opens the PIN screen. enterPin hands that screen's result back to the chooser by
 * hand, so the helpers are meant to run in the order freshStart, tapProfile, enterPin. The stub
 * server's state is read afterwards to check the role the server holds against the client's.
 */
package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import ca.valdetro.app.TmnApplication;

@RunWith(RobolectricTestRunner.class)
public class ProfileChooserTest extends AppTestCase {

    @Test
    public void freshStartAsksForTheProfileAndItsPin() throws Exception {
        signInWithTwoProfiles();
        ProfileChooserActivity chooser = freshStart();
        // The chooser that freshStart opens cannot be closed, so Back must leave it running.
        chooser.onBackPressed();
        assertFalse(chooser.isFinishing());
        // Row 1 is the profile added in setUpProfiles, and its level column shows its rating; row
        // 0 is checked in freshStart.
        assertEquals("G", text(row(chooser, 1), R.id.row_role_level));
        enterPin(tapProfile(chooser, 1), "4321", chooser);
        // The switch finishes asynchronously, and the chooser closes itself only once it has
        // finished.
        idleUntil("the profile switch", chooser::isFinishing);
        assertEquals("Enfants", Session.getSharedInstance().getAccount().getCurrentRole().getName());
        // Both sides must agree: the server's session must now carry the id that its profiles list
        // gives for the chosen name.
        assertEquals(profileId("Enfants"), StubServer.state().getAsJsonObject("session").get("role_id").getAsInt());
    }

    @Test
    public void aWrongPinKeepsTheProfileAndSaysSo() throws Exception {
        signInWithTwoProfiles();
        ProfileChooserActivity chooser = freshStart();
        // "0000" differs from the PIN 4321 given to that profile in setUpProfiles.
        enterPin(tapProfile(chooser, 1), "0000", chooser);
        idleUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(chooser.getString(R.string.invalid_pin_long),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(chooser.isFinishing());
        // A refused PIN leaves the account on its first profile.
        assertEquals("Julie", Session.getSharedInstance().getAccount().getCurrentRole().getName());
    }

    @Test
    public void anUnauthorisedAnswerOpensThePinScreenAgainAsWrong() throws Exception {
        signInWithTwoProfiles();
        ProfileChooserActivity chooser = freshStart();
        PINActivity pin = tapProfile(chooser, 1);
        // Restarting the stub server forgets every session, so the profile switch that follows
        // gets an unauthorised answer.
        StubServer.start();
        enterPin(pin, "4321", chooser);
        // peek keeps the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        idleUntil("the PIN screen again", () -> shadowOf(chooser).peekNextStartedActivity() != null);
        PINActivity again = Robolectric.buildActivity(PINActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.wrongPIN).getVisibility());
        // The progress bar the switch showed must be hidden again.
        assertEquals(View.GONE, chooser.findViewById(R.id.chooser_progress_bar).getVisibility());
        assertEquals("Julie", Session.getSharedInstance().getAccount().getCurrentRole().getName());
    }

    @Test
    public void afterThirtyMinutesAwayTheChooserComesBack() throws Exception {
        // The controller is kept so that awayFor can drive the pause, stop, restart and resume
        // cycle on this same Home.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        setUpProfiles();
        SignIn.signIn(home.get());
        // At 29 minutes nothing is started, so getNextStartedActivity returns null.
        awayFor(home, 29);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        awayFor(home, 30);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ProfileChooserActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes the check fail if the extra is missing, so the chooser must be
        // started explicitly as not closable.
        assertFalse(next.getBooleanExtra("allowClose", true));
    }

    @Test
    public void forgotPinSignsOutForTheAdminToSignIn() throws Exception {
        signInWithTwoProfiles();
        ProfileChooserActivity chooser = freshStart();
        PINActivity pin = tapProfile(chooser, 1);
        pin.findViewById(R.id.forgot_pin_btn).performClick();
        ForgotPINActivity forgot = Robolectric.buildActivity(ForgotPINActivity.class, shadowOf(pin).getNextStartedActivity()).setup().get();
        forgot.findViewById(R.id.login_as_admin_btn).performClick();
        // A fixed idle lets the sign-out and the chooser's own finish go through before the
        // asserts.
        idleFor(100);
        assertFalse(Session.getSharedInstance().isLoggedIn());
        // Signing out also closes the chooser that started the PIN screen.
        assertTrue(chooser.isFinishing());
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaves Home and comes back these minutes later (the app's clock of the last visit moved back). */
    private static void awayFor(ActivityController<HomeActivity> home, int minutes) {
        // Pause then stop, in that order, mirrors the lifecycle of leaving the app.
        home.pause().stop();
        TmnApplication app = (TmnApplication) home.get().getApplication();
        // The stored time moves back by minutes × 60000 ms, for example 29 → 1,740,000 ms, so the
        // elapsed time Home measures on return grows by that much.
        app.setProfileChooserTimeout(app.getProfileChooserTimeout() - minutes * 60000L);
        // Returning goes through restart, start and resume, where Home compares the elapsed time
        // against its limit.
        home.restart().start().resume();
    }

    /** The account holder turned parental controls on and added a "G" profile elsewhere. */
    private static void setUpProfiles() throws Exception {
        StubServer.authorize("SE", "CP");
        OtherDevice web = OtherDevice.signIn();
        // Both posts come from another signed-in device, so this app only sees the changes when it
        // next loads the account.
        web.post("api/user/multiple.json", "parental_controls_enabled=1");
        // The new profile's PIN 4321 is the one the tests enter as the right one.
        web.post("api/user/roles.json", "end_user_role_type_id=SU&name=Enfants&pin=4321&max_rating_id=RCQ_G");
    }

    private static void signInWithTwoProfiles() throws Exception {
        setUpProfiles();
        // Signing in after the profiles exist means the session loads both of them.
        SignIn.signIn();
    }

    /** The app opened again while signed in: Home starts the chooser, which cannot be closed. */
    private static ProfileChooserActivity freshStart() throws Exception {
        // A Home built while signed in starts the chooser, and the chooser is built from that
        // started intent so that it gets the same extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ProfileChooserActivity chooser = Robolectric.buildActivity(ProfileChooserActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Row 0 is the account's first profile, which the other tests expect to stay current after
        // a refused switch.
        assertEquals("Julie", text(row(chooser, 0), R.id.row_role_name));
        return chooser;
    }

    private static PINActivity tapProfile(ProfileChooserActivity chooser, int index) {
        row(chooser, index).performClick();
        // peek, not get, leaves the intent queued for enterPin, which takes it as the request to
        // answer.
        return Robolectric.buildActivity(PINActivity.class, shadowOf(chooser).peekNextStartedActivity()).setup().get();
    }

    private static void enterPin(PINActivity pin, String digits, ProfileChooserActivity chooser) throws Exception {
        // One field per digit, so digits must hold at least four characters or substring throws.
        int[] fields = {R.id.pin_input1, R.id.pin_input2, R.id.pin_input3, R.id.pin_input4};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(fields[i])).setText(digits.substring(i, i + 1));
        }
        // The PIN screen finishes by itself once the fourth digit is set.
        assertTrue(pin.isFinishing());
        // Robolectric does not pass results between activities, so the PIN screen's result code
        // and intent are handed to the chooser against the intent it started.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), shadowOf(pin).getResultCode(),
                shadowOf(pin).getResultIntent());
        idleFor(100);
    }

    private static View row(ProfileChooserActivity chooser, int index) {
        // The row index is the child index in the list's view group, so only rows that have been
        // laid out can be reached.
        return ((ViewGroup) chooser.findViewById(R.id.profile_chooser_list)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int profileId(String name) throws Exception {
        // The first profile whose name matches wins; if none matches, an AssertionError is thrown.
        for (com.google.gson.JsonElement p : StubServer.state().getAsJsonArray("profiles")) {
            if (name.equals(p.getAsJsonObject().get("name").getAsString())) {
                return p.getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError("no profile " + name);
    }
}
