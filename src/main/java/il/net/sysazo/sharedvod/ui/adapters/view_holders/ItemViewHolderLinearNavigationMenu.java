/*
 * Sizes each cell of a navigation menu grid so that the rows fill the RecyclerView's height. The
 * constructor reads the current size of the GridLayoutManager and divides the width by the column
 * count: three on tablets, two on phones. It divides the height by the number of rows that
 * calculateSizeOfItems yields for the item count. Taps on the cell are forwarded to
 * MyViewHolderClicks. Because the RecyclerView is measured at construction, it must already be
 * laid out and must use a GridLayoutManager.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

/**
 * View holder item for holding and presenting category data from the full list.
 * All view buttons in the holder can be adjusted here.
 */

public class ItemViewHolderLinearNavigationMenu extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    //region Fields
    public LinearLayout item_container;
    public TextView item_title_text_view;
    /**
     * Caps the rounded item count at twelve, which gives four rows of three or six rows of two.
     * Both 2 and 3 divide 12, so the cap still fills every row.
     */
    private static final int NUM_OF_ITEMS_LIMIT = 12;
    /**
     * Receives the taps forwarded by onClick and onLongClick.
     */
    public MyViewHolderClicks myViewHolderClicks;
    //endregion

    //region Constructor
    public ItemViewHolderLinearNavigationMenu(Context context, final View itemView, RecyclerView recyclerView, final int size, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        /////
        item_container = itemView.findViewById(R.id.item_view_holder_linear_navigation_menu_container);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_linear_navigation_menu_text_view);
        ///
        // Custom sizing
        ///
        Activity activity = (Activity) context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        if (isTablet(context))
        {
            // The cast throws ClassCastException unless the RecyclerView's manager is a
            // GridLayoutManager. Example: 7 items in a manager 900 wide by 600 high give cells 300
            // wide, fixedSize 9, and a height of 600/3 = 200.
            int width = ((GridLayoutManager)recyclerView.getLayoutManager()).getWidth() / 3;
            int fixedSize = calculateSizeOfItems(size, 3);
            int height = ((GridLayoutManager)recyclerView.getLayoutManager()).getHeight() / (fixedSize / 3); // Round down
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
            item_container.setLayoutParams(linearLayoutParams);
        }
        else // isPhone
        {
            // Phones use two columns and a fixed 16 sp title size.
            int width = ((GridLayoutManager)recyclerView.getLayoutManager()).getWidth() / 2;
            int fixedSize = calculateSizeOfItems(size, 2);
            int height = ((GridLayoutManager)recyclerView.getLayoutManager()).getHeight() / (fixedSize / 2); // Round down
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
            item_container.setLayoutParams(linearLayoutParams);
            item_title_text_view.setTextSize(16);
        }
        /////
        this.myViewHolderClicks = myViewHolderClicks;
        // Both listeners are on the cell root, so callbacks receive itemView.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }
    //endregion

    //region Calculate List Size
    private int calculateSizeOfItems(int size, int numOfCol)
    {
        // Rounds size up to the next multiple of numOfCol by adding one at a time, then caps the
        // result at NUM_OF_ITEMS_LIMIT. Example: 7 items in 3 columns becomes 8, then 9, and stays
        // 9; 14 items becomes 15, which is capped to 12. For numOfCol values up to 100, the
        // 100-step bound is always enough to reach a multiple.
        for (int i = 0; i < 100; i++)
        {
            if (size % numOfCol == 0) // Does every row get filled?
            {
                if (size > NUM_OF_ITEMS_LIMIT)
                {
                    size = NUM_OF_ITEMS_LIMIT;
                }
                break;
            }
            size++;
        }
        return size;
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
        // Treats the large and xlarge screen-size buckets as tablets.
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
