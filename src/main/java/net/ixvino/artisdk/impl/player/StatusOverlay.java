package net.ixvino.artisdk.impl.player;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayDeque;

/**
 * Debug overlay listing the latest SDK status lines (plugin message names and the like), shown
 * over the ad frame when the plugin enables its inline logger.
 */
public class StatusOverlay extends TextView {

    private static final int MAX_LINES = 6;

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public StatusOverlay(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Adds a line, dropping the oldest beyond MAX_LINES. Safe from any thread.
     */
    public void showStatus(final String status) {
        post(new Runnable() {
            @Override
            public void run() {
                lines.addLast(status);
                while (lines.size() > MAX_LINES) {
                    lines.removeFirst();
                }
                StringBuilder sb = new StringBuilder();
                for (String line : lines) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
                setText(sb.toString());
            }
        });
    }
}
