/*
 * Plays a video ad inside the host's ad frame with ExoPlayer and reports progress and errors to a
 * PlayerCallback. start resolves the ad URL on a worker thread, following redirects and finding
 * the format from the file extension or Content-Type. It posts the built MediaSource back to the
 * main looper and, if that load is still current by loadGeneration, prepares and plays it. While
 * playing, a main-looper task reports the position every 500 ms and uses ProgressValidator to flag
 * a stall. Player calls are null-checked, so after release or a failed construction they do
 * nothing.
 */
package net.ixvino.artisdk.impl.player;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import net.ixvino.artisdk.R;
import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.hdk.AdCoverView;
import net.ixvino.artisdk.impl.hdk.HdkWebView;
import net.ixvino.artisdk.impl.hdk.HdkWebViewListener;
import net.ixvino.artisdk.impl.loading.LoadingSpinner;
import net.ixvino.artisdk.impl.prefs.PrefsStore;
import net.ixvino.artisdk.impl.util.HttpUtils;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.ProgressValidator;

public class VideoPlayer {

    private static final String TAG = "HDK:: "+VideoPlayer.class.getSimpleName();

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private boolean savedPlayWhenReady;
    /**
     * The callback of the latest load(); notifyReady and notifyError read it when their posted
     * task runs, so release() clearing it drops pending results.
     */
    private SourceCallback callback = null;

    private Timeline.Window window;
    private Timeline.Period period;

    private int windowIndex;
    /**
     * Mirrors the last play or pause request, not ExoPlayer's actual state, so buffering still
     * counts as playing.
     */
    private boolean playing;

    private static final int MONITOR_INTERVAL_MS = 500;

