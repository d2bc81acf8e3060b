/*
 * Sizes a cell that shows a channel logo, with no click handling. The container is made about half
 * the width from Utils.getWidth, with a height that wraps its content. The logo inside gets a 16:9
 * box a quarter of that width, centered in the container. getPhotoLayoutParams builds the logo's
 * params and chooses its horizontal placement from a position string; the constructor always
 * passes "center".
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * View holder item for presenting a channel logo. All view buttons in the holder can be adjusted here.
 */

public class ItemViewHolderLogoChannel extends RecyclerView.ViewHolder
{
    //region Fields
    public RelativeLayout item_container;
    public ImageView image_view_center_logo;
    //endregion

    //region Constructor
    public ItemViewHolderLogoChannel(Context context, final View itemView)
    {
        super(itemView);
        /////
        item_container = itemView.findViewById(R.id.item_view_holder_channel_logo_container);
        ///
        // Custom sizing
        ///
        image_view_center_logo = itemView.findViewById(R.id.image_view_center_logo);
        Activity activity = (Activity) context;
        int width = Utils.getWidth(activity);
        // width*2/4 is half the width, and getPhotoLayoutParams halves it again. Example: a width
        // of 1080 gives sizeOfPhoto 540, a logo 270 by 151, and a container 514 wide (1080/2.1,
        // truncated).
        RelativeLayout.LayoutParams layoutParams = getPhotoLayoutParams((width * 2 / 4), "center");
        image_view_center_logo.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (width / 2.1), RelativeLayout.LayoutParams.WRAP_CONTENT);
        item_container.setLayoutParams(relativeLayoutParams);
        /////
    }
    //endregion

    //region getPhotoLayoutParams
    private RelativeLayout.LayoutParams getPhotoLayoutParams(final int sizeOfPhoto, String logoPosition)
    {
        // The height is evaluated left to right as (sizeOfPhoto/2)*9/16, truncating at each
        // integer division.
        RelativeLayout.LayoutParams sizeOfLayout = new RelativeLayout.LayoutParams(sizeOfPhoto / 2, sizeOfPhoto / 2 * 9 / 16);
        switch (logoPosition)
        {
            // For "left" and "right", a negative margin of half the logo's width pushes half the
            // logo past the parent's start or end edge. Any string other than the three cases adds
            // no horizontal rule.
            case  "left": {
                sizeOfLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
                sizeOfLayout.setMarginStart(-(sizeOfLayout.width / 2));
            } break;
            case "right": {
                sizeOfLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
                sizeOfLayout.setMarginEnd(-(sizeOfLayout.width / 2));
            } break;
            case "center":
            {
                sizeOfLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            } break;
        }
        // This rule is added for every position string, so the logo is always vertically centered.
        sizeOfLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        return sizeOfLayout;
    }
    //endregion
}
