/*
 * Holds one channel row in the player: a logo, a channel name, a nested vertical list and a white
 * line, each looked up once from the inflated view. The constructor sizes the row and the line
 * from the activity's dimensions, then sends taps and long presses on the whole row to the
 * MyViewHolderClicks callback the adapter passes in. That callback must be non-null before any tap
 * arrives.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderPlayerChannel extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  private final LinearLayout whiteLine;
  public RecyclerView recyclerView;
  public ImageView logoImageView;
  public TextView channelName;
  public LinearLayout item_container;
  public ItemViewHolderPlayerChannel.MyViewHolderClicks myViewHolderClicks;


  public ItemViewHolderPlayerChannel(Context context, View view, ItemViewHolderPlayerChannel.MyViewHolderClicks myViewHolderClicks) {
    super(view);

    whiteLine = (LinearLayout) view.findViewById(R.id.white_line);

    item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_player_channel_fragment_container_linear_layout);
    recyclerView = (RecyclerView) view.findViewById(R.id.item_view_holder_player_channel_fragment_recycler_view);
    logoImageView = (ImageView) view.findViewById(R.id.item_view_holder_player_channel_fragment_logo_image_view);
    channelName = (TextView) view.findViewById(R.id.item_view_holder_player_channel_fragment_channel_name);


    // Declares that adapter content changes do not resize the nested list, so it can skip a full
    // re-layout. The default LinearLayoutManager stacks the list's items vertically.
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(mLayoutManager);

    this.myViewHolderClicks = myViewHolderClicks;
    view.setOnClickListener(this);
    view.setOnLongClickListener(this);

    // The context must be an Activity or this cast throws; the width and height come from Utils
    // for that activity.
    Activity a = (Activity) context;
    int deviceWidth = Utils.getWidth(a);
    int deviceHeight = Utils.getHeight(a);

    // The row is a third of the width and 1/1.2 of the height, e.g. 1080 x 1920 gives 360 x 1600.
    // The line gets 1080 / 3.5 = 308 px after truncation.
    int finalWidth = deviceWidth / 3;
    int finalHeight = (int) (deviceHeight/1.2f);

    int whiteLineWidth = (int) (deviceWidth/3.5f);

    // The params object is edited in place and handed back through setLayoutParams so the view
    // requests a new layout with the new width.
    whiteLine.getLayoutParams().width = whiteLineWidth;
    whiteLine.setLayoutParams(whiteLine.getLayoutParams());

    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(finalWidth, finalHeight);
    item_container.setLayoutParams(containerLayoutParams);

  }

  /**
   * The masked screen size is compared with >=, so LARGE and XLARGE buckets both count.
   */
  public boolean isTablet(Context context) {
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
