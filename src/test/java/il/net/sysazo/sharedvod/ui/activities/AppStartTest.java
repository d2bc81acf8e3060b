/*
 * Launches from the splash screen with AndroidHost.startToMain against the server that
 * AndroidHost.startServers brings up, and stops that server after the test. It then checks that
 * MainActivity's window shows "New this week" and that the server received the initializeDevice
 * POST.
 */
package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import il.net.sysazo.sharedvod.AndroidHost;
import standin.StandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start that README's launcher runs: the splash reaches MainActivity with the stand-in's universe content. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class AppStartTest {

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
    public void splashReachesMainActivityWithTheUniverseContent() {
        MainActivity main = AndroidHost.startToMain(RuntimeEnvironment.getApplication());
        assertNotNull(main);
        // The collected texts double as the failure message, so a miss shows what was actually on
        // screen.
        List<String> texts = AndroidHost.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("New this week"));
        assertTrue(server.requests().contains("POST /client/initializeDevice"));
    }
}
