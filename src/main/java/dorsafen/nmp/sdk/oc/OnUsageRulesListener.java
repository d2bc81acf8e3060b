package dorsafen.nmp.sdk.oc;

/**
 * Receives the output usage rules the player derives from the content's DRM rules and the
 * connected output devices.
 */
public interface OnUsageRulesListener {

    /** The access state or its limits changed. */
    void onNativeOutputControlAccessStatusChanged(ControlInfo controlInfo);
}
