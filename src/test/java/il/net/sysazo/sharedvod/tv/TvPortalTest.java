package il.net.sysazo.sharedvod.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.R;
import standin.StandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The TV app from its leanback start: TvMainActivity's WebView loads the portal page, and the page's
 * calls on the "Android" bridge (played here as the page's script makes them) drive the ExoPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidHost.DeviceAudio.class, AndroidHost.Browser.class, AndroidHost.DeviceDrm.class, AndroidHost.DeviceSettings.class})
public class TvPortalTest {

    private StandIn server;
    private TvMainActivity tv;
    private WebView web;
    private AndroidHost.Browser browser;
    private JavaScriptClass bridge;
    private boolean playing;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
        // the TV's AAC decoder
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2)).build())
                .build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start() {
        tv = Robolectric.buildActivity(TvMainActivity.class).setup().get();
        MainFragment fragment = (MainFragment) tv.getFragmentManager().findFragmentById(R.id.container);
        web = fragment.getView().findViewById(R.id.webview);
        browser = AndroidHost.Browser.of(web);
        bridge = (JavaScriptClass) browser.getJavascriptInterface("Android");
    }

    /** The page's play() on an item: an item playing is closed first. */
    private void play(JsonObject item) {
        if (playing) {
            bridge.closeplayer();
        }
        bridge.setPlayerView(1280, 720, 0, 0, 0, 0, false);
        bridge.playvideo(item.get("url").getAsString(), item.get("token").getAsString(),
                item.get("videoType").getAsString(), item.get("streamType").getAsString());
        playing = true;
    }

    private JsonObject item(String page, String streamType) {
        String items = page.substring(page.indexOf("var ITEMS = ") + "var ITEMS = ".length(), page.indexOf(";\nvar focus"));
        for (JsonElement e : JsonParser.parseString(items).getAsJsonArray()) {
            if (streamType.equals(e.getAsJsonObject().get("streamType").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + streamType + " item on the portal");
    }

    @Test
    public void portalPlaysPausesSeeksAndStopsTheRadioAndAProtectedTitleIsRefused() {
        start();
        String url = browser.loaded.get(0);
        assertEquals(TvConstants.NEXT_TV_URL, url);
        String page = browser.load(web, url);
        assertNotNull(page);
        View progress = tv.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        bridge.finishLoaded();                               // the page's script, at its end
        browser.finish(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(browser.loaded.contains("javascript:AndroidLoadPage(false,\"2.98.32\");"));
        // the page's AndroidLoadPage shows the device's id
        assertEquals(AndroidHost.DeviceSettings.DEVICE_ID, bridge.GetDeviceID());

        // the user picks the radio station: its MP3 stream plays, and the page starts it on androidPlayOk
        play(item(page, "mp3"));
        assertTrue(AndroidHost.runClockUntil(() -> browser.loaded.contains("javascript:androidPlayOk();"), 20_000));
        assertTrue(server.requests().contains("GET /radio/radio88.mp3"));
        bridge.setPlay();
        assertTrue(AndroidHost.runClockUntil(() -> bridge.getCurrentTime() > 0, 5_000));
        assertFalse(bridge.getIsPaused());
        assertEquals(59_000, bridge.getDuration(), 1_000);

        // space: the page's togglePause; right: its seekBy(10000)
        bridge.setPause();
        long at = bridge.getCurrentTime();
        bridge.seekTo(String.valueOf(at + 10_000));
        AndroidHost.runClockUntil(() -> false, 300);
        assertTrue(bridge.getIsPaused());
        assertEquals(at + 10_000, bridge.getCurrentTime());

        // the user picks a title while the radio plays: the page closes the radio first; the title is
        // Widevine DASH, whose licence the TV licence server refuses
        int before = browser.loaded.size();
        JsonObject title = item(page, "dash");
        play(title);
        assertTrue(AndroidHost.runClockUntil(() -> browser.loaded.contains("javascript:androidPlayFailed();"), 20_000));
        // the stand-in records a request as it answers it: wait for the record too
        AndroidHost.runClockUntil(() -> !server.licenceRequests().isEmpty(), 10_000);
        assertEquals(1, server.licenceRequests().size());
        Map<String, String> licence = server.licenceRequests().get(0);
        assertEquals("/TENANT_ID/wvls/contentlicenseservice/v1/licenses", licence.get("path"));
        assertEquals(title.get("token").getAsString(), licence.get("nv-application-data"));
        assertFalse(browser.loaded.subList(before, browser.loaded.size()).contains("javascript:androidPlayOk();"));
        assertEquals(0, bridge.getDuration());

        // the radio again, after the refused title: it plays
        int again = browser.loaded.size();
        play(item(page, "mp3"));
        assertTrue(AndroidHost.runClockUntil(() -> browser.loaded.subList(again, browser.loaded.size()).contains("javascript:androidPlayOk();"), 20_000));
        bridge.setPlay();
        assertTrue(AndroidHost.runClockUntil(() -> bridge.getCurrentTime() > 0, 5_000));

        // back: the app hands it to the page, whose emulate(27) closes the player
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:androidEvent(27);", browser.loaded.get(browser.loaded.size() - 1));
        bridge.closeplayer();
        AndroidHost.runClockUntil(() -> false, 300);
        assertEquals(0, bridge.getDuration());
        assertEquals(0, bridge.getCurrentTime());

        // the page loaded in time: no connection alert
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void portalItemOfAStreamTypeTheAppHasNoPlayerForPlaysNothingAndTheRadioStillPlaysAfterIt() {
        start();
        String url = browser.loaded.get(0);
        String page = browser.load(web, url);
        bridge.finishLoaded();
        browser.finish(web, url);

        // the first item the user picks is a channel the portal offers as Smooth Streaming ("ss"),
        // a stream type the app builds no player for: nothing plays, and the app stays up
        JsonObject smooth = item(page, "hls").deepCopy();
        smooth.addProperty("streamType", "ss");
        play(smooth);
        AndroidHost.runClockUntil(() -> false, 300);
        assertFalse(browser.loaded.contains("javascript:androidPlayOk();"));
        assertEquals(0, bridge.getDuration());

        // the user picks the radio next: the page closes the item, and the radio plays
        play(item(page, "mp3"));
        assertTrue(AndroidHost.runClockUntil(() -> browser.loaded.contains("javascript:androidPlayOk();"), 20_000));
    }

    @Test
    public void portalThatDoesNotLoadInTenSecondsShowsTheConnectionAlertAndClosingItLeavesTheApp() {
        start();
        // the load starts, and the page never arrives
        browser.getWebViewClient().onPageStarted(web, browser.loaded.get(0), null);
        AndroidHost.runClockUntil(() -> ShadowDialog.getLatestDialog() != null, 15_000);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals(View.GONE, tv.findViewById(R.id.progress_bar).getVisibility());
        AndroidHost.tap(alert.getWindow().getDecorView(), R.id.iv_close);
        assertTrue(tv.isFinishing());
    }
}
