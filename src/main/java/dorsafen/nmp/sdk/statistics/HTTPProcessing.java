package dorsafen.nmp.sdk.statistics;

/**
 * One finished HTTP request of the player (playlist, segment or key), as the native side reports
 * it with MEDIA_STATISTIC_HTTP_PROCESSING.
 */
public class HTTPProcessing {
    private final String mUrl;
    private final int mResponseCode;
    private final long mBytes;
    private final long mDurationMs;

    public HTTPProcessing(String url, int responseCode, long bytes, long durationMs) {
        mUrl = url;
        mResponseCode = responseCode;
        mBytes = bytes;
        mDurationMs = durationMs;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public long getBytes() {
        return mBytes;
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    /** True for a status below 200 or from 400 up, and for no status at all (0). */
    public boolean isError() {
        return mResponseCode < 200 || mResponseCode >= 400;
    }
}
