/*
 * Fetches one URL over HTTP GET on its own thread and reports the outcome to the listener stored
 * in the shared info map. The constructor reads the "url" entry and builds the UrlWrapper. run
 * then opens the connection, buffers a 200 or 206 body in memory, and passes it to
 * onDownLoadComplete together with the URL path and the "userData" entry. Every other path that
 * gets past the null-map check ends in onDownloadError from the finally block, whether it is a
 * non-success code, an empty body or a caught exception.
 */
package dorsafen.nmp.sdk.caption.external;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;

public class DownloadThread extends Thread {

    public static final String TAG = "DownloadThread";

    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects: 5 seconds to connect and 60
     * seconds per read.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * These codes go to onDownloadError in place of an HTTP status: 5 when the redirect limit is
     * hit, and 6 on a socket timeout or on an IOException that carries a message.
     */
    private static final int RESPONSE_TOO_MANY_DIRECTIONS = 5;
    private static final int RESPONSE_ENETUNREACH = 6;

    private Map infoMap = null;
    private UrlWrapper url = null;

    public DownloadThread(Map infoMap) {
        this.infoMap = infoMap;
        NMPLog.d(TAG, "Enter urlString = " + this.infoMap.get("url"));
        try {
            this.url = new UrlWrapper((String) this.infoMap.get("url"));
        } catch (MalformedURLException e) {
            NMPLog.e(TAG,"MalformedURLException: " + e.getMessage());
            // Clearing the map makes doDownloadingAndNotify return at once, so a malformed URL
            // produces no listener callback at all.
            this.infoMap = null;
        }
        NMPLog.d(TAG, "Leave");
    }

    @Override
    public void run() {
        doDownloadingAndNotify();
    }

    private void doDownloadingAndNotify() {
        NMPLog.d(TAG, "Enter");

        if (infoMap == null){ 
            NMPLog.e(TAG, "infoMap==null");
            return;
        }

        // This stays 0 if an exception is thrown before getResponseCode returns; otherwise it
        // holds the HTTP status until a catch block may replace it.
        int responseCode = 0;
        boolean completed = false;
        InputStream inputStream = null;

        ByteArrayOutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            responseCode = connection.getResponseCode();
            NMPLog.d(TAG, "getResponseCode..." + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                NMPLog.d(TAG, "connection.getURL().toString()" + connection.getURL().toString());
                NMPLog.d(TAG, "url " + url.toString());
                // After a followed redirect the connection URL differs and the map entry is
                // updated, but urlPath below still comes from the original url.
                if (url.toString().equals(connection.getURL().toString()) == false) {
                    infoMap.put("url", connection.getURL().toString());
                }
                inputStream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop, so the whole body is held
                // in memory before delivery.
                while ((size = inputStream.read(buf, 0, buf.length)) > 0) {
                    outputStream.write(buf, 0, size);
                }

                size = outputStream.size();
                // A 200 or 206 with an empty body skips the callback and is reported through
                // onDownloadError with that status.
                if ( size > 0) {
                    OnDownLoadCompleteListener listener = (OnDownLoadCompleteListener) infoMap.get("listener");
                    byte[] data = outputStream.toByteArray();
                    String urlPath = url.getPath();
                    Object userData = infoMap.get("userData");
                    // completed is set before the callback, so an exception thrown by the listener
                    // does not also trigger onDownloadError in the finally block.
                    completed = true;
                    listener.onDownLoadComplete(responseCode, data, size, urlPath, userData);
                    NMPLog.i(TAG, "size: " + size);
                    return;
                }
            }
        }
        catch(ProtocolException e){
            NMPLog.e(TAG, "getMessage: " + e.getMessage());
            // Other protocol errors leave responseCode at its last value, which is 0 or the HTTP
            // status.
            if(e.getMessage().contains("Too many redirects")){
                responseCode = RESPONSE_TOO_MANY_DIRECTIONS;
            }
        } 
        catch (SocketTimeoutException e) {
            NMPLog.e(TAG, "SocketTimeoutException: " + e.getMessage());
            responseCode = RESPONSE_ENETUNREACH;
        } catch (FileNotFoundException e) {
            NMPLog.e(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            NMPLog.e(TAG,"IOException: " + e.getMessage());
            // An IOException with a null message keeps the current responseCode instead of 6.
            if(e.getMessage() != null){
                responseCode = RESPONSE_ENETUNREACH;
            }
        }

        finally {
            // The streams are closed before disconnecting; a failure while closing them is only
            // logged and stops neither the disconnect nor the error callback.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                NMPLog.e(TAG,"IOException: " + e.getMessage());
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Any outcome that did not reach the completion callback, including the codes 5 and 6,
            // goes to onDownloadError with the caller's userData.
            if (!completed) {
                OnDownLoadCompleteListener listener = (OnDownLoadCompleteListener) infoMap.get("listener");
                listener.onDownloadError(responseCode, infoMap.get("userData"));
            }

            NMPLog.d(TAG, "Leave");
        }
    }

}
