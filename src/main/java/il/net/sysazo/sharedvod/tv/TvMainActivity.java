/*
 * Hosts one MainFragment in the container view and forwards each key-release event to it through
 * OnMyKeyEvent, while the Back button is ignored.
 */
package il.net.sysazo.sharedvod.tv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import il.net.sysazo.sharedvod.R;

public class TvMainActivity extends FragmentActivity {

    MainFragment mainFragment;
    private OnMyKeyEvent onKeyEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.android_tv_activity_main_layout);

        // After a restore the framework has already re-added the fragment, so it is looked up
        // instead of created; adding it only when there is no saved state avoids a second copy.
        if (savedInstanceState != null) {
            mainFragment = (MainFragment) getFragmentManager().findFragmentById(R.id.container);
        } else {
            mainFragment = new MainFragment();
        }
        onKeyEvent = mainFragment;
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment)
                    .commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP is forwarded, so each key press reaches the fragment once; every event
        // still goes on to the default dispatch afterwards.
        if (event.getAction() == KeyEvent.ACTION_UP){
            onKeyEvent.keyEvent(event);
        }
            return super.dispatchKeyEvent(event);
    }

    public interface OnMyKeyEvent{
        void keyEvent(KeyEvent event);
    }

    /**
     * Empty override, so the Back key does not finish this activity.
     */
    @Override
    public void onBackPressed() {
    }
}
