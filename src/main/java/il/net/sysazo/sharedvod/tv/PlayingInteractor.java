/*
 * Builds and drives the ExoPlayer instance for one asset. initilizePlayer must run before prepare.
 * It creates the HTTP data source factory and, for DASH, the Widevine session manager and
 * bandwidth meter, which the media-source builders later read from fields. The same asset type
 * string should go to both calls so the player and the source match. Once the attached
 * MyAnalyticsListener sees the first READY state it sets isReady; the seek and query methods act
 * only after that and otherwise return 0 or false, or do nothing. clearParameters releases the
 * player and DRM objects, after which initilizePlayer must run again.
 */
package il.net.sysazo.sharedvod.tv;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import il.net.sysazo.sharedvod.R;

public class PlayingInteractor {

    /**
     * Its only use here is being turned into text by getState.
     */
    public enum State {
        OnStart,
        OnStop
    }

    public Context context;
    private SimpleExoPlayer player;
    private IExoPlayerView listener;
    private MyHttpMediaDrmCallback callback;
    private RenderersFactory factory;
    private DefaultHttpDataSourceFactory defaultHttpDataSourceFactory;
    private DefaultTrackSelector defaultTrackSelector;
    private DefaultDrmSessionManager frameworkMediaCryptoDefaultDrmSessionManager;
    private FrameworkMediaDrm frameworkMediaDrm;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Set by MyAnalyticsListener on the first READY state and cleared when the player is stopped
     * or released. It gates every seek and query method.
     */
    private boolean isReady = false;
    /**
     * A plain flag for callers. Nothing here reads it except its getter, and it does not follow
     * the player's state.
     */
    private boolean isNowPlaying = false;
    private Asset asset;
    private DefaultDataSourceFactory mediaDataSourceFactory;
    private DefaultDashChunkSource.Factory chunkSourceFactory;


    /**
     * Implemented by the view and called from MyAnalyticsListener. androidPlayOk fires once per
     * ready cycle, playIsEnded on ENDED, backToLive on a behind-live error, and androidPlayFailed
     * on other player or DRM errors. prepareDashPlayer also calls androidPlayFailed when creating
     * the Widevine DRM throws UnsupportedDrmException.
     */
    public interface IExoPlayerView {
        void hdmiIsConnected();

        void androidPlayOk();

        void androidPlayFailed(Exception ex);

        void playIsEnded(boolean ended);

        void backToLive();
    }

    PlayingInteractor(Context context, IExoPlayerView listener, Asset asset) {
        this.context = context;
        this.listener = listener;
        this.asset = asset;
    }


    public void initilizePlayer(PlayerView playerView, String assetType) {
        // Created before the switch because prepareDashPlayer hands this factory to the DRM
        // callback, and the mp3 and HLS source builders read it later.
        defaultHttpDataSourceFactory =
                new DefaultHttpDataSourceFactory(Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter);

        // Case is ignored, so "DASH" and "dash" match. Any other type builds no player and leaves
        // the field as it was, null on a first call; no analytics listener is attached then.
        switch (assetType.toLowerCase()) {
            case "mp3":
                prepareMp3Player();
                break;
            case "dash":
                prepareDashPlayer();
                break;
            case "hls":
                prepareHlsPlayer();
                break;
        }

        playerView.setPlayer(player);
        if (player != null)
            player.addAnalyticsListener(new MyAnalyticsListener(this, listener));
        ((SurfaceView) playerView.getVideoSurfaceView()).setSecure(false);
    }

