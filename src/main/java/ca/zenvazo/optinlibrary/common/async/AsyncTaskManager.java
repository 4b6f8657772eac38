package ca.zenvazo.optinlibrary.common.async;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import java.util.concurrent.RejectedExecutionException;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class AsyncTaskManager extends AsyncExecutor {

	@NonNull
	private static final String TAG = LogUtils.makeLogTag(AsyncTaskManager.class);

	/*
     * -----------------------------------------------------------------------------------------
	 * Constructor
	 * -----------------------------------------------------------------------------------------
	 */

	private AsyncTaskManager() {
		// Used to provide a command-like interface for async tasks.
	}

	/*
     * -----------------------------------------------------------------------------------------
	 * Methods
	 * -----------------------------------------------------------------------------------------
	 */

	/**
	 * Execute an {@link AsyncTask} on the built-in thread pool executor
	 *
	 * @param task   The task to execute
	 * @param params Parameters to pass onto the task (optional)
	 * @param <P>    The type of the task's parameters
	 * @return The task, for chaining purposes
	 */
	@SafeVarargs
	@NonNull
	public static <P> AsyncTask<P, ?, ?> execute(@NonNull final AsyncTask<P, ?, ?> task, final P... params) {
		try {
			// Only pool rejection and out-of-memory are caught; AsyncTask throws
			// IllegalStateException if the same task is executed twice, and that reaches the
			// caller.
			task.executeOnExecutor(getExecutor(), params);
		} catch (final RejectedExecutionException | OutOfMemoryError e) {
			// Failure is only logged; no background callbacks follow for this task.
			LogUtils.LOGE(TAG, "Could not execute task", e);
		}

		// Returned whether or not it was scheduled.
		return task;
	}

}
