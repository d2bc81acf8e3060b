package dorsafen.nmp.sdk.download;

/**
 * Value for download states
 *
 */
public enum DownloadState {

    /**
     * The codes are not contiguous: the two end states use 100 and 200. fromValue relies on each
     * code being unique.
     */
    STATE_PREPARING(0),	/** Download Object is being created and waiting for Add */
    STATE_PREPARED(1),	/** Download object has been added to downloader and is waiting for startDownload() API posted. */
    STATE_RUNNING(2),	/** Download object is in progress and running */
    STATE_PAUSED(3),	/** Download object is paused */
    STATE_SUCCESSFUL(100),	/** Download object was successful completed. Media is locally accessible */
    STATE_FAILED(200);	/** Download object failed. Media is not accessible locally for playback */

    private final int mValue;
    
    DownloadState(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
    
    /**
     * Returns null for a value that matches no state.
     */
    static DownloadState fromValue(int value) {
        for (DownloadState state : DownloadState.values()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        return null;
    }

}
