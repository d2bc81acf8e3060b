/*
 * Builds a grid cell for a favorite channel. The cell is an outer container holding an image
 * frame, and that frame holds a full-size current-program image and a half-size centered poster.
 * The constructor finds the child views and derives every size from Utils.getWidth and
 * Utils.getHeight, choosing a tablet or phone branch through isTablet. It then applies the layout
 * params, passes the favorites button to Utils.increaseTouchHitArea, and routes short and long
 * taps on the whole cell to the MyViewHolderClicks receiver. Sizes are computed only once, so they
 * reflect the screen at the time the holder is created.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * View holder item for holding all bookmarks data from the full list.
 * All view buttons in the holder can be adjusted here.
 */

public class ItemViewHolderFavoriteChannelGrid extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                                          View.OnLongClickListener
{
    //region Fields
    public LinearLayout item_container;
    public LinearLayout item_view_holder_favorite_channel_container;
    public FrameLayout item_view_holder_image_container;
    public ImageView item_current_program_image_view;
    public ImageView item_poster_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar progressBar;
    public ImageView item_availability_indicator_image_view;
    /**
     * Receives every tap on this cell. It is assigned before the listeners are registered, so no
     * tap can reach the holder earlier.
     */
    public MyViewHolderClicks myViewHolderClicks;
    //endregion

    //region Constructor
    public ItemViewHolderFavoriteChannelGrid(Context context, final View itemView, MyViewHolderClicks myViewHolderClicks)
    {
        super(itemView);
        /////
        item_container = itemView.findViewById(R.id.item_view_holder_favorite_channel_container);
        /////
        item_view_holder_image_container = itemView.findViewById(R.id.item_view_holder_image_container);
        item_current_program_image_view = itemView.findViewById(R.id.item_view_holder_channel_current_program_image_view);
        item_poster_image_view = itemView.findViewById(R.id.item_view_holder_favorite_channel_poster_image_view);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_favorite_channel_title_text_view);
        item_toggle_favorites_button = itemView.findViewById(R.id.item_view_holder_favorite_channel_toggle_favorites_btn);
        progressBar = itemView.findViewById(R.id.item_view_holder_channel_bookmarks_progressbar);
        item_availability_indicator_image_view = itemView.findViewById(R.id.item_view_holder_channel_availability_indicator_iv);
        ///
        // Custom sizing
        ///
        int screenHeight;
        int screenWidth;
        int finalHeight;
        int finalWidth;
        int posterHeight;
        int posterWidth;
        int containerHeight;
        // The context is cast to Activity for the Utils size helpers, so it must be an Activity or
        // construction throws ClassCastException.
        Activity activity = (Activity) context;
        screenHeight = Utils.getHeight(activity);
        screenWidth = Utils.getWidth(activity);
        // Both branches keep a 16:9 frame and a poster at half of each side; only the column share
        // (one fifth or one half) and the container height differ. Example for a phone with width
        // 1080 and height 1920: the frame is 540 by 540*9/16 = 303, the poster is 270 by 151, and
        // the container is 1920/4.8 = 400 high.
        if (isTablet(context))
        {
            finalWidth = screenWidth / 5;
            finalHeight = (finalWidth * 9 / 16);
            posterWidth = finalWidth / 2;
            posterHeight = finalHeight / 2;
            // On tablets the container height is a quarter of the height from Utils.getHeight,
            // independent of the frame width.
            containerHeight = screenHeight / 4;
        }
        else // isPhone
        {
            finalWidth = screenWidth / 2;
            finalHeight = (finalWidth * 9 / 16);
            posterWidth = finalWidth / 2;
            posterHeight = finalHeight / 2;
            // The int cast truncates the double division, so a height of 1000 gives 208 rather
            // than 208.33.
            containerHeight = (int)(screenHeight / 4.8);
        }
        ///
        FrameLayout.LayoutParams posterFrameLayoutParams = new FrameLayout.LayoutParams(posterWidth, posterHeight);
        LinearLayout.LayoutParams linetFrameLayoutParams = new LinearLayout.LayoutParams(finalWidth, finalHeight);
        FrameLayout.LayoutParams currentProgramImageParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);
        // Gravity CENTER centers the smaller poster in its FrameLayout parent; without it, the
        // poster would sit at the top-start corner.
        posterFrameLayoutParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(finalWidth, containerHeight);
        // The frame and the current-program image share the frame size, while the outer container
        // keeps the same width but is containerHeight tall. Each params class has to match the
        // type of that view's parent layout.
        item_view_holder_image_container.setLayoutParams(linetFrameLayoutParams);
        item_current_program_image_view.setLayoutParams(currentProgramImageParams);
        item_poster_image_view.setLayoutParams(posterFrameLayoutParams);
        item_container.setLayoutParams(linearLayoutParams);
        // The favorites button goes to Utils.increaseTouchHitArea with 15 for each of the four
        // values.
        Utils.increaseTouchHitArea(item_toggle_favorites_button, 15, 15, 15, 15);
        /////
        this.myViewHolderClicks = myViewHolderClicks;
        // The listeners are on the root view, so callbacks receive itemView rather than the child
        // that was touched.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }
    //endregion

    //region onClick
    @Override
    public void onClick(View view)
    {
        this.myViewHolderClicks.onShortClick(view);
    }
    //endregion

    //region onLongClick
    @Override
    public boolean onLongClick(View view)
    {
        this.myViewHolderClicks.onLongClick(view);
        return true; // Consume the long click so no short click follows
    }
    //endregion

    //region isTablet
    public static boolean isTablet(Context context)
    {
        // Large and xlarge screen-size buckets count as tablets, because the masked bits are
        // compared with SCREENLAYOUT_SIZE_LARGE using >=.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    //endregion

    //region Interface
    public interface MyViewHolderClicks
    {
        /**
         * Called on a plain tap, with the cell root as caller.
         */
        void onShortClick(View caller);

        /**
         * Called on a long press, before onLongClick returns true.
         */
        void onLongClick(View caller);
    }
    //endregion
}
