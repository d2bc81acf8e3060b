package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import il.net.sysazo.sharedvod.AndroidHost;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The READ_PHONE_STATE gate before the launch: nothing reaches the servers until the user allows
 * the permission; a refusal sends the user to the app's settings, and the launch runs once the user
 * comes back with the permission allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class PhoneStateGateTest {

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
    public void launchWaitsForThePhoneStatePermission() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.registerServices(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // first launch: the app explains, then asks the system
        assertTrue(AndroidHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.runUntil(() -> shadowOf(splash).getLastRequestedPermission() != null, 5_000));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // the user refuses: asked again, towards the settings screen
        ShadowAlertDialog.reset();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.runUntil(() -> false, 200);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(server.requests().isEmpty());

        // the user allows it in the settings and comes back
        AndroidHost.leave(splash);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AndroidHost.comeBack(splash);
        assertNotNull(AndroidHost.waitForFragment(splash, "LoginFragment", 60_000));
        assertEquals("GET /wsdwsd123/check_if_il", server.requests().get(0));
    }
}
