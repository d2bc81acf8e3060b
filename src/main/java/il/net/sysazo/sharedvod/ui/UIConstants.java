/*
 * Constants shared across the UI layer: integer universe ids, fragment tag strings, placeholder
 * kinds, the language preference key and its codes, video fragment states and view holder view
 * types. Every member is a static final value, and the class holds no state or behavior. A
 * fragment tag is the key that any lookup by tag matches on, so changing a string here changes
 * what that lookup finds. Some of these numbers are compared with values parsed at runtime. For
 * example, BaseActivity parses the current universe id and compares it with
 * DOWNLOADS_2_GO_UNIVERSE_ID.
 */
package il.net.sysazo.sharedvod.ui;

public class UIConstants {

    /**
     * Universe ids are plain ints, compared by value with ids held elsewhere.
     */
    public static final int FAVORITES_UNIVERSE_ID = 600;
    /**
     * BaseActivity.showErrorIfCurrentFragmentIsNotDownloads parses the current universe id and
     * compares it with this value. When the parsed id is 500, the no connection error is not
     * shown.
     */
    public static final int DOWNLOADS_2_GO_UNIVERSE_ID = 500;

    public static final int LINEAR_UNIVERSE_ID = 42;


    /**
     * Fragment tags for the Android TV fragments
     */
    public static final String FRAGMENT_TAGS_Movies_grid = "movies_grid";

    public static final String FRAGMENT_TAGS_ANDROID_TV_Young_universe = "young_universe";

    public static final String FRAGMENT_TAGS_ANDROID_TV_Movies_universe = "movies_universe";

    public static final String FRAGMENT_TAGS_ANDROID_TV_Series_universe = "series_universe";

    public static final String FRAGMENT_TAGS_ANDROID_TV_Terms_and_conditions = "terms_and_conditions_fragment";

    public static final String FRAGMENT_TAGS_ANDROID_TV_Login_fragment = "tv_login_fragment";

    public static final String FRAGMENT_TAGS_ANDROID_TV_Massages_and_remainders = "massages_and_remainders_fragment";

    public static final String FRAGMENT_TAGS_ANDROID_TV_Support = "support_fragment";

    public static final String FRAGMENT_TAGS_Generic_fragment = "generic_fragment";

    /**
     * Fragment tags
     */
    public static final String FRAGMENT_TAGS_Web_view = "web_view_fragment";
    public static final String FRAGMENT_TAGS_Favorite_linear_channels = "favorite_linear_channels";
    public static final String FRAGMENT_TAGS_Downloads_Manager_settings_Fragment = "downloads_manager_settings";
    public static final String FRAGMENT_TAGS_Linear = "linear_fragment";
    public static final String FRAGMENT_TAGS_Downloads_Manager = "downloads_manager";
    /**
     * Tag strings differ from their constant names in places, for example "genre1". Callers must
     * use the constant, not a string built from the name.
     */
    public static final String FRAGMENT_TAGS_Genre1 = "genre1";
    public static final String FRAGMENT_TAGS_Series_one = "series_one";
    public static final String FRAGMENT_TAGS_Video = "video";
    public static final String FRAGMENT_TAGS_Radio = "radio";
    public static final String FRAGMENT_TAGS_Series = "series";
    public static final String FRAGMENT_TAGS_Movie = "movie";
    public static final String FRAGMENT_TAGS_Assets_grid = "assets_grid";
    public static final String FRAGMENT_TAGS_Young = "young";
    public static final String FRAGMENT_TAGS_More = "more";
    public static final String FRAGMENT_TAGS_Favorites = "favorites";
    public static final String FRAGMENT_TAGS_Series_grid = "series_grid";
    public static final String FRAGMENT_TAGS_Carousels = "carousels_fragment";
    public static final String FRAGMENT_TAGS_Shows_listings = "shows_listings";
    public static final String FRAGMENT_TAGS_All_Channels_grid = "all_channels_grid_fragment";
    public static final String FRAGMENT_TAGS_Downloads_Fragment = "downloads_fragment";
    public static final String FRAGMENT_TAGS_NEW_Video_fragment = "new_video_fragment";
    public static final String FRAGMENT_TAGS_Notifications_And_Reminders_fragment = "notifications_and_reminders_fragment";


    /**
     * Placeholder kinds are numbered 0 to 3 with no gaps.
     */
    public static final int PLACEHOLDERS_PROMOTION = 0;
    public static final int PLACEHOLDERS_MOVIE = 1;
    public static final int PLACEHOLDERS_SERIES = 2;
    public static final int PLACEHOLDERS_LARGE = 3;

    /**
     * This is the preference key. The three constants below are the values stored under it.
     */
    public static final String LANGUAGE_PREFRENCES = "user_language_prefrence";
    public static final String LANGUAGE_PREFRENCES_English = "en";
    /**
     * "iw" is the older ISO code for Hebrew that Java and Android locales use, not "he".
     */
    public static final String LANGUAGE_PREFRENCES_Hebrew = "iw";
    /**
     * The default is an alias of the English code, so it always equals "en".
     */
    public static final String LANGUAGE_PREFRENCES_Default = LANGUAGE_PREFRENCES_English;

    /**
     * These are two states, 0 and 1, for the video fragment.
     */
    public static final int VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY = 0;
    public static final int VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY = 1;

    /**
     * The view type values are not contiguous, because 2 and 6 to 8 are not defined here. A new
     * type must use a number not already listed so that it does not collide.
     */
    public static final int VIEW_HOLDERS_VIEW_TYPES_Promoted_node = 0;

    public static final int VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial = 1;

    public static final int VIEW_HOLDERS_VIEW_TYPES_Horizontal_scroll_generic = 3;

    public static final int VIEW_HOLDERS_VIEW_TYPES_GRID_editorial = 4;

    public static final int VIEW_HOLDERS_VIEW_TYPES_GRID_node = 5;

    public static final int VIEW_HOLDERS_VIEW_TYPES_CHANNEL_CURRENT_Program = 9;

    public static final int VIEW_HOLDERS_VIEW_TYPES_CHANNEL_Program = 10;

}
