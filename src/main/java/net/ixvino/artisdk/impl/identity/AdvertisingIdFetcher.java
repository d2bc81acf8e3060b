/*
 * Reads the device advertising ID and its limit-ad-tracking flag on a background thread and saves
 * both in PrefsStore, so fetchAdvertisingId returns at once and the stored values appear later.
 * The ID is stored lowercased and only when non-empty, so an earlier stored ID is otherwise kept.
 * The tracking flag is written whenever the lookup returns, as true when no info comes back. Any
 * failure goes to ErrorReporter with the exception message.
 */
package net.ixvino.artisdk.impl.identity;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.ixvino.artisdk.impl.prefs.PrefsStore;
import net.ixvino.artisdk.impl.report.ErrorReporter;

/**
 * Library class, used to fetch advertising ID.
 */
public class AdvertisingIdFetcher {

    public static void fetchAdvertisingId(final Context context) {

        // The lookup blocks and may not run on the main thread, hence a new thread per call.
        Thread t = new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            String aaid = getLowercaseId(adInfo);
                            if (!TextUtils.isEmpty(aaid)) {
                                PrefsStore.getInstance(context).setAid(aaid);
                            }
                            boolean trackingLimited = isTrackingLimited(adInfo);
                            PrefsStore.getInstance(context).setLat(trackingLimited);
                        } catch (Exception e) {
                            new ErrorReporter(context).reportError(e.getMessage());
                        }
                    }
                });
        t.start();
    }

    private static String getLowercaseId(AdvertisingIdClient.Info adInfo) {

        if (adInfo != null) {
            String id = adInfo.getId();
            return TextUtils.isEmpty(id) ? id : id.toLowerCase();
        }

        return null;
    }

    private static boolean isTrackingLimited(AdvertisingIdClient.Info adInfo) {

        if (adInfo != null) {
            return adInfo.isLimitAdTrackingEnabled();
        }

        return true;
    }
}
