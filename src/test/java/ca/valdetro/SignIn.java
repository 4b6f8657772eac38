package ca.valdetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.HomeActivity;
import ca.valdetro.app.Session;

/**
 * Signs in through the app as a user would: Home's sign-in button, the provider chooser, the
 * provider's login page and the identity, authorisation and authenticate answers that follow.
 * The stand-in provider authorises nothing by itself: the caller must first call
 * {@link StubServer#authorize(String...)} (e.g. "SE", "CP") in its own test, or the sign-in is refused.
 */
public final class SignIn {

    private SignIn() {
    }

    /** Starts the launcher and signs in with the first provider; returns Home, signed in. */
    public static HomeActivity signIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        signIn(home);
        return home;
    }

    /**
     * Signs in from this Home screen with the first provider of the chooser, closes the sign-in screen
     * and waits for the requests the sign-in started. Home itself is not paused or resumed.
     */
    public static void signIn(HomeActivity home) throws Exception {
        ActivityController<AuthenticationActivity> auth = openAuthentication(home);
        tapProvider(auth.get(), 0);
        AppTestCase.idleUntil("the sign-in", () -> Session.getSharedInstance().isLoggedIn() && auth.get().isFinishing());
        auth.pause().stop().destroy();
        settle();
    }

    /** Waits until the requests the sign-in started (watch list, ...) have been answered. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 300; i++) {
            AppTestCase.idleFor(40);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Taps Home's sign-in button and opens the sign-in screen it starts, its provider chooser shown. */
    public static ActivityController<AuthenticationActivity> openAuthentication(HomeActivity home) throws Exception {
        AppTestCase.idleFor(100);
        signInButton(home).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        ActivityController<AuthenticationActivity> auth = Robolectric.buildActivity(AuthenticationActivity.class, started).setup();
        AppTestCase.idleUntil("the provider chooser", () -> chooser(auth.get()) != null && chooser(auth.get()).getChildCount() > 0);
        return auth;
    }

    /** Taps the provider button in this row of the chooser. */
    public static void tapProvider(AuthenticationActivity auth, int row) {
        ((TableRow) chooser(auth).getChildAt(row)).getChildAt(0).performClick();
    }

    private static TableLayout chooser(AuthenticationActivity auth) {
        return auth.findViewById(R.id.provider_chooser_table);
    }

    /** Home's sign-in button while it is shown (signed out), else null. */
    public static View signInButton(HomeActivity home) {
        return findSignInButton(home.getWindow().getDecorView());
    }

    private static View findSignInButton(View view) {
        String label = view.getResources().getString(R.string.signin);
        if (view instanceof Button && view.isShown() && label.contentEquals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSignInButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
