/*
 * Holds one channel entry of an EPG view: a container with a logo and a nested vertical
 * RecyclerView. The constructor looks up the views, gives the nested list its own
 * LinearLayoutManager, and routes clicks and long clicks on the whole item to the
 * MyViewHolderClicks callback passed in. It then fixes the container width from the screen width
 * and the device size class.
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

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderEPGChannel extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {


    public LinearLayout item_container;
    public RecyclerView recyclerView;
    public ImageView logoImageView;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderEPGChannel(Context context, View view, MyViewHolderClicks myViewHolderClicks) {
        super(view);

        item_container = (LinearLayout)
                view.findViewById(R.id.item_view_holder_epg_channel_fragment_container_linear_layout);
        recyclerView = (RecyclerView)
                view.findViewById(R.id.item_view_holder_epg_channel_fragment_recycler_view);
        logoImageView = (ImageView)
                view.findViewById(R.id.item_view_holder_epg_channel_fragment_logo_image_view);

        // A RecyclerView shows no items without a layout manager; LinearLayoutManager(context)
        // arranges them vertically. Each holder creates its own, since one manager cannot serve
        // two RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        this.myViewHolderClicks = myViewHolderClicks;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // Reads the Activity window's default display metrics, so context must be an Activity or
        // the cast throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int containerWidth;
        // Tablet width is a sixth of the screen plus 100; phone width is half the screen minus 50.
        // Examples: 1920 gives 420 and 1080 gives 490. The offsets are raw pixels and are not
        // scaled by density.
        if (isTablet(context)){
            containerWidth = (width/6) + 100 ;
        }
        else{
            containerWidth = (width/2) - 50  ;
        }
        // MATCH_PARENT makes the container span the full height of its parent.
        LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(containerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        item_container.setLayoutParams(containerLP);
    }


    public interface MyViewHolderClicks {
        void onShortClick(View caller);
        void onLongClick(View caller);
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        myViewHolderClicks.onLongClick(v);
        return true;
    }
    /**
     * An instance method here, unlike the static copies in the other holders, so it needs a holder
     * to call; the test itself is the same.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }
}
