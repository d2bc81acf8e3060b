/*
 * Holds a flat set of public String constants, grouped by screen or feature: login, search,
 * player, lead form, downloads, and license, permission and connectivity popups. Most values are
 * identifier-like strings, but the phone-permission group holds finished display text in Hebrew
 * and Spanish. The class has no methods and no mutable state, so other code only reads the fields
 * by name. Each field is a compile-time constant, so javac copies its value into every class that
 * uses it, and a changed value takes effect only in classes compiled again. Many values echo the
 * field name, but several differ in case, spelling or wording, so callers get the value, not the
 * name.
 */
package il.net.beldelix;

/**
 * All members are static fields, read as TranslationsKeys.NAME without creating an instance. Any
 * of them can be used in a switch case label because each is a constant expression.
 */
public class TranslationsKeys {
    /**
     * Values are case-sensitive literals, so "RegisterButtonText" and "registerbuttontext" are
     * different strings to String.equals or a HashMap lookup.
     */
    public static final String REGISTER_BUTTON_TEXT = "RegisterButtonText";
    public static final String POP_UP_ATTENTION = "popup_attention";
    public static final String POP_UP_CONTENT_MESSAGE_NOT_ACQUIRED = "popup_content_not_in_package";
    public static final String POP_UP_OK = "popup_ok";
    public static final String DISCONNECT_OK_BTN = "Disconnect_confirmBtn";
    public static final String DISCONNECT_CANCEL_BTN = "Disconnect_cancelBtn";
    /**
     * The value ends in "descriptionTex", not "descriptionText". Code that compares against or
     * looks up this value must use exactly that string.
     */
    public static final String DISCONNECT_DESCRIPTION_TEXT = "Disconnect_descriptionTex";
    public static final String SEARCH_CLEAR_HISTORY_BTN = "Search_clear_history_btn";
    public static final String SEARCH_HISTORY = "Search_history";
    public static final String SEARCH_HINT = "Search_hint";
    public static final String SEARCH_NO_RESULTS = "Search_no_results";

    /**
     * These two values are all lower case with no feature prefix, unlike the Search_ group just
     * above.
     */
    public static final String MORE_BTN = "more_btn";
    public static final String FILTER = "filter";

    public static final String BACKPRESS_TOAST = "Backpress_toast";
    public static final String FLIGHT_MODE_MESSAGE = "Flight_mode_alert";
    /**
     * The field name starts with TranslationGeneral_ while the value starts with General_.
     * Searching the codebase by value will not find the field name.
     */
    public static final String TranslationGeneral_popupBtn = "General_popupBtnOk";

    public static final String TranslationLogin_FirstFieldPlaceHolder = "Login_firstFieldPlaceHolder";
    public static final String TranslationLogin_SecondFieldPlaceHolder = "Login_secondFieldPlaceHolder";
    public static final String TranslationLogin_LoginButton = "Login_loginButton";
    public static final String TranslationLogin_TermsCheckbox = "Login_termsCheckbox";

    /**
     * The three download-state fields have values identical to their names, so renaming a field
     * without touching its value keeps the string callers see.
     */
    public static final String D2GO_state_running = "D2GO_state_running";
    public static final String D2GO_state_success = "D2GO_state_success";
    public static final String D2GO_state_pause = "D2GO_state_pause";

    public static final String TranslationFavorite_Empty = "Favorite_Empty";

    /**
     * The value is "play_contentlocked", under a play_ prefix rather than anything matching the
     * field name.
     */
    public static final String TranslationGeneralContentLocked = "play_contentlocked";
    public static final String FAVORITE_EMPTY_LINEAR = "Favorite_Empty_Linear";

    public static final String LOGIN_SIGN_UP_BUTTON ="Login_signUpButton" ;
    public static final String LOGIN_NOT_SIGN_IN = "Login_notSignIn";
    /**
     * The value spells "registerd", while the title on the next line spells "registered". Each
     * field must be kept with its own exact value.
     */
    public static final String LOGIN_NOT_REGIASTERED_BUTTON = "Login_not_registerd_button";
    public static final String LOGIN_NOT_REGIASTERED_TITLE = "Login_not_registered_title";
    public static final String LOGIN_TOKEN_CODE_PLACEHOLDER = "Login_tokencode_placeholder";
    public static final String LOGIN_SEND_TOKEN_BUTTON = "Login_sendtokenbutton";
    public static final String LOGIN_RESEND_SMS_TOKEN = "Login_resendsmstoken";


    public static final String RESEND_TOKEN = "Resend_token";

    public static final String NO_CURRENT_PROGRAMS = "no_current_program";
    public static final String SMALL_PLAYER_MORE_INFO = "small_player_more_information";
    public static final String SMALL_PLAYER_LIVE = "small_player_live";

