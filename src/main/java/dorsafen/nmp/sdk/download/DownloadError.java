package dorsafen.nmp.sdk.download;

/**
 * Error values for downloads.
 */
public enum DownloadError {

    /**
     * fromValue maps these numbers back to constants, so each value must stay unique; the first
     * match wins.
     */
    ERROR_UNKNOWN(0),	/** Download error unknown */
    ERROR_MISFORMATTED_URI(1),	/** Download error reported when creating a download with an incorrect uri */
    ERROR_MISFORMATTED_MANIFEST(2),	/** Download error reported when the manifest syntax is not as expected */
    ERROR_UNSUPPORTED_MANIFEST(3),	/** Download error reported when try to download an unsupported manifest */
    ERROR_HTTP_UNHANDLED_CODE(4),	/** Download error reported when an HTTP code received is not handled */
    ERROR_HTTP_DATA_ERROR(5),	/** Download error reported when a download is not completed on he http stack level */
    ERROR_HTTP_TOO_MANY_REDIRECTS(6),	/** Download error reported after too many HTTP redirections */
    ERROR_INSUFFICIENT_SPACE(7),	/** Download error reported when the device does not have enough space for the download */
    ERROR_LIVE_CONTENT_NOT_SUPPORTED(8),	/** Download error reported when trying to download LIVE content */
    ERROR_NO_STORAGE_ACCESS(9),    /** Download error reported if NMPDownload is not able to access storage **/
    ERROR_HTTP_403(10);    /** Error reported if HTTP 403 received to inidcate url invalid **/

    private final int mValue;
    
    DownloadError(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
    
    /**
     * Returns null, not ERROR_UNKNOWN, for a code with no matching constant, so callers must check
     * for null.
     */
    static DownloadError fromValue(int errCode) {
        for (DownloadError err : DownloadError.values()) {
            if (err.getValue() == errCode) {
                return err;
            }
        }
        return null;
    }
    
}
