/*
 * Collects the endpoint pieces the app's network calls are built from: base addresses that end in
 * a slash, and relative paths that mostly lack a leading slash and end in one, so a base followed
 * by a path gives a well-formed URL. The class is only static state. Most entries are final
 * constants. DORSAFEN_BASE_URL, HOST_BASE_DEV_URL and CDR have setters, and D2GO_LAB,
 * D2GO_NEXT_XML and SEARCH_BASE_URL are also non-final, so a value assigned at runtime is what
 * every later reader in the process sees.
 */
package il.net.beldelix;

public class ApplicationUrls {


    public static final String BASE_URL = "https://YOUR_SITE_ID.t.eloqua.com";
    public static final String PREFIX_URL = "/e/f2";
    /**
     * Has no leading slash and ends with one, so it can go straight after a base ending in a
     * slash; LOG_ORDER is built on it.
     */
    public static final String VERSION = "api/android/1.0/";




    public static final String CLIENT = "client/";
    public static final String CLIENT_VERSION = "3";

    public static final String BOOKMARK = "useractivityvault/v1/clientdata/account/";

    public static final String DATA_BASE_URL = "https://data.example/";

    /**
     * Not final, so any code can reassign it, and readers get whatever value was set last.
     */
    public static String D2GO_LAB = "http://203.0.113.10/";
    public static final String CDN_BASE_URL = "https://live-cdn.example/shls/";

    public static final String CDN_BASE_URL_VOD = "https://vod-cdn.example/shls/";
    public static final String CDN_BASE_URL_D2GO = "https://vod-d2g-cdn.example/shls/";


    public static final String PLAY_CDN_BASE_URL_D2GO = "https://play-d2g-cdn.example/shls/";
    public static final String PLAY_CDN_BASE_URL_VOD = "https://play-vod-cdn.example/shls/";

    public static final String CDN_BASE_URL_LINEAR = "https://live-cdn2.example/shls/";

    /**
     * Begins with a slash, unlike most paths here. CDN_D2G and CDN_LINEAR hold the same text, so
     * the two names can't be told apart by value.
     */
    public static final String CDN_VOD = "/10.m3u8";
    public static final String CDN_D2G = "/5.m3u8";

    public static final String VOD_DEVICE = "APPCDNDRMVOD";
    public static final String CDN_D2G_DEVICE = "APPDRMVODCDNDW";

    public static final String CDN_LINEAR = "/5.m3u8";
    /**
     * The same text as CDN_LINEAR_START plus a trailing "$", so a maintainer has to pick the right
     * one of the two.
     */
    public static final String CDN_LINEAR_LIVE ="LIVE$" ;
    public static final String CDN_LINEAR_END ="END" ;
    public static final String CDN_LINEAR_START ="LIVE" ;

    public static String D2GO_NEXT_XML = "https://vod-cdn2.example/shls/";

    public static String CDR = "OTTAppService/api/OTT/JSonReserveExWMaster";

    public static String SEARCH_BASE_URL = "http://172.20.22.82/Vodka/VODMLSTBWs/StbWs.asmx/";
    public static final String SRM_SESSIONS_URL = "srm/sessions";
public static final String SESSION_STATE = "SessionOpen/";
public static final String GET_GENERAL_CONTENT = "GetGeneralContent/";
    public static final String GET_UNIVERSE_DATA = "GetUniverseData/";

public static final String SITES_CRM = "userLoginInfoSitesCrm/";
public static final String INIT_LOGIN = "ottLoginInit/";
public static final String DATA_LOGIN = "ottLoginData/";
/**
 * Ends with "?" rather than a slash, so query parameters are appended directly after it.
 */
public static final String VIEW_SESSION = "viewSession/?";
public static final String CLEAR_SESSION = "ottClearSession/";
public static final String INFO_BALANCE_STATUS = "userLoginInfoBalanceStatus/";

    public static final String GET_DEFAULT_USERS_DATA = "GetDefaultUsersData/";
    public static final String USER_LOGIN_ACCOUNT = "userLoginAccount/";

