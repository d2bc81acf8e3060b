package dorsafen.nmp.sdk.caption.external;

/**
 * Result of a subtitle download started with Downloader.start. Both methods are called on the
 * download thread.
 */
public interface OnDownLoadCompleteListener {

    /**
     * @param responseCode   the HTTP status (200 or 206)
     * @param responseBody   the whole body
     * @param responseLength number of bytes in responseBody
     * @param url            the URL path the body came from
     * @param obj            the userData given to Downloader.start
     */
    void onDownLoadComplete(int responseCode, byte[] responseBody, int responseLength, String url, Object obj);

    /**
     * @param responseCode the HTTP status, 0 when none was read, 5 for too many redirects or 6
     *                     for an unreachable network or a timeout
     * @param obj          the userData given to Downloader.start
     */
    void onDownloadError(int responseCode, Object obj);
}
