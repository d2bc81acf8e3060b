/*
 * Application subclass that builds process-wide state once in onCreate and then hands it out
 * through static accessors to the rest of the app. Startup runs in a fixed order: store the
 * instance, apply the flavor font, set the flavor URLs and names, configure analytics, install the
 * default Realm configuration, create the eager managers, and finally create the thread pool.
 * Behavior that differs per build flavor is chosen by switching on BuildConfig.FLAVOR_app, with a
 * fallback for values no case lists. Other managers are created lazily on first request, and
 * static flags carry session, login, network and visibility state between callers.
 */
package il.net.sysazo.sharedvod;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;

import il.net.sysazo.sharedvod.managers.LinearNavigationManager;
import il.net.sysazo.sharedvod.managers.LinearProgramActionsManager;
import il.net.sysazo.sharedvod.managers.SessionManager;
import il.net.sysazo.sharedvod.managers.db_bookmarks_manager.DBBookmarksManager;
import il.net.sysazo.sharedvod.managers.db_login_manager.DBLoginDetailsManager;
import il.net.sysazo.sharedvod.managers.db_root_content_manager.DBUniverseContentManager;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.managers.DeepLinkManager;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LaunchManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.MetaDataManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.SharedVodPakCoreManager;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.Constants;
import il.net.beldelix.TypefaceUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Every field is static, so all accessors read and write the same state no matter which object is
 * used to reach them.
 */
public class AppController extends MultiDexApplication {

    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    /**
     * Replaced by the framework-created application in onCreate; getDeviceId_2 and
     * getDownload2GoManager rely on that object to supply a working Context.
     */
    private static AppController instance = new AppController();

    public static final String NOTIFICATION_CHANNEL_ID = "shared_vod_app";

    /**
     * Stays null until onCreate has finished, because creating it is the last startup step.
     */
    private static Executor executor;

    /**
     * Read by the flavor switch to choose between two hosts at the moment that switch runs.
     */
    private static boolean isDebug;

    /**
     * Controls whether the analytics instance is obtained at startup.
     */
    private static boolean release = true;

    private static boolean monitoringSessionState;

    public static boolean shouldShowSearch = true;

    private static PlayingManager playingManager;

    private static boolean isLoggedIn;

    private static String platformID;
    private static String clientID;
    private static boolean isContentVersion;
    private static boolean isLinearVersion;
    private static boolean isInternationalVersion;
    private static boolean isDownload2GoDev;

    private static boolean activityVisible;

    /**
     * Volatile together with a synchronized getter, so a manager created on one thread is seen
     * fully built by the others.
     */
    private static volatile SharedVodPakCoreManager pakCoreManager;
    private static LaunchManager launchManager;
    private static LoginManager loginManager;
    private static MetaDataManager metaDataManager;
    private static FavoritesManager favoritesManager;

    private static LinearNavigationManager linearNavigationManager;

    private static LinearProgramActionsManager linearProgramActionsManager;

    private static UniversalsStackManager universalsStackManager;

    private static DBLoginDetailsManager dbLoginDetailsManager;
    private static DBUniverseContentManager dbUniverseContentManager;
    private static DBBookmarksManager dbBookmarksManager;
    public static DeepLinkManager deepLinkManager;

    private static Download2GoManager download2GoManager;

    private static SessionManager sessionManager;

    private static boolean inSettings;

    private static boolean offlineMode;
    private static int networkType;

    /**
     * Starts as true until setIsIsraeliIp is called.
     */
    private static boolean isIsraeliIp = true;

    private static HandlerThread thread;

