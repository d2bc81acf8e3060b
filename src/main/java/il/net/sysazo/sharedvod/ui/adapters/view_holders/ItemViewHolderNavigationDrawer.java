/*
 * Holds one row of the navigation drawer. The constructor looks up the row's container, title and
 * image by id, then registers the holder for short and long taps on the row root and forwards them
 * to the MyViewHolderClicks receiver. No sizing is applied, so the row's dimensions come entirely
 * from the inflated layout.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderNavigationDrawer extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    //region Fields
    public LinearLayout item_container;
    public ImageView item_poster_image_view;
    public TextView item_title_text_view;
    /**
     * Receives the taps forwarded by onClick and onLongClick; it is set before the listeners are
     * registered.
     */
    public MyViewHolderClicks myViewHolderClicks;
    //endregion

    //region Constructor
    public ItemViewHolderNavigationDrawer(Context context, final View itemView, MyViewHolderClicks myViewHolderClicks)
    {
        super(itemView);
        /////
        item_container = itemView.findViewById(R.id.navigation_drawer_item_container);
        item_title_text_view = itemView.findViewById(R.id.navigation_drawer_item_title_tv);
        item_poster_image_view = itemView.findViewById(R.id.navigation_drawer_item_image_view);
        /////
        this.myViewHolderClicks = myViewHolderClicks;
        // The listeners are on the row root, so the callbacks always receive itemView rather than
        // the title or image.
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
        // A static check, independent of any holder instance, that treats the large and xlarge
        // screen-size buckets as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    //endregion

    //region Interface
    public interface MyViewHolderClicks
    {
        /**
         * Called on a plain tap, with the row root as caller.
         */
        void onShortClick(View caller);

        void onLongClick(View caller);
    }
    //endregion
}
