/*
 * Holds one search result tile: a poster with a title inside a frame. The constructor sizes the
 * frame and the poster to the same box, taken from the activity's display width and the
 * screen-size bucket. Taps and long presses are forwarded to the supplied MyViewHolderClicks
 * callback.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderSearchItem extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  public ImageView item_poster_image_view;
  public TextView item_title_text_view;
  public FrameLayout item_container;
  public ItemViewHolderSearchItem.MyViewHolderClicks myViewHolderClicks;

  public ItemViewHolderSearchItem(Context context, View view, ItemViewHolderSearchItem.MyViewHolderClicks myViewHolderClicks) {
    super(view);

    item_container = (FrameLayout) view.findViewById(R.id.item_view_holder_search_item_container);
    item_poster_image_view = (ImageView) view.findViewById(R.id.item_view_holder_search_item_image_view);
    item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_search_item_title_text_view);


    // Requires an Activity context for the window manager lookup.
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int deviceHeight = metrics.heightPixels;
    int deviceWidth = metrics.widthPixels;
    int itemWidth = 0;
    int itemHeight = 0;
    // Tablets fit five tiles across, with the height 80 px under the width; phones fit two, with
    // the height 50 px under. A 2048-wide tablet gives 409 x 329 and a 1080-wide phone gives 540 x
    // 490.
    if (isTablet(context)) {
      itemWidth = deviceWidth / 5;
      itemHeight = itemWidth - 80;
    }
    else {
      itemWidth = deviceWidth / 2;
      itemHeight = itemWidth - 50;
    }
    FrameLayout.LayoutParams posterLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

    item_container.setLayoutParams(containerLayoutParams);
    item_poster_image_view.setLayoutParams(posterLayoutParams);

    this.myViewHolderClicks = myViewHolderClicks;
    view.setOnClickListener(this);
    view.setOnLongClickListener(this);

  }

  /**
   * Compares the masked screen-size bucket with LARGE, so large and extra-large screens both count
   * as tablets.
   */
  public static boolean isTablet(Context context) {
    return (context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  @Override
  public void onClick(View view) {
    myViewHolderClicks.onShortClick(view);
  }

  @Override
  public boolean onLongClick(View view) {
    // Returns true so a long press is not also delivered as a short click.
    myViewHolderClicks.onLongClick(view);
    return true;
  }

  public interface MyViewHolderClicks {
    void onShortClick(View view);
    void onLongClick(View view);
  }
}
