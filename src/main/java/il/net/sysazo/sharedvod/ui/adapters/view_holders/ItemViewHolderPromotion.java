/*
 * Holds one promotion banner: a poster, an availability badge, a title and a favorites button
 * inside a frame that spans the screen width. The banner's height keeps a fixed aspect ratio
 * chosen by device type. A touch listener records where a press starts and, on release, reports a
 * short click only if the finger stayed within a pixel threshold. The down event is also passed on
 * through the callback's onTouch.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

  public class ItemViewHolderPromotion extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * The largest movement in pixels, checked on each axis separately, between press and release
     * for the release to count as a click.
     */
    private int CLICK_ACTION_THRESHOLD = 200;
    public ImageView item_poster_image_view, item_availability_indicator_image_view;
    public TextView item_title_text_view;
    public FrameLayout item_container;
    public ImageButton item_toggle_favorites_button;
    public ItemViewHolderPromotion.MyViewHolderClicks myViewHolderClicks;
    /**
     * Set on ACTION_DOWN and read on the following ACTION_UP of the same gesture.
     */
    private float startX;
    private float startY;

    public ItemViewHolderPromotion(Context context, View view, ItemViewHolderPromotion.MyViewHolderClicks myViewHolderClicks) {
        super(view);

        item_container = (FrameLayout) view.findViewById(R.id.item_view_holder_promotion_container);
        item_poster_image_view = (ImageView) view.findViewById(R.id.item_view_holder_promotion_poster_image_view);
        item_availability_indicator_image_view = (ImageView) view.findViewById(R.id.item_view_holder_promotion_availability_indicator_iv);
        item_title_text_view = (TextView) view.findViewById(R.id.item_view_holder_promotion_title_text_view);
        item_toggle_favorites_button = (ImageButton) view.findViewById(R.id.item_view_holder_promotion_toggle_favorites_btn);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;
        int deviceWidth = metrics.widthPixels;
        int itemHeight = 0;
        // Integer math multiplies first: a 2048-wide tablet gives 2048 * 35 / 128 = 560, and a
        // 1080-wide phone gives 1080 * 9 / 16 = 607 after truncation.
        if (Utils.isTablet(context)) {
            itemHeight = deviceWidth * 35/128;
        } else {
            itemHeight = deviceWidth * 9 / 16;
        }
        // The poster is the full display width; the frame matches its parent's width and shares
        // the poster's height.
        FrameLayout.LayoutParams posterLayoutParams = new FrameLayout.LayoutParams(deviceWidth, itemHeight);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);

        item_container.setLayoutParams(containerLayoutParams);
        item_poster_image_view.setLayoutParams(posterLayoutParams);

        this.myViewHolderClicks = myViewHolderClicks;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every action, including moves and cancels, is consumed by the true returned below. The
        // view's own touch handling, which would raise onClick and onLongClick, therefore does not
        // see these events, and short clicks reach the callback from the ACTION_UP branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();
                myViewHolderClicks.onTouch(view);
                break;
            }

            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                float endY = event.getY();

                // E.g. press at (100, 100) and release at (250, 180): moves of 150 and 80 are both
                // within 200, so it is a click. A release at (350, 100) moves 250 and is not.
                if (isAClick(startX, endX, startY, endY)) {
                    myViewHolderClicks.onShortClick(view);
                }

                break;
        }

        return true;
    }

    // A touch counts as a click when the finger moved no more than the threshold on either axis.
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        // The test is strictly greater, so a move of exactly 200 px still counts as a click.
        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View view);
        void onLongClick(View view);
        void onTouch(View view);
    }
}
