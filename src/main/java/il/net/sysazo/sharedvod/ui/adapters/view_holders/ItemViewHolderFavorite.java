/*
 * Binds one cell of a favorites grid. The constructor looks up the cell's child views by id and
 * sizes the container and poster from the width returned by Utils.getWidth, using a branch chosen
 * by isTablet. On tablets it also shrinks the title text by an amount that depends on
 * AppController.getFlavoreName(). Short and long taps on the whole cell are forwarded to the
 * MyViewHolderClicks receiver passed in. All sizing happens once, at construction, using the
 * configuration current at that moment.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * View holder item for holding all bookmarks data from the full list.
 * All view buttons in the holder can be adjusted here.
 */

public class ItemViewHolderFavorite extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                               View.OnLongClickListener
{
    //region Fields
    public LinearLayout item_container;
    public ImageView item_poster_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar item_bookmark_progress_bar;
    public ImageView item_availability_indicator_image_view;
    public ImageView lockBtn;
    public ImageView playBtn;
    /**
     * Receives every tap on this cell. It is set from the constructor argument before the
     * listeners are registered, and onClick and onLongClick call it directly.
     */
    public MyViewHolderClicks myViewHolderClicks;
    //endregion

    //region Constructor
    public ItemViewHolderFavorite(Context context, final View itemView, MyViewHolderClicks myViewHolderClicks)
    {
        super(itemView);
        /////
        item_container = itemView.findViewById(R.id.item_view_holder_favorite_container);
        /////
        item_poster_image_view = itemView.findViewById(R.id.item_view_holder_favorite_poster_image_view);
        playBtn = itemView.findViewById(R.id.play_btn);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_favorite_title_text_view);
        item_toggle_favorites_button = itemView.findViewById(R.id.item_view_holder_favorite_toggle_favorites_btn);
        item_bookmark_progress_bar = itemView.findViewById(R.id.item_view_holder_favorite_bookmarks_progressbar);
        lockBtn = itemView.findViewById(R.id.lock_button);
        ///
        // Custom sizing
        ///
        int finalHeight;
        int finalWidth;
        // The context is cast to Activity because the Utils size helpers take one, so passing any
        // other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        int screenHeight = Utils.getHeight(activity);
        int viewWidth = Utils.getWidth(activity);
        // Tablets divide the width by five and phones by two; both keep a 4:3 width-to-height
        // ratio. Example: a width of 1600 on a tablet gives a cell 320 wide and 320*3/4 = 240
        // high; a width of 1080 on a phone gives 540 by 405.
        if (isTablet(context))
        {
            viewWidth = viewWidth / 5;
            finalHeight = (viewWidth * 3 / 4);
            if (AppController.getFlavoreName().equals("tricom")) {
                // getTextSize returns pixels, and dividing by scaledDensity converts back to sp,
                // which the one-argument setTextSize expects. The title therefore ends up 3 sp
                // smaller for the "tricom" flavor and 5 sp smaller otherwise.
                item_title_text_view.setTextSize(item_title_text_view.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity - 3);
            } else {
                item_title_text_view.setTextSize(item_title_text_view.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity - 5);
            }
        }
        else // isPhone
        {
            viewWidth = viewWidth / 2;
            finalHeight = (viewWidth * 3 / 4);
        }
        finalWidth = viewWidth;
        ///
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(finalWidth, finalHeight);
        // The container and poster receive the same size, so the poster fills the cell. Each
        // params class has to match the type of the layout that holds that view.
        item_container.setLayoutParams(linearLayoutParams);
        item_poster_image_view.setLayoutParams(layoutParams);
        /////
        this.myViewHolderClicks = myViewHolderClicks;
        // The listeners are set on itemView, so the View handed to the callbacks is the cell root
        // rather than a child such as the favorites button.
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
        // The masked size bits are compared numerically, so large and xlarge screens count as
        // tablets while small and normal screens fall below the threshold.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    //endregion

    //region Interface
    public interface MyViewHolderClicks
    {
        /**
         * Called on a plain tap, with the cell's root view as caller.
         */
        void onShortClick(View caller);

        /**
         * Called on a long press; the holder then consumes the event.
         */
        void onLongClick(View caller);
    }
    //endregion
}
