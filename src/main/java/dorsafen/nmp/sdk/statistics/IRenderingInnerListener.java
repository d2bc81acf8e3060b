package dorsafen.nmp.sdk.statistics;

/**
 * Rendering figures answered by the current player.
 */
public interface IRenderingInnerListener {

    int getFrameDropsPerSecond();

    int getFrameDrops();

    int getFramesPerSecond();

    int getFramesPerSecondNominal();
}
