/*
 * Plays a live channel stream in a player view and drives the overlays around it: a small or full
 * media bar, a top bar with the current and next program, and a swipeable pager of channels. The
 * mode comes from the playing manager's video fragment state, which is read in setup, in the
 * playing callbacks, in each progress tick and in pause and resume. Data arrives through the
 * linear listener registered in onCreate. setPlayingData stores the channel, program and URI,
 * animates the bookmark bar and loads the stream, and startPlaying starts the player and a
 * one-second progress loop that hands over to the next program when the current one ends. The
 * channel pager is built from the universe content chosen in initChannelsData, and an inner data
 * manager asks the metadata manager for the programs of the channels around the current one as the
 * pager moves.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.sysazo.sharedvod.ui.adapters.PlayerChannelsProgramsAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DSVOrientation;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.InfiniteScrollAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Collections;

import dorsafen.nmp.sdk.NMPVideoView;

/**
 * Listens to its own channel pager for item changes, and to the pager adapter for an upward
 * scroll, which collapses the pager.
 */
public class VideoFragmentDorsafen extends Fragment implements DiscreteScrollView.OnItemChangedListener, PlayerChannelsProgramsAdapter.OnChannelProgramsScrolledUpListener{
    private static final String TAG = "VideoFragmentDorsafen";
    private NMPVideoView dorsafenPlayer = null;
    private int mPausePos = 0;
    private TextView currentProgramStartTimeTextView, currentProgramTitleTextView, currentProgramRatingTextView;
    private TextView nextProgramTitleTextView;
    private TextView channelNameTextView;
    private TextView nextProgramStartTimeTextView;
    private TextView currentProgramGenereTextView;
    private TextView bottomBarStartTimeTv, bottomBarEndTimeTv;
    private LinearLayout fullPlayerMediaBar, topInfoBar;
    /**
     * Player position captured when the manager reports that playing started; it is read from the
     * player itself.
     */
    private int videoPosition = 0;
    private FrameLayout smallPlayerMediaBar;
    private ImageView fullScreenButton, playPauseButton, startOver, minimizeFullScreenButton, volumeButton, channelLogoImageView;
    private android.os.Handler bookmarkProggressHandler;
    private ProgressBar linearProgressBar;
    private String mVideoURI;
    private FrameLayout containerFrameLayout;
    private String contentType;
    private Channel channel;
    private Program program;
    private String universeId;
    private String parentNodeId;
    /**
     * Index into the universe channel list as ordered after the reverse in
     * setUpChannelsProgramsPager; it picks the pager item to scroll to, the neighbours to fetch
     * and the channel index passed on when a program ends.
     */
    private int currentChannelPosition = 0;
    private Activity activity;
    private SeekBar fullScreenPlayerProgressBar;
    /**
     * Starts true, matching bars that are visible in full-screen mode; each tap on the player in
     * that mode flips it.
     */
    private boolean isInfoBarsShowing = true;
    private boolean fullScreenPressed = false;
    private LinearLayout topBarCollapsedViewContainer;
    private DiscreteScrollView channelsRecyclerView;
    private UniverseContent universeContent;
    private LinearLayoutManager horizontalLLM;
    private InfiniteScrollAdapter infiniteAdapter;
    /**
     * False until the pager's first item-changed callback, which is skipped.
     */
    private boolean isPositionSet = false;
    private Animation bottomUp, upBottom, topBarTopToBottom, topBarBottomToTop;
    /**
     * Where the finger went down on the top bar; only the Y value decides the swipe direction.
     */
    private float initialX = 0;
    private float initialY = 0;
    /**
     * Created in setUpChannelsProgramsPager; onCurrentItemChanged calls it, so it must exist
     * before the pager reports a second item change.
     */
    private ChannelProgramsPagerDataManager pagerDataManager;

