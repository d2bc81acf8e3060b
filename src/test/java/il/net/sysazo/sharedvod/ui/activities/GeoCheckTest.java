/*
 * Runs a splash start against a server set with serveNetworks, with READ_PHONE_STATE already
 * granted. It expects the launch to end at the check: a NetworkConnectivityErrorDialog is shown,
 * AppController.getIsIsraeliIp is false, check_if_il is the only request, and no further activity
 * is started.
 */
package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import standin.StandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The launch's geo check: a caller outside the served networks gets no further than the check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class GeoCheckTest {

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
    public void callerOutsideTheServedNetworksIsToldAndNotLaunched() {
        Application app = RuntimeEnvironment.getApplication();
        server.serveNetworks();
        // Granting the permission up front skips the READ_PHONE_STATE gate, which holds every
        // request back until the user allows it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AndroidHost.registerServices(app);
        Robolectric.buildActivity(SplashActivity.class).setup();

        // runUntil polls for up to 30 seconds until the latest dialog is of this exact class; any
        // other dialog keeps it waiting.
        assertTrue(AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorManager.NetworkConnectivityErrorDialog, 30_000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AndroidHost.visibleTexts(dialog.getWindow().getDecorView());
        // Only the start of the first visible text is compared, so wording after it can change
        // without failing the test.
        assertTrue(texts.toString(), texts.get(0).startsWith("לא ניתן להתחבר לאפליקציה מרשת זו."));
        assertFalse(AppController.getIsIsraeliIp());
        // Comparing the whole list, not just checking that it contains the GET, proves no request
        // followed the check.
        assertEquals(List.of("GET /wsdwsd123/check_if_il"), server.requests());
        // A null from startNext means the splash started no next activity.
        assertNull(AndroidHost.startNext(app));
    }
}
