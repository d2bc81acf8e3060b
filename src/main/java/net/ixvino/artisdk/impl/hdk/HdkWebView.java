package net.ixvino.artisdk.impl.hdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.report.ErrorReporter;
import net.ixvino.artisdk.impl.util.ArtiConfig;
import net.ixvino.artisdk.impl.util.DateUtil;
import net.ixvino.artisdk.impl.util.GeoPoint;
import net.ixvino.artisdk.impl.util.JsCallBuilder;
import net.ixvino.artisdk.impl.util.Logger;

import org.json.JSONObject;

/**
 * WebView hosting the HDK plugin
 */
public class HdkWebView extends WebView implements AdCoverView{

    private static final String TAG = "HDK:: " + HdkWebView.class.getSimpleName();
    private static final String HDK_PLUGIN_URL_BASE = ArtiConfig.getProtocol() + "://cdn.example/CDN/hdk/HDKPlugin.html";

    /**
     * Built once in the static block when the class is initialized, so every instance loads the
     * same URL with the same cache buster.
     */
    private static String hdkPluginUrl;

    /**
     * Starts false and is set true only by sendInit; nothing in this class sets it back. Most
     * plugin calls are dropped while it is false.
     */
    private boolean initialized;
    private AMInitParams initParams;

    private HdkWebViewListener listener;

    public HdkWebView(final Context context) {
        super(context);
    }

