package net.ixvino.artisdk.impl.hdk;

import android.view.View;

import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.util.GeoPoint;

/**
 * Ad Cover WebView related functionality
 */
public interface AdCoverView {
    
    void stopAdBreak();
    
    void updateVideoTime2(float videoTime);
    
    void updateVideoAdTime2(float adTag, float videoTime);
    
    /**
     * HdkWebView sends both values to the plugin as floats, in this order.
     */
    void startAdBreak2(float adTag, int duration);
    
    void updateVideoState2(String videoState);
    
    void reset2(AMInitParams initParams);
    
    void reportLocation2(GeoPoint geoPoint);
    
    void adError2(String adTag);
    
    /**
     * Declared here so holders of this interface can route touches; View already supplies the
     * implementation.
     */
    void setOnTouchListener(View.OnTouchListener listener);
}
