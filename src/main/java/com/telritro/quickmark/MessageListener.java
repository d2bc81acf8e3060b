package com.telritro.quickmark;

/**
 * Called synchronously from message(), usually on the WebView JavaScript bridge thread.
 */
public interface MessageListener {
    /**
     * This function is called whenever the core sends an informative message
     * @param qmPlayer Player that emit the event
     * @param message The message text
     */
    void onQuickMarkMessage(QuickMarkView qmPlayer, String message);
}
