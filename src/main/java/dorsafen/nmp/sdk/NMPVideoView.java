/*
 * Wraps an NMPMediaPlayer in a RelativeLayout that holds a video surface, a caption renderer and
 * optional overlay images, and exposes it as a MediaController.MediaPlayerControl. Calling a
 * setVideo* method stores the source and runs openVideo, which creates or resets the player,
 * reapplies the cached settings (logs, bandwidth, resolution, timeout, track-down) and sets the
 * data source. From then on the player's callbacks drive two shared fields: mCurrentState records
 * what the player is doing and mTargetState records what the caller asked for. Because of this, a
 * start or seekTo made before preparation is applied later by the prepared callback. Events go
 * both to single setter listeners and to per-type lists in mEventMap, and source metadata is split
 * and routed to tag listeners.
 */
package dorsafen.nmp.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorsafen.nmp.sdk.calibration.DeviceCalibration;
import dorsafen.nmp.sdk.caption.CaptionRenderer;
import dorsafen.nmp.sdk.drm.OnEncryptedListener;
import dorsafen.nmp.sdk.oc.OnUsageRulesListener;
import dorsafen.nmp.sdk.oc.OutputControlListener;
import dorsafen.nmp.sdk.oc.OutputController;
import dorsafen.nmp.sdk.utils.ContentTypeHelper;
import dorsafen.nmp.sdk.utils.HLSCustomDataExtractor;

