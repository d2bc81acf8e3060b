/*
 * Holds the views for one channel logo cell in a RecyclerView and fixes its size when the holder
 * is created. The cell takes half the screen width and is centered. The logo inside it takes half
 * of that width at a 16:9 ratio. Short and long presses on the whole item go to the caller's
 * MyViewHolderClicks callback.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import il.net.sysazo.sharedvod.R;

/**
 * Represents a single channel in a list which contains no additional data
 */
public class ItemViewHolderChannelLogo extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener{


    public LinearLayout item_container;
    public ImageView item_logo_image_view;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderChannelLogo(Context context, View view, MyViewHolderClicks myViewHolderClicks) {
        super(view);

        item_container = (LinearLayout) view.findViewById(R.id.item_view_holder_channel_logo_container);
        item_logo_image_view = (ImageView) view.findViewById(R.id.item_view_holder_channel_logo_image_view);


        // Reads the metrics of the default display of the Activity's window, so context must be an
        // Activity or the cast throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Two quarters is half the screen width; for 1080 pixels this gives 540.
        int width = (displayMetrics.widthPixels * 2 ) /4;

        LinearLayout.LayoutParams photoLP = getPhotoLayoutParams(width);
        LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The cell is centered within its LinearLayout parent, and its height follows the content.
        containerLP.gravity = Gravity.CENTER;

        item_container.setLayoutParams(containerLP);
        item_logo_image_view.setLayoutParams(photoLP);

        this.myViewHolderClicks = myViewHolderClicks;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @NonNull
    private LinearLayout.LayoutParams getPhotoLayoutParams(int width) {

        int photoWidth = width / 2;
        int photoHeight = (photoWidth * 9) / 16;
        return new LinearLayout.LayoutParams (photoWidth, photoHeight);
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
        // Returning true consumes the long press, so no tap is reported after it.
        return true;
    }
}
