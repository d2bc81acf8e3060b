/*
 * Drives the login flows against the server. Each step is a blocking network call that saves
 * parsed fields into the UserLoginData singleton and usually returns true only for a non-null
 * successful response. The silent flow chains these steps in order: clear session, silent init,
 * silent login data, the sign-in sequence delegated to a SignInInteractor, and the media player id
 * request. It then refreshes bookmarks and favourites. The OTT flow is split into ottLoginInit,
 * ottLoginData and ottUserLoginAccount, which store the session token, Dorsafen token and account
 * numbers that later steps read. Subclasses implement the three abstract entry points, and a
 * separate Dorsafen logout path erases the PAK database and restarts the app.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import il.velriza.tricom.login.LoginInitInfo;
import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.GeneralContent;
import il.velriza.tricom.networking.Pojo.Paragraph;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.network_managers.LoginNetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import dorsafen.cpak.api.EPakReleaseAction;
import dorsafen.cpak.api.PakCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds most of the logic of all the possible login flows
 * Each step in the login flow makes a request to the server and contains the
 * logic of how the sequence continues (or if it stops)
 *
 */

public abstract class RootLoginInteractor {

    /**
     * Listener taken from the constructor, so LoginManager must implement
     * RootLoginInteractorListener. No method in this class calls it, so subclasses are the ones
     * that raise popups and report success through it.
     */
    public RootLoginInteractorListener callBack;

    /**
     * Callbacks for the UI side of a sequence: asking for an SMS token, letting the user pick one
     * of several accounts, reporting success and starting the session manager.
     */
    public interface RootLoginInteractorListener {
        void showSmsTokenPopup ();
        void showAccountsPopup(ArrayList<String> accountsList);
        void onLoginSequenceSuccess ();
        void startSessionManager();
    }

    /**
     * Last Dorsafen token parsed by silentLoginData or ottLoginData. It is also copied into
     * UserLoginData, which is where the sign-in steps read it.
     */
    private String dorsafenToken;
    /**
     * Created once in the constructor and reused for the sign-in sequences, bookmarks, favourites
     * and the Dorsafen logout call.
     */
    private SignInInteractor signInInteractor;

    /**
     * LoginNetworkManager is initialized before the SignInInteractor is built, and that
     * constructor in turn initializes SignInNetworkManager.
     */
    public RootLoginInteractor(LoginManager callback) {
        this.callBack = callback;
        LoginNetworkManager.init();
        signInInteractor = new SignInInteractor();
    }

    public abstract boolean startLoginSequenceForId (String userId, String userMDN);
    public abstract boolean continueLoginSequenceForSmsToken (String token);
    public abstract boolean continueLoginSequenceWithChosenAccount ();

