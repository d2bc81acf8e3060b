/*
 * Wraps each login-related HTTP endpoint in a blocking static call. Each call builds a Retrofit
 * request on the shared LoginApi, runs it with execute(), reads the body through
 * MetaDataNetworkManager.readBody and converts the JSON with BodyToObjectConverter. init() must
 * run first, because every method dereferences the static loginApi that it sets. Most request
 * values come from global state rather than from arguments: the session token and current account
 * from UserLoginData, the SMS token from the app's login manager, and the device id from
 * AppController. A non-success HTTP answer surfaces as an IOException from readBody, and network
 * failures from execute() also propagate as IOException.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.login.UserSetting;
import il.velriza.tricom.networking.Pojo.AccountsArrayInfo;
import il.velriza.tricom.networking.Pojo.CrmData;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.LoginApi;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class LoginNetworkManager {

    /**
     * Set only by init(); it is null until then, so any request made before init() fails with a
     * NullPointerException.
     */
    private static LoginApi loginApi;

    /**
     * Holds the last phone, pin and account number passed to initSilentLogin or ottLoginInit as
     * shared static state; ottLoginInit leaves accountNumber unchanged.
     */
    public static String phone;
    public static String pin;
    public static String accountNumber;

    public static void init(){
        // Builds the API from the URL on every call, so calling init() again replaces the client
        // used by all later requests.
        loginApi = NetworkService.getLoginApi(ApplicationUrls.HOST_BASE_DEV_URL);
    }

    public static ResponseInfo loginClearSession() throws IOException {
        Call<ResponseBody> obj = loginApi.loginClearSession("api/android/1.0/ottClearSession/");
        // execute() runs the request synchronously on the calling thread, so these methods must be
        // called off Android's main thread, where network I/O is rejected.
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo initSilentLogin(String phone, String pin, String accountNumber) throws IOException {

        LoginNetworkManager.phone = phone;
        LoginNetworkManager.pin = pin;
        LoginNetworkManager.accountNumber = accountNumber;

        // UserSetting is built from the screen density and version name; its getters supply the
        // language, resolution, application version, device name and type sent below.
        UserSetting userSetting = new UserSetting(GeneralUtils.getInstance().getScreenDensity(), GeneralUtils.getInstance().getVersionName());
        // This flag is sent as the last field: "0" when accountNumber is empty and "1" otherwise;
        // accountNumber must be non-null or isEmpty() throws.
        byte silent_type = (byte) (accountNumber.isEmpty() ? 0 : 1);

        Call<ResponseBody> obj = loginApi.silentLoginInit("api/android/1.0/ottLoginInit/",
                String.valueOf(userSetting.getLang_id()),
                userSetting.getLang(),
                String.valueOf(userSetting.getResolution()),
                userSetting.getApplication_version(),
                userSetting.getDeviceName(),
                userSetting.getDeviceType(),
                AppController.getDeviceId_2(),
                pin,
                phone,
                String.valueOf(silent_type));
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo silentLoginData(String tokenSession, ArrayList<String> linesArray) throws IOException {

        String[] items = linesArray.toArray(new String[linesArray.size()]);
        String acountArray = Arrays.toString(items).replaceAll(" ", "");
        // The current account wins when it is set and non-empty; otherwise the first line is used,
        // so linesArray must then be non-empty or get(0) throws IndexOutOfBoundsException.
        String defaultLine = UserLoginData.getUser().getCurrentAccount() != null && !UserLoginData.getUser().getCurrentAccount().equals("") ? UserLoginData.getUser().getCurrentAccount() : linesArray.get(0);

        Call<ResponseBody> obj = loginApi.silentLoginData("api/android/1.0/ottLoginData/",
                tokenSession,
                acountArray,
                defaultLine);
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo getMediaPlayerId(String tokenSession, String mediaPlayerId, String udid) throws IOException {
        Call<ResponseBody> obj = loginApi.getMediaPlayerId("api/android/1.0/GetMediaPlayerId/",
                tokenSession,
                mediaPlayerId,
                udid);
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo logout() throws IOException {
        // Only the current account is sent, wrapped in a one-element array, together with the
        // session token and the device id.
        Call<ResponseBody> obj = loginApi.logout("api/android/1.0/logout/",
                new String[]{UserLoginData.getUser().getCurrentAccount()},
                UserLoginData.getUser().getTokenSession(),
                AppController.getDeviceId_2());
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo ottLoginInit(String phone, String pin) throws IOException {

        LoginNetworkManager.phone = phone;
        LoginNetworkManager.pin = pin;

        UserSetting userSetting = new UserSetting(GeneralUtils.getInstance().getScreenDensity(), GeneralUtils.getInstance().getVersionName());
        // The device name is prefixed with the secure "bluetooth_name" setting and a space; if
        // that setting is absent, getString returns null and concatenation writes "null".
        Call<ResponseBody> obj = loginApi.loginInit("api/android/1.0/ottLoginInit/",
                String.valueOf(userSetting.getLang_id()),
                userSetting.getLang(),
                String.valueOf(userSetting.getResolution()),
                userSetting.getApplication_version(),
                android.provider.Settings.Secure.getString(AppController.getInstance().getApplicationContext().getContentResolver(), "bluetooth_name") + " " + userSetting.getDeviceName(),
                userSetting.getDeviceType(),
                AppController.getDeviceId_2(),
                pin,
                phone);
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo ottLoginData() throws IOException {
        Call<ResponseBody> obj = loginApi.ottUserLoginData("api/android/1.0/ottLoginData/",
                AppController.getLoginManager().getSmsToken(),
                UserLoginData.getUser().getTokenSession());
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo ottUserLoginAccount() throws IOException {
        Call<ResponseBody> obj = loginApi.ottUserLoginAccount("api/android/1.0/userLoginAccount/",
                AppController.getLoginManager().getSmsToken(),
                UserLoginData.getUser().getTokenSession());
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static CrmData getSitesCrm() throws IOException {
        // Uses the same bracketed, space-free list format as silentLoginData, built from every
        // account of the user.
        ArrayList<String> linesArray = UserLoginData.getUser().getAccountsArray();
        String[] items = linesArray.toArray(new String[linesArray.size()]);
        String acountArray = Arrays.toString(items).replaceAll(" ", "");
        Call<ResponseBody> obj = loginApi.getSitesCrm("api/android/1.0/userLoginInfoSitesCrm/",
                UserLoginData.getUser().getTokenSession(),
                acountArray,
                AppController.getLoginManager().getSmsToken());
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        // Unlike most methods here, this converts the body to CrmData rather than to ResponseInfo.
        return BodyToObjectConverter.getCrmDataFromBody(json);
    }

    public static ResponseInfo userLoginInfo() throws IOException {
        ArrayList<String> linesArray = UserLoginData.getUser().getAccountsArray();
        String[] items = linesArray.toArray(new String[linesArray.size()]);
        String acountArray = Arrays.toString(items).replaceAll(" ", "");
        Call<ResponseBody> obj = loginApi.userLoginInfo("api/android/1.0/userLoginInfo/",
                AppController.getLoginManager().getSmsToken(),
                UserLoginData.getUser().getTokenSession(),
                acountArray);
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo setAccount() throws IOException {
        Call<ResponseBody> obj = loginApi.setAccount("api/android/1.0/setAccount/",
                UserLoginData.getUser().getCurrentAccount(),
                UserLoginData.getUser().getTokenSession());
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static ResponseInfo eligibilityCheck() throws IOException {
        Call<ResponseBody> obj = loginApi.eligibilityCheck("api/android/1.0/EligibilityCheckAndAction/",
                AppController.getLoginManager().getSmsToken(),
                UserLoginData.getUser().getTokenSession(),
                UserLoginData.getUser().getCurrentAccount());
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }

    public static AccountsArrayInfo ottUserLoginInfoBalance() throws IOException {

        String account = UserLoginData.getUser().getCurrentAccount();
        String[] items = new String[]{account};
        // A single account becomes a one-element list, so account 123 gives "[123]", which matches
        // the list format the other account requests send.
        String acountArray = Arrays.toString(items).replaceAll(" ", "");

        Call<ResponseBody> obj = loginApi.ottUserLoginInfoBalance("api/android/1.0/userLoginInfoBalanceStatus/",
                UserLoginData.getUser().getTokenSession(),
                acountArray,
                AppController.getLoginManager().getSmsToken());

        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        // The body is parsed as an AccountsArrayInfo instead of the generic ResponseInfo.
        return BodyToObjectConverter.getAccountsArrayFromBody(json);
    }

    public static ResponseInfo getTermsOfService() throws IOException {
        // Sends only the path, with no token, account or device values.
        Call<ResponseBody> obj = loginApi.getGeneralContent("api/android/1.0/GetGeneralContent/");
        Response<ResponseBody> callResponse = obj.execute();
        String json = MetaDataNetworkManager.readBody(callResponse);

        return BodyToObjectConverter.getInfoFromBody(json);
    }
}
