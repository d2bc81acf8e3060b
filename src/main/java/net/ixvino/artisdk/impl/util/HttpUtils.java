/*
 * Blocking HTTP helpers built on HttpURLConnection, plus one that opens a URL with an intent.
 * resolveRedirect and getContentType make a request and read the final URL or the Content-Type
 * header, falling back to their input on failure, so callers such as the video player run them off
 * the main thread. sendRequestAsync sends a request on its own thread and only logs the reply,
 * read through readStream. Each connection opened is disconnected in a finally block, and errors
 * are logged rather than thrown.
 */
package net.ixvino.artisdk.impl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {

    private static final String TAG = "HDK:: "+HttpUtils.class.getSimpleName();

    /**
     * Reads the whole stream as UTF-8 line by line, ending every line with \n so CRLF input comes
     * out as LF; on a read error the text read so far is returned. The stream is closed in every
     * case.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder inputText = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                inputText.append(line + '\n');
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
                Logger.error(TAG, "", ex);
            }
        }
        return inputText.toString();
    }

    public static String resolveRedirect(String link) {
        String resolvedLink = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            in = conn.getInputStream();

            // With redirects followed, a 3xx still returned here is one the connection did not
            // follow itself, such as a switch between http and https, so its Location header is
            // used.
            if (conn.getResponseCode()/100 == 3) {
                resolvedLink = conn.getHeaderField("Location");
            }

            // Otherwise getURL gives the address after any followed redirects.
            if (resolvedLink == null) {
                resolvedLink = conn.getURL().toString();
            }

            return resolvedLink;

        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    Logger.error(TAG, "", ex);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    Logger.error(TAG, "", ex);
                }
            }

        }

        // Reached only after an exception, e.g. a malformed URL or an error status that made
        // getInputStream throw; the original link is then returned unless a Location was already
        // read.
        return resolvedLink != null ? resolvedLink : link;
    }

    /**
     * Starts an ACTION_VIEW intent for the URL, letting the system pick a handler such as a
     * browser.
     */
    public static void openUrl(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    /**
     * The request runs on a new thread, the body is sent as UTF-8 when non-null, and the reply is
     * only logged, so the caller never learns the outcome.
     */
    public static void sendRequestAsync(String url, String body, String httpMethodString) {
        Thread t = new Thread(
                new Runnable() {
                    public void run() {

                        HttpURLConnection urlConnection = null;
                        try {

                            urlConnection = openConnection(url);

                            urlConnection.setRequestMethod(httpMethodString);
                            urlConnection.setDoInput(true);
                            urlConnection.setDoOutput(true);
                            urlConnection.setUseCaches(false);
                            urlConnection.connect();


                            if (body != null) {
                                OutputStream os = urlConnection.getOutputStream();
                                os.write(body.getBytes("UTF-8"));
                            }

                            // Read failures, such as the IOException getInputStream throws for
                            // error status codes, are logged apart from failures to send.
                            try {
                                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                                String response = readStream(in);
                                Logger.debug(TAG, "RESPONSE: " + response);
                            } catch (IOException e) {
                                Logger.error(TAG, "FAILED to get response to " + url, e);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "FAILED to send request from " + url, e);
                        } finally {
                            if (urlConnection != null) {
                                try {
                                    urlConnection.disconnect();
                                } catch (Exception e) {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }
                    }
                });

        t.start();
    }

    /**
     * Returns the Content-Type header, or null when the response has none.
     */
    public static String getContentType(String link) {
        // falls back to the link itself when the request fails
        String header = link;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            header = conn.getHeaderField("Content-Type");

        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ex) {
                Logger.error(TAG, "", ex);
            }

        }

        return header;
    }

    /**
     * URLs starting with https get an HttpsURLConnection; both are returned as HttpURLConnection,
     * and a URL of another scheme fails the cast.
     */
    private static HttpURLConnection openConnection(String link) throws IOException {
        if (link.startsWith("https")) {
            return (HttpsURLConnection) new URL(link).openConnection();
        } else {
            return (HttpURLConnection) new URL(link).openConnection();
        }
    }
}
