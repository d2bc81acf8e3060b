/*
 * Binds a list of Editorial episodes to RecyclerView rows that show a title or chapter label,
 * synopsis, length, image, favorite icon, bookmark progress, lock icon and a ring-shaped download
 * button. onCreateViewHolder gives each row's download button an UpdateState callback. Each
 * callback finds its row's list position at click time by climbing from the button to the row view
 * and asking the RecyclerView, then passes that Editorial to the app's download manager or to the
 * login flow. onBindViewHolder fills the row and maps the stored download's numeric state onto a
 * RingProgressBar state. Touch handlers on the synopsis and on the list switch parent interception
 * off and on, so the synopsis can scroll inside the list.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

import java.util.List;

/**
 * The adapter keeps no per-row state of its own. Rows are read from seriesArrayList by position,
 * and download progress lives in the manager reached through AppController.
 */
public class SeriesListAdapter extends RecyclerView.Adapter<SeriesListAdapter.ViewHolder> {

    Activity activity;
    /**
     * Backing list, read by index both when binding and in every download callback, so its indexes
     * must match the RecyclerView's layout positions.
     */
    List<Editorial> seriesArrayList;
    RecyclerView recyclerView;
    SeriesListAdapterListener listener;
    /**
     * Screen height in pixels, measured once in the constructor and passed with the row to
     * RingProgressBar.setViewPosition on each progress update.
     */
    private int heightOfScreen;

    /**
     * The activity must already have a window when this runs, because getHeight reads its display.
     * The list touch listener is set here once per adapter and replaces any touch listener already
     * on the RecyclerView.
     */
    public SeriesListAdapter(RecyclerView recyclerView, Activity activity, List<Editorial> list, SeriesListAdapterListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.listener = listener;
        seriesArrayList = list;
        heightOfScreen = getHeight(activity);
        clearDisallowInterceptOnListTouch();
    }

