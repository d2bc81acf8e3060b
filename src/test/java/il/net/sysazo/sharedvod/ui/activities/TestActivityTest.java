package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.velriza.tricom.networking.Pojo.Editorials;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

        press(root, R.id.fetch_button, "Launch Success!!!");
        press(root, R.id.go_to_secound_activity_button, "START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN Success!!!");
        assertNotNull(AndroidHost.waitForFragment(screen, "LoginFragment", 10_000));
        press(root, R.id.fetch_metadata_button, "MainFolderResponse{");
        press(root, R.id.fetch_nodes_button, "il.velriza.tricom.networking.Pojo.BaseObjectsList");
        // the promotions answer carries the editorials as the object the receivers read
        Intent[] promotions = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                promotions[0] = intent;
            }
        }, new IntentFilter(MetaDataService.ACTION_BROADCAST_META_DATA));
        press(root, R.id.fetch_promotions_button, "editorials");
        Editorials editorials = new Editorials();
        assertTrue(editorials.parcleJsonObject(promotions[0].getStringExtra(MetaDataService.GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID)));
        assertFalse(editorials.getEditorials().isEmpty());
    }

    /** Taps the button and waits for a toast, shown after the tap, that starts with the expected result. */
    private static void press(View root, int button, String result) {
        int before = ShadowToast.shownToastCount();
        AndroidHost.tap(root, button);
        assertTrue(result, AndroidHost.runUntil(() -> ShadowToast.shownToastCount() > before
                && shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().subList(before, ShadowToast.shownToastCount()).stream()
                        .anyMatch(t -> ReflectionHelpers.<String>getField(Shadow.extract(t), "text").startsWith(result)), 20_000));
    }
}
