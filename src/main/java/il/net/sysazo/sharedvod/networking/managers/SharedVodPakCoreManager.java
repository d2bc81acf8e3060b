package il.net.sysazo.sharedvod.networking.managers;

import android.os.Handler;
import android.os.Looper;

import dorsafen.cpak.api.IPakCoreDrmAgentListener;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;

/**
 * Holds the PakCore DRM session of the stream being played. The players register the stream url
 * with setCurrentSessionUrl; the session of that url is opened on the PakCore agent, and each
 * change of its status, or of its entitlement's state, is handed to the PlayingManagerListener
 * once, on the main thread. The listener answers a missing or expired entitlement by asking the
 * head-end for one and hands it back through getPakCoreDrmSession(url).getRelatedDrmEntitlement();
 * whether playback may start is PakCore's decision (status OPENED).
 */
public class SharedVodPakCoreManager implements IPakCoreDrmAgentListener {

    public interface PlayingManagerListener {
        void handleSessionChanged(PakCoreDrmSession.EDRMSessionStatus status, PakCoreDrmEntitlement.EEntitlementState newState);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayingManagerListener playingManagerListener;
    private String currentSessionUrl;
    private PakCoreDrmAgent listenedAgent;
    private PakCoreDrmSession.EDRMSessionStatus lastStatus;
    private PakCoreDrmEntitlement.EEntitlementState lastEntitlementState;

    public synchronized void setPlayingManagerListener(PlayingManagerListener playingManagerListener) {
        this.playingManagerListener = playingManagerListener;
    }

    /**
     * Makes url the current stream and opens its DRM session. A session still open or waiting for
     * its entitlement is kept; a failed or closed one is replaced by a new one. Changing to another
     * url reports the state of its session afresh. Nothing is opened while PakCore has not been
     * created.
     */
    public void setCurrentSessionUrl(String url) {
        PakCoreDrmAgent agent;
        PakCoreDrmSession session;
        synchronized (this) {
            if (url == null || !url.equals(currentSessionUrl)) {
                lastStatus = null;
                lastEntitlementState = null;
            }
            currentSessionUrl = url;
            agent = getDrmAgent();
            if (agent == null || url == null || url.isEmpty()) {
                return;
            }
            session = agent.getDrmSession(url);
        }
        if (session != null && session.getStatus() != PakCoreDrmSession.EDRMSessionStatus.OPENED
                && session.getStatus() != PakCoreDrmSession.EDRMSessionStatus.WAITING_FOR_ENTITLEMENT) {
            agent.closeDrmSession(session);
            session = null;
        }
        if (session == null) {
            // the agent reports the new session through onSessionsChanged
            agent.openDrmSession(url);
        } else {
            onSessionsChanged(agent);
        }
    }

    /**
     * The open DRM session of url, or null when there is none.
     */
    public synchronized PakCoreDrmSession getPakCoreDrmSession(String url) {
        PakCoreDrmAgent agent = getDrmAgent();
        return agent == null || url == null ? null : agent.getDrmSession(url);
    }

    /**
     * The opaque data the head-end's getEntitlements needs: that of the current stream's session,
     * or the device's PakCore payload when no session is open. Null without PakCore.
     */
    public synchronized String getEntitlementPayloadForServer() {
        PakCoreDrmAgent agent = getDrmAgent();
        if (agent == null) {
            return null;
        }
        PakCoreDrmSession session = currentSessionUrl == null ? null : agent.getDrmSession(currentSessionUrl);
        return session != null ? session.getEntitlementPayloadForServer() : agent.getInitializationPayloadForServer();
    }

    /**
     * Reports the current stream's session when its status or entitlement state has changed since
     * the last report.
     */
    @Override
    public void onSessionsChanged(PakCoreDrmAgent agent) {
        final PlayingManagerListener listener;
        final PakCoreDrmSession.EDRMSessionStatus status;
        final PakCoreDrmEntitlement.EEntitlementState entitlementState;
        synchronized (this) {
            if (agent != listenedAgent || currentSessionUrl == null || playingManagerListener == null) {
                return;
            }
            PakCoreDrmSession session = agent.getDrmSession(currentSessionUrl);
            if (session == null) {
                return;
            }
            status = session.getStatus();
            entitlementState = session.getRelatedDrmEntitlement().getState();
            if (status == lastStatus && entitlementState == lastEntitlementState) {
                return;
            }
            lastStatus = status;
            lastEntitlementState = entitlementState;
            listener = playingManagerListener;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.handleSessionChanged(status, entitlementState);
            }
        });
    }

    @Override
    public void onStateChanged(PakCoreDrmAgent agent, PakCoreDrmAgent.EPakState newState) {
    }

    /**
     * The agent of the current PakCore instance, listened to. PakCore is created by
     * DorsafenSdkInstance and may be released and created again (logout), so the instance is
     * looked up on every use.
     */
    private PakCoreDrmAgent getDrmAgent() {
        PakCore pakCore = PakCore.getInstance();
        PakCoreDrmAgent agent = pakCore == null ? null : pakCore.getDrmAgent();
        if (agent != null && agent != listenedAgent) {
            agent.addListener(this);
            listenedAgent = agent;
        }
        return agent;
    }
}
