/*
 * Forwards each rendering query to the listener the current player registered, and answers 0 for
 * every figure while none is set. The class keeps no counts of its own, and
 * StatisticHelper.dataClear does not touch it.
 */
package dorsafen.nmp.sdk.statistics;

/**
 * Rendering statistics, asked of the current player.
 */
public final class RenderingStatistics {

    private static IRenderingInnerListener sListener = null;

    private RenderingStatistics() {
    }

    /**
     * Replaces the previous player's listener; passing null makes every getter return 0.
     */
    public static synchronized void setRenderingInnerListener(IRenderingInnerListener listener) {
        sListener = listener;
    }

    /** Frames dropped since the source was opened; 0 without a player. */
    public static synchronized int getFrameDrops() {
        return sListener == null ? 0 : sListener.getFrameDrops();
    }

    public static synchronized int getFrameDropsPerSecond() {
        return sListener == null ? 0 : sListener.getFrameDropsPerSecond();
    }

    public static synchronized int getFramesPerSecond() {
        return sListener == null ? 0 : sListener.getFramesPerSecond();
    }

    public static synchronized int getFramesPerSecondNominal() {
        return sListener == null ? 0 : sListener.getFramesPerSecondNominal();
    }
}
