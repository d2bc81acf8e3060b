package dorsafen.nmp.sdk.oc;

/**
 * Application listener of OutputController. Device ids are the OutputController.OUTPUT_DEVICE_*
 * categories, states the ACCESS_STATE_* values.
 */
public interface OutputControlListener {

    void onDeviceConnected(int deviceId);

    void onDeviceDisconnected(int deviceId);

    void onAccessStateChanged(int currentState);

    /** Playback is limited to this bitrate (bps). */
    void onBitrateLimitCapped(int bitrate);

    /** Playback is limited to this resolution. */
    void onResolutionLimitCapped(int lines, int cols);
}
