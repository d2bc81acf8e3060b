// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served. It keeps the
// agent's, sessions' and entitlements' states but holds no DRM engine: it never grants a licence.
package dorsafen.cpak.api;

import java.io.File;

/**
 * Process-wide PakCore instance: createInstance, then fill getPlatformParameters, then start.
 */
public class PakCore {

    private static final String VERSION = "PakCore stand-in 1.0 (no DRM engine)";
    static final String USER_STORE_FILE_NAME = "pakcore_userstore";

    private static PakCore instance;

    private final PakCoreAndroidPlatformParameters platformParameters = new PakCoreAndroidPlatformParameters();
    private final PakCoreDrmAgent drmAgent;
    private IPakCoreLogProvider logProvider;
    private boolean started;

    private PakCore() {
        drmAgent = new PakCoreDrmAgent(this);
    }

    public static synchronized void createInstance() {
        if (instance == null) {
            instance = new PakCore();
        }
    }

    /** Null until createInstance, and again after releaseInstance. */
    public static synchronized PakCore getInstance() {
        return instance;
    }

    public static synchronized void releaseInstance(EPakReleaseAction action) {
        if (instance == null) {
            return;
        }
        PakCore released = instance;
        instance = null;
        released.drmAgent.release();
        if (action == EPakReleaseAction.PAK_RELEASE_ERASE_DB) {
            File store = released.getUserStoreFile();
            if (store != null && store.exists() && !store.delete()) {
                released.log("could not erase user store " + store);
            }
        }
        released.log("released (" + action + ")");
    }

    public PakCoreAndroidPlatformParameters getPlatformParameters() {
        return platformParameters;
    }

    /** Starts the agent once; later calls do nothing. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        log("start, version " + VERSION);
        drmAgent.onStart();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public String getVersion() {
        return VERSION;
    }

    public PakCoreDrmAgent getDrmAgent() {
        return drmAgent;
    }

    public synchronized void setLogProvider(IPakCoreLogProvider logProvider) {
        this.logProvider = logProvider;
    }

    File getUserStoreFile() {
        String path = platformParameters.getUserStoreFilePath();
        return path == null ? null : new File(path, USER_STORE_FILE_NAME);
    }

    void log(String msg) {
        IPakCoreLogProvider provider;
        synchronized (this) {
            provider = logProvider;
        }
        if (provider != null) {
            provider.logMessage(msg);
        }
    }
}
