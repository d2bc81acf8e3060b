/*
 * Binds one movie poster cell for a grid layout. It finds the same view ids as ItemViewHolderMovie
 * but uses different margins and does not enlarge the favorites button's touch area. The
 * constructor reads the default display's pixel width, picks a tablet or phone size with isTablet,
 * and applies a poster slightly narrower than its container. Short and long taps on the whole cell
 * are forwarded to MyViewHolderClicks. On tablets the title is shrunk in pixels according to
 * AppController.getFlavoreName().
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

/**
 * View holder item for holding movie data from the full list.
 * All view buttons in the holder can be adjusted here.
 */

public class ItemViewHolderMovieGrid extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                                 View.OnLongClickListener
{
    //region Fields
    public FrameLayout item_container;
    public ImageView item_poster_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar bookmarksProgressBar;
    public ImageView item_availability_indicator_image_view;
    /**
     * Receives every tap on this cell, as forwarded by onClick and onLongClick.
     */
    public MyViewHolderClicks myViewHolderClicks;
    //endregion

    //region Constructor
    public ItemViewHolderMovieGrid(Context context, final View itemView, MyViewHolderClicks myViewHolderClicks)
    {
        super(itemView);
        /////
        item_container = itemView.findViewById(R.id.item_view_holder_movie_container);
        /////
        item_poster_image_view = itemView.findViewById(R.id.item_view_holder_movie_poster_image_view);
        item_availability_indicator_image_view = itemView.findViewById(R.id.item_view_holder_movie_availability_indicator_iv);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_movie_title_text_view);
        item_toggle_favorites_button = itemView.findViewById(R.id.item_view_holder_movie_toggle_favorites_btn);
        bookmarksProgressBar = itemView.findViewById(R.id.item_view_holder_movie_bookmarks_progressbar);
        ///
        // Custom sizing
        ///
        int finalHeight;
        int finalWidth;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        // The context must be an Activity, both for the cast and for getWindowManager; only
        // widthPixels feeds the sizing.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // Tablets take a plain sixth of the width, while phones take a third minus 20 px; both
        // keep the 167:234 width-to-height ratio. Example: a phone width of 1080 gives 360-20 =
        // 340 wide and 340*234/167 = 476 high.
        if (isTablet(context))
        {
            int viewWidth = displayWidth / 6;
            finalHeight = (viewWidth * 234 / 167);
            if (AppController.getFlavoreName().equals("tricom")) {
                // The title size is read and set in pixels, so it drops by 3 px for "tricom" and
                // by 5 px otherwise.
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize() - 3);
            } else {
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize() - 5);
            }
            finalWidth = viewWidth;
        }
        else // isPhone
        {
            int viewWidth = displayWidth / 3 - 20;
            finalHeight = (viewWidth * 234 / 167);
            finalWidth = viewWidth;
        }
        ///
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalWidth - 6, finalHeight);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(finalWidth, finalHeight);
        item_container.setLayoutParams(linearLayoutParams);
        item_poster_image_view.setLayoutParams(layoutParams);
        /////
        this.myViewHolderClicks = myViewHolderClicks;
        // The listeners are on the cell root, so callbacks receive itemView.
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
        // Large and xlarge screen-size buckets count as tablets.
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

        void onLongClick(View caller);
    }
    //endregion
}
