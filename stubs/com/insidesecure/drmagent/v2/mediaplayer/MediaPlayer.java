/*
 * Stand-in for the INSIDE Secure DRM agent's mediaplayer.MediaPlayer: a player for CLEARTEXT
 * content that cannot decode video, so it draws nothing and keeps only a play clock.
 * - prepareAsync reads the media's length on a thread of its own, then posts onPrepared on the
 *   main looper.
 * - start plays; getCurrentPosition is the seek offset plus the wall-clock time played since
 *   start; pause and stop hold the position; seekTo moves it and posts onSeekComplete.
 * - At its duration it stops playing and posts onCompletion on the main looper.
 * - The duration is the sum of the #EXTINF segment lengths of the HLS playlist at the content's
 *   URI (for a master playlist, of its first variant). When that cannot be read, or is not a
 *   playlist, it is DEFAULT_DURATION_MS.
 * - getVideoWidth/getVideoHeight are 0 (unknown), and the info, buffering, error and video-size
 *   listeners are kept but never called. Calls in a wrong state are ignored.
 */
package com.insidesecure.drmagent.v2.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * Length of media whose playlist cannot be read: 10 seconds.
     */
    static final int DEFAULT_DURATION_MS = 10000;
    private static final int READ_TIMEOUT_MS = 5000;
    private static final Timer sTimer = new Timer("MediaPlayer stand-in", true);

    private final URI mUri;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnInfoListener mOnInfoListener;
    private SurfaceHolder mDisplay;
    private boolean mScreenOnWhilePlaying;

    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mReleased;
    private int mDurationMs;
    /** Position when playback last started, paused or seeked. */
    private int mOffsetMs;
    /** Wall-clock time at which the current stretch of playing began. */
    private long mStartedAtMs;
    /** Bumped by prepareAsync, stop, reset and release so that a pending prepare is dropped. */
    private int mPrepareGeneration;
    private TimerTask mCompletionTask;

    public MediaPlayer(URI uri) {
        mUri = uri;
    }

    public synchronized void prepareAsync() {
        if (mReleased) {
            return;
        }
        final int generation = ++mPrepareGeneration;
        new Thread("MediaPlayer stand-in prepare") {
            @Override
            public void run() {
                final int duration = readDurationMs(mUri);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        prepared(generation, duration);
                    }
                });
            }
        }.start();
    }

    private void prepared(int generation, int duration) {
        OnPreparedListener listener;
        synchronized (this) {
            if (generation != mPrepareGeneration || mReleased) {
                return;
            }
            mDurationMs = duration;
            mOffsetMs = 0;
            mPrepared = true;
            listener = mOnPreparedListener;
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    public synchronized void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mOffsetMs >= mDurationMs) {
            mOffsetMs = 0;
        }
        mPlaying = true;
        mStartedAtMs = nowMs();
        scheduleCompletion();
    }

    public synchronized void pause() {
        if (!mPlaying) {
            return;
        }
        mOffsetMs = positionMs();
        mPlaying = false;
        cancelCompletion();
    }

    public synchronized void stop() {
        pause();
        mPrepared = false;
        mPrepareGeneration++;
    }

    public synchronized void reset() {
        stop();
        mOffsetMs = 0;
        mDurationMs = 0;
    }

    public synchronized void release() {
        reset();
        mReleased = true;
    }

    public synchronized void seekTo(int msec) {
        if (!mPrepared) {
            return;
        }
        mOffsetMs = Math.max(0, Math.min(msec, mDurationMs));
        if (mPlaying) {
            mStartedAtMs = nowMs();
            scheduleCompletion();
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSeekCompleteListener listener;
                synchronized (MediaPlayer.this) {
                    listener = mReleased ? null : mOnSeekCompleteListener;
                }
                if (listener != null) {
                    listener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
    }

    public synchronized int getCurrentPosition() {
        return positionMs();
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public synchronized void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
    }

    public synchronized void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public synchronized void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public synchronized void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public synchronized void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /** Caller holds the lock. */
    private int positionMs() {
        if (!mPlaying) {
            return mOffsetMs;
        }
        return (int) Math.min(mDurationMs, mOffsetMs + nowMs() - mStartedAtMs);
    }

    private static long nowMs() {
        return System.nanoTime() / 1000000L;
    }

    /** Caller holds the lock and is playing. */
    private void scheduleCompletion() {
        cancelCompletion();
        mCompletionTask = new TimerTask() {
            @Override
            public void run() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        complete();
                    }
                });
            }
        };
        sTimer.schedule(mCompletionTask, Math.max(0, mDurationMs - positionMs()));
    }

    private void cancelCompletion() {
        if (mCompletionTask != null) {
            mCompletionTask.cancel();
            mCompletionTask = null;
        }
    }

    private void complete() {
        OnCompletionListener listener;
        synchronized (this) {
            if (!mPlaying || positionMs() < mDurationMs) {
                return;
            }
            mOffsetMs = mDurationMs;
            mPlaying = false;
            mCompletionTask = null;
            listener = mOnCompletionListener;
        }
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    private static int readDurationMs(URI uri) {
        try {
            List<String> lines = readPlaylist(uri);
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                    for (int j = i + 1; j < lines.size(); j++) {
                        String line = lines.get(j);
                        if (line.length() > 0 && !line.startsWith("#")) {
                            lines = readPlaylist(uri.resolve(line));
                            break;
                        }
                    }
                    break;
                }
            }
            double seconds = 0;
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
            if (seconds > 0) {
                return (int) Math.round(seconds * 1000);
            }
        } catch (Exception e) {
            // unreadable or not a playlist: the default length below
        }
        return DEFAULT_DURATION_MS;
    }

    private static List<String> readPlaylist(URI uri) throws IOException {
        URLConnection connection = uri.toURL().openConnection();
        connection.setConnectTimeout(READ_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            List<String> lines = new ArrayList<String>();
            String line = reader.readLine();
            if (line == null || !line.trim().startsWith("#EXTM3U")) {
                throw new IOException("not an HLS playlist: " + uri);
            }
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
            return lines;
        } finally {
            reader.close();
        }
    }
}
