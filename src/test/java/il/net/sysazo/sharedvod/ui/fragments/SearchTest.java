/*
 * Exercises the search fragment opened from the main activity's toolbar icon, against a local
 * server whose request log is used to count search calls. The single test types a query and checks
 * that it gives one result. It opens that movie's page, reopens the search to find the choice kept
 * in the history, then erases typed text and expects exactly one more search, whose refusal
 * appears as an error dialog while the history stays. Finally a series result opens the series
 * page. The helpers open the search, count search requests and find a resumed fragment by class.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import standin.StandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Search from MainActivity's toolbar: typed text to the host's search, a result to its page, the history kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidHost.DeviceAudio.class, AndroidHost.RetrofitOnAndroid.class}, instrumentedPackages = "retrofit2")
public class SearchTest {

    // The exact request line the server logs for each search; searches() counts log entries equal
    // to it.
    private static final String SEARCH = "GET /api/android/1.0/JSonGoogleSearchSolr/";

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
    public void typedTextFindsTitlesThatOpenTheirPagesAndAreKeptInTheHistory() {
        MainActivity main = AndroidHost.startToMain(RuntimeEnvironment.getApplication());

        View search = openSearch(main);
        AndroidHost.type(search.findViewById(R.id.search_edit_text), "rooftop");
        assertTrue(AndroidHost.runClockUntil(() -> AndroidHost.findText(search, "Rooftop Chase") != null, 10_000));
        RecyclerView results = search.findViewById(R.id.search_results_recycler_view);
        // Exactly one result for the query; the visible texts serve as the failure message, so a
        // mismatch shows what was listed.
        assertEquals(AndroidHost.visibleTexts(results).toString(), 1, results.getAdapter().getItemCount());

        // a movie result opens the movie's page and closes the search
        AndroidHost.tapItem(results, 0);
        assertTrue(AndroidHost.runClockUntil(() -> fragment(main, MovieFragment.class) != null, 10_000));
        assertNotNull(AndroidHost.findText(fragment(main, MovieFragment.class).getView(), "Rooftop Chase"));
        // Opening the movie must also remove the search fragment from the manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchFragment"));

        // opened again, the search shows the chosen result as history
        View again = openSearch(main);
        List<String> texts = AndroidHost.visibleTexts(again);
        assertTrue(texts.toString(), texts.contains("Search history") && texts.contains("Rooftop Chase"));

        // text typed and erased: the empty text goes to the search, whose refusal the app shows; the history stays
        EditText field = again.findViewById(R.id.search_edit_text);
        // The count is taken before typing, so the check below proves exactly one new search, for
        // example 2 before and 3 after.
        int searches = searches();
        // One letter is typed and then cleared; the test expects this to end in a single search
        // with empty text, which the server refuses.
        AndroidHost.type(field, "n");
        field.getText().clear();
        // The dialog must also be showing, since the latest dialog could be one that was already
        // dismissed.
        assertTrue(AndroidHost.runClockUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorManager.ErrorDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        assertEquals(searches + 1, searches());
        View error = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AndroidHost.visibleTexts(error).toString(), AndroidHost.visibleTexts(error).contains("Missing parameters."));
        // Closing the error must leave the history in place, with no "No results" message in its
        // stead.
        AndroidHost.tap(error, R.id.error_dialog_btn);
        texts = AndroidHost.visibleTexts(again);
        assertTrue(texts.toString(), texts.contains("Search history") && texts.contains("Rooftop Chase") && !texts.contains("No results"));

        // a series result (a node) opens the series' page
        AndroidHost.type(field, "night shift");
        assertTrue(AndroidHost.runClockUntil(() -> AndroidHost.findText(again, "Night Shift S1E1 - Admission") != null, 10_000));
        // The series node is tapped by its own title, not by the episode line that the wait above
        // looked for.
        AndroidHost.tapText(again, "Night Shift");
        assertTrue(AndroidHost.runClockUntil(() -> fragment(main, SeriesFragment.class) != null, 10_000));
        assertNotNull(AndroidHost.findText(fragment(main, SeriesFragment.class).getView(), "Night Shift"));
    }

    private int searches() {
        // count() gives a long, which is cast to int for the comparison with searches + 1.
        return (int) server.requests().stream().filter(SEARCH::equals).count();
    }

    // Taps the toolbar search icon, gives the fragment 200 ms of clock to appear, and fails the
    // test at once if no fragment with the search tag exists.
    private static View openSearch(MainActivity main) {
        AndroidHost.tap(main.getWindow().getDecorView(), R.id.next_tv_activity_search_image_view);
        AndroidHost.runClockUntil(() -> false, 200);
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        assertNotNull(search);
        return search.getView();
    }

    // Returns the first fragment of the given class that is resumed, or null. Checking isResumed
    // skips instances the manager still holds but that are not active.
    private static <T> T fragment(MainActivity main, Class<T> cls) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isResumed()) {
                return cls.cast(f);
            }
        }
        return null;
    }
}
