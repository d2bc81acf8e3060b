/*
 * Drives the lead form that is opened before an anonymous user's first play. The server is given a
 * subscription purchase, the movie page is opened from the main screen, and the form is opened by
 * reflection with that page's movie. The test fills the fields and checks that submit stays off
 * until the email is given. After submitting, it waits for the player to play with no ads manager,
 * then checks the one posted lead, the saved submitted flag and that the form was removed.
 */
package il.net.sysazo.sharedvod.ui.fragments.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Map;

import dorsafen.nmp.sdk.NMPVideoView;
import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.velriza.tricom.networking.Pojo.Editorial;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The lead form that the "play" flavour puts before an anonymous user's first play
 * (MainActivity.startVodFlow): its own validator holds back a form with an empty field, a full one
 * is posted to the lead-form host, and the play goes on. The account owns the movie but not the
 * ads package, so the player starts with no ad session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidHost.DeviceAudio.class, AndroidHost.RetrofitOnAndroid.class}, instrumentedPackages = "retrofit2")
public class LeadFormTest {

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
    public void aFullFormIsPostedAndThePlayGoesOnWithoutAds() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Valid from a day ago to thirty days ahead. The L suffix keeps 30 * 86_400_000 =
        // 2_592_000_000 in long arithmetic, which would overflow as int.
        server.addPurchase("990000001", "PLG-MOVIES", "PLG", "SUBSCRIPTION", now - 86_400_000L, now + 30 * 86_400_000L);
        MainActivity main = AndroidHost.startToMain(app);
        AndroidHost.tapText(main.getWindow().getDecorView(), "The Long Road");
        // Waits until the main frame holds a movie fragment with a view, before its movie field is
        // read by reflection.
        assertTrue(AndroidHost.runUntil(() -> current(main) instanceof MovieFragment && current(main).getView() != null, 10_000));
        Editorial movie = ReflectionHelpers.getField(current(main), "movie");

        // This build's flavour skips the form; the test opens it as startVodFlow does in "play".
        ReflectionHelpers.callInstanceMethod(main, "buildLeadDetailsFragment",
                ClassParameter.from(Editorial.class, movie), ClassParameter.from(ArrayList.class, null));
        // A one-element array, so the lambda can keep the fragment it finds for use after the
        // wait.
        Fragment[] lead = new Fragment[1];
        // The form's tag is its class name, and the wait also requires its view to exist before
        // fields are typed into it.
        assertTrue(AndroidHost.runUntil(() -> (lead[0] = main.getSupportFragmentManager()
                .findFragmentByTag(LeadDetailsFragment.class.getName())) != null && lead[0].getView() != null, 10_000));
        View form = lead[0].getView();
        type(form, R.id.tiet_name, "Dana");
        type(form, R.id.tiet_last_name, "Levi");
        type(form, R.id.tiet_phone, "0521234567");
        // The terms box is ticked by a tap, so its click handling runs; every field but the email
        // is now filled.
        AndroidHost.tap(form, R.id.cb_terms);
        assertFalse("an empty email holds the form back", form.findViewById(R.id.btn_submit).isEnabled());
        type(form, R.id.tiet_email, "dana@example.com");
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());

        AndroidHost.tap(form, R.id.btn_submit);
        PlayingManager playing = AppController.getPlayingManager();
        // Waits up to 30 seconds. The player is checked for null first, so findViewById is not
        // called on a missing player.
        assertTrue(AndroidHost.runTasksUntil(() -> playing.getSharedVodPlayer() != null
                && ((NMPVideoView) playing.getSharedVodPlayer().findViewById(R.id.shared_vod_player_nmp_video_view)).isPlaying(), 30_000));
        assertNull("no ad session for an account without the ads package", playing.getAdsManager());

        // Exactly one lead was posted. Its fields must match what was typed, plus fixed values for
        // subscribe and minisiteName.
        assertEquals(1, server.leadForms().size());
        Map<String, String> sent = server.leadForms().get(0);
        assertEquals("Dana", sent.get("firstName"));
        assertEquals("Levi", sent.get("lastName"));
        assertEquals("0521234567", sent.get("phone"));
        assertEquals("dana@example.com", sent.get("email"));
        assertEquals("subscribe", sent.get("subscribe"));
        assertEquals("play_benefit", sent.get("minisiteName"));
        // The default of false makes a missing flag fail the check.
        assertTrue(app.getSharedPreferences("shared_pref_lead", Context.MODE_PRIVATE).getBoolean("did_submit_lead_details", false));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(LeadDetailsFragment.class.getName()));
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    // The fragment in the main frame layout, or null when none is there.
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }
}
