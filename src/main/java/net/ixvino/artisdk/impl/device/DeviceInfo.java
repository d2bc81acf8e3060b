/*
 * Supplies device and app details as short strings for error reports. getInstance keeps one shared
 * object and binds it to the application context of the Context passed in, so callers must go
 * through getInstance before using getNetworkType or getAppVersion. Both getters finish with
 * nullToNA, so a missing value comes back as "NA" rather than null or empty.
 */
package net.ixvino.artisdk.impl.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import net.ixvino.artisdk.impl.util.Logger;

public class DeviceInfo {

    private static final String logTag = "HDK:: " + DeviceInfo.class.getSimpleName();

    /**
     * Guards both the creation and the re-initialisation of the shared instance, so two threads
     * can't build two instances or interleave init calls.
     */
    private static final Object lock = new Object();
    private static DeviceInfo instance;

    /**
     * Set by init to the caller's application context, so it is not tied to the lifetime of any
     * single Activity.
     */
    private Context context;
    private TelephonyManager telephonyManager;


    private DeviceInfo() { }

    /**
     * Swaps each space for an underscore, e.g. "Cellular - 3G" becomes "Cellular_-_3G". The swap
     * runs only when the first space is past index 0, so null passes through and a string that
     * starts with a space is returned unchanged.
     */
    private String replaceSpaces(String str) {
        String res = str;

        if (str!=null) {
            if (str.indexOf(" ")>0) {
                res = str.replaceAll(" ","_");
            }
        }

        return res;

    }

    /**
     * Creates the instance on the first call and runs init on every call, so the most recent
     * Context passed wins. Both steps run under lock.
     */
    public static DeviceInfo getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceInfo();
            }
            instance.init(context);

        }

        return instance;
    }

    /**
     * Maps null and the empty string to "NA". Any other value, including whitespace, is returned
     * unchanged.
     */
    private String nullToNA(String value) {
        String ret = value;
        if (value == null || value.length() == 0) {
            ret = "NA";
        }

        return ret;
    }

    private void init(Context context) {
        this.context = context.getApplicationContext();
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Without ACCESS_NETWORK_STATE the result stays empty. With no active network it is "Unknown",
     * and for WiFi or WiMAX it is "Wifi/WifiMax". For mobile data with a ready SIM, the radio type
     * is mapped to a generation. Mobile data with any other SIM state, and any other connection
     * type, also leave the result empty, which ends as "NA".
     */
    public String getNetworkType(){
        String network_type = "";
        String networkGeneration = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if ( activeNetwork == null)
            {
                network_type = "Unknown";
            }
            else{
                if ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                        || (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX))
                {
                    network_type = "Wifi/WifiMax";
                }
                else{
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Only SIM_STATE_READY yields a value. Every other SIM state falls out of
                        // this switch with network_type still empty.
                        switch (tm.getSimState()) {
                            case TelephonyManager.SIM_STATE_READY:
                                int networkType = tm.getNetworkType();

                                switch (networkType) {
                                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                        networkGeneration = "Unknown";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                        networkGeneration = "2G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        networkGeneration = "3G";
                                        break;

                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        networkGeneration = "4G";
                                        break;
                                    // Radio types not listed above give "Unknown Generation", so
                                    // the final value is "Cellular_-_Unknown_Generation".
                                    default:
                                        networkGeneration = "Unknown Generation";
                                }

                                network_type = "Cellular - " + networkGeneration;
                                break;
                        }

                    }
                }
            }
        }

        // Order matters. replaceSpaces returns "" unchanged, and nullToNA then turns it into "NA".
        return nullToNA(replaceSpaces(network_type));
    }

    /**
     * Looks up this package's own versionName. A lookup failure is logged and ends as "NA", the
     * same as a null versionName.
     */
    public String getAppVersion() {
        PackageInfo pInfo = null;
        String version = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "", e);
        }

        return nullToNA(version);
    }

}
