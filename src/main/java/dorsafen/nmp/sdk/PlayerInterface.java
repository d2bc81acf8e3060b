package dorsafen.nmp.sdk;

import dorsafen.nmp.sdk.oc.OnUsageRulesListener;

/**
 * What the output controller and the application may ask of a player view.
 */
public interface PlayerInterface
{
    /** Registers (or with null removes) the listener for usage rules reported by the player. */
    void setOnUsageRulesListener(OnUsageRulesListener listener);

    /** Tells the player that an output device of the given category was connected or removed. */
    void routerStatusChanged(int routerId, boolean isConnected, boolean isSecure);

    void setMaxBandwidth(int bandWidth);

    void setMaxResolution(int width, int height);

    /** @param timeout seconds; negative keeps the player's default */
    void setSourceTimeout(int timeout);

    int getSourceTimeout();
}
