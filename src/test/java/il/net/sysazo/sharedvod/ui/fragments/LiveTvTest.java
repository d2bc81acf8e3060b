package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import standin.StandIn;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The live universe ("42") from the app's start: the channel grid, a channel's programmes, playing, full screen and the EPG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class LiveTvTest {

    /**
     * Twenty-four hours in milliseconds, used for a purchase window that runs from one day before
     * now to one day after.
     */
    private static final long DAY_MS = 24 * 3600_000L;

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
    public void aChannelShowsItsProgrammesAndPlaysOnlyWhenBoughtThenTheHeadEndRefusesIt() {
        // the anonymous account holds the basic package: News 11 is bought, Drama Plus (premium) is not
        buyBasicPackage();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);
        RecyclerView grid = openLiveUniverse(main);
        assertEquals(4, grid.getAdapter().getItemCount());

        // Tapping by channel id keeps the test independent of the order in which the grid lists
        // channels.
        AndroidHost.tapItem(grid, indexOf(((ChannelsGridAdapter) grid.getAdapter()).getChannelsList(), "ch12"));
        ChannelEventsActivity events = (ChannelEventsActivity) AndroidHost.followFrom(app, main, ChannelEventsActivity.class, 10_000);
        RecyclerView pager = events.findViewById(R.id.channel_events_activity_channels_recycler_view);
        // The condition never holds, so this only moves the clock two seconds for the pager and
        // its programmes to load.
        AndroidHost.runClockUntil(() -> false, 2_000);
        List<String> texts = AndroidHost.visibleTexts(events.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Drama Plus"));
        // Any of four titles is accepted because which programme is current depends on the time of
        // day the test runs.
        assertTrue(texts.toString(), texts.contains("Drama Marathon") || texts.contains("Family Saga")
                || texts.contains("Afternoon Movie") || texts.contains("Night Shift"));
        // the current programme's actions: record, reminder, from the start
        assertTrue(texts.toString(), texts.contains("קבע תזכורת"));
        assertEquals("locked", View.VISIBLE, currentLock(pager));
        // startsWith compares plain text, so "$" here is a literal character. A locked channel
        // fetches no live playlist.
        assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /shls/LIVE$")));

        // the user swipes on to News 11, which the package covers
        PlayingManager playing = AppController.getPlayingManager();
        // The target position is looked up in the PlayingManager's channel list, not the grid's.
        pager.smoothScrollToPosition(indexOf(playing.getChannelsListInteractor().getChannelArrayList(), "ch11"));
        assertTrue(AndroidHost.runClockUntil(() -> server.requests().contains("POST /client/getEntitlements"), 15_000));
        AndroidHost.runClockUntil(() -> false, 2_000);
        texts = AndroidHost.visibleTexts(events.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("News 11"));
        assertEquals("not locked", View.GONE, currentLock(pager));
        // The playlist is fetched even though the entitlement is later refused.
        assertTrue(server.requests().toString(), server.requests().contains("GET /shls/LIVE$CH11/5.m3u8"));
        // the head-end refuses the entitlement: nothing plays, no streaming session opens
        assertFalse(playing.isCurrentlyPlaying());
        assertFalse(playing.getSharedLinearPlayer().isPlaying());
        assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("/srm/sessions")));

        // the user still goes full screen on the refused channel, which has no seekable range, and back
        SharedLinearPlayer player = playing.getSharedLinearPlayer();
        // The same player object is followed into full screen, so later checks of its parent show
        // it was moved rather than replaced.
        AndroidHost.tap(player, R.id.video_fragment_dorsafen_screen_size_btn);
        Activity full = AndroidHost.followFrom(app, events, VideoPlayerActivity.class, 10_000);
        assertTrue(String.valueOf(full), full instanceof VideoPlayerActivity);
        AndroidHost.runClockUntil(() -> false, 2_000);
        // The player is now a child of the full-screen activity's frame.
        assertSame(full.findViewById(R.id.video_player_activity_frame_layout), player.getParent());
        // Per the assertion messages, state 1 is full screen and state 0 is the small player.
        assertEquals("full screen", 1, playing.getVideoFragmentState());
        assertFalse(player.isPlaying());
        full.onBackPressed();
        AndroidHost.comeBack(events);
        AndroidHost.runClockUntil(() -> false, 2_000);
        assertTrue(full.isFinishing());
        assertEquals("small player", 0, playing.getVideoFragmentState());
        // Returning to the small player does not start the refused channel.
        assertFalse(player.isPlaying());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletARadioChannelPlaysItsNetworkLocationAndGoesFullScreen() {
        buyBasicPackage();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);
        RecyclerView grid = openLiveUniverse(main);
        AndroidHost.tapItem(grid, indexOf(((ChannelsGridAdapter) grid.getAdapter()).getChannelsList(), "radio88"));
        Activity events = AndroidHost.followFrom(app, main, ChannelEventsActivityTablets.class, 10_000);
        assertTrue(String.valueOf(events), events instanceof ChannelEventsActivityTablets);
        PlayingManager playing = AppController.getPlayingManager();
        assertTrue(AndroidHost.runClockUntil(playing::isCurrentlyPlaying, 10_000));
        SharedLinearPlayer player = playing.getSharedLinearPlayer();
        View video = player.findViewById(R.id.video_fragment_dorsafen_nmpVideoView);
        assertTrue(player.isPlaying());
        // The video view's private mUri field, read by reflection, holds the address the player
        // was given.
        assertEquals("https://live-next.media.example/shls/LIVE$RADIO88/5.m3u8", ReflectionHelpers.getField(video, "mUri").toString());
        assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /shls/LIVE$")
                || r.equals("POST /client/getEntitlements")));

        AndroidHost.tap(player, R.id.video_fragment_dorsafen_screen_size_btn);
        Activity full = AndroidHost.followFrom(app, events, VideoPlayerActivity.class, 10_000);
        assertTrue(String.valueOf(full), full instanceof VideoPlayerActivity);
        // Waiting for the channels-programmes adapter means the full-screen pager has been set up
        // before it is checked.
        assertTrue(AndroidHost.runClockUntil(() -> player.getPlayerChannelsProgramsAdapter() != null, 10_000));
        assertSame(full.findViewById(R.id.video_player_activity_frame_layout), player.getParent());
        assertEquals("full screen", 1, playing.getVideoFragmentState());
        assertTrue(player.isPlaying());
        // the pager lists the channels a logged-in user bought; the anonymous user has none there
        assertEquals(0, player.getPlayerChannelsProgramsAdapter().getItemCount());
    }

    @Test
    public void theEpgShowsEachDaysProgrammesAndAProgrammeOpensItsDetails() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AndroidHost.startToMain(app);
        openLiveUniverse(main);
        // the top bar's EPG icon
        AndroidHost.tap(main.findViewById(R.id.next_tv_activity_linear_menu_epg_top_bar_icon), R.id.image_view_icon);
        // One-element arrays let the lambda store the view it finds, so the code after the wait
        // can use it.
        RecyclerView[] days = new RecyclerView[1];
        assertTrue(AndroidHost.runClockUntil(() -> (days[0] = main.findViewById(R.id.epg_fragment_days_recycler_view)) != null
                && epgProgrammesLoaded(), 15_000));
        assertEquals("a week of days", 7, days[0].getAdapter().getItemCount());

        // today: from now to midnight, the programme on air first
        long now = System.currentTimeMillis() / 1000;
        // This is midnight at the end of today: the time is set to 00:00:00 and one day is added.
        // For example, at 15:20 it gives the following midnight. The leftover milliseconds are
        // dropped by the division by 1000.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.add(Calendar.DATE, 1);
        long tomorrow = midnight.getTimeInMillis() / 1000;
        for (Channel channel : epgChannels()) {
            // The bound of now - 60 allows a minute of slack at the start of the window.
            assertInWindow(channel, now - 60, tomorrow);
            Program first = channel.getProgramArrayList().get(0);
            assertTrue(channel.getChannelEditorial().getId() + " on air", first.getPeriod().getStart() <= now && now < first.getPeriod().getEnd());
        }

        // the next day
        AndroidHost.tapItem(days[0], 1);
        // A first programme that ends after tonight's midnight shows that the next day's list has
        // replaced today's.
        assertTrue(AndroidHost.runClockUntil(() -> epgProgrammesLoaded() && epgChannels().get(0).getProgramArrayList().get(0).getPeriod().getEnd() > tomorrow, 15_000));
        for (Channel channel : epgChannels()) {
            assertInWindow(channel, tomorrow, tomorrow + 24 * 3600);
        }

        // a programme not on air opens its details
        RecyclerView channels = main.findViewById(R.id.epg_fragment_channels_recycler_view);
        int drama = indexOf(epgChannels(), "ch12");
        // nightShift stays -1 if no programme has that title, and the later tap then fails. If the
        // title occurs more than once, the last match is used.
        int nightShift = -1;
        for (int i = 0; i < epgChannels().get(drama).getProgramArrayList().size(); i++) {
            if (epgChannels().get(drama).getProgramArrayList().get(i).getTitle().equals("Night Shift")) {
                nightShift = i;
            }
        }
        // the channel's row, once it is bound to the new day's programmes
        int count = epgChannels().get(drama).getProgramArrayList().size();
        channels.scrollToPosition(drama);
        RecyclerView[] programmes = new RecyclerView[1];
        assertTrue(AndroidHost.runClockUntil(() -> channels.findViewHolderForAdapterPosition(drama) != null
                && (programmes[0] = channels.findViewHolderForAdapterPosition(drama).itemView
                        .findViewById(R.id.item_view_holder_epg_channel_fragment_recycler_view)).getAdapter() != null
                && programmes[0].getAdapter().getItemCount() == count, 10_000));
        AndroidHost.tapItem(programmes[0], nightShift);
        assertTrue(AndroidHost.runClockUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000));
        List<String> details = AndroidHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(details.toString(), details.contains("Night Shift"));
        assertTrue(details.toString(), details.stream().anyMatch(t -> t.contains("Hospital drama, new episode")));
    }

    /**
     * This is an overlap test, so a programme that crosses a boundary still passes. With from 1000
     * and to 2000, a programme from 900 to 1100 passes, but one from 2000 to 2100 fails because
     * its start is not before 2000.
     */
    private static void assertInWindow(Channel channel, long from, long to) {
        assertFalse(channel.getChannelEditorial().getId(), channel.getProgramArrayList().isEmpty());
        for (Program p : channel.getProgramArrayList()) {
            assertTrue(channel.getChannelEditorial().getId() + " " + p.getTitle() + " " + p.getPeriod().getStart() + "-" + p.getPeriod().getEnd()
                    + " outside " + from + "-" + to, p.getPeriod().getStart() < to && p.getPeriod().getEnd() > from);
        }
    }

    private static List<Channel> epgChannels() {
        // This reads shared content and fails if the EPG has not loaded, so callers wait for
        // epgProgrammesLoaded first.
        return ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels().getChannelArrayList();
    }

    /**
     * The EPG counts as loaded only when its content exists and every channel has a non-null,
     * non-empty programme list.
     */
    private static boolean epgProgrammesLoaded() {
        if (ApplicationContent.getInstance().getEpgBtvUniverseContent() == null) {
            return false;
        }
        for (Channel c : ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels().getChannelArrayList()) {
            if (c.getProgramArrayList() == null || c.getProgramArrayList().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void buyBasicPackage() {
        long now = System.currentTimeMillis();
        // This is the anonymous account's id, and the purchase is valid from one day before now to
        // one day after.
        server.addPurchase("990000001", "PKG-BASIC", "PKG", "SUBSCRIPTION", now - DAY_MS, now + DAY_MS);
    }

    private static int currentLock(RecyclerView pager) {
        // This reads ChannelEventsActivity's static currentChannelPosition, so it checks the lock
        // on whichever channel the activity last set as current.
        return pager.findViewHolderForAdapterPosition(ChannelEventsActivity.currentChannelPosition).itemView
                .findViewById(R.id.item_view_holder_channel_current_program_lock_image_view).getVisibility();
    }

    private static int indexOf(List<Channel> channels, String channelId) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getChannelEditorial().getId().equals(channelId)) {
                return i;
            }
        }
        // Throwing here, instead of returning -1, makes a missing channel fail with its id.
        throw new IllegalStateException("no channel " + channelId);
    }

    /** The user taps the live universe in the bottom bar; returns the channel grid once it shows. */
    private static RecyclerView openLiveUniverse(MainActivity main) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        OptionsBarAdapter universes = (OptionsBarAdapter) bar.getAdapter();
        // live stays -1 if no universe has id 42, and tapItem then gets an invalid position.
        int live = -1;
        for (int i = 0; i < universes.getList().size(); i++) {
            if (universes.getList().get(i).getId() == 42) {
                live = i;
            }
        }
        AndroidHost.tapItem(bar, live);
        RecyclerView[] grid = new RecyclerView[1];
        // The grid counts as shown once it exists, has an adapter and holds at least one channel.
        assertTrue(AndroidHost.runUntil(() -> (grid[0] = main.findViewById(R.id.all_channels_fragment_recycler_view)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0, 10_000));
        return grid[0];
    }
}
