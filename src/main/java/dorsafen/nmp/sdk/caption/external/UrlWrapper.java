package dorsafen.nmp.sdk.caption.external;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Thin wrapper around java.net.URL (which is final), so the download thread's connection can be
 * replaced in tests.
 */
public class UrlWrapper {

    private final URL mUrl;

    public UrlWrapper(String url) throws MalformedURLException {
        mUrl = new URL(url);
    }

    public URLConnection openConnection() throws IOException {
        return mUrl.openConnection();
    }

    /** The path part of the URL, as URL.getPath gives it. */
    public String getPath() {
        return mUrl.getPath();
    }

    @Override
    public String toString() {
        return mUrl.toString();
    }
}
