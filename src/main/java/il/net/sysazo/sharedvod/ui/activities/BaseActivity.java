/*
 * Base activity that tracks network connectivity and moves the app into and out of an offline mode
 * backed by a local database. On its first resume it registers a PhoneStateBroadcastReceiver and
 * sets itself as the connectivity listener, and onPhoneStateChanged then routes each state to
 * internetIOn or internetIsOff. When the connection is lost, a check runs 2.5 seconds later. If
 * the device is still disconnected, the check saves the current universes and stack manager as
 * fallbacks and loads the side menu, translations and parameters from the offline database. It
 * then runs actions specific to the concrete activity type. When the connection returns, the
 * activity restores that fallback state, relaunches through the launch manager, resumes downloads,
 * dismisses error dialogs and sends pending offline logger items. Flags such as offline mode and
 * in settings live in AppController statics and are shared by every activity.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseActivity extends AppCompatActivity implements PhoneStateBroadcastReceiver.PhoneStateCallback {

    /**
     * Set in onStop and cleared at the end of onResume. While it is true, the next resume renews
     * the session, and handleBackFromSettingsIfNeeded skips its work unless AppController reports
     * in settings.
     */
    boolean isActivityOnBackground = false;
    /**
     * Sampled when the delayed no-connection check fires. It is cleared on reconnect so the flight
     * mode error is dismissed in place of the network dialog.
     */
    boolean isOnAirPlaneMode = false;

    /**
     * The connectivity filter is kept so that setBroadcastPhoneState can re-register a new
     * receiver with the same filter.
     */
    private IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private PhoneStateBroadcastReceiver broadcastPhoneState;
    /**
     * Holds 1 for wifi, 0 for mobile, and PhoneStateBroadcastReceiver.NOT_CONNECTED after a
     * disconnect. Every change is copied to AppController.setNetworkType.
     */
    private int networkType = 0;
    /**
     * Non-null while a delayed no-connection check has been scheduled. internetIOn clears the
     * reference so the next disconnect schedules a fresh check. The runnable itself re-reads
     * networkType when it fires.
     */
    private Handler noConnectionHandler;
    private DBOfflineDataManager dbOfflineDataManager;
    /**
     * Ensures handleBackFromOfflineModeIfNeeded acts once per offline period. enterOfflineMode
     * resets it to false.
     */
    private boolean backFromOfflineHandled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DRM SDK instance is created only when the phone state permissions check passes. This
        // is why initializeDrmAgent tests getInstance for null first.
        if (Utils.checkPhoneStatePermissions(this)) {
            DorsafenSdkInstance.createIfNeeded(getApplicationContext(), this);
        }
        // Loads the native libraries SQLCipher needs. This runs before the offline data manager is
        // created.
        SQLiteDatabase.loadLibs(this);
        initOfflineDbManager();
    }

    private void initOfflineDbManager() {
        // The manager is created lazily once for each activity instance and reused by the offline
        // and logger paths.
        if (dbOfflineDataManager == null){
            dbOfflineDataManager = new DBOfflineDataManager();
        }
    }

    public void initializeDrmAgent(){
        if (DorsafenSdkInstance.getInstance() != null){
            DorsafenSdkInstance.getInstance().initializeDrmAgent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing marks the app paused, turns session monitoring off and stops session processes.
        // Any exception there is swallowed so onPause still returns normally.
        AppController.activityPaused();
        try {
            AppController.setMonitoringSessionState(false);
            AppController.getSessionManager().stopAllProcesses();

        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is renewed only when returning from onStop, not after a pause that never
        // reached stop.
        if (isActivityOnBackground) {
            renewSession();
        }
        AppController.activityResumed();
        isActivityOnBackground = false;
        // The first resume registers the receiver, which then reports changes. Later resumes read
        // the current connectivity directly: offline while not in offline mode and not playing
        // shows the error, and online dismisses the network dialog and the downloads snackbar.
        if (broadcastPhoneState == null) {
            broadcastPhoneState = new PhoneStateBroadcastReceiver();
            registerReceiver(broadcastPhoneState, intentFilter);
            AppController.getInstance().setConnectivityListener(this);
        } else {
            if (!isNetworkAvailable()) {
                if (!AppController.isOfflineMode()) {
                    if (!AppController.getPlayingManager().isCurrentlyPlaying()) {
                        showErrorIfCurrentFragmentIsNotDownloads();
                    }
                }
            } else {
                ErrorManager.getInstance().dismissNetworkConnectivityErrorDialog();
                if (AppController.getDownload2GoManager().isDownloadsManagerFragmentVisible()) {
                    AppController.getDownload2GoManager().getDownloadsManagerFragment().dismissSnackBar();
                }
            }
        }
    }

    public int getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Returns the raw dpi bucket value, for example 480 on an xxhdpi screen, not a scale
        // factor.
        int density = dm.densityDpi;
        return density;
    }

    /**
     * Get the current application version
     */
    public String getAppVersion() {
        PackageInfo pInfo = null;
        PackageManager pManager = this.getPackageManager();

        try {
            // Reads versionName from this package's own PackageInfo, requested with no extra
            // flags.
            pInfo = pManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo.versionName;
    }

    public int getNetworkType() {
        // Returns the last value set by the connectivity callbacks: 1 for wifi, 0 for mobile,
        // NOT_CONNECTED after a loss, and 0 before any callback.
        return networkType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onResume ever registered the receiver.
        if (broadcastPhoneState != null) {
            unregisterReceiver(broadcastPhoneState);
        }
    }


    /**
     * This method handles state of internet
     */
    @Override
    public void onPhoneStateChanged(int phoneState) {
        // Mobile and wifi both go to internetIOn with the type, and NOT_CONNECTED goes to
        // internetIsOff. Any other value is ignored.
        switch (phoneState) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI:
                internetIOn(phoneState);
                break;
            case PhoneStateBroadcastReceiver.NOT_CONNECTED:
                internetIsOff();
                break;
        }
    }

    private void internetIsOff() {

        // The state is recorded before the delay, so the runnable can tell whether the connection
        // came back in between.
        networkType = PhoneStateBroadcastReceiver.NOT_CONNECTED;
        AppController.setNetworkType(networkType);

        // While a check is pending, repeated disconnect broadcasts do not schedule another one.
        if (noConnectionHandler == null) {
            noConnectionHandler = new Handler();

            final Runnable noConnectionRunnable = new Runnable() {
                @Override
                public void run() {
                    if (networkType == PhoneStateBroadcastReceiver.NOT_CONNECTED) {
                        isOnAirPlaneMode = isAirplaneModeOn(BaseActivity.this);
                        // The error is shown only to logged-in users and only when nothing is
                        // playing. Offline mode below is entered regardless of login.
                        if (AppController.getLoginManager().isLoggedIn()){
                            if (!AppController.getPlayingManager().isCurrentlyPlaying()) {
                                showErrorIfCurrentFragmentIsNotDownloads();
                            }
                        }

                        // The flag is set before enterOfflineMode, so a later disconnect while
                        // already offline does not reload the offline data.
                        if (!AppController.isOfflineMode()) {
                            AppController.setOfflineMode(true);
                            enterOfflineMode();
                        }
                    }
                }
            };

            // The delay is 1000 * 2 + 500 = 2500 ms, so a connection that returns within 2.5
            // seconds never triggers offline mode.
            noConnectionHandler.postDelayed(noConnectionRunnable, 1000 * 2 + 500);

        }
    }

    private void internetIOn(int phoneState) {

        ErrorManager errorManager = ErrorManager.getInstance();
        // Dropping the reference lets the next disconnect schedule a new check. Any runnable
        // already posted still fires, but it does nothing unless networkType is NOT_CONNECTED
        // again.
        if (noConnectionHandler != null) {
            noConnectionHandler = null;
        }

        // TYPE_WIFI maps to 1, and TYPE_MOBILE, the only other type routed here, maps to 0.
        networkType = phoneState == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        AppController.setNetworkType(networkType);


        // The steps run in this order. Restore from offline mode first, then handle a return from
        // settings and a foreign IP, which may put the app back into offline mode. Then resume
        // downloads and dismiss dialogs, and only then send the logger items.
        handleBackFromOfflineModeIfNeeded();

        handleBackFromSettingsIfNeeded(errorManager);

        handleForeignIpNetwork(errorManager);

        handlePausedRunningDownloadOnNetworkChange();

        errorManager.dismissFlightModeError();

        errorManager.dismissNetworkConnectivityErrorDialog();

        handleOfflinePlayingLoggerCalls();

    }

    /**
     * This runs only in MainActivity and resumes the current download when
     * getShouldDownloadWithNetworkRestrictions allows the new network. Exceptions are printed and
     * ignored.
     */
    private void handlePausedRunningDownloadOnNetworkChange() {
        try {
            if (this instanceof MainActivity) {
                if (AppController.getDownload2GoManager() != null) {
                    if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                        AppController.getDownload2GoManager().resumeCurrentDownloadOnNetworkChange();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleForeignIpNetwork(ErrorManager errorManager) {
        // On a non-Israeli IP, a logged-in user is moved into offline mode once and SharedVod
        // downloads are fetched. A user who is not logged in gets the no connection error unless
        // the downloads universe is current.
        if (!AppController.getIsIsraeliIp()) {
            if (AppController.getLoginManager().isLoggedIn()){
                if (!AppController.isOfflineMode()) {
                    AppController.setOfflineMode(true);
                    enterOfflineMode();
                    AppController.getDownload2GoManager().fetchSharedVodDownloads();
                }
            }else {
                showErrorIfCurrentFragmentIsNotDownloads();
            }
        }
    }

    private void handleBackFromSettingsIfNeeded(ErrorManager errorManager) {
        // This acts when AppController reports settings or the activity is in the foreground. With
        // the airplane flag set it only clears the flag and the flight mode error. Otherwise it
        // dismisses the network dialog and, if nothing is playing, brings the top activity back.
        if (AppController.isInSettings() || !isActivityOnBackground) {
            if (isOnAirPlaneMode) {
                isOnAirPlaneMode = false;
                errorManager.dismissFlightModeError();
            } else {
                errorManager.dismissNetworkConnectivityErrorDialog();
                if (AppController.getPlayingManager() != null && !AppController.getPlayingManager().isCurrentlyPlaying() && !isOnAirPlaneMode) {
                    backToCurrentActivity();
                }
            }
        }
    }

    private void handleBackFromOfflineModeIfNeeded() {
        // This runs only while offline mode is still on, once per offline period, and only for
        // these four activity types.
        if (AppController.isOfflineMode()) {
            if (!backFromOfflineHandled){
                if (this instanceof SplashActivity
                        || this instanceof MainActivity
                        || this instanceof ChannelEventsActivityTablets
                        || this instanceof ChannelEventsActivity) {

                    backFromOfflineHandled = true;
                    if (this instanceof MainActivity) {

                        // MainActivity restores the saved stack and hides the downloads snackbar.
                        // When nothing is playing it shows progress and relaunches, passing false
                        // if the fallback content is complete and true otherwise. While playing,
                        // it relaunches with false only when the fallback content is complete.
                        restoreStackManagerState();

                        if (AppController.getDownload2GoManager().isDownloadsManagerFragmentVisible()) {
                            AppController.getDownload2GoManager().getDownloadsManagerFragment().dismissSnackBar();
                        }

                        if (!AppController.getPlayingManager().isCurrentlyPlaying()){
                            Utils.showProgressDialog(AppController.checkWhichActivityContextNeed(getApplicationContext()));
                            if (isFallbackUniverseContentContainData()){
                                AppController.getLaunchManager().serviceActionLaunchApp(false);
                            }else {
                                AppController.getLaunchManager().serviceActionLaunchApp(true);
                            }
                        }else {
                            if (isFallbackUniverseContentContainData()) {
                                AppController.getLaunchManager().serviceActionLaunchApp(false);
                            }
                        }

                    } else {
                        // The splash and channel activities always relaunch with true.
                        AppController.getLaunchManager().serviceActionLaunchApp(true);
                    }
                }
            }
        }
    }

    /**
     * Returns false when the fallback list is null or empty. Otherwise the loop checks indices 0
     * to size - 2 for null or empty root categories. For example, a list of 3 checks indices 0 and
     * 1, and a list of 1 checks none and returns true.
     */
    private boolean isFallbackUniverseContentContainData() {

        boolean isContent = true;

        if (ApplicationContent.getInstance().getFallbackUniverseContent() != null){
            if (!ApplicationContent.getInstance().getFallbackUniverseContent().isEmpty()) {
                isContent = true;
            }else {
                isContent = false;
            }
        }else {
            isContent = false;
        }

        if (isContent){
            int contentSize = ApplicationContent.getInstance().getFallbackUniverseContent().size();
            ArrayList<UniverseContent> contentArray = ApplicationContent.getInstance().getFallbackUniverseContent();
            for (int i = 0; i < contentSize - 1; i++) {
                if (contentArray.get(i).getRootCategories() == null){
                    return false;
                }
                if (contentArray.get(i).getRootCategories().isEmpty()) {
                    isContent = false;
                    break;
                }
            }
            return isContent;
        }else {
            return false;
        }
    }

    /**
     * The fallback stack manager is copied back into AppController only when it holds at least one
     * stack manager.
     */
    public void restoreStackManagerState(){
        if (ApplicationContent.getInstance().getFallbackStackManager() != null){
            if (ApplicationContent.getInstance().getFallbackStackManager().getStackManagers() != null){
                if (!ApplicationContent.getInstance().getFallbackStackManager().getStackManagers().isEmpty()){
                    AppController.copyUniversalsStackManager(ApplicationContent.getInstance().getFallbackStackManager());
                }
            }
        }
    }

    public void enterOfflineMode(){
        // Clearing the guard lets the next reconnect run handleBackFromOfflineModeIfNeeded again.
        backFromOfflineHandled = false;
        // The online universes and stack manager are saved before offline data replaces them, so
        // reconnecting can restore them.
        setUpFallbackUniversalsArray();
        setUpFallbackStackManager();
        ArrayList<SideMenuObject> items = dbOfflineDataManager.getSideMenuList();
        // A null side menu from the database means there is no offline data. In that case only the
        // no connection error is shown, and only when nothing is playing.
        if (items != null){
            setUpOfflineData(items);
            // Actions are chosen by concrete activity type. An activity of any other type only
            // gets the offline data loaded.
            if (this instanceof SplashActivity) {
                splashActivityEnterOfflineModeActions();
            } else if (this instanceof MainActivity) {
                mainActivityEnterOfflineModeActions();
            } else if (this instanceof ChannelEventsActivityTablets) {
                channelsTabletsEnterOfflineModeActions();
            } else if (this instanceof ChannelEventsActivity) {
                channelsEnterOfflineModeActions();
            }
        }else {
            if (!AppController.getPlayingManager().isCurrentlyPlaying()){
                showErrorIfCurrentFragmentIsNotDownloads();
            }
        }

    }

    /**
     * The fallback is overwritten only by a non-empty stack, so an empty current stack keeps the
     * earlier saved one.
     */
    private void setUpFallbackStackManager() {
        if (AppController.getUniversalsStackManager() != null){
            if (AppController.getUniversalsStackManager().getStackManagers() != null){
                if (!AppController.getUniversalsStackManager().getStackManagers().isEmpty()){
                    ApplicationContent.getInstance().setFallbackStackManager(AppController.getUniversalsStackManager());
                }
            }
        }
    }

    /**
     * If the downloads manager is not visible, the no connection error is shown. Otherwise its
     * snackbar and the data not available dialog are shown on the activity held by the static
     * getContext. Either way the progress dialog is dismissed.
     */
    private void channelsTabletsEnterOfflineModeActions() {
        if (!AppController.getDownload2GoManager().isDownloadsManagerFragmentVisible()) {
            ErrorManager.getInstance().showNoConnectionError();
        } else {
            AppController.getDownload2GoManager().getDownloadsManagerFragment().showSnackBar();
            ((ChannelEventsActivityTablets) ChannelEventsActivityTablets.getContext()).showDataNotAvailableDialog(true);
        }
        Utils.dismissProgressDialog();
    }

    private void channelsEnterOfflineModeActions() {
        if (!AppController.getDownload2GoManager().isDownloadsManagerFragmentVisible()) {
            ErrorManager.getInstance().showNoConnectionError();
        } else {
            AppController.getDownload2GoManager().getDownloadsManagerFragment().showSnackBar();
            ((ChannelEventsActivity) ChannelEventsActivity.getContext()).showDataNotAvailableDialog(true);
        }
        Utils.dismissProgressDialog();
    }

    private void setUpOfflineData(ArrayList<SideMenuObject> items) {
        // The side menu goes to ApplicationContent, and translations and parameters from the
        // offline database go to GeneralDeclaration.
        ApplicationContent.getInstance().setMenuObjects(items);
        GeneralDeclaration.getInstance().initDataWithTranslations(dbOfflineDataManager.getTranslationsArray());
        GeneralDeclaration.getInstance().initDataWithGDParameters(dbOfflineDataManager.getGDParametersArray());
    }

    private void setUpFallbackUniversalsArray() {
        // When the current universe list is null, the earlier fallback is left unchanged.
        if (ApplicationContent.getInstance().getUniverseContentArrayList() != null){
            ApplicationContent.getInstance().setFallbackUniverseContent(ApplicationContent.getInstance().getUniverseContentArrayList());
        }
    }

    private void mainActivityEnterOfflineModeActions() {

        // Nothing is shown while media is playing. Otherwise the error and the data not available
        // message appear, or the downloads snackbar if that screen is visible.
        if (!AppController.getPlayingManager().isCurrentlyPlaying()){
                    if (!AppController.getDownload2GoManager().isDownloadsManagerFragmentVisible()) {
                        showErrorIfCurrentFragmentIsNotDownloads();
                        MainActivity.getInstance().showDataNotAvailableMessage(true);
                    } else {
                        AppController.getDownload2GoManager().getDownloadsManagerFragment().showSnackBar();
                    }
        }
    }

    /**
     * The splash unbinds its services, opens MainActivity with "show_no_connection" set to true,
     * plays the slide animation and finishes itself.
     */
    private void splashActivityEnterOfflineModeActions() {
        ((SplashActivity) this).unBindServices();
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.putExtra("show_no_connection", true);
        startActivity(mainActivityIntent);
        overridePendingTransition(R.anim.main_activity_slide_in_from_bottom, R.anim.main_activity_slide_out_to_bottom);
        finish();
    }

    private void backToCurrentActivity() {
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the top activity of the first running task and restarts it with CLEAR_TOP and
            // SINGLE_TOP, so an existing instance is brought forward rather than stacked. A class
            // that cannot be loaded skips the restart but still clears the in settings flag. Other
            // exceptions are swallowed before the flag is cleared.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            String runningActivity = taskInfo.get(0).topActivity.getClassName();
            Class activityClass;
            try {
                activityClass = Class.forName(runningActivity);
                Intent intent = new Intent(this, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if (activityClass.getName().equals(SplashActivity.class.getName())) {
                    // The launched flag is reset before the splash is restarted.
                    SplashActivity.setIsAppLaunched(false);
                }
                startActivity(intent);
            } catch (ClassNotFoundException e) {
            }
            AppController.setInSettings(false);

        } catch (Exception e) {
        }
    }

    private void handleOfflinePlayingLoggerCalls() {
        if(this instanceof MainActivity){
            // This runs only in MainActivity when the database holds pending logger items. The
            // handling flag is set before the send, so a second reconnect during sending does not
            // start another send.
            if (dbOfflineDataManager.offlineLoggerItemsExist()){
                if (!AppController.isCurrentlyHandlingOfflineLoggerItems()) {
                    AppController.setCurrentlyHandlingOfflineLoggerItems(true);
                    AppController.getLoginManager().serviceActionSendOfflineLoggerPendingItems();
                }
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports connected. A null active network
        // counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static boolean isAirplaneModeOn(Context context) {
        // The setting defaults to 0 when absent, and any non-zero value means airplane mode is on.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Subclasses implement this. onResume calls it only after the activity has passed through
     * onStop.
     */
    public abstract void renewSession();

    public void setBroadcastPhoneState(){
        // The current receiver must already be registered, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(broadcastPhoneState);
        broadcastPhoneState = new PhoneStateBroadcastReceiver();
        registerReceiver(broadcastPhoneState, intentFilter);
        AppController.getInstance().setConnectivityListener(this);
    }

    public void showErrorIfCurrentFragmentIsNotDownloads(){
        ErrorManager errorManager = ErrorManager.getInstance();
        // The error is shown unless the current universe id parses to 500, the downloads universe.
        // For example, "500" suppresses it, while a null manager, an empty id or "42" shows it. A
        // non-numeric id makes Integer.parseInt throw NumberFormatException.
        if (!(AppController.getUniversalsStackManager() != null
                && !AppController.getUniversalsStackManager().getUNIVERSE_ID().isEmpty()
                && UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID == Integer.parseInt(AppController.getUniversalsStackManager().getUNIVERSE_ID()))){
            errorManager.showNoConnectionError();
        }
    }
}
