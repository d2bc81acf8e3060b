/*
 * Turns failed server responses into error dialogs and remote error logs, and owns the app's
 * connectivity, airplane-mode, login-failure and download-license dialogs. checkForErrors matches
 * a response against four error formats. On a match, getErrorText asks the host service for
 * display text, shows an ErrorDialog and backs out of the current screen through
 * handleSessionError, while sendLogErrors reports the failure to a logging endpoint. Request URLs
 * are mapped to numeric method codes through the method list held by GeneralDeclaration. One
 * shared instance keeps the dialogs it created, so later calls can reuse, replace or close them,
 * and dialog work is posted to the main looper so it runs on the UI thread whichever thread calls.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Error;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.ErrorsApi;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ErrorManager
{

    /**
     * Static, so every instance shares it and getInstance hands it to a new instance; both the
     * constructor and setContext overwrite it. Dialog construction, the Activity cast in
     * handleSessionError and the downloads button listener all read it.
     */
    private static Context context;

    /**
     * Retrofit API for the error-text and logging endpoints, built against the host base URL;
     * getErrorText and sendLogErrors send nothing while it is null.
     */
    private ErrorsApi hostAPIService;
    private static ErrorManager instance = null;
    /**
     * Last error dialog built by showErrorDialog, which closes it before building the next one, so
     * a new error replaces the previous dialog instead of stacking on it.
     */
    private ErrorDialog errorDialog;

    /**
     * Kept so a connectivity error arriving while one is already on screen is ignored, and so
     * dismissNetworkConnectivityErrorDialog has something to close.
     */
    private NetworkConnectivityErrorDialog connectivityErrorDialog;
    /**
     * Set back to null by the dialog's own dismiss override, so the next showFlightModeError
     * builds a fresh dialog.
     */
    private AirplaneModeErrorDialog airplaneModeErrorDialog;
    private LoginFailErrorDialog loginFailErrorDialog;
    private AlertDialog alertDialog;
    private D2GoLicenseExpierdDialog d2GoLicenseExpierdDialog;
    /**
     * Static OK-button text; when non-empty it replaces the default label in dialogs built after
     * it is set.
     */
    private static String generalOkText;
    private Handler mainHandler;
    /**
     * Server-provided configuration: the method name and id list used by
     * getMethodCodeByNameFromGD, and the error ids that send the user back to registration.
     */
    private GeneralDeclaration generalDeclaration;

    /**
     * Told when an error means the user must return to registration; nothing is notified until
     * setErrorManagerListener is called.
     */
    private ErrorManagerListener errorManagerListener;

    /**
     * Method-name fragments of request URLs; SRM_SESSIONS_URL is the one handleSessionError
     * resolves to a code, to tell session failures apart from all others.
     */
    public static final String EDITORIALS = "editorials";
    public static final String NODES = "nodes";
    public static final String CDR = "JSonReserveExWMaster";
    public static final String BOOKMARKS = "bookmarks";
    public static final String DORSAFEN_LOGIN_URL = "signonByUser";
    public static final String DORSAFEN_GET_BY_ACCOUNT_UID = "getByAccountUIDAndItemTypeWithDate";
    public static final String DORSAFEN_GET_CONTEXT_SERVICE = "getCurrentContext";
    public static final String SRM_SESSIONS_URL = "sessions";
    public static final String UPDATE_TOKEN_WITH_MEDIA_PLAYER = "updateTokenWithMediaPlayer";
    public static final String UPDATE_MP = "updateMp ";


    /**
     * Stores the context in the shared static field, builds the errors API against the host URL
     * and gives the GeneralDeclaration singleton the app's flavor name before it supplies method
     * codes.
     */
    public ErrorManager(Context context) {
        this.context = context;
        hostAPIService = NetworkService.getErrorsApi(ApplicationUrls.HOST_BASE_DEV_URL);
        generalDeclaration = GeneralDeclaration.getInstance();
        GeneralDeclaration.getInstance().setFlavorName(AppController.getFlavoreName());
    }


    /**
     * Creates the instance on first call from whatever the static context holds at that moment;
     * later calls return the same instance, and setContext is how callers point it at the current
     * screen.
     */
    public static ErrorManager getInstance() {
        if(instance == null) {
            instance = new ErrorManager(context);
        }
        return instance;
    }


    public void setErrorManagerListener(ErrorManagerListener errorManagerListener) {
        this.errorManagerListener = errorManagerListener;
    }

    /**
     * Returns the logged-in user's current account, or an empty string when there is no user or no
     * account, so log URLs never get a null account.
     */
    public String getCurrentAccount() {
        String currentAccount = "";
        if(UserLoginData.getUser() == null)
            return currentAccount;
        if(UserLoginData.getUser().getCurrentAccount() != null)
            currentAccount = UserLoginData.getUser().getCurrentAccount();
        return currentAccount;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Status "1" means success in this response format; the int overload below also accepts 200
     * and 201.
     */
    public boolean isStatusOkHot(ResponseInfo errorObj) {
        if(errorObj.getStatus().equals("1"))
            return true;
        return false;
    }

    /**
     * Tries the response against four error formats in a fixed order and handles only the first
     * that parcleJsonObject accepts. The first format compares its id with the configured
     * registration ids and is never logged, while the other three both fetch display text and log
     * the error. Any exception is printed and swallowed, so callers never see a parse failure.
     */
    public void checkForErrors(final String response, final String requestUrl) {

        try {
            Error errorObj = new Error();
            // Requests whose URL contains "updateMpName" are skipped entirely: no dialog and no
            // log entry.
            if(requestUrl.contains("updateMpName")) {
                return;
            }
            // Because formats are tried in order, a response that several formats would accept is
            // handled only by this first one.
            if(errorObj.getHotError().parcleJsonObject(response)) {
                boolean showError = true;
                // Every entry is compared and the loop does not stop on a match, so an id listed
                // twice fires the listener twice.
                for(int i=0; i < generalDeclaration.getData().getThrowToRegistrationArr().length; i++) {
                    if(errorObj.getHotError().id == generalDeclaration.getData().getThrowToRegistrationArr()[i]) {
                        showError = false;
                        errorManagerListener.onThrowToRegistrationError();
                    }
                }
                // logOrder requests never show a dialog, even when the id is not a registration
                // id.
                if(requestUrl.contains("logOrder")) {
                    showError = false;
                }
                // For example, an id absent from the registration list on a request without
                // "logOrder" reaches here with showError still true, and getErrorText resolves the
                // code from requestUrl.
                if(showError)
                    getErrorText(requestUrl, errorObj.getHotError().getContent());
            } else if(errorObj.getDorsafenError3().parcleJsonObject(response)) {
                getErrorText(requestUrl, errorObj.getDorsafenError3().getMassage());
                // Logged with this format's own error code and message, alongside the method code
                // resolved from the URL.
                sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(requestUrl), errorObj.getDorsafenError3().getCode(), errorObj.getDorsafenError3().getMassage());
            } else if(errorObj.getDorsafenError1().parcleJsonObject(response)) {
                // Only this Dorsafen format checks for the registration code. Even on a match, the
                // text is still fetched and the error is still logged.
                shouldThrowToRegistration(errorObj.getDorsafenError1().getErrorCode());
                getErrorText(requestUrl, errorObj.getDorsafenError1().getErrorMessage());
                sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(requestUrl), errorObj.getDorsafenError1().getErrorCode(), errorObj.getDorsafenError1().getErrorMessage());
            }else if(errorObj.getDorsafenError2().parcleJsonObject(response)) {
                getErrorText(requestUrl, errorObj.getDorsafenError2().getLocaleMessage());
                // This format carries no code, so it is logged with "0", as a 204 is.
                sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(requestUrl), "0", errorObj.getDorsafenError2().getLocaleMessage());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fires the listener only for the exact code "84113"; null or empty codes are ignored, and
     * with no listener registered a match has no effect.
     */
    private void shouldThrowToRegistration(String errorCode)
    {
        if(errorCode != null && !errorCode.isEmpty() && errorCode.equals("84113"))
        {
            if (errorManagerListener != null) {
                errorManagerListener.onThrowToRegistrationError();
            }
        }
    }



    /**
     * Fetches the display text for the failed method's error and shows it.
     */
    public void getErrorText(final String methodName, final String reason) {

        // Resolved once and captured by both callbacks; it is "0" when no configured method name
        // occurs in methodName.
        final String errorCode = getMethodCodeByNameFromGD(methodName);

        if(hostAPIService != null) {
            // The path is built by concatenateRequestUrlForErrorText from the resolved code and
            // the caller's reason as given.
            Call<ResponseBody> call = hostAPIService.getErrorText(concatenateRequestUrlForErrorText(errorCode, reason));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Both start empty, so a reply without "data" or without these keys still
                    // shows a dialog with empty texts and still runs session handling.
                    String icode = "", smsg = "";
                    try {
                        // Retrofit gives a null body for a non-success reply, so this line throws
                        // and the catch below shows the local code and reason instead.
                        String responseString = response.body().string();

                        JSONObject jsonResponse = new JSONObject(responseString);
                        if (jsonResponse.has("data")) {
                            JSONObject dataJsonObj = jsonResponse.getJSONObject("data");

                            if (dataJsonObj.has("id"))
                                dataJsonObj.getString("id");
                            if (dataJsonObj.has("icode"))
                                icode = dataJsonObj.getString("icode");
                            if (dataJsonObj.has("ireason"))
                                dataJsonObj.getString("ireason");
                            if (dataJsonObj.has("description"))
                                dataJsonObj.getString("description");
                            if (dataJsonObj.has("smsg"))
                                smsg = dataJsonObj.getString("smsg");
                        }
                        // showErrorDialog passes its message as ErrorDialog's title and its code
                        // as the body, so smsg lands in the title view and icode in the message
                        // view.
                        showErrorDialog(icode, smsg);
                        // Runs right away while the dialog is only scheduled 200 ms later, so the
                        // back navigation starts before the dialog appears.
                        handleSessionError(errorCode);
                        Utils.dismissProgressDialog();
                    } catch (Exception e) {
                        // Reached on a null body, non-JSON text or any other failure above;
                        // session handling and progress-dialog dismissal are skipped on this path.
                        showErrorDialog(errorCode, reason);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure is shown as lost connectivity rather than as the
                    // original error.
                    showNoConnectionError();
                }
            });
        }

    }

    /**
     * Casts the shared context to Activity, so it must hold an Activity when a reply arrives. The
     * session method's code stops channel-event screens in place and marks a full-screen session
     * error on the player before going back, and any other code backs out of every screen except
     * the splash. If neither the method nor "sessions" is configured, both resolve to "0" and the
     * error takes the session branch.
     */
    private void handleSessionError(String errorCode) {
        Activity activity  = (Activity) this.context;
        if(getMethodCodeByNameFromGD(this.SRM_SESSIONS_URL).equals(errorCode)) {
            if(activity instanceof ChannelEventsActivity) {
                ((ChannelEventsActivity) activity).prepareToOnStop();
            } else if(activity instanceof  ChannelEventsActivityTablets) {
                ((ChannelEventsActivityTablets) activity).prepareToOnStop();
            } else if(activity instanceof VideoPlayerActivity) {
                // Set before onBackPressed so the flag is already true while the player screen
                // closes.
                AppController.getPlayingManager().setErrorSessionOnFullScreen(true);
                activity.onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else {
            if(!(activity instanceof SplashActivity)) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Fire-and-forget: the request is queued and both callbacks ignore the result, so a logging
     * failure is neither retried nor shown.
     */
    public void sendLogErrors(final String accountNumber, final String methodCode, final String errorCode, final String reason) {

        if(hostAPIService != null) {
                   Call<ResponseBody> call = hostAPIService.sendLogErrors(concatenateRequestUrlForLoger(accountNumber, methodCode, errorCode, reason));
                   call.enqueue(new Callback<ResponseBody>() {
                       @Override
                       public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                       }

                       @Override
                       public void onFailure(Call<ResponseBody> call, Throwable t) {

                       }
                   });
        }
    }


    /**
     * Example: code "7" and reason "x" give
     * "api/android/1.0/getErrorText/?errorCode=7&errorReason=x", resolved against the base URL the
     * API was built with.
     */
    public String concatenateRequestUrlForErrorText(String errorCode, String reason) {
        return "api/android/1.0/getErrorText/?errorCode=" + errorCode + "&errorReason=" + reason;
    }

    public String concatenateRequestUrlForLoger(String accountNumber, String code, String errorCode, String reason) {
        if (reason == null) {
            // Without a reason, param3 and the phone are left out. For example account "12", code
            // "3" and error "4" give ".../loger/?accountNumber=12&eventID=555&param1=3&param2=4".
            return "api/android/1.0/loger/?accountNumber=" + accountNumber + "&eventID=555" + "&param1=" + code + "&param2=" + errorCode;
        } else {
            // With a reason, it and the phone from getPhone are appended; the event id is fixed at
            // 555 in both forms of the URL.
            return "api/android/1.0/loger/?accountNumber=" + accountNumber + "&eventID=555" + "&param1=" + code + "&param2=" + errorCode + "&param3=" + reason + "&phone=" + getPhone();
        }
    }

    /**
     * Returns the login manager's phone, or an empty string when the playing manager is absent or
     * the phone is null or empty.
     */
    private String getPhone() {
        String phone = "";
        if (AppController.getPlayingManager() != null) {
            if (AppController.getLoginManager().getPhone() != null && !AppController.getLoginManager().getPhone().isEmpty()) {
                phone = AppController.getLoginManager().getPhone();
            }
        }
        return phone;
    }

    /**
     * @param methodNameFromUrl checking if after GD contains Json method from request
     * @return requiring method code for errorManager
     */
    public String getMethodCodeByNameFromGD(String methodNameFromUrl) {
        // Default returned when there is no configuration or no entry matches, so callers always
        // get a non-null code.
        String methodCode = "0";
        if(generalDeclaration != null) {
            // The first configured entry whose name occurs anywhere in the given string wins, so
            // list order matters when one name contains another; a URL with "sessions" matches an
            // entry named "session" if that entry comes first.
            for(GeneralDeclaration.MethodDetails methodDetails : generalDeclaration.getData().getMethodsDetailsList()) {
                if(methodNameFromUrl.contains(methodDetails.getMethodName())){
                    methodCode = methodDetails.getMethodId();
                    return methodCode;
                }
            }
            return methodCode;
        } else {
            return methodCode;
        }
    }

    /**
     * Does nothing while no activity is visible, so background errors are dropped. Otherwise it
     * waits 200 ms on the main looper, closes the previous error dialog and builds a new one on
     * the context AppController.checkWhichActivityContextNeed picks; exceptions from building or
     * showing are printed.
     */
    public void showErrorDialog(final String errorCode, final String massage)
    {
        if (AppController.isActivityVisible()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    dismissErrorDialog();
                    Context con = AppController.checkWhichActivityContextNeed(context);
                    try {
                        errorDialog = new ErrorDialog(con, massage, errorCode);
                        errorDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }



    /**
     * Builds a dialog only when none exists or the last one is no longer showing, so repeated
     * errors do not stack. The arguments are passed in swapped order, so callers giving an empty
     * code and a text get the text as the title and an empty message, before the constructor may
     * replace both.
     */
    public void showNetworkConnectivityErrorDialog(final String errorCode, final String massage)
    {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if(connectivityErrorDialog == null) {
                    connectivityErrorDialog = new NetworkConnectivityErrorDialog(context, massage, errorCode);
                    connectivityErrorDialog.show();
                } else {
                    if(!connectivityErrorDialog.isShowing()) {
                        connectivityErrorDialog = new NetworkConnectivityErrorDialog(context, massage, errorCode);
                        connectivityErrorDialog.show();
                    }
                }
            }
        });

    }

    private boolean userLoggedIn() {
        return AppController.getLoginManager() != null && AppController.getLoginManager().isLoggedIn();
    }


    /**
     * Posted to the main looper so it runs after any show already posted there with post.
     */
    public void dismissNetworkConnectivityErrorDialog() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if(connectivityErrorDialog != null)
                    connectivityErrorDialog.dismiss();
            }
        });

    }



    /**
     * Passing an empty code means the message appears in the dialog's title view and its message
     * view stays empty.
     */
    public void showErrorDialogWithMessage(String massage) {
        showErrorDialog("", massage);
    }

    /**
     * Picks a fixed message for each of the three known flavors and leaves it empty for any other,
     * then clears the progress dialog before showing the error.
     */
    public void showGenericErrorMsg() {
        String message = "";
        switch (NetworkService.FLAVORE_NAME) {
            case "play":
                message = "אירעה שגיאה , אנא נסה שנית. לתמיכה פנה אלינו באמצעות שירות ותמיכה בתפריט";
                break;
            case "next":
                message = "אופס. משהו השתבש. נסה שנית. לא מסתדר לך? לתמיכה הקש על ''שירות ותמיכה'' בתפריט";
                break;
            case "tricom":
                message = "Se ha producido un error, intente de nuevo. Para soporte contáctese con nuestro centro de servicio al cliente";
                break;
        }
        Utils.dismissProgressDialog();
        showErrorDialog("", message);
    }

    /**
     * Starts from a default text that any flavor outside the switch keeps; each of the three known
     * flavors gets its own text from the switch.
     */
    private String getGenericErrorMsg()
    {
        String message = "היי, כדי להשתמש באפליקציה צריך חיבור אינטרנט פעיל";

        if (NetworkService.FLAVORE_NAME.equals("tricom")) {
            message =  "No Internet";
        }
        switch (NetworkService.FLAVORE_NAME) {
            case "play":
                message = "כדי להשתמש באפליקציה צריך חיבור אינטרנט פעיל.";
                break;
            case "next":
                message = "היי. כדי להשתמש באפליקציה צריך חיבור אינטרנט פעיל.";
                break;
            case "tricom":
                message = "Se necesita conexión a Internet para usar la aplicación";
                break;
        }

        return message;

    }


    /**
     * Handle Connectivity errors
     */

    public void showNoConnectionError()
    {

        // Prefers the "Flight_mode_alert" translation and falls back to getGenericErrorMsg when it
        // is empty; nothing is shown while no activity is visible.
        if(AppController.isActivityVisible()) {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    String errorMassage = ContentHelperUtils.getTranslationByKey("Flight_mode_alert");
                    if (errorMassage.isEmpty() == true) {
                      errorMassage = getGenericErrorMsg();
                    }

                    showNetworkConnectivityErrorDialog("", errorMassage);
                }
            });
        }
    }

    /**
     * Shows the connectivity dialog with the generic message; the dialog itself swaps in a fixed
     * text when the IP check fails.
     */
    public void showNotInIsraelError() {

        if(AppController.isActivityVisible()) {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    String message = getGenericErrorMsg();
                    showNetworkConnectivityErrorDialog("", message);
                }
            });
        }

    }


    /**
     * Exceptions from closing are ignored, so a failed dismiss does not stop showErrorDialog from
     * building the next dialog.
     */
    public void dismissErrorDialog()
    {

        try {
            if (errorDialog != null) {
                if (errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
            }
        } catch (Exception e) {

        }

    }


    /**
     * Writes the static field, so it affects dialogs built afterwards by any instance; dialogs
     * already built keep their label.
     */
    public void setGeneralOkText(String generalOkText) {
        this.generalOkText = generalOkText;
    }

    /**
     * A 204 reply has no body to parse, so the caller's reason is shown and logged with error code
     * "0".
     */
    public void handle204Status(String request, String reason) {
        getErrorText(request, reason);
        sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(request), "0", reason);
    }

    /**
     * Builds the dialog when the field is null and reshows a hidden one otherwise; because its
     * dismiss clears the field, a dialog closed through dismiss is rebuilt with the current text
     * next time.
     */
    public void showFlightModeError() {

        if(AppController.isActivityVisible()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    String errorMassage = ContentHelperUtils.getTranslationByKey("Flight_mode_alert");

                    if(errorMassage.isEmpty() == true)
                        errorMassage = getGenericErrorMsg();

                    if(airplaneModeErrorDialog == null) {
                        airplaneModeErrorDialog = new AirplaneModeErrorDialog(context, errorMassage);
                        airplaneModeErrorDialog.show();
                    } else if(!airplaneModeErrorDialog.isShowing()){
                        airplaneModeErrorDialog.show();
                    }

                }
            });
        }


    }

    public void dismissFlightModeError() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if(airplaneModeErrorDialog != null) {
                    if(airplaneModeErrorDialog.isShowing()) {
                        airplaneModeErrorDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Builds a new dialog on every call, even if one is already showing; the message is fixed per
     * flavor and empty for any other.
     */
    public void showLoginFailError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String message = "";
                switch (NetworkService.FLAVORE_NAME) {
                    case "play":
                        message = "אירעה שגיאה , אנא נסה שנית. לתמיכה פנה אלינו באמצעות שירות ותמיכה בתפריט";
                        break;
                    case "next":
                        message = "אופס. משהו השתבש. נסה שנית. לא מסתדר לך? לתמיכה הקש על ''שירות ותמיכה'' בתפריט";
                        break;
                    case "tricom":
                        message = "Se ha producido un error, intente de nuevo. Para soporte contáctese con nuestro centro de servicio al cliente";
                        break;
                }
                loginFailErrorDialog = new LoginFailErrorDialog(context, message);
                loginFailErrorDialog.show();
            }
        });
    }

    /**
     * Back is disabled and outside touches do not close it, so OK is the only way out, and OK
     * restarts the app.
     */
    public static class LoginFailErrorDialog extends Dialog {

        private Context con;
        private TextView massageTv;
        private Button okButton;

        public LoginFailErrorDialog(final Context context, String massage) {
            super(context);
            con = context;
            setContentView(R.layout.login_fail_error_dialog_layout);
            this.setCanceledOnTouchOutside(false);
            massageTv = (TextView) findViewById(R.id.login_fail_error_dialog_massage_tv);
            okButton = (Button) findViewById(R.id.login_fail_error_dialog_go_to_settings_btn);
            massageTv.setText(massage);
            okButton.setText(ContentHelperUtils.getTranslationByKey("General_popupBtnOk"));
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // Schedules the splash screen about 100 ms ahead through AlarmManager, then
                    // System.exit ends the process so the app starts again from the splash screen;
                    // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same id.
                    Intent mStartActivity = new Intent(context, SplashActivity.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                }
            });
        }

        @Override
        public void onBackPressed() {
            //Do nothing
        }
    }

    /**
     * Not static, so its dismiss can clear the manager's airplaneModeErrorDialog field.
     */
    public class AirplaneModeErrorDialog extends Dialog {

        private Context con;
        private TextView massageTv;
        private Button okButton;

        public AirplaneModeErrorDialog(Context context, String massage) {
            super(context);
            con = context;
            setContentView(R.layout.flight_mode_error_dialog_layout);
            this.setCanceledOnTouchOutside(false);
            massageTv = (TextView) findViewById(R.id.flight_mode_error_dialog_massage_tv);
            okButton = (Button) findViewById(R.id.flight_mode_error_dialog_go_to_settings_btn);
            massageTv.setText(massage);
            // Logged-in users see a network-settings label and others the translated OK, but the
            // click only checks airplane mode either way.
            if (AppController.getIsLoggedIn() == true) {
                okButton.setText(NetworkService.FLAVORE_NAME.equals("tricom") ? "NETWORK SETTINGS" : "הגדרות רשת");
            } else {
                okButton.setText(ContentHelperUtils.getTranslationByKey("General_popupBtnOk"));
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Taps close the dialog only once airplane mode is off; with back also
                    // disabled, the user has to turn airplane mode off to leave.
                    if(!isAirplaneModeOn(con)) {
                        dismiss();
                    }
                }
            });
        }


        /**
         * Reads the global setting, taking 0 (off) when the setting is missing.
         */
        private boolean isAirplaneModeOn(Context context) {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Clearing the manager's field makes the next showFlightModeError build a new dialog
            // with fresh text.
            airplaneModeErrorDialog = null;
        }

        @Override
        public void onBackPressed() {
            //Do nothing
        }
    }

    /**
     * Fills its texts in layers: first the passed title and message, then a fixed message with the
     * title hidden when the IP check fails, then translated texts for logged-in users outside one
     * flavor. The constructor requires AppController.getLoginManager() to be non-null.
     */
    public static class NetworkConnectivityErrorDialog extends Dialog {


        private Context con;
        private TextView titleTv, massageTv;
        private Button dismissBtn, goToSettings;
        private Button goToDownloadsManager;

        public NetworkConnectivityErrorDialog(Context context, String title, String massage) {
            super(context);
            con = context;
            setContentView(R.layout.network_connectivity_error_dialog_layout);
            this.setCanceledOnTouchOutside(false);
            titleTv = (TextView) findViewById(R.id.network_connectivity_error_dialog_title_tv);
            massageTv = (TextView) findViewById(R.id.network_connectivity_error_dialog_massage_tv);
            goToSettings = (Button) findViewById(R.id.network_connectivity_error_dialog_go_to_settings_btn);
            goToDownloadsManager = (Button) findViewById(R.id.network_connectivity_error_go_to_downloads_manager_btn);
            // as in the sibling dialogs, the settings button is the dialog's OK button
            dismissBtn = goToSettings;
            if (generalOkText != null && !generalOkText.isEmpty()) {
                dismissBtn.setText(generalOkText);
            }
            titleTv.setText(title);
            massageTv.setText(massage);
            // When the IP check fails, a fixed message replaces the one passed in and the title is
            // hidden.
            if(!AppController.getIsIsraeliIp()) {
                massageTv.setText("לא ניתן להתחבר לאפליקציה מרשת זו.\n\nכדי להתחבר לרשת אחרת לחץ על הגדרות רשת\n\n");
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setVisibility(View.VISIBLE);
            }
            goToSettings.setText(NetworkService.FLAVORE_NAME.equals("tricom") ? "NETWORK SETTINGS" : "הגדרות רשת");
            // Logged-in users outside that flavor get translated title and message, with
            // foreign-IP variants when the IP check fails, plus a visible downloads button and a
            // translated fallback label on the settings button.
            if (AppController.getLoginManager().isLoggedIn() && !NetworkService.FLAVORE_NAME.equals("tricom")) {
                String dialogMessageTitle =  ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_PopupTitle");
                String dialogMessage = ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_PopupMessage");
                if (!AppController.getIsIsraeliIp()) {
                    dialogMessageTitle = ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_ForeignIP_PopupTitle");
                    dialogMessage = ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_ForeignIP_PopupMessage");
                }
                goToDownloadsManager.setVisibility(View.VISIBLE);
                titleTv.setText(dialogMessageTitle);
                massageTv.setText(dialogMessage);
                goToDownloadsManager.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_PopupActionBTN"));
                goToSettings.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_PopupFallbackBTN"));
                // handle goToDownloadsManager button click.
                configurationDownloadsManager(goToDownloadsManager, this, "downloads_manager_fragment_state_no_network");
            } else {
                goToDownloadsManager.setVisibility(View.GONE);
            }

            // Marks the app as being in settings before opening the system settings screen; the
            // dialog itself stays open.
            goToSettings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppController.setInSettings(true);
                    Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                    con.startActivity(myIntent);
                }
            });
        }

        /**
         * Uses the manager's static context: inside MainActivity it switches to the downloads
         * universe in place, otherwise it starts MainActivity. The dialog is closed in every case,
         * including when the context is null.
         */
        private void configurationDownloadsManager(Button goToDownloadsManagerBTN,
                                                   final NetworkConnectivityErrorDialog dialog, final String state) {

            goToDownloadsManagerBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (context != null) {
                        if (context instanceof MainActivity) {
                            handleGoToDownloads();
                        } else {
                            Intent i = new Intent(context, MainActivity.class);
                            context.startActivity(i);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }


        /**
         * Every step goes through MainActivity.getInstance(), so nothing happens while it is null;
         * the stack manager gets the same downloads universe id that is then loaded.
         */
        private void handleGoToDownloads() {

            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().hideSideMenu();
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
                MainActivity.getInstance().loadUniverseWithUniverseId(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));
                MainActivity.getInstance().showDataNotAvailableMessage(false);
            }
        }

        @Override
        public void onBackPressed() {
            //Do nothing
        }
    }


    /**
     * Not static, so it reads the manager's generalOkText directly. Outside touches do not close
     * it, but back still cancels it under the default Dialog behavior, and the button text
     * defaults by flavor unless generalOkText overrides it.
     */
    public class ErrorDialog extends Dialog
    {

        private TextView titleTv, massageTv;
        private Button dismissBtn;

        public ErrorDialog(Context context,  String title, String massage)
        {
            super(context);
            setContentView(R.layout.error_dialog_layout);
            this.setCanceledOnTouchOutside(false);
            titleTv = (TextView)findViewById(R.id.error_dialog_title_tv);
            massageTv = (TextView)findViewById(R.id.error_dialog_massage_tv);
            dismissBtn = (Button)findViewById(R.id.error_dialog_btn);
            dismissBtn.setText(NetworkService.FLAVORE_NAME.equals("tricom") ? "OK" : "אוקיי");
            if(generalOkText != null && !generalOkText.isEmpty())
            {
                dismissBtn.setText(generalOkText);
            }
            titleTv.setText(title);
            massageTv.setText(massage);
            dismissBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Replaces whatever label the constructor chose, including a generalOkText override.
         */
        public void setButtonText(String text)
        {
            dismissBtn.setText(text);
        }
    }

    /**
     * A network type other than -1 together with a passing IP check counts as online and offers
     * renew and delete; otherwise it offers delete and settings. Clicks only call the handler and
     * never close the dialog, and unlike the other dialogs an outside touch does close it.
     */
    public static class D2GoLicenseExpierdDialog extends Dialog {


        private Context con;
        private TextView massageTv;
        private Button renewButton, deleteButton, settingsButton;

        public D2GoLicenseExpierdDialog(Context context, SharedVodDownload d2GoDownload, final DialogCompleationHandler compleationHandler) {
            super(context);

            con = context;
            setContentView(R.layout.d2go_license_exierd_dialog_layout);
            this.setCanceledOnTouchOutside(true);

            massageTv = (TextView) findViewById(R.id.d2go_license_exierd_dialog_massage_tv);
            renewButton = (Button) findViewById(R.id.d2go_license_exierd_dialog_renew_btn);
            deleteButton = (Button) findViewById(R.id.d2go_license_exierd_dialog_remove_btn);
            settingsButton = (Button) findViewById(R.id.d2go_license_exierd_dialog_go_to_settings_btn);

            if (AppController.getNetworkType() != -1 && AppController.getIsIsraeliIp() == true) {
               massageTv.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OnlinePopup_MessageText"));
               renewButton.setVisibility(View.VISIBLE);
               deleteButton.setVisibility(View.VISIBLE);
               settingsButton.setVisibility(View.GONE);
            } else {
                massageTv.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OfflinePopup_MessageText"));
                renewButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
            }

            renewButton.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OnlinePopup_RenewLicenseBTN"));
            deleteButton.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OnlinePopup_DismissBTN"));
            settingsButton.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OfflinePopup_SettingsBTN"));
            renewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    compleationHandler.onRenewLicenseClicked(d2GoDownload);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    compleationHandler.onRemoveDownloadClicked(d2GoDownload);
                }
            });
            settingsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    compleationHandler.onGoToSettingsClicked();
                }
            });
        }


        /**
         * Both download callbacks receive the download the dialog was built for.
         */
        public interface DialogCompleationHandler {

            public void onRenewLicenseClicked(SharedVodDownload d2GoDownload);

            public void onRemoveDownloadClicked(SharedVodDownload d2GoDownload);

            public void onGoToSettingsClicked();
        }
    }



    /**
     * Builds a new dialog only when none exists or the last one is hidden, so a second expired
     * download while one dialog is open is ignored.
     */
    public void showD2GoLicenseExpiredDialog(final SharedVodDownload d2GoDownload, final D2GoLicenseExpierdDialog.DialogCompleationHandler compleationHandler) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                       public void run() {
                                                           if(d2GoLicenseExpierdDialog == null)
                                                           {
                                                               d2GoLicenseExpierdDialog = new D2GoLicenseExpierdDialog(context, d2GoDownload, compleationHandler);
                                                               d2GoLicenseExpierdDialog.show();
                                                           }
                                                           else
                                                           {
                                                               if(d2GoLicenseExpierdDialog.isShowing() == false)
                                                               {
                                                                   d2GoLicenseExpierdDialog = new D2GoLicenseExpierdDialog(context, d2GoDownload, compleationHandler);
                                                                   d2GoLicenseExpierdDialog.show();
                                                               }
                                                           }
                                                       }
                                                   }
        );


    }


    /**
     * The field is kept after closing; the show method checks isShowing, so a fresh dialog is
     * built next time.
     */
    public void dismissD2GoLicenseExpiredDialog() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                     public void run() {
                                                         if (d2GoLicenseExpierdDialog != null) {
                                                             d2GoLicenseExpierdDialog.dismiss();
                                                         }
                                                     }
                                                 }
        );

    }

    /**
     * Accepts HTTP-style codes as well as 1: for example 201 gives true and 204 gives false.
     */
    public boolean isStatusOkHot(int errorStatus) {
        return errorStatus == 1 || errorStatus == 200 || errorStatus == 201;
    }


    /**
     * Implemented by the screen that must move the user to registration; checkForErrors and
     * shouldThrowToRegistration call it.
     */
    public interface ErrorManagerListener {
         void onThrowToRegistrationError();
    }

}
