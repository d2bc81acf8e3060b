package dorsafen.nmp.sdk.statistics;

/**
 * Network figures answered by the current player (NMPMediaPlayer fills them from its native side).
 */
public interface INetworkInnerListener {

    String getContentUrl();

    /** The URL after redirects. */
    String getFinalUrl();

    String getFinalIPAddress();

    int getBytesDownloaded();

    /** Current download rate in bps. */
    int getDownloadBitrate();

    /** Average download rate in bps. */
    int getDownloadBitrateAverage();
}