    public static final String FAVORITES_CHANNEL_TITLE = "favorite_channel_title";
    public static final String BIG_PLAYER_CHANNEL = "big_player_channel";
    public static final String START_OVER = "startover";
    public static final String SET_RECORD = "set_record";
    public static final String SET_REMINDER = "set_reminder";
    public static final String VIEWING_OPTIONS_CHOOSE = "choose_ViewOption";
    public static final String VIEWING_OPTIONS_DOWNLOAD = "choose_DownloadOption";
    /**
     * The value belongs to the Login_ group although the field name speaks of an accounts picker
     * dialog.
     */
    public static final String ACCOUNTS_PICKER_DIALOG_TITLE = "Login_chooseSiteTitle";

    /**
     * Leadform_header and Leadform_TOU_LinkString use a lower-case f, while the other lead-form
     * values use LeadForm_. The case difference is part of each value.
     */
    public static final String LEAD_FORM_HEADER = "Leadform_header";
    public static final String LEAD_FORM_NAME_HOLDER = "LeadForm_NameHolder";
    public static final String LEAD_FORM_SUR_NAME_HOLDER = "LeadForm_SurNameHolder";
    public static final String LEAD_FORM_EMAIL_HOLDER = "LeadForm_EmailHolder";
    public static final String LEAD_FORM_MOBILE_HOLDER = "LeadForm_MobileHolder";
    public static final String LEAD_FORM_TOU = "LeadForm_TOU";
    public static final String LEAD_FORM_TOU_LINK_STRING = "Leadform_TOU_LinkString";
    public static final String LEAD_FORM_MARKETING_CONSENT = "LeadForm_MarketingConsent";
    public static final String LEAD_FORM_TEXT = "LeadForm_text";
    public static final String LEAD_FORM_BUTTON = "LeadForm_Button";

    /**
     * The value matches the field name exactly, as for most D2GO_ fields below.
     */
    public static final String D2GO_NoInternetConnection_PopupFallbackBTN = "D2GO_NoInternetConnection_PopupFallbackBTN";

    public static final String D2GO_LicenseExpired_OnlinePopup_MessageText = "D2GO_LicenseExpired_OnlinePopup_MessageText";
    public static final String D2GO_LicenseExpired_OnlinePopup_RenewLicenseBTN = "D2GO_LicenseExpired_OnlinePopup_RenewLicenseBTN";

    public static final String D2GO_LicenseExpired_RenewSuccessPopup_MessageText = "D2GO_LicenseExpired_RenewSuccessPopup_MessageText";
    /**
     * The value reads OnlinePopup_DismissBTN rather than RenewSuccessPopup_DismissBTN. Callers
     * receive the OnlinePopup string, not one derived from the field name.
     */
    public static final String D2GO_LicenseExpired_RenewSuccessPopup_DismissBTN = "D2GO_LicenseExpired_OnlinePopup_DismissBTN";

    public static final String D2GO_LicenseExpired_RenewFailurePopup_MessageText = "D2GO_LicenseExpired_RenewFailurePopup_MessageText";
    public static final String D2GO_LicenseExpired_RenewFailurePopup_DismissBTN = "D2GO_LicenseExpired_RenewFailurePopup_DismissBTN";


    /**
     * Season, Chapter and Minutes carry no group prefix in either name or value, unlike the
     * TranslationAsset_ field names.
     */
    public static final String TranslationAsset_Season = "Season";
    public static final String TranslationAsset_Chapter = "Chapter";
    public static final String TranslationAsset_Minutes = "Minutes";

    /**
     * Short lower-case values with no prefix; "all" and "epg" are the whole strings.
     */
    public static final String ALL = "all";
    public static final String EPG = "epg";

    public static final String SideMenu_VisitUs_Title = "SideMenu_VisitUs_Title";
    public static final String SideMenu_PoweredBy_Title = "SideMenu_PoweredBy_Title";

    /**
     * Unlike most fields, this holds finished display text rather than an identifier-like value.
     * The \n\n pairs produce blank lines between paragraphs, and the \" escapes put literal quote
     * marks into the text. javac must read this file with an encoding that can hold Hebrew, such
     * as UTF-8, or these literals are stored garbled.
     */
    public static final String D2GO_Permission_denied_popup_description = "היי,\n\nשנייה לפני שמתחילים ...כדי לאפשר לנו לנהל את החיבור שלך בצורה מאובטחת ורציפה נצטרך ממך גישה לקריאת מצב הטלפון.\n\nאנא אשר את הגישה ל-\"טלפון\" בתפריט הרשאות האפליקציה שבמסך הגדרות המכשיר";
    /**
     * Literal button label paired with the denied-permission message above.
     */
    public static final String D2GO_Permission_denied_popup_description_btn = "להגדרות";
    public static final String D2GO_Permission_popup_description = "היי,\n\nשנייה לפני שמתחילים ...כדי לאפשר לנו לנהל את החיבור שלך בצורה מאובטחת ורציפה נצטרך ממך גישה לקריאת מצב הטלפון.\n\nאנא אשר את הגישה בבקשת ההרשאה שתופיע לאחר הודעה זו.";
    public static final String D2GO_Permission_popup_description_btn = "מאשר";

