/*
 * A RecyclerView that gives each child a grid row and column, so a GridLayoutAnimationController
 * can stagger children by row and column. Positions come from the GridLayoutManager's span count.
 * Without an adapter, or with another layout manager, the default list parameters are used.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child,
                                                   ViewGroup.LayoutParams params, int index, int count) {
        LayoutManager lm = getLayoutManager();
        if (getAdapter() == null || !(lm instanceof GridLayoutManager)) {
            super.attachLayoutAnimationParameters(child, params, index, count);
            return;
        }
        // Reuses the parameters object already attached to the child, creating one only the first
        // time.
        GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params
                .layoutAnimationParameters;
        if (animationParams == null) {
            animationParams = new GridLayoutAnimationController.AnimationParameters();
            params.layoutAnimationParameters = animationParams;
        }
        animationParams.count = count;
        animationParams.index = index;
        animationParams.columnsCount = ((GridLayoutManager) lm).getSpanCount();
        // Rounded up, so a partial row is counted.
        animationParams.rowsCount = (count + animationParams.columnsCount - 1) / animationParams.columnsCount;
        // Positions are counted back from the last child, so the last row is full and any partial
        // row sits at the top. For count 7 and 3 columns, rowsCount is 3: index 6 maps to row 2,
        // column 2, and index 0 maps to row 0, column 2.
        final int invertedIndex = count - 1 - index;
        animationParams.column = animationParams.columnsCount - 1 - (invertedIndex % animationParams.columnsCount);
        animationParams.row = animationParams.rowsCount - 1 - invertedIndex / animationParams.columnsCount;
    }
}
