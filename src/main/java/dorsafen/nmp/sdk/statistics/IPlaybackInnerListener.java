package dorsafen.nmp.sdk.statistics;

/**
 * Playback figures answered by the current player.
 */
public interface IPlaybackInnerListener {

    /** Media buffered ahead of the play position, in milliseconds. */
    int getBufferedDuration();
}
