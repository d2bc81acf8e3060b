/*
 * Binds one promotions row of a RecyclerView by finding a LinearLayout container and a nested
 * horizontal RecyclerView in the item view. Taps and long presses on the whole item go to the
 * MyViewHolderClicks callback passed in. The callback is stored before the listeners are attached,
 * so the first click already reaches it.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import il.net.sysazo.sharedvod.R;

public class ItemsViewHolderPromotions extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public LinearLayout item_container;
    public RecyclerView horizontal_recycler;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemsViewHolderPromotions(Context context, View itemView, ItemsViewHolderPromotions.MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = (LinearLayout) itemView.findViewById(R.id.item_view_holder_promotions_item_container);
        horizontal_recycler = (RecyclerView) itemView.findViewById(R.id.item_view_holder_promotions_recycler_view);
        this.myViewHolderClicks = myViewHolderClicks;

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener((View.OnLongClickListener) this);
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        return true;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View view);

        void onLongClick(View view);
    }
}
