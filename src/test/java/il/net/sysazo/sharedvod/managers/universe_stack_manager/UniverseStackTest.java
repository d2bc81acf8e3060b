/*
 * Drives UniversalsStackManager as a navigator with one stack per universe, each with a
 * UniverseGenericFragment root at the bottom. getUniverseFragmentByTag pushes a fragment, or
 * brings back the one already stacked, keyed by tag and content id, and onBackPressed pops toward
 * the root. Setup builds universes 10 and 20 with 10 as the starting one, plus a folder node and a
 * movie item whose ids the lookups and isCurrentFragment use.
 */
package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The per-universe back stacks MainActivity drives: screens opened by tag and content id, popped
 * by back down to the universe's root.
 */
@RunWith(RobolectricTestRunner.class)
public class UniverseStackTest {

    private UniversalsStackManager stacks;
    private final Node folder = new Node();
    private final Editorial movie = new Editorial();

    @Before
    public void setUp() {
        List<UniverseContent> universes = List.of(new UniverseContent("10", "Movies", "m_new"),
                new UniverseContent("20", "Series", "s_drama"));
        stacks = new UniversalsStackManager(new ArrayList<>(universes), "10");
        folder.setId("m_new");
        movie.setId("PW541001");
    }

    @Test
    public void screensOpenByTagAndBackPopsThemDownToTheRoot() {
        // With true the universe's root entry is created here. The second test shows that a
        // universe not yet touched also yields a root when asked with false.
        StackItem root = stacks.getUniverseLastStackItem("10", true);
        assertTrue(root.getFragment() instanceof UniverseGenericFragment);

        Fragment folderScreen = stacks.getUniverseFragmentByTag("10", "assets_grid", folder, false);
        Fragment page = stacks.getUniverseFragmentByTag("10", "movie", movie, false);
        assertTrue(folderScreen instanceof AssetsFragment);
        assertTrue(page instanceof MovieFragment);
        // The opened item travels by reference in the fragment's arguments under MOVIE_ITEM_KEY,
        // so identity is checked, not equality.
        assertSame(movie, page.getArguments().getParcelable(MoviesGridFragment.MOVIE_ITEM_KEY));
        assertTrue(stacks.isCurrentFragment("10", "movie", "PW541001"));
        assertSame(page, stacks.getUniverseLastStackItem("10", false).getFragment());

        // Back pops the movie page and returns the new top item. The next back returns the root
        // item itself, and back at the root returns null and leaves the root in place.
        StackItem back = stacks.onBackPressed("10");
        assertSame(folderScreen, back.getFragment());
        assertEquals("assets_grid", back.getAbsoluteTag());
        assertSame(root, stacks.onBackPressed("10"));
        assertNull(stacks.onBackPressed("10"));
        assertSame(root, stacks.getUniverseLastStackItem("10", false));
    }

    @Test
    public void reopeningAStackedScreenBringsItsFragmentToTheTopOfItsOwnUniverse() {
        stacks.getUniverseLastStackItem("10", true);
        Fragment folderScreen = stacks.getUniverseFragmentByTag("10", "assets_grid", folder, false);
        Fragment page = stacks.getUniverseFragmentByTag("10", "movie", movie, false);

        // Reopening the folder with the same tag and id returns the fragment already stacked and
        // moves it to the top. The movie page now sits just beneath it, so one back returns the
        // page.
        assertSame(folderScreen, stacks.getUniverseFragmentByTag("10", "assets_grid", folder, false));
        assertTrue(stacks.isCurrentFragment("10", "assets_grid", "m_new"));
        assertSame(page, stacks.onBackPressed("10").getFragment());

        // Universe 20 keeps its own stack: its root is a different fragment, and back on a stack
        // holding only its root gives null.
        StackItem otherRoot = stacks.getUniverseLastStackItem("20", false);
        assertNotSame(folderScreen, otherRoot.getFragment());
        assertTrue(otherRoot.getFragment() instanceof UniverseGenericFragment);
        assertNull(stacks.onBackPressed("20"));
    }
}
