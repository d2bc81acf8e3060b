/*
 * Holds the views of one downloads-manager row for tablets and sets them up once, when the holder
 * is created. It caches every child view, wires the ring download button to the given UpdateState
 * listener, sets its Hebrew labels for the running, paused and completed states, and reads its
 * rotation timing and finished color from the GeneralDeclaration parameters. It then sizes the
 * poster and the row container to a quarter of the width from Utils.getWidth, with a 239:288
 * height-to-width ratio.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

public class DownloadsManagerAdapterTabletsViewHolder extends RecyclerView.ViewHolder {

    public View itemView;

    public LinearLayout itemContainer;

    public TextView titleTextView;

    public TextView amountOfMinOrItemsTextView;

    public TextView downloadSizeTextView;

    public CheckBox checkBox;

    public ProgressBar progressBar;

    public ImageView assetPosterImageView;

    public ImageButton playButton;

    public RingProgressBar downLoadView;

    public DownloadsManagerAdapterTabletsViewHolder(Activity activity, View itemView, UpdateState updateState) {
        super(itemView);
        this.itemView = itemView;

        itemContainer = (LinearLayout) itemView.findViewById(R.id.downloads_manager_tablets_item_container);

        titleTextView = (TextView) itemView.findViewById(R.id.text_view_title_asset);

        amountOfMinOrItemsTextView = (TextView) itemView.findViewById(R.id.text_view_amount_of_min_or_items_asset);

        downloadSizeTextView = (TextView) itemView.findViewById(R.id.text_view_size_of_asset);

        checkBox = (CheckBox) itemView.findViewById(R.id.check_box_asset);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

        assetPosterImageView = (ImageView) itemView.findViewById(R.id.image_view_image_asset);

        playButton = (ImageButton) itemView.findViewById(R.id.image_button_play);

        downLoadView = (RingProgressBar) itemView.findViewById(R.id.image_button_download_view);

        // With a maximum of 100, the progress value given to this bar reads as a percentage.
        progressBar.setMax(100);

        // State changes of the ring button are reported to the UpdateState passed in by the
        // adapter.
        downLoadView.setListener(updateState);
        // setting the text in the different states of DownLoad view
        downLoadView.setTextInRunningState("השהה הורדה", "בטל הורדה");
        downLoadView.setTextInPauseState("המשך הורדה", "בטל הורדה");
        downLoadView.setTextInCompletedState("מחק הורדה");

        // Timing comes from the shared GeneralDeclaration parameters, so its data must be loaded
        // before any holder is built.
        downLoadView.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationDelayMilisec());
        downLoadView.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationSpeedMilsec());
        // Color.parseColor throws IllegalArgumentException if the configured stroke color string
        // is not a color it can parse.
        downLoadView.setFinishedDownloadColor(Color.parseColor(GeneralDeclaration.getInstance().getData().getGdParameters().getFinishedDownloadStrokeColor()));

        // The existing layout params are changed in place, and the values are raw pixels, not dp,
        // so the ring is 55 by 55 pixels at any screen density.
        downLoadView.getLayoutParams().height = 55;
        downLoadView.getLayoutParams().width = 55;

        //*************************************************************************************************
        // Setting the params of the views, according to the ratio of the width divided by 4
        //*************************************************************************************************
        int width = Utils.getWidth(activity) / 4;
        //*************************************************************************************************
        // Setting the correct height of the container - ratio 239/288
        //*************************************************************************************************
        int containerHeight = (width * 239) / 288;
        // Poster and container get the same size. For example, a width of 1280 gives 320 per item
        // and a height of 320 * 239 / 288 = 265 after integer truncation; multiplying before
        // dividing keeps that precision.
        FrameLayout.LayoutParams posterImageLayoutParams = new FrameLayout.LayoutParams(width, containerHeight);
        // The params class must match the container's parent layout, and the poster's FrameLayout
        // params likewise must match its parent.
        LinearLayout.LayoutParams containerParameters = new LinearLayout.LayoutParams(width, containerHeight);

        //*************************************************************************************************
        // Setting the correct width of the poster image view container according to the ratio (ex. 1/4 the width of the screen)
        //*************************************************************************************************
        assetPosterImageView.setLayoutParams(posterImageLayoutParams);
        // Because the container is exactly as big as the poster, anything else inside it has to
        // fit within the poster's area.
        itemContainer.setLayoutParams(containerParameters);
    }
}
