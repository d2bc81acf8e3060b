/*
 * Wraps the blocking sign-in and account calls: device initialisation, token refresh, media player
 * naming, anonymous sign-in, current context, acquired content, bookmarks, favourites and logout.
 * Most calls use the static signInApi set by init, but when AppController.isIsDownload2GoDev() is
 * true, several methods build a fresh API against a fixed development host and use the same paths.
 * Every response body is read through MetaDataNetworkManager.readBody before BodyToObjectConverter
 * maps it. anonymousSignIn can replace the shared signInApi, which changes the instance every
 * later call here uses.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AnonymousLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.FavouritesResponse;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.UpdateMpResponse;
import il.velriza.tricom.networking.Pojo.UpdateTokenWithMediaPlayerResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.SignInApi;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SignInNetworkManager {
    /**
     * Null until init runs, or until anonymousSignIn swaps it when the content-version flag is
     * set.
     */
    private static SignInApi signInApi;

    public static void init (){
        signInApi = NetworkService.getSignInApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }

    /**
     * Builds an absolute URL from the host base dev URL and returns the raw body text without
     * parsing it.
     */
    public static String dorsafenLogOut (String dorsafenToken, String deviceSecretId, String accountNumber) throws IOException {
        Call<ResponseBody> dorsafenLogOutCall = signInApi.dorsafenLogout(ApplicationUrls.getHostBaseDevUrl() + "api/android/1.0/dorsafenLogout/", dorsafenToken, deviceSecretId, accountNumber);
        Response<ResponseBody> response = dorsafenLogOutCall.execute();
        return MetaDataNetworkManager.readBody(response);

    }

    public static ContextResponseInfo getCurrentContext (final String dorsafenToken) throws IOException {
        // Sends a relative path resolved against DORSAFEN_BASE_URL, with the token as the only
        // other argument.
        Call<ResponseBody> getCurrentContextCall = signInApi.GetCurrentContext("hue-gateway/gateway/http/js/contextService/getCurrentContext", dorsafenToken);

        Response<ResponseBody> response = getCurrentContextCall.execute();
        return BodyToObjectConverter.getContextResponseFromBody(MetaDataNetworkManager.readBody(response));
    }

    public static AccountUidResponse getByAccountUid (String dorsafenToken, String accountUid ,String category) throws IOException {
        Call<ResponseBody> signIncall;
        // The current time in milliseconds is sent as a string, alongside the fixed "en_GB" locale
        // and the "ALL" item type.
        final long timeStamp = System.currentTimeMillis();

        // The development branch returns early. The else below has no braces, so only the
        // assignment belongs to it, and the two lines after it run only on the non-development
        // path.
        if (AppController.isIsDownload2GoDev()) {
            signIncall = NetworkService.getNewSignInApi("http://203.0.113.10/").GetByAccountUid("adaptor/hue-gateway/gateway/http/js/acquiredContentListService/getByAccountUIDAndItemTypeWithDate",
                    "en_GB", String.valueOf(timeStamp), accountUid, "ALL", category,  dorsafenToken);
            Response<ResponseBody> response = signIncall.execute();
            return BodyToObjectConverter.getAccountUidResponseFromBody(MetaDataNetworkManager.readBody(response));
        }
        else
            signIncall = signInApi.GetByAccountUid("adaptor/hue-gateway/gateway/http/js/acquiredContentListService/getByAccountUIDAndItemTypeWithDate",
                    "en_GB", String.valueOf(timeStamp), accountUid, "ALL", category,  dorsafenToken);
            Response<ResponseBody> response = signIncall.execute();
            return BodyToObjectConverter.getAccountUidResponseFromBody(MetaDataNetworkManager.readBody(response));

    }

    public static InitializeDeviceResponse initializeDevice (final String deviceName,final String deviceType,final String deviceWorkgroupID) throws IOException {
        InitializeDeviceResponse initializeDeviceResponse;
        RequestBody body = null;
        // The three device fields become the request body through the converter; this same body is
        // also recorded on the result further down.
        body = BodyToObjectConverter.getRequestBodyFromParams(deviceName, deviceType, deviceWorkgroupID);

        Call<ResponseBody> InitializeDeviceCall;

        // Both branches post the same relative path and body; only the base host differs.
        if (AppController.isIsDownload2GoDev()){
            InitializeDeviceCall = NetworkService.getNewSignInApi("http://203.0.113.10/").InitializeDevice("client/initializeDevice", body);
            Response<ResponseBody> response = InitializeDeviceCall.execute();
            initializeDeviceResponse = BodyToObjectConverter.getInitializeDeviceFromBody(MetaDataNetworkManager.readBody(response));
        }
        else {
            InitializeDeviceCall = signInApi.InitializeDevice("client/initializeDevice", body);
            Response<ResponseBody> response = InitializeDeviceCall.execute();
            initializeDeviceResponse = BodyToObjectConverter.getInitializeDeviceFromBody(MetaDataNetworkManager.readBody(response));
        }
        // Stores the path and inputs on the parsed result, with body's toString as the last entry.
        // The converter must return a non-null object, or these setters throw.
        initializeDeviceResponse.setUrl("client/initializeDevice");
        initializeDeviceResponse.setParams(new String[]{deviceName, deviceType, deviceWorkgroupID, body.toString()});
        return initializeDeviceResponse;
    }

    /**
     * Refreshes the token tied to the media player. Only the development branch also pushes the
     * new token into the Download2Go interactor as TEMP_TOKEN.
     */
    public static UpdateTokenWithMediaPlayerResponse updateToken (String deviceSecretId, String dorsafenToken) throws IOException {
        Call<ResponseBody> updateTokenCall;
        UpdateTokenWithMediaPlayerResponse updateTokenWithMediaPlayerResponse;
        if (AppController.isIsDownload2GoDev()) {
            updateTokenCall = NetworkService.getNewSignInApi("http://203.0.113.10/").updateTokenWithMediaPlayer("hue-gateway/gateway/http/js/signonService/updateTokenWithMediaPlayer", deviceSecretId, dorsafenToken);
            Response<ResponseBody> response = updateTokenCall.execute();
            updateTokenWithMediaPlayerResponse = BodyToObjectConverter.getUpdateTokenFromBody(MetaDataNetworkManager.readBody(response));
            AppController.getDownload2GoManager().getDownload2GoInteractor().setTEMP_TOKEN(updateTokenWithMediaPlayerResponse.getToken());
        }
        else {
            updateTokenCall = signInApi.updateTokenWithMediaPlayer("hue-gateway/gateway/http/js/signonService/updateTokenWithMediaPlayer", deviceSecretId, dorsafenToken);
            Response<ResponseBody> response = updateTokenCall.execute();
            updateTokenWithMediaPlayerResponse = BodyToObjectConverter.getUpdateTokenFromBody(MetaDataNetworkManager.readBody(response));

        }

        return updateTokenWithMediaPlayerResponse;
    }

    public static UpdateMpResponse updateMpName (String deviceSecretId, String mediaPlayerName, String dorsafenToken) throws IOException {
        Call<ResponseBody> updateMpNameCall;
        // Both branches call the same updateMpName path with identical arguments; only the API
        // instance differs.
        if (AppController.isIsDownload2GoDev()){
            updateMpNameCall = NetworkService.getNewSignInApi("http://203.0.113.10/").updateMpName("hue-gateway/gateway/http/js/deviceService/updateMpName", deviceSecretId, mediaPlayerName, dorsafenToken);
            Response<ResponseBody> response = updateMpNameCall.execute();
            return BodyToObjectConverter.getUpdateMpResponseFromBody(MetaDataNetworkManager.readBody(response));
        }
        else {
            updateMpNameCall = signInApi.updateMpName("hue-gateway/gateway/http/js/deviceService/updateMpName", deviceSecretId, mediaPlayerName, dorsafenToken);
            Response<ResponseBody> response = updateMpNameCall.execute();
            return BodyToObjectConverter.getUpdateMpResponseFromBody(MetaDataNetworkManager.readBody(response));
        }

    }

    public static AnonymousLoginData anonymousSignIn (String username, String password) throws IOException {
        Call<ResponseBody> signIncall;

        // With the content-version flag set, this replaces the shared signInApi for every later
        // method before any branch runs, even on the development path, which ignores it.
        if (AppController.getIsContentVersion()){
            signInApi = NetworkService.getNewSignInApi(ApplicationUrls.DORSAFEN_BASE_URL);
        }

        if (AppController.isIsDownload2GoDev()){
            // The development path ignores the username and password parameters and sends fixed
            // credential strings instead.
            signIncall = NetworkService.getNewSignInApi("http://203.0.113.10/").anonymousLogin("hue-gateway/gateway/http/js/signonService/signonByUser", "YOUR_DEV_USERNAME", "YOUR_DEV_PASSWORD");
            Response<ResponseBody> response = signIncall.execute();
            return BodyToObjectConverter.getAnonymousLoginData(MetaDataNetworkManager.readBody(response));
        }

        else
            signIncall = signInApi.anonymousLogin("hue-gateway/gateway/http/js/signonService/signonByUser", username, password);
        // As in getByAccountUid, the unbraced else covers only the assignment, and this code runs
        // only when the development branch did not return.
        Response<ResponseBody> response = signIncall.execute();
        return BodyToObjectConverter.getAnonymousLoginData(MetaDataNetworkManager.readBody(response));
    }

    public static BookmarksResponse getBookmarks (String dorsafenToken, String account) throws IOException {
        // The interface takes the account first and the token second, the reverse of this method's
        // parameters.
        Call<ResponseBody> getBookmarkscall = signInApi.getBookmarks(account, dorsafenToken);
        Response<ResponseBody> response = getBookmarkscall.execute();
        return BodyToObjectConverter.getBookmarksFromBody(MetaDataNetworkManager.readBody(response));
    }

    public static FavouritesResponse getFavorites (String dorsafenToken, String account) throws IOException {
        // Uses the same account-then-token order as getBookmarks, and the body is parsed by the
        // favourites converter.
        Call<ResponseBody> getFavouritescall = signInApi.getFavourites(account, dorsafenToken);
        Response<ResponseBody> response = getFavouritescall.execute();
        return BodyToObjectConverter.getFavoriteFromBody(MetaDataNetworkManager.readBody(response));
    }
}