    /**
     * The activity is kept for window, audio and Glide use. The listener is registered here,
     * before any view exists, so its callbacks, which write to views, rely on onCreateView having
     * run before the manager calls them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setPlayingManagerListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_dorsafen, container, false);
        // Views must be bound before setUpUiElements attaches listeners to them; initChannelsData
        // only picks the universe content and builds no views.
        findViewsByID(view);

        setUpUiElements();
        initChannelsData();

        return view;
    }

    /**
     * Binds the views and loads the four bar animations; each animation is loaded once here and
     * reused by every show and hide.
     */
    private void findViewsByID(View view) {
        bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.buttom_up);
        upBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.up_buttom);
        topBarTopToBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.player_top_info_bar_top_to_bottom);
        topBarBottomToTop =AnimationUtils.loadAnimation(getActivity(), R.anim.player_top_info_bar_bottom_to_top);


        currentProgramStartTimeTextView = (TextView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_start_time_text_view);
        currentProgramGenereTextView = (TextView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_genere_text_view);
        currentProgramRatingTextView = (TextView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_rating_text_view);
        currentProgramTitleTextView = (TextView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_title_text_view);


        nextProgramStartTimeTextView = (TextView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_next_program_start_time_text_view);
        nextProgramTitleTextView = (TextView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_next_program_title_text_view);

        topBarCollapsedViewContainer = (LinearLayout) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_collapsed_view_container);
        channelNameTextView = (TextView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_channel_name_text_view);
        fullScreenPlayerProgressBar = (SeekBar) view.findViewById(R.id.video_fragment_dorsafen_full_bookmarks_progressbar);
        channelsRecyclerView = (DiscreteScrollView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_view);
        smallPlayerMediaBar = (FrameLayout) view.findViewById(R.id.video_fragment_dorsafen_small_media_controller_bar);

        channelLogoImageView = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_channel_logo);
        bottomBarStartTimeTv = (TextView) view.findViewById(R.id.video_fragment_dorsafen_full_start_time_text_view);
        fullPlayerMediaBar = (LinearLayout) view.findViewById(R.id.video_fragment_dorsafen_full_media_controller_bar);
        containerFrameLayout = (FrameLayout) view.findViewById(R.id.video_fragment_dorsafen_container_frame_layout);
        bottomBarEndTimeTv = (TextView) view.findViewById(R.id.video_fragment_dorsafen_full_end_time_text_view);
        linearProgressBar = (ProgressBar) view.findViewById(R.id.video_fragment_dorsafen_bookmarks_progressbar);
        minimizeFullScreenButton = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_minimize_btn);
        topInfoBar = (LinearLayout) view.findViewById(R.id.video_fragment_dorsafen_top_info_bar_container);
        fullScreenButton = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_screen_size_btn);
        playPauseButton = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_play_pause_btn);
        startOver = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_start_over_btn);
        volumeButton = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_volume_btn);
        dorsafenPlayer = (NMPVideoView) view.findViewById(R.id.video_fragment_dorsafen_nmpVideoView);


    }

    private void setUpUiElements() {

        // Returns false, so the error is reported as not handled by this listener.
        dorsafenPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });

        dorsafenPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                // Starts the player when the first video frame is rendered and marks that info
                // event as handled; every other info event returns false.
                if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    dorsafenPlayer.start();
                    return true;
                }
                return false;
            }
        });

        dorsafenPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                dorsafenPlayer.getDuration();
                dorsafenPlayer.getCurrentPosition();
            }
        });
        dorsafenPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger-down event toggles the bars; returning false leaves the event to
                // the player view's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleInfoBarsAndSetAutoCollapseTimer();
                }

                return false;
            }
        });


        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the state before starting the activity makes later reads of
                // getVideoFragmentState, such as in onPause and setUpUiElements, take the
                // full-screen branch.
                fullScreenPressed = true;
                AppController.getPlayingManager().setVideoFragmentState(UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY);
                Intent intent = new Intent(VideoFragmentDorsafen.this.getActivity(), VideoPlayerActivity.class);
                // Position 0 puts no extra in the intent, so a channel at position 0 sends the
                // same intent as no channel at all.
                if (ChannelEventsActivity.currentChannelPosition != 0) {
                    intent.putExtra("clicked_channel", ChannelEventsActivity.currentChannelPosition);
                }
                startActivity(intent);
            }
        });
        minimizeFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving full screen goes through the activity's back handling; the fragment
                // state is not changed here.
                activity.onBackPressed();

            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles mute on the music stream: a stream volume of 0 unmutes it and any other
                // volume mutes it, then the icon is swapped to match. The icon set depends on the
                // build flavour name.
                AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


                //if the phone have other volume state... than will need to make sure to handle the other types.
                if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    //if volume not sound...
                    audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    //change icon to sound.
                    if (AppController.getFlavoreName().equals("tricom")) {
                        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                    } else {
                        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));
                    }
                } else {
                    audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    //change icon to mute.
                    if (AppController.getFlavoreName().equals("tricom")) {
                        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                    } else {
                        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui));
                    }
                }

            }
        });

        // Picks which media bar is shown from the manager's state; any other state leaves both
        // bars as the layout declares them.
        int videoFragmentState = AppController.getPlayingManager().getVideoFragmentState();
        switch (videoFragmentState) {
            case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                smallPlayerMediaBar.setVisibility(View.VISIBLE);
                fullPlayerMediaBar.setVisibility(View.GONE);
                break;
            case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                smallPlayerMediaBar.setVisibility(View.GONE);
                fullPlayerMediaBar.setVisibility(View.VISIBLE);
                topInfoBar.setVisibility(View.VISIBLE);

                break;
        }

        topInfoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        topInfoBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Compares the finger's Y at down and at up: down at 40 and up at 220 is a
                // downward swipe and expands the channel pager, down at 220 and up at 40 collapses
                // it, and equal values do nothing. Any distance counts, even one pixel.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remember your initial position when the finger is placed on the screen
                        initialX = motionEvent.getX();
                        initialY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // When the finger is released, check the swipe direction
                        float endX = motionEvent.getX();
                        float endY = motionEvent.getY();

                        // If Y is getting bigger swipe was down
                        if (initialY < endY) {
                            toggleChannelsProgramsPagerView(true);

                        }
                        // If Y is getting smaller swipe was up
                        if (initialY > endY) {
                            toggleChannelsProgramsPagerView(false);

                        }
                        break;
                }
                // Returning true claims the gesture, so ACTION_UP is delivered after ACTION_DOWN;
                // it also skips the view's own touch handling, so the empty click listener above
                // never fires.
                return true;
            }
        });

        // The pager's size does not depend on its items, which lets it skip re-measuring itself
        // when its items change.
        channelsRecyclerView.setHasFixedSize(true);

    }

    /**
     * Registers the linear listener that feeds this fragment: the manager calls setPlayingData to
     * load a channel and startPlaying to begin, and the other callbacks mute, unmute or update the
     * time labels.
     */
    private void setPlayingManagerListener() {
        AppController.getPlayingManager().setPlayingManagerLinearListener(new PlayingManager.PlayingManagerLinearListener() {
            @Override
            public void setPlayingData(Channel channel, Program program, String URI, String universeId) {
                VideoFragmentDorsafen.this.channel = channel;
                VideoFragmentDorsafen.this.program = program;
                VideoFragmentDorsafen.this.universeId = universeId;
                VideoFragmentDorsafen.this.mVideoURI = URI;
                // Content from this listener is always marked as live.
                VideoFragmentDorsafen.this.contentType = "LIVE";
                // Both bookmark values come from the channel; the max becomes the bar's range and
                // the position becomes its animation target.
                int maxProgramBookmark = ContentHelperUtils.getChannelBookmarkMax(VideoFragmentDorsafen.this.channel);
                final int bookmarkPosition = ContentHelperUtils.getChannelBookmarkPosition(VideoFragmentDorsafen.this.channel);
                int videoFragmentState = AppController.getPlayingManager().getVideoFragmentState();
                switch (videoFragmentState) {
                    case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                        linearProgressBar.setMax(maxProgramBookmark);

                        // The bar animates from 0 to the bookmark position over 500 ms, starting
                        // 500 ms after this call, so it reaches its value about one second after
                        // the data arrives. For example, a max of 3600 and a position of 900 fill
                        // a quarter of the bar.
                        final Utils.ProgressBarAnimation animSmall = new Utils.ProgressBarAnimation(linearProgressBar, 0, bookmarkPosition);
                        animSmall.setDuration(500); // duration to animate the increase of progress bar
                        linearProgressBar.postDelayed(new Runnable() {
                            public void run() {
                                linearProgressBar.startAnimation(animSmall);
                            }
                        }, 500);
                        break;
                    case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:

                        // In the full-screen state the system bars are hidden first, then the
                        // large seek bar is animated the same way as the small one.
                        setFullScreenMode();
                        toggleStatusBarVisibility(false);

                        fullScreenPlayerProgressBar.setMax(maxProgramBookmark);
                        final Utils.ProgressBarAnimation animLarge = new Utils.ProgressBarAnimation(fullScreenPlayerProgressBar, 0, bookmarkPosition);
                        animLarge.setDuration(500); // duration to animate the increase of progress bar
                        fullScreenPlayerProgressBar.postDelayed(new Runnable() {
                            public void run() {
                                fullScreenPlayerProgressBar.startAnimation(animLarge);
                            }
                        }, 500);
                        break;
                }
                // Only the path is set here; the info listener starts playback once rendering
                // begins, and the top bar is refreshed from the values stored above.
                dorsafenPlayer.setVideoPath(mVideoURI);
                dorsafenPlayer.requestFocus();
                setTopBarProgramsInfo();
            }

            @Override
            public void startPlaying() {
                // Any exception is printed and swallowed; if start throws, the progress loop is
                // never started.
                try {
                    dorsafenPlayer.start();
                    startBookmarkProgressHandler();


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void upDateUiPlayingStart(int position) {
                // The bottom bar labels show the current program's start and end as 24-hour HH:mm
                // times, so channel.getCurrentProgram() must be non-null when this is called.
                VideoFragmentDorsafen.this.videoPosition = dorsafenPlayer.getCurrentPosition();


                bottomBarStartTimeTv.setText(ContentHelperUtils.getDateFromSeconds(channel.getCurrentProgram().getPeriod().getStart(), "HH:mm"));
                bottomBarEndTimeTv.setText(ContentHelperUtils.getDateFromSeconds(channel.getCurrentProgram().getPeriod().getEnd(), "HH:mm"));

            }

            @Override
            public void pauseAudio() {
                // Mutes the music stream for the whole device, not just this player, and
                // resumeAudio undoes it; a null AudioManager skips the call.
                AudioManager amanager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if (amanager != null) {
                    amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
            }

            @Override
            public void resumeAudio() {
                AudioManager amanager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if (amanager != null) {
                    amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
            }

            @Override
            public void pauseVideo() {

            }

            @Override
            public void resumeVideo() {

            }
        });
    }

    /**
     * Expanding hides the collapsed bar, slides the pager in and then scrolls it to the current
     * channel; collapsing shows the collapsed bar and slides the pager out without scrolling.
     */
    public void toggleChannelsProgramsPagerView(boolean shouldExpand) {

        if (shouldExpand) {
            topBarCollapsedViewContainer.setVisibility(View.GONE);
            channelsRecyclerView.startAnimation(topBarTopToBottom);
            channelsRecyclerView.setVisibility(View.VISIBLE);
            scrollPagerToChannelPosition();
        } else {
            topBarCollapsedViewContainer.setVisibility(View.VISIBLE);
            channelsRecyclerView.startAnimation(topBarBottomToTop);
            channelsRecyclerView.setVisibility(View.GONE);

        }
    }

    private void scrollPagerToChannelPosition() {
        // The scroll runs 500 ms after the expand starts. infiniteAdapter must already be set by
        // setUpChannelsProgramsPager, or the run throws.
        android.os.Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The real channel index is converted to a position in the wrapped infinite
                // adapter before scrolling.
                int closestPosition = infiniteAdapter.getClosestPosition(currentChannelPosition);
                channelsRecyclerView.scrollToPosition(closestPosition);
            }
        }, 500);

    }

    /**
     * Only the full-screen state is handled, so in the small-player state a tap on the video
     * changes nothing. Each call flips both bars together, and showing them also refreshes the top
     * bar text.
     */
    private void toggleInfoBarsAndSetAutoCollapseTimer() {
        switch (AppController.getPlayingManager().getVideoFragmentState()) {
            case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                if (isInfoBarsShowing) {
                    isInfoBarsShowing = false;
                    fullPlayerMediaBar.startAnimation(upBottom);
                    fullPlayerMediaBar.setVisibility(View.GONE);
                    topInfoBar.startAnimation(topBarBottomToTop);
                    topInfoBar.setVisibility(View.GONE);
                } else {
                    isInfoBarsShowing = true;
                    fullPlayerMediaBar.startAnimation(bottomUp);
                    fullPlayerMediaBar.setVisibility(View.VISIBLE);
                    topInfoBar.startAnimation(topBarTopToBottom);
                    topInfoBar.setVisibility(View.VISIBLE);
                    setTopBarProgramsInfo();
                }
                break;
        }
    }

    private void setTopBarProgramsInfo() {
        // The activity check guards only the logo load. The lines below read channel without a
        // null check, so channel must be set before this runs. Glide shows the placeholder icon
        // until the logo loads.
        if (activity != null) {
            if (channel != null && channel.getTechnical() != null && channel.getTechnical().getId() != null) {
                String channelLogoPath = PhotoManager.concatenateChannelLogoPath(channel);
                GlideApp
                        .with(activity)
                        .load(channelLogoPath)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().placeholder(R.drawable.altice_tool_bar_icon))
                        .into(channelLogoImageView);
            }
        }

        if (channel.getChannelEditorial() != null) {
            channelNameTextView.setText(channel.getChannelEditorial().getTitle());
        }
        if (program != null) {
            currentProgramTitleTextView.setText(program.getTitle());
            String fromMilli = ContentHelperUtils.getDateFromSeconds(program.getPeriod().getStart(), "HH:mm");
            currentProgramStartTimeTextView.setText(fromMilli);
            // The genre and rating must be present and the genre language list non-empty, or these
            // lines throw.
            currentProgramGenereTextView.setText(program.getGenre().getLang().get(0).getTitle());
            currentProgramRatingTextView.setText(program.getRating().getTitle());
        }
        // The next program is taken from index 2 of the channel's program list, so at least three
        // entries are needed; with fewer, the next-program labels keep their previous text.
        if (channel.getProgramArrayList() != null && channel.getProgramArrayList().size() >= 3) {
            nextProgramTitleTextView.setText(channel.getProgramArrayList().get(2).getTitle());
            String fromMilli = ContentHelperUtils.getDateFromSeconds(channel.getProgramArrayList().get(2).getPeriod().getStart(), "HH:mm");
            nextProgramStartTimeTextView.setText(fromMilli);
        }
    }

    /**
     * Sets only the channel; the top bar is not redrawn until upDateTopBarInfo or
     * setTopBarProgramsInfo runs.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Refreshes the same labels as setTopBarProgramsInfo except the logo, then rebuilds the
     * channel pager. Each call therefore creates a new adapter and a new pager data manager, which
     * fetches programs at once.
     */
    public void upDateTopBarInfo() {
        if (channel.getChannelEditorial() != null) {
            channelNameTextView.setText(channel.getChannelEditorial().getTitle());
        }
        if (program != null) {
            currentProgramTitleTextView.setText(program.getTitle());
            // "HH" is a 24-hour clock, so a 14:30 start shows as 14:30 here.
            String fromMilli = ContentHelperUtils.getDateFromSeconds(program.getPeriod().getStart(), "HH:mm");
            currentProgramStartTimeTextView.setText(fromMilli);
            currentProgramGenereTextView.setText(program.getGenre().getLang().get(0).getTitle());
            currentProgramRatingTextView.setText(program.getRating().getTitle());
        }
        if (channel.getProgramArrayList() != null && channel.getProgramArrayList().size() >= 3) {
            nextProgramTitleTextView.setText(channel.getProgramArrayList().get(2).getTitle());
            String fromMilli = ContentHelperUtils.getDateFromSeconds(channel.getProgramArrayList().get(2).getPeriod().getStart(), "HH:mm");
            nextProgramStartTimeTextView.setText(fromMilli);
        }
        setUpChannelsProgramsPager();

    }

    /**
     * Does nothing when initChannelsData found no universe content.
     */
    private void setUpChannelsProgramsPager() {
        if (universeContent != null) {
            if (!AppController.isRTL()) {
                // Collections.reverse reorders the list returned by getChannelArrayList in place,
                // and only when the layout is not right-to-left; the indexes used below and in the
                // data manager refer to this reordered list.
                Collections.reverse(universeContent.getChannels().getChannelArrayList());
            }

            setRecyclerParams();
            PlayerChannelsProgramsAdapter programsPagerAdapter = new PlayerChannelsProgramsAdapter(getActivity(), universeContent.getChannels().getChannelArrayList(), channelsRecyclerView, this);

            // The plain adapter is set and the listener added, then the adapter is replaced by its
            // infinite wrapper. Positions reported to onCurrentItemChanged are therefore wrapper
            // positions and need getRealPosition.
            channelsRecyclerView.setAdapter(programsPagerAdapter);
            channelsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
            channelsRecyclerView.addOnItemChangedListener(this);
            infiniteAdapter = InfiniteScrollAdapter.wrap(programsPagerAdapter);
            channelsRecyclerView.setAdapter(infiniteAdapter);
            channelsRecyclerView.setItemTransitionTimeMillis(150);
            channelsRecyclerView.setItemTransformer(new ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build());
            // Finds the current channel's index by editorial id. With no break, the last match
            // wins if ids repeat, and with no match currentChannelPosition keeps its old value.
            for (int i = 0; i < universeContent.getChannels().getChannelArrayList().size(); i++) {
                if (universeContent.getChannels().getChannelArrayList().get(i).getChannelEditorial().getId().equals(channel.getChannelEditorial().getId())) {
                    currentChannelPosition = i;
                }
            }

            // Constructing the data manager at once fetches programs for the current channel and
            // its neighbours.
            pagerDataManager = new ChannelProgramsPagerDataManager();
        }
    }

    /**
     * Sizes the pager to the full display width and to 50 pixels more than the display height; a
     * 1080 by 1920 display gives the pager 1080 by 1970.
     */
    private void setRecyclerParams() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height + 50);

        channelsRecyclerView.setLayoutParams(params);

    }

    /**
     * Picks the universe content whose id equals the general declaration's BTV universe id. The
     * last match wins, and with none universeContent stays null and no pager is built.
     */
    private void initChannelsData() {
        for (UniverseContent content : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (content.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                universeContent = content;
            }
        }
    }

    /**
     * Showing clears the full-screen window flag and resets the system UI flags to visible; hiding
     * sets only SYSTEM_UI_FLAG_FULLSCREEN, which replaces any other system UI flags set before.
     */
    private void toggleStatusBarVisibility(boolean show) {
        View decorView = activity.getWindow().getDecorView();
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Clears the full-screen window flag and keeps only LAYOUT_STABLE, which drops the
     * hide-navigation and immersive flags that setFullScreenMode sets.
     */
    private void showNavigationControl() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Lets the window draw under the system bars and hides both the status and navigation bars.
     * With IMMERSIVE rather than IMMERSIVE_STICKY, a swipe from the edge brings the bars back and
     * they stay until the flags are set again.
     */
    private void setFullScreenMode() {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }


    /**
     * Clears only LAYOUT_NO_LIMITS; onPause pairs it with toggleStatusBarVisibility(true), which
     * clears the full-screen flag and restores the bars.
     */
    public void exitFullScreenMode() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Runs every 1000 ms on the calling thread, which must have a Looper. Each tick copies the
     * channel's bookmark position into the bar for the current state and reposts itself while the
     * current program has not ended. When it ends, the loop stops and the manager is asked to
     * prepare the next program for currentChannelPosition.
     */
    public void startBookmarkProgressHandler() {
        bookmarkProggressHandler = new Handler();
        Runnable progressRunnable = new Runnable() {

            @Override
            public void run() {


                // The state is read on every tick, so a change of state switches which bar the
                // next tick updates.
                int videoFragmentState = AppController.getPlayingManager().getVideoFragmentState();
                switch (videoFragmentState) {
                    case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                        linearProgressBar.setProgress(ContentHelperUtils.getChannelBookmarkPosition(channel));

                        break;
                    case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                        fullScreenPlayerProgressBar.setProgress(ContentHelperUtils.getChannelBookmarkPosition(channel));

                        break;
                }


                if (currentProgramDidNotEnd(channel)) {
                    bookmarkProggressHandler.postDelayed(this, 1000);
                } else {
                    stopBookmarkProgressHandler();
                    AppController.getPlayingManager().prepareNextCurrentProgramFlow(currentChannelPosition);
                }
            }
        };
        bookmarkProggressHandler.postDelayed(progressRunnable, 1000);
    }

    private boolean currentProgramDidNotEnd(Channel channel) {
        return ContentHelperUtils.currentProgramDidntEnd(channel);
    }


    /**
     * Removes every pending tick from the stored handler; it does nothing if the loop was never
     * started.
     */
    public void stopBookmarkProgressHandler() {
        if (bookmarkProggressHandler != null) {
            bookmarkProggressHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onPause() {
        // Window flags are restored before the player is stopped, whatever the state.
        exitFullScreenMode();
        toggleStatusBarVisibility(true);

        int videoFragmentState = AppController.getPlayingManager().getVideoFragmentState();
        switch (videoFragmentState) {
            // Both known states stop the player, the progress loop and the manager's playing; any
            // other state value skips all of these.
            case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                dorsafenPlayer.pause();
                dorsafenPlayer.stopPlayback();
                stopBookmarkProgressHandler();
                AppController.getPlayingManager().finishPlaying();
                break;
            case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                dorsafenPlayer.pause();
                dorsafenPlayer.stopPlayback();
                stopBookmarkProgressHandler();
                AppController.getPlayingManager().finishPlaying();
                break;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume asks the manager for the linear data at the channel's network location, so
        // channel and its technical data must be set before the fragment resumes.
        AppController.getPlayingManager().serviceActionGetLinearXML(channel.getTechnical().getNetworkLocation());
        int videoFragmentState = AppController.getPlayingManager().getVideoFragmentState();
        switch (videoFragmentState) {
            // In the small-player state playback waits for the manager's callbacks; in full screen
            // the player and the progress loop restart at once.
            case UIConstants.VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY:
                break;
            case UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY:
                dorsafenPlayer.start();
                startBookmarkProgressHandler();
                break;
        }
        super.onResume();
    }

    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

        // The first callback only sets the flag and fetches nothing. Later callbacks convert the
        // wrapper position to a real index and fetch that channel and its neighbours.
        if (isPositionSet) {
            currentChannelPosition = infiniteAdapter.getRealPosition(adapterPosition);
            pagerDataManager.prepareNextFetchList();


        } else {
            isPositionSet = true;
        }
    }

    @Override
    public void onChannelProgramsScrollUp() {
        toggleChannelsProgramsPagerView(false);
    }

    /**
     * Builds batches of channels around the current one and asks the metadata manager for their
     * programs; tempList holds one batch and is cleared after each request.
     */
    public class ChannelProgramsPagerDataManager {
        private UniverseData.Metadata programsMetadata;
        private ArrayList<Channel> tempList;


        /**
         * The metadata is read once, and the first batch is built and requested right away, so the
         * outer channel and universeContent must be set before construction.
         */
        private ChannelProgramsPagerDataManager() {
            programsMetadata = ContentHelperUtils.getProgramsMetadata();
            tempList = new ArrayList<>();
            firstFetchTempList();



        }

        /**
         * Takes the current channel's index i and adds i, then i+1, i-1, i+2 and i-2 where in
         * range: for 10 channels and i = 5 that is 5, 6, 4, 7, 3, and for i = 0 only 0, 1, 2. With
         * no match the batch is empty but is still requested.
         */
        private void firstFetchTempList(){


            for (int i = 0; i < universeContent.getChannels().getChannelArrayList().size(); i++) {

                if (channel.getChannelEditorial().getId().equals(universeContent.getChannels().getChannelArrayList().get(i).getChannelEditorial().getId())) {
                    tempList.add(universeContent.getChannels().getChannelArrayList().get(i));
                    for (int j = 1; j < 3; j++) {
                        if (i + j < universeContent.getChannels().getChannelArrayList().size()) {
                            tempList.add(universeContent.getChannels().getChannelArrayList().get(i + j));

                        }
                        if (i - j >= 0) {
                            tempList.add(universeContent.getChannels().getChannelArrayList().get(i - j));
                        }
                    }
                    break;
                }
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Adds the channel at currentChannelPosition and its immediate neighbours where in range:
         * for position 4 of 10 that is 4, 5, 3, and for position 9 only 9, 8.
         */
        private void prepareNextFetchList() {

            tempList.add(universeContent.getChannels().getChannelArrayList().get(currentChannelPosition));

                if (currentChannelPosition + 1 < universeContent.getChannels().getChannelArrayList().size()) {
                    tempList.add(universeContent.getChannels().getChannelArrayList().get(currentChannelPosition + 1));
                }

                if (currentChannelPosition - 1 >= 0) {
                    tempList.add(universeContent.getChannels().getChannelArrayList().get(currentChannelPosition - 1));
                }

            fetchChannelsRangePrograms();

        }

        /**
         * Wraps the batch in Channels and Programs objects with matching record counts and version
         * 1. Programs line up with channels by index, with an empty Program added where a channel
         * has no current program, so channel k pairs with program k.
         */
        private void fetchChannelsRangePrograms() {


            Channels channelTempArray = new Channels();
            channelTempArray.setTotalRecords(tempList.size());
            channelTempArray.setChannelArrayList(tempList);
            channelTempArray.setVersion(1);

            Programs programsTempArray = new Programs();
            for (Channel channelEpgData : tempList) {
                if (channelEpgData.getCurrentProgram() != null) {
                    programsTempArray.getProgramArrayList().add(channelEpgData.getCurrentProgram());

                } else {
                    programsTempArray.getProgramArrayList().add(new Program());
                }
            }

            programsTempArray.setTotal_records(programsTempArray.getProgramArrayList().size());
            programsTempArray.setVersion(1);


            AppController.getMetaDataManager().serviceActionGetChannelProgramsForChannelAndMetaData(programsMetadata, channelTempArray, programsTempArray, "");
            // Clearing after the request makes each batch carry only the channels added since the
            // last request.
            tempList.clear();
        }




    }

}
