/*
 * Shows the details screen for one Editorial item taken from the fragment arguments: title,
 * synopsis, duration, rating, artwork, favorite state, bookmark progress and a download ring
 * button. onAttach binds the hosting activity as the listener. onCreateView then reads the item,
 * wires the views and click handlers in setUpUiElements and setUpDownloadButton, and fills them in
 * setData. onResume later refreshes the bookmark bar and the artwork size. The download button
 * passes user actions to the app-wide Download2GoManager, and its first look comes from the
 * numeric state code of any stored download record; on tablets the loaded artwork is also blurred
 * into the container background.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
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

import java.util.ArrayList;

/**
 * Fragment to show movie details, may be public or series
 **/
public class MovieFragment extends Fragment {
    /**
     * These text views are filled by setData, except movieRating, which is set only once in
     * setUpUiElements, so a later updateUi leaves it unchanged.
     */
    private TextView itemTitle, itemInfo, movieLength, yearAndCountry, movieRating;

    /**
     * Glide loads the artwork into this view; on phones onResume resizes it to a square as wide as
     * the screen.
     */
    private ImageView itemImage;
    private ImageButton favoriteButton;
    /**
     * closeItemImage is null-checked before use, so a layout from SharedVodLayoutManager may leave
     * it out; playBtn and lockBtn are used without a check and must exist in every layout.
     */
    private ImageView closeItemImage, playBtn, lockBtn;

    //video details
    private String imageUrl;

    /**
     * Display size in pixels, captured by setImageViewSize; only the width is used to size the
     * image.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Becomes true once setImageViewSize has measured the display, so later onResume calls reuse
     * imageWidth instead of querying the window again.
     */
    private boolean imageSizeSet = false;

    //box Blurring
    private LinearLayout container;

    //progress bar
    private RingProgressBar downloadButton;

    //bookmark progress bar
    private ProgressBar bookmarkProgressBar;

    /**
     * The hosting activity, cast in onAttach; it receives the close and play events.
     */
    MovieFragmentListener listener;

    /**
     * The item being shown; it is read from the arguments in onCreateView and replaced on each
     * setData call.
     */
    private Editorial movie;

    private Fragment myContext;
    private AlertDialog alertDialog;

    /**
     * Visible while Glide loads the artwork, and hidden again on both success and failure.
     */
    private ProgressBar imageProgressbar;

