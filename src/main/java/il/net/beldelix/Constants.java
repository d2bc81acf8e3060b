/*
 * Gathers the app's shared literals in one place: enum layout kinds, integer ids, preference file
 * names, and the keys under which settings, tokens and screen state are stored and looked up.
 * Every member except the enum is a static field, so the string values themselves are the
 * contract. Renaming a field is safe, but changing a value breaks lookups of data already stored
 * under the old text. Several names share one value, so those lookups fall on the same entry. The
 * DownloadProgress and FinishedDownload fields are not final.
 */
package il.net.beldelix;

public class Constants {


    /**
     * The constants mix capitalisation, and valueOf matches case-sensitively, so an input such as
     * "carousel" does not map to Carousel. Ordinals follow the declaration order, with error last.
     */
    public enum LayoutType {
        Carousel,
        editorialsGrid,
        nodeGrid,
        assetsGrid,
        seasons,
        error
    }

    /**
     * Three distinct ids whose name suffixes match the three menu prefixes and the three Firebase
     * token sets below.
     */
    public static final int SCHEMA_VERSION_TRICOM = 1;
    public static final int SCHEMA_VERSION_PLAY = 6;
    public static final int SCHEMA_VERSION_NEXT = 8;

    public static final int SMS_PERMISSION = 1;


    /**
     * Name of the preferences file. GeneralUtils reads ACCOUNT_NUMBER from it.
     */
    public static final String USER_PREFERENCE = "userPreference";
    public static final String PUSH_IS_ON = "push_is_on";
    public static final String PUSH_SOUND = "push_sound";
    public static final String USER_ACCOUNTS_ARRAY = "userAccountsArr";
    public static final String ACCOUNT_ARRAY ="accountsArr";
    public static final String HOT_TOKEN_SESSION ="tokenSession";
    public static final String TOKEN ="token";
    public static final String SESSIONS ="sessions";


    public static final String Download2Go ="download2go";

    public static final int BUFFER_ENDED = 799;

    public static final String ACCOUNT_STATUS = "accountStatus";

    public static final String CONTENT = "content";
    public static final String PARAGRAPHS = "paragraphs";
    public static final String TITLE="title";
    public static final String SUBTITLE="subtitle";
    public static final String PHONE = "phone";
    /**
     * The stored key is "STR", not the name, so code must always go through this constant.
     */
    public static final String IS_FIRST_TIME_STORAGE = "STR";
    public static final String BOLD_WORDS = "bold_words";

    public static final String DEEP_LINKS_ = "";

    /**
     * Each prefix ends with "://", so whatever follows is appended to it directly.
     */
    public static final String nextMenuPrefix = "nextvod://";
    public static final String tricomMenuPrefix = "tricomvod://";
    public static final String playMenuPrefix = "hotplay://";

    public static final String DEEP_LINKS_PERSONAL_INFO = "hotapp://PersonalInfo";

    public static final String DORSAFEN_KEEP_ALIVE_INTERVAL="keepAliveInterval";
    public static final String METADATA_RETRIEVAL_INTERVAL="metadataRetrievalInterval";

    public static final String ASSET_SCREEN_LAYOUT_MOVIE_GRID = "screentypegroup_assetscreenlayoutmoviegrid";
    public static final String ASSET_SCREEN_LAYOUT_CHAPTER_FROM_SEASON = "screentypegroup_assetscreenlayoutchapterfromseason";
    public static final String ASSET_SCREEN_LAYOUT_CHAPTER_FROM_SEASONS = "screentypegroup_assetscreenlayoutchapterfromseasons";
    public static final String ASSET_SCREEN_LAYOUT_NOT_MOVIE_AND_NOT_CHAPTER = "screentypegroup_assetscreenlayout_notmovieand_not_chapter";
    public static final String FIRST_SCREEN_LAYOUT = "screentypegroup_firstscreenlayout";
    public static final String FOLDER_SCREEN_LAYOUT_SEASON = "screentypegroup_folderscreenlayoutseason";
    public static final String FOLDER_SCREEN_LAYOUT_GRID = "screentypegroup_folderscreenlayoutgrid";

    /**
     * Short one- or two-letter codes. Compare them with equals, not by reference.
     */
    public static final String FOLDER_TYPE_FAVORITES = "F";
    public static final String FOLDER_TYPE_KIDUMIM_EDITORIAL = "KE";
    public static final String FOLDER_TYPE_KIDUMIM_NODE = "KN";
    public static final String FOLDER_TYPE_GENERIC  = "G";

