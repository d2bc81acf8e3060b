/*
 * Holds one program entry of the player pager and exposes its container, start-time and name views
 * for the adapter to fill. Taps and long presses on the whole row go to the MyViewHolderClicks
 * callback given at construction.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderPlayerPagerProgram extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  public TextView programNameTv, programStartTimeTV;
  public LinearLayout item_container;
  public ItemViewHolderPlayerPagerProgram.MyViewHolderClicks myViewHolderClicks;

  public ItemViewHolderPlayerPagerProgram(Context context, View view, ItemViewHolderPlayerPagerProgram.MyViewHolderClicks myViewHolderClicks) {
    super(view);

        // Each id must exist in the inflated layout, or the field stays null and later use of it
        // fails.
        item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_player_pager_program_container_linear_layout);
        programStartTimeTV = (TextView) view.findViewById(R.id.item_view_holder_player_pager_program_start_time_tv);
        programNameTv = (TextView) view.findViewById(R.id.item_view_holder_player_pager_program_name_tv);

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
    // Returning true consumes the long press, so no short click fires after it. The callback must
    // be non-null or this throws.
    myViewHolderClicks.onLongClick(view);
    return true;
  }

  public interface MyViewHolderClicks {
    void onShortClick(View view);
    void onLongClick(View view);
  }
}
