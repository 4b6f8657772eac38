package ca.zenvazo.optinlibrary.common.async;

import android.app.Application;
import android.os.AsyncTask;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asynchronous task class used to initialize application data, libraries and manages data loading
 * that is required to run/render the UI.
 */
public final class LoadingTask extends AsyncTask<Void, Void, Void> {

	/*
     * -----------------------------------------------------------------------------------------
	 * Fields
	 * -----------------------------------------------------------------------------------------
	 */

	@NonNull
	private static final String TAG = LogUtils.makeLogTag(LoadingTask.class);
	/**
	 * One permit shared by every LoadingTask in the process, so only one onTaskStarted() runs at a
	 * time.
	 */
	@NonNull
	private static final Semaphore mTaskSemaphore = new Semaphore(1);

	/**
	 * At least 1000 ms, so the timeout never fires before the one-second minimum-time timer.
	 */
	@IntRange(from = 1000)
	private final long mTimeoutMs;
	@NonNull
	private final Application mApplication;
	@NonNull
	private final LoadingTaskListener mLoadingTaskListener;

	@Nullable
	private Timer mLongLoadingTimer;
	@NonNull
	private final AtomicBoolean mAcquiredPermit;

	@Nullable
	private CountDownLatch mWaitForMinimumTime;

	/*
     * -----------------------------------------------------------------------------------------
	 * Constructor
	 * -----------------------------------------------------------------------------------------
	 */

	private LoadingTask(@NonNull final Application application,
	                    @IntRange(from = 1000) final long timeoutMs,
	                    @NonNull final LoadingTaskListener listener) {
		// Initialization values
		mApplication = application;
		mTimeoutMs = timeoutMs;
		mLoadingTaskListener = listener;

		// Tracks whether this task acquired the shared semaphore permit, so that
		// it is only released on cancellation when it is actually held.
		mAcquiredPermit = new AtomicBoolean(false);

		// Must stay last: all fields are assigned before the task is handed to the pool. AsyncTask
		// requires this call on the UI thread.
		AsyncTaskManager.execute(this);
	}

	/*
     * -----------------------------------------------------------------------------------------
	 * Methods
	 * -----------------------------------------------------------------------------------------
	 */

	/**
	 * Executes the loading task in the background and invokes the callbacks of
	 * {@link LoadingTaskListener} accordingly.
	 *
	 * @param application The current application
	 * @param timeoutMs   The maximum amount of time that is allotted before this task
	 *                    times out.
	 * @param listener    The listener that triggers callbacks when the task is done or errors occur
	 * @return An instance of this task
	 */
	@NonNull
	public static LoadingTask execute(@NonNull final Application application,
	                                  @IntRange(from = 1000) final long timeoutMs,
	                                  @NonNull final LoadingTaskListener listener) {
		return new LoadingTask(application, timeoutMs, listener);
	}

	//region Async Task Methods
	@SuppressWarnings("ConstantConditions")
	@Nullable
	@WorkerThread
	@Override
	protected final Void doInBackground(final Void... v) {
		// Start the timeout and minimum time timers
		setupTimeoutAndMinimumTimeTimers();

		// Wait here for any other loading tasks that are doing loading work
		// to finish so that we can do our thing.  If an exception occurs, we
		// give up on this run.
		try {
			// Timers start before this wait, so time spent waiting for another task counts against
			// the timeout.
			mTaskSemaphore.acquire();
			// Set only after a successful acquire, so onCancelled() releases only a permit that is
			// actually held.
			mAcquiredPermit.set(true);
		} catch(@NonNull final InterruptedException e) {
			LogUtils.LOGE(TAG, "Failed to acquire initialization semaphore: another task is hogging it!", e);
			// Interruption, for example from cancel(true) after a timeout, skips onTaskStarted().
			return null;
		}

		// The listener's return value becomes the task result.
		return mLoadingTaskListener.onTaskStarted(this);
	}

	@Override
	@UiThread
	final protected void onPreExecute() {
		LogUtils.LOGD(TAG, "onPreExecute() called");
		super.onPreExecute();
	}

