/*
 * Binds a list of downloads, both single items and parent folders, to tablet rows showing title,
 * duration or episode count, size, poster, watch progress and a RingProgressBar that shows and
 * controls the download state. Each RingProgressBar callback is mapped back to its row by climbing
 * three parents to the row view and asking the RecyclerView for its layout position, then
 * forwarded to the Download2GoManager from AppController. Delete mode is applied at the next bind
 * and swaps the download controls for checkboxes whose state is stored on each download.
 * getDownloadsMarkedForDeletion reads those marks and rebaseDeleteSelection clears them. Every
 * list handed in is first passed to Download2GoManager.sortByDownloadDate.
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
import il.net.sysazo.sharedvod.ui.adapters.view_holders.DownloadsManagerAdapterTabletsViewHolder;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class DownloadsManagerTabletsAdapter extends RecyclerView.Adapter<DownloadsManagerAdapterTabletsViewHolder> {

    /**
     * Positions in this list are the adapter positions used by every row lookup; callers that
     * change it must follow with refreshAll or another notify call.
     */
    private ArrayList<SharedVodDownload> downloads;
    /**
     * Read only in onBindViewHolder, so a change through setDeleteMode shows only on rows that are
     * rebound afterwards.
     */
    private boolean deleteMode = false;
    private OnDownloadClick callback;
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Screen height in pixels, captured once at construction and passed to
     * RingProgressBar.setViewPosition; being final, it keeps the value measured in the
     * constructor.
     */
    private final int heightOfScreen;
    /**
     * Keeps the default of 0 if any step of the GeneralDeclaration lookup in the constructor
     * throws.
     */
    private int minDownloadPrecentForPlaying = 0;


    /**
     * Implemented by the host screen; it receives play taps on item rows and, outside delete mode,
     * taps on folder rows.
     */
    public interface OnDownloadClick{
        public void onDownloadPlayClick(SharedVodDownload download);
        public void onDownloadFolderClick(SharedVodDownload download);
    }

    public DownloadsManagerTabletsAdapter(Activity activity,RecyclerView recyclerView, ArrayList<SharedVodDownload> downloads, OnDownloadClick listener){
        this.recyclerView = recyclerView;
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Going through setDownloads sorts the initial list the same way as later replacements.
        setDownloads(downloads);
        callback = listener;
        this.activity = activity;
        this.heightOfScreen = getHeight(activity);
        // Any exception anywhere in the chain of lookups is printed and the field keeps 0.
        try {
            minDownloadPrecentForPlaying = GeneralDeclaration.getInstance().getData().getGdParameters().getMinDownloadPercentageValForPlaying();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public DownloadsManagerAdapterTabletsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_manager_item_tablets_layout, parent, false);
        // Each holder gets its own UpdateState listener, which works out the row at click time
        // instead of capturing a position, so it follows rows that have moved.
        return new DownloadsManagerAdapterTabletsViewHolder(activity,view, new UpdateState() {
            @Override
            public void onPreparingDownloadClicked(RingProgressBar v) {
                // A tap while preparing is handled exactly like a start tap.
                onStartDownloadClicked(v);
            }

            @Override
            public void onStartDownloadClicked(RingProgressBar v) {
                // The RingProgressBar sits three levels below the row's root view; that root's
                // layout position indexes downloads, so changing the nesting in the row layout
                // breaks this lookup.
                int childPosition = recyclerView.getChildLayoutPosition((View) v.getParent().getParent().getParent());
                // If the network check passes, the pending download is started by uuid; otherwise
                // the button is shown as paused.
                if(AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity,false)){
                    AppController.getDownload2GoManager().startPendingDownload(downloads.get(childPosition).getUuid());
                }else{
                    v.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                }
            }

            @Override
            public void onPauseDownloadClicked(RingProgressBar v) {
                int childPosition = recyclerView.getChildLayoutPosition((View) v.getParent().getParent().getParent());
                // Pausing has no network check and is sent by uuid alone.
                AppController.getDownload2GoManager().pauseDownLoad(downloads.get(childPosition).getUuid());
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar v) {
                int childPosition = recyclerView.getChildLayoutPosition((View) v.getParent().getParent().getParent());
                if(AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity,false)){
                    // Resume needs both the uuid and the DRM id and also passes this button and
                    // the DOWNLOADS_FRAGMENT screen type to the manager.
                    AppController.getDownload2GoManager().resumeDownLoadWithDownloadButtonView(downloads.get(childPosition).getUuid(), downloads.get(childPosition).getDrmId(), v, ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                }else{
                    v.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                }
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar v) {
                int childPosition = recyclerView.getChildLayoutPosition((View) v.getParent().getParent().getParent());
                // The deletion is queued with the manager; this handler does not remove the row
                // from downloads.
                AppController.getDownload2GoManager().addItemToDeletionQueue(downloads.get(childPosition),activity);
            }

            @Override
            public void updateProgressDialog(View v) {
                RingProgressBar ringProgressBar = (RingProgressBar) v;
                // Places the button's progress dialog using the screen height cached at
                // construction.
                ringProgressBar.setViewPosition(v,ringProgressBar,heightOfScreen);
            }

            @Override
            public void onMinProgressReadyForPlaying(final View v) {
                // The row lookup and the adapter update run inside a Runnable handed to
                // zzahn.runOnUiThread.
                zzahn.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the runnable runs, the view may have been detached, so a
                        // missing parent at any of the three levels ends the update.
                        if (v.getParent() == null || v.getParent().getParent() == null || v.getParent().getParent().getParent() == null) {
                            return;
                        }
                        final int childPosition = recyclerView.getChildLayoutPosition((View) v.getParent().getParent().getParent());
                        // NO_POSITION means the view is not laid out in this RecyclerView, so
                        // there is no item to mark.
                        if (childPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Flags the download as playable and rebinds just that row, so
                        // onBindViewHolder re-evaluates its play button.
                        downloads.get(childPosition).setReadyForPlaying(true);
                        notifyItemChanged(childPosition);
                    }
                });
            }
        });
    }

    @Override
    public void onBindViewHolder(final DownloadsManagerAdapterTabletsViewHolder holder, final int position) {
        // Item rows and parent-folder rows share one layout; the branch below decides which views
        // are filled and which are hidden.
        final SharedVodDownload download = downloads.get(position);
        if(!download.isParentFolder()){
            // Both branches pin the holder, so a holder whose RingProgressBar may be registered
            // for progress updates is not reused for another download.
            holder.setIsRecyclable(false);

            //content
            holder.titleTextView.setText(download.getTitle());
            // The duration string holds seconds and is converted to milliseconds for formatting:
            // "90" becomes 90000 ms. A null duration shows as 0, while a non-numeric string throws
            // NumberFormatException.
            long durationMs  =  download.getDuration() != null ? Long.valueOf(download.getDuration()) * 1000 : 0;
            String minuteTime =Utils.getMinutsFormatedTimeIndication(durationMs);
            // The formatted minutes are followed by a fixed localized label.
            holder.amountOfMinOrItemsTextView.setText(minuteTime +" דקות ");

            holder.downloadSizeTextView.setText(Utils.getDownloadSizeFormated(download.getDownloadSize()));

            setUpAssetPoster(holder.assetPosterImageView, download.getImagePath());

            //play button
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the download bound at this position.
                    callback.onDownloadPlayClick(download);
                }
            });

            // Recomputed on every bind, so a rebind after a state change can show or hide the
            // button.
            if(AppController.getDownload2GoManager().getDownload2GoInteractor().shouldShowPlayButtonOnDownload(download)){
                holder.playButton.setVisibility(View.VISIBLE);
            }else{
                holder.playButton.setVisibility(View.GONE);
            }

            setBookmarksIfExist(download, holder.progressBar);

            // Sets the ring from the download's state; for a running download this also registers
            // the ring for progress updates.
            setDownloadState(download,holder.downLoadView);

        }else{
            holder.setIsRecyclable(false);
            holder.titleTextView.setText(download.getTitle());
            // Folder rows show the number of children with a fixed label and the summed size of
            // those children.
            holder.amountOfMinOrItemsTextView.setText(download.getChildren().size()+" פרקים ");
            holder.downloadSizeTextView.setText(Utils.getTotalDownloadsSize(download.getChildren()));
            setUpAssetPoster(holder.assetPosterImageView, download.getImagePath());

            holder.playButton.setVisibility(View.GONE);
            // Folders have no download control or play action.
            holder.downLoadView.setVisibility(View.GONE);
        }
        // Delete mode overrides the visibility set above for both kinds of row.
        if(deleteMode){
            holder.downLoadView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
            holder.checkBox.setChecked(download.isMarkedForDeletion());
            // Each check change is written straight to the download, where
            // getDownloadsMarkedForDeletion later finds it.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    download.setMarkedForDeletion(isChecked);
                }
            });
            // A tap anywhere on the row toggles the checkbox, which in turn updates the download
            // through the listener above.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
        }else{
            // Outside delete mode only folder rows react to row taps; item rows act through their
            // play button and ring.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(download.isParentFolder()){
                        callback.onDownloadFolderClick(download);
                    }
                }
            });
        }
    }


    /**
     * Max and progress both go through the same seconds-to-minutes helper, so the bar shows the
     * bookmark as a share of the duration; a null duration gives a max of 0.
     */
    private void setBookmarksIfExist(SharedVodDownload download, ProgressBar progressBar) {
        int bookmarkTime = download.getBookmark();
        //handle max value
        progressBar.setMax(download.getDuration()!=null ? ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(download.getDuration())):0);
        progressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkTime));
    }

    /**
     * Loads the poster with a cross-fade and center crop, showing PhotoManager's
     * PLACEHOLDERS_SERIES placeholder until the image arrives.
     */
    private void setUpAssetPoster(ImageView assetPosterImageView, String posterPath) {
        GlideApp.with(activity)
                .load(posterPath)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity)))
                .into(assetPosterImageView);
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Returns a new list built on each call; it is empty when nothing is marked, and removing from
     * it does not affect the adapter.
     */
    public ArrayList<SharedVodDownload> getDownloadsMarkedForDeletion(){
        ArrayList<SharedVodDownload> downloadsMarkedForDeletion = new ArrayList<>();
        for(SharedVodDownload download:downloads){
            if(download.isMarkedForDeletion()){
                downloadsMarkedForDeletion.add(download);
            }
        }
        return downloadsMarkedForDeletion;
    }

    /**
     * Maps the download's numeric state onto a RingProgressBar state and mostly restores progress
     * from getDownloadTime; a state that is not listed leaves the ring as it was.
     */
    private void setDownloadState(SharedVodDownload download, RingProgressBar downLoadView) {
        switch (download.getDownloadState()) {
            //pending
            case 420:
                handlePendingState(download, downLoadView);
                break;
            //running
            case 2:
                downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                downLoadView.setProgress(download.getDownloadTime());
                //stop old view animation
                if(AppController.getDownload2GoManager().getCurrentDownloadView()!=null){
                    AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                }
                //register progress updates to the new view
                AppController.getDownload2GoManager().registerProgressUpdates(download.getDrmId(),downLoadView, ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                AppController.getDownload2GoManager().updateProgressViewUuid(download.getUuid(),download.getDrmId());
                downLoadView.startAnimationProgress();
                break;
            //successful
            case 100:
                downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                downLoadView.setProgress(download.getDownloadTime());
                break;
            //failed
            case 200:
                downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                downLoadView.setProgress(download.getDownloadTime());
                break;
            //paused
            case 3:
                downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                downLoadView.setProgress(download.getDownloadTime());
                break;
            //prepared
            case 1:
                downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                downLoadView.setProgress(download.getDownloadTime());
                break;
        }
    }

    /**
     * While the manager reports a download in progress, the user's last action picks the ring
     * state: start shows running without setting progress, resume and pause also restore progress,
     * and any other user state leaves the ring untouched.
     */
    private void handlePendingState(SharedVodDownload download, RingProgressBar ringProgressBar) {
        if(AppController.getDownload2GoManager().isDownloadInProgress()){
            switch (download.getUserDownloadState()){
                case Download2GoManager.USER_DOWNLOAD_STATE_START_DOWNLOADING:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
                case Download2GoManager.USER_DOWNLOAD_STATE_RESUME:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case Download2GoManager.USER_DOWNLOAD_STATE_PAUSE:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
            }
        }else{
            //normal handling
            switch (download.getDownloadState()) {
                case 2:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 420:
                    // This method is reached with the pending state, so this case applies: a user
                    // pause shows paused without touching progress, and any other user state shows
                    // running with the stored progress.
                    if (download.getUserDownloadState() == Download2GoManager.USER_DOWNLOAD_STATE_PAUSE) {
                        ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        ringProgressBar.setProgress(download.getDownloadTime());
                    }
                    break;
                case 100:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 200:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 3:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 1:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
            }

        }
    }

    /**
     * Returns the live backing list, not a copy; changes made through it must be followed by a
     * notify call.
     */
    public ArrayList<SharedVodDownload> getList(){
        return downloads;
    }

    /**
     * Rebinds every row, which is what makes a new delete mode, new marks or a new list visible.
     */
    public void refreshAll(){
        notifyDataSetChanged();
    }

    /**
     * Sorts the given list before storing it; the adapter is not notified, so callers follow with
     * refreshAll.
     */
    public void setDownloads(ArrayList<SharedVodDownload> downloads){
        Download2GoManager.sortByDownloadDate(downloads);
        this.downloads = downloads;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Linear search by id that returns the first match, or null if none matches; each row's getId
     * must be non-null or equals throws.
     */
    public SharedVodDownload getParentFolder(String parentSeasonId){
        for(SharedVodDownload download:getList()){
            if(download.getId().equals(parentSeasonId)){
                return download;
            }
        }
        return null;
    }

    /**
     * Clears every deletion mark; checkboxes keep their old state until their rows are rebound.
     */
    public void rebaseDeleteSelection(){
        for(SharedVodDownload download:downloads){
            if(download.isMarkedForDeletion()){
                download.setMarkedForDeletion(false);
            }
        }
    }


    /**
     * Reads the default display's metrics, so the result is the display height in pixels at the
     * time of the call.
     */
    public int getHeight(Activity activity){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
