// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served. A session waits
// for an entitlement; one handed to it is refused (there is no DRM engine), so it never opens.
package dorsafen.cpak.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PakCoreDrmSession {

    public enum EDRMSessionStatus {
        /** The entitlement was accepted and content keys are available. Never reached here. */
        OPENED,
        /** The session needs an entitlement; see the related entitlement's state. */
        WAITING_FOR_ENTITLEMENT,
        /** The session failed. */
        FAILED,
        /** The entitlement given does not allow playback. */
        FAILED_NOT_ALLOWED,
        /** The session was closed. */
        CLOSED
    }

    private final PakCoreDrmAgent agent;
    private final String url;
    private final PakCoreDrmEntitlement relatedDrmEntitlement;
    private EDRMSessionStatus status = EDRMSessionStatus.WAITING_FOR_ENTITLEMENT;

    PakCoreDrmSession(PakCoreDrmAgent agent, String url) {
        this.agent = agent;
        this.url = url;
        this.relatedDrmEntitlement = new PakCoreDrmEntitlement(this);
    }

    public String getUrl() {
        return url;
    }

    public synchronized EDRMSessionStatus getStatus() {
        return status;
    }

    public PakCoreDrmEntitlement getRelatedDrmEntitlement() {
        return relatedDrmEntitlement;
    }

    /** Opaque data the head-end's getEntitlements expects for this session's content. */
    public String getEntitlementPayloadForServer() {
        String json = "{\"deviceNonce\":\"" + agent.getDeviceNonce() + "\",\"content\":\""
                + (url == null ? "" : url.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    public void close() {
        agent.closeDrmSession(this);
    }

    /** The entitlement was given and refused. */
    void onEntitlementRefused() {
        synchronized (this) {
            if (status == EDRMSessionStatus.CLOSED) {
                return;
            }
            status = EDRMSessionStatus.FAILED_NOT_ALLOWED;
        }
        agent.getPakCore().log("session " + url + ": entitlement refused");
        agent.notifySessionsChanged();
    }

    synchronized void markClosed() {
        status = EDRMSessionStatus.CLOSED;
    }
}
