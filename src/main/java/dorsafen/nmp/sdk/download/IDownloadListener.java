package dorsafen.nmp.sdk.download;

/**
 * Receives download events of a DownloadManager. The calls come on the thread that created the
 * manager.
 */
public interface IDownloadListener {

    /** A registered download has its playlists stored and is known to the manager. */
    void onDownloadAdded(Download download);

    /** One more segment (or MP4 piece) of the running download is stored. */
    void onDownloadProgress(Download download);

    /** The download's state (or failure reason) changed. */
    void onDownloadStateChange(Download download);

    /** The download and its files are gone. */
    void onDownloadRemoved(String uuid);
}