    public static final String SEARCH = "JSonGoogleSearchSolr/";
    public static final String IS_ISRAELI_IP = "wsdwsd123/check_if_il";

public static final String ELIGIBILITY_CHECK_AND_ACTION = "EligibilityCheckAndAction/";
    /**
     * Joined once at class load from VERSION, which gives "api/android/1.0/logOrder/". Editing
     * VERSION changes this path too.
     */
    public static final String LOG_ORDER = VERSION +"logOrder/";

public static final String GET_ENTITLEMENTS = "getEntitlements";
public static final String SET_ACCOUNT = "setAccount/";

    public static String HOST_BASE_DEV_URL = "https://host-dev.example/";


    public static String DORSAFEN_BASE_URL = "http://dorsafen.example/";

    /**
     * Stores the argument as given, with no checks. Because the paths here carry no leading slash,
     * a new base with no trailing slash would be joined to them with no separator.
     */
    public static void setDorsafenBaseUrl(String dorsafenUrl){
        DORSAFEN_BASE_URL = dorsafenUrl;
    }

    public static String getHostBaseDevUrl() {
        return HOST_BASE_DEV_URL;
    }

    public static void setHostBaseDevUrl(String hostBaseDevUrl) {
        HOST_BASE_DEV_URL = hostBaseDevUrl;
    }

    /**
     * Replaces the CDR path for every later caller of getCDRUrl and for any code that reads the
     * public field directly.
     */
    public static void setCdrUrl(String cdrRUl){
        CDR = cdrRUl;
    }

    public static String getCDRUrl(){
        return CDR;
    }

    public static final String USER_LOGIN_INFO = "userLoginInfo/";

    public static final String GET_MEDIA_PLAYER_ID = "GetMediaPlayerId/";
    public static final String SET_SETTINGS = "setSettings/";


    public static final String LOGOUT = "logout/";
    /**
     * Holds exactly the same path as BOOKMARK.
     */
    public static final String CLIENT_DATA = "useractivityvault/v1/clientdata/account/";



    public static final String AGE_RESTRICTION_CHECK = "ageRestrictionCheck/";
    public static final String AGE_RESTRICTION_VALIDATE = "ageRestrictionValidate/";

    public static final String ERROR_MANAGER_Loger = "loger/";
    public static final String ERROR_MANAGER_Get_error_text = "getErrorText/";

    public static final String GENERAL_DECLARATION = "generaldeclaration/";

    /**
     * Begins with a slash, so it is written for a segment that doesn't end in one.
     */
    public static final String FAVOURITES_LISTS = "/favouriteslists";

    public static final String DORSAFEN_LOGIN_URL = "hue-gateway/gateway/http/js/signonService/signonByUser";
    public static final String UPDATE_TOKEN_WITH_MEDIA_PLAYER = "hue-gateway/gateway/http/js/signonService/updateTokenWithMediaPlayer";
    public static final String DORSAFEN_UPDATE_MP_NAME = "hue-gateway/gateway/http/js/deviceService/updateMpName";
    public static final String DORSAFEN_GET_CONTEXT_SERVICE = "hue-gateway/gateway/http/js/contextService/getCurrentContext";
    public static final String INITIALIZE_DEVICE = "initializeDevice";
    public static final String DORSAFEN_LOGOUT = "dorsafenLogout/";
    /**
     * Unlike the other hue-gateway paths here, this one starts with "adaptor/", so it resolves
     * under a different prefix of the same base.
     */
    public static final String DORSAFEN_GET_BY_ACCOUNT_UID = "adaptor/hue-gateway/gateway/http/js/acquiredContentListService/getByAccountUIDAndItemTypeWithDate";
    public static final String DORSAFEN_LINEAR = "/LIVE/END/AndroidDRMLIVE";
    public static final String APPDRMVOD = "/APPDRMVOD";

    public static final String CHECK_DORSAFEN_METADATA_VERSION = "metadata/delivery/GLOBAL/vod/version";
    public static final String DORSAFEN_ABR_VOD = "abr_vod/";
}