    /**
     * Logs out of Dorsafen once (unless already done), erases the PAK database
     * and restarts the application
     * @param context
     * @param dorsafenToken
     * @param deviceSercretId
     * @param account
     */
    public  void dorsafenLogout (final Context context, String dorsafenToken, String deviceSercretId, String account) throws IOException {
        // The stored flag is true once a Dorsafen logout has completed. While it is false, each call
        // tries again, so the erase and restart run at most once per app data.
        SharedPreferences prefs = context.getSharedPreferences("dorsafen_logout", Context.MODE_PRIVATE);
        boolean isNeedToLogout = prefs.getBoolean("execute_dorsafen_logout", false);
        if (!isNeedToLogout) {
            // Blocks on the network call. The raw response string is parsed as JSON here, and a
            // malformed body only prints a stack trace.
            String logoutResponse = signInInteractor.dorsafenLogut(dorsafenToken, deviceSercretId, account);
            try {
                JSONObject dorsafenLogout = new JSONObject(logoutResponse);
                String status = dorsafenLogout.getString("status");
                if (status.equals("1")) { // if token delete properly
                    // Erases the PAK database, then reloads the SDK so that a fresh instance is
                    // loaded before the restart.
                    PakCore.releaseInstance(EPakReleaseAction.PAK_RELEASE_ERASE_DB);
                    DorsafenSdkInstance.getInstance().loadDorsafenSdk();
                    // The flag is saved before the delayed restart, so a later call reads it as
                    // true and skips the whole logout.
                    saveDorsafenLogoutSharedPreferences(context);
                    // new Handler() binds to the calling thread's Looper, so this method must run
                    // on a thread that has one. The restart then runs 800 ms later on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doRestart(context);
                        }
                    }, 800);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the launcher activity as a new task with makeRestartActivityTask, then ends the
     * process with status 0. A null context only logs. Any exception, including the one thrown
     * when the package has no launch intent, is caught and printed.
     */
    public static void doRestart(Context c) {
        try {
            if (c != null) {
                PackageManager pm = c.getPackageManager();
                ComponentName mainIntent = pm.getLaunchIntentForPackage(c.getPackageName()).getComponent();
                Intent restartIntent = Intent.makeRestartActivityTask(mainIntent);
                c.startActivity(restartIntent);
                Runtime.getRuntime().exit(0);
            } else {
                Log.e("TAG", "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the same flag that dorsafenLogout reads. apply() writes asynchronously, and a null
     * context leaves the flag unset.
     */
    public void saveDorsafenLogoutSharedPreferences(Context context){
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("dorsafen_logout", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("execute_dorsafen_logout", true);
            edit.apply();
        }
    }

    /**
     * The silent login includes
     * Clear session, Init silent login, Silent login data, User sign in sequence, Media player id
     */

    public boolean silentLogin(String ottSession, String pin, String msisdn, String account) {
        // The steps short-circuit in order, and each depends on state saved by an earlier one.
        // silentLoginData stores the Dorsafen token that the sign-in sequence reads. The sign-in
        // sequence stores the device initialization that getMediaPlayerId reads.
        try {
            if (loginClearSession()
                    && initSilentLogin(msisdn, pin, account)
                    && silentLoginData(ottSession, UserLoginData.getUser().getAccountsArray(), true)
                    && performUserSignInSequence()
                    && getMediaPlayerId()) {
                // The refresh is best effort. A false result or an exception from bookmarks or
                // favourites still lets silentLogin return true, and getFavorites runs even when
                // getBookmarks returned false.
                try {
                    getBookmarks();
                    getFavorites();
                    BookMarksCoordinator.mergeAllBookmarks();
                } catch (Exception ex) {ex.printStackTrace();}

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean anonymousSignInSequence() throws IOException {
        return signInInteractor.performAnonymousSignInSequence();
    }

    /**
     * Returns true only when the silent login data call succeeds and a bookmarks response arrives.
     */
    public boolean startSilentLoginSessionOpenFromSessionManager() throws IOException {
        // This path keeps the stored session and Dorsafen token (setLoginData is false) and refreshes
        // only bookmarks. It fetches no favourites and does no merge.
        return silentLoginData(UserLoginData.getUser().getTokenSession(), UserLoginData.getUser().getAccountsArray(), false) && getBookmarks();
    }

    /**
     * Re-runs the full silent login with the stored session token and the pin, phone and account
     * held by the LoginManager.
     */
    public boolean startSilentLoginSessionClosedFromSessionManager(){
        return silentLogin(UserLoginData.getUser().getTokenSession(), AppController.getLoginManager().getPin(),
                AppController.getLoginManager().getPhone(),
                AppController.getLoginManager().getAccount());
    }

    public boolean loginClearSession() throws IOException {
        ResponseInfo loginClearSessionResponse = LoginNetworkManager.loginClearSession();
        return loginClearSessionResponse != null && loginClearSessionResponse.isSuccess();
    }

    /**
     * Push settings are read as doubles and stored in their string form, so 1 becomes "1.0". If
     * push_sound is missing, push_is_on keeps its value and the sound stays 0.0. If push_is_on is
     * missing, both stay 0.0. The login info is stored whenever a response arrives, even if it is
     * not a success.
     */
    public boolean initSilentLogin(String phone, String pin, String account) throws IOException {
        ResponseInfo responseInfo =  LoginNetworkManager.initSilentLogin(phone, pin, account);
        if (responseInfo != null) {
            JSONObject data = (JSONObject) responseInfo.getData();
            double pushSound = 0, ispushOn = 0;
            try {
                ispushOn = data.getDouble("push_is_on");
                pushSound = data.getDouble("push_sound");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoginInitInfo initData = new LoginInitInfo(String.valueOf(ispushOn), String.valueOf(pushSound));
            UserLoginData.getUser().setLoginInfo(initData);
        }
        return responseInfo != null && responseInfo.isSuccess();
    }

    /**
     * With setLoginData false, the response only decides the result and the stored Dorsafen token
     * is left unchanged. A missing Ntoken is ignored, and the method still returns true for a
     * successful response.
     */
    public boolean silentLoginData(String token, ArrayList<String> accountNumbers, boolean setLoginData) throws IOException {
        ResponseInfo responseInfo = LoginNetworkManager.silentLoginData(token, accountNumbers);
        if (setLoginData) {
            if (responseInfo != null && responseInfo.isSuccess()) {
                try {
                    final JSONObject data = (JSONObject) responseInfo.getData();
                    dorsafenToken = data.getString("Ntoken");
                    UserLoginData.getUser().setDorsafenToken(dorsafenToken);
                } catch (JSONException e) {
                }
            }
        }
        return responseInfo != null && responseInfo.isSuccess();
    }

    public boolean performUserSignInSequence () throws IOException {
        return signInInteractor.performUserLoginSequence();
    }

    public boolean getMediaPlayerId () throws IOException {
        String udid = AppController.getDeviceId_2();
        // Sends the secret id from the stored device initialization and the device id from
        // AppController. This must run after performUserSignInSequence has stored the device
        // initialization.
        ResponseInfo mediaPlayerIdResponse = LoginNetworkManager.getMediaPlayerId(UserLoginData.getUser().getTokenSession(), UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId(), udid);
        return mediaPlayerIdResponse != null && mediaPlayerIdResponse.isSuccess();
    }

    public boolean getBookmarks() throws IOException {
        return signInInteractor.getBookmarks();
    }

    public boolean getFavorites() throws IOException {
        return signInInteractor.getFavorites();
    }

    /**
     * A network IOException is printed and turned into false instead of being thrown.
     */
    public boolean logout () {
        try {
            ResponseInfo logoutResponse = LoginNetworkManager.logout();
            return logoutResponse != null && logoutResponse.isSuccess();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears only the local user data; no server call is made.
     */
    public void forceLogout () {
        UserLoginData.getUser().clearAllData();
    }

    /**
     * start of ott login flow
     * 1. start ott login session
     */

    public boolean ottLoginInit (String number, String pin) throws IOException {
        // The session token is stored only on success. Later OTT steps and getMediaPlayerId read
        // it from UserLoginData.
        final ResponseInfo responseInfo = LoginNetworkManager.ottLoginInit(number, pin);
        if (responseInfo != null && responseInfo.isSuccess()) {
        try {
            final JSONObject data = (JSONObject) responseInfo.getData();
            String tokenSession = data.getString("tokenSession");
            UserLoginData.getUser().setTokenSession(tokenSession);
        } catch (JSONException e) {
        }
        }

        return responseInfo != null && responseInfo.isSuccess();
    }

    /**
     * 2. OTT Login data
     */

    public boolean ottLoginData () throws IOException {
        // The single account_number becomes the whole accounts array, replacing any earlier list,
        // and accountStatus is stored in double string form, so 2 becomes "2.0". Fields set before
        // a missing key stay set. For example, a response without account_number keeps the new
        // Dorsafen token but leaves the accounts and status unchanged.
        ResponseInfo loginDataResponse = LoginNetworkManager.ottLoginData();
        if (loginDataResponse != null && loginDataResponse.isSuccess()) {
            try {
                final JSONObject data = (JSONObject) loginDataResponse.getData();
                dorsafenToken = data.getString("Ntoken");
                UserLoginData.getUser().setDorsafenToken(dorsafenToken);
                String short_account = data.getString("account_number");
                double accountStatus = data.getDouble("accountStatus");
                ArrayList<String> accountNumbersString = new ArrayList<String>();
                accountNumbersString.add(short_account);
                UserLoginData.getUser().setAccountsArray(accountNumbersString);
                UserLoginData.getUser().setAccountStatus(String.valueOf(accountStatus));
                UserLoginData.getUser().setDorsafenToken(dorsafenToken);
            } catch (JSONException e) {
            }
        }
        return loginDataResponse != null && loginDataResponse.isSuccess();
    }

    /**
     * 3. ott select user account
     */

    public boolean ottUserLoginAccount () throws Exception {
        // Unlike the earlier steps, the data is parsed even when the response is not a success.
        // The accounts list is replaced only when userAccountsArr is present, and tokenSession is
        // then read and stored.
        ResponseInfo accountLoginResponse = LoginNetworkManager.ottUserLoginAccount();
        if (accountLoginResponse != null) {
            JSONObject data = (JSONObject) accountLoginResponse.getData();
            try {
                if (data.has("userAccountsArr")) {
                ArrayList<String> accountNumbers = new ArrayList<String>();
                JSONArray userAccountsArr = data.getJSONArray("userAccountsArr");
                for (int i = 0; i < userAccountsArr.length(); i++) {
                    accountNumbers.add(userAccountsArr.getString(i));
                }
                    UserLoginData.getUser().setAccountsArray(accountNumbers);
                }
                String tokenSession = data.getString("tokenSession");
                UserLoginData.getUser().setTokenSession(tokenSession);
            } catch (JSONException e) {

            }
        }
        return accountLoginResponse != null && accountLoginResponse.isSuccess() ? true : false;
    }

    public boolean getTermsOfService () throws IOException {
        // Each top-level key of data becomes one GeneralContent, with its paragraphs and their
        // bold words copied in array order. The list is handed to ApplicationContent only if every
        // entry parses; one missing field drops the whole list, while the result still follows
        // isSuccess.
        ResponseInfo responseInfo = LoginNetworkManager.getTermsOfService();
        if (responseInfo != null) {
            ArrayList<GeneralContent> generalContentsList = new ArrayList<>();
            JSONObject data = (JSONObject) responseInfo.getData();
            try {
                Iterator<String> iterator = data.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    JSONObject jsonObjectGeneralContent = data.getJSONObject(key);
                    String subTitle = jsonObjectGeneralContent.getString("subtitle");
                    String id = jsonObjectGeneralContent.getString("id");
                    String title = jsonObjectGeneralContent.getString("title");
                    ArrayList<Paragraph> paragraphsList = new ArrayList<>();
                    JSONArray jsonArrayParagraph = jsonObjectGeneralContent.getJSONArray("paragraphs");
                    for (int c=0; c<jsonArrayParagraph.length(); c++) {
                        JSONObject jsonObjectParagraph = jsonArrayParagraph.getJSONObject(c);
                        String content = jsonObjectParagraph.getString("content");
                        String subTilteParagraph = jsonObjectParagraph.getString("subtitle");
                        String titleParagraph = jsonObjectParagraph.getString("title");
                        JSONArray boldWordsJsonArray = jsonObjectParagraph.getJSONArray("bold_words");
                        ArrayList<String> boldWordsList = new ArrayList<>();
                        for (int a=0; a<boldWordsJsonArray.length(); a++) {
                            boldWordsList.add(boldWordsJsonArray.getString(a));
                        }
                        paragraphsList.add(new Paragraph(titleParagraph, subTilteParagraph, content, boldWordsList));
                    }
                    generalContentsList.add(new GeneralContent(id, title, subTitle, paragraphsList));
                }
                ApplicationContent.getInstance().setgeneralContent(generalContentsList);
            } catch (JSONException e) {
            }
        }
        return responseInfo != null && responseInfo.isSuccess();
    }

    /**
     * If the field is null, returns a new SignInInteractor without storing it, so each such call
     * would get a separate instance.
     */
    public SignInInteractor getSignInInteractor() {
        if (signInInteractor == null) {
            return new SignInInteractor();
        }
        return signInInteractor;
    }

}
