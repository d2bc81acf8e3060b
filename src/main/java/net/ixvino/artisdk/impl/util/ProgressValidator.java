/*
 * Detects progress that stops moving: the caller passes the current progress to isStalled at
 * intervals. The clock restarts when the value changes or force is set, and the result is true
 * once one value has lasted intervalMs, e.g. 3.5 unchanged from t=0 to t=10000 with intervalMs
 * 10000.
 */
package net.ixvino.artisdk.impl.util;

public class ProgressValidator {

    private static final String TAG = "HDK:: "+ProgressValidator.class.getSimpleName();

    private long lastTimestamp = 0L;
    private long intervalMs = 0L;

    /**
     * Starts at 0, so a progress of 0 on the first calls is timed from the constructor's
     * timestamp.
     */
    private float lastProgress = 0;

    public ProgressValidator(long lastTimestamp, int intervalMs) {

        Logger.debug(TAG, "AMProgressValidator CTR");

        this.lastTimestamp = lastTimestamp;
        this.intervalMs = intervalMs;
    }

    public boolean isStalled(float progressTime, boolean force) {
        boolean stalled = false;

        final long timestamp = System.currentTimeMillis();
        if (force) {
            lastTimestamp = timestamp;
            lastProgress = progressTime;
            Logger.debug(TAG, "Progress force validation = " + force);

        } else if (lastProgress != progressTime) {
            lastTimestamp = timestamp;
            lastProgress = progressTime;
        } else {

            final long timeDelta = timestamp - lastTimestamp;
            stalled = timeDelta >= intervalMs;

            Logger.debug(TAG, "Progress time: " + lastProgress + " delta: " + (int) timeDelta + " => valid: " + !stalled);
        }

        return stalled;
    }

}