    private Context context;
    private PlayerCallback playerCallback;
    private HdkWebView hdkWebView;
    private LoadingSpinner loadingSpinner;
    private String videoUrl;
    /**
     * Counts start and stop calls, so a source that resolves after a later start or stop is
     * dropped.
     */
    private int loadGeneration;
    /**
     * Set by onPause only when the ad was playing, so onResume restarts only that playback.
     */
    private boolean resumeOnForeground;
    /**
     * Checked by each monitor run; clearing it together with removeCallbacks ends the 500 ms
     * chain.
     */
    private boolean monitoring;
    private ProgressValidator progressValidator;
    /**
     * Main-looper handler, so monitor runs happen on the main thread with the views and the posted
     * load results.
     */
    private final Handler monitorHandler = new Handler(Looper.getMainLooper());
    private final Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            monitorProgress();
        }
    };

    public interface SourceCallback {
        void onSourceReady(MediaSource mediaSource);

        void onError(String error);
    }

    /**
     * Builds the ExoPlayer with adaptive track selection and a data source factory carrying a user
     * agent and bandwidth meter, then binds it to the view. Any exception, including a null view,
     * is logged and leaves player null.
     */
    public VideoPlayer(Context context, PlayerView playerView) {
        try {
            this.playerView = playerView;
            this.playerView.requestFocus();
            this.playerView.hideController();

            savedPlayWhenReady = false;

            dataSourceFactory = new DefaultDataSourceFactory(context, Util.
                    getUserAgent(context,
                            VideoPlayer.class.getSimpleName()),
                    new DefaultBandwidthMeter.Builder(context).build());

            window = new Timeline.Window();
            period = new Timeline.Period();

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

            this.playerView.setPlayer(player);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The ad player of an AdController. Fills the host's ad frame with the (hidden) player view, a
     * loading spinner and, on top, the HDK plugin's web view, whose hdk:// messages go to
     * hdkListener; the plugin page starts loading at once.
     */
    public VideoPlayer(Context context, AMInitParams initParams, PlayerCallback playerCallback,
                       HdkWebViewListener hdkListener) {
        this(context, createPlayerView(context));
        this.context = context;
        this.playerCallback = playerCallback;

        // The host view must contain ad_video_frame; children are added as player, spinner, then
        // web view, so the web view draws on top.
        ViewGroup frame = (ViewGroup) initParams.getTargetUIView().findViewById(R.id.ad_video_frame);

        // The view stays hidden until start() shows it, and no playback controls are shown.
        if (playerView != null) {
            playerView.setUseController(false);
            playerView.setVisibility(View.GONE);
            frame.addView(playerView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ImageView spinnerView = new ImageView(context);
        spinnerView.setImageResource(android.R.drawable.ic_popup_sync);
        spinnerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frame.addView(spinnerView, spinnerParams);
        loadingSpinner = new LoadingSpinner(spinnerView);

        hdkWebView = new HdkWebView(context);
        hdkWebView.init(initParams);
        hdkWebView.setAdCoverWebViewListener(hdkListener);
        frame.addView(hdkWebView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hdkWebView.loadPlugin();

        // Registered only if the player exists; READY hides the spinner, ENDED runs
        // onPlaybackEnded, and a playback error stops monitoring before it is reported.
        addEventListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    loadingSpinner.hide();
                } else if (state == Player.STATE_ENDED) {
                    onPlaybackEnded();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                pauseMonitoring();
                loadingSpinner.hide();
                reportError("Ad video playback FAILED: " + error.getMessage());
            }
        });
    }

    /**
     * Null when the view cannot be built; the player is then not created either and every player
     * call is a no-op, while the plugin view still works.
     */
    private static PlayerView createPlayerView(Context context) {
        try {
            return new PlayerView(context);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Errors are dropped when no PlayerCallback is set, as with the two-argument constructor.
     */
    private void reportError(String error) {
        if (playerCallback != null) {
            playerCallback.onError(error);
        }
    }

    /**
     * Sends a last update with position equal to duration, e.g. 15000 ms gives (15.0, 15.0), so
     * the listener sees the full length although the monitor last ran up to 500 ms earlier. The
     * duration > 0 check skips ExoPlayer's negative unset duration.
     */
    private void onPlaybackEnded() {
        pauseMonitoring();
        long duration = getDuration();
        if (duration > 0 && playerCallback != null) {
            playerCallback.onTimeUpdate(duration / 1000f, duration / 1000f);
        }
        playing = false;
        setKeepScreenOn(false);
    }

    /**
     * Sends the position each interval while the ad plays. Progress that stays put for the ad
     * play timeout (PrefsStore, seconds) while playback is wanted is an error, and monitoring
     * stops; while paused the stall clock is held.
     */
    private void monitorProgress() {
        // Guard for a run already queued when monitoring stopped, or one running after release.
        if (!monitoring || player == null) {
            return;
        }
        float position = getCurrentPosition();
        long duration = getDuration();
        // Times go out in seconds: 3500 ms of 15000 ms is sent as 3.5 and 15.0.
        if (duration > 0 && playerCallback != null) {
            playerCallback.onTimeUpdate(position / 1000f, duration / 1000f);
        }
        // While not playing, force resets the stall clock, so a pause never counts toward the
        // timeout.
        if (progressValidator.isStalled(position, !isPlaying())) {
            pauseMonitoring();
            reportError("Ad video progress stalled at " + position / 1000f + " s");
            return;
        }
        // Re-posts itself; only this line and resumeMonitoring schedule the task.
        monitorHandler.postDelayed(monitorTask, MONITOR_INTERVAL_MS);
    }

    /**
     * The ad to play on the next start().
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Shows the player, resolves the ad URL and plays it. Errors go to the PlayerCallback.
     */
    public void start() {
        if (player == null) {
            reportError("Ad video player is not available");
            return;
        }
        if (videoUrl == null || videoUrl.isEmpty()) {
            reportError("Ad Video URL is EMPTY");
            return;
        }
        // The number this load owns; stop, release or a later start bump the counter so this
        // load's callbacks return early.
        final int generation = ++loadGeneration;
        setVisibility(View.VISIBLE);
        loadingSpinner.show();
        load(videoUrl, new SourceCallback() {
            @Override
            public void onSourceReady(MediaSource mediaSource) {
                if (generation != loadGeneration || player == null) {
                    return;
                }
                // prepare comes before play, and monitoring starts last because resumeMonitoring
                // requires isPlaying to be true.
                prepare(mediaSource);
                play();
                setKeepScreenOn(true);
                resumeMonitoring();
            }

            @Override
            public void onError(String error) {
                if (generation != loadGeneration) {
                    return;
                }
                loadingSpinner.hide();
                reportError("Ad video load FAILED: " + error);
            }
        });
    }

    /**
     * Stops playback and hides the player; a load still in progress is dropped.
     */
    public void stop() {
        // Invalidates the load begun by start() so its result cannot start playback after the
        // stop.
        loadGeneration++;
        pauseMonitoring();
        pause();
        if (player != null) {
            player.stop();
        }
        setKeepScreenOn(false);
        setVisibility(View.GONE);
        if (loadingSpinner != null) {
            loadingSpinner.hide();
        }
    }

    /**
     * Relative volume change in percent, e.g. -10.
     */
    public void setVolumeDelta(float percentageDelta) {
        adjustVolume(percentageDelta);
    }

    /**
     * Current position in milliseconds.
     */
    public float getPosition() {
        return getCurrentPosition();
    }

    public AdCoverView getAdCoverView() {
        return hdkWebView;
    }

    /**
     * Places the player and the plugin view at the given rectangle of the ad frame and shows the
     * plugin view; an empty rectangle means the whole frame.
     */
    public void setBounds(Rect bounds) {
        // Example: Rect(10, 20, 330, 200) sizes both views 320 x 180 with a left margin of 10 and
        // a top margin of 20.
        applyBounds(playerView, bounds);
        applyBounds(hdkWebView, bounds);
        if (hdkWebView != null) {
            hdkWebView.setVisibility(View.VISIBLE);
            hdkWebView.bringToFront();
            hdkWebView.setCustomFrame(bounds);
        }
    }

    /**
     * Margins apply only for MarginLayoutParams, which the RelativeLayout params set in the
     * constructor are; views without layout params are skipped.
     */
    private static void applyBounds(View view, Rect bounds) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        boolean whole = bounds == null || bounds.isEmpty();
        params.width = whole ? ViewGroup.LayoutParams.MATCH_PARENT : bounds.width();
        params.height = whole ? ViewGroup.LayoutParams.MATCH_PARENT : bounds.height();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = whole ? 0 : bounds.left;
            ((ViewGroup.MarginLayoutParams) params).topMargin = whole ? 0 : bounds.top;
        }
        view.setLayoutParams(params);
    }

    /**
     * Host activity paused: the ad is paused (and resumed by onResume if it was playing).
     */
    public void onPause() {
        // Monitoring is left running; with isPlaying false it forces the stall clock, so a
        // backgrounded ad is not reported as stalled.
        resumeOnForeground = isPlaying();
        if (resumeOnForeground) {
            pause();
        }
        if (hdkWebView != null) {
            hdkWebView.onPause();
        }
    }

    public void onResume() {
        if (hdkWebView != null) {
            hdkWebView.onResume();
        }
        if (resumeOnForeground) {
            resumeOnForeground = false;
            play();
        }
    }

    public void pauseMonitoring() {
        monitoring = false;
        monitorHandler.removeCallbacks(monitorTask);
    }

    /**
     * Restarts position reports, with a fresh stall clock, while an ad is playing.
     */
    public void resumeMonitoring() {
        // Does nothing unless an ad is playing and the context from the ad constructor is set,
        // since the timeout is read from PrefsStore.
        if (player == null || !isPlaying() || context == null) {
            return;
        }
        // Clears any queued run so only one monitor chain exists.
        pauseMonitoring();
        // The timeout is stored in seconds, e.g. 10 gives 10000 ms of unchanged progress before an
        // error.
        int timeoutMs = PrefsStore.getInstance(context).getAdPlayTimeout() * 1000;
        progressValidator = new ProgressValidator(System.currentTimeMillis(), timeoutMs);
        monitoring = true;
        monitorHandler.postDelayed(monitorTask, MONITOR_INTERVAL_MS);
    }

    /**
     * Maps an ExoPlayer content type to its source factory; anything not DASH, SmoothStreaming or
     * HLS is played as a progressive file such as MP4.
     */
    private MediaSource buildMediaSource(int type, Uri uri) {
        MediaSource mediaSource = null;
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                        .createMediaSource(uri);
                break;

            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                        .createMediaSource(uri);
                break;

            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
                break;

            case C.TYPE_OTHER:
            default:

                ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);

                // This is the MediaSource representing the media to be played.
                mediaSource = factory
                        .createMediaSource(uri);
                break;
        }
        return mediaSource;
    }

    public void addEventListener(Player.EventListener listener) {

        if(player != null) {
            player.addListener(listener);
        }
    }

    public void prepare(MediaSource mediaSource) {

        if(player != null) {
            player.prepare(mediaSource);
        }
    }

    public void addVideoListener(VideoListener listener) {

        if(player != null) {
            player.addVideoListener(listener);
        }
    }

    /**
     * Replaces the single stored callback and resolves the URL on a new thread, since the redirect
     * and content-type lookups make blocking network requests.
     */
    public void load(final String videoAssetUrl, SourceCallback callback) {
        this.callback = callback;
        Thread t = new Thread(
                new Runnable() {
                    public void run() {
                        loadSource(videoAssetUrl);
                    }
                });

        t.start();
    }

    /**
     * Follows redirects to the final URL (the original on failure) and infers the type from the
     * last path segment, e.g. .m3u8 as HLS or .mpd as DASH. When that gives nothing, it asks the
     * server, then builds the source. Any exception goes to onError with its message.
     */
    private void loadSource(String videoAssetUrl) {
        Uri uri = null;
        try {
            videoAssetUrl = HttpUtils.resolveRedirect(videoAssetUrl);

            uri = Uri.parse(videoAssetUrl);
            int type = Util.inferContentType(uri.getLastPathSegment());

            if (type == C.TYPE_OTHER) {
                type = detectContentType(videoAssetUrl);
            }

            MediaSource mediaSource = buildMediaSource(type, uri);
            notifyReady(mediaSource);
        } catch (Exception e) {
            notifyError(e.getMessage());
        }
    }

    /**
     * Any Content-Type containing mpeg in any case, such as application/x-mpegURL, is taken as
     * HLS. If the request fails, getContentType returns the link itself, so the URL text is
     * checked instead.
     */
    private int detectContentType(String assetUrl) {

        String contentType = HttpUtils.getContentType(assetUrl);
        if (contentType != null && contentType.toLowerCase().contains("mpeg")) {
            return C.TYPE_HLS;
        }

        return C.TYPE_OTHER;
    }

    public void setKeepScreenOn(boolean keepOn) {
        if(playerView != null) {
            playerView.setKeepScreenOn(keepOn);
        }
    }

    /**
     * Posts to the main looper so the callback, which prepares and plays the player, runs on the
     * main thread rather than the loader thread.
     */
    private void notifyReady(final MediaSource mediaSource) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    callback.onSourceReady(mediaSource);
                }
            }
        });
    }

    /**
     * Same main-looper hand-off as notifyReady, for failures.
     */
    private void notifyError(final String error) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Only sets playWhenReady; ExoPlayer starts once it is ready, and a call before prepare just
     * records the request.
     */
    public void play() {
        if(player != null) {
            playing = true;
            player.setPlayWhenReady(playing);
        }
    }

    public void pause() {
        if(player != null) {
            playing = false;
            player.setPlayWhenReady(playing);
        }
    }

    /**
     * Milliseconds; 0 once released.
     */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public long getDuration() {

        return player != null ? player.getDuration() : 0L;
    }

    public float getVolume() {

        return player != null ? player.getVolume() : 0f;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getBufferedPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    public void setSurfaceVisibility(int visibility) {

        if(playerView != null && playerView.getVideoSurfaceView() != null) {
            playerView.getVideoSurfaceView().setVisibility(visibility);
        }
    }

    /**
     * Clamped to 0..1 before it reaches ExoPlayer, e.g. 1.3 becomes 1.
     */
    public void setVolume(float volume) {
        if (player != null) {
            float newVolume = VolumeUtils.clamp(volume);
            player.setVolume(newVolume);

            Logger.debug(TAG, "setVolume("+newVolume+")");
        }
    }

    /**
     * Scales the current volume, e.g. 0.5 with -10 gives 0.45; a volume of 0 stays 0 for any
     * delta.
     */
    public void adjustVolume(float percentageDelta) {

        if (player != null) {
            float newVolume = getVolume();

            newVolume = VolumeUtils.adjustByPercent(newVolume, percentageDelta);

            setVolume(newVolume);
        }
    }

    public void setVisibility(int visibilityConstant) {
        if(playerView != null) {
            playerView.setVisibility(visibilityConstant);
        }
    }

    /**
     * Clears the callback and bumps the generation first so a running load cannot prepare a
     * released player. It then closes the plugin view, releases ExoPlayer and nulls it so every
     * later player call is a no-op. Errors are logged.
     */
    public void release() {
        try {

            callback = null;
            loadGeneration++;
            pauseMonitoring();
            if (hdkWebView != null) {
                hdkWebView.close();
            }

            if (player != null) {
                savedPlayWhenReady = player.getPlayWhenReady();
                windowIndex = player.getCurrentWindowIndex();
                player.release();
                player = null;
                trackSelector = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
