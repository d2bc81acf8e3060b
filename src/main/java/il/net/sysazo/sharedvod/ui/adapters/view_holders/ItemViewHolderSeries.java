/*
 * Holds one series tile for a horizontal row: a poster, an availability badge, a title, a
 * favorites button and a more label inside a frame. The constructor picks the tile width from the
 * display width and the screen-size bucket and derives the height from a fixed 239:288 ratio. On
 * tablets it also shrinks the title text by an amount that depends on the app flavor. Taps and
 * long presses on the whole tile go to the supplied MyViewHolderClicks callback.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

public class ItemViewHolderSeries extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  public FrameLayout item_container;
  public ImageView item_poster_image_view;
  public ImageView item_availability_indicator_image_view;
  public TextView item_title_text_view, item_more_text_view;
  public ImageButton item_toggle_favorites_button;
  public ItemViewHolderSeries.MyViewHolderClicks myViewHolderClicks;


  public ItemViewHolderSeries(Context context, View view, ItemViewHolderSeries.MyViewHolderClicks myViewHolderClicks) {
    super(view);

    item_container = (FrameLayout) view.findViewById(R.id.item_view_holder_series_container);
    item_poster_image_view = (ImageView) view.findViewById(R.id.item_view_holder_series_poster_image_view);
    item_availability_indicator_image_view = (ImageView) view.findViewById(R.id.item_view_holder_series_availability_indicator_iv);
    item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_series_title_text_view);
    item_toggle_favorites_button = (ImageButton) view.findViewById(R.id.item_view_holder_series_toggle_favorites_btn);
    item_more_text_view = (TextView) view.findViewById(R.id.more_text_view);

    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int deviceHeight = metrics.heightPixels;
    int deviceWidth = metrics.widthPixels;

    int itemWidth = 0;
    int itemHeight = 0;
    // Tablet: 2048 / 6 + 50 = 391 wide and 391 * 239 / 288 = 324 high after truncation.
    if (isTablet(context)) {
      itemWidth = deviceWidth / 6 + 50;
      itemHeight = itemWidth * 239 / 288;
      // getTextSize is in pixels; dividing by scaledDensity turns it into sp, which
      // setTextSize(float) expects. It then takes 3 sp off for one flavor and 5 sp for every
      // other, e.g. 42 px at density 3 is 14 sp, which becomes 11 or 9 sp.
      if (AppController.getFlavoreName().equals("tricom"))
        item_title_text_view.setTextSize(item_title_text_view.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity - 3);
      else
        item_title_text_view.setTextSize(item_title_text_view.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity - 5);
    } else {
      // Phone: 1080 / 3 + 100 = 460 wide and 460 * 239 / 288 = 381 high.
      itemWidth = deviceWidth / 3 + 100;
      itemHeight = itemWidth * 239 / 288;
    }
    // The frame and the poster get the same pixel box, so the poster fills the tile.
    FrameLayout.LayoutParams posterLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

    item_container.setLayoutParams(containerLayoutParams);
    item_poster_image_view.setLayoutParams(posterLayoutParams);

    this.myViewHolderClicks = myViewHolderClicks;

    view.setOnClickListener(this);
    view.setOnLongClickListener(this);
  }

  /**
   * Returns true for the LARGE and XLARGE screen-size buckets.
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
    myViewHolderClicks.onLongClick(view);
    return true;
  }

  public interface MyViewHolderClicks {
    void onShortClick(View view);
    void onLongClick(View view);
  }
}
