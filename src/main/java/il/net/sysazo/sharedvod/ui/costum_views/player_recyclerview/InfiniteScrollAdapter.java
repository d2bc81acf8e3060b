/*
 * Reports Integer.MAX_VALUE items for a non-empty wrapped adapter and forwards view creation,
 * binding and view types to it, reducing each position modulo the real count. Every change the
 * wrapped adapter reports is passed on as a full refresh. The attached DiscreteScrollView is held
 * only from attach to detach, to jump to the start and to read the current item in
 * getClosestPosition.
 */
package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Repeats a wrapped adapter's items without end in both directions. Positions of this adapter are
 * virtual: getRealPosition maps one to the wrapped adapter, getClosestPosition maps back. The
 * list starts in the middle of the virtual range, on the wrapped adapter's first item.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * 1073741823, leaving about a billion positions of room in either direction.
     */
    private static final int CENTER = Integer.MAX_VALUE / 2;

    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView recyclerView;

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                // The count test comes first because getStartPosition divides by it. The jump
                // happens only while the current item is below the real count, so a list already
                // placed mid-range keeps its place.
                if (recyclerView != null && wrapped.getItemCount() > 0
                        && recyclerView.getCurrentItem() < wrapped.getItemCount()) {
                    recyclerView.scrollToPosition(getStartPosition());
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // One real item sits at countless virtual positions, so ranged changes cannot be
                // translated and a full refresh is sent instead.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof DiscreteScrollView) {
            this.recyclerView = (DiscreteScrollView) recyclerView;
        }
        if (wrapped.getItemCount() > 0) {
            recyclerView.scrollToPosition(getStartPosition());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealPosition(int position) {
        int count = wrapped.getItemCount();
        // For example, with 5 items, position 1073741822 gives real item 2.
        return count == 0 ? RecyclerView.NO_POSITION : position % count;
    }

    /**
     * The virtual position of the wrapped adapter's item at realPosition that lies nearest to the
     * current item.
     */
    public int getClosestPosition(int realPosition) {
        int count = wrapped.getItemCount();
        if (count == 0) {
            return RecyclerView.NO_POSITION;
        }
        int current = recyclerView != null && recyclerView.getCurrentItem() != RecyclerView.NO_POSITION
                ? recyclerView.getCurrentItem() : getStartPosition();
        // Takes the same real item within the current cycle and shifts it a cycle when it is more
        // than half a cycle away. With 5 items, current 1073741820 and realPosition 4 give
        // 1073741824, which is 4 ahead, so the result is 1073741819.
        int closest = current - getRealPosition(current) + realPosition;
        if (closest - current > count / 2) {
            closest -= count;
        } else if (current - closest > count / 2) {
            closest += count;
        }
        return closest;
    }

    private int getStartPosition() {
        // Rounds CENTER down to a multiple of the count so the start shows real item 0; with 5
        // items, 1073741823 % 5 is 3, giving 1073741820.
        return CENTER - CENTER % wrapped.getItemCount();
    }
}
