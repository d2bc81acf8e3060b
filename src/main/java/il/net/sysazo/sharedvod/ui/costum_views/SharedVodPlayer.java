/*
 * A full-screen player view that streams an online editorial or plays a downloaded file, with
 * title, times, a progress bar and play, sound, chapter and skip controls over the video. Each
 * constructor inflates a flavor-specific layout, binds views, loads a saved position in
 * milliseconds into videoPosition, wires listeners and sets the source. The prepared callback then
 * starts playback and seeks to that position. The shared playing manager drives ad breaks and URL
 * changes through the listener registered here, while adBreakVideoPosition keeps the content
 * position across ads. Main-thread handlers tick the progress display each second and hide the
 * bars after five seconds, and toNull stops both.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.VolumeStateManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.LinearSeekbarView;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarChangeListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarFinalValueListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnThumbnailPreviewStart;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.NMPVideoView;

import net.ixvino.artisdk.api.AMContentState;
import net.ixvino.artisdk.api.AMEventType;

/**
 * Both playback modes live in one view. offlineFlow decides whether the other methods read
 * editorial and editorialArrayList or vodDownload and downloadsArrayList, and each constructor
 * sets only the fields of its own mode.
 */
public class SharedVodPlayer extends FrameLayout {
    private TextView editorialNameTv;
    private TextView totalTimeTv;
    private TextView currentTimeTv;
    private TextView seasonNameTv;
    private String videoUrl;
    private String previewImageUrl;
    private String universeId;
    private SeekBar seekBar;
    private LinearSeekbarView linearSeekbarView;
    private ImageView previousChapterButton;
    private ImageView nextChapterButton;
    private ImageView skipBackBtn, skipFwdBtn;
    private ImageView togglePlayPauseButton;
    private ImageView toggleSoundButton;
    private ImageView previewImageView;
    private ImageView  backButton;
    private ViewGroup bottomInfoBar;
    private LinearLayout infoBar;
    private FrameLayout topInfoBar;
    private Animation fadeIn, fadeOut, showFromBottom, showFromTop, topBarBottomToTop, topBarTopToBottom;
    /**
     * bookmarkProgressHandler runs the once-a-second progress ticker; hideInfoBarsHandler is
     * replaced with a new instance each time a hide countdown starts.
     */
    private Handler bookmarkProgressHandler, hideInfoBarsHandler;
    private NMPVideoView nmpVideoView;
    private Editorial editorial;
    /**
     * Both values are in milliseconds. videoPosition is where content resumes on prepare and is
     * overwritten with the ad's position during ad breaks. adBreakVideoPosition keeps the content
     * position captured when a break starts, and endAdBreak restores videoPosition from it.
     */
    private int videoPosition, adBreakVideoPosition;
    private VolumeStateManager volumeStateManager;
    private Activity activity;
    /**
     * Created on the first popup and reused afterwards; dismissed when new metadata arrives.
     */
    private GenericDialog genericDialog;
    private ArrayList<Editorial> editorialArrayList;
    /**
     * Starts true because the layout shows the bars; the hide countdown and the toggle flip it.
     */
    private boolean isInfoBarsShowing = true;
    /**
     * Counts taps on a skip button that land within 300 ms of each other. Reads and writes
     * synchronize on this view, because the timer thread reads and clears the count.
     */
    private int countingSkip;
    /**
     * Milliseconds moved per counted skip tap, so three quick taps move 30 seconds.
     */
    public static final int THRESHOLD_SKIP = 10000;
    /**
     * True only for the downloaded-file constructor. It selects local URI playback, download
     * metadata for titles, durations and bookmarks, and the offline chapter index lookups.
     */
    private boolean offlineFlow = false;
    private View view;
    private SharedVodDownload vodDownload;
    private ArrayList<SharedVodDownload> downloadsArrayList;
    /**
     * Replaced on every skip tap, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timerForCountingSkipsPress = new Timer();
    private View videoFrame;

    /**
     * Online constructor. It registers the manager and volume listeners first, then inflates and
     * binds views. The user bookmark is read before setUpUiElements so the current-time label
     * shows it, and the stream path is set before the error and prepared listeners are attached.
     */
    public SharedVodPlayer(Activity activity, Editorial editorial, ArrayList<Editorial> editorialArrayList, String universeId, String videoUrl, String previewImageUrl) {
        super(activity);
        this.activity = activity;
        this.editorial = editorial;
        this.editorialArrayList = editorialArrayList;
        this.universeId = universeId;
        this.videoUrl = videoUrl;
        this.previewImageUrl = previewImageUrl;
        offlineFlow = false;
        setPlayingManagerListener();
        setUpVolumeStateManager();
        // Any flavor name other than this one gets the new-design layout, which findViewsByID
        // binds to a different set of views.
        if (AppController.getFlavoreName().equals("tricom")) {
            view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_layout, this);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_new_design_layout, this);
        }
        findViewsByID(view);
        searchUserBookmark();
        setUpUiElements();
        preparePlayer();
        nmpVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // During an ad with the ads manager enabled, an error closes the ad session: a
                // resume request, linear ad stop and session end, then the numeric error code.
                // Otherwise the manager is asked to fetch the media XML again for the chosen
                // technical's DRM id.
                if (AppController.getPlayingManager().shouldInitAdsManager() && AppController.getPlayingManager().isPlayingAd()) {
                    AppController.getPlayingManager().getAdsManager().onAMSDKEvent(AMEventType.EVT_RESUME_REQUEST, null);
                    AppController.getPlayingManager().getAdsManager().onAMSDKEvent(AMEventType.EVT_LINEAR_AD_STOP, null);
                    AppController.getPlayingManager().getAdsManager().onAMSDKEvent(AMEventType.EVT_SESSION_END, null);
                    AppController.getPlayingManager().getAdsManager().sendAdsErrorToSdk(Integer.toString(what));
                } else {
                    AppController.getPlayingManager().serviceActionGetXML(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
                }
                return false;
            }
        });
        setupOnPrepared();
    }

    /**
     * Offline constructor for a downloaded file. Unlike the online one, the prepared listener is
     * attached before the source is set, and the bookmark comes from the download itself. Any
     * exception during setup is printed and leaves the view partly built.
     */
    public SharedVodPlayer(Activity activity, SharedVodDownload vodDownload, ArrayList<SharedVodDownload> downloadsArrayList) {
        super(activity);
        try {
            this.activity = activity;
            this.vodDownload = vodDownload;
            this.videoUrl = vodDownload.getUrl();
            this.downloadsArrayList = downloadsArrayList;
            offlineFlow = true;
            setPlayingManagerListener();
            setUpVolumeStateManager();
            if (AppController.getFlavoreName().equals("tricom")) {
                view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_layout, this);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_new_design_layout, this);
            }
            findViewsByID(view);
            setupOnPrepared();
            searchDownloadBookmark();
            setUpUiElements();
            preparePlayerLocalFile();
            nmpVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Offline playback errors are reported as handled and start no recovery.
                    return true;
                }
            });
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Content starts only when no ad is playing, and seeks after start to a restored bookmark or
     * to the position saved at an ad break; with videoPosition 0 it plays from the beginning.
     * New-design flavors then size the linear bar to the reported duration. The ads manager is
     * built once, on the first prepare where ads are enabled and none exists yet.
     */
    private void setupOnPrepared() {
        nmpVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!AppController.getPlayingManager().isPlayingAd()) {
                    nmpVideoView.start();
                    if (videoPosition > 0) {
                        nmpVideoView.seekTo(videoPosition);
                    }
                    if (!AppController.getFlavoreName().equals("tricom")){
                        prepareLinearSeekBar(nmpVideoView.getDuration(),nmpVideoView.getCurrentPosition());
                    }
                }
                if (AppController.getPlayingManager().shouldInitAdsManager() && AppController.getPlayingManager().getAdsManager() == null) {
                    AppController.getPlayingManager().setUpAdsManager(videoFrame);
                }
            }
        });
    }

    /**
     * The layout-inflation constructors only call the superclass. They leave views, the video view
     * and the managers unset, so the other methods need one of the two Activity constructors.
     */
    public SharedVodPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharedVodPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Registers this view as the playing manager's VOD listener. The manager calls back through it
     * to swap URLs, pause or resume, and run ad breaks on the shared video view.
     */
    private void setPlayingManagerListener() {
        AppController.getPlayingManager().setPlayingManagerVodListener(new PlayingManager.PlayingManagerVodListener() {
            @Override
            public void startPlaying() {
                // Drops the loading dialog and hides the preview image shown since
                // setUpUiElements.
                Utils.dismissProgressDialog();
                previewImageView.setVisibility(View.GONE);
            }

            @Override
            public void setAndPlayUrl() {
                preparePlayer();
            }

            @Override
            public void setNewUrl(String url) {
                // Stores the new stream URL before loading it, so later reloads such as endAdBreak
                // use it.
                videoUrl = url;
                setAndPlayUrl();
            }

            @Override
            public int getCurrentVideoPosition() {
                // Reported in whole seconds. While an ad plays, the view holds the ad, so the
                // saved videoPosition is used instead; for example, 125400 ms gives 125.
                if (AppController.getPlayingManager().isPlayingAd())
                    return (int) TimeUnit.MILLISECONDS.toSeconds(videoPosition);
                if (nmpVideoView != null)
                    return (int) TimeUnit.MILLISECONDS.toSeconds(nmpVideoView.getCurrentPosition());
                else
                    return (int) TimeUnit.MILLISECONDS.toSeconds(videoPosition);
            }

            @Override
            public void pauseVideo() {
                // The icon switches to play because the video is now paused; each flavor has its
                // own drawable.
                int resId = R.drawable.play_new_shared_vod_ui;
                if (AppController.getFlavoreName().equals("tricom")) {
                    resId = R.drawable.ic_play_arrow_black_24dp;
                }
                togglePlayPauseButton.setImageDrawable(getResources().getDrawable(resId));
                nmpVideoView.pause();

            }

            @Override
            public void resumeVideo() {
                nmpVideoView.resume();
                int resId = R.drawable.pause_new_shared_vod_ui;
                if (AppController.getFlavoreName().equals("tricom")) {
                    resId = R.drawable.ic_pause_black_24dp;
                }
                togglePlayPauseButton.setImageDrawable(getResources().getDrawable(resId));

            }

            @Override
            public void setLastPlayablePositionInfo(int duration) {
                // Shows the given duration formatted by Utils, then resumes the view.
                if (nmpVideoView != null && totalTimeTv != null)
                    totalTimeTv.setText(Utils.getFormatedTimeIndication(duration));
                nmpVideoView.resume();
            }

            @Override
            public void startAdBreak(String url) {
                if (nmpVideoView != null) {
                    // The content position is captured only when leaving content, so a second ad
                    // in the same break does not overwrite it with an ad position.
                    if (!AppController.getPlayingManager().isPlayingAd()) {
                        adBreakVideoPosition = nmpVideoView.getCurrentPosition();
                        AppController.getPlayingManager().getAdsManager().setContentPlaying(false);
                    }
                    // videoPosition follows the view even during ads, which is why endAdBreak
                    // restores it from adBreakVideoPosition.
                    videoPosition = nmpVideoView.getCurrentPosition();
                    pauseVideo();
                    // The ad plays on the same video view by swapping its path.
                    nmpVideoView.setVideoPath(url);
                    nmpVideoView.start();
                }
            }

            @Override
            public void endAdBreak() {
                // Restores the content position and reloads videoUrl. The prepared callback then
                // starts content and seeks there once no ad is flagged as playing.
                AppController.getPlayingManager().getAdsManager().setContentPlaying(true);
                videoPosition = adBreakVideoPosition;
                preparePlayer();
                startPlaying();

                int resId = R.drawable.pause_new_shared_vod_ui;
                if (AppController.getFlavoreName().equals("tricom")) {
                    resId = R.drawable.ic_pause_black_24dp;
                }
                togglePlayPauseButton.setImageDrawable(getResources().getDrawable(resId));
            }

            @Override
            public float getAdCurrentPosition() {
                // Both ad values are the view's raw milliseconds, and 0 once toNull has cleared
                // the view.
                return nmpVideoView != null ? nmpVideoView.getCurrentPosition() : 0;
            }

            @Override
            public float getAdCurrentDuration() {
                return nmpVideoView != null ? nmpVideoView.getDuration() : 0;
            }

            @Override
            public void onLicenseExpired() {
                // An expired license leaves the player the same way the back button does.
                activity.onBackPressed();
            }
        });
    }

    /**
     * Icon updates from the volume manager also restart the five-second bar-hide countdown, so a
     * volume change keeps the controls visible.
     */
    private void setUpVolumeStateManager() {
        volumeStateManager = new VolumeStateManager(activity);
        volumeStateManager.setVolumeStateListener(new VolumeStateManager.VolumeStateManagerListener() {
            @Override
            public void setSoundOnIcon() {
                if (AppController.getFlavoreName().equals("tricom")) {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                } else {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));
                }
                stopHideInfoBarsHandler();
                startInfoBarsHideHandler();
            }

            @Override
            public void setSoundOffIcon() {
                if (AppController.getFlavoreName().equals("tricom")) {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                } else {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui));
                }
                stopHideInfoBarsHandler();
                startInfoBarsHideHandler();
            }
        });
    }

    /**
     * Stops playback without clearing any fields; toNull does the full teardown.
     */
    public void stopPlaying() {
        nmpVideoView.stopPlayback();
    }

    /**
     * Binds views by id from the inflated layout. The new-design branch also binds the
     * previous-chapter, skip and linear bar controls and styles the bar right away, so
     * setUpLinearSeekBar runs during construction. The plain-SeekBar flavor binds only its
     * SeekBar, and the new-design fields stay null there.
     */
    private void findViewsByID(View view) {
        editorialNameTv = view.findViewById(R.id.shared_vod_player_editorial_name_text_view);
        togglePlayPauseButton = view.findViewById(R.id.shared_vod_player_pause_play_btn);
        previewImageView = view.findViewById(R.id.shared_vod_player_preview_image_view);
        bottomInfoBar = view.findViewById(R.id.shared_vod_player_bottom_controller_bar);
        nextChapterButton = view.findViewById(R.id.shared_vod_player_next_chapter_btn);
        if (!AppController.getFlavoreName().equals("tricom")) {
            infoBar = view.findViewById(R.id.info_bar);
            previousChapterButton = view.findViewById(R.id.shared_vod_player_pre_chapter_btn);
            skipBackBtn = view.findViewById(R.id.shared_vod_player_skip_back_btn);
            skipFwdBtn = view.findViewById(R.id.shared_vod_player_skip_fwd_btn);
            linearSeekbarView = view.findViewById(R.id.shared_new_vod_player_seek_bar);
            if (AppController.getFlavoreName().equals("play")) {
                linearSeekbarView.setBarHighlightColorMode(1);
            }
            setUpLinearSeekBar();
        } else {
            seekBar = view.findViewById(R.id.shared_vod_player_seek_bar);
        }
        toggleSoundButton = view.findViewById(R.id.shared_vod_player_toggle_sound_btn);
        nmpVideoView = view.findViewById(R.id.shared_vod_player_nmp_video_view);
        currentTimeTv = view.findViewById(R.id.shared_vod_player_current_time);
        seasonNameTv = view.findViewById(R.id.shared_vod_player_season_name);
        topInfoBar = view.findViewById(R.id.shared_vod_player_top_info_bar);
        totalTimeTv = view.findViewById(R.id.shared_vod_player_total_time);
        backButton = view.findViewById(R.id.shared_vod_player_back_button);

        // Enlarges the tap area around the small icons, the play button most of all.
        Utils.increaseTouchHitArea(togglePlayPauseButton, 30, 50, 30, 30);
        Utils.increaseTouchHitArea(toggleSoundButton, 10, 10, 10, 10);
        Utils.increaseTouchHitArea(nextChapterButton, 10, 10, 10, 10);
        Utils.increaseTouchHitArea(toggleSoundButton, 10, 10, 10, 10);
    }

    /**
     * Shows the preview image, loads animations and attaches every control and player listener.
     * The chapter buttons are checked only here, so their enabled state reflects the list position
     * at construction. It ends by syncing the sound icon and filling the title labels for the
     * active mode.
     */
    private void setUpUiElements() {
        setCurrentProgramPreviewImage(previewImageUrl);
        loadAnimations();
        togglePlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on play or pause keeps the bars visible for another five seconds.
                stopHideInfoBarsHandler();
                startInfoBarsHideHandler();
                // The view's playing state decides the direction. Pausing informs the ads manager
                // only during an ad; resuming informs it only when ads are enabled and content,
                // not an ad, is playing.
                if (nmpVideoView.isPlaying()) {
                    int resId = R.drawable.play_new_shared_vod_ui;
                    if (AppController.getFlavoreName().equals("tricom")) {
                        resId = R.drawable.ic_play_arrow_black_24dp;
                    }
                    togglePlayPauseButton.setImageDrawable(getResources().getDrawable(resId));
                    nmpVideoView.pause();
                    if (AppController.getPlayingManager().isPlayingAd()){
                        AppController.getPlayingManager().getAdsManager().setVideoState(AMContentState.VIDEO_STATE_PAUSE);
                    }
                } else {
                    nmpVideoView.resume();
                    int resId = R.drawable.pause_new_shared_vod_ui;
                    if (AppController.getFlavoreName().equals("tricom")) {
                        resId = R.drawable.ic_pause_black_24dp;
                    }
                    togglePlayPauseButton.setImageDrawable(getResources().getDrawable(resId));
                    if (AppController.getPlayingManager().shouldInitAdsManager() && !AppController.getPlayingManager().isPlayingAd()) {
                        AppController.getPlayingManager().getAdsManager().setVideoState(AMContentState.VIDEO_STATE_RESUME);
                    }
                }
                resetInfoBarsHandler();
            }
        });

        toggleSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeStateManager.toggleSound(toggleSoundButton);
                resetInfoBarsHandler();
            }
        });

        nextChapterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showProgressDialog(activity);
                // An index of 0 means there is no next item, since a following item is always at
                // index 1 or more, and then nothing is started.
                int nextIndex = offlineFlow ? getNextChapterIndexOffline() : getNextChapterIndex();
                if (nextIndex != 0) {
                    if (offlineFlow) {
                        AppController.getPlayingManager().startNextChapterFlowVodOffline(nextIndex);
                    } else {
                        AppController.getPlayingManager().startNextChapterFlowVod(nextIndex);
                    }
                }
            }
        });

        // With no playable next item, the button is hidden as well as dimmed.
        if (!setUpNextChapterButton()) {
            nextChapterButton.setVisibility(GONE);
        }

        if (!AppController.getFlavoreName().equals("tricom")) {
            if (!setUpPreviousChapterButton()) {
                previousChapterButton.setVisibility(GONE);
            }

            previousChapterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showProgressDialog(activity);
                    // Here -1 means there is no previous item; index 0 is a valid first item,
                    // unlike in the next-chapter case.
                    int previousIndex = offlineFlow ? getPreviousChapterIndexOffline() : getPreviousChapterIndex();
                    if (previousIndex != -1) {
                        if (offlineFlow) {
                            AppController.getPlayingManager().startNextChapterFlowVodOffline(previousIndex);
                        } else {
                            AppController.getPlayingManager().startNextChapterFlowVod(previousIndex);
                        }
                    }
                }
            });

            skipBackBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sign of the rotation tells skipHandler the direction: negative skips
                    // back and positive skips forward. The icon stays tilted by that many degrees
                    // while taps are counted.
                    final int rotation = -35;
                    skipHandler(v, rotation);
                }
            });
            skipFwdBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int rotation = 35;
                    skipHandler(v, rotation);
                }
            });
        }
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        nmpVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // New metadata dismisses the stopped-playback popup if it is showing.
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                        if (genericDialog != null && genericDialog.isShowing()) {
                            genericDialog.dismiss();
                        }
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                        Log.d("s", "sss");
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                        Log.d("s", "sss");
                        break;
                    }
                    // player specific info code
                    case 799: {
                        // Offline, this code shows a translated popup whose button leaves the
                        // player. Online, it acts only while the buffer flag is clear: it sets the
                        // flag and leaves the player. handleVodOnlineBufferEndedScenario then
                        // finds the flag set, clears it and shows the error messages.
                        if(offlineFlow){
                            String message = ContentHelperUtils.getTranslationByKey("D2GO_PlayingStopedError_message");
                            String buttonText = ContentHelperUtils.getTranslationByKey("D2GO_PlayingStopedError_btn_text");
                            showPopup(message, buttonText);
                        }else {
                            if (!AppController.getPlayingManager().getBufferDidEnd()) {
                                AppController.getPlayingManager().setBufferDidEnd(true);
                                activity.onBackPressed();
                                handleVodOnlineBufferEndedScenario();
                            }
                        }
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // On the first rendered frame the duration is known, so the total label is
                        // filled and the end-of-asset check, progress ticker and hide countdown
                        // start from here. Returning true marks the event as handled.
                        totalTimeTv.setText(Utils.getFormatedTimeIndication(nmpVideoView.getDuration()));
                        validateVideoPosition();
                        return true;
                }
                return false;
            }
        });
        // Tapping the video shows or hides the bars.
        nmpVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInfoBarsAndSetAutoCollapseTimer();
            }
        });

        nmpVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion is ignored during ads and when no duration is known. At the exact
                // end, the video fragment's activity is closed; within the last 6 seconds the
                // video rewinds. For example, with a duration of 600000 ms, position 596000 is at
                // or past 594000, so it seeks to 0.
                if (!AppController.getPlayingManager().isPlayingAd()){
                    int videoDuration = nmpVideoView.getDuration();
                    if(videoDuration == 0){
                        return;
                    }

                    if(nmpVideoView.getCurrentPosition() == videoDuration){
                        AppController.getPlayingManager().getVideoFragment().getActivity().onBackPressed();
                    }else if(nmpVideoView.getCurrentPosition() >= (videoDuration - 6000)) {
                        nmpVideoView.seekTo(0);
                    }
                }
            }
        });

        if (AppController.getFlavoreName().equals("tricom")) {
            // Progress is treated as a percent of the duration, so 25 on a 600000 ms video seeks
            // to 150000 ms. Dragging stops the hide countdown and releasing starts it again.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    stopHideInfoBarsHandler();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    nmpVideoView.seekTo(seekBar.getProgress() * nmpVideoView.getDuration() / 100);
                    int currentDuration = nmpVideoView.getCurrentPosition();
                    currentTimeTv.setText(Utils.getFormatedTimeIndication(currentDuration));
                    startInfoBarsHideHandler();
                }
            });
        }
        // Applies the current volume state to the sound icon before the labels are filled.
        volumeStateManager.validateSoundState(toggleSoundButton);
        if (offlineFlow) {
            displayDownloadInfo();
        } else {
            displayEditorialInfo();
        }
    }

    /**
     * Runs right after the 799 branch sets the buffer flag. It clears the flag and, when the main
     * activity exists, asks it to show its error and data-not-available messages.
     */
    private void handleVodOnlineBufferEndedScenario() {
        if (AppController.getPlayingManager().getBufferDidEnd()){
            AppController.getPlayingManager().setBufferDidEnd(false);
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().showErrorIfCurrentFragmentIsNotDownloads();
                MainActivity.getInstance().showDataNotAvailableMessage(true);
            }
        }
    }

    /**
     * Coalesces quick taps. Each tap adds one to countingSkip and restarts a 300 ms timer, so only
     * the last tap's task runs and it moves by all counted taps; three taps 200 ms apart give one
     * 30000 ms seek, 300 ms after the third. The task runs on the timer thread, so the icon reset
     * and hide countdown are posted to the main looper.
     */
    private void skipHandler(final View view, final int rotation) {
        view.animate().rotation(rotation).start();
        stopHideInfoBarsHandler();
        // Cancelling drops the previous tap's pending task but keeps its count.
        timerForCountingSkipsPress.cancel();
        timerForCountingSkipsPress = new Timer();
        TimerTask action = new TimerTask() {
            public void run() {
                final int skips;
                synchronized (SharedVodPlayer.this) {
                    skips = countingSkip;
                    // The count is cleared as soon as it is read, so the next burst of taps starts
                    // again from one.
                    countingSkip = 0;
                }
                if (rotation < 0) {
                    skipBackward(skips);
                } else {
                    skipForward(skips);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        view.animate().rotation(0).start();
                        startInfoBarsHideHandler();
                    }
                });
            }
        };
        synchronized (this) {
            countingSkip++;
        }
        timerForCountingSkipsPress.schedule(action, 300);
    }

    /**
     * Clamps at 0. From 25000 ms, two taps (20000) reach 5000, but three would go below zero, so
     * it seeks to 0 instead. Landing exactly on 0 also takes the clamp branch.
     */
    private void skipBackward(int timesPushed) {
        int currentPosition = nmpVideoView.getCurrentPosition();
        if (canSkipBackward(currentPosition, timesPushed)) {
            nmpVideoView.seekTo(currentPosition - (THRESHOLD_SKIP * timesPushed));
        } else {
            nmpVideoView.seekTo(0);
        }
    }

    /**
     * Clamps at the duration. At 590000 of 600000 ms, one tap would reach 600000, which is not
     * strictly less, so it seeks to the duration itself.
     */
    private void skipForward(int timesPushed) {
        int currentPosition = nmpVideoView.getCurrentPosition();
        int totalDuration = nmpVideoView.getDuration();
        if (canSkipForward(currentPosition, totalDuration, timesPushed)) {
            nmpVideoView.seekTo(currentPosition + (THRESHOLD_SKIP * timesPushed));
        } else {
            nmpVideoView.seekTo(totalDuration);
        }
    }

    /**
     * Builds the dialog once and reuses it, so message and button text passed in later are not
     * applied to the existing dialog. Its button dismisses the dialog and leaves the player.
     */
    private void showPopup(String message, String buttonText) {
        if (genericDialog == null) {
            genericDialog = new GenericDialog(activity, "", message);
            genericDialog.hideTitle();
            genericDialog.setButtonText(buttonText);
            genericDialog.getDismissBtn().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    genericDialog.dismiss();
                    if(activity !=null ){
                        activity.onBackPressed();
                    }
                }
            });
        }
        if (!genericDialog.isShowing()) {
            genericDialog.show();
        }
    }

    /**
     * Returns whether a playable next item exists, dimming the button to 0.2 alpha and disabling
     * it when not. Offline, an index of 0 or below means none, and the next download must also
     * pass the download interactor's play-button check. Online, only the index is checked.
     */
    private boolean setUpNextChapterButton() {
        if (offlineFlow) {
            if (downloadsArrayList != null && !downloadsArrayList.isEmpty()) {
                int nextChapterIndex = getNextChapterIndexOffline();
                if (nextChapterIndex <= 0) {
                    nextChapterButton.setAlpha(0.2f);
                    nextChapterButton.setEnabled(false);
                    return false;
                }
                if (!AppController.getDownload2GoManager().getDownload2GoInteractor().shouldShowPlayButtonOnDownload(downloadsArrayList.get(nextChapterIndex))) {
                    nextChapterButton.setAlpha(0.2f);
                    nextChapterButton.setEnabled(false);
                    return false;
                }
            } else {
                nextChapterButton.setAlpha(0.2f);
                nextChapterButton.setEnabled(false);
                return false;
            }
        } else {
            if (editorialArrayList != null && !editorialArrayList.isEmpty()) {
                int nextChapterIndex = getNextChapterIndex();
                if (nextChapterIndex == 0) {
                    nextChapterButton.setAlpha(0.2f);
                    nextChapterButton.setEnabled(false);
                    return false;
                }
            } else {
                nextChapterButton.setAlpha(0.2f);
                nextChapterButton.setEnabled(false);
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same rule to the previous item, with -1 meaning none. Offline, the earlier
     * download must pass the same play-button check.
     */
    private boolean setUpPreviousChapterButton() {
        if (offlineFlow) {
            if (downloadsArrayList != null && !downloadsArrayList.isEmpty()) {
                int previousChapterIndex = getPreviousChapterIndexOffline();
                if (previousChapterIndex == -1) {
                    previousChapterButton.setAlpha(0.2f);
                    previousChapterButton.setEnabled(false);
                    return false;
                }

                if (!AppController.getDownload2GoManager().getDownload2GoInteractor().shouldShowPlayButtonOnDownload(downloadsArrayList.get(previousChapterIndex))) {
                    previousChapterButton.setAlpha(0.2f);
                    previousChapterButton.setEnabled(false);
                    return false;
                }
            } else {
                previousChapterButton.setAlpha(0.2f);
                previousChapterButton.setEnabled(false);
                return false;
            }
        } else {
            if (editorialArrayList != null && !editorialArrayList.isEmpty()) {
                int previousChapterIndex = getPreviousChapterIndex();
                if (previousChapterIndex == -1) {
                    previousChapterButton.setAlpha(0.2f);
                    previousChapterButton.setEnabled(false);
                    return false;
                }
            } else {
                previousChapterButton.setAlpha(0.2f);
                previousChapterButton.setEnabled(false);
                return false;
            }
        }
        return true;
    }

    /**
     * With a parent name, the season label shows the season name or else the title. A positive
     * scoring replaces the title with the translated Chapter word plus its whole part, so 3.0
     * gives Chapter 3. Without a parent, only the title and current time are shown.
     */
    private void displayDownloadInfo() {
        editorialNameTv.setText(vodDownload.getTitle());
        currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
        if (vodDownload.getParentName() != null) {
            seasonNameTv.setVisibility(VISIBLE);
            String parentName = "";
            if (vodDownload.getSeasonName() != null && !vodDownload.getSeasonName().isEmpty()) {
                parentName = vodDownload.getSeasonName();
            } else {
                parentName = vodDownload.getTitle();
            }
            seasonNameTv.setText(parentName);

            if (vodDownload.getScoring() > 0) {
                editorialNameTv.setText(ContentHelperUtils.getTranslationByKey("Chapter") + " " + Double.valueOf(vodDownload.getScoring()).intValue());
            } else {
                editorialNameTv.setText(vodDownload.getTitle());
            }
        }
    }

    /**
     * Labels the view the same way from the editorial, whose scoring is a string; a blank or
     * unparsable value counts as 0 and keeps the title. New-design flavors differ only for items
     * without a parent, showing the title in the season label and hiding the name label.
     */
    private void displayEditorialInfo() {
        if (AppController.getFlavoreName().equals("tricom")) {
            editorialNameTv.setText(editorial.getTitle());
            currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
            if (editorial.getParentName() != null) {
                seasonNameTv.setVisibility(VISIBLE);
                String parentName = "";
                if (editorial.getSeasonName() != null && !editorial.getSeasonName().isEmpty()) {
                    parentName = editorial.getSeasonName();
                } else {
                    parentName = editorial.getTitle();
                }
                seasonNameTv.setText(parentName);

                if (!editorial.getScoring().isEmpty()) {
                    double scoring = 0;
                    try {
                        scoring = Double.valueOf(editorial.getScoring());
                    } catch (Exception e) {
                    }

                    if (scoring > 0) {
                        editorialNameTv.setText(ContentHelperUtils.getTranslationByKey("Chapter") + " " + Double.valueOf(scoring).intValue());
                    } else {
                        editorialNameTv.setText(editorial.getTitle());
                    }
                } else {
                    editorialNameTv.setText(editorial.getTitle());
                }
            }
        } else {
            if (editorial.getParentName() == null) {
                seasonNameTv.setVisibility(VISIBLE);
                editorialNameTv.setVisibility(GONE);
                seasonNameTv.setText(editorial.getTitle());
                currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
                return;
            } else {
                editorialNameTv.setText(editorial.getTitle());
            }
            currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
            if (editorial.getParentName() != null) {
                seasonNameTv.setVisibility(VISIBLE);
                String parentName = "";
                if (editorial.getSeasonName() != null && !editorial.getSeasonName().isEmpty()) {
                    parentName = editorial.getSeasonName();
                } else {
                    parentName = editorial.getTitle();
                }
                seasonNameTv.setText(parentName);

                if (!editorial.getScoring().isEmpty()) {
                    double scoring = 0;
                    try {
                        scoring = Double.valueOf(editorial.getScoring());
                    } catch (Exception e) {
                    }

                    if (scoring > 0) {
                        editorialNameTv.setText(ContentHelperUtils.getTranslationByKey("Chapter") + " " + Double.valueOf(scoring).intValue());
                    } else {
                        editorialNameTv.setText(editorial.getTitle());
                    }
                } else {
                    editorialNameTv.setText(editorial.getTitle());
                }
            }
        }
    }

    /**
     * The preview stays visible until startPlaying hides it, and the image loads only while an
     * activity is set.
     */
    public void setCurrentProgramPreviewImage(String url) {
        previewImageView.setVisibility(VISIBLE);
        if (activity != null) {
            GlideApp.with(activity)
                    .load(url)
                    .into(previewImageView);
        }
    }

    /**
     * Takes the first bookmark whose content id matches the editorial and converts its seconds to
     * milliseconds, so 90 gives 90000. It also seeds adBreakVideoPosition so an ad break before
     * content returns to the bookmark. With no user bookmarks, the position stays 0.
     */
    private void searchUserBookmark() {
        if (UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
            for (BookmarksResponse.Bookmark value : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                if (editorial.getId().equals(value.getContentId())) {
                    videoPosition = (int) TimeUnit.SECONDS.toMillis(value.getPosition());
                    adBreakVideoPosition = videoPosition;
                    break;
                }
            }
        }
    }

    /**
     * Download bookmarks are stored in seconds and written back by saveOfflineBookmark.
     */
    private void searchDownloadBookmark() {
        videoPosition = (int) TimeUnit.SECONDS.toMillis(vodDownload.getBookmark());
    }

    /**
     * If playback is within the end interval, the bookmark is dropped and playback restarts at 0.
     * The interval is 20 seconds offline and comes from the bookmarkEndOffAssetInterval parameter
     * online; with 600000 ms and 20 s the limit is 580000, so a start at 585000 restarts. Then the
     * thumb animation, progress ticker and hide countdown start.
     */
    private void validateVideoPosition() {
        int bookmarkRemovingInterval = 20;
        if (!offlineFlow) {
            bookmarkRemovingInterval = (int) GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkEndOffAssetInterval");
        }
        int videoDuration = nmpVideoView.getDuration();
        long differenceTime = videoDuration - TimeUnit.SECONDS.toMillis(bookmarkRemovingInterval);
        if (nmpVideoView.getCurrentPosition() >= differenceTime) {
            videoPosition = 0;
            nmpVideoView.seekTo(videoPosition);
        }

        animateThumbToBookmarkProgress();
        startBookmarkProgressHandler();
        startInfoBarsHideHandler();
    }

    /**
     * Sets a stream path, used for the first load, for URL changes and for returning from an ad;
     * playback itself starts in the prepared callback.
     */
    private void preparePlayer() {
        nmpVideoView.setVideoPath(videoUrl);
    }

    /**
     * Local downloads are passed as a parsed URI instead of a path.
     */
    private void preparePlayerLocalFile() {
        nmpVideoView.setVideoURI(Uri.parse(videoUrl));
    }

    /**
     * After 400 ms, moves the thumb to videoPosition as a percent of the metadata duration in
     * seconds. For example, 90000 ms of a 600-second asset gives 90000*100/600000 = 15. The plain
     * SeekBar animates there over one second, while the linear bar is set directly.
     */
    private void animateThumbToBookmarkProgress() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editorial != null || offlineFlow) {
                    int progress = -1;
                    if (offlineFlow) {
                        progress = videoPosition * 100 / (Integer.valueOf(vodDownload.getDuration()) * 1000);
                    } else {
                        progress = videoPosition * 100 / (Integer.valueOf(editorial.getDuration()) * 1000);
                    }
                    if (AppController.getFlavoreName().equals("tricom")) {
                        Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(seekBar, 0, progress);
                        anim.setDuration(1000);
                        seekBar.startAnimation(anim);
                        seekBar.setProgress(progress);
                    } else {
                        linearSeekbarView.setUpdatedThumbPosition(progress);
                    }
                }
            }
        }, 400);
    }

    /**
     * Each call makes a new handler that posts a hide after 5 seconds. The runnable hides the bars
     * only while they are showing, and stops itself once toNull has cleared the video view.
     */
    private void startInfoBarsHideHandler() {
        hideInfoBarsHandler = new Handler();
        Runnable hideBarsRunnable = new Runnable() {
            @Override
            public void run() {
                if (nmpVideoView == null) {
                    stopHideInfoBarsHandler();

                } else if (isInfoBarsShowing) {
                    toggleInfoBarsAndSetAutoCollapseTimer();
                }
            }
        };
        hideInfoBarsHandler.postDelayed(hideBarsRunnable, 5000);
    }

    /**
     * Removes everything queued on the most recent hide handler.
     */
    private void stopHideInfoBarsHandler() {
        if (hideInfoBarsHandler != null) {
            hideInfoBarsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Restarts the five-second countdown from now.
     */
    private void resetInfoBarsHandler() {
        stopHideInfoBarsHandler();
        startInfoBarsHideHandler();
    }

    /**
     * Flips the bars. Hiding animates them out, enters immersive full screen and cancels the
     * countdown; showing animates them in and starts a new countdown. The plain-SeekBar flavor
     * moves separate top and bottom bars, while the others fade a single info bar.
     */
    public void toggleInfoBarsAndSetAutoCollapseTimer() {
        if (isInfoBarsShowing) {
            isInfoBarsShowing = false;
            if (AppController.getFlavoreName().equals("tricom")) {
                bottomInfoBar.startAnimation(showFromTop);
                topInfoBar.startAnimation(topBarBottomToTop);
                bottomInfoBar.setVisibility(GONE);
                topInfoBar.setVisibility(GONE);
            } else {
                infoBar.startAnimation(fadeOut);
                infoBar.setVisibility(GONE);
            }
            hideNavigationControlInFullScreenMode();
            stopHideInfoBarsHandler();
        } else {
            isInfoBarsShowing = true;
            if (AppController.getFlavoreName().equals("tricom")) {
                bottomInfoBar.setVisibility(VISIBLE);
                topInfoBar.setVisibility(VISIBLE);
                topInfoBar.startAnimation(topBarTopToBottom);
                bottomInfoBar.startAnimation(showFromBottom);
            } else {
                infoBar.setVisibility(VISIBLE);
                infoBar.startAnimation(fadeIn);
            }
            startInfoBarsHideHandler();
        }
    }

    /**
     * Hides the status and navigation bars; the IMMERSIVE flag keeps them hidden until the user
     * swipes, and the LAYOUT flags keep the content size stable as they come and go.
     */
    private void hideNavigationControlInFullScreenMode() {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Returns the index after the current editorial's id, or 0 when it is last or absent. 0 works
     * as the none value because a following item is at index 1 or more; for example, current at
     * index 2 of 5 gives 3, and at index 4 gives 0.
     */
    private int getNextChapterIndex() {
        if (editorialArrayList != null) {
            for (int i = 0; i < editorialArrayList.size(); i++) {
                if (editorial.getId().equals(editorialArrayList.get(i).getId())) {
                    i++;
                    if (i >= editorialArrayList.size()) {
                        return 0;
                    }
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Runs the same search over downloads, but a missing current id or list gives -1, while being
     * last gives 0.
     */
    private int getNextChapterIndexOffline() {
        if (downloadsArrayList != null) {
            for (int i = 0; i < downloadsArrayList.size(); i++) {
                if (vodDownload.getId().equals(downloadsArrayList.get(i).getId())) {
                    i++;
                    if (i >= downloadsArrayList.size()) return 0;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches from the end and returns the index before the match, or -1 when the match is first
     * or absent. A match at 3 gives 2, and a match at 0 gives -1.
     */
    private int getPreviousChapterIndex() {
        if (editorialArrayList != null) {
            for (int i = editorialArrayList.size() - 1; i >= 0; i--) {
                if (editorial.getId().equals(editorialArrayList.get(i).getId())) {
                    if (--i <= -1) return -1;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Runs the same search over downloads; a match at 0 gives -1, while a missing id or list gives
     * 0.
     */
    private int getPreviousChapterIndexOffline() {
        if (downloadsArrayList != null) {
            for (int i = downloadsArrayList.size() - 1; i >= 0; i--) {
                if (vodDownload.getId().equals(downloadsArrayList.get(i).getId())) {
                    if (--i <= -1) return -1;
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Loaded once per view; toggleInfoBarsAndSetAutoCollapseTimer reuses these instances on every
     * toggle.
     */
    private void loadAnimations() {
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        showFromBottom = AnimationUtils.loadAnimation(activity, R.anim.buttom_up);
        showFromTop = AnimationUtils.loadAnimation(activity, R.anim.up_buttom);
        topBarTopToBottom = AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_top_to_bottom);
        topBarBottomToTop = AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_bottom_to_top);
    }

    /**
     * Tears the player down: stops playback, cancels the progress ticker and hide countdown, nulls
     * the playback fields and unregisters the volume receiver. The progress and hide runnables
     * check the video view for null, so one that still runs does nothing further.
     */
    public void toNull() {
        if (nmpVideoView != null) {
            nmpVideoView.stopPlayback();
        }
        if (bookmarkProgressHandler != null) {
            bookmarkProgressHandler.removeCallbacksAndMessages(null);
        }
        // Cleared after the handlers, so getters and listener callbacks see null from here on; the
        // offline download fields are left as they are.
        nmpVideoView = null;
        videoUrl = null;
        previewImageUrl = null;
        universeId = null;
        previewImageView = null;
        editorial = null;
        editorialArrayList = null;
        videoPosition = 0;
        stopHideInfoBarsHandler();
        volumeStateManager.unregisterVolumeReceiver();
    }

    /**
     * Returns 0 once the view has been released.
     */
    public int getLastPlayableAssetDuration() {
        if (nmpVideoView != null)
            return nmpVideoView.getDuration();
        else
            return 0;
    }

    public NMPVideoView getNmpVideoView() {
        return nmpVideoView;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isInfoBarsShowing() {
        return isInfoBarsShowing;
    }

    public ImageView getTogglePlayPauseButton() {
        return togglePlayPauseButton;
    }

    /**
     * Writes the position in whole seconds into the download, so 125400 ms gives 125, and stores
     * the download's JSON as private metadata under its uuid. Without a download, nothing happens.
     * After toNull, it falls back to videoPosition.
     */
    public void saveOfflineBookmark() {
        if (vodDownload != null) {
            int currentPosition = (int) (nmpVideoView != null ? TimeUnit.MILLISECONDS.toSeconds(nmpVideoView.getCurrentPosition()) : TimeUnit.MILLISECONDS.toSeconds(videoPosition));
            vodDownload.setBookmark(currentPosition);
            AppController.getDownload2GoManager().getDownloadManager().setPrivateMetadata(vodDownload.getUuid(), vodDownload.createJsonObject().toString());
        }
    }

    /**
     * Colors the linear bar from the current universe's start and end colors and makes the left
     * thumb invisible. One flavor colors the right thumb with the end color; the others use the
     * thumb color resource. Drag and preview stop the hide countdown, and the released value
     * seeks, then refreshes the label, buffer and thumb before restarting the countdown.
     */
    private void setUpLinearSeekBar() {
        linearSeekbarView.setBarColor(ContextCompat.getColor(activity, R.color.linearSeekBarBackground));
        linearSeekbarView.setBarHighlightColor(ContextCompat.getColor(activity, R.color.redTextColor));

        // The favorites universe from the stack manager is replaced by the editorial's own universe id.
        UniverseData.Universe universe = null;
        // This local id hides the field of the same name.
        String universeId = null;
        if (!AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))){
            universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        }else {
            universeId = editorial.getUniverseId();
        }
        universe = ContentHelperUtils.getRequestedUniverse(universeId);

        linearSeekbarView.setBarHighlightGradientStart(getGradientColor(universe.getStartColor()));
        linearSeekbarView.setBarHighlightGradientEnd(getGradientColor(universe.getEndColor()));
        linearSeekbarView.setLeftThumbColor(ContextCompat.getColor(activity, R.color.colorTransparent));
        linearSeekbarView.setLeftThumbHighlightColor(ContextCompat.getColor(activity, R.color.colorTransparent));
        if (AppController.getFlavoreName().equals("play")){
            linearSeekbarView.setRightThumbColor(getGradientColor(universe.getEndColor()));
            linearSeekbarView.setRightThumbHighlightColor(getGradientColor(universe.getEndColor()));
        }else {
            linearSeekbarView.setRightThumbColor(ContextCompat.getColor(activity, R.color.thumbColor));
            linearSeekbarView.setRightThumbHighlightColor(ContextCompat.getColor(activity, R.color.thumbColor));
        }
        linearSeekbarView.setOnThumbnailPreviewStart(new OnThumbnailPreviewStart() {
            @Override
            public void onThumbnailPreviewStart(Number value) {
                stopHideInfoBarsHandler();
            }
        });
        linearSeekbarView.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                stopHideInfoBarsHandler();
            }
        });
        linearSeekbarView.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number value) {
                int newPosition = value.intValue();
                nmpVideoView.seekTo(nmpVideoView.getDuration() - newPosition);
                int currentDuration = nmpVideoView.getCurrentPosition();
                currentTimeTv.setText(Utils.getFormatedTimeIndication(currentDuration));
                linearSeekbarView.setBuffer(currentDuration);
                linearSeekbarView.setUpdatedThumbPosition(currentDuration);
                linearSeekbarView.invalidate();
                startInfoBarsHideHandler();
            }
        });
    }

    /**
     * Accepts strings containing a hash, bare hex digits, or anything else parsed as a decimal
     * int. Bare digits such as 123456 match the hex pattern and become #123456; only strings with
     * other characters, such as a leading minus, reach parseInt.
     */
    private int getGradientColor(String color) {
        if (color.contains("#")){
            return Color.parseColor(color);
        }else if (color.matches("^[0-9A-Fa-f]+$")){
            return Color.parseColor("#"+color);
        }
        return Integer.parseInt(color);
    }

    /**
     * Sets the linear bar's range from 0 to the duration in milliseconds and places the buffer and
     * thumb at the current position.
     */
    private void prepareLinearSeekBar(int totalDuration, int currentDuration) {
        linearSeekbarView.setMaxValue(totalDuration);
        linearSeekbarView.setMinValue(0);
        linearSeekbarView.setWithoutBufferEndVal(true);
        linearSeekbarView.initHandlerParams(currentDuration, totalDuration);
        linearSeekbarView.duration = totalDuration;
        linearSeekbarView.position = currentDuration;
        linearSeekbarView.setBuffer(currentDuration);
        linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(linearSeekbarView.getUpdatedThumbPosition()));
    }

    /**
     * Ticks first after 2 seconds and then every second, updating the time label and bar from the
     * view's position. The end test uses the metadata duration in seconds times 1000, not the
     * view's duration; once it is reached, the bar resets to 0 and the ticker stops. Online, each
     * tick also passes the time to the ads manager and ignores any failure.
     */
    public void startBookmarkProgressHandler() {
        bookmarkProgressHandler = new Handler();
        Runnable scrubberProgress = new Runnable() {
            @Override
            public void run() {
                if (nmpVideoView != null) {
                    int currentDuration = nmpVideoView.getCurrentPosition();
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        linearSeekbarView.position = currentDuration;
                    }
                    currentTimeTv.setText(Utils.getFormatedTimeIndication(currentDuration));

                    // The metadata duration in seconds is parsed from a string on every tick and
                    // converted to milliseconds.
                    int totalDuration = offlineFlow ? Integer.valueOf(vodDownload.getDuration()) * 1000 : Integer.valueOf(editorial.getDuration()) * 1000;

                    if (!AppController.getFlavoreName().equals("tricom")) {
                        linearSeekbarView.setUpdatedThumbPosition(nmpVideoView.getCurrentPosition());
                        linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(linearSeekbarView.getUpdatedThumbPosition()));
                        linearSeekbarView.invalidate();

                        // The skip buttons are enabled only while one tap would stay strictly
                        // inside the video.
                        if (canSkipBackward(nmpVideoView.getCurrentPosition(), 1)) {
                            skipBackBtn.setAlpha(1.0f);
                            skipBackBtn.setEnabled(true);
                        } else {
                            skipBackBtn.setAlpha(0.2f);
                            skipBackBtn.setEnabled(false);
                        }
                        if (canSkipForward(nmpVideoView.getCurrentPosition(), nmpVideoView.getDuration(), 1)) {
                            skipFwdBtn.setAlpha(1.0f);
                            skipFwdBtn.setEnabled(true);
                        } else {
                            skipFwdBtn.setAlpha(0.2f);
                            skipFwdBtn.setEnabled(false);
                        }
                    } else {
                        // Progress is a percent of the metadata duration, so 150000 of 600000 ms
                        // gives 25.
                        int progress = nmpVideoView.getCurrentPosition() * 100 / totalDuration;
                        seekBar.setProgress(progress);
                    }

                    if (currentDuration >= totalDuration) {
                        if (!AppController.getFlavoreName().equals("tricom")) {
                            linearSeekbarView.setUpdatedThumbPosition(0);
                            linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(0));
                            linearSeekbarView.invalidate();
                        } else {
                            seekBar.setProgress(0);
                        }
                    } else {
                        // Reposts itself only while the end is not reached, which is what keeps
                        // the ticker running.
                        bookmarkProgressHandler.postDelayed(this, 1000);
                    }
                    try {
                        if (!offlineFlow) {
                            AppController.getPlayingManager().getAdsManager().updateVideoTime(currentDuration);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        bookmarkProgressHandler.postDelayed(scrubberProgress, 2 * 1000);
    }

    /**
     * The test is strict, so at exactly 10000 ms one back skip is not allowed.
     */
    private boolean canSkipBackward(int currentDuration, int numberOfSkips) {
        return currentDuration - (THRESHOLD_SKIP * numberOfSkips) > 0;
    }

    /**
     * The test is strict, so a skip must land before the duration, not on it.
     */
    private boolean canSkipForward(int currentDuration, int totalDuration, int numberOfSkips) {
        return currentDuration + (THRESHOLD_SKIP * numberOfSkips) < totalDuration;
    }
}
