package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.costum_views.SharedVodPlayer;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import standin.StandIn;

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
@Config(shadows = AndroidHost.DeviceAudio.class)
public class VodPlaybackTest {

    private static final String ANONYMOUS_ACCOUNT = "990000001";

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