    /**
     * Runs after onAttach, so listener is already set. The arguments must hold an Editorial parcel
     * under "movie_item_key". movie must be assigned before setUpUiElements, because that method
     * reads the rating and download flags from it, and setData must come last because it writes
     * into the views just looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_MOVIE_FRAGMENT), container, false);

        myContext = this;

        movie = getArguments().getParcelable("movie_item_key");
        setUpUiElements(v);
        setData(movie);
        return v;
    }

    /**
     * Looks up every view, attaches the click handlers and ends by configuring the download
     * button; the handlers read the movie field at click time, so they act on whatever item
     * setData last stored.
     */
    private void setUpUiElements(View v) {
        container = (LinearLayout) v.findViewById(R.id.movie_fragment_container);
        itemImage = (ImageView) v.findViewById(R.id.item_image);
        closeItemImage = (ImageView) v.findViewById(R.id.close_item_image);
        playBtn = (ImageView) v.findViewById(R.id.play_btn);
        itemTitle = (TextView) v.findViewById(R.id.item_title);
        itemInfo = (TextView) v.findViewById(R.id.item_info);
        movieLength = (TextView) v.findViewById(R.id.movie_length);
        yearAndCountry = (TextView) v.findViewById(R.id.YearAndCountry);
        favoriteButton = (ImageButton) v.findViewById(R.id.favorite_button);
        lockBtn = (ImageView) v.findViewById(R.id.lock_button);
        imageProgressbar = (ProgressBar) v.findViewById(R.id.image_progressbar);
        bookmarkProgressBar = (ProgressBar) v.findViewById(R.id.movie_fragment_bookmarks_progressbar);

        // Lets the synopsis scroll inside the text view's bounds instead of needing the whole
        // screen to scroll.
        itemInfo.setMovementMethod(new ScrollingMovementMethod());

        movieRating = ((TextView) v.findViewById(R.id.movie_rating));
        // The rating text is set only when both the rating object and its title exist; otherwise
        // the layout's default text stays.
        if (movie.getRating() != null && movie.getRating().getTitle() != null)
            movieRating.setText(ContentHelperUtils.getRatingByFlavore(movie.getRating().getTitle()));

        if (closeItemImage != null) {
            closeItemImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemCloseClicked();
                    // The listener is notified first, then the icon plays a counter-clockwise turn
                    // of one full rotation over 400 ms.
                    closeItemImage.animate().rotation(-360).setDuration(400).start();

                }
            });
        }//playbtn set on click
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editorialArrayList stays null until onSeasonEditorialListFetched is called, so
                // the host can receive a null episode list here.
                listener.onPlayClick(movie, editorialArrayList);

            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the favorite state computed at the moment of the click, so the manager
                // knows which way to toggle; the button itself is handed over too.
                AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(movie, isFavoriteContent(), favoriteButton);
            }
        });

        lockBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        //initialize download button
        setUpDownloadButton(v);
    }

    /**
     * The listener below turns RingProgressBar actions into Download2GoManager calls. After that,
     * the labels, rotation timing and finished color are set from GeneralDeclaration parameters,
     * and the initial state comes from any stored download record for this movie id.
     */
    private void setUpDownloadButton(View v) {
        downloadButton = (RingProgressBar) v.findViewById(R.id.download_btn);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setListener(new UpdateState() {

            @Override
            public void onPreparingDownloadClicked(RingProgressBar progressBar) {
                // If the item offers several viewing options, the user picks one in a dialog
                // first; otherwise index 0 is chosen and the download starts at once, so a
                // technical index is always set before onStartDownloadClicked runs.
                if (movie.shouldShowViewingOptions()) {
                    buildViewingOptionsAlert(progressBar);
                } else {
                    movie.setChosenTechnicalIndex(0);
                    onStartDownloadClicked(progressBar);
                }
            }

            private void buildViewingOptionsAlert(RingProgressBar progressBar) {
                String downloadTitle = ContentHelperUtils.getTranslationByKey("choose_DownloadOption");
                Utils.buildAlertForViewingOptions(getContext(), movie, downloadTitle, new ViewingOptionsAlertDialog.IViewingOptionsListener() {
                    @Override
                    public void viewingOptionsOnItemClick(int itemIndex) {
                        movie.setChosenTechnicalIndex(itemIndex);
                        onStartDownloadClicked(progressBar);
                    }

                    @Override
                    public void viewingOptionsOnDismiss() {
                        // Closing the options dialog without a choice only dismisses the progress
                        // dialog; the button's state is left as it was.
                        Utils.dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onMinProgressReadyForPlaying(View view) {

            }

            @Override
            public void onStartDownloadClicked(RingProgressBar progressBar) {
                // There are three outcomes. Logged in with the network check passing shows a
                // progress dialog, initialises the download and starts the ring. Logged in with
                // the check failing resets the button to prepared. Logged out queues a
                // DOWNLOAD_ASSET action with this movie and button, then opens the first login
                // step.
                if (AppController.getIsLoggedIn()) {
                    //check if shared vod enable to download with network restrictions
                    if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(getActivity(), false)) {
                        //show progress dialog while the download is initialized
                        Utils.showProgressDialog(getActivity());
                        //init download with progressView
                        AppController.getDownload2GoManager().initDownload(movie, progressBar, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);

                        //startProgress Animation
                        startProgressAnimation(progressBar);

                    } else {
                        //return state to downloadable
                        progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    }
                } else {
                    //dont download save user details need to login then download

                    //monitor after succesSuful login downloadAsset
                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.DOWNLOAD_ASSET, movie,
                            progressBar, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);

                    AppController.getLoginManager().showFirstStepLogin();
                }
            }

            @Override
            public void onPauseDownloadClicked(RingProgressBar progressBar) {
                // The record is looked up by movie id, and the manager pauses by that record's
                // uuid.
                SharedVodDownload downloadItem = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
                AppController.getDownload2GoManager().pauseDownLoad(downloadItem.getUuid());
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar progressBar) {

                SharedVodDownload downloadItem = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());

                // Resuming needs both a stored record and the same network check used for
                // starting; if either fails, nothing happens and the button keeps its current
                // state.
                if (downloadItem != null && AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(getActivity(), false)) {
                    AppController.getDownload2GoManager().
                            resumeDownLoadWithDownloadButtonView(downloadItem.getUuid(), downloadItem.getDrmId(),
                                    progressBar, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);

                    startProgressAnimation(progressBar);
                }
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar progressBar) {
                SharedVodDownload downloadItem = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
                // Deletion is queued, not done here; the record found by movie id is handed to the
                // manager together with the activity.
                AppController.getDownload2GoManager().addItemToDeletionQueue(downloadItem, getActivity());
            }

            @Override
            public void updateProgressDialog(View view) {
                // The callback delivers a plain View, which is cast back to RingProgressBar and
                // tied to its direct parent as a non-recycler view.
                RingProgressBar progressBar = (RingProgressBar) view;
                progressBar.setViewNonRecyclerParent((View) progressBar.getParent(), progressBar);
            }

        });//end set listener
        // Fixed label strings: the running and paused states each take two labels, and the
        // completed state takes one.
        downloadButton.setTextInRunningState("\u05d4\u05e9\u05d4\u05d4 \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");
        downloadButton.setTextInPauseState("\u05d4\u05de\u05e9\u05da \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");
        downloadButton.setTextInCompletedState("\u05de\u05d7\u05e7 \u05d4\u05d5\u05e8\u05d3\u05d4");
        // Rotation delay, rotation speed and finished-stroke color come from the general
        // parameters; Color.parseColor throws IllegalArgumentException if the color string cannot
        // be parsed.
        downloadButton.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationDelayMilisec());
        downloadButton.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationSpeedMilsec());
        downloadButton.setFinishedDownloadColor(Color.parseColor(GeneralDeclaration.getInstance().getData().getGdParameters().getFinishedDownloadStrokeColor()));

        // LayoutParams sizes are in pixels, not dp, so on tablets the button is 55 by 55 physical
        // pixels.
        if (Utils.isTablet(getContext())) {
            downloadButton.getLayoutParams().width = 55;
            downloadButton.getLayoutParams().height = 55;
        }
        //if movie is downloadable
        if (movie.isDownloadable()) {
            //progress views handler
            AppController.getDownload2GoManager().setMovieFragmentListener(downloadButton);
            SharedVodDownload downloadItem = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
            setDownloadState(downloadItem, downloadButton);
        } else {
            //download button is disabled not downloadable
            downloadButton.setEnabled(false);
        }
    }

    /**
     * Called after initDownload, after a resume, and when restoring a running download, so the
     * ring animates whenever the manager is driving it.
     */
    private void startProgressAnimation(RingProgressBar progressBar) {
        progressBar.startAnimationProgress();
    }

    /**
     * change Download butoon view state base on stored state in db, runs when the download button is set up
     */
    private void setDownloadState(SharedVodDownload downloadItem, RingProgressBar progressBar) {
        // With no stored record for this id, the button shows the prepared state with zero
        // progress.
        if (downloadItem == null) {
            //show start download button
            progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
            progressBar.setProgress(0);

        } else {//init download view state
            // Maps the stored state code to a button state. Codes 1, 3, 100, 200 and 422 only set
            // the state and restore progress from getDownloadTime. Code 2 also moves progress
            // updates to this button, and 420 is resolved by handlePendingState. Any code not
            // listed leaves the button unchanged.
            switch (downloadItem.getDownloadState()) {
                case 1:
                    //has entry in data base ready for download
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 2:
                    //download started
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    // The manager tracks one current download view; that view's animation is
                    // stopped before this button is registered, so the old view no longer
                    // animates.
                    if (AppController.getDownload2GoManager().getCurrentDownloadView() != null) {
                        AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                    }
                    //register running item to progress updates
                    AppController.getDownload2GoManager().registerProgressUpdates(downloadItem.getDrmId(), progressBar, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);
                    // Registration above is keyed by DRM id, so the record's uuid is linked to
                    // that DRM id separately.
                    AppController.getDownload2GoManager().updateProgressViewUuid(downloadItem.getUuid(), downloadItem.getDrmId());

                    startProgressAnimation(progressBar);

                    break;
                case 420:
                    //pending state
                    handlePendingState(downloadItem, progressBar);
                    break;
                case 200://failed state
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 100:
                    //show success treat as blocked state
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 3:
                    //paused state
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 422:
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
            }
        }

    }

    /**
     * Resolves code 420. If the manager reports a download in progress, the user's last requested
     * action decides: start or resume shows running, pause shows paused, and only pause and resume
     * restore progress. For example, a paused request shows STATE_PAUSED at the stored time. With
     * no download in progress, the stored code decides, and 420 itself shows paused if the user
     * paused, or running with progress otherwise.
     */
    private void handlePendingState(SharedVodDownload downloadItem, RingProgressBar progressBar) {
        //check download in progress exist
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {

            //handle user actions if exist //download user _action refer pending state
            switch (downloadItem.getUserDownloadState()) {
                case Download2GoManager.USER_DOWNLOAD_STATE_START_DOWNLOADING:
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
                case Download2GoManager.USER_DOWNLOAD_STATE_PAUSE: //paused State
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case Download2GoManager.USER_DOWNLOAD_STATE_RESUME:
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
            }
        } else {
            //no download in progress, show the stored download state
            switch (downloadItem.getDownloadState()) {
                case 1:
                    //has entry in data base ready for download
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 2:
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 200://failed state
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 100:
                    //show success treat as blocked state
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 3:
                    progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    progressBar.setProgress(downloadItem.getDownloadTime());
                    break;
                case 420:
                    //pending download that the user asked to pause
                    if (downloadItem.getUserDownloadState() == Download2GoManager.USER_DOWNLOAD_STATE_PAUSE) {
                        progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        progressBar.setProgress(downloadItem.getDownloadTime());
                    }
                    break;
            }
        }

    }

    /**
     * Reads the display metrics and lays the image out as a square the width of the screen, so a
     * 1080 by 1920 display gives a 1080 by 1080 image. The new FrameLayout.LayoutParams replace
     * the old ones, so the image's parent is expected to be a FrameLayout.
     */
    private void setImageViewSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageHeight = displayMetrics.heightPixels;
        imageWidth = displayMetrics.widthPixels;

        int imageSize = imageWidth;

        itemImage.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));

        imageSizeSet = true;
    }

    /**
     * Reapplies the width captured by setImageViewSize without measuring again, so a width change
     * after the first measurement is not picked up here.
     */
    private void restoreImageSize() {
        int imageSize = imageWidth;

        itemImage.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * MovieFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the host activity must implement the callback interface
        listener = (MovieFragmentListener) context;
    }

    /**
     * Called from onCreateView and again by updateUi. It shows the image spinner; fills year and
     * country (only on the "tricom" flavor), title, synopsis, lock state, duration and favorite
     * icon; then starts a Glide load of the square image. downloadButton is used here, so
     * setUpDownloadButton must already have run.
     */
    public void setData(Editorial movieData) {
        imageProgressbar.setVisibility(View.VISIBLE);

        if (AppController.getFlavoreName().equals("tricom")) {
            // Countries are appended after a comma only when they are present; other flavors hide
            // this view entirely.
            if (movieData.getCountries() != null)
                yearAndCountry.setText(movieData.getYear() + ", " + movieData.getCountries());
            else
                yearAndCountry.setText(movieData.getYear());
        } else
            yearAndCountry.setVisibility(View.GONE);

        this.movie = movieData;
        String synopsis = movieData.getSynopsis();
        if (AppController.isRTL()) {
            //wrap the synopsis with right-to-left marks
            synopsis = "\u200f" + synopsis + "\u200f";
        }
        //set title and info
        itemTitle.setText(movieData.getTitle());
        itemInfo.setText(synopsis);

        // Locked content shows the lock icon; outside the "tricom" flavor it also disables the
        // download button.
        if (ContentHelperUtils.isAllowedContentForUser(movieData)) {
            lockBtn.setVisibility(View.GONE);
        } else {
            if (!AppController.getFlavoreName().equals("tricom"))
                downloadButton.setEnabled(false);
            lockBtn.setVisibility(View.VISIBLE);
        }

        // Duration is a string of seconds and is parsed twice; null gives 0, and a non-numeric
        // value throws NumberFormatException. For example, "5400" gives 90 and 0, shown as "90 "
        // plus the translation, while "125" gives 2 and 5, shown as "2:5" followed directly by the
        // translation, with no zero padding.
        int minutes = movieData.getDuration() != null ? Integer.parseInt(movieData.getDuration()) / 60 : 0;
        int seconds = movieData.getDuration() != null ? Integer.parseInt(movieData.getDuration()) % 60 : 0;
        String durationStr;
        if (seconds == 0)
            durationStr = String.valueOf(minutes) + " " + ContentHelperUtils.getTranslationByKey("Minutes");
        else
            durationStr = String.valueOf(minutes) + ":" + String.valueOf(seconds) + ContentHelperUtils.getTranslationByKey("Minutes");

        movieLength.setText(durationStr);

        //init video image
        imageUrl = PhotoManager.concatenateEditorialSqueredImagePath(movieData);
        //handle favorite state
        if (isFavoriteContent())
            setFavoriteIcon(true, favoriteButton);
        else
            setFavoriteIcon(false, favoriteButton);

        // Both listener callbacks return false, so Glide still shows the image or the error
        // placeholder itself; the listener only hides the spinner and, on tablets, blurs the
        // bitmap into the background. The tablet path casts the drawable to BitmapDrawable, so any
        // other Drawable type would throw ClassCastException.
        GlideApp.with(getActivity())
                .load(imageUrl)
                .listener(new RequestListener<Drawable> () {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                                                Object o, Target<Drawable> target, boolean b) {
                        imageProgressbar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable,
                                                   Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        imageProgressbar.setVisibility(View.GONE);
                        if (Utils.isTablet(getActivity())) {
                            Bitmap image = ((BitmapDrawable) drawable).getBitmap();
                            applyBlur(image);
                        }
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_LARGE, getActivity()))
                .into(itemImage);
    }

    /**
     * set the bookmark progressbar
     */
    private void setMovieBookmarkProgress() {
        // The bookmark is looked up by item id, and both max and progress go through the same
        // conversion helper so they share units; with no duration the max is 0.
        int bookmarkDuration = ContentHelperUtils.getBookmarkDuration(movie.getId());
        int movieTotalDuration = 0;
        if (movie.getDuration() != null)
            movieTotalDuration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(movie.getDuration()));

        bookmarkProgressBar.setMax(movieTotalDuration);
        bookmarkProgressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkDuration));
    }

    /**
     * Re-runs setData on the stored item, which reloads the artwork and recomputes the lock and
     * favorite icons; it does nothing until an item has been set.
     */
    public void updateUi() {
        if (movie != null)
            setData(movie);
    }

    /**
     * The icon resource depends on the app flavor: true gives the favorite icon and false the
     * plain one.
     */
    private void setFavoriteIcon(boolean isFavoriteContent, ImageButton favoriteButton) {
        if (isFavoriteContent) {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * manage the favorites status visuals
     *
     * @param favoriteButton
     */

    private void toggleFavoriteIcon(boolean isFavoriteContent, ImageButton favoriteButton) {
        // Shows the opposite of the given state: false gives the favorite icon and true the plain
        // one.
        if (!isFavoriteContent) {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Always false when the user is logged out or the favourites list is null. Otherwise it scans
     * the list in order, compares this item's id with each entry's metadata id using equals, and
     * returns at the first match; movie.getId() must not be null.
     */
    public boolean isFavoriteContent() {
        if (AppController.getIsLoggedIn())
            if (ApplicationContent.getInstance().getFavouritesLists() != null) {
                for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {
                    if (movie.getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId())) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * The bookmark bar is refreshed on every resume. On phones, the first resume measures the
     * display and sizes the image, and later resumes reapply the stored width; on tablets the
     * image layout is left alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        setMovieBookmarkProgress();
        // get the view dimens
        if (!Utils.isTablet(getActivity())) {
            if (!imageSizeSet) {
                setImageViewSize(getActivity());
            } else {
                // Otherwise, just restore the view dimens
                restoreImageSize();
            }
        }
    }

    /**
     * Scales the bitmap, without filtering, to a square with the container's width, whatever its
     * aspect ratio, then blurs it into the container background. createScaledBitmap throws
     * IllegalArgumentException when the container width is still 0, so the container must already
     * be laid out.
     */
    private void applyBlur(Bitmap image) {
        itemImage.buildDrawingCache();

        if (image != null) {
            image = Bitmap.createScaledBitmap(image, container.getWidth(), container.getWidth(), false);
            blur(image, container);
        }
    }

    /**
     * Draws bkg onto a bitmap the size of the container, blurs it with the RenderScript intrinsic
     * at radius 20 (the intrinsic accepts at most 25), and sets the result as the container
     * background; the RenderScript context is destroyed at the end.
     */
    private void blur(Bitmap bkg, LinearLayout view) {
        System.currentTimeMillis();

        Bitmap viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        // Shifting by the container's negative position draws bkg relative to the parent's origin;
        // for a container at left 0 and top 200, the bitmap moves up 200 pixels, so its top 200
        // rows fall outside viewBitmap.
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(getActivity());
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, viewBitmap);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(20);

        /**Increases blur cycles**/
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        // The blurred pixels must be copied back from the allocation into viewBitmap before it is
        // wrapped as the background drawable.
        overlayAlloc.copyTo(viewBitmap);
        view.setBackground(new BitmapDrawable(getResources(), viewBitmap));

        rs.destroy();
    }

    /**
     * list of editorials from the same season
     ***/
    private ArrayList<Editorial> editorialArrayList;

    /**
     * Stores the season list supplied by the host by reference; the play handler passes it to
     * onPlayClick as is.
     */
    public void onSeasonEditorialListFetched(ArrayList<Editorial> editorialArrayList) {
        this.editorialArrayList = editorialArrayList;
    }

    //Interface for hosting activity
    public interface MovieFragmentListener {
        /**
         * Called before the close icon's rotation animation starts.
         */
        public void onItemCloseClicked();

        /**
         * seasonEpisodes is null if no season list has been delivered through
         * onSeasonEditorialListFetched.
         */
        public void onPlayClick(Editorial editorial, ArrayList<Editorial> seasonEpisodes);
    }
}
