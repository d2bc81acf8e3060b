// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served: callbacks of
// PakCoreDrmAgent. They arrive on the main looper.
package dorsafen.cpak.api;

public interface IPakCoreDrmAgentListener {

    /** A session was opened or closed, or the status of a session or its entitlement changed. */
    void onSessionsChanged(PakCoreDrmAgent agent);

    /** The agent's state changed. */
    void onStateChanged(PakCoreDrmAgent agent, PakCoreDrmAgent.EPakState newState);
}
