/*
 * Holds string constants for the TV part of the app: a portal address chosen by the debug flag,
 * content-type tags, and a license server address.
 */
package il.net.sysazo.sharedvod.tv;

import il.net.sysazo.sharedvod.AppController;

public class TvConstants {

    /**
     * Evaluated once when the class loads, so changing the debug flag later does not switch the
     * address.
     */
    public static final String NEXT_TV_URL = AppController.isDebug() ? "https://android.tv-portal.example/P2/Default.aspx" : "https://android.tv-portal.example/P"+"_2/Default.aspx";

    public static final String MP3 = "mp3";
    public static final String PVR = "pvr";
    public static final String VOD = "vod";
    public static final String DASH = "dash";
    public static final String HLS = "hls";

    public static final String HAIFA_DORSAFEN_LICENSE_URL = "https://wvlic.tv-provider.example/LICENSE_ID/wvls/contentlicenseservice/v1/licenses";
    public static final String LIVE = "live";
}
