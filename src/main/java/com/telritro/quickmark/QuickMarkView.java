package com.telritro.quickmark;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Overlay WebView. Setters queue events that one worker thread forwards, in order, to the page
 * once it has loaded.
 */
public class QuickMarkView extends WebView {

    private boolean mStarted;
    private String mToken;
    private String mApiKey;
    private String mURL;
    private String mTenant;
    private String mCoreVersion;

    private Vector<ErrorListener> mErrorListeners;
    private Vector<MessageListener> mMessageListeners;

    private BlockingQueue<QMEvent> mEventQueue;
    private final Object mPageLoadedLock = new Object();
    private Thread mWorker;

    /**
     * Guarded by mPageLoadedLock. Only true after onPageFinished, and never reset.
     */
    private Boolean mPageLoaded;

    public QuickMarkView(Context context) {
        super(context);
        createQuickmark();
    }

    public QuickMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createQuickmark();
        // Runs after createQuickmark so the queue exists. No error listener is registered yet, so
        // a rejected XML url reaches nobody.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.QuickMark);
        CharSequence tenant = attributes.getString(R.styleable.QuickMark_tenant);
        if (tenant != null) {
            setTenant(tenant.toString());
        }
        CharSequence url = attributes.getString(R.styleable.QuickMark_url);
        if (url != null) {
            setURL(url.toString());
        }
        attributes.recycle();
    }

    /**
     * For start and stop, data is empty and not used.
     */
    private class QMEvent {

        String name;
        String data;

        QMEvent(String name, String data) {
            this.name = name;
            this.data = data;
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes go first, or the ones added for quotes would be doubled. Example: a'b
        // becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void processQMEvent() {
        try {
            Log.d("quickmark", "Wait for page to be loaded");
            synchronized (mPageLoadedLock) {
                // Looping guards against spurious wakeups. Events queued before the page loads are
                // kept and replayed in order.
                while (!mPageLoaded) {
                    mPageLoadedLock.wait();
                }
            }
            Log.d("quickmark", "Page loaded, process queue");
            while (true) {
                final QMEvent event = mEventQueue.take();
                Log.d("quickmark", "New event '" + event.name + "\"");
                final String webviewJavascript;
                switch (event.name) {
                    case "tenant":
                        webviewJavascript = "marker.setTenant('" + escapeJs(event.data) + "')";
                        break;
                    case "url":
                        webviewJavascript = "marker.setURL('" + escapeJs(event.data) + "')";
                        break;
                    case "apikey":
                        webviewJavascript = "marker.setApiKey('" + escapeJs(event.data) + "')";
                        break;
                    case "token":
                        webviewJavascript = "marker.setToken('" + escapeJs(event.data) + "')";
                        break;
                    case "start":
                        webviewJavascript = "marker.start()";
                        break;
                    case "stop":
                        webviewJavascript = "marker.stop()";
                        // Cleared when stop is dequeued, before the page runs marker.stop(); the
                        // page may set it again through setStarted.
                        mStarted = false;
                        break;
                    default:
                        webviewJavascript = null;
                }
                if (webviewJavascript != null) {
                    // evaluateJavascript must run on the UI thread, not this worker.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            evaluateJavascript(webviewJavascript, null);
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposed to the page as player_interface. Its methods run on the bridge thread, not the UI
     * thread.
     */
    private class JsInterface {
        QuickMarkView mQM;

        JsInterface(QuickMarkView qm) {
            mQM = qm;
        }

        @android.webkit.JavascriptInterface
        public void message(String msg) {
            mQM.message(msg);
        }

        @android.webkit.JavascriptInterface
        public void error(int id, String msg) { mQM.error(ErrorID.values()[id], msg); }

        @android.webkit.JavascriptInterface
        public void setStarted(boolean started) {
            mQM.mStarted = started;
        }

        @android.webkit.JavascriptInterface
        public void setCoreVersion(String version) {
            mQM.mCoreVersion = version;
        }
    }

    private void createQuickmark() {
        mStarted = false;
        mToken = "";
        mApiKey = "";
        mURL = "";
        mTenant = "";
        mCoreVersion = "Unknown";
        // Setters use these collections, so they must exist before any setter runs, including
        // those from XML attributes.
        mErrorListeners = new Vector<>(); 
        mMessageListeners = new Vector<>();
        mEventQueue = new LinkedBlockingQueue<>();

        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(this), "player_interface");
        setBackgroundColor(Color.TRANSPARENT);
        loadDataWithBaseURL("blarg://ignored", QuickMarkViewAssets.getHtml(), "text/html", "utf-8", "");
        // Keeps the overlay drawn above the player.
        setElevation(1000);   // Move in front of the player
        Log.d("quickmark", "WebKit started");
        // Must be assigned before the worker starts, because unboxing a null in its wait loop
        // would throw.
        mPageLoaded = false;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page reports its core version back through the bridge, so getCoreVersion
                // stays Unknown until then.
                evaluateJavascript("player_interface.setCoreVersion(marker.getVersion());", null);
                Log.d("quickmark", "Page finished loading");
                synchronized (mPageLoadedLock) {
                    mPageLoaded = true;
                    // Releases the worker waiting in processQMEvent.
                    mPageLoadedLock.notifyAll();
                }
            }
        });
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                processQMEvent();
            }
        });
        mWorker.start();
    }

    /**
     * This function set the quickmark licence to be used
     * The token is an encoded licence
     * @param token the encoded licence
     * @return true if the token was queued, false otherwise
     */
    public boolean setToken(String token) {
        if (token == null) {
            error(ErrorID.InvalidToken, "Wrong token given to setToken()");
            return false;
        }
        // Stored at once, so the getter returns it even before the page has received it.
        mToken = token;

        Log.d("quickmark", "Queuing setToken");
        try {
            // The queue is unbounded, so put fails only if the calling thread is interrupted.
            mEventQueue.put(new QMEvent("token", mToken));
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Getter for the token used for the licence
     * @return The licence if ever set, empty string if you didn't
     */
    public String getToken() {
        return mToken;
    }

    /**
     * This function set the quickmark API to be used
     * The ApiKey is the key given for the tenant that will send the premark
     * @param apikey the API key
     * @return true if the API key was queued, false otherwise
     */
    public boolean setApiKey(String apikey) {
        if (apikey == null) {
            error(ErrorID.InvalidURL, "Wrong ApiKey given to setApiKey()");
            return false;
        }
        mApiKey = apikey;

        Log.d("quickmark", "Queuing setApiKey");
        try {
            mEventQueue.put(new QMEvent("apikey", mApiKey));
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Getter for the apiKey used to make premark
     * @return The set apikey, empty string if you didn't
     */
    public String getApiKey() {
        return mApiKey;
    }

    private boolean isValidUrl(String url) {
        return ((url.startsWith("http://")) || (url.startsWith("https://")));
    }

    /**
     * This function set the quickmark service location to be used
     * the url is the URL of the service
     * @param url the http or https URL of the service
     * @return true if the URL was queued, false otherwise
     */
    public boolean setURL(String url) {
        if ((null == url) || (!isValidUrl(url))) {
            error(ErrorID.InvalidURL, "Wrong url given to setURL()");
            return false;
        }
        mURL = url;
        Log.d("quickmark", "Queuing setURL");
        try {
            mEventQueue.put(new QMEvent("url", mURL));
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Getter for the URL to be used service
     * @return The set url, empty string if you didn't
     */
    public String getURL() {
        return mURL;
    }

    /**
     * This function set the quickmark tenant to be used to make the premark
     * The tenant is part of the licence, so your user account
     * @param tenant the tenant
     * @return true if the tenant was queued, false otherwise
     */
    public boolean setTenant(String tenant) {
        if (null == tenant) {
            error(ErrorID.InvalidURL, "Wrong tenant given to setTenant()");
            return false;
        }
        mTenant = tenant;

        try {
            mEventQueue.put(new QMEvent("tenant", mTenant));
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Getter for the tenant used for the premarking
     * @return The set tenant, empty string if you didn't
     */
    public String getTenant() {
        return mTenant;
    }

    /**
     * This function permit to attach a event handler that will permit to catch some premark messages event
     * The messages send from the core that can help to find what is wrong
     * @param listener the listener to add
     */
    public void addOnMessageListener(MessageListener listener) { mMessageListeners.add(listener); }

    /**
     * This function permit to remove a event handler that will permit to catch some premark messages event
     * @param listener the listener to remove
     */
    public void removeOnMessageListener(MessageListener listener) {
        mMessageListeners.remove(listener);
    }

    /**
     * This function permit to attach a event handler that will permit to catch some premark errors events
     * This will help the identification of any issue
     * @param listener the listener to add
     */
    public void addOnErrorListener(ErrorListener listener) { mErrorListeners.add(listener); }

    /**
     * This function permit to remove a event handler that will permit to catch some premark errors events
     * @param listener the listener to remove
     */
    public void removeOnErrorListener(ErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    void message(String msg) {
        // Listeners run on the caller's thread, in the order they were added.
        for (MessageListener listener : mMessageListeners.toArray(new MessageListener[0])) {
            listener.onQuickMarkMessage(this, msg);
        }
    }

    void error(ErrorID id, String errorMessage) {
        for (ErrorListener listener : mErrorListeners.toArray(new ErrorListener[0])) {
            listener.onQuickMarkError(this, id, errorMessage);
        }
    }

    /**
      * This function start a premark of the content that is loaded in the player
      * This function will ask the service to generate the premark for the given tenant.
      * @return true if the start was queued, false otherwise
     */
    public boolean startWatermark() {
        if (mToken == null) {
            error(ErrorID.InvalidToken, "Token not set, please call setToken");
            return false;
        }
        if (mURL == null) {
            error(ErrorID.InvalidURL, "Service URL not set, please call setURL");
            return false;
        }
        if (mTenant == null) {
            error(ErrorID.InvalidURL, "Tenant not set, please call setTenant");
            return false;
        }
        Log.d("quickmark", "Queuing startWatermark");
        try {
            // Queued behind any pending setters, so the page gets earlier settings first.
            mEventQueue.put(new QMEvent("start", ""));
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This method allows to know if a watermarking is currently on processing
     * @return True if the watermarking process was started, False otherwise
     */
    public boolean isStarted() {
        // Written from the bridge thread or the worker, so it lags the page state.
        return mStarted;
    }

    /**
     * Return the quickMark core version, that is set once the page has finished loading
     * @return The core version, "Unknown" until it has been reported
     */
    public String getCoreVersion() {
        return mCoreVersion;
    }

    /**
     * This function can stop any on going premark processing
     */
    public void stopWatermark() {
        Log.d("quickmark", "Queuing stoptWatermark");
        try {
            // No start check is made; the stop event is always queued.
            mEventQueue.put(new QMEvent("stop", ""));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the current SDK version
     * @return The current sdk version
     */
    public String getVersion() {
        return "#gitversion#";
    }

    @Override
    public void destroy() {
        mWorker.interrupt();
        super.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches are never consumed, so they go on to the views behind the overlay.
        return false;
    }

}
