/*
 * A TextView whose glyphs are painted with a linear gradient between two series colors instead of
 * a flat color. The gradient is sized to the view, so it is built in onLayout once the size is
 * known, then set as the shader on the text paint.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import il.net.sysazo.sharedvod.R;

public class GradientTextView extends android.support.v7.widget.AppCompatTextView {
    private LinearGradient linearGradient;

    public GradientTextView(Context context) {
        super(context);
        init();
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rebuilding only when the bounds change creates one shader per size. The gradient runs
        // diagonally from the top-left corner to the bottom-right corner, and CLAMP repeats the
        // edge colors beyond that line.
        if (changed) {
            linearGradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                    getResources().getColor(R.color.end_color_for_series),
                    getResources().getColor(R.color.start_color_for_series),
                    Shader.TileMode.CLAMP);
            getPaint().setShader(linearGradient);
        }
    }

    public void init() {

    }
}
