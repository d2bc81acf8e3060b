package il.net.sysazo.sharedvod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import standin.StandIn;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user does, with Robolectric as its host: AppController, then the launcher
 * SplashActivity, following the app to MainActivity and printing each screen on the way.
 * Run: mvn -B -q test-compile exec:java (see README).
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
        StandIn server = AndroidHost.startServers();
        try {
            if (Boolean.getBoolean("launcher.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            AndroidHost.registerServices(app);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println(AndroidHost.describe(splash));
            Activity main = AndroidHost.followTo(app, MainActivity.class, 60_000);
            AndroidHost.runUntil(() -> false, 3_000);
            System.out.println(main == null ? "MainActivity did not show" : AndroidHost.describe(main));
            System.out.println("requests: " + server.requests());
        } finally {
            server.stop();
        }
    }
}
