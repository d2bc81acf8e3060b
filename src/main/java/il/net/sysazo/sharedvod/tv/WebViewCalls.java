/*
 * Sends notifications from native code into the page shown in a WebView by loading javascript:
 * URLs that call page-side functions, some with boolean or string arguments written into the
 * script text.
 */
package il.net.sysazo.sharedvod.tv;

import android.webkit.WebView;

public class WebViewCalls {

    private WebView webView;

    WebViewCalls(WebView webView){
        this.webView = webView;
    }

    public void sendToWebViewAndroidPlayIsOk() {
        webView.loadUrl("javascript:androidPlayOk();");
    }

    public void sendToWebViewAndroidPlayFailed() {
        webView.loadUrl("javascript:androidPlayFailed();");
    }

    /**
     * The boolean is written as the literal true or false, giving for example
     * androidPlayEnded(true);.
     */
    public void sendToWebViewPlayIsEnded(boolean isClip) {
        webView.loadUrl("javascript:androidPlayEnded(" + isClip + ");");
    }

    public void sendToWebViewAndroidBackEvent() {
        webView.loadUrl("javascript:androidEvent(27);");
    }

    public void sendToWebViewAndroidGoToLive() {
        webView.loadUrl("javascript:androidGoToLive();");
    }

    public void sendToWebViewAndroiHdmiConnected() {
        webView.loadUrl("javascript:androidHdmiConnected();");
    }

    public void sendToWebViewGlobalUtilsOnNetworkChanged() {
        webView.loadUrl("javascript:GlobalUtils.tv_api.OnNetworkChanged();");
    }

    public void sendToWebViewAndroidSetState(PlayingInteractor playingInteractor, PlayingInteractor.State state) {
        // The text from playingInteractor.getState(state) is placed between single quotes as a
        // JavaScript string literal.
        webView.loadUrl("javascript:androidSetState('" + playingInteractor.getState(state) + "');");
    }

    public void sendToWebViewAndroidLoadPage(boolean isFirstConnectionFromOtherDevice) {
        // Passes the flag and a fixed string literal as two arguments, for example
        // AndroidLoadPage(false,"2.98.32");.
        String url = "javascript:AndroidLoadPage("+isFirstConnectionFromOtherDevice+",\"2.98.32\");";
        webView.loadUrl(url);
    }
}