    /**
     * The + between literals is folded at compile time, so this is still one constant. The "\n" +
     * "\n" pieces give the same blank-line break the Hebrew text gets from \n\n.
     */
    public static final String D2GO_Permission_denied_popup_description_ES = "Nimbus TV solicita acceso a su teléfono garantizar una mejor experiencia en el uso de esta aplicación.\n" +
            "\n" +
            "Permita el acceso al \"teléfono\" en la pantalla de permisos de la aplicación Nimbus TV en el menú \"configuración del dispositivo\" de su dispositivo móvil";
    /**
     * The _ES fields mirror the four unsuffixed fields above one for one: denied message, denied
     * button, message, button.
     */
    public static final String D2GO_Permission_denied_popup_description_btn_ES = "Configuración";
    public static final String D2GO_Permission_popup_description_ES = "Nimbus TV solicita acceso a su teléfono garantizar una mejor experiencia en el uso de esta aplicación. Presione aceptar para continuar.";
    public static final String D2GO_Permission_popup_description_btn_ES = "Confirmar";

    /**
     * "Stoped" appears identically in the name and the value, so the two stay consistent with each
     * other.
     */
    public static final String D2GO_PlayingStopedError_message = "D2GO_PlayingStopedError_message";
    public static final String D2GO_PlayingStopedError_btn_text = "D2GO_PlayingStopedError_btn_text";
    public static final String D2GO_EndOfBuffer_Online_message = "D2GO_EndOfBuffer_Online_message";
    public static final String D2GO_EndOfBuffer_Online_btn = "D2GO_EndOfBuffer_Online_btn";

    /**
     * Title, message and action-button values for one popup, each identical to its field name.
     */
    public static final String D2GO_NoInternetConnection_PopupTitle = "D2GO_NoInternetConnection_PopupTitle";
    public static final String D2GO_NoInternetConnection_PopupMessage = "D2GO_NoInternetConnection_PopupMessage";
    public static final String D2GO_NoInternetConnection_PopupActionBTN = "D2GO_NoInternetConnection_PopupActionBTN";

    public static final String D2GO_NoInternetConnection_MainScreen_NoDataTitle = "D2GO_NoInternetConnection_MainScreen_NoDataTitle";
    public static final String D2GO_NoInternetConnection_MainScreen_RecoveryTitle = "D2GO_NoInternetConnection_MainScreen_RecoveryTitle";

