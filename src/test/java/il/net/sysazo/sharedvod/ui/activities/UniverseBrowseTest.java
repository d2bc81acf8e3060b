package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import standin.StandIn;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Browsing from the start: the options bar switches universes, a carousel item opens its page
 * through the universe's stack and back returns through it, a series page switches seasons, the
 * side menu's web page opens in the browser from the main universe, and the refresh alarm refetches
 * the root data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class UniverseBrowseTest {

    private StandIn server;
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browsesUniversesSeriesSideMenuAndRefreshesFromTheStart() {
        AndroidHost.newProcess();
        main = AndroidHost.startToMain(RuntimeEnvironment.getApplication());
        screen = main.getWindow().getDecorView();

        // the options bar: the head-end's universes, then the app's own downloads and favourites, once each
        OptionsBarAdapter bar = (OptionsBarAdapter) ((RecyclerView) main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view)).getAdapter();
        assertEquals(List.of(10, 20, 30, 42, 500, 600), bar.getList().stream().map(item -> item.getId()).collect(java.util.stream.Collectors.toList()));

        // options bar → young universe; its icon from the stand-in's media server; a title not bought shows its lock
        ImageView kidsIcon = tapUniverse(30);
        assertTrue(AndroidHost.runUntil(() -> shows("Bubble Town"), 20_000));
        assertEquals("30", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertTrue(AndroidHost.runUntil(() -> kidsIcon.getDrawable() != null, 10_000));
        assertTrue(server.requests().contains("GET /media/kids_on.png"));
        View card = AndroidHost.findText(screen, "Bubble Town");
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_view_holder_movie_availability_indicator_iv).getVisibility());

        // the carousel item's movie page, locked; back returns to the universe's first screen
        AndroidHost.tapText(screen, "Bubble Town");
        assertTrue(AndroidHost.runUntil(() -> current() instanceof MovieFragment && current().getView() != null, 10_000));
        assertTrue(AndroidHost.visibleTexts(current().getView()).toString(), shows("Bubble Town"));
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.lock_button).getVisibility());
        main.onBackPressed();
        assertTrue(AndroidHost.runUntil(() -> current() instanceof UniverseGenericFragment && shows("Cartoons"), 10_000));

        // series universe → a series of two seasons; each tab shows its own season's episodes
        tapUniverse(20);
        assertTrue(AndroidHost.runUntil(() -> shows("Family Saga"), 20_000));
        AndroidHost.tapText(screen, "Family Saga");
        assertTrue(AndroidHost.runUntil(() -> current() instanceof SeriesFragment && shows("Season 2"), 10_000));
        ViewPager seasons = current().getView().findViewById(R.id.htab_viewpager);
        AndroidHost.tapText(screen, "Season 2");
        assertTrue(seasonShows(seasons, "Season 2", "Family Saga S2E3 - Home"));
        AndroidHost.tapText(screen, "Season 1");
        assertTrue(seasonShows(seasons, "Season 1", "Family Saga S1E3 - The Wedding"));

        // side menu → a web page: the browser opens it, and the main universe becomes current
        shadowOf(main).clickMenuItem(AppController.isRTL() ? R.id.menu_icon_right : android.R.id.home);
        AndroidHost.tapText(main.findViewById(R.id.navigation_drawer_recycler_view), "Visit us");
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(browse);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://data.example/sharedvod/visit-us", browse.getDataString());
        assertEquals("10", AppController.getUniversalsStackManager().getUNIVERSE_ID());

        // the refresh alarm, every metadataRetrievalInterval (30) minutes, refetches the root data
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(TimeUnit.MINUTES.toMillis(30), alarm.getIntervalMs());
        int before = server.requests().size();
        shadowOf(alarms).fireAlarm(alarm);
        assertTrue(AndroidHost.runUntil(() -> since(before).contains("GET /metadata/delivery/GLOBAL/vod/nodes"), 20_000));
    }

    /** The user's tap on the options bar item of a universe; its icon view. */
    private ImageView tapUniverse(int universeId) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        OptionsBarAdapter adapter = (OptionsBarAdapter) bar.getAdapter();
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getList().get(i).getId() == universeId) {
                AndroidHost.tapItem(bar, i);
                return bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.optionBarItemImage);
            }
        }
        throw new IllegalStateException("no universe " + universeId + " in the options bar");
    }

    private boolean shows(String text) {
        return AndroidHost.findText(screen, text) != null;
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    private List<String> since(int index) {
        List<String> all = server.requests();
        return all.subList(index, all.size());
    }

    /** The season tab now current is the one named, and its page lists the episode. */
    private boolean seasonShows(ViewPager seasons, String season, String episode) {
        assertEquals(season, String.valueOf(seasons.getAdapter().getPageTitle(seasons.getCurrentItem())));
        return AndroidHost.runUntil(() -> {
            Fragment page = (Fragment) seasons.getAdapter().instantiateItem(seasons, seasons.getCurrentItem());
            return page.getView() != null && AndroidHost.scrollToText(page.getView(), episode) != null;
        }, 10_000);
    }
}
