/*
 * A RecyclerView adapter that lists saved downloads and download folders, and turns each row's
 * ring button into calls on the app's Download2GoManager. onBindViewHolder fills a row from its
 * SharedVodDownload and maps the numeric download state onto a RingProgressBar state, with state
 * 420 passed to handlePendingState. Button callbacks find their row by asking the RecyclerView for
 * the layout position of the button's grandparent view, then use that index into downloads. The
 * deleteMode flag and the per-item deletion marks are shared between binding, the checkbox
 * listeners and the selection getters.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.internal.zzahn;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.DownloadsManagerAdapterViewHolder;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;

import java.util.ArrayList;

/**
 * The rows are the items of downloads in its sorted order, and each row is bound from the item at
 * the same index.
 */
public class DownloadsManagerAdapter extends
        RecyclerView.Adapter<DownloadsManagerAdapterViewHolder> {

    /**
     * Read once from the display metrics at construction, so later changes to the window height
     * are not reflected here.
     */
    private final int heightOfScreen;
    private ArrayList<SharedVodDownload> downloads;
    private boolean deleteMode = false;
    private DownloadsManagerAdapter.OnDownloadClick callback;
    private Activity activity;
    private RecyclerView recyclerView;

    /**
     * The RecyclerView must already have an item animator that is a SimpleItemAnimator; the cast
     * fails otherwise.
     */
    public DownloadsManagerAdapter(Activity activity, RecyclerView recyclerView,
                                   ArrayList<SharedVodDownload> downloads,
                                   DownloadsManagerAdapter.OnDownloadClick callback) {
        this.recyclerView = recyclerView;
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Sorts the incoming list by download date before it is stored, so the positions used by
        // the callbacks refer to the sorted order.
        setDownloads(downloads);
        this.downloads = downloads;
        this.callback = callback;
        this.activity = activity;
        this.heightOfScreen = getHeight(activity);
    }

    @Override
    public DownloadsManagerAdapterViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.downloads_manager_item_layout, parent, false);
        // Each callback below finds its row from the button's view, not from a bound position, so
        // it depends on the button sitting exactly two levels below the row's root view.
        return new DownloadsManagerAdapterViewHolder(itemView, new UpdateState() {
            @Override
            public void onPreparingDownloadClicked(RingProgressBar downloadButton) {
                // A tap on a preparing button is handled the same way as a tap on start.
                onStartDownloadClicked(downloadButton);
            }

            @Override
            public void onStartDownloadClicked(RingProgressBar downloadButton) {
                int position = recyclerView.getChildLayoutPosition((View) downloadButton.getParent().getParent());
                // When this check fails, nothing is sent to the manager and the button is shown as
                // paused instead.
                if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity,
                        false)) {
                    AppController.getDownload2GoManager()
                            .startPendingDownload(downloads.get(position).getUuid());
                } else {
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                }
            }

            @Override
            public void onPauseDownloadClicked(RingProgressBar downloadButton) {
                int position = recyclerView.getChildLayoutPosition((View) downloadButton.getParent().getParent());
                AppController.getDownload2GoManager()
                        .pauseDownLoad(downloads.get(position).getUuid());
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar downloadButton) {
                // Same network check as start; on success the button itself is passed along so the
                // manager can drive its progress for the downloads screen.
                int position = recyclerView.getChildLayoutPosition((View) downloadButton.getParent().getParent());
                if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity,
                        false)) {
                    AppController.getDownload2GoManager()
                            .resumeDownLoadWithDownloadButtonView(downloads.get(position).getUuid(), downloads.get(position).getDrmId(), downloadButton,
                                    ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                } else {
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                }
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar downloadButton) {
                int position = recyclerView.getChildLayoutPosition((View) downloadButton.getParent().getParent());
                // The item is queued for deletion by the manager; the list and the row are not
                // changed here.
                AppController.getDownload2GoManager().addItemToDeletionQueue(downloads.get(position), activity);
            }

            @Override
            public void updateProgressDialog(View view) {
                RingProgressBar downloadButton = (RingProgressBar) view;
                // Passes the row view, the button and the screen height read in the constructor so
                // the button can place its dialog relative to the screen.
                downloadButton.setViewPosition(itemView, downloadButton, heightOfScreen);
            }

            @Override
            public void onMinProgressReadyForPlaying(final View downloadButton) {
                // The Runnable is passed to zzahn.runOnUiThread, and the list and adapter are only
                // touched inside it.
                zzahn.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int position = recyclerView.getChildLayoutPosition((View) downloadButton.getParent().getParent());
                        // Unlike the click handlers, this one stops when the lookup gives
                        // NO_POSITION, which happens when the view is no longer an attached row.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        downloads.get(position).setReadyForPlaying(true);
                        // Rebinds only this row, so onBindViewHolder runs again with the item now
                        // flagged as ready for playing.
                        notifyItemChanged(position);
                    }
                });
            }
        });
    }

    @Override
    public void onBindViewHolder(final DownloadsManagerAdapterViewHolder viewHolder, int position) {
        final SharedVodDownload download = downloads.get(position);
        if (!download.isParentFolder()) {
            // Rows are marked not recyclable in both branches, so each holder stays with the row
            // it was bound for.
            viewHolder.setIsRecyclable(false);
            viewHolder.titleTextView.setText(download.getTitle());
            // The duration is a string of seconds; "90" gives 90000 ms. A null duration gives 0,
            // as in setBookmarksIfExist; Long.valueOf throws NumberFormatException on non-numeric
            // text.
            long durationInMillis = download.getDuration() != null ? Long.valueOf(download.getDuration()) * 1000 : 0;
            // The minutes text comes from the duration converted to milliseconds, followed by a
            // fixed unit label.
            viewHolder.amountOfMinOrItemsTextView.setText(Utils
                    .getMinutsFormatedTimeIndication(durationInMillis) + " דקות ");
            viewHolder.downloadSizeTextView.setText(Utils.getDownloadSizeFormated(download.getDownloadSize()));
            setUpAssetPoster(viewHolder.assetPosterImageView, download.getImagePath());
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onDownloadPlayClick(download);
                }
            });
            // The play button's visibility is decided by the manager's interactor for this item,
            // not by its state code.
            if (AppController.getDownload2GoManager().getDownload2GoInteractor().shouldShowPlayButtonOnDownload(download)) {
                viewHolder.playButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playButton.setVisibility(View.GONE);
            }
            setBookmarksIfExist(download, viewHolder.progressBar);
            setDownloadState(download, viewHolder.downLoadView);
        } else {
            viewHolder.setIsRecyclable(false);
            viewHolder.titleTextView.setText(download.getTitle());
            // A folder row shows its children's count and their total size instead of a duration
            // and its own size.
            viewHolder.amountOfMinOrItemsTextView.setText(download.getChildren().size() + " פרקים ");
            viewHolder.downloadSizeTextView.setText(Utils
                    .getTotalDownloadsSize(download.getChildren()));
            setUpAssetPoster(viewHolder.assetPosterImageView, download.getImagePath());
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.downLoadView.setVisibility(View.GONE);
            viewHolder.arrowLeft.setVisibility(View.VISIBLE);
        }
        // This block runs after both branches on purpose: in delete mode it overrides the
        // visibility they set, hiding the ring, arrow and play button and showing the checkbox.
        if (deleteMode) {
            viewHolder.downLoadView.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.arrowLeft.setVisibility(View.GONE);
            viewHolder.playButton.setVisibility(View.GONE);
            // The saved mark is applied before this bind's listener is attached, so restoring it
            // does not pass through that listener.
            viewHolder.checkBox.setChecked(download.isMarkedForDeletion());
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    download.setMarkedForDeletion(isChecked);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row flips the checkbox, and the checkbox listener
                    // then writes the new mark into the item.
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                }
            });
        } else {
            // The row's click listener is replaced on every bind, so a row that leaves delete mode
            // stops toggling its checkbox.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only folders react to a click on the whole item
                    if (download.isParentFolder()) {
                        callback.onDownloadFolderClick(download);
                    }
                }
            });
        }
    }

    /**
     * The bar's max comes from the duration and its progress from the bookmark, both through
     * ContentHelperUtils.convertTimeFromSecToMin; a null duration sets max to 0, and non-numeric
     * duration text makes Integer.valueOf throw.
     */
    private void setBookmarksIfExist(SharedVodDownload download, ProgressBar progressBar) {
        int bookmark = download.getBookmark();
        progressBar.setMax(download.getDuration() != null ? ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(download.getDuration())) : 0);
        progressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmark));
    }

    private void setUpAssetPoster(ImageView assetPosterImageView, String url) {
        // Loads the poster with a cross-fade and centre crop, showing the series placeholder until
        // the image arrives.
        GlideApp.with(activity)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity))).into(assetPosterImageView);
    }

    /**
     * Returns a new list of the marked items in list order; it is empty when nothing is marked.
     */
    public ArrayList<SharedVodDownload> getDownloadsMarkedForDeletion() {
        ArrayList<SharedVodDownload> downloadToRemove = new ArrayList<>();
        for (SharedVodDownload download : downloads) {
            if (download.isMarkedForDeletion()) {
                downloadToRemove.add(download);
            }
        }
        return downloadToRemove;
    }

    /**
     * State codes not listed here leave the button as it is, and code 420 is resolved through
     * handlePendingState.
     */
    private void setDownloadState(SharedVodDownload download, RingProgressBar viewHolder) {
        switch (download.getDownloadState()) {
            case 200:
                viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                viewHolder.setProgress(download.getDownloadTime());
                break;
            case 100:
                viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                viewHolder.setProgress(download.getDownloadTime());
                break;
            case 2:
                viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                viewHolder.setProgress(download.getDownloadTime());
                // Before this row's button is registered for progress updates, any animation on
                // the manager's current download view is stopped, then the manager is told which
                // uuid and DRM id the progress view now follows.
                if (AppController.getDownload2GoManager().getCurrentDownloadView() != null) {
                    AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                }
                AppController.getDownload2GoManager().registerProgressUpdates(download.getDrmId(), viewHolder, ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                AppController.getDownload2GoManager().updateProgressViewUuid(download.getUuid(), download.getDrmId());
                viewHolder.startAnimationProgress();
                break;
            case 3:
                viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                viewHolder.setProgress(download.getDownloadTime());
                break;
            case 1:
                viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                viewHolder.setProgress(download.getDownloadTime());
                break;
            case 420:
                handlePendingState(download, viewHolder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter shows.
     */
    public ArrayList<SharedVodDownload> getList() {
        return downloads;
    }

    /**
     * Rebinds every row, which is how changes from setDeleteMode, rebaseDeleteSelection or
     * setDownloads reach the screen.
     */
    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Neither sorting nor storing notifies the adapter; callers refresh afterwards.
     */
    public void setDownloads(ArrayList<SharedVodDownload> downloads) {
        Download2GoManager.sortByDownloadDate(downloads);
        this.downloads = downloads;
    }

    /**
     * Only stored; rows pick up the new mode on their next bind.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Returns the first item whose id equals folderId, or null when none does; every item's id
     * must be non-null, since equals is called on it.
     */
    public SharedVodDownload getParentFolder(String folderId) {
        for (SharedVodDownload download : this.getList()) {
            if (download.getId().equals(folderId)) {
                return download;
            }
        }
        return null;
    }

    /**
     * Clears every deletion mark in place; checkboxes already shown keep their look until rows are
     * rebound.
     */
    public void rebaseDeleteSelection() {
        for (SharedVodDownload download : downloads) {
            if (download.isMarkedForDeletion())
                download.setMarkedForDeletion(false);
        }
    }


    public interface OnDownloadClick {
        void onDownloadPlayClick(SharedVodDownload download);

        void onDownloadFolderClick(SharedVodDownload download);
    }

    /**
     * Height in pixels of the default display, as reported by the activity's window manager.
     */
    public int getHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Called from the 420 case of setDownloadState.
     */
    private void handlePendingState(SharedVodDownload downloadItem, RingProgressBar viewHolder) {
        // while some download is in progress, show the state the user asked for
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            // While a download is in progress, the user's requested state wins; a start request
            // shows running without setting progress, and user states not listed leave the button
            // unchanged.
            switch (downloadItem.getUserDownloadState()) {
                case Download2GoManager.USER_DOWNLOAD_STATE_START_DOWNLOADING:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
                case Download2GoManager.USER_DOWNLOAD_STATE_PAUSE:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    viewHolder.setProgress(downloadItem.getDownloadTime());
                    break;
                case Download2GoManager.USER_DOWNLOAD_STATE_RESUME:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    viewHolder.setProgress(downloadItem.getDownloadTime());
                    break;
            }
        } else {
            // With nothing in progress, the button follows the item's download state again, using
            // the same code-to-state mapping as setDownloadState.
            switch (downloadItem.getDownloadState()) {
                case 2:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    viewHolder.setProgress(downloadItem.getDownloadTime());
                    break;
                case 3:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    viewHolder.setProgress(downloadItem.getDownloadTime());
                    break;
                case 1:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    viewHolder.setProgress(downloadItem.getDownloadTime());
                    break;
                case 420:
                    // For a 420 item, a user pause shows paused without touching progress; any
                    // other user state shows running with the saved download time as progress.
                    if (downloadItem.getUserDownloadState() == Download2GoManager.USER_DOWNLOAD_STATE_PAUSE) {
                        viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        viewHolder.setProgress(downloadItem.getDownloadTime());
                    }

                    break;
                case 100:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    viewHolder.setProgress(downloadItem.getDownloadTime());
                    break;
                case 200:
                    viewHolder.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    viewHolder.setProgress(downloadItem.getDownloadTime());
                    break;
            }
        }
    }
}
