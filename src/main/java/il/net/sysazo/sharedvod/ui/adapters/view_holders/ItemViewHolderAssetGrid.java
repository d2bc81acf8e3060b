/*
 * Holds the views of one asset tile in a grid and sizes it as a square-ish cell based on the
 * screen width. The constructor reads the display metrics through the Activity, uses a quarter of
 * the width on large screens and half on phones, and makes the height 50 pixels less than the
 * width. Short and long clicks on the item view are forwarded to MyViewHolderClicks.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderAssetGrid extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageButton item_toggle_favorites_button;

    public ProgressBar item_bookmark_progress_bar;

    public ImageView item_poster_image_view, lockBtn, playBtn;

    public TextView item_title_text_view;

    public FrameLayout item_container;

    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderAssetGrid(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);


        item_container = (FrameLayout) itemView.findViewById(R.id.item_view_holder_asset_container);
        item_poster_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_asset_poster_image_view);
        playBtn = (ImageView) itemView.findViewById(R.id.asset_play_btn);

        item_title_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_asset_title_text_view);
        item_toggle_favorites_button = (ImageButton) itemView.findViewById(R.id.item_view_holder_asset_toggle_favorites_btn);
        item_bookmark_progress_bar = (ProgressBar) itemView.findViewById(R.id.item_view_holder_asset_bookmarks_progressbar);
        lockBtn = (ImageView) itemView.findViewById(R.id.lock_button);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        int screeenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        //*************************************************************************************************
        // Setting the params of the views, according to the width divided by 4 on tablets and by 2 on phones
        //*************************************************************************************************
        // Setting the Measurements of the views
        int width;
        int containerHeight;
        // The same large-or-xlarge rule as in the static isTablet below decides four or two
        // columns' worth of width.
        if (isTablet(context)) {
            width = screenWidth / 4;
        } else
            {
            width = screenWidth / 2;
        }
        // The height does not scale with the width. For example, a 1080-pixel phone gives 540 by
        // 490, and a 1600-pixel tablet gives 400 by 350.
        containerHeight = width - 50;
        FrameLayout.LayoutParams posterImageLayoutParams = new FrameLayout.LayoutParams(width, containerHeight);
        // The container is a FrameLayout, but it gets LinearLayout params, so its parent must be a
        // LinearLayout; the poster gets FrameLayout params for the same reason.
        LinearLayout.LayoutParams containerParameters = new LinearLayout.LayoutParams(width, containerHeight);

        //*************************************************************************************************
        // Setting the correct width of the poster image view container according to the ratio (ex. 1/4 the width of the screen)
        //*************************************************************************************************
        item_container.setLayoutParams(containerParameters);
        // Both views end up exactly the same size, so the poster fills the whole tile.
        item_poster_image_view.setLayoutParams(posterImageLayoutParams);


        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);


    }


    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        // Returns true so a long press does not also trigger onShortClick.
        return true;
    }

    /**
     * True only for large and xlarge screen size classes, read from the masked screenLayout bits.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public interface MyViewHolderClicks {

        void onLongClick(View caller);

        void onShortClick(View caller);

    }
}
