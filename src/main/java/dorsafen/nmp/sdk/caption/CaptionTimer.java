package dorsafen.nmp.sdk.caption;

import android.os.Handler;

/**
 * Caption Timer to run a runnable (e.g. dismiss the caption) after a duration time
 */
public class CaptionTimer {
    /**
     * Handler() binds to the looper of the thread that constructs it. The timer must therefore be
     * created on a looper thread, and the runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = null;

    // time point when the caption start showing
    private long mStartTime = 0;
    // time duration after clean it
    private long mTimeRemaining = 0;

    public CaptionTimer(Runnable runnable) {
        mRunnable = runnable;
    }

    /**
     * Sets the remaining time and, if requested, restarts the timer.
     * @param duration time in milliseconds before the runnable is run
     * @param start whether to restart the timer now
     */
    public void setDuration(long duration, boolean start) {
        // With start false, only the delay used by the next start() changes.
        mTimeRemaining = duration;
        if(start) {
            cancel();
            start();
        }
    }

    /**
     * Does not remove an earlier post. setDuration(..., true) cancels before it starts.
     */
    public void start() {
        mHandler.postDelayed(mRunnable, mTimeRemaining);
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Pause caption play contains to remove the runnable and
     * calculate the time duration remains.
     */
    public void pause() {
        // Elapsed time is measured from the last start(). The remainder can fall below zero, and a
        // later start() then runs the runnable at once.
        cancel();
        long runningTime = System.currentTimeMillis() - mStartTime;
        mTimeRemaining = mTimeRemaining - runningTime;
    }

    public void cancel() {
        mHandler.removeCallbacks(mRunnable);
    }
}
