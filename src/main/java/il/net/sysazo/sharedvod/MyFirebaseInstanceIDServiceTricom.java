package il.net.sysazo.sharedvod;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Refreshed Firebase tokens are saved to private preferences so other code can read the current
 * token without asking Firebase again.
 */
public class MyFirebaseInstanceIDServiceTricom extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIIDServiceNext";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID
     * token is initially generated so this is where the token is retrieved.
     */
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        saveTokenToPrefrences(refreshedToken);
    }

    private void saveTokenToPrefrences(String refreshedToken) {
        // Readers must use the same file "tokenFileTricom" and key "fireBaseTokenTricom", or they
        // will not find the token.
        SharedPreferences prefs = getSharedPreferences("tokenFileTricom",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fireBaseTokenTricom", refreshedToken);

        // commit() writes synchronously, so the token is on disk before onTokenRefresh returns.
        editor.commit();
    }
}
