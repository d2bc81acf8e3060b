/*
 * Opens MainActivity's side menu for a user who is not logged in and checks that it offers Log in
 * but not Disconnect. It then follows two entries. Terms of use fetches GetGeneralContent from the
 * server and shows the returned sections in a LegalConditionsFragment dialog. Log in, tapped after
 * that dialog is dismissed and the menu is opened again, brings up LoginFragment.
 */
package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import standin.StandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * MainActivity's side menu for a user who is not logged in: the terms of use fetched and shown, the
 * login offered, no disconnect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class SideMenuTest {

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
    public void termsAreFetchedAndShownAndLoginIsOffered() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);
        // The drawer's RecyclerView is looked up once, and its texts are read again after each
        // openMenu.
        View menu = main.findViewById(R.id.navigation_drawer_recycler_view);

        openMenu(main);
        List<String> items = AndroidHost.visibleTexts(menu);
        assertTrue(items.toString(), items.contains("Log in"));
        assertFalse(items.toString(), items.contains("Disconnect"));

        AndroidHost.tapText(menu, "Terms of use");
        // LegalConditionsFragment is a Dialog subclass, so it is recognised here as the latest
        // shown dialog.
        assertTrue(AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LegalConditionsFragment, 20_000));
        assertTrue(server.requests().contains("GET /api/android/1.0/GetGeneralContent/"));
        List<String> terms = AndroidHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(terms.toString(), terms.containsAll(List.of("Terms of use", "Please read before watching", "Service", "Purchases")));
        // Dismissing the terms returns to MainActivity, so openMenu runs again before the second
        // tap.
        ShadowDialog.getLatestDialog().dismiss();

        openMenu(main);
        AndroidHost.tapText(menu, "Log in");
        assertNotNull(AndroidHost.waitForFragment(main, "LoginFragment", 10_000));
    }

    private static void openMenu(MainActivity main) {
        // The menu button depends on layout direction: the right-hand menu icon in right-to-left,
        // otherwise the action bar's home button.
        shadowOf(main).clickMenuItem(AppController.isRTL() ? R.id.menu_icon_right : android.R.id.home);
        // The condition never holds, so this just advances the clock by one second for the menu's
        // posted work to run.
        AndroidHost.runClockUntil(() -> false, 1_000);
    }
}
