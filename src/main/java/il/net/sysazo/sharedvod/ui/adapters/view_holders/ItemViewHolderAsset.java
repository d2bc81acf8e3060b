/*
 * Holds the views of one asset poster tile, sizes the tile from the screen width, and forwards
 * clicks to a callback. The constructor reads the display metrics through the Activity's window
 * manager, then picks a width by screen class, tablet or phone, and derives the height with a
 * 239:288 ratio. Short and long clicks on the whole item view go to MyViewHolderClicks, and long
 * clicks are consumed.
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

public class ItemViewHolderAsset extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageButton item_toggle_favorites_button;

    public ProgressBar item_bookmark_progress_bar;

    public ImageView item_availability_indicator_image_view;

    public ImageView item_poster_image_view, lockBtn, playBtn;

    public TextView item_title_text_view;

    public LinearLayout item_container;

    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderAsset(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);

        item_container = (LinearLayout) itemView.findViewById(R.id.item_view_holder_favorite_container);
        item_poster_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_favorite_poster_image_view);
        playBtn = (ImageView) itemView.findViewById(R.id.play_btn);

        item_title_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_favorite_title_text_view);
        item_toggle_favorites_button = (ImageButton) itemView.findViewById(R.id.item_view_holder_favorite_toggle_favorites_btn);
        item_bookmark_progress_bar = (ProgressBar) itemView.findViewById(R.id.item_view_holder_favorite_bookmarks_progressbar);
        lockBtn = (ImageView) itemView.findViewById(R.id.lock_button);

        //*************************************************************************************************
        // get devise measurement display and determine containers to inflated in cacular layout   of scrren dimensions and size
        //*************************************************************************************************
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Pixel sizes of the default display; only the width affects the layout below.
        int screeenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        int width;
        int containerHeight;
        //*************************************************************************************************
        // Setting the params of the views, according to a fraction of the screen width
        //*************************************************************************************************


        if (isTablet(context)) {// Tablet
            // Large screens: a sixth of the width plus 50 pixels. For example, 1200 pixels gives
            // 250 wide and 250 * 239 / 288 = 207 high.
            width = (screenWidth / 6) + 50;
            //*************************************************************************************************
            // Setting the correct height of the container - ratio 239/288
            //*************************************************************************************************
            containerHeight = (width * 239) / 288;
        } else {// Phone
            // Phones: a third of the width plus 100 pixels. For example, 1080 pixels gives 460
            // wide and 460 * 239 / 288 = 381 high, after integer truncation.
            width = (screenWidth / 3) + 100;
            containerHeight = (width * 239) / 288;
        }

        // Container and poster share the same size, each with the params class of its parent
        // layout.
        FrameLayout.LayoutParams posterImageLayoutParams = new FrameLayout.LayoutParams(width, containerHeight);
        LinearLayout.LayoutParams containerParameters = new LinearLayout.LayoutParams(width, containerHeight);

        //*************************************************************************************************
        // Setting the correct width of the poster image view container according to the ratio
        //*************************************************************************************************
        item_container.setLayoutParams(containerParameters);
        item_poster_image_view.setLayoutParams(posterImageLayoutParams);

        this.myViewHolderClicks = myViewHolderClicks;
        // The callback receives the whole item view, so the caller has to map it back to an item
        // itself.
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
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }

    /**
     * Masks the size bits out of screenLayout and counts large and xlarge as tablets; normal and
     * small screens give false.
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
