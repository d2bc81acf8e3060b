package dorsafen.nmp.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the SDK's impressions on this device: one per completed download (DownloadManagerImp)
 * and one per streamed playback (OPYImpressionMonitor). The counts are kept in the app's private
 * preferences, per calendar day, so they survive restarts.
 */
public class OPYImpressionBroker
{
    private static final String TAG = "OPYImpressionBroker";
    static final String PREFS_NAME = "OPYImpressions";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_LAST = "last";
    private static final String KEY_DAY_PREFIX = "day_";

    /**
     * Records one impression now.
     *
     * @return the total number of impressions recorded on this device
     */
    public int registerImpression(Context context)
    {
        if (context == null)
        {
            NMPLog.w(TAG, "No context, impression not recorded");
            return -1;
        }
        long now = System.currentTimeMillis();
        String dayKey = KEY_DAY_PREFIX + (now / (24L * 60 * 60 * 1000));
        synchronized (OPYImpressionBroker.class)
        {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int total = prefs.getInt(KEY_TOTAL, 0) + 1;
            prefs.edit()
                    .putInt(KEY_TOTAL, total)
                    .putInt(dayKey, prefs.getInt(dayKey, 0) + 1)
                    .putLong(KEY_LAST, now)
                    .apply();
            NMPLog.i(TAG, "Impression recorded, total " + total);
            return total;
        }
    }

    /** The number of impressions recorded on this device. */
    public int getImpressionCount(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_TOTAL, 0);
    }
}
