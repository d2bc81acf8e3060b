/*
 * Runs the launch-time requests against the host base URL and copies their results into shared
 * singletons. UserLoginData gets the default user data and user ID, and ApplicationContent gets
 * the universes, platform data and general declaration. PhotoManager gets its image URL parts, and
 * ApplicationUrls gets the CDR URL and, for the content version, the Dorsafen URL. Each call
 * blocks on execute(). getDefaultUsersData and getGeneralDeclaration must succeed before the
 * deep-link manager builds its node and editorial URLs, because those URLs come from the stored
 * user data and the declaration's parameters.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.login.UserSetting;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.LaunchApi;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Static holder on the host base URL, unlike the Dorsafen-based managers. init() must run first.
 */
public class LaunchNetworkManager {

    private static LaunchApi launchApi;

    public static void init() {
        launchApi = NetworkService.getLaunchApi(ApplicationUrls.HOST_BASE_DEV_URL);
    }

    public static ResponseInfo isIsraeliIp() throws IOException {
        ResponseInfo responseInfo;

        // The timeout check is switched on for this call only. The finally block switches it off
        // again even when the request throws.
        NetworkService.setShouldCheckTimeOut(true);
        try {
            // The full URL is passed, built on the host base URL.
            String jsonBody = launchApi.isIsraeliIp(ApplicationUrls.HOST_BASE_DEV_URL + "wsdwsd123/check_if_il").execute().body().string();
            responseInfo = BodyToObjectConverter.getInfoFromBody(jsonBody);
        } finally {
            NetworkService.setShouldCheckTimeOut(false);
        }


        return responseInfo;
    }

    public static ResponseInfo clearSession() throws IOException {
        ResponseInfo responseInfo;

        // Uses the same on/off timeout pattern as isIsraeliIp.
        NetworkService.setShouldCheckTimeOut(true);
        try {
            String jsonBody = launchApi.LoginClearSession("api/android/1.0/ottClearSession/").execute().body().string();
            responseInfo = BodyToObjectConverter.getInfoFromBody(jsonBody);
        } finally {
            NetworkService.setShouldCheckTimeOut(false);
        }

        return responseInfo;
    }

    public static ResponseInfo setSettings() throws IOException {


        // Screen density and the app version name feed UserSetting, whose values are sent as
        // strings along with the language and device details.
        UserSetting setting = new UserSetting(GeneralUtils.getInstance().getScreenDensity(), GeneralUtils.getInstance().getVersionName());

        String jsonBody = launchApi.setSettings("api/android/1.0/setSettings/", String.valueOf(setting.getLang_id()), setting.getLang(), String.valueOf(setting.getResolution()), setting.getApplication_version(), setting.getDeviceName(), setting.getDeviceType()).execute().body().string();
        ResponseInfo responseInfo = BodyToObjectConverter.getInfoFromBody(jsonBody);
        return responseInfo;
    }

    public static UsersDefaultData getDefaultUsersData() throws IOException {

        String clientID = AppController.getClientID();

        String jsonBody = launchApi.GetDefaultUsersData("api/android/1.0/GetDefaultUsersData/", clientID).execute().body().string();

        UsersDefaultData usersDefaultData = BodyToObjectConverter.getUsersDefaultDataFromBody(jsonBody);

        // Nothing is stored unless the response parsed and reports success.
        if (usersDefaultData != null && usersDefaultData.isSuccess()) {

            // init the user ID from Usersdata
            String userID = usersDefaultData.getData().getUsers().get(0).getPassword();
            // The user ID comes from the password field of the first entry in the users list, so a
            // successful response needs at least one user.
            UserLoginData.getUser().setUserID(userID);

            // update userData
            UserLoginData.getUser().setDefaultUsersData(usersDefaultData);
        }

        return usersDefaultData;
    }

    public static UniverseData getUniverseData() throws IOException {

        UniverseData universeData;
        // Sends the platform ID from AppController together with two fixed values.
        String jsonBody = launchApi.GetUniverseData("api/android/1.0/GetUniverseData/", AppController.getPlatformID(), "2", "1").execute().body().string();
        universeData = BodyToObjectConverter.getUniverseDataResponseFromBody(jsonBody);

        // Shared state changes only when the response parsed, reports success and carries a
        // universe array. Otherwise the result is just returned.
        if (universeData != null && universeData.isSuccess() && universeData.getData().getUniverseArr() != null) {

            // update the metaData universID
            setMetaDataUniverseID(universeData);

            // update application content data
            ApplicationContent.getInstance().setUniversesArray(universeData.getData().getUniverseArr());
            ApplicationContent.getInstance().setPlatformData(universeData.getData().getPlatformId());
        }

        return universeData;
    }

    /**
     * Stamps every metadata item with the ID of the universe that contains it, so each item
     * carries its universe ID. A universe "u1" with two screen types of three items each ends with
     * six items set to "u1". The screen type and metadata lists must be non-null.
     */
    private static void setMetaDataUniverseID(UniverseData universeData) {
        // getting the universe array
        for (UniverseData.Universe tempUniverse : universeData.getData().getUniverseArr()) {

            // getting the universeID
            String universID = tempUniverse.getUniverseID();

            // getting the ScreenTypes Array
            for (UniverseData.ScreenType screenType : tempUniverse.getScreenTypes()) {

                // getting the meta data item
                for (UniverseData.Metadata metadata : screenType.getMetadata()) {
                    metadata.setUniversId(universID);
                }
            }
        }
    }

    public static boolean getGeneralDeclaration() throws IOException {
        boolean isSuccess = false;

        try {
            // The flavor name is set on the singleton before the response is parsed into it.
            GeneralDeclaration.getInstance().setFlavorName(AppController.getFlavoreName());

            String jsonBody = launchApi.GeneralDeclaration("api/android/1.0/generaldeclaration/").execute().body().string();

            // assert on the result
            isSuccess = GeneralDeclaration.getInstance().parcelGDJSONObject(jsonBody);
        } catch (IOException e) {
            // An IOException is printed and turns into a false result instead of propagating.
            e.printStackTrace();
        }

        if (isSuccess) {

            // The language follows the build flavor and is set before the declaration is shared
            // through ApplicationContent.
            GeneralDeclaration.getInstance().getData().setLanguage(AppController.getLanguageByFlavore());
            // fill ApplicationContent class
            ApplicationContent.getInstance().setGeneralDeclaration(GeneralDeclaration.getInstance());


            // Each PhotoManager URL part is read by key from the declaration's parameter map; a
            // missing key leaves that field null.
            PhotoManager.PlayP1 = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP1");
            PhotoManager.PlayP2 = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP2");
            PhotoManager.PlayP3 = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP3");
            PhotoManager.PlayPromotionLarge = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayPromotionLarge");
            PhotoManager.PlayPromotionSmall = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayPromotionSmall");
            PhotoManager.PlayP1EndingPath = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP1End");
            PhotoManager.PlayP2EndingPath = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP2End");
            PhotoManager.ChannelLogo = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("LinearChannelsLogoURL");
            PhotoManager.EpgPosterUrl = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("EPG_Poster_URL");
            // The CDR URL is updated on every successful declaration, whatever the version.
            ApplicationUrls.setCdrUrl(GeneralDeclaration.getInstance().getData().getGdParameters().getCdrUrl());
            // The Dorsafen base URL changes only for the content version. A trailing slash is
            // appended because Retrofit base URLs must end with "/".
            if (AppController.getIsContentVersion()) {
                ApplicationUrls.setDorsafenBaseUrl(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getDorsafenURL()+"/");
            }


        }


        return isSuccess;
    }
}
