/*
 * A text view built in code: the five-argument constructor applies the content through init. The
 * XML constructors leave the view as inflated until init is called.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Shows only the text, right-aligned, in the given color; an empty text hides the view
 * entirely.
 */
public class ContentTextView extends AppCompatTextView {
    public ContentTextView(Context context, int textSize, int textColorResId,
                           String fontPath, String text, boolean isBold) {
        super(context);
        init(textSize, textColorResId, fontPath, text, isBold);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(int textSize, int textColorResId,
                     String fontPath, String text, boolean isBold) {

        // text must not be null.
        if (!text.isEmpty()) {
            setGravity(Gravity.RIGHT);
            setTextColor(getResources().getColor(textColorResId));
            setText(text);

        } else {
            // GONE, unlike INVISIBLE, also frees the view's space, so an empty text leaves no
            // blank row. Nothing here makes the view visible again, so a later init with non-empty
            // text leaves it hidden.
            this.setVisibility(GONE);
        }

    }
}
