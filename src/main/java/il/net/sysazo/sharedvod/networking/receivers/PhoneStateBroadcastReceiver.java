/*
 * Reports connectivity changes to one static callback as an int: the ConnectivityManager type
 * constant for Wi-Fi, mobile or Ethernet, or NOT_CONNECTED for anything else. Each broadcast first
 * stores the current active network in a field, and getPhoneInternetStatus then derives the status
 * from that field.
 */
package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver{
    private NetworkInfo activeNetwork;
    private ConnectivityManager cm;
    /**
     * The value -1 never clashes with a reported type, since TYPE_MOBILE is 0, TYPE_WIFI is 1 and
     * TYPE_ETHERNET is 9.
     */
    public static final int NOT_CONNECTED = -1;

    public interface PhoneStateCallback {
        void onPhoneStateChanged(int phoneState);
    }

    /**
     * Static, so it is shared by every instance of this receiver, and it must be set before any
     * broadcast arrives.
     */
    public static PhoneStateCallback phoneStateCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();
        phoneStateCallback.onPhoneStateChanged(getPhoneInternetStatus());
    }

    /**
     * Uses the network stored by the last onReceive. Before any broadcast, with no active network,
     * or with another type such as Bluetooth, the result is NOT_CONNECTED.
     */
    public int getPhoneInternetStatus(){
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                return ConnectivityManager.TYPE_WIFI;
            }
            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityManager.TYPE_MOBILE;
            }else if(activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return ConnectivityManager.TYPE_ETHERNET;
            }
        }

        return NOT_CONNECTED;


    }
}
