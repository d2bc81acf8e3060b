/*
 * Drives the login and content-fetch flows through two background services and reports each result
 * as a toast. onCreate builds the two broadcast receivers with this activity as their listener,
 * starts both services, wires the buttons and registers a new LoginManager with AppController.
 * onStart binds the services, and each connection hands its binder to the matching managers so
 * that button clicks can reach the services. Results return through the receivers, which are
 * registered only between onResume and onPause, to the update callbacks; these dismiss the shared
 * progress dialog and toast the result. LoginManager calls back into this activity to show the
 * login fragment, the SMS token popup or the account chooser.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.util.ArrayList;

public class TestActivity extends BaseActivity implements LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener, LoginManager.LoginManagerCallbacks, IncomingSmsReceiver.IncomingSmsReceiverListener,ErrorManager.ErrorManagerListener{

    private static final String TAG = TestActivity.class.getSimpleName();
    private Button launchAppButton;
    private Button silentLoginButton;
    private ListView listView;
    private IncomingSmsReceiver smsReceiver;
    private IntentFilter intenetFilter;
    private LoginFragment loginFragment;
    /**
     * Created by showSmsTokenPopup and kept so that onSmsReceived can put the received SMS text
     * into it.
     */
    private LoginTokenPopup tokenPopup;

    /**
     * Seeded from ServicesManager in initServices, then replaced by the bound instance in
     * onServiceConnected and set to null in onServiceDisconnected.
     */
    private LaunchAndLoginService launchAndLoginService= null;
    private MetaDataService metaDataService = null;

    /**
     * Record what bindService returned in onStart, so onStop unbinds only the bindings that were
     * actually made.
     */
    private boolean mBoundLaunchAndLogin = false;
    private boolean mBoundMetaData = false;
    /**
     * The binder seen through its service interface. It is set only in onServiceConnected, so it
     * stays null until the first binding completes.
     */
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private Button fetchMetaData;
    private Button fetchFavorites;
    private Button fetchPromotions;
    /**
     * The same instance is stored in AppController, so code that calls
     * AppController.getLoginManager() and this field reach the same object.
     */
    private LoginManager loginManager;
    private MetaDataReceiver metaDataReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers are created here, before onResume first registers them, so registerReceiver
        // never receives a null receiver.
        initReceivers();
        setContentView(R.layout.activity_main);

        // Starting the services is separate from binding them in onStart. A started service keeps
        // running after onStop unbinds it, so it is not destroyed when the activity leaves the
        // screen.
        initServices();

        initUiElements();
        ErrorManager.getInstance().setContext(this);


        // Created in onCreate, which runs before onStart begins the bindings, so loginManager is
        // already set when the launch-and-login connection's null check runs.
        loginManager = new LoginManager();
        AppController.setLoginManager(loginManager);

        GeneralUtils.getInstance().init(this);

        // Registers this activity for LoginManager's UI requests, such as showFirstStepLogin,
        // showSmsTokenPopup and showAccountsPopup.
        AppController.getLoginManager().setloginManagerCallbacks(this);
    }

    private void initReceivers() {
        myReceiver = new LoginReceiver();
        myReceiver.setListener(this);
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }

    private void initServices() {
        launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        Intent i = new Intent(this, LaunchAndLoginService.class);
        startService(i);

        metaDataService = ServicesManager.getMetaDataService();
        Intent j = new Intent(this, MetaDataService.class);
        startService(j);
    }

    private void initUiElements() {
        listView = (ListView) findViewById(R.id.list_view);
        launchAppButton = (Button) findViewById(R.id.fetch_button);
        silentLoginButton = (Button) findViewById(R.id.go_to_secound_activity_button);
        fetchMetaData = (Button) findViewById(R.id.fetch_metadata_button);
        fetchFavorites = (Button) findViewById(R.id.fetch_nodes_button);
        fetchPromotions = (Button) findViewById(R.id.fetch_promotions_button);

        launchAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // launchAndLoginInterface is assigned only in onServiceConnected, so this click
                // does nothing until the LaunchAndLoginService binding has completed.
                if (launchAndLoginInterface == null) {
                    return;
                }
                Utils.showProgressDialog(TestActivity.this);
                launchAndLoginInterface.launchApp(true);
            }
        });

        silentLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showProgressDialog(TestActivity.this);
                // Unlike the launch button, this click has no binding check. The request goes
                // straight to the login manager, which gets the service binder only when
                // onServiceConnected runs.
                AppController.getLoginManager().serviceActionStartSilentLoginOrAnonymousSignIn(true);
            }
        });

        fetchMetaData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showProgressDialog(TestActivity.this);
                // Finds the main universe and the screen type for the first screen layout, then
                // asks for nodes for each metadata entry that is neither a promotions nor a
                // virtual-link id. For example, with entries P (promotions), V (virtual link) and
                // C, only C is requested. Any result arriving in onDataLoaded dismisses the
                // progress dialog.
                UniverseData.Universe universe = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());
                UniverseData.ScreenType screenType = ContentHelperUtils.getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));
                for (UniverseData.Metadata metadata : screenType.getMetadata()) {
                    if (!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID()) && !isVirtualLinkMetaDataId(metadata.getMetadataID())) {
                        AppController.getMetaDataManager().serviceActionGetNodesForMetaDataAndParentNodeId(metadata, universe.getRootID(), screenType.getContextID());
                    }
                }
            }
        });

        fetchFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showProgressDialog(TestActivity.this);
                AppController.getFavoritesManager().serviceActionGetFavorites();
            }
        });
        fetchPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showProgressDialog(TestActivity.this);
                // The mirror of the metadata button. Only promotions entries that are not
                // virtual-link ids are requested, and this request passes the universe root id
                // without the screen type's context id.
                UniverseData.Universe universe = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());
                UniverseData.ScreenType screenType = ContentHelperUtils.getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));
                for (UniverseData.Metadata metadata : screenType.getMetadata()) {
                    if (ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID()) && !isVirtualLinkMetaDataId(metadata.getMetadataID())) {
                        AppController.getMetaDataManager().serviceActionGetPromotionsForMetaDataAndParentNodeId(metadata, universe.getRootID());
                    }
                }
            }
        });
    }

    /**
     * Scans the virtual-link id array from ApplicationContent's general declaration linearly and
     * stops at the first match. A null metaDataId throws NullPointerException on equals, and an
     * empty array gives false.
     */
    public boolean isVirtualLinkMetaDataId(String metaDataId) {
        boolean isVirtualLinkMetaDataId = false;

        String[] virtualLinkIds = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getMetadataIds().getVirtualLink();
        for (String virtualLinkId : virtualLinkIds) {
            if (metaDataId.equals(virtualLinkId)) {
                isVirtualLinkMetaDataId = true;
                break;
            }
        }

        return isVirtualLinkMetaDataId;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both bindings use BIND_AUTO_CREATE, so the service is created if it is not already
        // running. The bound flags keep the boolean that bindService returns.
        mBoundLaunchAndLogin = bindService(new Intent(getApplicationContext(), LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
        mBoundMetaData = bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The two receivers are registered here and unregistered in onPause, so results broadcast
        // while the activity is paused are not delivered to it.
        IntentFilter intentFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
        intentFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        intentFilter2.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, intentFilter2);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);

        super.onPause();
    }

    @Override
    protected void onStop() {
        // The bound flags are true only when bindService succeeded in onStart. They keep
        // unbindService from being called for a binding that was never made, which would throw
        // IllegalArgumentException.
        if (mBoundLaunchAndLogin) {
            unbindService(launchAndLoginServiceServiceConnection);
            mBoundLaunchAndLogin = false;
        }

        if (mBoundMetaData) {
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }

        super.onStop();
    }

    /**
     * Declared here but assigned in initReceivers during onCreate, which runs before onResume
     * registers it.
     */
    private LoginReceiver myReceiver;

    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The returned binder is cast both to LocalBinder and to IFetchDataService, so it must
            // implement both. Any other binder throws ClassCastException here.
            LaunchAndLoginService.LocalBinder launchAndLoginBinder = (LaunchAndLoginService.LocalBinder) binder;
            launchAndLoginService = launchAndLoginBinder.getService();
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) binder;

            // Gives the login manager the binder so its service actions can call into
            // LaunchAndLoginService.
            if(loginManager!=null){
                loginManager.setServiceBinder(launchAndLoginInterface);
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            launchAndLoginService = null;
        }
    };

    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Like the login connection, this one needs a binder that is both a LocalBinder and an
            // IFetchMetaDataService.
            MetaDataService.LocalBinder metaDataServiceBinder = (MetaDataService.LocalBinder) binder;
            metaDataService = metaDataServiceBinder.getService();
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) binder;

            // The metadata manager and the favorites manager share this one binder, so favorites
            // requests also go through MetaDataService.
            if( AppController.getMetaDataManager() != null){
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

    /**
     * These login callbacks have empty bodies, so the events they signal have no effect in this
     * activity.
     */
    @Override
    public void startMainActivityWithRoot() {

    }

    @Override
    public void renewSession() {

    }

    @Override
    public void showRegistrationWebView() {

    }

    @Override
    public void onThrowToRegistrationError() {

    }


    /**
     * The progress dialog is dismissed before the switch, so it closes for any operation id,
     * including ones not listed. Each case reads a boolean extra keyed by the operation id itself
     * and toasts only when it is true. For example, "launch_login" with that extra set to true
     * shows "Login Success!!!", while false or a missing extra shows nothing.
     */
    @Override
    public void upDateUi(String operationId, Intent data) {
        Utils.dismissProgressDialog();

        switch (operationId) {
            case "launch_app":
                try {
                    // A null data intent throws here, and the catch below prints the stack trace,
                    // so the case ends with no toast.
                    if (data.getBooleanExtra("launch_app", false)) {
                        Toast.makeText(this, "Launch Success!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "launch_login":
                try {
                    if (data.getBooleanExtra("launch_login", false)) {
                        Toast.makeText(this, "Login Success!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "startSilentLoginOrAnonymousSignIn":
                try {
                    if (data.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
                        Toast.makeText(this, "START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN Success!!!", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "continue_login_sequence_with_chosen_account":
                try {
                    if (data.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {
                        Toast.makeText(this, "Login step 3 Success!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "continue_login_with_sms_token":
                try {
                    if (data.getBooleanExtra("continue_login_with_sms_token", false)) {
                        Toast.makeText(this, "Login step 2 Success!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onLoginFragmentDismissed() {

    }

    @Override
    public void showFirstStepLogin() {
        // The fragment's listener is the login manager, not this activity, so what the user enters
        // goes straight to the manager. The field is kept so that cancelling the account chooser
        // can dismiss the fragment.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
    }

    @Override
    public void showSmsTokenPopup() {
        tokenPopup = new LoginTokenPopup(this, R.style.DialogStyle);
        tokenPopup.show();
    }

    @Override
    public void showAccountsPopup(ArrayList<String> userAccounts) {
        // The items keep the list's order, so the which index in the click handler matches the
        // position in userAccounts.
        final CharSequence[] accountItemsToCharSequence = userAccounts.toArray(new CharSequence[0]);
        AlertDialog.Builder accountBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
        accountBuilder.setTitle("בחר אתר ");

        accountBuilder.setItems(accountItemsToCharSequence, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen index is written into the user's login data, after clearing the
                // stored account, before the login manager is asked to continue with the chosen
                // account.
                UserLoginData.getUser().setAccount(null);
                UserLoginData.getUser().setCurrentAccountIndex(which);
                loginManager.serviceActionContinueLoginSequenceWithChosenAccount();
            }
        });

        // Cancelling the chooser, for example with the back button, dismisses the login fragment
        // if one was shown and the progress dialog, leaving no login UI on screen.
        accountBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginFragment != null)
                    loginFragment.dismiss();
                Utils.dismissProgressDialog();
            }
        });
        accountBuilder.show();

    }

    @Override
    public void showProgressBar() {
        Utils.showProgressDialog(TestActivity.this);
    }


    @Override
    public void onSmsReceived(String body) throws Exception {
        if(tokenPopup!=null){
            tokenPopup.setToken(body);
        }

        // When a receiver is held, it is unregistered after the first message.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * As in upDateUi, the progress dialog is dismissed for any operation id. Each case reads a
     * string extra keyed by the operation id and parses it. Editorials are parsed with Gson, while
     * nodes, favorites and promotions use the parcleJsonObject method of their own types.
     */
    @Override
    public void onDataLoaded(String operationId, Intent data) {
        Utils.dismissProgressDialog();

        switch (operationId) {
            case "getNodesForMetaDataAndParentNodeId":
                try {
                    // The payload is the service's own JSON form of the nodes, read back by Nodes
                    // itself as SplashActivity does. Its toString is what the toast shows.
                    if (data.getStringExtra("getNodesForMetaDataAndParentNodeId") != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(data.getStringExtra("getNodesForMetaDataAndParentNodeId"));
                        Toast.makeText(this, nodes.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getEditorialsForMetaDataAndParentNodeId":
                try {
                    if (data.getStringExtra("getEditorialsForMetaDataAndParentNodeId") != null) {
                        Gson gson = new Gson();
                        Toast.makeText(this, gson.fromJson(data.getStringExtra("getEditorialsForMetaDataAndParentNodeId"), Editorials.class).toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getFavorites":
                try {
                    if (data.getStringExtra("getFavorites") != null) {
                        BaseObjectsList baseObjectsList = new BaseObjectsList();
                        baseObjectsList.parcleJsonObject(data.getStringExtra("getFavorites"));
                        Toast.makeText(this, baseObjectsList.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getPromotionsForMetaDataAndParentNodeId":
                try {
                    if (data.getStringExtra("getPromotionsForMetaDataAndParentNodeId") != null) {
                        // Promotions come with a parseType extra. The exact value "Nodes" selects
                        // Nodes parsing and any other value selects Editorials. A missing
                        // parseType throws NullPointerException on equals, which the catch prints.
                        // Either way, the toast shows only the type name, not the parsed content.
                        if (data.getStringExtra("parseType").equals("Nodes")) {
                            Nodes nodes = new Nodes();
                            nodes.parcleJsonObject(data.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));

                            Toast.makeText(this, "nodes", Toast.LENGTH_LONG).show();
                        } else {
                            Editorials editorials = new Editorials();
                            editorials.parcleJsonObject(data.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));
                            Toast.makeText(this, "editorials", Toast.LENGTH_LONG).show();
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPhoneStateChanged(int phoneState) {
        ErrorManager errorManager = ErrorManager.getInstance();

        // phoneState is compared against ConnectivityManager's mobile and wifi type constants and
        // the receiver's NOT_CONNECTED value. Any other value does nothing.
        switch (phoneState) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI:
                // A restored connection acts only when the app is in settings. Otherwise these
                // cases do nothing.
                if (AppController.isInSettings()) {
                    errorManager.dismissNetworkConnectivityErrorDialog();
                    backToCurrentActivity();
                }
                break;
            case PhoneStateBroadcastReceiver.NOT_CONNECTED:
                // The no-connection error is shown whether or not the app is in settings.
                errorManager.showNoConnectionError();
                break;
        }
    }

    /**
     * Reads the class name of the top activity in the most recent running task and loads it with
     * Class.forName. The intent that follows always starts TestActivity, whatever that name is. If
     * loading fails, the ClassNotFoundException is ignored and startActivity is skipped.
     */
    private void backToCurrentActivity() {
        String currentClass;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        currentClass = am.getRunningTasks(1).get(0).topActivity.getClassName();
        try {
            Class className = Class.forName(currentClass);
            Intent onCreateIntent = new Intent(this, TestActivity.class);
            startActivity(onCreateIntent);

        } catch (ClassNotFoundException e) {
        }
        // Runs on both the success and the failure path, so a later reconnection does nothing
        // until the app is marked as in settings again.
        AppController.setInSettings(false);
    }
}
