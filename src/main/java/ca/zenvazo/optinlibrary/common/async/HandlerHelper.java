package ca.zenvazo.optinlibrary.common.async;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.webkit.ValueCallback;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Simple helper class to provide access to {@link Handler}s used to post runnables to
 * the UI or background threads.
 */
@SuppressWarnings({"WeakerAccess", "unused", "UtilityClass"})
public final class HandlerHelper extends AsyncExecutor {

	/*
     * -------------------------------------------------------------------------------------------
	 * Fields
	 * -------------------------------------------------------------------------------------------
	 */

	@NonNull
	private static final Handler mUIHandler = new Handler(Looper.getMainLooper());
	// Only times delayed background work; the runnable itself is always handed to the shared pool.
	@NonNull
	private static final BackgroundHandler mDelayHandler = new BackgroundHandler();

	/*
     * -------------------------------------------------------------------------------------------
	 * Constructors
	 * -------------------------------------------------------------------------------------------
	 */

	private HandlerHelper() {
		// Used to post code to the UI thread
	}

	/*
     * -------------------------------------------------------------------------------------------
	 * Methods
	 * -------------------------------------------------------------------------------------------
	 */

	//region UI thread methods
	/**
	 * Run the given runnable on the UI thread.
	 *
	 * @param runnable The runnable to run on the UI thread
	 */
	public static void runOnUiThread(@NonNull final Runnable runnable) {
		// A zero delay runs the runnable inline when the caller is already on the UI thread.
		runOnUiThread(runnable, 0);
	}

	/**
	 * Run the given runnable on the UI thread after a small delay.
	 *
	 * @param runnable The runnable to run on the UI thread
	 * @param msOffset The offset before running on the UI thread
	 */
	public static void runOnUiThread(@NonNull final Runnable runnable,
	                                 @IntRange(from = 0) final long msOffset) {
		// Only a zero delay on the UI thread runs synchronously; any positive delay, or a call
		// from another thread, posts to the main looper.
		if(msOffset == 0 && isUiThread()) {
			runnable.run();
		} else {
			mUIHandler.postDelayed(runnable, msOffset);
		}
	}