public class NMPVideoView extends RelativeLayout implements
        MediaController.MediaPlayerControl, PlayerInterface {
    /**
     * Event codes passed as eventtype to the NMP_EVENT_TYPE_PLAYBACK listeners through
     * mPlaybackListener: PLAY comes from start, PAUSE from pause, SEEKING from seekTo and ABORT
     * from stopPlayback. Every call in this class passes 0 as the position.
     */
    public static final int PLAYBACK_EVENT_PLAY = 100;
    public static final int PLAYBACK_EVENT_PAUSE = 101;
    public static final int PLAYBACK_EVENT_SEEKING = 102;
    public static final int PLAYBACK_EVENT_ABORT = 103;
    /**
     * Keys for mEventMap. The listener stored under each key is cast at dispatch time: INFO to
     * OnInfoListener, ERROR to OnErrorListener, COMPLETION to OnCompletionListener, SEEK_COMPLETE
     * to OnSeekCompleteListener, PLAYBACK to OnPlaybackListener and SCALINGMODE to
     * OnScalingModeChangedListener. An object of the wrong type fails with ClassCastException only
     * when its event fires.
     */
    public static final int NMP_EVENT_TYPE_INFO = 1;
    public static final int NMP_EVENT_TYPE_ERROR = 2;
    public static final int NMP_EVENT_TYPE_COMPLETION = 3;
    public static final int NMP_EVENT_TYPE_SEEK_COMPLETE = 4;
    public static final int NMP_EVENT_TYPE_PLAYBACK = 5;
    public static final int NMP_EVENT_TYPE_SCALINGMODE = 6;
    /**
     * setVideoURI compares URI schemes to this case-insensitively. A URI with this scheme, or with
     * no scheme at all, skips the impression monitor setup.
     */
    private static final String FILE_TYPE = "file";
    private static final String TAG = "NMPVideoView";
    private static final String LEAVE_INVALID_MEDIAPLAYER = "Leave with invalid mMediaPlayer";
    // ****************************************************************************************
    // All possible internal states
    // ****************************************************************************************
    private static final int STATE_ERROR = -1;
    /**
     * isInPlaybackState counts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as playable.
     * ERROR, IDLE and PREPARING block every player call made through the playback methods.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private Context mContext;
    // All the stuff we need for playing and showing a video
    private Uri mUri;
    /**
     * Every public entry point leaves this null, and openVideo passes it unchanged to
     * setDataSource.
     */
    private Map<String, String> mHeaders;
    /**
     * Both timestamps are wall-clock milliseconds. getTimeToVideoStart returns their difference.
     */
    private long mTimeSetUrl;
    /**
     * Set only when a MEDIA_INFO_VIDEO_RENDERING_START info arrives, and kept until the next one.
     */
    private long mTimeFirstFrameRendered;
    /**
     * The prepared callback compares mTargetState with STATE_PLAYING to decide whether to
     * auto-start. The output-control callbacks re-sync mCurrentState from the player.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private NMPMediaPlayer mMediaPlayer = null;
    /**
     * setVideoScalingMode accepts only SCALE_TO_FIT or SCALE_TO_FIT_WITH_CROPPING. The current
     * value is sent to scaling-mode listeners.
     */
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private MediaPlayer.OnErrorListener mOnErrorListener = null;
    private MediaPlayer.OnInfoListener mOnInfoListener = null;
    /**
     * Maps an event type to its listener list. Every dispatch loop iterates over a new ArrayList
     * copy, so a listener can add or remove listeners during a callback without a
     * ConcurrentModificationException.
     */
    private Map<Integer, ArrayList<Object>> mEventMap = new HashMap<>();
    private OnEncryptedListener mOnEncryptedListener = null;
    private OnUsageRulesListener mOnUsageRulesListener = null;
    private NMPMediaPlayer.OnNMPTimedMetadataAvailableListener mOnTimedMetadataAvailableListener = null;
    private OutputControlListener mOnOutputControlListener = null;
    private OutputController mOCInstance;
    private OPYImpressionMonitor mImpressionMonitorInstance;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
    /**
     * addOnVideoSizeChangedListener refuses entries that are equal to an existing one. Unlike
     * mEventMap, this list is iterated directly during dispatch.
     */
    private ArrayList<MediaPlayer.OnVideoSizeChangedListener> mOnVideoSizeChangedListenerList =
            new ArrayList<>();
    /**
     * Each pair holds the tag names a listener wants and the listener itself. Duplicate detection
     * compares listeners by identity, not by tags.
     */
    private ArrayList<Pair<List<String>, NMPTagListener>> mMetadataListenersList =
            new ArrayList<>();
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Reset to 0 on every openVideo and overwritten by each buffering update.
     */
    private int mCurrentBufferPercent = 0;
    /**
     * Holds a seek requested outside playback state. The prepared callback applies it only when it
     * is positive, and then clears it.
     */
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    /**
     * Set together in onPrepared and cleared on completion and in stopPlayback. The
     * canPause/canSeek* getters return them as they are.
     */
    private boolean mCanPause = false;
    private boolean mCanSeekBack = false;
    private boolean mCanSeekForward = false;
    private MediaController mMediaController = null;
    private SurfaceHolder mSurfaceHolder = null;
    private NMPVideoSurfaceView mSurfaceView = null;
    /**
     * Stored by setDebugLogs and sent to the player only inside openVideo, so a change takes
     * effect on the next source.
     */
    private int mProtocolLog = 1;
    private int mCoreLog = 1;
    private int mRendererLog = 1;
    /**
     * setMaxBandwidth stores any non-positive request as 0. openVideo reapplies the value to every
     * new source.
     */
    private int mMaxBandWidth = 0;
    /**
     * setMaxResolution rejects negative sizes, so both components stay at 0 or above.
     */
    private Pair<Integer, Integer> mMaxResolution = new Pair<>(0, 0);
    private int mSourceTimeout = -1; // -1 means default timeout
    private CaptionRenderer mCaptionRenderer = null;
    /**
     * Index of the selected timed-text track, or -1 for none. openVideo resets it to -1, and
     * selectTrack uses it to deselect the previous subtitle.
     */
    private int mSubtitleTrack = -1;
    private boolean mTrackDownEnabled = false;
    /**
     * Always kept within [0, 1] by setTrackDownThreshold. setupMediaPlayer pushes it to each new
     * or reset player.
     */
    private float mTrackDownRatio = 1.0f;
    /**
     * Guard flags so that repeated openVideo calls add the watermark and the trial image only once
     * per view.
     */
    private boolean mWatermarkSet = false;
    private boolean mTrialOverlaySet = false;
    private int mBufferSize = 60;
    /**
     * Passed to setDataSource on open. STREAM_TYPE_UNKNOWN is used unless setVideoPath(String,
     * int) supplied HLS or DASH.
     */
    private int mContentType = ContentTypeHelper.STREAM_TYPE_UNKNOWN;
    @SuppressWarnings("FieldCanBeLocal")
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            NMPLog.i(TAG, "Enter with SurfaceHolder object " + holder);
            // Kept so that a player created after the surface can still be given it in
            // setupMediaPlayer.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            } else {
                NMPLog.w(TAG, "mMediaPlayer is not created yet, to call setDisPlay later.");
            }

            NMPLog.i(TAG, "Leave");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            NMPLog.w(TAG, "surface width:" + w + " , height:" + h);
            if (mMediaPlayer != null) {
                mMediaPlayer.surfaceChanged(w, h);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            NMPLog.i(TAG, "Enter");
            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                // The view's own pause is used, so mCurrentState, mTargetState, the caption
                // renderer and the PLAYBACK_EVENT_PAUSE listeners all see the stop, not just the
                // player.
                pause();
                mMediaPlayer.setSurface(null);

                if (mImpressionMonitorInstance != null) {
                    mImpressionMonitorInstance.handleVideoSurfaceDestroyed();
                }

                // Captions are cleared only with hardware decoding enabled. With software decoding
                // any drawn captions stay in place.
                if (DeviceCalibration.isHardwareDecodingEnabled()
                        && mCaptionRenderer != null) {
                    // Clean up subtitle display when hardware decoding is used
                    mCaptionRenderer.clean();
                    NMPLog.i(TAG, "Clean up the subtitle when lose surface with hardware decoder.");
                }
            }
            NMPLog.i(TAG, "Leave");
        }
    };
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            NMPLog.v(TAG, "Enter");
            // Set before the user callback runs, so the listener already sees isInPlaybackState()
            // as true and may call start or seekTo.
            mCurrentState = STATE_PREPARED;

            // Get the capabilities of the player for this stream
            if (mMediaPlayer.getDuration() == -1 &&
                    mMediaPlayer.getSeekableRangeInfo() == null) {
                mCanPause = mCanSeekBack = mCanSeekForward = false;
            } else {
                mCanPause = mCanSeekBack = mCanSeekForward = true;
            }

            // The user's listener runs before the video size is read and before any pending seek
            // or auto-start, so it sees the stream at its initial position.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }

            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            NMPLog.i(TAG, "video size: " + mVideoWidth + "/" + mVideoHeight);

            // Example: seekTo(5000) called while PREPARING stored 5000. It is applied here and
            // cleared, so a later prepare of the same player does not repeat it.
            if (mSeekWhenPrepared > 0) {
                mMediaPlayer.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            // Auto-starts when start() was called before preparation finished, because start()
            // recorded the target even though it could not play yet.
            if (mTargetState == STATE_PLAYING) {
                start();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
            NMPLog.v(TAG, "Leave");
        }
    };
    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    NMPLog.v(TAG, "Enter");
                    // Both states become COMPLETED. isInPlaybackState stays true, so a later
                    // start() goes through checkAndStartPlay again and can replay.
                    mCurrentState = STATE_PLAYBACK_COMPLETED;
                    mTargetState = STATE_PLAYBACK_COMPLETED;

                    // Stop the capabilities of the player due to finished stream
                    mCanPause = false;
                    mCanSeekForward = false;
                    mCanSeekBack = false;

                    if (mMediaController != null) {
                        mMediaController.hide();
                    }
                    // Listeners in mEventMap run before the single completion listener.
                    if (mEventMap.containsKey(NMP_EVENT_TYPE_COMPLETION)) {
                        for (Object listener :
                                new ArrayList<>(mEventMap.get(NMP_EVENT_TYPE_COMPLETION))) {
                            ((MediaPlayer.OnCompletionListener) listener).onCompletion(mp);
                        }
                    }
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                    NMPLog.v(TAG, "Leave");
                }
            };
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Stored only. getBufferPercentage returns it while a player exists.
                    mCurrentBufferPercent = percent;
                }
            };
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            NMPLog.d(TAG, "Enter with Size: w: " + width + " h: " + height);
            // The new size goes to the surface view, the holder (resized from layout), the caption
            // display area and then the registered size listeners, in that order.
            mVideoWidth = width;
            mVideoHeight = height;
            mSurfaceView.setVideoSize(width, height);
            if (mSurfaceHolder != null) {
                mSurfaceHolder.setSizeFromLayout();
            }
            mCaptionRenderer.updateVideoDisplayArea(width, height);
            if (!mOnVideoSizeChangedListenerList.isEmpty()) {
                for (MediaPlayer.OnVideoSizeChangedListener listener : mOnVideoSizeChangedListenerList) {
                    listener.onVideoSizeChanged(mp, width, height);
                }
            }
            NMPLog.v(TAG, "Leave");
        }
    };
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener =
            new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    NMPLog.v(TAG, "Enter");
                    // The single seek listener runs before the COMPLETION... SEEK_COMPLETE
                    // listeners in mEventMap, which is the reverse of the completion order.
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(mp);
                    }
                    if (mEventMap.containsKey(NMP_EVENT_TYPE_SEEK_COMPLETE)) {
                        for (Object listener :
                                new ArrayList<>(mEventMap.get(NMP_EVENT_TYPE_SEEK_COMPLETE))) {
                            ((MediaPlayer.OnSeekCompleteListener) listener).onSeekComplete(mp);
                        }
                    }
                    NMPLog.v(TAG, "Leave");
                }
            };
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            NMPLog.e(TAG, "Enter with what:" + what + ",extra:" + extra);
            // Also reached from handleOpenVideoError and checkAndStartPlay, so open and permission
            // failures share this path and its listeners.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;

            // Hide the controller when any error occurs
            if (mMediaController != null) {
                mMediaController.hide();
            }

            // The single listener is given mMediaPlayer, not mp. Its own return value counts. For
            // example, if it returns false and no ERROR listeners exist, the result is false.
            boolean handled = (mOnErrorListener != null) && mOnErrorListener.onError(mMediaPlayer, what, extra);

            // Any registered error event listener marks the error as handled
            if (mEventMap.containsKey(NMP_EVENT_TYPE_ERROR)) {
                for (Object listener : new ArrayList<>(mEventMap.get(NMP_EVENT_TYPE_ERROR))) {
                    ((MediaPlayer.OnErrorListener) listener).onError(mp, what, extra);
                    handled = true;
                }
            }

            NMPLog.v(TAG, "Leave with return " + handled);
            return handled;
        }
    };
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Records the first-frame time that getTimeToVideoStart uses.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                mTimeFirstFrameRendered = System.currentTimeMillis();
            }
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            if (mEventMap.containsKey(NMP_EVENT_TYPE_INFO)) {
                for (Object listener : new ArrayList<>(mEventMap.get(NMP_EVENT_TYPE_INFO))) {
                    ((MediaPlayer.OnInfoListener) listener).onInfo(mp, what, extra);
                }
            }
            // Returns true whether or not any listener is registered.
            return true;
        }
    };
    private NMPMediaPlayer.OnTimedTextListener mOnTimedTextListener = new NMPMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(MediaPlayer mp, NMPTimedText text) {
            // Timed text is drawn directly by the caption renderer. No user listener is involved.
            mCaptionRenderer.renderCaption(text);
        }
    };
    private NMPMediaPlayer.OnNMPTimedMetadataAvailableListener mTimedMetadataAvailableListener =
            new NMPMediaPlayer.OnNMPTimedMetadataAvailableListener() {

                @Override
                public void onTimedMetaDataAvailable(MediaPlayer mp, NMPTimedMetaData data) {
                    // Forwards only to the single listener. Timed metadata has no mEventMap type.
                    if (mOnTimedMetadataAvailableListener != null) {
                        mOnTimedMetadataAvailableListener.onTimedMetaDataAvailable(mp, data);
                    }
                }
            };
    /**
     * Bridges the output controller to the user's OutputControlListener. On device and access
     * changes it also re-reads the player state.
     */
    private OutputControlListener mOutputControlListener = new OutputControlListener() {

        @Override
        public void onDeviceConnected(int deviceId) {

            // Only PLAYING or PAUSED is re-synced to the player's actual isPlaying, because output
            // changes can affect playback. Other states are left as they are.
            if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED) {
                mCurrentState = (mMediaPlayer.isPlaying())?STATE_PLAYING:STATE_PAUSED;
            }

            if (mOnOutputControlListener != null) {
                mOnOutputControlListener.onDeviceConnected(deviceId);
            }
        }

        @Override
        public void onDeviceDisconnected(int deviceId) {

            if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED) {
                mCurrentState = (mMediaPlayer.isPlaying())?STATE_PLAYING:STATE_PAUSED;
            }

            if (mOnOutputControlListener != null) {
                mOnOutputControlListener.onDeviceDisconnected(deviceId);
            }
        }

        @Override
        public void onAccessStateChanged(int currentState) {

            if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED) {
                mCurrentState = (mMediaPlayer.isPlaying())?STATE_PLAYING:STATE_PAUSED;
            }

            if (mOnOutputControlListener != null) {
                mOnOutputControlListener.onAccessStateChanged(currentState);
            }
        }

        @Override
        public void onBitrateLimitCapped(int bitrate) {
            // Bitrate and resolution caps do not touch view state and are only forwarded.
            if (mOnOutputControlListener != null) {
                mOnOutputControlListener.onBitrateLimitCapped(bitrate);
            }
        }

        @Override
        public void onResolutionLimitCapped(int lines, int cols) {
            if (mOnOutputControlListener != null) {
                mOnOutputControlListener.onResolutionLimitCapped(lines, cols);
            }
        }
    };
    // Dispatches playback events to the registered playback event listeners
    private OnPlaybackListener mPlaybackListener = new OnPlaybackListener() {
        @Override
        public boolean onPlayback(int eventtype, int position) {
            NMPLog.i(TAG, "Enter");
            if (mEventMap.containsKey(NMP_EVENT_TYPE_PLAYBACK)) {
                for (Object listener : new ArrayList<>(mEventMap.get(NMP_EVENT_TYPE_PLAYBACK))) {
                    ((OnPlaybackListener) listener).onPlayback(eventtype, position);
                }
            }
            NMPLog.i(TAG, "Leave");
            return true;
        }
    };

    /**
     * Passes a null context and skips initVideoView, so mContext, mSurfaceView, mCaptionRenderer
     * and mOCInstance stay null with this constructor.
     */
    public NMPVideoView() {
        super(null);
    }

    public NMPVideoView(Context context) {
        super(context);
        NMPLog.d(TAG, "Enter");
        initVideoView(context, null);
        NMPLog.d(TAG, "Leave");
    }

    public NMPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NMPLog.d(TAG, "Enter");
        initVideoView(context, attrs);
        NMPLog.d(TAG, "Leave");
    }

    public NMPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NMPLog.d(TAG, "Enter");
        initVideoView(context, attrs);
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Builds the view tree once per construction: a black background, a full-size centred surface
     * at child index 0, an optional output controller and a caption renderer.
     */
    private void initVideoView(Context context, AttributeSet attrs) {
        NMPLog.d(TAG, "Enter");
        NMPLog.always(TAG, "OS : Android version: " + Build.VERSION.RELEASE);
        NMPLog.always(TAG, "Device model : " + Build.MODEL +
                ", Manufacturer : " + Build.MANUFACTURER);
        NMPLog.always(TAG, "Powered by Dorsafen Core SDK, version : " +
                NMPSDK.getSdkVersion());
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;

        // Opaque black, so that the area outside the video frame is black.
        setBackgroundColor(0xFF000000);

        // Add surface so the video can be drawn
        RelativeLayout.LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.addRule(CENTER_IN_PARENT);
        mSurfaceView = new NMPVideoSurfaceView(mContext, attrs);
        // Add video output control if present
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSurfaceView.setSecure(true);
            mOCInstance = new OutputController(mContext, this);
            mOCInstance.setOutputControlListener(mOutputControlListener);
            NMPLog.d(TAG, "output control instance created.");
        }

        // Add the video output to the video view
        mSurfaceView.setLayoutParams(params);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        // Hidden until the first onSizeChanged. notifyScalingModeChanged also stays silent while
        // the surface is hidden.
        mSurfaceView.setVisibility(View.INVISIBLE);
        // Index 0 keeps the surface below the watermark and trial images that are added later with
        // addView.
        addView(mSurfaceView, 0);

        requestFocus();
        mCaptionRenderer = new CaptionRenderer(mContext, this);
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        // The video decoder name is set only on API 21 and later. A failure is logged and
        // construction continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!DeviceCalibration.setVideoDecoderName()) {
                NMPLog.w(TAG, "Set video codec name failed.");
            }
        }
        NMPLog.d(TAG, "Leave");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        NMPLog.i(TAG, "surface w " + w + ", h" + h + ", oldw " + oldw + ", oldh " + oldh);

        // The caption area is updated and the surface shown before notifying, because
        // notifyScalingModeChanged fires only when the surface is VISIBLE.
        mCaptionRenderer.updateVideoDisplayArea();
        mSurfaceView.setVisibility(View.VISIBLE);
        notifyScalingModeChanged();
    }

    private void notifyScalingModeChanged() {
        // The first notification therefore comes from the first onSizeChanged. A scaling-mode
        // change made before layout is reported then.
        if (mEventMap.containsKey(NMP_EVENT_TYPE_SCALINGMODE) && mSurfaceView.getVisibility() == View.VISIBLE) {
            for (Object listener : new ArrayList<>(mEventMap.get(NMP_EVENT_TYPE_SCALINGMODE))) {
                ((OnScalingModeChangedListener) listener).onScalingModeChanged(mScalingMode);
            }
        }
    }

    @Override
    public String toString() {
        return "Dorsafen " + TAG + " - super=" + super.toString();
    }

    /**
     * Sets video path.
     *
     * @param path the path of the video.
     */
    public void setVideoPath(String path) {
        NMPLog.d(TAG, "Enter with URI: " + path);
        // Uri.parse keeps a plain path such as "/sdcard/a.mp4" without a scheme, so no impression
        // monitor is started for it.
        setVideoURI(Uri.parse(path));
        NMPLog.d(TAG, "Leave");
    }

    public void setVideoPath(String path, int contentType) {
        NMPLog.d(TAG, "Enter with URI: " + path + " contentType:" + contentType);

        // Only the HLS and DASH content types are accepted. Any other value puts the view into
        // ERROR without opening anything and without calling an error listener.
        if ((contentType == ContentTypeHelper.STREAM_TYPE_HLS)
                || (contentType == ContentTypeHelper.STREAM_TYPE_DASH)) {
            setVideoURI(Uri.parse(path), null, contentType);
        } else {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            NMPLog.w(TAG, "The content type is not supported: " + contentType);
        }
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Sets video URI.
     *
     * @param uri the URI of the video.
     */
    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null, ContentTypeHelper.STREAM_TYPE_UNKNOWN);
    }

    /**
     * Every public path passes null headers. A contentType of STREAM_TYPE_UNKNOWN is passed when no
     * content type is given.
     */
    private void setVideoURI(Uri uri, Map<String, String> headers, int contentType) {
        NMPLog.d(TAG, "Enter with URI: " + uri);
        mUri = uri;
        mHeaders = headers;
        // Clears any pending seek for the previous source so it does not carry over to the new
        // one.
        mSeekWhenPrepared = 0;
        mContentType = contentType;
        if (mUri.getScheme() != null && !mUri.getScheme().equalsIgnoreCase(FILE_TYPE)) {
            // Initiate Impression Monitoring
            if (mImpressionMonitorInstance != null) {
                mImpressionMonitorInstance.initWithPlayer(this);
            } else {
                mImpressionMonitorInstance = new OPYImpressionMonitor();
                mImpressionMonitorInstance.initWithPlayer(this);
            }
        }
        openVideo();
        NMPLog.d(TAG, "Leave");
    }

    /*
    * Release resources associated with stream and clear all status
    */
    public void stopPlayback() {
        NMPLog.i(TAG, "Enter");
        // Does nothing without a player. Otherwise the player is released and nulled, so the next
        // setVideo* call creates a new one in setupMediaPlayer.
        if (mMediaPlayer != null) {
            if (mOCInstance != null) {
                mOCInstance.stopDetection();
            } else {
                NMPLog.e(TAG, "Output controller has NOT be successfully initialized.");
            }
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCaptionRenderer.reset();
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Releases the audio focus that openVideo requested. Both calls pass a null listener.
            am.abandonAudioFocus(null);
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
            mSeekWhenPrepared = 0;
            mCanPause = false;
            mCanSeekForward = false;
            mCanSeekBack = false;
            // Sent through mPlaybackListener after the state reset, so listeners already see IDLE.
            mPlaybackListener.onPlayback(PLAYBACK_EVENT_ABORT, 0);
        }
        NMPLog.i(TAG, "Leave");
    }

    /**
     * Sets ERROR and calls mErrorListener so that the usual error listeners run. mMediaPlayer may
     * be null here if the NMPMediaPlayer constructor failed.
     */
    private void handleOpenVideoError(Exception ex) {
        NMPLog.w(TAG, "Unable to open content: " + mUri);
        NMPLog.w(TAG, "Error message: " + ex.getMessage());
        NMPLog.w(TAG, "Error: " + ex.toString());
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    private void openVideo() {
        NMPLog.d(TAG, "Enter");
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested on every open, before the player is set up, and even when the
        // open later fails.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        try {
            // Create the NMPMediaPlayer instance if required and assign listeners
            setupMediaPlayer();
            // Per-source state is reset after the player reset and before the new source is
            // configured.
            mCurrentBufferPercent = 0;
            mSubtitleTrack = -1;

            // Set debug log for protocol, core and renderer
            mMediaPlayer.setDebugLogs(mProtocolLog, mCoreLog, mRendererLog);

            //Set maximum bandwidth
            mMediaPlayer.setMaxBandwidth(mMaxBandWidth);
            mMediaPlayer.setMaxResolution(mMaxResolution.first, mMaxResolution.second);

            // A negative cached timeout is never sent, so the player keeps its own timeout.
            if (mSourceTimeout >= 0) {
                mMediaPlayer.setSourceTimeout(mSourceTimeout);
            }

            // Taken just before setDataSource, so the time to video start includes setting the
            // data source.
            mTimeSetUrl = System.currentTimeMillis();

            mMediaPlayer.setDataSource(mContext, mUri,
                    mHeaders, mContentType);

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Reached only when every call above succeeded. Any IOException or RuntimeException
            // skips it and leaves the view in ERROR.
            mCurrentState = STATE_PREPARING;
        } catch (IOException | RuntimeException ex) {
            handleOpenVideoError(ex);
        }

        // Draw the watermark on non-production builds
        if (!NMPSDK.isProductionBuild()) {
            setupWatermark();
        }

        // Add overlay for trial SDK
        if (NMPSDK.isUsingTrialLicense()) {
            setupTrialOverlay();
        }

        // Start device output detection
        if (mOCInstance != null) {
            mOCInstance.startDetection();
            NMPLog.i(TAG, "OutputControl->startDetection");
        }

        NMPLog.d(TAG, "Leave");
    }

    /**
     * Creates the player on the first open and registers the view's internal callbacks. On later
     * opens it stops detection, stops and resets the player and resets captions. In both cases it
     * reapplies track-down settings and the surface.
     */
    private void setupMediaPlayer() {
        NMPLog.d(TAG, "Enter");
        if (mMediaPlayer == null) {
            try {
                // Create NMPMediaPlayer instance
                mMediaPlayer = new NMPMediaPlayer(mContext);

                // Register the callbacks of the media player
                NMPLog.d(TAG, "register listeners to NMPMediaPlayer instance");
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
                mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
                // The encrypted and usage-rules listeners are the user's own objects, passed
                // straight through. The other callbacks are the view's internal wrappers.
                mMediaPlayer.setOnUsageRulesListener(mOnUsageRulesListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnTimedMetaDataAvailableListener(
                        mTimedMetadataAvailableListener);
                mMediaPlayer.setOnEncryptedListener(mOnEncryptedListener);
                mMediaPlayer.setSourceMetadataListener(mSourceMetadataListener);
            } catch (RuntimeException ex) {
                NMPLog.e(TAG, "Leave create NMPMediaPlayer failed... " + ex.getMessage());
                // Rethrown so that openVideo's catch puts the view into ERROR and notifies the
                // error listeners.
                throw ex;
            }
        } else {
            if (mOCInstance != null) {
                mOCInstance.stopDetection();
                NMPLog.i(TAG, "Reset MediaPlayer instance & Stop OC Detection");
            }
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mCaptionRenderer.reset();
            NMPLog.i(TAG, "mMediaPlayer instance is already created and try to reset...");
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setTrackDown(mTrackDownEnabled);
            mMediaPlayer.setTrackDownThreshold(mTrackDownRatio);

            // Without a holder the surface is given later by surfaceCreated. The current surface
            // size is pushed here because no surfaceChanged call follows for a surface that
            // already exists.
            if (mSurfaceHolder != null) {
                // Set the display
                mMediaPlayer.setDisplay(mSurfaceHolder);
                int width = mSurfaceHolder.getSurfaceFrame().width();
                int height = mSurfaceHolder.getSurfaceFrame().height();
                NMPLog.i(TAG, "surface width and height: " + width + " x " + height);
                mMediaPlayer.surfaceChanged(width, height);
            } else {
                // The surface info is passed later, once the surface is created
                NMPLog.w(TAG, "mSurfaceHolder is null instance and pass surface info later ...");
            }
        }
        NMPLog.d(TAG, "Leave");
    }

    public void setMediaController(MediaController controller) {
        // The old controller is hidden before being replaced, so it is not left showing.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        // Binding needs an existing player. With none, the controller is only stored. It is
        // enabled only in a playback state.
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * The player starts only if read permission for the current URI is granted. Otherwise the view
     * enters ERROR and the error listener gets MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO, and
     * the caller must stop there.
     */
    private boolean checkAndStartPlay() {

        boolean ok = false;
        if (DevicePermissions.isReadPermissionGranted(mContext, mUri.toString())) {
            ok = true;
            // Captions start together with the player so that cues follow playback.
            mMediaPlayer.start();
            mCaptionRenderer.start();
            mCurrentState = STATE_PLAYING;
        } else {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    MediaPlayer.MEDIA_ERROR_IO);

        }
        return ok;
    }

    @Override
    public void start() {
        NMPLog.i(TAG, "Enter");

        // The target is set first, so a start() before preparation is remembered and the prepared
        // callback starts playback later.
        mTargetState = STATE_PLAYING;

        // Ensure detection is active
        if (mOCInstance != null) {
            mOCInstance.startDetection();
        } else {
            NMPLog.e(TAG, "Output controller has NOT be successfully initialized.");
        }

        // Outside playback state, or when already PLAYING, nothing more happens here.
        if (isInPlaybackState()) {
            if (mCurrentState != STATE_PLAYING) {
                if (mOCInstance != null) {
                    // When the controller's access state equals 4, the player is not started but
                    // mCurrentState becomes PAUSED. PLAYBACK_EVENT_PLAY is sent only in the
                    // controller branch, after a successful start.
                    if (mOCInstance.getAccessState() == 4) {
                        NMPLog.w(TAG, "Output is blocked, disconnect output device");
                        mCurrentState = STATE_PAUSED;
                    } else {
                        // A false result means the view is already in ERROR and the error
                        // listeners have run, so the method returns without further logging.
                        if (!checkAndStartPlay())
                            return;
                        mPlaybackListener.onPlayback(PLAYBACK_EVENT_PLAY, 0);
                    }
                } else {
                    if (!checkAndStartPlay())
                        return;
                }
            }
        }
        NMPLog.i(TAG, "Leave");
    }

    @Override
    public void pause() {
        NMPLog.i(TAG, "Enter");
        // The player is paused only when it is actually playing. The target state and the PAUSE
        // event are updated and sent in every case, even with no player.
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCaptionRenderer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
        mPlaybackListener.onPlayback(PLAYBACK_EVENT_PAUSE, 0);
        NMPLog.i(TAG, "Leave");
    }

    /**
     * Like start, but it calls the player directly with no permission check, no startDetection and
     * no PLAY event, and it starts the player even when already PLAYING.
     */
    public void resume() {
        NMPLog.i(TAG, "Enter");
        mTargetState = STATE_PLAYING;
        if (isInPlaybackState()) {
            if (mOCInstance != null) {
                if (mOCInstance.getAccessState() == 4) {
                    NMPLog.w(TAG, "Output is blocked, disconnect output device");
                    mCurrentState = STATE_PAUSED;
                } else {
                    mMediaPlayer.start();
                    mCaptionRenderer.start();
                    mCurrentState = STATE_PLAYING;
                }
            } else {
                mMediaPlayer.start();
                mCaptionRenderer.start();
                mCurrentState = STATE_PLAYING;
            }
        }
        NMPLog.i(TAG, "Leave");
    }

    @Override
    public int getDuration() {
        // Returns -1 outside playback state, so callers cannot tell that case from an unknown
        // stream duration.
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }

        return -1;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 while idle, preparing or in error.
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        NMPLog.i(TAG, "Enter with msec : " + msec);
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mCaptionRenderer.clean();
            mSeekWhenPrepared = 0;
            mPlaybackListener.onPlayback(PLAYBACK_EVENT_SEEKING, 0);
        } else {
            mSeekWhenPrepared = msec;
        }
        NMPLog.i(TAG, "Leave");
    }

    @Override
    public boolean isPlaying() {
        // Reads the view's state, not the player's, so a stream that is PAUSED because of the
        // output-control branch reports false.
        return isInPlaybackState() && (mCurrentState == STATE_PLAYING);
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last percentage reported for this player, or 0 when no player exists.
        if (mMediaPlayer != null) {
            return mCurrentBufferPercent;
        }
        return 0;
    }

    private boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED pass this check. Every playback control
        // relies on it before touching mMediaPlayer.
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    public Date getCurrentDate() {
        // Returns null when no player exists.
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentDate();
        } else {
            return null;
        }
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 when no player exists.
        int sessionId = 0;

        if (mMediaPlayer != null) {
            sessionId = mMediaPlayer.getAudioSessionId();
        }

        return sessionId;
    }

    /**
     * Allow calculation of time to first frame from time to set URL until time we rendered the
     * first frame
     *
     * @return the milliseconds to start
     */
    public long getTimeToVideoStart() {
        NMPLog.d(TAG, "Time to start :" + (mTimeFirstFrameRendered - mTimeSetUrl));
        // Example: URL set at 1000 ms and first frame at 1750 ms gives 750. Before any
        // render-start info since construction, mTimeFirstFrameRendered is 0 and the result is
        // negative.
        return mTimeFirstFrameRendered - mTimeSetUrl;
    }

    /**
     * The prepared, completion, error, info and seek listeners are only stored. The internal
     * wrappers read them at callback time, so they can be swapped at any point.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        NMPLog.v(TAG, "Enter");
        mOnCompletionListener = listener;
        NMPLog.v(TAG, "Leave");
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * The player holds this listener itself, so it is pushed now if a player exists and again when
     * setupMediaPlayer creates one.
     */
    public void setOnEncryptedListener(OnEncryptedListener listener) {
        mOnEncryptedListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnEncryptedListener(mOnEncryptedListener);
        }
    }

    public void setOnTimedMetaDataAvailableListener(
            NMPMediaPlayer.OnNMPTimedMetadataAvailableListener listener) {
        mOnTimedMetadataAvailableListener = listener;
    }

    public void setOnOutputControlListener(OutputControlListener listener) {
        mOnOutputControlListener = listener;
    }

    @Override
    public void setOnUsageRulesListener(OnUsageRulesListener mOnUsageRulesListener) {
        this.mOnUsageRulesListener = mOnUsageRulesListener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnUsageRulesListener(mOnUsageRulesListener);
        }
    }

    @Override
    public void routerStatusChanged(int routerId, boolean isConnected, boolean isSecure) {
        // Ignored without a player. Router state is not cached for a later one.
        if (mMediaPlayer != null) {
            mMediaPlayer.routerStatusChanged(routerId, isConnected, isSecure);
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * Add a listener that will get called whenever the video size is detected or changed
     *
     * @param listener a {@link MediaPlayer.OnVideoSizeChangedListener}
     */
    public void addOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        // The contains check uses equals, so an equal listener is refused with a warning rather
        // than called twice.
        if (!mOnVideoSizeChangedListenerList.contains(listener)) {
            mOnVideoSizeChangedListenerList.add(listener);
        } else {
            NMPLog.w(TAG, "Attempted to add previously registered listener to " + TAG + ".");
        }
    }

    /**
     * Remove a listener previously added.  Notifications will stop to be sent to this listener
     *
     * @param listener a {@link MediaPlayer.OnVideoSizeChangedListener} item that was previously added
     */
    public void removeOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        // A listener that was never added is only logged.
        if (mOnVideoSizeChangedListenerList.contains(listener)) {
            mOnVideoSizeChangedListenerList.remove(listener);
        } else {
            NMPLog.w(TAG, "Attempted to remove non-existant listener from " + TAG + ".");
        }
    }

    /**
     * seekable range is array [from, to]
     *
     * @return long array [from, to] for seekable range if current player support,
     * null for non-support.
     */
    public long[] getSeekableRangeInfo() {
        // Returns null when no player exists, as well as when the player does not support seekable
        // ranges.
        return (mMediaPlayer != null) ? mMediaPlayer.getSeekableRangeInfo() : null;
    }

    public void setDebugLogs(int protocolLog, int coreLog, int rendererLog) {
        mProtocolLog = protocolLog;
        mCoreLog = coreLog;
        mRendererLog = rendererLog;
    }

    /**
     * Controls the maximum bandwidth we use for an ABR stream.
     *
     * @param bandWidth - The maximum bandwidth the ABR engine will attempt to use
     */
    @Override
    public void setMaxBandwidth(int bandWidth) {
        NMPLog.d(TAG, "Enter with bandWidth " + bandWidth);

        // Example: -5 or 0 is stored as 0. A live player gets the stored value at once, and
        // openVideo resends it for every new source.
        if (bandWidth > 0) {
            mMaxBandWidth = bandWidth;
        } else {
            mMaxBandWidth = 0;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setMaxBandwidth(mMaxBandWidth);
        }
        NMPLog.d(TAG, "Leave");
    }

    @Override
    public void setMaxResolution(int width, int height) {
        NMPLog.d(TAG, "Enter with width: " + width + " height:" + height);
        // A negative size is rejected and the previous limit is kept. Zero is accepted.
        if (width < 0 || height < 0) {
            NMPLog.e(TAG, "Invalid width:" + width + " or height: " + height);
            return;
        }
        mMaxResolution = new Pair<>(width, height);
        if (mMediaPlayer != null) {
            mMediaPlayer.setMaxResolution(width, height);
        }
        NMPLog.d(TAG, "Leave");
    }

    public void setVideoScalingMode(int mode) {
        // Any other mode throws IllegalArgumentException. Without a surface view, as with the
        // no-arg constructor, the mode is only stored and no notification is sent.
        if (mode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                || mode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            mScalingMode = mode;
            if (mSurfaceView != null) {
                mSurfaceView.setVideoScalingMode(mScalingMode);
                if (mCaptionRenderer != null) {
                    mCaptionRenderer.setVideoScalingMode(mScalingMode);
                }
                notifyScalingModeChanged();
            }
        } else {
            throw new IllegalArgumentException("Scaling mode " + mode + " is not supported");
        }
    }

    public int getVideoScalingMode() {
        return mScalingMode;
    }

    @Override
    public void setSourceTimeout(int timeout) {
        NMPLog.d(TAG, "Enter with timeout " + timeout);

        // Example: -7 is stored as -1 and not sent to the player. openVideo also skips it, so the
        // player keeps whatever timeout it had.
        if (timeout >= 0) {
            mSourceTimeout = timeout;
        } else {
            mSourceTimeout = -1; //default
        }

        if (mMediaPlayer != null && mSourceTimeout >= 0) {
            mMediaPlayer.setSourceTimeout(mSourceTimeout);
        }
        NMPLog.d(TAG, "Leave");
    }

    @Override
    public int getSourceTimeout() {
        NMPLog.d(TAG, "Enter");
        // When a player exists the cache is refreshed from it. Otherwise the last stored value,
        // possibly -1, is returned.
        if (mMediaPlayer != null) {
            mSourceTimeout = mMediaPlayer.getSourceTimeout();
        } //else keep the cached value
        NMPLog.d(TAG, "Leave with timeout: " + mSourceTimeout + " seconds.");
        return mSourceTimeout;
    }

    public int getMaxBandWidth() {
        return mMaxBandWidth;
    }

    public NMPTrackInfo[] getNMPTrackInfo() {
        // Returns null when no player exists.
        NMPTrackInfo[] nmpTrackInfoList = null;
        NMPLog.v(TAG, "Enter");

        if (mMediaPlayer != null) {
            NMPLog.v(TAG, "Player exists, retrieve NMPTrackInfo from media player.");
            nmpTrackInfoList = mMediaPlayer.getNMPTrackInfo();
        }

        NMPLog.v(TAG, "Leave");

        return nmpTrackInfoList;
    }

    public void selectTrack(int trackId) {
        NMPLog.v(TAG, "Enter");

        // A negative index is refused. An index at or beyond the player's track count is ignored
        // silently.
        if (trackId < 0) {
            NMPLog.e(TAG, "Leave with invalid track index");
            return;
        }

        if (mMediaPlayer == null) {
            NMPLog.w(TAG, LEAVE_INVALID_MEDIAPLAYER);
            return;
        }

        NMPTrackInfo[] nmpTrackInfoList = mMediaPlayer.getNMPTrackInfo();
        if (nmpTrackInfoList != null && trackId < nmpTrackInfoList.length) {
            // Only one subtitle track is kept. Example: with subtitle 3 active, selecting subtitle
            // 5 first deselects 3 (resetting the caption renderer), then records 5 and selects it.
            if (nmpTrackInfoList[trackId].getTrackType() == NMPTrackInfo.TRACK_TYPE_TIMEDTEXT) {
                if (mSubtitleTrack != -1) {
                    deselectTrack(mSubtitleTrack);
                }
                mSubtitleTrack = trackId;
            } else if (nmpTrackInfoList[trackId].getTrackType() == NMPTrackInfo.TRACK_TYPE_AUDIO) {
                // An audio track that is already active is not selected again. Other track types
                // go straight to the player.
                if (nmpTrackInfoList[trackId].isActive()) {
                    NMPLog.w(TAG, "Leave with SDK ignore select already actived audio track " +
                            nmpTrackInfoList[trackId].getLanguage() + " " + nmpTrackInfoList[trackId].getName());
                    return;
                }
            }
            mMediaPlayer.selectTrack(trackId);
        }

        NMPLog.v(TAG, "Leave");
    }

    public void deselectTrack(int trackId) {
        NMPLog.v(TAG, "Enter");

        // Mirrors selectTrack's bounds checks.
        if (trackId < 0) {
            NMPLog.e(TAG, "Leave with invalid track index");
            return;
        }

        if (mMediaPlayer == null) {
            NMPLog.w(TAG, LEAVE_INVALID_MEDIAPLAYER);
            return;
        }

        NMPTrackInfo[] nmpTrackInfoList = mMediaPlayer.getNMPTrackInfo();
        if (nmpTrackInfoList != null && trackId < nmpTrackInfoList.length) {
            // Deselecting a subtitle resets the caption renderer and clears mSubtitleTrack before
            // the player call.
            if ((nmpTrackInfoList[trackId].getTrackType() == NMPTrackInfo.TRACK_TYPE_TIMEDTEXT)) {
                mCaptionRenderer.reset();
                mSubtitleTrack = -1;
            } else if (nmpTrackInfoList[trackId].getTrackType() == NMPTrackInfo.TRACK_TYPE_AUDIO) {
                NMPLog.w(TAG, "Leave with SDK ignore deselect audio track");
                return;
            }
            mMediaPlayer.deselectTrack(trackId);
        }

        NMPLog.v(TAG, "Leave");
    }

    public void setTrackDown(boolean enabled) {
        NMPLog.i(TAG, "Enter with eanbled: " + enabled);
        // Cached so that setupMediaPlayer reapplies it to every new or reset player.
        mTrackDownEnabled = enabled;
        if (mMediaPlayer != null) {
            mMediaPlayer.setTrackDown(enabled);
        }
        NMPLog.i(TAG, "Leave");
    }

    public boolean isTrackDownEnabled() {
        return mTrackDownEnabled;
    }

    public void setTrackDownThreshold(float downRatio) {

        // NaN becomes 1.0 and the result is clamped to [0, 1]. For example, 1.5 gives 1.0 and -0.2
        // gives 0.0.
        if (Float.isNaN(downRatio)) {
            mTrackDownRatio = 1.0f;
        } else {
            mTrackDownRatio = downRatio;
        }

        if (mTrackDownRatio < 0.0f) {
            mTrackDownRatio = 0.0f;
        } else if (mTrackDownRatio > 1.0f) {
            mTrackDownRatio = 1.0f;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setTrackDownThreshold(mTrackDownRatio);
        }
    }

    public float getTrackDownThreshold() {
        return mTrackDownRatio;
    }

    // Setup the listener to get the source metadata
    private SourceMetadataListener mSourceMetadataListener = new SourceMetadataListener() {
        @Override
        public void onMetadataChanged(String metadata) {
            notifySourceMetadataChanged(metadata);
        }
    };

    public boolean addSubtitleSource(String path, String mimeType, String language) {
        NMPLog.d(TAG, "Enter with xLanguage: " + language + " , url:" + path);
        // Returns false before the first setVideo* call and after stopPlayback, because both leave
        // mMediaPlayer null.
        if (mMediaPlayer == null) {
            NMPLog.w(TAG, "Leave failed because mMediaPlayer is null.");
            return false;
        }

        return mMediaPlayer.addSubtitleSource(path, mimeType, language);
    }

    public boolean addSubtitleSource(byte[] data, String mimeType, String language) {
        NMPLog.d(TAG, "Enter with xLanguage: " + language + " , mimeType:" + mimeType);
        // Same rule as the path variant. The bytes are passed on only when a player exists.
        if (mMediaPlayer == null) {
            NMPLog.w(TAG, "Leave failed because mMediaPlayer is null.");
            return false;
        }

        return mMediaPlayer.addSubtitleSource(data, mimeType, language);
    }

    public int getBufferSize() {
        // Returns the field's initial value of 60, since no method here changes it.
        return mBufferSize;
    }

    /**
     * Adds the watermark once, after the surface child, so it draws on top, aligned to the
     * top-right corner.
     */
    private void setupWatermark() {
        if (!mWatermarkSet) {
            ImageView watermarkIv = new ImageView(getContext());
            Bitmap image = WatermarkData.getImage();
            watermarkIv.setImageBitmap(image);
            addView(watermarkIv);
            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            watermarkIv.setLayoutParams(layoutParams);
            mWatermarkSet = true;
        }
    }

    /**
     * Adds the trial image once, at 20% opacity, aligned to all four parent edges so it spans the
     * whole view above the video.
     */
    private void setupTrialOverlay() {
        if (!mTrialOverlaySet) {
            ImageView trialImg = new ImageView(getContext());
            Bitmap image = TrialOverlayData.getImage();
            trialImg.setImageBitmap(image);
            trialImg.setAlpha(0.2f);
            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            trialImg.setLayoutParams(layoutParams);
            addView(trialImg);
            mTrialOverlaySet = true;
        }
    }

    /**
     * Implemented by mSourceMetadataListener and handed to the player in setupMediaPlayer.
     */
    interface SourceMetadataListener {
        void onMetadataChanged(String metadata);
    }

    public interface OnScalingModeChangedListener {
        void onScalingModeChanged(int scalingmode);
    }

    public interface OnPlaybackListener {
        boolean onPlayback(int eventtype, int position);
    }

    public void addEventListener(int eventType, Object listener) {
        NMPLog.i(TAG, "Enter");
        // The event type is not checked against the NMP_EVENT_TYPE constants. A listener equal to
        // one already in the list is ignored, and a first listener creates the list.
        if (mEventMap.containsKey(eventType)) {
            if (!mEventMap.get(eventType).contains(listener)) {
                mEventMap.get(eventType).add(listener);
            }
        } else {
            ArrayList<Object> listeners = new ArrayList<>();
            listeners.add(listener);
            mEventMap.put(eventType, listeners);
        }
        NMPLog.i(TAG, "Leave");
    }

    public void removeEventListener(int eventType, Object listener) {
        NMPLog.i(TAG, "Enter");

        if (mEventMap.containsKey(eventType)) {
            // Removing the last listener leaves an empty list in the map. The dispatch loops then
            // simply find nothing to call.
            mEventMap.get(eventType).remove(listener);
        }
        NMPLog.i(TAG, "Leave");
    }

    public void addTagListener(List<String> tagsToListenFor, NMPTagListener listener) {

        // Duplicates are found by identity. Example: adding the same listener again with different
        // tags is ignored, and the original tag list stays.
        if (!checkTagsListenerExist(listener)) {
            mMetadataListenersList.add(new Pair<>(tagsToListenFor, listener));
        }
    }

    public void removeTagListener(NMPTagListener listener) {

        Pair<List<String>, NMPTagListener> pairToBeRemoved = null;

        // Find if this listener exists
        if (!mMetadataListenersList.isEmpty()) {
            // Matches by identity. addTagListener prevents duplicates, so at most one pair
            // matches.
            for (Pair<List<String>, NMPTagListener> pair : mMetadataListenersList) {
                if (pair.second == listener) {
                    pairToBeRemoved = pair;
                }
            }
        }

        // Remove that listener
        if (pairToBeRemoved != null) {
            mMetadataListenersList.remove(pairToBeRemoved);
        }
    }

    public void clearTagListeners() {
        mMetadataListenersList.clear();
    }

    // Do the processing and notification of metadata since it is source specific
    private void notifySourceMetadataChanged(String metadatablock) {
        NMPLog.i(TAG, "Got source metadata changed event");

        // Don't process unless we have an interested listener and data
        if (mMetadataListenersList.isEmpty() || metadatablock.isEmpty()) {
            return;
        }

        // Format example is TYPE DATA
        String metadataType;
        String metadataItem;

        // Get the type from the start of the block and the rest is data
        int firstSpace = metadatablock.indexOf(" ");
        if (firstSpace < 0) {
            firstSpace = metadatablock.length();
        }
        metadataType = metadatablock.substring(0, firstSpace).trim();
        metadataItem = metadatablock.substring(firstSpace).trim();

        // Notify any listeners that match
        for (Pair<List<String>, NMPTagListener> pair : mMetadataListenersList) {

            NMPTagListener listener = pair.second;
            List<String> listeningTags = pair.first;

            // Get any tags we may be interested in
            String parsed = new HLSCustomDataExtractor(metadataType, metadataItem,
                    listeningTags).parse();

            // If we have something to send send it
            if (!parsed.isEmpty()) {
                listener.onTags(parsed);
            }
        }
    }

    // Check if this exact listener is already in the list
    private boolean checkTagsListenerExist(NMPTagListener listener) {
        // Scans the whole list even after a match. Any identical listener reference counts as a
        // match, whatever its tags.
        boolean existsInList = false;

        if (!mMetadataListenersList.isEmpty()) {
            for (Pair<List<String>, NMPTagListener> pair : mMetadataListenersList) {
                if (pair.second == listener) {
                    existsInList = true;
                }
            }
        }
        return existsInList;
    }
}
