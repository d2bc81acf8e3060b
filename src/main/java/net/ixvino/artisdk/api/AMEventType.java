package net.ixvino.artisdk.api;

/**
 * Events the ad SDK reports to the host app. Each one carries the name the HDK plugin uses for it
 * in its hdk:// messages.
 */
public enum AMEventType {

    EVT_INIT_COMPLETE("onInitComplete"),
    EVT_PAUSE_REQUEST("onPauseRequest"),
    EVT_RESUME_REQUEST("onResumeRequest"),
    EVT_LINEAR_AD_START("onLinearAdStart"),
    EVT_LINEAR_AD_PAUSE("onLinearAdPause"),
    EVT_LINEAR_AD_RESUME("onLinearAdResume"),
    EVT_LINEAR_AD_STOP("onLinearAdStop"),
    EVT_AD_SHOW("onAdShow"),
    EVT_AD_HIDE("onAdHide"),
    EVT_AD_CLICK("onAdClick"),
    EVT_AD_MISSED("onAdMissed"),
    EVT_SESSION_END("onSessionEnd"),
    EVT_ERROR("onError"),
    EVT_AD_SCREEN_TOUCH_DOWN("onAdScreenTouchDown"),
    EVT_AD_SCREEN_TOUCH_UP("onAdScreenTouchUp"),
    /**
     * Any plugin message name that is not one of the events above, so a lookup never gives null
     * and a switch over the result falls to its default.
     */
    EVT_UNKNOWN("");

    private final String stringValue;

    AMEventType(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * The event for a plugin message name, matched ignoring case; EVT_UNKNOWN for null or any
     * other name.
     */
    public static AMEventType getIntValue(String name) {
        if (name != null) {
            for (AMEventType type : values()) {
                if (type != EVT_UNKNOWN && type.stringValue.equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return EVT_UNKNOWN;
    }

    /**
     * The plugin message name of the event, e.g. "onAdShow" for EVT_AD_SHOW.
     */
    public static String getStringValue(AMEventType type) {
        return type != null ? type.stringValue : null;
    }
}
