package net.ixvino.artisdk.impl.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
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

import net.ixvino.artisdk.impl.util.HttpUtils;
import net.ixvino.artisdk.impl.util.Logger;

/**
 * Wraps a SimpleExoPlayer bound to a PlayerView. Sources are resolved on a worker thread, and
 * results are delivered on the main thread.
 */
public class VideoPlayer {

    private static final String TAG = "HDK:: "+VideoPlayer.class.getSimpleName();

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private boolean savedPlayWhenReady;
    private SourceCallback callback = null;

    private Timeline.Window window;
    private Timeline.Period period;

    private int windowIndex;
    private boolean playing;

    public interface SourceCallback {
        void onSourceReady(MediaSource mediaSource);

        void onError(String error);
    }

    /**
     * A failure here is only logged and may leave player null. Every method guards against null,
     * so later calls become no-ops or return defaults.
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

            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);

            this.playerView.setPlayer(player);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Unknown types fall through to a progressive source.
     */
    private MediaSource buildMediaSource(int type, Uri uri) {
        MediaSource mediaSource = null;
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory), null)
                        .createMediaSource(uri);
                break;

            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory), null)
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
     * The work runs off the main thread because resolving and content-type detection do blocking
     * network I/O. A later load replaces the callback, so an earlier load's result reaches the
     * newer callback.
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

    private void loadSource(String videoAssetUrl) {
        Uri uri = null;
        try {
            // Redirects are resolved first so the type is inferred from the final URL's last path
            // segment.
            videoAssetUrl = HttpUtils.resolveRedirect(videoAssetUrl);

            uri = Uri.parse(videoAssetUrl);
            int type = Util.inferContentType(uri.getLastPathSegment());

            // A network request is made only when the path gives no type.
            if (type == C.TYPE_OTHER) {
                type = detectContentType(videoAssetUrl);
            }

            MediaSource mediaSource = buildMediaSource(type, uri);
            notifyReady(mediaSource);
        } catch (Exception e) {
            // The message may be null.
            notifyError(e.getMessage());
        }
    }

    private int detectContentType(String assetUrl) {

        String contentType = HttpUtils.getContentType(assetUrl);
        // Any Content-Type containing "mpeg", for example "application/x-mpegURL", is treated as
        // HLS.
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
     * The callback is read when the post runs, so release() before delivery drops the result.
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
     * playing records the requested state, not actual playback. While buffering, isPlaying() can
     * be true with nothing playing.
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

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    /**
     * ExoPlayer reports C.TIME_UNSET while the duration is unknown. 0 means only that there is no
     * player.
     */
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

    public void setVolume(float volume) {
        if (player != null) {
            float newVolume = VolumeUtils.clamp(volume);
            player.setVolume(newVolume);

            Logger.debug(TAG, "setVolume("+newVolume+")");
        }
    }

    /**
     * The change is relative to the current volume. Example: 0.8 with +50 gives 1.2, clamped to
     * 1.0. A volume of 0 stays at 0.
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
     * The callback is cleared first so pending posts deliver nothing. After release every player
     * call is a no-op.
     */
    public void release() {
        try {

            callback = null;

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
