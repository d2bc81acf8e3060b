/*
 * Binds one channel cell of a grid list in a RecyclerView and sizes it from the screen when the
 * holder is created. The constructor looks up the child views once. It then sizes the image
 * container, the two images and the outer cell from the screen dimensions and the device size
 * class, so every holder of this type gets the same fixed size. Taps and long presses on the whole
 * item view go to the MyViewHolderClicks callback supplied by the caller, which decides what they
 * mean.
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
 * The view holder for a specific channel in a grid (Favorites etc)
 */
public class ItemViewHolderChannelGrid extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener{

    public LinearLayout item_container;
    public ImageView item_poster_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar bookmarksProgressBar;
    public MyViewHolderClicks myViewHolderClicks;
    public ImageView item_current_program_image_view;
    public FrameLayout item_view_holder_image_container;

    public ImageView item_availability_indicator_image_view;


    /**
     * context must be an Activity, because it is cast before being passed to Utils.getHeight and
     * Utils.getWidth; any other Context throws ClassCastException. The listener should be
     * non-null, because both click handlers call it without a check.
     */
    public ItemViewHolderChannelGrid(Context context, View view, MyViewHolderClicks myViewHolderClicks) {
        super(view);

        item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_channel_container);
        item_poster_image_view = (ImageView) view.findViewById(R.id.item_view_holder_channel_poster_image_view);
        item_current_program_image_view = (ImageView) view.findViewById(R.id.item_view_holder_channel_current_program_image_view);
        item_availability_indicator_image_view = (ImageView) view.findViewById(R.id.item_view_holder_channel_availability_indicator_iv);
        item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_channel_title_text_view);
        item_toggle_favorites_button = (ImageButton) view.findViewById(R.id.item_view_holder_channel_toggle_favorites_btn);
        bookmarksProgressBar = (ProgressBar) view.findViewById(R.id.item_view_holder_channel_bookmarks_progressbar);
        item_view_holder_image_container = (FrameLayout) view.findViewById(R.id.item_view_holder_image_container);

        /**
         * Calculate proper dimensions for UI components
         */
        Activity currentActivity = (Activity) context;
        int heightPixels = Utils.getHeight(currentActivity);
        int widthPixels = Utils.getWidth(currentActivity);
        int cellImageWidth;
        int cellImageHeight;
        int cellHeight;
        // Tablets fit five images across and phones two. Tablet example: width 1280 and height 800
        // give an image of 256 by 144 and a cell height of 200. Phone example: width 720 and
        // height 1280 give 360 by 202 (3240/16 rounded down) and a cell height of 266 (1280/4.8 =
        // 266.7, truncated by the cast).
        if (isTablet(context)) {
            cellImageWidth = widthPixels/5;
            // Multiplying before dividing keeps the 16:9 ratio with a single integer truncation.
            cellImageHeight = cellImageWidth*9/16;
            cellHeight = heightPixels/4;

        }
        else {
            cellImageWidth = widthPixels/2;
            cellImageHeight = cellImageWidth*9/16;
            cellHeight = (int) (heightPixels/4.8);

        }

        // The poster is half the image size in each direction and centered by gravity, while the
        // current-program image fills the whole container; in the tablet example that is 128 by 72
        // inside 256 by 144.
        FrameLayout.LayoutParams photoLP = new FrameLayout.LayoutParams (cellImageWidth/2, cellImageHeight/2);
        FrameLayout.LayoutParams currentProgramLP = new FrameLayout.LayoutParams (cellImageWidth, cellImageHeight);
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(cellImageWidth, cellImageHeight);
        photoLP.gravity= Gravity.CENTER;

        // The outer cell uses the image width and the separately computed cell height, so in the
        // tablet example the cell is 200 tall around a 144-tall image.
        LinearLayout.LayoutParams linearLayoutLP = new LinearLayout.LayoutParams(cellImageWidth, cellHeight);

        item_view_holder_image_container.setLayoutParams(frameLayoutParams);
        item_current_program_image_view.setLayoutParams(currentProgramLP);
        item_poster_image_view.setLayoutParams(photoLP);
        item_container.setLayoutParams(linearLayoutLP);


        // Utils is asked to extend the favorites button's touch area by 15 on every side, so
        // presses slightly outside the small button still reach it.
        Utils.increaseTouchHitArea(item_toggle_favorites_button, 15, 15, 15, 15);
        //END CALCULATE PROPER DIMENSIONS FOR IMAGE VIEW

        this.myViewHolderClicks = myViewHolderClicks;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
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
        // Returning true marks the long press as consumed, so no short click is delivered for the
        // same gesture.
        myViewHolderClicks.onLongClick(v);
        return true;
    }

    /**
     * Masks the screen size bucket out of screenLayout; LARGE and XLARGE count as tablets, while
     * SMALL, NORMAL and UNDEFINED do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
