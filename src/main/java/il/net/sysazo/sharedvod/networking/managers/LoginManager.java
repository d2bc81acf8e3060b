/*
 * Drives login: silent login from saved credentials, falling back to anonymous sign-in, plus
 * SMS-token login, account choice, logout and upload of pending offline logger items. The
 * serviceAction methods forward to the service set by setServiceBinder, and the worker methods
 * call LoginInteractor directly and return its result. tokenSession, pin, phone and account are
 * shared state. isLoggedIn loads them from the login database and copies them into UserLoginData,
 * the login entry points set them, and saveSilentLoginDetails writes them back after a successful
 * login. UI steps go out through LoginManagerCallbacks and IAdvertiseUI, and both must be
 * registered before the flows that use them run.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.content.Context;
import android.os.Build;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_login_manager.SilentLoginDetails;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.networking.interactors.LoginInteractor;
import il.net.sysazo.sharedvod.networking.interactors.RootLoginInteractor;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class LoginManager implements RootLoginInteractor.RootLoginInteractorListener,LoginFragment.LoginFragmentListener, LoginTokenPopup.LoginTokenPopoupListener {

    public interface LoginManagerCallbacks {
        public void showProgressBar();
        public void showSmsTokenPopup();
        public void showAccountsPopup(ArrayList<String> accountsList);
        public void onLoginFragmentDismissed();
        public void showRegistrationWebView();
        public void showFirstStepLogin();
        public void startMainActivityWithRoot();
    }

    public interface IAdvertiseUI {
        public void showAdvertise();
    }

    private LoginInteractor loginInteractor;
    private LaunchAndLoginService.IFetchDataService serviceMethods;
    /**
     * isLoggedIn reports saved credentials only when all four of these fields are non-null and
     * non-empty.
     */
    private String tokenSession;
    private String pin;
    private String phone;
    private String account;
    private LoginManagerCallbacks loginManagerCallbacks;
    private String smsToken;
    /**
     * True only while a silent login request is running; every branch of
     * startSilentLoginOrAnonymousSignIn sets it back to false.
     */
    private boolean isInSilentLoginMode;
    private IAdvertiseUI iAdvertiseUI;

    public LoginManager(){

        this.loginInteractor = new LoginInteractor(this);

    }

    public LoginInteractor getLoginInteractor(){
        return this.loginInteractor;
    }

    public void setServiceBinder(LaunchAndLoginService.IFetchDataService serviceMethods){
        this.serviceMethods = serviceMethods;
    }

    public void serviceActionStartSilentLoginOrAnonymousSignIn(boolean shouldFetchAppData){
        this.serviceMethods.startSilentLoginOrAnonymousSignIn(shouldFetchAppData);
    }

    public void serviceActionContinueLoginSequenceWithChosenAccount(){

        // The progress bar is shown before the work moves to the service, so the UI shows activity
        // while the account choice is processed.
        this.loginManagerCallbacks.showProgressBar();
        this.serviceMethods.continueLoginSequenceWithChosenAccount();

    }

    public void serviceActionExecuteAnonymousLogin(){
        // forceLogout deletes the stored login details and bookmarks before the anonymous login is
        // started.
        forceLogout();
        this.serviceMethods.executeAnonymousLogin();
    }

    public void serviceActionLogout(){
        this.serviceMethods.logout();
    }

    public void serviceActionStartSilentLoginSessionOpenFromSessionManager(){
        this.serviceMethods.startSilentLoginSessionOpenFromSessionManager();
    }
    public void serviceActionStartSilentLoginSessionClosedFromSessionManager(){
        this.serviceMethods.startSilentLoginSessionClosedFromSessionManager();
    }

    public void serviceActionGetTermsOfService(){
        this.serviceMethods.getTermsOfService();
    }

    public void serviceActionSendOfflineLoggerPendingItems(){
        this.serviceMethods.sendOfflineLoggerPendingItems();
    }


    private void initLocalDataIfExist() {
    }

    public boolean startSilentLoginOrAnonymousSignIn(Context context, boolean shouldFetchAppData) throws IOException{

        // isLoggedIn reloads the credential fields from the database, and the Dorsafen logout
        // below then uses the values it loaded. The same flag is reused in the catch block.
        boolean isLoggedIn = isLoggedIn();
        try {
            // Runs on every call, before any login attempt.
            executeDorsafenLogoutInAndroidTen(context, isLoggedIn);

        if(isLoggedIn) {
            //---User has saved locally tokenSession, pin, account, phone :
                setInSilentLoginMode(true);
            initLocalDataIfExist();
            //check TokenSession validation
                boolean silentLoginSucced = this.loginInteractor.silentLogin(tokenSession, pin,phone,account);
            if(silentLoginSucced){
                setInSilentLoginMode(false);
                // The session manager is started and the details are saved before the logged-in
                // flag is set.
                startSessionManager();
                saveSilentLoginDetails();
                // Content is fetched only when shouldFetchAppData is set and no root content is
                // stored locally.
                AppController.setIsLoggedIn(true);
                // The advertise is shown only in this flavor and only when no MainActivity
                // instance exists; iAdvertiseUI must have been set by setAdvertise.
                if (AppController.getFlavoreName().equals("play") && MainActivity.getInstance() == null) {
                    iAdvertiseUI.showAdvertise();
                }
                //check if there is local content
                if (!AppController.getDbUniverseContentManager().rootContentExist()) {
                    if (shouldFetchAppData) {
                    //---fetch content from server to save locally
                        AppController.getMetaDataManager().serviceActionFetchAppContent();
                    }
                }
                return true;
            }
                else { // else - silent login failed
                    //--- Silent Login failed - fall back to anonymous sign in
                    setInSilentLoginMode(false);
                        // In this fallback the app-wide logged-in flag is not set. Content is
                        // fetched whenever shouldFetchAppData is true, whether or not local root
                        // content exists, and false is returned only when anonymous sign-in also
                        // fails.
                        if (executeAnonymousLogin()) {
                            if (AppController.getFlavoreName().equals("play") && MainActivity.getInstance() == null) {
                                iAdvertiseUI.showAdvertise();
                            } else {
                                showFirstStepLogin();
                            }
                            if (shouldFetchAppData) {
                                AppController.getMetaDataManager().serviceActionFetchAppContent();
                            }
                            return true;
                        }

                    return false;

            }
       }

        else{
            //---User don't have saved locally tokenSession, pin, account, phone :
                setInSilentLoginMode(false);
            // Same steps as the fallback after a failed silent login: an advertise or the first
            // login step, a fetch if shouldFetchAppData is true, then true.
            if(executeAnonymousLogin()){
                    if (AppController.getFlavoreName().equals("play") && MainActivity.getInstance() == null) {
                        iAdvertiseUI.showAdvertise();
                    } else {
                        showFirstStepLogin();
                    }
                    if (shouldFetchAppData) {
                        AppController.getMetaDataManager().serviceActionFetchAppContent();
                    }
                    return true;
                }
                else{
                    return false;
                }
            }
        }
        catch (Exception e) {
            // An IOException from the repeated Dorsafen logout below escapes this catch and reaches
            // the caller. On this path the first-step login is shown even after the advertise.
            e.printStackTrace();
            executeDorsafenLogoutInAndroidTen(context, isLoggedIn);
            setInSilentLoginMode(false);
            if (executeAnonymousLogin()) {
                if (AppController.getFlavoreName().equals("play") && MainActivity.getInstance() == null) {
                    iAdvertiseUI.showAdvertise();
                }
                if (shouldFetchAppData) {
                    AppController.getMetaDataManager().serviceActionFetchAppContent();
                }
                showFirstStepLogin();
                return true;
            }
            return false;
        }

    }

    /**
     * Runs only on API level 29 and above. With saved credentials it logs out from Dorsafen using the
     * stored account and token; without them it only writes the logout shared preferences.
     */
    private void executeDorsafenLogoutInAndroidTen(Context context, boolean isLoggedIn) throws IOException {
        if (Build.VERSION.SDK_INT > 28) {
            if (isLoggedIn) {
                // Uses the account and tokenSession that isLoggedIn just loaded from the database.
                loginInteractor.dorsafenLogout(context, account, tokenSession, AppController.getDeviceId_2());
            } else {
                loginInteractor.saveDorsafenLogoutSharedPreferences(context);
            }
        }
    }

    public boolean startLaunchLogin(String account, String pin){

        // The login id is stored in phone, not in account. resendTokenClicked and
        // saveSilentLoginDetails later read it from there.
        this.phone = account;
        this.pin = pin;
        return this.loginInteractor.startLoginSequenceForId(pin, account);
    }

    public boolean continueLoginWithSmsToken(String smsToken){

        // The token is not stored here; tokenConnectButtonClick stores it before going through the
        // service.
        return this.loginInteractor.continueLoginSequenceForSmsToken(smsToken);

    }

    public boolean continueLoginSequenceWithChosenAccount(){

        return this.loginInteractor.continueLoginSequenceWithChosenAccount();
    }

    public boolean getTermsOfService(){

        try{
            // Any exception, not just IOException, results in false.
            return this.loginInteractor.getTermsOfService();
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public void sendOfflineLoggerPendingItems(OnLoggerItemSent loggerCallback){
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        // A null or empty list sends nothing, but the handling flag below is still cleared.
        ArrayList<OfflineLoggerItem> list = dbOfflineDataManager.fetchOfflineLoggerItemsArray();

        if (list != null && !list.isEmpty()){
            for (OfflineLoggerItem item: list) {
                // Send logger call
                AppController.getDownload2GoManager().sendLogForOfflineItem(item, loggerCallback);
            }
        }
        // Cleared once the loop ends, whatever the outcome of each send.
        AppController.setCurrentlyHandlingOfflineLoggerItems(false);
    }

    public void showFirstStepLogin(){
        this.loginManagerCallbacks.showFirstStepLogin();
    }

    public boolean executeAnonymousLogin(){

        try{

            // Any exception from the sign-in sequence is caught and reported as false.
            return this.loginInteractor.anonymousSignInSequence();

        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private void saveSilentLoginDetails() {
        //save silent login details in DB for next silent login
        SilentLoginDetails silentLoginDetails = AppController.getDbLoginDetailsManager().buildInsertObject(UserLoginData.getUser().getTokenSession(), UserLoginData.getUser().getDorsafenToken(),
                UserLoginData.getUser().getCurrentAccount(), pin, phone,
                UserLoginData.getUser().getProducts(),UserLoginData.getUser().getLinearProducts(), UserLoginData.getUser().getTvodProducts());
        // The list is stored only when there is more than one account, in Arrays.toString form.
        // For example, accounts A and B give "[A, B]". initSilentLoginParamsFromDataBase parses
        // that form back.
        if (UserLoginData.getUser().getAccountsArray().size() > 1) {
            silentLoginDetails.setAccountsArray(Arrays.toString(UserLoginData.getUser().getAccountsArray().toArray(new String[UserLoginData.getUser().getAccountsArray().size()])));
        }

        AppController.getDbLoginDetailsManager().insertOrUpdateLoginDetails(silentLoginDetails);

    }


    public boolean isLoggedIn(){
        // Reads the database on every call and overwrites the fields and UserLoginData, rather
        // than reading the app-wide logged-in flag.
        initSilentLoginParamsFromDataBase();
        return silentLoginParamsNotEmpty();
    }

    public boolean silentLoginParamsNotEmpty(){

        return tokenSession!=null && !tokenSession.isEmpty() && pin!=null && !pin.isEmpty() &&
                phone!=null && !phone.isEmpty() && account!=null && !account.isEmpty();
    }

    public void initSilentLoginParamsFromDataBase() {
        SilentLoginDetails silentLoginDetails = AppController.getDbLoginDetailsManager().fetchUserDetails();
        tokenSession = silentLoginDetails.getSessionToken();
        pin = silentLoginDetails.getPinNumber();
        phone = silentLoginDetails.getPhoneNumber();
        account = silentLoginDetails.getAccountNumber();

        UserLoginData.getUser().setAccount(account);
        UserLoginData.getUser().setTokenSession(tokenSession);
        // The pin is stored as the user id in UserLoginData.
        UserLoginData.getUser().setUserID(pin);

        if ((silentLoginDetails.getAccountsArray() == null) || (silentLoginDetails.getAccountsArray().isEmpty())){
            ArrayList<String> accountsArrau = new ArrayList<>();
            // With no stored list, the list holds only the loaded account, which may itself be
            // null or empty.
            accountsArrau.add(account);
            UserLoginData.getUser().setAccountsArray(accountsArrau);
        } else {
            // Reverses the saved form: "[A, B]" loses its brackets to become "A, B", then
            // splitting on ", " gives A and B.
            String tempString = silentLoginDetails.getAccountsArray().replace("[","").replace("]","");
            String[] result = tempString.split(", ");
            ArrayList<String> accountsArrau = new ArrayList<>(result.length);
            Collections.addAll(accountsArrau, result);
            UserLoginData.getUser().setAccountsArray(accountsArrau);
        }
    }

    public boolean logout(){
        // The flag is cleared before the interactor logout, so it stays false even if that logout
        // returns false.
        AppController.setIsLoggedIn(false);
        return this.loginInteractor.logout();
    }

    public void forceLogout(){
        // Unlike logout, this also deletes the stored login details and the bookmarks.
        AppController.setIsLoggedIn(false);
        AppController.getDbLoginDetailsManager().deleteLoginDetails();
        this.loginInteractor.forceLogout();
        AppController.getDbBookmarksManager().deleteBookmarks();
    }

    @Override
    public void startSessionManager() {
        AppController.getSessionManager().startMonitoringState();
    }

    @Override
    public void showSmsTokenPopup() {
        this.loginManagerCallbacks.showSmsTokenPopup();

    }

    @Override
    public void showAccountsPopup(ArrayList<String> accountsList) {
        this.loginManagerCallbacks.showAccountsPopup(accountsList);

    }

    @Override
    public void onLoginSequenceSuccess() {
        // Same three steps as a successful silent login, but here the logged-in flag is set first.
        AppController.setIsLoggedIn(true);
        startSessionManager();
        saveSilentLoginDetails();

    }

    //Launch Login data
    @Override
    public void launchLogin(String account, String pin) {
        // Here the id goes into account, while startLaunchLogin puts the same kind of value into
        // phone; both store the pin.
        this.account = account;
        this.pin = pin;
        this.serviceMethods.launchLogin(account, pin);

    }

    //-----------------------   Login Fragment Listener Methods -------------------------//

    @Override
    public void onLoginDismiss(boolean launchApp) throws Exception {
        // Dismissing always clears the logged-in flag. When launchApp is true, content is fetched
        // for each stored entry of the main universe that lacks promotions or root categories.
        AppController.setIsLoggedIn(false);
        if(launchApp) {
            UniverseData.Universe mainUniverseId = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());
            for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                if (mainUniverseId.getUniverseID().equals(universeContent.getUniverseId())) {
                    if (universeContent.getPromotions() == null || universeContent.getRootCategories() == null || universeContent.getRootCategories().size() == 0) {
                        AppController.getMetaDataManager().serviceActionFetchAppContent();
                    }
                }
            }
        }
        this.loginManagerCallbacks.onLoginFragmentDismissed();
    }

    @Override
    public void onRegisterClick() {
        this.loginManagerCallbacks.showRegistrationWebView();

    }

    //-----------------------   Login Token Popup Listener Methods -------------------------//
    @Override
    public void tokenConnectButtonClick(String token) {
        this.smsToken = token;
        this.serviceMethods.continueLoginSequenceForSmsToken(token);
    }

    @Override
    public void resendTokenClicked() {
        // Resends using the phone and pin captured by startLaunchLogin.
        this.serviceMethods.launchLogin(phone, pin);

    }

    @Override
    public void tokenPopupCanceled() {
        // Canceling the token popup dismisses the progress dialog, then does a force logout and an
        // anonymous login through the service.
        Utils.dismissProgressDialog();
        serviceActionExecuteAnonymousLogin();
    }

    public String getTokenSession() {
        return tokenSession;
    }

    public void setTokenSession(String tokenSession) {
        this.tokenSession = tokenSession;
    }


    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    //-----------------------------------------------------------------------------------------------------

    public void setloginManagerCallbacks(LoginManagerCallbacks loginManagerCallbacks) {
        this.loginManagerCallbacks = loginManagerCallbacks;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public boolean isInSilentLoginMode() {
        return isInSilentLoginMode;
    }

    public void setInSilentLoginMode(boolean inSilentLoginMode) {
        isInSilentLoginMode = inSilentLoginMode;
    }

    public void finishAdvertise() {
        // Reloads the saved credentials and shows the first login step only when they are not all
        // present. Called after an advertise, this brings up the login step that the advertise
        // branches did not show.
        if (!isLoggedIn()) {
            showFirstStepLogin();
        }
    }

    public void setAdvertise(IAdvertiseUI iAdvertiseUI) {
        this.iAdvertiseUI = iAdvertiseUI;
    }

    public interface OnLoggerItemSent {
        void onItemSent(long id);
    }

}