	@Override
	@UiThread
	protected void onPostExecute(@Nullable final Void v) {
		LogUtils.LOGD(TAG, "onPostExecute() called with: v = [" + v + "]");

		// Cancel the invalidation timer if it is running
		if(mLongLoadingTimer != null) {
			// Timer.cancel() drops both the timeout and the minimum-time tasks.
			mLongLoadingTimer.cancel();
		}

		if(isCancelled()) {
			onFailed();
		} else {
			LogUtils.LOGD(TAG, "Done loading all data.");
			mLoadingTaskListener.onTaskFinished(this);
		}

		// Release the waiting Task thread
		mTaskSemaphore.release();
	}

	@Override
	@UiThread
	protected void onCancelled(@Nullable final Void v) {
		LogUtils.LOGD(TAG, "onCancelled() called with: v = [" + v + "]");

		// Cancel the invalidation timer if it is running
		if(mLongLoadingTimer != null) {
			mLongLoadingTimer.cancel();
		}

		// Release the waiting Task thread
		if(mAcquiredPermit.get()) {
			// Without this check, a task cancelled while still waiting would add an extra permit
			// and let two tasks load at once.
			mTaskSemaphore.release();
		}

		onFailed();
	}

	//endregion

	//region Callback Methods
	@UiThread
	private void onFailed() {
		LogUtils.LOGE(TAG, "onFailed() called");
		// Every failure path reports the same generic exception.
		mLoadingTaskListener.onTaskError(LoadingTask.this, new IllegalStateException("Task seems to have been canceled!"));
	}
	//endregion

	//region Timer Methods
	/**
	 * Used to setup timers to fire when a timeout of mTimeoutMs occurs,
	 * and when the minimum loading time of one second has elapsed.
	 */
	private void setupTimeoutAndMinimumTimeTimers() {
		// If currently running, we stop the timer so we don't overlap its use
		if(mLongLoadingTimer != null) {
			// A cancelled Timer cannot be rescheduled, so a new one is created below.
			mLongLoadingTimer.cancel();
		}

		// If currently waiting, release, then setup the CountDownLatch
		if(mWaitForMinimumTime != null) {
			// Releases anyone still waiting on the previous latch before it is replaced.
			mWaitForMinimumTime.countDown();
		}
		mWaitForMinimumTime = new CountDownLatch(1);

		// Set it up to start a timer for detecting when we hit our timeout
		mLongLoadingTimer = new Timer();
		// Runs on the Timer's own thread, so onTaskTimedOut() is posted to the UI thread.
		mLongLoadingTimer.schedule(new TimerTask() {
			@WorkerThread
			@Override
			public final void run() {
				LogUtils.LOGE(TAG, "Timeout of " + mTimeoutMs + "ms reached waiting for task to initialize");
				HandlerHelper.runOnUiThread(new Runnable() {
					@UiThread
					@Override
					public void run() {
						mLoadingTaskListener.onTaskTimedOut(LoadingTask.this);
					}
				});

				// Interrupts doInBackground(), which ends a pending acquire, and AsyncTask then
				// calls onCancelled() on the UI thread.
				LoadingTask.this.cancel(true);
			}
		}, mTimeoutMs);

		// Opens the latch after one second, on the same Timer thread.
		mLongLoadingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Mark that the minimum time has elapsed
				mWaitForMinimumTime.countDown();
			}
		}, 1000L);
	}
	//endregion

	//region Getter Methods
	@SuppressWarnings("unused")
	@NonNull
	public final Application getApplication() {
		return mApplication;
	}
	//endregion

	/*
     * -----------------------------------------------------------------------------------------
	 * Listener Methods
	 * -----------------------------------------------------------------------------------------
	 */

	/**
	 * Listener interface triggered by the {@link LoadingTask} async task when
	 * its initialization work must be done.
	 */
	public interface LoadingTaskListener {

		/**
		 * The returned value becomes the result of doInBackground().
		 */
		@WorkerThread
		Void onTaskStarted(@NonNull final LoadingTask loadingTask);

		@UiThread
		void onTaskFinished(@NonNull final LoadingTask loadingTask);

		@UiThread
		void onTaskError(@NonNull final LoadingTask loadingTask, @NonNull final Throwable error);

		@UiThread
		void onTaskTimedOut(@NonNull final LoadingTask loadingTask);

	}

}
