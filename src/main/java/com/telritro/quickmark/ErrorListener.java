package com.telritro.quickmark;

/**
 * Called synchronously from error(), possibly on the WebView JavaScript bridge thread.
 */
public interface ErrorListener {
    /**
     * This function is called whenever an error occur
     * @param qmPlayer Player that emit the event
     * @param id Error id
     * @param message Informative error message
     */
    void onQuickMarkError(QuickMarkView qmPlayer, ErrorID id, String message);
}
