/*
 * Runs the device sign-in steps that follow a login, each a blocking call through
 * SignInNetworkManager whose response is stored in the UserLoginData singleton. The initialize
 * sequence fetches the current context with the Dorsafen token and loads PLG products for the
 * account uid, plus PKG linear products on BTV. It then initializes the device and stores the
 * token returned by updateToken. The device secret id saved by initializeDevice is shared through
 * a field with updateToken and updateMpName, so those must follow it on the same instance. The
 * anonymous sequence adds a sign-in before initialization, and the user sequence adds a media
 * player name update after it.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AnonymousLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.FavouritesResponse;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.UpdateMpResponse;
import il.velriza.tricom.networking.Pojo.UpdateTokenWithMediaPlayerResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.network_managers.SignInNetworkManager;

import java.io.IOException;

/**
 * The class holds all initialization requests and flow
 * Same class is used each time the app is opened and the user is logged in
 *
 */

public class SignInInteractor {

    /**
     * Set only when initializeDevice gets GRANTED with a device present. Otherwise it stays as it
     * was and is sent that way by updateToken and updateMpName.
     */
    private String deviceSercretId;
    private ErrorManager errorManager;

    public SignInInteractor() {
        SignInNetworkManager.init();
        errorManager = ErrorManager.getInstance();
    }

    /**
     * if sign in sequence is done for anonymous user
     */

