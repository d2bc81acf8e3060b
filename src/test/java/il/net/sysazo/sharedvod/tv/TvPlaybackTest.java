/*
 * Tests the TV app's PlayingInteractor and MyHttpMediaDrmCallback under Robolectric against a
 * local server loaded from stubs/server/data. play builds an Asset, creates the interactor with a
 * view that records its callbacks and prepares an HLS URL. runUntil then steps the main looper in
 * small slices while the tests watch the server's request list and the recorded callbacks. The
 * licence test calls the DRM callback directly and reads the licence request as the server
 * recorded it.
 */
package il.net.sysazo.sharedvod.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV app's ExoPlayer setup (PlayingInteractor, as MainFragment.playNewVideo drives it) and its Widevine licence callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TvPlaybackTest {

    private StandIn server;
    private Activity activity;
    private PlayingInteractor interactor;
    /**
     * Names of the view callbacks in the order they were made: empty while a stream buffers,
     * holding androidPlayFailed for a missing stream.
     */
    private final List<String> viewCalls = new ArrayList<>();

    /**
     * Records only callback names; the exception and the ended flag passed in are dropped.
     */
    private final PlayingInteractor.IExoPlayerView view = new PlayingInteractor.IExoPlayerView() {
        public void hdmiIsConnected() { viewCalls.add("hdmiIsConnected"); }
        public void androidPlayOk() { viewCalls.add("androidPlayOk"); }
        public void androidPlayFailed(Exception ex) { viewCalls.add("androidPlayFailed"); }
        public void playIsEnded(boolean ended) { viewCalls.add("playIsEnded"); }
        public void backToLive() { viewCalls.add("backToLive"); }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(Paths.get("stubs/server/data"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // interactor stays null in tests that never call play, such as the licence test, hence the
        // null check.
        if (interactor != null) interactor.clearParameters();
        server.stop();
    }

    /**
     * Returns true as soon as done holds after a 25 ms looper step, or false once timeoutMs of
     * wall time has passed. The real Thread.sleep gives threads outside the main looper, such as
     * the player's loading, time to make progress.
     */
    private static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));   // also moves the players' clock
            if (done.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** As MainFragment.playNewVideo: fill the asset, build the player for the stream type, prepare the URL. */
    private void play(String url) {
        Asset asset = new Asset();
        asset.setUrlVideo(url);
        asset.setVideoType("vod");
        asset.setStreamType("hls");
        interactor = new PlayingInteractor(activity, view, asset);
        interactor.setIsNowPlaying(true);
        interactor.initilizePlayer(new PlayerView(activity), "hls");
        interactor.prepare(url, "hls");
    }

    @Test
    public void hlsVodFromTheCdnIsLoadedAndBuffers() throws Exception {
        play(server.url() + "shls/VOD-MV1/10.m3u8");

        // The stand-in's segments are placeholders with no media, so the player can get no further
        // than BUFFERING: master playlist, variant playlist and first segment fetched, no failure.
        assertTrue("no segment request: " + server.requests(), runUntil(() -> server.requests().contains("GET /shls/VOD-MV1/seg0.ts"), 20000));
        // Reading by index relies on the server recording requests in arrival order. The variant
        // line is matched by pattern, so any numbered media_N playlist passes.
        assertEquals("GET /shls/VOD-MV1/10.m3u8", server.requests().get(0));
        assertTrue(server.requests().get(1).matches("GET /shls/VOD-MV1/media_\\d+\\.m3u8"));
        assertEquals(Player.STATE_BUFFERING, interactor.getPlayer().getPlaybackState());
        assertEquals(List.of(), viewCalls);
        assertFalse(interactor.getIsPaused());
    }

    @Test
    public void unknownStreamIsReportedAsFailedAndControlsStayIdle() throws Exception {
        play(server.url() + "shls/VOD-NONE/10.m3u8");

        assertTrue(runUntil(() -> viewCalls.contains("androidPlayFailed"), 20000));
        assertFalse(viewCalls.contains("androidPlayOk"));
        // A stream that never loaded must leave the interactor not ready, with 0 for both duration
        // and position.
        assertFalse(interactor.isReady());
        assertEquals(0, interactor.getDuration());
        assertEquals(0, interactor.getCurrentPosition());
    }

    @Test
    public void widevineKeyRequestGoesToTheForcedLicenceUrlAndIsRefused() throws Exception {
        Asset asset = new Asset();
        // This token is expected to reach the licence server as the nv-application-data header.
        asset.setDrmToken("portal-VOD-MV1");
        MyHttpMediaDrmCallback callback = new MyHttpMediaDrmCallback(activity,
                server.url() + "TENANT_ID/wvls/contentlicenseservice/v1/licenses", true,
                new DefaultHttpDataSourceFactory("test"), asset);
        // Holds the values 0 to 299 cast to byte, so values above 127 wrap, e.g. 200 becomes -56;
        // with 300 entries every one of the 256 byte values appears.
        byte[] challenge = new byte[300];
        for (int i = 0; i < challenge.length; i++) challenge[i] = (byte) i;

        // The request names another server; the forced default must win.
        byte[] licence = callback.executeKeyRequest(C.WIDEVINE_UUID,
                new ExoMediaDrm.KeyRequest(challenge, "http://127.0.0.1:9/elsewhere"));

        assertEquals(1, server.licenceRequests().size());
        Map<String, String> got = server.licenceRequests().get(0);
        assertEquals("POST", got.get("method"));
        assertEquals("portal-VOD-MV1", got.get("nv-application-data"));
        // The server records only a length. The expected value is the length of the challenge's
        // NO_WRAP Base64 text, 4 × 300/3 = 400 characters.
        assertEquals(String.valueOf(Base64.encodeToString(challenge, Base64.NO_WRAP).length()), got.get("challengeLength"));
        assertEquals(0, licence.length);   // refused: the app gets no key
    }
}
