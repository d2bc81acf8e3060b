/*
 * Holds one channel column of an events screen: the channel name and logo, plus a nested vertical
 * list of that channel's programs. The constructor gives the nested list a LinearLayoutManager and
 * sizes the column from the screen width, a third of it on tablets and the full width on phones,
 * keeping the height from the layout file. Clicks on the whole item go to MyViewHolderClicks, and
 * showNoProgramsMessage swaps the list for the progress-bar container.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderChannelEventsActivitySingleChannel extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


    public LinearLayout item_container;

    public RecyclerView recyclerView;

    public TextView noProgramsMsgTv;

    public TextView channelName;

    public ImageView logoImageView;


    public RelativeLayout relativeLayoutContainerOfProgressBar;

    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderChannelEventsActivitySingleChannel(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = (LinearLayout) itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_container_linear_layout);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_recycler_view);

        noProgramsMsgTv = (TextView) itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_no_programs_msg_tv);

        channelName = (TextView) itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_channel_name);
        logoImageView = (ImageView) itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_logo_image_view);
        relativeLayoutContainerOfProgressBar = (RelativeLayout) itemView.findViewById(R.id.relative_layout_container_of_progress_bar);

        // Tells the nested list that content changes never alter its own size, so adapter updates
        // do not relayout it.
        recyclerView.setHasFixedSize(true);
        // The default orientation is vertical, so programs stack top to bottom inside the column.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);


        this.myViewHolderClicks = myViewHolderClicks;
        // These listeners are on the holder's root view; touches that the nested list handles
        // itself may not reach them.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        int screeenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        int width;
        LinearLayout.LayoutParams containerParameters;
        // Uses Utils.isTablet rather than this class's own isTablet method.
        if (Utils.isTablet(context)) {// Tablet
            logoImageView.setVisibility(View.VISIBLE);
            width = screenWidth / 3;
            // The height is copied from the container's existing params, so only the width
            // changes; the container must already have params from its layout file at this point.
            containerParameters = new LinearLayout.LayoutParams(width, item_container.getLayoutParams().height);
            // The 50-pixel top padding is added only on tablets, where the logo is also shown.
            item_container.setPadding(0, 50, 0, 0);
        } else {// Phone
            // On phones each column spans the full screen width.
            width = screenWidth;
            containerParameters = new LinearLayout.LayoutParams(width, item_container.getLayoutParams().height);
        }
        item_container.setLayoutParams(containerParameters);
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

    /**
     * GONE removes the list from the layout, so the shown container can take its space.
     */
    public void showNoProgramsMessage() {
        recyclerView.setVisibility(View.GONE);
        relativeLayoutContainerOfProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Large and xlarge screen layouts count as tablets; the constructor relies on Utils.isTablet
     * instead of this method.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public interface MyViewHolderClicks {

        void onLongClick(View caller);

        void onShortClick(View caller);

    }
}
