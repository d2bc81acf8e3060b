package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Shows only the suffix text, right-aligned, in the given color; an empty suffix hides the view
 * entirely.
 */
public class ContentTextView extends AppCompatTextView {
    public ContentTextView(Context context, int prefix, int prefixColorResId,
                           String prefixStr, String suffixStr, boolean isBold) {
        super(context);
        init(prefix, prefixColorResId, prefixStr, suffixStr, isBold);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(int prefix, int prefixColorResId,
                     String prefixStr, String suffixStr, boolean isBold) {

        // suffixStr must not be null.
        if (!suffixStr.isEmpty()) {
            setGravity(Gravity.RIGHT);
            setTextColor(getResources().getColor(prefixColorResId));
            setText(suffixStr);

        } else {
            this.setVisibility(GONE);
        }

    }
}
