/*
 * Runs two launches in one process. The first reaches MainActivity online through startToMain.
 * Then closeApp ends that run and the server is stopped. The second splash start is followed to
 * MainActivity, which must carry show_no_connection, have AppController in offline mode, and hold
 * a DownloadsFragment.
 */
package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launch from the splash screen: a start that reaches MainActivity online, and the next start
 * in the same process with the servers down, which opens MainActivity offline on what the first
 * start stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class SplashActivityTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nextStartWithTheServersDownOpensMainActivityOffline() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(AndroidHost.startToMain(app));
        AndroidHost.closeApp();
        // The server stops only after closeApp, so the first run finishes against a live server
        // and the second finds it down.
        server.stop();

        // Services are registered again before this splash is built, as for each splash start in
        // these tests.
        AndroidHost.registerServices(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // followTo waits up to 30 seconds for the launch from the splash to reach MainActivity.
        MainActivity offline = (MainActivity) AndroidHost.followTo(app, MainActivity.class, 30_000);

        assertNotNull(offline);
        assertTrue(offline.getIntent().getBooleanExtra("show_no_connection", false));
        assertTrue(AppController.isOfflineMode());
        boolean downloads = false;
        for (Fragment f : offline.getSupportFragmentManager().getFragments()) {
            // The |= keeps the flag set once any fragment matches, wherever it sits in the list.
            downloads |= f instanceof DownloadsFragment;
        }
        // describe(offline) serves as the failure message, showing the activity's state when no
        // DownloadsFragment was found.
        assertTrue(AndroidHost.describe(offline), downloads);
    }
}
