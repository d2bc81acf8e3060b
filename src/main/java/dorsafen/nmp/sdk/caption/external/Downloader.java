/*
 * Checks the arguments and the URL syntax, then starts a DownloadThread that does the fetch
 * asynchronously and calls the listener.
 */
package dorsafen.nmp.sdk.caption.external;

import java.net.URL;
import java.util.HashMap;

import dorsafen.nmp.sdk.NMPLog;

/**
 * Downloader utility facilities.
 * 
 */
public final class Downloader {
    public static final String TAG = "Downloader";

    /**
     * No Need to create instances
     */
    private Downloader() {
        throw new IllegalStateException("Downloader is a static class and cannot be instantiated");
    }

    public static boolean start(String urlString,
    OnDownLoadCompleteListener listener, Object userData) {
        NMPLog.d(TAG, "Enter with url = " + urlString);
        if (urlString == null || listener == null) {
            NMPLog.e(TAG, "url or Listener is null");
            return false;
        }
        try {
            // java.net.URL is used only to check the syntax here; the thread builds its own
            // UrlWrapper from the same string.
            URL url = new URL(urlString);
            NMPLog.i(TAG, "url format is correct " + url.toString());
        } catch (Exception e) {
            NMPLog.e(TAG, "url format illegal");
            return false;
        }

        // The keys "url", "listener" and "userData" are the ones DownloadThread reads; userData
        // may be null and is handed back to the listener.
        HashMap infoMap = new HashMap();
        infoMap.put("url", urlString);
        infoMap.put("listener", listener);
        infoMap.put("userData", userData);
        DownloadThread downloaderThread = new DownloadThread(infoMap);
        downloaderThread.setName("SubtitleDownloadThread" + Math.random());
        downloaderThread.start();
        NMPLog.d(TAG, "Leave");
        // true only means the thread was started; the download result arrives later through the
        // listener.
        return true;
    }
}
