package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.R;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** TestActivity, started by its intent after the app's start: each button drives a service call and shows its result as a toast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class TestActivityTest {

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
    public void buttonsShowTheServicesResults() {
        Application app = RuntimeEnvironment.getApplication();
        // the app was started and left; the test screen is then started by its intent
        AndroidHost.startToMain(app);
        AndroidHost.closeApp();
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class));
        // Android creates the services the activity starts once its onCreate has returned
        controller.create();
        AndroidHost.registerServices(app);
        TestActivity screen = controller.start().resume().visible().get();
        View root = screen.getWindow().getDecorView();

        assertEquals("Launch Success!!!", press(root, R.id.fetch_button));
        assertEquals("START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN Success!!!", press(root, R.id.go_to_secound_activity_button));
        assertNotNull(AndroidHost.waitForFragment(screen, "LoginFragment", 10_000));
        String nodes = press(root, R.id.fetch_metadata_button);
        assertTrue(nodes, nodes.startsWith("MainFolderResponse{"));
        assertTrue(press(root, R.id.fetch_nodes_button).startsWith("il.velriza.tricom.networking.Pojo.BaseObjectsList"));
        assertEquals("editorials", press(root, R.id.fetch_promotions_button));
    }

    private static String press(View root, int button) {
        int before = ShadowToast.shownToastCount();
        AndroidHost.tap(root, button);
        assertTrue(AndroidHost.runUntil(() -> ShadowToast.shownToastCount() > before, 20_000));
        return ShadowToast.getTextOfLatestToast();
    }
}