    // region WebView
    private void onWebViewError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.error(TAG, "onWebViewError:\n" +
                          "Error Code: " + errorCode + "\n" +
                          "Error Description: " + description + "\n" +
                          "Failing Url: " + failingUrl);
        if (listener != null) {
            listener.onWebViewError(view, errorCode, description, failingUrl);
        }
    }

    // endregion

    // region WebView JS Interface - to call JS from inside the WebView
    private void callWithList(String cmd, ArrayList list) {
        try {
            loadUrlOnMainThread(JsCallBuilder.buildCallWithList(cmd, list));
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    private void callWithJson(String cmd, JSONObject json) {
        try {
            loadUrlOnMainThread(JsCallBuilder.buildCallWithJson(cmd, json));
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Loads the given url in the WebView on the UI/main thread.
     * @param url JS url function to call from the WebView
     */
    private void loadUrlOnMainThread(final String url) {
        // WebView methods must run on the main thread, so each call is posted there; posted calls
        // run in the order they were made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadUrl(url);
                } catch (Exception e) {
                    // The runnable runs later on the main thread, so failures are reported here
                    // instead of reaching the caller.
                    final String errorMessage = "Failed to load: " + url + ":\n" + e.getMessage();
                    new ErrorReporter(getContext()).reportError(errorMessage);
                }
            }
        });
    }
    // endregion

    // region WebView JS interface - to handle js interfaces called from the WebView

    /**
     * Extract and process an HDK Url from the WebView
     * @param url url for further processing
     * @return true if handled by the Ad Cover processing (so WebView does not try to follow this URL)
     */
    private boolean handleUrl(String url) {
        // The boolean goes straight back to shouldOverrideUrlLoading, where true stops the WebView
        // from loading the URL itself.
        String urlStr = DateUtil.substringFrom(url, "hdk://");
        return processHdkUrl(urlStr);
    }
    // endregion

    /**
     * Feed the init data to the WebView
     */
    private void sendInit() {
        JSONObject jsonObject = initParams.toJSONObject();
        Log.d(TAG, "+++++ init(" + jsonObject.toString() + ")");
        callWithJson("init", jsonObject);
        // Set after the init call is queued, so later page finishes go to handleUrl instead of
        // sending init again.
        initialized = true;
    }

    /**
     * Process HDK URL
     * @param url string url
     * @return false if not initialized yet or decoding failed, true otherwise
     */
    private boolean processHdkUrl(String url) {
        // Before init, returning false lets the WebView follow the URL normally, as it must while
        // the plugin page itself loads.
        if (!initialized) {
            return false;
        }

        // Process HDK format Url
        if (url.toLowerCase().startsWith("hdk://")) {
            final String DECODE_FORMAT = "UTF-8";
            String urlDecoded;
            try {
                urlDecoded = URLDecoder.decode(url, DECODE_FORMAT);
                Log.d(TAG, "processHdkUrl: " + urlDecoded);
            } catch (Exception e) {
                Logger.error(TAG, "URL decoding FAILED:\n", e);
                return false;
            }

            String name = urlDecoded.substring("hdk://".length());

            // Process the Ad Event
            if (listener != null) {
                listener.onHdkCommand(name);
            }
        } else {
            // After init every URL is consumed, hdk or not, so the WebView no longer navigates on
            // its own.
            Logger.debug(TAG, "NOT HDK Format: " + url);
        }

        // return true so the WebView does not handle this url further
        return true;
    }

    /**
     * Load Javascript command with no parameters
     * @param function JS call
     */
    private void callSimple(String function) {
        try {
            loadUrlOnMainThread(JsCallBuilder.buildCall(function));
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Build the HDK plugin url with a cache buster and the config content
     * @return the plugin url
     */
    private static String getHdkPluginUrl() {
        String result;
        long time = System.currentTimeMillis();
        // The cache buster is the current time in milliseconds. The config content is appended
        // exactly as returned, with no separator added.
        result = HDK_PLUGIN_URL_BASE + "?cb=" + time;
        result += ArtiConfig.getConfigContent();
        return result;
    }

    // region AdCoverView overrides
    @Override
    public void stopAdBreak() {
        if (initialized) {
            Log.d(TAG, "+++++ stopAdBreak");
            callSimple("stopAdBreak");
        }
    }

    @Override
    public void updateVideoTime(float timeInSeconds) {
        Logger.debug(TAG, "+++++ updateVideoTime(" + timeInSeconds + ")");
        ArrayList params = new ArrayList(Collections.singletonList(timeInSeconds));
        callWithList("updateVideoTime", params);
    }

    @Override
    public void updateVideoAdTime(float position, float duration) {
        if (initialized) {
            // Only positive durations are forwarded; zero or negative values are dropped.
            if (duration > 0) {
                Logger.debug(TAG, "+++++ updateVideoAdTime(" + position + ", " + duration + ")");
                ArrayList params = new ArrayList(Arrays.asList(position, duration));
                callWithList("updateVideoAdTime", params);
            }
        }
    }

    /**
     * Starts the break.
     * @param totalTime break time value
     * @param breakType break type, sent to the plugin as a float
     */
    @Override
    public void startAdBreak(float totalTime, int breakType) {
        if (initialized) {
            Log.d(TAG, "+++++ startAdBreak(" + totalTime + ", " + breakType + ")");
            // The break type is cast so both list elements go to the plugin as floats.
            ArrayList params = new ArrayList(Arrays.asList(totalTime, (float) breakType));
            callWithList("startAdBreak", params);
        }
    }

    /**
     * Send updates of the video state if initialized
     * @param state video state
     */
    @Override
    public void updateVideoState(String state) {
        if (initialized) {
            Log.d(TAG, "+++++ updateVideoState(" + state + ")");
            ArrayList params = new ArrayList(Collections.singletonList(state));
            callWithList("updateVideoState", params);
        }
    }

    /**
     * (Re)Set and configure the plugin with new values
     * @param initParams data for config to pass to the plugin
     */
    @Override
    public void reset(AMInitParams initParams) {
        // Not gated by init. The stored params are also the ones sendInit reads on the next page
        // finish.
        this.initParams = initParams;

        JSONObject json = this.initParams.toJSONObject();
        Log.d(TAG, "+++++ reset(" + json.toString() + ")");
        callWithJson("reset", json);
    }

    /**
     * Update location
     * @param geoPoint location data
     */
    @Override
    public void reportLocation(GeoPoint geoPoint) {
        if (initialized) {
            JSONObject jsonObj = geoPoint.toJson();
            Logger.debug(TAG, "+++++ reportLocation(" + jsonObj.toString() + ")");
            callWithJson("reportLocation", jsonObj);
        }
    }

    /**
     * init must run first: it installs the client that sends init when the page finishes, and
     * sendInit reads initParams.
     */
    public void loadPlugin() {
        Log.d(TAG, "HDK Plugin URL: " + hdkPluginUrl);
        loadUrlOnMainThread(hdkPluginUrl);
    }

    /**
     * Sends error id to the plugin
     * @param errorId id representing specific error
     */
    @Override
    public void adError(String errorId) {
        if (initialized) {
            Log.d(TAG, "+++++ adError(" + errorId + ")");
            ArrayList params = new ArrayList(Collections.singletonList(errorId));
            callWithList("adError", params);
        }
    }
    // endregion

    // region Init plugin content
    public void init(AMInitParams initParams) {
        this.initParams = initParams;

        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setLoadsImagesAutomatically(true);
        // The plugin page needs JavaScript to run.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Logger.debug(TAG, "onPageFinished: " + url);

                try {
                    // The first finished page triggers init; every later page finish is treated as
                    // an hdk URL.
                    if (!initialized) {
                        sendInit();
                    } else {
                        handleUrl(url);
                    }
                } catch (Exception e) {
                    // -1 matches WebViewClient.ERROR_UNKNOWN and marks errors raised by this code
                    // rather than by the WebView.
                    onWebViewError(webView, -1, e.getMessage(), url);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                Logger.debug(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                onWebViewError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                onWebViewError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return handleUrl(uri.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });

        // The static debugging switch exists from KitKat on and is turned on only for debuggable
        // app builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Log.d(TAG, "HDK INIT PARAMS: " + this.initParams.toJSONObject().toString());
    }

    /**
     * Release resources
     */
    public void close() {
        // Only hides the view and drops the listener, so later errors and HDK commands are not
        // forwarded.
        setVisibility(GONE);
        listener = null;
    }

    /**
     * Set a listener to broadcast certain events to
     * @param listener listener for broadcasting certain events
     */
    public void setAdCoverWebViewListener(HdkWebViewListener listener) {
        this.listener = listener;
    }

    public void setCustomFrame(Rect rect) {
        requestLayout();
    }
    // endregion

    static {
        // Runs once at class initialization, so the config content is read only then.
        hdkPluginUrl = getHdkPluginUrl();
    }
}
