/*
 * Runs a DiscreteScrollView inside a real activity layout, with ten fixed-size items, and records
 * every adapter position its item-changed listener reports in one list that the tests compare
 * exactly. Each step that moves the strip is followed by settle(), which lets the main looper's
 * clock run for two seconds so scrolling and snapping finish before anything is read. The tests
 * cover the first report, scrollToPosition, a slow drag, and flings with and without
 * slide-on-fling.
 */
package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel strip: 100 px items in a 300 px DiscreteScrollView. It settles with one item in
 * the centre and tells its listeners which one.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscreteScrollViewTest {

    /**
     * A 300 px strip with 100 px items puts a centred item at 100..200, so its left edge equals
     * ITEM, which is the value every centring assertion checks.
     */
    private static final int ITEM = 100;
    private static final int WIDTH = 300;

    private DiscreteScrollView strip;
    /**
     * Positions are appended in the order they are reported, so a comparison with an exact list
     * also catches a repeated or missing report.
     */
    private final List<Integer> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        strip = new DiscreteScrollView(activity);
        strip.setOrientation(DSVOrientation.HORIZONTAL);
        strip.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ITEM, ITEM));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Ten items leave room to scroll to position 4 and for a slide-on-fling to pass
                // position 2.
                return 10;
            }
        });
        strip.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                reported.add(adapterPosition);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        // The fixed 300 by 100 size places the strip's centre at x = 150, which is what the
        // centred-left arithmetic relies on.
        root.addView(strip, new FrameLayout.LayoutParams(WIDTH, ITEM));
        activity.setContentView(root);
        // Settling here lets the first layout finish, and item 0's report arrive, before any test
        // body runs.
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Left edge of the item at the centre of the strip (the padding puts a centred item at 100). */
    private int centredItemLeft(int position) {
        // findViewByPosition returns null for an item that is not laid out, so an uncentred or
        // off-screen position fails here.
        return strip.getLayoutManager().findViewByPosition(position).getLeft();
    }

    private void drag(int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        // Ten moves, 100 ms apart, at evenly spaced x between the two ends.
        for (int i = 1; i <= 10; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100L * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10f, 50, 0));
        }
        // A slow drag: the finger rests before it lifts, so there is no fling.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, toX, 50, 0));
        settle();
    }

    @Test
    public void firstItemIsCentredAndScrollToPositionCentresAndReportsTheItem() {
        // This 0 comes from the first layout in setUp, not from any user action.
        assertEquals(List.of(0), reported);
        assertEquals(ITEM, centredItemLeft(0));

        strip.scrollToPosition(4);
        settle();

        assertEquals(List.of(0, 4), reported);
        assertEquals(ITEM, centredItemLeft(4));
    }

    @Test
    public void aDragSnapsToTheNearestItemAndReportsIt() {
        // The content moves 150 px toward the higher positions, one and a half items, and the
        // strip is expected to settle on item 1.
        drag(250, 100);

        assertEquals(List.of(0, 1), reported);
        assertEquals(ITEM, centredItemLeft(1));
    }

    @Test
    public void aFlingMovesOneItemUnlessSlideOnFlingIsSet() {
        // A positive x velocity scrolls toward higher positions; without slide-on-fling, even this
        // fast fling moves exactly one item.
        strip.fling(20000, 0);
        settle();
        assertEquals(List.of(0, 1), reported);
        assertEquals(ITEM, centredItemLeft(1));

        strip.setSlideOnFling(true);
        strip.fling(20000, 0);
        settle();
        // With slide-on-fling set, the same velocity travels several items; only a third report
        // and a position past 2 are asserted, not the exact stop.
        assertEquals(3, reported.size());
        assertEquals(ITEM, centredItemLeft(reported.get(2)));
        assertTrue(reported.get(2) > 2);
    }
}
