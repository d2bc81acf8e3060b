/*
 * Classifies a media URL as HLS, DASH or UNKNOWN and reports the result through a
 * ContentTypeResponse callback. The public overloads reduce their argument to a path for the
 * extension check and a full URL for the network fallback. A known extension answers at once on
 * the calling thread. Otherwise an asynchronous HTTP HEAD request decides from the response header
 * values.
 */
package dorsafen.insight.agent.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import dorsafen.nmp.sdk.NMPLog;

public class ContentTypeHelper {

    private final static String TAG = "ContentTypeHelper";

    public static final int UNKNOWN = 0;
    public static final int HLS = 1;
    public static final int DASH = 2;

	public static void getContentType(URL url, final ContentTypeResponse response) {

		ContentTypeHelper.getContentType(url.getPath(), url.toString(), response);
	}

	public static void getContentType(URI url, final ContentTypeResponse response) throws MalformedURLException {

		URL fullUrl = url.toURL();
		ContentTypeHelper.getContentType(fullUrl.getPath(), fullUrl.toString(), response);
	}

	/**
	 * The whole string serves as the path, so a query after the extension, as in "a.mpd?x=1",
	 * yields ".mpd?x=1" and falls through to the HEAD request.
	 */
	public static void getContentType(String url, final ContentTypeResponse response) {

		ContentTypeHelper.getContentType(url, url, response);
	}

	private static void getContentType(String path, String url, final ContentTypeResponse response) {

		// a path without any dot has no extension
		int dotIndex = path.lastIndexOf(".");
		// Takes everything from the last dot, so "/v1.2/live" gives ".2/live", which matches
		// nothing and goes to the server.
		String extension = dotIndex >= 0 ? path.substring(dotIndex) : "";
		if (extension.equalsIgnoreCase(".mpd")) {
			response.onReponse( DASH );
		}
		else if (extension.equalsIgnoreCase(".m3u8") || extension.equalsIgnoreCase(".m3u")) {
			response.onReponse( HLS );
		}
		else {
			// get further information from the server
			getHTTPHeadContentType(url, response);
		}
	}

	private static void getHTTPHeadContentType(String url, final ContentTypeResponse response) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		client.head (url, new AsyncHttpResponseHandler(true) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// Every header's value is compared, whatever the header's name, and only for exact
				// case-insensitive equality. The first match answers and returns. A value carrying
				// parameters such as "; charset=utf-8" therefore ends as UNKNOWN.
				for (Header h : headers) {

					String headerVal = h.getValue();
                    NMPLog.d(TAG, "current header value: " + headerVal);
					if (headerVal.equalsIgnoreCase("application/vnd.apple.mpegurl") || headerVal.equalsIgnoreCase("audio/mpegurl")) {
                        response.onReponse(HLS);
                        NMPLog.d(TAG, "return value is HLS");
                        return;
                    } else if (headerVal.equalsIgnoreCase("application/dash+xml")) {
                        response.onReponse(DASH);
                        NMPLog.d(TAG, "return value is DASH");
                        return;
                    }
                }
                response.onReponse(UNKNOWN);
                NMPLog.e(TAG, "return value is UNKNOWN");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failed HEAD request still answers the callback, with UNKNOWN.
                response.onReponse(UNKNOWN);
                NMPLog.e(TAG, "failed to get response with message: " + error.getMessage());
			}
		});
	}

}
