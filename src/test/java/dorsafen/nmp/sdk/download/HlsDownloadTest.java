package dorsafen.nmp.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import il.net.sysazo.sharedvod.AndroidHost;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * An HLS item downloaded from the stand-in CDN with the SDK's DownloadManager as Download2GoManager
 * drives it: storage in the app's files folder, register, wait for STATE_PREPARED, start at a
 * variant's bitrate, wait for STATE_SUCCESSFUL.
 */
@RunWith(RobolectricTestRunner.class)
public class HlsDownloadTest {

    private StandIn server;
    private Application app;
    private DownloadManager manager;
    /**
     * Copy-on-write lists let the test read them while listener callbacks append to them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Download> states = new CopyOnWriteArrayList<>();

    private final IDownloadListener listener = new IDownloadListener() {
        public void onDownloadAdded(Download d) { events.add("added"); }
        public void onDownloadProgress(Download d) { events.add("progress"); }
        // The Download itself is kept so tests can read its asset, state and error, and its state
        // name also goes to events so the order can be checked.
        public void onDownloadStateChange(Download d) { states.add(d); events.add(d.getState().name()); }
        public void onDownloadRemoved(String uuid) { events.add("removed"); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, so master() builds its URL from server.url().
        server = StandIn.start(Paths.get("stubs/server/data"), 0);
        app = RuntimeEnvironment.getApplication();
        // The device's free space, which Robolectric's StatFs reports as none: 4 GB in 4 KB blocks.
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        manager = new DownloadManager(app);
        // The tests later look for each download's uuid folder directly under this storage path.
        assertTrue(manager.setStorage(app.getFilesDir().getPath()));
        assertTrue(manager.registerDownloadStateListener(listener));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String master() {
        return server.url() + "shls/VOD-MV1/10.m3u8";
    }

    private boolean waitFor(DownloadState state) {
        // Only the most recent state counts, so an earlier match is not enough. It returns false
        // after 15 seconds, and callers then print events as the failure message.
        return AndroidHost.runUntil(() -> !states.isEmpty() && states.get(states.size() - 1).getState() == state, 15000);
    }

    @Test
    public void downloadRewritesThePlaylistsToTheStoredSegments() throws Exception {
        // Download2GoManager asks for storage permission first (MainActivity.checkStoragePermissions).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String uuid = manager.registerDownload(master());
        assertNotNull(uuid);
        assertTrue(events.toString(), waitFor(DownloadState.STATE_PREPARED));
        Download prepared = states.get(states.size() - 1);
        List<Integer> bitrates = new ArrayList<>();
        for (MediaInfo info : prepared.getAsset().mMediasInfo) bitrates.add(info.mBitrate);
        // The prepared asset reports both variants of the master playlist, in this order.
        assertEquals(List.of(800000, 2000000), bitrates);

        assertTrue(manager.startDownload(uuid, 800000));
        assertTrue(events.toString(), waitFor(DownloadState.STATE_SUCCESSFUL));
        // The whole sequence is compared, so any extra, missing or reordered callback fails the
        // test.
        assertEquals(List.of("added", "STATE_PREPARED", "STATE_RUNNING", "progress", "progress", "STATE_SUCCESSFUL"), events);

        // The local master keeps only the chosen variant, pointing at its local media playlist ...
        Download done = manager.getDownloadByUUID(uuid);
        assertEquals("file://" + app.getFilesDir().getPath() + "/" + uuid + "/index.m3u8", done.getlocalURI());
        Path folder = Paths.get(app.getFilesDir().getPath(), uuid);
        List<String> masterUris = uris(folder.resolve("index.m3u8"));
        assertEquals(List.of("VIDEO_800000.m3u8"), masterUris);
        assertTrue(Files.readString(folder.resolve("index.m3u8")).contains("BANDWIDTH=800000"));
        // ... whose segments are the stored files, with the bytes the CDN served.
        List<String> segments = uris(folder.resolve("VIDEO_800000.m3u8"));
        assertEquals(List.of("VIDEO_800000/0_seg0.ts", "VIDEO_800000/1_seg1.ts", "VIDEO_800000/2_seg2.ts"), segments);
        // Stored segment i, named VIDEO_800000/i_segi.ts, must match the server's hls/segi.ts byte
        // for byte.
        for (int i = 0; i < segments.size(); i++) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/hls/seg" + i + ".ts")),
                    Files.readAllBytes(folder.resolve(segments.get(i))));
        }
    }

    @Test
    public void withoutStoragePermissionTheDownloadFailsAndFetchesNothing() {
        String uuid = manager.registerDownload(master());
        assertNotNull(uuid);
        assertTrue(events.toString(), waitFor(DownloadState.STATE_FAILED));
        assertEquals(DownloadError.ERROR_NO_STORAGE_ACCESS, states.get(states.size() - 1).getError());
        // No request path contains /shls/, so neither the master nor any variant playlist was
        // requested.
        assertTrue(server.requests().toString(), server.requests().stream().noneMatch(r -> r.contains("/shls/")));
        // The failed download is dropped: the manager no longer knows its uuid and no folder was
        // made.
        assertNull(manager.getDownloadByUUID(uuid));
        assertFalse(new File(app.getFilesDir(), uuid).exists());
    }

    /** The URI lines of a stored playlist. */
    private static List<String> uris(Path playlist) throws Exception {
        // Lines are trimmed, and blank lines and # tag lines are dropped, leaving the URIs in file
        // order.
        return Files.readAllLines(playlist, StandardCharsets.UTF_8).stream()
                .map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
    }
}
