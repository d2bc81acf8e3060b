/*
 * A Runnable whose only work, when run, is to call its listener's onWebviewTimeoutHandlerState.
 */
package il.net.sysazo.sharedvod.tv;

public class WebViewTimeOutHandler implements Runnable {

    private WebViewTimeoutHandlerLisntenr webViewTimeoutHandlerLisntenr;

    WebViewTimeOutHandler(WebViewTimeoutHandlerLisntenr webViewTimeoutHandlerLisntenr) {
        this.webViewTimeoutHandlerLisntenr = webViewTimeoutHandlerLisntenr;
    }

    @Override
    public void run() {
        // The listener given to the constructor must be non-null, as it is called here without a
        // check.
        webViewTimeoutHandlerLisntenr.onWebviewTimeoutHandlerState();
    }

    interface WebViewTimeoutHandlerLisntenr {
        void onWebviewTimeoutHandlerState();
    }
}