    public static final String Terms = "terms";
    public static final String Login = "login";
    public static final String Disconnect = "disconnect";

    /**
     * These keys have no colon; IS_TITLE_SORT and IS_DESCENDING below hold the same text followed
     * by ":", so the two sets are not interchangeable.
     */
    public static final String DEFAULT_SORT = "defaultsort";
    public static final String DESCENDING_SORT = "isDesc";
    public static final String TITLE_SORT = "isTitleSort";

    public static final String NODE_ID = "nodeid";
    public static final String ID = "id";
    public static final String METADATA_ID = "metadataid";
    public static final String SORT_KEY = "sortKey";
    public static final String CHANNEL_LIST = "channel_list";
    public static final String MEDIA_SERVER = "media_server";
    public static final String CLIENT_ID = "clientid";

    public static final String BTV_CURRENT_START = "BTV_cur_start_event";

    public static final String DORSAFEN_TOKEN = "Ntoken";
    public static final String EXECUTE_DORSAFEN_LOGOUT = "execute_dorsafen_logout";

    /**
     * Holds "id", the same value as ID, so a map or bundle using both keys keeps only one entry.
     */
    public static final String PIN = "id";
    public static final String TVGUIDE_POSTER_URL = "tvguide_poster_url";
    /**
     * Differs from LINEAR_PACKAGES by one letter ("PLG" against "PKG"), so a typo here silently
     * selects the other set.
     */
    public static final String VOD_PACKAGES = "PLG";
    public static final String LINEAR_PACKAGES = "PKG";
    /**
     * PlayPromotionSmall and PlayPromotionLarge further down hold the same values as these, as
     * PLAYP1 to PLAYP3 repeat PlayP1 to PlayP3, so either name reads the same entry.
     */
    public static final String PLAY_PROMOTION_SMALL = "PlayPromotionSmall";
    public static final String PLAY_PROMOTION_LARGE = "PlayPromotionLarge";
    public static final String PLAY_PROMOTION_PC = "PlayPromotionPC";
    public static final String ADS_PACKAGE = "ads_package";
    public static final String ONBOARDING = "OB";
    public static final String IS_TITLE_SORT = "isTitleSort:";
    public static final String IS_DESCENDING = "isDesc:";

    /**
     * Integer sort ids. SORT_NO_SORTING is -1, outside the 5 to 7 range used by the others, so it
     * can't be mistaken for any of them.
     */
    public static final int SORT_TITLE_SORT_ID = 5;
    public static final int SORT_DEFAULT_ID = 7;
    public static final int SORT_DESCENDING_ID = 6;
    public static final int SORT_NO_SORTING = -1;



    /**
     * Configuration keys. Where the value differs from the field name, as with EpgPosterUrl or
     * ChannelLogo, only the value counts for a lookup.
     */
    public static final String BookmarkEndOffAssetInterval="bookmarkEndOffAssetInterval";
    public static final String BookmarkInterval="bookmarkInterval";
    public static final String MinDownloadPercentageValForPlaying="MinDownloadPercentageValForPlaying";
    public static final String EpgPosterUrl="EPG_Poster_URL";
    public static final String ChannelLogo="LinearChannelsLogoURL";
    public static final String PlayP1="PlayP1";
    public static final String PlayP2="PlayP2";
    public static final String PlayP3="PlayP3";
    public static final String UNIX_TIME_HOURS_CHANNEL = "UnixTimeHoursChannel";
    public static final String FacebookURL="FacebookURL";
    public static final String YouTubeURL="YouTubeURL";
    public static final String ShouldClearCache="shouldClearCache";
    public static final String REGISTER_URL="registerUrl";
    /**
     * "H" and "N" are the two quality values; DOWNLOAD_QUALITY ("DQ") and DOWNLOAD_WIFI_ONLY
     * ("DWO") are separate keys.
     */
    public static final String DOWNLOAD_QUALITY_HIGH="H";
    public static final String DOWNLOAD_QUALITY_NORMAL="N";
    public static final String DOWNLOAD_WIFI_ONLY="DWO";
    public static final String DOWNLOAD_QUALITY="DQ";
    public static final String DORSAFEN_DOMAIN="nagradomain";
    public static final String DOMAIN="domain";
    public static final String CDR_URL="cdrurl";
    public static final String LINUP_HOURS_INTERVAL="linup_hours_interval";
    public static final String DayLightSavingsOffset="daylight_savings_offset";
    public static final String MAX_DEVICE_CONNECTED_NUM="max_device_connected_num";
    public static final String OpenSessionTimerAtMin="openSessionTimerAtMin";
    public static final String PlayP1EndingPath="PlayP1End";
    public static final String PlayP2EndingPath="PlayP2End";
    public static final String PlayPromotionLarge="PlayPromotionLarge";
    public static final String PlayPromotionSmall="PlayPromotionSmall";
    public static final String PLAYP1="PlayP1";
    public static final String PLAYP2="PlayP2";
    public static final String PLAYP3="PlayP3";

