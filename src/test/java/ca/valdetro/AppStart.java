/*
 * Runs as a JUnit test, or through main as a program whose exit code is taken from that test's
 * result. The test builds the home activity from a main or view intent and idles the main looper
 * until some visible adapter has rows. It idles a little longer, then walks the decor view to
 * print its texts and draws the view into a PNG. hasData and printTexts both skip hidden subtrees,
 * so only what is on screen counts.
 */
package ca.valdetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import ca.valdetro.activities.HomeActivity;

/**
 * The app's start on this machine: runs the launcher in Robolectric against the stand-in server
 * (optionally with a deep link, -Dlink=BMsego://movies), waits for the first screen's data, prints
 * the texts on the screen and saves it to target/start.png. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    /**
     * Prints each failure's stack trace before exiting, so the caller sees why the run failed; the
     * exit code is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The default empty value selects the plain launcher intent; any other value is parsed as
        // the URI of a view intent.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        View root = home.getWindow().getDecorView();
        idleUntil("the first screen's data", () -> hasData(root));
        // Having adapter rows is only the first sign of data, so the extra half second and the
        // final idle let later answers, and the layout they cause, arrive before the screen is
        // read.
        idleFor(500);
        shadowOf(Looper.getMainLooper()).idle();
        printTexts(root);
        // Measuring and laying out again at the window's current size with EXACTLY specs makes
        // draw render final positions; a zero width or height would make createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }

    /**
     * Depth-first search that stops at the first shown adapter view, either the platform
     * AdapterView or the library one, whose adapter has at least one item. A hidden view ends its
     * whole branch, while an empty adapter still lets the search descend into the view's children.
     */
    private static boolean hasData(View view) {
        if (!view.isShown()) {
            return false;
        }
        Adapter adapter = null;
        if (view instanceof AdapterView) {
            adapter = ((AdapterView<?>) view).getAdapter();
        } else if (view instanceof it.sephiroth.android.library.widget.AdapterView) {
            adapter = ((it.sephiroth.android.library.widget.AdapterView<?>) view).getAdapter();
        }
        if (adapter != null && adapter.getCount() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasData(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
