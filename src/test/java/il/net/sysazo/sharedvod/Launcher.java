package il.net.sysazo.sharedvod;

import android.app.Activity;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import standin.StandIn;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a user does, with Robolectric as its host: AppController, then the launcher
 * SplashActivity, following the app to MainActivity and printing each screen on the way.
 * Run: mvn -B -q test-compile exec:exec (add -Dlauncher.log=true for the app's log).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class Launcher {

    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("launcher.log")) {
            ShadowLog.stream = System.out;
        }
        StandIn server = AndroidHost.startServers();
        try {
            Activity main = AndroidHost.startToMain(RuntimeEnvironment.getApplication());
            System.out.println(main == null ? "MainActivity did not show" : AndroidHost.describe(main));
        } finally {
            server.stop();
        }
    }
}