    /*Downloads strings*/
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_TopTitle = "D2GO_DownloadsItemsScreen_NoDownloads_TopTitle";
    public static final String D2GO_DownloadsItemsScreen_TopTitle = "D2GO_DownloadsItemsScreen_TopTitle";
    public static final String D2GO_DownloadsItemsScreen_DeleteActionTitle = "D2GO_DownloadsItemsScreen_DeleteActionTitle";
    public static final String D2GO_DownloadsSettingsScreen_TopTitle = "D2GO_DownloadsSettingsScreen_TopTitle";
    /**
     * "Selelction" is spelled the same way in both name and value.
     */
    public static final String D2GO_DownloadsSettingsScreen_DownloadStorageSelelction_Title = "D2GO_DownloadsSettingsScreen_DownloadStorageSelelction_Title";
    public static final String D2GO_DownloadsSettingsScreen_StorageAvailable_Title = "D2GO_DownloadsSettingsScreen_StorageAvailable_Title";
    public static final String D2GO_DownloadsSettingsScreen_InternalStorage_Title = "D2GO_DownloadsSettingsScreen_InternalStorage_Title";
    public static final String D2GO_DownloadsSettingsScreen_ExternalStorage_Title = "D2GO_DownloadsSettingsScreen_ExternalStorage_Title";
    public static final String D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnly = "D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnly";
    public static final String D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnlyInfo = "D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnlyInfo";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_TopTitle = "D2GO_DownloadsSettingsScreen_VideoQuality_TopTitle";
    /**
     * "Screenn" with a doubled n is part of both name and value.
     */
    public static final String D2GO_DownloadsSettingsScreenn_VideoQuality_HighTitle = "D2GO_DownloadsSettingsScreenn_VideoQuality_HighTitle";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_HighInfoTitle = "D2GO_DownloadsSettingsScreen_VideoQuality_HighInfoTitle";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_MediumTitle = "D2GO_DownloadsSettingsScreen_VideoQuality_MediumTitle";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_MediumInfoTitle = "D2GO_DownloadsSettingsScreen_VideoQuality_MediumInfoTitle";
    public static final String D2GO_DownloadsSettingsScreen_ExternalStorage_Missing = "D2GO_DownloadsSettingsScreen_ExternalStorage_Missing";
    /**
     * Suffix and prefix titles are separate constants. Declaration order here has no effect on how
     * any caller combines them.
     */
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadSuffixTitle = "D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadSuffixTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadPrefixTitle = "D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadPrefixTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_InsufficientStorageTitle = "D2GO_DownloadsItemsScreen_NoDownloads_InsufficientStorageTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_SufficientStorageTitle = "D2GO_DownloadsItemsScreen_NoDownloads_SufficientStorageTitle";
    public static final String D2GO_DownloadItem_UnknownDownloadSizeText = "D2GO_DownloadItem_UnknownDownloadSizeText";
    /**
     * Each DownloadFlow button constant names the popup state (continue, finished, download,
     * pause) and the action, and its value repeats that name verbatim.
     */
    public static final String D2GO_DownloadFlow_ContinueDownloadClicked_PopupDeleteAction_BTN = "D2GO_DownloadFlow_ContinueDownloadClicked_PopupDeleteAction_BTN";
    public static final String D2GO_DownloadFlow_ContinueDownloadClicked_PopupContinueAction_BTN = "D2GO_DownloadFlow_ContinueDownloadClicked_PopupContinueAction_BTN";
    public static final String D2GO_DownloadFlow_FinishedDownloadClicked_PopupDeleteAction_BTN = "D2GO_DownloadFlow_FinishedDownloadClicked_PopupDeleteAction_BTN";
    public static final String D2GO_DownloadFlow_DownloadClicked_PopupCancelAction_BTN = "D2GO_DownloadFlow_DownloadClicked_PopupCancelAction_BTN";
    public static final String D2GO_DownloadFlow_PauseDownloadClicked_PopupDeleteAction_BTN = "D2GO_DownloadFlow_PauseDownloadClicked_PopupDeleteAction_BTN";
    public static final String D2GO_DownloadFlow_PauseDownloadClicked_PopupPauseAction_BTN = "D2GO_DownloadFlow_PauseDownloadClicked_PopupPauseAction_BTN";
    public static final String D2GO_DownloadFlow_DownloadFailurePopup_TopTitle = "D2GO_DownloadFlow_DownloadFailurePopup_TopTitle";
    public static final String D2GO_DownloadFlow_InsufficientStorageSize_Title = "D2GO_DownloadFlow_InsufficientStorageSize_Title";
    public static final String D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_Title = "D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_Title";
    public static final String D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_SettingsBTN = "D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_SettingsBTN";
    public static final String D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_CancelBTN = "D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_CancelBTN";

    /**
     * Top title and subtitle for the expired-download popup, declared as a pair.
     */
    public static final String D2GO_DownloadFlow_DownloadExpiredPopup_TopTitle = "D2GO_DownloadFlow_DownloadExpiredPopup_TopTitle";
    public static final String D2GO_DownloadFlow_DownloadExpiredPopup_SubTitle = "D2GO_DownloadFlow_DownloadExpiredPopup_SubTitle";
    public static final String D2GO_LicenseExpired_OfflinePopup_MessageText = "D2GO_LicenseExpired_OfflinePopup_MessageText";
    /**
     * The value reads OnlinePopup_DeleteDownloadBTN although the field is in the OfflinePopup set.
     * The neighbouring offline fields keep OfflinePopup in their values.
     */
    public static final String D2GO_LicenseExpired_OfflinePopup_DeleteDownloadBTN = "D2GO_LicenseExpired_OnlinePopup_DeleteDownloadBTN";
    public static final String D2GO_LicenseExpired_OfflinePopup_SettingsBTN = "D2GO_LicenseExpired_OfflinePopup_SettingsBTN";
    public static final String D2GO_NoInternetConnection_ForeignIP_PopupTitle = "D2GO_NoInternetConnection_ForeignIP_PopupTitle";
    public static final String D2GO_NoInternetConnection_ForeignIP_PopupMessage = "D2GO_NoInternetConnection_ForeignIP_PopupMessage";
    public static final String D2GO_storagePermission_denied_popup_description = "D2GO_storagePermission_denied_popup_description";
}
