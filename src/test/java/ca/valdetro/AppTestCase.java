package ca.valdetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ca.valdetro.app.AuthenticationManager;
import ca.valdetro.app.DataConnectionHelper;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;

/**
 * Base of the tests that run the app from its start against the stand-in server. Robolectric makes a
 * new Application for each test but keeps static state, so the app's singletons are let go after each.
 */
public abstract class AppTestCase {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void releaseSingletons() throws Exception {
        clear(Session.class, "_sharedInstance");
        clear(AuthenticationManager.class, "_sharedInstance");
        clear(DataConnectionHelper.class, "_sharedInstance");
        TmnApplication.getCookieManager().getCookieStore().removeAll();
        clear(Glide.class, "glide");
        clear(ViewTarget.class, "tagId");
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.setBoolean(null, false);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; network answers arrive there. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets queued work and the answers already in flight run for a moment. */
    public static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
