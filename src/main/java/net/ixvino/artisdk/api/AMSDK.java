package net.ixvino.artisdk.api;

/**
 * Entry point of the ad SDK.
 */
public class AMSDK {

    private static final Object lock = new Object();
    private static AMSDKAPI videoAdvAPI;

    /**
     * The one video-ad API of the process, created on first use.
     */
    public static AMSDKAPI getVideoAdvAPI() {
        synchronized (lock) {
            if (videoAdvAPI == null) {
                videoAdvAPI = new AMSDKAPI();
            }
            return videoAdvAPI;
        }
    }
}
