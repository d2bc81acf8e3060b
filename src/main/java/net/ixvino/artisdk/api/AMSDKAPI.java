package net.ixvino.artisdk.api;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.ixvino.artisdk.impl.controller.AdController;
import net.ixvino.artisdk.impl.controller.AdEventListener;
import net.ixvino.artisdk.impl.identity.AdvertisingIdFetcher;
import net.ixvino.artisdk.impl.prefs.PrefsStore;
import net.ixvino.artisdk.impl.report.CrashReporter;
import net.ixvino.artisdk.impl.report.ErrorReporter;
import net.ixvino.artisdk.impl.settings.SdkSettings;
import net.ixvino.artisdk.impl.util.GeoPoint;
import net.ixvino.artisdk.impl.util.HlsUrlConverter;
import net.ixvino.artisdk.impl.util.LocationFinder;
import net.ixvino.artisdk.impl.util.Logger;

/**
 * The video-ad API the host talks to. initialize builds an AdController on the host's ad frame;
 * the controller loads the HDK plugin page, and the plugin's messages come back here as events for
 * the listeners registered per event type. Every call other than registerEvent and initialize is a
 * no-op, or returns 0 or null, while there is no controller (before initialize, after destroy).
 * All calls are made on the main thread.
 */
public class AMSDKAPI {

    private static final String TAG = "HDK:: " + AMSDKAPI.class.getSimpleName();

    /**
     * Installed once per process; it chains to the handler that was there before.
     */
    private static CrashReporter crashReporter;

    private final Map<AMEventType, List<AMEventListener>> listeners = new EnumMap<>(AMEventType.class);

    private AdController controller;
    private AMInitParams initParams;
    private Context context;

    AMSDKAPI() {
    }

    public void registerEvent(AMEventType eventType, AMEventListener listener) {
        List<AMEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Answers with EVT_INIT_COMPLETE: false at once when the controller cannot be built (for
     * example no ad frame in the target view), otherwise whatever the plugin reports.
     */
    public void initialize(AMInitParams params) {
        releaseController();
        initParams = params;
        try {
            context = params.getTargetUIView().getContext().getApplicationContext();

            SdkSettings.getInstance().setSiteKey(params.getSiteKey());
            if (crashReporter == null) {
                crashReporter = new CrashReporter(context);
                crashReporter.install();
                crashReporter.reportPreviousSessionErrors();
            }
            AdvertisingIdFetcher.fetchAdvertisingId(context);

            controller = new AdController(params, new AdEventListener() {
                @Override
                public void onEvent(AMEventType eventType, Object eventData) {
                    onControllerEvent(eventType, eventData);
                }

                @Override
                public void onInitResult(boolean success) {
                    onControllerInit(success);
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "initialize", e);
            if (context != null) {
                new ErrorReporter(context).reportError("initialize FAILED: " + e.getMessage());
            }
            controller = null;
            dispatch(AMEventType.EVT_INIT_COMPLETE, false);
        }
    }

    private void onControllerInit(boolean success) {
        if (success && controller != null) {
            reportLocation();
        }
        dispatch(AMEventType.EVT_INIT_COMPLETE, success);
    }

    private void onControllerEvent(AMEventType eventType, Object eventData) {
        // With the SDK's own player the ad starts here; an external player is started by the host
        // when it gets EVT_AD_SHOW.
        if (eventType == AMEventType.EVT_AD_SHOW && controller != null && !initParams.isExternalAdPlayer()) {
            controller.startPlayer();
        }
        dispatch(eventType, eventData);
    }

    /**
     * Only when the plugin asked for it (onSendLocation) and a location permission is granted; the
     * location found is also stored for later sessions.
     */
    private void reportLocation() {
        try {
            PrefsStore prefsStore = PrefsStore.getInstance(context);
            if (prefsStore.isSendLocation()) {
                Location location = LocationFinder.findLastKnownLocation(context);
                if (location != null) {
                    GeoPoint geoPoint = new GeoPoint(location);
                    prefsStore.saveLocation(geoPoint);
                    controller.reportLocation(geoPoint);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "reportLocation", e);
        }
    }

    /**
     * Listeners are called from a copy, so one may destroy the API from inside its callback.
     */
    private void dispatch(AMEventType eventType, Object data) {
        List<AMEventListener> list = listeners.get(eventType);
        if (list != null) {
            for (AMEventListener listener : new ArrayList<>(list)) {
                listener.onAMSDKEvent(eventType, data);
            }
        }
    }

    private void releaseController() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    /**
     * Releases the controller and forgets every registered listener.
     */
    public void destroy() {
        releaseController();
        listeners.clear();
        initParams = null;
    }

    /**
     * Passes an ad playback error (e.g. the host player's error code) to the plugin; unless the
     * plugin answers, the session ends after the error-callback timeout.
     */
    public void errorAdPlay(String error) {
        if (controller != null) {
            controller.reportExternalError(error);
        }
    }

    /**
     * Position of the SDK's own ad player, in milliseconds.
     */
    public float getAdCurrentTime() {
        return controller != null ? controller.getPosition() : 0;
    }

    /**
     * Duration of the SDK's own ad player in milliseconds; 0 while unknown.
     */
    public float getAdDuration() {
        float duration = controller != null ? controller.getDuration() : 0;
        return duration > 0 ? duration : 0;
    }

    public void pauseAd() {
        if (controller != null) {
            controller.pausePlayer();
        }
    }

    /**
     * Lays the ad cover (and the SDK's player) over the whole ad frame.
     */
    public void showAdOverlay() {
        if (controller != null) {
            View frame = initParams.getTargetUIView();
            controller.setBounds(new Rect(0, 0, frame.getWidth(), frame.getHeight()));
        }
    }

    /**
     * Ad position and duration in seconds, as played by the host's player.
     */
    public void updateVideoAdTime(float position, float duration) {
        if (controller != null) {
            controller.updateVideoAdTime(position, duration);
        }
    }

    public void updateVideoState(AMContentState state) {
        if (controller != null && state != null) {
            controller.updateVideoState(state.getValue());
        }
    }

    /**
     * Content position in seconds; the plugin places its breaks by it.
     */
    public void updateVideoTime(float timeInSeconds) {
        if (controller != null) {
            controller.updateVideoTime(timeInSeconds);
        }
    }

    /**
     * URL of the ad the plugin last asked to show, in the given stream form; null if none.
     */
    public String getVideoAdUrl(AMAdStreamType streamType) {
        String bannerUrl = controller != null ? controller.getBannerUrl() : null;
        if (bannerUrl == null) {
            return null;
        }
        return streamType == AMAdStreamType.HLS ? HlsUrlConverter.convertToHls(bannerUrl) : bannerUrl;
    }
}