    private static boolean currentlyHandlingOfflineLoggerItems;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that any later startup step, or any static accessor it calls, gets
        // this live Context from getInstance.
        instance = this;
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", getFontName());
        // Runs before Realm and the managers are set up, so the host URLs and the network flavor
        // name are already in place when those managers are constructed.
        setApplicationConstantsByFlavores();
        setAnalyticsAndCrushReportingByBuildType();
        // initRealm runs before initManagers, so the default Realm configuration already exists
        // when the database managers are constructed.
        initRealm();
        initManagers();
        // Pool size equals the processor count reported at startup; for example, an eight-core
        // device gets 8 threads.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    public static Executor getExecutor() {
        return executor;
    }

    private void initRealm() {
        // Realm.init has to run before setDefaultConfiguration and before any Realm instance is
        // opened.
        Realm.init(this);

        Realm.setDefaultConfiguration(getRealmConfiguration());
    }


    public void setConnectivityListener(PhoneStateBroadcastReceiver.PhoneStateCallback listener) {
        // The callback is kept in one static field on the receiver, so each call replaces the
        // previous listener rather than adding another.
        PhoneStateBroadcastReceiver.phoneStateCallback = listener;
    }


    /**
     * Creates only the eagerly held managers; the login, playing, session, linear, download and
     * core managers are created by their getters on first request instead. Calling this again
     * replaces all seven instances it creates.
     */
    public void initManagers() {
        launchManager = new LaunchManager();
        metaDataManager = new MetaDataManager();
        favoritesManager = new FavoritesManager();
        dbLoginDetailsManager = new DBLoginDetailsManager();
        dbUniverseContentManager = new DBUniverseContentManager();
        dbBookmarksManager = new DBBookmarksManager();
        deepLinkManager = new DeepLinkManager();
    }

    public static AppController getInstance() {
        return instance;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isRelease() {
        return release;
    }

    public static boolean isMonitoringSessionState() {
        return monitoringSessionState;
    }

    public static void setMonitoringSessionState(boolean monitoringSessionState) {
        AppController.monitoringSessionState = monitoringSessionState;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Sets the API host, key server URL, vault name and network flavor name for the current
     * flavor. A flavor value that matches no case leaves all four unchanged. In two of the cases
     * the host depends on isDebug.
     */
    public static void setApplicationConstantsByFlavores() {
        switch (BuildConfig.FLAVOR_app) {
            case "tricom": {
                ApplicationUrls.setHostBaseDevUrl(isDebug() ? "https://staging-api.vendor-three.example/" : "https://live-api.vendor-three.example/");
                ApplicationUrls.setDorsafenBaseUrl("https://keys.vendor-three.example/");
                Utils.setOpvaultName("opvault_tricom");
                NetworkService.FLAVORE_NAME = "tricom";
                break;
            }


            case "next": {
                ApplicationUrls.setHostBaseDevUrl("https://media.vendor-two.example/");
                ApplicationUrls.setDorsafenBaseUrl("https://keys.vendor-one.example/");
                Utils.setOpvaultName("opvault_next");
                NetworkService.FLAVORE_NAME = "next";
                break;
            }
            case "play": {
                ApplicationUrls.setHostBaseDevUrl(isDebug() ? "http://staging-web.vendor-one.example/" : "https://live-web.vendor-one.example/");
                ApplicationUrls.setDorsafenBaseUrl("https://keys.vendor-one.example/");
                Utils.setOpvaultName("opvault_next");
                NetworkService.FLAVORE_NAME = "play";
                break;
            }
        }
    }

    private void setAnalyticsAndCrushReportingByBuildType() {
        // Crash collection is turned off unconditionally; only obtaining the analytics instance
        // depends on the release flag.
        FirebaseCrash.setCrashCollectionEnabled(false);
        if (release) {
            sAnalytics = GoogleAnalytics.getInstance(this);
        }
    }

    /**
     * Returns false for the first case, the inverse of isInternationalVersion for the second, and
     * true for every other value, including the third flavor. For example, a second-flavor build
     * that is not international lays out right-to-left.
     */
    public static boolean isRTL() {

        switch (BuildConfig.FLAVOR_app) {
            case "tricom":
                return false;
            case "next":
                return !isInternationalVersion;
        }

        return true;
    }


    /**
     * Two flavors share Hebrew through case fall-through, and any unlisted flavor gets English.
     */
    public static String getLanguageByFlavore() {
        switch (BuildConfig.FLAVOR_app) {
            case "tricom":
                return "es";
            case "next":
            case "play":
                return "he";
        }

        return "en";
    }

    /**
     * An unlisted flavor gets schema version 0, and that value goes straight into
     * getRealmConfiguration.
     */
    public static int getSchemaVersionForFlavoure() {
        switch (BuildConfig.FLAVOR_app) {
            case "tricom":
                return Constants.SCHEMA_VERSION_TRICOM;
            case "next":
                return Constants.SCHEMA_VERSION_NEXT;
            case "play":
                return Constants.SCHEMA_VERSION_PLAY;
        }

        return 0;
    }

    /**
     * Unlisted flavors fall back to the same font path as the first case. onCreate passes the
     * returned path to TypefaceUtil to replace the SERIF typeface.
     */
    public String getFontName() {
        switch (BuildConfig.FLAVOR_app) {
            case "tricom":
                return "fonts/alticeregular.otf";
            case "next":
                return "fonts/nextregular.ttf";
            case "play":
                return "fonts/nextregular.ttf";
        }

        return "fonts/alticeregular.otf";
    }

    /**
     * Uses a single file named sharedVod.realm with the flavor's schema version and migration.
     * When a flavor's schema constant is raised, Realm runs that flavor's migration from the
     * stored version, so the two must be changed together.
     */
    public RealmConfiguration getRealmConfiguration() {
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("sharedVod.realm")
                .encryptionKey(getEncryptionKey())
                .schemaVersion(getSchemaVersionForFlavoure())
                .migration(getMigrationForFlavour())
                .build();

        return config;
    }

    /**
     * Picks the migration class that matches the flavor; an unlisted flavor gets the same
     * migration as the first case.
     */
    private RealmMigration getMigrationForFlavour() {
        switch (BuildConfig.FLAVOR_app) {
            case "next":
                return new SharedVodMigration();
            case "play":
                return new SharedVodMigrationPlay();
            case "tricom":
                return new SharedVodMigrationTricom();
        }

        return new SharedVodMigration();
    }


    private byte[] getEncryptionKey() {
        return new byte[64];
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the application's content resolver, so it needs
     * onCreate to have already stored the live instance.
     */
    public static String getDeviceId_2() {
        return Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static String getPlatformID() {
        return platformID;
    }

    public static void setPlatformID(String platformID) {
        AppController.platformID = platformID;
    }

    /**
     * Derived only from the two version flags, checked in order. Content wins when both are true
     * and gives 100; the linear flag alone gives 9; neither flag gives 1.
     */
    public static String getClientID() {

        if (getIsContentVersion()) {
            return "100";
        } else if (getIsLinearVersion()) {
            return "9";
        }

        return "1";
    }

    public static String getFlavoreName() {
        return BuildConfig.FLAVOR_app;
    }

    public static void setClientID(String clientID) {
        AppController.clientID = clientID;
    }

    public static boolean getIsContentVersion() {
        return isContentVersion;
    }

    public static boolean getIsLinearVersion() {
        return isLinearVersion;
    }

    public static void setIsLinearVersion(boolean isLinearVersion) {
        AppController.isLinearVersion = isLinearVersion;
    }

    public static void setIsContentVersion(boolean isContentVersion) {
        AppController.isContentVersion = isContentVersion;
    }

    public static boolean isIsDownload2GoDev() {
        return isDownload2GoDev;
    }

    public static void setIsDownload2GoDev(boolean isDownload2GoDev) {
        AppController.isDownload2GoDev = isDownload2GoDev;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Paired with activityPaused; isActivityVisible reports whichever of the two was called last.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isInSettings() {
        return inSettings;
    }

    public static void setInSettings(boolean inSettings) {
        AppController.inSettings = inSettings;
    }

    /**
     * Static synchronized methods share the class lock, so this flag's reads and writes are
     * serialized with each other and with getPakCoreManager and getUniversalsStackManager.
     */
    public static synchronized boolean getIsLoggedIn() {
        return isLoggedIn;
    }

    public static synchronized void setIsLoggedIn(boolean isLoggedIn) {
        AppController.isLoggedIn = isLoggedIn;
    }

    /**
     * Creates one shared core manager lazily, and the class lock stops concurrent first callers
     * from each building their own.
     */
    public static synchronized SharedVodPakCoreManager getPakCoreManager() {
        if (pakCoreManager == null) {
            pakCoreManager = new SharedVodPakCoreManager();
        }

        return pakCoreManager;
    }

    /**
     * initManagers normally creates this at startup, so this branch only runs if the getter is
     * called before initManagers.
     */
    public static LaunchManager getLaunchManager() {
        if (launchManager == null) {
            launchManager = new LaunchManager();
        }

        return launchManager;
    }

    /**
     * Created on first use. setLoginManager can replace it, and storing null makes the next call
     * build a fresh one.
     */
    public static LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }

        return loginManager;
    }

    public static void setLoginManager(LoginManager loginManager) {
        AppController.loginManager = loginManager;
    }

    /**
     * No lazy creation here: returns whatever initManagers or the setter last stored, which is
     * null if the setter was given null.
     */
    public static MetaDataManager getMetaDataManager() {
        return metaDataManager;
    }

    public static void setMetaDataManager(MetaDataManager metaDataManager) {
        AppController.metaDataManager = metaDataManager;
    }

    public static FavoritesManager getFavoritesManager() {
        return favoritesManager;
    }

    public static void setFavoritesManager(FavoritesManager favoritesManager) {
        AppController.favoritesManager = favoritesManager;
    }

    public static LinearNavigationManager getLinearNavigationManager() {
        if (linearNavigationManager == null) {
            linearNavigationManager = new LinearNavigationManager();
        }

        return linearNavigationManager;
    }

    /**
     * Creates the manager only when phone-state permission is granted, and first makes sure the
     * core manager exists. Without permission it returns the existing instance, or null if none
     * was ever created, so callers must handle null.
     */
    public static PlayingManager getPlayingManager() {
        if (Utils.checkPhoneStatePermissions(getInstance().getApplicationContext())) {
            AppController.getPakCoreManager();

            if (playingManager == null) {
                playingManager = new PlayingManager();
            }
        }
        return playingManager;
    }

    public static DeepLinkManager getDeepLinkManager()
    {
        return deepLinkManager;
    }

    public static void setPlayingManager(PlayingManager playingManager) {
        AppController.playingManager = playingManager;
    }

    public static LinearProgramActionsManager getLinearProgramActionsManager() {
        if (linearProgramActionsManager == null) {
            linearProgramActionsManager = new LinearProgramActionsManager();
        }

        return linearProgramActionsManager;
    }

    /**
     * Has no default: it stays null until setUniversalsStackManager or copyUniversalsStackManager
     * stores a value.
     */
    public static synchronized UniversalsStackManager getUniversalsStackManager() {
        return universalsStackManager;
    }

    public static void setUniversalsStackManager(UniversalsStackManager universalsStackManager) {
        AppController.universalsStackManager = universalsStackManager;
    }

    /**
     * Stores a new manager built from the argument through its copying constructor, not the
     * argument itself.
     */
    public static void copyUniversalsStackManager(UniversalsStackManager manager) {
        AppController.universalsStackManager = new UniversalsStackManager(manager);
    }

    public static DBLoginDetailsManager getDbLoginDetailsManager() {
        return dbLoginDetailsManager;
    }

    public static DBUniverseContentManager getDbUniverseContentManager() {
        return dbUniverseContentManager;
    }

    public static DBBookmarksManager getDbBookmarksManager() {
        return dbBookmarksManager;
    }

    /**
     * Built with the application Context obtained through getInstance, so the first call must come
     * after onCreate.
     */
    public static Download2GoManager getDownload2GoManager() {

        if (download2GoManager == null) {
            download2GoManager = new Download2GoManager(getInstance().getApplicationContext());
        }

        return download2GoManager;
    }

    public static SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager();
        }

        return sessionManager;
    }


    /**
     * Finds the class name of the top activity in the running task and, if it matches one of four
     * known activities, returns that activity's static context. The given context is returned when
     * no name matches or when the matched activity's context is null.
     */
    public static Context checkWhichActivityContextNeed(Context context) {
        Context activityContext = null;

        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Requesting one task returns only the task currently in front.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);

        ComponentName componentInfo = taskList.get(0).topActivity;
        String activityName = componentInfo.getClassName();
        if (activityName.equals(MainActivity.getClassName())) {
            activityContext = MainActivity.getContext();
        } else if (activityName.equals(ChannelEventsActivity.getClassName())) {
            activityContext = ChannelEventsActivity.getContext();
        } else if (activityName.equals(ChannelEventsActivityTablets.getClassName())) {
            activityContext = ChannelEventsActivityTablets.getContext();
        } else if (activityName.equals(VideoPlayerActivity.getClassName())) {
            activityContext = VideoPlayerActivity.getContext();
        }


        if (activityContext == null) {
            return context;
        }
        return activityContext;
    }

    public static void setOfflineMode(boolean offlineMode) {
        AppController.offlineMode = offlineMode;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * Stores the network type code as given, with no range check.
     */
    public static void setNetworkType(int networkType) {
        AppController.networkType = networkType;
    }

    public static int getNetworkType() {
        return networkType;
    }

    public static boolean getIsIsraeliIp() {
        return isIsraeliIp;
    }

    public static void setIsIsraeliIp(boolean isIsraeliIp) {
        AppController.isIsraeliIp = isIsraeliIp;
    }

    /**
     * Plain static flag with no synchronization, so a check followed by a set from two threads is
     * not atomic.
     */
    public static boolean isCurrentlyHandlingOfflineLoggerItems() {
        return currentlyHandlingOfflineLoggerItems;
    }

    public static void setCurrentlyHandlingOfflineLoggerItems(boolean currentlyHandlingOfflineLoggerItems) {
        AppController.currentlyHandlingOfflineLoggerItems = currentlyHandlingOfflineLoggerItems;
    }
}
