/*
 * Connects the HDK web view layer to the host app. onHdkCommand parses each message string and
 * dispatches on its name to player actions, settings changes and listener callbacks. Anything
 * unhandled or failing goes through reportError. The constructor finds the video frame inside the
 * target view, builds the VideoPlayer and uses its AdCoverView as the render view, which also
 * receives player time updates and touch events. Two CountDownTimers watch the message flow: an
 * event timer armed after certain messages reports an error if it runs out, and an error-callback
 * timer armed by every reportError sends EVT_SESSION_END when it expires; any named message
 * cancels both.
 */
package net.ixvino.artisdk.impl.controller;

import static net.ixvino.artisdk.api.AMEventType.*;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.ixvino.artisdk.R;
import net.ixvino.artisdk.api.AMEventType;
import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.hdk.AdCoverView;
import net.ixvino.artisdk.impl.hdk.HdkWebViewListener;
import net.ixvino.artisdk.impl.hdk.msg.HdkPluginMsg;
import net.ixvino.artisdk.impl.hdk.msg.HdkPluginParam;
import net.ixvino.artisdk.impl.player.PlayerCallback;
import net.ixvino.artisdk.impl.player.StatusOverlay;
import net.ixvino.artisdk.impl.player.VideoPlayer;
import net.ixvino.artisdk.impl.prefs.PrefsStore;
import net.ixvino.artisdk.impl.report.ErrorReporter;
import net.ixvino.artisdk.impl.settings.SdkSettings;
import net.ixvino.artisdk.impl.util.GeoPoint;
import net.ixvino.artisdk.impl.util.HttpUtils;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.ViewUtils;

public class AdController implements HdkWebViewListener {

    private static final String tag = "HDK:: " + AdController.class.getSimpleName();

    /**
     * May be null; every notify helper checks it, so events raised without a listener are dropped.
     */
    private AdEventListener listener;
    private Context context;
    private RelativeLayout videoFrame;
    private VideoPlayer videoPlayer;
    private AdCoverView renderView;
    private StatusOverlay statusOverlay;
    /**
     * The last parsed message, read by checkSuccess, readTimeouts, readVolumeDelta, handleAdClick
     * and both event-timer methods, so those only make sense after onHdkCommand has set it. A
     * message without a name still replaces it but leaves the timers running.
     */
    private HdkPluginMsg currentMessage;
    /**
     * Null whenever no event timer is armed; stopEventTimer cancels it and clears it.
     */
    private CountDownTimer eventTimer;
    private CountDownTimer errorCallbackTimer;

    /**
     * Last bannerURL taken from an ad-show message, kept even when empty, and returned by
     * getBannerUrl.
     */
    private String bannerUrl;
    /**
     * Set by a pause request and cleared by a resume request; reportError stops the player and
     * clears it when it is still set.
     */
    private boolean paused = false;
    private boolean ready = false;
    /**
     * -1 means no volume has been given; setVolume stores it but does not pass it to the player.
     */
    private float volume = -1;


    public AdController(AMInitParams initParams, AdEventListener listener) {
        // initView runs before the listener is assigned, so nothing notified during view setup
        // reaches it.
        initView(initParams);
        this.listener = listener;
    }

    private void notifyEvent(final AMEventType eventType) {
        notifyEventWithData(eventType, null);
    }

    /**
     * With a null listener the event and its data are dropped.
     */
    private void notifyEventWithData(final AMEventType eventType, final Object data) {
        if (listener != null) {
            listener.onEvent(eventType, data);
        }
    }

    private void notifyInitResult(final boolean success) {
        if (listener != null) {
            listener.onInitResult(success);
        }
    }

