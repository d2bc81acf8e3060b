package net.ixvino.artisdk.api;

import android.content.Context;
import android.os.Build;

import net.ixvino.artisdk.impl.device.DeviceInfo;
import net.ixvino.artisdk.impl.identity.UuidProvider;
import net.ixvino.artisdk.impl.prefs.PrefsStore;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the init JSON the HDK plugin receives: the placement, the content being played, the
 * subscriber and the technical details of this device and SDK. The device part is filled in when
 * the builder is created; every put returns the builder so calls can be chained.
 */
public class AMInitJsonBuilder {

    private static final String TAG = "HDK:: " + AMInitJsonBuilder.class.getSimpleName();

    static final String SDK_VERSION = "1.4.000";

    private final JSONObject placement = new JSONObject();
    private final JSONObject content = new JSONObject();
    private final JSONObject subscriber = new JSONObject();
    private final JSONObject technical = new JSONObject();

    public AMInitJsonBuilder(Context context) {
        put(technical, "sdkVersion", SDK_VERSION);
        put(technical, "platform", "android");
        put(technical, "osVersion", String.valueOf(Build.VERSION.SDK_INT));
        put(technical, "deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        try {
            PrefsStore prefsStore = PrefsStore.getInstance(context);
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            put(technical, "appVersion", deviceInfo.getAppVersion());
            put(technical, "networkType", deviceInfo.getNetworkType());
            put(technical, "uuid", UuidProvider.getOrCreateUuid(context));
            // The advertising id is known only once AdvertisingIdFetcher has stored it.
            put(technical, "aid", prefsStore.getAid());
            put(technical, "lat", prefsStore.isLat());
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }

    public AMInitJsonBuilder putPlacementSiteKey(String siteKey) {
        put(placement, "siteKey", siteKey);
        return this;
    }

    public AMInitJsonBuilder putPlacementCategory(String category) {
        put(placement, "category", category);
        return this;
    }

    public AMInitJsonBuilder putPlacementIsLive(boolean isLive) {
        put(placement, "isLive", isLive);
        return this;
    }

    public AMInitJsonBuilder putContentId(String id) {
        put(content, "id", id);
        return this;
    }

    public AMInitJsonBuilder putContentDuration(String duration) {
        put(content, "duration", duration);
        return this;
    }

    public AMInitJsonBuilder putContentType(String type) {
        put(content, "type", type);
        return this;
    }

    public AMInitJsonBuilder putContentProgramName(String programName) {
        put(content, "programName", programName);
        return this;
    }

    public AMInitJsonBuilder putContentSeason(String season) {
        put(content, "season", season);
        return this;
    }

    public AMInitJsonBuilder putContentEpisode(String episode) {
        put(content, "episode", episode);
        return this;
    }

    /**
     * The URL is expected already URL-encoded by the caller.
     */
    public AMInitJsonBuilder putContentVideoUrl(String videoUrl) {
        put(content, "videoUrl", videoUrl);
        return this;
    }

    public AMInitJsonBuilder putSubscriberId(String subscriberId) {
        put(subscriber, "id", subscriberId);
        return this;
    }

    /**
     * True when the host plays the ad video in its own player; the SDK's player then stays idle.
     */
    public AMInitJsonBuilder putTechnicalIsExternalAdPlayer(boolean isExternalAdPlayer) {
        put(technical, "isExternalAdPlayer", isExternalAdPlayer);
        return this;
    }

    /**
     * A new object on each call, so later puts do not change JSON already handed out. Content
     * texts (program, season, episode names) are stripped of the characters the plugin cannot
     * take.
     */
    JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            JSONObject contentCopy = new JSONObject(content.toString());
            TextSanitizer.sanitizeJson(contentCopy);
            json.put("placement", new JSONObject(placement.toString()));
            json.put("content", contentCopy);
            json.put("subscriber", new JSONObject(subscriber.toString()));
            json.put("technical", new JSONObject(technical.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return json;
    }
}
