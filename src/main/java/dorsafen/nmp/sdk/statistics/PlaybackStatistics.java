package dorsafen.nmp.sdk.statistics;

/**
 * Playback statistics of the current player: the video resolution and stream bitrate it reported,
 * and the buffer level asked of it.
 */
public final class PlaybackStatistics {

    private static IPlaybackInnerListener sListener = null;
    private static int sWidth = 0;
    private static int sHeight = 0;
    private static int sStreamBitrate = 0;

    private PlaybackStatistics() {
    }

    public static synchronized void setPlaybackInnerListener(IPlaybackInnerListener listener) {
        sListener = listener;
    }

    public static synchronized void resolutionChanged(int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    public static synchronized void streamBitrateChanged(int bitrate) {
        sStreamBitrate = bitrate;
    }

    /** Milliseconds buffered ahead of the play position; 0 without a player. */
    public static synchronized int getBufferedDuration() {
        return sListener == null ? 0 : sListener.getBufferedDuration();
    }

    public static synchronized int getWidth() {
        return sWidth;
    }

    public static synchronized int getHeight() {
        return sHeight;
    }

    public static synchronized int getStreamBitrate() {
        return sStreamBitrate;
    }

    static synchronized void clear() {
        sWidth = 0;
        sHeight = 0;
        sStreamBitrate = 0;
    }
}
