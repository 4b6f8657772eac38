/*
 * Starts a LoadingTask with a timeout argument of 1000 whose onTaskStarted blocks on a latch, then
 * checks that onTaskTimedOut is delivered on the main looper's thread. The latch is released only
 * after the timeout has been seen or the polling gives up, so the task cannot finish before the
 * timeout.
 */
package ca.zenvazo.optinlibrary.common.async;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The opt-in's loading work, which its screens wait on. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTaskTest {

    @Test
    public void aTimeoutReachesTheListenerOnTheMainThread() throws Exception {
        // Holds the task inside onTaskStarted until released, with the wait capped at 10 seconds
        // so a stuck test still ends.
        CountDownLatch release = new CountDownLatch(1);
        Thread[] timedOutOn = new Thread[1];
        LoadingTask.execute(RuntimeEnvironment.getApplication(), 1000, new LoadingTask.LoadingTaskListener() {
            @Override
            public Void onTaskStarted(LoadingTask task) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            public void onTaskFinished(LoadingTask task) {
            }

            @Override
            public void onTaskError(LoadingTask task, Throwable error) {
            }

            @Override
            public void onTaskTimedOut(LoadingTask task) {
                timedOutOn[0] = Thread.currentThread();
            }
        });
        // Up to 100 rounds of a 50 ms sleep followed by a main-looper idle; the idle is what runs
        // a timeout callback posted to the main thread.
        for (int i = 0; i < 100 && timedOutOn[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Released before the assertion so the blocked task can return even when the check fails.
        release.countDown();
        // A slot still null means no timeout arrived, which fails this check as well.
        assertSame(Looper.getMainLooper().getThread(), timedOutOn[0]);
    }
}
