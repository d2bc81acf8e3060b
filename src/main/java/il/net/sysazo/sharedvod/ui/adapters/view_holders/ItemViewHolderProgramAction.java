/*
 * Holds one action tile in a program screen: an image with a title inside a frame. The constructor
 * reads the activity's display metrics and sizes the frame and image to a third of the screen
 * width. Taps and long presses on the tile are forwarded to the supplied MyViewHolderClicks
 * callback.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderProgramAction extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  public ImageView item_image_view;
  public FrameLayout item_container;
  public TextView item_title_text_view;
  public ItemViewHolderProgramAction.MyViewHolderClicks myViewHolderClicks;

  public ItemViewHolderProgramAction(Context context, View view, ItemViewHolderProgramAction.MyViewHolderClicks myViewHolderClicks) {
    super(view);

    item_container = (FrameLayout) view.findViewById(R.id.item_view_holder_program_action_container);
    item_image_view = (ImageView) view.findViewById(R.id.item_view_holder_program_action_image_view);
    item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_program_action_name_text_view);

    // The context must be an Activity for the window manager lookup; the metrics are in pixels.
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int deviceHeight = metrics.heightPixels;
    int deviceWidth = metrics.widthPixels;

    int itemWidth = 0;
    // Either branch sets the width to a third of the display width. The image is as tall as the
    // whole display while the frame wraps its content, e.g. 1080 x 1920 gives a 360 x 1920 image
    // in a 360-wide frame.
    int itemHeight= deviceHeight;
    if (isTablet(context)) {
      itemWidth = deviceWidth / 3;
    }
    else {
      itemWidth = deviceWidth / 3;
    }


    FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

    item_container.setLayoutParams(containerLayoutParams);
    item_image_view.setLayoutParams(imageLayoutParams);

    this.myViewHolderClicks = myViewHolderClicks;
    view.setOnClickListener(this);
    view.setOnLongClickListener(this);

  }

  /**
   * Static, so it needs no holder instance. Returns true for the LARGE and XLARGE screen-size
   * buckets.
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