    public boolean performAnonymousSignInSequence () {
        // An IOException from anonymousSignIn becomes false, and initialization is skipped when
        // the sign-in fails.
        try {
            return anonymousSignIn() && performInitializeSequence();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * if sign in sequence is done for logged in user
     * (the result of updating the media player name is not checked)
     */

    public boolean performUserLoginSequence () {
        try {
            // The result of updateMpName is ignored, but an IOException from it makes this method
            // return false even though initialization succeeded.
            if (performInitializeSequence()) {
                updateMpName();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean performInitializeSequence () {
        // Read once, so getCurrentContext, initializeDevice and updateToken all get the token from
        // before this sequence, not the one updateToken stores.
        final String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        try {
            // getByAccountUid reads the account uid from the context info that getCurrentContext
            // has just stored, so the order matters.
            if (getCurrentContext(dorsafenToken) && getByAccountUid("PLG")) {
                return continueSequenceForFlavorAndVersionType(dorsafenToken);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean continueSequenceForFlavorAndVersionType(String dorsafenToken) throws IOException {
        // "next" version: the linear sequence runs only on BTV
        if (Utils.isBTV()) {
            return continueSequenceForLinearVersion(dorsafenToken);
        } else {
            return continueSequenceForNonLinearVersion(dorsafenToken);
        }
    }

    private boolean continueSequenceForNonLinearVersion (String dorsafenToken) throws IOException {
        return initializeDevice(dorsafenToken) && updateToken(dorsafenToken);
    }

    /**
     * This should be called only after the getByAccountUid("PLG")
     */
    private boolean continueSequenceForLinearVersion (String dorsafenToken) throws IOException {
        return getByAccountUid("PKG") && continueSequenceForNonLinearVersion(dorsafenToken);
    }

    private boolean getCurrentContext (String dorsafenToken) throws IOException {
        ContextResponseInfo contextServiceInfo = SignInNetworkManager.getCurrentContext(dorsafenToken);
        // Stored even when null or not a success, and getByAccountUid reads it next.
        UserLoginData.getUser().setContextServiceInfo(contextServiceInfo);
        return contextServiceInfo != null && contextServiceInfo.isSuccess();
    }

    private boolean getByAccountUid (String category) throws IOException {
        AccountUidResponse accountUidResponse;
        // When isIsDownload2GoDev() is true, the fixed uid "69" replaces the account uid from the
        // stored context.
        if (AppController.isIsDownload2GoDev()) {
            accountUidResponse = SignInNetworkManager.getByAccountUid(UserLoginData.getUser().getDorsafenToken(), "69", category);
        } else {
            accountUidResponse = SignInNetworkManager.getByAccountUid(UserLoginData.getUser().getDorsafenToken(), UserLoginData.getUser().getContextServiceInfo().getResult().getAccountUid(), category);
        }
        if (accountUidResponse != null) {
            // Any category other than PLG is stored as linear products. A non-null response is
            // stored even when it is not a success.
            if (category.equals("PLG")) {
                UserLoginData.getUser().setProducts(accountUidResponse);
            }
            else {
                UserLoginData.getUser().setLinearProducts(accountUidResponse);
            }
        }
        return accountUidResponse != null && accountUidResponse.isSuccess();
    }

    private boolean initializeDevice (String token) throws IOException {
        InitializeDeviceResponse initializeDeviceResponse = SignInNetworkManager.initializeDevice(DorsafenSdkInstance.getInstance().getInitializationPayloadForServer(), token, DorsafenSdkInstance.getInstance().getDorsafenSDkVersion());
        if (initializeDeviceResponse == null) {
            return false;
        }
        // Saving the device and initializing the DRM agent happen only when auth status is
        // GRANTED. A "204" status goes to ErrorManager whatever the auth status, and the result
        // comes from the inner response's isSuccess.
        if (initializeDeviceResponse.getClientInitialiseDeviceResponse().getAuthStatus().equals("GRANTED")) { // if status is OK
            if (initializeDeviceResponse.getClientInitialiseDeviceResponse().getDevice() != null) {
                deviceSercretId = initializeDeviceResponse.getClientInitialiseDeviceResponse().getDevice().getSecretId();
                UserLoginData.getUser().setDeviceInitialization(initializeDeviceResponse);
            }
            if (DorsafenSdkInstance.getInstance() != null) {
                DorsafenSdkInstance.getInstance().initializeDrmAgent();
            }
        }
        if (initializeDeviceResponse.getClientInitialiseDeviceResponse().getStatus().equals("204")) {
            errorManager.handle204Status(initializeDeviceResponse.getUrl(), initializeDeviceResponse.getClientInitialiseDeviceResponse().getAuthStatus());
        }

        return initializeDeviceResponse != null && initializeDeviceResponse.getClientInitialiseDeviceResponse().isSuccess();
    }

    private boolean updateToken (String token) throws IOException {
        // Sends the secret id that initializeDevice saved on this instance.
        UpdateTokenWithMediaPlayerResponse updateTokenWithMediaPlayerResponse = SignInNetworkManager.updateToken(deviceSercretId, token);
        if (updateTokenWithMediaPlayerResponse == null) {
            return false;
        }
        // The stored Dorsafen token is replaced by the returned one, even when the response is not a success. Later calls
        // such as updateMpName, bookmarks and favourites use it.
        String sToken = updateTokenWithMediaPlayerResponse.getToken(); // set special token as user token for later calls
        UserLoginData.getUser().setDorsafenToken(sToken);
        return updateTokenWithMediaPlayerResponse != null && updateTokenWithMediaPlayerResponse.isSuccess();
    }

    private boolean updateMpName () throws IOException {
        String deviceName = Utils.getDeviceName();
        // Sends the token that updateToken stored, together with the device name from Utils.
        UpdateMpResponse updateMpResponse = SignInNetworkManager.updateMpName(deviceSercretId, deviceName, UserLoginData.getUser().getDorsafenToken());
        return updateMpResponse != null && updateMpResponse.isSuccess();
    }

    public boolean anonymousSignIn() throws IOException {
        // Uses the billing account number and password of the first default user, so at least one
        // default user must be loaded.
        AnonymousLoginData anonymousLoginData = SignInNetworkManager.anonymousSignIn(UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0).getBillingAccountNumber(), UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0).getPassword());
        if (anonymousLoginData == null) {
            return false;
        }
        // The token is stored even when the response is not a success.
        UserLoginData.getUser().setDorsafenToken(anonymousLoginData.getToken());
        return anonymousLoginData != null && anonymousLoginData.isSuccess();
    }

    public boolean getBookmarks () throws IOException {
        // Returns true whenever a response arrives, whatever its success flag. The bookmarks are
        // saved in UserLoginData and then written to the local bookmarks database.
        BookmarksResponse bookmarks = SignInNetworkManager.getBookmarks(UserLoginData.getUser().getDorsafenToken(), UserLoginData.getUser().getCurrentAccount());
        if (bookmarks != null) {
            UserLoginData.getUser().setBookmarks(bookmarks);
            AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().buildInsertObject(UserLoginData.getUser().getBookmarks()));
        }
        return bookmarks != null;
    }

    public boolean getFavorites () throws IOException {
        // Like getBookmarks, any non-null response counts as success, and its favourites lists
        // replace those in ApplicationContent.
        FavouritesResponse favorites = SignInNetworkManager.getFavorites(UserLoginData.getUser().getDorsafenToken(), UserLoginData.getUser().getCurrentAccount());

        if (favorites != null) {
            ApplicationContent.getInstance().setFavouritesLists(favorites.getFavouritesLists());
        }

        return favorites != null;
    }

    /**
     * Returns the raw response string for RootLoginInteractor.dorsafenLogout to parse.
     */
    public String dorsafenLogut (String dorsafenToken, String sercretId, String account) throws IOException {
        String logCallResponse = SignInNetworkManager.dorsafenLogOut(dorsafenToken, sercretId, account);
        return logCallResponse;
    }
}
