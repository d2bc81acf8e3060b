/*
 * Runs login and app-launch requests for clients bound in the same process on a background thread,
 * and reports each outcome as a local broadcast. A client calls a LocalBinder method, which packs
 * its arguments into a JSON string and, through buildMessageWithAction, posts a message naming the
 * action to mServiceHandler. That handler runs on a HandlerThread shared by all instances and
 * calls LoginManager or LaunchManager for the action. It then sends an ACTION_BROADCAST intent
 * whose EXTRA_ACTION_EXECUTED names the action and whose boolean extra, keyed by the same name,
 * holds the result. Binding or rebinding also takes the service out of the foreground.
 */
package il.net.sysazo.sharedvod.networking.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.networking.managers.LaunchManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAndLoginService extends Service {

    private static final String TAG = LaunchAndLoginService.class.getSimpleName();

    private static final String PACKAGE_NAME = "com.example.administrator.fetchdatatest";

    /**
     * Every result intent has the action ACTION_BROADCAST, and EXTRA_ACTION_EXECUTED holds the
     * name of the request that finished. LoginReceiver reads that extra to tell the results apart.
     */
    public static final String EXTRA_ACTION_EXECUTED = PACKAGE_NAME + ".action_to_execute";
    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";

    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";

    /**
     * The binder handed to every bound client. Its methods only enqueue work, so they return
     * before the request has run.
     */
    private final IBinder mBinder = new LocalBinder();

    private NotificationManager mNotificationManager;
    /**
     * Created per instance in onCreate but attached to the shared thread's looper. onDestroy
     * clears only this handler's queue.
     */
    private Handler mServiceHandler;
    private static HandlerThread serviceThread;
    /**
     * Bundle keys for a queued message. ACTION holds the request name and ARGUMENTS a JSON string,
     * which is never null because buildMessageWithAction puts in an empty object when none is
     * given.
     */
    private static String ACTION = "action";
    private static String ARGUMENTS = "args";

    private LaunchManager launchManager;
    private LoginManager loginManager;

    /**
     * Each of these names serves three purposes: it is the ACTION value of a queued message, the
     * EXTRA_ACTION_EXECUTED value of its result broadcast, and the key of that broadcast's boolean
     * outcome. Changing one string changes all three, so receivers that match on it have to change
     * with it.
     */
    public static final String START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN = "startSilentLoginOrAnonymousSignIn";
    public static final String GET_TERMS_OF_SERVICE = "get_terms_of_service";
    public static final String SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER = "startSilentLoginSessionOpenFromSessionManager";
    public static final String SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER = "startSilentLoginSessionClosedFromSessionManager";
    public static final String EXECUTE_ANONYMOUS_LOGIN = "executeAnonymousLogin";
    public static final String LAUNCH_LOGIN = "launch_login";
    public static final String CONTINUE_LOGIN_WITH_SMS_TOKEN = "continue_login_with_sms_token";
    public static final String CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT = "continue_login_sequence_with_chosen_account";
    /**
     * Never queued as a request. It appears only in the LAUNCH_APP result broadcast, when the
     * launch is skipped or throws.
     */
    public static final String DISMISS_PROGRESS_BAR = "dismiss_progress_bar";
    public static final String LOGOUT = "logout";
    public static final String SEND_OFFLINE_LOGGER_PENDING_ITEMS = "send_offline_logger_pending_items";

    public static final String LAUNCH_APP = "launch_app";

    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Set to true on a configuration change and cleared again by onBind and onRebind.
     */
    private boolean mChangingConfiguration = false;

    @Override
    public void onCreate() {
        // A single HandlerThread runs requests one at a time, in the order sent and off the main
        // thread. A slow login therefore delays every request queued after it. The thread is
        // shared by every instance, so none leaves one behind, and a binder kept by a manager
        // after its service was destroyed still reaches it.
        if (serviceThread == null) {
            serviceThread = new HandlerThread(TAG);
            serviceThread.start();
        }

        // The switch below runs on the shared background thread, so a manager call can block
        // without stalling the UI thread. Results travel back only through local broadcasts.
        mServiceHandler = new Handler(serviceThread.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A switch on a null String throws, so a message without an action gets a default
                // string that matches no case and is then ignored.
                String action = "420";
                if (msg.getData().getString(ACTION) != null){
                    action = msg.getData().getString(ACTION);
                }
                switch (action){
                    case EXECUTE_ANONYMOUS_LOGIN:
                        // In most cases below, an exception is only printed. No broadcast
                        // is sent, so a listener waiting for that action hears nothing.
                        try {
                            boolean result = loginManager.executeAnonymousLogin();
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED,EXECUTE_ANONYMOUS_LOGIN);
                            intentBroadcast.putExtra(EXECUTE_ANONYMOUS_LOGIN,result);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }catch (Exception e){
                            e.printStackTrace();
                            // A failure here still broadcasts false, so a listener always gets an
                            // answer for this action.
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED,EXECUTE_ANONYMOUS_LOGIN);
                            intentBroadcast.putExtra(EXECUTE_ANONYMOUS_LOGIN,false);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }
                        break;
                    case START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN:
                        try {
                            String args = msg.getData().getString(ARGUMENTS);
                            // ARGUMENTS is the JSON built by the binder. For example,
                            // startSilentLoginOrAnonymousSignIn(true) gives
                            // {"shouldFetchAppData":true}, and that flag is passed to the login
                            // call and echoed back in the result broadcast.
                            JSONObject jsonObject = new JSONObject(args);

                            boolean result = loginManager.startSilentLoginOrAnonymousSignIn(getApplicationContext(),jsonObject.getBoolean("shouldFetchAppData"));
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN);
                            intentBroadcast.putExtra(START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN,result);
                            intentBroadcast.putExtra("shouldFetchAppData",jsonObject.getBoolean("shouldFetchAppData"));
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }catch (Exception e){
                            e.printStackTrace();
                            // The failure broadcast carries false but no shouldFetchAppData extra,
                            // so a receiver that reads the flag gets its own default.
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN);
                            intentBroadcast.putExtra(START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN,false);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }
                        break;
                    case SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER:
                        try {
                            // This session-open case reports false when it throws. The
                            // session-closed case below sends nothing in that situation.
                            boolean result = loginManager.getLoginInteractor().startSilentLoginSessionOpenFromSessionManager();
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER);
                            intentBroadcast.putExtra(SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER,result);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }catch (Exception e){
                            e.printStackTrace();
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER);
                            intentBroadcast.putExtra(SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER,false);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }
                        break;
                    case SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER:
                        try {
                            boolean result = loginManager.getLoginInteractor().startSilentLoginSessionClosedFromSessionManager();
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER);
                            intentBroadcast.putExtra(SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER,result);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;

                    case GET_TERMS_OF_SERVICE:
                        try {
                            boolean result = loginManager.getTermsOfService();
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, GET_TERMS_OF_SERVICE);
                            intentBroadcast.putExtra(GET_TERMS_OF_SERVICE,result);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;
                    case LAUNCH_APP:
                        try {
                            String stringArgs = msg.getData().getString(ARGUMENTS);
                            JSONObject jsonObject = new JSONObject(stringArgs);


                            // A launch is attempted only when AppController.getIsIsraeliIp() is
                            // true. Otherwise the client is only told to dismiss its progress bar,
                            // and no LAUNCH_APP result is sent.
                            if(AppController.getIsIsraeliIp()){
                                boolean launchApp = launchManager.launchApp(jsonObject.getBoolean("shouldFetchAppData"));
                                Intent launchAppBroadCast = new Intent(ACTION_BROADCAST);
                                launchAppBroadCast.putExtra(EXTRA_ACTION_EXECUTED, LAUNCH_APP);
                                launchAppBroadCast.putExtra(LAUNCH_APP,launchApp);
                                // A failed launch switches the whole app into offline mode.
                                // GO_OFFLINE is then added whenever offline mode is on, including
                                // when an earlier call set it, so a broadcast can carry
                                // LAUNCH_APP=true together with GO_OFFLINE=true.
                                if(!launchApp){
                                    AppController.setOfflineMode(true);
                                }
                                if(AppController.isOfflineMode()){
                                    launchAppBroadCast.putExtra("GO_OFFLINE",true);
                                }
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(launchAppBroadCast);
                            }else{
                                Intent launchAppBroadCast = new Intent(ACTION_BROADCAST);
                                launchAppBroadCast.putExtra(EXTRA_ACTION_EXECUTED, DISMISS_PROGRESS_BAR);
                                launchAppBroadCast.putExtra(DISMISS_PROGRESS_BAR,true);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(launchAppBroadCast);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            // Any exception, whether from parsing the arguments or from launchApp,
                            // is reported as DISMISS_PROGRESS_BAR and not as LAUNCH_APP=false.
                            Intent launchAppBroadCast = new Intent(ACTION_BROADCAST);
                            launchAppBroadCast.putExtra(EXTRA_ACTION_EXECUTED, DISMISS_PROGRESS_BAR);
                            launchAppBroadCast.putExtra(DISMISS_PROGRESS_BAR,true);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(launchAppBroadCast);
                        }
                        break;
                    case LAUNCH_LOGIN:
                        String stringArgs = msg.getData().getString(ARGUMENTS);
                        try {
                            // Only JSONException is caught here, for example when "accountNumber"
                            // or "pin" is absent from the arguments. Other exceptions are not
                            // handled in this case.
                            JSONObject jsonObject = new JSONObject(stringArgs);
                            boolean launchLogin = loginManager.startLaunchLogin(jsonObject.getString("accountNumber"),jsonObject.getString("pin"));
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, LAUNCH_LOGIN);
                            intentBroadcast.putExtra(LAUNCH_LOGIN,launchLogin);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case CONTINUE_LOGIN_WITH_SMS_TOKEN:
                        String stringArgsSms = msg.getData().getString(ARGUMENTS);
                        try {
                            // getString throws JSONException when "smsToken" is absent from the
                            // arguments. Only that exception is caught here.
                            JSONObject jsonObject = new JSONObject(stringArgsSms);
                            boolean continueLoginSms = loginManager.continueLoginWithSmsToken(jsonObject.getString("smsToken"));
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, CONTINUE_LOGIN_WITH_SMS_TOKEN);
                            intentBroadcast.putExtra(CONTINUE_LOGIN_WITH_SMS_TOKEN,continueLoginSms);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT:
                        try {
                            // No arguments are read for this case; the message carries only the
                            // action name.
                            boolean continueLoginChoosingAcc = loginManager.continueLoginSequenceWithChosenAccount();
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT);
                            intentBroadcast.putExtra(CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT,continueLoginChoosingAcc);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LOGOUT:
                        try {
                            boolean result = loginManager.logout();
                            Intent intentBroadcast = new Intent(ACTION_BROADCAST);
                            intentBroadcast.putExtra(EXTRA_ACTION_EXECUTED, LOGOUT);
                            intentBroadcast.putExtra(LOGOUT,result);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case SEND_OFFLINE_LOGGER_PENDING_ITEMS:
                        try {
                            // No broadcast is sent for this action. Each item that LoginManager
                            // reports as sent is deleted from the offline store by its database
                            // id, and items it does not report are not deleted here.
                            final DBOfflineDataManager dataManager = new DBOfflineDataManager();
                            loginManager.sendOfflineLoggerPendingItems(new LoginManager.OnLoggerItemSent() {
                                @Override
                                public void onItemSent(long dbId) {
                                    dataManager.deleteOfflineLoggerItem(dbId);
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
        // Both managers come from AppController. They are assigned after the handler is created,
        // but no message can arrive before onCreate returns, because requests are queued only
        // through a bound LocalBinder.
        launchManager = AppController.getLaunchManager();
        loginManager = AppController.getLoginManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start intent flagged with EXTRA_STARTED_FROM_NOTIFICATION stops the service at once.
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service on its own.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);

        if (startedFromNotification) {
            stopSelf();
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Called when a client binds with this service. The service should cease to be a
        // foreground service when that happens.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when a client binds once again with this service. The service should cease
        // to be a foreground service when that happens.
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true; // Ensures onRebind() is called when a client re-binds.
    }


    @Override
    public void onDestroy() {
        // Drops the requests still waiting in this instance's queue, so their broadcasts are never
        // sent. A request that is already running finishes, and the shared thread keeps running
        // for the next instance.
        mServiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Turns a request into a message for the background thread and returns at once. A null
     * argument object becomes {}, so the handler's new JSONObject(args) always parses. For
     * example, launchLogin("100", "1") queues ACTION="launch_login" with
     * ARGUMENTS={"accountNumber":"100","pin":"1"}.
     */
    private void buildMessageWithAction(String methodName, JSONObject jsonObject){
        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        Bundle bundle = new Bundle();
        bundle.putString(ACTION,methodName);
        bundle.putString(ARGUMENTS,jsonObject.toString());
        Message message = new Message();
        message.setData(bundle);
        mServiceHandler.sendMessage(message);
    }




    /**
     * Returns true if this is a foreground service.
     *
     * @param context The [Context].
     */
    public boolean serviceIsRunningInForeground(Context context) {
        // Goes through every running service the system reports, with a limit of
        // Integer.MAX_VALUE. It returns true at the first entry whose class name equals this
        // class's name and which runs in the foreground, and false if no entry matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    private void parcelArgumentsJSON(JSONObject arguments){
        try {
            if (arguments.has("test")) {
                String idToLoadChild = arguments.getString("test");
            }
        }catch (JSONException ignored){}
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder implements IFetchDataService{
        public LaunchAndLoginService getService() {
            // Return this instance of LocalService so clients can call public methods
            return LaunchAndLoginService.this;
        }

        /**
         * Like every method of this binder, it only builds the arguments and enqueues them. The
         * outcome arrives later as a LAUNCH_APP or DISMISS_PROGRESS_BAR broadcast.
         */
        @Override
        public void launchApp(boolean shouldFetchAppData) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shouldFetchAppData", shouldFetchAppData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(LAUNCH_APP,jsonObject);
        }

        /**
         * The outcome is broadcast under START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN, and on success
         * the shouldFetchAppData value is echoed back with it.
         */
        @Override
        public void startSilentLoginOrAnonymousSignIn(boolean shouldFetchAppData) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shouldFetchAppData", shouldFetchAppData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN,jsonObject);
        }

        @Override
        public void launchLogin(String accountNumber, String pin) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accountNumber", accountNumber);
                jsonObject.put("pin",pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(LAUNCH_LOGIN,jsonObject);
        }


        /**
         * Queued as CONTINUE_LOGIN_WITH_SMS_TOKEN, whose handler case reads the "smsToken" key set
         * here.
         */
        @Override
        public void continueLoginSequenceForSmsToken(String smsToken) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("smsToken", smsToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CONTINUE_LOGIN_WITH_SMS_TOKEN,jsonObject);
        }

        /**
         * This method and the ones after it pass null, which buildMessageWithAction turns into {}.
         * Their handler cases do not read ARGUMENTS.
         */
        @Override
        public void continueLoginSequenceWithChosenAccount() {
            buildMessageWithAction(CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT, null);
        }

        @Override
        public void executeAnonymousLogin() {
            buildMessageWithAction(EXECUTE_ANONYMOUS_LOGIN,null);
        }

        @Override
        public void logout() {
            buildMessageWithAction(LOGOUT,null);
        }

        @Override
        public void startSilentLoginSessionOpenFromSessionManager() {
            buildMessageWithAction(SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER,null);
        }

        @Override
        public void startSilentLoginSessionClosedFromSessionManager() {
            buildMessageWithAction(SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER,null);
        }

        @Override
        public void getTermsOfService() {
            buildMessageWithAction(GET_TERMS_OF_SERVICE,null);
        }

        @Override
        public void sendOfflineLoggerPendingItems() {
            buildMessageWithAction(SEND_OFFLINE_LOGGER_PENDING_ITEMS,null);
        }
    }

     /**
      * The request set that clients reach through LocalBinder. Each method queues one action named
      * by the matching constant above, and fetchAppData is stored under the key
      * "shouldFetchAppData".
      */
     public interface IFetchDataService {
        void launchApp(boolean fetchAppData);
        void startSilentLoginOrAnonymousSignIn(boolean fetchAppData);
        void launchLogin(String accountNumber , String pin);
        void continueLoginSequenceForSmsToken(String smsToken);
        void continueLoginSequenceWithChosenAccount();
        void executeAnonymousLogin();
        void logout();
        void startSilentLoginSessionOpenFromSessionManager();
        void startSilentLoginSessionClosedFromSessionManager();
        void getTermsOfService();
        void sendOfflineLoggerPendingItems();

    }

    /**
     * Builds the notification used as part of the foreground service.
     */
    private Notification getNotification() {

        CharSequence text = Utils.getNotificationText();

        Intent intent = new Intent(this, MainActivity.class);

        // The PendingIntent to launch activity.
        PendingIntent servicePendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Uses the channel id "shared_vod_app"; on Android 8 and later the notification is shown
        // only if a channel with that id exists. Tapping it opens MainActivity through
        // servicePendingIntent, and setOngoing(false) lets the user dismiss it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "shared_vod_app")
                .setContentIntent(servicePendingIntent)
                .setContentText(text)
                .setContentTitle(Utils.getNotificationTitle())
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }


}