    /**
     * The target view must contain a RelativeLayout with id ad_video_frame. Its children are
     * cleared first so a rebuilt controller starts with an empty frame, and the context for all
     * later work comes from that frame.
     */
    private void initView(AMInitParams initParams) {

        videoFrame = (RelativeLayout) initParams.getTargetUIView().findViewById(R.id.ad_video_frame);
        ViewUtils.clearViews(videoFrame);
        context = videoFrame.getContext();

        // create the video player
        videoPlayer = new VideoPlayer(context, initParams, new PlayerCallback() {
            @Override
            public void onTimeUpdate(float t, float d) {
                // renderView is assigned from the player's cover view a few steps below, so time
                // updates can only be forwarded once that assignment has run.
                renderView.updateVideoAdTime(t, d);
            }

            @Override
            public void onError(String msg) {
                reportError(msg);
            }

        }, this);

        // Init status overlay
        ensureStatusOverlay();
        updateStatus("INIT ArtiSDK");
        renderView = videoPlayer.getAdCoverView();
        // Only down and up are reported to the listener. Every branch returns false, so this
        // listener never consumes the touch.
        renderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        notifyEvent(EVT_AD_SCREEN_TOUCH_DOWN);
                        break;
                    case MotionEvent.ACTION_UP:
                        notifyEvent(EVT_AD_SCREEN_TOUCH_UP);
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });

        // Diagnostic only: a failure here, such as a target view that is not a ViewGroup, is
        // logged and does not stop setup.
        try {
            final ViewGroup view = (ViewGroup) initParams.getTargetUIView();
            Logger.logChildCount(tag, view, "Ads Container");
        } catch (Exception e) {
            Logger.error(tag, "", e);
        }
    }

    /**
     * The delta goes to the player as given; nothing happens without a player.
     */
    private void applyVolume(float delta) {
        if (videoPlayer != null) {
            videoPlayer.setVolumeDelta(delta);
        }
    }

    /**
     * Order: show the error on the cover view, arm the error-callback timer, stop playback if a
     * pause request is still open, then log and send the report. Every error therefore ends the
     * session unless another named message arrives before the timer expires. renderView must
     * already exist.
     */
    private void reportError(String error) {
        renderView.adError(error);
        startErrorCallbackTimer();

        if (paused) {
            stopPlayer();
            paused = false;
        }

        Log.e(tag, error);
        new ErrorReporter(context).reportError(error);
    }

    /**
     * Visibility follows the log view flag on every call. An onLoggerView message sets that flag
     * after its own status update, so the overlay appears from the next message on. A null text
     * only toggles visibility.
     */
    private void updateStatus(String s) {
        // Reads the shared flag on every call, so a change made elsewhere takes effect at the next
        // status update.
        final SdkSettings sdkSettings = SdkSettings.getInstance();

        if (sdkSettings.isLogViewEnabled()) {
            showOverlay();
        } else {
            hideOverlay();
        }

        if (statusOverlay != null && s != null) {
            statusOverlay.showStatus(s);
        }
    }

    /**
     * Replaces any running timer, so at most one event timer is live. Only pause request, linear
     * start, linear stop and ad hide messages arm it; other names leave no timer running.
     */
    private void startEventTimer() {
        stopEventTimer();

        switch (AMEventType.getIntValue(currentMessage.getName())) {
            case EVT_PAUSE_REQUEST:
            case EVT_LINEAR_AD_START:
            case EVT_LINEAR_AD_STOP:
            case EVT_AD_HIDE:
                // The stored value is in seconds; for example 10 becomes 10000 ms, with a log tick
                // every 1000 ms counting 9, 8, and so on down.
                int timeout = PrefsStore.getInstance(context).getAdEventTimeout() * 1000; // milliseconds
                eventTimer = new CountDownTimer(timeout, 1000) {
                    @Override
                    public void onFinish() {
                        onEventTimeout();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.debug(tag, "Event Timer Tick: " + millisUntilFinished / 1000);
                    }
                }.start();
                Log.d(tag, "startAdEventTimer for " + currentMessage.getName() + " event, " + timeout / 1000 + " seconds");

                break;
            default:
                break;
        }
    }

    private void stopEventTimer() {
        if (eventTimer != null) {
            eventTimer.cancel();
            eventTimer = null;
            Log.d(tag, "stopAdEventTimer");
        }
    }

    /**
     * Going through reportError also arms the error-callback timer, so a missed event leads to
     * EVT_SESSION_END unless a message arrives first.
     */
    private void onEventTimeout() {
        reportError("######### Event " + currentMessage.getName() + " Timeout! #########");
    }

    /**
     * Parses volumePercentageDelta as a float, so "-25" gives -25.0. A missing or unparsable value
     * gives 0, which applyVolume still passes on.
     */
    private float readVolumeDelta() {
        float delta = 0;

        try {
            HdkPluginParam volumeDeltaParam = currentMessage.getParam("volumePercentageDelta");
            if (volumeDeltaParam != null) {
                delta = Float.valueOf(volumeDeltaParam.getValue());
            }
        } catch (Exception e) {
            Logger.error(tag, "", e);
        }
        return delta;
    }

    /**
     * Success requires the value "true", matched without regard to case. Only on success are the
     * timeouts read into prefs, so later timers use them. Any other value is logged and sent as an
     * error report but does not go through reportError.
     */
    private boolean checkSuccess() {
        HdkPluginParam param = currentMessage.getParam("success");
        boolean success;

        if (param.getName().equalsIgnoreCase("success") &&
                param.getValue().equalsIgnoreCase("true")) {
            success = true;
            Log.d(tag, currentMessage.getName() + ": " + param.getName() + ": " + param.getValue());

            readTimeouts();

        } else {
            success = false;
            Log.e(tag, currentMessage.getName() + ": " + param.getName() + ": " + param.getValue());
            new ErrorReporter(context).reportError(currentMessage.getName() + ": " + param.getName() + ": " + param.getValue());
        }

        return success;
    }

    /**
     * The three values are parsed independently: a missing one keeps the stored value, and a
     * non-integer is logged without blocking the others. The event and error-callback values are
     * seconds, since their timers multiply by 1000.
     */
    private void readTimeouts() {
        // READ TIMEOUTS
        try {
            HdkPluginParam timeoutParam = currentMessage.getParam("adEventTimeout");
            if (timeoutParam != null) {
                int adEventTimeout = Integer.parseInt(timeoutParam.getValue());
                PrefsStore.getInstance(context).setAdEventTimeout(adEventTimeout);
            } else {
                Log.d(tag, "Using default value of adEventTimeout");
            }
        } catch (Exception e) {
            Log.d(tag, "Failed to get adEventTimeout", e);
        }

        try {
            HdkPluginParam playbackTimeout = currentMessage.getParam("adProgressTimeout");
            if (playbackTimeout != null) {
                int adProgressTimeout = Integer.parseInt(playbackTimeout.getValue());
                PrefsStore.getInstance(context).setAdPlayTimeout(adProgressTimeout);
            } else {
                Log.d(tag, "Using default value of adProgressTimeout");
            }
        } catch (Exception e) {
            Log.d(tag, "Failed to get adProgressTimeout", e);
        }

        try {
            HdkPluginParam errorCallbackTimeout = currentMessage.getParam("adErrorCallbackTimeout");
            if (errorCallbackTimeout != null) {
                int adErrorCallbackTimeout = Integer.parseInt(errorCallbackTimeout.getValue());
                PrefsStore.getInstance(context).setAdErrorCallbackTimeout(adErrorCallbackTimeout);
            } else {
                Log.d(tag, "Using default value of adErrorCallbackTimeout");
            }
        } catch (Exception e) {
            Log.d(tag, "Failed to get adErrorCallbackTimeout", e);
        }
    }

    /**
     * A missing targetURL or a failure to open the URL is caught and reported here. onHdkCommand
     * still notifies EVT_AD_CLICK afterwards.
     */
    private void handleAdClick() {
        try {
            HdkPluginParam targetUrlParam = currentMessage.getParam("targetURL");
            String targetUrl = targetUrlParam.getValue();
            HttpUtils.openUrl(context, targetUrl);
        } catch (Exception e) {
            new ErrorReporter(context).reportError("OnAdClick: " + e.getMessage());
            Log.e(tag, "OnAdClick: " + e.getMessage());
        }
    }

    private void ensureStatusOverlay() {
        if (statusOverlay == null) {
            statusOverlay = new StatusOverlay(context);
        }
    }

    /**
     * Attaches the overlay to the video frame's parent when it has one, so the overlay sits beside
     * the frame rather than inside it. The frame itself is the fallback.
     */
    private void showOverlay() {
        if (statusOverlay != null) {
            statusOverlay.setVisibility(View.VISIBLE);
            ViewGroup parent = videoFrame;
            try {
                if (videoFrame.getParent() != null) {
                    parent = (ViewGroup) videoFrame.getParent();
                }
            } catch (Exception e) {
                Logger.error(tag, "", e);
            }
            ViewUtils.attachView(statusOverlay, parent, true);
        }
    }

    /**
     * Only hides the overlay; it stays attached to its parent.
     */
    private void hideOverlay() {
        if (statusOverlay != null) {
            statusOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts from the full stored timeout; for example a stored 5 gives 5000 ms.
     */
    private void startErrorCallbackTimer() {
        stopErrorCallbackTimer();

        int timeout = PrefsStore.getInstance(context).getAdErrorCallbackTimeout() * 1000;
        errorCallbackTimer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onFinish() {
                onErrorCallbackTimeout();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.debug(tag, "Ad Error Callback Timeout Tick: " + millisUntilFinished / 1000);
            }
        }.start();
        Log.d(tag, "startAdErrorCallbackTimer " + timeout / 1000 + " seconds");
    }

    private void stopErrorCallbackTimer() {
        if (errorCallbackTimer != null) {
            errorCallbackTimer.cancel();
            errorCallbackTimer = null;
            Log.d(tag, "stopAdErrorCallbackTimer");
        }
    }

    /**
     * Clears the field before notifying, so a later stop call finds no timer.
     */
    private void onErrorCallbackTimeout() {
        stopErrorCallbackTimer();
        notifyEvent(EVT_SESSION_END);
    }

    public void stopAdBreak() {
        renderView.stopAdBreak();
    }

    /**
     * Stored even when it is -1, so the ad-show handler can reapply the last real value to each
     * new video. Other values go to the player straight away when it exists.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (this.volume != -1) {
            if (videoPlayer != null) {
                videoPlayer.setVolume(volume);
            } else {
                Logger.debug(tag, "Volume will be updated later");
            }
        }
    }

    public void updateVideoAdTime(float position, float duration) {
        if (renderView != null) {
            renderView.updateVideoAdTime(position, duration);
        }
    }

    public void startAdBreak(float totalTime, int breakType) {
        renderView.startAdBreak(totalTime, breakType);
    }

    /**
     * Needs the player, so it cannot be used after release.
     */
    public void setBounds(Rect pos) {
        videoPlayer.setBounds(pos);
    }

    /**
     * Only sends a report: it does not touch the cover view or arm the error-callback timer.
     */
    @Override
    public void onWebViewError(WebView view, int errorCode, String description, String failingUrl) {
        new ErrorReporter(context).reportError(description);
    }

    public void updateVideoState(String state) {
        if (renderView != null) {
            renderView.updateVideoState(state);
        }
    }

    /**
     * Playback stops before the cover view is reset with the new parameters. The frame and player
     * built by the constructor are reused.
     */
    public void reset(AMInitParams initParams) {
        updateStatus("RESET ArtiSDK");

        stopPlayer();
        renderView.reset(initParams);

        /* Debug STUFF */
        try {
            final ViewGroup view = (ViewGroup) initParams.getTargetUIView();
            Logger.logChildCount(tag, view, "Ads Container");
        } catch (Exception e) {
            Logger.error(tag, "", e);
        }
    }

    public void reportLocation(GeoPoint location) {
        renderView.reportLocation(location);
    }

    public void startPlayer() {
        videoPlayer.start();
    }

    public void updateVideoTime(float timeInSeconds) {
        if (renderView != null) {
            renderView.updateVideoTime(timeInSeconds);
        }
    }

    /**
     * A null or empty string is ignored without any report. Exceptions from parsing or from a
     * missing required parameter are turned into one error string. The finally block reports that
     * string once.
     */
    @Override
    public void onHdkCommand(String msg) {

        String error = null;
        try {
            if (!TextUtils.isEmpty(msg)) {
                currentMessage = new HdkPluginMsg(msg);

                if (currentMessage.getName() != null) {

                    // reset inactivity timers
                    stopEventTimer();
                    stopErrorCallbackTimer();

                    // update status overlay
                    updateStatus(currentMessage.getName());

                    String adType;

                    if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_INIT_COMPLETE))) {
                        // The result comes from checkSuccess, which also stores the timeouts sent
                        // with a successful init.
                        notifyInitResult(checkSuccess());
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_PAUSE_REQUEST))) {
                        notifyEvent(EVT_PAUSE_REQUEST);
                        paused = true;
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_RESUME_REQUEST))) {
                        notifyEvent(EVT_RESUME_REQUEST);
                        paused = false;
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_AD_SHOW))) {
                        // bannerURL and adType are both required here: a missing one throws and
                        // ends up as a reported exception.
                        HdkPluginParam bannerUrlParam = currentMessage.getParam("bannerURL");
                        bannerUrl = bannerUrlParam.getValue();

                        HdkPluginParam adTypeParam = currentMessage.getParam("adType");
                        adType = adTypeParam.getValue();

                        // The current video stops before the check, so an empty URL leaves nothing
                        // playing and sends no EVT_AD_SHOW.
                        stopPlayer();
                        if (TextUtils.isEmpty(bannerUrl)) {
                            error = "Ad Video URL is EMPTY";
                        } else {
                            videoPlayer.setVideoUrl(bannerUrl);
                            // The stored absolute volume is applied to the new video first, then
                            // the message's relative delta on top of it.
                            setVolume(volume);
                            applyVolume(readVolumeDelta());

                            notifyEventWithData(EVT_AD_SHOW, adType);
                        }
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_AD_HIDE))) {
                        stopPlayer();
                        HdkPluginParam adTypeParam = currentMessage.getParam("adType");
                        // Unlike on show, adType is optional here and null is passed on when it is
                        // absent.
                        adType = adTypeParam != null ? adTypeParam.getValue() : null;

                        notifyEventWithData(EVT_AD_HIDE, adType);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_AD_CLICK))) {
                        handleAdClick();
                        notifyEvent(EVT_AD_CLICK);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_LINEAR_AD_START))) {
                        notifyEvent(EVT_LINEAR_AD_START);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_LINEAR_AD_PAUSE))) {
                        notifyEvent(EVT_LINEAR_AD_PAUSE);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_LINEAR_AD_RESUME))) {
                        notifyEvent(EVT_LINEAR_AD_RESUME);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_LINEAR_AD_STOP))) {
                        notifyEvent(EVT_LINEAR_AD_STOP);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_SESSION_END))) {
                        notifyEvent(EVT_SESSION_END);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_AD_MISSED))) {
                        notifyEvent(EVT_AD_MISSED);
                    } else if (currentMessage.getName().equalsIgnoreCase(getStringValue(EVT_ERROR))) {
                        // The error text is just the message name; any parameters are not
                        // included.
                        reportError(currentMessage.getName());
                    } else if (currentMessage.getName().equalsIgnoreCase("onLogger")) {
                        SdkSettings.getInstance().setLoggingEnabled(true);
                    } else if (currentMessage.getName().equalsIgnoreCase("onLoggerView")) {
                        SdkSettings.getInstance().setLogViewEnabled(true);
                    } else if (currentMessage.getName().equalsIgnoreCase("onSendLocation")) {
                        // Only "true" in any case enables sending; any other value disables it,
                        // and a missing parameter throws and is reported.
                        boolean isSendLocation = currentMessage.getParam("isSendLocation").getValue().equalsIgnoreCase("true");
                        PrefsStore.getInstance(context).setSendLocation(isSendLocation);
                    } else if (currentMessage.getName().equalsIgnoreCase("onTraceroute")) {
                        // traceroute requests are accepted without further handling
                    } else {
                        error = "HDK Event NOT Handled: " + msg;
                    }

                    // restart event timer
                    startEventTimer();
                } else {
                    error = "===== entityHdkPluginMsg empty value =====";
                }
            }
        } catch (Exception e) {
            // The original message is included so the failing input can be seen in the report.
            error = "EXCEPTION in onHdkPluginEventReceived: " + msg + "\n" + e.getMessage();
        } finally {
            if (error != null) {
                reportError(error);
            }
        }
    }

    public void pausePlayer() {
        videoPlayer.pause();
    }

    public void reportExternalError(String message) {
        reportError(message);
    }

    public void stopPlayer() {
        videoPlayer.stop();
    }

    public float getPosition() {
        return videoPlayer.getPosition();
    }

    public float getDuration() {
        return videoPlayer.getDuration();
    }

    /**
     * After this, methods that use videoPlayer without a null check cannot be called. The
     * lifecycle and volume methods check for it and do nothing.
     */
    public void release() {
        stopEventTimer();
        stopErrorCallbackTimer();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        ViewUtils.clearViews(videoFrame);
        videoFrame = null;
        context = null;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * Forwards the host lifecycle and restarts the player's monitoring; this does nothing once
     * released.
     */
    public void onResume() {
        if (videoPlayer != null) {
            videoPlayer.onResume();
            videoPlayer.resumeMonitoring();
        }
    }

    /**
     * Counterpart of onResume: pauses the player and its monitoring.
     */
    public void onPause() {
        if (videoPlayer != null) {
            videoPlayer.onPause();
            videoPlayer.pauseMonitoring();
        }
    }
}
