package net.ixvino.artisdk.impl.player;

/**
 * What VideoPlayer reports to its owner, on the main thread.
 */
public interface PlayerCallback {

    /**
     * Playback progress while the ad plays: position and duration in seconds.
     */
    void onTimeUpdate(float t, float d);

    /**
     * A load or playback failure, or progress that stopped for longer than the ad play timeout.
     */
    void onError(String msg);
}
