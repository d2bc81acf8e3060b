/*
 * Plays both ends of a pre-roll ad session. AdsManager and the ad SDK run for real, the host
 * player is a listener that logs its calls into host, and the test acts as the HDK page. Setup
 * fills in the universe, stack manager, account and editorial item that AdsManager reads, builds
 * the manager in a frame carrying the ad frame id, finishes the page load and checks the init
 * payload the SDK sends. Each test then scripts page events and checks the host log, the last page
 * call, or SDK events.
 */
package il.net.sysazo.sharedvod.networking.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.UniverseData;
import net.ixvino.artisdk.api.AMEventType;
import net.ixvino.artisdk.api.AMSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A pre-roll ad session of AdsManager through the ad SDK's controller. Robolectric's WebView runs no
 * JavaScript, so the test plays the HDK page: it finishes the page load and sends the page's hdk://
 * messages through the WebView client, and reads the javascript: calls the SDK makes to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = AdSessionTest.RecordingWebView.class)
public class AdSessionTest {

    /** Keeps every URL the SDK loads into its web view (the page, then javascript: calls). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it outlives a single test and setUp clears it. The first entry is the page
         * URL, and later entries are javascript: calls to the page.
         */
        public static final List<String> loaded = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calls through after recording so the shadow's own load bookkeeping still takes
            // place.
            super.loadUrl(url);
        }
    }

    private final List<String> host = new CopyOnWriteArrayList<>();
    private AdsManager ads;
    private WebView page;
    private WebViewClient bridge;

    /**
     * The fixed 12000 and 30000 come back to the page as 12.0 and 30.0 in updateVideoAdTime, so
     * the SDK divides by 1000 on the way.
     */
    private final AdsManager.AdsManagerListener player = new AdsManager.AdsManagerListener() {
        public void startAdBreak(String adTagUrl) { host.add("startAdBreak " + adTagUrl); }
        public void endAdBreak() { host.add("endAdBreak"); }
        public void pauseVideo() { host.add("pauseVideo"); }
        public void resumeVideo() { host.add("resumeVideo"); }
        public float getAdCurrentPosition() { return 12000; }
        public float getAdCurrentDuration() { return 30000; }
    };

    @Before
    public void setUp() throws Exception {
        RecordingWebView.loaded.clear();
        Gson gson = new Gson();
        // Universe 3 with note "Movies" matches the editorial's universeId, and the init payload
        // later reports content type "movies".
        ArrayList<UniverseData.Universe> universes = gson.fromJson(
                "[{\"universeID\":\"3\",\"EditorNote\":\"Movies\"}]", new TypeToken<ArrayList<UniverseData.Universe>>() { }.getType());
        ApplicationContent.getInstance().setUniversesArray(universes);
        AppController.setUniversalsStackManager(new UniversalsStackManager(new ArrayList<>(), "3"));
        ArrayList<String> accounts = new ArrayList<>();
        accounts.add("1000001");
        // This account becomes the subscriber id in the init payload.
        UserLoginData.getUser().setAccountsArray(accounts);
        // Rating code 14 reappears in the init payload's placement category as "hotnext.age14".
        Editorial editorial = gson.fromJson("{\"id\":\"VOD-MV1\",\"Title\":\"The Film\",\"duration\":\"5400\",\"Scoring\":\"\","
                + "\"Rating\":{\"code\":\"14\"},\"technicals\":[{\"products\":[{\"id\":\"PLG-1\"}]}],\"universeId\":\"3\"}", Editorial.class);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout frame = new RelativeLayout(activity);
        frame.setId(R.id.ad_video_frame);
        activity.setContentView(frame);

        // As PlayingManager.setUpAdsManager: the manager first, then its listener.
        ads = new AdsManager(activity, editorial, "http://vod-next.media.example/shls/VOD-MV1/10.m3u8");
        ads.setAdsManagerListener(player);
        // Runs queued main-looper work before the frame is searched for the WebView the manager
        // added.
        idle();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) page = (WebView) frame.getChildAt(i);
        }
        // The client the SDK installed is the page's channel to it; onPageFinished and every send
        // go through it.
        bridge = shadowOf(page).getWebViewClient();
        // The first load must be the HDK page with a cb parameter, and the failure message shows
        // the actual URL.
        assertTrue(RecordingWebView.loaded.get(0), RecordingWebView.loaded.get(0).startsWith("http://cdn.example/CDN/hdk/HDKPlugin.html?cb="));

        // The page has loaded: the SDK hands it the init JSON, and the page answers.
        bridge.onPageFinished(page, RecordingWebView.loaded.get(0));
        idle();
        String init = lastCall();
        assertTrue(init, init.startsWith("javascript:init('"));
        // The argument is a JavaScript string literal; its escapes are JSON's but for \'.
        String literal = init.substring("javascript:init('".length(), init.length() - 2).replace("\\'", "'");
        // Wrapping the literal in double quotes lets JSONTokener read it as a JSON string and undo
        // its escapes. The result is then parsed as the payload object.
        JSONObject json = new JSONObject((String) new JSONTokener("\"" + literal + "\"").nextValue());
        assertEquals("HOT", json.getJSONObject("placement").getString("siteKey"));
        assertEquals("hotnext.age14", json.getJSONObject("placement").getString("category"));
        assertEquals("movies", json.getJSONObject("content").getString("type"));
        assertEquals("1000001", json.getJSONObject("subscriber").getString("id"));
        // The host player plays the ad video itself, as the startAdBreak call in the first test
        // shows.
        assertTrue(json.getJSONObject("technical").getBoolean("isExternalAdPlayer"));
    }

    @After
    public void tearDown() {
        ads.destroyAMSdk();
    }

    private void initComplete(String success) throws Exception {
        // The timeouts are in seconds. The error test relies on adErrorCallbackTimeout 5 to end
        // the session between its 4 and 6 second checks.
        send("onInitComplete", "success", success, "adEventTimeout", "30", "adProgressTimeout", "7", "adErrorCallbackTimeout", "5");
    }

    private static void idle() {
        // Runs main-looper tasks due at the current fake time without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastCall() {
        return RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
    }

    /** What the page does: navigates to hdk://<url-encoded JSON {type, name, params}>. */
    private void send(String name, String... params) throws Exception {
        // params come as name/value pairs, and an odd count throws on params[i + 1]. For example,
        // send("onAdHide", "adType", "preroll") produces
        // {"type":"event","name":"onAdHide","params":[{"name":"adType","value":"preroll"}]}.
        JSONArray list = new JSONArray();
        for (int i = 0; i < params.length; i += 2) list.put(new JSONObject().put("name", params[i]).put("value", params[i + 1]));
        String json = new JSONObject().put("type", "event").put("name", name).put("params", list).toString();
        assertTrue(bridge.shouldOverrideUrlLoading(page, "hdk://" + URLEncoder.encode(json, "UTF-8").replace("+", "%20")));
        // Lets the handlers the event posted on the main looper run before the caller checks
        // results.
        idle();
    }

    /**
     * Polls on real time rather than the looper's fake clock. Each pass idles the looper, tests
     * the condition, then sleeps 25 ms, and gives up after timeoutMs.
     */
    private static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void prerollPausesContentPlaysTheAdAndReturnsToContent() throws Exception {
        // A successful init tells the host to start content and the page that playback is on.
        initComplete("true");
        assertEquals(List.of("resumeVideo"), host);              // content starts, never waits on ads
        assertEquals("javascript:updateVideoState('play')", lastCall());

        send("onPauseRequest");
        assertEquals("pauseVideo", host.get(1));
        assertEquals("javascript:updateVideoState('pause')", lastCall());

        send("onAdShow", "bannerURL", "http://cdn.example/CDN/hdk/banners1/ad1", "adType", "preroll");
        send("onLinearAdStart");
        // The ad tag given to the host is not the banner URL as sent but an index.m3u8 URL that
        // the manager builds from it.
        assertEquals("startAdBreak http://cdn.example/CDN/hdk/banners/ad1/index.m3u8", host.get(2));
        // The host player's ad position goes back to the page, in seconds.
        assertTrue(runUntil(() -> RecordingWebView.loaded.contains("javascript:updateVideoAdTime(12.0,30.0)"), 3000));

        send("onLinearAdStop");
        send("onAdHide", "adType", "preroll");
        send("onResumeRequest");
        send("onSessionEnd");
        // After stop, hide, resume and session end, the host log gains only endAdBreak, while the
        // page is still told to resume.
        assertEquals(List.of("resumeVideo", "pauseVideo", "startAdBreak http://cdn.example/CDN/hdk/banners/ad1/index.m3u8", "endAdBreak"), host);
        assertTrue(RecordingWebView.loaded.contains("javascript:updateVideoState('resume')"));
    }

    @Test
    public void anAdWithoutUrlIsNotShownAndASilentPageEndsTheSessionAfterTheErrorTimeout() throws Exception {
        List<AMEventType> ended = new CopyOnWriteArrayList<>();
        // Session end is not reported through the host listener, so the test registers with the
        // SDK directly.
        AMSDK.getVideoAdvAPI().registerEvent(AMEventType.EVT_SESSION_END, (type, data) -> ended.add(type));
        initComplete("true");
        send("onPauseRequest");
        // An empty bannerURL reaches the host as nothing; the page receives an adError call
        // instead.
        send("onAdShow", "bannerURL", "", "adType", "preroll");

        assertEquals(List.of("resumeVideo", "pauseVideo"), host);
        assertEquals("javascript:adError('Ad Video URL is EMPTY')", lastCall());
        // Four seconds is under the 5 s adErrorCallbackTimeout, so no session end yet; the next
        // two seconds cross it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(), ended);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // adErrorCallbackTimeout 5 s
        assertEquals(List.of(AMEventType.EVT_SESSION_END), ended);
    }

    @Test
    public void aFailedInitStartsTheContentAndDropsTheAdSession() throws Exception {
        // A failed init still starts content, and the pause and show events after it leave the
        // host log unchanged.
        initComplete("false");
        assertEquals(List.of("resumeVideo"), host);

        send("onPauseRequest");
        send("onAdShow", "bannerURL", "http://cdn.example/CDN/hdk/banners/ad1", "adType", "preroll");
        assertEquals(List.of("resumeVideo"), host);
    }
}
