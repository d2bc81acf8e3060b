/*
 * Holds one program row in a single-day EPG list, with a container, a title and a start-time text
 * view found once in the constructor. Taps and long presses on the whole row are passed unchanged
 * to the MyViewHolderClicks callback supplied by the caller. That callback must be non-null, since
 * neither handler checks it.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

/**
 * ItemViewHolderEpgSingleDayProgram
 * Class which contains fields for an item view holder in a program list.
 */
public class ItemViewHolderEpgSingleDayProgram extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {

    public LinearLayout item_container;
    public View item_selected_indicator;
    public TextView item_title_text_view;
    public TextView item_start_time_text_view;

    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderEpgSingleDayProgram(Context context, View view, MyViewHolderClicks myViewHolderClicks) {
        super(view);
        item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_single_day_program_container);
        item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_single_day_program_title);
        item_start_time_text_view = (TextView) view.findViewById(R.id.item_view_holder_single_day_program_start_time);
        this.myViewHolderClicks = myViewHolderClicks;

        // Listeners are attached only to the root view, so child views keep their own press
        // handling.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        myViewHolderClicks.onLongClick(v);
        // Returning true consumes the long press, so the row does not also report a short click.
        return true;
    }
    public interface MyViewHolderClicks {
        void onShortClick(View caller);
        void onLongClick(View caller);
    }
}
