/*
 * Holds the views of one downloads-manager row for phones and configures them once, when the
 * holder is created. It caches the row's views, including a left arrow image, and sets up the ring
 * download button the same way as the tablet holder: listener, state labels, rotation timing and
 * finished color. It leaves all view sizes to the layout file.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

public class DownloadsManagerAdapterViewHolder extends RecyclerView.ViewHolder {

    public View itemView;

    public TextView titleTextView;

    public TextView amountOfMinOrItemsTextView;

    public TextView downloadSizeTextView;

    public CheckBox checkBox;

    public ProgressBar progressBar;

    public ImageView assetPosterImageView;

    public ImageButton playButton;

    public ImageView arrowLeft;

    public RingProgressBar downLoadView;

    public DownloadsManagerAdapterViewHolder(View itemView, UpdateState updateState) {
        super(itemView);
        this.itemView = itemView;
        titleTextView = (TextView) itemView.findViewById(R.id.text_view_title_asset);
        amountOfMinOrItemsTextView = (TextView) itemView.findViewById(R.id.text_view_amount_of_min_or_items_asset);
        downloadSizeTextView = (TextView) itemView.findViewById(R.id.text_view_size_of_asset);
        checkBox = (CheckBox) itemView.findViewById(R.id.check_box_asset);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        assetPosterImageView = (ImageView) itemView.findViewById(R.id.image_view_image_asset);
        playButton = (ImageButton) itemView.findViewById(R.id.image_button_play);
        downLoadView = (RingProgressBar) itemView.findViewById(R.id.image_button_download_view);
        arrowLeft = (ImageView) itemView.findViewById(R.id.image_arrow_left);

        // Makes the bar's progress a percentage from 0 to 100.
        progressBar.setMax(100);

        // The adapter's UpdateState receives the ring button's state changes.
        downLoadView.setListener(updateState);

        // setting the text in the different states of DownLoad view
        downLoadView.setTextInRunningState("השהה הורדה", "בטל הורדה");
        downLoadView.setTextInPauseState("המשך הורדה", "בטל הורדה");
        downLoadView.setTextInCompletedState("מחק הורדה");


        // Both rotation values are read from the GeneralDeclaration singleton, whose data has to
        // be loaded before the holder is created.
        downLoadView.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationDelayMilisec());
        downLoadView.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationSpeedMilsec());
        // A stroke color string that Color.parseColor cannot read throws IllegalArgumentException
        // here.
        downLoadView.setFinishedDownloadColor(Color.parseColor(GeneralDeclaration.getInstance().getData().getGdParameters().getFinishedDownloadStrokeColor()));

    }

}