	/**
	 * Synchronously run the given runnable on the UI thread
	 *
	 * @param runnable The runnable to run on the UI thread
	 */
	public static void runOnUiThreadBlocking(@NonNull final Runnable runnable)
			throws InterruptedException {
		// Running inline here avoids waiting on the UI thread for a post that only the UI thread
		// could run, which would never finish.
		if(isUiThread()) {
			runnable.run();
		} else {
			final CountDownLatch wait = new CountDownLatch(1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					runnable.run();
					// The latch opens only after the runnable returns, so the caller sees its
					// effects.
					wait.countDown();
				}
			});
			// If interrupted here, the posted runnable may still run later.
			wait.await();
		}
	}

	/**
	 * Ensures the given task runs on a background thread.
	 * This is used when expensive tasks must be performed, but should not run on the UI thread.
	 *
	 * @param runnable The runnable to run on an available background thread
	 */
	public static void runOnBackgroundThread(@NonNull final Runnable runnable) {
		runOnBackgroundThread(runnable, 0);
	}

	/**
	 * Ensures the given task runs on a background thread after a small delay.  This is used
	 * when expensive tasks must be performed, but should not run on the UI thread.
	 *
	 * @param runnable The runnable to run on an available background thread
	 * @param msOffset The offset before running on a background thread
	 */
	public static void runOnBackgroundThread(@NonNull final Runnable runnable,
	                                         @IntRange(from = 0) final long msOffset) {
		// A zero delay goes straight to the pool; otherwise the delay handler waits first.
		if(msOffset == 0) {
			getExecutor().execute(runnable);
		} else {
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread, not on the delay handler's thread.
					getExecutor().execute(runnable);
				}
			}, msOffset);
		}
	}

	/**
	 * Ensures the given task runs on a background thread and waits for it to finish, blocking the
	 * calling thread meanwhile.
	 *
	 * @param runnable The runnable to run on an available background thread
	 */
	public static void runOnBackgroundThreadBlocking(@NonNull final Runnable runnable)
			throws InterruptedException {
		final CountDownLatch wait = new CountDownLatch(1);
		// Safe to call from a pool thread: when every thread is busy the pool spawns another, so
		// the inner task is not starved.
		runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				wait.countDown();
			}
		});
		wait.await();
	}

	/**
	 * Blocks and waits for all the Runnables in the collection to finish on background threads
	 *
	 * @param backgroundTasks The runnables to execute on background threads
	 */
	@WorkerThread
	public static void doWorkInBackground(@NonNull final Collection<Runnable> backgroundTasks)
			throws InterruptedException {
		// The tasks are copied into an array first, so later changes to the collection do not
		// affect this batch.
		doWorkInBackground(backgroundTasks.toArray(new Runnable[backgroundTasks.size()]));
	}

	/**
	 * Blocks and waits for all the Runnables listed to finish on background threads
	 *
	 * @param backgroundTasks The runnables to execute on background threads
	 */
	@WorkerThread
	public static void doWorkInBackground(@NonNull final Runnable... backgroundTasks)
			throws InterruptedException {
		// A single count, opened by whichever of the completion or error callbacks fires.
		final CountDownLatch wait = new CountDownLatch(1);
		// Carries the error from the UI-thread callback to this thread; the latch's
		// countDown/await pair makes the write visible.
		final Holder<Throwable> throwableHolder = new Holder<>(null);

		// Both callbacks are posted to the UI thread, so calling this from the UI thread would
		// block forever.
		doWorkInBackground(new Runnable() {
			@Override public void run() { wait.countDown(); }
		}, new ValueCallback<Throwable>() {
			@Override
			public void onReceiveValue(final Throwable value) {
				throwableHolder.set(value);
				wait.countDown();
			}
		}, backgroundTasks);
		wait.await();

		final Throwable t = throwableHolder.get();
		if(t != null) {
			// The only error the batch reports is the coordinator's interruption, rethrown here
			// with its message.
			throw new InterruptedException(t.getMessage());
		}
	}

	/**
	 * Ensures the given tasks run on background threads.  This is used when expensive tasks must be
	 * performed, but should not run on the UI thread.
	 *
	 * @param callbackOnComplete The runnable to execute on the UI thread on completion
	 * @param callbackOnError    The callback to execute on the UI thread on error
	 * @param backgroundTasks    The batch of runnables to execute on available background threads
	 */
	public static void doWorkInBackground(@NonNull final Runnable callbackOnComplete,
	                                      @Nullable final ValueCallback<Throwable> callbackOnError,
	                                      @NonNull final Runnable... backgroundTasks) {
		// The coordinator runs on a pool thread, so the caller returns at once; that thread stays
		// occupied until the batch is done.
		runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// Counts every array slot, including nulls; an empty array gives a count of 0, so
				// completion is posted right away.
				final CountDownLatch waitForWork = new CountDownLatch(backgroundTasks.length);
				for(final Runnable backgroundTask : backgroundTasks) {
					runOnBackgroundThread(new Runnable() {
						@Override
						public void run() {
							// Null entries are skipped but still counted down, so the latch can
							// reach zero.
							if(backgroundTask != null) {
								backgroundTask.run();
							}
							waitForWork.countDown();
						}
					});
				}

				Throwable error = null;
				try {
					waitForWork.await();
				} catch(@NonNull final InterruptedException e) {
					error = e;
				} finally {
					// On interruption only the error callback runs, and nothing runs if it is
					// null; the completion callback runs only without an error.
					if(error != null) {
						if(callbackOnError != null) {
							final Throwable finalError = error;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callbackOnError.onReceiveValue(finalError);
								}
							});
						}
					} else {
						runOnUiThread(callbackOnComplete);
					}
				}
			}
		});
	}

	/**
	 * Returns whether or not the currently executing thread is the UI thread
	 *
	 * @return {@code true} if the UI thread is the current executing thread
	 */
	public static boolean isUiThread() {
		// Threads without a looper get null here and so return false.
		return Looper.myLooper() == mUIHandler.getLooper();
	}
	//endregion

}
