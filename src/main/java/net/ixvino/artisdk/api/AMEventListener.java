package net.ixvino.artisdk.api;

/**
 * Host-side receiver of the events it registered for with AMSDKAPI.registerEvent. Called on the
 * main thread; data may be null (EVT_INIT_COMPLETE carries a Boolean success flag, EVT_AD_SHOW and
 * EVT_AD_HIDE the ad type).
 */
public interface AMEventListener {

    void onAMSDKEvent(AMEventType eventType, Object data);
}