    @Override
    public SeriesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The layout comes from SharedVodLayoutManager's season page item entry. It is inflated
        // with the parent only for layout params, since the RecyclerView attaches the row itself.
        View episodeRow = LayoutInflater.from(activity).inflate(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_SERIES_SEASON_PAGE_FRAGMENT_ITEM), parent, false);

        // The callback is not tied to a position when it is created. Each method resolves its row
        // from the clicked button, so one callback stays correct for whatever Editorial the row
        // shows.
        ViewHolder viewHolder = new ViewHolder(episodeRow, new UpdateState() {
            @Override
            public void onPreparingDownloadClicked(RingProgressBar progressBar) {
                // The row view is taken as the button's third parent, so the button must sit
                // exactly three levels below the row root in the item layout for
                // getChildLayoutPosition to find the row.
                int position = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                // If the Editorial offers viewing options, the user picks a technical variant in a
                // dialog first. Otherwise variant index 0 is chosen and the download starts at
                // once.
                if (seriesArrayList.get(position).shouldShowViewingOptions()) {
                    buildViewingOptionsAlert(progressBar, position);
                } else {
                    seriesArrayList.get(position).setChosenTechnicalIndex(0);
                    onStartDownloadClicked(progressBar);
                }
            }

            // The row index is captured in the final parameter. The position that
            // viewingOptionsOnItemClick receives is the chosen option index, and it becomes the
            // Editorial's chosen technical index, not a list row.
            private void buildViewingOptionsAlert(RingProgressBar progressBar, final int poisition) {
                String downLoadButtonCaption = ContentHelperUtils.getTranslationByKey("choose_DownloadOption");
                Utils.buildAlertForViewingOptions(activity, seriesArrayList.get(poisition), downLoadButtonCaption, new ViewingOptionsAlertDialog.IViewingOptionsListener() {
                    @Override
                    public void viewingOptionsOnItemClick(int position) {
                        seriesArrayList.get(poisition).setChosenTechnicalIndex(position);
                        onStartDownloadClicked(progressBar);
                    }

                    @Override
                    public void viewingOptionsOnDismiss() {
                        // Dismissing the options dialog only hides the progress dialog; no
                        // download starts.
                        Utils.dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onStartDownloadClicked(RingProgressBar progressBar) {
                int position = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                // A logged-out user goes to login unless the dev download flag is set. The
                // Editorial, the button and the screen type are registered as a DOWNLOAD_ASSET
                // action for the login manager to execute on login success.
                if (!AppController.getIsLoggedIn() && !AppController.isIsDownload2GoDev()) {
                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.DOWNLOAD_ASSET, seriesArrayList.get(position), progressBar, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);
                    AppController.getLoginManager().showFirstStepLogin();
                } else {
                    // When the manager's network check returns true, a progress dialog is shown
                    // and the download is initialised for this button. When it returns false, the
                    // button drops back to its prepared state.
                    if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                        Utils.showProgressDialog(activity);
                        AppController.getDownload2GoManager().initDownload(seriesArrayList.get(position), progressBar, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);
                    } else {
                        progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    }
                }
            }

            @Override
            public void onPauseDownloadClicked(RingProgressBar progressBar) {
                int position = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                // The stored download is found by the Editorial id and paused by its uuid, which
                // is a different key from the Editorial id.
                SharedVodDownload item = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(position).getId());
                AppController.getDownload2GoManager().pauseDownLoad(item.getUuid());
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar progressBar) {
                int position = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                SharedVodDownload mSharedVodDownload = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(position).getId());
                // Resume is skipped with no feedback when there is no stored download for this
                // Editorial or when the network check returns false.
                if (mSharedVodDownload != null) {
                    if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                        AppController.getDownload2GoManager().resumeDownLoadWithDownloadButtonView(mSharedVodDownload.getUuid(), mSharedVodDownload.getDrmId(), progressBar, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);
                    }
                }
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar progressBar) {
                int position = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                SharedVodDownload mSharedVodDownload = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(position).getId());
                // Deletion is handed to the manager's deletion queue together with the activity.
                // This method removes nothing directly.
                AppController.getDownload2GoManager().addItemToDeletionQueue(mSharedVodDownload, activity);
            }

            @Override
            public void onMinProgressReadyForPlaying(View view) {

            }

            @Override
            public void updateProgressDialog(View viewToUpdate) {

                // The view is cast to RingProgressBar, so callers must pass the download button.
                // The row and the screen height let the bar work out where to place itself.
                RingProgressBar updateProgressBar = ((RingProgressBar) viewToUpdate);
                updateProgressBar.setViewPosition(episodeRow, updateProgressBar, heightOfScreen);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Marking the holder non-recyclable keeps this row's views, and the listeners set below,
        // from being reused for another position.
        holder.setIsRecyclable(false);
        // Scoring holds a chapter number as text. A value above zero and not equal to 9999 becomes
        // the translated chapter label plus its integer part, so "4.0" shows chapter 4. A blank,
        // unparsable, zero, negative or 9999 value falls back to the title, because a failed parse
        // leaves scoring at 0.0.
        if (!seriesArrayList.get(position).getScoring().isEmpty()) {
            Double scoring = 0.0;
            try {
                scoring = Double.valueOf(seriesArrayList.get(position).getScoring());
            }catch (Exception ex){}
            if (scoring > 0 && scoring != 9999) {
                holder.episodeNumber.setText(ContentHelperUtils.getTranslationByKey("Chapter") + " " + scoring.intValue());
            } else {
                holder.episodeNumber.setText(seriesArrayList.get(position).getTitle());
            }
        } else {
            holder.episodeNumber.setText(seriesArrayList.get(position).getTitle());
        }

        holder.episodeSynopsis.setText(seriesArrayList.get(position).getSynopsis());
        // Duration text is divided by 60 with integer truncation, so "3599" shows 59 minutes. A
        // null duration shows 0. Non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        int timeInMins = seriesArrayList.get(position).getDuration() != null ? Integer.parseInt(seriesArrayList.get(position).getDuration()) / 60 : 0;
        holder.episodeLength.setText(String.valueOf(timeInMins) + " " + ContentHelperUtils.getTranslationByKey("Minutes"));

        String imagePath = PhotoManager.concatenateEditorialSqueredImagePath(seriesArrayList.get(position));


        // The icon resource depends on the build flavor and on whether the Editorial is currently
        // a favorite.
        if (ContentHelperUtils.isFavoriteContent(seriesArrayList.get(position))) {
            holder.favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            holder.favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
        // Glide loads the square image with a crossfade and center crop, and shows the flavor's
        // series placeholder until the load finishes.
        GlideApp.with(activity)
                .load(imagePath)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions()
                        .centerCrop().placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity))
                )
                .into(holder.episodeImage);


        // The bookmark bar uses minutes for both ends: the max is the duration and the progress is
        // the saved player position, both converted by the same helper so their units agree. With
        // no duration the max stays 0.
        int playerPosition = ContentHelperUtils.getBookmarkDuration(seriesArrayList.get(position).getId());
        int duration = 0;
        if (seriesArrayList.get(position).getDuration() != null) {
            duration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(seriesArrayList.get(position).getDuration()));
        }

        holder.bookmarksProgressBar.setMax(duration);
        holder.bookmarksProgressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(playerPosition));

        // Clicks report the Editorial at the position this row was bound with, not the row's
        // current layout position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSeriesClick(seriesArrayList.get(position));
            }
        });

        // Favorite state is read again at click time rather than reused from bind time. The button
        // goes to the listener along with that state.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentHelperUtils.isFavoriteContent(seriesArrayList.get(position))) {
                    listener.onFavoriteBtnClick(seriesArrayList.get(position), true, holder.favoriteButton);
                } else {
                    listener.onFavoriteBtnClick(seriesArrayList.get(position), false, holder.favoriteButton);
                }
            }
        });

        // The lock icon is hidden only when the user's products cover the chosen variant.
        // Otherwise it keeps whatever visibility the layout gives it.
        boolean isUserAllowedToPlayContent = isAllowedContentForUser(position);
        if (isUserAllowedToPlayContent) {
            holder.lockImageView.setVisibility(View.GONE);
        }

        setUpDownloadButtonView(holder, position, isUserAllowedToPlayContent);
    }

    /**
     * Only items that are both downloadable and permitted get a state from the stored download.
     * For all other items the button is only enabled when the dev download flag is set.
     */
    private void setUpDownloadButtonView(ViewHolder holder, int position, boolean isUserAllowedToPlayContent) {
        if (seriesArrayList.get(position).isDownloadable() && isUserAllowedToPlayContent) {
            SharedVodDownload item = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(position).getId());
            setDownloadState(item, holder.downLoadView);
        } else {
            holder.downLoadView.setEnabled(AppController.isIsDownload2GoDev());
        }
    }


    /**
     * Maps the stored download's numeric state to a ring state and uses its download time as
     * progress. No stored download means a prepared button at 0. Codes not listed below leave the
     * button as it was.
     */
    private void setDownloadState(SharedVodDownload mItem, RingProgressBar bar) {
        if (mItem == null) {
            bar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
            bar.setProgress(0);
        } else {
            switch (mItem.getDownloadState()) {
                case 420:
                    handlePendingState(mItem, bar);
                    break;
                case 100:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 2:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    bar.setProgress(mItem.getDownloadTime());
                    // Any animation on the manager's current download view is stopped before this
                    // bar registers for progress updates on the same DRM id. The manager's
                    // progress view is then pointed at this uuid, and this bar starts its own
                    // animation.
                    if (AppController.getDownload2GoManager().getCurrentDownloadView() != null) {
                        AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                    }
                    AppController.getDownload2GoManager().registerProgressUpdates(mItem.getDrmId(), bar, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);
                    AppController.getDownload2GoManager().updateProgressViewUuid(mItem.getUuid(), mItem.getDrmId());
                    bar.startAnimationProgress();
                    break;
                case 3:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 200:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 1:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
            }
        }
    }

    /**
     * How the pending code is shown depends on whether the manager reports a download in progress.
     * If it does, the user's requested state decides: resume or start shows running, and pause
     * shows paused. If it does not, the download state is switched on again as in
     * setDownloadState, and a 420 there shows paused with no progress change when the user paused,
     * or running with progress otherwise.
     */
    private void handlePendingState(SharedVodDownload mItem, RingProgressBar bar) {
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            switch (mItem.getUserDownloadState()) {
                case Download2GoManager.USER_DOWNLOAD_STATE_RESUME:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case Download2GoManager.USER_DOWNLOAD_STATE_PAUSE:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                // Start-downloading shows the running state but leaves the progress value as it
                // is.
                case Download2GoManager.USER_DOWNLOAD_STATE_START_DOWNLOADING:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
            }
        } else {
            switch (mItem.getDownloadState()) {
                case 100:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 2:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 3:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 200:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 1:
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    bar.setProgress(mItem.getDownloadTime());
                    break;
                case 420:
                    if (mItem.getUserDownloadState() == Download2GoManager.USER_DOWNLOAD_STATE_PAUSE) {
                        bar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        bar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        bar.setProgress(mItem.getDownloadTime());
                    }
                    break;
            }
        }
    }

    /**
     * Content is allowed when any product id of the chosen technical variant equals the
     * purchased-item origin key of any of the user's products. A missing user, missing products or
     * missing result list means not allowed, and null product ids never match. The nested loops
     * compare every variant product against every purchase.
     */
    private boolean isAllowedContentForUser(int position) {
        if (UserLoginData.getUser() == null || UserLoginData.getUser().getProducts() == null || UserLoginData.getUser().getProducts().getResult() == null) {
            return false;
        }
        for (int i = 0; i < seriesArrayList.get(position).getChosenTechnical().getProducts().size(); i++) {
            for (int j = 0; j < UserLoginData.getUser().getProducts().getResult().size(); j++) {
                if (((Editorial.Product) seriesArrayList.get(position).getChosenTechnical().getProducts().get(i)).getId() != null &&
                        ((Editorial.Product) seriesArrayList.get(position).getChosenTechnical().getProducts().get(i)).getId().equals(((AccountUidResponse.Result) UserLoginData.getUser().getProducts().getResult().get(j)).getPurchasedItemOriginKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of throwing.
        if (seriesArrayList == null) {
            return 0;
        } else {
            return seriesArrayList.size();
        }
    }

    /**
     * Looks up every row view once. The download button is only set up for flavors other than one
     * fixed name; on that flavor the button gets no UpdateState listener, captions, timing or
     * tablet size from here.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView episodeNumber, episodeSynopsis, episodeLength;
        ImageView episodeImage, playButton, lockImageView;
        ImageButton favoriteButton;
        ProgressBar bookmarksProgressBar;
        RingProgressBar downLoadView;
        ScrollView synopsisScrollView;

        ViewHolder(View itemView, UpdateState updateState) {
            super(itemView);
            episodeNumber = (TextView) itemView.findViewById(R.id.episode_name);
            synopsisScrollView = (ScrollView) itemView.findViewById(R.id.synopsis_scroll_view);
            episodeSynopsis = (TextView) itemView.findViewById(R.id.episode_synopsis);
            episodeLength = (TextView) itemView.findViewById(R.id.episode_video_length);
            episodeImage = (ImageView) itemView.findViewById(R.id.episode_image);
            lockImageView = (ImageView) itemView.findViewById(R.id.episode_availability_image_view);
            favoriteButton = (ImageButton) itemView.findViewById(R.id.episode_favorite_btn);
            playButton= (ImageView) itemView.findViewById(R.id.play_btn);
            bookmarksProgressBar = (ProgressBar) itemView.findViewById(R.id.bookmarks_progressbar);
            downLoadView = (RingProgressBar) itemView.findViewById(R.id.episode_download_btn);

            // Grows the favorite button's touch area by 50 on each side so the small icon is
            // easier to hit.
            Utils.increaseTouchHitArea(favoriteButton, 50, 50, 50, 50);


            if (!AppController.getFlavoreName().equals("tricom")) {
                downLoadView.setListener(updateState);
                // The running, paused and completed captions are fixed Unicode-escaped literals,
                // not looked up through ContentHelperUtils translations like the other row texts.
                downLoadView.setTextInRunningState("\u05d4\u05e9\u05d4\u05d4 \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");
                downLoadView.setTextInPauseState("\u05d4\u05de\u05e9\u05da \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");
                downLoadView.setTextInCompletedState("\u05de\u05d7\u05e7 \u05d4\u05d5\u05e8\u05d3\u05d4");
                // Rotation delay, rotation speed and finished color come from the
                // GeneralDeclaration parameters, so that data must be loaded before any row is
                // created. Color.parseColor throws IllegalArgumentException for a string it cannot
                // parse.
                downLoadView.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationDelayMilisec());
                downLoadView.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationSpeedMilsec());
                downLoadView.setFinishedDownloadColor(Color.parseColor(GeneralDeclaration.getInstance().getData().getGdParameters().getFinishedDownloadStrokeColor()));


                // On tablets the button is set to 55 by 55. Layout params take pixels, so its
                // on-screen size changes with screen density.
                if (Utils.isTablet(itemView.getContext())) {
                    downLoadView.getLayoutParams().width = 55;
                    downLoadView.getLayoutParams().height = 55;
                }
            }

            // The synopsis scrolls by itself. On touch it asks its parent not to intercept, so the
            // list does not take the drag, and returning false still lets the TextView handle the
            // event.
            episodeSynopsis.setMovementMethod(new ScrollingMovementMethod());
            episodeSynopsis.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    /**
     * Host callbacks for a row tap and for the favorite button, which receives the favorite state
     * as it was at click time.
     */
    public interface SeriesListAdapterListener {
        void onSeriesClick(Editorial editorial);

        void onFavoriteBtnClick(Editorial editorial, boolean isFavorite, ImageButton favoriteButton);
    }

    /**
     * Returns the default display's height in pixels from DisplayMetrics.
     */
    public int getHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * On every touch on the list, the first view with the synopsis scroll view id is looked up and
     * its parent is allowed to intercept again, undoing the disallow set by a synopsis touch. If
     * no such view exists, the exception is swallowed. Returning false leaves normal list
     * scrolling in place.
     */
    private void clearDisallowInterceptOnListTouch() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    v.findViewById(R.id.synopsis_scroll_view).getParent().requestDisallowInterceptTouchEvent(false);
                } catch (Exception ex){}
                return false;
            }
        });
    }
}
