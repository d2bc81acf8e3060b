/*
 * Holds one day entry of an EPG day selector: a container, a title and a selected-state indicator.
 * At creation it sets the container width so seven entries fit across a tablet screen and two and
 * a half across a phone. Short and long presses go to the MyViewHolderClicks callback passed in.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * The View holder for a single days in EPG menu
 */
public class ItemViewHolderEpgDay extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {

    /**
     * Kept so getScreenWidth can reach the Activity after construction.
     */
    private Context context;
    public LinearLayout item_container;
    public TextView item_title_text_view;
    public View item_selected_indicator;


    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderEpgDay(Context context, View view, MyViewHolderClicks myViewHolderClicks) {
        super(view);
        this.context = context;
        item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_epg_day_item_container);
        item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_epg_day_item_text_view);
        item_selected_indicator = view.findViewById(R.id.item_view_holder_epg_day_item_selected_indicator);


        this.myViewHolderClicks = myViewHolderClicks;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // Changes the width on the inflated layout params in place rather than replacing them, so
        // the height and other values from the layout are kept; the container must already have
        // params from inflation. Examples: 1920/7 gives 274 on a tablet, and 1080/2.5 gives 432 on
        // a phone.
        if (Utils.isTablet(context)){
            item_container.getLayoutParams().width = getScreenWidth()/7;
        }else{
            item_container.getLayoutParams().width = (int) (getScreenWidth()/2.5);
        }
    }

    /**
     * Reads the default display width through the stored context, which must be an Activity or the
     * cast throws ClassCastException.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View caller);


        void onLongClick(View caller);
    }


    @Override
    public void onClick(View v) {
        myViewHolderClicks.onShortClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        myViewHolderClicks.onLongClick(v);
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }
}
