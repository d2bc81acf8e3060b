package net.ixvino.artisdk.impl.hdk;

import android.webkit.WebView;

/**
 * Communication between AdWebView and the HDK
 */

public interface HdkWebViewListener {
    
    void onWebViewError(WebView view, int errorCode, String description, String failingUrl);
    
    void onHdkCommand(String command);
}
