package il.net.sysazo.sharedvod.networking.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import standin.StandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Downloads from the start: the downloads universe and its settings, and the download
 * button of a bought movie, which asks the anonymous user to log in and keeps the download for
 * after the login; run as a login runs it, the download asks for the storage permission and the
 * CDN's address, and the head-end refuses its entitlement, so nothing reaches the SDK; a second
 * tap on download starts over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class DownloadsTest {

    private StandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
        app = RuntimeEnvironment.getApplication();
        // the movies pack on the anonymous account, for the purchase check of the movie page
        long now = System.currentTimeMillis();
        server.addPurchase("990000001", "PLG-MOVIES", "PLG", "SUBSCRIPTION", now - 86_400_000L, now + 30 * 86_400_000L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user's tap on a universe of the bottom bar. */
    private static void tapUniverse(MainActivity main, int universeId) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        OptionsBarAdapter universes = (OptionsBarAdapter) bar.getAdapter();
        for (int i = 0; i < universes.getList().size(); i++) {
            if (universes.getList().get(i).getId() == universeId) {
                AndroidHost.tapItem(bar, i);
                return;
            }
        }
        throw new IllegalStateException("no universe " + universeId);
    }

    /** The movie page of "The Long Road" with its download button, which the purchase enables. */
    private static View openMovieDownloadButton(MainActivity main) {
        View root = main.getWindow().getDecorView();
        assertTrue(AndroidHost.runUntil(() -> AndroidHost.findText(root, "The Long Road") != null, 10_000));
        AndroidHost.tapText(root, "The Long Road");
        assertTrue(AndroidHost.runUntil(() -> main.findViewById(R.id.download_btn) != null, 5_000));
        View button = main.findViewById(R.id.download_btn);
        assertTrue("a bought movie's download button is enabled", button.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.lock_button).getVisibility());
        return button;
    }

    private boolean requested(String prefix) {
        return server.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void downloadsUniverseSettingsAndADownloadRefusedItsEntitlement() throws Exception {
        MainActivity main = AndroidHost.startToMain(app);
        View root = main.getWindow().getDecorView();

        // the downloads universe: no downloads yet
        tapUniverse(main, 500);
        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof DownloadsFragment, 5_000));
        assertNotNull(AndroidHost.describe(main), AndroidHost.findText(root, "No Downloads How To Download Prefix Title"));
        assertEquals(View.GONE, main.findViewById(R.id.downloads_fragment_recycler_view_downloads_manager).getVisibility());

        // its settings: the user turns on downloading over Wi-Fi only, which is kept
        AndroidHost.tap(root, R.id.downloads_fragment_image_button_settings);
        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof DownloadsManagerSettingsFragment, 5_000));
        assertNotNull(AndroidHost.findText(root, "Network Download Wifi Only"));
        Switch wifiOnly = main.findViewById(R.id.switch_wifi);
        assertFalse(wifiOnly.isChecked());
        wifiOnly.performClick();
        AndroidHost.runUntil(() -> false, 200);
        assertTrue(app.getSharedPreferences("shared_pref_d2go", 0).getBoolean("DWO", false));
        wifiOnly.performClick();

        // the movie page: an anonymous user's tap on download offers the login and keeps the download
        tapUniverse(main, 10);
        View download = openMovieDownloadButton(main);
        download.performClick();
        assertNotNull("the login is offered", AndroidHost.waitForFragment(main, "LoginFragment", 5_000));
        assertTrue(PostLoginActionsManager.getInstance().hasActionToExecute());
        assertNull("no storage permission asked yet", shadowOf(main).getLastRequestedPermission());
        assertFalse(requested("GET /shls/") || requested("POST /client/getEntitlements"));

        // The kept download, as MainActivity runs it when a login succeeds (the stand-in refuses
        // the device authorisation that a login needs, so the test runs it here).
        PostLoginActionsManager.getInstance().executeAction();
        AndroidHost.runUntil(() -> false, 200);

        // the storage permission is asked; the user grants it
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("storage permission asked", asked);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // the CDN gives the download's address, the head-end refuses its entitlement
        assertTrue(server.requests().toString(), AndroidHost.runUntil(() -> requested("POST /client/getEntitlements"), 15_000));
        AndroidHost.runUntil(() -> false, 1_000);
        assertTrue(requested("GET /shls/VOD-MV1/5.m3u8"));

        // so the record never reaches the SDK: no playlist or segment fetched, nothing stored
        assertFalse(server.requests().toString(), requested("GET /shls/VOD-MV1/10.m3u8") || server.requests().stream().anyMatch(r -> r.endsWith(".ts")));
        assertTrue(AppController.getDownload2GoManager().fetchDorsafenDownloadList().isEmpty());
        assertNull("the refused record is dropped", AppController.getDownload2GoManager().getDownloadWithID("mv1"));
        try (Stream<Path> stored = Files.walk(app.getFilesDir().toPath())) {
            assertTrue(stored.noneMatch(f -> f.toString().endsWith(".m3u8") || f.toString().endsWith(".ts")));
        }

        // the user closes the login and taps download again: the download starts over, asking the
        // CDN and the head-end again, which refuses it again
        AndroidHost.tap(main.getFragmentManager().findFragmentByTag("LoginFragment").getView(), R.id.close_dialog_btn);
        assertTrue(AndroidHost.runUntil(() -> main.getFragmentManager().findFragmentByTag("LoginFragment") == null, 5_000));
        main.findViewById(R.id.download_btn).performClick();
        assertNotNull("the login is offered", AndroidHost.waitForFragment(main, "LoginFragment", 5_000));
        PostLoginActionsManager.getInstance().executeAction(); // as a login runs it, as above
        assertTrue(server.requests().toString(), AndroidHost.runUntil(() -> count("POST /client/getEntitlements") == 2, 15_000));
        AndroidHost.runUntil(() -> false, 1_000);
        assertEquals(server.requests().toString(), 2, count("GET /shls/VOD-MV1/5.m3u8"));
        assertTrue(AppController.getDownload2GoManager().fetchDorsafenDownloadList().isEmpty());
        assertNull("the refused record is dropped", AppController.getDownload2GoManager().getDownloadWithID("mv1"));
    }

    private long count(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }
}
