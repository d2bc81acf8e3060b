/*
 * Runs the launch screen: it plays a splash video, starts and binds the launch/login and metadata
 * services, and routes their broadcast results and the LoginManager callbacks into login dialogs
 * and then MainActivity. onCreate wires the receivers and the managers, and onResume binds the
 * services and registers the local receivers. The first service connection in a process starts the
 * READ_PHONE_STATE check, and only a grant creates the SDK instance and asks the launch manager to
 * launch the app. Login steps then show the login fragment, the SMS token popup or the account
 * picker, and a successful step calls startMainActivity. onPause unbinds, stops both services and
 * unregisters the receivers, so each resume rebinds from scratch.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.managers.VolumeStateManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.NotificationChannelManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.models.UniversalsDataWerraper;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.costum_views.MutedVideoView;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.advertise.AdvertiseDialogFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the listener for both broadcast receivers, the LoginManager, the terms dialog, the SMS
 * receiver and the ErrorManager, so results from all of them land on this one activity.
 */
public class SplashActivity extends BaseActivity implements LoginReceiver.DataReceiverListener,
        MetaDataReceiver.MetaDataReceiverListener,
        LoginManager.LoginManagerCallbacks, LegalConditionsFragment.LegalConditionsFragmentListener,
        IncomingSmsReceiver.IncomingSmsReceiverListener,ErrorManager.ErrorManagerListener, LoginManager.IAdvertiseUI{

    @Override
    public void showAdvertise() {

        // In offline mode nothing happens, and finishAdvertise is not called either.
        if (!AppController.isOfflineMode()){
            String dialogImage = null;
            if ( GeneralDeclaration.getInstance().getAdvertiseOffers()!=null ){
                // Tablets read entry 1 of the offers list and phones read entry 0, so on a tablet
                // the list needs at least two maps.
                if ( Utils.isTablet( getApplicationContext() ) ){
                    dialogImage = GeneralDeclaration.getInstance().getAdvertiseOffers().get(1).get("image");}else{
                    dialogImage = GeneralDeclaration.getInstance().getAdvertiseOffers().get(0).get("image");
                }

                // A non-empty image shows the dialog. Here finishAdvertise is not called, so the
                // dialog path does not release the login flow from this method.
                if ( dialogImage!=null && (!dialogImage.isEmpty()) ){

                    AdvertiseDialogFragment advertiseDialog = new AdvertiseDialogFragment();
                    advertiseDialog.show( getSupportFragmentManager(), AdvertiseDialogFragment.class.getName() );
                }
            }

            // This covers both a null offers list and an image that is missing or empty; either
            // way the login manager is told the advertise step is done at once.
            if (dialogImage==null || dialogImage.isEmpty() ){

                AppController.getLoginManager().finishAdvertise();
            }
        }
    }



    private LaunchAndLoginService launchAndLoginService = null;
    private MetaDataService metaDataService = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LoginReceiver myReceiver;
    private MetaDataReceiver metaDataReceiver;
    /**
     * Set from bindService's return value in onResume and cleared in unBindServices; unbindService
     * is only called while this is true.
     */
    private boolean mBoundLaunchAndLogin = false;
    private boolean mBoundMetaData = false;
    private MutedVideoView videoView;
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private IntentFilter intenetFilter;
    private ImageView logoImageView;
    private ProgressBar progressBar;
    private TextView isDebugText;
    private TextView versionNumberText;
    /**
     * Set just before MainActivity is started; onDestroy reads it to decide whether to stop the
     * services.
     */
    private boolean mainActivityCalled = false;
    private LoginFragment loginFragment;
    private LoginTokenPopup tokenPopup;
    private LoginManager loginManager;
    private IncomingSmsReceiver smsReceiver;
    /**
     * Static, so the value outlives this activity instance.
     */
    private static boolean isSmsRegistered = false;
    private int smsCounter = 0;

    /**
     * Static per process: it makes the first launch-service connection run checkPermissions once.
     * Later reconnects skip it until onDestroy or setIsAppLaunched resets the flag.
     */
    private static boolean isAppLaunched = false;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare
     * against it.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * On API 28 and above, the app launch waits until every entry here is granted.
     */
    private static final String[] PERMISSIONS_REQUIRED =
            {
                    Manifest.permission.READ_PHONE_STATE
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A launch intent that carries a data URI is handled as a deep link before any view
        // exists.
        getIntentData();
        // Receivers are created here but only registered in onResume, which needs them non-null.
        initReceivers();
        // The layout must be set before setUpUiElements looks up its views.
        setContentView(R.layout.activity_splash);
        initServices();
        loginManager = AppController.getLoginManager();
        // Stores back the same instance that was just read, so the controller's manager and this
        // field are one object.
        AppController.setLoginManager(loginManager);
        loginManager.setAdvertise(this);
        GeneralUtils.getInstance().init(SplashActivity.this);
        // Registering as callbacks before onResume binds the service means the binder and the
        // later login steps reach this activity.
        AppController.getLoginManager().setloginManagerCallbacks(this);
        setUpUiElements();
        initReleaseVersion();
        initNotificationChannelManager();

        // Tablets are held in landscape. getSplashVideoUriByFlavore also uses Utils.isTablet to
        // pick the tablet video.
        if (Utils.isTablet(this)) {
            Utils.lockOrientationLandscape(this);
        }

    }

    private void initReceivers() {
        myReceiver = new LoginReceiver();
        myReceiver.setListener(this);

        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }

    private void initServices() {

        launchAndLoginService = ServicesManager.getLaunchAndLoginService();

        startService(new Intent(this, LaunchAndLoginService.class));

        metaDataService = ServicesManager.getMetaDataService();

        startService(new Intent(this, MetaDataService.class));
    }



    /**
     * Runs on every online resume, so the clip restarts whenever the activity returns to the
     * foreground.
     */
    private void initVideoByFlavore() {

        Uri videoUri = getSplashVideoUriByFlavore();

        videoView.setVideoURI(videoUri);
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // The spinner appears only once the clip has finished, covering any wait left
                // after the video.
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initNotificationChannelManager() {

        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannelManager.initAppNotificationChannels(this);
        }
    }

    private void setUpUiElements() {

        videoView = (MutedVideoView) findViewById(R.id.splash_video);

        progressBar = (ProgressBar) findViewById(R.id.splash_activity_mobile_progress_bar);
        isDebugText = (TextView) findViewById(R.id.isDebugText);
        versionNumberText = (TextView) findViewById(R.id.versionNumberText);

        initApplicationSoundState();
    }

    private void initApplicationSoundState() {

        VolumeStateManager.initApplicationSoundState(this);
    }

    /**
     * A failed package lookup leaves info null and only prints the stack trace.
     */
    private void initReleaseVersion() {

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Non-release builds show a debug label and the version name; release builds only
        // initialise Firebase Analytics.
        if ( !AppController.isRelease() ){

            isDebugText.setVisibility(View.VISIBLE);
            isDebugText.setText("DEBUG: "+" ");
            versionNumberText.setText(info.versionName);}else{
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
    }

    private void startMainActivity() {

        // Must be set before finish() so that onDestroy sees it and leaves the services running
        // for MainActivity.
        mainActivityCalled = true;

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.main_activity_slide_in_from_bottom, R.anim.main_activity_slide_out_to_bottom);
        // The splash is finished, so Back from MainActivity does not return here.
        finish();
    }

    public Uri getSplashVideoUriByFlavore() {

        Uri videoUri;

        switch (AppController.getFlavoreName()){

            case "play":{

                videoUri = Uri.parse("android.resource://"
                        + getPackageName() + "/"
                        + R.raw.play_splash_video);

                break;
            }
            case "next":{


                if (Utils.isTablet(this)) {

                    videoUri = Uri.parse("android.resource://"
                            + getPackageName() + "/"

                            + R.raw.next_splash_video_tablets);
                }else {
                    videoUri = Uri.parse("android.resource://"
                            + getPackageName() + "/"
                            + R.raw.next_splash_video);
                }


                break;
            }
            case "tricom":{

                videoUri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131820544");

                break;
            }
            default:

                videoUri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131820544");

                break;
        }

        return videoUri;
    }

    private void showTermsDialog() {

        LegalConditionsFragment termsDialog =
                new LegalConditionsFragment(this,R.style.DialogStyle);

        termsDialog.setListener(this);

        termsDialog.show();

    }

    /**
     * The binder is cast both to LocalBinder, to reach the service object, and to
     * IFetchDataService, so the service's binder has to implement both.
     */
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // We've bound to LocalService, cast the IBinder and get LocalService instance
            LaunchAndLoginService.LocalBinder binder = (LaunchAndLoginService.LocalBinder) service;
            launchAndLoginService = binder.getService();
            mBoundLaunchAndLogin = true;
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) service;

            // Both managers receive the same binder interface, and the launch manager call in the
            // permission flow sends its requests through it.
            if(loginManager != null)
                loginManager.setServiceBinder(launchAndLoginInterface);

            if (AppController.getLaunchManager() != null) {
                AppController.getLaunchManager().setServiceBinder(launchAndLoginInterface);
            }

            // Only the first connection in the process starts the permission flow. Each resume
            // rebinds, and without this guard every resume would show the permission dialogs
            // again.
            if(!isAppLaunched) {
                isAppLaunched = true;
                checkPermissions();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            // Only the service reference is cleared; mBoundLaunchAndLogin stays true, so
            // unBindServices still unbinds this connection.
            launchAndLoginService = null;
        }
    };

    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
            metaDataService = binder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) service;

            // The metadata binder goes to the metadata manager only when it exists, while the
            // favorites manager always receives it.
            if (AppController.getMetaDataManager() != null) {
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            }

            AppController.getFavoritesManager();
            AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            metaDataService = null;

        }
    };

    @Override
    public void dismissProgresssBar() {

        Utils.dismissProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Offline mode skips the video, the binding and the receiver registration, so none of the
        // service-driven callbacks arrive.
        if ( !AppController.isOfflineMode() ){

            initVideoByFlavore();

            ErrorManager.getInstance().setContext(this);
            ErrorManager.getInstance().setErrorManagerListener(this);
            // BIND_AUTO_CREATE recreates a service that onPause stopped, so each resume brings
            // both services back.
            mBoundLaunchAndLogin = bindService(new Intent(getApplicationContext(),LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
            mBoundMetaData = bindService(new Intent(getApplicationContext(),MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
            // These action strings must match what the services broadcast through
            // LocalBroadcastManager, or the results never arrive here.
            IntentFilter intentFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
            intentFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute");

            LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);

            IntentFilter metaDataServiceIntentFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
            metaDataServiceIntentFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");

            LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, metaDataServiceIntentFilter);
        }


        // Set by the settings-button dialog; coming back from the system settings screen re-runs
        // the permission check, even in offline mode.
        if(AppController.isInSettings()) {
            AppController.setInSettings(false);
            checkPermissions();
        }
    }

    @Override
    protected void onPause() {

        // Unbinding comes before super.onPause and also stops both services and closes the
        // dialogs.
        unBindServices();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void renewSession() {

        // The return value is not used.
        AppController.getIsLoggedIn();

    }

    @Override
    public void onThrowToRegistrationError() {

        // A registration error falls back to an anonymous login.
        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();

    }

    /**
     * Handles results from the login and launch services, keyed by the request code. Each case
     * reads a boolean extra of the same name as the code, and any exception is printed and
     * swallowed.
     */
    @Override
    public void upDateUi(String requestCodeStr, Intent intent) {

        switch (requestCodeStr){

            case "executeAnonymousLogin": {

                Utils.dismissProgressDialog();

                try{
                    if ( intent.getBooleanExtra("executeAnonymousLogin",false) ) ;}catch (Exception e){
                    e.printStackTrace();
                }

                break;
            }

            case "launch_app": {

                Utils.dismissProgressDialog();

                try {

                    // A launch that failed with GO_OFFLINE set to true enters offline mode.
                    // Outside an Israeli IP it first loads the silent-login parameters from the
                    // database.
                    if (intent.getBooleanExtra("launch_app", false)) ;else{if (intent.hasExtra("GO_OFFLINE")) {
                        if (intent.getBooleanExtra("GO_OFFLINE", false)) {

                            if (!AppController.getIsIsraeliIp()) {
                                AppController.getLoginManager().initSilentLoginParamsFromDataBase();
                                Utils.dismissProgressDialog();
                            }

                            super.enterOfflineMode();
                        }

                    }}
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case  "launch_login" : {

                Utils.dismissProgressDialog();

                try{

                    if ( intent.getBooleanExtra("launch_login",false) ){}
                    else{

                        // On a failed login, an open token popup is closed.
                        if ( tokenPopup != null ){

                            if ( tokenPopup.isShowing() ){

                                tokenPopup.dismiss();
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            }

            case "continue_login_with_sms_token": {

                try {

                    if (intent.getBooleanExtra("continue_login_with_sms_token", false)) {

                        // The popup is a dialog, so it is dismissed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (tokenPopup != null){

                                    tokenPopup.dismiss();
                                }
                            }
                        });

                        if (UserLoginData.getUser().getAccountsArray() != null) {

                            // The progress dialog is closed here only when the user has more than
                            // one account; with one or none it is left as it is.
                            if (UserLoginData.getUser().getAccountsArray().size() > 1) {

                                Utils.dismissProgressDialog();
                            }
                        }

                        // Bookmarks are merged before MainActivity starts, so it opens with the
                        // merged set.
                        BookMarksCoordinator.mergeAllBookmarks();

                        if (loginFragment != null) {
                            loginFragment.dismiss();
                        }

                        startMainActivity();

                    } else {
                        Utils.dismissProgressDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case "continue_login_sequence_with_chosen_account":{


                try {

                    if (intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {


                        Utils.dismissProgressDialog();

                        // Without a login fragment, nothing in this success branch runs: no merge,
                        // no dismiss and no navigation.
                        if (loginFragment != null) {

                            BookMarksCoordinator.mergeAllBookmarks();

                            loginFragment.dismiss();

                            startMainActivity();

                        }

                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            }

            case "startSilentLoginOrAnonymousSignIn": {

                Utils.dismissProgressDialog();
                try {

                    boolean isAnonymousSignIn = intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case "get_terms_of_service": {

                try {

                    // On success the terms dialog opens and the progress dialog stays up; it is
                    // only dismissed on failure.
                    if (intent.getBooleanExtra("get_terms_of_service", false)) {

                        showTermsDialog();

                    } else {

                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

        }

    }

    @Override
    public void onDataLoaded(String requestCodeStr, Intent intent) {

        // The progress dialog is closed for every request code before the switch.
        Utils.dismissProgressDialog();

        switch (requestCodeStr) {

            case "fetch_app_content":{

                Utils.dismissProgressDialog();

                try {

                    // A successful content fetch only goes on to MainActivity for a logged-in
                    // user; otherwise the splash stays on screen.
                    if ( intent.getBooleanExtra("fetch_app_content",false) ){

                        if ( AppController.getIsLoggedIn() ){

                            startMainActivity();
                        }
                    }

                }catch (Exception e){

                    e.printStackTrace();
                }

                break;
            }

            case "getNodesForMetaDataAndParentNodeId": {

                try {

                    // This case and the favorites and promotions cases parse the returned JSON and
                    // only show it in a toast.
                    if (intent.getStringExtra("getNodesForMetaDataAndParentNodeId") != null) {

                        Nodes node = new Nodes();

                        node.parcleJsonObject(intent.getStringExtra("getNodesForMetaDataAndParentNodeId"));

                        Toast.makeText(this, node.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case "getEditorialsForMetaDataAndParentNodeId": {

                try {

                    if (intent.getStringExtra("getEditorialsForMetaDataAndParentNodeId") != null) {

                        Editorials editorial = new Editorials();

                        editorial.parcleJsonObject(intent.getStringExtra("getEditorialsForMetaDataAndParentNodeId"));

                        Toast.makeText(this, editorial.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case "getPromotionsForMetaDataAndParentNodeId": {

                try {

                    if (intent.getStringExtra("getPromotionsForMetaDataAndParentNodeId") != null) {

                        // Only "Nodes" parses as Nodes; any other parseType value is parsed as
                        // Editorials.
                        if (intent.getStringExtra("parseType").equals("Nodes")) {

                            Nodes nodesPromotion = new Nodes();

                            nodesPromotion.parcleJsonObject(intent.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));

                            Toast.makeText(this, "nodes", Toast.LENGTH_LONG).show();
                        } else {

                            Editorials editorialsPromotion = new Editorials();

                            editorialsPromotion.parcleJsonObject(intent.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));

                            Toast.makeText(this, "editorials", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case "getFavorites": {

                try {

                    if (intent.getStringExtra("getFavorites") != null) {

                        BaseObjectsList objectsList = new BaseObjectsList();

                        objectsList.parcleJsonObject(intent.getStringExtra("getFavorites"));

                        Toast.makeText(this, objectsList.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case "continueFetchAppContentAfterPrimaryUniverseFetched": {

                try {
                    if ( intent.getBooleanExtra("continueFetchAppContentAfterPrimaryUniverseFetched", false) ){

                        // Wraps the universe list already held in ApplicationContent and stores
                        // its JSON as the root universe content in the database before navigating.
                        UniversalsDataWerraper rootUniverseDataContent =
                                new UniversalsDataWerraper(ApplicationContent.getInstance().getUniverseContentArrayList());

                        AppController.getDbUniverseContentManager().insertRootUniverseContent(rootUniverseDataContent.createJsonObject());

                        if ( AppController.getIsLoggedIn() ){

                            startMainActivity();
                        }
                    }
                }catch (Exception e){

                    e.printStackTrace();
                }

                break;}
        }
    }

    @Override
    public void showFirstStepLogin() {

        // A new fragment is created on each call, and its listener is the LoginManager rather than
        // this activity.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");

    }

    @Override
    public void showSmsTokenPopup() {

        // The receiver is registered before the popup shows, so a token SMS that arrives while the
        // popup opens is still delivered.
        isSmsRegistered = true;

        initSmsReceiver();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (tokenPopup != null){

                    // A popup already on screen is switched to its resend state instead of opening
                    // a second one.
                    if(tokenPopup.isShowing()){

                        tokenPopup.hideProgressBarAndShowResendBtn();

                    }else{

                        tokenPopup = new LoginTokenPopup(SplashActivity.this, R.style.DialogStyle);
                        tokenPopup.show();
                    }

                }else{

                    tokenPopup = new LoginTokenPopup(SplashActivity.this, R.style.DialogStyle);
                    tokenPopup.show();
                }
            }
        });
    }

    private void initSmsReceiver() {
        // A receiver left from an earlier request (resend) is replaced, so one SMS is read once.
        if (smsReceiver != null) {
            try {
                // onSmsReceived already unregisters the receiver but keeps the field, so this call
                // can hit a receiver that is no longer registered. The IllegalArgumentException
                // Android throws in that case is ignored.
                unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException alreadyUnregistered) {
            }
        }
        smsReceiver = new IncomingSmsReceiver(this);
        registerReceiver(smsReceiver, new IntentFilter(IncomingSmsReceiver.SMS_RECEIVED_ACTION));
    }

    private boolean checkSmsPermission() {

        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showAccountsPopup(ArrayList<String> accounts) {

        // The picker gets the raw account list; which account is chosen is handled by the dialog.
        Utils.AccountsPickerDialog accountPickerDialog = new Utils.AccountsPickerDialog(SplashActivity.this, accounts);
        accountPickerDialog.show();
    }

    @Override
    public void showProgressBar() {
        // The dialog is posted to the UI thread so the call also works from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(SplashActivity.this);
            }
        });

    }

    @Override
    public void showRegistrationWebView() {


        // The registration URL comes from the "registerUrl" entry in the global parameters and
        // opens in whatever app handles ACTION_VIEW for it.
        Map<String,Object> gdParameters = GeneralDeclaration.getInstance().getData().getGdParametersArr();
        String registrationUrl = (String) gdParameters.get("registerUrl");

        Uri uri = Uri.parse(registrationUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);

    }

    @Override
    public void onLoginFragmentDismissed() {

        // Closing the login fragment skips the rest of the login flow and goes straight to
        // MainActivity.
        startMainActivity();
    }

    @Override
    public void startMainActivityWithRoot() {

        startMainActivity();
    }

    @Override
    public void onSmsReceived( String token) throws Exception {

        if ( tokenPopup != null ){

            // The token is only passed on to a popup that exists. The receiver is unregistered
            // either way, so one SMS ends the listening.
            tokenPopup.setToken(token);
        }

        unregisterReceiver(smsReceiver);
    }

    /**
     * Any denial, or an empty result array as when the request is interrupted, loops back to
     * checkPermissions, which picks the next dialog. Only a full grant creates the
     * DorsafenSdkInstance and launches. The request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length > 0) {

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {

                    // Once the first-launch flag has been cleared, this call goes on to
                    // handleAppLaunchPermissions, which shows either the request dialog again or
                    // the settings dialog.
                    checkPermissions();
                    return;
                }
            }

            // This matches the grant branch of checkPermissions, so both routes start the launch
            // the same way.
            DorsafenSdkInstance.createIfNeeded(this.getApplicationContext(), this);
            AppController.getLaunchManager().serviceActionLaunchApp(true);
        } else {

            checkPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resetting the static guard lets the next SplashActivity run checkPermissions again on
        // its first service connection.
        isAppLaunched = false;

        // When MainActivity was started, the services are left alone for it; otherwise both are
        // stopped with the splash.
        if (!mainActivityCalled) {
            if (launchAndLoginService != null)
                launchAndLoginService.stopSelf();

            if(metaDataService != null)
                metaDataService.stopSelf();
        }
    }

    /**
     * Lets other code re-arm or suppress the one-time permission check for this process.
     */
    public static void setIsAppLaunched(boolean isAppLaunched) {

        SplashActivity.isAppLaunched = isAppLaunched;
    }

    private void checkPermissions() {

        // Below API 28 the app launches at once with no permission check.
        if(Build.VERSION.SDK_INT >= 28) {

            SharedPreferences pref = getSharedPreferences("shared_pref_d2go", MODE_PRIVATE);
            if (checkPermission(PERMISSIONS_REQUIRED)) {

                DorsafenSdkInstance.createIfNeeded(this.getApplicationContext(), this);
                AppController.getLaunchManager().serviceActionLaunchApp(true);
            }
            else if (pref.getBoolean("OB", true)) {

                SharedPreferences.Editor editor = getSharedPreferences("shared_pref_d2go", MODE_PRIVATE).edit();
                editor.putBoolean("OB", false);
                editor.apply();

                handleFirstAppLaunchPermissions();

            } else {

                handleAppLaunchPermissions();
            }
        } else {

            DorsafenSdkInstance.createIfNeeded(this.getApplicationContext(), this);
            AppController.getLaunchManager().serviceActionLaunchApp(true);
        }
    }

    /**
     * The loop stops at the first permission whose rationale flag is false. The explanation
     * dialog, whose button opens the system permission request, is only shown when such a
     * permission exists; with the one permission listed, that means when its rationale flag is
     * false.
     */
    private void handleFirstAppLaunchPermissions(){

        boolean shouldShowRequestPermissionRationale = true;

        for (String permission:PERMISSIONS_REQUIRED)
        {

            shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            if(!shouldShowRequestPermissionRationale)
                break;
        }

        if(!shouldShowRequestPermissionRationale)
        {

            String msg = getFirstAppLaunchDialogMessage();

            // Not cancelable, so the user can only continue through the request button.
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getFirstLaunchPositiveButtonText(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            ActivityCompat.requestPermissions(SplashActivity.this, PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * A permission whose rationale flag is false gets a dialog that opens the app's system
     * settings page, and the loop stops there. If every permission returns true, the loop ends
     * with true and the dialog below requests the permissions again.
     */
    private void handleAppLaunchPermissions(){

        boolean shouldShowRequestPermissionRationale = false;

        for (String permission:PERMISSIONS_REQUIRED)
        {

            shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            if(!shouldShowRequestPermissionRationale)
            {
                String msg = getAppLaunchDialogMessage();

                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Marks the trip to settings so that onResume runs
                                // checkPermissions again when the user comes back.
                                AppController.setInSettings(true);
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .create()
                        .show();
                break;
            }
        }

        if(shouldShowRequestPermissionRationale) {

            String msg = getAppLaunchDialogMessage();

            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ActivityCompat.requestPermissions(SplashActivity.this, PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    private boolean checkPermission(String[] permissions) {

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Called from onPause. The bound flags guard each unbindService, because unbinding a
     * connection that is not bound throws IllegalArgumentException.
     */
    public void unBindServices(){

        // Unbind from the service
        if (mBoundLaunchAndLogin) {
            unbindService(launchAndLoginServiceServiceConnection);
            mBoundLaunchAndLogin = false;
        }

        if (mBoundMetaData) {
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }

        // The services are stopped on every pause, not only at exit; onResume's BIND_AUTO_CREATE
        // starts them again.
        if (launchAndLoginService != null)
            launchAndLoginService.stopSelf();

        if(metaDataService != null)
            metaDataService.stopSelf();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);

        // Any exception from closing the progress or error dialog is printed and does not stop the
        // pause.
        try {
            Utils.dismissProgressDialog();
            ErrorManager.getInstance().dismissErrorDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getIntentData() {

        if (getIntent().getData() != null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if ( !AppController.isOfflineMode() ){

            // With no live MainActivity the link is parsed here for later use; otherwise a
            // MainActivity is brought forward with the link.
            if (MainActivity.getInstance() == null) {

                handleDeepLinkWhileAppIsClose();

            } else {

                handleDeepLinkWhileAppIsOpenAfterSplashActivity();

            }
        }
    }

    private void handleDeepLinkWhileAppIsClose() {
        //the deep link is taken from the "deeplink" extra or else from the intent data.

        String deepLinkString = null;

        // When the app is closed, a "deeplink" extra takes precedence over the intent's data URI.
        if (getIntent().getExtras() != null && getIntent().getExtras().keySet() != null && getIntent().getExtras().containsKey("deeplink")) {

            deepLinkString = getIntent().getExtras().getString("deeplink");

        } else {

            if (getIntent().getData() != null) {
                deepLinkString = getIntent().getData().toString();
            }
        }

        if (deepLinkString != null) {
            AppController.getDeepLinkManager().parseDeepLink(deepLinkString);
        }
    }

    private void handleDeepLinkWhileAppIsOpenAfterSplashActivity() {

        //OPENING A NEW MAIN NAVIGATION ACTIVITY

        Intent intent = new Intent(this, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, delivering this intent to its
        // onNewIntent instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();

        // Here the data URI takes precedence over the "deeplink" extra, the reverse of the order
        // used when the app is closed. Without either, MainActivity is started with no link
        // bundle.
        if (getIntent().getData() != null) {

            bundle.putString("DEEP_LINK", getIntent().getData().toString());
            intent.putExtra("DEEP_LINK_BUNDLE", bundle);

        } else {

            if (getIntent().getExtras() != null && getIntent().getExtras().keySet() != null && getIntent().getExtras().containsKey("deeplink")) {

                bundle.putString("DEEP_LINK", getIntent().getExtras().getString("deeplink"));
                intent.putExtra("DEEP_LINK_BUNDLE", bundle);
            }
        }

        startActivity(intent);
        overridePendingTransition(R.anim.main_activity_slide_in_from_bottom, R.anim.main_activity_slide_out_to_bottom);
        finish();
    }

    /**
     * This message is shared by the settings dialog and the repeat-request dialog in
     * handleAppLaunchPermissions.
     */
    private String getAppLaunchDialogMessage(){

        return "היי,\n\n"+
               "שנייה לפני שמתחילים ..."+
               "כדי לאפשר לנו לנהל את החיבור שלך בצורה מאובטחת ורציפה נצטרך ממך גישה לקריאת מצב הטלפון.\n\n"+
                "אנא אשר את הגישה ל-\"טלפון\" בתפריט הרשאות האפליקציה שבמסך הגדרות המכשיר";
    }

    /**
     * Shown only by the first-launch dialog, before the system permission request.
     */
    private String getFirstAppLaunchDialogMessage(){

        return "היי,\n\n" +
                "שנייה לפני שמתחילים ..." +
                "כדי לאפשר לנו לנהל את החיבור שלך בצורה מאובטחת ורציפה נצטרך ממך גישה לקריאת מצב הטלפון.\n\n" +
                "אנא אשר את הגישה בבקשת ההרשאה שתופיע לאחר הודעה זו.";
    }

    /**
     * Button label for the first-launch dialog, whose click requests the permission.
     */
    private String getFirstLaunchPositiveButtonText() {
        return "מאשר";
    }

    /**
     * Button label used by both dialogs in handleAppLaunchPermissions, whether the click opens
     * settings or requests the permission.
     */
    private String getPositiveButtonText() {
        return "להגדרות";
    }
}
