package ca.valdetro.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.StubServer;
import ca.valdetro.gsonmodels.StandardModel;

/** Steps the player tests share: from the launcher's featured list to a details page, and on to the player. */
final class PlayerSteps {

    private PlayerSteps() {
    }

    /** Opens the details page of this featured program from Home's featured list, once its data are shown. */
    static DetailsActivity openDetails(HomeActivity home, int programId) throws InterruptedException {
        ListView list = home.findViewById(R.id.listview_featured);
        AppTestCase.idleUntil("the featured list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StandardModel) list.getAdapter().getItem(i)).getFeaturedItem().getIdInteger() == programId) {
                list.performItemClick(null, i, i);
            }
        }
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started(home)).setup().get();
        TextView title = details.findViewById(R.id.content_name_textview);
        AppTestCase.idleUntil("the details", () -> title.getText().length() > 0);
        return details;
    }

    /** The activity this one started last; fails when none. */
    static Intent started(Activity from) throws InterruptedException {
        AppTestCase.idleFor(100);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /**
     * Opens the player this screen started, shown with window focus as on a device. Its requests wait until then:
     * the player shows its dialogs only with focus, and Robolectric would otherwise answer them while still opening it.
     */
    static ActivityController<VideoPlayerActivity> openPlayer(Activity from) throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, started(from))
                .setup().windowFocusChanged(true);
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return player;
    }

    /** Taps this button of the dialog shown last. */
    static void tapDialog(int which) throws InterruptedException {
        AppTestCase.idleFor(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
        AppTestCase.idleFor(100);
    }

    /** The title and message of the dialog shown last, or "" when none is showing. */
    static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
    }

    /** How many stream locks (concurrency) the server holds. */
    static int locks() {
        try {
            return StubServer.state().getAsJsonArray("concurrency_locks").size();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The device is on Wi-Fi (it is on mobile data otherwise). */
    static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
