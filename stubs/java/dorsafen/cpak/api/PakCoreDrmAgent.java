// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served. The agent keeps
// its state and the open sessions; it has no DRM engine, so it stores and grants no licence.
package dorsafen.cpak.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PakCoreDrmAgent {

    public enum EPakState {
        /** PakCore.start has not run. */
        NOT_STARTED,
        /** Started; waits for initialize with the device secrets from the head-end. */
        NOT_INITIALIZED,
        /** Initialised with device secrets. */
        READY,
        /** initialize was given no secrets. */
        ERROR,
        /** PakCore.releaseInstance ran. */
        RELEASED
    }

    private final PakCore pakCore;
    private final String deviceNonce = UUID.randomUUID().toString();
    private final List<PakCoreDrmSession> sessions = new ArrayList<>();
    private final List<IPakCoreDrmAgentListener> listeners = new CopyOnWriteArrayList<>();
    private EPakState state = EPakState.NOT_STARTED;

    PakCoreDrmAgent(PakCore pakCore) {
        this.pakCore = pakCore;
    }

    public synchronized EPakState getState() {
        return state;
    }

    public void addListener(IPakCoreDrmAgentListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IPakCoreDrmAgentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opaque data the head-end's initializeDevice expects. Null before PakCore.start.
     */
    public synchronized String getInitializationPayloadForServer() {
        if (state == EPakState.NOT_STARTED || state == EPakState.RELEASED) {
            return null;
        }
        byte[] vault = pakCore.getPlatformParameters().getOperatorVaultBuffer();
        String json = "{\"agent\":\"" + pakCore.getVersion() + "\",\"deviceNonce\":\"" + deviceNonce
                + "\",\"operatorVault\":" + (vault != null && vault.length > 0) + "}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Takes the device secrets the head-end returned once it authorised the device. With secrets the
     * agent is READY (the state is kept in the user store); without, it is in ERROR.
     */
    public void initialize(String secrets) {
        synchronized (this) {
            if (state == EPakState.NOT_STARTED || state == EPakState.RELEASED) {
                throw new IllegalStateException("PakCore is not started");
            }
        }
        if (secrets == null || secrets.isEmpty()) {
            pakCore.log("initialize: no device secrets");
            setState(EPakState.ERROR);
            return;
        }
        writeUserStore();
        setState(EPakState.READY);
    }

    /**
     * Imports licences of stored content. This agent can verify no licence, so each one is refused
     * and nothing is stored.
     *
     * @return the number of licences imported, always 0
     */
    public int importLicenses(List<? extends IPakCoreLicense> licenses, boolean replaceExisting) {
        int count = licenses == null ? 0 : licenses.size();
        pakCore.log("importLicenses: " + count + " licence(s) refused, no DRM engine");
        return 0;
    }

    /** The entitlements held in the user store. None are ever stored. */
    public List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(boolean includeExpired) {
        return new ArrayList<>();
    }

    /** The stored entitlements of one content id and/or PRM syntax. None are ever stored. */
    public List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(String contentId, String prmSyntax) {
        return new ArrayList<>();
    }

    /**
     * Opens (or returns the open) DRM session of a content URL. A new session waits for an
     * entitlement, which is MISSING.
     */
    public PakCoreDrmSession openDrmSession(String url) {
        PakCoreDrmSession session;
        synchronized (this) {
            if (state == EPakState.RELEASED) {
                throw new IllegalStateException("PakCore is released");
            }
            session = findSession(url);
            if (session != null) {
                return session;
            }
            session = new PakCoreDrmSession(this, url);
            sessions.add(session);
        }
        pakCore.log("session opened for " + url);
        notifySessionsChanged();
        return session;
    }

    /** The open session of a content URL, or null. */
    public synchronized PakCoreDrmSession getDrmSession(String url) {
        return findSession(url);
    }

    public synchronized List<PakCoreDrmSession> getDrmSessions() {
        return new ArrayList<>(sessions);
    }

    public void closeDrmSession(PakCoreDrmSession session) {
        boolean removed;
        synchronized (this) {
            removed = sessions.remove(session);
        }
        if (removed) {
            session.markClosed();
            notifySessionsChanged();
        }
    }

    synchronized void onStart() {
        File store = pakCore.getUserStoreFile();
        state = store != null && store.isFile() ? EPakState.READY : EPakState.NOT_INITIALIZED;
        notifyStateChanged(state);
    }

    void release() {
        List<PakCoreDrmSession> closed;
        synchronized (this) {
            closed = new ArrayList<>(sessions);
            sessions.clear();
            state = EPakState.RELEASED;
        }
        for (PakCoreDrmSession session : closed) {
            session.markClosed();
        }
        listeners.clear();
    }

    PakCore getPakCore() {
        return pakCore;
    }

    String getDeviceNonce() {
        return deviceNonce;
    }

    void notifySessionsChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                for (IPakCoreDrmAgentListener listener : listeners) {
                    listener.onSessionsChanged(PakCoreDrmAgent.this);
                }
            }
        });
    }

    private void setState(EPakState newState) {
        synchronized (this) {
            if (state == newState) {
                return;
            }
            state = newState;
        }
        pakCore.log("agent state " + newState);
        notifyStateChanged(newState);
    }

    private void notifyStateChanged(final EPakState newState) {
        post(new Runnable() {
            @Override
            public void run() {
                for (IPakCoreDrmAgentListener listener : listeners) {
                    listener.onStateChanged(PakCoreDrmAgent.this, newState);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }

    private PakCoreDrmSession findSession(String url) {
        for (PakCoreDrmSession session : sessions) {
            if (session.getUrl() == null ? url == null : session.getUrl().equals(url)) {
                return session;
            }
        }
        return null;
    }

    private void writeUserStore() {
        File store = pakCore.getUserStoreFile();
        if (store == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(store)) {
            out.write(("initialized " + deviceNonce + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            pakCore.log("could not write user store: " + e);
        }
    }
}
