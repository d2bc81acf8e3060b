package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The live player's seek bar as SharedLinearPlayer sets it up: 0..3600 s, live at 3000 s, a
 * 600 s seekable window. A drag reports how many seconds behind live the thumb is.
 */
@RunWith(RobolectricTestRunner.class)
public class LinearSeekbarViewTest {

    private LinearSeekbarView bar;
    private float left;
    private final List<Number> preview = new ArrayList<>();
    private final List<Number> moves = new ArrayList<>();
    private final List<Number> finals = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new LinearSeekbarView(activity);
        bar.setMaxValue(3600);
        bar.setMinValue(0);
        bar.initHandlerParams(3000, 3000);
        bar.setUpSeekBarHandler(3600, 3000, 1_000_000L, 1_600_000L);
        bar.setOnThumbnailPreviewStart(preview::add);
        bar.setOnRangeSeekbarChangeListener(moves::add);
        bar.setOnRangeSeekbarFinalValueListener(finals::add);
        // The track runs between the thumb radii at the two ends; make it one pixel a second.
        float radius = 7 * activity.getResources().getDisplayMetrics().density;
        int width = Math.round(3600 + 2 * radius);
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, 40);
        left = radius;
    }

    /** Drags the thumb along the given values (seconds on the bar). */
    private void drag(int... values) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < values.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == values.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, left + values[i], 20, 0));
        }
    }

    @Test
    public void dragReportsSecondsBehindLive() {
        drag(2900, 2800, 2700, 2700);

        assertEquals(100, preview.get(0).intValue());
        assertEquals(200, moves.get(0).intValue());
        assertEquals(300, moves.get(1).intValue());
        assertEquals(List.of(300), finals);
        assertEquals(2700, bar.getUpdatedThumbPosition());
        assertEquals(300, bar.getThumbInterval());
    }

    @Test
    public void dragStopsAtTheEdgesOfTheSeekableWindow() {
        drag(2900, 1000);
        drag(2900, 3500);

        // 600 s is as far back as the window goes; past live is live (0 behind).
        assertEquals(List.of(600, 0), finals);
    }
}