    private void prepareHlsPlayer() {
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).build();
    }

    private void prepareMp3Player() {
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).build();
    }

    private void prepareDashPlayer() {
        try {
            // The meter is kept across calls and shared by the player and the DASH data source
            // factory.
            if (bandwidthMeter == null)
                bandwidthMeter =
                        new DefaultBandwidthMeter();

            // Forcing the default URL sends every key request to this license server, whatever URL
            // the key request carries.
            callback = new MyHttpMediaDrmCallback(context, "https://drm-license.example/TENANT_ID/wvls/contentlicenseservice/v1/licenses",
                    true, defaultHttpDataSourceFactory, asset);

            frameworkMediaDrm =
                    FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);

            frameworkMediaCryptoDefaultDrmSessionManager =
                    new DefaultDrmSessionManager(C.WIDEVINE_UUID, frameworkMediaDrm, callback, null);

            factory = new DefaultRenderersFactory(context);

        } catch (
                UnsupportedDrmException e) {
            e.printStackTrace();
            factory = new DefaultRenderersFactory(context);
            listener.androidPlayFailed(e);
        }


        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();


        defaultTrackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

        // English audio is preferred when the stream offers it.
        defaultTrackSelector.setParameters(defaultTrackSelector
                .buildUponParameters()
                .setPreferredAudioLanguage("eng")
                .build());

        player = new SimpleExoPlayer.Builder(context, factory).setTrackSelector(defaultTrackSelector)
                .setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();

    }

    private MediaSource getMediaSource(Context context, String url, String assetType) {
        MediaSource mediaSource = null;
        // An unmatched type leaves the source null, in the same way initilizePlayer's switch
        // leaves the player unbuilt.
        switch (assetType.toLowerCase()) {
            case "mp3":
                mediaSource = buildMp3MediaSource(url);
                break;
            case "dash":
                mediaSource = buildDashMediaSource(context, Uri.parse(url));
                break;
            case "hls":
                mediaSource = buildHlsMediaSource(url);
                break;
        }

        return mediaSource;
    }

    private MediaSource buildMp3MediaSource(String url) {
        return new ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory)
                .createMediaSource(Uri.parse(url));

    }

    private HlsMediaSource buildHlsMediaSource(String url) {
        return new HlsMediaSource.Factory(new DefaultHlsDataSourceFactory(defaultHttpDataSourceFactory))
                .createMediaSource(Uri.parse(url));

    }

    private MediaSource buildDashMediaSource(Context context, Uri path) {
        // Rebuilt on each DASH prepare. It reads the bandwidth meter that prepareDashPlayer set.
        mediaDataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)), bandwidthMeter);

        chunkSourceFactory =
                new DefaultDashChunkSource.Factory(mediaDataSourceFactory);


        // Attaches the Widevine session manager built in prepareDashPlayer, so protected DASH
        // content uses the license callback.
        return new DashMediaSource.Factory(chunkSourceFactory, mediaDataSourceFactory)
                .setDrmSessionManager(frameworkMediaCryptoDefaultDrmSessionManager).createMediaSource(path);
    }

    public void prepare(String mediaSourceUrl, String assetType) {
        // Both reset flags are true, so each prepare starts from the default position and drops
        // the previous timeline and state. An asset type that built no player prepares nothing.
        if (player != null)
            player.prepare(getMediaSource(context, mediaSourceUrl, assetType), true, true);
    }

    public void playVideo() {
        if (player != null)
            player.setPlayWhenReady(true);
    }

    public void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Reports not paused until the first READY state, even when playWhenReady is false.
     */
    public boolean getIsPaused() {
        if (isReady && player != null)
            return !player.getPlayWhenReady();
        else
            return false;
    }

    private void stopPlaying() {
        if (player != null) {
            try {
                isReady = false;
                if (player.getPlaybackLooper() != null) {
                    player.stop();
                    player.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clamps the target to a floor derived from the current window's start time. With
     * windowStartTimeMs at 300000000000 the floor is 3, so rewind(1) seeks to 3 and rewind(5000)
     * seeks to 5000.
     */
    public void rewind(long pos) {
        if (isReady && player != null) {
            Timeline.Window window = new Timeline.Window();
            Timeline timeline = player.getCurrentTimeline();
            int currentWindowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(currentWindowIndex, window);
            long min_pos = window.windowStartTimeMs / 100000000000L;
            if (pos > min_pos)
                player.seekTo(pos);
            else
                player.seekTo(min_pos);
        }
    }

    /**
     * Positions past the window duration jump to the default position instead. The library reports
     * an unknown duration as C.TIME_UNSET, a negative value, and then every non-negative request
     * goes to the default position.
     */
    public void fastForward(long pos) {
        if (isReady && player != null) {
            long duration_ms = getWindowBufferDurationMS();

            if (pos > duration_ms) {
                player.seekToDefaultPosition();
            } else {
                player.seekTo(pos);
            }
        }

    }

    public long getCurrentPosition() {
        if (isReady && player != null)
            return player.getCurrentPosition();
        else
            return 0;
    }

    public long getDuration() {
        if (isReady && player != null) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * A non-numeric offset such as "12.5" throws NumberFormatException. It is printed, and the
     * position stays unchanged.
     */
    public void seekTo(String offset) {
        try {
            if (isReady && player != null) {
                long ms = Long.parseLong(offset);
                player.seekTo(ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to the given position and resumes, so a paused player restarts from there.
     */
    public void goToLive(long pos) {
        if (isReady && player != null) {
            player.seekTo(pos);
            playVideo();
        }
    }

    public long getWindowBufferDurationMS() {
        if (isReady && player != null) {
            Timeline.Window window = new Timeline.Window();
            Timeline timeline = player.getCurrentTimeline();
            int currentWindowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(currentWindowIndex, window);
            return window.getDurationMs();
        }
        else {
            return 0;
        }
    }

    /**
     * The same floor that rewind clamps to, or 0 before the player is ready.
     */
    public long getWindowBufferStartMS() {
        if (isReady && player != null) {
            Timeline.Window window = new Timeline.Window();
            Timeline timeline = player.getCurrentTimeline();
            int currentWindowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(currentWindowIndex, window);
            return window.windowStartTimeMs / 100000000000L;
        }
        else {
            return 0;
        }
    }

    /**
     * Uses the same parse and guard as seekTo, then starts playback after the seek.
     */
    public void seekToSaveAssetPosition(String offset) {
        try {
            if (isReady && player != null) {
                long ms = Long.parseLong(offset);
                player.seekTo(ms);
                playVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getState(State state) {
        switch (state) {
            case OnStart:
                return "OnStart";
            case OnStop:
                return "OnStop";
            default:
                return "";
        }
    }

    /**
     * The type check comes first because the library's getSourceException only accepts source
     * errors. The loop then walks nested causes, so a wrapped BehindLiveWindowException still
     * counts.
     */
    public boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * The match is case-insensitive. A null, unknown or "vod" type all count as not live.
     */
    private boolean checkIfAssetTypeIsLive() {
        String VideoType = asset.getVideoType();
        if (VideoType != null) {
            switch (VideoType.toLowerCase()) {
                case "live":
                    return true;
                case "vod":
                    return false;
            }
        }
        return false;
    }


    /**
     * Releases the player and drops the objects tied to it, so the next initilizePlayer builds
     * fresh ones; bandwidthMeter and defaultTrackSelector are kept. The media DRM is checked
     * separately, so it is released even when player is already null.
     */
    public void clearParameters() {
        try {
            if (player != null) {
                player.release();
                player = null;
                defaultHttpDataSourceFactory = null;
                frameworkMediaCryptoDefaultDrmSessionManager = null;
                callback = null;
                factory = null;
                isReady = false;
                mediaDataSourceFactory = null;
                chunkSourceFactory = null;
            }
            if (frameworkMediaDrm != null) {
                frameworkMediaDrm.release();
                frameworkMediaDrm = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setIsNowPlaying(boolean set) {
        isNowPlaying = set;
    }


    public boolean isNowPlaying() {
        return isNowPlaying;
    }


    /**
     * Delegates to the asset and leaves the player and its fields untouched.
     */
    public void clearAsset() {
        asset.clearParameters();
    }


    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        // MyAnalyticsListener calls this with true on the first READY state.
        isReady = ready;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
