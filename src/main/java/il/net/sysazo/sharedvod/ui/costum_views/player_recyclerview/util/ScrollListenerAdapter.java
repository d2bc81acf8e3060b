/*
 * Wraps a plain scroll listener so it can be registered where a scroll state change listener is
 * expected. Only scroll progress is forwarded, and start and end events are dropped.
 */
package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.util;

import android.support.v7.widget.RecyclerView;

import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;

public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.ScrollStateChangeListener<T> {

    private DiscreteScrollView.ScrollListener<T> adaptee;

    public ScrollListenerAdapter(DiscreteScrollView.ScrollListener<T> adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent) {
        adaptee.onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newCurrent);
    }

    @Override
    public void onScrollEnd(T currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScrollStart(T currentItemHolder, int adapterPosition) {

    }

    /**
     * Two wrappers are equal when their wrapped listeners are equal. Any other object falls back
     * to Object identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScrollListenerAdapter) {
            ScrollListenerAdapter that = (ScrollListenerAdapter) obj;
            return this.adaptee.equals(that.adaptee);
        }
        return super.equals(obj);
    }
}
