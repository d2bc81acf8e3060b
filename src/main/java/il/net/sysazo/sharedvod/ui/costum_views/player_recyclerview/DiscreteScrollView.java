package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that settles with one item in its centre and reports that item to its
 * OnItemChangedListeners whenever it changes, after a swipe, a fling or scrollToPosition.
 * Side padding of half the free width lets the first and last items reach the centre.
 */
public class DiscreteScrollView extends RecyclerView {

    private LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = 300;
    private boolean slideOnFling = false;
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    private final LinearSnapHelper snapHelper = new LinearSnapHelper() {
        @Override
        public int findTargetSnapPosition(LayoutManager lm, int velocityX, int velocityY) {
            int target = super.findTargetSnapPosition(lm, velocityX, velocityY);
            // Without slideOnFling a fling moves one item at most.
            if (slideOnFling || target == NO_POSITION || currentPosition == NO_POSITION) {
                return target;
            }
            return Math.max(currentPosition - 1, Math.min(currentPosition + 1, target));
        }

        @Override
        protected SmoothScroller createScroller(LayoutManager lm) {
            return new LinearSmoothScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                    action.update(distance[0], distance[1], itemTransitionTimeMillis, new DecelerateInterpolator());
                }
            };
        }
    };

    public DiscreteScrollView(Context context) {
        super(context);
        init();
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The snap helper may already have started settling, so the state is read back.
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    reportCurrentItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                transformItems();
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerViewOrientation);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        transformItems();
    }

    /**
     * How long a fling takes to settle on its item.
     */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    /**
     * When true a fling may pass several items; when false it moves to the next item at most.
     */
    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.remove(listener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    /**
     * Centres the item at once; listeners hear of it after the next layout.
     */
    @Override
    public void scrollToPosition(int position) {
        stopScroll();
        pendingPosition = position;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    int getCurrentItem() {
        return currentPosition;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (updateSidePadding()) {
            // The items are laid out again at once in the room the new padding leaves.
            super.onLayout(changed, l, t, r, b);
        }
        pendingPosition = NO_POSITION;
        transformItems();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            reportCurrentItem();
        }
    }

    /**
     * Sets the side padding to half the width left around an item and, when it changed, puts the
     * item to keep at the padded start, which is the centre. Returns whether it changed.
     */
    private boolean updateSidePadding() {
        View child = getChildAt(0);
        if (child == null) {
            return false;
        }
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        int childWidth = layoutManager.getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
        int padding = Math.max(0, (getWidth() - childWidth) / 2);
        if (padding == getPaddingLeft() && padding == getPaddingRight()) {
            return false;
        }
        if (pendingPosition == NO_POSITION) {
            pendingPosition = currentPosition != NO_POSITION ? currentPosition : layoutManager.findFirstVisibleItemPosition();
        }
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        layoutManager.scrollToPositionWithOffset(pendingPosition, 0);
        return true;
    }

    private void reportCurrentItem() {
        View snapView = snapHelper.findSnapView(layoutManager);
        int position = snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(snapView);
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    /**
     * Hands each item its distance from the centre in item widths: 0 in the centre, 1 or -1 for
     * a neighbour.
     */
    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            itemTransformer.transformItem(child, (childCentre - centre) / Math.max(1, child.getWidth()));
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
