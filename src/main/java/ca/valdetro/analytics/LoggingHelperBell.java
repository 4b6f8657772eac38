/*
 * Collects log records in memory and sends them in timed batches to LogService when logging is
 * enabled in preferences. The first log call after a stop starts a handler timer whose period
 * comes from a stored number of seconds. When the timer fires, a batch of 1 to 14 entries is saved
 * as a JSON string in preferences, the service is started, and the timer stops until the next log
 * call; the buffer is emptied on every tick. All state is static and shared.
 */
package ca.valdetro.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import ca.valdetro.app.TmnApplication;

import org.json.JSONArray;

public class LoggingHelperBell {

    public static final String TAG = LoggingHelperBell.class.getSimpleName();
    public static final String IS_LOGGING_TAG = "is_log_enabled";
    public static final String WAITING_TIME_TAG = "waiting_time";
    /**
     * Replaced rather than cleared after each tick, so the timer and log() both synchronize on the
     * class lock.
     */
    private static JSONArray mArray = new JSONArray();
    /**
     * Created during class initialization, so it binds to the looper of the thread that first
     * loads this class.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Period in milliseconds, recomputed from preferences each time the timer restarts.
     */
    private static int TIME = 60000;
    private static boolean mNotStarted = true;
    private static volatile boolean mContinue = true;

    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (LoggingHelperBell.class) {
                logData();
                if (mContinue) {
                    mHandler.postDelayed(mRunnable, TIME);
                }
            }
        }
    };

    /**
     * The static log method which stores all the log messages in temporary memory
     */
    public synchronized static void log(LogInfo info) {
        // With logging disabled the record is dropped and no timer is started.
        if (!isLoggingEnabled()) {
            return;
        }
        startHandler();
        mArray.put(info.build());
    }

    private static void startHandler() {
        if (mNotStarted) {
            // A stored waiting_time of 30 gives 30 * 1000 = 30000 ms; with none stored the default
            // 60 gives 60000 ms.
            TIME = getWaitingTime() * 1000;
            mContinue = true;
            mHandler.postDelayed(mRunnable, TIME);
            mNotStarted = false;
        }
    }

    private static synchronized void logData() {
        int length = mArray.length();
        // A tick sends only when the batch holds between 1 and 14 entries.
        if (length > 0 && length < 15) {
            Intent serviceIntent = new Intent(TmnApplication.getContext(), LogService.class);
            // The batch is written under LogService.TAG in this helper's preferences file before
            // the service is started.
            persistStringData(LogService.TAG, mArray.toString());
            TmnApplication.getContext().startService(serviceIntent);
            // Stops rescheduling. The next log call starts the timer again.
            cancelTimer();
        }
        // Runs on every tick, so entries are emptied whether or not they were sent.
        mArray = new JSONArray();
    }

    private static void cancelTimer() {
        mContinue = false;
        mNotStarted = true;
    }


    /**
     * commit() writes synchronously on the calling thread and returns only after the write.
     */
    public static void persistStringData(String tag, String data) {
        SharedPreferences.Editor editor =
                TmnApplication.getContext().getSharedPreferences(TAG,
                        Context.MODE_PRIVATE).edit();
        editor.putString(tag, data);
        editor.commit();
    }

    public static void persistIntegerData(String tag, int data) {
        SharedPreferences.Editor editor =
                TmnApplication.getContext().getSharedPreferences(TAG,
                        Context.MODE_PRIVATE).edit();
        editor.putInt(tag, data);
        editor.commit();
    }

    public static void persistBooleanData(String tag, boolean data) {
        SharedPreferences.Editor editor =
                TmnApplication.getContext().getSharedPreferences(TAG,
                        Context.MODE_PRIVATE).edit();
        editor.putBoolean(tag, data);
        editor.commit();
    }

    public static String getPersistedString(String tag) {
        return TmnApplication.getContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE).getString(tag, "");
    }

    /**
     * Defaults to false, so logging stays off until IS_LOGGING_TAG is stored as true.
     */
    private static boolean isLoggingEnabled() {
        return TmnApplication.getContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE).getBoolean(IS_LOGGING_TAG, false);
    }

    private static int getWaitingTime() {
        return TmnApplication.getContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE).getInt(WAITING_TIME_TAG, 60);
    }
}
