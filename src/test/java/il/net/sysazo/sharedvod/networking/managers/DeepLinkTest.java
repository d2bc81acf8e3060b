package il.net.sysazo.sharedvod.networking.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Links as DeepLinkManager reads them ("universeId:<id>?eventId:<id>?isEditorial:<1|0>"): one that
 * launches the app through SplashActivity, and ones handed to the running MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class DeepLinkTest {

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
    public void linksOpenTheUniverseAndTheItemTheyName() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AndroidHost.startSplash(app,
                new Intent(Intent.ACTION_VIEW, Uri.parse("nextvod://universeId:10?eventId:mv1?isEditorial:1")));
        AndroidHost.tap(splash.getFragmentManager().findFragmentByTag("LoginFragment").getView(), R.id.close_dialog_btn);
        // MainActivity asks for the linked item while it is created; over a network the answer
        // comes after the activity has resumed and listens for it.
        server.hold();
        MainActivity main = (MainActivity) AndroidHost.followTo(app, MainActivity.class, 60_000);
        server.release();
        assertTrue(AndroidHost.describe(main), AndroidHost.runUntil(() -> page(main).contains("Two brothers drive"), 30_000));
        assertEquals("10", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertNull(AppController.getDeepLinkManager().getDeepLink());

        // A link to a node (a series), handed to the running app.
        link(app, main, "universeId:20?eventId:sr_family?isEditorial:0");
        assertTrue(AndroidHost.describe(main), AndroidHost.runUntil(() -> page(main).contains("Family Saga"), 30_000));

        // A link to an item the head-end doesn't know: only its universe is selected.
        assertEquals("20", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        link(app, main, "universeId:30?eventId:nosuch?isEditorial:1");
        assertTrue(AndroidHost.runUntil(() -> AppController.getDeepLinkManager().getDeepLink() == null, 30_000));
        assertEquals("30", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertTrue(AndroidHost.describe(main), AndroidHost.runUntil(() -> page(main).contains("Cartoons"), 30_000));
    }

    /** A link handed to the running MainActivity, as SplashActivity forwards one (DEEP_LINK_BUNDLE). */
    private static void link(Application app, MainActivity main, String link) {
        Bundle bundle = new Bundle();
        bundle.putString("DEEP_LINK", link);
        main.startActivity(new Intent(main, MainActivity.class).putExtra("DEEP_LINK_BUNDLE", bundle)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        AndroidHost.deliverNext(app, main);
    }

    /** The texts of the fragment shown in MainActivity's frame. */
    static String page(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
        return shown == null || shown.getView() == null ? "" : AndroidHost.visibleTexts(shown.getView()).toString();
    }
}
