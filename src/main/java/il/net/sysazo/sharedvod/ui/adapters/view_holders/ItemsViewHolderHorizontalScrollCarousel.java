/*
 * Holds one carousel row: a category title, a horizontal list of items and a view-more area with
 * its own container and image. The adapter fills these public views after lookup. The holder
 * itself only sends taps and long presses on the whole row to the supplied MyViewHolderClicks
 * callback.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

  public class ItemsViewHolderHorizontalScrollCarousel extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public LinearLayout item_container, item_view_more_container;
    public TextView category_item_name;
    public ItemsViewHolderHorizontalScrollCarousel.MyViewHolderClicks myViewHolderClicks;
    public RecyclerView horizontal_recycler;
    public ImageView item_view_more_image_view;

    public ItemsViewHolderHorizontalScrollCarousel(Context context, View view, ItemsViewHolderHorizontalScrollCarousel.MyViewHolderClicks myViewHolderClicks) {
      super(view);

      // Every id must be present in the inflated layout, or the matching field is null.
      item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_horizontal_scroll_series_item_container);
      item_view_more_container = (LinearLayout) view.findViewById(R.id.item_view_holder_horizontal_scroll_series_view_more_container);
      category_item_name = (TextView) view.findViewById(R.id.item_view_holder_horizontal_scroll_series_view_more_title_text_view);
      horizontal_recycler = (RecyclerView) view.findViewById (R.id.item_view_holder_horizontal_scroll_series_recycler_view);
      item_view_more_image_view = (ImageView) view.findViewById(R.id.item_view_holder_horizontal_scroll_series_view_more_image_view);

      this.myViewHolderClicks = myViewHolderClicks;

      view.setOnClickListener(this);
      view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
      myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
      // The long press is reported and consumed, so no short click follows it; the callback must
      // be non-null.
      myViewHolderClicks.onLongClick(view);
      return true;
    }

    /**
     * Both methods receive the row's root view, since that is the view the listeners are set on,
     * not a child.
     */
    public interface MyViewHolderClicks {
      void onShortClick(View view);
      void onLongClick(View view);
    }

}
