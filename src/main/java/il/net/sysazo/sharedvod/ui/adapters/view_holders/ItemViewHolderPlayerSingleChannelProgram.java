/*
 * Holds one program row of a single-channel list: a title, a start time and their container, all
 * filled by the adapter. On tablets both texts are indented by a fixed padding on the side where
 * reading starts. Taps and long presses on the row are routed to the supplied MyViewHolderClicks
 * callback.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderPlayerSingleChannelProgram extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  public TextView item_title_text_view, item_start_time_text_view;
  public View item_selected_indicator;
  public LinearLayout item_container;
  public ItemViewHolderPlayerSingleChannelProgram.MyViewHolderClicks myViewHolderClicks;

  public ItemViewHolderPlayerSingleChannelProgram(Context context, View view, ItemViewHolderPlayerSingleChannelProgram.MyViewHolderClicks myViewHolderClicks) {
    super(view);

    item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_player_single_channel_program_container);
    item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_player_single_channel_program_title);
    item_start_time_text_view = (TextView) view.findViewById(R.id.item_view_holder_player_single_channel_program_start_time);


    // Padding is in raw pixels and replaces all four sides, so any top or bottom padding from the
    // layout is reset to 0. Under right-to-left the 50 px goes on the right; otherwise it goes on
    // the left.
    if (Utils.isTablet(context)) {
      if (AppController.isRTL()) {
        item_title_text_view.setPadding(0, 0, 50, 0);
        item_start_time_text_view.setPadding(0, 0, 50, 0);
      } else {
        item_title_text_view.setPadding(50, 0, 0, 0);
        item_start_time_text_view.setPadding(50, 0, 0, 0);
      }
    }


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
    // True marks the long press as handled, so the row does not also deliver a short click.
    myViewHolderClicks.onLongClick(view);
    return true;
  }

  public interface MyViewHolderClicks {
    void onShortClick(View view);
    void onLongClick(View view);
  }
}