    public static final String LOGIN_FAIL_TIMES="loginFailTimes";

    public static final String UNIX_TIME = "unixtime";
    public static final String PROGRAM_LIST = "program_Grid";
    public static final String CURRENT_PROGRAM = "event_List";

    public static final String URL_TYPE_ADVERTISE = "url_type";
    public static final String EXTERNAL_LINK_ADVERTISE = "external_link_advertise";
    public static final String IMAGE_PATH_ADVERTISE = "image";
    public static final String SHARED_PREFERENCES_ADVERTISE = "advertise";
    public static final String SHARED_PREFERENCES_DORSAFEN_LOGOUT = "dorsafen_logout";

    /**
     * The file name "shared_pref_d2go" does not follow the field name, so look up usages by the
     * constant, not by the text.
     */
    public static final String SHARED_PREFERENCES_SETTINGS = "shared_pref_d2go";
    public static final String SHARED_PREFERENCES_LEAD = "shared_pref_lead";



    public static  final String RESTART_APP="restart_app";
    public static  final String TEMP_VALUES="temp_values";

    public static  final String ZAP_NUMBER="zapnumber";
    public static  final String BTV_UNIVERSE_ID="BTV_universe";
    public static final String  CLICKED_CHANNEL = "clicked_channel";
    public static final String CURRENT_PLAYING_FRAGMENT_CHANNEL_ID="current_playing_channel_id";
    public static final String CURRENT_PLAYING_FRAGMENT_POSITION="current_playing_fragment_position";
    public static final String DID_SUBMIT_LEAD_DETAILS="did_submit_lead_details";
    public static final String IS_BACK_FROM_BIG_PLAYER_ACTIVITY="is_back_from_big_player_activity";

    public static final String ACCOUNT_NUMBER="account_number";


    /**
     * Not final, like the next two fields, so any code can reassign the key and later reads will
     * follow the new value.
     */
    public static String DownloadProgressRotationSpeedMilsec="Download_progress_rotation_speed_milsec";
    public static String DownloadProgressRotationDelayMilsec="Download_progress_rotation_delay_milsec";

    public static String FinishedDownloadStrokeColor="Finished_download_stroke_color";
    public static final String SPLASH_AD_DELAY_SEC = "splashAD_delay_sec";

    public static final String DOWNLOADS_MANAGER_FRAGMENT_STATE = "downloads_manager_fragment_state";
    public static final String DOWNLOADS_MANAGER_FRAGMENT_STATE_NO_NETWORK =
            "downloads_manager_fragment_state_no_network";
    public static final String DOWNLOADS_MANAGER_FRAGMENT_STATE_NETWORK_AVAILABLE =
            "downloads_manager_fragment_state_network_available";

    public static final String GO_OFFLINE = "GO_OFFLINE";


    /**
     * One file name and one token key for each of the Tricom, Play and Next suffixes. Mixing a
     * file from one suffix with a key from another reads a different entry.
     */
    public static final String FIRE_BASE_SHARED_PREFRENCES_TOKEN_FILE_TRICOM = "tokenFileTricom";
    public static final String FIRE_BASE_SHARED_PREFRENCES_TOKEN_FILE_PLAY = "tokenFilePlay";
    public static final String FIRE_BASE_SHARED_PREFRENCES_TOKEN_FILE_NEXT = "tokenFileNext";
    public static final String FIRE_BASE_TOKEN_TRICOM = "fireBaseTokenTricom";
    public static final String FIRE_BASE_TOKEN_PLAY = "fireBaseTokenPlay";
    public static final String FIRE_BASE_TOKEN_NEXT = "fireBaseTokenNext";

    public static final String SHOULD_SHOW_LINEAR = "ShouldShowLinear";

    /**
     * Numeric tags kept as strings. seriesTag and movieBookmarkTag are both "2", so a bare value
     * can't show which constant produced it.
     */
    public static final String kidsTag = "22";
    public static final String movieTag = "12";
    public static final String seriesTag = "2";
    /**
     * The bookmark tags are a separate set from the content tags above, with movie and series in
     * different values.
     */
    public static final String movieBookmarkTag = "2";
    public static final String seriesBookmarkTag = "1";
}
