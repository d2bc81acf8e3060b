/*
 * Follows the tablet UI from MainActivity through the live universe and the radio88 channel to the
 * full-screen VideoPlayerActivity. It then sends the system's volume-change broadcasts and checks
 * the player's sound icon after each one. A music volume of 0 shows the off icon and 6 shows the
 * on icon, while a ringer change leaves the icon alone. Setting the radio player's own volume to
 * half moves the music stream to half its steps. Each broadcast is followed by idling the main
 * looper, so the receiver has run before any assertion.
 */
package il.net.sysazo.sharedvod.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import standin.StandIn;

import dorsafen.nmp.sdk.NMPMediaPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The full-screen player's sound icon follows the system's volume broadcasts (VolumeStateBroadcastReceiver). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidHost.DeviceAudio.class, AndroidHost.LooperPoll.class}, qualifiers = "xlarge-land")
public class VolumeReceiverTest {

    // Started in setUp and stopped in tearDown; the test also uses it to record a purchase before
    // starting.
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
        // Resets the app's state after the servers are up, so each run starts the app fresh.
        AndroidHost.newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user presses a volume key: the system sets the music stream and broadcasts the change. */
    private static void volumeKey(Application app, int volume) {
        volumeKey(app, AudioManager.STREAM_MUSIC, volume);
    }

    /** The same for another stream, as the system broadcasts a change of the ringer or the alarm. */
    private static void volumeKey(Application app, int stream, int volume) {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume before the change is kept to fill the PREV extra, as the system's own
        // broadcast does.
        int before = audio.getStreamVolume(stream);
        audio.setStreamVolume(stream, volume, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", before));
        // Runs the queued broadcast delivery on the main thread so the receiver has updated the
        // icon before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(ImageView view, int drawable) {
        Drawable expected = view.getContext().getDrawable(drawable);
        // Drawables from the view and from resources are separate objects, so they are compared by
        // constant state, which the same resource shares.
        return view.getDrawable() != null && view.getDrawable().getConstantState().equals(expected.getConstantState());
    }

    @Test
    public void theFullScreenRadioPlayersSoundIconFollowsTheVolumeKeys() {
        long now = System.currentTimeMillis();
        // A basic subscription valid from one day before now to one day after (86_400_000 ms each
        // way), so the channel can play.
        server.addPurchase("990000001", "PKG-BASIC", "PKG", "SUBSCRIPTION", now - 86_400_000L, now + 86_400_000L);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);

        // live universe, the radio station, full screen
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        OptionsBarAdapter universes = (OptionsBarAdapter) bar.getAdapter();
        // Finds the bottom-bar entry with id 42 and taps it once, then stops looking.
        for (int i = 0; i < universes.getList().size(); i++) {
            if (universes.getList().get(i).getId() == 42) {
                AndroidHost.tapItem(bar, i);
                break;
            }
        }
        // A one-element array lets the lambda below store the grid it finds.
        RecyclerView[] grid = new RecyclerView[1];
        // Waits up to 10 s until the channel grid exists and has at least one item.
        assertTrue(AndroidHost.runUntil(() -> (grid[0] = main.findViewById(R.id.all_channels_fragment_recycler_view)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0, 10_000));
        List<Channel> channels = ((ChannelsGridAdapter) grid[0].getAdapter()).getChannelsList();
        for (int i = 0; i < channels.size(); i++) {
            // Taps every grid entry whose editorial id is radio88.
            if (channels.get(i).getChannelEditorial().getId().equals("radio88")) {
                AndroidHost.tapItem(grid[0], i);
            }
        }
        Activity events = AndroidHost.followFrom(app, main, ChannelEventsActivityTablets.class, 10_000);
        PlayingManager playing = AppController.getPlayingManager();
        // Advances the clock until the playing manager reports playback, for up to 10 s.
        assertTrue(AndroidHost.runClockUntil(playing::isCurrentlyPlaying, 10_000));
        SharedLinearPlayer player = playing.getSharedLinearPlayer();
        // Tapping the screen-size button on the shared player is what opens the full-screen
        // activity.
        AndroidHost.tap(player, R.id.video_fragment_dorsafen_screen_size_btn);
        Activity full = AndroidHost.followFrom(app, events, VideoPlayerActivity.class, 10_000);
        assertTrue(String.valueOf(full), full instanceof VideoPlayerActivity);
        // The icon under test is the player's private volumeButton field, read by reflection.
        ImageView sound = ReflectionHelpers.getField(player, "volumeButton");

        volumeKey(app, 0);
        assertTrue(shows(sound, R.drawable.volume_off_new_shared_vod_ui));
        volumeKey(app, 6);
        assertTrue(shows(sound, R.drawable.volume_on_new_shared_vod_ui));

        // the ringer turned down to silent while the radio plays: the music's icon stays on
        volumeKey(app, AudioManager.STREAM_RING, 0);
        // Only the music stream may drive the icon, so a ringer broadcast at 0 must leave it on.
        assertTrue("the ringer at 0 turned the music's sound icon off", shows(sound, R.drawable.volume_on_new_shared_vod_ui));

        // the radio's own player set to half volume: the music stream goes to half its steps
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The player's private media player, reached through its nmpVideoView field.
        NMPMediaPlayer radio = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "nmpVideoView"), "mMediaPlayer");
        radio.setVolume(0.5f, 0.5f);
        // Integer division: with a music maximum of 15, for example, the stream must be at 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
