package dorsafen.nmp.sdk.statistics;

import android.os.SystemClock;

import java.util.Arrays;

/**
 * Network statistics of the current playback. The player feeds the events (bitrate choices, URL
 * changes, finished HTTP requests); live counters such as bytes downloaded are asked of the player
 * registered with setINetworkInnerListener. All figures are process wide, for the player created
 * last; StatisticHelper.dataClear starts them again.
 */
public final class NetworkStatistics {

    private static INetworkInnerListener sListener = null;

    private static int[] sAvailableBitrates = new int[0];
    private static int sSelectedBitrate = 0;
    private static int sBitrateSwitches = 0;
    private static int sBitrateDowngrades = 0;
    /** Sum of bitrate × milliseconds over the time a bitrate was selected. */
    private static double sBitrateTimeSum = 0;
    private static long sBitrateTimeTotal = 0;
    private static long sSelectedSince = 0;
    private static String sUrl = null;
    private static int sHttpRequests = 0;
    private static int sHttpErrors = 0;
    private static long sHttpBytes = 0;
    private static int sErrors = 0;

    private NetworkStatistics() {
    }

    public static synchronized void setINetworkInnerListener(INetworkInnerListener listener) {
        sListener = listener;
    }

    public static synchronized void availableBitratesChanged(int[] bitrates) {
        sAvailableBitrates = bitrates == null ? new int[0] : Arrays.copyOf(bitrates, bitrates.length);
    }

    /**
     * A change to a different bitrate counts as a switch, and one to a lower bitrate also as a
     * downgrade. The first choice is neither.
     */
    public static synchronized void selectedBitrateChanged(int bitrate) {
        long now = SystemClock.elapsedRealtime();
        if (sSelectedBitrate > 0) {
            accumulate(now);
            if (bitrate != sSelectedBitrate) {
                sBitrateSwitches++;
                if (bitrate < sSelectedBitrate) {
                    sBitrateDowngrades++;
                }
            }
        }
        sSelectedBitrate = bitrate;
        sSelectedSince = now;
    }

    public static synchronized void urlChanged(String url) {
        sUrl = url;
    }

    public static synchronized void httpProcessingEnded(HTTPProcessing processing) {
        if (processing == null) {
            return;
        }
        sHttpRequests++;
        sHttpBytes += processing.getBytes();
        if (processing.isError()) {
            sHttpErrors++;
        }
    }

    /** The player reported a network error. */
    public static synchronized void errorChanged() {
        sErrors++;
    }

    /** Called for a new source: HTTP errors of the previous one no longer count. */
    public static synchronized void resetHttpError() {
        sHttpErrors = 0;
        sErrors = 0;
    }

    /** The time-weighted average of the selected bitrates in bps, 0 before any was selected. */
    public static synchronized int getAverageBitrate() {
        if (sSelectedBitrate <= 0) {
            return 0;
        }
        long now = SystemClock.elapsedRealtime();
        double sum = sBitrateTimeSum + (double) sSelectedBitrate * (now - sSelectedSince);
        long total = sBitrateTimeTotal + (now - sSelectedSince);
        return total <= 0 ? sSelectedBitrate : (int) (sum / total);
    }

    public static synchronized int getBitrateSwitches() {
        return sBitrateSwitches;
    }

    public static synchronized int getBitrateDowngrades() {
        return sBitrateDowngrades;
    }

    public static synchronized int getSelectedBitrate() {
        return sSelectedBitrate;
    }

    public static synchronized int[] getAvailableBitrates() {
        return Arrays.copyOf(sAvailableBitrates, sAvailableBitrates.length);
    }

    public static synchronized int getHttpErrors() {
        return sHttpErrors + sErrors;
    }

    /** What the current player has downloaded, asked of it now. */
    public static synchronized Usage getUsage() {
        return new Usage(sListener);
    }

    static synchronized void clear() {
        sAvailableBitrates = new int[0];
        sSelectedBitrate = 0;
        sBitrateSwitches = 0;
        sBitrateDowngrades = 0;
        sBitrateTimeSum = 0;
        sBitrateTimeTotal = 0;
        sSelectedSince = 0;
        sUrl = null;
        sHttpRequests = 0;
        sHttpErrors = 0;
        sHttpBytes = 0;
        sErrors = 0;
    }

    private static void accumulate(long now) {
        long elapsed = now - sSelectedSince;
        if (elapsed > 0) {
            sBitrateTimeSum += (double) sSelectedBitrate * elapsed;
            sBitrateTimeTotal += elapsed;
        }
    }

    /**
     * Download figures of the current player; all are 0 (and the URL the last one reported) when
     * no player is registered.
     */
    public static final class Usage {
        private final int mBytesDownloaded;
        private final int mDownloadBitrate;
        private final int mDownloadBitrateAverage;
        private final String mContentUrl;

        private Usage(INetworkInnerListener listener) {
            if (listener != null) {
                mBytesDownloaded = listener.getBytesDownloaded();
                mDownloadBitrate = listener.getDownloadBitrate();
                mDownloadBitrateAverage = listener.getDownloadBitrateAverage();
                String url = listener.getContentUrl();
                mContentUrl = url != null ? url : sUrl;
            } else {
                mBytesDownloaded = 0;
                mDownloadBitrate = 0;
                mDownloadBitrateAverage = 0;
                mContentUrl = sUrl;
            }
        }

        public int getBytesDownloaded() {
            return mBytesDownloaded;
        }

        public int getDownloadBitrate() {
            return mDownloadBitrate;
        }

        public int getDownloadBitrateAverage() {
            return mDownloadBitrateAverage;
        }

        public String getContentUrl() {
            return mContentUrl;
        }
    }
}
