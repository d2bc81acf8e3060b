package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.AdSessionTest;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.costum_views.SharedVodPlayer;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import net.ixvino.artisdk.impl.prefs.PrefsStore;
import standin.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Play on a movie page, from the start, as the anonymous user the app signs in: an item the account
 * hasn't bought asks for a login and fetches nothing; a bought one goes through the viewing options
 * to the CDN playlist, the player and the entitlement request, whose refusal takes the user back to
 * the movie page and offers a login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidHost.DeviceAudio.class, AdSessionTest.RecordingWebView.class})
public class VodPlaybackTest {

    private static final String ANONYMOUS_ACCOUNT = "990000001";

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
        AndroidHost.newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playChecksThePurchaseThenPlaysUntilTheEntitlementIsRefused() {
        long now = System.currentTimeMillis();
        server.addPurchase(ANONYMOUS_ACCOUNT, "PLG-MOVIES", "PLG", "SUBSCRIPTION", now - 86_400_000L, now + 86_400_000L);
        MainActivity main = AndroidHost.startToMain(RuntimeEnvironment.getApplication());

        // A rental the account hasn't bought: locked, and play asks the anonymous user to log in.
        View rental = openMoviePage(main, "Rooftop Chase");
        assertEquals(View.VISIBLE, rental.findViewById(R.id.lock_button).getVisibility());
        AndroidHost.tap(rental, R.id.play_btn);
        android.app.Fragment login = AndroidHost.waitForFragment(main, "LoginFragment", 5_000);
        assertNotNull(login);
        assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("/shls/")));
        AndroidHost.tap(login.getView(), R.id.close_dialog_btn);
        assertNull(main.getFragmentManager().findFragmentByTag("LoginFragment"));
        main.onBackPressed();
        AndroidHost.runUntil(() -> false, 500);

        // A movie of the bought pack, in two versions: the user picks SD.
        View movie = openMoviePage(main, "Desert Storm Rising");
        assertEquals(View.GONE, movie.findViewById(R.id.lock_button).getVisibility());
        AndroidHost.tap(movie, R.id.play_btn);
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = options.findViewById(R.id.viewing_options_list);
        assertEquals(List.of("HD", "SD"), AndroidHost.visibleTexts(list));
        list.performItemClick(list.getChildAt(1), 1, 1);

        // The player shows in the video fragment and plays the CDN's address at once (before any DRM answer).
        PlayingManager playing = AppController.getPlayingManager();
        List<String> played = new ArrayList<>();
        assertTrue(AndroidHost.runTasksUntil(() -> {
            SharedVodPlayer player = playing.getSharedVodPlayer();
            if (player != null && player.getNmpVideoView() != null && player.getNmpVideoView().isPlaying()
                    && current(main) instanceof VodVideoFragment && player.isAttachedToWindow()) {
                played.add(player.getVideoUrl());
            }
            return !played.isEmpty();
        }, 10_000));
        assertEquals("https://vod-next.media.example/shls/VOD-MV2-SD/10.m3u8", played.get(0));
        assertNull("no ads package, no ads", playing.getAdsManager());

        // The head-end refuses the entitlement: back to the movie page, with the login offered.
        assertNotNull(AndroidHost.waitForFragment(main, "LoginFragment", 10_000));
        assertTrue(String.valueOf(current(main)), current(main) instanceof MovieFragment);
        assertNull("the player is stopped", playing.getSharedVodPlayer().getNmpVideoView());
        assertFalse(playing.isVodPlayingFlow());
        List<String> requests = server.requests();
        assertTrue(requests.toString(), requests.contains("GET /shls/VOD-MV2-SD/10.m3u8"));
        assertTrue(requests.toString(), requests.contains("POST /client/getEntitlements"));
        assertFalse("no streaming session without an entitlement", requests.stream().anyMatch(r -> r.contains("/srm/sessions")));
        assertEquals(List.of(), server.orders());
    }

    @Test
    public void anAccountWithTheAdsPackageGetsThePrerollsSessionWhichPausesAndResumesTheContent() throws Exception {
        long now = System.currentTimeMillis();
        server.addPurchase(ANONYMOUS_ACCOUNT, "PLG-MOVIES", "PLG", "SUBSCRIPTION", now - 86_400_000L, now + 86_400_000L);
        server.addPurchase(ANONYMOUS_ACCOUNT, "PKG-ADS", "PLG", "SUBSCRIPTION", now - 86_400_000L, now + 86_400_000L);
        MainActivity main = AndroidHost.startToMain(RuntimeEnvironment.getApplication());
        AdSessionTest.RecordingWebView.loaded.clear();
        // a crash of the last session, kept by the ads SDK's crash reporter, goes out with its first session
        String crash = "java.io.IOException: GET /vod?id=7&lang=he failed: 100%";
        PrefsStore.getInstance(main).setUncaughtExceptionReport(crash);

        // "The Long Road" carries the ads package: its first prepare sets up the ads session
        openMoviePage(main, "The Long Road").findViewById(R.id.play_btn).performClick();
        PlayingManager playing = AppController.getPlayingManager();
        assertTrue(AndroidHost.runTasksUntil(() -> playing.getAdsManager() != null, 10_000));
        server.hold();                         // the head-end's answers wait while the page runs the pre-roll
        assertTrue(AndroidHost.runTasksUntil(() -> !AdSessionTest.RecordingWebView.loaded.isEmpty(), 5_000));
        SharedVodPlayer player = playing.getSharedVodPlayer();
        ViewGroup frame = player.findViewById(R.id.ad_video_frame);
        WebView page = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) page = (WebView) frame.getChildAt(i);
        }
        WebViewClient bridge = shadowOf(page).getWebViewClient();
        String plugin = AdSessionTest.RecordingWebView.loaded.get(0);
        assertTrue(plugin, plugin.startsWith("http://cdn.example/CDN/hdk/HDKPlugin.html?cb="));
        bridge.onPageFinished(page, plugin);
        List<String> loaded = AdSessionTest.RecordingWebView.loaded;
        assertTrue(AndroidHost.runTasksUntil(() -> loaded.get(loaded.size() - 1).startsWith("javascript:init("), 5_000));
        String init = loaded.get(loaded.size() - 1);
        assertTrue(init, init.contains("hotnext.age14") && init.contains("VOD-MV1"));

        // the page's pre-roll: the content pauses for it and resumes after it
        adEvent(bridge, page, "onInitComplete", "success", "true", "adEventTimeout", "30", "adProgressTimeout", "7", "adErrorCallbackTimeout", "5");
        adEvent(bridge, page, "onPauseRequest");
        assertFalse(player.getNmpVideoView().isPlaying());
        adEvent(bridge, page, "onResumeRequest");
        assertTrue(player.getNmpVideoView().isPlaying());
        server.release();
        assertTrue(AndroidHost.runUntil(() -> !server.adReports().isEmpty(), 5_000));
        assertEquals(crash, server.adReports().get(0).get("messageValue"));
    }

    /** What the ads page does: navigates to hdk://<url-encoded JSON {type, name, params}>. */
    private static void adEvent(WebViewClient bridge, WebView page, String name, String... params) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < params.length; i += 2) list.put(new JSONObject().put("name", params[i]).put("value", params[i + 1]));
        String json = new JSONObject().put("type", "event").put("name", name).put("params", list).toString();
        assertTrue(bridge.shouldOverrideUrlLoading(page, "hdk://" + URLEncoder.encode(json, "UTF-8").replace("+", "%20")));
        AndroidHost.runUntil(() -> true, 0);
    }

    private static android.support.v4.app.Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    /** The movie's page, opened as a user does from the movies universe's first screen. */
    private static View openMoviePage(MainActivity main, String title) {
        AndroidHost.tapText(main.getWindow().getDecorView(), title);
        AndroidHost.runUntil(() -> current(main) instanceof MovieFragment, 5_000);
        return current(main).getView();
    }
}
