/*
 * Hosts one live channel stream inside a FrameLayout and adapts it to two modes, small player or
 * full player, read from PlayingManager's video fragment state. The constructor registers a
 * PlayingManager linear listener. Its callbacks set the channel and stream path (setPlayingData),
 * then jump to the live edge and start progress tracking (startPlaying). Seek positions are held
 * in seconds and converted to milliseconds measured back from the end of the video view's seekable
 * range. A horizontal channel pager lets the user zap: onCurrentItemChanged rebuilds the video
 * view and restarts the play flow, and the nested ChannelProgramsPagerDataManager requests
 * programs for neighbouring channels. A flavor-and-flag check picks one of two layouts, called
 * here the first and second layout; Handlers and Timers poll each second or hide the bars after 5
 * s.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.ChannelHelper;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.VolumeStateManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.sysazo.sharedvod.ui.adapters.PlayerChannelsProgramsAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.LinearSeekbarView;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarChangeListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarFinalValueListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnThumbnailPreviewStart;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DSVOrientation;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.nmp.sdk.NMPVideoView;

public class SharedLinearPlayer extends FrameLayout implements DiscreteScrollView.OnItemChangedListener, PlayerChannelsProgramsAdapter.OnChannelProgramsScrolledUpListener {

    private static final String TAG = "SharedVodPlayer";

    private Activity activity;
    /**
     * Stream path handed to the video view by preparePlayer. Each setPlayingData call overwrites
     * it, and toNull clears it.
     */
    private String mVideoURI;
    private NMPVideoView nmpVideoView;
    private String universeId;
    private String contentType;

    /**
     * Channel pager. Every settled item change goes to onCurrentItemChanged, which zaps to that
     * channel unless doZapChannel is false.
     */
    private DiscreteScrollView channelsRecyclerView;

    /**
     * Small-player progress bar. Its max and progress come from the current channel's bookmark max
     * and bookmark position.
     */
    private ProgressBar linearProgressBar;

    private TextView bottomBarStartTimeTv, bottomBarEndTimeTv, liveLableTv;
    private LinearLayout fullPlayerMediaBar ,topInfoBar, topBarCollapsedViewContainer, topBarRecyclerContainer, orContainerProgramRating;
    private FrameLayout containerFrameLayout, smallPlayerMediaBar;

    private ImageView fullScreenButton, minimizeFullScreenButton, playPauseButton, volumeButton, startOver,
            topInfoBarRecyclerDownArrow, topInfoBarRecyclerContainerUpArrow, channelLogoImageView, skipForwardNewLinear, skipBackwardNewLinear, backButtonNewLinear;

    private RelativeLayout topBarInfoNewLinear;

    private TextView currentProgramTitleTextView, currentProgramStartTimeTextView, currentProgramGenereTextView, channelNameTextView, currentProgramRatingTextView,
    nextProgramTitleTextView, nextProgramStartTimeTextView, currentProgramNewLinear;


    private LinearSeekbarView linearSeekBar;

    /**
     * Created in setUpChannelsProgramsPager and also handed to PlayingManager.
     * onCurrentItemChanged uses it to queue program requests in the swipe direction.
     */
    private ChannelProgramsPagerDataManager pagerDataManager;
    /**
     * currentChannelPosition is the playing channel's index in getChannelArrayListForBigPlayer().
     * doZapCounter counts item changes that are swallowed after a programmatic scroll.
     */
    private int currentChannelPosition = 0, doZapCounter = 0;

    // Animations
    private Animation upBottom, bottomUp , topBarTopToBottom, topBarBottomToTop,
                      fadeIn, fadeOut, channelsRecyclerBottomToTop;
    /**
     * Each Handler is built with new Handler() when its method runs, so it binds to the calling
     * thread's Looper. removeCallbacksAndMessages(null) clears only what was posted through that
     * same instance.
     */
    private Handler hideInfoBarsHandler, pageChangeHandler, bookmarkProggressHandler, seekBarHandler;
    /**
     * The one-second seek-bar update. It passes itself to updatePositionForLinear, which reposts
     * it while the end conditions allow.
     */
    private Runnable runnableSeekBar;

    /**
     * One-shot timer from checkIfBufferChanged. It is cancelled on every zap and in both release
     * methods.
     */
    private Timer bufferTimer;

    /**
     * Degrees the skip icon tilts while presses are counted. skipHandler reads the sign as the
     * direction: negative means backward, positive means forward.
     */
    public static final int ROTATION = 35;

    private PlayerChannelsProgramsAdapter playerChannelsProgramsAdapter;

    // Managers variables
    private VolumeStateManager volumeStateManager;

    // Flags
    private boolean isInfoBarsShowing = true,
                    fullScreenPressed = false,
                    isAdded = false,
                    firstCallAnimationProgressBar = true;

    /**
     * Seconds moved per skip press. Seek-bar values are in seconds, so three presses move 30 s.
     */
    public static final int THRESHOLD_SKIP = 10;

    /**
     * When false, the next pager item change is swallowed instead of zapping.
     * scrollPagerToChannelPosition clears it so that its own scroll does not restart playback.
     */
    public boolean doZapChannel = true;
    /**
     * Image shown over the video until startPlaying hides it.
     */
    private String previewImageUrl;
    private ChannelsListInteractor channelsListInteractor;

    /**
     * Touch-down coordinates for swipe-down detection on the top bars. Only the Y value is
     * compared on ACTION_UP.
     */
    private float initialX = 0, initialY = 0;
    /**
     * counterTimeOfProgressDoesNotChanged counts bookmark-poll ticks where the small bar still
     * equals lastProgress. thumbValue mirrors the big seek bar thumb, in seconds.
     */
    private int counterTimeOfProgressDoesNotChanged = 0, thumbValue = 0;

    /**
     * True when playback is behind the live edge after a pause, a seek to a non-zero offset or a
     * backward skip. It selects which stop condition updatePositionForLinear uses to reschedule
     * itself.
     */
    private boolean isBufferState = false;

    /**
     * The two AttributeSet constructors only call super. They do not inflate the layout or bind
     * views, so every view field stays null and the player methods cannot run on such an instance.
     */
    public SharedLinearPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharedLinearPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a working player. activity must be assigned before findViewsByID, because
     * loadAnimations and the seek-bar colour setup read it as their Context. Views must be bound
     * before setUpUiElements attaches listeners to them.
     */
    public SharedLinearPlayer(Activity activity, String videoUrl, String previewImageUrl, ChannelsListInteractor channelsListInteractor) {
        super(activity);

        this.activity = activity;
        mVideoURI = videoUrl;

        this.previewImageUrl = previewImageUrl;
        this.channelsListInteractor = channelsListInteractor;
        // Registers this instance's playback callbacks with PlayingManager before any view exists.
        // setPlayingData and startPlaying wrap their work in try/catch blocks that print any
        // exception.
        setPlayingManagerListener();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout id comes from SharedVodLayoutManager. With this as the root, the layout is
        // attached to this FrameLayout and the returned view is this player itself.
        View view = inflater.inflate(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_SHARED_LINEAR_PLAYER), this);

        findViewsByID(view);

        setUpUiElements();
    }

    /**
     * Flag kept for callers. toNull and bigScreenElementToNull both reset it to false.
     */
    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    /**
     * Rebinds the player to another Activity and reloads the animations. The animations are loaded
     * against activity as their Context.
     */
    public void setContext(Activity activity){
        this.activity = activity;
        loadAnimations();
    }
    /**
     * Second input to the layout check. While it is false, the flavor name alone picks the first
     * or second layout.
     */
    private boolean newLinearDesign = false;
    /**
     * Binds fields for whichever layout was inflated. Fields used only by the other layout stay
     * null, so later code repeats the same layout check before touching them. For example,
     * currentProgramTitleTextView exists only in the first layout and currentProgramNewLinear only
     * in the second. The method ends by configuring the seek bar, which needs linearSeekBar to be
     * bound first.
     */
    private void findViewsByID(View view) {

        loadAnimations();
        if (isTricomAndNotNewLinearDesign()) {
            orContainerProgramRating = (LinearLayout) view.findViewById(R.id.or_container);
            // Top bar
            currentProgramStartTimeTextView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_start_time_text_view);
            currentProgramGenereTextView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_genere_text_view);
            currentProgramRatingTextView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_rating_text_view);
            currentProgramTitleTextView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_title_text_view);
            nextProgramStartTimeTextView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_next_program_start_time_text_view);
            nextProgramTitleTextView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_next_program_title_text_view);
            topBarCollapsedViewContainer = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_collapsed_view_container);
            channelNameTextView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_channel_name_text_view);
            topBarRecyclerContainer = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container);
            channelsRecyclerView = (DiscreteScrollView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_view);
            channelLogoImageView = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_channel_logo);

            // Bottom bar
            bottomBarStartTimeTv = view.findViewById(R.id.video_fragment_dorsafen_full_start_time_text_view);
            fullPlayerMediaBar = view.findViewById(R.id.video_fragment_dorsafen_full_media_controller_bar);
            bottomBarEndTimeTv = view.findViewById(R.id.video_fragment_dorsafen_full_end_time_text_view);
            minimizeFullScreenButton = view.findViewById(R.id.video_fragment_dorsafen_minimize_btn);
            playPauseButton = view.findViewById(R.id.video_fragment_dorsafen_play_pause_btn);
            volumeButton = view.findViewById(R.id.video_fragment_dorsafen_volume_btn);

            // Arrows
            topInfoBarRecyclerDownArrow = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_expende_down_arrow);
            topInfoBarRecyclerContainerUpArrow = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container_up_arrow);
            // Draws both arrows above their overlapping siblings so they stay visible and receive
            // taps.
            topInfoBarRecyclerContainerUpArrow.bringToFront();
            topInfoBarRecyclerDownArrow.bringToFront();
            makeButtonLargeHitZone(topInfoBarRecyclerDownArrow);
            makeButtonLargeHitZone(topInfoBarRecyclerContainerUpArrow);
        } else {
            // In the second layout the full-player bar is the info_bar container. Hiding and
            // showing the info bars therefore moves that one view.
            fullPlayerMediaBar = view.findViewById(R.id.info_bar);
            channelNameTextView = view.findViewById(R.id.shared_linear_player_channel_name);
            currentProgramNewLinear = view.findViewById(R.id.shared_linear_player_current_program_name);
            topBarInfoNewLinear = view.findViewById(R.id.top_bar_info_shared_linear_new_design);

            topInfoBarRecyclerDownArrow = (ImageView) view.findViewById(R.id.shared_linear_player_arrow_down);
            backButtonNewLinear = (ImageView) view.findViewById(R.id.shared_linear_player_back_button);
            playPauseButton = view.findViewById(R.id.shared_linear_player_pause_play_btn);
            skipForwardNewLinear = view.findViewById(R.id.shared_linear_player_skip_fwd_btn);
            skipBackwardNewLinear = view.findViewById(R.id.shared_linear_player_skip_back_btn);
            volumeButton = view.findViewById(R.id.shared_linear_player_toggle_sound_btn);
            bottomBarStartTimeTv = view.findViewById(R.id.shared_linear_player_current_time);
            bottomBarEndTimeTv = view.findViewById(R.id.shared_linear_player_total_time);

            // The pager container, pager and up arrow share the first layout's ids, so the pager
            // code runs unchanged in both layouts.
            topBarRecyclerContainer = view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container);
            channelsRecyclerView = (DiscreteScrollView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_view);
            topInfoBarRecyclerContainerUpArrow = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container_up_arrow);
            makeButtonLargeHitZone(backButtonNewLinear);
        }

        // The seek bar, start-over and screen-size button ids are shared by both layouts.
        linearSeekBar = (LinearSeekbarView) view.findViewById(R.id.video_fragment_dorsafen_full_bookmarks_progressbar);
        startOver = view.findViewById(R.id.video_fragment_dorsafen_start_over_btn);
        fullScreenButton = view.findViewById(R.id.video_fragment_dorsafen_screen_size_btn);

        // Common to all designs
        nmpVideoView = view.findViewById(R.id.video_fragment_dorsafen_nmpVideoView);
        liveLableTv  = (TextView) view.findViewById(R.id.video_fragment_dorsafen_live_lable_tv);


        // SmallMediaBar
        smallPlayerMediaBar = view.findViewById(R.id.video_fragment_dorsafen_small_media_controller_bar);

        // Progress bar linear
        previewImageView = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_preview_image_view);
        // Small-player bar. stopPlaying and resetLinearProgressBar zero both its max and its
        // progress.
        linearProgressBar = (ProgressBar) view.findViewById(R.id.video_fragment_dorsafen_bookmarks_progressbar);

        // top info bar container
        topInfoBar = (LinearLayout) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_container);

        // Seek-bar colours and listeners are attached once, here, right after binding.
        setUpLinearSeekBar();
    }

    /**
     * Widens the tap area of small arrow and back icons by 15 on each side, through
     * Utils.increaseTouchHitArea.
     */
    private void makeButtonLargeHitZone(ImageView imageButton) {
        Utils.increaseTouchHitArea(imageButton, 15, 15, 15, 15);
    }

    /**
     * Sets the seek range to 0..progressMax and starts the buffer end at the channel's bookmark
     * position, which is the live point in seconds into the program. It passes the seekable range
     * to the bar and starts the one-second update loop. Then it places the thumb at
     * progressPosition, mapped through screenToNormalized. The buffer argument is not read here.
     */
    private void prepareLinearSeekBar(int progressMax, int progressPosition, int buffer) {
        linearSeekBar.setMaxValue(progressMax);
        linearSeekBar.setMinValue(0);
        Channel currentChannel = AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel();
        int position = ContentHelperUtils.getChannelBookmarkPosition(currentChannel);
        int bufferEndVal = ContentHelperUtils.getChannelBookmarkPosition(currentChannel);
        linearSeekBar.initHandlerParams(position, bufferEndVal);

        // The seekable range is {start, end} in milliseconds. The update loop divides the
        // difference by 1000 to get seconds.
        long start = nmpVideoView.getSeekableRangeInfo()[0];
        long end = nmpVideoView.getSeekableRangeInfo()[1];
        linearSeekBar.setUpSeekBarHandler(progressMax, position, start, end);
        // Creates a new Handler and runnable on every call. On a zap, resetLinearSeekBar clears
        // the previous one first.
        linearSeekBarHandler();
        linearSeekBar.setThumbPosition(linearSeekBar.screenToNormalized(progressPosition));
    }

    /**
     * Each tick hands its own runnable to updatePositionForLinear, so later ticks repost the same
     * instance. The first tick runs after 1000 ms.
     */
    private void linearSeekBarHandler() {
        seekBarHandler = new Handler();
        runnableSeekBar = new Runnable() {
            @Override
            public void run() {
                updatePositionForLinear(this);
            }
        };
        seekBarHandler.postDelayed(runnableSeekBar, 1000);
    }

    /**
     * One tick of the big seek bar, repeated every second. It sets the buffer to the seekable
     * window in seconds and the position to the bookmark position. While playing, the thumb stays
     * thumbInterval seconds behind the position. While paused, thumbInterval grows instead. For
     * example, a thumb at 500 with the buffer end reaching 510 while paused gives an interval of
     * 10. If play then resumes through the play button, the thumb keeps that 10 s lag behind the
     * live point.
     */
    private void updatePositionForLinear(Runnable runnable) {
        long start = nmpVideoView.getSeekableRangeInfo()[0];
        long end = nmpVideoView.getSeekableRangeInfo()[1];
        // Example: a seekable range from 100,000 ms to 400,000 ms gives a 300,000 ms window,
        // stored as a buffer of 300 s.
        long bufferData = (end - start);
        linearSeekBar.buffer = (int) (Math.abs(bufferData / 1000L));

        Channel currentChannel = AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel();
        int progressPosition = ContentHelperUtils.getChannelBookmarkPosition(currentChannel);
        linearSeekBar.position =  progressPosition  ;

        // Once positionEqualToDuration is set, the buffer start is no longer pushed to the bar, so
        // the left edge stops moving after the program end.
        if (!linearSeekBar.isPositionEqualToDuration()) {
            linearSeekBar.setBufferStartVal(linearSeekBar.getBufferStartVal());
            linearSeekBar.setBufferStart(linearSeekBar.getBufferStartVal());
        }

        // The drawn buffer end takes the previous tick's bufferEndVal before bufferEndVal advances
        // to the new position, so the drawn edge trails by one tick.
        linearSeekBar.setBufferEnd(linearSeekBar.getBufferEndVal());
        linearSeekBar.setBufferEndVal(linearSeekBar.position);

        // The thumb is not moved while the user drags it. A drag ends in finalValue, which seeks
        // to the new point.
        if ((!linearSeekBar.isDragging()) && nmpVideoView.isPlaying()) {
            linearSeekBar.setUpdatedThumbPosition(linearSeekBar.position - linearSeekBar.getThumbInterval());
            linearSeekBar.setThumbPosition(linearSeekBar.screenToNormalized(linearSeekBar.getUpdatedThumbPosition()));
            // The mirrored thumb value is stored on the player that PlayingManager currently
            // holds, through setCurrentSeekPositionThumbValue.
            AppController.getPlayingManager().getSharedLinearPlayer().setCurrentSeekPositionThumbValue(linearSeekBar.getUpdatedThumbPosition());
        } else if (!nmpVideoView.isPlaying()) {
            // While paused, the distance behind the live edge is recomputed as bufferEndVal minus
            // the frozen thumb. The distance grows by about one each second.
            linearSeekBar.setThumbInterval((int) (linearSeekBar.getBufferEndVal() - linearSeekBar.getUpdatedThumbPosition()));
        }

        linearSeekBar.invalidate();

        // Skip buttons exist only in the second layout. Each one is enabled when a single 10 s
        // press still fits within the buffer, and dimmed to 0.2 alpha otherwise.
        if (!isTricomAndNotNewLinearDesign()) {
            if (canSkipBackward(1)) {
                skipBackwardNewLinear.setEnabled(true);
                skipBackwardNewLinear.setAlpha(1f);
            } else {
                skipBackwardNewLinear.setEnabled(false);
                skipBackwardNewLinear.setAlpha(0.2f);
            }
            if (canSkipForward(1)) {
                skipForwardNewLinear.setEnabled(true);
                skipForwardNewLinear.setAlpha(1f);
            } else {
                skipForwardNewLinear.setEnabled(false);
                skipForwardNewLinear.setAlpha(0.2f);
            }
        }

        // Recall the runnable every second from the current thumb location
        if (AppController.getPlayingManager().getSharedLinearPlayer().isBufferState()) {
            if (linearSeekBar.getUpdatedThumbPosition() < linearSeekBar.duration) {
                if (linearSeekBar.position >= linearSeekBar.duration) {
                    if (!linearSeekBar.isPositionEqualToDuration()) {
                        linearSeekBar.setPositionEqualToDuration(true);
                    }
                }
                seekBarHandler.postDelayed(runnable, 1000);
            } else {
                linearSeekBar.setPositionEqualToDuration(false);
            }
        } else {
            if (linearSeekBar.position < linearSeekBar.duration) {
                seekBarHandler.postDelayed(runnableSeekBar, 1000);
            }
        }
    }

    /**
     * True when count presses of 10 s keep the thumb at or before the buffer end. Example: thumb
     * 1180 and buffer end 1200 allow 2 presses (1200 ≤ 1200) but not 3 (1210).
     */
    private boolean canSkipForward(int value) {
        return (linearSeekBar.getUpdatedThumbPosition() + (value * THRESHOLD_SKIP)) <= linearSeekBar.getBufferEndVal();
    }

    /**
     * True when count presses keep the thumb at or after the buffer start. Example: buffer start
     * 1000 and thumb 1025 allow 2 presses (1005) but not 3 (995).
     */
    private boolean canSkipBackward(int value) {
        return (linearSeekBar.getUpdatedThumbPosition() - (value * THRESHOLD_SKIP)) >= linearSeekBar.getBufferStartVal();
    }

    /**
     * seekBarHandler is null until the seekbar has been prepared once, which waits for a seekable
     * range.
     */
    public void resetLinearSeekBar() {
        if (seekBarHandler != null) {
            // Drops every pending tick, so no update reads the previous channel's range after a
            // zap.
            seekBarHandler.removeCallbacksAndMessages(null);
        }
        linearSeekBar.resetSelf();
    }

    /**
     * Configures the seek bar as a single visible thumb over the buffer. Starting a thumbnail
     * preview or dragging stops the 5 s hide timer so the bars stay up. Releasing the thumb seeks
     * and restarts the timer.
     */
    private void setUpLinearSeekBar() {

        linearSeekBar.setBarColor(ContextCompat.getColor(activity, R.color.linearSeekBarBackground));
        linearSeekBar.setBarHighlightColor(ContextCompat.getColor(activity, R.color.redTextColor));
        linearSeekBar.setRightThumbColor(ContextCompat.getColor(activity, R.color.thumbColor));
        linearSeekBar.setRightThumbHighlightColor(ContextCompat.getColor(activity, R.color.thumbColor));
        // The left thumb is transparent, so only the right thumb shows the playback point.
        linearSeekBar.setLeftThumbColor(ContextCompat.getColor(activity, R.color.colorTransparent));
        linearSeekBar.setLeftThumbHighlightColor(ContextCompat.getColor(activity, R.color.colorTransparent));
        linearSeekBar.setOnThumbnailPreviewStart(new OnThumbnailPreviewStart() {
            @Override
            public void onThumbnailPreviewStart(Number value) {
                stopHideInfoBarsHandler();
            }
        });
        linearSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue) {
                stopHideInfoBarsHandler();
            }
        });
        linearSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {

            @Override
            public void finalValue(Number value) {
                // The released value is the number of seconds behind the live end. Example: with a
                // seekable end of 3,600,000 ms, a value of 90 seeks to 3,510,000 ms.
                int selectedValue = value.intValue();

                int seekPositionMs = (int) (nmpVideoView.getSeekableRangeInfo()[1] - (selectedValue * 1000));
                nmpVideoView.seekTo(seekPositionMs);

                // The icon is refreshed from isPlaying after the seek, and the hide timer restarts
                // after the interaction.
                setPlayPauseImage();
                startInfoBarsHideHandler();
                // A value of 0 is the live edge itself, so buffer state and the duration pin are
                // both cleared. Any other value leaves the player behind live.
                if (selectedValue == 0) {
                    setBufferState(false);
                    linearSeekBar.setPositionEqualToDuration(false);
                } else {
                    setBufferState(true);
                }
            }
        });
    }

    /**
     * Written by each playing tick of updatePositionForLinear. It holds the thumb position in
     * seconds.
     */
    public void setCurrentSeekPositionThumbValue(int thumbValue) {
        this.thumbValue = thumbValue;
    }

    public int getCurrentSeekPositionThumbValue() {
        return thumbValue;
    }

    /**
     * Every animation is loaded with activity as its Context, so activity must be non-null.
     * findViewsByID and setContext both call this.
     */
    private void loadAnimations() {
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        bottomUp = AnimationUtils.loadAnimation(activity, R.anim.buttom_up);
        upBottom = AnimationUtils.loadAnimation(activity, R.anim.up_buttom);
        topBarTopToBottom = AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_top_to_bottom);
        topBarBottomToTop = AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_bottom_to_top);
        channelsRecyclerBottomToTop = AnimationUtils.loadAnimation(activity, R.anim.shared_vod_player_recycler_view_bottom_to_top);

    }

    /**
     * Attaches click and touch listeners, picks the initial bar visibility from the fragment
     * state, and shows the preview image until playback starts. The video view's touch listener
     * returns false, so the view still gets the event after the bars are toggled.
     */
    private void setUpUiElements() {

        nmpVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN toggles the bars, so one tap toggles once rather than on every
                // move and up event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleInfoBarsAndSetAutoCollapseTimer();
                }
                return false;
            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFullScreenButton();
            }
        });
        // The minimize button exists only in the first layout.
        if (isTricomAndNotNewLinearDesign()) {
            minimizeFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // volumeStateManager is created only by setUpVolumeStateManager. That call must come
        // before the volume button can be tapped.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInfoBarsHideHandler();
                volumeStateManager.toggleSound(volumeButton);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInfoBarsHideHandler();
                // Pausing live playback puts the player in buffer state, because the stream falls
                // behind the live edge. Resuming here does not seek back to live, unlike the
                // listener's resumeVideo.
                if (nmpVideoView.isPlaying()) {
                    nmpVideoView.pause();
                    setBufferState(true);
                    if (isTricomAndNotNewLinearDesign()) {
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                    } else {
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_new_shared_vod_ui));
                    }
                } else {
                    nmpVideoView.resume();
                    if (isTricomAndNotNewLinearDesign()) {
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                    } else {
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_new_shared_vod_ui));
                    }
                }
            }
        });

        // 0 = small player, 1 = big player
        switch (AppController.getPlayingManager().getVideoFragmentState()) {
            // Any other state leaves the bars as the layout inflated them.
            case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                smallPlayerMediaBar.setVisibility(View.VISIBLE);
                fullPlayerMediaBar.setVisibility(View.GONE);
                liveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));
                break;

            case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                smallPlayerMediaBar.setVisibility(View.GONE);
                fullPlayerMediaBar.setVisibility(View.VISIBLE);
                topInfoBar.setVisibility(View.VISIBLE);
                // The volume manager may not exist yet during construction, hence the null guard.
                if (volumeStateManager != null) {
                    volumeStateManager.validateSoundState(volumeButton);
                }
                break;
        }

        // Collapses the pager and brings back the arrow that expands it again.
        topInfoBarRecyclerContainerUpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChannelsProgramsPagerView(false);
                topInfoBarRecyclerDownArrow.setVisibility(View.VISIBLE);
            }
        });

        // In the second layout, collapsing leaves topInfoBar GONE, so it is shown before the pager
        // expands.
        topInfoBarRecyclerDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTricomAndNotNewLinearDesign()) {
                    topInfoBar.setVisibility(View.VISIBLE);
                }
                topInfoBarRecyclerDownArrow.setVisibility(GONE);
                toggleChannelsProgramsPagerView(true);
            }
        });

        // Swipe-down detection: ACTION_DOWN stores Y, and an ACTION_UP with a larger Y expands the
        // pager, however small the movement. The listener returns true for every event, because a
        // view that ignores ACTION_DOWN does not receive the later ACTION_UP.
        if (isTricomAndNotNewLinearDesign()) {
            topInfoBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = event.getX();
                            initialY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float finalY = event.getY();

                            if (initialY < finalY) {
                                toggleChannelsProgramsPagerView(true);
                            }
                            break;
                    }

                    return true;
                }
            });
        } else {

            // Both skip buttons go through skipHandler. The sign of ROTATION picks the direction.
            skipBackwardNewLinear.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipHandler(v, -ROTATION);
                }
            });

            skipForwardNewLinear.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipHandler(v, ROTATION);
                }
            });


            // Restores the expand arrow before leaving, so it is visible when the player is shown
            // again.
            backButtonNewLinear.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topInfoBarRecyclerDownArrow.setVisibility(View.VISIBLE);
                    onBackPressed();
                }
            });

            // Same swipe-down rule as the first layout, except the pager only expands while
            // topInfoBar is not visible.
            topBarInfoNewLinear.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = event.getX();
                            initialY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float finalY = event.getY();

                            if ((topInfoBar.getVisibility() != VISIBLE) && (initialY < finalY)) {
                                toggleChannelsProgramsPagerView(true);
                            }
                            break;
                    }

                    return true;
                }
            });
        }
        // Tells the RecyclerView that adapter changes do not change its own size.
        channelsRecyclerView.setHasFixedSize(true);

        // Shows the preview URL passed to the constructor until startPlaying hides it.
        setCurrentProgramPreviewImage(previewImageUrl);
    }

    /**
     * Skip presses are batched. Each press tilts the icon, bumps countingSkip and restarts a 300
     * ms Timer, and only when no press arrives for 300 ms is a single seek made for all counted
     * presses. For example, three quick presses on forward give one skip of 3 * THRESHOLD_SKIP =
     * 30. The Timer thread only posts the seek, the icon reset and the hide timer to the main
     * looper.
     */
    private void skipHandler(View view, int rotation) {
        view.animate().rotation(rotation).start();
        stopHideInfoBarsHandler();
        // A cancelled java.util.Timer cannot schedule new tasks, so each press replaces the timer
        // after cancelling the pending batch.
        timerForCountingSkipsPress.cancel();
        timerForCountingSkipsPress = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // TimerTask.run executes on the Timer's own thread. The seek and view updates are
                // posted to the main Looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The sign of the rotation captured for this press decides the direction
                        // for the whole batch.
                        if (needToSkipBackward(rotation)) {
                            skipBackward(countingSkip);
                        } else {
                            skipForward(countingSkip);
                        }
                        // countingSkip is read and cleared on the main thread, where presses
                        // increment it.
                        countingSkip = 0;
                        view.animate().rotation(0).start();
                        startInfoBarsHideHandler();
                    }
                };
                mainHandler.post(myRunnable);
            }
        };
        // The press is counted before the new 300 ms task is scheduled.
        countingSkip++;
        timerForCountingSkipsPress.schedule(timerTask, 300 );
    }
    /**
     * Touch-down coordinates used by the pager's intercept listener to tell a vertical swipe from
     * a horizontal scroll.
     */
    float oldY = 0;
    float oldX = 0;

    /**
     * Replaced on every skip press. Only the latest instance holds a pending batch.
     */
    Timer timerForCountingSkipsPress = new Timer();
    /**
     * Skip presses counted since the last batched seek.
     */
    private int countingSkip = 0;
    /**
     * Counter presses move the thumb back by counter * THRESHOLD_SKIP. If that would pass
     * bufferStartVal, the thumb is clamped to bufferStartVal instead. secondsBehindEnd is the
     * thumb's distance in seconds behind the buffer end, and the seek target is that far before
     * the seekable end. For example, with bufferEnd 1200, thumb 1170 and 2 presses, the
     * thumb goes to 1150, the distance is 50 and the seek is to end - 50,000. A backward skip
     * always leaves the player in buffer state.
     */
    private void skipBackward(int counter) {
        int updatedThumbPosition;

        int secondsBehindEnd;
        int seekPositionMs;

        if (canSkipBackward(counter)) {
            updatedThumbPosition = linearSeekBar.getUpdatedThumbPosition() - (counter * THRESHOLD_SKIP);

            secondsBehindEnd = ((int) linearSeekBar.getBufferEndVal()) - updatedThumbPosition;

            seekPositionMs = (int) (nmpVideoView.getSeekableRangeInfo()[1] - (secondsBehindEnd * 1000));

        } else {

            // Clamp to the buffer start. Example: buffer start 1000, thumb 1015 and 2 presses
            // would give 995, so the thumb lands at 1000.
            updatedThumbPosition = linearSeekBar.getBufferStartVal();

            secondsBehindEnd = ((int) linearSeekBar.getBufferEndVal()) - updatedThumbPosition;

            seekPositionMs = (int) (nmpVideoView.getSeekableRangeInfo()[1] - (secondsBehindEnd * 1000));

        }
        setBufferState(true);

        linearSeekBar.setUpdatedThumbPosition(updatedThumbPosition);
        // Stores the distance behind live as the thumb interval, so later ticks keep the thumb
        // that many seconds behind the position.
        linearSeekBar.setThumbInterval(secondsBehindEnd);

        nmpVideoView.seekTo(seekPositionMs);
    }

    /**
     * Mirror of skipBackward. If the presses fit, the thumb moves forward and the seek stays
     * behind live: buffer end 1200, thumb 1185 and 1 press give 1195, a 5 s distance and a seek to
     * end minus 5000 ms. If they pass the buffer end, as 2 presses would (1205), the thumb jumps
     * to the live edge with interval 0, buffer state is cleared and the seek goes to the seekable
     * end.
     */
    private void skipForward(int counter) {
        int updatedThumbPosition;

        int secondsBehindEnd;
        int seekPositionMs;

        if (canSkipForward(counter)) {
            updatedThumbPosition = linearSeekBar.getUpdatedThumbPosition() + (counter * THRESHOLD_SKIP);

            secondsBehindEnd = ((int) linearSeekBar.getBufferEndVal()) - updatedThumbPosition;

            seekPositionMs = (int) (nmpVideoView.getSeekableRangeInfo()[1] - (secondsBehindEnd * 1000));
            setBufferState(true);
        } else {
            setBufferState(false);

            updatedThumbPosition = (int) linearSeekBar.getBufferEndVal();
            secondsBehindEnd = 0;
            // Clears the duration pin so the update loop resumes moving the buffer start.
            linearSeekBar.setPositionEqualToDuration(false);
            seekPositionMs = (int) nmpVideoView.getSeekableRangeInfo()[1];

        }
        linearSeekBar.setUpdatedThumbPosition(updatedThumbPosition);
        linearSeekBar.setThumbInterval(secondsBehindEnd);
        nmpVideoView.seekTo(seekPositionMs);
    }

    /**
     * Clears the full-screen flag before delegating to the Activity's back handling.
     */
    private void onBackPressed() {
        fullScreenPressed = false;
        activity.onBackPressed();
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. The drawable set depends on
     * the layout.
     */
    private void setPlayPauseImage() {

        Drawable image;
        if (nmpVideoView.isPlaying()) {
            if (isTricomAndNotNewLinearDesign()) {
                image = getResources().getDrawable(R.drawable.ic_pause_black_24dp);
            } else {
                image = getResources().getDrawable(R.drawable.pause_new_shared_vod_ui);
            }
        } else {
            if (isTricomAndNotNewLinearDesign()) {
                image = getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp);
            } else {
                image = getResources().getDrawable(R.drawable.play_new_shared_vod_ui);
            }
        }
        playPauseButton.setImageDrawable(image);
    }

    /**
     * A released player, with the video view nulled, reports not playing.
     */
    public boolean isPlaying() {
        if (nmpVideoView != null) {
            return nmpVideoView.isPlaying();
        }
        return false;
    }

    /**
     * Opens the full-screen VideoPlayerActivity from a channel-events screen. The fragment state
     * switches to the big player first, the video view is removed at that screen's current channel
     * position, and its program-end timer is cancelled. An Activity that is neither channel-events
     * type fails the tablet cast, lands in the catch block, and no activity is started.
     */
    public void clickFullScreenButton() {

        try {
            if (activity != null) {
                fullScreenPressed = true;
                // Set before anything else, so code that reads the state later, such as
                // togglePlayerMode or toggleInfoBarsAndSetAutoCollapseTimer, sees the big-player
                // state.
                AppController.getPlayingManager().setVideoFragmentState(UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY);

                if (activity instanceof ChannelEventsActivity) {

                    AppController.getPlayingManager().removeVideoView(ChannelEventsActivity.currentChannelPosition);

                    ((ChannelEventsActivity) activity).setScreenOrientationByDeviceType();
                    ((ChannelEventsActivity) activity).cancelProgramEndHandlerTimer();

                } else {
                    AppController.getPlayingManager().removeVideoView(ChannelEventsActivityTablets.currentChannelPosition);

                    ((ChannelEventsActivityTablets) activity).cancelProgramEndHandlerTimer();
                }

                setPlayPauseImage();
                // The new screen starts with its bars counted as showing, so the first tap hides
                // them.
                isInfoBarsShowing = true;

                Intent intent = new Intent(activity, VideoPlayerActivity.class);

                // The scale-up starts from a rectangle the size of this view, offset by half the
                // screen width and height from the view's origin.
                int startView_X = Utils.getWidth(activity) / 2;
                int startView_Y = Utils.getHeight(activity) / 2;

                int startView_Width = getWidth();
                int startView_Height = getHeight();

                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeScaleUpAnimation(this, startView_X, startView_Y, startView_Width, startView_Height);

                activity.startActivity(intent, options.toBundle());

                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the stream path. Playback begins in the listener's startPlaying.
     */
    private void preparePlayer() {
        nmpVideoView.setVideoPath(mVideoURI);
    }

    /**
     * PlayingManager drives playback through these callbacks. It first calls setPlayingData for a
     * channel and then startPlaying, which a radio channel triggers immediately.
     */
    private void setPlayingManagerListener() {

        AppController.getPlayingManager().setPlayingManagerLinearListener(new PlayingManager.PlayingManagerLinearListener() {
            @Override
            public void setPlayingData(Channel currentChannel, Program currentProgram, String videoURI, String universeId) {
                // The shared interactor's current channel is updated first, because the bookmark
                // helpers and the top bar read the channel from there.
                try {
                    ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
                    channelsListInteractor.setCurrentChannel(currentChannel);
                    channelsListInteractor.getCurrentChannel().setCurrentProgram(currentProgram);

                    SharedLinearPlayer.this.universeId = universeId;
                    mVideoURI = videoURI;
                    contentType = "LIVE";
                    preparePlayer();

                    int maxBookmark = ContentHelperUtils.getChannelBookmarkMax(currentChannel);
                    int curentBookmark = ContentHelperUtils.getChannelBookmarkPosition(currentChannel);

                    // The small progress bar is filled only while the player is in the
                    // channel-events state.
                    if (AppController.getPlayingManager().getVideoFragmentState() == UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY) {
                        setProrgressBarLinearAnimation(linearProgressBar, maxBookmark, curentBookmark);
                    }

                    // Radio channels start playing here at once. Other channels wait for
                    // PlayingManager to call startPlaying.
                    if (currentChannel.getTechnical().isChannelRadio()) {
                        AppController.getPlayingManager().getPlayingManagerLinearListener().startPlaying();
                        AppController.getPlayingManager().setCurrentlyPlaying(true);
                    }
                    setTopBarProgramsInfo();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void startPlaying() {

                try {
                    if (previewImageView.getVisibility() == VISIBLE) {
                        previewImageView.setVisibility(View.GONE);
                    }
                    if (nmpVideoView != null) {
                        // Seeks to the live edge, the end of the seekable range. The int cast
                        // holds millisecond values up to 2,147,483,647, about 24.8 days.
                        int seekPositionMs = (int) nmpVideoView.getSeekableRangeInfo()[1];
                        nmpVideoView.seekTo(seekPositionMs);
                        // When muted, the volume manager reapplies its state. Otherwise the music
                        // stream is unmuted before start.
                        if (getIsInMuteMode()) {
                            volumeStateManager.validateSoundState(volumeButton);
                        } else {
                            resumeAudio();
                        }
                        nmpVideoView.start();
                        if (isTricomAndNotNewLinearDesign()) {
                            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                        } else {
                            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_new_shared_vod_ui));
                        }
                    }

                    // In the small player, the progress value is recorded and the one-second
                    // bookmark poll starts. In the big player, the seek bar is rebuilt around the
                    // new stream.
                    switch (AppController.getPlayingManager().getVideoFragmentState()) {
                        case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                            if (linearProgressBar != null) {
                                lastProgress = linearProgressBar.getProgress();
                                startBookmarkProgressHandler(linearProgressBar);

                            }
                            // Restarts the stall count, so checkIfProgessDoesNotChanged counts
                            // five ticks from this start.
                            counterTimeOfProgressDoesNotChanged = 0;
                            break;

                        case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                            setUpBigPlayerSeekBar();
                            break;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void upDateUiPlayingStart(int fragmentState) {
                updateBottombar();
            }

            @Override
            public void pauseAudio() {
                if (activity != null) {
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                }
            }

            @Override
            public void resumeAudio() {
                if (activity != null) {
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    }
                }
            }

            @Override
            public void pauseVideo() {
                if (nmpVideoView != null) {
                    nmpVideoView.pause();
                    setPlayPauseImage();
                }
            }

            // Returns to live. It seeks to the seekable end, rebuilds the big seek bar when full
            // screen, zeroes the thumb interval, clears buffer state, resumes, then refreshes the
            // icon. With no seekable range yet, the seek and seek-bar steps are skipped but
            // playback still resumes.
            @Override
            public void resumeVideo() {
                if (nmpVideoView != null) {

                    if (nmpVideoView.getSeekableRangeInfo() != null) {
                        int seekPositionMs = (int) nmpVideoView.getSeekableRangeInfo()[1];
                        nmpVideoView.seekTo(seekPositionMs);
                        if (AppController.getPlayingManager().getVideoFragmentState() == UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
                            setUpBigPlayerSeekBar();
                        }
                    }

                    linearSeekBar.setThumbInterval(0);
                    setBufferState(false);
                    nmpVideoView.resume();

                    setPlayPauseImage();
                }
            }
        });
    }

    /**
     * Shows the current program's start and end as HH:mm, converted from period seconds. A null
     * channel or program in the chain is caught and printed, and the labels keep their old text.
     */
    private void updateBottombar() {
        try {

            ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();

            if (channelsListInteractor.getCurrentChannel().getCurrentProgram().getPeriod() != null) {
                bottomBarStartTimeTv.setText(ContentHelperUtils.getDateFromSeconds(channelsListInteractor.getCurrentChannel().
                        getCurrentProgram().getPeriod().getStart(), "HH:mm"));
                bottomBarEndTimeTv.setText(ContentHelperUtils.getDateFromSeconds(channelsListInteractor.getCurrentChannel().
                        getCurrentProgram().getPeriod().getEnd(), "HH:mm"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds firstCallAnimationProgressBar true while the progress animation runs. During that time
     * the bookmark poll runs the stall check instead of setting the progress directly.
     */
    private void linearProgressBarAnimationListener(Utils.ProgressBarAnimation anim) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                firstCallAnimationProgressBar = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstCallAnimationProgressBar = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Creates the volume manager and its icon callbacks, which use the current layout's drawables.
     * It must be called before volume taps, togglePlayerMode's mute handling or startPlaying's
     * mute check, all of which use the manager.
     */
    public void setUpVolumeStateManager() {
        volumeStateManager = new VolumeStateManager(activity);
        volumeStateManager.setVolumeStateListener(new VolumeStateManager.VolumeStateManagerListener() {
            @Override
            public void setSoundOnIcon() {
                Drawable image;
                if (isTricomAndNotNewLinearDesign()) {
                    image = getResources().getDrawable(R.drawable.ic_volume_up_black_24dp);
                } else {
                    image = getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui);
                }
                volumeButton.setImageDrawable(image);
            }

            @Override
            public void setSoundOffIcon() {
                Drawable imageOff;
                if (isTricomAndNotNewLinearDesign()) {
                    imageOff = getResources().getDrawable(R.drawable.ic_volume_off_black_24dp);
                } else {
                    imageOff = getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui);
                }
                volumeButton.setImageDrawable(imageOff);
            }
        });
    }

    /**
     * Reports not muted when no volume manager exists.
     */
    public boolean getIsInMuteMode() {
        if (volumeStateManager != null) {
            return volumeStateManager.isInMuteMode();
        }

        return false;
    }

    /**
     * Rebuilds the big seek bar from the channel's bookmark max and position and the seekable
     * window in seconds. Nothing happens while the seekable range is null. Example: a range of
     * [5000, 5000] gives a buffer of 0, so a delayed recheck is scheduled before the bar is
     * prepared.
     */
    public void setUpBigPlayerSeekBar() {

        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();

        int max = ContentHelperUtils.getChannelBookmarkMax(channelsListInteractor.getCurrentChannel());
        int currentProgress = ContentHelperUtils.getChannelBookmarkPosition(channelsListInteractor.getCurrentChannel());
        long[] streamingPoints = nmpVideoView.getSeekableRangeInfo();
        int buffer = 0;
        if (streamingPoints != null) {
            long bufferData = nmpVideoView.getSeekableRangeInfo()[1] - nmpVideoView.getSeekableRangeInfo()[0];
            buffer = Math.abs((int) ((int) bufferData / 1000L));

            if (buffer == 0) {
                checkIfBufferChanged(buffer, currentProgress);
            }

            prepareLinearSeekBar(max, currentProgress, buffer);
        }
    }

    /**
     * Expands or collapses the channel pager. In the first layout, expanding swaps the collapsed
     * summary for the pager and stretches topInfoBar to full height. Collapsing waits for the
     * animation to end before restoring the summary, wrap height and the hide timer. The second
     * layout swaps the arrow icons and hides topInfoBar after the collapse animation. Expanding
     * stops the hide timer in both layouts.
     */
    public void toggleChannelsProgramsPagerView(boolean isExpanded) {

        if (isTricomAndNotNewLinearDesign()) {
            if (isExpanded) {
                topBarCollapsedViewContainer.setVisibility(View.GONE);
                topBarRecyclerContainer.startAnimation(topBarTopToBottom);
                topBarRecyclerContainer.setVisibility(View.VISIBLE);
                setTopBarLayoutParamsMatchParent(true);

                //  hide timer
                stopHideInfoBarsHandler();
            } else {
                topBarRecyclerContainer.startAnimation(channelsRecyclerBottomToTop);
                // Each collapse installs a new listener on the shared animation, replacing the one
                // from the previous collapse.
                channelsRecyclerBottomToTop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        topBarRecyclerContainer.setVisibility(View.GONE);
                        topBarCollapsedViewContainer.setVisibility(View.VISIBLE);
                        setTopBarLayoutParamsMatchParent(false);
                        topInfoBar.startAnimation(topBarTopToBottom);
                        topInfoBar.setVisibility(View.VISIBLE);
                        //  start hide timer
                        startInfoBarsHideHandler();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            if (isExpanded) {
                topInfoBar.setVisibility(View.VISIBLE);
                topBarRecyclerContainer.startAnimation(topBarTopToBottom);
                topInfoBarRecyclerContainerUpArrow.setVisibility(VISIBLE);
                topInfoBarRecyclerDownArrow.setVisibility(View.GONE);
                //  hide timer
                stopHideInfoBarsHandler();
            } else {
                topBarRecyclerContainer.startAnimation(channelsRecyclerBottomToTop);
                topInfoBarRecyclerContainerUpArrow.setVisibility(View.GONE);
                topInfoBarRecyclerDownArrow.setVisibility(VISIBLE);
                channelsRecyclerBottomToTop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // topInfoBar is hidden only once the collapse animation has finished, so
                        // the animation stays visible.
                        topInfoBar.setVisibility(View.GONE);
                        //  start hide timer
                        startInfoBarsHideHandler();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * Full height while the pager is open and content height when collapsed. New FrameLayout
     * params replace whatever gravity and margins the layout gave topInfoBar.
     */
    private void setTopBarLayoutParamsMatchParent(boolean isExpanded) {

        FrameLayout.LayoutParams layoutParams;

        if (isExpanded) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        topInfoBar.setLayoutParams(layoutParams);
    }

    /**
     * A programmatic scroll also fires onCurrentItemChanged. Clearing doZapChannel makes that one
     * change only re-enable zapping instead of restarting the stream.
     */
    private void scrollPagerToChannelPosition() {

        doZapChannel = false;
        doZapCounter = 0;

        if (channelsRecyclerView != null) {
            channelsRecyclerView.scrollToPosition(currentChannelPosition);
        }
    }

    /**
     * Shows or hides the info bars, but only in the big-player state. It returns early if any
     * needed view or animation is null, as after toNull. Hiding enters immersive full screen and
     * stops the hide timer. Showing refreshes the top-bar text and starts the 5 s hide timer.
     */
    private void toggleInfoBarsAndSetAutoCollapseTimer() {

        if (isTricomAndNotNewLinearDesign()) {
            if (AppController.getPlayingManager().getVideoFragmentState() == UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
                if (fullPlayerMediaBar == null || topInfoBar == null || upBottom == null ||
                        topBarBottomToTop == null || bottomUp == null || topBarTopToBottom == null) {
                    return;
                }

                if (isInfoBarsShowing) {
                    isInfoBarsShowing = false;
                    fullPlayerMediaBar.startAnimation(upBottom);
                    fullPlayerMediaBar.setVisibility(View.GONE);
                    topInfoBar.startAnimation(topBarBottomToTop);
                    topInfoBar.setVisibility(View.GONE);

                    hideNavigationControlInFullScreenMode();

                    stopHideInfoBarsHandler();
                } else {
                    isInfoBarsShowing = true;
                    fullPlayerMediaBar.startAnimation(bottomUp);
                    fullPlayerMediaBar.setVisibility(View.VISIBLE);
                    topInfoBar.startAnimation(topBarTopToBottom);
                    topInfoBar.setVisibility(View.VISIBLE);
                    // Call update top bar infos inside this func
                    setTopBarProgramsInfo();

                    startInfoBarsHideHandler();
                }
            }
        } else {
            if (AppController.getPlayingManager().getVideoFragmentState() == UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
                if (fullPlayerMediaBar == null || fadeIn == null || fadeOut == null) {
                    return;
                }

                if (isInfoBarsShowing) {
                    isInfoBarsShowing = false;
                    fullPlayerMediaBar.startAnimation(fadeOut);
                    fullPlayerMediaBar.setVisibility(View.GONE);

                    hideNavigationControlInFullScreenMode();

                    stopHideInfoBarsHandler();
                } else {
                    isInfoBarsShowing = true;
                    fullPlayerMediaBar.startAnimation(fadeIn);
                    fullPlayerMediaBar.setVisibility(View.VISIBLE);
                    // Call update top bar infos inside this func
                    setTopBarProgramsInfo();

                    startInfoBarsHideHandler();
                }
            }
        }
    }

    /**
     * Hides the bars after 5000 ms through the same toggle, which also re-enters immersive mode.
     * Each call builds a new Handler stored in hideInfoBarsHandler.
     */
    private void startInfoBarsHideHandler() {

        hideInfoBarsHandler = new Handler();

        Runnable hideInfoBars = new Runnable() {
            @Override
            public void run() {

                // If the user already hid the bars, the toggle is skipped so they do not reappear.
                if (isInfoBarsShowing) {
                    toggleInfoBarsAndSetAutoCollapseTimer();
                }
            }
        };

        hideInfoBarsHandler.postDelayed(hideInfoBars, 5000);
    }

    private void stopHideInfoBarsHandler() {

        if (hideInfoBarsHandler != null) {
            hideInfoBarsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fills the top bar from the current channel. The logo is loaded only in the first layout and
     * only while the Activity is not destroyed, because Glide refuses loads for a destroyed
     * Activity. Past the guarded block the channel is dereferenced directly, so a null current
     * channel throws here.
     */
    private void setTopBarProgramsInfo() {

        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        if (activity != null) {
            if (channelsListInteractor.getCurrentChannel() != null) {
                if (channelsListInteractor.getCurrentChannel().getTechnical() != null) {
                    if (channelsListInteractor.getCurrentChannel().getTechnical().getId() != null) {

                        String channelLogoPath = PhotoManager.concatenateChannelLogoPath(channelsListInteractor.getCurrentChannel());

                        if (isTricomAndNotNewLinearDesign()) {
                            if (activity != null && !activity.isDestroyed()) {
                                GlideApp.with(activity).load(channelLogoPath).transition(DrawableTransitionOptions.withCrossFade()).into(channelLogoImageView);
                            }
                        }
                    }
                }
            }
        }
        Channel channel = channelsListInteractor.getCurrentChannel();
        Program currentProgram = channelsListInteractor.getCurrentChannel().getCurrentProgram();

        if (channel.getChannelEditorial() != null) {
            // The channel name is prefixed by the translated big_player_channel label.
            channelNameTextView.setText(ContentHelperUtils.getTranslationByKey("big_player_channel") + " " + channel.getChannelEditorial().getTvChannel());
        }
        if (currentProgram != null) {
            if (isTricomAndNotNewLinearDesign()) {
                currentProgramTitleTextView.setText(currentProgram.getTitle());
                String currentProgramStartTime = ContentHelperUtils.getDateFromSeconds(currentProgram.getPeriod().getStart(), "HH:mm");
                currentProgramStartTimeTextView.setText(currentProgramStartTime);
                // The genre title comes from the first language entry of the program's genre.
                currentProgramGenereTextView.setText(currentProgram.getGenre().getLang().get(0).getTitle());

                // For one flavor, Utils.fixProgramRating adjusts the program rating before it is
                // displayed.
                if (AppController.getFlavoreName().equals("next")) {
                    Utils.fixProgramRating(currentProgram);
                }

                // Hides the rating container when the rating title is empty.
                if (currentProgram.getRating().getTitle().isEmpty()) {
                    orContainerProgramRating.setVisibility(View.GONE);
                } else {
                    orContainerProgramRating.setVisibility(View.VISIBLE);
                }

                currentProgramRatingTextView.setText(currentProgram.getRating().getTitle());
            } else {
                currentProgramNewLinear.setText(currentProgram.getTitle());
            }
        }

        // The next program is shown only when the list has at least 3 entries and the current
        // program, matched by id, is not the last. Example: ids [a, b, c] with current b show c;
        // with current c nothing is updated.
        if (channel.getProgramArrayList() != null) {
            if (channel.getProgramArrayList().size() >= 3) {
                for (int i = 0; i < channel.getProgramArrayList().size(); i++) {
                    if (channel.getCurrentProgram().getId().equals(channel.getProgramArrayList().get(i).getId())) {
                        if (i + 1 < channel.getProgramArrayList().size() && channel.getProgramArrayList().get(i + 1) != null) {
                            if (isTricomAndNotNewLinearDesign()) {
                                nextProgramTitleTextView.setText((channel.getProgramArrayList().get(i + 1)).getTitle());
                                String nextProgramStartTime = ContentHelperUtils.getDateFromSeconds((channel.getProgramArrayList().get(i + 1)).getPeriod().getStart(), "HH:mm");
                                nextProgramStartTimeTextView.setText(nextProgramStartTime);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    private boolean isTricomAndNotNewLinearDesign () {
        return AppController.getFlavoreName().equals("tricom") && !newLinearDesign;
    }

    /**
     * Same refresh as setTopBarProgramsInfo, but without the logo, the rating-container visibility
     * or the second layout's title.
     */
    public void upDateTopBarInfo() {

        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();

        Channel channel = channelsListInteractor.getCurrentChannel();
        Program currentProgram = channelsListInteractor.getCurrentChannel().getCurrentProgram();

        if (channel.getChannelEditorial() != null) {
            channelNameTextView.setText(ContentHelperUtils.getTranslationByKey("big_player_channel") + " " + channel.getChannelEditorial().getTvChannel());
        }
        if (currentProgram != null) {
            if (isTricomAndNotNewLinearDesign()){
            currentProgramTitleTextView.setText(currentProgram.getTitle());

            String currentProgramStartTime = ContentHelperUtils.getDateFromSeconds(currentProgram.getPeriod().getStart(), "HH:mm");
            currentProgramStartTimeTextView.setText(currentProgramStartTime);

            currentProgramGenereTextView.setText(currentProgram.getGenre().getLang().get(0).getTitle());

            if (AppController.getFlavoreName().equals("next")) {
                Utils.fixProgramRating(currentProgram);
            }

            currentProgramRatingTextView.setText(currentProgram.getRating().getTitle());
        }
        }

        if (channel.getProgramArrayList() != null) {
            if (channel.getProgramArrayList().size() >= 3) {
                for (int i = 0; i < channel.getProgramArrayList().size(); i++) {
                    if (channel.getCurrentProgram().getId().equals(channel.getProgramArrayList().get(i).getId())) {
                        if (i + 1 < channel.getProgramArrayList().size() && channel.getProgramArrayList().get(i + 1) != null) {
                            if (isTricomAndNotNewLinearDesign()) {
                                nextProgramTitleTextView.setText((channel.getProgramArrayList().get(i + 1)).getTitle());
                                String nextProgramStartTime = ContentHelperUtils.getDateFromSeconds((channel.getProgramArrayList().get(i + 1)).getPeriod().getStart(), "HH:mm");
                                nextProgramStartTimeTextView.setText(nextProgramStartTime);
                            }
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Requires the adapter built by setUpChannelsProgramsPager, since it is dereferenced without a
     * check.
     */
    public void updateBigPlayerChannelsProgramsAdapter(ArrayList<Channel> channels) {
        playerChannelsProgramsAdapter.setData(channels);
        playerChannelsProgramsAdapter.notifyDataSetChanged();
        playerChannelsProgramsAdapter.updateSingleChannelAdapter();
    }

    public PlayerChannelsProgramsAdapter getPlayerChannelsProgramsAdapter() {
        return playerChannelsProgramsAdapter;
    }

    /**
     * The first call with a channel list builds the pager adapter and configures the pager. Later
     * calls only refresh the adapter's data. The current channel's index is found by editorial id,
     * a pager data manager is created in the ±2 neighbour mode and shared with PlayingManager, and
     * the pager scrolls to that index without zapping.
     */
    public void setUpChannelsProgramsPager() {

        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        ArrayList<Channel> channels = channelsListInteractor.getChannelArrayListForBigPlayer();

        if (playerChannelsProgramsAdapter != null) {
            updateBigPlayerChannelsProgramsAdapter(channels);
        } else {

            if (channels != null) {
                try {
                    playerChannelsProgramsAdapter = new PlayerChannelsProgramsAdapter(activity, channels, channelsRecyclerView, this);
                    channelsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);

                    channelsRecyclerView.addOnItemChangedListener(this);
                    channelsRecyclerView.setAdapter(playerChannelsProgramsAdapter);
                    // Items take 150 ms to settle and are scaled between 0.80 and 0.90.
                    channelsRecyclerView.setItemTransitionTimeMillis(150);
                    channelsRecyclerView.setItemTransformer(new ScaleTransformer.Builder()
                            .setMaxScale(0.90f)
                            .setMinScale(0.80f)
                            .build());

                    // Intercepts an upward swipe to collapse the pager. On ACTION_UP, a rise of
                    // more than 15 with less than 50 sideways drift collapses and consumes the
                    // event. Example: down at (100, 300) and up at (120, 250) rises 50 with drift
                    // 20, so the pager collapses. Wider horizontal moves go to the normal scroll
                    // handling.
                    channelsRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                        @Override
                        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                            switch(e.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    float y = e.getY();
                                    float x =  e.getX();

                                    if (oldY > y && Math.abs(oldY - y) > 15 && Math.abs(oldX - x) < 50) {
                                        toggleChannelsProgramsPagerView(false);
                                        return true;
                                    }

                                    if (Math.abs(oldX - x) > 50) {
                                        return super.onInterceptTouchEvent(rv, e);
                                    }
                                    break;
                                case MotionEvent.ACTION_DOWN:
                                    oldY = e.getY();
                                    oldX = e.getX();

                            }
                            return super.onInterceptTouchEvent(rv, e);
                        }
                    });
                    playerChannelsProgramsAdapter.notifyDataSetChanged();


                    // If no id matches, currentChannelPosition keeps its previous value, which is
                    // 0 on first setup.
                    for (int i = 0; i < channels.size(); i++) {

                        if (channels.get(i).getChannelEditorial().getId().equals(AppController.getPlayingManager().
                                getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
                            currentChannelPosition = i;
                            break;
                        }
                    }

                    pagerDataManager = new ChannelProgramsPagerDataManager(AppController.getPlayingManager().getChannelsListInteractor(), false);
                    AppController.getPlayingManager().setChannelProgramsPagerDataManager(pagerDataManager);
                    scrollPagerToChannelPosition();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sizes the pager container to the full device width and height.
     */
    private void setRecyclerParams() {

        final int deviceWidth = Utils.getWidth(activity);
        final int deviceHeight = Utils.getHeight(activity);
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(deviceWidth, deviceHeight);
        topBarRecyclerContainer.setLayoutParams(pagerParams);
    }

    /**
     * Hides the status and navigation bars while keeping a stable layout. SYSTEM_UI_FLAG_IMMERSIVE
     * keeps them hidden until the user swipes from an edge.
     */
    public void hideNavigationControlInFullScreenMode() {

        if (activity != null) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Clears only FLAG_LAYOUT_NO_LIMITS. The fullscreen window flag and the system UI flags set
     * above are left as they are.
     */
    public void exitFullScreenMode() {

        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Polls the bookmark position every second into the given bar, using the interactor passed to
     * the constructor. While firstCallAnimationProgressBar is true it runs the stall check
     * instead. Each run reposts itself only while bookmarkProggressHandler is non-null, so nulling
     * that field ends the loop after its next run.
     */
    public void startBookmarkProgressHandler(final ProgressBar linearProgressBar) {

        bookmarkProggressHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!firstCallAnimationProgressBar) {
                    linearProgressBar.setProgress(ContentHelperUtils.getChannelBookmarkPosition(channelsListInteractor.getCurrentChannel()));
                } else {
                    checkIfProgessDoesNotChanged();
                }
                if (bookmarkProggressHandler != null) {
                    bookmarkProggressHandler.postDelayed(this, 1000);
                }
            }
        };

        bookmarkProggressHandler.postDelayed(runnable, 1000);
    }

    /**
     * Counts ticks where the bar still equals lastProgress. The counter is not reset on a
     * mismatch; only startPlaying resets it. On the fifth equal tick, the bar is reloaded from the
     * bookmarks and the animation mode is left. Example: lastProgress 120 and five ticks reading
     * 120 trigger the reload.
     */
    private void checkIfProgessDoesNotChanged() {
        if (lastProgress == linearProgressBar.getProgress()) {
            counterTimeOfProgressDoesNotChanged++;
            if (counterTimeOfProgressDoesNotChanged == 5) {
                setLinearProgressBarNewCurrentProgram(linearProgressBar);
                firstCallAnimationProgressBar = false;
            }
        }
    }

    public void setFirstCallAnimationProgressBar(boolean firstCallAnimationProgressBar) {
        this.firstCallAnimationProgressBar = firstCallAnimationProgressBar;
    }

    /**
     * Rechecks the seekable window once, after 3000 ms for one flavor and 1500 ms otherwise. If
     * the window in seconds now differs from oldBuffer, which is 0 from the only caller, the seek
     * bar's buffer start becomes position minus window. Example: position 1800 and a 600 s window
     * give a buffer start of 1200. The task runs on the Timer thread and cancels the timer either
     * way.
     */
    private void checkIfBufferChanged(final int oldBuffer, final int position) {
        if (nmpVideoView.getSeekableRangeInfo() != null) {

            bufferTimer = new Timer();
            int timer = AppController.getFlavoreName().equals("tricom") ? 3000 : 1500;
            bufferTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int bufferData = (int) ((nmpVideoView.getSeekableRangeInfo()[1] - nmpVideoView.getSeekableRangeInfo()[0]) / 1000L);
                    if (bufferData != oldBuffer) {
                        linearSeekBar.setBufferStartVal(position - bufferData);
                        bufferTimer.cancel();
                        bufferTimer = null;
                    } else {
                        bufferTimer.cancel();
                        bufferTimer = null;
                    }
                }
            }, timer);
        }
    }

    /**
     * Delegates the program-end test to ContentHelperUtils for the given channel.
     */
    private boolean currentProgramDidNotEnd(Channel channel) {
        return ContentHelperUtils.currentProgramDidntEnd(channel);
    }

    public void stopBookmarkProgressHandler() {
        if (bookmarkProggressHandler != null) {
            bookmarkProggressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing once the video view is nulled. Otherwise it stops the stream, zeroes the small
     * bar, clears the no-limits window flag, stops the bookmark poll and tells PlayingManager
     * playback finished.
     */
    public void stopPlaying() {

        if (nmpVideoView != null) {
            nmpVideoView.stopPlayback();
            linearProgressBar.setMax(0);
            linearProgressBar.setProgress(0);
            exitFullScreenMode();
            stopBookmarkProgressHandler();
            AppController.getPlayingManager().finishPlaying();
        }
    }

    public void resetLinearProgressBar() {
        stopBookmarkProgressHandler();
        linearProgressBar.setMax(0);
        linearProgressBar.setProgress(0);
    }

    /**
     * Reconfigures the bars for the current fragment state. Returning to the small player also
     * calls setDisableMute while muted, which needs volumeStateManager.
     */
    public void togglePlayerMode() {

        switch (AppController.getPlayingManager().getVideoFragmentState()) {
            case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                smallPlayerMediaBar.setVisibility(View.VISIBLE);
                fullPlayerMediaBar.setVisibility(View.GONE);
                topInfoBar.setVisibility(View.GONE);
                liveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));
                if (getIsInMuteMode()) {
                    volumeStateManager.setDisableMute(volumeButton);
                }
                break;

            case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                setUpUiElementsForBigPlayer();
                break;
        }
    }

    private ImageView previewImageView;

    /**
     * The big-player setup shows the full bar, shows topInfoBar in the first layout only, rebuilds
     * the seek bar and starts the 5 s hide timer.
     */
    private void setUpUiElementsForBigPlayer() {

        smallPlayerMediaBar.setVisibility(View.GONE);
        fullPlayerMediaBar.setVisibility(View.VISIBLE);
        if (isTricomAndNotNewLinearDesign()) {
            topInfoBar.setVisibility(View.VISIBLE);
        }
        setUpBigPlayerSeekBar();
        startInfoBarsHideHandler();
    }

    // ChannelProgramsPager Interface
    @Override
    public void onChannelProgramsScrollUp() {
        toggleChannelsProgramsPagerView(false);
    }

    /**
     * Zaps to the channel the pager settled on. A change right after scrollPagerToChannelPosition
     * is swallowed instead. Otherwise the buffer recheck is cancelled, the new index is stored,
     * neighbours in the swipe direction are queued and the preview image shown. Then the video
     * view is rebuilt, the seek bar reset, the pending session creation cancelled and the current
     * session closed. Playback restarts only if the channel's content is acquired and it has
     * programs; if not acquired, an error dialog appears.
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int newPosition) {

        try {
            if (doZapChannel) {
                cancelBufferTimer();
                if (newPosition != currentChannelPosition) {
                    // prepareZappingData indexes getChannelArrayList() with the same position, so
                    // both lists are expected to share the same order.
                    ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayListForBigPlayer();

                    if (newPosition > currentChannelPosition) {
                        currentChannelPosition = newPosition;
                        AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(currentChannelPosition);
                        // A higher index counts as a right swipe. In that direction the current
                        // channel and the next two are queued.
                        pagerDataManager.prepareNextFetchListByDirectionForTablet(Direction.RIGHT_SWIPE);
                    } else if (newPosition < currentChannelPosition) {
                        currentChannelPosition = newPosition;
                        AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(currentChannelPosition);
                        pagerDataManager.prepareNextFetchListByDirectionForTablet(Direction.LEFT_SWIPE);
                    }

                    currentChannelPosition = newPosition;
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(currentChannelPosition);

                    setCurrentProgramPreviewImage(PhotoManager.concatenateChannelCurrentProgramImagePath(channels.get(newPosition).getCurrentProgram()));

                    if (pageChangeHandler != null) {
                        pageChangeHandler.removeCallbacksAndMessages(null);
                    }

                    if (currentChannelPosition == newPosition) {

                        prepareZappingData(newPosition);

                        if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                            AppController.getPlayingManager().setAlreadyStartFlow(false);
                        }

                        // The old seek-bar ticks are cleared before the new session, so none read
                        // the previous channel's range.
                        resetLinearSeekBar();
                        AppController.getPlayingManager().cancelCreateSessionThread();

                        // The current linear session is closed by its id before the play flow
                        // starts a new one.
                        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());

                        if (AppController.getPlayingManager().isChannelContentAcquired(channels.get(currentChannelPosition))) {
                            if (channels.get(currentChannelPosition).getProgramArrayList() != null) {
                                if (channels.get(currentChannelPosition).getProgramArrayList().size() > 0) {
                                    AppController.getPlayingManager().startPlayingFlow(activity, currentChannelPosition, channels.get(currentChannelPosition));
                                }
                            }
                        } else {
                            ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.
                                    getTranslationByKey("popup_content_not_in_package"));
                            updateBottombar();
                            setUpBigPlayerSeekBar();
                        }
                    }
                }
            } else {
                // The first swallowed change brings the counter to 1, which resets it and
                // re-enables zapping. Exactly one change is therefore ignored.
                doZapCounter++;
                if (doZapCounter == 1) {
                    doZapCounter = 0;
                    doZapChannel = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelBufferTimer() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
    }

    /**
     * Replaces the video view with a fresh one in the same parent, then makes the indexed channel
     * current in PlayingManager and the interactor, updating its position and id too. The parent
     * is cast to FrameLayout; any exception along the way is caught and printed.
     */
    private void prepareZappingData(int index) {

        try {
            nmpVideoView.pause();
            FrameLayout v = (FrameLayout) nmpVideoView.getParent();
            v.removeView(nmpVideoView);
            nmpVideoView.stopPlayback();
            nmpVideoView = new NMPVideoView(activity);
            nmpVideoView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        toggleInfoBarsAndSetAutoCollapseTimer();
                    }
                    return false;
                }
            });
            // FrameLayout draws children in order, so index 0 keeps the new video view beneath the
            // bars and buttons.
            v.addView(nmpVideoView, 0);


            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            AppController.getPlayingManager().setCurrentChannel(channels.get(index));
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannel(channels.get(index));
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(index);
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(channels.get(index).getChannelEditorial().getId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Full release of views, managers, handlers and timers, and a reset of every flag. Afterwards,
     * most methods that touch views or the video view will throw;
     * toggleInfoBarsAndSetAutoCollapseTimer instead returns early on its null checks.
     */
    public void toNull() {

        activity = null;
        nmpVideoView = null;

        if (volumeStateManager != null) {
            volumeStateManager.unregisterVolumeReceiver();
            volumeStateManager = null;
        }

        // The pager is detached here, while channelsRecyclerView is still set; it is nulled
        // further down.
        channelsRecyclerView.setAdapter(null);
        channelsRecyclerView.removeItemChangedListener(this);

        playerChannelsProgramsAdapter = null;
        contentType = null;
        mVideoURI = null;
        universeId = null;
        currentChannelPosition = 0;
        doZapCounter = 0;
        cancelBufferTimer();
        if (seekBarHandler != null) {
            seekBarHandler.removeCallbacksAndMessages(null);
        }
        stopBookmarkProgressHandler();

        bookmarkProggressHandler = null;
        pageChangeHandler = null;
        hideInfoBarsHandler = null;
        linearProgressBar = null;
        linearSeekBar = null;
        fullScreenButton = null;
        minimizeFullScreenButton = null;
        playPauseButton = null;
        volumeButton = null;
        startOver = null;
        channelLogoImageView = null;

        containerFrameLayout = null;
        smallPlayerMediaBar = null;
        fullPlayerMediaBar = null;
        topInfoBar = null;
        topBarCollapsedViewContainer = null;
        topBarRecyclerContainer = null;
        channelsRecyclerView = null;

        pagerDataManager = null;

        isInfoBarsShowing = false;
        fullScreenPressed = false;
        doZapChannel = false;
        isAdded = false;
        firstCallAnimationProgressBar = true;

        bottomUp = null;
        upBottom = null;
        topBarTopToBottom = null;
        topBarBottomToTop = null;
        channelsRecyclerBottomToTop = null;
        initialX = 0;
        initialY = 0;

        currentProgramTitleTextView = null;
        currentProgramStartTimeTextView = null;
        currentProgramGenereTextView = null;
        currentProgramRatingTextView = null;
        nextProgramTitleTextView = null;
        nextProgramStartTimeTextView = null;

        channelNameTextView = null;

        bottomBarStartTimeTv = null;
        bottomBarEndTimeTv = null;
        liveLableTv = null;

        isBufferState = false;
    }

    /**
     * Lighter release that keeps the views. It drops the Activity, volume manager, buffer timer,
     * adapter and handler references and resets the flags. Nulling bookmarkProggressHandler makes
     * the bookmark poll stop reposting after its next run. Nulling the adapter makes the next
     * setUpChannelsProgramsPager build a new one.
     */
    public void bigScreenElementToNull() {
        activity = null;

        if (volumeStateManager != null) {
            volumeStateManager.unregisterVolumeReceiver();
            volumeStateManager = null;
        }

        cancelBufferTimer();
        isBufferState = false;
        playerChannelsProgramsAdapter = null;

        bookmarkProggressHandler = null;
        pageChangeHandler = null;
        hideInfoBarsHandler = null;

        isInfoBarsShowing = false;
        fullScreenPressed = false;
        doZapChannel = false;
        isAdded = false;

        initialX = 0;
        initialY = 0;
    }

    /**
     * Shows the preview view and loads the URL into it through Glide when an Activity is attached.
     * Any load exception is swallowed.
     */
    public void setCurrentProgramPreviewImage(String url) {
        previewImageView.setVisibility(View.VISIBLE);
        try {
            if (activity != null) {
                GlideApp.with(activity).load(url).into(previewImageView);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Reloads the given bar from the channel's bookmark max and position, in the small-player
     * state only. The big-player state leaves it untouched.
     */
    public void setLinearProgressBarNewCurrentProgram(ProgressBar progressBar) {

        Channel channel = channelsListInteractor.getCurrentChannel();
        int max = ContentHelperUtils.getChannelBookmarkMax(channel);
        int progress = ContentHelperUtils.getChannelBookmarkPosition(channel);

        switch (AppController.getPlayingManager().getVideoFragmentState()) {
            case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                break;

            case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                break;
        }
    }

    /**
     * The small bar's progress captured in startPlaying, which the stall check compares against.
     */
    private int lastProgress;

    /**
     * Max is set before progress because ProgressBar clamps progress to max. With max still 0, a
     * progress of 300 would be stored as 0.
     */
    private void setProrgressBarLinearAnimation(ProgressBar progressBar, int max, int progress) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    public ProgressBar getLinearProgressBar() {
        return linearProgressBar;
    }

    public void setChannelProgramsPagerDataManager(ChannelProgramsPagerDataManager pagerDataManager) {
        this.pagerDataManager = pagerDataManager;
    }

    public ChannelProgramsPagerDataManager getChannelProgramsPagerDataManager() {
        return pagerDataManager;
    }



    public void setInfoBarsShowing(boolean infoBarsShowing) {
        isInfoBarsShowing = infoBarsShowing;
    }

    public boolean isFullScreenPressed() {
        return fullScreenPressed;
    }

    public void setFullScreenPressed(boolean fullScreenPressed) {
        this.fullScreenPressed = fullScreenPressed;
    }

    public boolean isBufferState() {
        return isBufferState;
    }

    /**
     * Read by updatePositionForLinear through PlayingManager's player to pick its stop condition.
     */
    public void setBufferState(boolean isBufferState) {
        this.isBufferState = isBufferState;


    }

    /**
     * The backward icon tilts by -ROTATION, so a negative value means backward.
     */
    private boolean needToSkipBackward(int rotation) {
        return rotation < 0;
    }


    /**
     * Batches program requests for channels near the current one. Each queued channel gets its
     * ChannelHelper's bringDataRightNow set, so isChannelAlreadyExist skips it on later passes
     * until setChannelBringDataToFalse clears it. fetchChannelsRangePrograms sends the whole batch
     * in one call and empties the list.
     */
    public static class ChannelProgramsPagerDataManager {

        private ChannelsListInteractor channelsListInteractor;
        private ArrayList<Channel> tempList;
        private UniverseData.Metadata programsMetadata;

        /**
         * With isfromactivity true, the first fetch queues neighbours at ±1; otherwise it queues
         * neighbours at ±2.
         */
        public ChannelProgramsPagerDataManager(ChannelsListInteractor channelsListInteractor, boolean isfromactivity) {
            programsMetadata = ContentHelperUtils.getProgramsMetadata();
            tempList = new ArrayList<>();
            this.channelsListInteractor = channelsListInteractor;

            if (isfromactivity) {
                firstFetchForActivityTempList();
            } else {
                firstFetchTempList();
            }
        }

        /**
         * Finds the current channel by id and queues it, then i+1, i-1, i+2 and i-2 where they are
         * in range. Example: with 10 channels and current index 0, channels 0, 1 and 2 are queued.
         * If no id matches, only the empty batch is sent.
         */
        public void firstFetchTempList() {
            ArrayList<Channel> list = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            for (int i = 0; i < list.size(); i++) {
                if (AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelID().
                        equals(list.get(i).getChannelEditorial().getId())) {
                    Channel channel = list.get(i);
                    if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
                    }
                    for (int u = 1; u < 3; u++) {
                        if ((i + u) < list.size()) {
                            Channel channelPlus = list.get(i + u);
                            if (!isChannelAlreadyExist(channelPlus.getChannelEditorial().getTvChannel())) {
                                setWhichDataToBring(channelPlus.getChannelEditorial().getTvChannel(), channelPlus);
                            }
                        }
                        if ((i - u) >= 0) {
                            Channel channelMinus = list.get(i - u);
                            if (!isChannelAlreadyExist(channelMinus.getChannelEditorial().getTvChannel())) {
                                setWhichDataToBring(channelMinus.getChannelEditorial().getTvChannel(), channelMinus);
                            }
                        }
                    }
                    break;
                }
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Like firstFetchTempList but with ±1 neighbours, and it reads the current id from this
         * manager's interactor.
         */
        public void firstFetchForActivityTempList() {
            ArrayList<Channel> list = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            for (int i = 0; i < list.size(); i++) {
                if (channelsListInteractor.getCurrentChannelID().
                        equals(list.get(i).getChannelEditorial().getId())) {
                    Channel channel = list.get(i);
                    if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
                    }
                    if ((i + 1) < list.size()) {
                        Channel channelPlus = list.get(i + 1);
                        if (!isChannelAlreadyExist(channelPlus.getChannelEditorial().getTvChannel())) {
                            setWhichDataToBring(channelPlus.getChannelEditorial().getTvChannel(), channelPlus);
                        }
                    }
                    if ((i - 1) >= 0) {
                        Channel channelMinus = list.get(i - 1);
                        if (!isChannelAlreadyExist(channelMinus.getChannelEditorial().getTvChannel())) {
                            setWhichDataToBring(channelMinus.getChannelEditorial().getTvChannel(), channelMinus);
                        }
                    }
                    break;
                }
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Queues the current position and its ±1 neighbours, then sends the batch. The position
         * must be a valid index into the channel list.
         */
        public void prepareNextFetchList() {
            ArrayList<Channel> list = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();

            int currentPosition = channelsListInteractor.getCurrentChannelPosition();
            Channel channel = list.get(currentPosition);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }
            if ((currentPosition + 1) < list.size()) {
                Channel channelPlus = list.get(currentPosition + 1);
                if (!isChannelAlreadyExist(channelPlus.getChannelEditorial().getTvChannel())) {
                    setWhichDataToBring(channelPlus.getChannelEditorial().getTvChannel(), channelPlus);
                }
            }
            if ((currentPosition - 1) >= 0) {
                Channel channelMinus = list.get(currentPosition - 1);
                if (!isChannelAlreadyExist(channelMinus.getChannelEditorial().getTvChannel())) {
                    setWhichDataToBring(channelMinus.getChannelEditorial().getTvChannel(), channelMinus);
                }
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Queues the current channel plus one neighbour on the swipe side: left means index - 1,
         * right means index + 1.
         */
        public void prepareNextFetchListByDirection(Direction direction) {
            ArrayList<Channel> list = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();

            int currentPosition = channelsListInteractor.getCurrentChannelPosition();
            Channel channel = list.get(currentPosition);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }

            if (direction == Direction.LEFT_SWIPE) {
                if ((currentPosition - 1) >= 0) {
                    Channel channelMinus = list.get(currentPosition - 1);
                    if (!isChannelAlreadyExist(channelMinus.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channelMinus.getChannelEditorial().getTvChannel(), channelMinus);
                    }
                }
            } else if (direction == Direction.RIGHT_SWIPE) {
                if ((currentPosition + 1) < list.size()) {
                    Channel channelPlus = list.get(currentPosition + 1);
                    if (!isChannelAlreadyExist(channelPlus.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channelPlus.getChannelEditorial().getTvChannel(), channelPlus);
                    }
                }
            }

            fetchChannelsRangePrograms();
        }

        /**
         * Queues the current channel and up to two channels on the swipe side. Example: position 5
         * with RIGHT_SWIPE queues 5, 6 and 7; with LEFT_SWIPE it queues 5, 4 and 3.
         */
        public void prepareNextFetchListByDirectionForTablet(Direction direction) {
            ArrayList<Channel> list = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();

            int currentPosition = channelsListInteractor.getCurrentChannelPosition();
            Channel channel = list.get(currentPosition);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }
            for (int i = 1; i < 3; i++) {
                if (direction == Direction.RIGHT_SWIPE) {
                    if ((currentPosition + i) < list.size()) {
                        Channel channelPlus = list.get(currentPosition + i);
                        if (!isChannelAlreadyExist(channelPlus.getChannelEditorial().getTvChannel())) {
                            setWhichDataToBring(channelPlus.getChannelEditorial().getTvChannel(), channelPlus);
                        }
                    }
                }
                if (direction == Direction.LEFT_SWIPE) {
                    if ((currentPosition - i) >= 0) {
                        Channel channelMinus = list.get(currentPosition - i);
                        if (!isChannelAlreadyExist(channelMinus.getChannelEditorial().getTvChannel())) {
                            setWhichDataToBring(channelMinus.getChannelEditorial().getTvChannel(), channelMinus);
                        }
                    }
                }
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Queues only the channel at the current position.
         */
        public void prepareCurrentFetchList() {

            Channel channel = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList()
                    .get(channelsListInteractor.getCurrentChannelPosition());
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Queues only the channel at the given index, which must be in range.
         */
        public void prepareCurrentFetchListByIndex(int index) {
            Channel channel = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(index);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Wraps the queued channels and one program per channel, using an empty Program where a
         * channel has none, so both lists line up index for index. It then asks the metadata
         * manager for their programs. The queue is cleared after the call, so each prepare method
         * sends only its own batch; an empty queue still sends a request with zero records.
         */
        private void fetchChannelsRangePrograms() {
            Channels channels = new Channels();
            channels.setTotalRecords(tempList.size());
            channels.setChannelArrayList(tempList);
            channels.setVersion(1L);
            Programs programs = new Programs();
            for (Channel ch : tempList) {
                programs.getProgramArrayList().add(ch.getCurrentProgram() != null ? ch.getCurrentProgram() : new Program());
            }
            programs.setTotal_records(programs.getProgramArrayList().size());

            programs.setVersion(1);
            AppController.getMetaDataManager().serviceActionGetChannelProgramsForChannelAndMetaData(programsMetadata, channels, programs, "");
            tempList.clear();
        }

        /**
         * Marks the channel's helper and queues the channel. A channel id with no helper in the
         * map makes helpers.get return null, and the dereference throws.
         */
        private void setWhichDataToBring(int channelID, Channel channel) {
            HashMap<Integer, ChannelHelper> helpers = AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersMap();
            if (helpers.get(channelID).getChannelID() == channelID) {
                helpers.get(channelID).setBringDataRightNow(true);
                tempList.add(channel);
            }
        }

        /**
         * Parses the id with Integer.parseInt, which throws NumberFormatException for non-numeric
         * text, and clears the helper's flag so the channel can be queued again.
         */
        public void setChannelBringDataToFalse(String channelId) {

            int id = Integer.parseInt(channelId);
            HashMap<Integer, ChannelHelper> helpers = AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersMap();
            if (helpers.get(id).getChannelID() == id) {
                helpers.get(id).setBringDataRightNow(false);
            }
        }

        /**
         * True when the channel's helper is already marked for fetching. The queue methods use
         * this to avoid requesting a channel twice.
         */
        private boolean isChannelAlreadyExist(int channelId) {
            HashMap<Integer, ChannelHelper> helpers = AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersMap();
            if (helpers.get(channelId).getChannelID() == channelId) {
                return helpers.get(channelId).isBringDataRightNow();
            }
            return false;
        }
    }

    /**
     * Swipe direction for the pager. RIGHT_SWIPE moves to higher indexes and LEFT_SWIPE to lower
     * ones.
     */
    public enum Direction {
        RIGHT_SWIPE,
        LEFT_SWIPE,
    }
}
