/*
 * Offers static access to the three background services: launch-and-login, metadata and playing.
 * Each getter returns its stored static reference as is.
 */
package il.net.sysazo.sharedvod.networking.managers;

import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;

public class ServicesManager {
    /**
     * These static fields start as null, as Java does for object fields, and this class has no
     * code that assigns them.
     */
    private static LaunchAndLoginService launchAndLoginService;
    private static MetaDataService metaDataService;
    private static PlayingService playingService;


    //-- launchAndLoginService --//
    public static LaunchAndLoginService getLaunchAndLoginService() {
        return launchAndLoginService;
    }

    //-- metaDataService --//
    public static MetaDataService getMetaDataService() {
        return metaDataService;
    }

    //-- play Service --//
    public static PlayingService getPlayingService() {
        return playingService;
    }
}
