/*
 * Contract a video host uses to drive an ad overlay through an ad break, feeding it playback
 * times, video state, location, errors and new settings. HdkWebView implements it by turning calls
 * into JavaScript calls.
 */
package net.ixvino.artisdk.impl.hdk;

import android.view.View;

import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.util.GeoPoint;

/**
 * Ad Cover WebView related functionality
 */
public interface AdCoverView {
    
    void stopAdBreak();
    
    void updateVideoTime(float videoTime);
    
    void updateVideoAdTime(float position, float duration);
    
    void startAdBreak(float totalTime, int breakType);
    
    void updateVideoState(String videoState);
    
    void reset(AMInitParams initParams);
    
    void reportLocation(GeoPoint geoPoint);
    
    void adError(String errorId);
    
    void setOnTouchListener(View.OnTouchListener listener);
}
