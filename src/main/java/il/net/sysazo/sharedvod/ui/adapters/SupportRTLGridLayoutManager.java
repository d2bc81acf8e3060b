/*
 * Grid layout manager whose layout direction comes from the app-wide AppController.isRTL setting
 * instead of the RecyclerView's own direction, so grid columns follow that setting; the
 * constructors only pass their arguments through.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import il.net.sysazo.sharedvod.AppController;

public class SupportRTLGridLayoutManager extends GridLayoutManager {

    public SupportRTLGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SupportRTLGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SupportRTLGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    protected boolean isLayoutRTL() {
        return AppController.isRTL();
    }

}
