package net.ixvino.artisdk.api;

import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * What the SDK is initialised with: the host view the ad is drawn in (it must be, or contain, the
 * R.id.ad_video_frame layout) and the init JSON for the HDK plugin.
 */
public class AMInitParams {

    private final RelativeLayout targetUIView;
    private final AMInitJsonBuilder jsonBuilder;

    public AMInitParams(RelativeLayout targetUIView, AMInitJsonBuilder jsonBuilder) {
        this.targetUIView = targetUIView;
        this.jsonBuilder = jsonBuilder;
    }

    public View getTargetUIView() {
        return targetUIView;
    }

    /**
     * A fresh object on each call; an empty one when no builder was given.
     */
    public JSONObject toJSONObject() {
        return jsonBuilder != null ? jsonBuilder.build() : new JSONObject();
    }

    String getSiteKey() {
        JSONObject placement = toJSONObject().optJSONObject("placement");
        return placement != null ? placement.optString("siteKey", null) : null;
    }

    boolean isExternalAdPlayer() {
        JSONObject technical = toJSONObject().optJSONObject("technical");
        return technical != null && technical.optBoolean("isExternalAdPlayer", false);
    }
}
