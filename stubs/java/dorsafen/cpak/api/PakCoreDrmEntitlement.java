// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served. An entitlement
// here is never granted: without a DRM engine no dcm/dmm can be read.
package dorsafen.cpak.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class PakCoreDrmEntitlement {

    public enum EEntitlementState {
        /** No entitlement is known for the content. */
        MISSING,
        /** The entitlement known for the content has expired. */
        EXPIRED,
        /** The entitlement given cannot be read. */
        UNREADABLE
    }

    private final PakCoreDrmSession session;
    private EEntitlementState state = EEntitlementState.MISSING;
    private String dcm;
    private String dmm;

    PakCoreDrmEntitlement(PakCoreDrmSession session) {
        this.session = session;
    }

    public synchronized EEntitlementState getState() {
        return state;
    }

    /**
     * Hands the head-end's entitlement (dcm, dmm) to the session. It cannot be read by this agent:
     * the entitlement becomes UNREADABLE and the session FAILED_NOT_ALLOWED.
     */
    public void setEntitlement(String dcm, String dmm) {
        synchronized (this) {
            this.dcm = dcm;
            this.dmm = dmm;
            state = EEntitlementState.UNREADABLE;
        }
        if (session != null) {
            session.onEntitlementRefused();
        }
    }

    /**
     * The PRM syntax naming the entitlement last given, by which a stored licence would be found
     * again; null if none was given.
     */
    public synchronized String generatePrmSyntax() {
        if (dcm == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((dcm + "|" + (dmm == null ? "" : dmm)).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("PRM1:");
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No entitlement is granted, so every one has long expired. */
    public Date getExpirationDate() {
        return new Date(0L);
    }
}
