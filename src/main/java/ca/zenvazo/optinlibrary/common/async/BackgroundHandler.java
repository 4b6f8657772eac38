package ca.zenvazo.optinlibrary.common.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;

/**
 * A {@link Handler} whose messages and runnables run on its own background thread instead of the
 * UI thread.
 */
final class BackgroundHandler extends Handler {

	/*
     * -------------------------------------------------------------------------------------------
	 * Constructors
	 * -------------------------------------------------------------------------------------------
	 */

	BackgroundHandler() {
		super(startLooper());
	}

	/*
     * -------------------------------------------------------------------------------------------
	 * Methods
	 * -------------------------------------------------------------------------------------------
	 */

	@NonNull
	private static Looper startLooper() {
		final HandlerThread thread = new HandlerThread("BackgroundHandler", Process.THREAD_PRIORITY_BACKGROUND);
		// The thread lives as long as the process; as a daemon it does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
		// Blocks until the thread has prepared its looper.
		return thread.getLooper();
	}

}
